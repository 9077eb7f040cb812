/*
 * Supplies the multipart Content-Type with a random boundary made once per instance. It keeps the
 * files list and the boundary pieces for a subclass that writes the body.
 */
package com.cyveren.lib.net;

import android.content.Context;

import java.util.List;
import java.util.UUID;

/**
 * A POST sent as multipart/form-data; the subclass writes the parts between BOUNDARY lines.
 */
public class UploadPicProtocol extends Protocol {
	protected List<FormFile> files;
	/**
	 * Each instance gets its own boundary, and the body must use this same text between its parts.
	 */
	protected String BOUNDARY = UUID.randomUUID().toString();
	protected String twoHyphens = "--";
	protected String end = "\r\n";

	public UploadPicProtocol(Context context, String url, Param param, Param header, List<FormFile> files,
			boolean focusUpdate, int cacheLevel) {
		super(context, url, param, header, focusUpdate, cacheLevel);
		this.files = files;
	}

	@Override
	protected String getCallbackContentType() {
		// Protocol sends this header only for POST, so a subclass must also return "POST" from
		// getCallbackRequestMethod.
		return "multipart/form-data; boundary=" + BOUNDARY;
	}
}
