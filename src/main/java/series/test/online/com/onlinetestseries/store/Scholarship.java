package series.test.online.com.onlinetestseries.store;

import org.json.JSONObject;

/**
 * One offer or scholarship code from the SCHOLARSHIP response (an entry of codes_data.codes):
 * the code the student types at checkout, its title, its description (HTML) and the date it is
 * valid till. Missing keys give "".
 */
public class Scholarship {
    private String code;
    private String title;
    private String description;
    private String validTill;

    public Scholarship(JSONObject jsonObject) {
        code = jsonObject.optString("code");
        title = jsonObject.optString("title");
        description = jsonObject.optString("description");
        validTill = jsonObject.optString("valid_till");
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getValidTill() {
        return validTill;
    }
}
