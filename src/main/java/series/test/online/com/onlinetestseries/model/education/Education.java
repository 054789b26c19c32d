package series.test.online.com.onlinetestseries.model.education;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "education" field of the basic-info and profile replies: its label, the key of the class
 * chosen so far (value), whether it may be changed (is_editable) and the classes to choose from
 * (values), each carrying the exams offered for that class.
 */
public class Education {

    private String label;
    private String value;
    private String isEditable;
    private List<EducationValue> values;

    public Education(JSONObject educationJson) {
        if (educationJson != null) {
            label = educationJson.optString("label");
            value = educationJson.optString("value");
            isEditable = educationJson.optString("is_editable");
            JSONArray valuesJson = educationJson.optJSONArray("values");
            if (valuesJson != null) {
                values = new ArrayList<>();
                for (int i = 0; i < valuesJson.length(); i++) {
                    JSONObject valueJson = valuesJson.optJSONObject(i);
                    if (valueJson != null) {
                        values.add(new EducationValue(valueJson));
                    }
                }
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getIsEditable() {
        return isEditable;
    }

    public List<EducationValue> getValues() {
        return values;
    }
}
