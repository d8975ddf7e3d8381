/*
 * Bootstraps the application. The constructor redirects the JVM's stdout and stderr to a log file
 * and reads a main class name and one optional argument from the "startup" resource bundle. It
 * then builds a class loader over ../lib, with URL listeners named in /urlListeners.conf, and
 * calls that class's main by reflection. A failure while loading or invoking shows a Swing error
 * dialog and ends the JVM with status -1.
 */
package com.teldarex.agilerss.startup;

import com.teldarex.do_.A.MainInvoker;
import com.teldarex.do_.A.ClassPathLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class StartUp {

	private final Logger logger = Logger.getLogger(StartUp.class);

	/**
	 * Loaded lazily on the first lookup by either getString overload, then reused.
	 */
	private ResourceBundle bundle;

	public StartUp() {
		start();
	}

	public static void main(String[] args) {
		// Set before anything runs, so the bundle lookup resolves against English rather than the
		// machine's locale.
		Locale.setDefault(Locale.ENGLISH);
		new StartUp();
	}

	/**
	 * Throws MissingResourceException when the key is absent, so use it only for keys the bundle
	 * must define.
	 */
	private String getString(final String key) {
		if (null == bundle) {
			bundle = ResourceBundle.getBundle("startup");
		}
		return bundle.getString(key);
	}

	/**
	 * Returns defaultValue instead of failing when the key is missing.
	 */
	private String getString(final String key, String defaultValue) {
		if (null == bundle) {
			bundle = ResourceBundle.getBundle("startup");
		}
		try{
			return bundle.getString(key);
		}catch(MissingResourceException e){
			return defaultValue;
		}
	}

	/**
	 * Blocks on a modal dialog with one close button labelled from the bundle, then exits with
	 * status -1. The dialog shows only the message text.
	 */
	private void showErrorAndExit(final String message, final Throwable e) {
		final String title = getString("errorWindow.title");
		Object[] options = new Object[] { getString("errorWindow.closeOption") };
		JOptionPane.showOptionDialog(null, message, title,
				JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
				options, options[0]);
		System.exit(-1);
	}

	private void showInvalidMainClassError(final Exception e) {
		showErrorAndExit(getString("startup.invalidMainClass"), e);
	}

	private void start() {
		// Runs first so that later System.out and System.err writes, including those of the
		// launched application, land in the file.
		redirectOutput();

		final String mainClassName = getString("mainClass.class");
		final String optionalArgs = getString("mainClass.optional.args",""); 
		logger.debug("Use reflection to start " + mainClassName);
		// The launched main always gets exactly one argument, which is an empty string when
		// mainClass.optional.args is not defined.
		launch(mainClassName, new String[] {optionalArgs});
		// Reached only after the invoked main returns, since invokeMain runs it on this thread.
		logger.debug("Main app class initialized!");
	}

	private void redirectOutput() {

		// A relative name resolves against the process working directory.
		final String fileName = getString("startup.newVmOutputFile","agilerss_vm.log");
		final File file = new File(fileName);
		try {
			final PrintStream printStream = new PrintStream(
					new FileOutputStream(file), true);
			System.setErr(printStream);
			System.setOut(printStream);

			logger.debug("JVM output/error streams redirected to "
					+ file.getAbsolutePath());
			// The stream stays open for the JVM's whole life and is closed only at shutdown.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					printStream.close();
				}
			});
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, output keeps its original destination and startup
			// continues.
			logger.error("Could not redirect jvm output/error streams to file "
					+ file.getAbsolutePath(), e);
		}
	}

	private void launch(final String className, final String[] args) {

		if (logger.isDebugEnabled()) {
			logger.debug("Prepare class loader for starting the application using class "
					+ className);
		}

		// Read before the loader is built because the listeners are notified while it is being
		// created.
		final String[] listenerClassNames = loadUrlListenerClasses();

		try {
			// ../lib is resolved against the working directory, so startup depends on the
			// directory the JVM was launched from.
			final ClassLoader loader = ClassPathLoader.createClassLoader(
					"../lib", listenerClassNames);

			// Set before the main class is loaded, so application code that asks for the context
			// loader on this thread or the AWT event thread gets the new loader.
			ClassPathLoader.setThreadContextLoader(loader);
			Class mainClass = loader.loadClass(className);

			if (logger.isDebugEnabled()) {
				logger.debug("Prepare to invoke main class:"
						+ mainClass.getName() + " with args:");
				for (int i = 0; i < args.length; i++) {
					logger.debug("arg[" + i + "]=" + args[i]);
				}
			}
			MainInvoker.invokeMain(mainClass, args);

		} catch (IOException e) {
			// Raised while resolving canonical paths of the lib directory and its entries.
			logger.error("Cannot create class loader based on dir ../lib", e);
			showErrorAndExit(getString("startup.invalidLocalFile"), e);
		} catch (ClassNotFoundException e) {
			logger.error("Cannot locate " + className + " class!", e);
			showInvalidMainClassError(e);
		} catch (Exception e) {
			// Covers reflection failures, such as a missing static main(String[]), and exceptions
			// thrown by main itself, which arrive wrapped in InvocationTargetException.
			logger.error("Invalid call to method main() for class "
					+ className, e);
			showInvalidMainClassError(e);
		}
	}

	/**
	 * Returns the trimmed, non-blank, non-comment lines of /urlListeners.conf from the classpath
	 * in file order. An absent file gives an empty array, which makes ClassPathLoader skip
	 * listener setup.
	 */
	private String[] loadUrlListenerClasses() {
		final Collection validLines = new ArrayList();
		final InputStream resourceAsStream = StartUp.class.getResourceAsStream("/urlListeners.conf");
		if (null != resourceAsStream) {
			final InputStreamReader reader = new InputStreamReader(
					resourceAsStream);
			final BufferedReader bufReader = new BufferedReader(reader);
			try {
				String line = null;
				while (null != (line = bufReader.readLine())) {
					line = line.trim();
					if (isValidLine(line)) {
						validLines.add(line);
					}
				}
			} catch (IOException e) {
				logger.error("Could not read config file for URL listeners!", e);
				// A read error aborts startup rather than going on with a partial listener list.
				throw new IllegalStateException("Could not read config file for URL listeners!");
			} finally {
				try {
					// Errors while closing are ignored because the lines have already been read.
					resourceAsStream.close();
				} catch (IOException e) {
				}
			}
		}
		String[] result = (String[]) validLines.toArray(new String[validLines
				.size()]);
		logger.debug("Listeners for loaded URLs: "
				+ Arrays.toString(result));
		return result;
	}

	// Skips empty lines and '#' comment lines
	private boolean isValidLine(final String line) {
		return 0 != line.length() && !line.startsWith("#");
	}
}
