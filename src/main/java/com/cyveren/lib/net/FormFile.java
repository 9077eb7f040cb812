/*
 * Holds one upload part. The three strings are set once in the constructor and only read
 * afterwards.
 */
package com.cyveren.lib.net;

/**
 * A file part of a multipart upload: the form field name, the file's path and its type.
 */
public class FormFile {
	private String filname;
	private String formname;
	private String contentType;

	/**
	 * The order matters: the file path comes first, then the form field name, then the content
	 * type.
	 */
	public FormFile(String filname, String formname, String contentType) {
		this.filname = filname;
		this.formname = formname;
		this.contentType = contentType;
	}

	public String getFilname() {
		return filname;
	}

	public String getFormname() {
		return formname;
	}

	public String getContentType() {
		return contentType;
	}
}
