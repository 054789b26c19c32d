/*
 * Shows the leaderboard for one test. onCreate reads the test, package and type ids from the
 * arguments. When the view holder is built, the fragment either redraws its cached reply in
 * jsonObject or posts those ids to the leaderboard endpoint through the app's Volley queue. A
 * success reply goes to setData, which fills the RecyclerView or shows the server's message in the
 * no-data text. Request errors reach the fragment's own error listener, which closes the loading
 * dialog and alerts only when there is no connection.
 */
package series.test.online.com.onlinetestseries;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.adapter.LeaderBoardAdaper;
import series.test.online.com.onlinetestseries.model.leaderboard.LeaderBoardModel;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class LeaderBoardFragment extends BaseMaterialFragment implements Response.Listener<String>, Response.ErrorListener, View.OnClickListener, BaseMaterialFragment.OnFragmentDialogDismissListener {

    private LayoutInflater inflater;
    private JSONObject jsonObject;
    /**
     * Tag under which the leaderboard request is added to the app's request queue.
     */
    private static final String LEADER_BOARD_API_ID = "leader_board_api_id";
    /**
     * The empty defaults last only when there are no arguments; Bundle.getString returns null for
     * any key that is missing.
     */
    private String testId = "", packageId = "", type = "";
    /**
     * Rebuilt from the given JSON on every setData call, replacing the previous model.
     */
    LeaderBoardModel leaderBoardModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());

        // Only a fresh start clears the cache; a view recreated for this instance reuses the
        // previous response in onFragmentViewHolderCreated.
        if (savedInstanceState == null) {
            jsonObject = new JSONObject();
        }
        // Without arguments the three ids keep their empty defaults and are still sent as request
        // parameters.
        if (getArguments() != null) {
            testId = getArguments().getString("test_id");
            packageId = getArguments().getString("package_id");
            type = getArguments().getString("type");
        }

        CommonUtils.pushCustomEvent(getActivity(), "test_analysis_leaderboard", "test_analysis_leaderboard");

    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder baseFragmentViewHolder, Bundle savedInstanceState) {
    }

    /**
     * Other failures while online only close the dialog, so the list area stays as it was with no
     * message.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoadingDialog();
        if (!CommonUtils.isConnectionAvailable(getActivity())) {
            CommonUtils.createErrorMessageAlertDialog(getActivity());
        }
    }

    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder baseFragmentViewHolder, Bundle outState) {
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder viewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState);
        // The cache survives view recreation, so a filled object is redrawn without a new
        // request; an empty one (fresh onCreate, or a failed parse) triggers the API
        // call.
        if (jsonObject == null || jsonObject.length() == 0) {
            callTopperListApi();
        } else {
            setData(jsonObject);
        }
    }

    /**
     * Opens the loading dialog before queueing; whichever listener fires, success or error, closes
     * it.
     */
    private void callTopperListApi() {
        showLoadingDialog(getActivity(), "Loading...");
        StringRequest request = new StringRequest(Request.Method.POST,
                WebServiceConstants.LEADER_BOARD_API, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                hideLoadingDialog();
                // An empty body leaves jsonObject untouched, so if it was empty the next view
                // creation requests again.
                if (TextUtils.isEmpty(response)){
                    return;
                }

                try {
                    // The reply replaces the cache before it is validated, so a non-success reply
                    // with keys is still passed to setData on the next view creation; on a parse
                    // error the previous cache is kept.
                    jsonObject = new JSONObject(response);

                    // Drawn now only when the shared validation passes and status equals success,
                    // ignoring case.
                    if (ValidationUtils.validateVolleyResponse(jsonObject, getActivity()) && jsonObject.optString("status").equalsIgnoreCase("success")) {
                        setData(jsonObject);
                    }
                } catch (JSONException e) {
                    CommonUtils.createErrorMessageAlertDialog(getActivity());
                }

            }

        },
                LeaderBoardFragment.this) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, so the id values current at
                // that moment are sent.
                return PostParameters.makeLeaderBoardParams(getActivity(), testId, packageId, type);
            }


        };
        // Turns off Volley's response cache; jsonObject is the only cache this screen uses.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request,
                LEADER_BOARD_API_ID);
    }

    /**
     * Parses the reply into a LeaderBoardModel and switches between the list and the message view.
     * A dataAvailable of exactly 1 shows the list; null or any other value shows getMsg in the
     * no-data text.
     */
    private void setData(JSONObject jsonObject) {
        leaderBoardModel = new LeaderBoardModel(jsonObject);
        // The null check comes first because comparing the boxed value with 1 unboxes it and would
        // throw on null.
        if (leaderBoardModel.getDataAvailable() != null && leaderBoardModel.getDataAvailable() == 1) {
            // Each call builds a new adapter and layout manager, so a redraw replaces the old list
            // wholesale.
            LeaderBoardAdaper adaper = new LeaderBoardAdaper(getActivity(), leaderBoardModel.getData());
            getFragmentViewHolder().rvLeaderBoard.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            getFragmentViewHolder().rvLeaderBoard.setLayoutManager(layoutManager);
            getFragmentViewHolder().rvLeaderBoard.setAdapter(adaper);
            getFragmentViewHolder().rvLeaderBoard.setVisibility(View.VISIBLE);
            getFragmentViewHolder().tvLeaderBoardNoData.setVisibility(View.GONE);
        } else {
            getFragmentViewHolder().rvLeaderBoard.setVisibility(View.GONE);
            getFragmentViewHolder().tvLeaderBoardNoData.setVisibility(View.VISIBLE);
            getFragmentViewHolder().tvLeaderBoardNoData.setText(leaderBoardModel.getMsg());
        }
    }


    @Override
    public LeaderBoardViewHolder createFragmentViewHolder(View view) {
        return new LeaderBoardViewHolder(view);
    }

    /**
     * The cast holds because createFragmentViewHolder always builds a LeaderBoardViewHolder.
     */
    @Override
    public LeaderBoardViewHolder getFragmentViewHolder() {
        return (LeaderBoardViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public void onDismiss(BaseMaterialFragment fragment) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_leader_board;
    }

    /**
     * Looks up the list and the no-data text once, when the holder is built, so setData can reuse
     * them on each redraw.
     */
    class LeaderBoardViewHolder extends BaseFragmentViewHolder {
        private RecyclerView rvLeaderBoard;
        TextView tvLeaderBoardNoData;

        public LeaderBoardViewHolder(View view) {
            super(view);
            rvLeaderBoard = getViewById(R.id.rv_topper_list);
            tvLeaderBoardNoData = getViewById(R.id.tv_leader_no_data);
        }

    }
}
