/*
 * Checks the tools around fetch tuning in the test JVM itself: EntityEnhancer rewriting a copied
 * Dept class file, the version report, the licence check, equality of fetch settings, and
 * RepositoryOperations reading and writing a Derby repository made by ManageRepositoryImpl. Each
 * test gets its own temp directory, so the class file copy, the class list and the repository
 * start fresh every time.
 */
package com.ibm.pdq.hibernate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdq.hibernate.autotune.RepositoryOperations;
import com.ibm.pdq.hibernate.autotune.VersionLicenseCheck;
import com.ibm.pdq.hibernate.autotune.VersionValidator;
import com.ibm.pdq.hibernate.autotune.fetchmode.analyzer.OrmSpecificFetchSetting;
import com.ibm.pdq.hibernate.autotune.fetchmode.enhancer.Entity;
import com.ibm.pdq.hibernate.autotune.fetchmode.enhancer.EntityEnhancer;
import com.ibm.pdq.hibernate.fetchtest.Dept;
import com.ibm.pdq.hibernate3.HibernateGenerationRuntimeException;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager.MemberType;
import com.ibm.pdq.tools.internal.repository.ManageRepositoryImpl;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TuningToolsTest {

	/**
	 * One directory per test, so Files.copy in enhanceDept never finds an existing Dept.class.
	 */
	@TempDir
	Path dir;

	/** EntityEnhancer's command line on a copy of Dept.class: configuration, class list and, unless null, the unit. */
	private byte[] enhanceDept(String config, String unit) throws Exception {
		Path classFile = dir.resolve("Dept.class");
		// Copies the compiled Dept.class from the test's class path; the enhancer then rewrites
		// this copy in place.
		Files.copy(Dept.class.getResourceAsStream("Dept.class"), classFile);
		// The class list holds one path per line, here only the copy.
		Path classList = Files.writeString(dir.resolve("classes.txt"), classFile + "\n");
		String cfg = Paths.get(getClass().getClassLoader().getResource(config).toURI()).toString();
		// Arrays.copyOf trims the array to two entries when unit is null, so the tool gets no
		// third argument rather than a null one: null gives cfg and list, and fetchtest gives cfg,
		// list and fetchtest.
		EntityEnhancer.main(Arrays.copyOf(new String[] { cfg, classList.toString(), unit }, unit == null ? 2 : 3));
		return Files.readAllBytes(classFile);
	}

	@Test
	void entityEnhancerRewritesAClassFileThatStillLoadsAndRuns() throws Exception {
		String name = Dept.class.getName();
		final byte[] bytes = enhanceDept("hibernate/fetchtest.cfg.xml", null);
		// Defines Dept from the rewritten bytes instead of asking the parent, which would return
		// the unchanged class; every other name goes to the parent, so Entity and Set are the same
		// classes the test uses.
		ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
				return n.equals(name) ? defineClass(n, bytes, 0, bytes.length) : super.loadClass(n, resolve);
			}
		};
		Class<?> enhanced = loader.loadClass(name);
		// The rewritten class must implement Entity, and thanks to the delegation above this is
		// the test's own Entity.
		assertTrue(Entity.class.isAssignableFrom(enhanced));
		Object dept = enhanced.getConstructor().newInstance();
		Set<Object> emps = new HashSet<Object>();
		// Reflection is needed because the enhanced class differs from the Dept the test was
		// compiled against; the set passed in must come back from the getter.
		enhanced.getMethod("setEmps", Set.class).invoke(dept, emps);
		assertEquals(emps, enhanced.getMethod("getEmps").invoke(dept));
	}

	@Test
	void entityEnhancerReadsTheMappingsOfAPersistenceUnit() throws Exception {
		// With persistence.xml and the unit name fetchtest as the third argument, the enhancer
		// must still find Dept's mapping and rewrite it.
		assertTrue(EntityEnhancer.isEnhanced(Dept.class.getName(), enhanceDept("META-INF/persistence.xml", "fetchtest")));
	}

	@Test
	void versionValidatorReportsTheLibraries() {
		String report = new VersionValidator().writeToConsole();
		// Ending the match at the line separator checks that the version is exactly 1.0 and not
		// just text that begins with it.
		assertTrue(report.contains("AutoTuning for Hibernate version: 1.0" + System.lineSeparator()), report);
		assertTrue(report.contains("Hibernate version: 3.3.2"), report);
		// Only the major version of bcel is fixed.
		assertTrue(report.contains("bcel version: 6."), report);
	}

	@Test
	void licenceCheckRefusesWithoutTheLicenceClass() {
		// There is no licence class on the test class path, so the check throws.
		assertThrows(HibernateGenerationRuntimeException.class, VersionLicenseCheck::checkLicenseAndVersion);
	}

	@Test
	void settingsWithoutStrategiesEqualOnlySettingsWithoutStrategies() {
		// Two settings with null strategy lists are equal, but a null list and an empty one are
		// not.
		assertTrue(new OrmSpecificFetchSetting(null).equals(new OrmSpecificFetchSetting(null)));
		assertFalse(new OrmSpecificFetchSetting(null).equals(new OrmSpecificFetchSetting(new ArrayList<>())));
	}

	@Test
	void tunedXmlAndPropertiesAreReadFromTheRepositoryWithoutLeavingConnectionsOpen() throws Exception {
		String url = createRepository();
		// Group G1 version 1 gets a tuned XML member and a properties member, is made active and
		// is committed, so connections that RepositoryOperations opens can see it.
		try (Connection c = DriverManager.getConnection(url)) {
			RuntimeGroupManager groups = ManagerFactory.getRuntimeGroupManager(c);
			groups.create("G1", "1", null);
			groups.setData("G1", "1", new ByteArrayInputStream("<useCases/>".getBytes()), MemberType.PDQXML, "tuned.xml");
			groups.setData("G1", "1", new ByteArrayInputStream("a=b".getBytes()), MemberType.PdqProps, "pdq.properties");
			groups.setActiveVersion("G1", "1");
			c.commit();
		}
		// getTunedXML takes group and version, readProps only the group; both must return what was
		// stored above.
		assertEquals("<useCases/>", new String(RepositoryOperations.getTunedXML(url, "G1", "1").readAllBytes()));
		assertEquals("b", RepositoryOperations.readProps(url, "G1").getProperty("a"));
		// Embedded Derby runs in this JVM, so this diagnostic table lists the open transactions of
		// every connection on the database system; the two reads above must not have left any
		// behind.
		try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM SYSCS_DIAG.TRANSACTION_TABLE")) {
			rs.next();
			assertEquals(1, rs.getInt(1), "only this connection's transaction is left");
		}
	}

	@Test
	void tunedXmlWrittenToTheRepositoryIsReadBack() throws Exception {
		String url = createRepository();
		// writeTunedXML returns 0 for a write into a group this test never created beforehand.
		assertEquals(0, RepositoryOperations.writeTunedXML(url, "G1", "1", new ByteArrayInputStream("<useCases/>".getBytes())));
		assertEquals("<useCases/>", new String(RepositoryOperations.getTunedXML(url, "G1", "1").readAllBytes()));
	}

	/** Creates a repository in a Derby database with ManageRepository and gives its URL. */
	private String createRepository() throws Exception {
		// Forward slashes keep the URL the same on Windows; the returned URL has no create=true,
		// so later connections open the existing database.
		String url = "jdbc:derby:" + dir.resolve("repo").toString().replace('\\', '/');
		// create=true appears only in the connection file given to ManageRepository, which makes
		// the database.
		Path connection = Files.writeString(dir.resolve("repo.properties"), "url=" + url + ";create=true\nuserid=app\npassword=app\ndriverClass=org.apache.derby.jdbc.EmbeddedDriver\n");
		// The tool's messages go to a writer that is discarded, and 0 is the result the test
		// expects from creation.
		assertEquals(0, new ManageRepositoryImpl(new PrintWriter(new StringWriter(), true)).mainImpl(new String[] { "-create", "repository",
				"-repositoryType", "REPOSITORY_DATA", "-connection", connection.toString() }));
		return url;
	}
}
