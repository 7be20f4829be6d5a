package com.ibm.pdq.runtime.internal.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class MessagesTest {

	@Test
	void textComesBackWithTheValuesInPlace() {
		assertEquals("The file a.xml given with -pureQueryXml was not found.",
				Messages.getText("ERR_FILE_NOTFND", "a.xml", "-pureQueryXml"));
		// Counts and IDs are put in as written, without digit grouping.
		assertEquals("Number of statements in the output file: 12345", Messages.getText("MSG_MERGE_NUM_STMT_OUT", 12345));
		// Some callers pass a text that is no key; it comes back with its values.
		assertEquals("Not a key x", Messages.getText("Not a key", "x"));
	}

	@Test
	void multiLineKeepsPrefixesAndWidth() {
		String text = Messages.getMultiLine("one two three four five six seven eight nine ten", "# ", "#     ", true, 20);
		String[] lines = text.split("\n");
		assertTrue(lines.length > 1);
		assertTrue(lines[0].startsWith("# one"));
		for (int ii = 0; ii < lines.length; ii++) {
			assertTrue(lines[ii].length() <= 20, lines[ii]);
			assertTrue(ii == 0 || lines[ii].startsWith("#     "), lines[ii]);
		}
		// Replacing each line break and the prefix around it with one space, then dropping the
		// first "# ", gives back the input text. So wrapping breaks only at spaces and loses no
		// word.
		assertEquals("one two three four five six seven eight nine ten", text.replaceAll("\\s*\n#\\s*", " ").substring(2));
	}

	/**
	 * Every key that the main code passes to Messages.getText as a literal has a text, and every text is a
	 * pattern that MessageFormat accepts. Needs the project sources, so it runs from the project directory.
	 */
	@Test
	void everyKeyUsedInTheCodeHasAText() throws IOException {
		Properties texts = new Properties();
		try (InputStream in = Messages.class.getResourceAsStream("Messages.properties")) {
			texts.load(in);
		}
		for (String key : texts.stringPropertyNames()) {
			// The MessageFormat constructor throws on a malformed pattern, which fails the test.
			new MessageFormat(texts.getProperty(key));
			// In a MessageFormat pattern a single quote starts quoted text, so one here would hide
			// the {n} placeholders after it.
			assertTrue(texts.getProperty(key).indexOf('\'') < 0, key);
		}
		Path root = Paths.get("").toAbsolutePath();
		// Climbs from the working directory to the first directory that holds src/main/java.
		while (null != root && !Files.isDirectory(root.resolve("src/main/java"))) {
			root = root.getParent();
		}
		// Outside the project the test is skipped, not failed.
		assumeTrue(null != root, "project sources not found");
		// Matches only literal keys that start with an upper-case letter, optionally in
		// parentheses and followed by "," or ")". Keys built at run time are not checked.
		Pattern call = Pattern.compile("Messages\\s*\\.\\s*getText\\s*\\(\\s*\\(?\\s*\"([A-Z][A-Z0-9_]+)\"\\s*\\)?\\s*[,)]");
		Set<String> missing = new TreeSet<String>();
		try (Stream<Path> files = Files.walk(root, 1)) {
			// Looks at the root and its direct subdirectories named "00<digit>_…"; each may hold
			// its own src/main/java.
			for (Path part : (Iterable<Path>) Stream.concat(Stream.of(root), files.filter(p -> p.getFileName().toString().matches("00\\d_.*")))::iterator) {
				Path src = part.resolve("src/main/java");
				if (!Files.isDirectory(src)) {
					continue;
				}
				try (Stream<Path> javaFiles = Files.walk(src)) {
					for (Path file : (Iterable<Path>) javaFiles.filter(p -> p.toString().endsWith(".java"))::iterator) {
						Matcher m = call.matcher(new String(Files.readAllBytes(file), "UTF-8"));
						while (m.find()) {
							if (null == texts.getProperty(m.group(1))) {
								missing.add(m.group(1) + " (" + file.getFileName() + ")");
							}
						}
					}
				}
			}
		}
		// Comparing with an empty set makes a failure list every missing key together with its
		// file.
		assertEquals(new TreeSet<String>(), missing);
	}

	/**
	 * The help of a tool describes its options in sentences, not keys. Runs once the option processing is
	 * in the build.
	 */
	@Test
	void helpOfAToolReadsAsSentences() throws Exception {
		Class<?> help;
		try {
			// Loaded by reflection, so this class compiles without the option processing; when it
			// is absent the test is skipped.
			help = Class.forName("com.ibm.pdq.tools.internal.optionsProcessing.Help");
		}
		catch (ClassNotFoundException e) {
			assumeTrue(false, "the option processing is not in the build");
			return;
		}
		Class<?> tool = Class.forName("com.ibm.pdq.tools.Tool");
		Object binder = tool.getField("BINDER").get(null);
		StringWriter out = new StringWriter();
		help.getMethod("displayHelp", tool, PrintWriter.class).invoke(null, binder, new PrintWriter(out));
		String text = out.toString();
		assertTrue(text.contains("-url"), text);
		assertTrue(text.contains("The JDBC URL of the database"), text);
		// No raw MSG_, ERR_ or WARN_ key may appear in the help text.
		assertFalse(Pattern.compile("\\b(MSG|ERR|WARN)_[A-Z_]+").matcher(text).find(), text);
	}
}
