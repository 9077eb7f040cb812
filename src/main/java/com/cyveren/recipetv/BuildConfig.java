package com.cyveren.recipetv;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
