package series.test.online.com.onlinetestseries;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import quizserver.QuizServer;
import series.test.online.com.onlinetestseries.phone.Screen;

/**
 * Base of the app's tests: the server replacement is started once per JVM before the app's
 * endpoint constants load, and each test launches the app from its launcher activity.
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

    @Before
    public void setUpDevice() {
        Screen.prepareDevice();
        if (System.getProperty("debuglog") != null) {
            // mvn test -DextraArgs=-Ddebuglog=1 shows the app's log
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    protected static QuizServer server() {
        return QuizServer.get();
    }

    /** Starts the app as the launcher does and lets the splash pass. */
    protected Screen launch() {
        screen = new Screen(Robolectric.buildActivity(MaterialMainActivity.class).setup().get());
        screen.settle(300);
        return screen;
    }
}
