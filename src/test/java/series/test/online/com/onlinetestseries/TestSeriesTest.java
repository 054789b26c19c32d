/*
 * Helpers for tests of the test list and test screens: open a dashboard tile after a logged-in
 * launch, find a list row by the test's name and read or tap a view in it, and look up tests and
 * attempts in the server's JSON data. row searches the shown lists that lists collects, scrolling
 * position by position, and rowText and tapRow both build on it. test and attempts match string
 * ids against the server's "tests" and "attempts" arrays.
 */
package series.test.online.com.onlinetestseries;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Base of the test-list and test-taking tests: the screens are opened from the dashboard tiles,
 * and list rows are found by the test's name.
 */
public abstract class TestSeriesTest extends AppTest {

    /**
     * Launches as this user, then taps the tile by id name or text.
     */
    protected void openTile(String userId, String tile) {
        launchLoggedIn(userId);
        screen.tap(tile);
    }

    /** The view with this id in the shown list row of the named test, scrolled into view. */
    protected View row(String testName, String idName) {
        // The candidate lists are collected afresh from the activity's decor view on each call.
        for (RecyclerView list : lists(screen.activity().getWindow().getDecorView(), new ArrayList<>())) {
            int id = list.getResources().getIdentifier(idName, "id", list.getContext().getPackageName());
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // Only attached children can be checked, so each position is scrolled to and given
                // 50 ms to be laid out and bound before its row is looked for.
                list.scrollToPosition(i);
                screen.settle(50);
                for (int c = 0; c < list.getChildCount(); c++) {
                    View item = list.getChildAt(c);
                    // Names must match exactly, case included; the first matching row wins.
                    if (((TextView) item.findViewById(R.id.textViewName)).getText().toString().equals(testName)) {
                        return item.findViewById(id);
                    }
                }
            }
        }
        throw new AssertionError("no row " + testName);
    }

    private static java.util.List<RecyclerView> lists(View view, java.util.List<RecyclerView> found) {
        // Only shown lists with an adapter count, and the search stops at a matching list without
        // looking inside it.
        if (view instanceof RecyclerView && view.getId() == R.id.testPackageRecycleView && view.isShown()
                && ((RecyclerView) view).getAdapter() != null) {
            found.add((RecyclerView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                lists(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    protected String rowText(String testName, String idName) {
        View view = row(testName, idName);
        // A hidden view reads as the empty string, so tests can check that a row shows nothing
        // there.
        return view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    protected void tapRow(String testName, String idName) {
        row(testName, idName).performClick();
        // The wait gives the click's screen change and network answers time to happen.
        screen.settle(1500);
    }

    protected JsonObject test(String testId) {
        for (JsonElement e : server().db.getAsJsonArray("tests")) {
            if (e.getAsJsonObject().get("test_id").getAsString().equals(testId)) {
                return e.getAsJsonObject();
            }
        }
        // Returns null when no test has this id.
        return null;
    }

    /** The user's attempts of the test in the server's data. */
    protected java.util.List<JsonObject> attempts(String userId, String testId) {
        java.util.List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server().db.getAsJsonArray("attempts")) {
            JsonObject a = e.getAsJsonObject();
            // Attempts keep the order of the server's array; the list is empty when none match.
            if (a.get("user_id").getAsString().equals(userId) && a.get("test_id").getAsString().equals(testId)) {
                out.add(a);
            }
        }
        return out;
    }
}
