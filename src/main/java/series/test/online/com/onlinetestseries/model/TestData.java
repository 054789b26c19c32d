/*
 * Carries one test attempt between screens as a mutable bean: the parser fills it through setters,
 * and the test screens read and update it through getters. Questions are reached through the two
 * section maps, which keep insertion order, so sections come back in the order they were put in.
 * Getters hand out the stored collections themselves and setters keep the reference they are
 * given. As a result, a change made through one reference is seen by every holder of the same
 * object.
 */
package series.test.online.com.onlinetestseries.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A test as started from the start-test answer (parsed by TestDataParser): its settings, the
 * instructions per language, the sections of questions (and the extra-question sections) and the
 * attempt state (chosen language, time taken in seconds, resume details). It travels in the bundle
 * under "testmodel", so it and everything it holds is Serializable.
 */
public class TestData implements Serializable {
    /**
     * These strings start null until set. Settings such as disableAutoSubmit and enableSave are
     * kept as text, so callers compare strings rather than test a boolean.
     */
    private String category, currentQuestion, disableAutoSubmit, enableSave, originalTestId, packageId, packageName, paperPrimaryLanguage, reasonCapturing, reasonCapturingOpttion, resumeId, resumedSection, resumedModifiedSection, secondAttemptTitle, selectedLang, specialMessage, surveyError, surveyThanksMsg, surveyTitle, surveydata, testId, testInstruction, testName, type;
    /**
     * These longs start at 0 until set, so a test that is not resumed reads 0 for
     * resumeTimeDuration unless the parser sets a value.
     */
    private long aiootCountDownTimer, resumeTimeDuration, startNCurrentTimeDifferenceInSec, timeDuration, timeTaken;
    /**
     * Starts at 0 until the parser sets it.
     */
    private int autoSaveFrequency;
    /**
     * All four flags start false. isAioot is the field's name as it stands; its getter is
     * isAioot() and its setter setIsAioot.
     */
    private boolean calculatorAllowed, isAioot, extraQueAttempted, resumeTest;
    /**
     * Starts at 0.0f until set.
     */
    private float zoomLevel;
    private Map<String, String> instructionsLangMap;
    private List<String> languages;
    /**
     * LinkedHashMap keeps the sections in insertion order, and sectionsExtra holds the
     * extra-question sections apart from the main ones.
     */
    private LinkedHashMap<String, SectionData> sections, sectionsExtra;

