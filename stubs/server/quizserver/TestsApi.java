/*
 * Part of the quiz server replacement: free tests, my packages, starting, saving and submitting tests.
 * A test's status for a user comes from the seed data and the user's attempts: complete once
 * submitted, resume while saved, not available before "available_from", expired after
 * "valid_till", locked until the test named by "unlock_after" is complete. Submits are scored
 * against the questions' answers (marks, negative marks) and stored in "attempts".
 */
package quizserver;

import static quizserver.Json.str;
import static quizserver.Json.strings;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class TestsApi {

    private static final Gson GSON = new Gson();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy");

    interface UserEndpoint {
        Object handle(JsonObject user, QuizServer.Req req) throws Exception;
    }

    static void register(QuizServer s) {
        s.on("/common/ajax-app-free-tests/index-v4", session(s, (u, req) -> freeTests(s, u)));
        s.on("/common/ajax-app-my-packages-v2/index-v4", session(s, (u, req) -> myPackages(s, u)));
        s.on("/common/ajax-app-my-packages-v2/store-exam-roll-number-v2", session(s, (u, req) -> rollNumber(s, u, req)));
        s.on("/common/ajax-app-my-packages-v2/insert-or-update-file-download-record", req -> {
            JsonObject test = find(s, "tests", "test_id", req.get("test_id"));
            if (test == null) {
                return Json.status("error", "No such test");
            }
            test.addProperty("download_count", num(test, "download_count") + 1);
            return Json.status("success", "Download counted");
        });
        s.on("/papers", req -> paperPdf(s, req.get("test_id")));
        s.on("/common/ajax-app-test-center/start-test-v3", session(s, (u, req) -> startTest(s, u, req)));
        s.on("/common/ajax-app-test-center/save-submit-test", session(s, (u, req) -> saveOrSubmit(s, u, req)));
        s.on("/common/ajax-app-test-center/submit-survey-response", session(s, (u, req) -> survey(s, u, req)));
    }

    static QuizServer.Endpoint session(QuizServer s, UserEndpoint endpoint) {
        return req -> {
            JsonObject user = Users.byToken(s, req.get("authtoken"));
            return user == null ? Json.status("failure", "Invalid session") : endpoint.handle(user, req);
        };
    }

    // ---- data helpers ----

    static JsonObject find(QuizServer s, String list, String key, String value) {
        if (!s.db.has(list)) {
            return null;
        }
        for (JsonElement e : s.db.getAsJsonArray(list)) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray list(QuizServer s, String key) {
        if (!s.db.has(key)) {
            s.db.add(key, new JsonArray());
        }
        return s.db.getAsJsonArray(key);
    }

    static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    static boolean flag(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).getAsBoolean();
    }

    static JsonElement tree(Object value) {
        return GSON.toJsonTree(value);
    }

    static List<String> questionIds(JsonObject test) {
        List<String> ids = new ArrayList<>();
        for (JsonElement section : test.getAsJsonArray("sections")) {
            ids.addAll(strings(section.getAsJsonObject(), "questions"));
        }
        return ids;
    }

    static boolean before(String time, LocalDateTime moment) {
        return !time.isEmpty() && LocalDateTime.parse(time, TIME).isBefore(moment);
    }

    /** The user's latest attempt of the test (or of its language versions) with this status. */
    static JsonObject attempt(QuizServer s, JsonObject user, JsonObject test, String status) {
        JsonObject found = null;
        for (JsonElement e : list(s, "attempts")) {
            JsonObject a = e.getAsJsonObject();
            String testId = str(a, "test_id");
            JsonObject attempted = find(s, "tests", "test_id", testId);
            boolean same = testId.equals(str(test, "test_id")) || str(attempted, "version_of").equals(str(test, "test_id"));
            if (same && str(a, "user_id").equals(str(user, "user_id")) && str(a, "status").equals(status)) {
                found = a;
            }
        }
        return found;
    }

    /** attempt | resume | complete | locked | not_available_yet | expired, as the list shows it. */
    static String status(QuizServer s, JsonObject user, JsonObject test) {
        LocalDateTime now = LocalDateTime.now();
        if (attempt(s, user, test, "complete") != null) {
            return "complete";
        }
        if (!before(str(test, "available_from"), now) && !str(test, "available_from").isEmpty()) {
            return "not_available_yet";
        }
        if (before(str(test, "valid_till"), now)) {
            return "expired";
        }
        JsonObject first = find(s, "tests", "test_id", str(test, "unlock_after"));
        if (first != null && attempt(s, user, first, "complete") == null) {
            return "locked";
        }
        return attempt(s, user, test, "resume") != null ? "resume" : "attempt";
    }

    static String statusText(QuizServer s, JsonObject test, String status) {
        switch (status) {
            case "complete":
                return "Analysis";
            case "resume":
                return "Resume";
            case "not_available_yet":
                return str(test, "available_from");
            case "expired":
                return "Expired on " + LocalDateTime.parse(str(test, "valid_till"), TIME).format(SHOWN);
            case "locked":
                return "Complete " + str(find(s, "tests", "test_id", str(test, "unlock_after")), "test_name") + " to unlock";
            case "locked_for_partial":
                return "Upgrade";
            default:
                return "Attempt";
        }
    }

    /** One test row of the free and my-package lists. */
    static JsonObject testEntry(QuizServer s, JsonObject user, JsonObject test, JsonObject pkg, String status, boolean withSyllabus) {
        JsonObject e = new JsonObject();
        String testId = str(test, "test_id");
        e.addProperty("test_id", testId);
        e.addProperty("test_name", str(test, "test_name"));
        e.addProperty("package_id", str(pkg, "package_id"));
        e.addProperty("package_name", str(pkg, "package_name"));
        e.addProperty("type", "paper");
        e.addProperty("paper_type", str(test, "paper_type"));
        e.addProperty("sequence_id", String.valueOf(strings(pkg, "tests").indexOf(testId) + 1));
        e.addProperty("test_status", status);
        e.addProperty("test_status_text", statusText(s, test, status));
        JsonObject saved = "resume".equals(status) ? attempt(s, user, test, "resume") : null;
        e.addProperty("resume_id", saved == null ? "" : str(saved, "save_id"));
        e.addProperty("show_download_button", flag(test, "pdf") ? 1 : 0);
        e.addProperty("pdf_path", s.baseUrl() + "/papers?test_id=" + testId);
        e.addProperty("is_aioot", flag(test, "is_aioot") ? "yes" : "no");
        if (test.has("ntse")) {
            e.addProperty("sat_mat_flg", "SAT".equals(str(test.getAsJsonObject("ntse"), "paper")) ? 1 : 2);
        }
        JsonObject quiz = null;
        for (JsonElement q : list(s, "quizzes")) {
            JsonObject o = q.getAsJsonObject();
            if (str(o, "user_id").equals(str(user, "user_id")) && str(o, "test_id").equals(testId) && !"complete".equals(str(o, "status"))) {
                quiz = o;
            }
        }
        e.addProperty("quiz_id", "complete".equals(status) && quiz != null ? str(quiz, "quiz_id") : "");
        e.addProperty("second_attempt", "complete".equals(status) && quiz != null ? "1" : "0");
        if (test.has("language_versions")) {
            e.addProperty("is_multi_lingual", true);
            e.add("multi_lingual_test", test.get("language_versions"));
        }
        if (withSyllabus) {
            // Pattern and syllabus are read from the paper: its sections and the topics asked.
            Map<String, TreeSet<String>> topics = new LinkedHashMap<>();
            int count = 0;
            for (String qid : questionIds(test)) {
                JsonObject q = find(s, "questions", "id", qid);
                topics.computeIfAbsent(str(q, "subject"), k -> new TreeSet<>()).add(str(q, "topic"));
                count++;
            }
            JsonObject syllabus = new JsonObject();
            for (Map.Entry<String, TreeSet<String>> t : topics.entrySet()) {
                syllabus.add(t.getKey(), tree(Json.map("syllabus", String.join(", ", t.getValue()))));
            }
            e.add("paper_syllabus", syllabus);
            e.addProperty("test_pattern_heading", "Pattern");
            e.addProperty("test_pattern", count + " questions in " + test.getAsJsonArray("sections").size()
                    + " section(s), " + num(test, "duration_sec") / 60 + " minutes");
        }
        return e;
    }

    // ---- lists ----

    static Object freeTests(QuizServer s, JsonObject user) {
        JsonArray tests = new JsonArray();
        JsonArray sat = new JsonArray();
        JsonArray mat = new JsonArray();
        for (JsonElement p : list(s, "packages")) {
            JsonObject pkg = p.getAsJsonObject();
            if (!"free".equals(str(pkg, "type"))) {
                continue;
            }
            for (String testId : strings(pkg, "tests")) {
                JsonObject test = find(s, "tests", "test_id", testId);
                tests.add(testEntry(s, user, test, pkg, status(s, user, test), false));
                if (test.has("ntse")) {
                    JsonObject ntse = test.getAsJsonObject("ntse");
                    ("SAT".equals(str(ntse, "paper")) ? sat : mat).add(tree(Json.map("id", testId, "state", str(ntse, "state"))));
                }
            }
        }
        Map<String, Object> out = Json.map("status", "success", "tests", tests, "review_popup", DashboardApi.reviewPopup(s, user));
        if (sat.size() + mat.size() > 0) {
            out.put("ntse_free_testids", List.of(Json.map("user_ntse_pack_state", ntseState(s, user),
                    "ntse_sat", Json.map("caption", "NTSE Stage 1 - SAT", "test_ids", sat),
                    "ntse_mat", Json.map("caption", "NTSE Stage 1 - MAT", "test_ids", mat))));
        }
        return out;
    }

    /** The state of the NTSE state package the user owns (a leaf of a package with "leaf_packages"), or "". */
    static String ntseState(QuizServer s, JsonObject user) {
        for (JsonElement p : list(s, "packages")) {
            for (String leaf : strings(p.getAsJsonObject(), "leaf_packages")) {
                if (strings(user, "packages").contains(leaf)) {
                    return str(find(s, "packages", "package_id", leaf), "package_sort_name");
                }
            }
        }
        return "";
    }

    /**
     * The packages the user bought, in full ("packages") or in part ("partial_packages"). A
     * part-paid package opens its first "partial_tests" tests (the rest show Upgrade) and locks
     * whole once the balance of its order in "partial_orders" is overdue.
     */
    static Object myPackages(QuizServer s, JsonObject user) {
        JsonArray packages = new JsonArray();
        List<String> owned = strings(user, "packages");
        List<String> partial = strings(user, "partial_packages");
        for (JsonElement p : list(s, "packages")) {
            JsonObject pkg = p.getAsJsonObject();
            String id = str(pkg, "package_id");
            if (!owned.contains(id) && !partial.contains(id)) {
                continue;
            }
            JsonObject order = owned.contains(id) ? null : partialOrder(user, id);
            boolean locked = order != null && before(str(order, "balance_due"), LocalDateTime.now());
            JsonObject entry = new JsonObject();
            entry.addProperty("package_id", id);
            entry.addProperty("package_name", str(pkg, "package_name"));
            entry.addProperty("payment_type", owned.contains(id) ? "full" : "partial_order");
            entry.addProperty("is_package_lock", locked ? "yes" : "no");
            entry.addProperty("order_id", str(order, "order_id"));
            if (locked) {
                entry.addProperty("package_lock_info", "The balance of &#8377;" + str(order, "balance") + " for order "
                        + str(order, "order_id") + " was due on " + LocalDateTime.parse(str(order, "balance_due"), TIME).format(SHOWN)
                        + ". <b>Pay now</b> to unlock your tests.");
            }
            JsonObject capture = rollDialog(user, pkg);
            if (capture != null) {
                entry.add("capture_details", capture);
            }
            JsonArray tests = new JsonArray();
            List<String> testIds = strings(pkg, "tests");
            for (int i = 0; i < testIds.size(); i++) {
                JsonObject test = find(s, "tests", "test_id", testIds.get(i));
                String status = status(s, user, test);
                if (!owned.contains(id) && i >= num(pkg, "partial_tests") && !"complete".equals(status)) {
                    status = "locked_for_partial";
                }
                tests.add(testEntry(s, user, test, pkg, status, true));
            }
            entry.add("tests", tests);
            packages.add(entry);
        }
        return Json.map("status", "success", "packages", packages, "is_doc_required", flag(user, "is_doc_required"),
                "doc_required_message", str(s.db.getAsJsonObject("dashboard"), "doc_required_message"), "review_popup", DashboardApi.reviewPopup(s, user));
    }

    static JsonObject partialOrder(JsonObject user, String packageId) {
        if (user.has("partial_orders")) {
            for (JsonElement o : user.getAsJsonArray("partial_orders")) {
                if (str(o.getAsJsonObject(), "package_id").equals(packageId)) {
                    return o.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The package's exam-detail fields asked before a test ("roll_dialog" roll_number / form_number). */
    static Map<String, JsonObject> rollFields(JsonObject pkg) {
        Map<String, JsonObject> fields = new LinkedHashMap<>();
        if (pkg.has("roll_dialog_text")) {
            for (JsonElement f : pkg.getAsJsonArray("capture_details")) {
                fields.put(str(f.getAsJsonObject(), "roll_dialog"), f.getAsJsonObject());
            }
        }
        return fields;
    }

    static JsonObject stored(JsonObject user, String packageId) {
        JsonObject all = user.has("exam_details") ? user.getAsJsonObject("exam_details") : new JsonObject();
        return all.has(packageId) ? all.getAsJsonObject(packageId) : new JsonObject();
    }

    /** The roll/form number dialog of the package, while a mandatory detail isn't stored. */
    static JsonObject rollDialog(JsonObject user, JsonObject pkg) {
        JsonObject values = stored(user, str(pkg, "package_id"));
        JsonObject dialog = new JsonObject();
        boolean missing = false;
        for (Map.Entry<String, JsonObject> f : rollFields(pkg).entrySet()) {
            boolean mandatory = flag(f.getValue(), "capture_mandatory");
            missing |= mandatory && !values.has(str(f.getValue(), "variable_name"));
            dialog.add(f.getKey(), tree(Json.map("label", str(f.getValue(), "capture_details_text"), "capture_mandatory", mandatory)));
        }
        dialog.addProperty("capture_details_text", str(pkg, "roll_dialog_text"));
        return missing ? dialog : null;
    }

    /** Roll and form number checked against the package's patterns and kept with the profile's exam details. */
    static Object rollNumber(QuizServer s, JsonObject user, QuizServer.Req req) {
        JsonObject pkg = find(s, "packages", "package_id", req.get("package_id"));
        if (pkg == null || rollFields(pkg).isEmpty()) {
            return Json.status("error", "This package doesn't ask for exam details");
        }
        Map<String, Object> out = Json.status("error", "Please check the details you entered");
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> f : rollFields(pkg).entrySet()) {
            String value = req.get(f.getKey());
            if (value.isEmpty() ? flag(f.getValue(), "capture_mandatory") : !value.matches(str(f.getValue(), "pattern"))) {
                out.put(f.getKey() + "_message", str(f.getValue(), "alert_msg"));
            } else if (!value.isEmpty()) {
                values.put(str(f.getValue(), "variable_name"), value);
            }
        }
        if (out.containsKey("roll_number_message") || out.containsKey("form_number_message")) {
            return out;
        }
        if (!user.has("exam_details")) {
            user.add("exam_details", new JsonObject());
        }
        JsonObject details = stored(user, str(pkg, "package_id"));
        values.forEach(details::addProperty);
        user.getAsJsonObject("exam_details").add(str(pkg, "package_id"), details);
        return Json.status("success", "Your exam details are saved");
    }

    /** The question paper as a small PDF: the test's name and its questions. */
    static Object paperPdf(QuizServer s, String testId) {
        JsonObject test = find(s, "tests", "test_id", testId);
        if (test == null || !flag(test, "pdf")) {
            return new QuizServer.Raw("text/plain", "No paper");
        }
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 40 800 Td 14 TL (" + pdfText(str(test, "test_name")) + ") Tj T* ");
        int n = 1;
        for (String qid : questionIds(test)) {
            JsonObject q = find(s, "questions", "id", qid);
            text.append("T* (").append(n++).append(". ").append(pdfText(str(q, "content"))).append(") Tj ");
            List<String> options = strings(q, "options");
            for (int i = 0; i < options.size(); i++) {
                text.append("T* (   (").append(i + 1).append(") ").append(pdfText(options.get(i))).append(") Tj ");
            }
        }
        text.append("ET");
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 5 0 R>>>>/Contents 4 0 R>>",
                "<</Length " + text.length() + ">>stream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return new QuizServer.Raw("application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String pdfText(String html) {
        return html.replaceAll("<[^>]*>", "").replace("&sup2;", "2").replace("&times;", "x").replace("&frac12;", "1/2")
                .replaceAll("&[a-z]+;", " ").replaceAll("[^\\x20-\\x7e]", "").replace("\\", "").replace("(", "\\(").replace(")", "\\)");
    }

    // ---- starting a test ----

    /** May the user take this test of this package now? null if so, else the reason. */
    static String refusal(QuizServer s, JsonObject user, JsonObject test) {
        if (test == null) {
            return "No such test";
        }
        JsonObject listed = test.has("version_of") ? find(s, "tests", "test_id", str(test, "version_of")) : test;
        JsonObject pkg = find(s, "packages", "package_id", str(listed, "package_id"));
        String id = str(pkg, "package_id");
        JsonObject order = partialOrder(user, id);
        boolean owned = "free".equals(str(pkg, "type")) || strings(user, "packages").contains(id)
                || strings(user, "partial_packages").contains(id) && !(order != null && before(str(order, "balance_due"), LocalDateTime.now()))
                && strings(pkg, "tests").indexOf(str(listed, "test_id")) < num(pkg, "partial_tests");
        if (!owned) {
            return "Buy " + str(pkg, "package_name") + " to take this test";
        }
        String status = status(s, user, listed);
        return status.equals("attempt") || status.equals("resume") ? null : "This test can't be started: " + statusText(s, listed, status);
    }

    static Object startTest(QuizServer s, JsonObject user, QuizServer.Req req) {
        LocalDateTime now = LocalDateTime.now();
        JsonObject quiz = null;
        JsonObject test;
        if (!req.get("quiz_id").isEmpty()) {
            quiz = find(s, "quizzes", "quiz_id", req.get("quiz_id"));
            if (quiz == null || !str(quiz, "user_id").equals(str(user, "user_id")) || "complete".equals(str(quiz, "status"))) {
                return Json.status("error", "This quiz is not available");
            }
            test = find(s, "tests", "test_id", str(quiz, "test_id"));
        } else {
            test = find(s, "tests", "test_id", req.get("test_id"));
            String refused = refusal(s, user, test);
            if (refused != null) {
                return Json.status("error", refused);
            }
        }
        JsonObject pkg = find(s, "packages", "package_id", str(test, "package_id"));
        List<String> languages = strings(test, "languages");
        String primary = test.has("primary_language") ? str(test, "primary_language") : "English";
        JsonObject t = new JsonObject();
        t.addProperty("test_id", quiz != null ? str(quiz, "quiz_id") : str(test, "test_id"));
        t.addProperty("test_type", quiz != null ? "pquiz" : "paper");
        if (quiz != null) {
            t.addProperty("paper_details", "2nd Attempt - " + str(test, "test_name"));
        }
        t.addProperty("test_name", str(test, "test_name"));
        t.addProperty("package_id", str(test, "package_id"));
        t.addProperty("package_name", str(pkg, "package_name"));
        List<String> ids = quiz != null ? strings(quiz, "questions") : questionIds(test);
        int duration = quiz != null ? ids.size() * 120 : num(test, "duration_sec");
        t.addProperty("test_instructions", instructions(s, ids, duration, "Hindi".equals(primary)));
        if (languages.contains("Hindi") && !"Hindi".equals(primary)) {
            t.add("test_instructions_other_language", tree(Json.map("Hindi", instructions(s, ids, duration, true))));
        }
        t.add("language", tree(languages));
        t.addProperty("primary_paper_language", primary);
        boolean aioot = flag(test, "is_aioot");
        t.addProperty("is_aioot", aioot);
        long untilStart = aioot ? java.time.Duration.between(now, LocalDateTime.parse(str(test, "starts_at"), TIME)).getSeconds() : 0;
        t.addProperty("countDownTimer", String.valueOf(Math.max(0, untilStart)));
        t.addProperty("startNCurrentTimeDifferenceInSec", Math.max(0, -untilStart));
        t.addProperty("autoSaveFrequency", "60");
        t.addProperty("enable_save", "yes");
        t.addProperty("calculator_allowed", false);
        t.addProperty("reason_capturing", "no");
        t.add("reason_capturing_options", new JsonObject());
        t.addProperty("zoom_level", 1.0);
        JsonObject survey = test.has("survey") ? test.getAsJsonObject("survey") : null;
        if (survey != null && quiz == null && surveyAnswer(s, user, str(test, "test_id")) == null) {
            t.addProperty("survey_title", str(survey, "title"));
            t.add("survey_data", survey.get("questions"));
            t.addProperty("survey_error", "Please answer every question of the survey");
            t.addProperty("survey_thanks_message", str(survey, "thanks"));
        }
        Map<String, Object> out = Json.map("status", "success");
        JsonObject saved = null;
        if (quiz == null && !req.get("resume_id").isEmpty()) {
            saved = find(s, "attempts", "save_id", req.get("resume_id"));
            if (saved == null || !str(saved, "user_id").equals(str(user, "user_id")) || !"resume".equals(str(saved, "status"))
                    || !str(saved, "test_id").equals(str(test, "test_id"))) {
                return Json.status("error", "This attempt can't be resumed");
            }
            out.put("resume_data", resumeData(saved));
        }
        t.addProperty("resume_id", saved == null ? "" : str(saved, "save_id"));
        out.put("test", t);
        out.put("paper", paper(s, test, quiz, primary, duration));
        return out;
    }

    static String instructions(QuizServer s, List<String> ids, int duration, boolean hindi) {
        int max = 0;
        TreeSet<String> negatives = new TreeSet<>();
        for (String id : ids) {
            JsonObject q = find(s, "questions", "id", id);
            max += Integer.parseInt(str(q, "marks"));
            if (!"0".equals(str(q, "neg_marks"))) {
                negatives.add(str(q, "neg_marks"));
            }
        }
        String neg = negatives.isEmpty() ? "0" : String.join(" / ", negatives);
        if (hindi) {
            return "<ul><li>इस टेस्ट में " + ids.size() + " प्रश्न हैं, कुल अंक " + max + "।</li><li>समय: " + duration / 60
                    + " मिनट। समय समाप्त होने पर टेस्ट अपने आप जमा हो जाएगा।</li><li>गलत उत्तर पर अंक: " + neg + "।</li></ul>";
        }
        return "<ul><li>This test has " + ids.size() + (ids.size() == 1 ? " question" : " questions") + " for " + max + " marks.</li><li>Time: " + duration / 60
                + " minutes. The test is submitted by itself when the time is over.</li><li>Marks for a wrong answer: "
                + neg + ". Unanswered questions get 0.</li></ul>";
    }

    static Map<String, Object> resumeData(JsonObject saved) {
        List<Object> questions = new ArrayList<>();
        JsonObject answers = saved.getAsJsonObject("answers");
        for (String id : answers.keySet()) {
            JsonObject a = answers.getAsJsonObject(id);
            questions.add(Json.map("id", id, "answer", str(a, "answer"), "marks", "", "time_taken", str(a, "time_taken"), "flag", str(a, "flag")));
        }
        List<Object> sections = new ArrayList<>();
        if (saved.has("section_times")) {
            for (Map.Entry<String, JsonElement> e : saved.getAsJsonObject("section_times").entrySet()) {
                sections.add(Json.map("name", e.getKey(), "time_taken", e.getValue().getAsString()));
            }
        }
        Map<String, Object> out = Json.map("ques_data", questions, "sec_data", sections,
                "meta_data", Json.map("time_taken", num(saved, "time_taken"), "curr_ques", str(saved, "curr_ques")));
        if (saved.has("default_language")) {
            out.put("default_language", str(saved, "default_language"));
        }
        return out;
    }

    /** Sections of one-question groups numbered through the paper (the question's sequence id). */
    static Map<String, Object> paper(QuizServer s, JsonObject test, JsonObject quiz, String primary, int duration) {
        Map<String, Object> sections = new LinkedHashMap<>();
        int seq = 0;
        for (JsonElement se : test.getAsJsonArray("sections")) {
            JsonObject section = se.getAsJsonObject();
            List<Object> groups = new ArrayList<>();
            int marks = 0;
            for (String qid : strings(section, "questions")) {
                if (quiz != null && !strings(quiz, "questions").contains(qid)) {
                    continue;
                }
                JsonObject q = find(s, "questions", "id", qid);
                String n = String.valueOf(++seq);
                marks += Integer.parseInt(str(q, "marks"));
                JsonObject translations = q.has("translations") ? q.getAsJsonObject("translations") : new JsonObject();
                JsonObject own = "English".equals(primary) ? q : translations.getAsJsonObject(primary);
                Map<String, Object> sub = Json.map("id", qid, "sequence_id", n, "is_mco", str(q, "answer").contains(",") ? "yes" : "no",
                        "marks", str(q, "marks"), "neg_marks", str(q, "neg_marks"), "sub_type", str(q, "sub_type"), "integer_length", 0,
                        "content", str(own, "content"), "options", own.get("options"), "is_extra_question", "no");
                JsonObject other = new JsonObject();
                for (String lang : strings(test, "languages")) {
                    if (!lang.equals(primary)) {
                        other.add(lang, "English".equals(lang) ? tree(Json.map("content", str(q, "content"), "options", q.get("options")))
                                : translations.get(lang));
                    }
                }
                if (other.size() > 0) {
                    sub.put("question_content_other_language", other);
                }
                groups.add(Json.map("id", "G" + n, "header", "", "content", "", "autoHeader", "", "num_ques", "1", "sequence_id", n,
                        "qdata", Json.map(n, Json.map("subquestion", List.of(sub)))));
            }
            if (!groups.isEmpty()) {
                sections.put("S" + (sections.size() + 1), Json.map("subsections", List.of(Json.map("section", str(section, "name"),
                        "sequence_id", ((Map<?, ?>) groups.get(0)).get("sequence_id"), "marks", String.valueOf(marks), "gdata", groups))));
            }
        }
        return Json.map("info", Json.map("time_duration", duration, "category", str(test, "paper_type")),
                "disable_auto_submit", flag(test, "disable_auto_submit") ? "yes" : "no", "sections", sections);
    }

    // ---- saving and submitting ----

    static Object saveOrSubmit(QuizServer s, JsonObject user, QuizServer.Req req) {
        JsonObject data = JsonParser.parseString(req.get("test_data")).getAsJsonObject().getAsJsonObject("test_data");
        boolean submit = "1".equals(req.get("submit_test"));
        String now = LocalDateTime.now().format(TIME);
        JsonObject answers = new JsonObject();
        JsonObject sectionTimes = new JsonObject();
        for (Map.Entry<String, JsonElement> se : data.getAsJsonObject("section").entrySet()) {
            JsonObject section = se.getValue().getAsJsonObject();
            sectionTimes.addProperty(str(section, "name"), str(section, "time_taken"));
            for (JsonElement g : section.getAsJsonArray("group_data")) {
                JsonObject q = g.getAsJsonObject().getAsJsonObject("ques_data");
                String answer = str(q, "answer");
                answers.add(str(q, "id"), tree(Json.map("answer", "0".equals(answer) ? "" : answer,
                        "flag", str(q, "flag"), "time_taken", str(q, "time_taken"))));
            }
        }
        JsonObject record;
        JsonObject test;
        if (data.has("quiz_id")) {
            record = find(s, "quizzes", "quiz_id", str(data, "quiz_id"));
            if (record == null || !str(record, "user_id").equals(str(user, "user_id")) || "complete".equals(str(record, "status"))) {
                return Json.status("error", "This quiz can't be saved");
            }
            test = find(s, "tests", "test_id", str(record, "test_id"));
        } else {
            test = find(s, "tests", "test_id", str(data, "paper_id"));
            record = find(s, "attempts", "save_id", req.get("save_id"));
            if (record == null) {
                String refused = refusal(s, user, test);
                if (refused != null) {
                    return Json.status("error", refused);
                }
                record = new JsonObject();
                record.addProperty("user_id", str(user, "user_id"));
                record.addProperty("test_id", str(test, "test_id"));
                record.addProperty("package_id", str(test, "package_id"));
                int n = list(s, "attempts").size() + 1;
                while (find(s, "attempts", "save_id", "A" + n) != null) {
                    n++;
                }
                record.addProperty("save_id", "A" + n);
                record.addProperty("started_at", now);
                list(s, "attempts").add(record);
            } else if (!str(record, "user_id").equals(str(user, "user_id")) || !"resume".equals(str(record, "status"))) {
                return Json.status("error", "This attempt is already submitted");
            }
        }
        record.addProperty("status", submit ? "complete" : "resume");
        record.add("answers", answers);
        record.addProperty("time_taken", Integer.parseInt(str(data, "time_taken")));
        record.addProperty("curr_ques", str(data, "curr_ques"));
        record.add("section_times", sectionTimes);
        if (data.has("default_language")) {
            record.addProperty("default_language", str(data, "default_language"));
        }
        if (!submit) {
            return Json.map("status", "success", "message", "Your test is saved", "save_id", str(record, "save_id"));
        }
        record.addProperty("submitted_at", now);
        Map<String, Object> score = score(s, data.has("quiz_id") ? strings(record, "questions") : questionIds(test), answers);
        record.addProperty("marks", (String) score.get("marks"));
        JsonObject pkg = find(s, "packages", "package_id", str(test, "package_id"));
        int incorrect = (Integer) score.get("incorrect");
        Map<String, Object> out = Json.map("status", "success", "test_name", str(test, "test_name"), "test_id", str(test, "test_id"),
                "package_id", str(test, "package_id"), "package_name", str(pkg, "package_name"), "test_type", "paper",
                "resume_id", str(record, "save_id"));
        out.putAll(score);
        out.put("incorrect", String.valueOf(incorrect));
        out.put("static_text", Json.map("heading", "Test submitted", "heading_msg", "You scored " + score.get("marks") + " out of "
                        + score.get("max_marks") + ": " + score.get("correct") + " correct, " + incorrect + " incorrect, "
                        + score.get("unattempted") + " unattempted.",
                "click_btn_text", "Incremental Analysis", "skip_btn_text", "Detailed Analysis",
                "click_btn_help_msg", "Mark which wrong answers were silly mistakes to see the score you could have got.",
                "show_incremental_analysis_btn", incorrect + (Integer) score.get("unattempted") > 0 ? 1 : 0));
        return out;
    }

    /** Marks of the answers: a correct answer gets the question's marks, a wrong one its negative marks. */
    static Map<String, Object> score(QuizServer s, Iterable<String> questionIds, JsonObject answers) {
        BigDecimal marks = BigDecimal.ZERO;
        int max = 0, correct = 0, incorrect = 0, unattempted = 0;
        for (String id : questionIds) {
            JsonObject q = find(s, "questions", "id", id);
            max += Integer.parseInt(str(q, "marks"));
            String answer = answers.has(id) ? str(answers.getAsJsonObject(id), "answer") : "";
            if (answer.isEmpty()) {
                unattempted++;
            } else if (sameAnswer(answer, str(q, "answer"), "numerical".equals(str(q, "sub_type")))) {
                correct++;
                marks = marks.add(new BigDecimal(str(q, "marks")));
            } else {
                incorrect++;
                marks = marks.add(new BigDecimal(str(q, "neg_marks")));
            }
        }
        return Json.map("marks", marks.stripTrailingZeros().toPlainString(), "max_marks", String.valueOf(max),
                "correct", correct, "incorrect", incorrect, "unattempted", unattempted);
    }

    static boolean sameAnswer(String given, String correct, boolean numerical) {
        if (numerical) {
            try {
                return new BigDecimal(given.trim()).compareTo(new BigDecimal(correct)) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        TreeSet<String> a = new TreeSet<>();
        for (String part : given.split(",")) {
            if (!part.trim().isEmpty() && !"0".equals(part.trim())) {
                a.add(part.trim());
            }
        }
        return a.equals(new TreeSet<>(List.of(correct.split(","))));
    }

    // ---- survey ----

    static JsonObject surveyAnswer(QuizServer s, JsonObject user, String testId) {
        for (JsonElement e : list(s, "survey_responses")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "user_id").equals(str(user, "user_id")) && str(r, "content_id").equals(testId)) {
                return r;
            }
        }
        return null;
    }

    /** Every survey question answered with one of its options. */
    static Object survey(QuizServer s, JsonObject user, QuizServer.Req req) {
        JsonObject test = find(s, "tests", "test_id", req.get("content_id"));
        if (test == null || !test.has("survey")) {
            return Json.status("error", "No survey for this test");
        }
        JsonObject response = JsonParser.parseString(req.get("survey_response")).getAsJsonObject();
        for (JsonElement q : test.getAsJsonObject("survey").getAsJsonArray("questions")) {
            String id = str(q.getAsJsonObject(), "id");
            if (!strings(q.getAsJsonObject(), "options").contains(str(response, id))) {
                return Json.status("error", "Please answer every question of the survey");
            }
        }
        list(s, "survey_responses").add(tree(Json.map("user_id", str(user, "user_id"), "content_id", req.get("content_id"),
                "package_id", req.get("package_id"), "response", response)));
        return Json.status("success", str(test.getAsJsonObject("survey"), "thanks"));
    }
}
