/*
 * Part of the quiz server replacement: login (password, OTP, Google, Facebook), sign-up, mobile
 * verification (OTP or missed call), basic info and password reset. OTPs are random, kept with
 * their expiry in the "otps" entry of the data and sent by "SMS" or "e-mail" to the log. A missed
 * call to the sign-up ring number reaches the server as its provider's callback,
 * /telephony/signup-missed-call?from=&to= (the profile's ring numbers have their own, in ProfileApi).
 */
package quizserver;

import static quizserver.Json.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Runs each login and sign-up step against the user list and the state tables kept in s.db. OTPs
 * are filed under a prefixed key, "login:", "reset:" or "mobile:", so that codes for different
 * purposes never overwrite each other. A pending sign-up waits in "signups", keyed by mobile,
 * until an OTP or a missed call proves the number, and only then becomes an account. A logged-in
 * user's unverified number is tracked through "mobile_checks" and "awaiting_mobile". OTPs and
 * reset hashes expire after OTP_MILLIS and are removed once they are used.
 */
class AuthApi {

    static final String SMS_SENDER = "OTSRES";
    static final String OTP_TEXT = "OTP is";
    static final String ONE_RING_NUMBER = "01416606060";
    static final long OTP_MILLIS = 10 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(QuizServer s) {
        String base = "/common/ajax-app-login-signup/";
        s.on(base + "login-step-one", req -> loginStepOne(s, req));
        s.on(base + "login-step-two-via-password", req -> {
            JsonObject user = single(s, req.get("login_value"));
            if (user == null) {
                return Json.status("false", "No account found for " + req.get("login_value"));
            }
            if (!str(user, "password").equals(req.get("user_filled_password"))) {
                return Json.status("false", "The password you entered is incorrect.");
            }
            return loggedIn(s, user, Users.newSession(user));
        });
        s.on(base + "send-otp-for-login", req -> {
            JsonObject user = single(s, req.get("login_value"));
            return user == null ? Json.status("false", "No account found for " + req.get("login_value"))
                    : sendOtp(s, "login:" + str(user, "user_id"), user, "login");
        });
        s.on(base + "login-step-two-via-otp", req -> {
            JsonObject user = single(s, req.get("login_value"));
            if (user == null) {
                return Json.status("false", "No account found for " + req.get("login_value"));
            }
            String wrong = checkOtp(s, "login:" + str(user, "user_id"), req.get("user_filled_otp"));
            return wrong != null ? Json.status("false", wrong) : loggedIn(s, user, Users.newSession(user));
        });
        s.on("/common/ajax-app-v2/google-login-v2", req -> socialLogin(s, req, "google_email", req.get("email")));
        s.on("/common/ajax-app-v2/facebook-login-v2", req -> socialLogin(s, req, "facebook_id", req.get("facebook_id")));
        s.on(base + "step-one-of-signup", req -> signUpOrSendMobileOtp(s, req));
        s.on(base + "verify-mobile-verification-code-for-signup", req -> {
            String wrong = checkOtp(s, "mobile:" + req.get("mobile"), req.get("otp"));
            return wrong != null ? Json.status("false", wrong) : mobileVerified(s, req.get("mobile"));
        });
        s.on(base + "get-signup-miss-call-image", req -> {
            String mobile = req.get("mobile");
            if (!table(s, "signups").has(mobile) && owner(s, mobile) == null) {
                return Json.status("false", "Please sign up or log in again to verify this number.");
            }
            if (!table(s, "signups").has(mobile)) {
                table(s, "mobile_checks").addProperty(mobile, str(owner(s, mobile), "user_id"));
            }
            String sid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            JsonObject check = new JsonObject();
            check.addProperty("mobile", mobile);
            check.addProperty("called", false);
            table(s, "missed_calls").add(sid, check);
            QuizServer.log("Missed-call check " + sid + ": waiting for a call from " + mobile + " to " + ONE_RING_NUMBER);
            Map<String, Object> out = Json.status("true", "Give a missed call to the number below from " + masked(req.get("mobile_code"), mobile) + ". The call is free and cuts off by itself.");
            out.put("oneRingNumber", ONE_RING_NUMBER);
            out.put("SID", sid);
            return out;
        });
        s.on("/telephony/signup-missed-call", req -> missedCall(table(s, "missed_calls"), ONE_RING_NUMBER, req));
        s.on(base + "verify-miss-call-for-signup", req -> {
            JsonElement check = table(s, "missed_calls").get(req.get("SID"));
            if (check == null || !str(check.getAsJsonObject(), "mobile").equals(req.get("mobile"))) {
                return Json.status("false", "This missed-call check is not valid. Please ask for a new number.");
            }
            if (!check.getAsJsonObject().get("called").getAsBoolean()) {
                return Json.status("false", "We have not received your missed call yet. Please call " + ONE_RING_NUMBER + " and try again.");
            }
            table(s, "missed_calls").remove(req.get("SID"));
            return mobileVerified(s, req.get("mobile"));
        });
        s.on(base + "complete-step-three-of-signup", req -> basicInfo(s, req));
        s.on(base + "send-otp-for-forgot-password", req -> {
            List<JsonObject> users = find(s, req.get("login_value"));
            if (users.size() > 1) {
                return chooseAccount(users);
            }
            return users.isEmpty() ? Json.status("false", "No account found for " + req.get("login_value"))
                    : sendOtp(s, "reset:" + str(users.get(0), "user_id"), users.get(0), "password reset");
        });
        s.on(base + "verify-otp-for-forgot-password", req -> {
            JsonObject user = single(s, req.get("login_value"));
            if (user == null) {
                return Json.status("false", "No account found for " + req.get("login_value"));
            }
            String wrong = checkOtp(s, "reset:" + str(user, "user_id"), req.get("user_filled_otp"));
            if (wrong != null) {
                return Json.status("false", wrong);
            }
            String hash = UUID.randomUUID().toString().replace("-", "");
            JsonObject reset = new JsonObject();
            reset.addProperty("user_id", str(user, "user_id"));
            reset.addProperty("expires", System.currentTimeMillis() + OTP_MILLIS);
            table(s, "reset_hashes").add(hash, reset);
            Map<String, Object> out = Json.status("true", "OTP verified. Set your new password.");
            out.put("resethash", hash);
            out.put("user_id", str(user, "user_id"));
            return out;
        });
        s.on(base + "change-password", req -> {
            JsonElement reset = table(s, "reset_hashes").get(req.get("resethash"));
            if (reset == null || !str(reset.getAsJsonObject(), "user_id").equals(req.get("user_id"))
                    || reset.getAsJsonObject().get("expires").getAsLong() < System.currentTimeMillis()) {
                return Json.status("error", "This reset request has expired. Please ask for a new OTP.");
            }
            if (req.get("password1").trim().length() < 6) {
                return Json.status("error", "The password must have at least 6 characters.");
            }
            if (!req.get("password1").equals(req.get("password2"))) {
                return Json.status("error", "The two passwords do not match.");
            }
            JsonObject user = Users.byId(s, req.get("user_id"));
            user.addProperty("password", req.get("password1"));
            user.remove("auth_token");
            table(s, "reset_hashes").remove(req.get("resethash"));
            QuizServer.log("Password changed for user " + str(user, "user_id"));
            return Json.status("true", "Your password has been changed. Please log in with it.");
        });
    }

