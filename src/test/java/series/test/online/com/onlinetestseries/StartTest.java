/*
 * Drives the app from a cold launch through its first screens against the test server, checking
 * what the user sees once the splash delay is over. Each test calls launch, waits past the splash
 * with waitFor(3.5) and then inspects the fragment or dialog on top. The two update tests first
 * raise the version numbers in the server's app record and reset them in a finally block, even
 * when an assertion fails, so the next launch finds no newer version.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import series.test.online.com.onlinetestseries.loginsignup.LoginFragment;
import series.test.online.com.onlinetestseries.loginsignup.SignUpFragment;

/** The start: splash, login with the server's start-up data, update check, exit. */
public class StartTest extends AppTest {

    @Test
    public void splashThenLoginWithServerCountriesAndTerms() {
        launch();
        assertTrue(screen.currentFragment() instanceof SplashFragment);
        screen.waitFor(3.5);
        assertTrue(screen.currentFragment() instanceof LoginFragment);
        Spinner countries = (Spinner) screen.findById("spn_country_login");
        // The login spinner must hold exactly one entry per country in the server's data, so a
        // fixed list of countries in the app would fail here.
        assertEquals(server().db.getAsJsonArray("countries").size(), countries.getAdapter().getCount());

        screen.tap("tv_signup");
        assertTrue(screen.currentFragment() instanceof SignUpFragment);
        assertNotNull(screen.findByText("Terms & Conditions"));
    }

    @Test
    public void olderAppVersionThanRequiredShowsBlockingUpdateDialog() {
        JsonObject app = server().db.getAsJsonObject("app");
        app.addProperty("latest_version", "2.1");
        app.addProperty("min_version", "2.0");
        try {
            launch();
            screen.waitFor(3.5);
            assertNotNull(screen.findByText(app.get("update_title").getAsString()));
            assertNotNull(screen.findByText("Update"));
            // A required update cannot be put off: min_version 2.0 is above the running version,
            // so only Update shows and Later is absent.
            assertNull(screen.findByText("Later"));
        } finally {
            app.addProperty("latest_version", "1.0");
            app.addProperty("min_version", "1.0");
        }
    }

    @Test
    public void newerVersionAvailableButNotRequiredCanBePutOff() {
        JsonObject app = server().db.getAsJsonObject("app");
        // Only latest_version is raised here and min_version stays as it was, so the prompt is
        // optional and offers Later.
        app.addProperty("latest_version", "1.1");
        try {
            launch();
            screen.waitFor(3.5);
            assertNotNull(screen.findByText("Later"));
        } finally {
            app.addProperty("latest_version", "1.0");
        }
    }

    @Test
    public void backTwiceOnLoginExits() {
        launch();
        screen.waitFor(3.5);
        screen.activity().onBackPressed();
        // The first back press on login only warns with a toast and keeps the activity alive; the
        // second press finishes it.
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.activity().isFinishing());
        screen.activity().onBackPressed();
        assertTrue(screen.activity().isFinishing());
    }
}