    /**
     * The collections start empty, so a newly built object reads empty rather than null until a
     * setter replaces them.
     */
    public TestData() {
        this.instructionsLangMap = new HashMap<>();
        this.languages = new ArrayList<>();
        this.sections = new LinkedHashMap<>();
        this.sectionsExtra = new LinkedHashMap<>();
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCurrentQuestion() {
        return currentQuestion;
    }

    public void setCurrentQuestion(String currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    public String getDisableAutoSubmit() {
        return disableAutoSubmit;
    }

    public void setDisableAutoSubmit(String disableAutoSubmit) {
        this.disableAutoSubmit = disableAutoSubmit;
    }

    public String getEnableSave() {
        return enableSave;
    }

    public void setEnableSave(String enableSave) {
        this.enableSave = enableSave;
    }

    public String getOriginalTestId() {
        return originalTestId;
    }

    public void setOriginalTestId(String originalTestId) {
        this.originalTestId = originalTestId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPaperPrimaryLanguage() {
        return paperPrimaryLanguage;
    }

    public void setPaperPrimaryLanguage(String paperPrimaryLanguage) {
        this.paperPrimaryLanguage = paperPrimaryLanguage;
    }

    public String getReasonCapturing() {
        return reasonCapturing;
    }

    public void setReasonCapturing(String reasonCapturing) {
        this.reasonCapturing = reasonCapturing;
    }

    public String getReasonCapturingOpttion() {
        return reasonCapturingOpttion;
    }

    public void setReasonCapturingOpttion(String reasonCapturingOpttion) {
        this.reasonCapturingOpttion = reasonCapturingOpttion;
    }

    public String getResumeId() {
        return resumeId;
    }

    public void setResumeId(String resumeId) {
        this.resumeId = resumeId;
    }

    public String getResumedSection() {
        return resumedSection;
    }

    public void setResumedSection(String resumedSection) {
        this.resumedSection = resumedSection;
    }

    public String getResumedModifiedSection() {
        return resumedModifiedSection;
    }

    public void setResumedModifiedSection(String resumedModifiedSection) {
        this.resumedModifiedSection = resumedModifiedSection;
    }

    public String getSecondAttemptTitle() {
        return secondAttemptTitle;
    }

    public void setSecondAttemptTitle(String secondAttemptTitle) {
        this.secondAttemptTitle = secondAttemptTitle;
    }

    public String getSelectedLang() {
        return selectedLang;
    }

    public void setSelectedLang(String selectedLang) {
        this.selectedLang = selectedLang;
    }

    public String getSpecialMessage() {
        return specialMessage;
    }

    public void setSpecialMessage(String specialMessage) {
        this.specialMessage = specialMessage;
    }

    public String getSurveyError() {
        return surveyError;
    }

    public void setSurveyError(String surveyError) {
        this.surveyError = surveyError;
    }

    public String getSurveyThanksMsg() {
        return surveyThanksMsg;
    }

    public void setSurveyThanksMsg(String surveyThanksMsg) {
        this.surveyThanksMsg = surveyThanksMsg;
    }

    public String getSurveyTitle() {
        return surveyTitle;
    }

    public void setSurveyTitle(String surveyTitle) {
        this.surveyTitle = surveyTitle;
    }

    public String getSurveydata() {
        return surveydata;
    }

    public void setSurveydata(String surveydata) {
        this.surveydata = surveydata;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestInstruction() {
        return testInstruction;
    }

    public void setTestInstruction(String testInstruction) {
        this.testInstruction = testInstruction;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getAiootCountDownTimer() {
        return aiootCountDownTimer;
    }

    public void setAiootCountDownTimer(long aiootCountDownTimer) {
        this.aiootCountDownTimer = aiootCountDownTimer;
    }

    public long getResumeTimeDuration() {
        return resumeTimeDuration;
    }

    public void setResumeTimeDuration(long resumeTimeDuration) {
        this.resumeTimeDuration = resumeTimeDuration;
    }

    public long getStartNCurrentTimeDifferenceInSec() {
        return startNCurrentTimeDifferenceInSec;
    }

    public void setStartNCurrentTimeDifferenceInSec(long startNCurrentTimeDifferenceInSec) {
        this.startNCurrentTimeDifferenceInSec = startNCurrentTimeDifferenceInSec;
    }

    public long getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(long timeDuration) {
        this.timeDuration = timeDuration;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public int getAutoSaveFrequency() {
        return autoSaveFrequency;
    }

    public void setAutoSaveFrequency(int autoSaveFrequency) {
        this.autoSaveFrequency = autoSaveFrequency;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * Returns the map itself, not a copy: adding an entry changes this test's instructions.
     */
    public Map<String, String> getInstructionsLangMap() {
        return instructionsLangMap;
    }

    /**
     * Any Map is accepted, but the whole object must stay serializable to travel in the bundle. A
     * map type that is not Serializable makes serializing this object fail with
     * NotSerializableException.
     */
    public void setInstructionsLangMap(Map<String, String> instructionsLangMap) {
        this.instructionsLangMap = instructionsLangMap;
    }

    /**
     * Returns the live list, so languages added through it become part of this test.
     */
    public List<String> getLanguages() {
        return languages;
    }

    /**
     * The list is stored as given. Passing null means later callers of getLanguages get null
     * instead of an empty list.
     */
    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    /**
     * Returns the live map in insertion order, so iterating it walks the sections in the order
     * they were added.
     */
    public LinkedHashMap<String, SectionData> getSections() {
        return sections;
    }

    /**
     * The map is stored as given. Every SectionData in it must be Serializable, or serializing
     * this test fails.
     */
    public void setSections(LinkedHashMap<String, SectionData> sections) {
        this.sections = sections;
    }

    /**
     * Returns the live map of extra-question sections, kept apart from getSections so the two sets
     * are walked separately.
     */
    public LinkedHashMap<String, SectionData> getSectionsExtra() {
        return sectionsExtra;
    }

    /**
     * Stored as given, under the same serialization rule as setSections. A null here replaces the
     * empty map built in the constructor.
     */
    public void setSectionsExtra(LinkedHashMap<String, SectionData> sectionsExtra) {
        this.sectionsExtra = sectionsExtra;
    }

    public boolean isCalculatorAllowed() {
        return calculatorAllowed;
    }

    public void setCalculatorAllowed(boolean calculatorAllowed) {
        this.calculatorAllowed = calculatorAllowed;
    }

    public boolean isAioot() {
        return isAioot;
    }

    public void setIsAioot(boolean isAioot) {
        this.isAioot = isAioot;
    }

    /**
     * False until set, including on a newly built object.
     */
    public boolean isExtraQueAttempted() {
        return extraQueAttempted;
    }

    public void setExtraQueAttempted(boolean extraQueAttempted) {
        this.extraQueAttempted = extraQueAttempted;
    }

    /**
     * False until the parser marks the test as resumed, so a new object reads as a fresh attempt.
     */
    public boolean isResumeTest() {
        return resumeTest;
    }

    /**
     * Only stores the flag. The resume time, section and id fields are set separately through
     * their own setters.
     */
    public void setResumeTest(boolean resumeTest) {
        this.resumeTest = resumeTest;
    }
}
