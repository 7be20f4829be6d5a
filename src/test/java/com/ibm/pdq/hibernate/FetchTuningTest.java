/*
 * Drives the fetch tuning cycle end to end by starting child JVMs that carry a jar, built from the
 * agent package, on the -javaagent option. Setup builds that jar once and runs FetchApp in monitor
 * mode. The static fields keep the jar, the monitor's console output and its record for every
 * test, so the tests that analyze the record rely on that run. run is the only path to a child: it
 * passes the mode, a database directory that all children share and a settings path, waits for the
 * child to exit and returns its merged console text. FirstQueryApp and JoinQueryApp are extra
 * child main classes that repeat FetchApp's setup with other options.
 */
package com.ibm.pdq.hibernate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdq.hibernate.autotune.fetchmode.analyzer.AnalyzerInit;
import com.ibm.pdq.hibernate.autotune.fetchmode.analyzer.AnalyzerOutputReader;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.ConfigurationEnhancer;
import com.ibm.pdq.hibernate.autotune.javaagent.EnhancerAgent;
import com.ibm.pdq.hibernate.fetchtest.Dept;
import com.ibm.pdq.hibernate.fetchtest.FetchApp;
import com.ibm.pdq.hibernate.fetchtest.JpaApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.impl.SessionFactoryImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The fetch tuning cycle on FetchApp (Derby, departments with a one-to-many set of employees),
 * each run in a child JVM started with the agent jar: monitor, AnalyzerInit on the record, tuner.
 */
class FetchTuningTest {

	@TempDir
	static Path dir;

	static Path agentJar;

	/**
	 * The test expects the child to write its record beside the settings path, with _monitor added
	 * to the base name: monitored.xml gives monitored_monitor.xml.
	 */
	static Path monitorRecord;

	static String monitorOutput;

	@BeforeAll
	static void monitorTheApplication() throws Exception {
		// The jar is built first because every runApp call names it on the child's command line.
		agentJar = buildAgentJar(dir.resolve("pdq-agent.jar"));
		monitorOutput = runApp("monitor", dir.resolve("monitored.xml"));
		// Only the path is set here; monitorRecordsWhatTheSessionsLoadAndUse reads the record, and
		// two tests feed it to AnalyzerInit.
		monitorRecord = dir.resolve("monitored_monitor.xml");
	}

	@Test
	void monitorRecordsWhatTheSessionsLoadAndUse() throws IOException {
		// In the monitored run D1's employees print as not loaded; the tuned run later expects
		// loaded=true for the same department.
		assertTrue(monitorOutput.contains("dept D1 loaded=false emps: "), monitorOutput);
		String record = Files.readString(monitorRecord);
		// The record must list Emp as reached from Dept, the getter used to reach it, the calling
		// site in FetchApp and the criteria query the session ran.
		assertTrue(record.contains("<entity name=\"com.ibm.pdq.hibernate.fetchtest.Emp\" parent=\"com.ibm.pdq.hibernate.fetchtest.Dept\""), record);
		assertTrue(record.contains("<method name=\"getEmps\""), record);
		assertTrue(record.contains("FetchApp.useCase"), record);
		assertTrue(record.contains("<dbQuery queryType=\"CRITERIA\""), record);
	}

	@Test
	void analyzerTurnsTheRecordIntoAFetchModeAndTheTunerFetchesThatWay() throws Exception {
		Path tuned = dir.resolve("tuned.xml");
		// AnalyzerInit takes the Hibernate configuration, the monitor record and the output path,
		// in that order, and writes the tuned settings to that path.
		AnalyzerInit.main(new String[] { resource("hibernate/fetchtest.cfg.xml"), monitorRecord.toString(), tuned.toString() });
		String settings = Files.readString(tuned);
		// Matched literally, including the newline, the five tabs and the space in lazy =, so a
		// change in the writer's layout fails this check even when the values are right.
		assertTrue(settings.contains("<attribute name=\"emps\" fetchMode=\"select\" lazy=\"true\">\n\t\t\t\t\t<tuning-info accept=\"true\" fetchMode=\"subselect\" lazy =\"false\"/>"), settings);

		// The tuned file goes straight back to a child running in tune mode.
		String out = runApp("tune", tuned);
		// With the tuned setting applied, both departments print their employees as loaded, where
		// the monitor run printed D1 as not loaded.
		assertTrue(out.contains("dept D1 loaded=true emps: "), out);
		assertTrue(out.contains("dept D2 loaded=true emps: "), out);
	}

