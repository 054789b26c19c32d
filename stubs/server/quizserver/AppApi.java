/*
 * Part of the quiz server replacement: start-up configuration (country list, terms, activation
 * links, update check against the versions in the seed data), device tokens, the terms page and
 * the flag images the country list points at.
 */
package quizserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the app's start-up answer from the "app" and "countries" entries of the seed data in
 * s.db, and serves the terms page and the flag images. The update check compares the client's
 * app_version with latest_version and min_version. It compares part by part as numbers, and any
 * part that is missing or has no digits counts as 0.
 */
class AppApi {

    static void register(QuizServer s) {
        s.on("/common/ajax-app-v2/does-user-has-latest-app", req -> checkAppUpdate(s, req));
        s.on("/common/ajax-app-my-profile/update-device-token-notification", req -> {
            JsonObject user = Users.byToken(s, req.get("authtoken"));
            if (user == null) {
                return Json.status("failure", "Invalid session");
            }
            user.addProperty("device_token", req.get("user_device_token"));
            return Json.status("success", "Token saved");
        });
        JsonObject app = s.db.getAsJsonObject("app");
        s.on(app.get("tc_url").getAsString(), req ->
                new QuizServer.Raw("text/html; charset=utf-8", "<html><body>" + app.get("terms_html").getAsString() + "</body></html>"));
        s.on("/flags", req -> new QuizServer.Raw("image/png", flag(req.get("c"))));
    }

    static Object checkAppUpdate(QuizServer s, QuizServer.Req req) {
        JsonObject app = s.db.getAsJsonObject("app");
        String version = req.get("app_version");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", "success");
        out.put("msg", "");
        out.put("country_wise_mobile_code", countries(s));
        out.put("tc_url", app.get("tc_url").getAsString());
        out.put("tc_text", app.get("tc_text").getAsString());
        out.put("show_ccp", app.get("show_ccp").getAsBoolean());
        out.put("ccp_new_text", app.get("ccp_new_text").getAsString());
        out.put("ccp_sub_text", app.get("ccp_sub_text").getAsString());
        out.put("show_tallentex", app.get("show_tallentex").getAsBoolean());
        out.put("tallentex_new_text", app.get("tallentex_new_text").getAsString());
        out.put("isUpdateAvailable", compareVersions(version, app.get("latest_version").getAsString()) < 0);
        out.put("isUpdateRequired", compareVersions(version, app.get("min_version").getAsString()) < 0);
        out.put("appUpdateTitle", app.get("update_title").getAsString());
        out.put("appUpdateMessage", app.get("update_message").getAsString());
        return out;
    }

    /** The countries as the app reads them (country_wise_mobile_code), with their flag images. */
    static JsonArray countries(QuizServer s) {
        JsonArray countries = new JsonArray();
        for (JsonElement e : s.db.getAsJsonArray("countries")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("img_path", s.baseUrl() + "/flags?c=" + c.get("flag").getAsString());
            c.remove("flag");
            countries.add(c);
        }
        return countries;
    }

    /** Compares dotted versions part by part as numbers: "1.9" < "1.10". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A plain flag: one rectangle in the country's colour, as a PNG. */
    private static byte[] flag(String color) throws java.io.IOException {
        int rgb = color.matches("[0-9A-Fa-f]{6}") ? Integer.parseInt(color, 16) : 0x999999;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
