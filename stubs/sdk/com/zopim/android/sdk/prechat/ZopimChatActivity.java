/*
 * Stand-in for the Zopim chat screen: a plain screen naming the chat's department and the
 * visitor it was opened for. No chat service is reached.
 */
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

/**
 * Shows only a text naming the department and the stored visitor; unlike the SDK's chat screen, it
 * opens no chat session.
 */
public class ZopimChatActivity extends Activity {

    private static final String EXTRA_DEPARTMENT = "department";

    public static void startActivity(Context context, ZopimChat.SessionConfig config) {
        Intent intent = new Intent(context, ZopimChatActivity.class);
        intent.putExtra(EXTRA_DEPARTMENT, config.getDepartment());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VisitorInfo visitor = ZopimChat.getVisitorInfo();
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("Live chat (" + getIntent().getStringExtra(EXTRA_DEPARTMENT) + ")\n"
                + (visitor == null ? "" : visitor.getName() + "\n" + visitor.getEmail() + "\n" + visitor.getPhoneNumber())
                + "\n\nChat is not available in this build.");
        setContentView(text);
    }
}
