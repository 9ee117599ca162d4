// Stand-in for the Umeng update SDK's UmengDownloadListener (third-party SDK, not available here).
package com.umeng.update;

/**
 * Receives the progress of an apk download on the main thread.
 */
public interface UmengDownloadListener {
	void OnDownloadStart();

	/**
	 * @param progress percent done, 0-100.
	 */
	void OnDownloadUpdate(int progress);

	/**
	 * @param result 1 success, 0 failure.
	 * @param file path of the downloaded file, null on failure.
	 */
	void OnDownloadEnd(int result, String file);
}
