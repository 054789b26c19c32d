package series.test.online.com.onlinetestseries.model.loginsignupmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("mobile_number")
    @Expose
    private String mobileNumber;
    /**
     * Flags such as user_enable arrive as strings, so callers must compare text rather than treat
     * them as booleans.
     */
    @SerializedName("user_enable")
    @Expose
    private String userEnable;
    @SerializedName("e_verify")
    @Expose
    private String eVerify;
    /**
     * Typed as Object because the JSON value may be null, a string or another type; Gson then
     * yields a String, a Double, a Map or a List, and callers must check the type before casting.
     */
    @SerializedName("e_verify_method")
    @Expose
    private Object eVerifyMethod;
    @SerializedName("m_verify")
    @Expose
    private String mVerify;
    @SerializedName("m_verify_method")
    @Expose
    private String mVerifyMethod;
    /**
     * Kept as Object for the same reason as eVerifyMethod, so a numeric id may come back as a
     * Double such as 12.0 rather than "12".
     */
    @SerializedName("partner_id")
    @Expose
    private Object partnerId;
    /**
     * Holds whatever password value the payload carries, and serialising this object writes it
     * back out under the key "password".
     */
    @SerializedName("password")
    @Expose
    private String password;
    /**
     * Left as Object so a change in the JSON type of user_type does not make parsing fail.
     */
    @SerializedName("user_type")
    @Expose
    private Object userType;
    @SerializedName("real_fname")
    @Expose
    private String realFname;
    @SerializedName("real_lname")
    @Expose
    private String realLname;
    @SerializedName("education")
    @Expose
    private String education;
    @SerializedName("domain")
    @Expose
    private String domain;
    @SerializedName("attempting_session")
    @Expose
    private String attemptingSession;
    @SerializedName("user_login")
    @Expose
    private String userLogin;
    @SerializedName("email_login")
    @Expose
    private String emailLogin;
    @SerializedName("mobile_login")
    @Expose
    private String mobileLogin;
    /**
     * Separate from userId; the two keys are mapped independently and nothing here keeps them
     * consistent.
     */
    @SerializedName("masked_user_id")
    @Expose
    private String maskedUserId;

    /**
     * 
     * @return
     *     The id
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 
     * @param userId
     *     The user_id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 
     * @return
     *     The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * 
     * @param email
     *     The email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 
     * @return
     *     The mobileNumber
     */
    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * 
     * @param mobileNumber
     *     The mobile_number
     */
    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    /**
     * 
     * @return
     *     The userEnable
     */
    public String getUserEnable() {
        return userEnable;
    }

    /**
     * 
     * @param userEnable
     *     The user_enable
     */
    public void setUserEnable(String userEnable) {
        this.userEnable = userEnable;
    }

    /**
     * 
     * @return
     *     The eVerify
     */
    public String getEVerify() {
        return eVerify;
    }

    /**
     * 
     * @param eVerify
     *     The e_verify
     */
    public void setEVerify(String eVerify) {
        this.eVerify = eVerify;
    }

    /**
     * 
     * @return
     *     The eVerifyMethod
     */
    public Object getEVerifyMethod() {
        return eVerifyMethod;
    }

    /**
     * 
     * @param eVerifyMethod
     *     The e_verify_method
     */
    public void setEVerifyMethod(Object eVerifyMethod) {
        this.eVerifyMethod = eVerifyMethod;
    }

    /**
     * 
     * @return
     *     The mVerify
     */
    public String getMVerify() {
        return mVerify;
    }

    /**
     * 
     * @param mVerify
     *     The m_verify
     */
    public void setMVerify(String mVerify) {
        this.mVerify = mVerify;
    }

    /**
     * 
     * @return
     *     The mVerifyMethod
     */
    public String getMVerifyMethod() {
        return mVerifyMethod;
    }

    /**
     * 
     * @param mVerifyMethod
     *     The m_verify_method
     */
    public void setMVerifyMethod(String mVerifyMethod) {
        this.mVerifyMethod = mVerifyMethod;
    }

    /**
     * 
     * @return
     *     The partnerId
     */
    public Object getPartnerId() {
        return partnerId;
    }

    /**
     * 
     * @param partnerId
     *     The partner_id
     */
    public void setPartnerId(Object partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * 
     * @return
     *     The password
     */
    public String getPassword() {
        return password;
    }

    /**
     * 
     * @param password
     *     The password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 
     * @return
     *     The userType
     */
    public Object getUserType() {
        return userType;
    }

    /**
     * 
     * @param userType
     *     The user_type
     */
    public void setUserType(Object userType) {
        this.userType = userType;
    }

    /**
     * 
     * @return
     *     The realFname
     */
    public String getRealFname() {
        return realFname;
    }

    /**
     * 
     * @param realFname
     *     The real_fname
     */
    public void setRealFname(String realFname) {
        this.realFname = realFname;
    }

    /**
     * 
     * @return
     *     The realLname
     */
    public String getRealLname() {
        return realLname;
    }

    /**
     * 
     * @param realLname
     *     The real_lname
     */
    public void setRealLname(String realLname) {
        this.realLname = realLname;
    }

    /**
     * 
     * @return
     *     The education
     */
    public String getEducation() {
        return education;
    }

    /**
     * 
     * @param education
     *     The education
     */
    public void setEducation(String education) {
        this.education = education;
    }

    /**
     * 
     * @return
     *     The domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * 
     * @param domain
     *     The domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * 
     * @return
     *     The attemptingSession
     */
    public String getAttemptingSession() {
        return attemptingSession;
    }

    /**
     * 
     * @param attemptingSession
     *     The attempting_session
     */
    public void setAttemptingSession(String attemptingSession) {
        this.attemptingSession = attemptingSession;
    }

    /**
     * 
     * @return
     *     The userLogin
     */
    public String getUserLogin() {
        return userLogin;
    }

    /**
     * 
     * @param userLogin
     *     The user_login
     */
    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    /**
     * 
     * @return
     *     The emailLogin
     */
    public String getEmailLogin() {
        return emailLogin;
    }

    /**
     * 
     * @param emailLogin
     *     The email_login
     */
    public void setEmailLogin(String emailLogin) {
        this.emailLogin = emailLogin;
    }

    /**
     * 
     * @return
     *     The mobileLogin
     */
    public String getMobileLogin() {
        return mobileLogin;
    }

    /**
     * 
     * @param mobileLogin
     *     The mobile_login
     */
    public void setMobileLogin(String mobileLogin) {
        this.mobileLogin = mobileLogin;
    }

    /**
     * 
     * @return
     *     The maskedUserId
     */
    public String getMaskedUserId() {
        return maskedUserId;
    }

    /**
     * 
     * @param maskedUserId
     *     The masked_user_id
     */
    public void setMaskedUserId(String maskedUserId) {
        this.maskedUserId = maskedUserId;
    }

}
