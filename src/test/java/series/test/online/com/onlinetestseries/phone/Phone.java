package series.test.online.com.onlinetestseries.phone;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import quizserver.QuizServer;

/**
 * The start command: starts the server replacement, then the app under Robolectric, and drives
 * it with steps read from the file named by -Dsteps (or standard input when it is "-" or unset).
 */
public class Phone {

    public static void main(String[] args) throws Exception {
        QuizServer.startOnce();
        Result result = new JUnitCore().run(PhoneSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("PHONE STOPPED: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
