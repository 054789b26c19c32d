package series.test.online.com.onlinetestseries.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The dashboard's wrapper_package_detail: the bought wrapper package (package_id, order_id) and
 * the leaf packages (states) the user has to choose one from.
 */
public class WraperDetail {
    private String package_id;
    private String order_id;
    private ArrayList<LeafPackage> leaf_packages = new ArrayList<>();

    public WraperDetail(JSONObject jsonObject) {
        // A null object (key missing) leaves the ids null and the leaf list empty.
        if (jsonObject != null) {
            this.package_id = jsonObject.optString("package_id");
            this.order_id = jsonObject.optString("order_id");
            JSONArray leafArray = jsonObject.optJSONArray("leaf_packages");
            if (leafArray != null) {
                for (int i = 0; i < leafArray.length(); i++) {
                    JSONObject leafObject = leafArray.optJSONObject(i);
                    if (leafObject != null) {
                        leaf_packages.add(new LeafPackage(leafObject));
                    }
                }
            }
        }
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public ArrayList<LeafPackage> getLeaf_packages() {
        return leaf_packages;
    }
}
