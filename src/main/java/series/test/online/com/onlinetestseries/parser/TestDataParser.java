/*
 * Turns the start-test JSON into a TestData model for taking or resuming a test. parseTestData
 * reads metadata and instructions from the "test" object. If "resume_data" is present, it is
 * parsed before the paper so that the section pass can restore each question's status, answer and
 * time. getSectionAndQuestionData then reads the paper's sections and splits questions into main
 * and extra maps, and commaStringToSet splits saved answers into sets. The isResume and resumeData
 * fields carry the resume state from parseTestData into that section pass.
 */
package series.test.online.com.onlinetestseries.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.model.OtherLang;
import series.test.online.com.onlinetestseries.model.QuestionData;
import series.test.online.com.onlinetestseries.model.ResumeData;
import series.test.online.com.onlinetestseries.model.SectionData;
import series.test.online.com.onlinetestseries.model.TestData;
import series.test.online.com.onlinetestseries.utils.CommonUtils;

public class TestDataParser {

    /**
     * The whole response; parseTestData reads its "test", "resume_data" and "paper" objects.
     */
    JSONObject jsonObject;
    /**
     * Set by parseTestData when resume data is present and read by getSectionAndQuestionData.
     * Neither is reset, so a second parse on the same instance starts with them still set.
     */
    private boolean isResume = false;
    ResumeData resumeData = null;

