/*
 * Turns one question group's JSON from the revision list into a QuestionModel.
 * getParsedQuestionAns uses Gson to map the first subquestion of each qdata entry in the group's
 * sequence range onto the model, keeping the last one found. It then copies bookmark, comment,
 * error-report and group header fields from the group object. Per-language content comes from
 * getOtherLanguageQuestionContent, and commaStringToSet splits the model's answer string into a
 * sorted answer set.
 */
package series.test.online.com.onlinetestseries.parser;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.model.OtherLang;
import series.test.online.com.onlinetestseries.revisionlist.QuestionModel;

public class RevisionListTestParser {

    /**
     * Replaced with a new model at the start of each call, so nothing carries over from one call
     * to the next.
     */
    private QuestionModel questionData;

    public QuestionModel getParsedQuestionAns(JSONObject jsonObject) {
        questionData = new QuestionModel();
        JSONObject Qdata = jsonObject.optJSONObject("qdata");
        // sequence_id and num_ques must be integer strings; a missing or non-numeric value throws
        // NumberFormatException, which this method does not catch. Example: sequence_id "5" with
        // num_ques "3" reads keys 5 to 7, and a num_ques of 0 or 1 reads only key 5.
        int startIndex = Integer.parseInt(jsonObject.optString("sequence_id"));
        int numQuestions = Integer.parseInt(jsonObject.optString("num_ques"));
        int endIndex;
        if (numQuestions > 1) {
            endIndex = startIndex+numQuestions-1;
        } else {
            endIndex = startIndex;
        }

        // Item ends up as the last subquestion parsed, and it decides below whether other-language
        // content is read. If no key in the range exists, the model stays the empty one created
        // above.
        JSONObject Item = null;
        for(int count = startIndex; count<=endIndex; count++){

            if(Qdata.has(count+"")){
                JSONObject itemData = Qdata.optJSONObject(count+"");
                JSONArray subQuesData;
                try {
                    subQuesData = itemData.optJSONArray("subquestion");
                    // Only index 0 of each subquestion array is read; an empty array throws a
                    // JSONException, which is printed, and that key is skipped.
                    Item = subQuesData.getJSONObject(0);
                    Gson gson = new Gson();
                    questionData = gson.fromJson(Item.toString(), QuestionModel.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        questionData.setIsBookmarkAdded(jsonObject.optInt("bookmark_added"));
        questionData.setBookmarkMsg(jsonObject.optString("bookmark_msg"));
        // A missing comment becomes "" rather than null.
        if (jsonObject.has("comment")){
            questionData.setComment(jsonObject.optString("comment"));
        } else {
            questionData.setComment("");
        }

        JSONObject errObj = jsonObject.optJSONObject("array_ER");

        if (errObj!=null) {
            questionData.setPageType(errObj.optString("pageType"));
            questionData.setErHeading(errObj.optString("ER_heading"));
            questionData.setFromPage(errObj.optString("query_from_page"));
            questionData.setImageUrl(errObj.optString("image_url"));
            questionData.setErMsg(errObj.optString("ER_message"));
            questionData.setShowERReporting(errObj.optInt("show_QError_reporting"));
        }

        if (Item != null && Item.has("question_content_other_language")) {
            HashMap<String, OtherLang> mapOtherLanguageQuestionContent = getOtherLanguageQuestionContent(jsonObject, Item);
            questionData.setOtherLangHashMap(mapOtherLanguageQuestionContent);
        }

        // The answer set by Gson must be non-null here, because commaStringToSet calls contains on
        // it.
        questionData.setAnswerSet(commaStringToSet(questionData.getAnswer()));

        try {
            // get throws when header or content is missing, and the catch then leaves the
            // remaining group fields unset. A value that is present but not a string, such as a
            // JSON null or an object, becomes "".
            Object groupHeader = jsonObject.get("header");
            if (groupHeader instanceof String) {
                questionData.setGroupHeader(jsonObject.optString("header"));
            } else {
                questionData.setGroupHeader("");
            }
            Object groupContent = jsonObject.get("content");
            if (groupContent instanceof String) {
                questionData.setGroupContent(jsonObject.optString("content"));
            } else {
                questionData.setGroupContent("");
            }
            questionData.setGroupAutoHeader("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return questionData;
    }

    /**
     * Builds one OtherLang for each language key in the subquestion's
     * question_content_other_language. Group header and content come from the group's entry for
     * the same language, or are "" when there is none; the auto header is always "" here. Any
     * exception is printed, and the languages read so far are returned.
     */
    private HashMap<String, OtherLang> getOtherLanguageQuestionContent(JSONObject jsonObject, JSONObject mainJsonObject) {
        HashMap<String, OtherLang> mapOtherLang = new HashMap<>();
        try {
            if (mainJsonObject.has("question_content_other_language")) {
                JSONObject groupObject = jsonObject.optJSONObject("group_content_other_language");
                JSONObject questionObject = mainJsonObject.optJSONObject("question_content_other_language");
                Iterator<?> keysIterator = questionObject.keys();
                while (keysIterator.hasNext()) {
                    OtherLang otherLang = new OtherLang();
                    String lang = String.valueOf(keysIterator.next());
                    JSONObject groupLangObj = null;
                    if (groupObject != null) {
                        groupLangObj = groupObject.optJSONObject(lang);
                    }
                    if (groupLangObj != null) {
                        otherLang.setGroupHeader(groupLangObj.optString("header"));
                        otherLang.setGroupContent(groupLangObj.optString("content"));
                        otherLang.setGroupAutoHeader("");
                    } else {
                        otherLang.setGroupHeader("");
                        otherLang.setGroupContent("");
                        otherLang.setGroupAutoHeader("");
                    }
                    JSONObject jsonlanguage = questionObject.optJSONObject(lang);
                    JSONArray langOptionArray = jsonlanguage.optJSONArray("options");
                    // Options are stored as JSON text, and only when present.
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
     * The TreeSet keeps answers sorted and unique, and "0" entries are dropped. Example: "4,0,2"
     * gives {"2","4"}, "0" gives an empty set, and "" gives a set holding "", because it has no
     * comma and is not "0".
     */
    private Set<String> commaStringToSet(String selectedAnswer) {
        Set<String> answerSet = new TreeSet<>();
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
