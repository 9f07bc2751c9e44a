package com.telmevex.pandora;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
