package com.ibm.pdq.tools.internal.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdq.runtime.factory.DataFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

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

    @TempDir
    static Path dir;
    static EclipseHost host;
    static Path classes;
    static String url;

    static final String EMP = "package gen;\npublic class Emp {\n  private int id; private String name;\n"
            + "  public int getId() { return id; } public void setId(int id) { this.id = id; }\n"
            + "  public String getName() { return name; } public void setName(String name) { this.name = name; }\n}\n";

    @BeforeAll
    static void start() throws Exception {
        classes = Path.of(DataFactory.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Assumptions.assumeTrue(Files.exists(classes.resolve("com/ibm/pdq/tools/PDQGenerator.class")),
                "the generator is not in the build yet");
        url = "jdbc:derby:" + dir.resolve("db") + ";create=true";
        try (Connection c = DriverManager.getConnection(url)) {
            c.createStatement().execute("CREATE TABLE EMP (ID INT NOT NULL, NAME VARCHAR(20))");
        }
        host = new EclipseHost(dir.resolve("host"), classes.resolveSibling("com.ibm.pdq.tools.jar"));
    }

    @AfterAll
    static void stop() throws Exception {
        if (null != host) {
            host.close();
        }
    }

    static Path project(String name, String dataInterface) throws Exception {
        Path root = dir.resolve(name);
        Files.createDirectories(root.resolve("gen"));
        Files.writeString(root.resolve("gen/Emp.java"), EMP);
        Files.writeString(root.resolve("gen/EmpData.java"), dataInterface);
        return root;
    }

    static String[] args(Path root, String... more) {
        String[] base = { "-interface", "gen.EmpData", "-rootPath", root.toString(), "-userClasspath",
                Path.of(System.getProperty("java.home"), "lib", "jrt-fs.jar") + File.pathSeparator + classes,
                "-url", url, "-username", "app", "-password", "app", "-driverName", "org.apache.derby.jdbc.EmbeddedDriver" };
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    static String generate(String application, String[] args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            host.run(application, args);
        } finally {
            System.setOut(out);
        }
        return console.toString();
    }

    @Test
    void interfaceBecomesImplementationThatRunsOnDerby() throws Exception {
        Path root = project("ok", "package gen;\nimport java.util.List;\n"
                + "import com.ibm.pdq.annotation.Select;\nimport com.ibm.pdq.annotation.Update;\n"
                + "public interface EmpData {\n"
                + "  @Select(sql = \"SELECT ID, NAME FROM EMP WHERE ID > ? ORDER BY ID\")\n  List<Emp> above(int id);\n"
                + "  @Update(sql = \"INSERT INTO EMP (ID, NAME) VALUES (:id, :name)\")\n  int add(Emp emp);\n}\n");
        String console = generate("com.ibm.pdq.tools.PDQGenerator", args(root));
        Path impl = root.resolve("gen/EmpDataImpl.java");
        assertTrue(Files.exists(impl), console);

        Path out = Files.createDirectories(dir.resolve("ok-classes"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.toString(), "-cp",
                classes.toString(), root.resolve("gen/Emp.java").toString(),
                root.resolve("gen/EmpData.java").toString(), impl.toString()));
        try (URLClassLoader loader = new URLClassLoader(new URL[] { out.toUri().toURL() }, getClass().getClassLoader());
                Connection c = DriverManager.getConnection(url)) {
            Class<?> empClass = loader.loadClass("gen.Emp");
            Class<?> dataInterface = loader.loadClass("gen.EmpData");
            Object data = DataFactory.getData(dataInterface, c);
            for (int id = 1; id <= 2; id++) {
                Object emp = empClass.getConstructor().newInstance();
                empClass.getMethod("setId", int.class).invoke(emp, id);
                empClass.getMethod("setName", String.class).invoke(emp, "name" + id);
                assertEquals(1, dataInterface.getMethod("add", empClass).invoke(data, emp));
            }
            List<?> above = (List<?>) dataInterface.getMethod("above", int.class).invoke(data, 1);
            assertEquals(1, above.size());
            assertEquals("name2", empClass.getMethod("getName").invoke(above.get(0)));
        }
    }

    @Test
    void queryThatCannotGiveTheReturnTypeIsRefused() throws Exception {
        Path root = project("bad", "package gen;\nimport com.ibm.pdq.annotation.Select;\n"
                + "public interface EmpData {\n  @Select(sql = \"SELECT ID, NAME FROM EMP\")\n  void all();\n}\n");
        String console = generate("com.ibm.pdq.tools.PDQGenerator", args(root));
        assertTrue(console.contains("[10216]"), console); // a query that returns nothing
        assertFalse(Files.exists(root.resolve("gen/EmpDataImpl.java")));
    }

    @Test
    void webGeneratorAnswersAGenerateRequest() throws Exception {
        Path root = project("web", "package gen;\nimport java.util.List;\nimport com.ibm.pdq.annotation.Select;\n"
                + "public interface EmpData {\n  @Select(sql = \"SELECT ID, NAME FROM EMP\")\n  List<Emp> all();\n}\n");
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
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
        for (int i = 0; i < 100 && null == page; i++) {
            try {
                page = get("http://127.0.0.1:" + port + "/generate?interface=gen.EmpData");
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        try {
            assertTrue(page.contains("Generator Servlet Called"), page);
            assertTrue(Files.exists(root.resolve("gen/EmpDataImpl.java")), page);
        } finally {
            try {
                get("http://127.0.0.1:" + port + "/generate?stop=true");
            } catch (java.io.IOException ignored) {
                // the server stops while answering
            }
            server.join(10000);
        }
    }

    static String get(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(60000);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
