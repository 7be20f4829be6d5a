/*
 * Runs the developer main methods of the capture file writer, the capture file reader and
 * ConfigureXmlHelper, and checks what they write or print. runMain swaps System.out for a buffer
 * so the printed text can be asserted. The writer's sample is parsed back, then fed to the reader
 * main, and the copy the reader main writes is parsed again, so one file goes through a write,
 * read and write round trip.
 */
package com.ibm.pdq.runtime.internal.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdq.tools.internal.binder.ConfigureXmlHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The developer mains of the capture file reader and writer and of ConfigureXmlHelper. */
class PDQXmlMainsTest
{
  @TempDir
  Path dir;

  /**
   * Returns everything main printed; System.out is put back in the finally block even when main
   * throws, so a failing main cannot leave later tests printing into this buffer.
   */
  String runMain(Runnable main)
  {
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      main.run();
    }
    finally {
      System.setOut(saved);
    }
    return out.toString();
  }

  @Test
  void writerMainWritesASampleThatTheReaderMainReadsAndWritesAgain() throws Exception
  {
    String sample = dir.resolve("sample.pdqxml").toString();
    PDQXmlWriter.main(new String[] {sample});
    PDQXmlReader reader = new PDQXmlReader();
    reader.parseFile(sample);
    assertEquals(1, reader.getStatements().size());
    assertEquals("OpenJPA", reader.getPDQXml().getOrigin().getOriginType());

    // The reader main writes its copy to a fixed file name in the working directory.
    Path copy = Paths.get("C:\\test.xml");
    try {
      String out = runMain(() -> PDQXmlReader.main(new String[] {sample}));
      assertTrue(out.contains("Number of statements found: 1"), out);
      PDQXmlReader again = new PDQXmlReader();
      again.parseFile(copy.toString());
      assertEquals(1, again.getStatements().size());
    }
    finally {
      // Deleted even when an assertion above fails, because the copy is written outside the
      // temporary folder that JUnit removes.
      Files.deleteIfExists(copy);
    }
  }

  @Test
  void configureXmlHelperMainTellsWhetherTheOriginIsSupported() throws Exception
  {
    Path captured = dir.resolve("c.pdqxml");
    Files.write(captured, "<programSet><origin><originType>pureQueryCapture</originType></origin></programSet>".getBytes());
    Path other = dir.resolve("o.pdqxml");
    Files.write(other, "<programSet><origin><originType>OpenJPA</originType></origin></programSet>".getBytes());
    // trim drops any line break around the printed word, so only true or false is compared.
    assertEquals("true", runMain(() -> ConfigureXmlHelper.main(new String[] {captured.toString()})).trim());
    assertEquals("false", runMain(() -> ConfigureXmlHelper.main(new String[] {other.toString()})).trim());
  }
}
