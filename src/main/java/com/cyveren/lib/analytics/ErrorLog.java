/*
 * Builds a one-line error text from the request and the exception, joined by " : ", and sends it
 * through getAppLog. The answer is parsed as a plain Bean and ignored. A failed report is only
 * logged as a warning.
 */
package com.cyveren.lib.analytics;

import android.content.Context;

import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Logger;
import com.cyveren.webapi.CyverenWebAPI;
import com.cyveren.webapi.bean.Bean;

/**
 * Reports failed requests to the server's log endpoint.
 */
public class ErrorLog {

	public static void upload(Context context, String request, Exception e) {
		CyverenWebAPI.getAppLog(context, request + " : " + e).startTrans(new Protocol.OnJsonProtocolResult(Bean.class) {
			@Override
			public void onResult(Bean bean) {
			}

			@Override
			public void onException(Exception ex) {
				Logger.w(ex);
			}
		});
	}
}
