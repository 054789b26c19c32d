/*
 * Runs the app as a scripted phone inside a JUnit test: run builds MaterialMainActivity, wraps it
 * in a Screen that allows permission requests, then reads one step per line, hands it to perform
 * and prints the screen after each. perform parses the step and drives either Screen or the
 * activity controller; turn and restart replace screen, so later steps act on the new activity.
 * print empties the queue of activities the app started through opened, reports a toast only when
 * the toast count has grown, and numbers the pictures with step.
 */
package series.test.online.com.onlinetestseries.phone;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import quizserver.QuizServer;
import series.test.online.com.onlinetestseries.MaterialMainActivity;

/**
 * The phone: launches MaterialMainActivity and runs the steps
 * type <view id> <text> | tap <view id or visible text> | pick <spinner id> <item text> |
 * back | wait <seconds> | show | intent <extra> | photo <file> | sms <text> | call <from> <number> | restart. After each step it prints the screen (fragment, visible texts,
 * toasts, dialogs) and saves target/phone/step-NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneSession {

    /**
     * Replaced on turn and restart, because it holds a single activity.
     */
    private Screen screen;
    /**
     * Kept so that intent, turn and restart reach the running activity.
     */
    private org.robolectric.android.controller.ActivityController<MaterialMainActivity> controller;
    /**
     * Picture counter: the start screen is step-00.png and the first step step-01.png.
     */
    private int step;
    /**
     * Toast count at the last print, used to tell whether a new toast appeared.
     */
    private int toastsShown;

    @Test
    public void run() throws Exception {
        QuizServer.startOnce();
        // Must run before the activity is built, so its providers and permissions exist when the
        // app starts.
        Screen.prepareDevice();
        controller = Robolectric.buildActivity(MaterialMainActivity.class).setup();
        screen = new Screen(controller.get());
        screen.allowPermissions = true;
        screen.settle(500);
        print("start");
        // Unset or "-" reads the steps from standard input.
        String source = System.getProperty("steps", "-");
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                "-".equals(source) ? System.in : new FileInputStream(source), StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Blank lines and # comments are skipped without a print.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("\n> " + line);
            // A failing step is reported and the run goes on, with the screen still printed.
            try {
                perform(line);
            } catch (RuntimeException e) {
                System.out.println("STEP FAILED: " + e);
            }
            print(line);
        }
    }

    private void perform(String line) {
        // a field without an id is named by its label in quotes: type "Last Name" Sharma
        java.util.regex.Matcher quoted = java.util.regex.Pattern.compile("(\\S+)\\s+\"([^\"]+)\"\\s*(.*)").matcher(line);
        String[] parts = quoted.matches() ? new String[]{quoted.group(1), quoted.group(2), quoted.group(3)} : line.split("\\s+", 3);
        // Step words are case-insensitive.
        switch (parts[0].toLowerCase()) {
            case "type":
                // A missing text types the empty string.
                screen.type(arg(parts, 1), parts.length > 2 ? parts[2] : "");
                break;
            case "tap":
                // Takes the raw rest of the line, so targets with spaces work; a quoted target
                // keeps its quotes.
                screen.tap(line.substring(4).trim());
                break;
            case "pick":
                screen.pick(arg(parts, 1), parts.length > 2 ? parts[2] : "");
                break;
            case "back":
                screen.back();
                break;
            case "wait":
                // Seconds may be fractional, e.g. wait 1.5 is 1500 ms.
                screen.waitFor(Double.parseDouble(arg(parts, 1)));
                break;
            // Does nothing, so only the screen is printed.
            case "show":
                break;
            case "photo":
                try {
                    screen.pickPicture(new java.io.File(line.substring(5).trim()));
                } catch (java.io.IOException e) {
                    // Wrapped so that run reports it as a failed step.
                    throw new IllegalArgumentException(e);
                }
                break;
            case "intent":
                // another app opens this one again with a true boolean extra, e.g. from_activation_code
                controller.newIntent(new android.content.Intent(screen.activity(), MaterialMainActivity.class).putExtra(arg(parts, 1), true));
                screen.settle(1200);
                break;
            case "sms":
                // the SMS arrives and Play services' SMS Retriever hands it to the app
                android.content.Intent sms = new android.content.Intent(com.google.android.gms.auth.api.phone.SmsRetriever.SMS_RETRIEVED_ACTION);
                sms.putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_STATUS,
                        new com.google.android.gms.common.api.Status(com.google.android.gms.common.api.CommonStatusCodes.SUCCESS));
                // The message is the rest of the line after "sms".
                sms.putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_SMS_MESSAGE, line.substring(3).trim());
                screen.activity().sendBroadcast(sms);
                screen.waitFor(1);
                break;
            case "call":
                // call <from mobile> <number>: the telephony provider reports the missed call to the server
                for (String hook : new String[]{"/telephony/signup-missed-call", "/telephony/missed-call", "/telephony/activation-missed-call"}) {
                    try (java.io.InputStream in = new java.net.URL(System.getProperty("onlinetest.base_url") + hook
                            + "?from=" + arg(parts, 1) + "&to=" + arg(parts, 2)).openStream()) {
                        in.readAllBytes();
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
                break;
            case "turn":
                // the phone is turned: Android makes the activity again from its saved state
                controller.recreate();
                // The old Screen would point at the destroyed activity, so a new one is made with
                // permissions allowed again.
                screen = new Screen(controller.get());
                screen.allowPermissions = true;
                screen.settle(500);
                break;
            case "restart":
                // the app is closed and started again; its saved preferences stay
                controller.pause().stop().destroy();
                controller = Robolectric.buildActivity(MaterialMainActivity.class).setup();
                screen = new Screen(controller.get());
                screen.allowPermissions = true;
                screen.settle(500);
                break;
            default:
                // An unknown step word fails only this step.
                throw new IllegalArgumentException("unknown step " + parts[0]);
        }
    }

    private static String arg(String[] parts, int index) {
        // E.g. a bare `wait` fails here instead of with an index error.
        if (parts.length <= index) {
            throw new IllegalArgumentException("missing argument");
        }
        return parts[index];
    }

    /**
     * What the app opened outside its own screen: a screen of the app's classes is started, shown
     * and closed again; for others (share sheet, browser) the request is described.
     */
    private static String opened(android.content.Intent intent) {
        // A chooser carries the shared intent as an extra; its text is what gets reported.
        android.content.Intent shared = intent.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        if (shared != null) {
            return "opened: " + intent.getAction() + " " + shared.getStringExtra(android.content.Intent.EXTRA_TEXT) + "\n";
        }
        // An implicit request, such as a browser view, is described by its action and data.
        if (intent.getComponent() == null) {
            return "opened: " + intent.getAction() + " " + intent.getData() + "\n";
        }
        try {
            // A failure to load or start the class falls back to reporting only its name.
            org.robolectric.android.controller.ActivityController<?> other = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup();
            StringBuilder texts = new StringBuilder();
            Screen.collect(other.get().getWindow().getDecorView(), texts);
            other.pause().stop().destroy();
            // The other screen's texts are joined onto one indented line.
            return "opened: " + intent.getComponent().getShortClassName() + "\n  " + texts.toString().trim().replace('\n', ' ') + "\n";
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "opened: " + intent.getComponent().getShortClassName() + "\n";
        }
    }

    private void print(String title) throws Exception {
        StringBuilder out = new StringBuilder("=== screen after: ").append(title).append('\n');
        Fragment fragment = screen.currentFragment();
        out.append("fragment: ").append(fragment == null ? "none" : fragment.getClass().getSimpleName()).append('\n');
        // The app has closed itself, e.g. after back on its last screen.
        if (screen.activity().isFinishing()) {
            out.append("activity: finished (the app closed)\n");
        }
        out.append(screen.texts());
        android.content.Intent opened;
        // Empties the queue, so each started activity is reported once.
        while ((opened = org.robolectric.Shadows.shadowOf(screen.activity()).getNextStartedActivity()) != null) {
            out.append(opened(opened));
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            // If several toasts appeared since the last print, only the latest one's text is
            // shown.
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toastsShown = ShadowToast.shownToastCount();
        // The counter advances after naming the file, so numbers run 00, 01, 02 in print order.
        File picture = new File(String.format("target/phone/step-%02d.png", step++));
        screen.save(picture);
        out.append("picture: ").append(picture.getPath());
        System.out.println(out);
    }
}
