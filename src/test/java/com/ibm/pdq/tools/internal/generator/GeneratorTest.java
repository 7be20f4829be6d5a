/*
 * Runs the code generator end to end. Each test writes an entity class and an annotated data
 * interface into its own project directory under a shared temporary directory. It then runs a
 * generator application on the shared host with options built by args, and checks the captured
 * console output and the files written. Generated sources are compiled with the platform compiler;
 * in the Derby case they are loaded into a child class loader and called through DataFactory. The
 * host, class directory and Derby URL are static and set once by start, so every test depends on
 * it, and a build without the generator class skips them all.
 */
package com.ibm.pdq.tools.internal.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdq.runtime.factory.DataFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.tools.internal.binder.StaticBinderImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The generator run as an Eclipse application: an annotated interface becomes an implementation
 * class that DataFactory loads and runs on Derby.
 */
public class GeneratorTest {

    /**
     * Static because JUnit fills a static TempDir field once for the whole class, which lets the
     * database, the host and all projects share one directory.
     */
    @TempDir
    static Path dir;
    /**
     * Set by start and closed by stop; every generate call and the web test run applications on
     * this one instance.
     */
    static EclipseHost host;
    /**
     * Directory that holds DataFactory's compiled classes, used as the class path for generator
     * runs, javac and the binder.
     */
    static Path classes;
    static String url;

    /**
     * Entity source written as gen/Emp.java into every project; its id and name properties are
     * what the INSERT's :id and :name parameters and the SELECT's columns bind to.
     */
    static final String EMP = "package gen;\npublic class Emp {\n  private int id; private String name;\n"
            + "  public int getId() { return id; } public void setId(int id) { this.id = id; }\n"
            + "  public String getName() { return name; } public void setName(String name) { this.name = name; }\n}\n";

    /**
     * Data interface with one query and one insert, used by most tests; the static-import test
     * derives its variant from this text by string replacement.
     */
    static final String EMP_DATA = "package gen;\nimport java.util.List;\n"
            + "import com.ibm.pdq.annotation.Select;\nimport com.ibm.pdq.annotation.Update;\n"
            + "public interface EmpData {\n"
            + "  @Select(sql = \"SELECT ID, NAME FROM EMP WHERE ID > ? ORDER BY ID\")\n  List<Emp> above(int id);\n"
            + "  @Update(sql = \"INSERT INTO EMP (ID, NAME) VALUES (:id, :name)\")\n  int add(Emp emp);\n}\n";

    static final String DB2_URL = "jdbc:db2://localhost:50000/GENDB";
    /**
     * Console output of the single DB2 generation; it stays null until generatedOnDb2 first runs
     * the generator.
     */
    static String db2Console;

