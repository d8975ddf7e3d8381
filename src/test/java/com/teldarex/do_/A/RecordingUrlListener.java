/*
 * Keeps every listener call in a shared static list and also prints it, so in-process tests and
 * the child-JVM log can both check the order of calls.
 */
package com.teldarex.do_.A;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Test listener: records and prints each call it gets. */
public class RecordingUrlListener implements UrlListener {

	/**
	 * Static, because the launcher creates the instances itself. Tests reach the record only
	 * through the class.
	 */
	public static final List<String> calls = new ArrayList<String>();

	private static void record(final String call) {
		calls.add(call);
		System.out.println("listener " + call);
	}

	public void init() {
		record("init");
	}

	public void onUrl(final URL url) {
		record("onUrl " + url);
	}

	public void setClassLoader(final ClassLoader classLoader) {
		record("setClassLoader " + classLoader);
	}
}
