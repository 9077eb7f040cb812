/*
 * Downloads an APK from a URL into the external storage download folder on a background thread
 * and, once the whole stream has been read, asks the installer to open it. Constructing an
 * instance does all the work: it claims the static isDownloading flag, init checks the network and
 * storage, and downloadFile starts the thread. That thread writes to a file named by timestamp and
 * messages mHandler to launch the installer. While the flag is held, a second construction returns
 * with nothing done; the flag is released when the thread ends or when no thread was started.
 * Failures set SUCCEED and show a toast.
 */
package com.cyveren.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class DownloadPackage {

	private String url;
	private String root;
	private String fileName;
	private String title;
	private String content;

	private Context mContext;
	/**
	 * The network check and the progress log run once every 50 reads of up to 1024 bytes, about
	 * every 50 KB.
	 */
	private int STEP = 50;
	private String BREAK_NETWORK_CN = "请确定设备成功联接网络";
	private String BREAK_NETWORK_EN = "Please make sure you are connected to internet, update failed";
	/**
	 * Static, so it is shared by all instances: true from construction until the download thread
	 * ends.
	 */
	public static boolean isDownloading = false;
	private boolean SUCCEED = true;

	private enum ERRORTYPE {
		None, EnviromentError, SdcardError
	}

	private ERRORTYPE errorType = ERRORTYPE.None;

	public boolean isDownloadSuccedd() {
		return SUCCEED;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	/**
	 * When init failed no thread starts, and only the flag is released.
	 */
	public void downloadFile() {
		if (SUCCEED) {
			checkRoot(root);
			Thread t = new Thread() {
				@Override
				public void run() {
					saveToSdCard();
					isDownloading = false;
				}

			};
			t.start();
		} else {
			// nothing to download: a later update may try again
			isDownloading = false;
		}
	}

	public DownloadPackage(Context c, String url,
			String title, String content) {
		// This early return skips init and downloadFile, leaving the instance without a url or
		// root.
		if (isDownloading) {
			return;
		} else {
			this.title = title;
			this.content = content;
			isDownloading = true;
		}

		try {
			init(c, url);
		} catch (Exception e) {
			Log.e("initialization error", e.getMessage());
			SUCCEED = false;
		}
		// The thread starts before the constructor returns, so the caller never controls when it
		// begins.
		downloadFile();
	}

	private void init(Context c, String url) {
		mContext = c;
		checkEnviroment();
		if (errorType == ERRORTYPE.EnviromentError) {
			SUCCEED = false;
		} else {
			File sdcardDir = Environment.getExternalStorageDirectory();
			// Parent plus name rebuilds the external storage path itself, then appends /download.
			root = sdcardDir.getParent() + "/" + sdcardDir.getName()
					+ "/download";
			this.url = url;
		}
	}

	/**
	 * A Handler built this way uses the looper of the thread that constructs the instance, so the
	 * installer intent and the failure toast run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String path = "file://" + fileName;
				Logger.e("Path : " + path);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(path),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
			} catch (Exception e) {
				Log.e("can not install", e.getMessage());
				SUCCEED = false;
			}
		}
	};

	private void saveToSdCard() {
		FileOutputStream apkOutputStream = null;
		InputStream is = null;
		try {
			// The timestamp gives every run a new file name, so runs never overwrite each other.
			fileName = root + "/" + String.valueOf(System.currentTimeMillis())
					+ ".apk";
			File f = new File(fileName);
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			apkOutputStream = new FileOutputStream(f);
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setConnectTimeout(15 * 1000);
			conn.setUseCaches(false);
			conn.connect();
			if (SUCCEED) {
				int response = conn.getResponseCode();
				Logger.e("response : " + response);
				is = conn.getInputStream();
				byte[] bs = new byte[1024];
				int len = 0;
				int accLen = 0;
				int c = 0;
				// An Accept-Length value that is not a number throws NumberFormatException, which
				// ends in the catch and shows the failure toast.
				int totalLength = conn.getContentLength();
				if(totalLength <= 0){
					String accept = conn.getHeaderField("Accept-Length");
					if(!Tools.isEmptyString(accept)){
						totalLength = Integer.parseInt(accept);
					}else{
						totalLength = 0;
					}
				}
				Logger.e("totalLength: " + totalLength);
				while ((len = is.read(bs)) > 0) {
					accLen += len;
					apkOutputStream.write(bs, 0, len);
					// check the network only every STEP reads
					if (c % STEP != 0) {
						c++;
						continue;
					}
					if (!isOnline()) {
						SUCCEED = false;
						break;
					}
					// With totalLength 0 the float division gives Infinity, which the cast turns
					// into Integer.MAX_VALUE; the value is only logged.
					int p = (int) (accLen * 100f / totalLength);
					Logger.e("progress:  " + p);
					c++;
				}
				// only a whole package is offered for install
				if (SUCCEED)
					mHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			Logger.w(e);
			SUCCEED = false;
			// The toast is posted to the handler's thread instead of being shown from the worker
			// thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						Toast.makeText(mContext, "下载失败，请重试。", Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {
						Logger.w(e);
					}
				}

			});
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
		// This toast shows directly, on the thread that constructs the instance; only this branch
		// stops the download.
		if (!isOnline()) {
			Toast.makeText(mContext, getLocaleNetworkBreak(),
					Toast.LENGTH_SHORT).show();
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

	private boolean isOnline() {
		// Starts true, so an exception from the connectivity service counts as online.
		boolean result = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				result = info.isConnectedOrConnecting();
			} else {
				result = false;
			}
		} catch (Exception e) {
		}

		return result;
	}

	private boolean isSdCardWrittenable() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	private String getLocaleNetworkBreak() {
		Locale locale = mContext.getResources().getConfiguration().locale;
		String result = null;
		// Only the exact locale string "zh_CN" gets the Chinese message; other Chinese locales
		// such as zh_TW get the English one.
		if (locale.toString().equals("zh_CN")) {
			result = BREAK_NETWORK_CN;
		} else {
			result = BREAK_NETWORK_EN;
		}
		return result;
	}

}
