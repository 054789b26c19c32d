/*
 * Checks the orders list and the documents screen against the quiz server. The orders test reads
 * statuses and amounts, follows the receipt link to the view intent, downloads it from the server,
 * and opens the invoice details. The two upload tests feed a picture through the gallery picker or
 * a faked camera, then read the pixel size the server stored for the cropped upload among user
 * 2302's documents.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import quizserver.Users;
import series.test.online.com.onlinetestseries.orders.UploadDocumentsFragment;

/** My orders and the document upload. */
public class OrdersTest extends AppTest {

    /**
     * Server-side entry for one uploaded document of user 2302, keyed by slot ("image" or
     * "s_sign"). It holds the width and height that were received.
     */
    private JsonObject document(String key) {
        return Users.byId(server(), "2302").getAsJsonObject("documents").getAsJsonObject(key);
    }

    @Test
    public void myOrdersShowStatusAmountsAndOpenTheReceiptAndEachInvoice() throws Exception {
        launchLoggedIn("3101");
        screen.tap("My Orders");
        assertNotNull(screen.findByText("Order Id : OT261105"));
        assertNotNull(screen.findByText("Rs.6998"));
        assertNotNull(screen.findByText("Part payment received: balance of Rs. 3000 due"));
        assertNotNull(screen.findByText("\u2022 JEE Advanced 2027 Test Series (part paid)"));

        screen.tap("Fee Receipt");
        String receipt = shadowOf(screen.activity()).getNextStartedActivity().getDataString();
        assertEquals("https://" + server().baseUrl().substring(7) + "/common/ajax-app-my-orders/print?order_id=ot261105&doc=receipt", receipt);
        try (InputStream pdf = new URL(receipt.replace("https:", "http:")).openStream()) {
            assertTrue(new String(pdf.readAllBytes(), StandardCharsets.ISO_8859_1).contains("Amount paid: Rs. 6998"));
        }

        screen.tap("Invoice");
        assertNotNull(screen.findByText("Invoice Details"));
        assertNotNull(screen.findByText("APP2611050024"));
        screen.tap("iv_download");
        assertTrue(shadowOf(screen.activity()).getNextStartedActivity().getDataString().endsWith("doc=invoice&application_no=app2611050023"));
    }

    @Test
    public void pickedPhotoIsCroppedUploadedAndShownWhenTheScreenOpensAgain() throws Exception {
        launchLoggedIn("2302");
        screen.tap("My Documents");
        assertNotNull(screen.findByText("Rejected: the photo is not clear. Upload a recent passport-size photo."));
        screen.tap("imageCameraIcon");
        screen.tap("Select photo from Gallery");
        // pickPicture answers the gallery request with this file. The stored size 115 x 150 is the
        // size after the crop.
        screen.pickPicture(new File("src/test/resources/student-photo.jpg"));
        assertEquals("Uploaded successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("115 x 150", document("image").get("width") + " x " + document("image").get("height"));

        // Submitting with the guardian's signature missing is refused. Reopening the screen after
        // back shows the photo slot as received.
        screen.tap("Submit Documents");
        assertNotNull(screen.findByText("Please upload your guardian's signature first."));
        screen.tap("OK");
        screen.activity().onBackPressed();
        screen.settle(500);
        screen.tap("My Documents");
        assertTrue(screen.currentFragment() instanceof UploadDocumentsFragment);
        assertTrue(screen.texts().contains("#imageTextView Received on "));
    }

    @Test
    public void cameraPictureIsTurnedUprightByItsExifTagBeforeTheCrop() throws Exception {
        // The package manager is given the camera feature, the permissions are granted, and an
        // activity that resolves the capture intent is registered, so the app offers and starts
        // the camera option.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        launchLoggedIn("2302");
        screen.tap("My Documents");
        screen.tap("uploadSignCameraIcon");
        screen.tap("Capture photo through Camera");

        // the camera writes a 100 x 40 picture taken with the phone turned a quarter (EXIF "rotate 90")
        Intent capture = shadowOf(screen.activity()).getNextStartedActivityForResult().intent;
        // The app creates an empty file for the camera to fill. The test takes the first
        // zero-length file in the pictures folder and writes the JPEG into it.
        File picture = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles(f -> f.length() == 0)[0];
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(screen.activity()).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        screen.settle(3000);

        // upright it is 40 x 100; its largest 5:2 part is 40 x 16 (unturned it would be 100 x 40)
        assertEquals("Uploaded successfully", ShadowToast.getTextOfLatestToast());
        // Worked numbers: turned upright, the picture is 40 wide and 100 high. A 5:2 part at full
        // width 40 is 40 * 2 / 5 = 16 high, which fits within 100.
        assertEquals("40 x 16", document("s_sign").get("width") + " x " + document("s_sign").get("height"));
    }
}
