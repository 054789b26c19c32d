/*
 * Stand-in for the Zopim chat SDK: keeps the visitor details and the chat session settings.
 */
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;

/**
 * Keeps the pre-chat form but never reads it; the real SDK's chat shows it.
 */
public class ZopimChat {

    private static VisitorInfo visitorInfo;

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    public static class SessionConfig {
        private PreChatForm preChatForm;
        private String department;

        public SessionConfig preChatForm(PreChatForm form) {
            this.preChatForm = form;
            return this;
        }

        public SessionConfig department(String department) {
            this.department = department;
            return this;
        }

        public String getDepartment() {
            return department;
        }
    }
}
