package series.test.online.com.onlinetestseries;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import quizserver.QuizServer;
import quizserver.Users;
import series.test.online.com.onlinetestseries.phone.Screen;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;

/**
 * Base of the app's tests: the server replacement is started once per JVM before the app's
 * endpoint constants load, each test launches the app from its launcher activity, and the
 * server's data is put back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        try {
            QuizServer.startOnce();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected Screen screen;
    private ActivityController<MaterialMainActivity> controller;
    private JsonObject saved;

    @Before
    public void setUpDevice() {
        saved = server().db.deepCopy();
        Screen.prepareDevice();
        if (System.getProperty("debuglog") != null) {
            // mvn test -DextraArgs=-Ddebuglog=1 shows the app's log
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    /** Puts the server's data back as it was before the test. */
    @After
    public void restoreServerData() {
        for (String key : new ArrayList<>(server().db.keySet())) {
            server().db.remove(key);
        }
        for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
            server().db.add(e.getKey(), e.getValue());
        }
    }

    protected static QuizServer server() {
        return QuizServer.get();
    }

    /**
     * Starts the app with the saved session a login leaves (token, user id, activated), so the
     * session gate opens the dashboard after the splash.
     */
    protected Screen launchLoggedIn(String userId) {
        String token = Users.newSession(Users.byId(server(), userId));
        Context context = RuntimeEnvironment.getApplication();
        OnlineTestPreferences.putString(context, "authToken", token);
        OnlineTestPreferences.putString(context, "username", userId);
        OnlineTestPreferences.putBoolean(context, "is_user_activated", true);
        launch();
        screen.waitFor(3.5);
        return screen;
    }

    /** Starts the app as the launcher does (the splash shows first). */
    protected Screen launch() {
        controller = Robolectric.buildActivity(MaterialMainActivity.class).setup();
        screen = new Screen(controller.get());
        screen.settle(300);
        return screen;
    }

    /** Turns the phone: Android makes the activity again from its saved state. */
    protected void turn() {
        controller.recreate();
        screen = new Screen(controller.get());
        screen.settle(1500);
    }
}
