/*
 * Part of the quiz server replacement: classroom, TALLENTEX and third-party activations, call-back enquiries.
 * Students are found by their form/roll number and date of birth in classroom_students and tallentex_students;
 * a verified student's package goes to the logged-in user, to the account the student is linked to, or to the
 * account made for the student. OTPs and login details the real server sends by SMS or e-mail are logged;
 * a missed call counts once the telephony hook /telephony/activation-missed-call?from=&to= reports it.
 */
package quizserver;

import static quizserver.Json.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answers the activation endpoints from the shared db object alone. Pending OTPs are kept under
 * activation_otps and missed-call sessions under activation_missed_calls. No SMS, e-mail or
 * telephony service is reached, so codes, passwords and awaited calls show up only in the server
 * log.
 */
class ActivationApi {

    static final String CLASSROOM = "classroom_students", TALLENTEX = "tallentex_students";
    static final String EXPIRED = "Your session has expired. Please log in again.";
    /** The institute's number that takes the missed calls. */
    static final String RING_NUMBER = "08047192400";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(QuizServer s) {
        s.on("/common/ajax-app-v2/check-internal-student-exists/", req -> classroomExists(s, req));
        s.on("/common/ajax-app-tallentex/check-tallentex-student-exists-v2", req -> tallentexExists(s, req));
        // Mobile verification (signup/MobileConfirmationFragment) and sign-up, the same for both kinds of student.
        String[][] paths = {
                {CLASSROOM, "/common/ajax-app-v2/send-mobile-verification-code-to-internal-users-v2/",
                        "/common/ajax-app-v2/verify-verification-code-for-internal-users/",
                        "/common/ajax-app-v2/get-one-ring-number-image-for-internal-users-v2",
                        "/common/ajax-app-v2/verify-miss-call-for-internal-users/",
                        "/common/ajax-app-v2/resend-activation-link-for-internal-users/",
                        "/common/ajax-app-v2/register-now"},
                {TALLENTEX, "/common/ajax-app-tallentex/send-mobile-verification-code-to-tallentex-users-v2",
                        "/common/ajax-app-tallentex/verify-verification-code-for-tallentex-users",
                        "/common/ajax-app-tallentex/get-one-ring-image-for-tallentex-users-v2",
                        "/common/ajax-app-tallentex/verify-miss-call-for-tallentex-users",
                        "/common/ajax-app-tallentex/resend-tallentex-activation-link",
                        "/common/ajax-app-tallentex/register-tallentex-student"}};
        for (String[] p : paths) {
            String kind = p[0];
            s.on(p[1], req -> sendCode(s, kind, req));
            s.on(p[2], req -> {
                JsonObject st = fromReturnData(s, kind, req.get("return_data"));
                if (st == null) {
                    return Json.status("error", "Your details could not be found. Please start the activation again.");
                }
                if (!otpOk(s, str(st, "mobile"), req.get("code"))) {
                    return Json.status("error", "The code you entered is wrong. Check the SMS and try again.");
                }
                otps(s).remove(str(st, "mobile"));
                return complete(s, kind, st, req);
            });
            s.on(p[3], req -> {
                JsonObject st = fromReturnData(s, kind, req.get("return_data"));
                if (st == null) {
                    return Json.status("error", "Your details could not be found. Please start the activation again.");
                }
                String session = Long.toHexString(RANDOM.nextLong());
                JsonObject ring = new JsonObject();
                ring.addProperty("mobile", str(st, "mobile"));
                ring.addProperty("called", false);
                rings(s).add(session, ring);
                QuizServer.log("Missed call from " + str(st, "mobile") + " to " + RING_NUMBER + " awaited (session " + session + ")");
                Map<String, Object> out = Json.status("success", "Give a missed call to " + RING_NUMBER);
                out.put("session_id", session);
                out.put("oneRingNumber", RING_NUMBER);
                return out;
            });
            s.on(p[4], req -> {
                JsonObject st = fromReturnData(s, kind, req.get("return_data"));
                JsonObject ring = rings(s).getAsJsonObject(req.get("session_id"));
                // the session given to this number, once the telephony hook has reported its call
                if (st == null || ring == null || !str(ring, "mobile").equals(str(st, "mobile")) || !ring.get("called").getAsBoolean()) {
                    return Json.status("error", "We have not received a missed call from your number yet. Give a missed call and try again.");
                }
                rings(s).remove(req.get("session_id"));
                return complete(s, kind, st, req);
            });
            s.on(p[5], req -> {
                JsonObject st = fromReturnData(s, kind, req.get("return_data"));
                JsonObject user = st == null ? null : Users.byId(s, str(st, "user_id"));
                if (user == null) {
                    return Json.status("error", "Your account is not activated yet. Continue with mobile verification.");
                }
                QuizServer.log("E-mail to " + str(user, "email") + ": your TestMyPrep login is " + str(user, "email") + ", password " + str(user, "password"));
                return Json.status("success", "Your login details were sent to " + maskEmail(str(user, "email")) + ".");
            });
            s.on(p[6], req -> signUp(s, kind, req));
        }
        s.on("/telephony/activation-missed-call", req -> AuthApi.missedCall(rings(s), RING_NUMBER, req));
        s.on("/common/ajax-app-tallentex/send-mobile-otp-all", req -> {
            List<Map<String, Object>> sent = new ArrayList<>();
            for (String number : req.get("mobile_number").split(",")) {
                if (phone(s, number.trim()) == null) {
                    return Json.map("status", "error", "msg_otp", "Please enter a valid mobile number.");
                }
                sendOtp(s, number.trim());
                sent.add(Json.map("mobile_number", number.trim(), "msg", "Enter the OTP sent to " + mask(number.trim())));
            }
            return Json.map("status", "success", "msg_otp", sent.size() > 1 ? "OTPs were sent to both numbers." : "The OTP was sent again.",
                    "mobile_data", sent);
        });
        s.on("/common/ajax-app-tallentex/verify-and-login-manual-tallentex-users", req -> tallentexVerify(s, req, false));
        s.on("/common/ajax-app-tallentex/verify-and-login-manual-tallentex-users-multiple", req -> tallentexVerify(s, req, true));
        s.on("/common/ajax-app-package-activation/activate-third-party-package", req -> activateCode(s, req));
        s.on("/common/ajax-app-v2/get-data-for-enquiry-support", req -> enquiryDetails(s, req));
        s.on("/common/ajax-app-v2/submit-enquiry-support-data", req -> submitEnquiry(s, req));
    }

