/*
 * Uses this class's own static main as the target, so each call's arguments land in a field that
 * the tests read back.
 */
package com.teldarex.do_.A;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MainInvokerTest {

	/**
	 * Static because invokeMain calls the static main, not an instance.
	 */
	private static String[] received;

	public static void main(final String[] args) {
		received = args;
	}

	@Test
	public void callsMainWithTheArguments() throws Exception {
		MainInvoker.invokeMain(MainInvokerTest.class, new String[] { "a", "b" });
		assertArrayEquals(new String[] { "a", "b" }, received);
		// A null argument array reaches main as an empty array.
		MainInvoker.invokeMain(MainInvokerTest.class, null);
		assertArrayEquals(new String[0], received);
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesNullClass() throws Exception {
		MainInvoker.invokeMain(null, null);
	}

	@Test(expected = NoSuchMethodException.class)
	public void failsForClassWithoutMain() throws Exception {
		// Object has no main method, so the lookup fails.
		MainInvoker.invokeMain(Object.class, null);
	}
}