	@Test
	void applicationRunsUnderTheAgentWithTheRewrittenHibernateClasses() throws Exception {
		// TwoPhaseLoad.initializeEntity is rewritten; a wrong branch in it used to spin forever.
		String out = runApp("plain", dir.resolve("none.xml"));
		// Without monitoring or tuning the collection stays lazy, so D2 reports loaded=false;
		// getting here at all shows the child finished within run's time limit.
		assertTrue(out.contains("dept D2 loaded=false emps: "), out);
	}

	@Test
	void jpaUnitRecordsEachQueryExecutionOnce() throws Exception {
		// The record is expected in jpa_monitor.xml, the sibling of jpa.xml, and the child must
		// exit with 0.
		String out = run(JpaApp.class, "monitor", dir.resolve("jpa.xml"), classPath(), 0);
		assertTrue(out.contains("depts 2"), out);
		String record = Files.readString(dir.resolve("jpa_monitor.xml"));
		// split with limit -1 keeps trailing empty pieces, so the count of pieces minus one is the
		// count of matches even when one ends the text: a X b X splits into three pieces, giving
		// 2.
		assertEquals(2, record.split("queryType=\"EJB\"", -1).length - 1, record);
		assertTrue(record.contains("<name>deptsByName</name>"), record);
	}

	@Test
	void jpaSettingsInPersistenceXmlStartTheTuningModuleUnderTheAgent() throws Exception {
		// the persistence unit as a user starts it, with the analyze setting in its persistence.xml
		Path unit = Files.createDirectories(dir.resolve("unit/META-INF")).resolve("persistence.xml");
		// The test's own persistence.xml is copied with the analyze property inserted at the start
		// of its properties element.
		Files.writeString(unit, Files.readString(Paths.get(resource("META-INF/persistence.xml"))).replace("<properties>",
				"<properties><property name=\"pdq.hibernate.fetchMode.analyze\" value=\"on\"/>"));
		// The unit directory comes first on the class path, ahead of the test classes that hold
		// the unedited persistence.xml; the child is expected to exit with 1, not 0.
		String out = run(JpaApp.class, "plain", dir.resolve("unit.xml"), dir.resolve("unit") + File.pathSeparator + classPath(), 1);
		// the module's messages reach the console; the licence check then refuses, as there is no licence
		assertTrue(out.contains("enhancing entitycom/ibm/pdq/hibernate/fetchtest/Dept"), out);
		assertTrue(out.contains("Required pureQuery License does not exist"), out);
	}

	/** The agent jar as the build makes it: the agent package and a manifest naming premain. */
	static Path buildAgentJar(Path jar) throws Exception {
		// The location of the compiled agent classes; Files.list below needs it to be a directory,
		// so this works only when the tests run from class directories and not from a jar.
		Path classes = Paths.get(EnhancerAgent.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Premain-Class is the attribute -javaagent reads to find the agent's entry point; the two
		// Can- attributes let that agent redefine and retransform classes that are already loaded.
		manifest.getMainAttributes().putValue("Premain-Class", EnhancerAgent.class.getName());
		manifest.getMainAttributes().putValue("Can-Redefine-Classes", "true");
		manifest.getMainAttributes().putValue("Can-Retransform-Classes", "true");
		// Only the classes directly in this package go into the jar; everything else the agent
		// needs reaches the child through -cp.
		String pkg = "com/ibm/pdq/hibernate/autotune/javaagent/";
		// try-with-resources closes the Files.list stream, which holds the directory open, and
		// finishes the jar by closing its stream.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()), manifest);
				Stream<Path> files = Files.list(classes.resolve(pkg))) {
			// Casting a method reference to Iterable lets for-each walk the stream.
			for (Path f : (Iterable<Path>) files::iterator) {
				// Jar entry names use / on every platform, so the name is joined as a string
				// rather than through Path.
				out.putNextEntry(new JarEntry(pkg + f.getFileName()));
				out.write(Files.readAllBytes(f));
			}
		}
		return jar;
	}

