package com.ibm.pdq.tools.plus;

import static com.ibm.datatools.opmintg.Workbench.call;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.datatools.opmintg.Workbench;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

class PDQPlusPluginTest {

	@TempDir
	Path dir;

	@Test
	void startsRefusedAndHandsOutTheManagementJar() throws Exception {
		Workbench workbench = new Workbench(dir);
		try {
			byte[] jar = { 'P', 'K', 5, 6 };
			Bundle plus = workbench.install("com.ibm.pdq.tools.plus", PDQPlusPlugin.class.getName(),
					Map.of("pdqmgmt.jar", jar), "com.ibm.pdq.tools.plus", "com.ibm.cic");
			assertEquals(Bundle.ACTIVE, plus.getState());
			assertTrue(workbench.logged("Licence refused: com.ibm.datatools.javatool.plus.feature 1.1.0"));

			Class<?> plugin = plus.loadClass(PDQPlusPlugin.class.getName());
			Object path = call(plugin, "getJarPath", "pdqmgmt.jar");
			assertArrayEquals(jar, Files.readAllBytes(Path.of(path.toString())));
			assertNull(call(plugin, "getJarPath", "pdq.jar"));

			plus.stop();
			assertEquals(Bundle.RESOLVED, plus.getState());
			assertNull(call(plugin, "getDefault"));
		} finally {
			workbench.stop();
		}
	}
}