    // ----- users -----

    /** Users whose id, e-mail or mobile number is the login value. */
    static List<JsonObject> find(QuizServer s, String value) {
        List<JsonObject> found = new ArrayList<>();
        String v = value.trim();
        for (JsonElement e : Users.all(s)) {
            JsonObject u = e.getAsJsonObject();
            if (!v.isEmpty() && (v.equals(str(u, "user_id")) || v.equalsIgnoreCase(str(u, "email")) || v.equals(str(u, "mobile_number")))) {
                found.add(u);
            }
        }
        return found;
    }

    /** The one user for this login value, or null when none or several. */
    static JsonObject single(QuizServer s, String value) {
        List<JsonObject> found = find(s, value);
        return found.size() == 1 ? found.get(0) : null;
    }

    static JsonObject byField(QuizServer s, String key, String value) {
        for (JsonElement e : Users.all(s)) {
            if (!value.isEmpty() && value.equalsIgnoreCase(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * What the telephony provider calls when a missed call reaches a ring number: the checks (of
     * {mobile, called}) waiting for a call from that mobile to this ring number are marked called.
     */
    static Map<String, Object> missedCall(JsonObject checks, String ringNumber, QuizServer.Req req) {
        int matched = 0;
        for (Map.Entry<String, JsonElement> e : checks.entrySet()) {
            JsonObject check = e.getValue().getAsJsonObject();
            if (str(check, "mobile").equals(req.get("from")) && ringNumber.equals(req.get("to"))) {
                check.addProperty("called", true);
                matched++;
            }
        }
        return Json.map("status", matched > 0 ? "received" : "no-check", "checks", matched);
    }

    /** A JSON object of the server's state (OTPs, pending sign-ups, checks), made on first use. */
    static JsonObject table(QuizServer s, String name) {
        if (!s.db.has(name)) {
            s.db.add(name, new JsonObject());
        }
        return s.db.getAsJsonObject(name);
    }

    static Object loginStepOne(QuizServer s, QuizServer.Req req) {
        List<JsonObject> users = find(s, req.get("login_value"));
        if (users.isEmpty()) {
            return Json.status("false", "No account found for " + req.get("login_value") + ". Please sign up.");
        }
        if (users.size() > 1) {
            return chooseAccount(users);
        }
        JsonObject user = users.get(0);
        boolean hasPassword = !str(user, "password").isEmpty();
        Map<String, Object> out = hasPassword ? Json.status("true", "") : sendOtp(s, "login:" + str(user, "user_id"), user, "login");
        out.put("default_view", hasPassword ? "password" : "otp");
        out.put("show_password_link", hasPassword ? "yes" : "no");
        out.put("show_otp_link", "yes");
        out.put("otp_message", out.get("message"));
        return out;
    }

    static Map<String, Object> chooseAccount(List<JsonObject> users) {
        List<Map<String, Object>> accounts = new ArrayList<>();
        for (JsonObject u : users) {
            accounts.add(Json.map("user_id", str(u, "user_id"), "masked_user_id", mask(str(u, "email"))));
        }
        Map<String, Object> out = Json.status("multiple-account-exists", "More than one account uses this number. Choose yours.");
        out.put("user_data", accounts);
        return out;
    }

    /** A masked e-mail as the account chooser shows it: ri**@example.com. */
    static String mask(String email) {
        int at = email.indexOf('@');
        return at <= 2 ? email : email.substring(0, 2) + "*".repeat(at - 2) + email.substring(at);
    }

    static String masked(String mobileCode, String mobile) {
        String code = mobileCode.isEmpty() ? "" : "+" + mobileCode.replace("+", "") + " ";
        return mobile.length() < 4 ? code + mobile : code + "X".repeat(mobile.length() - 3) + mobile.substring(mobile.length() - 3);
    }

    /**
     * The answer of a successful login or verification: the session, what the user still has to
     * do, and what those screens need (countries, the basic-info form).
     */
    static Map<String, Object> loggedIn(QuizServer s, JsonObject user, String token) {
        boolean needsMobile = !"1".equals(str(user, "m_verify"));
        boolean needsDetails = user.has("other_details_required") && user.get("other_details_required").getAsBoolean();
        if (needsMobile) {
            s.db.addProperty("awaiting_mobile", str(user, "user_id"));
        }
        Map<String, Object> out = Json.status("true", "Welcome " + (str(user, "real_fname").isEmpty() ? "to Online Test Series" : str(user, "real_fname")));
        out.put("authToken", token);
        out.put("user_id", str(user, "user_id"));
        out.put("mobile_verification_required", needsMobile);
        out.put("other_details_required", needsDetails);
        out.put("user_info", Json.map("real_fname", str(user, "real_fname"), "real_lname", str(user, "real_lname"),
                "email", str(user, "email"), "mobile_number", str(user, "mobile_number")));
        if (needsMobile) {
            out.put("country_wise_mobile_code", AppApi.countries(s));
        }
        if (needsDetails) {
            out.put("info", basicInfoForm(s, user));
            out.put("parallel_attempting_session_arr", s.db.getAsJsonObject("attempting_sessions").getAsJsonArray("XII_Undergoing"));
        }
        return out;
    }

    // ----- OTPs -----

    /** Makes a new OTP under the key and "sends" it to the user's mobile, or else e-mail. */
    static Map<String, Object> sendOtp(QuizServer s, String key, JsonObject user, String purpose) {
        String mobile = str(user, "mobile_number");
        boolean toMobile = !mobile.isEmpty();
        String otp = newOtp(s, key);
        // the screens read the code after compare_string, the words just before it
        boolean reset = purpose.equals("password reset");
        String compare = reset ? "OnlineTestSeries is" : OTP_TEXT;
        String text = (reset ? "The password reset OTP for "
                : "Your Online Test Series " + purpose + " ") + compare + " " + otp + ". It is valid for 10 minutes.";
        QuizServer.log((toMobile ? "SMS from " + SMS_SENDER + " to +" + str(user, "mobile_code") + " " + mobile : "E-mail to " + str(user, "email")) + ": " + text);
        Map<String, Object> out = Json.status("true", toMobile ? "We have sent an OTP to " + masked(str(user, "mobile_code"), mobile)
                : "We have sent an OTP to " + mask(str(user, "email")));
        out.put("is_mobile", toMobile ? "Yes" : "No");
        out.put("source_string", SMS_SENDER);
        out.put("compare_string", compare);
        return out;
    }

    static String newOtp(QuizServer s, String key) {
        String otp = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject entry = new JsonObject();
        entry.addProperty("otp", otp);
        entry.addProperty("expires", System.currentTimeMillis() + OTP_MILLIS);
        table(s, "otps").add(key, entry);
        QuizServer.log("OTP for " + key + " : " + otp);
        return otp;
    }

    /** Null when the OTP is right (it is then used up), else the message for the user. */
    static String checkOtp(QuizServer s, String key, String typed) {
        JsonElement entry = table(s, "otps").get(key);
        if (entry == null) {
            return "Please ask for an OTP first.";
        }
        if (entry.getAsJsonObject().get("expires").getAsLong() < System.currentTimeMillis()) {
            return "This OTP has expired. Please ask for a new one.";
        }
        if (!str(entry.getAsJsonObject(), "otp").equals(typed.trim())) {
            return "The OTP you entered is incorrect.";
        }
        table(s, "otps").remove(key);
        return null;
    }

    // ----- social login -----

    static Object socialLogin(QuizServer s, QuizServer.Req req, String idKey, String id) {
        if (id.isEmpty()) {
            return Json.status("failure", "We could not read your account. Please try again.");
        }
        JsonObject user = byField(s, idKey, id);
        if (user == null) {
            user = byField(s, "email", req.get("email"));
        }
        if (user == null) {
            user = newUser(s, req.get("email"), "", "", "", "");
            user.addProperty("real_fname", req.get("first_name"));
            user.addProperty("real_lname", req.get("last_name"));
            user.addProperty("e_verify", req.get("email").isEmpty() ? "0" : "1");
            QuizServer.log("New account " + str(user, "user_id") + " from " + idKey);
        }
        user.addProperty(idKey, id);
        Map<String, Object> out = loggedIn(s, user, Users.newSession(user));
        out.put("status", "success");
        return out;
    }

    static JsonObject newUser(QuizServer s, String email, String mobile, String mobileCode, String countryCode, String password) {
        int max = 0;
        for (JsonElement e : Users.all(s)) {
            try {
                max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "user_id")));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers do not count
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", String.valueOf(max + 1));
        user.addProperty("real_fname", "");
        user.addProperty("real_lname", "");
        user.addProperty("email", email);
        user.addProperty("mobile_number", mobile);
        user.addProperty("mobile_code", mobileCode);
        user.addProperty("country_code", countryCode);
        user.addProperty("password", password);
        user.addProperty("m_verify", mobile.isEmpty() ? "0" : "1");
        user.addProperty("e_verify", "0");
        user.addProperty("user_type", "student");
        user.addProperty("other_details_required", true);
        user.add("packages", new JsonArray());
        Users.all(s).add(user);
        return user;
    }

    // ----- sign-up and mobile verification -----

    static JsonObject country(QuizServer s, String key, String value) {
        for (JsonElement e : s.db.getAsJsonArray("countries")) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value.replace("+", ""))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Step one of sign-up (with a password: checks the fields, keeps the sign-up until the mobile
     * is verified) or a mobile-verification OTP for a logged-in user (no password sent).
     */
    static Object signUpOrSendMobileOtp(QuizServer s, QuizServer.Req req) {
        String mobile = req.get("mobile").trim();
        JsonObject country = req.params.containsKey("country_code") ? country(s, "country_code", req.get("country_code"))
                : country(s, "mobile_code", req.get("mobile_code"));
        if (country == null) {
            return Json.status("invalid-country", "Please select your country.");
        }
        boolean india = "IN".equals(str(country, "country_code"));
        if (!mobile.matches(india ? "[6-9][0-9]{9}" : "[0-9]{6,12}")) {
            return Json.status("invalid-mobile", india ? "Please enter a valid 10-digit mobile number." : "Please enter a valid mobile number.");
        }
        JsonObject user = null;
        if (!req.get("password").isEmpty()) {
            String email = req.get("email").trim();
            if (!email.isEmpty() && !email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
                return Json.status("invalid-email", "Please enter a valid e-mail ID.");
            }
            if (req.get("password").length() < 6) {
                return Json.status("invalid-password", "The password must have at least 6 characters.");
            }
            if (byField(s, "mobile_number", mobile) != null) {
                return Json.status("mobile-exists", "This mobile number is already registered. Please log in.");
            }
            if (byField(s, "email", email) != null) {
                return Json.status("Email-exists", "This e-mail ID is already registered. Please log in.");
            }
            JsonObject signUp = new JsonObject();
            signUp.addProperty("email", email);
            signUp.addProperty("password", req.get("password"));
            signUp.addProperty("mobile_code", str(country, "mobile_code"));
            signUp.addProperty("country_code", str(country, "country_code"));
            table(s, "signups").add(mobile, signUp);
        } else {
            user = owner(s, mobile);
            if (user == null) {
                return Json.status("failure", "Please log in again to verify your mobile number.");
            }
            table(s, "mobile_checks").addProperty(mobile, str(user, "user_id"));
        }
        JsonObject to = new JsonObject();
        to.addProperty("mobile_number", mobile);
        to.addProperty("mobile_code", str(country, "mobile_code"));
        return sendOtp(s, "mobile:" + mobile, to, "mobile verification");
    }

    /** The logged-in user whose mobile is being verified: one with this unverified number, else the last login that needs it. */
    static JsonObject owner(QuizServer s, String mobile) {
        for (JsonElement e : Users.all(s)) {
            JsonObject u = e.getAsJsonObject();
            if (mobile.equals(str(u, "mobile_number")) && !"1".equals(str(u, "m_verify"))) {
                return u;
            }
        }
        JsonObject user = Users.byId(s, str(s.db, "awaiting_mobile"));
        return user != null && !"1".equals(str(user, "m_verify")) ? user : null;
    }

    /** The mobile is proven: a pending sign-up becomes an account, a logged-in user gets the number. */
    static Object mobileVerified(QuizServer s, String mobile) {
        JsonElement signUp = table(s, "signups").remove(mobile);
        if (signUp != null) {
            JsonObject p = signUp.getAsJsonObject();
            JsonObject user = newUser(s, str(p, "email"), mobile, str(p, "mobile_code"), str(p, "country_code"), str(p, "password"));
            QuizServer.log("New account " + str(user, "user_id") + " for " + mobile);
            return loggedIn(s, user, Users.newSession(user));
        }
        JsonElement userId = table(s, "mobile_checks").remove(mobile);
        JsonObject user = userId == null ? null : Users.byId(s, userId.getAsString());
        if (user == null) {
            return Json.status("false", "Please log in again to verify your mobile number.");
        }
        user.addProperty("mobile_number", mobile);
        user.addProperty("m_verify", "1");
        return loggedIn(s, user, str(user, "auth_token"));
    }

    // ----- basic info -----

    static Map<String, Object> basicInfoForm(QuizServer s, JsonObject user) {
        JsonArray classes = new JsonArray();
        classes.add(prompt());
        classes.addAll(s.db.getAsJsonArray("education"));
        return Json.map("real_fname", Json.map("label", "First Name"), "real_lname", Json.map("label", "Last Name"),
                "education", Json.map("label", "Select your class", "value", str(user, "education"), "is_editable", "yes", "values", classes),
                "domain", Json.map("label", "Preparing for"), "value", str(user, "domain"));
    }

    private static JsonObject prompt() {
        JsonObject prompt = new JsonObject();
        prompt.addProperty("key", "");
        prompt.addProperty("value", "");
        return prompt;
    }

    static Object basicInfo(QuizServer s, QuizServer.Req req) {
        JsonObject user = Users.byToken(s, req.get("authtoken"));
        if (user == null) {
            return Json.status("failure", "Your session has expired. Please log in again.");
        }
        for (String name : new String[]{"real_fname", "real_lname"}) {
            if (!req.get(name).trim().matches("[A-Za-z. ]+")) {
                return Json.status("false", "Please enter your name in letters only.");
            }
        }
        JsonObject chosen = null;
        for (JsonElement e : s.db.getAsJsonArray("education")) {
            if (str(e.getAsJsonObject(), "key").equals(req.get("education"))) {
                chosen = e.getAsJsonObject();
            }
        }
        if (chosen == null) {
            return Json.status("false", "Please select your class.");
        }
        List<String> exams = new ArrayList<>();
        JsonObject examList = chosen.getAsJsonObject("exam_list");
        for (String list : new String[]{"exam", "relevant_exam"}) {
            if (examList.has(list)) {
                for (JsonElement e : examList.getAsJsonArray(list)) {
                    exams.add(str(e.getAsJsonObject(), "key"));
                }
            }
        }
        for (String domain : req.get("domain").split(",")) {
            if (!exams.contains(domain)) {
                return Json.status("false", "Please select what you are preparing for from the list of your class.");
            }
        }
        user.addProperty("real_fname", req.get("real_fname").trim());
        user.addProperty("real_lname", req.get("real_lname").trim());
        user.addProperty("education", req.get("education"));
        user.addProperty("domain", req.get("domain"));
        user.addProperty("attempting_session", req.get("attempting_session"));
        user.addProperty("other_details_required", false);
        return Json.status("true", "Welcome " + req.get("real_fname").trim());
    }
}