	static String runApp(String mode, Path tunedSettings) throws Exception {
		// FetchApp runs with the test's class path and must exit with 0.
		return run(FetchApp.class, mode, tunedSettings, classPath(), 0);
	}

	/**
	 * Starts app's main in a new JVM with the agent and the given class path, passes mode, dir/db
	 * and the settings path as args[0] to args[2], and returns everything the child printed. A
	 * child still running after 120 seconds is killed and the test fails with its output, and any
	 * exit value other than exitValue also fails.
	 */
	static String run(Class<?> app, String mode, Path tunedSettings, String classPath, int exitValue) throws Exception {
		List<String> cmd = new ArrayList<String>();
		// The child uses the same Java installation as the test JVM.
		cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		cmd.add("-javaagent:" + agentJar);
		cmd.add("-cp");
		cmd.add(classPath);
		cmd.add(app.getName());
		cmd.add(mode);
		cmd.add(dir.resolve("db").toString());
		cmd.add(tunedSettings.toString());
		// stderr is merged into stdout and both go to a file named after the app and mode, such as
		// FetchAppmonitor.out; a later run with the same app and mode overwrites it.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve(app.getSimpleName() + mode + ".out").toFile()).start();
		boolean done = p.waitFor(120, TimeUnit.SECONDS);
		if (!done) {
			// The killed process is waited for, so its output file is complete before it is read.
			p.destroyForcibly().waitFor();
		}
		// ISO-8859-1 maps every byte to a character, so the output reads without error whatever
		// encoding the child used.
		String out = Files.readString(dir.resolve(app.getSimpleName() + mode + ".out"), StandardCharsets.ISO_8859_1);
		// Checked only after the output is read, so a timeout failure shows what the child
		// printed.
		assertTrue(done, "timed out: " + out);
		assertEquals(exitValue, p.exitValue(), out);
		return out;
	}

