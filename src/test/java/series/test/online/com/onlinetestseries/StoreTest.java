/*
 * Exercises the store for seeded users against the test server, from browsing and the cart through
 * checkout, payment and the balance of a part-paid order. openStore writes the wanted cart into
 * the user's server record before logging in, so the app starts with that cart, and then opens the
 * store tile; text and filter are small screen helpers. Most tests assert both what the screen
 * shows and how the server's data changed, such as the user's cart array or the last entry in
 * orders.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import quizserver.Users;
import series.test.online.com.onlinetestseries.store.CheckScheduleListFragment;
import series.test.online.com.onlinetestseries.store.CheckoutFragment;
import series.test.online.com.onlinetestseries.store.PaymentFragment;
import series.test.online.com.onlinetestseries.store.ScholarshipListFragment;

/** The store and cart, schedules, codes, checkout, payment and the balance of a part payment. */
public class StoreTest extends AppTest {

    /**
     * Returns the user's record in the server's data; tests seed it before launch and read it back
     * after app actions to check what the app sent.
     */
    private static JsonObject user(String id) {
        return Users.byId(server(), id);
    }

    /**
     * The cart is written before launchLoggedIn, and the cart badge matches it right after launch;
     * with no ids given the cart is an empty array.
     */
    private void openStore(String userId, String... cart) {
        JsonArray ids = new JsonArray();
        for (String id : cart) {
            ids.add(id);
        }
        user(userId).add("cart", ids);
        launchLoggedIn(userId);
        screen.tap("EduStore");
    }

    /**
     * Trims the view's text, so the comparisons ignore leading or trailing spaces around prices
     * and totals.
     */
    private String text(String idName) {
        return ((TextView) screen.findById(idName)).getText().toString().trim();
    }

    /**
     * Opens the filter, picks one category by its label and applies it, leaving the list showing
     * only that category.
     */
    private void filter(String category) {
        screen.tap("Filter");
        screen.tap(category);
        screen.tap("Apply");
    }

    @Test
    public void storeListsCategoriesInBothCurrenciesAndTheCartBadgeCountsAdds() {
        openStore("2301");
        assertNotNull(screen.findByText("Engineering"));
        assertNotNull(screen.findByText("JEE Main 2027 Complete Test Series"));
        // The same package shows 4999 in INR and 79 once the currency spinner is switched to USD.
        assertEquals("4999", text("productPriceTextView"));
        screen.pick("spn_currency", "USD");
        assertEquals("79", text("productPriceTextView"));

        screen.tap("Add To cart");
        assertEquals("Added to your cart.", ShadowToast.getTextOfLatestToast());
        // After a successful add, the button reads Added To cart and the badge counts one item.
        assertNotNull(screen.findByText("Added To cart"));
        assertNotNull(screen.findByText("Cart (1)"));

        filter("Medical");
        assertNull(screen.findByText("JEE Main 2027 Complete Test Series"));
        assertNotNull(screen.findByText("NEET 2027 Test Series"));
        screen.tap("Add To cart");
        assertNotNull(screen.findByText("Cart (2)"));
        // The server cart keeps the order of the adds: P200 from the Engineering list first, then
        // P300, the NEET package, from Medical.
        assertEquals("[\"P200\",\"P300\"]", user("2301").get("cart").toString());
    }

