// Stand-in for the AgileRSS application, which is not part of this project:
// it prints what the launcher handed it.
package app;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

public class StandInApplication {

	public static void main(String[] args) {
		System.out.println("StandInApplication args: " + Arrays.toString(args));
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL[] urls = ((URLClassLoader) loader).getURLs();
		for (int i = 0; i < urls.length; i++) {
			System.out.println("StandInApplication class loader URL: " + urls[i]);
		}
	}
}
