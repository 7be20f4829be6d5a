/*
 * Registers 5 as the default access path aggressiveness in the plug-in's preference store when
 * Eclipse asks for default preferences.
 */
package com.ibm.datatools.opmintg;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class OPMIntgPreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		Preferences preferences = OPMIntgPlugin.getInstance().getPluginPreferences();
		preferences.setDefault(OPMIntgPlugin.ACCESS_PATH_AGGRESSIVENESS, 5);
	}

}
