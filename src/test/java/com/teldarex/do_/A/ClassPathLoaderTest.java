/*
 * Checks that ClassPathLoader builds a loader over a folder's jars, files and the folder itself,
 * telling only the usable listeners in order. Also checks that setting the context loader reaches
 * an AWT thread already started.
 */
package com.teldarex.do_.A;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.EventQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassPathLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loaderFindsJarsAndFilesAndTellsListenersInOrder() throws Exception {
		final File dir = folder.getRoot();
		final File jar = new File(dir, "small.jar");
		final JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new ZipEntry("inside.txt"));
		out.write("in the jar".getBytes("UTF-8"));
		out.close();
		final File plain = folder.newFile("plain.txt");
		// calls is static and shared by every test in this JVM, so it is emptied first.
		RecordingUrlListener.calls.clear();

		// Only the last name is a listener: one class does not exist and Object is no UrlListener.
		// Both must be skipped without failing.
		final ClassLoader loader = ClassPathLoader.createClassLoader(dir.getPath(),
				"no.such.Listener", "java.lang.Object", RecordingUrlListener.class.getName());

		assertNotNull(loader.getResource("inside.txt"));
		assertNotNull(loader.getResource("plain.txt"));
		// Five calls: init, three onUrl for small.jar, plain.txt and the folder, then
		// setClassLoader.
		assertEquals(5, RecordingUrlListener.calls.size());
		assertEquals("init", RecordingUrlListener.calls.get(0));
		// Compared as sets, because the order of the three URLs is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList(url(jar), url(plain), url(dir))),
				new HashSet<String>(RecordingUrlListener.calls.subList(1, 4)));
		assertEquals("setClassLoader " + loader, RecordingUrlListener.calls.get(4));
	}

	@Test
	public void contextLoaderReachesAnAwtThreadAlreadyRunning() throws Exception {
		final ClassLoader before = Thread.currentThread().getContextClassLoader();
		final ClassLoader loader = new URLClassLoader(new URL[0]);
		final ClassLoader[] seen = new ClassLoader[1];
		// The empty task starts the AWT event thread before the loader is set. The check then
		// covers a running thread, not one that inherits the loader when created.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		ClassPathLoader.setThreadContextLoader(loader);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				seen[0] = Thread.currentThread().getContextClassLoader();
			}
		});
		// Restored before the assertion, so a failure does not leave the test loader in place.
		ClassPathLoader.setThreadContextLoader(before);
		assertSame(loader, seen[0]);
	}

	private static String url(final File file) throws Exception {
		return "onUrl " + file.getCanonicalFile().toURI().toURL();
	}
}
