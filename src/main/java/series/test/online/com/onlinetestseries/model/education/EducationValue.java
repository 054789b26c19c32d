package series.test.online.com.onlinetestseries.model.education;

import org.json.JSONObject;

/**
 * One class in the education list: the key sent to the server, the text shown in the spinner and
 * the exams offered for it (exam_list).
 */
public class EducationValue {

    private String key;
    private String value;
    private ExamList examList;

    public EducationValue(JSONObject valueJson) {
        key = valueJson.optString("key");
        value = valueJson.optString("value");
        JSONObject examListJson = valueJson.optJSONObject("exam_list");
        if (examListJson != null) {
            examList = new ExamList(examListJson);
        }
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ExamList getExamList() {
        return examList;
    }
}
