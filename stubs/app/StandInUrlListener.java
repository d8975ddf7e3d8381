// Stand-in for an AgileRSS URL listener, which is not part of this project:
// it prints each call the launcher makes to it.
package app;

import java.net.URL;

import com.teldarex.do_.A.UrlListener;

public class StandInUrlListener implements UrlListener {

	public void init() {
		System.out.println("StandInUrlListener init()");
	}

	public void onUrl(URL url) {
		System.out.println("StandInUrlListener onUrl: " + url);
	}

	public void setClassLoader(ClassLoader classLoader) {
		System.out.println("StandInUrlListener setClassLoader: " + classLoader);
	}
}
