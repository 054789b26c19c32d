/*
 * Holds one record parsed from a JSON object, with all nine fields stored as strings and a getter
 * and setter for each. The constructor reads every field with optString, so a missing key becomes
 * an empty string rather than an error. A null object leaves every field null. Nothing is
 * validated or converted, so the activation flag and the URL fields stay as raw text.
 */
package series.test.online.com.onlinetestseries.drilltest;

import org.json.JSONObject;

public class DrillTestData {
    private String id;
    private String type;
    private String packageDetails;
    private String isActivated;
    private String domainName;
    private String activateButtonText;
    private String activateButtonUrl;
    private String learnmoreButtonText;
    private String learnmoreButtonUrl;

    public DrillTestData(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Example: {"id": 5} gives id "5", because optString turns non-string values into
            // text, and every other field gets "".
            this.id = jsonObject.optString("id");
            this.type = jsonObject.optString("type");
            this.packageDetails = jsonObject.optString("package_details");
            // Kept as the raw text: a value such as "1" or "true" stays a string, and no boolean
            // parsing happens here.
            this.isActivated = jsonObject.optString("is_activated");
            this.domainName = jsonObject.optString("domain_name");
            this.activateButtonText = jsonObject.optString("activate_button_text");
            this.activateButtonUrl = jsonObject.optString("activate_button_url");
            this.learnmoreButtonText = jsonObject.optString("learnmore_button_text");
            this.learnmoreButtonUrl = jsonObject.optString("learnmore_button_url");
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPackageDetails() {
        return packageDetails;
    }

    public void setPackageDetails(String packageDetails) {
        this.packageDetails = packageDetails;
    }

    public String getIsActivated() {
        return isActivated;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setIsActivated(String isActivated) {
        this.isActivated = isActivated;
    }

    public String getActivateButtonText() {
        return activateButtonText;
    }

    public void setActivateButtonText(String activateButtonText) {
        this.activateButtonText = activateButtonText;
    }

    public String getActivateButtonUrl() {
        return activateButtonUrl;
    }

    public void setActivateButtonUrl(String activateButtonUrl) {
        this.activateButtonUrl = activateButtonUrl;
    }

    public String getLearnmoreButtonText() {
        return learnmoreButtonText;
    }

    public void setLearnmoreButtonText(String learnmoreButtonText) {
        this.learnmoreButtonText = learnmoreButtonText;
    }

    public String getLearnmoreButtonUrl() {
        return learnmoreButtonUrl;
    }

    public void setLearnmoreButtonUrl(String learnmoreButtonUrl) {
        this.learnmoreButtonUrl = learnmoreButtonUrl;
    }
}
