/*
 * Part of the quiz server replacement: the dashboard, its tiles, offers, subscriptions and rating.
 * The dashboard is built from the logged-in user's record (name, packages bought, partial
 * courses, offers and flags) and the packages in the seed data; the actions below change that
 * record, so the next dashboard shows the change.
 */
package quizserver;

import static quizserver.Json.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DashboardApi {

    /** Where the drill cards send their activation (the app posts to the base URL + this). */
    static final String DRILL_ACTIVATE_PATH = "/common/ajax-app-dashboard-v2/activate-drill-package";
    static final String DRILL_LEARN_MORE_PATH = "/institute/drill-tests/learn-more";

    static void register(QuizServer s) {
        s.on("/common/ajax-app-dashboard-v2/index-v2", req -> withUser(s, req, user -> dashboard(s, req, user)));
        s.on("/common/ajax-app-v2/update-user-last-login", req -> withUser(s, req, user -> {
            user.addProperty("last_login", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            return Json.status("success", "Last login updated");
        }));
        s.on("/common/ajax-app-dashboard-v2/whatsapp-subcription", req -> withUser(s, req, user -> {
            String method = req.get("method");
            if (!method.equals("OPT_IN") && !method.equals("OPT_OUT")) {
                return Json.status("error", "Unknown subscription method");
            }
            user.addProperty("whatsapp_opt_in", method.equals("OPT_IN"));
            return Json.status("success", method.equals("OPT_IN")
                    ? "You will now get updates on WhatsApp" : "You will no longer get updates on WhatsApp");
        }));
        s.on("/common/ajax-app-v2/update-user-as-tallentex", req -> withUser(s, req, user -> {
            user.addProperty("user_type", "tallentex_user");
            addPackage(user, texts(s).get("tallentex_package_id").getAsString());
            return Json.status("success", "You are subscribed to TALLENTEX practice tests");
        }));
        s.on("/common/ajax-app-tallentex/activate-tallentex-foc-data", req -> withUser(s, req, user -> activateTallentexFoc(s, req, user)));
        s.on("/common/ajax-app-my-packages-v2/update-state-ntse", req -> withUser(s, req, user -> updateStateNtse(s, req, user)));
        s.on("/common/ajax-app-my-packages-v2/save-review", req -> withUser(s, req, user -> {
            String reviewed = req.get("reviewed");
            if (!Arrays.asList("yes", "no", "never").contains(reviewed)) {
                return Json.status("error", "Unknown review answer");
            }
            user.addProperty("rate_status", reviewed);
            user.addProperty("rate_answered_at_tests", completedTests(s, user));
            return Json.status("success", "Thank you");
        }));
        s.on(DRILL_ACTIVATE_PATH, req -> withUser(s, req, user -> activateDrill(s, req, user)));
        s.on(DRILL_LEARN_MORE_PATH, req -> {
            JsonObject pkg = pkg(s, req.get("package_id"));
            if (pkg == null || !pkg.has("drill_details")) {
                return new QuizServer.Raw("text/html; charset=utf-8", "<html><body><p>No such drill series.</p></body></html>");
            }
            return new QuizServer.Raw("text/html; charset=utf-8", "<html><body><h3>" + str(pkg, "package_name")
                    + "</h3>" + str(pkg, "drill_details") + "<p>" + str(pkg, "learn_more") + "</p></body></html>");
        });
    }

    interface UserAction {
        Object run(JsonObject user) throws Exception;
    }

    /** Runs the action for the session's user; an unknown or empty token answers failure. */
    static Object withUser(QuizServer s, QuizServer.Req req, UserAction action) throws Exception {
        JsonObject user = Users.byToken(s, req.get("authtoken"));
        return user == null ? Json.status("failure", "Your session has expired, please login again") : action.run(user);
    }

    static Object dashboard(QuizServer s, QuizServer.Req req, JsonObject user) {
        JsonObject texts = texts(s);
        JsonObject app = s.db.getAsJsonObject("app");
        Map<String, Object> out = Json.status("success", "");
        List<JsonObject> owned = new ArrayList<>();
        for (String id : list(user, "packages")) {
            if (pkg(s, id) != null) {
                owned.add(pkg(s, id));
            }
        }
        boolean paid = false;
        List<String> enrolled = new ArrayList<>();
        for (JsonObject p : owned) {
            if ("paid".equals(str(p, "type"))) {
                enrolled.add(str(p, "package_name"));
                paid = true;
            }
        }
        out.put("name", (str(user, "real_fname") + " " + str(user, "real_lname")).trim());
        out.put("user_info", Json.map("email", str(user, "email"), "mobile_number", str(user, "mobile_number"),
                "mobile_code", str(user, "mobile_code")));
        // The picture is the student's photo uploaded with the documents (StoreApi), if any.
        JsonObject photo = user.has("documents") ? user.getAsJsonObject("documents").getAsJsonObject("image") : null;
        out.put("profile_image", photo != null && photo.has("file") ? s.baseUrl() + "/common/ajax-app-my-orders/document-image?user="
                + str(user, "user_id") + "&doc=image&v=" + str(photo, "uploaded").replaceAll("[^0-9]", "") : "");
        out.put("user_type", str(user, "user_type"));
        out.put("paid_user", paid);
        out.put("courses_enrolled", enrolled);
        out.put("share_text", str(texts, "share_text"));
        out.put("rate_title", str(texts, "rate_title"));
        out.put("rate_sub_title", str(texts, "rate_sub_title"));
        out.put("term_condition_url", str(app, "tc_url"));
        out.put("email_verification_required", !str(user, "email").isEmpty() && !"1".equals(str(user, "e_verify")) ? "yes" : "no");
        out.put("enable_whatsapp_subscription", flag(user, "whatsapp_opt_in") ? "no" : "yes");
        out.put("show_whatsapp", true);
        out.put("dnd_sms", flag(user, "dnd_sms"));

        Map<String, Object> menu = new LinkedHashMap<>();
        menu.put("sample_test", 1);
        menu.put("my_package", owned.isEmpty() && list(user, "partial_packages").isEmpty() ? 0 : 1);
        menu.put("edustore", 1);
        menu.put("revision_list", 1);
        menu.put("bookmark_list", 1);
        menu.put("test_schedule", paid ? 1 : 0);
        menu.put("my_test_report", paid ? 1 : 0);
        menu.put("syllabus_meter", paid ? 1 : 0);
        menu.put("learning_index", paid ? 1 : 0);
        menu.put("doubt_query", 1); // "My Queries" opens the call-back request (ActivationApi)
        out.put("menu_grid_list", menu);
        boolean tallentexUser = "tallentex_user".equals(str(user, "user_type"));
        out.put("show_ccp", app.get("show_ccp").getAsBoolean() && !flag(user, "classroom_student"));
        out.put("ccp_text", str(app, "ccp_new_text"));
        out.put("show_tallentex", app.get("show_tallentex").getAsBoolean() && !tallentexUser);
        out.put("tallentex_text", str(app, "tallentex_new_text"));
        out.put("show_tallentex_strip", flag(user, "tallentex_eligible") ? 1 : 0);
        out.put("tallentex_strip_msg", str(texts, tallentexUser ? "tallentex_strip_subscribed" : "tallentex_strip"));
        out.put("tallentex_popup_title", str(texts, "tallentex_popup_title"));
        out.put("tallentex_popup_message", str(texts, "tallentex_popup_message"));

        // Offers: partly bought courses (upgrade), the first-visit nurture offer, a package just
        // assigned (congrats, shown once), free TALLENTEX packages, the NTSE state choice, drills.
        List<Object> partial = new ArrayList<>();
        for (String id : list(user, "partial_packages")) {
            JsonObject p = pkg(s, id);
            if (p != null && !owned.contains(p)) {
                partial.add(Json.map("id", StoreApi.pid(p), "package_name", str(p, "package_name"), "price", "\u20B9 " + str(p, "price_inr")));
            }
        }
        out.put("courses_partially_enrolled", partial);
        out.put("profile_complete", flag(user, "profile_update_required"));
        out.put("is_doc_required", flag(user, "is_doc_required"));
        out.put("doc_required_message", str(texts, "doc_required_message"));
        List<Object> nurture = new ArrayList<>();
        for (String id : list(user, "nurture_packages")) {
            JsonObject p = pkg(s, id);
            if (p != null && !owned.contains(p) && !list(user, "cart").contains(id)) {
                nurture.add(Json.map("id", StoreApi.pid(p), "package_name", str(p, "package_name")));
            }
        }
        out.put("show_nurture_popup", nurture.isEmpty() ? 0 : 1);
        out.put("nurture_popup_text", str(texts, "nurture_popup_text"));
        out.put("nurture_popup_list", nurture);
        JsonObject assigned = pkg(s, str(user, "congrats_pending"));
        out.put("partial_package_assigned", assigned != null);
        out.put("drill_package_assigned", assigned != null && "drill".equals(str(assigned, "type")));
        if (assigned != null) {
            out.put("partial_package_assigned_messages", congrats(texts, assigned));
            user.remove("congrats_pending");
        }
        Object foc = tallentexFoc(s, user);
        if (foc != null) {
            out.put("tallentex_popup_listing_data", foc);
        }
        JsonObject wrapper = null;
        for (JsonObject p : owned) {
            if (p.has("leaf_packages")) {
                wrapper = p;
            }
        }
        out.put("is_leaf_available", wrapper != null ? "true" : "false");
        if (wrapper != null) {
            List<Object> leaves = new ArrayList<>();
            for (String id : list(wrapper, "leaf_packages")) {
                JsonObject leaf = pkg(s, id);
                leaves.add(Json.map("id", id, "package_name", str(leaf, "package_name"),
                        "package_sort_name", str(leaf, "package_sort_name"), "package_img", ""));
            }
            out.put("wrapper_package_detail", Json.map("package_id", str(wrapper, "package_id"),
                    "order_id", orderOf(s, user, str(wrapper, "package_id")), "leaf_packages", leaves));
        }
        if (flag(user, "drill_offer")) {
            List<Object> drills = new ArrayList<>();
            for (JsonElement e : s.db.getAsJsonArray("packages")) {
                JsonObject p = e.getAsJsonObject();
                if ("drill".equals(str(p, "type"))) {
                    boolean active = list(user, "packages").contains(str(p, "package_id"));
                    drills.add(Json.map("id", str(p, "package_id"), "type", "drill",
                            "domain_name", str(p, "package_sort_name"), "package_details", str(p, "drill_details"),
                            "is_activated", active ? "yes" : "no",
                            "activate_button_text", active ? "Go to Tests" : "Activate Free",
                            "activate_button_url", DRILL_ACTIVATE_PATH,
                            "learnmore_button_text", "Learn More",
                            "learnmore_button_url", DRILL_LEARN_MORE_PATH + "?package_id=" + str(p, "package_id")));
                }
            }
            out.put("drill_test_series_data", drills);
        }
        String version = req.get("app_version");
        out.put("isUpdateAvailable", AppApi.compareVersions(version, str(app, "latest_version")) < 0);
        out.put("isUpdateRequired", AppApi.compareVersions(version, str(app, "min_version")) < 0);
        out.put("appUpdateTitle", str(app, "update_title"));
        out.put("appUpdateMessage", str(app, "update_message"));
        return out;
    }

    static Map<String, Object> congrats(JsonObject texts, JsonObject pkg) {
        int tests = pkg.has("tests") ? pkg.getAsJsonArray("tests").size() : 0;
        return Json.map("main_text", "You now have access to <b>" + str(pkg, "package_name") + "</b>",
                "sub_text", tests + " test(s) are ready for you in My Package(s)",
                "banner_text", str(texts, "congrats_banner"), "button_text", "Go to Tests",
                "first_package", str(pkg, "package_id"));
    }

    /** The free TALLENTEX packages on offer to the user, or null once chosen (or none offered). */
    static Object tallentexFoc(QuizServer s, JsonObject user) {
        List<String> offer = list(user, "tallentex_foc_offer");
        if (offer.isEmpty() || flag(user, "tallentex_foc_activated")) {
            return null;
        }
        JsonObject texts = texts(s);
        List<Object> packages = new ArrayList<>();
        for (String id : offer) {
            packages.add(Json.map("id", id, "package_name", str(pkg(s, id), "package_name")));
        }
        return Json.map("button_text", "Continue", "custom_text", str(texts, "tallentex_foc_text"),
                "custom_sub_text", str(texts, "tallentex_foc_sub_text"), "notes", str(texts, "tallentex_foc_notes"),
                "allowed_package_options", texts.get("tallentex_foc_allowed").getAsInt(), "packages", packages);
    }

    static Object activateTallentexFoc(QuizServer s, QuizServer.Req req, JsonObject user) {
        if (tallentexFoc(s, user) == null) {
            return Json.status("error", "You have already chosen your free TALLENTEX packages");
        }
        List<String> ids = new ArrayList<>();
        for (String id : req.get("package_ids").split(",")) {
            if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        int allowed = texts(s).get("tallentex_foc_allowed").getAsInt();
        if (ids.isEmpty() || !list(user, "tallentex_foc_offer").containsAll(ids)) {
            return Json.status("error", "Please choose from the packages offered");
        }
        if (allowed != -1 && ids.size() > allowed) {
            return Json.status("error", "You can choose at most " + allowed + " package(s)");
        }
        for (String id : ids) {
            addPackage(user, id);
        }
        user.addProperty("tallentex_foc_activated", true);
        return Json.status("success", ids.size() + " free TALLENTEX package(s) activated");
    }

    static Object updateStateNtse(QuizServer s, QuizServer.Req req, JsonObject user) {
        String wrapperId = req.get("oldWrapperID");
        JsonObject wrapper = pkg(s, wrapperId);
        if (wrapper == null || !wrapper.has("leaf_packages") || !list(user, "packages").contains(wrapperId)) {
            return Json.status("error", "No state choice is pending for this package");
        }
        String leafId = req.get("newPackageId");
        if (!list(wrapper, "leaf_packages").contains(leafId)) {
            return Json.status("error", "Please select your state");
        }
        if (!req.get("order_id").equals(orderOf(s, user, wrapperId))) {
            return Json.status("error", "Order not found");
        }
        JsonArray packages = user.getAsJsonArray("packages");
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).getAsString().equals(wrapperId)) {
                packages.set(i, new com.google.gson.JsonPrimitive(leafId));
            }
        }
        return Json.status("success", str(pkg(s, leafId), "package_sort_name") + " is now in My Package(s)");
    }

    static Object activateDrill(QuizServer s, QuizServer.Req req, JsonObject user) {
        JsonObject drill = pkg(s, req.get("package_id"));
        if (drill == null || !"drill".equals(str(drill, "type")) || !flag(user, "drill_offer")) {
            return Json.status("error", "This drill series is not available for you");
        }
        if (list(user, "packages").contains(str(drill, "package_id"))) {
            return Json.status("error", "This drill series is already active");
        }
        addPackage(user, str(drill, "package_id"));
        Map<String, Object> out = Json.status("success", "Activated");
        Map<String, Object> data = congrats(texts(s), drill);
        data.put("package_id", str(drill, "package_id"));
        out.put("data", data);
        return out;
    }

    /** The id of the user's paid order that bought this package, or "". */
    static String orderOf(QuizServer s, JsonObject user, String packageId) {
        if (s.db.has("orders")) {
            for (JsonElement e : s.db.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "user_id").equals(str(user, "user_id")) && list(o, "packages").contains(packageId)
                        && "success".equals(str(o, "status"))) {
                    return str(o, "order_id");
                }
            }
        }
        return "";
    }

    /** Tests the user has submitted: the rate prompt comes after a few of them. */
    static int completedTests(QuizServer s, JsonObject user) {
        int n = 0;
        if (s.db.has("attempts")) {
            for (JsonElement e : s.db.getAsJsonArray("attempts")) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "user_id").equals(str(user, "user_id")) && "complete".equals(str(a, "status"))) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * The "review_popup" value for lists the app shows the rate dialog on: "yes" once the user has
     * completed three tests since last answering (and not for "yes" or "never").
     */
    static String reviewPopup(QuizServer s, JsonObject user) {
        String status = str(user, "rate_status");
        if (status.equals("yes") || status.equals("never")) {
            return "no";
        }
        int since = completedTests(s, user) - (user.has("rate_answered_at_tests") ? user.get("rate_answered_at_tests").getAsInt() : 0);
        return since >= 3 ? "yes" : "no";
    }

    static JsonObject texts(QuizServer s) {
        return s.db.getAsJsonObject("dashboard");
    }

    static JsonObject pkg(QuizServer s, String id) {
        for (JsonElement e : s.db.getAsJsonArray("packages")) {
            if (e.getAsJsonObject().get("package_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static void addPackage(JsonObject user, String id) {
        if (!user.has("packages")) {
            user.add("packages", new JsonArray());
        }
        if (!list(user, "packages").contains(id)) {
            user.getAsJsonArray("packages").add(id);
        }
    }

    static List<String> list(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }
}
