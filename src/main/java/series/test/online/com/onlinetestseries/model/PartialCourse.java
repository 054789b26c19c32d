package series.test.online.com.onlinetestseries.model;

import org.json.JSONObject;

/**
 * One item of the dashboard's courses_partially_enrolled: a package the user holds only in part
 * and can upgrade. PartialPackageUpgradeDialog lists it with a checkbox and hands the ids of the
 * checked ones to the checkout.
 */
public class PartialCourse {
    private String id;
    private String packageName;
    private String price;
    private boolean selected;

    public PartialCourse(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            this.packageName = jsonObject.optString("package_name");
            this.price = jsonObject.optString("price");
        }
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPrice() {
        return price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
