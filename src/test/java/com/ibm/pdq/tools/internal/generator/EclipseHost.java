/*
 * Boots an OSGi framework found through ServiceLoader and installs the Eclipse bundles that hold a
 * fixed set of classes on the class path. It starts those bundles in the order of START, registers
 * a content type manager, sets JDT's compliance level to 1.8, and finally installs and starts the
 * tools jar as a bundle. The constructor does all of this in sequence, run may be called only
 * after it returns, and close stops the framework. Classes inside the bundles are separate from
 * the test's own copies, so they are reached by name through the bundles' loaders and by
 * reflection.
 */
package com.ibm.pdq.tools.internal.generator;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The platform's part for the generator's front ends: Eclipse's runtime (Equinox with the runtime,
 * resources and JDT bundles of the class path) on a workspace folder, with the tools' plug-in
 * "com.ibm.pdq.tools" that the build made (target/com.ibm.pdq.tools.jar) installed. Outside
 * libraries and Derby come from the class path. It does what the platform does and no more: it
 * starts the bundles (and the content type service that declarative services would register), sets
 * the workspace's Java level, and calls an application's run with the arguments.
 */
public class EclipseHost implements AutoCloseable {

    /**
     * Every name here must be the symbolic name of a bundle installed in the constructor,
     * otherwise the lookup in the start loop returns null; the bundles of IDocument and Command
     * are installed but not started by this list.
     */
    private static final String[] START = { "org.eclipse.equinox.common", "org.eclipse.equinox.registry",
            "org.eclipse.core.jobs", "org.eclipse.equinox.preferences", "org.eclipse.core.contenttype",
            "org.eclipse.equinox.app", "org.eclipse.core.runtime", "org.eclipse.core.filesystem",
            "org.eclipse.core.expressions", "org.eclipse.core.resources", "org.eclipse.jdt.core" };

    private final Framework framework_;
    /**
     * Installed bundles by symbolic name, filled in the constructor and read when bundles are
     * started and classes are loaded.
     */
    private final Map<String, Bundle> bundles_ = new HashMap<String, Bundle>();
    private final Bundle tools_;

    public EclipseHost(Path dir, Path toolsJar) throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, dir.resolve("osgi").toString());
        // The storage under dir/osgi is wiped only when the framework is initialised for the first
        // time.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // Packages listed here are loaded through the parent class loader instead of through
        // bundle imports, which is how class-path libraries reach the bundles.
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "javax.*,org.w3c.*,org.xml.*,org.apache.*,org.mortbay.*,"
                + "org.eclipse.datatools.*,org.hibernate.*,org.slf4j.*,lombok.*,sun.*,com.sun.*");
        // fwk makes the framework's own class loader the parent that boot delegation goes to.
        config.put("osgi.parentClassloader", "fwk");
        config.put("osgi.instance.area", dir.resolve("workspace").toUri().toString());
        // The first FrameworkFactory found on the class path is used; if there is none at all,
        // next throws NoSuchElementException.
        framework_ = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework_.start();
        BundleContext context = framework_.getBundleContext();
        for (Class<?> c : new Class<?>[] { org.eclipse.core.runtime.Plugin.class, org.eclipse.core.runtime.IStatus.class,
                org.eclipse.core.runtime.jobs.Job.class, org.eclipse.core.runtime.IExtensionRegistry.class,
                org.eclipse.core.runtime.preferences.IEclipsePreferences.class,
                org.eclipse.core.runtime.content.IContentTypeManager.class, org.eclipse.equinox.app.IApplication.class,
                org.eclipse.core.filesystem.EFS.class, org.eclipse.core.expressions.Expression.class,
                org.eclipse.core.resources.ResourcesPlugin.class, org.eclipse.jface.text.IDocument.class,
                org.eclipse.core.commands.Command.class,
                org.eclipse.jdt.core.JavaCore.class }) {
            // Each bundle is installed from the jar or folder that holds one of its classes, found
            // through that class's code source.
            Bundle b = context.installBundle(location(c).toUri().toString());
            bundles_.put(b.getSymbolicName(), b);
        }
        for (String name : START) {
            bundles_.get(name).start();
            if ("org.eclipse.core.runtime".equals(name)) {
                // Registered right after org.eclipse.core.runtime starts, so the service already
                // exists when filesystem, expressions, resources and jdt.core start.
                registerContentTypeManager();
            }
        }
        // JavaCore is loaded through the jdt.core bundle and called by reflection, because the
        // JavaCore class the test was compiled against is a different class from the bundle's.
        Class<?> javaCore = bundles_.get("org.eclipse.jdt.core").loadClass("org.eclipse.jdt.core.JavaCore");
        @SuppressWarnings("unchecked")
        Hashtable<String, String> options = (Hashtable<String, String>) javaCore.getMethod("getOptions").invoke(null);
        // setComplianceOptions fills in the option table it is given; the setOptions call that
        // follows is what makes the change take effect.
        javaCore.getMethod("setComplianceOptions", String.class, Map.class).invoke(null, "1.8", options);
        javaCore.getMethod("setOptions", Hashtable.class).invoke(null, options);
        // The tools bundle goes in last, after the bundles it relies on are running and the Java
        // level is set.
        tools_ = context.installBundle(toolsJar.toUri().toString());
        tools_.start();
    }

    private static Path location(Class<?> c) throws Exception {
        return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /**
     * Creates ContentTypeManager from the content type bundle's own classes, connects it to the
     * extension registry service as a change listener, and registers it under the
     * IContentTypeManager name in that bundle's context.
     */
    private void registerContentTypeManager() throws Exception {
        Bundle contentType = bundles_.get("org.eclipse.core.contenttype");
        BundleContext context = contentType.getBundleContext();
        Class<?> registry = contentType.loadClass("org.eclipse.core.runtime.IExtensionRegistry");
        Object manager = contentType.loadClass("org.eclipse.core.internal.content.ContentTypeManager").getConstructor().newInstance();
        manager.getClass().getMethod("addRegistryChangeListener", registry)
                .invoke(manager, context.getService(context.getServiceReference(registry.getName())));
        context.registerService("org.eclipse.core.runtime.content.IContentTypeManager", manager, null);
    }

    /** Runs an application (an IPlatformRunnable of the tools) with the given arguments. */
    public Object run(String application, String... args) throws Exception {
        Object runnable = tools_.loadClass(application).getConstructor().newInstance();
        // The args array is cast to Object so it arrives as the single argument of run instead of
        // being spread out as varargs.
        return runnable.getClass().getMethod("run", Object.class).invoke(runnable, (Object) args);
    }

    @Override
    public void close() throws Exception {
        framework_.stop();
        // Waits up to 20000 ms for the bundles to stop.
        framework_.waitForStop(20000);
    }
}
