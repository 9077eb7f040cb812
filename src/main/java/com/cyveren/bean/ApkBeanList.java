/*
 * Plain data holders whose public String field names match the JSON keys they are filled from.
 */
package com.cyveren.bean;

import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

/**
 * A list of apps; ExchangeApk fills beans. Each ApkBean is filled field by field from its JSON
 * object.
 */
public class ApkBeanList extends Bean {
	private static final long serialVersionUID = -6203948571029384756L;

	/**
	 * Starts empty and is never null, so callers can add entries without a check.
	 */
	public ArrayList<ApkBean> beans = new ArrayList<ApkBean>();

	/**
	 * Each field keeps its default null when its key is absent from the app's JSON object.
	 */
	public static class ApkBean extends Bean {
		private static final long serialVersionUID = 8374650192837465019L;

		public String name;

		public String icon;

		public String content;

		public String download_url;

		/**
		 * The package name of the app, opened with Common.openApp.
		 */
		public String app_open_url;
	}
}
