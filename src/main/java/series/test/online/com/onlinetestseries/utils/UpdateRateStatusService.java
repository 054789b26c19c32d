package series.test.online.com.onlinetestseries.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * Saves the user's answer to the rate-us prompt on the server. Started with the String extra
 * "reviewed" ("yes", "no" or "never"); posts it when a user is logged in and stops itself once the
 * request has finished.
 */
public class UpdateRateStatusService extends Service {

    private static final String ID_SAVE_RATE_STATUS = "save_rate_status";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String reviewed = intent != null ? intent.getStringExtra("reviewed") : null;
        // Without a logged-in user there is no one to save the answer for.
        if (intent == null || TextUtils.isEmpty(OnlineTestPreferences.getString(this, "authToken"))) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        StringRequest request = new StringRequest(Request.Method.POST, WebServiceConstants.SAVE_RATE_STATUS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        OnlineTestLog.d(String.format(" Rate status response: (%s)", response));
                        stopSelf(startId);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        OnlineTestLog.e(" Rate status not saved: " + error);
                        stopSelf(startId);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.rateStatusParams(UpdateRateStatusService.this, reviewed);
            }
        };
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, ID_SAVE_RATE_STATUS);
        return START_NOT_STICKY;
    }
}