    static Object classroomExists(QuizServer s, QuizServer.Req req) {
        if (badSession(s, req)) {
            return Json.status("failure", EXPIRED);
        }
        JsonObject st = student(s, CLASSROOM, req.get("roll_number"), req.get("dob"));
        if (st == null) {
            return Json.status("error", "No classroom student matches this form number and date of birth. Check both and try again.");
        }
        JsonObject owner = Users.byId(s, str(st, "user_id"));
        Map<String, Object> out = owner != null
                ? Json.status("mixed", "Your classroom account is already activated with " + maskEmail(str(owner, "email"))
                        + ". Get the login details by e-mail, or verify your mobile number again.")
                : Json.status("success", "Hi " + str(st, "name") + ", verify your mobile number to activate your classroom account.");
        out.put("return_data", returnData(s, CLASSROOM, st));
        return out;
    }

    static Object tallentexExists(QuizServer s, QuizServer.Req req) {
        if (badSession(s, req)) {
            return Json.status("failure", EXPIRED);
        }
        JsonObject st = student(s, TALLENTEX, req.get("roll_number"), req.get("dob"));
        if (st == null) {
            return Json.status("error", "No TALLENTEX registration matches this roll number and date of birth.");
        }
        if (!str(st, "user_id").isEmpty()) {
            return Json.status("error", "This TALLENTEX registration is already activated. Log in with your mobile number " + mask(str(st, "mobile")) + ".");
        }
        String mobile = str(st, "mobile");
        boolean shared = Users.byToken(s, req.get("authtoken")) == null && usersWithMobile(s, mobile) > 0;
        Map<String, Object> out;
        if (shared) {
            out = Json.status("Intermediate", "Your registered mobile " + mask(mobile) + " is used by another account. Enter a new mobile number for"
                    + " your own account; an OTP will go to both numbers.");
        } else {
            sendOtp(s, mobile);
            out = Json.status("success", "Enter the OTP sent to your registered mobile " + mask(mobile) + ".");
        }
        out.put("mobile_number", mobile);
        out.put("dob", str(st, "dob"));
        out.put("roll_number", str(st, "roll_number"));
        out.put("country_wise_mobile_code", countries(s));
        out.put("return_data", returnData(s, TALLENTEX, st));
        return out;
    }

