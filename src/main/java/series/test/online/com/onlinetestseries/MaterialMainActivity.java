/*
 * Concrete main activity that supplies the activity_main layout and makes sure the base onCreate
 * always gets a non-null bundle. Before that, it opens an install referrer connection; once
 * connected, it sends an Analytics screen view with campaign parameters and then closes the
 * connection. Activity results are passed on to the fragment shown in fragment_container.
 */
package series.test.online.com.onlinetestseries;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.core.net.ConnectivityManagerCompat;
import androidx.fragment.app.Fragment;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class MaterialMainActivity extends MainActivity {
    /**
     * Bundle and intent key for the activation flag; MainActivity reads it from the saved state
     * and from new intents and passes it to LoginFragment.
     */
    public static final String FROM_ACTIVATION_CODE = "from_activation_code";
    /**
     * Kept in a field because the asynchronous setup callback uses it to fetch the referrer
     * details and end the connection.
     */
    InstallReferrerClient referrerClient;
    /**
     * Forwards each broadcast it receives to onNetworkChanged.
     */
    private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            onNetworkChanged(intent);

        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final Uri data = intent.getData();
        // On a fresh start an empty bundle is passed up so MainActivity can read
        // FROM_ACTIVATION_CODE without null risk; a re-created activity passes its saved state, so
        // its screens come back.
        Bundle bundle = new Bundle();
        // The connection is started before super.onCreate; its result arrives later in the
        // listener callback.
        onAppInstall();
        super.onCreate(savedInstanceState != null ? savedInstanceState : bundle);
    }

    private void onAppInstall() {

        referrerClient = InstallReferrerClient.newBuilder(this).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only an OK response sends a hit and ends the connection; the other listed codes,
                // and any unlisted one, do nothing.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
                            mTracker.setScreenName( "Material Activity");
                            // A null response tags the hit with the base URL; any non-null
                            // response uses the fixed open-app URL with source=no_source, whatever
                            // the details contain.
                            if (response == null) {
                                mTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(WebServiceConstants.BASE_URL_ONLINETEST).build());

                            } else {
                                String source = WebServiceConstants.BASE_URL_ONLINETEST+"/sampleinstitute/index/open-app?source=no_source";
                                mTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(source).build());

                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // End the connection to prevent a leak
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.

                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.

                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        final String action = intent.getAction();
        final Uri data = intent.getData();
        new Bundle();
        super.onNewIntent(intent);
    }

    @Override
    public boolean onPopBackStack() {

        // Delegates unchanged but widens access to public, so other classes can trigger the same
        // pop logic.
        return super.onPopBackStack();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, whatever its request code, is passed on to the fragment currently in
        // fragment_container, if there is one.
        Fragment materialFragment = getSupportFragmentManager().findFragmentById(
                R.id.fragment_container);
        if (materialFragment != null) {
            materialFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    void onNetworkChanged(final Intent intent) {
        final ConnectivityManager mgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Reads the NetworkInfo carried by the connectivity broadcast through the compat helper.
        ConnectivityManagerCompat
                .getNetworkInfoFromBroadcast(mgr, intent);
    }

    @Override
    int getActivityContentLayout() {
        return R.layout.activity_main;
    }
}
