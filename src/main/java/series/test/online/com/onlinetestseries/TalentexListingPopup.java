/*
 * Shows a non-cancelable, untitled dialog that lists the package items of a TalentexData object as
 * checkboxes, and posts the ids of the chosen items to an activation endpoint. The RecyclerView
 * adapter writes every checkbox change back into its list, and the continue button reads that same
 * list through getList(). postPackageForActivation gathers the selected ids into a set and checks
 * that there is at least one and no more than the allowed maximum. It then queues a Volley POST,
 * whose reply leads to a toast plus the continue callback, an inline error, or a status dialog.
 * One lazily created ProgressDialog is reused for every request.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.model.TalentexData;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * Popup for picking TALLENTEX packages; the caller supplies the data and the listener to run after
 * a successful activation.
 */
public class TalentexListingPopup extends Dialog {
    private Context mContext;
    ProgressDialog progressDialog;
    private TextView continueButton;
    private TextView customText;
    private TextView customTextSub;
    private TextView tallentexNotes;
    private TextView errorText;
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    /**
     * Invoked only when the server answers with status "success"; it may be null.
     */
    PartialPackageCongratsDialog.onContinueClickListener  onContinueClickListener;
    private TalentexData talentexData;

    /**
     * setContentView must run before the findViewById calls, otherwise they return null; data must
     * be non-null because its getters fill the texts straight away.
     */
    public TalentexListingPopup(@NonNull Context context, TalentexData data, PartialPackageCongratsDialog.onContinueClickListener onContinueClickListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.talentex_listing_popup);
        this.onContinueClickListener=onContinueClickListener;
        mContext = context;
        talentexData = data;
        continueButton = (TextView) findViewById(R.id.continue_btn);
        continueButton.setText(talentexData.getButtonText());
        customText = (TextView) findViewById(R.id.custom_text);
        customText.setText(talentexData.getCustomText());
        customTextSub = (TextView) findViewById(R.id.custom_textSub);
        customTextSub.setText(talentexData.getCustomSubText());
        tallentexNotes = (TextView) findViewById(R.id.tallentex_note_text);
        tallentexNotes.setText(talentexData.getNotes());
        errorText = (TextView) findViewById(R.id.error_text);
        recyclerView =(RecyclerView) findViewById(R.id.packages_rv);
        // A vertical LinearLayoutManager is required, or the RecyclerView lays out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // A single package is pre-selected
        if (talentexData.getPackageItems().size() ==1){
            TalentexData.PackageItem packageItem=talentexData.getPackageItems().get(0);
            packageItem.setSelected(true);
            talentexData.getPackageItems().set(0,packageItem);
        }
        // The adapter keeps a reference to this list and mutates its items as boxes are toggled,
        // so selection state lives in the items themselves.
        myAdapter = new MyAdapter(talentexData.getPackageItems());
        recyclerView.setAdapter(myAdapter);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the message from any previous attempt before validating again.
                errorText.setVisibility(View.GONE);
                if (myAdapter != null){
                    postPackageForActivation();
                }

            }
        });
    }
    /**
     * Builds the selected id set, validates it, then posts it; the set is final so getParams can
     * read it when Volley builds the body.
     */
    private void postPackageForActivation() {
        // A set collapses duplicate ids, so two selected items that both have id "5" plus one with
        // id "7" give {"5","7"} and a count of 2.
        final HashSet<String> hashSet = new HashSet<>();
        for (int i = 0 ; i < myAdapter.getList().size() ; i++){
            if (myAdapter.getList().get(i).isSelected()){
                hashSet.add(myAdapter.getList().get(i).getId());
            }
        }

        // With nothing selected, the inline error is shown and no request is sent.
        if(hashSet.size() < 1){
            errorText.setText("Please select your package(s)");
            errorText.setVisibility(View.VISIBLE);
            return;
        }

        // -1 means no upper limit on the number of selected packages
        if (talentexData.getAllowedPackhageOptons()!=-1){
            // For example, with an allowed count of 2 and three distinct ids selected, the message
            // reads "...more than 2 package(s)" and the method returns before any network call.
            if (hashSet.size()>talentexData.getAllowedPackhageOptons()){
                String _text="You are not allowed to select more than "+talentexData.getAllowedPackhageOptons()+" package(s)";
                errorText.setText(_text);
                errorText.setVisibility(View.VISIBLE);
                return;
            }

        }



        // Shown before queuing; both the success and error listeners hide it.
        showLoadingDialog(mContext, mContext.getString(R.string.please_wait));
        StringRequest request = new StringRequest(Request.Method.POST,WebServiceConstants.ACTIVATE_TALLENETEX_FOC_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoadingDialog();
                        // An empty or invalid body falls through to the generic inline error.
                        if (ValidationUtils.validateObject(response)) {
                            OnlineTestLog.d(String.format("Response handled: (%s)", "" + response));
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only a response that passes this check is inspected; a status
                                // other than success, error or failure leaves the dialog
                                // unchanged.
                                if (ValidationUtils.validateVolleyResponse(jsonObject, mContext)) {

                                    if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                                        Toast.makeText(mContext,jsonObject.optString("msg"),Toast.LENGTH_LONG).show();
                                        // This method does not dismiss the popup itself.
                                        if (onContinueClickListener != null)
                                            onContinueClickListener.onContinue();


                                    }else if (jsonObject.optString("status").equalsIgnoreCase("error")) {
                                        errorText.setText(jsonObject.optString("msg"));
                                        errorText.setVisibility(View.VISIBLE);

                                    }else if (jsonObject.optString("status").equalsIgnoreCase("failure")) {
                                        // The server's message is passed as the dialog text.
                                        CommonUtils.showStatusMessageDialog(jsonObject.optString("msg"), "", mContext,true);
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is reported with the same generic inline error as
                                // an empty body.
                                e.printStackTrace();
                                errorText.setText(mContext.getString(R.string.error_msg));
                                errorText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            errorText.setText(mContext.getString(R.string.error_msg));
                            errorText.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                // The cast requires the dialog's context to be an Activity, otherwise a
                // ClassCastException is thrown here.
                VolleyResponseErrorHandler responseErrorHandler = new VolleyResponseErrorHandler((Activity) mContext);
                responseErrorHandler.handleError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The POST form fields are built from the selected id set.
                return PostParameters.activateTallentex(mContext,hashSet);
            }
        };

        // The tag identifies this request in the app-wide queue.
        AppController.getInstance().addToRequestQueue(request, "POST_TALENTEX_FOC_DATA");

    }

    /**
     * The ProgressDialog is created once with the first context passed in; later calls only change
     * its message and show it again.
     */
    public ProgressDialog showLoadingDialog(Context context, String message) {
        if(progressDialog==null)
            progressDialog=new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }
    /**
     * Safe to call before any show, since the null check skips the dismiss.
     */
    public void hideLoadingDialog() {
        if(progressDialog!=null)
            progressDialog.dismiss();
    }


    /**
     * Holds the name, price and checkbox views of one row so binding does not repeat the lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView packageNameTv;
        TextView packagePriceTv;
        CheckBox packageSelectChk;
        ViewHolder(View itemView) {
            super(itemView);
            packageNameTv = itemView.findViewById(R.id.package_title);
            packagePriceTv = itemView.findViewById(R.id.package_price);
            packageSelectChk = itemView.findViewById(R.id.package_checkbox);


        }
    }

    /**
     * Binds package items to checkbox rows and writes each toggle back into the list it was given.
     */
    private class MyAdapter extends RecyclerView.Adapter<ViewHolder>{
        private List<TalentexData.PackageItem> list;
        MyAdapter(List<TalentexData.PackageItem> list){
            this.list = list;
        }
        public List<TalentexData.PackageItem> getList() {
            return list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed with attachToRoot false so the row keeps its layout params and
            // the RecyclerView attaches it itself.
            View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.partial_package_item,parent,false);
            return new ViewHolder(itemview);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final TalentexData.PackageItem packageItem = list.get(position);
            holder.packageNameTv.setText(packageItem.getName());
            // Price is never shown in this popup, even though the row layout has a field for it.
            holder.packagePriceTv.setVisibility(View.GONE);
            // Detach the listener of a recycled row before changing its checked state
            holder.packageSelectChk.setOnCheckedChangeListener(null);
            holder.packageSelectChk.setChecked(packageItem.isSelected());
            // The tag carries the bound item, so the listener updates the item this row currently
            // shows and not one from an earlier binding.
            holder.packageSelectChk.setTag(packageItem);
            if(packageItem.isSelected()){
                holder.packageSelectChk.setChecked(true);
            }
            else {
                holder.packageSelectChk.setChecked(false);
            }
            holder.packageSelectChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (compoundButton.getTag() instanceof TalentexData.PackageItem){
                        TalentexData.PackageItem packageItem1 = (TalentexData.PackageItem) compoundButton.getTag();
                        packageItem1.setSelected(b);
                        // position is captured at bind time; the item set back is the same object
                        // taken from the tag.
                        list.set(position,packageItem1);

                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the list size, so an empty list shows no rows, and the
            // continue button then reports that nothing is selected.
            return list.size();
        }
    }
}
