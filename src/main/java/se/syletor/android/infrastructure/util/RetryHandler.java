/*
 * Retry callback base that counts calls; overriders call super.retryAction() before re-running the
 * request.
 */
package se.syletor.android.infrastructure.util;

public class RetryHandler {

    static public interface IRetryHandler {
        int numberOfRetries = 0;

        public void retryAction();
    }

    public int numberOfRetries = 0;

    public void retryAction() {
        this.numberOfRetries++;
    }
}
