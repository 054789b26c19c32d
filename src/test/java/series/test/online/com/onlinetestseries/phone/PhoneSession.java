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
 * back | wait <seconds> | show. After each step it prints the screen (fragment, visible texts,
 * toasts, dialogs) and saves target/phone/step-NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneSession {

    private Screen screen;
    private int step;
    private int toastsShown;

    @Test
    public void run() throws Exception {
        QuizServer.startOnce();
        Screen.prepareDevice();
        screen = new Screen(Robolectric.buildActivity(MaterialMainActivity.class).setup().get());
        screen.settle(500);
        print("start");
        String source = System.getProperty("steps", "-");
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                "-".equals(source) ? System.in : new FileInputStream(source), StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("\n> " + line);
            try {
                perform(line);
            } catch (RuntimeException e) {
                System.out.println("STEP FAILED: " + e);
            }
            print(line);
        }
    }

    private void perform(String line) {
        String[] parts = line.split("\\s+", 3);
        switch (parts[0].toLowerCase()) {
            case "type":
                screen.type(arg(parts, 1), parts.length > 2 ? parts[2] : "");
                break;
            case "tap":
                screen.tap(line.substring(4).trim());
                break;
            case "pick":
                screen.pick(arg(parts, 1), parts.length > 2 ? parts[2] : "");
                break;
            case "back":
                screen.activity().onBackPressed();
                screen.settle(800);
                break;
            case "wait":
                screen.waitFor(Double.parseDouble(arg(parts, 1)));
                break;
            case "show":
                break;
            default:
                throw new IllegalArgumentException("unknown step " + parts[0]);
        }
    }

    private static String arg(String[] parts, int index) {
        if (parts.length <= index) {
            throw new IllegalArgumentException("missing argument");
        }
        return parts[index];
    }

    private void print(String title) throws Exception {
        StringBuilder out = new StringBuilder("=== screen after: ").append(title).append('\n');
        Fragment fragment = screen.currentFragment();
        out.append("fragment: ").append(fragment == null ? "none" : fragment.getClass().getSimpleName()).append('\n');
        if (screen.activity().isFinishing()) {
            out.append("activity: finished (the app closed)\n");
        }
        out.append(screen.texts());
        if (ShadowToast.shownToastCount() > toastsShown) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toastsShown = ShadowToast.shownToastCount();
        File picture = new File(String.format("target/phone/step-%02d.png", step++));
        screen.save(picture);
        out.append("picture: ").append(picture.getPath());
        System.out.println(out);
    }
}
