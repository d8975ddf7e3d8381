/*
 * Prints its arguments, then reports for the main thread and the AWT event thread whether each
 * one's context loader is the loader that defined this class.
 */
package com.teldarex.agilerss.startup;

import java.awt.EventQueue;
import java.util.Arrays;

/** Test application that StartUpTest has the launcher start from its lib folder. */
public class StartedApplication implements Runnable {

	public static void main(final String[] args) throws Exception {
		System.out.println("args " + Arrays.toString(args));
		new StartedApplication().run();
		// invokeAndWait blocks until the AWT thread has printed, so the line is written before
		// main returns.
		EventQueue.invokeAndWait(new StartedApplication());
	}

	public void run() {
		final Thread thread = Thread.currentThread();
		System.out.println(thread.getName() + " context loader is mine: "
				+ (thread.getContextClassLoader() == StartedApplication.class.getClassLoader()));
	}
}
