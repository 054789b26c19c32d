package series.test.online.com.onlinetestseries.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import series.test.online.com.onlinetestseries.R;

/**
 * The running app's windows as a user sees and touches them: find views by id name or by their
 * text, type, tap, pick spinner items, let time pass, read the texts and save a picture. Used by
 * the phone (start command) and by the tests.
 */
public class Screen {

    private final FragmentActivity activity;

    public Screen(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * What a real phone has and Robolectric doesn't start: manifest providers (Picasso takes its
     * context from one) and a device id.
     */
    public static void prepareDevice() {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5a1e0c0ffee0d00d");
    }

    public FragmentActivity activity() {
        return activity;
    }

    /** Runs posted work and lets network answers arrive, for at least the given time. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run for the given time, in steps, answering network calls on the way. */
    public void waitFor(double seconds) {
        long millis = (long) (seconds * 1000);
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(10);
        }
        settle(300);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Shown window roots, the topmost last (activity, then dialogs and popups). */
    @SuppressWarnings("unchecked")
    public static List<View> roots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> result = new ArrayList<>();
            for (View v : (List<View>) views.get(instance)) {
                if (v.isShown()) {
                    result.add(v);
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shown view with this id name, searched from the topmost window down; null if none. */
    public View findById(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            return null;
        }
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view whose text (or description) is this text, topmost window first. */
    public View findByText(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findText(roots.get(i), text, true);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View findText(View view, String text, boolean onlyShown) {
        if (onlyShown && !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            return view;
        }
        if (view.getContentDescription() != null && view.getContentDescription().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, onlyShown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void type(String idName, String text) {
        View field = findById(idName);
        if (!(field instanceof TextView)) {
            throw new IllegalArgumentException("no text field " + idName);
        }
        field.requestFocus();
        ((TextView) field).setText(text);
        settle(200);
    }

    /** Taps the view with this id name or text, or a toolbar menu item with this title. */
    public void tap(String target) {
        View view = findById(target);
        if (view == null) {
            view = findByText(target);
        }
        if (view != null) {
            clickable(view).performClick();
        } else if (!tapMenuItem(target)) {
            throw new IllegalArgumentException("nothing to tap: " + target);
        }
        settle(1200);
    }

    private static View clickable(View view) {
        View v = view;
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v != null ? v : view;
    }

    private boolean tapMenuItem(String target) {
        for (View root : roots()) {
            for (Toolbar toolbar : toolbars(root, new ArrayList<>())) {
                if (tapIn(toolbar.getMenu(), target)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean tapIn(Menu menu, String target) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            String idName = item.getItemId() > 0 ? activity.getResources().getResourceEntryName(item.getItemId()) : "";
            if (target.equalsIgnoreCase(String.valueOf(item.getTitle()).trim()) || target.equals(idName)) {
                return menu.performIdentifierAction(item.getItemId(), 0);
            }
            if (item.hasSubMenu() && tapIn(item.getSubMenu(), target)) {
                return true;
            }
        }
        return false;
    }

    private static List<Toolbar> toolbars(View view, List<Toolbar> found) {
        if (view instanceof Toolbar && view.isShown()) {
            found.add((Toolbar) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                toolbars(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Selects the spinner entry whose row shows (or whose item reads) this text. */
    public void pick(String idName, String text) {
        View view = findById(idName);
        if (!(view instanceof AdapterView)) {
            throw new IllegalArgumentException("no spinner " + idName);
        }
        AdapterView<?> spinner = (AdapterView<?>) view;
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = ((android.widget.SpinnerAdapter) adapter).getDropDownView(i, null, spinner);
            if (findText(row, text, false) != null) {
                spinner.setSelection(i);
                settle(1200);
                return;
            }
        }
        throw new IllegalArgumentException("no item " + text);
    }

    /** The fragment the user sees: a launch screen over the app, or the top of fragment_container. */
    public Fragment currentFragment() {
        Fragment launch = activity.getSupportFragmentManager().findFragmentById(R.id.launchScreens);
        if (launch != null && launch.isVisible()) {
            return launch;
        }
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Every shown text of every window, one per line, fields and tappable views marked. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            out.append(i == 0 ? "window:\n" : "dialog/popup:\n");
            texts(roots.get(i), out);
        }
        return out.toString();
    }

    private void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String id = "";
        if (view.getId() > 0) {
            try {
                id = "#" + activity.getResources().getResourceEntryName(view.getId()) + " ";
            } catch (RuntimeException ignored) {
                id = "";
            }
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            out.append("  [field ").append(id).append("] \"").append(edit.getText()).append('"')
                    .append(edit.getHint() == null ? "" : " hint: " + edit.getHint())
                    .append(edit.getError() == null ? "" : "  error: " + edit.getError()).append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                String kind = view instanceof CompoundButton
                        ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ")
                        : (clickable(view).isClickable() ? "[tap] " : "");
                out.append("  ").append(kind).append(id).append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        } else if (view instanceof AdapterView && !(view instanceof android.widget.AbsListView) && id.length() > 0) {
            out.append("  [spinner ").append(id).append("] ").append(selectedText((AdapterView<?>) view)).append('\n');
        } else if (view.isClickable() && id.length() > 0 && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) {
            out.append("  [tap] ").append(id).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** The texts of the selected spinner row, as the spinner shows it in its drop-down. */
    private static String selectedText(AdapterView<?> spinner) {
        int position = spinner.getSelectedItemPosition();
        if (position < 0 || !(spinner.getAdapter() instanceof android.widget.SpinnerAdapter)) {
            return "";
        }
        View row = ((android.widget.SpinnerAdapter) spinner.getAdapter()).getDropDownView(position, null, spinner);
        StringBuilder text = new StringBuilder();
        collect(row, text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the windows, dialogs over the dimmed activity, into a PNG file. */
    public void save(File file) throws IOException {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            return;
        }
        View base = roots.get(0);
        int width = Math.max(base.getWidth(), 1);
        int height = Math.max(base.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        base.draw(canvas);
        for (int i = 1; i < roots.size(); i++) {
            View top = roots.get(i);
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            int saved = canvas.save();
            canvas.translate(Math.max(0, (width - top.getWidth()) / 2f), Math.max(0, (height - top.getHeight()) / 2f));
            top.draw(canvas);
            canvas.restoreToCount(saved);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static boolean isFinishing(Activity activity) {
        return activity.isFinishing();
    }
}
