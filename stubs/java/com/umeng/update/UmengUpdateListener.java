// Stand-in for the Umeng update SDK's UmengUpdateListener (third-party SDK, not available here).
package com.umeng.update;

/**
 * Receives the result of an update check on the main thread.
 */
public interface UmengUpdateListener {
	/**
	 * @param updateStatus 0 a newer version exists, 1 no update.
	 * @param updateInfo the newer version for status 0, else null.
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
