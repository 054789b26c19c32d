/*
 * Holds one record parsed from JSON by Gson, with question ids and types, package and paper
 * identifiers, subject, topic and subtopic names, and error-reporting fields. Every field carries
 * both @SerializedName and @Expose, so the record reads the same whether or not the Gson instance
 * skips non-exposed fields. The methods are plain getters and setters with no validation, so each
 * returns exactly what the parser or the last setter stored.
 */
package series.test.online.com.onlinetestseries.revisionlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * There is no explicit constructor, and no field has an initializer, so every field is null until
 * the JSON or a setter supplies it.
 */
public class SubjectTopicDetailModel {

    /**
     * Ids are held as text, so a numeric JSON id such as 1024 is stored as "1024" by Gson's string
     * adapter.
     */
    @SerializedName("ques_id")
    @Expose
    private String quesId;
    @SerializedName("ques_type")
    @Expose
    private String quesType;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("package_id")
    @Expose
    private String packageId;
    @SerializedName("paper_id")
    @Expose
    private String paperId;
    /**
     * Holds a plain name string, and an absent key leaves it null, so callers comparing names
     * should guard against null.
     */
    @SerializedName("topic")
    @Expose
    private String topic;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("subtopic")
    @Expose
    private String subtopic;
    @SerializedName("group_id")
    @Expose
    private String groupId;
    @SerializedName("meta_id")
    @Expose
    private String metaId;
    @SerializedName("sub_type")
    @Expose
    private String subType;
    @SerializedName("render_qid")
    @Expose
    private String renderQid;
    @SerializedName("package_sort_name")
    @Expose
    private String packageSortName;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("paper_type")
    @Expose
    private String paperType;
    @SerializedName("content_name")
    @Expose
    private String contentName;
    /**
     * Typed Object so any JSON shape is accepted: a number such as 15 becomes the Double 15.0, a
     * string stays a String, and null or an absent key leaves null.
     */
    @SerializedName("reporting_ticket_id")
    @Expose
    private Object reportingTicketId;
    /**
     * Any-shape Object like reportingTicketId, so a numeric status arrives as a Double, for
     * example 1.0 rather than 1.
     */
    @SerializedName("status")
    @Expose
    private Object status;
    /**
     * Kept as text, so a JSON true or 1 arrives as "true" or "1", and callers must compare strings
     * rather than booleans.
     */
    @SerializedName("enable_error_report")
    @Expose
    private String enableErrorReport;
    @SerializedName("content_type")
    @Expose
    private String contentType;
    /**
     * Any-shape Object, mapped the same way as status.
     */
    @SerializedName("reporting_type")
    @Expose
    private Object reportingType;

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public String getQuesType() {
        return quesType;
    }

    public void setQuesType(String quesType) {
        this.quesType = quesType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubtopic() {
        return subtopic;
    }

    public void setSubtopic(String subtopic) {
        this.subtopic = subtopic;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMetaId() {
        return metaId;
    }

    public void setMetaId(String metaId) {
        this.metaId = metaId;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getRenderQid() {
        return renderQid;
    }

    public void setRenderQid(String renderQid) {
        this.renderQid = renderQid;
    }

    public String getPackageSortName() {
        return packageSortName;
    }

    public void setPackageSortName(String packageSortName) {
        this.packageSortName = packageSortName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPaperType() {
        return paperType;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    /**
     * Callers must check the runtime type before casting, since the value may be a Double, a
     * String, a map, a list or null depending on the payload.
     */
    public Object getReportingTicketId() {
        return reportingTicketId;
    }

    public void setReportingTicketId(Object reportingTicketId) {
        this.reportingTicketId = reportingTicketId;
    }

    /**
     * Returns whatever shape Gson produced, so equality with an integer literal fails against a
     * Double such as 1.0.
     */
    public Object getStatus() {
        return status;
    }

    public void setStatus(Object status) {
        this.status = status;
    }

    public String getEnableErrorReport() {
        return enableErrorReport;
    }

    public void setEnableErrorReport(String enableErrorReport) {
        this.enableErrorReport = enableErrorReport;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Same runtime-type caution as getReportingTicketId applies before casting.
     */
    public Object getReportingType() {
        return reportingType;
    }

    public void setReportingType(Object reportingType) {
        this.reportingType = reportingType;
    }

}
