/*
 * Stand-in for the Zopim chat SDK: what logout clears.
 */
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Its clearPushToken does nothing, unlike the SDK's, which clears the push token.
 */
public class ZopimChatApi {

    private static final DataSource dataSource = new DataSource();

    public static DataSource getDataSource() {
        return dataSource;
    }

    public static void clearPushToken() {
    }

    public static void setVisitorInfo(VisitorInfo info) {
        ZopimChat.setVisitorInfo(info);
    }

    /**
     * The messages of the current chat.
     */
    public static class DataSource {
        private final List<String> messages = new ArrayList<>();

        public List<String> getMessages() {
            return messages;
        }

        public void clear() {
            messages.clear();
        }
    }
}
