/*
 * Wraps one test entry parsed from a JSONObject, copying its fields into members once in the
 * constructor and exposing them through getters, with setters for fields callers may override
 * later. optString and optInt turn missing keys into "" and 0, while the syllabus and
 * multi-lingual data stay as JSONObject values. The source object itself is kept and returned by
 * getJsonObj. The listType argument decides whether the paper type is read at all.
 */
package series.test.online.com.onlinetestseries;

import org.json.JSONObject;

public class TestPackageObjectItem {

	/**
	 * The source object, kept as passed so callers can read keys this class does not copy.
	 */
	private final JSONObject jsonObj;
	/**
	 * Overwritten in the constructor by sat_mat_flg, or 0 when that key is absent.
	 */
	private Integer satMatFlag = 0;
	/**
	 * Stays null unless the constructor gets listType 0 or setDisplayType is called; the adapter
	 * shows it as the row's description.
	 */
	String displayType;
	private final String description;
	private String name;
	private final String testStatus;
	private final String testStatusText;
	private final String testId;
	private final String testSequenceId;
	private final String packageId;
	private final String resumeId;
	/**
	 * kvypFreeTest drives the adapter's heading strip, and secondAttempt together with quizId
	 * decides whether the take-test button becomes "2nd Attempt".
	 */
	private String pdfPath, isAioot, quizId, quizTime, quizNumQues, quizMarks, secondAttempt, quizStatus, kvypFreeTest, packageName;
	private String downloadId;
	/**
	 * Boxed, but the constructor fills it through optInt, so a missing key gives 0 rather than
	 * null.
	 */
	private Integer isShowDownload;
	private boolean isMultiLingual;
	/**
	 * Starts as an empty object and is replaced only when is_multi_lingual is present. In that
	 * case it takes optJSONObject's result, which is null if multi_lingual_test is missing or not
	 * an object.
	 */
	private JSONObject multiLingualArray = new JSONObject();
	/**
	 * satMatTestName is not read from JSON; only setSatMatTestName fills it.
	 */
	private String testPattern, testPatternHeading, satMatTestName;
	/**
	 * -1 means no row is chosen. It is set only from a clickedPos key and is compared with the row
	 * position in the adapter's action mode 1.
	 */
	private int selectedPos = -1;
	/**
	 * Null when paper_syllabus is missing or not an object, which hides the adapter's syllabus
	 * button.
	 */
	private JSONObject syllabus;

	public Integer getIsShowDownload() {
		return isShowDownload;
	}

	public void setIsShowDownload(Integer isShowDownload) {
		this.isShowDownload = isShowDownload;
	}

	/**
	 * Only listType 0 reads paper_type into displayType.
	 */
	public TestPackageObjectItem(JSONObject obj, int listType) {
		this.jsonObj = obj;
		if (listType == 0)
			this.displayType = obj.optString("paper_type");
		this.description = obj.optString("type");
		this.name = obj.optString("test_name");
		this.kvypFreeTest = obj.optString("show_free_package_strip");
		this.testStatus = obj.optString("test_status");
		this.testStatusText = obj.optString("test_status_text");
		this.testSequenceId = obj.optString("sequence_id");
		this.testId = obj.optString("test_id");
		this.packageId = obj.optString("package_id");
		// The has() check keeps -1 for a missing key instead of optInt's default of 0, which would
		// highlight row 0.
		if (obj.has("clickedPos"))
			this.selectedPos = obj.optInt("clickedPos");
		this.resumeId = obj.optString("resume_id");
		this.downloadId = obj.optString("download_id");
		this.isShowDownload = obj.optInt("show_download_button");
		// pdf_path is read only when the download button is enabled; otherwise pdfPath stays null
		// until setPdfPath is called.
		if (isShowDownload == 1) {
			this.pdfPath = obj.optString("pdf_path");
		}
		this.isAioot = obj.optString("is_aioot");
		this.packageName = obj.optString("package_name");
		this.testPattern = obj.optString("test_pattern");
		this.quizId = obj.optString("quiz_id");
		this.quizMarks = obj.optString("quiz_marks");
		this.quizNumQues = obj.optString("quiz_num_ques");
		this.quizStatus = obj.optString("quiz_status");
		this.quizTime = obj.optString("quiz_time");
		this.secondAttempt = obj.optString("second_attempt");
		this.satMatFlag = obj.optInt("sat_mat_flg");
		this.testPatternHeading = obj.optString("test_pattern_heading");
		this.syllabus = obj.optJSONObject("paper_syllabus");
		// isMultiLingual stays false when the key is absent.
		if (obj.has("is_multi_lingual")) {
			this.isMultiLingual = obj.optBoolean("is_multi_lingual");
			this.multiLingualArray = obj.optJSONObject("multi_lingual_test");
		}
	}

