/*
 * Registers this device's Firebase push token with the server. onStartCommand only starts the
 * asynchronous token lookup and returns at once. The completion callback checks the saved auth
 * token and either posts the push token through the app's Volley queue or stops right away. Every
 * path ends in stopSelf with this start's id, so the service does not outlive its work.
 */
package series.test.online.com.onlinetestseries.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Map;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * Started after a login (and by the app-update check when no push token is known yet): fetches
 * this device's Firebase push token and, when a user is logged in, registers it with the server so
 * notifications reach this device. Stops itself when done.
 */
public class RefreshDeviceTokenService extends Service {

    private static final String ID_REGISTER_TOKEN = "register_device_token";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The listener runs later, when the token lookup finishes; the rest of this work happens
        // there, not before the return below.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // A failed lookup or a missing result leaves the token null, which is then treated
                // like a missing token.
                String token = task.isSuccessful() && task.getResult() != null ? task.getResult().getToken() : null;
                // An empty "authToken" preference means no user is logged in, so there is no
                // account to register the token against.
                String authToken = OnlineTestPreferences.getString(RefreshDeviceTokenService.this, "authToken");
                if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(token)) {
                    sendRegistrationToServer(token, startId);
                } else {
                    OnlineTestLog.d("Device token not registered: " + (TextUtils.isEmpty(authToken) ? "no user logged in" : "no push token"));
                    // stopSelf(startId) stops the service only when no newer start request has
                    // arrived since, so overlapping starts do not cut each other off.
                    stopSelf(startId);
                }
            }
        });
        // START_NOT_STICKY means the system does not restart the service if it is killed before
        // finishing.
        return START_NOT_STICKY;
    }

    private void sendRegistrationToServer(final String token, final int startId) {
        StringRequest request = new StringRequest(Request.Method.POST, WebServiceConstants.REGISTER_DEVICE_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
                        // Success and failure both stop the service; a failed registration is
                        // logged and not retried here.
                        stopSelf(startId);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OnlineTestLog.e("Device token registration failed: " + error);
                stopSelf(startId);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so the form fields are
                // gathered at send time.
                return PostParameters.registerDeviceTokenParams(RefreshDeviceTokenService.this, token);
            }
        };
        // Caching is off so each registration reaches the server.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, ID_REGISTER_TOKEN);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
