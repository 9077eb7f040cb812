/*
 * Collects request fields as an ordered list of NameValuePair objects. append returns this, so
 * calls chain. The list reaches headers and form bodies through toList, toString and toAscString.
 */
package com.cyveren.lib.net;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Request fields as name/value pairs in the order they were appended. A null value is kept
 * as "".
 */
public class Param {
	private ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

	public Param append(String name, String value) {
		pairs.add(new BasicNameValuePair(name, value == null ? "" : value));
		return this;
	}

	public Param append(Param p) {
		// Adds the other Param's pairs after the existing ones; a null Param adds nothing.
		if (p != null)
			pairs.addAll(p.pairs);
		return this;
	}

	/**
	 * Removes every pair with this name.
	 */
	public void remove(String name) {
		// The loop walks from the end, so removing an entry does not shift the indices still to be
		// visited.
		for (int i = pairs.size() - 1; i >= 0; i--) {
			if (pairs.get(i).getName().equals(name))
				pairs.remove(i);
		}
	}

	public ArrayList<NameValuePair> toList() {
		// Returns a copy, so changes to the returned list do not reach this Param.
		return new ArrayList<NameValuePair>(pairs);
	}

	/**
	 * The pairs as a form body, "a=1&b=2", values as they are.
	 */
	@Override
	public String toString() {
		return join(pairs);
	}

	/**
	 * As toString, with the pairs sorted by name (pairs of one name keep their order).
	 */
	public String toAscString() {
		ArrayList<NameValuePair> sorted = toList();
		// Example: pairs appended as b=2, a=1, a=0 give "a=1&a=0&b=2".
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		return join(sorted);
	}

	private static String join(ArrayList<NameValuePair> list) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : list) {
			// An & goes before every pair except the first, so an empty Param gives an empty
			// string.
			if (sb.length() > 0)
				sb.append('&');
			sb.append(pair.getName()).append('=').append(pair.getValue());
		}
		return sb.toString();
	}
}
