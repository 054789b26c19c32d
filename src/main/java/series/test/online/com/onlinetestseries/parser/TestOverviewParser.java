/*
 * Turns the per-question entries of an analysed test's JSON into QuestionData objects, keyed by
 * question id in the order the JSON object yields its keys. getParsedQuestionsData walks the
 * entries and hands each object to getParsedQuestion. That method copies the plain fields and then
 * derives the correct-answer list, the user's chosen options, an attempted/unattempted status and
 * one marking row per option. It also adds any other-language content through
 * getOtherLanguageQuestionContent. commaStringToSet splits both the correct answer and the user
 * answer, so both follow the same rules for empty and "0" entries. All methods are static and
 * share no state.
 */
package series.test.online.com.onlinetestseries.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.constant.Constants;
import series.test.online.com.onlinetestseries.model.MarkedAnswersData;
import series.test.online.com.onlinetestseries.model.OtherLang;
import series.test.online.com.onlinetestseries.model.QuestionData;

/**
 * Parses the "question_data" object of an analysed test (the overview and the incremental exercise)
 * into QuestionData keyed by question id. Each value is one question:
 * id, sequence_id, group_id, group_header, group_content, group_auto_header, content, options
 * (array of option html), sub_type, is_mco, is_extra_question, integer_length, marks, neg_marks,
 * marks_obtained, answer (correct option numbers "2" / "1,3", a value for numerical questions,
 * "low:high" for answer_type "range", alternatives "1,2:3" for answer_type "or"), answer_type,
 * correct_answer, user_answer ("" or "0" = not answered), status (e.g. Correct, Incorrect,
 * Unattempted, Partial Correct), difficulty_level, topic, section, time_taken (seconds), solution,
 * meta_id, mistake_type, mistake_reason, question_content_other_language {lang: {content, options}},
 * group_content_other_language {lang: {header, content, autoHeader}} and array_ER {pageType,
 * ER_heading, query_from_page, image_url, ER_message, show_QError_reporting}.
 */
public class TestOverviewParser {