    @Test
    public void scheduleListsThePackageTestsAndDownloadsTheServerPdf() throws Exception {
        openStore("2301");
        screen.tap("Check Schedule & Syllabus");
        assertTrue(screen.currentFragment() instanceof CheckScheduleListFragment);
        assertNotNull(screen.findByText("JEE Main Full Test 1"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.tap("fab_download");
        screen.tap("Download Schedule");
        assertEquals("Downloading file in background...", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Takes the most recent request queued with the shadow DownloadManager, at index count
        // minus one, and reads its URI.
        String url = shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getUri().toString();
        assertEquals("https://" + server().baseUrl().substring(7) + "/common/ajax-app-edu-store/schedule-pdf?package_id=200", url);
        // The link is fetched back over plain http from the test server to check the file itself:
        // it must begin with the PDF header and list a further test of the package.
        try (InputStream pdf = new URL(url.replace("https:", "http:")).openStream()) {
            String content = new String(pdf.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(content.startsWith("%PDF") && content.contains("JEE Main Full Test 2"));
        }
    }

    @Test
    public void scholarshipListShowsTheCodesOpenToThePackage() {
        openStore("2301");
        screen.tap("Check Offers & Scholarships");
        assertTrue(screen.currentFragment() instanceof ScholarshipListFragment);
        assertNotNull(screen.findByText("JEE500"));
        assertNotNull(screen.findByText("MERIT20"));
        assertNotNull(screen.findByText("Valid till : 31 Mar 2028"));
        // EARLY2025 is left out of the list; the checkout test finds the same code expired.
        assertNull(screen.findByText("EARLY2025"));
    }

    @Test
    public void checkoutTotalsLessDiscountsPerCurrencyAndNeedsAPaymentMode() {
        openStore("2301", "P200", "P300", "P730");
        screen.tap("Cart (3)");
        assertTrue(screen.currentFragment() instanceof CheckoutFragment);

        // 14997.00 is the three cart items together: P200 at 4999, P300 at 3999, and P730 making
        // up the rest at 5999.
        assertEquals("14997.00", text("total_amount"));
        View row = screen.findByText("NEET 2027 Test Series");
        // Climbs from the title view through its parents to the first view that holds a delete
        // button, which is that item's row; if no ancestor holds one, row turns null and the loop
        // throws.
        while (row.findViewById(R.id.delete_btn) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.delete_btn).performClick();
        // The delete asks for confirmation; only after OK does the item leave the list and the
        // server cart.
        screen.tap("OK");
        assertNull(screen.findByText("NEET 2027 Test Series"));
        // Removing the NEET package takes off its 3999: 14997 minus 3999 leaves 10998, and P300 is
        // gone from the server cart.
        assertEquals("10998.00", text("total_amount"));
        assertEquals("[\"P200\",\"P730\"]", user("2301").get("cart").toString());

        screen.type("couponCodeEditText", "FREE100");
        screen.tap("applyCode");
        assertNotNull(screen.findByText("Invalid code FREE100."));
        screen.type("couponCodeEditText", "EARLY2025");
        screen.tap("applyCode");
        assertNotNull(screen.findByText("Code EARLY2025 expired on 31 Mar 2025."));
        // Neither the unknown nor the expired code changes the total, each only shows its own
        // message.
        assertEquals("10998.00", text("total_amount"));
        screen.type("couponCodeEditText", "MERIT20");
        screen.tap("applyCode");
        // MERIT20 takes 20% off the total: 10998 times 0.8 is 8798.40.
        assertEquals("8798.40", text("total_amount"));
        screen.tap("USD");
        // In USD the net price is 168, 79 for P200 plus 89 for P730, and the same 20% gives 168
        // times 0.8, which is 134.40.
        assertEquals("168.00", text("net_price"));
        assertEquals("134.40", text("total_amount"));

        screen.tap("Proceed to Pay");
        // Without a payment mode chosen, Proceed to Pay only toasts and checkout stays on top.
        assertEquals("Please select your payment mode.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.currentFragment() instanceof CheckoutFragment);
    }

    @Test
    public void paymentPageOfTheServerAnswersUnpaidAndTheOrderFails() {
        openStore("2301", "P300");
        screen.tap("Cart (1)");
        screen.tap("rb_netbanking");
        screen.tap("Proceed to Pay");
        assertTrue(screen.currentFragment() instanceof PaymentFragment);
        WebView page = (WebView) screen.findById("web_view");
        // The server's payment page answers with a failure status, seen in the last URL the
        // WebView loaded, and the exit button is then shown.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("mobile-payment-status=failure"));
        assertEquals(View.VISIBLE, screen.findById("exit_btn").getVisibility());
        JsonObject order = (JsonObject) server().db.getAsJsonArray("orders").get(server().db.getAsJsonArray("orders").size() - 1);
        // The newest order on the server is this one: user 2301, status failure, 3999 INR for
        // P300.
        assertEquals("2301 failure 3999", order.get("user_id").getAsString() + " " + order.get("status").getAsString() + " "
                + order.get("amount_inr").getAsString());

        screen.tap("exit_btn");
        assertTrue(screen.currentFragment() instanceof DashboardFragment);
        // A failed payment leaves the cart as it was, still holding P300, and My Orders lists the
        // order as failed with its amount.
        assertEquals("[\"P300\"]", user("2301").get("cart").toString());
        screen.tap("My Orders");
        assertNotNull(screen.findByText("Payment failed"));
        assertNotNull(screen.findByText("Rs.3999"));
    }

    @Test
    public void balanceOfAPartPaidPackageIsCheckedOutFromItsLockStrip() {
        launchLoggedIn("3101");
        screen.tap("My Package(s)");
        screen.tap("JEE Advanced 2027 Test Series");
        // The part payment strip of the locked package opens the balance checkout for user 3101's
        // part-paid order.
        screen.tap("tvPartialPayment");
        assertNotNull(screen.findByText("JEE Advanced 2027 Test Series (part paid)"));
        assertEquals("INR 5999", text("tvNewProductPrice"));
        // The package's full price shows as INR 5999 while the amount to pay is only the balance
        // of 3000; in USD the balance shows as 45.
        assertEquals("3000.00", text("tvTotalAmount"));
        screen.tap("tvUsd");
        assertEquals("45", text("tvTotalAmount"));

        screen.tap("rb_wallet");
        screen.tap("tvPurchase");
        WebView page = (WebView) screen.findById("web_view");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("mobile-payment-status=failure"));
        JsonObject order = (JsonObject) server().db.getAsJsonArray("orders").get(server().db.getAsJsonArray("orders").size() - 1);
        // The new order is a balance order: balance_of links it to the part order OT261105, and it
        // carries the 3000 INR balance.
        assertEquals("3101 OT261105 3000", order.get("user_id").getAsString() + " " + order.get("balance_of").getAsString() + " "
                + order.get("amount_inr").getAsString());
    }

    @Test
    public void boughtPackagesAreRefusedAndAnotherStateReplacesTheFirstInTheCart() {
        openStore("1001");
        screen.tap("Add To cart");
        // User 1001 already owns this package, so adding it only toasts and the badge stays a
        // plain Cart with no count.
        assertEquals("You have already bought JEE Main 2027 Complete Test Series.", ShadowToast.getTextOfLatestToast());
        assertNotNull(screen.findByText("Cart"));

        filter("Foundation");
        screen.tap("Select State");
        screen.tap("Rajasthan");
        screen.tap("Add To cart");
        // A state-wise product adds the package of the picked state: Rajasthan puts P721 in the
        // cart.
        assertEquals("[\"P721\"]", user("1001").get("cart").toString());
        screen.tap("Rajasthan");
        screen.tap("Maharashtra");
        screen.tap("Add To cart");
        // Another state of the same product is not added beside the first; after Remove & Add,
        // P722 takes the place of P721.
        screen.tap("Remove & Add");
        assertEquals("[\"P722\"]", user("1001").get("cart").toString());
    }
}
