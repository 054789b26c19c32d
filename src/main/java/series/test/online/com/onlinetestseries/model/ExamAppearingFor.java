package series.test.online.com.onlinetestseries.model;

import java.util.ArrayList;

/**
 * One exam (package) of the profile's "Exam Appearing For?" section, an item of its
 * "capture_details" array, read with Gson. Its fields are the details asked for that exam; the
 * entered values are sent back as "package_id:variable_name:value".
 */
public class ExamAppearingFor {
    private String package_id;
    private String package_name;
    private ArrayList<Fields> fields;

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public ArrayList<Fields> getFields() {
        return fields;
    }
}
