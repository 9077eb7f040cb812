/*
 * Signs request parameters before sending by adding a random value and a digest of the url and
 * parameters.
 */
package com.cyveren.webapi;

import com.cyveren.lib.net.Param;
import com.cyveren.lib.util.Tools;

import java.util.Random;

public class ProtocolHelper {
	private static final Random random = new Random();

	/**
	 * Adds sign_ran, a random number, and code, the MD5 of the url followed by the params
	 * (sign_ran included) sorted by name. A request signed before is signed afresh.
	 */
	public static void signParam(String url, Param p) {
		// Removing both first keeps a re-signed request from carrying two of each, and keeps the
		// new digest from covering an old code.
		p.remove("sign_ran");
		p.remove("code");
		p.append("sign_ran", String.valueOf(random.nextInt(Integer.MAX_VALUE)));
		p.append("code", Tools.MD5encode(url + p.toAscString()));
	}
}