    static Object sendCode(QuizServer s, String kind, QuizServer.Req req) {
        JsonObject st = fromReturnData(s, kind, req.get("return_data"));
        if (st == null) {
            return Json.status("error", "Your details could not be found. Please start the activation again.");
        }
        sendOtp(s, str(st, "mobile"));
        return Json.status("success", "Enter the code sent by SMS to " + mask(str(st, "mobile")) + ".");
    }

    /**
     * A student whose mobile is verified: the package goes to the logged-in user or the student's account;
     * a student without an account goes on to sign up (moveforward).
     */
    static Object complete(QuizServer s, String kind, JsonObject st, QuizServer.Req req) {
        if (badSession(s, req)) {
            return Json.status("failure", EXPIRED);
        }
        JsonObject user = Users.byToken(s, req.get("authtoken"));
        boolean loggedIn = user != null;
        if (user == null) {
            user = Users.byId(s, str(st, "user_id"));
        }
        if (user == null) {
            st.addProperty("mobile_verified", true);
            return Json.status("moveforward", "Your mobile number is verified. Create your account to finish the activation.");
        }
        activate(s, kind, user, st);
        return Json.status("success", packageName(s, str(st, "package_id")) + " is activated for " + str(user, "real_fname") + ". "
                + (loggedIn ? "Find it in My Package(s)." : "Log in with " + str(user, "email") + " to start."));
    }

