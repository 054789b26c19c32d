/*
 * Part of the quiz server replacement: small helpers for building answers.
 */
package quizserver;

import java.util.LinkedHashMap;
import java.util.Map;

class Json {

    static Map<String, Object> status(String status, String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", status);
        out.put("message", message);
        out.put("msg", message);
        return out;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return out;
    }
}
