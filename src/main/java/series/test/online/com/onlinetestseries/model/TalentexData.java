/*
 * Reads the popup's texts, the package limit and the offered packages from one JSON object in the
 * constructor; nothing is read later. Each offered package becomes a PackageItem whose selected
 * flag starts false and is changed by the caller as checkboxes toggle. A null object leaves the
 * texts null, the limit at -1 and the package list empty.
 */
package series.test.online.com.onlinetestseries.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's tallentex_popup_listing_data: texts of the free TALLENTEX package popup, the
 * packages offered and how many of them may be chosen (-1 = no limit).
 */
public class TalentexData {
    private String buttonText;
    private String customText;
    private String customSubText;
    private String notes;
    private int allowedPackhageOptons = -1;
    private List<PackageItem> packageItems = new ArrayList<>();

    public TalentexData(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optString returns "" for a missing key, so when the object is present these texts
            // are never null.
            this.buttonText = jsonObject.optString("button_text");
            this.customText = jsonObject.optString("custom_text");
            this.customSubText = jsonObject.optString("custom_sub_text");
            this.notes = jsonObject.optString("notes");
            // A missing limit means any number of packages may be chosen.
            this.allowedPackhageOptons = jsonObject.optInt("allowed_package_options", -1);
            // A missing or non-array "packages" value gives null here and leaves the list empty.
            JSONArray packageArray = jsonObject.optJSONArray("packages");
            if (packageArray != null) {
                for (int i = 0; i < packageArray.length(); i++) {
                    // Entries that are not objects come back as null and are skipped, so the list
                    // can be shorter than the array: three entries with one plain string give two
                    // items.
                    JSONObject packageObject = packageArray.optJSONObject(i);
                    if (packageObject != null) {
                        packageItems.add(new PackageItem(packageObject));
                    }
                }
            }
        }
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getCustomText() {
        return customText;
    }

    public String getCustomSubText() {
        return customSubText;
    }

    public String getNotes() {
        return notes;
    }

    public int getAllowedPackhageOptons() {
        return allowedPackhageOptons;
    }

    public List<PackageItem> getPackageItems() {
        // Returns the live list, so selected flags changed through it are seen by every holder of
        // this object.
        return packageItems;
    }

    /**
     * One package offered in the popup; selected is the state of its checkbox.
     */
    public static class PackageItem {
        private String id;
        private String name;
        private boolean selected;

        /**
         * Expects a non-null object. The outer constructor only passes entries it has already
         * checked for null.
         */
        public PackageItem(JSONObject jsonObject) {
            this.id = jsonObject.optString("id");
            this.name = jsonObject.optString("package_name");
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
