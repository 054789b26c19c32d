/*
 * Part of the quiz server replacement: profile, e-mail and mobile changes, settings.
 * The profile form is built from the user's entry and the seed's option lists (education,
 * attempting_sessions, profile_form, countries, the capture_details of the user's packages);
 * an update is checked and stored on the user. E-mail and mobile codes are random, printed to
 * the log and checked; a missed call is known once the telephony hook reports it.
 */
package quizserver;

import static quizserver.Json.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProfileApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Fields of profile_update the student may change, stored on the user under the same name. */
    private static final String[] EDITABLE = {"real_fname", "real_lname", "father_fname", "mother_name",
            "father_occupation", "mother_accupation", "gender", "category", "birthdate", "blood_group", "aadhar_no",
            "edu_board", "edu_medium", "education", "domain", "attempting_session", "ex_allen_student",
            "ex_allen_student_app_number", "ex_allen_student_joining_year", "ntse_scholar", "ntse_qualification_year",
            "ntse_roll_number", "address", "address_second", "city", "district", "pincode", "country", "state",
            "mobile_number2", "phone_number", "phone_number2"};

    static void register(QuizServer s) {
        s.on("/common/ajax-app-my-profile/index-v3", req -> withUser(s, req, user -> profile(s, user)));
        s.on("/common/ajax-app-my-profile/update-profile", req -> withUser(s, req, user -> update(s, user, req)));
        // e-mail verification from the dashboard (answers status "true"/"false", message)
        s.on("/common/ajax-app-login-signup/send-email-verification-code", req -> withUser(s, req, user -> {
            String error = sendEmailCode(s, user, req.get("email"));
            return error == null ? Json.status("true", "A verification code has been sent to " + req.get("email"))
                    : Json.status("false", error);
        }));
        s.on("/common/ajax-app-login-signup/verify-email-verification-code", req -> withUser(s, req, user -> {
            String error = verifyEmailCode(user, req.get("email"), req.get("code"));
            return error == null ? Json.status("true", "Your e-mail is verified") : Json.status("false", error);
        }));
        // e-mail change from the profile (answers status "success"/"error", msg)
        s.on("/common/ajax-app-my-profile/send-email-verification-code/", req -> withUser(s, req, user -> {
            String error = sendEmailCode(s, user, req.get("email"));
            return error == null ? Json.status("success", "Enter the code sent to " + req.get("email"))
                    : Json.status("error", error);
        }));
        s.on("/common/ajax-app-my-profile/verify-email-verification-code/", req -> withUser(s, req, user -> {
            String error = verifyEmailCode(user, req.get("email"), req.get("code"));
            return error == null ? Json.status("success", "Your e-mail is changed and verified") : Json.status("error", error);
        }));
        // mobile change from the profile
        s.on("/common/ajax-app-my-profile/send-mobile-verification-code-v2/", req -> withUser(s, req, user -> sendMobileCode(s, user, req)));
        s.on("/common/ajax-app-my-profile/verify-mobile-verification-code/", req -> withUser(s, req, user -> {
            JsonObject pending = user.getAsJsonObject("pending_mobile");
            if (pending == null || !pending.get("mobile").getAsString().equals(req.get("mobile"))
                    || !pending.has("code")) {
                return Json.status("error", "Please ask for a code for this number first");
            }
            if (!pending.get("code").getAsString().equals(req.get("code").trim())) {
                return Json.status("error", "The code is not correct");
            }
            return mobileVerified(user, pending);
        }));
        s.on("/common/ajax-app-my-profile/get-one-ring-number-image-v2", req -> withUser(s, req, user -> ringNumber(s, user, req)));
        s.on("/common/ajax-app-my-profile/verify-one-ring/", req -> withUser(s, req, user -> {
            JsonObject pending = user.getAsJsonObject("pending_mobile");
            if (pending == null || !pending.has("session_id")
                    || !pending.get("session_id").getAsString().equals(req.get("session_id"))) {
                return Json.status("error", "Please ask for the number to call first");
            }
            if (!pending.has("called")) {
                return Json.status("error", "We have not received a missed call from " + pending.get("mobile").getAsString() + " yet");
            }
            return mobileVerified(user, pending);
        }));
        // What the telephony provider calls when a missed call reaches a ring number.
        s.on("/telephony/missed-call", req -> {
            for (JsonElement e : Users.all(s)) {
                JsonObject pending = e.getAsJsonObject().getAsJsonObject("pending_mobile");
                if (pending != null && pending.has("ring_number")
                        && pending.get("ring_number").getAsString().equals(req.get("to"))
                        && req.get("from").replaceAll("[^0-9]", "").endsWith(str(pending, "mobile"))) {
                    pending.addProperty("called", true);
                    return Json.status("success", "Call registered");
                }
            }
            return Json.status("error", "No one waits for this call");
        });
        // the settings' SMS switch: is_subscribe 1 puts the number on the do-not-disturb list
        s.on("/common/ajax-app-dashboard-v2/sms-subscription", req -> withUser(s, req, user -> {
            if (!req.get("is_subscribe").matches("[01]")) {
                return Json.status("error", "Unknown subscription choice");
            }
            user.addProperty("dnd_sms", req.get("is_subscribe").equals("1"));
            return Json.status("success", req.get("is_subscribe").equals("1")
                    ? "You will no longer get updates by SMS" : "You will get updates by SMS again");
        }));
        s.on("/common/ajax-app-my-profile/change-password/", req -> withUser(s, req, user -> {
            if (!user.get("password").getAsString().equals(req.get("old_password"))) {
                return Json.status("error", "Your current password is not correct");
            }
            if (req.get("new_password").trim().length() < 6) {
                return Json.status("error", "The new password must have at least 6 characters");
            }
            user.addProperty("password", req.get("new_password"));
            return Json.status("success", "Your password has been changed");
        }));
    }

    interface UserAction {
        Object run(JsonObject user) throws Exception;
    }

    private static Object withUser(QuizServer s, QuizServer.Req req, UserAction action) throws Exception {
        JsonObject user = Users.byToken(s, req.get("authtoken"));
        if (user == null) {
            return Json.status("failure", "Your session has expired, please log in again");
        }
        return action.run(user);
    }

    // ---- profile form ----

    static Map<String, Object> profile(QuizServer s, JsonObject user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("Exam Appearing For?", examAppearingFor(s, user));
        info.put("Basic Information", Json.map(
                "user_id", Json.map("new_label", "User ID", "value", str(user, "user_id"), "is_editable", "no"),
                "email", field("E-mail", user, "email", false)));
        info.put("Education Information", education(s, user));
        info.put("Personal Information", personal(s, user));
        info.put("Communication Details", communication(s, user));

        Map<String, Object> out = Json.map("status", "success", "info", info);
        out.put("country_wise_mobile_code", countries(s));
        JsonObject form = s.db.getAsJsonObject("profile_form");
        out.put("ntse_lowest_class", classPosition(s, str(form, "ntse_lowest_class")));
        out.put("ex_allen_lowest_class", classPosition(s, str(form, "ex_student_lowest_class")));
        out.put("is_doc_required", user.has("is_doc_required") && user.get("is_doc_required").getAsBoolean());
        out.put("doc_required_message", "Upload your documents to complete your profile");
        return out;
    }

    private static Map<String, Object> field(String label, JsonObject user, String key, boolean editable) {
        return Json.map("label", label, "value", str(user, key), "is_editable", editable ? "yes" : "no");
    }

    /** A spinner field: position 0 is the prompt (key ""), then one entry per option. */
    private static Map<String, Object> choice(String label, JsonObject user, String key, String prompt, JsonArray options) {
        List<Object> values = new ArrayList<>();
        values.add(Json.map("key", "", "value", prompt));
        for (JsonElement o : options) {
            values.add(Json.map("key", o.getAsString(), "value", o.getAsString()));
        }
        Map<String, Object> out = field(label, user, key, true);
        out.put("values", values);
        return out;
    }

    private static JsonArray yesNo() {
        JsonArray a = new JsonArray();
        a.add("Yes");
        a.add("No");
        return a;
    }

    private static Map<String, Object> examAppearingFor(QuizServer s, JsonObject user) {
        List<Object> exams = new ArrayList<>();
        JsonObject stored = user.has("exam_details") ? user.getAsJsonObject("exam_details") : new JsonObject();
        for (JsonElement p : user.getAsJsonArray("packages")) {
            JsonObject pkg = pkg(s, p.getAsString());
            if (pkg == null || !pkg.has("capture_details")) {
                continue;
            }
            JsonObject values = stored.has(p.getAsString()) ? stored.getAsJsonObject(p.getAsString()) : new JsonObject();
            JsonArray fields = new JsonArray();
            for (JsonElement f : pkg.getAsJsonArray("capture_details")) {
                JsonObject field = f.getAsJsonObject().deepCopy();
                String variable = field.get("variable_name").getAsString();
                field.addProperty("is_stored", values.has(variable));
                field.addProperty("value", values.has(variable) ? values.get(variable).getAsString() : "");
                fields.add(field);
            }
            exams.add(Json.map("package_id", p.getAsString(), "package_name", str(pkg, "package_name"), "fields", fields));
        }
        return exams.isEmpty() ? Json.map("status", false, "msg", "None of your packages needs exam details.")
                : Json.map("status", true, "capture_details", exams);
    }

    private static Map<String, Object> education(QuizServer s, JsonObject user) {
        JsonObject form = s.db.getAsJsonObject("profile_form");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("edu_board", choice("Education Board", user, "edu_board", "Select Board", form.getAsJsonArray("edu_board")));
        out.put("edu_medium", choice("Medium of Education", user, "edu_medium", "Select Medium", form.getAsJsonArray("edu_medium")));
        List<Object> classes = new ArrayList<>();
        classes.add(Json.map("key", "", "value", "Select Class"));
        for (JsonElement e : s.db.getAsJsonArray("education")) {
            classes.add(e);
        }
        Map<String, Object> education = field("Class", user, "education", true);
        education.put("values", classes);
        out.put("education", education);
        out.put("domain", field("Preparing for", user, "domain", true));
        Map<String, Object> session = field("Attempting Session", user, "attempting_session", true);
        JsonObject sessions = s.db.getAsJsonObject("attempting_sessions");
        for (String list : sessions.keySet()) {
            JsonArray withPrompt = new JsonArray();
            withPrompt.add("Select Session");
            withPrompt.addAll(sessions.getAsJsonArray(list));
            session.put(list, withPrompt);
        }
        out.put("attempting_session", session);
        out.put("ex_allen_student", choice("Ex-Northbrook Student?", user, "ex_allen_student", "Select", yesNo()));
        out.put("ex_allen_student_app_number", field("Application Form No.", user, "ex_allen_student_app_number", true));
        out.put("ex_allen_student_joining_year", field("Joining Year", user, "ex_allen_student_joining_year", true));
        out.put("ntse_scholar", choice("NTSE Scholar?", user, "ntse_scholar", "Select", yesNo()));
        out.put("ntse_qualification_year", field("Year of Qualification", user, "ntse_qualification_year", true));
        out.put("ntse_roll_number", field("NTSE Roll No.", user, "ntse_roll_number", true));
        return out;
    }

    private static Map<String, Object> personal(QuizServer s, JsonObject user) {
        JsonObject form = s.db.getAsJsonObject("profile_form");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("real_fname", field("First Name", user, "real_fname", true));
        out.put("real_lname", field("Last Name", user, "real_lname", true));
        out.put("father_fname", field("Father's Name", user, "father_fname", true));
        out.put("mother_name", field("Mother's Name", user, "mother_name", true));
        out.put("father_occupation", choice("Father's Occupation", user, "father_occupation", "Select Occupation", form.getAsJsonArray("occupation")));
        out.put("mother_accupation", choice("Mother's Occupation", user, "mother_accupation", "Select Occupation", form.getAsJsonArray("occupation")));
        out.put("gender", choice("Gender", user, "gender", "Select Gender", form.getAsJsonArray("gender")));
        out.put("category", choice("Category", user, "category", "Select Category", form.getAsJsonArray("category")));
        out.put("birthdate", field("Date of Birth", user, "birthdate", true));
        out.put("blood_group", choice("Blood Group", user, "blood_group", "Select Blood Group", form.getAsJsonArray("blood_group")));
        out.put("aadhar_no", field("Aadhaar No.", user, "aadhar_no", true));
        return out;
    }

    private static Map<String, Object> communication(QuizServer s, JsonObject user) {
        JsonObject states = s.db.getAsJsonObject("profile_form").getAsJsonObject("states");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("mobile_number", field("Mobile Number", user, "mobile_number", false));
        out.put("mobile_number2", field("Alternate Mobile Number", user, "mobile_number2", true));
        out.put("phone_number", field("Phone Number", user, "phone_number", true));
        out.put("phone_number2", field("Alternate Phone Number", user, "phone_number2", true));
        out.put("address", field("Address Line 1", user, "address", true));
        out.put("address_second", field("Address Line 2", user, "address_second", true));
        out.put("city", field("City", user, "city", true));
        out.put("district", field("District", user, "district", true));
        out.put("pincode", field("Pincode", user, "pincode", true));
        JsonArray countryNames = new JsonArray();
        List<Object> stateLists = new ArrayList<>();
        for (JsonElement c : s.db.getAsJsonArray("countries")) {
            String name = str(c.getAsJsonObject(), "country");
            countryNames.add(name);
            List<Object> list = new ArrayList<>();
            list.add(Json.map("key", "", "value", "Select State"));
            if (states.has(name)) {
                for (JsonElement st : states.getAsJsonArray(name)) {
                    list.add(Json.map("key", st.getAsString(), "value", st.getAsString()));
                }
            }
            stateLists.add(Json.map("key", name, "value", list));
        }
        out.put("country", choice("Country", user, "country", "Select Country", countryNames));
        Map<String, Object> state = field("State", user, "state", true);
        state.put("values", stateLists);
        out.put("state", state);
        return out;
    }

    private static List<Object> countries(QuizServer s) {
        List<Object> out = new ArrayList<>();
        for (JsonElement c : s.db.getAsJsonArray("countries")) {
            JsonObject country = c.getAsJsonObject();
            out.add(Json.map("country", str(country, "country"), "country_code", str(country, "country_code"),
                    "mobile_code", str(country, "mobile_code")));
        }
        return out;
    }

    /** Spinner position of a class (the prompt is position 0). */
    private static int classPosition(QuizServer s, String key) {
        JsonArray classes = s.db.getAsJsonArray("education");
        for (int i = 0; i < classes.size(); i++) {
            if (str(classes.get(i).getAsJsonObject(), "key").equals(key)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static JsonObject pkg(QuizServer s, String id) {
        for (JsonElement e : s.db.getAsJsonArray("packages")) {
            if (str(e.getAsJsonObject(), "package_id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- profile update ----

    static Map<String, Object> update(QuizServer s, JsonObject user, QuizServer.Req req) {
        JsonObject in;
        try {
            in = JsonParser.parseString(req.get("profile_update")).getAsJsonObject();
        } catch (RuntimeException e) {
            return updateError("The profile could not be read");
        }
        for (String name : new String[]{"real_fname", "real_lname"}) {
            if (!str(in, name).matches("[A-Za-z. ]{2,}")) {
                return updateError("Please give a valid name");
            }
        }
        // exam details arrive as "package:variable:value,..." and are checked against the package's pattern
        JsonObject details = user.has("exam_details") ? user.getAsJsonObject("exam_details").deepCopy() : new JsonObject();
        for (String item : str(in, "exam_appearing_detail").split(",")) {
            String[] parts = item.split(":", 3);
            if (parts.length < 3 || parts[2].isEmpty()) {
                continue;
            }
            JsonObject pkg = pkg(s, parts[0]);
            JsonObject field = null;
            if (pkg != null && pkg.has("capture_details")) {
                for (JsonElement f : pkg.getAsJsonArray("capture_details")) {
                    if (str(f.getAsJsonObject(), "variable_name").equals(parts[1])) {
                        field = f.getAsJsonObject();
                    }
                }
            }
            if (field == null) {
                return updateError("Unknown exam detail " + parts[1]);
            }
            if (!parts[2].matches(str(field, "pattern"))) {
                return updateError(str(field, "alert_msg"));
            }
            if (!details.has(parts[0])) {
                details.add(parts[0], new JsonObject());
            }
            details.getAsJsonObject(parts[0]).addProperty(parts[1], parts[2]);
        }
        for (String name : EDITABLE) {
            if (in.has(name)) {
                user.addProperty(name, str(in, name).trim());
            }
        }
        user.add("exam_details", details);
        QuizServer.log("profile of " + str(user, "user_id") + " updated");
        return Json.map("status", "success", "update_error", false, "msg", "Profile updated");
    }

    private static Map<String, Object> updateError(String msg) {
        return Json.map("status", "success", "update_error", true, "msg", msg);
    }

    // ---- e-mail ----

    private static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    /** Sends a code to the e-mail (printed to the log); the error text when the address can't take one. */
    private static String sendEmailCode(QuizServer s, JsonObject user, String email) {
        email = email.trim();
        if (!email.matches("[_A-Za-z0-9+.-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}")) {
            return "Please enter a valid e-mail address";
        }
        for (JsonElement e : Users.all(s)) {
            if (e != user && str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return "This e-mail is already registered with another account";
            }
        }
        String code = code();
        JsonObject pending = new JsonObject();
        pending.addProperty("email", email);
        pending.addProperty("code", code);
        user.add("pending_email", pending);
        QuizServer.log("OTP for " + email + " : " + code);
        return null;
    }

    private static String verifyEmailCode(JsonObject user, String email, String code) {
        JsonObject pending = user.getAsJsonObject("pending_email");
        if (pending == null || !str(pending, "email").equalsIgnoreCase(email.trim())) {
            return "Please ask for a code for this e-mail first";
        }
        if (!str(pending, "code").equals(code.trim())) {
            return "The code is not correct";
        }
        user.addProperty("email", str(pending, "email"));
        user.addProperty("e_verify", "1");
        user.remove("pending_email");
        return null;
    }

    // ---- mobile ----

    /** The error text for a number that can't be verified, or null. */
    private static String checkMobile(QuizServer s, JsonObject user, QuizServer.Req req) {
        String mobile = req.get("mobile").trim();
        String code = req.get("mobile_code").replace("+", "");
        if (code.isEmpty()) {
            return "Please select your country";
        }
        if (!mobile.matches(code.equals("91") ? "[6-9][0-9]{9}" : "[0-9]{6,12}")) {
            return "Please enter a valid mobile number";
        }
        for (JsonElement e : Users.all(s)) {
            JsonObject other = e.getAsJsonObject();
            if (other != user && str(other, "mobile_number").equals(mobile) && str(other, "mobile_code").equals(code)) {
                return "This mobile number is already registered with another account";
            }
        }
        return null;
    }

    private static JsonObject pendingMobile(JsonObject user, QuizServer.Req req) {
        JsonObject pending = user.getAsJsonObject("pending_mobile");
        String mobile = req.get("mobile").trim();
        String code = req.get("mobile_code").replace("+", "");
        if (pending == null || !str(pending, "mobile").equals(mobile) || !str(pending, "mobile_code").equals(code)) {
            pending = new JsonObject();
            pending.addProperty("mobile", mobile);
            pending.addProperty("mobile_code", code);
            pending.addProperty("country_code", req.get("country_code").toUpperCase());
            user.add("pending_mobile", pending);
        }
        return pending;
    }

    private static Object sendMobileCode(QuizServer s, JsonObject user, QuizServer.Req req) {
        String error = checkMobile(s, user, req);
        if (error != null) {
            return Json.status("error", error);
        }
        JsonObject pending = pendingMobile(user, req);
        if (!pending.has("code") || !"yes".equals(req.get("resend"))) {
            pending.addProperty("code", code());
        }
        QuizServer.log("OTP for +" + str(pending, "mobile_code") + " " + str(pending, "mobile") + " : " + str(pending, "code"));
        return Json.status("success", "Enter the code sent by SMS to +" + str(pending, "mobile_code") + " " + str(pending, "mobile"));
    }

    private static Object ringNumber(QuizServer s, JsonObject user, QuizServer.Req req) {
        String error = checkMobile(s, user, req);
        if (error != null) {
            return Json.status("error", error);
        }
        JsonObject pending = pendingMobile(user, req);
        pending.addProperty("session_id", java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        pending.addProperty("ring_number", "080" + String.format("%08d", RANDOM.nextInt(100000000)));
        pending.remove("called");
        QuizServer.log("missed-call number for +" + str(pending, "mobile_code") + " " + str(pending, "mobile")
                + " : " + str(pending, "ring_number"));
        Map<String, Object> out = Json.status("success", "Give a missed call to the number below");
        out.put("session_id", str(pending, "session_id"));
        out.put("oneRingNumber", str(pending, "ring_number"));
        return out;
    }

    private static Object mobileVerified(JsonObject user, JsonObject pending) {
        user.addProperty("mobile_number", str(pending, "mobile"));
        user.addProperty("mobile_code", str(pending, "mobile_code"));
        user.addProperty("country_code", str(pending, "country_code"));
        user.addProperty("m_verify", "1");
        user.remove("pending_mobile");
        return Json.status("success", "Your mobile number is verified");
    }
}
