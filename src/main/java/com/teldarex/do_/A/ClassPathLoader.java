/*
 * Builds a URLClassLoader over a directory and everything directly inside it, and optionally
 * notifies UrlListener objects of each registered URL. It also installs a loader as the context
 * class loader of both the calling thread and the AWT event thread. The String overload wraps the
 * path in a File and delegates. Listener setup runs after the loader exists because the listeners
 * are loaded through it.
 */
package com.teldarex.do_.A;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ClassPathLoader {

	private static final Logger LOG = Logger.getLogger(ClassPathLoader.class);
	
	public static void setThreadContextLoader(final ClassLoader loader) {
		// The AWT part runs synchronously, so on return both threads use the loader.
		Thread.currentThread().setContextClassLoader(loader);
		setAwtContextLoader(loader);
	}

	public static ClassLoader createClassLoader(final File parentDir, final String... urlListeners)
			throws IOException {

		final File[] files = parentDir.listFiles();
		final Collection list = new ArrayList();
	
		if(LOG.isDebugEnabled()) LOG.debug("Preparing class loader based on dir "+parentDir.getAbsolutePath());
		
		// Every entry of parentDir, jars and subdirectories alike, is added before the directory
		// itself. For a lib holding a.jar and b.jar the path is a.jar, b.jar, lib/, although the
		// order among entries follows listFiles, which is not sorted.
		for (int i = 0; i < files.length; i++) {
			// The canonical form resolves '..' and can throw IOException, which reaches the
			// caller.
			URL url = files[i].getCanonicalFile().toURI().toURL();
			if(LOG.isDebugEnabled()) LOG.debug("Registering to class loader path " + url);
			list.add(url);
		}
		URL url = parentDir.getCanonicalFile().toURI().toURL();
		list.add(url);
		if(LOG.isDebugEnabled()) LOG.debug("Registering to class loader path " + url);

		
		final URL[] urls = (URL[]) list.toArray(new URL[list.size()]);

		// The parent is the loader of this class, so with standard parent-first delegation,
		// classes the launcher already sees take precedence over copies in the directory.
		final URLClassLoader urlClassLoader = new URLClassLoader(urls,
				ClassPathLoader.class.getClassLoader());
		
		if(urlListeners.length > 0){
			initListeners(urlListeners, urls,urlClassLoader);
		}
		
		if(LOG.isDebugEnabled()) LOG.debug("Class loader prepared");
		return urlClassLoader;
	}

	public static ClassLoader createClassLoader(final String parentDirPath, final String... urlListeners)
	throws IOException {
		
		if(LOG.isDebugEnabled()) LOG.debug("Preparing class loader based on dir "+parentDirPath);
		return createClassLoader(new File(parentDirPath), urlListeners);
	}

	
	/**
	 * Listeners pass through three phases in order: all get init, then each URL goes to every
	 * listener, then all receive the loader. A listener therefore sees every URL before it gets
	 * the loader.
	 */
	private static void initListeners(final String[] urlListeners,final URL[] urls, final ClassLoader loader){
		
		final Collection listeners = new ArrayList();
		for (int i = 0; i < urlListeners.length; i++) {
			String listenerName = urlListeners[i];
			try{
				LOG.debug("Loading URL listener from class "+listenerName);
				// Loaded through the new loader, so listener classes may live in the scanned
				// directory. This needs an accessible no-argument constructor.
				Object object = loader.loadClass(listenerName).newInstance();
				if(object instanceof UrlListener){
					LOG.debug("Listener identified by class "+listenerName+" is ok!");
					listeners.add(object);
				}else{
					// Classes that load but do not implement UrlListener are skipped with only a
					// debug message.
					LOG.debug("Listener identified by class "+listenerName+" does not implement the propper interface!");
				}
			}catch (ClassNotFoundException e) {
				// Load and instantiation failures are logged and skipped, so one bad name does not
				// stop the rest.
				LOG.warn("Could not create dynamic URL listener from class name "+listenerName, e);
			} catch (InstantiationException e) {
				LOG.warn("Could not create dynamic URL listener instance using class name "+listenerName, e);
			} catch (IllegalAccessException e) {
				LOG.warn("Could not create dynamic URL listener instance using class name "+listenerName, e);
			}
		}
		
		for (Iterator itUrlListener = listeners.iterator(); itUrlListener.hasNext();) {
			final UrlListener listener = ((UrlListener)itUrlListener.next());
			listener.init();
		}
		
		for (int i = 0; i < urls.length; i++) {
			for (Iterator itUrlListener = listeners.iterator(); itUrlListener.hasNext();) {
				final UrlListener listener = ((UrlListener)itUrlListener.next());
				listener.onUrl(urls[i]);
			}
		}

		for (Iterator itUrlListener = listeners.iterator(); itUrlListener.hasNext();) {
			final UrlListener listener = ((UrlListener)itUrlListener.next());
			listener.setClassLoader(loader);
		}
	}
	
	private static void setAwtContextLoader(final ClassLoader loader){

		try {
			// invokeAndWait blocks until the event thread has run the task. Failures are only
			// logged, and that thread's loader is left unchanged.
			SwingUtilities.invokeAndWait(new Runnable(){

				public void run() {
					Thread.currentThread().setContextClassLoader(loader);
				}});
		} catch (InterruptedException e) {
			LOG.warn("Cannot set the class loader for the AWT thread!", e);
		} catch (InvocationTargetException e) {
			LOG.warn("Cannot set the class loader for the AWT thread!", e);
		}
	}
}
