/*
 * Builds a jar with one entry under META-INF and loads it through ArchiveClassLoader, with the
 * test's class loader as parent. It checks that getResource answers with a pdqbind: URL made from
 * the entry name, and that opening this URL streams back the entry's bytes.
 */
package com.ibm.pdq.tools.internal.binder.classloaders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The loader that StaticBinder -archive binds from. */
class ArchiveClassLoaderTest
{
  @Test
  void resourceOfTheArchiveOpensThroughItsPdqbindUrl(@TempDir Path dir) throws Exception
  {
    Path jar = dir.resolve("app.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile())))
    {
      out.putNextEntry(new JarEntry("META-INF/app.pdqxml"));
      out.write("<programSet/>".getBytes("UTF-8"));
    }
    ArchiveClassLoader loader = new ArchiveClassLoader(jar.toString(), getClass().getClassLoader());

    URL url = loader.getResource("META-INF/app.pdqxml");

    assertEquals("pdqbind:META-INF/app.pdqxml", url.toString());
    try (InputStream in = url.openStream())
    {
      assertEquals("<programSet/>", new String(in.readAllBytes(), "UTF-8"));
    }
  }
}
