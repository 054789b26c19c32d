/*
 * Gson fills every field from the reply, and nothing in the class sets them: there is no
 * constructor code and only getters. The boolean flags stay false when their key is missing, and
 * the string and list fields stay null, so callers need to check them before use.
 */
package series.test.online.com.onlinetestseries.model.loginsignupmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of the app-update check (CHECK_APP_UPDATE) the login screen sends first: the country list
 * for the country spinner, the terms link handed to sign-up, the classroom (CCP) and TALLENTEX
 * activation links with their texts, and the app-update prompt.
 */
public class PreLoginModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Each entry is read into a Country through that class's own annotations. The list is null
     * when the key is missing or null.
     */
    @SerializedName("country_wise_mobile_code")
    @Expose
    private ArrayList<Country> countryList;
    @SerializedName("tc_url")
    @Expose
    private String tcUrl;
    @SerializedName("tc_text")
    @Expose
    private String tcText;
    /**
     * This is a primitive, so a missing "show_ccp" reads as false and the classroom link stays
     * hidden. The same holds for show_tallentex.
     */
    @SerializedName("show_ccp")
    @Expose
    private boolean showCcp;
    @SerializedName("ccp_new_text")
    @Expose
    private String ccpNewText;
    @SerializedName("ccp_sub_text")
    @Expose
    private String ccpSubText;
    @SerializedName("show_tallentex")
    @Expose
    private boolean showTallentex;
    @SerializedName("tallentex_new_text")
    @Expose
    private String tallentexNewText;
    @SerializedName("isUpdateAvailable")
    @Expose
    private boolean isUpdateAvailable;
    @SerializedName("isUpdateRequired")
    @Expose
    private boolean isUpdateRequired;
    @SerializedName("appUpdateTitle")
    @Expose
    private String appUpdateTitle;
    @SerializedName("appUpdateMessage")
    @Expose
    private String appUpdateMessage;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<Country> getCountryList() {
        return countryList;
    }

    public String getTcUrl() {
        return tcUrl;
    }

    public String getTcText() {
        return tcText;
    }

    public boolean getShowCcp() {
        return showCcp;
    }

    public String getCcpNewText() {
        return ccpNewText;
    }

    public String getCcpSubText() {
        return ccpSubText;
    }

    public boolean getShowTallentex() {
        return showTallentex;
    }

    public String getTallentexNewText() {
        return tallentexNewText;
    }

    /**
     * The getter is named isUpdateAvailable, the same as the field, and it returns the flag parsed
     * from "isUpdateAvailable".
     */
    public boolean isUpdateAvailable() {
        return isUpdateAvailable;
    }

    public boolean isUpdateRequired() {
        return isUpdateRequired;
    }

    public String getAppUpdateTitle() {
        return appUpdateTitle;
    }

    public String getAppUpdateMessage() {
        return appUpdateMessage;
    }
}
