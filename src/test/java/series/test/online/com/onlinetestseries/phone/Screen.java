package series.test.online.com.onlinetestseries.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
        // The phone's calendar (an empty one) and the user's earlier "Allow" for the test scheduler's reminders.
        org.robolectric.Robolectric.setupContentProvider(DeviceCalendar.class, android.provider.CalendarContract.AUTHORITY);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        // Android tells a spinner's listener about setSelection after the spinner's next layout;
        // Robolectric's default calls it at once, inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // A phone starts the app in a new process, with Material's snackbar queue empty; here that
        // queue is a static kept from the test before, whose snackbar may still hold back this test's.
        try {
            Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            queue.setAccessible(true);
            queue.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public FragmentActivity activity() {
        return activity;
    }

    /**
     * Runs posted work and lets network answers arrive, for at least the given time and then
     * until the app's requests sent by then have been answered (a slow machine answers late).
     */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        long latest = end + 30000;
        while (System.currentTimeMillis() < end || (requestsInFlight() > 0 && System.currentTimeMillis() < latest)) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            runCropScreens();
            allowPermissionRequests();
            runPlacePicker();
            finishPageLoads();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final java.util.Map<com.android.volley.RequestQueue, java.util.concurrent.atomic.AtomicInteger> inFlight =
            new java.util.WeakHashMap<>();

    /** AppController's private getRequestQueue, looked up once. */
    private static java.lang.reflect.Method getRequestQueue;

    /** The app's Volley requests that are queued and not yet delivered or cancelled. */
    private static int requestsInFlight() {
        com.android.volley.RequestQueue queue;
        try {
            if (getRequestQueue == null) {
                getRequestQueue = series.test.online.com.onlinetestseries.AppController.class.getDeclaredMethod("getRequestQueue");
                getRequestQueue.setAccessible(true);
            }
            queue = (com.android.volley.RequestQueue) getRequestQueue.invoke(series.test.online.com.onlinetestseries.AppController.getInstance());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 0;
        }
        synchronized (inFlight) {
            java.util.concurrent.atomic.AtomicInteger count = inFlight.get(queue);
            if (count == null) {
                java.util.concurrent.atomic.AtomicInteger counter = new java.util.concurrent.atomic.AtomicInteger();
                queue.addRequestEventListener((request, event) -> {
                    if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
                        counter.incrementAndGet();
                    } else if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) {
                        counter.updateAndGet(n -> Math.max(0, n - 1)); // one queued before the count began
                    }
                });
                inFlight.put(queue, count = counter);
            }
            return count.get();
        }
    }

    private final java.util.Set<android.content.Intent> servicesRun =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    private final java.util.Map<android.webkit.WebView, String> pagesLoaded = new java.util.WeakHashMap<>();

    /** Tells the shown web views' clients that their page has loaded (Robolectric loads nothing). */
    private void finishPageLoads() {
        for (View root : roots()) {
            for (android.webkit.WebView web : webViews(root, new ArrayList<>())) {
                String url;
                while ((url = shadowOf(web).getLastLoadedUrl()) != null && !url.equals(pagesLoaded.put(web, url))) {
                    String redirect = localRedirect(url);
                    if (redirect == null) {
                        // (Robolectric's performSuccessfulPageLoadClientCallbacks only acts on later loads)
                        if (shadowOf(web).getWebViewClient() != null) {
                            shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
                            shadowOf(web).getWebViewClient().onPageFinished(web, url);
                        }
                    } else if (shadowOf(web).getWebViewClient() == null
                            || !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect)) {
                        web.loadUrl(redirect);
                    }
                }
            }
        }
    }

    /**
     * Where a page of the local server redirects to (the payment page does), or null. The phone
     * reaches the local server over plain http, also where the app asks for https.
     */
    private static String localRedirect(String url) {
        if (!url.matches("https?://127\\.0\\.0\\.1:[0-9]+/.*")) {
            return null;
        }
        try {
            java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url.replaceFirst("^https:", "http:")).openConnection();
            page.setInstanceFollowRedirects(false);
            String location = page.getResponseCode() / 100 == 3 ? page.getHeaderField("Location") : null;
            page.disconnect();
            return location;
        } catch (IOException e) {
            return null;
        }
    }

    private org.robolectric.android.controller.ActivityController<?> placePicker;
    private android.content.Intent placePickerRequest;

    /**
     * Shows the place picker of the Places stand-in the app started over the app (the user types
     * and taps in it as in any window); when it closes, its result goes back to the app, whose
     * Geocoder (Robolectric's ShadowGeocoder) then answers from the places the phone knows.
     */
    private void runPlacePicker() {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
        if (placePicker == null && next != null && next.intent.getComponent() != null && next.intent.getComponent().getClassName()
                .equals(com.google.android.libraries.places.compat.ui.PlaceAutocompleteActivity.class.getName())) {
            placePickerRequest = shadow.getNextStartedActivityForResult().intent;
            placePicker = org.robolectric.Robolectric.buildActivity(
                    com.google.android.libraries.places.compat.ui.PlaceAutocompleteActivity.class, placePickerRequest).setup();
        } else if (placePicker != null && placePicker.get().isFinishing()) {
            android.content.Intent result = shadowOf(placePicker.get()).getResultIntent();
            int resultCode = shadowOf(placePicker.get()).getResultCode();
            placePicker.pause().stop().destroy();
            placePicker = null;
            if (result != null) {
                answerGeocoders(com.google.android.libraries.places.compat.ui.PlaceAutocomplete.getPlace(activity, result).getLatLng());
            }
            shadow.receiveResult(placePickerRequest, resultCode, result);
        }
    }

    /** The places the phone's geocoder knows: name, latitude, longitude, postal code, district, state, country. */
    private static final String[][] PLACES = {
            {"Kota", "25.1802", "75.8332", "324005", "Kota", "Rajasthan", "India"},
            {"Pune", "18.5204", "73.8567", "411001", "Pune", "Maharashtra", "India"},
            {"Dubai", "25.2048", "55.2708", null, null, "Dubai", "United Arab Emirates"}};

    /** Sets the answer of the shown fragment's Geocoder: the known place within 50 km of the point, if any. */
    private void answerGeocoders(com.google.android.gms.maps.model.LatLng point) {
        List<android.location.Address> found = new ArrayList<>();
        for (String[] place : PLACES) {
            float[] metres = new float[1];
            android.location.Location.distanceBetween(point.latitude, point.longitude, Double.parseDouble(place[1]), Double.parseDouble(place[2]), metres);
            if (metres[0] < 50000) {
                android.location.Address address = new android.location.Address(java.util.Locale.getDefault());
                address.setLocality(place[0]);
                address.setPostalCode(place[3]);
                address.setSubAdminArea(place[4]);
                address.setAdminArea(place[5]);
                address.setCountryName(place[6]);
                found.add(address);
            }
        }
        Fragment fragment = currentFragment();
        for (Field field : fragment.getClass().getDeclaredFields()) {
            if (field.getType() == android.location.Geocoder.class) {
                try {
                    field.setAccessible(true);
                    shadowOf((android.location.Geocoder) field.get(fragment)).setFromLocation(found);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Set by the phone: its user allows each permission the app asks for (tests leave requests unanswered). */
    public boolean allowPermissions;

    private void allowPermissionRequests() {
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
        if (allowPermissions && next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
            shadowOf(activity).getNextStartedActivityForResult();
            String[] names = next.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(activity.getApplication()).grantPermissions(names);
            shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, new android.content.Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        }
    }

    /** Runs the crop screen of the uCrop replacement the app started, and hands its result back. */
    private void runCropScreens() {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() != null
                && next.intent.getComponent().getClassName().equals(com.yalantis.ucrop.CropActivity.class.getName())) {
            shadow.getNextStartedActivityForResult();
            org.robolectric.android.controller.ActivityController<com.yalantis.ucrop.CropActivity> crop =
                    org.robolectric.Robolectric.buildActivity(com.yalantis.ucrop.CropActivity.class, next.intent).setup();
            shadow.receiveResult(next.intent, shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
            crop.pause().stop().destroy();
        }
    }

    /**
     * Answers the app's request for a picture from the gallery with this image file, as the
     * phone's gallery would.
     */
    public void pickPicture(File image) throws IOException {
        org.robolectric.shadows.ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
            if (request == null) {
                throw new IllegalStateException("the app asks for no picture from the gallery");
            }
        } while (!android.content.Intent.ACTION_GET_CONTENT.equals(request.intent.getAction()));
        File copy = new File(activity.getCacheDir(), image.getName());
        java.nio.file.Files.copy(image.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(copy)));
        settle(3000);
    }

    private static List<android.webkit.WebView> webViews(View view, List<android.webkit.WebView> found) {
        if (view instanceof android.webkit.WebView && view.isShown()) {
            found.add((android.webkit.WebView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Runs the services the app started, as the phone's system would (Robolectric only records them). */
    private void runStartedServices() {
        for (android.content.Intent intent : new ArrayList<>(shadowOf(activity.getApplication()).getAllStartedServices())) {
            if (servicesRun.add(intent) && intent.getComponent() != null) {
                try {
                    org.robolectric.Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(android.app.Service.class), intent).create().startCommand(0, servicesRun.size());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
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
        return findById(name, roots());
    }

    private View findById(String name, List<View> roots) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            return null;
        }
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Shown, and not a page of a ViewPager other than its current one (the pages of the other tabs). */
    private static boolean shown(View view) {
        if (view.getParent() instanceof androidx.viewpager.widget.ViewPager
                && !((androidx.viewpager.widget.ViewPager.LayoutParams) view.getLayoutParams()).isDecor) {
            androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) view.getParent();
            int page = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
            int left = pager.getPaddingLeft() + pager.getCurrentItem() * (page + pager.getPageMargin());
            if (page > 0 && Math.abs(view.getLeft() - left) >= page / 2) {
                return false;
            }
        }
        return view.isShown();
    }

    private static View find(View view, int id) {
        if (!shown(view)) {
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
        return findByText(text, roots());
    }

    private static View findByText(String text, List<View> roots) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findText(roots.get(i), text, true);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View findText(View view, String text, boolean onlyShown) {
        if (onlyShown && !shown(view)) {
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

    /**
     * The view with this id name or else, for fields without an id, the text field or spinner
     * shown right after the label with this text (a trailing "*" of the label left out).
     */
    private View findField(String idOrLabel) {
        View view = findById(idOrLabel);
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && view == null; i--) {
            List<View> shown = new ArrayList<>();
            flatten(roots.get(i), shown);
            boolean labelSeen = false;
            for (View v : shown) {
                if (labelSeen && (v instanceof EditText || v instanceof AdapterView)) {
                    return v;
                }
                labelSeen |= v instanceof TextView && !(v instanceof EditText)
                        && ((TextView) v).getText().toString().replaceAll("\\s*\\*$", "").trim().equalsIgnoreCase(idOrLabel);
            }
        }
        return view;
    }

    private static void flatten(View view, List<View> out) {
        if (shown(view)) {
            out.add(view);
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    flatten(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
    }

    /** Types into a text field, or sets a date picker (android id datePicker) to a date typed dd/MM/yyyy. */
    public void type(String idName, String text) {
        View field = findField(idName);
        if (field instanceof android.widget.DatePicker) {
            String[] date = text.split("/");
            ((android.widget.DatePicker) field).updateDate(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]));
            settle(200);
            return;
        }
        if (!(field instanceof TextView)) {
            throw new IllegalArgumentException("no text field " + idName);
        }
        field.requestFocus();
        ((TextView) field).setText(text);
        settle(200);
    }

    /**
     * The windows a finger reaches: the topmost down to the first that takes every touch (a dialog,
     * the activity); a popup that can't take focus, such as a field's error, lets the others through.
     */
    private static List<View> touchedWindows() {
        List<View> roots = roots();
        int first = roots.size() - 1;
        while (first > 0 && (flags(roots.get(first)) & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) != 0) {
            first--;
        }
        return roots.subList(Math.max(first, 0), roots.size());
    }

    private static int flags(View root) {
        return ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
    }

    /** The back key goes to the topmost window that can take focus: a cancelable dialog closes, a popup closes, else the activity's back. */
    public void back() {
        View focused = null;
        for (View root : roots()) {
            if ((flags(root) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                focused = root;
            }
        }
        if (focused == null || focused == activity.getWindow().getDecorView()) {
            activity.onBackPressed();
        } else {
            focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle(800);
    }

    /** Taps the view with this id name or text, or a toolbar menu item with this title, in the windows a finger reaches. */
    public void tap(String target) {
        List<View> top = touchedWindows();
        View view = findById(target, top);
        if (view == null) {
            view = findByText(target, top);
        }
        if (view != null) {
            View clickable = clickable(view);
            boolean item = !(clickable.isClickable() && !(clickable instanceof AdapterView)) && tapItem(view);
            // a view that is not clickable or not enabled does nothing under a finger
            if (!item && clickable.isClickable() && clickable.isEnabled()) {
                // a finger keeps the view pressed while it clicks (switches check isPressed)
                clickable.setPressed(true);
                clickable.performClick();
                clickable.setPressed(false);
            }
        } else if (!tapMenuItem(target, top)) {
            throw new IllegalArgumentException("nothing to tap: " + target);
        }
        settle(1200);
    }

    /** A cell of a list or grid (an AdapterView) is tapped through the list's item click, as a finger on it does. */
    private static boolean tapItem(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    private static View clickable(View view) {
        // A plain label beside a checkbox in a row: tapping the label's row taps the checkbox.
        if (!view.isClickable() && view.getParent() instanceof ViewGroup && !((ViewGroup) view.getParent()).isClickable()) {
            ViewGroup row = (ViewGroup) view.getParent();
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof CompoundButton) {
                    return row.getChildAt(i);
                }
            }
        }
        View v = view;
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v != null ? v : view;
    }

    private boolean tapMenuItem(String target, List<View> roots) {
        for (View root : roots) {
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
        View view = findField(idName);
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
        if (!shown(view)) {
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
            } else if (view instanceof CompoundButton) {
                out.append("  ").append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ").append(id).append('\n');
            }
        } else if (view instanceof android.webkit.WebView) {
            org.robolectric.shadows.ShadowWebView web = shadowOf((android.webkit.WebView) view);
            String page = web.getLastLoadedUrl() != null ? pageText(web.getLastLoadedUrl())
                    : web.getLastLoadDataWithBaseURL() != null ? htmlText(web.getLastLoadDataWithBaseURL().data) : "";
            out.append("  [web page ").append(id).append("] ").append(page).append('\n');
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

    /** The text of the page at this address as a browser shows it (tags dropped), or the address. */
    private static String pageText(String url) {
        if (!url.startsWith("http://127.0.0.1")) {
            return url;
        }
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            return url + " : " + htmlText(html);
        } catch (IOException | RuntimeException e) {
            return url;
        }
    }

    private static String htmlText(String html) {
        return android.text.Html.fromHtml(html.replaceAll("(?s)<head>.*</head>", "")).toString().trim().replaceAll("\\s+", " ");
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

    static void collect(View view, StringBuilder out) {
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