	public String getKvypFreeTest() {
		return kvypFreeTest;
	}

	public void setKvypFreeTest(String kvypFreeTest) {
		this.kvypFreeTest = kvypFreeTest;
	}

	public String getSecondAttempt() {
		return secondAttempt;
	}

	public void setSecondAttempt(String secondAttempt) {
		this.secondAttempt = secondAttempt;
	}

	public Integer getSatMatFlag() {
		return satMatFlag;
	}

	public void setSatMatFlag(Integer satMatFlag) {
		this.satMatFlag = satMatFlag;
	}

	public String getSatMatTestName() {
		return satMatTestName;
	}

	public void setSatMatTestName(String satMatTestName) {
		this.satMatTestName = satMatTestName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuizId() {
		return quizId;
	}

	public void setQuizId(String quizId) {
		this.quizId = quizId;
	}

	public String getQuizStatus() {
		return quizStatus;
	}

	public void setQuizStatus(String quizStatus) {
		this.quizStatus = quizStatus;
	}

	public String getQuizNumQues() {
		return quizNumQues;
	}

	public void setQuizNumQues(String quizNumQues) {
		this.quizNumQues = quizNumQues;
	}

	public String getQuizMarks() {
		return quizMarks;
	}

	public void setQuizMarks(String quizMarks) {
		this.quizMarks = quizMarks;
	}

	public String getQuizTime() {
		return quizTime;
	}

	public void setQuizTime(String quizTime) {
		this.quizTime = quizTime;
	}

	public String getIsAioot() {
		return isAioot;
	}

	public void setIsAioot(String isAioot) {
		this.isAioot = isAioot;
	}

	public String getTestPattern() {
		return testPattern;
	}

	public void setTestPattern(String testPattern) {
		this.testPattern = testPattern;
	}

	public String getTestPatternHeading() {
		return testPatternHeading;
	}

	public void setTestPatternHeading(String testPatternHeading) {
		this.testPatternHeading = testPatternHeading;
	}

	public String getPdfPath() {
		return pdfPath;
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	/**
	 * No setter: the value can only come from clickedPos at construction.
	 */
	public int getSelectedPos() {
		return selectedPos;
	}

	public boolean isMultiLingual() {
		return isMultiLingual;
	}

	public JSONObject getJsonObj() {
		return jsonObj;
	}

	public String getTestStatus() {
		return this.testStatus;
	}

	public String getTestSequenceId() {
		return this.testSequenceId;
	}

	public String getTestId() {
		return this.testId;
	}

	public String getPackageId() {
		return this.packageId;
	}

	public String getResumeId() {
		return this.resumeId;
	}

	public String getDisplayType() {
		return this.displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getDescription() {
		return this.description;
	}

	public String getName() {
		return this.name;
	}

	public JSONObject getSyllabus() {
		return this.syllabus;
	}

	public void setSyllabus(JSONObject syllabus) {
		this.syllabus = syllabus;
	}

	public JSONObject getMultiLingualArray() {
		return multiLingualArray;
	}

	public String getTestStatusText() {
		return this.testStatusText;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
