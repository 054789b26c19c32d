/*
 * Holds the state of one test question as a Serializable bean: its content and options, marking
 * scheme, the user's answer and status, timing, and analysis and error-report fields. The no-arg
 * constructor gives the core fields defaults and creates empty collections. The answer text,
 * solution, analysis and error-report fields, and the two answer lists start null. Every accessor
 * is a plain get or set with no checks, and the collection getters and setters hand out and store
 * the same instance, so a caller's changes show up in this object. Marks are kept as strings, so
 * they must be parsed before any arithmetic.
 */
package series.test.online.com.onlinetestseries.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class QuestionData implements Serializable {
    /**
     * None of these are set by the constructor, so all of them start null.
     */
    private String mistakeType, mistakeReason, titleDialogErrorReport, imageErrorReport, pageType, msgErrorReport, fromPage, metaID;
    /**
     * This field is boxed, so it stays null until set, and unboxing it before then throws
     * NullPointerException.
     */
    private Integer showErrorReport;
    private String answer;
    private String answerType;
    private String correctAnswer;
    private String marksObtained;
    private String sectionAnalysis;
    private String topicAnalysis;
    private String questionAnalysisStatus;
    private String dificultyLevelAnalysis;
    /**
     * Both lists start null, so callers must check for null before iterating.
     */
    private ArrayList<String> multipleAnswerList, userAnswerList;
    private boolean onlyshowRightAnswer;
    private String userAnswer;
    /**
     * The constructor gives most of these defaults, but solution and sequenceId stay null.
     */
    private String solution, groupAutoHeader, groupHeader, groupContent, groupId, questionId, isMcq, marks, negMarks, content, options, sequenceId;
    private int answerIndex, questionStatus, integerLength;
    private long timeTaken;

    private String subType;
    /**
     * A HashSet, so duplicate answers collapse into one and the iteration order is not fixed.
     */
    private Set<String> answerSet;
    private String isExtraQuestion;
    /**
     * Maps a string key to an OtherLang entry; it starts empty, not null.
     */
    private HashMap<String, OtherLang> otherLangHashMap;
    /**
     * A LinkedHashSet keeps marked answers in insertion order and drops any entry equal, under
     * MarkedAnswersData's equals, to one already present.
     */
    private LinkedHashSet<MarkedAnswersData> markedAnswerList;

    public String getMistakeType() {
        return mistakeType;
    }

    public void setMistakeType(String mistakeType) {
        this.mistakeType = mistakeType;
    }

    public String getMistakeReason() {
        return mistakeReason;
    }

    public void setMistakeReason(String mistakeReason) {
        this.mistakeReason = mistakeReason;
    }

    public String getTitleDialogErrorReport() {
        return titleDialogErrorReport;
    }

    public void setTitleDialogErrorReport(String titleDialogErrorReport) {
        this.titleDialogErrorReport = titleDialogErrorReport;
    }

    public String getImageErrorReport() {
        return imageErrorReport;
    }

    public void setImageErrorReport(String imageErrorReport) {
        this.imageErrorReport = imageErrorReport;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getMsgErrorReport() {
        return msgErrorReport;
    }

    public void setMsgErrorReport(String msgErrorReport) {
        this.msgErrorReport = msgErrorReport;
    }

    public Integer getShowErrorReport() {
        return showErrorReport;
    }

    public void setShowErrorReport(Integer showErrorReport) {
        this.showErrorReport = showErrorReport;
    }

    public String getFromPage() {
        return fromPage;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public String getMetaID() {
        return metaID;
    }

    public void setMetaID(String metaID) {
        this.metaID = metaID;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(String marksObtained) {
        this.marksObtained = marksObtained;
    }

    public String getSectionAnalysis() {
        return sectionAnalysis;
    }

    public void setSectionAnalysis(String sectionAnalysis) {
        this.sectionAnalysis = sectionAnalysis;
    }

    public String getTopicAnalysis() {
        return topicAnalysis;
    }

    public void setTopicAnalysis(String topicAnalysis) {
        this.topicAnalysis = topicAnalysis;
    }

    public String getQuestionAnalysisStatus() {
        return questionAnalysisStatus;
    }

    public void setQuestionAnalysisStatus(String questionAnalysisStatus) {
        this.questionAnalysisStatus = questionAnalysisStatus;
    }

    public String getDificultyLevelAnalysis() {
        return dificultyLevelAnalysis;
    }

    public void setDificultyLevelAnalysis(String dificultyLevelAnalysis) {
        this.dificultyLevelAnalysis = dificultyLevelAnalysis;
    }

    public ArrayList<String> getMultipleAnswerList() {
        return multipleAnswerList;
    }

    /**
     * Stores the caller's list; a null argument leaves the field null.
     */
    public void setMultipleAnswerList(ArrayList<String> multipleAnswerList) {
        this.multipleAnswerList = new ArrayList<>();
        this.multipleAnswerList = multipleAnswerList;
    }

    public ArrayList<String> getUserAnswerList() {
        return userAnswerList;
    }

    public void setUserAnswerList(ArrayList<String> userAnswerList) {
        this.userAnswerList = new ArrayList<>();
        this.userAnswerList = userAnswerList;
    }

    public boolean isOnlyshowRightAnswer() {
        return onlyshowRightAnswer;
    }

    public void setOnlyshowRightAnswer(boolean onlyshowRightAnswer) {
        this.onlyshowRightAnswer = onlyshowRightAnswer;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    /**
     * questionId defaults to "1" and groupId to "0", so a fresh object reads as question 1 in
     * group 0 until these are set.
     */
    public QuestionData() {
        this.groupAutoHeader = "";
        this.groupHeader = "";
        this.groupContent = "";
        this.groupId = "0";
        this.questionId = "1";
        // isMcq and isExtraQuestion are stored as text that defaults to "no", not as booleans.
        this.isMcq = "no";
        // marks and negMarks start as "0", so Integer.parseInt on a fresh object gives 0 instead
        // of failing on an empty string.
        this.marks = "0";
        this.negMarks = "0";
        this.content = "";
        // answerIndex and questionStatus start at 0. Among the status codes in Constants, 0 is
        // UNATTEMPTED_STATUS.
        this.answerIndex = 0;
        this.options = "";
        this.questionStatus = 0;
        this.timeTaken = 0;
        this.subType = "";
        // The collections start empty, so callers can add to them without a null check. A later
        // setter may still replace them with null.
        this.answerSet = new HashSet<>();
        this.isExtraQuestion = "no";
        this.otherLangHashMap = new HashMap<>();
        this.markedAnswerList = new LinkedHashSet<>();
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

    /**
     * The index is not range-checked against the options.
     */
    public void setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getGroupAutoHeader() {
        return groupAutoHeader;
    }

    public void setGroupAutoHeader(String groupAutoHeader) {
        this.groupAutoHeader = groupAutoHeader;
    }

    public String getGroupHeader() {
        return groupHeader;
    }

    public void setGroupHeader(String groupHeader) {
        this.groupHeader = groupHeader;
    }

    public String getGroupContent() {
        return groupContent;
    }

    public void setGroupContent(String groupContent) {
        this.groupContent = groupContent;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getIsMcq() {
        return isMcq;
    }

    public void setIsMcq(String isMcq) {
        this.isMcq = isMcq;
    }

    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public String getNegMarks() {
        return negMarks;
    }

    public void setNegMarks(String negMarks) {
        this.negMarks = negMarks;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getQuestionStatus() {
        return questionStatus;
    }

    /**
     * Accepts any int. The codes in Constants are -1, 0, 1, 3, 4 and 100, but nothing here
     * enforces them.
     */
    public void setQuestionStatus(int questionStatus) {
        this.questionStatus = questionStatus;
    }

    public Set<String> getAnswerSet() {
        return answerSet;
    }

    public void setAnswerSet(Set<String> answerSet) {
        this.answerSet = answerSet;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    /**
     * This setter overwrites the stored time; it does not add to it.
     */
    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public LinkedHashSet<MarkedAnswersData> getMarkedAnswerList() {
        return markedAnswerList;
    }

    public void setMarkedAnswerList(LinkedHashSet<MarkedAnswersData> markedAnswerList) {
        this.markedAnswerList = markedAnswerList;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getIsExtraQuestion() {
        return isExtraQuestion;
    }

    public void setIsExtraQuestion(String isExtraQuestion) {
        this.isExtraQuestion = isExtraQuestion;
    }

    public HashMap<String, OtherLang> getOtherLangHashMap() {
        return otherLangHashMap;
    }

    public void setOtherLangHashMap(HashMap<String, OtherLang> otherLangHashMap) {
        this.otherLangHashMap = otherLangHashMap;
    }

    public int getIntegerLength() {
        return integerLength;
    }

    /**
     * The constructor gives integerLength no default, so it reads 0 until set.
     */
    public void setIntegerLength(int integerLength) {
        this.integerLength = integerLength;
    }
}
