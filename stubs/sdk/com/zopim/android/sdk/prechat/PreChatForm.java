/*
 * Stand-in for the Zopim chat SDK: which fields the chat screen asks for before a chat.
 */
package com.zopim.android.sdk.prechat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds a requirement level for each pre-chat field under the keys name, email, phone or message,
 * in the order each was first set.
 */
public class PreChatForm {

    public enum Field {
        NOT_REQUIRED, OPTIONAL, OPTIONAL_EDITABLE, REQUIRED, REQUIRED_EDITABLE
    }

    private final Map<String, Field> fields;

    private PreChatForm(Map<String, Field> fields) {
        this.fields = fields;
    }

    public Map<String, Field> getFields() {
        return fields;
    }

    public static class Builder {
        private final Map<String, Field> fields = new LinkedHashMap<>();

        public Builder name(Field field) {
            fields.put("name", field);
            return this;
        }

        public Builder email(Field field) {
            fields.put("email", field);
            return this;
        }

        public Builder phoneNumber(Field field) {
            fields.put("phone", field);
            return this;
        }

        public Builder message(Field field) {
            fields.put("message", field);
            return this;
        }

        public PreChatForm build() {
            return new PreChatForm(fields);
        }
    }
}
