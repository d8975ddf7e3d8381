/*
 * Runs the launcher in a separate JVM against a temporary bin, lib and conf layout and checks its
 * log for the order of events. The application and a recording listener are copied into lib as
 * class files, and conf gets the start-up properties and a listener list. The test then requires
 * listener init, then one onUrl per lib entry, then setClassLoader, then the application's output
 * with its argument. It also requires that the main and AWT event threads see the application's
 * own loader as their context loader.
 */
package com.teldarex.agilerss.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.teldarex.do_.A.RecordingUrlListener;

public class StartUpTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startsTheApplicationFromLibAfterItsListeners() throws Exception {
		final File bin = folder.newFolder("bin");
		final File lib = folder.newFolder("lib");
		final File conf = folder.newFolder("conf");
		copyClass(StartedApplication.class, lib);
		copyClass(RecordingUrlListener.class, lib);
		write(new File(conf, "startup.properties"), "mainClass.class="
				+ StartedApplication.class.getName() + "\nmainClass.optional.args=hello\n");
		// Besides the real listener, the list holds a comment, a blank line and a class that does
		// not exist; the run must still exit with 0.
		write(new File(conf, "urlListeners.conf"), "# test listeners\n\n"
				+ RecordingUrlListener.class.getName() + "\nno.such.Listener\n");

		// The application and listener reach the child JVM only through the copies in lib, so they
		// must be loaded by the launcher's own loader.
		final String classPath = conf + File.pathSeparator + location(StartUp.class)
				+ File.pathSeparator + location(Logger.class);
		// With bin as the working directory, the child writes agilerss_vm.log there. Merged stdout
		// and stderr go to console.txt.
		final Process process = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", classPath, StartUp.class.getName()).directory(bin)
				.redirectErrorStream(true).redirectOutput(folder.newFile("console.txt")).start();
		// waitFor returns false on timeout, so a hung launcher fails the test after 60 seconds
		// instead of blocking it.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());

		final String log = new String(Files.readAllBytes(
				new File(bin, "agilerss_vm.log").toPath()), "UTF-8");
		final int init = log.indexOf("listener init");
		final int setClassLoader = log.indexOf("listener setClassLoader");
		// lib holds only the com folder that copyClass created, so two URLs are expected: lib/com
		// and lib itself.
		final List<File> urls = new ArrayList<File>(Arrays.asList(lib.listFiles()));
		urls.add(lib);
		assertTrue(init >= 0);
		// Splitting on the prefix gives one more piece than there are occurrences, hence the minus
		// one.
		assertEquals(urls.size(), log.split("listener onUrl ").length - 1);
		for (File url : urls) {
			// A canonical File turned into a URL ends with a slash for a directory, matching what
			// the listener prints. A missing line gives -1 and fails the check.
			final int onUrl = log.indexOf("listener onUrl " + url.getCanonicalFile().toURI().toURL());
			assertTrue(init < onUrl && onUrl < setClassLoader);
		}
		assertTrue(setClassLoader < log.indexOf("args [hello]"));
		assertTrue(log.contains("main context loader is mine: true"));
		assertTrue(log.contains("AWT-EventQueue-0 context loader is mine: true"));
	}

	/**
	 * Reads the compiled class as a resource and writes it under lib in its package folder layout.
	 * Files.copy fails if the target already exists.
	 */
	private static void copyClass(final Class<?> aClass, final File lib) throws IOException {
		final String path = aClass.getName().replace('.', '/') + ".class";
		final File target = new File(lib, path);
		target.getParentFile().mkdirs();
		Files.copy(aClass.getResourceAsStream("/" + path), target.toPath());
	}

	private static String location(final Class<?> aClass) throws Exception {
		// Going through the URI decodes escaped characters such as spaces in the path.
		return new File(aClass.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	private static void write(final File file, final String text) throws IOException {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}
}
