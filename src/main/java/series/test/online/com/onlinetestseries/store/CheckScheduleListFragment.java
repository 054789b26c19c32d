/*
 * Shows the schedule list for one store item and offers floating buttons that download its
 * schedule PDF or syllabus PDF through the system download manager. The caller must pass the item
 * to setScheduleList before the view is built, because onFragmentViewHolderCreated reads the
 * fields it fills to populate the list and to decide which buttons appear. A schedule download
 * first asks the server for the real PDF address. A syllabus download uses the stored path, or,
 * for items whose category is "wrapper", may ask the user to pick one leaf package in a dialog.
 * Every download goes through downloadPdf, which checks the storage permission and remembers the
 * path so the permission callback can retry it.
 */
package series.test.online.com.onlinetestseries.store;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookSdk;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.constant.Constants;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class CheckScheduleListFragment extends BaseMaterialFragment implements View.OnClickListener{
    CheckScheduleAdapter adapter;
    private FragmentActivity mActivity;
    private String schedulePdfUrl;
    private String syllabusPdfPath;
    private String fileTitle;
    /**
     * The last path passed to downloadPdf, kept so onRequestPermissionsResult can start the same
     * download again once permission is granted.
     */
    private String dowlodingPdfPath;
    /**
     * The syllabus address picked in the wrapper dialog. The radio group listener sets it, and it
     * is reset to empty on Cancel and after every OK press.
     */
    private String syllabusPdfUrl;
    /**
     * Tag under which the schedule request is added to the shared request queue.
     */
    private String ID_SCHEDULE_DOWNLOAD_API = "schedule_api";
    private ArrayList<Schedule> scheduleList;
    private EduStoreData eduStoreData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity; any other Activity makes this cast throw
        // ClassCastException.
        this.mActivity = (FragmentActivity) activity;
    }

    public CheckScheduleListFragment() {
        setTitle("Check Schedule & Syllabus");
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_check_shedule_list;
    }

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View rootView) {
        return new CheckScheduleFragmentViewHolder(rootView);
    }

    @Override
    public CheckScheduleFragmentViewHolder getFragmentViewHolder() {
        return (CheckScheduleFragmentViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder fragmentViewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);
        CheckScheduleFragmentViewHolder viewHolder = getFragmentViewHolder();
        viewHolder.fabSyllabus.setOnClickListener(this);
        viewHolder.fabSchedule.setOnClickListener(this);
        viewHolder.fabClose.setOnClickListener(this);
        viewHolder.fabDownload.setOnClickListener(this);
        viewHolder.tvCompose.setOnClickListener(this);
        viewHolder.tvSyllabus.setOnClickListener(this);

        // The list is filled from scheduleList, so setScheduleList must already have run, or the
        // empty-state text is shown.
        setScheduleListingData();

        // The expanded button panel starts hidden. Only the single download button decides what
        // the user sees first, and it is hidden when neither a schedule nor a syllabus path
        // exists.
        viewHolder.rlParentFabs.setVisibility(View.GONE);
        if (TextUtils.isEmpty(syllabusPdfPath) && TextUtils.isEmpty(schedulePdfUrl)) {
            viewHolder.fabDownload.setVisibility(View.GONE);
        } else {
            // With no schedule path, the download button stays but the schedule options inside the
            // panel are removed.
            if (TextUtils.isEmpty(schedulePdfUrl)) {
                viewHolder.fabDownload.setVisibility(View.VISIBLE);
                 viewHolder.rlScheduleFabs.setVisibility(View.GONE);
            } else {
                // A missing syllabus path hides the syllabus options only for non-wrapper items.
                // Wrapper items keep them because the leaf-package dialog can still supply an
                // address.
                if (TextUtils.isEmpty(syllabusPdfPath) && !eduStoreData.getCategory().equalsIgnoreCase("wrapper")) {
                    viewHolder.fabDownload.setVisibility(View.VISIBLE);
                    viewHolder.rlSyllabusFabs.setVisibility(View.GONE);
                } else {
                    viewHolder.fabDownload.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * Both state hooks are empty, so the fields filled by setScheduleList are not written to or
     * read from the bundle here.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle outState) {

    }

    /**
     * Keeps the whole item as well as copies of some of its fields. onClick reads category and
     * leaf data from eduStoreData directly.
     */
    public void setScheduleList(EduStoreData eduStoreData) {
        this.scheduleList = eduStoreData.getScheduleList();
        this.syllabusPdfPath = eduStoreData.getSyllabusPdfPath();
        this.schedulePdfUrl = eduStoreData.getSchedulePdfPath();
        this.fileTitle = eduStoreData.getTestName();
        this.eduStoreData = eduStoreData;
    }


    /**
     * Each action button collapses the panel and brings back the single download button;
     * fab_download does the reverse.
     */
    @Override
    public void onClick(View view) {
        CheckScheduleFragmentViewHolder viewHolder = getFragmentViewHolder();
        switch (view.getId()) {
            case R.id.fab_close:
                viewHolder.rlParentFabs.setVisibility(View.GONE);
                viewHolder.fabDownload.setVisibility(View.VISIBLE);
                break;
            // The tv_compose label and the schedule button share one action, the schedule request.
            case R.id.tv_compose:
            case R.id.fab_schedule:
                viewHolder.rlParentFabs.setVisibility(View.GONE);
                viewHolder.fabDownload.setVisibility(View.VISIBLE);
                hitScheduleDownloadApi();
                break;
            case R.id.tv_syllabus:
            case R.id.fab_syllabus:
                viewHolder.rlParentFabs.setVisibility(View.GONE);
                viewHolder.fabDownload.setVisibility(View.VISIBLE);
                CommonUtils.pushCustomEvent(mActivity, "student_edustore_syllabus_download", "Student Edu Store Syllabus Download");
                // For a wrapper item, the stored syllabus is downloaded directly when a syllabus
                // path exists together with either a new leaf id or a leaf product id. For
                // example, category "Wrapper", leaf product id "12" and path "files/s.pdf"
                // download at once, while empty ids show the dialog.
                if (eduStoreData.getCategory().equalsIgnoreCase("wrapper")) {
                    if (!TextUtils.isEmpty(eduStoreData.getNewLeafIdToAdd()) && !TextUtils.isEmpty(eduStoreData.getSyllabusPdfPath())) {
                        downloadPdf(eduStoreData.getSyllabusPdfPath());
                    } else if (!TextUtils.isEmpty(eduStoreData.getLeafProductId()) && !TextUtils.isEmpty(eduStoreData.getSyllabusPdfPath())) {
                        downloadPdf(eduStoreData.getSyllabusPdfPath());
                    } else {
                        showRadioButtonsDialog(eduStoreData);
                    }
                } else {
                    // Non-wrapper items use the syllabus path copied in setScheduleList.
                    downloadPdf(syllabusPdfPath);
                }

                break;
            case R.id.fab_download:
                viewHolder.rlParentFabs.setVisibility(View.VISIBLE);
                viewHolder.fabDownload.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A null or empty schedule list hides the RecyclerView and shows the no-schedule text instead.
     */
    void setScheduleListingData() {
        if (scheduleList != null && scheduleList.size() > 0) {
            adapter = new CheckScheduleAdapter(mActivity, scheduleList);
            getFragmentViewHolder().recyclerView.setAdapter(adapter);
            getFragmentViewHolder().recyclerView.setVisibility(View.VISIBLE);
            getFragmentViewHolder().noShedeulePresentText.setVisibility(View.GONE);
        } else {
            getFragmentViewHolder().recyclerView.setVisibility(View.GONE);
            getFragmentViewHolder().noShedeulePresentText.setVisibility(View.VISIBLE);
        }
    }

    private void downloadPdf(String pdfPath) {
        try {
            // The path is saved before the permission check, because a missing permission returns
            // early and the permission callback needs this value to retry.
            this.dowlodingPdfPath = pdfPath;
            if (!haveStoragePermission()) return;

            if (pdfPath != null) {

                // A path without a scheme gets the HTTPS prefix added; one that already starts
                // with plain http is kept.
                if (!pdfPath.contains(Constants.HTTPS) && !pdfPath.startsWith("http://")) {
                    pdfPath = Constants.HTTPS + pdfPath;
                }
                // The last segment after "/" serves as both notification title and saved file
                // name. For example, "files/2/s.pdf" becomes "https…files/2/s.pdf" after
                // prefixing, and the file is saved as "s.pdf".
                String[] strings = pdfPath.split("/");
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfPath));
                request.allowScanningByMediaScanner();
                request.setTitle(strings[strings.length - 1]);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file goes to the public Downloads directory, which is why write permission
                // on external storage is checked first.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strings[strings.length - 1]);
                DownloadManager manager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
                Toast.makeText(FacebookSdk.getApplicationContext(), "Downloading file in background...", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(FacebookSdk.getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Below API 23 the method returns true without asking. Otherwise it returns false after
     * starting a permission request with code 1, and the download resumes in
     * onRequestPermissionsResult.
     */
    public boolean haveStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * The request code is not checked. One denied entry is enough to stop, and an empty result
     * array is also treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            int countRejection = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    countRejection++;
                }

            }
            if (countRejection > 0) {
                Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Retries with the path saved by the call that triggered the request.
                downloadPdf(dowlodingPdfPath);
            }
        } else {
            Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a chooser with one radio button per leaf package, each carrying that package's
     * syllabus address. The dialog is not cancelable, so only Cancel or a valid OK closes it.
     */
    private void showRadioButtonsDialog(EduStoreData eduStoreData) {

        final View dialogView = mActivity.getLayoutInflater().inflate(R.layout.layout_dialog_wrapper_choose, null);
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(mActivity).create();

        dialog.setCancelable(false);
        RadioGroup rgWrapper = (RadioGroup) dialogView.findViewById(R.id.rg_wrapper);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
        tvTitle.setText(eduStoreData.getWrapperDialogTitle());

        TextView tvDescription = (TextView) dialogView.findViewById(R.id.tv_description);
        if (!TextUtils.isEmpty(eduStoreData.getBottomDialogMsg())) {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(Html.fromHtml(eduStoreData.getBottomDialogMsg()));
        } else {
            tvDescription.setVisibility(View.GONE);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syllabusPdfUrl = "";
                dialog.cancel();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK with no selection shows a toast and leaves the dialog open. In either case
                // the selection is cleared afterwards, so the next OK needs a fresh choice.
                if (!TextUtils.isEmpty(syllabusPdfUrl)) {
                    downloadPdf(syllabusPdfUrl);
                    dialog.cancel();
                } else {
                    Toast.makeText(mActivity, "Please select Wrapper", Toast.LENGTH_SHORT).show();
                }
                syllabusPdfUrl = "";
            }
        });
        for (int i = 0; i < eduStoreData.getLeafPackages().size(); i++) {
            RadioButton rb = (RadioButton) mActivity.getLayoutInflater().inflate(R.layout.item_radio_button_reasons, null);
            // The syllabus address is stored on the button under the syllabus_pdf_url key and read
            // back by the checked-change listener.
            rb.setTag(R.id.syllabus_pdf_url, eduStoreData.getLeafPackages().get(i).getCourseSyllabus());
            rgWrapper.addView(rb);
            rb.setText(eduStoreData.getLeafPackages().get(i).getPackageSortName());

        }
        rgWrapper.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the id of the newly checked button, which is looked up inside the
                // dialog view to fetch its tag.
                RadioButton selectedRadioButton = (RadioButton) dialogView.findViewById(checkedId);
                syllabusPdfUrl = selectedRadioButton.getTag(R.id.syllabus_pdf_url).toString();
            }
        });

        dialog.setView(dialogView);
        dialog.show();
    }

    private void hitScheduleDownloadApi() {
        // The loading dialog is hidden in both the success and the error listener.
        showLoadingDialog(mActivity, getString(R.string.please_wait));

        // The "&response_type=json" suffix is joined with "&", so it extends whatever query
        // schedulePdfUrl already carries after the base URL.
        StringRequest movieReq = new StringRequest(Request.Method.GET,
                WebServiceConstants.BASE_URL_ONLINETEST + schedulePdfUrl + "&response_type=json", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideLoadingDialog();
                if (ValidationUtils.validateObject(response)) {
                    JSONObject responseObject = null;
                    try {
                        responseObject = new JSONObject(response);
                        if (ValidationUtils.validateVolleyResponse(responseObject, mActivity)) {
                            // A status of "true" downloads the address in the "pdf" field, and
                            // "error" shows the server's "msg". Any other status only dismisses
                            // the loader.
                            if (responseObject.optString("status").equalsIgnoreCase("true")) {
                                CommonUtils.pushCustomEvent(mActivity, "student_edustore_schedule_download", "Student Edustore Schedule Download");
                                downloadPdf(responseObject.optString("pdf"));

                            } else if (responseObject.optString("status").equalsIgnoreCase("error")) {
                                new VolleyResponseErrorHandler(mActivity).handleErrorMessage(responseObject.optString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
                    }

                } else {
                    new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
            }
        });
        // Caching is off, and each attempt gets a 90-second timeout with up to 5 retries using the
        // default backoff multiplier.
        movieReq.setShouldCache(false);
        movieReq.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        AppController.getInstance().addToRequestQueue(movieReq, ID_SCHEDULE_DOWNLOAD_API);
    }

    class CheckScheduleFragmentViewHolder extends BaseFragmentViewHolder {

        /**
         * This initializer runs after the super constructor returns, so getViewById can already
         * find the view and the constructor body can set its layout manager.
         */
        private final RecyclerView recyclerView = (RecyclerView) getViewById(R.id.check_shedule_recycler_view);
        TextView noShedeulePresentText;
        RelativeLayout rlParentFabs;
        FloatingActionButton fabDownload;
        FloatingActionButton fabClose;
        FloatingActionButton fabSchedule;
        FloatingActionButton fabSyllabus;
        TextView tvCompose,tvSyllabus;
        RelativeLayout rlScheduleFabs;
        RelativeLayout rlSyllabusFabs;

        public CheckScheduleFragmentViewHolder(View rootView) {
            super(rootView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getRootView().getContext()));
            noShedeulePresentText = (TextView) getViewById(R.id.noShedeulePresentText);
            rlParentFabs = (RelativeLayout) getViewById(R.id.rl_parent_fabs);
            rlScheduleFabs = (RelativeLayout) getViewById(R.id.rl_fab_schedule);
            rlSyllabusFabs = (RelativeLayout) getViewById(R.id.rl_fab_syllabus);
            fabClose = (FloatingActionButton) getViewById(R.id.fab_close);
            fabDownload = (FloatingActionButton) getViewById(R.id.fab_download);
            fabSchedule = (FloatingActionButton) getViewById(R.id.fab_schedule);
            fabSyllabus = (FloatingActionButton) getViewById(R.id.fab_syllabus);
            tvCompose = (TextView)getViewById(R.id.tv_compose);
            tvSyllabus = (TextView)getViewById(R.id.tv_syllabus);
        }
    }
}
