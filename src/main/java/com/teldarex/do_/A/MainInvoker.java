/*
 * Calls a class's static main(String[]) by reflection on the current thread, with a null argument
 * array becoming an empty one.
 */
package com.teldarex.do_.A;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MainInvoker {

	public static void invokeMain(final Class aClass, final String[] args)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {

		if (null == aClass) {
			throw new IllegalArgumentException("aClass == null");
		}

		final String[] theArgs = null == args ? new String[0] : args;

		/*
		 * Prepare the method to invoke
		 */
		final Object theMainMethodArgs[] = new Object[] { theArgs };
		// Finds only a main declared on this exact class, not an inherited one.
		final Method mainMethod = aClass.getDeclaredMethod("main",
				new Class[] { theMainMethodArgs[0].getClass() });

		// A null target works only for a static method.
		mainMethod.invoke(null, theMainMethodArgs);
	}
}
