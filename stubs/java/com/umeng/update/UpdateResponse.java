// Stand-in for the Umeng update SDK's UpdateResponse (third-party SDK, not available here):
// the description of an available newer version.
package com.umeng.update;

/**
 * A newer version of the app.
 */
public class UpdateResponse {
	/**
	 * What changed in the new version.
	 */
	public String updateLog;

	int versionCode;
	String url;

	UpdateResponse(int versionCode, String updateLog, String url) {
		this.versionCode = versionCode;
		this.updateLog = updateLog;
		this.url = url;
	}
}
