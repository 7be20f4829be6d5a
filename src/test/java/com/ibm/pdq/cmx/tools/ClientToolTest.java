/*
 * Runs the command-line tool's main with System.out captured in a buffer. It checks that
 * -clearCache deletes the client cache file in the given directory and prints a delete message.
 * When the directory is missing, the tool prints an error naming the file and throws CMXException
 * with the delete-failure reason code.
 */
package com.ibm.pdq.cmx.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.pdq.cmx.CMXException;
import com.ibm.pdq.cmx.impl.Utils;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientToolTest
{
  @TempDir
  Path cacheDir_;

  private final ByteArrayOutputStream out_ = new ByteArrayOutputStream();

  private void run(String... args) throws CMXException
  {
    PrintStream out = System.out;
    // The tool's messages go into the buffer so the tests can search them, and the finally block
    // puts System.out back even when main throws.
    System.setOut(new PrintStream(out_, true));
    try
    {
      ClientTool.main(args);
    }
    finally
    {
      System.setOut(out);
    }
  }

  @Test
  void clearCacheDeletesTheClientCacheFile() throws Exception
  {
    File cacheFile = cacheDir_.resolve(Utils.clientCacheFileBaseName__).toFile();
    assertTrue(cacheFile.createNewFile());

    run("-clearCache", "-clientCacheDirectory", cacheDir_.toString());

    assertFalse(cacheFile.exists());
    assertTrue(out_.toString().contains(Messages.getText("MSG_CMX_CLIENT_TOOL_DELETE", cacheFile.getPath())), out_.toString());
  }

  @Test
  void clearCacheReportsAMissingDirectory()
  {
    String missing = cacheDir_.resolve("missing").toString();

    CMXException e = assertThrows(CMXException.class, () -> run("-clearCache", "-clientCacheDirectory", missing));

    assertEquals(CMXException.UNABLE_TO_DELETE_CLIENT_CACHE_FILE, e.getReasonCode());
    // The expected path is joined with '/', so this check matches only where that is the file
    // separator.
    assertTrue(out_.toString().contains(Messages.getText("ERR_CMX_CLIENT_TOOL_DELETE", missing + "/" + Utils.clientCacheFileBaseName__)),
        out_.toString());
  }
}