    /** Sign-up (legacy screen): with return_data it makes the account of a mobile-verified student. */
    static Object signUp(QuizServer s, String kind, QuizServer.Req req) {
        JsonObject data;
        try {
            data = JsonParser.parseString(req.get("signup_user_data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Json.status("error", "Please fill in the sign-up form.");
        }
        String email = str(data, "email").trim(), password = str(data, "password");
        if (str(data, "firstname").trim().isEmpty() || str(data, "lastname").trim().isEmpty()) {
            return Json.status("error", "Please enter your first and last name.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
            return Json.status("error", "Please enter a valid e-mail ID.");
        }
        if (password.trim().length() < 6) {
            return Json.status("error", "The password must have at least 6 characters.");
        }
        for (JsonElement e : Users.all(s)) {
            if (email.equalsIgnoreCase(str(e.getAsJsonObject(), "email"))) {
                return Json.status("error", "An account with " + email + " already exists. Log in instead.");
            }
        }
        JsonObject st = null;
        if (!req.get("return_data").isEmpty()) {
            st = fromReturnData(s, kind, req.get("return_data"));
            if (st == null || !st.has("mobile_verified") || !str(st, "user_id").isEmpty()) {
                return Json.status("error", "Verify your mobile number first.");
            }
        }
        JsonObject user = newUser(s, str(data, "firstname").trim(), str(data, "lastname").trim(), email, password,
                st == null ? "" : str(st, "mobile"), st == null ? "" : str(st, "education"));
        if (st == null) {
            return Json.status("success", "Your account is created. Log in with " + email + ".");
        }
        activate(s, kind, user, st);
        return Json.status("success", "Your account is created and " + packageName(s, str(st, "package_id")) + " is activated. Log in with " + email + ".");
    }

    /** TALLENTEX OTP check: the registered mobile alone, or (multiple) with the student's new mobile. */
    static Object tallentexVerify(QuizServer s, QuizServer.Req req, boolean multiple) {
        if (badSession(s, req)) {
            return Json.status("failure", EXPIRED);
        }
        JsonObject st = student(s, TALLENTEX, req.get("roll_number"), req.get("dob"));
        if (st == null || !str(st, "user_id").isEmpty() || !str(st, "mobile").equals(req.get("mobile_number"))) {
            return Json.status("error", "This TALLENTEX registration cannot be activated. Please start again.");
        }
        String newMobile = req.get("mobile_number_new");
        if (!otpOk(s, req.get("mobile_number"), req.get("otp")) || multiple && !otpOk(s, newMobile, req.get("otp_new"))) {
            return Json.status("error", "The OTP you entered is wrong.");
        }
        otps(s).remove(req.get("mobile_number"));
        otps(s).remove(newMobile);
        JsonObject user = Users.byToken(s, req.get("authtoken"));
        if (user == null) {
            String[] own = multiple ? phone(s, newMobile) : new String[]{"91", str(st, "mobile")};
            if (own == null || multiple && usersWithMobile(s, own[1]) > 0) {
                return Json.status("error", "The new mobile number is already registered with another account.");
            }
            String[] name = str(st, "name").split(" ", 2);
            user = newUser(s, name[0], name.length > 1 ? name[1] : "", "", password(), own[1], str(st, "education"));
            user.addProperty("mobile_code", own[0]);
            QuizServer.log("SMS to +" + own[0] + own[1] + ": your TestMyPrep login is " + own[1] + ", password " + str(user, "password"));
            activate(s, TALLENTEX, user, st);
            return Json.status("success", "Your TALLENTEX account is activated. Your login details were sent by SMS to " + mask(own[1]) + ".");
        }
        activate(s, TALLENTEX, user, st);
        return Json.status("success", packageName(s, str(st, "package_id")) + " is activated. Find it in My Package(s).");
    }

    static Object activateCode(QuizServer s, QuizServer.Req req) {
        JsonObject user = Users.byToken(s, req.get("authtoken"));
        if (user == null) {
            return Json.status("failure", EXPIRED);
        }
        for (JsonElement e : s.db.getAsJsonArray("activation_codes")) {
            JsonObject code = e.getAsJsonObject();
            if (str(code, "code").equalsIgnoreCase(req.get("activation_code").trim())) {
                String name = packageName(s, str(code, "package_id"));
                if (!str(code, "used_by").isEmpty()) {
                    return Json.status("error", "This activation code has already been used.");
                }
                if (packages(user).contains(code.get("package_id"))) {
                    return Json.status("error", "You already have " + name + ".");
                }
                packages(user).add(str(code, "package_id"));
                code.addProperty("used_by", str(user, "user_id"));
                return Json.status("success", name + " is activated. Find it in My Package(s).");
            }
        }
        return Json.status("error", "This activation code is not valid. Check it and try again.");
    }

    static Object enquiryDetails(QuizServer s, QuizServer.Req req) {
        JsonObject user = Users.byId(s, req.get("username"));
        JsonArray classes = new JsonArray();
        JsonObject none = new JsonObject();
        none.addProperty("key", "");
        none.addProperty("value", "Select your class");
        classes.add(none);
        for (JsonElement e : s.db.getAsJsonArray("education")) {
            JsonObject c = new JsonObject();
            c.add("key", e.getAsJsonObject().get("key"));
            c.add("value", e.getAsJsonObject().get("value"));
            classes.add(c);
        }
        Map<String, Object> data = Json.map("name", user == null ? "" : (str(user, "real_fname") + " " + str(user, "real_lname")).trim(),
                "mobile_number", user == null ? "" : str(user, "mobile_number"), "country_code", user == null ? "" : str(user, "country_code"),
                "education", user == null ? "" : str(user, "education"), "inquiry_education", classes);
        return Json.map("status", "success", "user_data", data, "country_data", countries(s));
    }

    static Object submitEnquiry(QuizServer s, QuizServer.Req req) {
        String name = req.get("name").trim(), mobile = req.get("mobile").trim();
        if (name.isEmpty()) {
            return Json.status("error", "Please enter your name.");
        }
        String[] number = phone(s, "+" + req.get("mobile_code") + mobile);
        if (number == null || !number[0].equals(req.get("mobile_code"))) {
            return Json.status("error", "Please enter a valid mobile number.");
        }
        boolean knownClass = false;
        for (JsonElement e : s.db.getAsJsonArray("education")) {
            knownClass |= str(e.getAsJsonObject(), "key").equals(req.get("class"));
        }
        if (!knownClass) {
            return Json.status("error", "Please choose your class.");
        }
        JsonArray enquiries = s.db.getAsJsonArray("enquiries");
        for (JsonElement e : enquiries) {
            if (str(e.getAsJsonObject(), "mobile").equals(number[1]) && str(e.getAsJsonObject(), "mobile_code").equals(number[0])) {
                return Json.status("error", "A call-back to this number is already requested. Our counsellor will call you soon.");
            }
        }
        JsonObject enquiry = new JsonObject();
        enquiry.addProperty("enquiry_id", "E" + (enquiries.size() + 1));
        enquiry.addProperty("name", name);
        enquiry.addProperty("mobile_code", number[0]);
        enquiry.addProperty("mobile", number[1]);
        enquiry.addProperty("country_code", req.get("country_code"));
        enquiry.addProperty("class", req.get("class"));
        enquiry.addProperty("user_id", req.get("user_id"));
        enquiries.add(enquiry);
        QuizServer.log("Call-back request " + str(enquiry, "enquiry_id") + ": " + name + ", +" + number[0] + " " + number[1] + ", " + req.get("class"));
        return Json.status("success", "Our counsellor will call you on +" + number[0] + " " + number[1] + " within 24 hours.");
    }

    // ---- data helpers ----

    static JsonObject student(QuizServer s, String kind, String number, String dob) {
        String key = CLASSROOM.equals(kind) ? "form_no" : "roll_number";
        for (JsonElement e : s.db.getAsJsonArray(kind)) {
            JsonObject st = e.getAsJsonObject();
            if (str(st, key).equalsIgnoreCase(number.trim()) && str(st, "dob").equals(dob.trim())) {
                return st;
            }
        }
        return null;
    }

    /** What the app hands on between the activation screens: the student's number and date of birth, name, mobile, countries. */
    static JsonObject returnData(QuizServer s, String kind, JsonObject st) {
        JsonObject out = new JsonObject();
        out.addProperty("roll_number", str(st, CLASSROOM.equals(kind) ? "form_no" : "roll_number"));
        out.addProperty("dob", str(st, "dob"));
        out.addProperty("name", str(st, "name"));
        out.addProperty(CLASSROOM.equals(kind) ? "mobile" : "mobile_no", str(st, "mobile"));
        out.add("country_wise_mobile_code", s.gson.toJsonTree(countries(s)));
        return out;
    }

    static JsonObject fromReturnData(QuizServer s, String kind, String returnData) {
        try {
            JsonObject rd = JsonParser.parseString(returnData).getAsJsonObject();
            return student(s, kind, str(rd, "roll_number"), str(rd, "dob"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Gives the student's package to the account and links the two; the dashboard then hides the activation tile. */
    static void activate(QuizServer s, String kind, JsonObject user, JsonObject st) {
        if (!packages(user).contains(st.get("package_id"))) {
            packages(user).add(str(st, "package_id"));
        }
        st.addProperty("user_id", str(user, "user_id"));
        if (CLASSROOM.equals(kind)) {
            user.addProperty("classroom_student", true);
        } else {
            user.addProperty("user_type", "tallentex_user");
        }
    }

    static JsonObject newUser(QuizServer s, String first, String last, String email, String password, String mobile, String education) {
        JsonObject u = AuthApi.newUser(s, email, mobile, "91", "IN", password);
        u.addProperty("real_fname", first);
        u.addProperty("real_lname", last);
        u.addProperty("education", education);
        u.addProperty("other_details_required", false);
        return u;
    }

    static JsonArray packages(JsonObject user) {
        if (!user.has("packages")) {
            user.add("packages", new JsonArray());
        }
        return user.getAsJsonArray("packages");
    }

    static String packageName(QuizServer s, String packageId) {
        for (JsonElement e : s.db.getAsJsonArray("packages")) {
            if (str(e.getAsJsonObject(), "package_id").equals(packageId)) {
                return str(e.getAsJsonObject(), "package_name");
            }
        }
        return packageId;
    }

    static int usersWithMobile(QuizServer s, String mobile) {
        int n = 0;
        for (JsonElement e : Users.all(s)) {
            n += str(e.getAsJsonObject(), "mobile_number").equals(mobile) ? 1 : 0;
        }
        return n;
    }

    /** A number typed as "+<country code><number>" or a plain Indian number: {code, number}, or null when not valid. */
    static String[] phone(QuizServer s, String typed) {
        if (!typed.startsWith("+")) {
            return typed.matches("\\d{10}") ? new String[]{"91", typed} : null;
        }
        for (JsonElement e : s.db.getAsJsonArray("countries")) {
            String code = str(e.getAsJsonObject(), "mobile_code");
            String rest = typed.substring(1);
            if (rest.startsWith(code) && rest.substring(code.length()).matches("91".equals(code) ? "\\d{10}" : "\\d{6,12}")) {
                return new String[]{code, rest.substring(code.length())};
            }
        }
        return null;
    }

    static List<Map<String, Object>> countries(QuizServer s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : s.db.getAsJsonArray("countries")) {
            JsonObject c = e.getAsJsonObject();
            out.add(Json.map("country", str(c, "country"), "country_code", str(c, "country_code"), "mobile_code", str(c, "mobile_code"),
                    "img_path", s.baseUrl() + "/flags?c=" + str(c, "flag")));
        }
        return out;
    }

    static boolean badSession(QuizServer s, QuizServer.Req req) {
        return !req.get("authtoken").isEmpty() && Users.byToken(s, req.get("authtoken")) == null;
    }

    /**
     * Logs the code instead of sending the SMS that the app's messages announce; a later call for
     * the same number overwrites the earlier code.
     */
    static void sendOtp(QuizServer s, String mobile) {
        String otp = String.format("%06d", RANDOM.nextInt(1000000));
        otps(s).addProperty(mobile, otp);
        QuizServer.log("OTP for " + mobile + " : " + otp);
    }

    /** The OTP last sent to this number was typed (it is used up by the caller on success). */
    static boolean otpOk(QuizServer s, String mobile, String typed) {
        String sent = str(otps(s), mobile);
        return !sent.isEmpty() && sent.equals(typed.trim());
    }

    static JsonObject otps(QuizServer s) {
        return state(s, "activation_otps");
    }

    static JsonObject rings(QuizServer s) {
        return state(s, "activation_missed_calls");
    }

    private static JsonObject state(QuizServer s, String key) {
        if (!s.db.has(key)) {
            s.db.add(key, new JsonObject());
        }
        return s.db.getAsJsonObject(key);
    }

    static String password() {
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            out.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        return out.toString();
    }

    static String mask(String mobile) {
        return mobile.length() <= 4 ? mobile : "X".repeat(mobile.length() - 4) + mobile.substring(mobile.length() - 4);
    }

    static String maskEmail(String email) {
        int at = email.indexOf('@');
        return at <= 2 ? email : email.substring(0, 2) + "*".repeat(at - 2) + email.substring(at);
    }
}
