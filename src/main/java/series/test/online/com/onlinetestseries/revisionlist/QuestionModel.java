/*
 * Holds one question record parsed from JSON by Gson, together with client-side fields for display
 * and state that have no serialized name. Annotated fields pair a snake_case key with a camelCase
 * member. Fields typed Object take whatever JSON shape arrives, and the rest expect text, a list
 * or an integer. The unannotated fields, such as the answer set, error-report texts, group
 * headers, image URL, page type, origin page, bookmark and reporting flags and the language map,
 * are filled through setters after parsing. Every method is a plain accessor, so each getter
 * returns exactly what the parser or the last setter stored.
 */
package series.test.online.com.onlinetestseries.revisionlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import series.test.online.com.onlinetestseries.model.OtherLang;

/**
 * There is no explicit constructor, so Gson builds instances through the implicit no-argument one.
 * Field initializers therefore run, and any key missing from the JSON leaves its field at that
 * initial value.
 */
public class QuestionModel {

    /**
     * Gson's string adapter also accepts JSON numbers and booleans, so an id sent as 42 is stored
     * as "42".
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("group_id")
    @Expose
    private String groupId;
    @SerializedName("sequence_id")
    @Expose
    private String sequenceId;
    /**
     * Typed Object, so Gson chooses the shape from the JSON: objects become maps, arrays become
     * lists, numbers become Double (7 arrives as 7.0), strings stay strings, and null stays null.
     */
    @SerializedName("sequence_oid")
    @Expose
    private Object sequenceOid;
    @SerializedName("sequence_sid")
    @Expose
    private String sequenceSid;
    @SerializedName("render_qid")
    @Expose
    private String renderQid;
    @SerializedName("render_sqid")
    @Expose
    private String renderSqid;
    /**
     * Same any-shape Object mapping as sequenceOid, so readers must check the runtime type before
     * casting.
     */
    @SerializedName("header")
    @Expose
    private Object header;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("category")
    @Expose
    private String category;
    /**
     * Kept as text rather than boolean, so a JSON true arrives as "true" and callers compare
     * strings.
     */
    @SerializedName("is_mco")
    @Expose
    private String isMco;
    @SerializedName("level")
    @Expose
    private String level;
    @SerializedName("time")
    @Expose
    private String time;
    /**
     * Marks arrive as text: a JSON 2.5 and a JSON "2.5" both become the string "2.5", so callers
     * must parse it before doing arithmetic.
     */
    @SerializedName("marks")
    @Expose
    private String marks;
    /**
     * Stored as text like marks, so a value such as 0.5 must be parsed before it can be
     * subtracted.
     */
    @SerializedName("neg_marks")
    @Expose
    private String negMarks;
    @SerializedName("meta_id")
    @Expose
    private String metaId;
    @SerializedName("dirty")
    @Expose
    private String dirty;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("history")
    @Expose
    private String history;
    @SerializedName("answer")
    @Expose
    private String answer;
    /**
     * Starts null rather than empty, so if the payload has no options key the getter returns null
     * and callers must check before iterating.
     */
    @SerializedName("options")
    @Expose
    private List<String> options = null;
    /**
     * Any-shape Object, mapped the same way as sequenceOid.
     */
    @SerializedName("prefix")
    @Expose
    private Object prefix;
    @SerializedName("content")
    @Expose
    private String content;
    /**
     * Any-shape Object, mapped the same way as prefix.
     */
    @SerializedName("suffix")
    @Expose
    private Object suffix;
    /**
     * Each element is typed Object, so every test case keeps its own JSON shape. Like options, the
     * list starts null when the key is absent.
     */
    @SerializedName("testcases")
    @Expose
    private List<Object> testcases = null;
    @SerializedName("solution")
    @Expose
    private String solution;
    @SerializedName("insert_time")
    @Expose
    private String insertTime;
    @SerializedName("login_id")
    @Expose
    private String loginId;
    /**
     * The only Integer among the serialized fields. An absent key leaves it null, and a fractional
     * value such as 2.5 or non-numeric text makes Gson's parse fail instead of yielding null.
     */
    @SerializedName("topic_id")
    @Expose
    private Integer topicId;
    @SerializedName("hint")
    @Expose
    private String hint;
    /**
     * Any-shape Object, so a list or map arrives as a Gson list or map.
     */
    @SerializedName("qmock_list")
    @Expose
    private Object qmockList;
    /**
     * This count and every count and average time after it, down to incorrectAvgTime, is held as
     * text, so an average of 12.5 is stored as "12.5".
     */
    @SerializedName("unattempt")
    @Expose
    private String unattempt;
    @SerializedName("unattempt_avg_time")
    @Expose
    private String unattemptAvgTime;
    @SerializedName("unevaluate")
    @Expose
    private String unevaluate;
    @SerializedName("unevaluate_avg_time")
    @Expose
    private String unevaluateAvgTime;
    @SerializedName("correct")
    @Expose
    private String correct;
    @SerializedName("correct_avg_time")
    @Expose
    private String correctAvgTime;
    @SerializedName("incorrect")
    @Expose
    private String incorrect;
    @SerializedName("incorrect_avg_time")
    @Expose
    private String incorrectAvgTime;
    /**
     * Numeric text like marks, so it must be parsed before use in arithmetic.
     */
    @SerializedName("mco_marks")
    @Expose
    private String mcoMarks;
    @SerializedName("exam_ques")
    @Expose
    private String examQues;
    /**
     * Any-shape Object, mapped the same way as header.
     */
    @SerializedName("exam_info")
    @Expose
    private Object examInfo;
    @SerializedName("sub_type")
    @Expose
    private String subType;
    @SerializedName("is_bonus")
    @Expose
    private String isBonus;
    @SerializedName("is_extra_question")
    @Expose
    private String isExtraQuestion;
    @SerializedName("answer_type")
    @Expose
    private String answerType;
    /**
     * Typed Object even though it holds a length: a JSON 4 arrives as the Double 4.0, while "4"
     * stays a String.
     */
    @SerializedName("integer_length")
    @Expose
    private Object integerLength;
    @SerializedName("error_status")
    @Expose
    private String errorStatus;
    @SerializedName("sp_answer")
    @Expose
    private String spAnswer;