    public TestDataParser(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Any exception here, including the IllegalStateException from the section pass, is printed
     * and an empty TestData is returned instead of a partly filled one.
     */
    public TestData parseTestData() {
        try {
            JSONObject testJson = jsonObject.optJSONObject("test");
            TestData testData = new TestData();
            testData.setIsAioot(testJson.optBoolean("is_aioot"));
            // countDownTimer and autoSaveFrequency default to "0" when missing, but a present
            // non-numeric value throws, and the parse ends in the empty TestData.
            testData.setAiootCountDownTimer(Long.parseLong(testJson.optString("countDownTimer", "0")));
            testData.setAutoSaveFrequency(Integer.parseInt(testJson.optString("autoSaveFrequency", "0")));
            testData.setTestId(testJson.optString("test_id"));

            if(testJson.has("paper_details")){
                testData.setSecondAttemptTitle(testJson.optString("paper_details"));
            }

            if(testJson.has("test_type")) {
                testData.setType(testJson.optString("test_type"));
            }

            testData.setPackageId(testJson.optString("package_id"));
            testData.setPackageName(testJson.optString("package_name"));
            testData.setTestInstruction(testJson.optString("test_instructions"));
            testData.setTestName(testJson.optString("test_name"));
            testData.setResumeId(testJson.optString("resume_id"));
            testData.setStartNCurrentTimeDifferenceInSec(testJson.optLong("startNCurrentTimeDifferenceInSec"));
            testData.setSpecialMessage(testJson.optString("specialMessage"));
            testData.setEnableSave(testJson.optString("enable_save"));
            testData.setCalculatorAllowed(testJson.optBoolean("calculator_allowed"));

            testData.setPaperPrimaryLanguage(testJson.optString("primary_paper_language"));

            testData.setReasonCapturing(testJson.optString("reason_capturing"));
            // reason_capturing_options must be present: calling toString on a missing object
            // throws, and the whole parse falls back to an empty TestData.
            testData.setReasonCapturingOpttion(testJson.optJSONObject("reason_capturing_options").toString());

            if (testJson.has("survey_title")) {
                testData.setSurveyTitle(testJson.optString("survey_title"));
            }

            if (testJson.has("survey_error")) {
                testData.setSurveyError(testJson.optString("survey_error"));
            }
            if (testJson.has("survey_thanks_message")) {
                testData.setSurveyThanksMsg(testJson.optString("survey_thanks_message"));

            }

            // optDouble gives NaN when zoom_level is missing, and the cast keeps it NaN.
            float zoomLevel=(float) testJson.optDouble("zoom_level");
            testData.setZoomLevel(zoomLevel);
            if (testJson.has("survey_data")) {
                testData.setSurveydata(testJson.optJSONArray("survey_data").toString());
            }

            // The primary language maps to the main instructions. Other languages are added only
            // when they appear in the language array and have text in
            // test_instructions_other_language. The language array is required, because the loop
            // throws without it.
            Map<String, String> instructionLanMap=new HashMap<>();
            instructionLanMap.put(testData.getPaperPrimaryLanguage(),testData.getTestInstruction());
            List<String> languageList = new ArrayList<>();
            JSONArray languageArray = testJson.optJSONArray("language");
            JSONObject testInstructionOtherLang = testJson.optJSONObject("test_instructions_other_language");
            for (int l = 0; l < languageArray.length(); l++) {
                String lang = languageArray.getString(l);
                languageList.add(lang);
                if (testInstructionOtherLang!=null && testInstructionOtherLang.has(lang)){
                    String testIns = testInstructionOtherLang.getString(lang);
                    instructionLanMap.put(lang,testIns);
                }
            }

            testData.setLanguages(languageList);
            testData.setInstructionsLangMap(instructionLanMap);

            // Resume data is read before the paper because the section pass uses resumeData and
            // isResume to restore answers and times. The saved total time becomes both the resume
            // duration and the time taken. A missing default_language leaves the selected language
            // null, which ParseTestObjJson then omits.
            if (jsonObject.has("resume_data")) {
                JSONObject resumeJsonObj = jsonObject.getJSONObject("resume_data");
                resumeData = getParsedResumeData(resumeJsonObj);
                testData.setCurrentQuestion(resumeData.getCurrentQuestion());
                testData.setResumeTest(true);
                testData.setResumeTimeDuration(resumeData.getTimeTaken());
                testData.setTimeTaken(resumeData.getTimeTaken());
                testData.setSelectedLang(resumeJsonObj.optString("default_language", null));
                isResume = true;
            }

            // Only "yes", in any case, marks extra questions as attempted; ParseTestObjJson merges
            // the extra sections into the main ones when this is set.
            if(testJson.optString("is_extra_attempted", "").equalsIgnoreCase("yes")){
                testData.setExtraQueAttempted(true);
            }

            JSONObject paperJson = jsonObject.optJSONObject("paper");
            // Without a paper object, the sections and the duration are left unset.
            if (paperJson!=null) {
                JSONObject sectionsObj = paperJson.optJSONObject("sections");
                JSONObject infoObj = paperJson.optJSONObject("info");

                // time_duration may be a JSON integer or a numeric string. A missing key or any
                // other form, such as 12.5, throws and ends in the empty TestData.
                Object timeDuration = infoObj.get("time_duration");
                if (timeDuration instanceof Integer) {
                    testData.setTimeDuration(infoObj.optLong("time_duration"));
                } else {
                    testData.setTimeDuration(Long.parseLong(infoObj.optString("time_duration")));
                }

                testData.setCategory(infoObj.optString("category"));

                testData.setDisableAutoSubmit(paperJson.optString("disable_auto_submit"));

                LinkedHashMap<String, SectionData> sectionAndQuestionData = getSectionAndQuestionData(sectionsObj, testData);
                LinkedHashMap<String, SectionData> sectionDataLinkedHashMap = CommonUtils.sortBySection(sectionAndQuestionData);
                testData.setSections(sectionDataLinkedHashMap);
            }
            return testData;
        } catch (Exception e) {
            e.printStackTrace();
            return new TestData();
        }
    }

    /**
     * Returns the main sections keyed by the paper's section keys, and stores the extra-question
     * sections in testData as a side effect. One SectionData per key gathers the questions of all
     * its subsections. Name, modified name and marks are overwritten by each subsection, so the
     * values of the last subsection remain.
     */
    private LinkedHashMap<String, SectionData> getSectionAndQuestionData(JSONObject sectionsObj, TestData testData) {
        LinkedHashMap<String, SectionData> sectionsHashMap = new LinkedHashMap<>();
        LinkedHashMap<String, SectionData> extraSectionHashMap = new LinkedHashMap<>();
        try {
            Iterator<?> sectionKeysIterator = sectionsObj.keys();
            List<String> sectionsKeys = new ArrayList<>();

            while (sectionKeysIterator.hasNext()) {
                sectionsKeys.add(String.valueOf(sectionKeysIterator.next()));
            }

            for (int s = 0; s < sectionsKeys.size(); s++) {
                String sectionKey = sectionsKeys.get(s);
                // Every section needs a subsections array and every subsection a gdata array; a
                // missing one throws and fails the parse.
                JSONArray subSectionArray = sectionsObj.optJSONObject(sectionKey).optJSONArray("subsections");
                LinkedHashMap<String, QuestionData> questionsHashMap = new LinkedHashMap<>();
                LinkedHashMap<String, QuestionData> extraQuestionsHashMap = new LinkedHashMap<>();
                SectionData sectionData = new SectionData();
                SectionData extraSectionData = new SectionData();

                for (int j = 0; j < subSectionArray.length(); j++) {
                    JSONObject subSectionItem = subSectionArray.optJSONObject(j);
                    sectionData.setSectionName(subSectionItem.optString("section"));
                    if(subSectionItem.has("section_modified_name")){
                        sectionData.setModifiedSectionName(subSectionItem.optString("section_modified_name"));
                    }

                    // On resume, the section's saved time is looked up by section name from
                    // sec_data, and a section with no entry keeps its current time.
                    if (isResume && resumeData!=null) {
                        String time = (String) resumeData.getSectionTimeMap().get(sectionData.getSectionName());
                        if (time != null) {
                            sectionData.setTimeDuration(Long.parseLong(time));
                        }
                    }
                    if (j == 0 && !subSectionItem.optString("sequence_id").equalsIgnoreCase("null")) {
                        sectionData.setSequenceId(subSectionItem.optString("sequence_id"));
                    }
                    sectionData.setMarks(subSectionItem.optString("marks"));

                    JSONArray subSectionDataArray = subSectionItem.optJSONArray("gdata");
                    for (int i = 0; i < subSectionDataArray.length(); i++) {
                        JSONObject groupData = subSectionDataArray.optJSONObject(i);
                        JSONObject questionData = groupData.optJSONObject("qdata");
                        // num_ques and sequence_id must be integer strings, or parseInt throws and
                        // the whole parse fails. Example: sequence_id "11" with num_ques "4" reads
                        // qdata keys 11 to 14, and every subquestion of each present key becomes a
                        // question.
                        int numQuestions = Integer.parseInt(groupData.optString("num_ques"));
                        int startIndex = Integer.parseInt(groupData.optString("sequence_id"));
                        if (i == 0) {
                            sectionData.setSequenceId(groupData.optString("sequence_id"));
                        }
                        int endIndex;
                        if (numQuestions > 1) {
                            endIndex = startIndex + numQuestions - 1;
                        } else {
                            endIndex = startIndex;
                        }

                        for (int count = startIndex; count <= endIndex; count++) {
                            if (questionData.has(count + "")) {
                                JSONObject subQuestion = questionData.optJSONObject(count + "");
                                JSONArray subQuestionArray = subQuestion.optJSONArray("subquestion");
                                for (int k = 0; k < subQuestionArray.length(); k++) {
                                    QuestionData tempQuestionData = new QuestionData();
                                    tempQuestionData.setGroupId(groupData.optString("id"));
                                    // Header, content and autoHeader are set only when present
                                    // as strings.
                                    if (groupData.opt("header") instanceof String) {
                                        tempQuestionData.setGroupHeader(groupData.optString("header"));
                                    }
                                    if (groupData.opt("content") instanceof String) {
                                        tempQuestionData.setGroupContent(groupData.optString("content"));
                                    }
                                    if (groupData.opt("autoHeader") instanceof String) {
                                        tempQuestionData.setGroupAutoHeader(groupData.optString("autoHeader"));
                                    }

                                    // Each question starts with an empty answer set and status 0;
                                    // a resumed entry below may replace both.
                                    tempQuestionData.setAnswerSet(new HashSet<String>());
                                    JSONObject questionObject = subQuestionArray.optJSONObject(k);
                                    String quesSequenceId = questionObject.optString("sequence_id");
                                    tempQuestionData.setQuestionId(questionObject.optString("id"));
                                    tempQuestionData.setSequenceId(quesSequenceId);
                                    tempQuestionData.setIsMcq(questionObject.optString("is_mco"));
                                    tempQuestionData.setMarks(questionObject.optString("marks"));
                                    tempQuestionData.setNegMarks(questionObject.optString("neg_marks"));
                                    JSONArray jsonArrayOptions = questionObject.optJSONArray("options");
                                    tempQuestionData.setSubType(questionObject.optString("sub_type"));
                                    tempQuestionData.setIntegerLength(questionObject.optInt("integer_length"));
                                    if (jsonArrayOptions != null) {
                                        tempQuestionData.setOptions(jsonArrayOptions.toString());
                                    }
                                    tempQuestionData.setContent(questionObject.optString("content").replaceAll("\\<blockquote\\>", "").replaceAll("\\</blockquote\\>", ""));
                                    tempQuestionData.setQuestionStatus(0);

                                    if (questionObject.has("question_content_other_language")) {
                                        HashMap<String, OtherLang> mapOtherLanguageQuestionContent = getOtherLanguageQuestionContent(groupData, questionObject);
                                        tempQuestionData.setOtherLangHashMap(mapOtherLanguageQuestionContent);
                                    }

                                    // Resumed questions are matched by question id, not by
                                    // sequence id. The flag from getParsedResumeData becomes the
                                    // status, and the answer is replaced only when it is
                                    // non-empty. A non-numeric time_taken throws and fails the
                                    // parse.
                                    if (isResume && resumeData!=null && resumeData.getResumeQueDataMap().containsKey(tempQuestionData.getQuestionId())) {
                                        ResumeData.QueData q = (ResumeData.QueData) resumeData.getResumeQueDataMap().get(tempQuestionData.getQuestionId());
                                        tempQuestionData.setQuestionStatus(Integer.parseInt(q.getFlag()));
                                        if (!TextUtils.isEmpty(q.getAnswer()))
                                            tempQuestionData.setAnswerSet(commaStringToSet(q.getAnswer()));
                                        tempQuestionData.setTimeTaken(Long.parseLong(q.getTimeTaken()));
                                        // The question whose sequence id equals the saved current
                                        // question names the section the test resumes in.
                                        if (quesSequenceId.equals(resumeData.getCurrentQuestion())) {
                                            testData.setResumedSection(sectionData.getSectionName());
                                            testData.setResumedModifiedSection(sectionData.getModifiedSectionName());
                                        }
                                    }

                                    // Both maps are keyed by sequence id. A question whose
                                    // is_extra_question is neither "yes" nor "no", including a
                                    // missing value, goes into neither map and is left out of the
                                    // test.
                                    if(questionObject.optString("is_extra_question").equalsIgnoreCase("no")){
                                        questionsHashMap.put(quesSequenceId, tempQuestionData);
                                    } else if(questionObject.optString("is_extra_question").equalsIgnoreCase("yes")){
                                        // While the extra section's sequence id is "1", it is
                                        // replaced by this question's sequence id; once it
                                        // differs, it is kept.
                                        if (extraSectionData.getSequenceId().equalsIgnoreCase("1")) {
                                            extraSectionData.setSequenceId(questionObject.optString("sequence_id"));
                                        }

                                        extraQuestionsHashMap.put(quesSequenceId, tempQuestionData);
                                    }
                                }
                            }
                        }
                    }

                    // The extra section is stored under the same key as its main section, with the
                    // same name, marks and time; ParseTestObjJson uses that key to merge the two.
                    if(extraQuestionsHashMap.size()>0){
                        extraSectionData.setSectionName(sectionData.getSectionName());
                        extraSectionData.setMarks(sectionData.getMarks());
                        extraSectionData.setTimeDuration(sectionData.getTimeDuration());
                        extraSectionData.setQuestions(extraQuestionsHashMap);

                        extraSectionHashMap.put(sectionKey, extraSectionData);
                    }
                    sectionData.setQuestions(questionsHashMap);
                    sectionsHashMap.put(sectionKey, sectionData);

                }
            }

            testData.setSectionsExtra(extraSectionHashMap);

        } catch (Exception e) {
            e.printStackTrace();
            // A section or question that can't be read fails the whole parse, so no test starts
            // with questions missing.
            throw new IllegalStateException(e);
        }
        return sectionsHashMap;
    }

    /**
     * Works like the per-language builder in RevisionListTestParser, except that the group's
     * autoHeader is also read for each language. The group's entry for a language fills header,
     * content and auto header, and all three are "" when there is no entry. Exceptions are
     * printed, and the languages read so far are returned.
     */
    private HashMap<String, OtherLang> getOtherLanguageQuestionContent(JSONObject groupData, JSONObject questionObject) {
        HashMap<String, OtherLang> mapOtherLang = new HashMap<>();
        try {
            if (questionObject.has("question_content_other_language")) {
                JSONObject groupObject = groupData.optJSONObject("group_content_other_language");
                JSONObject questionsObject = questionObject.optJSONObject("question_content_other_language");
                Iterator<?> keysIterator = questionsObject.keys();
                while (keysIterator.hasNext()) {
                    OtherLang otherLang = new OtherLang();
                    String lang = String.valueOf(keysIterator.next());
                    JSONObject groupLangObj = groupObject != null ? groupObject.optJSONObject(lang) : null;
                    if (groupLangObj != null) {
                        otherLang.setGroupHeader(groupLangObj.optString("header"));
                        otherLang.setGroupContent(groupLangObj.optString("content"));
                        otherLang.setGroupAutoHeader(groupLangObj.optString("autoHeader"));
                    } else {
                        otherLang.setGroupHeader("");
                        otherLang.setGroupContent("");
                        otherLang.setGroupAutoHeader("");
                    }
                    JSONObject jsonlanguage = questionsObject.optJSONObject(lang);
                    JSONArray langOptionArray = jsonlanguage.optJSONArray("options");
                    if (langOptionArray != null) {
                        otherLang.setOptions(langOptionArray.toString());
                    }
                    otherLang.setContent(jsonlanguage.optString("content"));
                    otherLang.setLangName(lang);
                    mapOtherLang.put(lang, otherLang);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapOtherLang;
    }

    /**
     * Reads ques_data into a map keyed by question id, sec_data into a map from section name to
     * time-taken string, and meta_data for the total time and the current question. Both maps are
     * stored only after both arrays are read, so a failure in either leaves neither set. The
     * exception is printed, and the partly filled ResumeData is returned.
     */
    private ResumeData getParsedResumeData(JSONObject jsonObject) {
        ResumeData resumeData = new ResumeData();
        try {
            JSONObject tempJson;
            JSONArray quesDataArr = jsonObject.getJSONArray("ques_data");
            LinkedHashMap<String, ResumeData.QueData> quesDataLinkedHashMap = new LinkedHashMap<>();
            for (int i = 0; i < quesDataArr.length(); i++) {
                ResumeData.QueData q = new ResumeData.QueData();
                tempJson = quesDataArr.getJSONObject(i);
                q.setAnswer(tempJson.optString("answer"));
                q.setId(tempJson.optString("id"));
                q.setMarks(tempJson.optString("marks"));
                q.setTimeTaken(tempJson.optString("time_taken"));
                // The server flag is turned into a status. Flag "1" gives "3", which
                // ParseTestObjJson sends back as "1". Otherwise a non-empty answer other than "0"
                // gives "1", then a time_taken other than "0" gives "4", and anything else gives
                // "0". Example: flag "0", answer "" and time_taken "12" give "4"; a missing
                // time_taken reads as "" and also gives "4".
                if (tempJson.optString("flag").equals("1")) {
                    q.setFlag("3");
                }
                else if (!TextUtils.isEmpty(q.getAnswer()) && !q.getAnswer().equalsIgnoreCase("0")) {
                    q.setFlag("1");
                }
                else if (!q.getTimeTaken().equalsIgnoreCase("0")) {
                    q.setFlag("4");
                } else{
                    q.setFlag("0");
                }
                quesDataLinkedHashMap.put(q.getId(), q);
            }

            JSONArray secDataArr = jsonObject.getJSONArray("sec_data");
            LinkedHashMap<String, String> sectionTimeMap = new LinkedHashMap<>();

            for (int j = 0; j < secDataArr.length(); j++) {
                tempJson = secDataArr.getJSONObject(j);
                String name = "" + tempJson.optString("name");
                String time = "" + tempJson.optString("time_taken");
                sectionTimeMap.put(name, time);
            }

            resumeData.setResumeQueDataMap(quesDataLinkedHashMap);
            resumeData.setSectionTimeMap(sectionTimeMap);

            JSONObject jsonObjectMetaData = jsonObject.getJSONObject("meta_data");
            Object timeTaken = jsonObjectMetaData.get("time_taken");
            // A numeric or numeric-string time_taken is used; anything else resets the time to 0.
            if (timeTaken instanceof Number || timeTaken instanceof String) {
                resumeData.setTimeTaken(jsonObjectMetaData.optLong("time_taken"));
            } else {
                resumeData.setTimeTaken((long) 0);
            }
            resumeData.setCurrentQuestion(jsonObjectMetaData.optString("curr_ques"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resumeData;
    }

    /**
     * Unlike the revision list parser, this uses a HashSet, so answer order is not kept. "0"
     * entries are dropped: "1,0,3" gives {"1","3"}, and "0" gives an empty set. The only caller
     * passes non-empty strings.
     */
    private Set<String> commaStringToSet(String selectedAnswer) {
        Set<String> answerSet = new HashSet<>();
        if (selectedAnswer.contains(",")) {
            String[] answers = selectedAnswer.split(",");
            for (int i = 0; i < answers.length; i++) {
                if (!answers[i].equalsIgnoreCase("0")) {
                    answerSet.add(answers[i]);
                }
            }
        } else if (!selectedAnswer.equalsIgnoreCase("0")) {
            answerSet.add(selectedAnswer);
        }
        return answerSet;
    }

}
