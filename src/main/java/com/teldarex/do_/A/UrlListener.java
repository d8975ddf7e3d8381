/*
 * Callbacks ClassPathLoader drives in order: init, onUrl per URL, then setClassLoader.
 */
package com.teldarex.do_.A;

import java.net.URL;

public interface UrlListener {

	public void init();

	public void onUrl(URL url);

	public void setClassLoader(ClassLoader classLoader);

}
