package series.test.online.com.onlinetestseries.model;

import org.json.JSONObject;

/**
 * One leaf (state) package of a wrapper package, read from an item of
 * wrapper_package_detail.leaf_packages. The dashboard's state dialog lists these and sends the
 * id of the chosen one.
 */
public class LeafPackage {
    private String id;
    private String package_name;
    private String package_sort_name;
    private String package_img;

    public LeafPackage() {
    }

    public LeafPackage(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            this.package_name = jsonObject.optString("package_name");
            this.package_sort_name = jsonObject.optString("package_sort_name");
            this.package_img = jsonObject.optString("package_img");
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPackage_sort_name() {
        return package_sort_name;
    }

    public void setPackage_sort_name(String package_sort_name) {
        this.package_sort_name = package_sort_name;
    }

    public String getPackage_img() {
        return package_img;
    }
}