    @BeforeAll
    static void start() throws Exception {
        // The code source location is a directory or jar, converted through a URI so it becomes a
        // Path.
        classes = Path.of(DataFactory.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // A failed assumption in BeforeAll aborts the whole class, so every test is reported as
        // skipped rather than failed.
        Assumptions.assumeTrue(Files.exists(classes.resolve("com/ibm/pdq/tools/PDQGenerator.class")),
                "the generator is not in the build yet");
        // create=true makes Derby build the database on the first connection; later connections
        // with the same URL open the existing one.
        url = "jdbc:derby:" + dir.resolve("db") + ";create=true";
        // The EMP table must exist before any generator run, because the generator is given this
        // URL and driver.
        try (Connection c = DriverManager.getConnection(url)) {
            c.createStatement().execute("CREATE TABLE EMP (ID INT NOT NULL, NAME VARCHAR(20))");
        }
        // The host gets its own working directory and the tools jar that sits next to the class
        // directory.
        host = new EclipseHost(dir.resolve("host"), classes.resolveSibling("com.ibm.pdq.tools.jar"));
    }

    @AfterAll
    static void stop() throws Exception {
        // The host is null when the assumption in start aborted before it was built.
        if (null != host) {
            host.close();
        }
        // Clears the property that generatedOnDb2 sets, so it does not leak into other test
        // classes in the same JVM.
        System.clearProperty("db2.standin.dir");
    }

    /**
     * Writes both sources under root/gen so the package name gen matches the directory the
     * generator and javac read.
     */
    static Path project(String name, String dataInterface) throws Exception {
        Path root = dir.resolve(name);
        Files.createDirectories(root.resolve("gen"));
        Files.writeString(root.resolve("gen/Emp.java"), EMP);
        Files.writeString(root.resolve("gen/EmpData.java"), dataInterface);
        return root;
    }

    /**
     * The layout is fixed, and tests patch it by index: 5 is the user class path, 7 the URL and 13
     * the driver class. The user class path joins the running JDK's jrt-fs.jar with the class
     * directory.
     */
    static String[] args(Path root, String... more) {
        String[] base = { "-interface", "gen.EmpData", "-rootPath", root.toString(), "-userClasspath",
                Path.of(System.getProperty("java.home"), "lib", "jrt-fs.jar") + File.pathSeparator + classes,
                "-url", url, "-username", "app", "-password", "app", "-driverName", "org.apache.derby.jdbc.EmbeddedDriver" };
        // Extra options are appended after the fixed ones; for example args(root, "-port", "8080")
        // gives 16 elements with the port option at indexes 14 and 15.
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    /**
     * Captures what the application prints to System.out and returns it so tests can show it in
     * assertion messages.
     */
    static String generate(String application, String[] args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(console, true));
        try {
            host.run(application, args);
        } finally {
            // Restored in finally so a failing run does not leave the real standard output
            // redirected for later tests.
            System.setOut(out);
        }
        return console.toString();
    }

    @Test
    void interfaceBecomesImplementationThatRunsOnDerby() throws Exception {
        Path root = project("ok", EMP_DATA);
        // Passes the console text to assertTrue below so a failed generation shows the generator's
        // messages.
        String console = generate("com.ibm.pdq.tools.PDQGenerator", args(root));
        Path impl = root.resolve("gen/EmpDataImpl.java");
        assertTrue(Files.exists(impl), console);

        Path out = Files.createDirectories(dir.resolve("ok-classes"));
        // The compiler's run returns 0 only when all three sources compile against the class
        // directory.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.toString(), "-cp",
                classes.toString(), root.resolve("gen/Emp.java").toString(),
                root.resolve("gen/EmpData.java").toString(), impl.toString()));
        // The loader's parent is the test's class loader, so the generated classes see the same
        // DataFactory and runtime classes the test calls.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { out.toUri().toURL() }, getClass().getClassLoader());
                Connection c = DriverManager.getConnection(url)) {
            Class<?> empClass = loader.loadClass("gen.Emp");
            Class<?> dataInterface = loader.loadClass("gen.EmpData");
            // DataFactory.getData is given the interface, not the implementation class, and works
            // with the compiled EmpDataImpl.
            Object data = DataFactory.getData(dataInterface, c);
            // Inserts ids 1 and 2; each add returns the update count, 1 per row.
            for (int id = 1; id <= 2; id++) {
                Object emp = empClass.getConstructor().newInstance();
                empClass.getMethod("setId", int.class).invoke(emp, id);
                empClass.getMethod("setName", String.class).invoke(emp, "name" + id);
                assertEquals(1, dataInterface.getMethod("add", empClass).invoke(data, emp));
            }
            // above(1) matches only ID > 1, so just the row with id 2 and name "name2" comes back.
            List<?> above = (List<?>) dataInterface.getMethod("above", int.class).invoke(data, 1);
            assertEquals(1, above.size());
            assertEquals("name2", empClass.getMethod("getName").invoke(above.get(0)));
        }
    }

    @Test
    void queryThatCannotGiveTheReturnTypeIsRefused() throws Exception {
        // A SELECT on a method that returns void cannot give the method a result.
        Path root = project("bad", "package gen;\nimport com.ibm.pdq.annotation.Select;\n"
                + "public interface EmpData {\n  @Select(sql = \"SELECT ID, NAME FROM EMP\")\n  void all();\n}\n");
        String console = generate("com.ibm.pdq.tools.PDQGenerator", args(root));
        assertTrue(console.contains("[10216]"), console); // a query that returns nothing
        // Refusal means no implementation source is written at all.
        assertFalse(Files.exists(root.resolve("gen/EmpDataImpl.java")));
    }

    @Test
    void webGeneratorAnswersAGenerateRequest() throws Exception {
        Path root = project("web", "package gen;\nimport java.util.List;\nimport com.ibm.pdq.annotation.Select;\n"
                + "public interface EmpData {\n  @Select(sql = \"SELECT ID, NAME FROM EMP\")\n  List<Emp> all();\n}\n");
        int port;
        // Port 0 lets the system pick a free port; the socket is closed right away so the web
        // generator can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The web generator blocks while it serves, so it runs on its own thread; a daemon thread
        // does not keep the JVM alive if it never stops.
        Thread server = new Thread(() -> {
            try {
                host.run("com.ibm.pdq.tools.WebGenerator", args(root, "-port", Integer.toString(port)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.setDaemon(true);
        server.start();
        String page = null;
        // Polls until the server answers: up to 100 tries with 100 ms sleeps after each refused
        // connection.
        for (int i = 0; i < 100 && null == page; i++) {
            try {
                // The generate request names the interface as a query parameter; the page text is
                // checked and the file is looked for under the project root given in args.
                page = get("http://127.0.0.1:" + port + "/generate?interface=gen.EmpData");
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        try {
            assertTrue(page.contains("Generator Servlet Called"), page);
            assertTrue(Files.exists(root.resolve("gen/EmpDataImpl.java")), page);
        } finally {
            // The stop request is sent even when the assertions fail, so the server thread can end
            // before join gives up after 10 seconds.
            try {
                get("http://127.0.0.1:" + port + "/generate?stop=true");
            } catch (java.io.IOException ignored) {
                // the server stops while answering
            }
            server.join(10000);
        }
    }

    /** The interface of interfaceBecomesImplementationThatRunsOnDerby, generated on a jdbc:db2 URL of the DB2 stand-in. */
    static Path generatedOnDb2() throws Exception {
        // The project directory's existence marks a finished generation, so the two DB2 tests
        // share one run, whichever of them comes first.
        Path root = dir.resolve("db2");
        if (Files.notExists(root)) {
            // Set before the connection is opened, which reads this property.
            System.setProperty("db2.standin.dir", dir.resolve("dbs").toString());
            try (Connection c = DriverManager.getConnection(DB2_URL, "app", "app")) {
                c.createStatement().execute("CREATE TABLE EMP (ID INT NOT NULL, NAME VARCHAR(20))");
            }
            project("db2", EMP_DATA);
            String[] args = args(root);
            // Index 7 is the -url value and index 13 the -driverName value in the layout built by
            // args.
            args[7] = DB2_URL;
            args[13] = "com.ibm.db2.jcc.DB2Driver";
            db2Console = generate("com.ibm.pdq.tools.PDQGenerator", args);
        }
        return root.resolve("gen/EmpDataImpl.java");
    }

    @Test
    void generatorOnADb2UrlWritesTheImplementationWithTheServersColumnDescription() throws Exception {
        // db2Console is the message here, so it is null when the other DB2 test made the file.
        Path impl = generatedOnDb2();
        assertTrue(Files.exists(impl), db2Console);
        // the result columns ID INTEGER and NAME VARCHAR(20) with their CCSIDs, as the driver describes them
        assertTrue(Files.readString(impl).contains("{ {Types.INTEGER, Types.VARCHAR}, {10, 20}, {0, 0}, {0, 1208}}"),
                Files.readString(impl));
    }

    @Test
    void staticBinderBindsTheImplementationGeneratedOnDb2() throws Exception {
        Path impl = generatedOnDb2();
        Path out = Files.createDirectories(dir.resolve("db2-classes"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.toString(), "-cp",
                classes.toString(), impl.resolveSibling("Emp.java").toString(), impl.resolveSibling("EmpData.java").toString(),
                impl.toString()));
        // the application's archive: its classes and the bind options
        Path jar = dir.resolve("app.jar");
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(out)) {
            // Casting the stream's iterator method to Iterable allows a plain for loop, in which
            // Files.readAllBytes may throw its checked IOException.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to the output directory, so class files keep their
                // package path, such as gen/Emp.class.
                z.putNextEntry(new ZipEntry(out.relativize(f).toString()));
                z.write(Files.readAllBytes(f));
            }
            // The bind properties entry lies at the root of the archive, next to the gen
            // directory.
            z.putNextEntry(new ZipEntry("app.bindProps"));
            z.write("defaultOptions = -isolationLevel CS\n".getBytes(StandardCharsets.UTF_8));
        }
        StringWriter console = new StringWriter();
        // The flag is saved and restored in finally, so later tests see the original licence
        // state.
        boolean licensed = Configuration.isLicensed__;
        Configuration.isLicensed__ = true; // the binder begins behind the licence check
        try {
            // mainImpl returns the exit value; 0 means the bind succeeded, and the binder's output
            // goes to the console writer for the message.
            assertEquals(0, new StaticBinderImpl(new PrintWriter(console, true)).mainImpl(new String[] { "-url", DB2_URL,
                    "-username", "app", "-password", "app", "-archive", jar.toString(), "-interface", "gen.EmpData" }),
                    console.toString());
        } finally {
            Configuration.isLicensed__ = licensed;
        }
        List<String> statements = new ArrayList<String>();
        // Reads the bound statements back from the catalog over the same URL, ordered by section
        // number.
        try (Connection c = DriverManager.getConnection(DB2_URL, "app", "app");
                ResultSet rs = c.createStatement().executeQuery("SELECT PKGNAME, SECTNO, TEXT FROM SYSCAT.STATEMENTS ORDER BY SECTNO")) {
            while (rs.next()) {
                statements.add(rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3));
            }
        }
        // the package at isolation CS (its name ends in 2) holds both statements, their parameters as host variables
        assertEquals(List.of("EmpData2 1 DECLARE DB2JCCCURSOR1 CURSOR FOR SELECT ID, NAME FROM EMP WHERE ID > :H:H ORDER BY ID FOR READ ONLY",
                "EmpData2 2 INSERT INTO EMP (ID, NAME) VALUES ( :H:H ,  :H:H )"), statements);
    }

    /**
     * Throws an IOException while nothing is listening yet, which the polling loop above catches
     * and retries.
     */
    static String get(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // A 2-second connect timeout makes each poll fail fast; the 60-second read timeout leaves
        // time for a generation to finish before the page is sent.
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(60000);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void staticImportOfTheInterfaceStaysStaticInTheImplementation() throws Exception {
        // Adds a static import after the List import, so the implementation must copy it as a
        // static import to compile.
        Path root = project("static", EMP_DATA.replace("import java.util.List;", "import java.util.List;\nimport static java.sql.Types.INTEGER;"));
        String console = generate("com.ibm.pdq.tools.PDQGenerator", args(root));
        Path impl = root.resolve("gen/EmpDataImpl.java");
        assertTrue(Files.exists(impl), console);
        Path out = Files.createDirectories(dir.resolve("static-classes"));
        // The implementation's text is the failure message, showing how the import was written.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.toString(), "-cp",
                classes.toString(), root.resolve("gen/Emp.java").toString(),
                root.resolve("gen/EmpData.java").toString(), impl.toString()), Files.readString(impl));
    }

    @Test
    void aProjectLeftByAnEarlierRunIsMadeAgainWithTheNewUserClasspath() throws Exception {
        Path root = project("left", EMP_DATA);
        Path lib = dir.resolve("left-lib");
        // Emp is compiled into a separate library directory before its source is removed from the
        // project.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", lib.toString(), root.resolve("gen/Emp.java").toString()));
        // Without Emp.java in the project, the first run can only find Emp on its user class path,
        // which lacks the library.
        Files.delete(root.resolve("gen/Emp.java"));
        // the first run, without Emp on its class path, fails and leaves its project behind
        generate("com.ibm.pdq.tools.PDQGenerator", args(root, "-noCleanup"));
        String[] args = args(root);
        // Index 5 is the -userClasspath value; appending the library lets the second run resolve
        // Emp.
        args[5] += File.pathSeparator + lib;
        String console = generate("com.ibm.pdq.tools.PDQGenerator", args);
        assertTrue(Files.exists(root.resolve("gen/EmpDataImpl.java")), console);
        // The .project file left by the first run must be gone after the second run.
        assertFalse(Files.exists(root.resolve(".project")), console);
    }

    @Test
    void metadataOfAGenerationFromAnOrmFileNamesTheFileAndItsDate() throws Exception {
        Path root = project("orm", EMP_DATA);
        // A minimal mapping file; the check below is only about its name and date in the written
        // metadata.
        Path orm = Files.writeString(dir.resolve("orm.xml"), "<entity-mappings/>");
        // Output path for the pureQuery XML that the generator writes.
        Path xml = dir.resolve("orm.pdqxml");
        // without a database, so that no statement is described by the driver
        String console = generate("com.ibm.pdq.tools.PDQGenerator", new String[] { "-interface", "gen.EmpData", "-rootPath",
                root.toString(), "-userClasspath", args(root)[5], "-xmlFile", orm.toString(), "-pureQueryXml", xml.toString() });
        assertTrue(Files.exists(xml), console);
        String written = Files.readString(xml);
        // The file name must appear in full as written to disk; the date element is only checked
        // for presence.
        assertTrue(written.contains("<ormFileName>" + orm + "</ormFileName>") && written.contains("<ormFileDate>"), written);
    }
}