    private Set<String> answerSet;

    /**
     * Like answerSet, this and the client-only strings below have no serialized name and stay null
     * until their setters run.
     */
    private String erHeading;
    private String erMsg;
    private String groupAutoHeader;
    private String groupHeader;
    private String groupContent;
    private String imageUrl;
    private String pageType;

    /**
     * Returns the stored org.json object as is, so it is null unless parsing or setOtherLanguage
     * supplied one.
     */
    public JSONObject getOtherLanguage() {
        return otherLanguage;
    }

    public void setOtherLanguage(JSONObject otherLanguage) {
        this.otherLanguage = otherLanguage;
    }

    /**
     * Holds the other-language content as an org.json JSONObject rather than a Gson tree, so
     * reading it goes through the org.json API.
     */
    @SerializedName("question_content_other_language")
    @Expose
    private JSONObject otherLanguage;
    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getErHeading() {
        return erHeading;
    }

    public void setErHeading(String erHeading) {
        this.erHeading = erHeading;
    }

    /**
     * Reads fromPage, which is declared just below its accessors; member order does not matter in
     * Java.
     */
    public String getFromPage() {
        return fromPage;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    private String fromPage;
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public String getErMsg() {
        return erMsg;
    }

    public void setErMsg(String erMsg) {
        this.erMsg = erMsg;
    }

    /**
     * Returns a boxed Integer that stays null until set, so unboxing it into an int first throws
     * NullPointerException.
     */
    public Integer getShowERReporting() {
        return showERReporting;
    }

    public void setShowERReporting(Integer showERReporting) {
        this.showERReporting = showERReporting;
    }

    /**
     * Boxed and unannotated, so it is null until setShowERReporting runs.
     */
    private Integer showERReporting;

    public Integer getIsBookmarkAdded() {
        return isBookmarkAdded;
    }

    public void setIsBookmarkAdded(Integer isBookmarkAdded) {
        this.isBookmarkAdded = isBookmarkAdded;
    }

    /**
     * Boxed like showERReporting, so comparing it with a primitive before it is set throws
     * NullPointerException.
     */
    private Integer isBookmarkAdded;

    public String getBookmarkMsg() {
        return bookmarkMsg;
    }

    public void setBookmarkMsg(String bookmarkMsg) {
        this.bookmarkMsg = bookmarkMsg;
    }

    private String bookmarkMsg;
    /**
     * Returns the stored set itself, not a copy, so changes the caller makes show through this
     * object.
     */
    public Set<String> getAnswerSet() {
        return answerSet;
    }

    public void setAnswerSet(Set<String> answerSet) {
        this.answerSet = answerSet;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    public Object getSequenceOid() {
        return sequenceOid;
    }

    public void setSequenceOid(Object sequenceOid) {
        this.sequenceOid = sequenceOid;
    }

    public String getSequenceSid() {
        return sequenceSid;
    }

    public void setSequenceSid(String sequenceSid) {
        this.sequenceSid = sequenceSid;
    }

    public String getRenderQid() {
        return renderQid;
    }

    public void setRenderQid(String renderQid) {
        this.renderQid = renderQid;
    }

    public String getRenderSqid() {
        return renderSqid;
    }

    public void setRenderSqid(String renderSqid) {
        this.renderSqid = renderSqid;
    }

    public Object getHeader() {
        return header;
    }

    public void setHeader(Object header) {
        this.header = header;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIsMco() {
        return isMco;
    }

    public void setIsMco(String isMco) {
        this.isMco = isMco;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getMetaId() {
        return metaId;
    }

    public void setMetaId(String metaId) {
        this.metaId = metaId;
    }

    public String getDirty() {
        return dirty;
    }

    public void setDirty(String dirty) {
        this.dirty = dirty;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Object getPrefix() {
        return prefix;
    }

    public void setPrefix(Object prefix) {
        this.prefix = prefix;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Object getSuffix() {
        return suffix;
    }

    public void setSuffix(Object suffix) {
        this.suffix = suffix;
    }

    /**
     * Returns the list reference itself, which is null when the payload had no testcases key.
     */
    public List<Object> getTestcases() {
        return testcases;
    }

    public void setTestcases(List<Object> testcases) {
        this.testcases = testcases;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    /**
     * May return null when topic_id was absent, so unboxing needs a null check.
     */
    public Integer getTopicId() {
        return topicId;
    }

    public void setTopicId(Integer topicId) {
        this.topicId = topicId;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public Object getQmockList() {
        return qmockList;
    }

    public void setQmockList(Object qmockList) {
        this.qmockList = qmockList;
    }

    public String getUnattempt() {
        return unattempt;
    }

    public void setUnattempt(String unattempt) {
        this.unattempt = unattempt;
    }

    public String getUnattemptAvgTime() {
        return unattemptAvgTime;
    }

    public void setUnattemptAvgTime(String unattemptAvgTime) {
        this.unattemptAvgTime = unattemptAvgTime;
    }

    public String getUnevaluate() {
        return unevaluate;
    }

    public void setUnevaluate(String unevaluate) {
        this.unevaluate = unevaluate;
    }

    public String getUnevaluateAvgTime() {
        return unevaluateAvgTime;
    }

    public void setUnevaluateAvgTime(String unevaluateAvgTime) {
        this.unevaluateAvgTime = unevaluateAvgTime;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public String getCorrectAvgTime() {
        return correctAvgTime;
    }

    public void setCorrectAvgTime(String correctAvgTime) {
        this.correctAvgTime = correctAvgTime;
    }

    public String getIncorrect() {
        return incorrect;
    }

    public void setIncorrect(String incorrect) {
        this.incorrect = incorrect;
    }

    public String getIncorrectAvgTime() {
        return incorrectAvgTime;
    }

    public void setIncorrectAvgTime(String incorrectAvgTime) {
        this.incorrectAvgTime = incorrectAvgTime;
    }

    public String getSpAnswer() {
        return spAnswer;
    }

    public void setSpAnswer(String spAnswer) {
        this.spAnswer = spAnswer;
    }

    public String getMcoMarks() {
        return mcoMarks;
    }

    public void setMcoMarks(String mcoMarks) {
        this.mcoMarks = mcoMarks;
    }

    public String getExamQues() {
        return examQues;
    }

    public void setExamQues(String examQues) {
        this.examQues = examQues;
    }

    public Object getExamInfo() {
        return examInfo;
    }

    public void setExamInfo(Object examInfo) {
        this.examInfo = examInfo;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getIsBonus() {
        return isBonus;
    }

    public void setIsBonus(String isBonus) {
        this.isBonus = isBonus;
    }

    public String getIsExtraQuestion() {
        return isExtraQuestion;
    }

    public void setIsExtraQuestion(String isExtraQuestion) {
        this.isExtraQuestion = isExtraQuestion;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public Object getIntegerLength() {
        return integerLength;
    }

    public void setIntegerLength(Object integerLength) {
        this.integerLength = integerLength;
    }

    public String getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(String errorStatus) {
        this.errorStatus = errorStatus;
    }

    /**
     * Returns the live list reference, which is null when the payload had no options key.
     */
    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    /**
     * Returns the live map, so entries a caller puts into it stay on this question.
     */
    public HashMap<String, OtherLang> getOtherLangHashMap() {
        return otherLangHashMap;
    }

    /**
     * Replaces the whole map rather than merging, and passing null discards the initial empty map.
     */
    public void setOtherLangHashMap(HashMap<String, OtherLang> otherLangHashMap) {
        this.otherLangHashMap = otherLangHashMap;
    }

    /**
     * Starts as an empty HashMap, so the getter returns a usable map before any setter runs. Keys
     * are strings and values are OtherLang entries.
     */
    private HashMap<String,OtherLang> otherLangHashMap=new HashMap<>();
}
