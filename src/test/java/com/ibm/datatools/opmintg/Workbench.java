package com.ibm.datatools.opmintg;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.log.LogReaderService;

/**
 * The host's part: an Equinox framework with the Eclipse runtime bundles taken from the class
 * path, into which the plug-in jars that the build made are installed. The monitor's API, the
 * licence service, the data tools, the project's own libraries and Derby come from the class path
 * (boot delegation), so the test and the plug-ins share those types.
 */
public class Workbench {

	/**
	 * Packages every bundle takes from the class path, so the test and the plug-ins share those
	 * classes.
	 */
	private static final String SHARED = "com.ibm.datatools.common.*,com.ibm.datatools.core.*,com.ibm.datatools.event,"
			+ "com.ibm.datatools.perf.*,com.ibm.datatools.sqlxeditor.*,com.ibm.pdq.cmx.*,org.eclipse.datatools.*,"
			+ "org.apache.derby.*,com.ibm.cic.*";

	public final Framework framework;
	public final Path dir;
	/** The messages the plug-ins log. */
	public final BlockingQueue<String> log = new LinkedBlockingQueue<String>();

	public Workbench(Path dir) throws Exception {
		this.dir = dir;
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, dir.resolve("osgi").toString());
		// Storage is wiped only on the first init, not on a restart of the same framework.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_BOOTDELEGATION, SHARED);
		// fwk makes boot-delegated packages load from the framework's own loader, which here is
		// the class path's.
		config.put("osgi.parentClassloader", "fwk");
		config.put("osgi.instance.area", dir.resolve("workspace").toUri().toString());
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		// Added before any bundle is installed, so no logged message is missed.
		context.getService(context.getServiceReference(LogReaderService.class))
				.addLogListener(entry -> log.add(entry.getMessage()));
		Bundle runtime = null;
		// One class from each Eclipse runtime jar, to install that jar. Only the first, the jar
		// holding Plugin, is started.
		for (Class<?> c : new Class<?>[] { Plugin.class, IStatus.class, Job.class, IExtensionRegistry.class,
				IEclipsePreferences.class, IContentTypeManager.class, IApplication.class }) {
			Bundle b = context.installBundle(c.getProtectionDomain().getCodeSource().getLocation().toString());
			runtime = runtime == null ? b : runtime;
		}
		runtime.start();
	}

	/**
	 * Installs and starts a bundle jar that the build made (its path under target/).
	 */
	public Bundle install(String jar) throws Exception {
		// The build's target directory: the parent of the place the test's classes were loaded
		// from.
		Path target = Path.of(OPMServiceException.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
		Bundle bundle = framework.getBundleContext().installBundle(target.resolve(jar).toUri().toString());
		bundle.start();
		return bundle;
	}

	/**
	 * Calls a method of a plug-in class by name: a static one when target is a Class, a
	 * constructor when name is "new". The plug-in's own exceptions are thrown as they are.
	 */
	public static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		try {
			if (name.equals("new")) {
				for (Constructor<?> c : type.getConstructors()) {
					if (fits(c.getParameterTypes(), args)) {
						return c.newInstance(args);
					}
				}
			}
			for (Method m : type.getMethods()) {
				if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
					// The first method that fits wins. With overloads, the order of getMethods
					// decides which one.
					return m.invoke(target instanceof Class ? null : target, args);
				}
			}
		} catch (InvocationTargetException e) {
			// Unwraps the plug-in's exception so tests can assert its type and message. Errors
			// stay wrapped.
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw e;
		}
		throw new NoSuchMethodException(type.getName() + "." + name);
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// Arguments arrive boxed, so a primitive parameter is checked against its wrapper: int
			// accepts an Integer. A null argument fits any type.
			Class<?> t = types[i].isPrimitive() ? MethodType.methodType(types[i]).wrap().returnType() : types[i];
			if (args[i] != null && !t.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An object of the interface that answers each method from the map (by method name).
	 */
	public static <T> T proxy(Class<T> type, Map<String, ?> answers) {
		// hashCode, equals and toString are answered here, so the proxy works in maps and sets and
		// prints its answers.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(self, m, a) -> m.getName().equals("hashCode") ? System.identityHashCode(self)
						: m.getName().equals("equals") ? self == a[0]
						: m.getName().equals("toString") ? type.getSimpleName() + answers : answers.get(m.getName())));
	}

	/**
	 * Whether the message is logged within ten seconds (log listeners are called on their own
	 * thread).
	 */
	public boolean logged(String message) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Each poll waits at most the time left. Messages that do not match are taken off the
		// queue.
		for (String m; (m = log.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (m.equals(message)) {
				return true;
			}
		}
		return false;
	}

	public void stop() throws Exception {
		framework.stop();
		// Waits up to ten seconds for the stop to finish.
		framework.waitForStop(10000);
	}
}
