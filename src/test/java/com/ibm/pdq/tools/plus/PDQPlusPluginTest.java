package com.ibm.pdq.tools.plus;

import static com.ibm.datatools.opmintg.Workbench.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.datatools.opmintg.Workbench;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

class PDQPlusPluginTest {

	@TempDir
	Path dir;

	@Test
	void startsRefusedAndHasNoManagementJar() throws Exception {
		Workbench workbench = new Workbench(dir);
		try {
			// The bundle reaches ACTIVE even though its licence is refused.
			Bundle plus = workbench.install("plus.jar");
			assertEquals(Bundle.ACTIVE, plus.getState());
			assertTrue(workbench.logged("Licence refused: com.ibm.datatools.javatool.plus.feature 1.1.0"));

			// the management jar comes with the licence, which the build doesn't have
			Class<?> plugin = plus.loadClass(PDQPlusPlugin.class.getName());
			// Without the licence the path is null and the failure is logged.
			assertNull(call(plugin, "getJarPath", "pdqmgmt.jar"));
			assertTrue(workbench.logged("Error getting jar URL: /pdqmgmt.jar"));
			assertNull(call(plugin, "getJarPath", "pdq.jar"));

			plus.stop();
			assertEquals(Bundle.RESOLVED, plus.getState());
			// Once stopped, the plugin has no default instance.
			assertNull(call(plugin, "getDefault"));
		} finally {
			workbench.stop();
		}
	}
}
