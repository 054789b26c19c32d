/*
 * Callback that hands back a question key together with its current position.
 */
package series.test.online.com.onlinetestseries.fragmentinterface;

public interface AllQuestionCallback {
    void returnQuestionKey(String key, int currentPosition);
}
