/*
 * Exercises the static calls that tooling makes into the tools: which options each tool accepts
 * for each kind of option, the sorted capture options offered for JCC global properties, and the
 * parsing of an options file. The licence flag is set once, before any test of the class runs, and
 * is left set.
 */
package com.ibm.pdq.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.tools.PureQueryOptionInformation.PureQueryTypeOfOptions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The calls the tooling makes: the options of each tool, the capture properties and options files. */
class ToolingApiTest
{
  @TempDir
  Path dir;

  @BeforeAll
  static void licensed()
  {
    Configuration.isLicensed__ = true; // tests begin behind the licence check
  }

  /**
   * Keeps the option names in the order the array gives them, so callers can check both membership
   * and ordering.
   */
  static List<String> names(PureQueryOption[] options)
  {
    List<String> names = new ArrayList<String>();
    for (PureQueryOption option : options)
      names.add(option.getOptionName());
    return names;
  }

  @Test
  void allowedOptionsAreThoseOfTheToolAndKind()
  {
    // Default options for CONFIGURE include -collection but neither -rootPkgName, which appears
    // among the artifact options below, nor -url.
    List<String> defaults = names(PureQueryOptionInformation.getAllowedOptions(Tool.CONFIGURE, PureQueryTypeOfOptions.DEFAULT_OPTIONS));
    assertTrue(defaults.contains("-collection"), defaults.toString());
    assertFalse(defaults.contains("-rootPkgName"), defaults.toString());
    assertFalse(defaults.contains("-url"), defaults.toString());
    List<String> artifact = names(PureQueryOptionInformation.getAllowedOptions(Tool.CONFIGURE, PureQueryTypeOfOptions.ARTIFACT_OPTIONS));
    assertTrue(artifact.contains("-rootPkgName"), artifact.toString());
    // Asking for artifact options of the combined value GENERATOR_OR_CONFIGURE throws instead of
    // returning any list.
    assertThrows(DataRuntimeException.class,
        () -> PureQueryOptionInformation.getAllowedOptions(Tool.GENERATOR_OR_CONFIGURE, PureQueryTypeOfOptions.ARTIFACT_OPTIONS));
  }

  @Test
  void captureOptionsAreSortedWithTheirValues()
  {
    PureQueryOption[] options = Configure.getCaptureOptionsForJCCGlobalProperties();
    List<String> names = names(options);
    List<String> sorted = new ArrayList<String>(names);
    // A null comparator sorts the copy in natural String order; equality with the original shows
    // the method already returns the options sorted by name.
    sorted.sort(null);
    assertEquals(sorted, names);
    PureQueryOption captureMode = options[names.indexOf("captureMode")];
    // The predefined values come back in this fixed order, which is not alphabetical, so they are
    // not sorted the way the option names are.
    assertArrayEquals(new String[] {"ON", "OFF", "NEW_STMTS", "LITE"}, captureMode.getPredefinedOptionValues());
  }

  @Test
  void optionsFileIsParsedAndDuplicateKeysRejected() throws Exception
  {
    Path file = dir.resolve("options.txt");
    // A whole-line comment is skipped, a trailing # comment is cut off, and key and value are
    // trimmed around the equals sign; the defaultOptions line is kept as an entry, which makes
    // a.pdqxml the second of two.
    Files.write(file, ("# comment\ndefaultOptions = -collection COLL1\n" + "a.pdqxml = -rootPkgName PKGA # tail\n").getBytes());
    List<String[]> lines = new Configure().parseOptionsFile(file.toString());
    assertEquals(2, lines.size());
    assertArrayEquals(new String[] {"a.pdqxml", "-rootPkgName PKGA"}, lines.get(1));

    // The same file key on two lines is an error even though the values differ.
    Files.write(file, "a.pdqxml = -rootPkgName A\na.pdqxml = -rootPkgName B\n".getBytes());
    assertThrows(DataRuntimeException.class, () -> new Configure().parseOptionsFile(file.toString()));
  }
}
