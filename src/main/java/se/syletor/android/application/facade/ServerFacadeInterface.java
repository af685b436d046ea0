package se.syletor.android.application.facade;

/**
 * Callbacks for the outcome of a server sync.
 */
public interface ServerFacadeInterface {

	/**
	 * Called after a sync has completed.
	 */
	void performAfterSync();
	
	/**
	 * Called when a sync fails.
	 * @param errorMsg An error message.
	 */
	void performIfSyncFails(String errorMsg);
}
