package series.test.online.com.onlinetestseries.smshandler;

/**
 * Outcome of the SMS Retriever wait, reported by SmsReceiver: the full SMS text, a timeout, or an
 * error description.
 */
public interface SmsListener {

    void onOTPReceived(String otp);

    void onOTPTimeOut();

    void onOTPReceivedError(String error);
}
