/*
 * Builds the JSON string for a test attempt from a TestData model. The constructor first folds any
 * extra-question sections into the main sections by key. getParsedString then walks a single
 * section map and writes, for each section, a group_data array holding one ques_data object per
 * question. Answers are flattened to a comma string by setToCommaString, which also picks the
 * value sent for an unanswered question. The caller's reason text is placed beside test_data.
 */
package series.test.online.com.onlinetestseries.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.model.QuestionData;
import series.test.online.com.onlinetestseries.model.SectionData;
import series.test.online.com.onlinetestseries.model.TestData;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;

public class ParseTestObjJson {

    private TestData testData;
    private Context context;

    public ParseTestObjJson(TestData testData, Context context) {
        // Merging runs only when extra questions were attempted and at least one extra section
        // exists. For each extra section whose key is also a main section, the extra section's
        // time replaces the main one, and its questions are added with putAll, so an extra
        // question with the same sequence key replaces the main one. Extra sections whose key has
        // no main section are dropped.
        if (testData.isExtraQueAttempted() && testData.getSectionsExtra().size() > 0) {
            LinkedHashMap<String, SectionData> sectionsExtra = testData.getSectionsExtra();
            LinkedHashMap<String, SectionData> sections = testData.getSections();

            for (Map.Entry<String, SectionData> hm : sectionsExtra.entrySet()) {
                String key = hm.getKey();
                SectionData value = hm.getValue();
                if (sections.containsKey(key)) {
                    SectionData sectionData = sections.get(key);
                    sectionData.setTimeDuration(value.getTimeDuration());
                    LinkedHashMap<String, QuestionData> questions = sectionData.getQuestions();
                    questions.putAll(value.getQuestions());
                    sectionData.setQuestions(questions);
                    sections.put(key, sectionData);
                }
            }
            testData.setSections(sections);
        }
        this.testData = testData;
        this.context = context;
    }

    /**
     * Returns {"test_data": {...}, "reason_data": reason}, with isSaved, currIndex and reason
     * written as given. Any exception is printed and the JSON built so far is returned; test_data
     * is added only after it is complete, so a failure while building it yields "{}".
     */
    public String getParsedString(String isSaved, String currIndex, String reason) {
        JSONObject finalResultJson = new JSONObject();
        try {

            JSONObject testDataJson = new JSONObject();
            // The "" + prefix turns a null preference into the text "null", so the user key is
            // still written.
            testDataJson.put("user", "" + OnlineTestPreferences.getString(context, "username"));
            testDataJson.put("package_id", testData.getPackageId());
            testDataJson.put("is_special_exam", testData.isAioot());
            // The attempt goes as an exam paper only when the original test id is non-empty and
            // equals the current id ignoring case. For example, original "P1" with test "p1" gives
            // paper_id and test_type "exam"; otherwise the id goes as quiz_id with the stored
            // type.
            if (!TextUtils.isEmpty(testData.getOriginalTestId()) && (testData.getOriginalTestId().equalsIgnoreCase(testData.getTestId()))){
                testDataJson.put("paper_id", testData.getTestId());
                testDataJson.put("test_type", "exam");
            } else {
                testDataJson.put("quiz_id", testData.getTestId());
                testDataJson.put("test_type", testData.getType());
            }

            testDataJson.put("is_saved", isSaved);
            // The language is left out when it is empty, null or the literal string "null".
            if (!TextUtils.isEmpty(testData.getSelectedLang()) && !testData.getSelectedLang().equalsIgnoreCase("null")) {
                testDataJson.put("default_language", testData.getSelectedLang());
            }
            testDataJson.put("time_taken", "" + testData.getTimeTaken());
            testDataJson.put("analyse_time", "1");
            testDataJson.put("curr_ques", currIndex);

            // The key is written only when true; otherwise it is absent rather than "no".
            if (testData.isExtraQueAttempted()){
                testDataJson.put("is_extra_attempted", "yes");
            }

            JSONObject sectionsJsonObj = new JSONObject();
            LinkedHashMap<String, SectionData> sections = testData.getSections();

            Iterator sectionIterator = sections.keySet().iterator();

            while (sectionIterator.hasNext()) {

                JSONObject sectionObj = new JSONObject();
                String key = (String) sectionIterator.next();
                SectionData sectionData = sections.get(key);

                sectionObj.put("name", sectionData.getSectionName());
                sectionObj.put("sec_neg_marks", "0");
                sectionObj.put("time_taken", "" + sectionData.getTimeDuration());

                JSONArray groupArrayObj = new JSONArray();
                sectionObj.put("group_data", groupArrayObj);

                LinkedHashMap<String, QuestionData> questions = sectionData.getQuestions();
                Iterator questionIterator = questions.keySet().iterator();

                while (questionIterator.hasNext()) {
                    String qKey = (String) questionIterator.next();
                    QuestionData questionData = questions.get(qKey);
                    JSONObject quesData = new JSONObject();

                    JSONObject quesDataObj = new JSONObject();

                    quesDataObj.put("id", questionData.getQuestionId());
                    quesDataObj.put("answer", setToCommaString(questionData.getAnswerSet(), questionData.getSubType()));
                    // Status 3 is sent as flag "1" and every other status as "0"; TestDataParser
                    // maps a resumed flag "1" back to status 3.
                    if (questionData.getQuestionStatus() == 3) {
                        quesDataObj.put("flag", "1");
                    } else {
                        quesDataObj.put("flag", "0");
                    }

                    quesDataObj.put("marks", questionData.getMarks());
                    quesDataObj.put("neg_marks", questionData.getNegMarks());
                    quesDataObj.put("time_taken", "" + questionData.getTimeTaken());
                    quesDataObj.put("sequence_id", questionData.getSequenceId());
                    // max_marks repeats the question's own marks value.
                    quesDataObj.put("max_marks", questionData.getMarks());
                    quesDataObj.put("hint_taken", "0");

                    quesData.put("ques_data", quesDataObj);

                    groupArrayObj.put(quesData);
                }

                sectionsJsonObj.put(key, sectionObj);
            }

            testDataJson.put("section", sectionsJsonObj);
            finalResultJson.put("test_data", testDataJson);
            finalResultJson.put("reason_data", reason);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalResultJson.toString();
    }

    /**
     * Joins the answers with commas in the set's iteration order and removes the trailing comma,
     * e.g. {"2","4"} gives "2,4". queSubType must not be null, because equalsIgnoreCase is called
     * on it.
     */
    private String setToCommaString(Set<String> answerSet, String queSubType) {
        StringBuilder answersCommaString = new StringBuilder();
        for (String s : answerSet) {
            answersCommaString.append(s).append(",");
        }
        if (answersCommaString.length() > 0) {
            answersCommaString.deleteCharAt(answersCommaString.length() - 1);
        }
        String answerCommaString = answersCommaString.toString();
        // Unanswered numerical/integer questions are sent empty, all others as "0"
        boolean isNumericType = queSubType.equalsIgnoreCase("numerical") || queSubType.equalsIgnoreCase("integer");
        if (!isNumericType && answerCommaString.isEmpty()) {
            answerCommaString = "0";
        }
        return answerCommaString;
    }

}
