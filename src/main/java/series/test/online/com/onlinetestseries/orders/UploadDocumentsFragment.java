/*
 * Shows an order's document-upload screen and lets the student replace a photo, their own
 * signature or a guardian signature, sending each replacement to the server. When the view holder
 * is created, a Volley POST fetches the document status, and setData turns that JSON into panel
 * visibility, preview images and yes/no resubmit flags. Tapping a section's camera icon records
 * which document is being replaced in clickedViewString. The gallery or camera result is then
 * cropped with UCrop, and the cropped image is shown and uploaded by UploadFileToServer.
 * clickedViewString and imageFilePath carry state across these separate activity results, so each
 * step depends on the earlier one having set them.
 */
package series.test.online.com.onlinetestseries.orders;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.utils.fabmenu.FloatingActionButton;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class UploadDocumentsFragment extends BaseMaterialFragment implements View.OnClickListener {
    private JSONObject orderJsonObj=new JSONObject();
    /**
     * Crop size and aspect defaults. Before each crop, onActivityResult overwrites all four with
     * values for the chosen kind of document.
     */
    int outputY = 200;
    int ouputX = 200;
    int aspectX = 1;
    int aspectY = 1;
    /**
     * Request codes given to startActivityForResult and UCrop. onActivityResult branches on them,
     * so the three values must stay distinct.
     */
    private static int GALLERY = 1;
    private static int CAMERA = 3;
    private static int REQUEST_CROP_PICTURE = 2;
    /**
     * Names the document the pending pick is for: "SingleSignUpload", "FatherSignUpload" or
     * "ImageUpload". onClick sets it, and onActivityResult reads it to choose the crop shape, the
     * preview view and the upload field name. It is null until the first camera-icon tap.
     */
    String clickedViewString;
    /**
     * Absolute path of the file the camera writes to. After the camera result, it is reassigned to
     * the rotated copy made from that file.
     */
    String imageFilePath;
    private static String ID_GET_DOCUMENT_INFO="id_get_document_info";
    private String userChoosenTask="";
    private final static String RE_SUBMIT_YES="yes";
    private final static String RE_SUBMIT_NO="no";
    /**
     * Values sent by makeResendDocRequest. setData sets each one to "yes" or "no" from its
     * is_*_required flag and leaves it unchanged when that flag is absent from the response, so it
     * starts out empty.
     */
    private String reSubmitStudentImageInput="";
    private String reSubmitSignatureInput="";
    private String reSubmitGuardianSignatureInput="";
    /**
     * Records which source the dialog chose last, so onRequestPermissionsResult can restart that
     * same action once permission is granted.
     */
    private boolean isFromCamera=false;
    private boolean isFromGallery =false;
    private FragmentActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a VM policy built with no detections, replacing whatever VM-wide StrictMode
        // checks were active for the whole process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setTitle("Upload Documents");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that callbacks arriving after asynchronous requests still have an activity. The
        // cast means the host must be a FragmentActivity, or attaching throws ClassCastException.
        mActivity = (FragmentActivity) activity;
    }

    /**
     * Replaces the status object. setData overwrites it when a response parses, but keeps this
     * value when parsing fails.
     */
    public void setOrderJsonObj(JSONObject obj ){
        orderJsonObj=obj;
    }

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new UploadDocFragmentViewHolder(view);
    }

    @Override
    public UploadDocFragmentViewHolder getFragmentViewHolder() {
        return (UploadDocFragmentViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder holder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(holder, savedInstanceState);
        UploadDocFragmentViewHolder viewHolder = getFragmentViewHolder();
        // The status request starts as soon as the holder exists, so setData always has this
        // holder to fill.
        getDocumentsInfoRequest();
        viewHolder.uploadSignCameraIcon.setOnClickListener(this);
        viewHolder.uploadFatherSignCameraIcon.setOnClickListener(this);
        viewHolder.imageCameraIcon.setOnClickListener(this);
        viewHolder.resubmitLinearLayout.setOnClickListener(this);
        viewHolder.fabChat.setOnClickListener(this);
    }

    /**
     * Shows a loading dialog and posts the document-status parameters. The raw body goes to
     * setData, and failures go to the shared error handler; both callbacks hide the dialog first.
     */
    private void getDocumentsInfoRequest() {
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        String url = WebServiceConstants.GET_DOCUMENT_INFO_DATA;
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoadingDialog();
                        setData(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                new VolleyResponseErrorHandler(mActivity).handleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.getDocumentUploadStatusParams(mActivity);
            }
        };
        strReq.setShouldCache(false);
        // A 90-second timeout, zero retries and a backoff multiplier of 1, so a slow server gets
        // exactly one 90-second attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90 * 1000, 0, 1f));
        // The tag lets the shared queue identify this request by ID_GET_DOCUMENT_INFO.
        AppController.getInstance().addToRequestQueue(strReq, ID_GET_DOCUMENT_INFO);
    }

    private void showPictureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Action!");
        String[] items = {"Select photo from Gallery", "Capture photo through Camera"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Item indexes follow the items array: 0 is the gallery and 1 is the camera.
                switch (item) {
                    case 0:
                        choosePhotoFromGallary();
                        isFromGallery =true;
                        isFromCamera=false;
                        break;
                    case 1:
                        if (isCameraAvailable(mActivity)) {
                            // When checkPermission returns false the camera is not opened here.
                            // The flags below are still set, so onRequestPermissionsResult can
                            // open it after a grant.
                            if (CommonUtils.checkPermission(getActivity(), UploadDocumentsFragment.this)) {
                                takePhotoFromCamera();
                            }
                            isFromGallery =false;
                            isFromCamera=true;
                        } else {
                            Toast.makeText(mActivity, "Camera not available", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    private void choosePhotoFromGallary() {
        Intent intent = new Intent();
        // Asks for any image type. The chosen Uri comes back as data.getData() under the GALLERY
        // request code.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, GALLERY);
    }

    public boolean isCameraAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        // FEATURE_CAMERA_ANY is true if the device has any camera at all, whether front, back or
        // external.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture starts only if some activity handles ACTION_IMAGE_CAPTURE; otherwise the tap
        // does nothing and shows no message.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                // Stored before launch because the capture result carries no path. The CAMERA
                // branch reads the photo from this field.
                imageFilePath = photoFile.getAbsolutePath();
                // FileProvider throws IllegalArgumentException unless this authority matches a
                // provider the app declares.
                Uri photoURI = FileProvider.getUriForFile(getActivity(), "series.test.online.com.onlinetestseries.provider", photoFile);
                // On API level 21 and below, the Uri is also attached as ClipData with read and
                // write grant flags, so the grants travel with the intent.
                if(Build.VERSION.SDK_INT<=21){
                    takePictureIntent.setClipData(ClipData.newRawUri("", photoURI));
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // With EXTRA_OUTPUT set, the camera writes the full-size image to this Uri instead
                // of returning a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }
    /**
     * Creates an empty file in the app's external Pictures directory. createTempFile places random
     * characters between the "IMG_<yyyyMMdd_HHmmss>_" prefix and ".jpg", so two captures in the
     * same second still get distinct names. Returns null when creation fails.
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     *
     * @param orderJsonArray   response of web request
     */
    private void setData(String  orderJsonArray) {
        // If parsing fails, the previous orderJsonObj stays in place and everything below runs
        // against it.
        try {
            orderJsonObj = new JSONObject(orderJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final UploadDocFragmentViewHolder viewHolder=getFragmentViewHolder();

        // Everything below, including the three document sections, runs only when
        // validateVolleyResponse accepts the object. Otherwise the views keep their current state.
        if(ValidationUtils.validateVolleyResponse(orderJsonObj,getActivity())){
            // The three panel states are exclusive, and only the presence of a key counts, not its
            // value. free_user_msg wins over doc_received_message, so a response holding both
            // shows the free-user text.
            if (orderJsonObj.has("free_user_msg")) {
                viewHolder.cvNoDocReq.setVisibility(View.VISIBLE);
                viewHolder.resubmitLinearLayout.setVisibility(View.GONE);
                viewHolder.llDocUpload.setVisibility(View.GONE);
                viewHolder.tvNoDocReqDescription.setText(orderJsonObj.optString("free_user_msg"));
            } else if(orderJsonObj.has("doc_received_message")){
                viewHolder.cvNoDocReq.setVisibility(View.VISIBLE);
                viewHolder.resubmitLinearLayout.setVisibility(View.GONE);
                viewHolder.llDocUpload.setVisibility(View.GONE);
                // The received message is rendered as HTML, and tapping the card opens the order
                // list.
                viewHolder.tvNoDocReqDescription.setText(Html.fromHtml(orderJsonObj.optString("doc_received_message")));
                viewHolder.cvNoDocReq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.addFragment(new MyOrderListFragment(), mActivity);
                    }
                });
            } else {
                viewHolder.cvNoDocReq.setVisibility(View.GONE);
                viewHolder.resubmitLinearLayout.setVisibility(View.GONE);
                viewHolder.llDocUpload.setVisibility(View.VISIBLE);
            }


                //student image of the student
            if(orderJsonObj.optString("image_comment","").equalsIgnoreCase("")){
                viewHolder.imageTextView.setVisibility(View.GONE);
            }else {
                viewHolder.imageTextView.setVisibility(View.VISIBLE);
                viewHolder.imageTextView.setText(orderJsonObj.optString("image_comment"));
            }
            // The photo frame is shown here unconditionally and hidden again below if
            // is_image_required is absent.
            viewHolder.imageUploadFL.setVisibility(View.VISIBLE);
            // optString returns "" for a missing key, so a preview loads only when a path is
            // present. Both caches are skipped, so a re-uploaded image at the same URL is fetched
            // fresh.
            if(!TextUtils.isEmpty(orderJsonObj.optString("image_path"))){
                Picasso.get().
                        load(orderJsonObj.optString("image_path")).networkPolicy(NetworkPolicy.NO_CACHE).
                        memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.user_pic).
                        error(R.drawable.user_pic).
                        into(viewHolder.uploadImageIcon);
            }
            // The key's presence shows the section, and its value decides whether it can be
            // replaced. For example, is_image_required false shows the photo without a camera icon
            // and sets the resubmit value to "no".
            if(orderJsonObj.has("is_image_required")){
                viewHolder.imageUploadFL.setVisibility(View.VISIBLE);
                if(orderJsonObj.optBoolean("is_image_required")){
                    viewHolder.imageCameraIcon.setVisibility(View.VISIBLE);
                    reSubmitStudentImageInput=RE_SUBMIT_YES;
                } else {
                    viewHolder.imageCameraIcon.setVisibility(View.GONE);
                    reSubmitStudentImageInput=RE_SUBMIT_NO;
                }
            } else {
                viewHolder.imageUploadFL.setVisibility(View.GONE);
            }
            //student signature
            if(TextUtils.isEmpty(orderJsonObj.optString("s_sign_comment"))){
                viewHolder.docMessageTextview.setVisibility(View.GONE);
            }
            else {
                viewHolder.docMessageTextview.setVisibility(View.VISIBLE);
                viewHolder.docMessageTextview.setText(orderJsonObj.optString("s_sign_comment"));
            }
            if(!TextUtils.isEmpty(orderJsonObj.optString("s_sign_path"))){
                // Signature previews use the loading_image placeholder and set no error drawable,
                // unlike the photo, which falls back to user_pic.
                Picasso.get().
                        load(orderJsonObj.optString("s_sign_path")).networkPolicy(NetworkPolicy.NO_CACHE).
                        memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.loading_image).
                        into(viewHolder.uploadSignImageview);

            }
            if(orderJsonObj.has("is_s_sign_required")){
                viewHolder.uploadSignFL.setVisibility(View.VISIBLE);
                if(orderJsonObj.optBoolean("is_s_sign_required")){
                    viewHolder.uploadSignCameraIcon.setVisibility(View.VISIBLE);
                    reSubmitSignatureInput=RE_SUBMIT_YES;
                } else {
                    reSubmitSignatureInput=RE_SUBMIT_NO;
                    viewHolder.uploadSignCameraIcon.setVisibility(View.GONE);
                }
            } else {
                viewHolder.uploadSignFL.setVisibility(View.GONE);
            }
            //guardian signature
            if(TextUtils.isEmpty(orderJsonObj.optString("f_sign_comment"))){
                viewHolder.docFatherMessageTextview.setVisibility(View.GONE);
            }
            else {
                viewHolder.docFatherMessageTextview.setVisibility(View.VISIBLE);
                viewHolder.docFatherMessageTextview.setText(orderJsonObj.optString("f_sign_comment"));
            }
            if(!TextUtils.isEmpty(orderJsonObj.optString("f_sign_path"))){
                Picasso.get().
                        load(orderJsonObj.optString("f_sign_path")).networkPolicy(NetworkPolicy.NO_CACHE).
                        memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.loading_image).
                        into(viewHolder.uploadFatherSignImageview);

            }
            if(orderJsonObj.has("is_f_sign_required")){
                viewHolder.uploadFatherSignFL.setVisibility(View.VISIBLE);
                if(orderJsonObj.optBoolean("is_f_sign_required")){
                    viewHolder.uploadFatherSignCameraIcon.setVisibility(View.VISIBLE);
                    reSubmitGuardianSignatureInput=RE_SUBMIT_YES;
                } else {
                    reSubmitGuardianSignatureInput=RE_SUBMIT_NO;
                    viewHolder.uploadFatherSignCameraIcon.setVisibility(View.GONE);
                }
            } else {
                viewHolder.uploadFatherSignFL.setVisibility(View.GONE);
            }
            // This check runs last, so it overrides the GONE set by the panel branches above. A
            // missing key reads as 0 and hides the resubmit button.
            if(orderJsonObj.optInt("forced_document_update")==1){
                viewHolder.resubmitLinearLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.resubmitLinearLayout.setVisibility(View.GONE);
            }
    }}


    @Override
    public void onClick(View view) {
        // All three camera icons share one path and differ only in the string recorded below.
        if(view.getId()==R.id.uploadSignCameraIcon||view.getId()==R.id.uploadFatherSignCameraIcon || view.getId() == R.id.imageCameraIcon){

            // The dialog does not block, so clickedViewString is set below before the user can
            // pick a source.
            showPictureDialog();
            if(view.getId() == R.id.uploadFatherSignCameraIcon){
                clickedViewString="FatherSignUpload";
            }
            else if(view.getId()==R.id.uploadSignCameraIcon){
                clickedViewString="SingleSignUpload";
            }
            else if(view.getId() == R.id.imageCameraIcon){
                clickedViewString="ImageUpload";
            }
        }
        else if(view.getId() == R.id.resubmit_ll){
            // Logs an analytics event, then posts the three resubmit values.
            CommonUtils.pushCustomEvent(mActivity,"student_my_documents_submit","Student My Documents Submit");
            makeResendDocRequest();
        } else if(view.getId() ==R.id.fab_chat){
            CommonUtils.pushCustomEvent(mActivity,"support_button_pressed","Support Button Pressed");
            CommonUtils.supportChatStart(mActivity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only request code 123 is handled; results for any other code are ignored.
        switch (requestCode) {
            case 123: {
                if (grantResults.length > 0 ) {
                    int denyPermissionsCount = 0;
                    // Counts denials. A single denied permission among several shows the toast and
                    // launches nothing.
                    for(int i = 0; i < grantResults.length; i++){
                        if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                            denyPermissionsCount++;
                        }
                    }
                    if(denyPermissionsCount <= 0) {
                        // The dialog sets these flags as opposites, so at most one is true. Before
                        // any dialog choice, both are false and nothing launches.
                        if (isFromCamera) {
                            takePhotoFromCamera();
                        } else if (isFromGallery) {
                            choosePhotoFromGallary();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // Gallery crops always write to the same test.jpg in internal storage, so each pick
            // overwrites the previous one.
            File temp_file = new File(getActivity().getFilesDir(), "test.jpg");
            if (requestCode == GALLERY && resultCode == Activity.RESULT_OK) {
                Uri destinationUri = Uri.fromFile(temp_file);

                // Signatures use a 5:2 aspect capped at 200 wide by 80 high (200/80 = 2.5 = 5/2).
                // The photo uses 23:30 capped at 115 by 150 (115/150 ≈ 0.767 = 23/30).
                if (clickedViewString.equalsIgnoreCase("SingleSignUpload") || clickedViewString.equalsIgnoreCase("FatherSignUpload")) {
                    outputY = 80;
                    ouputX = 200;
                    aspectX = 5;
                    aspectY = 2;
                }
                else if (clickedViewString.equalsIgnoreCase("ImageUpload")) {
                    outputY = 150;
                    ouputX = 115;
                    aspectX = 23;
                    aspectY = 30;
                }
                // UCrop is started through the activity rather than this fragment. The
                // REQUEST_CROP_PICTURE result therefore reaches the activity's onActivityResult
                // first and arrives here only if the activity passes it on.
                UCrop.of(data.getData(), destinationUri)
                        .withAspectRatio(aspectX, aspectY)
                        .withMaxResultSize(ouputX, outputY)
                        .start(getActivity(), REQUEST_CROP_PICTURE);

            } else if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {

                // A second temp file receives the rotated copy, so the crop works on that copy
                // rather than the original capture.
                File file=createImageFile();
                // getMatrixRotateBitmap reads EXIF from imageFilePath, so it must run before that
                // field is reassigned to the new file below.
                Bitmap rotateBitmap=getMatrixRotateBitmap(BitmapFactory.decodeFile(imageFilePath));

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Bitmap.compress writes no EXIF orientation tag, so the already-rotated pixels
                // are not rotated a second time later.
                rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                byte[] bb = bytes.toByteArray();

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    fos.write(bb);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    // A failed write shows the error toast and returns before any crop starts.
                    e.printStackTrace();
                    Toast.makeText(mActivity, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // From here on, imageFilePath points at the rotated copy, which serves as both the
                // crop source and the crop destination.
                imageFilePath = file.getPath();

                File file1=new File(imageFilePath);
                Uri destinationUri = Uri.fromFile(file1);

                if (clickedViewString.equalsIgnoreCase("SingleSignUpload") || clickedViewString.equalsIgnoreCase("FatherSignUpload")) {
                    outputY = 80;
                    ouputX = 200;
                    aspectX = 5;
                    aspectY = 2;
                }
                else if (clickedViewString.equalsIgnoreCase("ImageUpload")) {
                    outputY = 150;
                    ouputX = 115;
                    aspectX = 23;
                    aspectY = 30;
                }
                Uri sourceUri=Uri.fromFile(new File(imageFilePath));
                UCrop.of(sourceUri, destinationUri)
                        .withAspectRatio(aspectX, aspectY)
                        .withMaxResultSize(ouputX, outputY)
                        .start(getActivity(), REQUEST_CROP_PICTURE);

            } else if (requestCode == REQUEST_CROP_PICTURE && resultCode == Activity.RESULT_OK) {
                // The cropped file is decoded from the path of the Uri UCrop reports.
                final Uri resultUri = UCrop.getOutput(data);
                Bitmap bitmapImage = BitmapFactory.decodeFile(resultUri.getPath());
                // parameterName becomes the form field name of the file part, so the server can
                // tell which of the three documents arrived.
                String parameterName = "";
                final UploadDocFragmentViewHolder viewHolder=getFragmentViewHolder();

                if (clickedViewString.equalsIgnoreCase("SingleSignUpload")) {
                    parameterName = "studentSignature-input";
                    viewHolder.uploadSignImageview.setImageBitmap(bitmapImage);
                } else if (clickedViewString.equalsIgnoreCase("FatherSignUpload")) {
                    parameterName = "guardianSignature-input";
                    viewHolder.uploadFatherSignImageview.setImageBitmap(bitmapImage);

                }else if (clickedViewString.equalsIgnoreCase("ImageUpload")) {
                    viewHolder.uploadImageIcon.setImageBitmap(bitmapImage);
                    parameterName = "studentImage-input";
                }
                // The preview is updated before the server answers, so a failed upload still
                // leaves the new picture on screen.
                byte[] byteArrayImage = getStringImage(bitmapImage);
                UploadFileToServer uploadFileToServer=new UploadFileToServer(byteArrayImage, parameterName);
                uploadFileToServer.execute();

            }
        } catch (Exception e) {
            // Any failure in these branches, including missing data or an unreadable file, ends
            // with the same generic toast.
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.error_msg, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Maps the EXIF orientation tag to degrees: ROTATE_90 becomes 90, ROTATE_180 becomes 180 and
     * ROTATE_270 becomes 270. Every other tag value, and any file that cannot be read, gives 0.
     */
    private int getCameraOrientation(String path) {
        int orientation = 0;
        ExifInterface ei;
        try {
            ei = new ExifInterface(path);

            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.v("", "Exif orientation: " + orientation);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                default:
                    orientation = 0;
            }
            return orientation;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return orientation;
    }

    /**
     * Takes the rotation angle from imageFilePath's EXIF, not from the bitmap argument, so both
     * must come from the same file. A 90 or 270 degree turn swaps the dimensions; for example,
     * 4000x3000 becomes 3000x4000.
     */
    private Bitmap getMatrixRotateBitmap (Bitmap bitmap)
    {
        Matrix matrix = new Matrix();
        int value=getCameraOrientation(imageFilePath);
        matrix.postRotate(value);
        Bitmap bitmapImage1 = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmapImage1;
    }

    /**
     * Uploads one image's bytes off the main thread. The loading dialog is shown before the upload
     * and hidden after it, and the body or null is then passed to parseResponseData.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        String inputParamString;
        private byte[] data;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(getActivity(), "Uploading");
        }

        @Override
        protected String doInBackground(Void... params) {

            return uploadFile();

        }
        public UploadFileToServer(byte[] bitArrayImage, String parameterString) {
            this.data = bitArrayImage;
            this.inputParamString = parameterString;
        }


        /**
         * Builds a multipart/form-data body by hand. The first part is the auth token as a text
         * part named authtoken. The second is the image bytes as a file part named
         * inputParamString with the filename filename.jpg, followed by the closing delimiter.
         * Returns the body with "\n" after each line, or null for a non-200 status or any
         * exception.
         */
        private String uploadFile() {
            String urlString = WebServiceConstants.UPLOAD_DOCUMENTS_API;
            String result = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Cache-Control", "no-cache");
                // The boundary declared here must match every "--*****" delimiter written below,
                // or the server cannot split the parts.
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");

                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes("--*****\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "authtoken" + "\"\r\n");
                outputStream.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n");
                outputStream.writeBytes("\r\n");
                // The token is read from preferences under "authToken" and sent as plain text.
                outputStream.writeBytes(OnlineTestPreferences.getString(getActivity(), "authToken") + "\r\n");
                outputStream.flush();
                outputStream.writeBytes("--*****\r\n");
                // The file part carries no Content-Type header of its own; only its name and
                // filename are given.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + inputParamString + "\";filename=\"" + "filename.jpg" + "\"\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.write(data);
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes("--*****--\r\n");
                outputStream.flush();
                outputStream.close();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    reader.close();
                    result = sb.toString();
                    connection.disconnect();
                    Log.e("ImageUploader", result);
                } else {
                    // A non-200 status is thrown into the IOException handler below, so result
                    // stays null.
                    throw new IOException("Server returned non-OK status: " + responseCode);
                }
            } catch (IOException e) {
                Log.e("ImageUploader", "Error uploading image", e);
            } catch (Exception e) {
                Log.e("Exception", "Error uploading image", e);
            } finally {
                // The disconnect runs on every path, including after an exception thrown partway
                // through writing.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideLoadingDialog();
            parseResponseData(result);
        }
    }
    /**
     * A "success" status shows a toast, and an "error" status passes msg to the shared handler.
     * Any other status shows nothing, and unparseable JSON is only printed.
     */
    private void parseResponseData(String response) {

        OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
        if (ValidationUtils.validateObject(response)) {
            try {
                JSONObject object = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(object, mActivity)) {
                    if (object.optString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(mActivity, "Uploaded successfully", Toast.LENGTH_SHORT).show();
                    }
                    else if (object.optString("status").equalsIgnoreCase("error")) {
                        new VolleyResponseErrorHandler(mActivity).handleErrorMessage(object.optString("msg"));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
        }
    }
    // Compresses the bitmap to JPEG bytes for upload
    public byte[] getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps as much detail as JPEG allows. These bytes are written unchanged as
        // the file part.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return imageBytes;
    }

    /**
     * Method to make web recall again
     */
    private void makeResendDocRequest() {
        // Posts the three yes, no or empty values with the same single 90-second attempt as the
        // status request. A validated response goes to handleResubmitResponse.
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        StringRequest strReq = new StringRequest(Request.Method.POST, WebServiceConstants.RESUBMIT_PREVIOUS_DOCUMENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoadingDialog();
                        if (ValidationUtils.validateObject(response)) {
                            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
                            try {
                                JSONObject object = new JSONObject(response);
                                if (ValidationUtils.validateVolleyResponse(object, mActivity)) {
                                    handleResubmitResponse(object);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                new VolleyResponseErrorHandler(mActivity).handleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.resubmitPreviousDocument(mActivity, reSubmitStudentImageInput, reSubmitSignatureInput, reSubmitGuardianSignatureInput);
            }
        };
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(90 * 1000, 0, 1f));
        AppController.getInstance().addToRequestQueue(strReq, "RESUBMIT_PREVIOUS_DOCUMENT");
    }

    /**
     * On success, the server's msg is shown as a long toast; on error, it is shown in an alert
     * dialog. Any other status shows nothing.
     */
    private void handleResubmitResponse(JSONObject object) {
        if (object.optString("status").equalsIgnoreCase("success")) {
            Toast.makeText(mActivity, object.optString("msg"), Toast.LENGTH_LONG).show();
        } else if (object.optString("status").equalsIgnoreCase("error")) {
            AlertDialogHelper.showAlertDialog(mActivity, object.optString("msg"));
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_upload_documents;
    }

    @Override
    protected boolean isShowOverFlowMenu() {
        return false;
    }

    /**
     * Nothing is saved or restored here. The screen is rebuilt from the status request made
     * whenever the holder is created.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder viewHolder, Bundle outState) {

    }

    public static class UploadDocFragmentViewHolder extends BaseFragmentViewHolder {
        /**
         * Field initializers run right after super(itemView) returns and before the constructor
         * body. These six lookups and the later assignments therefore read from the same view, and
         * uploadImageIcon is already set when the body gives it the default picture.
         */
        LinearLayout uploadFatherSignFL = getViewById(R.id.uploadFatherSignFL);
        TextView imageTextView = getViewById(R.id.imageTextView);
        LinearLayout imageUploadFL = getViewById(R.id.imageUploadFL);
        LinearLayout uploadSignFL = getViewById(R.id.uploadSignFL);
        LinearLayout imageCameraIcon = getViewById(R.id.imageCameraIcon);
        ImageView uploadImageIcon = getViewById(R.id.uploadImageIcon);
        LinearLayout uploadSignCameraIcon;
        LinearLayout uploadFatherSignCameraIcon;
        ImageView uploadFatherSignImageview;
        ImageView uploadSignImageview;
        TextView docMessageTextview;
        TextView docFatherMessageTextview;
        LinearLayout resubmitLinearLayout;
        TextView tvNoDocReqDescription;
        CardView cvNoDocReq;
        FloatingActionButton fabChat;
        LinearLayout llDocUpload;
        public UploadDocFragmentViewHolder(View itemView) {
            super(itemView);

            uploadImageIcon.setImageResource(R.drawable.user_pic);
            uploadSignCameraIcon = getViewById(R.id.uploadSignCameraIcon);
            uploadFatherSignCameraIcon = getViewById(R.id.uploadFatherSignCameraIcon);
            uploadFatherSignImageview = getViewById(R.id.uploadFatherSignImageview);
            uploadSignImageview = getViewById(R.id.uploadSignImageview);
            docMessageTextview = getViewById(R.id.docMessageTextview);
            docFatherMessageTextview = getViewById(R.id.docFatherMessageTextview);
            resubmitLinearLayout = getViewById(R.id.resubmit_ll);
            tvNoDocReqDescription = getViewById(R.id.noDocumentReqDesc);
            cvNoDocReq = getViewById(R.id.viewNoDocumentsRequire);
            fabChat = getViewById(R.id.fab_chat);
            llDocUpload = getViewById(R.id.ll_doc_upload);
        }
    }
}
