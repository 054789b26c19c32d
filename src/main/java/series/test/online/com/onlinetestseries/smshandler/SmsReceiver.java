/*
 * Receives SMS Retriever broadcasts from Google Play services and passes the outcome to one
 * listener held in a static field. On the retrieved action it reads the Status from the extras and
 * maps success to onOTPReceived with the message text, timeout to onOTPTimeOut, and three error
 * codes to onOTPReceivedError with a fixed label. setOTPListener and removeOTPListener replace or
 * clear that field. With no listener set, each outcome is dropped.
 */
package series.test.online.com.onlinetestseries.smshandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance reports to the same listener, and the last callback set
     * replaces any earlier one.
     */
    private static SmsListener otpListener;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {

                    Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                    // Status codes other than the five cases below match no branch, so nothing is
                    // reported for them.
                    switch (status.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            if (otpListener != null) {
                                otpListener.onOTPReceived(message);
                            }
                            break;
                        case CommonStatusCodes.TIMEOUT:
                            if (otpListener != null) {
                                otpListener.onOTPTimeOut();
                            }

                            break;

                        case CommonStatusCodes.NETWORK_ERROR:
                            if (otpListener != null) {
                                otpListener.onOTPReceivedError("NETWORK ERROR");
                            }
                            break;

                        case CommonStatusCodes.API_NOT_CONNECTED:
                            if (otpListener != null) {
                                otpListener.onOTPReceivedError("API NOT CONNECTED");
                            }
                            break;
                        case CommonStatusCodes.ERROR:
                            if (otpListener != null) {
                                otpListener.onOTPReceivedError("SOME THING WENT WRONG");
                            }
                            break;
                    }
            }
        }
    }

    public void setOTPListener(SmsListener callback) {
        SmsReceiver.otpListener = callback;
    }

    /**
     * Because the field is static, clearing it here stops callbacks from every instance, not just
     * this one.
     */
    public void removeOTPListener() {
        SmsReceiver.otpListener = null;
    }
}
