/*
 * Reads phone-number rows from the Android contacts provider, each with display name, number and
 * sort key, sorted by sort_key in the locale's collation. The static methods build a LIKE filter
 * from a search string and count all phone rows. The instance method walks the cursor, has
 * ContactBean parse each row and keeps only numbers shaped like 11-digit mobiles. Provider errors
 * are swallowed, so callers get 0 or whatever list had been built so far.
 */
package com.cyveren.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.cyveren.bean.ContactBean;

import java.util.ArrayList;

public class PhoneContract {

	/**
	 * Returns null for null or "" so a caller can query every row; for example O'Neil becomes
	 * display_name like '%O''Neil%', while % and _ in the input still act as wildcards.
	 */
	public static String getCondition(String s) {
		String condition = null;
		if (s != null && !"".equals(s)) {
			// quote the value for the SQL literal
			String v = s.replace("'", "''");
			condition = "display_name like '%" + v + "%' or data1 like '%" + v + "%' or sort_key like '%" + v + "%'";
		}
		return condition;
	}

	/**
	 * Counts every phone row with no filter, so one contact with two numbers counts twice; a null
	 * cursor or an exception gives 0.
	 */
	public static int getPhoneContactsCount(Context c) {

		int count = 0;
		try {

			ContentResolver cr = c.getContentResolver();
			String[] selection = {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					"sort_key" };

			Cursor cursor = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, selection,
					null, null,
					"sort_key COLLATE LOCALIZED asc");
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {

		}
		return count;
	}

	public ArrayList<ContactBean> getPhoneContacts(Context c) {
		ArrayList<ContactBean> tempContactsList = new ArrayList<ContactBean>();
		try {
			ContentResolver cr = c.getContentResolver();
			String[] selection = {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					"sort_key" };

			Cursor cursor = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, selection,
					null, null,
					"sort_key COLLATE LOCALIZED asc");
			if (cursor != null) {

				while (cursor.moveToNext()) {
					ContactBean bean = new ContactBean();
					bean.parse(cursor);
					// Keeps 11-character values starting with 1; a number carrying a +86 prefix is
					// 14 characters and is dropped.
					if (bean.mobile != null
							&& bean.mobile.length() > 0
							&& bean.mobile.length() == 11
							&& bean.mobile.startsWith("1")) {
						tempContactsList.add(bean);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {

		}

		return tempContactsList;
	}
}
