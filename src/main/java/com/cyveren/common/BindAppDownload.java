/*
 * Downloads a companion APK over Wi‑Fi into the external storage download folder and then hands it
 * to the system package installer, through one instance shared by the whole process. A pending app
 * is set with setBindBean, saved in the Repository by setAllowDownload(true) under a key tied to
 * the host app's version code, and read back by checkDownload when nothing is held in memory.
 * checkDownload checks Wi‑Fi, builds the paths, and then either drops the saved entry because the
 * APK already exists or starts a background thread. That thread streams into a temporary file and
 * renames it to the final path only if nothing failed. userConfirmInstall then clears the entry
 * and either launches the installer or deletes the APK, while SUCCEED, shared by the caller and
 * the download thread, reports the last outcome.
 */
package com.cyveren.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.cyveren.bean.BindAppBeanList;
import com.cyveren.lib.repository.Repository;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BindAppDownload {
	private Context mContext;

	private String url;
	private String root;
	private String apkPath;
	/**
	 * Set false by an environment failure, a path outside root, a download error, loss of Wi‑Fi or
	 * an installer that cannot start; checkDownload resets it to true before each new attempt.
	 */
	private boolean SUCCEED = true;
	/**
	 * Only EnviromentError stops checkDownload; SdcardError is recorded, but the download still
	 * goes ahead.
	 */
	private ERRORTYPE errorType = ERRORTYPE.None;
	private BindAppBeanList.BindApp currentBindApp;
	/**
	 * Created lazily by getInstance; the context passed on that first call is kept for every later
	 * call.
	 */
	private static BindAppDownload bindAppDownload;
    /**
     * Becomes "BIND_APP_" plus the version code, so an entry saved under one app version is not
     * found after an upgrade; it stays "" if the package lookup throws.
     */
    private String entryKey = "";
    /**
     * Partial data goes here rather than to apkPath, so apkFileReady cannot report a download that
     * stopped halfway.
     */
    private String tempName;

	private Repository repository;

	private enum ERRORTYPE {
		None, EnviromentError, SdcardError
	}

	private BindAppDownload(Context c) {
		mContext = c;

		repository = new Repository(Environment.getExternalStorageDirectory()
				+ "/cyveren/" + mContext.getPackageName()
				+ "/cache/");
		try {
			PackageInfo p = c.getPackageManager().getPackageInfo(
					c.getPackageName(), 0);
			entryKey = "BIND_APP_" + p.versionCode;
		} catch (Exception e) {
			Logger.w(e);
		}

	}

	public boolean isDownloadSucceed() {
		return SUCCEED;
	}

	/**
	 * Removes the saved entry and forgets the app whatever the answer; it needs apkPath from an
	 * earlier checkDownload, because both branches build a File from it.
	 */
	public void userConfirmInstall(boolean input) {
		repository.remove(entryKey);
		currentBindApp = null;
		if (input) {
			install();
		} else {
			File f = new File(apkPath);
			f.delete();
		}
	}

	private void install() {
		try {
			String path = "file://" + apkPath;
			Logger.e("---BindAppDownload----Path : " + path);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(path),
					"application/vnd.android.package-archive");
			// NEW_TASK is required because mContext may be an application context rather than an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			Logger.e("---BindAppDownload----can not install : "
					+ e.getMessage());
			SUCCEED = false;
		}
	}

	/**
	 * The instance is created once and never replaced, so later contexts are ignored.
	 */
	public static BindAppDownload getInstance(Context c) {
		if (bindAppDownload == null) {
			bindAppDownload = new BindAppDownload(c);
		}
		return bindAppDownload;
	}

	public void setBindBean(BindAppBeanList.BindApp b) {
		currentBindApp = b;
	}

    public BindAppBeanList.BindApp getBindApp() {
        return currentBindApp;
    }

	/**
	 * true saves the current app and does nothing if none is set; false forgets it both in memory
	 * and in the repository; repository errors are only logged.
	 */
	public void setAllowDownload(boolean b) {
		try {
			if (b) {
				if (currentBindApp != null) {
					repository.addEntry(entryKey, currentBindApp);
				}
			} else {
				currentBindApp = null;
				repository.remove(entryKey);
			}
		} catch (Exception e) {
			Logger.w(e);
		}
	}

	public void checkDownload(Activity a) {
		if (currentBindApp == null) {
			try {
				// Restores a pending app saved by setAllowDownload, for example after the process
				// has restarted.
				currentBindApp = (BindAppBeanList.BindApp) repository.getEntry(entryKey);
			} catch (Exception e) {
				Logger.w(e);
			}
		}

		if (currentBindApp != null) {
			// Off Wi‑Fi nothing happens and SUCCEED keeps its last value.
			if (Common.isWifi(mContext)) {
				checkEnviroment();
				if (errorType == ERRORTYPE.EnviromentError) {
					SUCCEED = false;
				} else {
					// a download that failed before may be tried again
					SUCCEED = true;
					url = currentBindApp.url;
					root = Environment.getExternalStorageDirectory()
							+ "/download";
					tempName = root + "/" + Tools.MD5encode(currentBindApp.package_name);
					String candidatePath = root + "/" + currentBindApp.package_name
							+ ".apk";
					// For example, a package_name of "../x" gives /sdcard/download/../x.apk, which
					// resolves to /sdcard/x.apk, so the download is refused and SUCCEED becomes
					// false.
					if (!isInsideRoot(candidatePath)) {
						SUCCEED = false;
						return;
					}
					apkPath = candidatePath;
					// An existing file skips the download; apkPath stays set, so
					// userConfirmInstall can still install it.
					if (apkFileReady()) {
						repository.remove(entryKey);

					} else {
						downloadFile();
					}
				}
			}
		}
	}

	private boolean isInsideRoot(String path) {
		try {
			// The trailing separator keeps a sibling such as /sdcard/downloadX from matching the
			// root /sdcard/download; an IOException counts as outside.
			String base = new File(root).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean apkFileReady() {
		boolean result = false;
		if (!Tools.isEmptyString(apkPath)) {
			File f = new File(apkPath);
			result = f.exists();
		}
		return result;
	}

	/**
	 * Returns at once; the caller learns the result later through isDownloadSucceed or
	 * apkFileReady.
	 */
	private void downloadFile() {
		if (SUCCEED) {
			checkRoot(root);
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						saveToSdCard();
						if (SUCCEED) {
							rename();
						}
					} catch (Exception e) {
						Logger.w(e);
					}
				}

			};
			t.start();
		}
	}

	private void rename() throws IOException {
		File f = new File(apkPath);
		if (f.exists()) {
			f.delete();
		}

		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		f.createNewFile();
		File tf = new File(tempName);
		tf.renameTo(f);
		tf.delete();
	}


	private void saveToSdCard() {
		FileOutputStream apkOutputStream = null;
		InputStream is = null;
		try {
			File f = new File(tempName);
			if (f.exists()) {
				f.delete();
			}
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			f.createNewFile();
			apkOutputStream = new FileOutputStream(f);
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			conn.setUseCaches(false);
			conn.connect();
			if (SUCCEED) {
				// The status is only logged; for an error status getInputStream throws, which ends
				// in the catch below.
				int response = conn.getResponseCode();
				Logger.e("---BindAppDownload----response : " + response);
				int totalLen = conn.getContentLength();
				String acceptLen = conn.getHeaderField("Accept-Length");
                Logger.e("TotalLen : " + totalLen +" acceptLen: " + acceptLen);
				// A missing Content-Length is -1; if the Accept-Length header is also absent or
				// not a number, totalLen stays at or below 0 and progress is skipped.
				if (totalLen <= 0) {
					try {
						totalLen = Integer.parseInt(acceptLen);
					} catch (Exception e) {

					}
				}

				is = conn.getInputStream();
				byte[] bs = new byte[1024 * 10];
				int len = 0;
				int accLen = 0;
				int progressLen = 0;
				while ((len = is.read(bs)) > 0) {
					apkOutputStream.write(bs, 0, len);
					if (totalLen > 0) {
						accLen += len;
						// For example, 51200 bytes read of 204800 gives 5120000 / 204800 = 25
						// percent.
						int p = accLen * 100 / totalLen;
						Logger.e("Progress: " + (accLen * 100) / totalLen);
						if (progressLen != p) {
							progressLen = p;
						}
					}
					// stop once wifi is gone
					if (!Common.isWifi(mContext)) {
						SUCCEED = false;
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.w(e);
			// Any failure leaves SUCCEED false, so the thread skips rename and the temporary file
			// never reaches apkPath.
			SUCCEED = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (apkOutputStream != null) {
				try {
					apkOutputStream.flush();
					apkOutputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void checkEnviroment() {
		// Wi‑Fi is checked before storage, so EnviromentError wins when both fail.
		if (!Common.isWifi(mContext)) {
			errorType = ERRORTYPE.EnviromentError;
		} else if (!isSdCardWrittenable()) {
			errorType = ERRORTYPE.SdcardError;
		} else {
			errorType = ERRORTYPE.None;
		}
	}

	private void checkRoot(String root) {
		File f = new File(root);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	private boolean isSdCardWrittenable() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

}
