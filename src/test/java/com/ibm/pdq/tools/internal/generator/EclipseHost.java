package com.ibm.pdq.tools.internal.generator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The platform's part for the generator's front ends: Eclipse's runtime (Equinox with the runtime,
 * resources and JDT bundles of the class path) on a workspace folder, with the tools installed as
 * the plug-in "com.ibm.pdq.tools" (the compiled classes and the EMF merger they use). Outside
 * libraries and Derby come from the class path. It does what the platform does and no more: it
 * starts the bundles (and the content type service that declarative services would register), sets
 * the workspace's Java level, and calls an application's run with the arguments.
 */
public class EclipseHost implements AutoCloseable {

    private static final String[] START = { "org.eclipse.equinox.common", "org.eclipse.equinox.registry",
            "org.eclipse.core.jobs", "org.eclipse.equinox.preferences", "org.eclipse.core.contenttype",
            "org.eclipse.equinox.app", "org.eclipse.core.runtime", "org.eclipse.core.filesystem",
            "org.eclipse.core.expressions", "org.eclipse.core.resources", "org.eclipse.jdt.core" };

    private final Framework framework_;
    private final Map<String, Bundle> bundles_ = new HashMap<String, Bundle>();
    private final Bundle tools_;

    public EclipseHost(Path dir, Path classes) throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, dir.resolve("osgi").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "javax.*,org.w3c.*,org.xml.*,org.apache.*,org.mortbay.*,"
                + "org.eclipse.datatools.*,org.hibernate.*,org.slf4j.*,lombok.*,sun.*,com.sun.*");
        config.put("osgi.parentClassloader", "fwk");
        config.put("osgi.instance.area", dir.resolve("workspace").toUri().toString());
        framework_ = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework_.start();
        BundleContext context = framework_.getBundleContext();
        List<Path> emf = new ArrayList<Path>();
        for (Class<?> c : new Class<?>[] { org.eclipse.core.runtime.Plugin.class, org.eclipse.core.runtime.IStatus.class,
                org.eclipse.core.runtime.jobs.Job.class, org.eclipse.core.runtime.IExtensionRegistry.class,
                org.eclipse.core.runtime.preferences.IEclipsePreferences.class,
                org.eclipse.core.runtime.content.IContentTypeManager.class, org.eclipse.equinox.app.IApplication.class,
                org.eclipse.core.filesystem.EFS.class, org.eclipse.core.expressions.Expression.class,
                org.eclipse.core.resources.ResourcesPlugin.class, org.eclipse.jface.text.IDocument.class,
                org.eclipse.core.commands.Command.class,
                org.eclipse.jdt.core.JavaCore.class }) {
            Bundle b = context.installBundle(location(c).toUri().toString());
            bundles_.put(b.getSymbolicName(), b);
        }
        for (Class<?> c : new Class<?>[] { org.eclipse.emf.codegen.merge.java.JMerger.class,
                org.eclipse.emf.common.util.EList.class, org.eclipse.emf.ecore.EObject.class }) {
            emf.add(location(c));
        }
        for (String name : START) {
            bundles_.get(name).start();
            if ("org.eclipse.core.runtime".equals(name)) {
                registerContentTypeManager();
            }
        }
        Class<?> javaCore = bundles_.get("org.eclipse.jdt.core").loadClass("org.eclipse.jdt.core.JavaCore");
        @SuppressWarnings("unchecked")
        Hashtable<String, String> options = (Hashtable<String, String>) javaCore.getMethod("getOptions").invoke(null);
        javaCore.getMethod("setComplianceOptions", String.class, Map.class).invoke(null, "1.8", options);
        javaCore.getMethod("setOptions", Hashtable.class).invoke(null, options);
        tools_ = context.installBundle(toolsBundle(dir, classes, emf).toUri().toString());
        tools_.start();
    }

    private static Path location(Class<?> c) throws Exception {
        return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    private void registerContentTypeManager() throws Exception {
        Bundle contentType = bundles_.get("org.eclipse.core.contenttype");
        BundleContext context = contentType.getBundleContext();
        Class<?> registry = contentType.loadClass("org.eclipse.core.runtime.IExtensionRegistry");
        Object manager = contentType.loadClass("org.eclipse.core.internal.content.ContentTypeManager").getConstructor().newInstance();
        manager.getClass().getMethod("addRegistryChangeListener", registry)
                .invoke(manager, context.getService(context.getServiceReference(registry.getName())));
        context.registerService("org.eclipse.core.runtime.content.IContentTypeManager", manager, null);
    }

    private static Path toolsBundle(Path dir, Path classes, List<Path> libraries) throws Exception {
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
        main.putValue(Constants.BUNDLE_SYMBOLICNAME, "com.ibm.pdq.tools;singleton:=true");
        main.putValue(Constants.BUNDLE_VERSION, "1.0.0");
        main.putValue(Constants.BUNDLE_ACTIVATOR, "com.ibm.pdq.tools.PDQPlugin");
        main.putValue(Constants.REQUIRE_BUNDLE, "org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.jdt.core,org.eclipse.text");
        main.putValue(Constants.DYNAMICIMPORT_PACKAGE, "*");
        StringBuilder classPath = new StringBuilder(".");
        for (Path lib : libraries) {
            classPath.append(",lib/").append(lib.getFileName());
        }
        main.putValue(Constants.BUNDLE_CLASSPATH, classPath.toString());
        Path jar = dir.resolve("com.ibm.pdq.tools.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest);
                var files = Files.walk(classes)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(classes.relativize(f).toString().replace(File.separatorChar, '/')));
                Files.copy(f, out);
                out.closeEntry();
            }
            for (Path lib : libraries) {
                out.putNextEntry(new JarEntry("lib/" + lib.getFileName()));
                Files.copy(lib, out);
                out.closeEntry();
            }
        }
        return jar;
    }

    /** Runs an application (an IPlatformRunnable of the tools) with the given arguments. */
    public Object run(String application, String... args) throws Exception {
        Object runnable = tools_.loadClass(application).getConstructor().newInstance();
        return runnable.getClass().getMethod("run", Object.class).invoke(runnable, (Object) args);
    }

    @Override
    public void close() throws Exception {
        framework_.stop();
        framework_.waitForStop(20000);
    }
}
