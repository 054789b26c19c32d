/*
 * Part of the quiz server replacement: the accounts (seeded and signed up) and their sessions.
 */
package quizserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

public class Users {

    public static JsonArray all(QuizServer s) {
        if (!s.db.has("users")) {
            s.db.add("users", new JsonArray());
        }
        return s.db.getAsJsonArray("users");
    }

    /** The user a session token belongs to, or null for an unknown or empty token. */
    public static JsonObject byToken(QuizServer s, String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (JsonElement e : all(s)) {
            JsonObject user = e.getAsJsonObject();
            if (user.has("auth_token") && token.equals(user.get("auth_token").getAsString())) {
                return user;
            }
        }
        return null;
    }

    /** The user with this id, or null. */
    public static JsonObject byId(QuizServer s, String userId) {
        for (JsonElement e : all(s)) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Starts a session: a new token for the user. */
    public static String newSession(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.addProperty("auth_token", token);
        return token;
    }
}
