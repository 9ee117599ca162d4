// Stand-in for the Umeng update SDK's UmengUpdateAgent (third-party SDK, not available here).
// The available version is read from the system properties hca.update.version (versionCode),
// hca.update.log and hca.update.url (apk URL) instead of from the vendor's server.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Checks for, downloads and installs app updates.
 */
public class UmengUpdateAgent {
	private static final String PROPERTY_VERSION = "hca.update.version";
	private static final String PROPERTY_LOG = "hca.update.log";
	private static final String PROPERTY_URL = "hca.update.url";

	private static final String TAG = "UmengUpdateAgent";
	private static final String PREFERENCES = "umeng_update";
	private static final String PREF_IGNORE = "ignore_version";

	private static String appkey;
	private static String channel;
	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;

	/**
	 * Here the key only goes into the debug log, whereas the Umeng SDK sends the appkey with its
	 * update request.
	 */
	public static void setAppkey(String appkey) {
		UmengUpdateAgent.appkey = appkey;
	}

	public static void setChannel(String channel) {
		UmengUpdateAgent.channel = channel;
	}

	/**
	 * The flag is stored but never read, so checks run on any network, whereas the Umeng SDK by
	 * default checks only on Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		UmengUpdateAgent.updateOnlyWifi = updateOnlyWifi;
	}

	/**
	 * Never read here, so no update dialog is ever shown and only the listener learns of a new
	 * version, unlike the Umeng SDK, which pops up its own dialog when this is true.
	 */
	public static void setUpdateAutoPopup(boolean updateAutoPopup) {
		UmengUpdateAgent.updateAutoPopup = updateAutoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	/**
	 * Checks for a newer version and reports it to the update listener.
	 */
	public static void update(Context context) {
		check(context);
	}

	/**
	 * Checks for a newer version, as asked by the user, and reports it to the update listener.
	 */
	public static void forceUpdate(Context context) {
		check(context);
	}

	private static void check(Context context) {
		UpdateResponse response = null;
		try {
			int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			String version = System.getProperty(PROPERTY_VERSION);
			if (version != null && Integer.parseInt(version.trim()) > current)
				response = new UpdateResponse(Integer.parseInt(version.trim()),
						System.getProperty(PROPERTY_LOG, ""), System.getProperty(PROPERTY_URL));
		}
		catch (PackageManager.NameNotFoundException e) {
			log("package not found: " + e);
		}
		catch (NumberFormatException e) {
			log("bad " + PROPERTY_VERSION + ": " + e);
		}
		final int status = response != null ? 0 : 1;
		final UpdateResponse info = response;
		final UmengUpdateListener listener = updateListener;
		log("appkey " + appkey + ", channel " + channel + ": update status " + status);
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(status, info);
				}
			});
		}
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Tells whether the user chose to ignore this version.
	 */
	public static boolean isIgnore(Context context, UpdateResponse response) {
		return response != null && preferences(context).getInt(PREF_IGNORE, -1) == response.versionCode;
	}

	/**
	 * Remembers that the user does not want this version.
	 */
	public static void ignoreUpdate(Context context, UpdateResponse response) {
		if (response != null)
			preferences(context).edit().putInt(PREF_IGNORE, response.versionCode).apply();
	}

	private static File target(Context context, UpdateResponse response) {
		if (response == null || response.url == null)
			return null;
		String name = Uri.parse(response.url).getLastPathSegment();
		if (name == null || name.length() == 0)
			return null;
		return new File(context.getFilesDir(), name);
	}

	/**
	 * Returns the already downloaded apk of this version, or null.
	 */
	public static File downloadedFile(Context context, UpdateResponse response) {
		File file = target(context, response);
		return file != null && file.isFile() ? file : null;
	}

	/**
	 * Downloads the apk in the background, reporting to the download listener.
	 */
	public static void startDownload(Context context, UpdateResponse response) {
		final File file = target(context, response);
		final String url = response != null ? response.url : null;
		final UmengDownloadListener listener = downloadListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				notifyStart(listener);
				boolean ok = false;
				if (file != null) {
					File part = new File(file.getPath() + ".part");
					try {
						URLConnection conn = new URL(url).openConnection();
						conn.setConnectTimeout(30000);
						conn.setReadTimeout(30000);
						long length = conn.getContentLengthLong();
						InputStream in = conn.getInputStream();
						try {
							OutputStream out = new FileOutputStream(part);
							try {
								byte[] buffer = new byte[8192];
								long done = 0;
								int percent = -1;
								int n;
								while ((n = in.read(buffer)) != -1) {
									out.write(buffer, 0, n);
									done += n;
									if (length > 0 && (int) (done * 100 / length) != percent) {
										percent = (int) (done * 100 / length);
										notifyUpdate(listener, percent);
									}
								}
							}
							finally {
								out.close();
							}
						}
						finally {
							in.close();
						}
						ok = part.renameTo(file);
					}
					catch (Exception e) {
						log("download of " + url + " failed: " + e);
					}
					if (!ok)
						part.delete();
				}
				notifyEnd(listener, ok ? 1 : 0, ok ? file.getPath() : null);
			}
		}, TAG).start();
	}

	private static void notifyStart(final UmengDownloadListener listener) {
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.OnDownloadStart();
				}
			});
		}
	}

	private static void notifyUpdate(final UmengDownloadListener listener, final int progress) {
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.OnDownloadUpdate(progress);
				}
			});
		}
	}

	private static void notifyEnd(final UmengDownloadListener listener, final int result, final String path) {
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.OnDownloadEnd(result, path);
				}
			});
		}
	}

	/**
	 * Opens the package installer for the apk.
	 */
	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static void log(String message) {
		if (UpdateConfig.debug)
			Log.d(TAG, message);
	}
}
