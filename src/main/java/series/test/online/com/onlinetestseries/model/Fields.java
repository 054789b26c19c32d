package series.test.online.com.onlinetestseries.model;

/**
 * One detail the server asks the student to give for an exam they appear for (an item of a
 * capture_details entry's "fields" in the profile reply), read with Gson. Field names follow the
 * JSON keys. A stored field already has its value on the server, so it is shown but not sent
 * again.
 */
public class Fields {
    private String variable_name;
    private String capture_details_text;
    private boolean capture_mandatory;
    private String pattern;
    private String alert_msg;
    private boolean is_stored;
    private String value;

    public String getVariable_name() {
        return variable_name;
    }

    public String getCapture_details_text() {
        return capture_details_text;
    }

    public boolean isCapture_mandatory() {
        return capture_mandatory;
    }

    /**
     * Regular expression a non-empty value must match.
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * Message shown when a value does not match the pattern.
     */
    public String getAlert_msg() {
        return alert_msg;
    }

    public boolean isIs_stored() {
        return is_stored;
    }

    /**
     * The value the server already holds, or null.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
