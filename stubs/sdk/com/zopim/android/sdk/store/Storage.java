/*
 * Stand-in for the Zopim chat SDK's local store.
 */
package com.zopim.android.sdk.store;

import com.zopim.android.sdk.api.ZopimChatApi;

public class Storage {

    public static final Storage INSTANCE = new Storage();

    public void clearAll() {
        ZopimChatApi.getDataSource().clear();
    }
}
