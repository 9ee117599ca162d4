// Stand-in for the Umeng update SDK's UpdateConfig (third-party SDK, not available here):
// only the debug switch UpdateManager sets.
package com.umeng.update;

/**
 * Global settings of the update agent.
 */
public class UpdateConfig {
	static boolean debug;

	/**
	 * Turns logging of update checks and downloads on or off.
	 */
	public static void setDebug(boolean debug) {
		UpdateConfig.debug = debug;
	}
}