	/** The test's class path, also when a launcher loads the tests through its own class loader. */
	static String classPath() throws Exception {
		// LinkedHashSet keeps first-seen order and drops entries that appear both in the loader's
		// URLs and in java.class.path.
		Set<String> entries = new LinkedHashSet<String>();
		ClassLoader loader = FetchTuningTest.class.getClassLoader();
		// Since Java 9 the application class loader is not a URLClassLoader, so this branch adds
		// entries only when a launcher loads the tests through one; each URL must be a file URL
		// for Paths.get to accept it.
		if (loader instanceof URLClassLoader) {
			for (URL url : ((URLClassLoader) loader).getURLs()) {
				entries.add(Paths.get(url.toURI()).toString());
			}
		}
		// java.class.path entries come after any loader URLs.
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
			entries.add(e);
		}
		return String.join(File.pathSeparator, entries);
	}

	static String resource(String name) throws Exception {
		// Turns a class path resource into a file path for tools that take file names; a missing
		// resource makes getResource return null and this line throw, and a resource inside a jar
		// cannot become a Path here.
		return Paths.get(FetchTuningTest.class.getClassLoader().getResource(name).toURI()).toString();
	}

	@Test
	void analyzerOutputReaderReadsTheQueryOfAUseCaseAfterOneWithoutQueries() throws Exception {
		// The same entities block goes into both use cases, and only the second has an hqls
		// element, so the reader has to get past a use case without queries to reach it.
		String entities = "<entities><entity name=\"com.ibm.pdq.hibernate.fetchtest.Dept\"><attribute name=\"emps\" fetchMode=\"select\" lazy=\"true\">"
				+ "<tuning-info accept=\"true\" fetchMode=\"subselect\" lazy =\"false\"/></attribute></entity></entities>\n";
		Path output = Files.writeString(dir.resolve("existing.xml"), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<useCases version=\"1.0\">\n"
				+ "<useCase>" + entities + "<id>criteria</id>\n</useCase>\n"
				+ "<useCase>" + entities + "<hqls><hql><applicationHql>from Dept d order by d.name</applicationHql></hql></hqls>\n<id>hql</id>\n</useCase>\n"
				+ "</useCases>\n");
		AnalyzerOutputReader reader = new AnalyzerOutputReader(output.toString());
		// The map is keyed by each use case's id, and the first setting of use case hql must carry
		// the HQL text unchanged.
		assertEquals("from Dept d order by d.name", reader.getSessFetchingStrategyMap().get("hql").getOrmSpecificFetchSettingList().get(0).getHql());
	}

	@Test
	void getInASessionWithFirstQueryLoggingReturnsTheEntities() throws Exception {
		// Both gets in FirstQueryApp must return entities, whose names appear in the printed line.
		String out = run(FirstQueryApp.class, "monitor", dir.resolve("first.xml"), classPath(), 0);
		assertTrue(out.contains("get D1 D2"), out);
	}

	@Test
	void persistenceUnitInAJarIsReadUnderTheAgent() throws Exception {
		// the unit as jpaSettingsInPersistenceXmlStartTheTuningModuleUnderTheAgent starts it, packed in a jar
		Path jar = dir.resolve("unit.jar");
		// The jar has one entry, META-INF/persistence.xml, edited as in the directory case.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
			out.putNextEntry(new JarEntry("META-INF/persistence.xml"));
			out.write(Files.readString(Paths.get(resource("META-INF/persistence.xml"))).replace("<properties>",
					"<properties><property name=\"pdq.hibernate.fetchMode.analyze\" value=\"on\"/>").getBytes(StandardCharsets.UTF_8));
		}
		// The jar comes first on the class path; the exit value 1 matches the unpacked case, and
		// the enhancing message shows the unit's mappings were found inside the jar.
		String out = run(JpaApp.class, "plain", dir.resolve("unitjar.xml"), jar + File.pathSeparator + classPath(), 1);
		assertTrue(out.contains("enhancing entitycom/ibm/pdq/hibernate/fetchtest/Dept"), out);
	}

	@Test
	void iterateAndScrollOfAJoinQueryInTuneModeKeepItsParameterAndLimits() throws Exception {
		// A separate output file keeps this test independent of whether the analyzer test has
		// already written tuned.xml.
		Path tuned = dir.resolve("join-tuned.xml");
		AnalyzerInit.main(new String[] { resource("hibernate/fetchtest.cfg.xml"), monitorRecord.toString(), tuned.toString() });
		// Mode both runs monitoring and tuning together, and then tune runs tuning alone; each
		// must print the same row.
		String out = run(JoinQueryApp.class, "both", tuned, classPath(), 0);
		// D2's rows are ordered by employee name, first result 1 skips one row and max results 1
		// keeps one, so both iterate and scroll must give D2 with E22, its second employee by
		// name.
		assertTrue(out.contains("iterate D2 E22 scroll D2 E22"), out);
		out = run(JoinQueryApp.class, "tune", tuned, classPath(), 0);
		assertTrue(out.contains("iterate D2 E22 scroll D2 E22"), out);
	}

	/** Monitoring as FetchApp sets it up with LOG_FIRST_ORM_QUERY_LOCATION on; one session gets both departments by id. */
	public static class FirstQueryApp {
		/**
		 * args follow run's order of mode, database directory and settings path, and the mode is
		 * not read here. The configure call is instrumented both before and after the
		 * Configuration is loaded, the tuning module starts before the factory is built, and the
		 * factory is wrapped before any session opens.
		 */
		public static void main(String[] args) {
			ConfigurationEnhancer.instrumentConfigure("hibernate/fetchtest.cfg.xml");
			Configuration cfg = new Configuration().configure("hibernate/fetchtest.cfg.xml");
			// create=true makes Derby create the database on first connect, whichever child runs
			// first.
			cfg.setProperty("hibernate.connection.url", "jdbc:derby:" + args[1] + ";create=true");
			cfg.setProperty("pdq.hibernate.tunedSettings", args[2]);
			cfg.setProperty("pdq.hibernate.fetchMode.analyze", "on");
			cfg.setProperty("LOG_FIRST_ORM_QUERY_LOCATION", "true");
			ConfigurationEnhancer.instrumentConfigure(cfg);
			FetchApp.startTuningModule(cfg);
			// The cast is needed because the wrapper takes the implementation class, and the
			// wrapped factory is the one the app uses from here on.
			SessionFactory sf = ConfigurationEnhancer.instrumentBuildSessionFactory((SessionFactoryImpl) cfg.buildSessionFactory(), cfg);
			Session s = sf.openSession();
			// Two gets in one session, for ids 1 and 2, with both names printed on one line.
			System.out.println("get " + ((Dept) s.get(Dept.class, 1L)).getName() + " " + ((Dept) s.get(Dept.class, 2L)).getName());
			s.close();
			// The session is closed before its factory.
			sf.close();
		}
	}

	/** Tuning (and, in mode "both", monitoring) as FetchApp sets it up; a join query with a parameter and limits, iterated and scrolled. */
	public static class JoinQueryApp {
		/**
		 * Optimize is on in every mode, and analyze only in mode both, so tune runs the tuned
		 * fetching on its own.
		 */
		public static void main(String[] args) {
			ConfigurationEnhancer.instrumentConfigure("hibernate/fetchtest.cfg.xml");
			Configuration cfg = new Configuration().configure("hibernate/fetchtest.cfg.xml");
			cfg.setProperty("hibernate.connection.url", "jdbc:derby:" + args[1] + ";create=true");
			cfg.setProperty("pdq.hibernate.tunedSettings", args[2]);
			cfg.setProperty("pdq.hibernate.fetchMode.optimize", "on");
			cfg.setProperty("pdq.hibernate.fetchMode.analyze", args[0].equals("both") ? "on" : "off");
			ConfigurationEnhancer.instrumentConfigure(cfg);
			FetchApp.startTuningModule(cfg);
			SessionFactory sf = ConfigurationEnhancer.instrumentBuildSessionFactory((SessionFactoryImpl) cfg.buildSessionFactory(), cfg);
			Session s = sf.openSession();
			// A join with a named parameter and an ordering, so the limits below pick one definite
			// row.
			String hql = "select d.name, e.name from Dept d join d.emps e where d.name = :d order by e.name";
			// iterate returns an iterator over the page, and next gives its one row as an Object
			// array holding the two selected names.
			Object[] row = (Object[]) s.createQuery(hql).setString("d", "D2").setFirstResult(1).setMaxResults(1).iterate().next();
			// The same query and limits are built again for scroll, which opens before the first
			// row.
			ScrollableResults scroll = s.createQuery(hql).setString("d", "D2").setFirstResult(1).setMaxResults(1).scroll();
			// Moves onto the one row, so get(0) and get(1) read its columns.
			scroll.next();
			System.out.println("iterate " + row[0] + " " + row[1] + " scroll " + scroll.get(0) + " " + scroll.get(1));
			s.close();
			sf.close();
		}
	}
}