    /**
     * A question that fails to parse is skipped; the others are still returned.
     */
    public static LinkedHashMap<String, QuestionData> getParsedQuestionsData(JSONObject questionDataObj) {
        // A LinkedHashMap keeps questions in the order they are parsed; a null input gives this
        // empty map rather than null.
        LinkedHashMap<String, QuestionData> questionsHashMap = new LinkedHashMap<>();
        if (questionDataObj == null) {
            return questionsHashMap;
        }
        Iterator<String> keys = questionDataObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // Entries whose value is not a JSON object, such as a number or string, give null
                // here and are skipped.
                JSONObject questionObject = questionDataObj.optJSONObject(key);
                if (questionObject == null) {
                    continue;
                }
                // getParsedQuestion has already set the id from "id", which is "" when that key is
                // missing.
                QuestionData questionData = getParsedQuestion(questionObject);
                if (TextUtils.isEmpty(questionObject.optString("id"))) {
                    // The entry's key stands in as the id, so the map key and getQuestionId()
                    // always agree.
                    questionData.setQuestionId(key);
                }
                // If two entries share an id, the later one replaces the earlier value but keeps
                // the earlier entry's position, because re-putting a key does not reorder a
                // LinkedHashMap.
                questionsHashMap.put(questionData.getQuestionId(), questionData);
            } catch (Exception e) {
                // Any exception while parsing one entry drops only that entry; the loop carries on
                // with the next key.
                e.printStackTrace();
            }
        }
        return questionsHashMap;
    }

    private static QuestionData getParsedQuestion(JSONObject questionObject) {
        QuestionData questionData = new QuestionData();
        // optString yields "" for a missing key, so none of these string fields is ever set to
        // null.
        questionData.setQuestionId(questionObject.optString("id"));
        // The sequence and group ids default to "0" when absent, not "".
        questionData.setSequenceId(questionObject.optString("sequence_id", "0"));
        questionData.setGroupId(questionObject.optString("group_id", "0"));
        questionData.setGroupHeader(questionObject.optString("group_header"));
        questionData.setGroupContent(questionObject.optString("group_content"));
        questionData.setGroupAutoHeader(questionObject.optString("group_auto_header"));
        // blockquote tags are removed from question content, as in the test parser.
        questionData.setContent(questionObject.optString("content").replaceAll("\\<blockquote\\>", "").replaceAll("\\</blockquote\\>", ""));
        JSONArray optionsArray = questionObject.optJSONArray("options");
        // The options are kept as the array's JSON text, with "[]" when the array is absent, so
        // readers can always parse an array. The same optionsArray later sets how many marking
        // rows are built.
        questionData.setOptions(optionsArray != null ? optionsArray.toString() : "[]");
        questionData.setSubType(questionObject.optString("sub_type"));
        questionData.setIsMcq(questionObject.optString("is_mco", "no"));
        questionData.setIsExtraQuestion(questionObject.optString("is_extra_question", "no"));
        // optInt and optLong give 0 when the key is missing or not numeric.
        questionData.setIntegerLength(questionObject.optInt("integer_length"));
        questionData.setMarks(questionObject.optString("marks", "0"));
        questionData.setNegMarks(questionObject.optString("neg_marks", "0"));
        questionData.setMarksObtained(questionObject.optString("marks_obtained"));
        questionData.setAnswer(questionObject.optString("answer"));
        questionData.setAnswerType(questionObject.optString("answer_type"));
        questionData.setCorrectAnswer(questionObject.optString("correct_answer"));
        questionData.setUserAnswer(questionObject.optString("user_answer"));
        questionData.setQuestionAnalysisStatus(questionObject.optString("status"));
        questionData.setDificultyLevelAnalysis(questionObject.optString("difficulty_level"));
        questionData.setTopicAnalysis(questionObject.optString("topic"));
        questionData.setSectionAnalysis(questionObject.optString("section"));
        questionData.setTimeTaken(questionObject.optLong("time_taken"));
        questionData.setSolution(questionObject.optString("solution"));
        questionData.setMetaID(questionObject.optString("meta_id"));
        // mistake_type and mistake_reason are set only when non-empty, so an empty server value
        // leaves whatever QuestionData already holds.
        if (!TextUtils.isEmpty(questionObject.optString("mistake_type"))) {
            questionData.setMistakeType(questionObject.optString("mistake_type"));
        }
        if (!TextUtils.isEmpty(questionObject.optString("mistake_reason"))) {
            questionData.setMistakeReason(questionObject.optString("mistake_reason"));
        }

        // Correct values: "or" lists alternatives separated by ':', a range is one "low:high" value,
        // anything else is a comma list.
        String answer = questionData.getAnswer();
        // multipleAnswerList keeps the correct answers as shown to the user, while rightOptions
        // holds only option numbers for marking. For example, answer "1,2:3" with type "or" gives
        // the list ["1,2", "3"] and the option set {1, 2, 3}.
        ArrayList<String> multipleAnswerList = new ArrayList<>();
        Set<String> rightOptions = new HashSet<>();
        if (!TextUtils.isEmpty(answer)) {
            // The type comparison ignores case, so "Range" also matches. A range such as "2.5:3.5"
            // stays as one list entry and adds nothing to rightOptions, so no option row is marked
            // correct.
            if (questionData.getAnswerType().equalsIgnoreCase("range")) {
                multipleAnswerList.add(answer);
            } else if (questionData.getAnswerType().equalsIgnoreCase("or")) {
                for (String alternative : answer.split(":")) {
                    multipleAnswerList.add(alternative.trim());
                    rightOptions.addAll(commaStringToSet(alternative));
                }
            } else {
                // For example, "1, ,3" gives ["1", "3"], because blank parts are dropped after
                // trimming.
                for (String part : answer.split(",")) {
                    if (!TextUtils.isEmpty(part.trim())) {
                        multipleAnswerList.add(part.trim());
                    }
                }
                rightOptions.addAll(commaStringToSet(answer));
            }
        }
        questionData.setMultipleAnswerList(multipleAnswerList);

        // A user answer of "" or "0" gives an empty set, and "2,0" gives {2}.
        Set<String> userOptions = commaStringToSet(questionData.getUserAnswer());
        // The list and the set hold the same values in the same order.
        questionData.setUserAnswerList(new ArrayList<>(userOptions));
        questionData.setAnswerSet(userOptions);
        // This status comes only from whether any option was picked; the server's own "status"
        // string was stored separately above.
        questionData.setQuestionStatus(userOptions.isEmpty() ? Constants.UNATTEMPTED_STATUS : Constants.ANSWER_STATUS);

        // One row per option, numbered from 1: a correct option the user picked is the user's
        // (right) answer, a correct option not picked is the right answer, a picked wrong option
        // is a wrong answer.
        LinkedHashSet<MarkedAnswersData> markedAnswerList = new LinkedHashSet<>();
        // Rows exist only for numbered options 1..n. A numerical answer such as "42", or a
        // question without an options array, produces no rows.
        int optionCount = optionsArray != null ? optionsArray.length() : 0;
        for (int i = 1; i <= optionCount; i++) {
            String option = String.valueOf(i);
            boolean correct = rightOptions.contains(option);
            boolean picked = userOptions.contains(option);
            // For example, with 4 options, answer "2" and user answer "3": option 2 is correct but
            // not picked, option 3 is picked but wrong, and options 1 and 4 have every flag false.
            markedAnswerList.add(new MarkedAnswersData(option, correct && !picked, correct && picked, !correct && picked));
        }
        questionData.setMarkedAnswerList(markedAnswerList);

        // Languages come only from question_content_other_language; group texts are attached only
        // to those languages.
        if (questionObject.has("question_content_other_language")) {
            questionData.setOtherLangHashMap(getOtherLanguageQuestionContent(questionObject));
        }

        // "array_ER" is read as an object. If it is missing or sent as a JSON array, optJSONObject
        // returns null and none of the error-report fields are set.
        JSONObject errObj = questionObject.optJSONObject("array_ER");
        if (errObj != null) {
            questionData.setPageType(errObj.optString("pageType"));
            questionData.setTitleDialogErrorReport(errObj.optString("ER_heading"));
            questionData.setFromPage(errObj.optString("query_from_page"));
            questionData.setImageErrorReport(errObj.optString("image_url"));
            questionData.setMsgErrorReport(errObj.optString("ER_message"));
            questionData.setShowErrorReport(errObj.optInt("show_QError_reporting"));
        }
        return questionData;
    }

    private static HashMap<String, OtherLang> getOtherLanguageQuestionContent(JSONObject questionObject) {
        // Keyed by the language key; the same key is also stored as the entry's language name.
        HashMap<String, OtherLang> mapOtherLang = new HashMap<>();
        try {
            JSONObject groupObject = questionObject.optJSONObject("group_content_other_language");
            JSONObject questionsObject = questionObject.optJSONObject("question_content_other_language");
            if (questionsObject == null) {
                return mapOtherLang;
            }
            Iterator<?> keysIterator = questionsObject.keys();
            while (keysIterator.hasNext()) {
                OtherLang otherLang = new OtherLang();
                String lang = String.valueOf(keysIterator.next());
                // Group text for a language is optional; a language without it still gets its
                // question content.
                JSONObject groupLangObj = groupObject != null ? groupObject.optJSONObject(lang) : null;
                if (groupLangObj != null) {
                    otherLang.setGroupHeader(groupLangObj.optString("header"));
                    otherLang.setGroupContent(groupLangObj.optString("content"));
                    otherLang.setGroupAutoHeader(groupLangObj.optString("autoHeader"));
                }
                JSONObject jsonlanguage = questionsObject.optJSONObject(lang);
                // A language whose question value is not an object is dropped, along with any
                // group fields already read for it.
                if (jsonlanguage == null) {
                    continue;
                }
                JSONArray langOptionArray = jsonlanguage.optJSONArray("options");
                // When a language has no options array, its options are left unset rather than set
                // to "[]".
                if (langOptionArray != null) {
                    otherLang.setOptions(langOptionArray.toString());
                }
                otherLang.setContent(jsonlanguage.optString("content"));
                otherLang.setLangName(lang);
                mapOtherLang.put(lang, otherLang);
            }
        } catch (Exception e) {
            // If an exception occurs partway through, the languages already added are still
            // returned.
            e.printStackTrace();
        }
        return mapOtherLang;
    }

    /**
     * Comma-separated option numbers to a set in their order, dropping empty entries and "0" (no
     * answer); e.g. "3,0,1" gives {3,1}.
     */
    private static Set<String> commaStringToSet(String answer) {
        // A LinkedHashSet keeps first-occurrence order and collapses repeats, so "1,1,2" gives {1,
        // 2}.
        Set<String> answerSet = new LinkedHashSet<>();
        if (TextUtils.isEmpty(answer)) {
            return answerSet;
        }
        for (String part : answer.split(",")) {
            String value = part.trim();
            // Each value is trimmed first, so " 0 " is dropped too, but "00" is kept.
            if (!value.isEmpty() && !value.equalsIgnoreCase("0")) {
                answerSet.add(value);
            }
        }
        return answerSet;
    }
}
