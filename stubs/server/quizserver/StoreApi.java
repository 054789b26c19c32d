/*
 * Part of the quiz server replacement: store, cart, scholarships, checkout, payment, orders and documents.
 * Store products are the priced packages of the data that have a "store" entry; a wrapper's leaf
 * packages sell at the wrapper's price. The app knows a product by the digits of its package id
 * ("P200" is product 200: checkout keeps discounts in an int-keyed map); every endpoint takes
 * either form and answers the digits. Each user's cart ("cart", package ids) and documents
 * ("documents") live on the user, orders in "orders". The payment page is a billing stand-in:
 * it always answers unpaid, so orders stay pending or failed and bought packages don't change.
 */
package quizserver;

import static quizserver.Json.str;
import static quizserver.Json.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the store, cart, discount-code, checkout, order and document endpoints over the JSON data
 * in s.db and on each user object, changing both in place. The endpoints registered through on
 * resolve the user from authtoken before the handler runs, while the schedule-pdf, pay,
 * payment-status, print and document-image endpoints take no token. Package ids pass through pkg
 * and resolve, and every price is read from the base package (the wrapper, else the package
 * itself) by price, which product, discounts, checkout and packageInfo all reuse. Checkout names
 * each order OT, then yyMMdd, then the first unused counter from 1, padded to two digits.
 */
class StoreApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy");
    static final List<String> MODES = Arrays.asList("CC", "DC", "NB", "Wallet");
    /** The three documents: key in the data and answers, upload field, name shown. */
    static final String[][] DOCS = {{"image", "studentImage-input", "photo"},
            {"s_sign", "studentSignature-input", "signature"}, {"f_sign", "guardianSignature-input", "guardian's signature"}};

    static void register(QuizServer s) {
        on(s, "/common/ajax-app-edu-store/index-v2", (req, user) -> store(s, user));
        on(s, "/common/ajax-app-cart", (req, user) -> cart(s, user, req));
        on(s, "/common/ajax-app-cart/add-product-after-remove", (req, user) -> swap(s, user, req));
        on(s, "/common/ajax-app-scholarship/", (req, user) -> scholarships(s, user, req));
        on(s, "/common/ajax-app-checkout/get-Package-Info-At-Checkout", (req, user) -> checkoutInfo(s, user, req));
        on(s, "/common/ajax-app-edu-store/apply-discount-code-v2", (req, user) -> applyCode(s, user, req));
        on(s, "/common/ajax-app-checkout/index-v2", (req, user) -> checkout(s, user, req));
        on(s, "/common/ajax-app-checkout/partial-payment", (req, user) -> packageInfo(s, user, req));
        on(s, "/common/ajax-app-my-orders", (req, user) -> orders(s, user));
        on(s, "/common/ajax-app-my-orders/get-status-for-upload-documents", (req, user) -> documents(s, user));
        on(s, "/common/ajax-app-my-orders/upload", (req, user) -> upload(user, req));
        on(s, "/common/ajax-app-my-orders/re-submit-previous-documents", (req, user) -> resubmit(user, req));
        s.on("/common/ajax-app-edu-store/schedule-pdf", req -> schedulePdf(s, req));
        s.on("/common/ajax-app-checkout/pay", req -> pay(s, req));
        s.on("/common/ajax-app-checkout/payment-status", req -> {
            JsonObject order = order(s, req.get("txn"));
            return new QuizServer.Raw("text/html; charset=utf-8", "<html><body><h3>Payment not completed</h3><p>Order "
                    + str(order, "order_id") + " of Rs. " + str(order, "amount_inr") + " was not paid. No money has been taken.</p></body></html>");
        });
        s.on("/common/ajax-app-my-orders/print", req -> print(s, req));
        s.on("/common/ajax-app-my-orders/document-image", req -> {
            JsonObject doc = docs(Users.byId(s, req.get("user"))).getAsJsonObject(req.get("doc"));
            return new QuizServer.Raw("image/jpeg", Base64.getDecoder().decode(str(doc, "file")));
        });
    }

    interface Endpoint {
        Object handle(QuizServer.Req req, JsonObject user) throws Exception;
    }

    /** An endpoint that needs a session: an unknown or empty token answers failure. */
    static void on(QuizServer s, String path, Endpoint endpoint) {
        s.on(path, req -> {
            JsonObject user = Users.byToken(s, req.get("authtoken"));
            return user == null ? Json.status("failure", "Your session has expired. Please log in again.") : endpoint.handle(req, user);
        });
    }

    // ---- products and prices

    static List<JsonObject> all(QuizServer s, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (s.db.has(key)) {
            for (JsonElement e : s.db.getAsJsonArray(key)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The package of "P200" or "200", or null. */
    static JsonObject pkg(QuizServer s, String id) {
        String key = id.trim().matches("[0-9]+") ? "P" + id.trim() : id.trim();
        for (JsonObject p : all(s, "packages")) {
            if (str(p, "package_id").equalsIgnoreCase(key)) {
                return p;
            }
        }
        return null;
    }

    static String pid(JsonObject pkg) {
        return str(pkg, "package_id").substring(1);
    }

    static JsonObject wrapperOf(QuizServer s, JsonObject pkg) {
        for (JsonObject p : all(s, "packages")) {
            if (strings(p, "leaf_packages").contains(str(pkg, "package_id"))) {
                return p;
            }
        }
        return null;
    }

    /** The package that carries the store data and price: the wrapper of a leaf, else itself. */
    static JsonObject base(QuizServer s, JsonObject pkg) {
        JsonObject wrapper = wrapperOf(s, pkg);
        return wrapper != null ? wrapper : pkg;
    }

    /** Sold packages (and leaves of sold wrappers) among the given ids, each once, in order. */
    static List<JsonObject> resolve(QuizServer s, String ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject p = id.trim().isEmpty() ? null : pkg(s, id);
            if (p != null && base(s, p).has("store") && !out.contains(p)) {
                out.add(p);
            }
        }
        return out;
    }

    static boolean owned(QuizServer s, JsonObject user, JsonObject pkg) {
        List<String> packages = strings(user, "packages");
        for (String leaf : strings(pkg, "leaf_packages")) {
            if (packages.contains(leaf)) {
                return true;
            }
        }
        return packages.contains(str(pkg, "package_id")) || packages.contains(str(wrapperOf(s, pkg), "package_id"));
    }

    /** The unpaid balance ("partial_orders" of the user) of a part-paid package or of an order id, or null. */
    static JsonObject partialOrder(JsonObject user, String packageId) {
        for (JsonElement e : user.has("partial_orders") ? user.getAsJsonArray("partial_orders") : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "package_id").equals(packageId) || str(o, "order_id").equalsIgnoreCase(packageId)) {
                return o;
            }
        }
        return null;
    }

    /** Price {INR, USD} the user pays: the balance of a part-paid package, else the full price. */
    static double[] price(QuizServer s, JsonObject user, JsonObject pkg) {
        JsonObject b = base(s, pkg);
        double inr = Double.parseDouble(str(b, "price_inr"));
        double usd = Double.parseDouble(str(b, "price_usd"));
        JsonObject partial = user == null ? null : partialOrder(user, str(pkg, "package_id"));
        if (partial != null) {
            double balance = Double.parseDouble(str(partial, "balance"));
            return new double[]{balance, Math.round(usd * balance / inr)};
        }
        return new double[]{inr, usd};
    }

    /** Rupees or dollars as shown: "4999", "7198.40". */
    static String money(double value) {
        BigDecimal amount = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
        return amount.signum() == 0 || amount.stripTrailingZeros().scale() <= 0 ? amount.setScale(0).toPlainString() : amount.toPlainString();
    }

    static List<Object> prices(double[] price) {
        return Arrays.asList(Json.map("type", "INR", "product_mrp", money(price[0]), "pricing", ""),
                Json.map("type", "USD", "product_mrp", money(price[1]), "pricing", ""));
    }

    /** A product as the store, checkout and scholarship screens read it (EduStoreData). */
    static Map<String, Object> product(QuizServer s, JsonObject user, JsonObject pkg) {
        JsonObject b = base(s, pkg);
        JsonObject st = b.getAsJsonObject("store");
        double[] price = price(s, user, pkg);
        List<Object> schedule = schedule(s, b);
        int tests = strings(b, "tests").size();
        Map<String, Object> out = Json.map("id", pid(pkg), "product_name", str(pkg, "package_name"), "product_img", "",
                "product_mrp", money(price[0]), "product_price", prices(price),
                "category", pkg.has("leaf_packages") ? "wrapper" : "package", "description", str(st, "description"),
                "noOfTests", tests > 0 ? tests + " tests" : "", "totalTest", tests > 0 ? String.valueOf(tests) : "",
                "valid_for", str(st, "valid_for"), "eligibility", str(st, "eligibility"), "medium", str(st, "medium"),
                "cart_enable", "1", "discount_code_available", codesFor(s, b).isEmpty() ? "0" : "1",
                "document_deadline_days", st.has("document_days") ? st.get("document_days").getAsInt() : 0,
                "content_data", schedule, "schedule_pdf", schedule.isEmpty() ? "" : "/common/ajax-app-edu-store/schedule-pdf?package_id=" + pid(b));
        if (pkg.has("leaf_packages")) {
            List<Object> leaves = new ArrayList<>();
            for (String id : strings(pkg, "leaf_packages")) {
                JsonObject leaf = pkg(s, id);
                leaves.add(Json.map("id", pid(leaf), "package_name", str(leaf, "package_name"), "package_sort_name",
                        str(leaf, "package_sort_name"), "type_detail", str(st, "child_type"), "course_syllabus", "",
                        "allowd_classes", "", "schedule_pdf", ""));
            }
            out.put("leaf_packages", leaves);
            out.put("wrapper_package_child_type", str(st, "child_type"));
            out.put("wrapper_package_popup_title", str(st, "popup_title"));
        }
        return out;
    }

    /** The package's tests with their windows ("test_windows"), as the schedule list reads them. */
    static List<Object> schedule(QuizServer s, JsonObject pkg) {
        List<Object> out = new ArrayList<>();
        JsonObject windows = s.db.has("test_windows") ? s.db.getAsJsonObject("test_windows") : new JsonObject();
        String now = LocalDateTime.now().format(TIME);
        for (String testId : strings(pkg, "tests")) {
            if (!windows.has(testId)) {
                continue;
            }
            JsonObject w = windows.getAsJsonObject(testId);
            String state = now.compareTo(str(w, "enable_on")) < 0 ? "Upcoming" : now.compareTo(str(w, "valid_for")) > 0 ? "Closed" : "Open";
            JsonObject test = null;
            for (JsonObject t : all(s, "tests")) {
                test = str(t, "test_id").equals(testId) ? t : test;
            }
            out.add(Json.map("test_name", str(test, "test_name"), "test_pattern", str(w, "test_pattern"),
                    "enable_on", str(w, "enable_on"), "valid_for", str(w, "valid_for"), "availability_status", state,
                    "show_analysis", "no", "server_time", now, "is_aioot", "no"));
        }
        return out;
    }

    static Object schedulePdf(QuizServer s, QuizServer.Req req) {
        JsonObject pkg = pkg(s, req.get("package_id"));
        if (pkg == null) {
            return Json.status("error", "No schedule for this package");
        }
        if ("json".equals(req.get("response_type"))) {
            Map<String, Object> out = Json.status("true", "");
            out.put("pdf", host(s) + "/common/ajax-app-edu-store/schedule-pdf?package_id=" + pid(pkg));
            return out;
        }
        List<String> lines = new ArrayList<>(Arrays.asList(str(pkg, "package_name"), "Test schedule", ""));
        for (Object o : schedule(s, pkg)) {
            Map<?, ?> test = (Map<?, ?>) o;
            lines.add(test.get("test_name") + ": " + test.get("enable_on") + " to " + test.get("valid_for") + " (" + test.get("test_pattern") + ")");
        }
        return new QuizServer.Raw("application/pdf", pdf(lines));
    }

    /** The server's address as the app's links carry it: the app puts https:// in front. */
    static String host(QuizServer s) {
        return s.baseUrl().replaceFirst("^https?://", "");
    }

    // ---- store and cart

    static JsonArray cartOf(JsonObject user) {
        if (!user.has("cart")) {
            user.add("cart", new JsonArray());
        }
        return user.getAsJsonArray("cart");
    }

    static List<String> cartIds(QuizServer s, JsonObject user) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : cartOf(user)) {
            out.add(pid(pkg(s, e.getAsString())));
        }
        return out;
    }

    static Object store(QuizServer s, JsonObject user) {
        Map<String, List<Object>> byCategory = new LinkedHashMap<>();
        for (JsonObject p : all(s, "packages")) {
            if (p.has("store")) {
                byCategory.computeIfAbsent(str(p, "category"), k -> new ArrayList<>()).add(product(s, user, p));
            }
        }
        List<Object> groups = new ArrayList<>();
        byCategory.forEach((category, products) -> groups.add(Json.map("category", category, "products", products)));
        return Json.map("status", "success", "categoryWisePackageList", groups, "cart_package_ids", cartIds(s, user),
                "category_list", new ArrayList<>(byCategory.keySet()), "cart_details", cartDetails(s, resolve(s, String.join(",", cartIds(s, user)))));
    }

    /** Puts a package in the cart; the reason when it can't. */
    static String add(QuizServer s, JsonObject user, JsonObject pkg) {
        if (owned(s, user, pkg)) {
            return "You have already bought " + str(pkg, "package_name") + ".";
        }
        JsonObject wrapper = wrapperOf(s, pkg);
        for (String id : strings(user, "cart")) {
            if (wrapper != null && !id.equals(str(pkg, "package_id")) && strings(wrapper, "leaf_packages").contains(id)) {
                return "Only one " + str(wrapper.getAsJsonObject("store"), "child_type").toLowerCase() + " of " + str(wrapper, "package_sort_name")
                        + " can be bought: remove " + str(pkg(s, id), "package_sort_name") + " from your cart first.";
            }
        }
        if (!strings(user, "cart").contains(str(pkg, "package_id"))) {
            cartOf(user).add(str(pkg, "package_id"));
        }
        return null;
    }

    static Object cart(QuizServer s, JsonObject user, QuizServer.Req req) {
        List<JsonObject> packages = resolve(s, req.get("package_id"));
        if (packages.isEmpty()) {
            return cartAnswer(s, user, "error", "This package is not sold in the store.");
        }
        if ("Remove".equalsIgnoreCase(req.get("status"))) {
            for (JsonObject p : packages) {
                cartOf(user).remove(new com.google.gson.JsonPrimitive(str(p, "package_id")));
            }
            return cartAnswer(s, user, "success", "Removed from your cart.");
        }
        List<String> refused = new ArrayList<>();
        for (JsonObject p : packages) {
            String reason = add(s, user, p);
            if (reason != null) {
                refused.add(reason);
            }
        }
        return refused.size() == packages.size() ? cartAnswer(s, user, "error", String.join(" ", refused))
                : cartAnswer(s, user, "success", refused.isEmpty() ? "Added to your cart." : String.join(" ", refused));
    }

    static Object swap(QuizServer s, JsonObject user, QuizServer.Req req) {
        JsonObject out = pkg(s, req.get("remove_id"));
        JsonObject in = pkg(s, req.get("add_id"));
        if (out == null || in == null) {
            return cartAnswer(s, user, "error", "This package is not sold in the store.");
        }
        JsonArray before = cartOf(user).deepCopy();
        cartOf(user).remove(new com.google.gson.JsonPrimitive(str(out, "package_id")));
        String reason = add(s, user, in);
        if (reason != null) {
            user.add("cart", before);
            return cartAnswer(s, user, "error", reason);
        }
        return cartAnswer(s, user, "success", str(out, "package_sort_name") + " replaced by " + str(in, "package_sort_name") + " in your cart.");
    }

    static Object cartAnswer(QuizServer s, JsonObject user, String status, String message) {
        Map<String, Object> out = Json.status(status, message);
        out.put("cart_package_ids", cartIds(s, user));
        return out;
    }

    // ---- codes, checkout and payment

    static boolean expired(JsonObject code) {
        return LocalDate.parse(str(code, "valid_till")).isBefore(LocalDate.now());
    }

    static List<JsonObject> codesFor(QuizServer s, JsonObject basePackage) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : all(s, "discount_codes")) {
            if (!expired(c) && strings(c, "packages").contains(str(basePackage, "package_id"))) {
                out.add(c);
            }
        }
        return out;
    }

    static Object cartDetails(QuizServer s, List<JsonObject> packages) {
        boolean codes = false;
        for (JsonObject p : packages) {
            codes |= !codesFor(s, base(s, p)).isEmpty();
        }
        return Json.map("scholarship_code", Json.map("show", codes ? "1" : "0", "label", "Discount or scholarship code"));
    }

    static Object scholarships(QuizServer s, JsonObject user, QuizServer.Req req) {
        List<Object> codes = new ArrayList<>();
        for (JsonObject c : all(s, "discount_codes")) {
            boolean fits = false;
            for (JsonObject p : resolve(s, req.get("package_ids"))) {
                fits |= strings(c, "packages").contains(str(base(s, p), "package_id"));
            }
            if (fits && !expired(c)) {
                codes.add(Json.map("code", str(c, "code"), "title", str(c, "title"), "description", str(c, "description"),
                        "valid_till", LocalDate.parse(str(c, "valid_till")).format(SHOWN)));
            }
        }
        return Json.map("status", "success", "codes_data", Json.map("codes", codes), "terms-and-conditions", str(s.db, "scholarship_terms"));
    }

    static Object checkoutInfo(QuizServer s, JsonObject user, QuizServer.Req req) {
        List<JsonObject> packages = resolve(s, req.get("package_ids"));
        List<Object> data = new ArrayList<>();
        for (JsonObject p : packages) {
            data.add(product(s, user, p));
        }
        return Json.map("status", "success", "data", data, "cart_details", cartDetails(s, packages));
    }

    /** Discount {INR, USD} per package of the code, or the reason it can't be used. */
    static Object discounts(QuizServer s, JsonObject user, String codeText, List<JsonObject> packages) {
        JsonObject code = null;
        for (JsonObject c : all(s, "discount_codes")) {
            code = str(c, "code").equalsIgnoreCase(codeText.trim()) ? c : code;
        }
        if (code == null) {
            return "Invalid code " + codeText.trim() + ".";
        }
        if (expired(code)) {
            return "Code " + str(code, "code") + " expired on " + LocalDate.parse(str(code, "valid_till")).format(SHOWN) + ".";
        }
        Map<JsonObject, double[]> out = new LinkedHashMap<>();
        for (JsonObject p : packages) {
            if (strings(code, "packages").contains(str(base(s, p), "package_id"))) {
                double[] price = price(s, user, p);
                out.put(p, code.has("percent_off")
                        ? new double[]{price[0] * code.get("percent_off").getAsDouble() / 100, price[1] * code.get("percent_off").getAsDouble() / 100}
                        : new double[]{Math.min(price[0], code.get("inr_off").getAsDouble()), Math.min(price[1], code.get("usd_off").getAsDouble())});
            }
        }
        return out.isEmpty() ? "Code " + str(code, "code") + " cannot be used on the packages in your cart." : out;
    }

    @SuppressWarnings("unchecked")
    static Object applyCode(QuizServer s, JsonObject user, QuizServer.Req req) {
        Object result = discounts(s, user, req.get("discount_code"), resolve(s, req.get("package_ids")));
        if (result instanceof String) {
            return Json.status("error", (String) result);
        }
        List<Object> list = new ArrayList<>();
        double saved = 0;
        for (Map.Entry<JsonObject, double[]> e : ((Map<JsonObject, double[]>) result).entrySet()) {
            list.add(Json.map("id", Integer.parseInt(pid(e.getKey())), "inr_discount_amount", money(e.getValue()[0]),
                    "usd_discount_amount", money(e.getValue()[1])));
            saved += e.getValue()[0];
        }
        Map<String, Object> out = Json.status("success", "Code " + req.get("discount_code").trim().toUpperCase() + " applied: you save Rs. " + money(saved) + ".");
        out.put("package_discount_list", Json.map("package_discount", list));
        return out;
    }

    @SuppressWarnings("unchecked")
    static Object checkout(QuizServer s, JsonObject user, QuizServer.Req req) {
        List<JsonObject> packages = resolve(s, req.get("package_ids"));
        if (!MODES.contains(req.get("payment_mode"))) {
            return Json.status("error", "Please select your payment mode.");
        }
        if (packages.isEmpty()) {
            return Json.status("error", "There is no package(s) added");
        }
        List<String> bought = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JsonObject p : packages) {
            if (owned(s, user, p)) {
                bought.add(pid(p));
                names.add(str(p, "package_name"));
            }
        }
        if (!bought.isEmpty()) {
            Map<String, Object> out = Json.status("error", "You have already bought " + String.join(", ", names) + ". Remove it from your cart to continue.");
            out.put("send_package_bought_ids", bought);
            return out;
        }
        Map<JsonObject, double[]> discounts = new LinkedHashMap<>();
        if (!req.get("discount_code").trim().isEmpty()) {
            Object result = discounts(s, user, req.get("discount_code"), packages);
            if (result instanceof String) {
                return Json.status("error", (String) result);
            }
            discounts = (Map<JsonObject, double[]>) result;
        }
        double inr = 0;
        double usd = 0;
        JsonObject order = new JsonObject();
        JsonArray ids = new JsonArray();
        for (JsonObject p : packages) {
            double[] price = price(s, user, p);
            double[] off = discounts.getOrDefault(p, new double[2]);
            inr += price[0] - off[0];
            usd += price[1] - off[1];
            ids.add(str(p, "package_id"));
            JsonObject partial = partialOrder(user, str(p, "package_id"));
            if (partial != null) {
                order.addProperty("balance_of", str(partial, "order_id"));
            }
        }
        String prefix = "OT" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
        int n = 1;
        while (order(s, prefix + String.format("%02d", n)) != null) {
            n++;
        }
        order.addProperty("order_id", prefix + String.format("%02d", n));
        order.addProperty("user_id", str(user, "user_id"));
        order.addProperty("date", LocalDateTime.now().format(TIME));
        order.add("packages", ids);
        order.addProperty("amount_inr", money(inr));
        order.addProperty("amount_usd", money(usd));
        order.addProperty("discount_code", req.get("discount_code").trim().toUpperCase());
        order.addProperty("payment_mode", req.get("payment_mode"));
        order.addProperty("status", "pending");
        if (!s.db.has("orders")) {
            s.db.add("orders", new JsonArray());
        }
        s.db.getAsJsonArray("orders").add(order);
        Map<String, Object> out = Json.status("success", "Order " + str(order, "order_id") + " created");
        out.put("order_id", str(order, "order_id"));
        out.put("payment_url", host(s) + "/common/ajax-app-checkout/pay?txn=" + str(order, "order_id"));
        out.put("review_popup", "no");
        return out;
    }

    static JsonObject order(QuizServer s, String orderId) {
        for (JsonObject o : all(s, "orders")) {
            if (str(o, "order_id").equalsIgnoreCase(orderId)) {
                return o;
            }
        }
        return null;
    }

    /** The billing stand-in: the payment never goes through; it answers unpaid. */
    static Object pay(QuizServer s, QuizServer.Req req) {
        JsonObject order = order(s, req.get("txn"));
        if (order == null) {
            return new QuizServer.Raw("text/html; charset=utf-8", "<html><body>Unknown order</body></html>");
        }
        if ("pending".equals(str(order, "status"))) {
            order.addProperty("status", "failure");
        }
        QuizServer.log("payment of order " + str(order, "order_id") + " (Rs. " + str(order, "amount_inr") + "): not paid");
        return QuizServer.Raw.redirect(s.baseUrl() + "/common/ajax-app-checkout/payment-status?txn=" + str(order, "order_id")
                + "&mobile-payment-status=failure");
    }

    static Object packageInfo(QuizServer s, JsonObject user, QuizServer.Req req) {
        JsonObject partial = partialOrder(user, req.get("order_id"));
        if (partial == null) {
            return Json.status("error", "No balance is due on order " + req.get("order_id") + ".");
        }
        JsonObject pkg = pkg(s, str(partial, "package_id"));
        JsonObject st = pkg.getAsJsonObject("store");
        double[] full = price(s, null, pkg);
        double[] balance = price(s, user, pkg);
        int tests = strings(pkg, "tests").size();
        Map<String, Object> old = Json.map("id", pid(pkg), "package_name", str(pkg, "package_name") + " (part paid)",
                "no_of_tests", (pkg.has("partial_tests") ? pkg.get("partial_tests").getAsInt() : 0) + " of " + tests + " tests open",
                "valid_for", str(st, "valid_for"), "package_img", image(s), "product_price", prices(new double[]{full[0] - balance[0], full[1] - balance[1]}));
        Map<String, Object> upgrade = Json.map("id", pid(pkg), "package_name", str(pkg, "package_name"), "no_of_tests", tests + " tests",
                "valid_for", str(st, "valid_for"), "package_img", image(s), "product_price", prices(full));
        return Json.map("status", "success", "data", Json.map("oldPackage", old, "newPackage", upgrade, "amount", prices(balance)));
    }

    /** A package's picture: a plain coloured rectangle (the flag image of AppApi). */
    static String image(QuizServer s) {
        return s.baseUrl() + "/flags?c=1F6FB2";
    }

    // ---- orders

    static Object orders(QuizServer s, JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : all(s, "orders")) {
            if (str(o, "user_id").equals(str(user, "user_id"))) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        List<Object> list = new ArrayList<>();
        for (JsonObject o : mine) {
            boolean paid = "success".equals(str(o, "status"));
            String link = host(s) + "/common/ajax-app-my-orders/print?order_id=" + str(o, "order_id").toLowerCase() + "&doc=";
            List<Object> invoices = new ArrayList<>();
            for (JsonElement e : o.has("invoices") ? o.getAsJsonArray("invoices") : new JsonArray()) {
                JsonObject i = e.getAsJsonObject();
                invoices.add(Json.map("application_no", str(i, "application_no"), "invoice_password", str(i, "password"),
                        "invoice_link", link + "invoice&application_no=" + str(i, "application_no").toLowerCase()));
            }
            List<String> names = new ArrayList<>();
            JsonObject partial = null;
            for (String id : strings(o, "packages")) {
                JsonObject p = partialOrder(user, id);
                partial = p != null && str(p, "order_id").equals(str(o, "order_id")) ? p : partial;
                names.add(str(pkg(s, id), "package_name") + (p != null && str(p, "order_id").equals(str(o, "order_id")) ? " (part paid)"
                        : o.has("balance_of") ? " (balance of order " + str(o, "balance_of") + ")" : ""));
            }
            String status = !paid ? ("failure".equals(str(o, "status")) ? "Payment failed" : "Payment pending")
                    : partial != null ? "Part payment received: balance of Rs. " + str(partial, "balance") + " due" : "Payment successful";
            list.add(Json.map("order_id", str(o, "order_id"), "start_date", str(o, "date"), "amount", str(o, "amount_inr"),
                    "status_value", str(o, "status"), "order_status", status, "package_list", names,
                    "syllabus_link", paid ? link + "form" : "", "syllabus_link_msg", "Application Form",
                    "fee_receipt_link", paid ? link + "receipt" : "", "fee_receipt_msg", "Fee Receipt", "receipt", paid,
                    "invoice", paid && !invoices.isEmpty(), "invoice_msg", "Invoice", "invoice_details", invoices));
        }
        boolean docs = user.has("is_doc_required") && user.get("is_doc_required").getAsBoolean();
        return Json.map("status", "success", "order_list", list, "is_doc_required", docs,
                "doc_required_message", str(s.db.getAsJsonObject("dashboard"), "doc_required_message"));
    }

    /** The application form, fee receipt or invoice of a paid order, as a PDF. */
    static Object print(QuizServer s, QuizServer.Req req) {
        JsonObject order = order(s, req.get("order_id"));
        if (order == null || !"success".equals(str(order, "status"))) {
            return new QuizServer.Raw("text/plain", "No such paid order");
        }
        JsonObject user = Users.byId(s, str(order, "user_id"));
        String doc = req.get("doc");
        List<String> lines = new ArrayList<>(Arrays.asList(
                "form".equals(doc) ? "Application Form" : "receipt".equals(doc) ? "Fee Receipt" : "Tax Invoice " + req.get("application_no").toUpperCase(),
                "Order " + str(order, "order_id") + " of " + str(order, "date"),
                "Student: " + str(user, "real_fname") + " " + str(user, "real_lname") + ", " + str(user, "email") + ", " + str(user, "mobile_number"), ""));
        for (String id : strings(order, "packages")) {
            lines.add(str(pkg(s, id), "package_name"));
        }
        lines.add("");
        lines.add("Amount paid: Rs. " + str(order, "amount_inr") + " (" + str(order, "payment_mode") + ")");
        return new QuizServer.Raw("application/pdf", pdf(lines));
    }

    // ---- documents

    static JsonObject docs(JsonObject user) {
        if (!user.has("documents")) {
            user.add("documents", new JsonObject());
        }
        return user.getAsJsonObject("documents");
    }

    static boolean onFile(JsonObject doc) {
        return doc != null && ("review".equals(str(doc, "status")) || "approved".equals(str(doc, "status")));
    }

    static Object documents(QuizServer s, JsonObject user) {
        if (strings(user, "packages").isEmpty() && strings(user, "partial_packages").isEmpty()) {
            return Json.map("status", "success", "free_user_msg", "Documents are needed only for bought packages. Buy a package in EduStore to continue.");
        }
        JsonObject docs = docs(user);
        boolean resubmit = user.has("documents_resubmit") && user.get("documents_resubmit").getAsBoolean();
        Map<String, Object> out = Json.map("status", "success");
        boolean allOnFile = true;
        for (String[] d : DOCS) {
            JsonObject doc = docs.has(d[0]) ? docs.getAsJsonObject(d[0]) : null;
            allOnFile &= onFile(doc);
            out.put(d[0] + "_path", doc != null && doc.has("file") ? s.baseUrl() + "/common/ajax-app-my-orders/document-image?user="
                    + str(user, "user_id") + "&doc=" + d[0] + "&v=" + str(doc, "uploaded").replaceAll("[^0-9]", "") : "");
            out.put(d[0] + "_comment", str(doc, "comment"));
            out.put("is_" + d[0] + "_required", resubmit || !onFile(doc));
        }
        if (allOnFile && !resubmit) {
            out.put("doc_received_message", "We have received your photo and signatures. <b>See your orders</b>");
        }
        out.put("forced_document_update", resubmit ? 1 : 0);
        return out;
    }

    static Object upload(JsonObject user, QuizServer.Req req) throws java.io.IOException {
        if (strings(user, "packages").isEmpty() && strings(user, "partial_packages").isEmpty()) {
            return Json.status("error", "Documents are needed only for bought packages.");
        }
        for (String[] d : DOCS) {
            byte[] file = req.files.get(d[1]);
            if (file == null) {
                continue;
            }
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new ByteArrayInputStream(file));
            if (image == null) {
                return Json.status("error", "The " + d[2] + " is not an image.");
            }
            JsonObject doc = new JsonObject();
            doc.addProperty("status", "review");
            doc.addProperty("uploaded", LocalDateTime.now().format(TIME));
            doc.addProperty("comment", "Received on " + LocalDate.now().format(SHOWN) + ", under review");
            doc.addProperty("width", image.getWidth());
            doc.addProperty("height", image.getHeight());
            doc.addProperty("file", Base64.getEncoder().encodeToString(file));
            docs(user).add(d[0], doc);
            boolean all = true;
            for (String[] other : DOCS) {
                all &= onFile(docs(user).getAsJsonObject(other[0]));
            }
            user.addProperty("is_doc_required", !all);
            QuizServer.log(d[2] + " of user " + str(user, "user_id") + ": " + image.getWidth() + " x " + image.getHeight());
            return Json.status("success", "Your " + d[2] + " has been uploaded.");
        }
        return Json.status("error", "No document in the upload.");
    }

    /** Submits the documents on file again for review (asked for by "documents_resubmit"). */
    static Object resubmit(JsonObject user, QuizServer.Req req) {
        List<String> missing = new ArrayList<>();
        for (String[] d : DOCS) {
            if ("yes".equals(req.get(d[1])) && !onFile(docs(user).getAsJsonObject(d[0]))) {
                missing.add(d[2]);
            }
        }
        if (!missing.isEmpty()) {
            return Json.status("error", "Please upload your " + String.join(" and ", missing) + " first.");
        }
        for (String[] d : DOCS) {
            if ("yes".equals(req.get(d[1]))) {
                JsonObject doc = docs(user).getAsJsonObject(d[0]);
                doc.addProperty("status", "review");
                doc.addProperty("comment", "Resubmitted on " + LocalDate.now().format(SHOWN) + ", under review");
            }
        }
        user.remove("documents_resubmit");
        return Json.status("success", "Your documents have been submitted for review.");
    }

    /** A one-page PDF with these lines of text. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
