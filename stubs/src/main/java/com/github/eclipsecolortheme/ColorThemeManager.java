/*
 * Stand-in for the editor colour theme manager of the Eclipse Color Theme plug-in, which no
 * package registry serves. It holds only what this project calls: themes come from the extension
 * point com.github.eclipsecolortheme.theme, and applying one writes its colours into the text
 * editors' preferences.
 */
package com.github.eclipsecolortheme;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class ColorThemeManager {

	/** Applies the contributed theme of that name to the text editors; an unknown name changes nothing. */
	public void applyTheme(String name) {
		for (IConfigurationElement theme : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.github.eclipsecolortheme.theme")) {
			if (!theme.getAttribute("name").equals(name))
				continue;
			IEclipsePreferences editors = InstanceScope.INSTANCE.getNode("org.eclipse.ui.editors");
			for (String color : new String[] { "Foreground", "Background" }) {
				editors.put("AbstractTextEditor.Color." + color, theme.getAttribute(color.toLowerCase()));
				editors.putBoolean("AbstractTextEditor.Color." + color + ".SystemDefault", false);
			}
			try {
				editors.flush();
			} catch (BackingStoreException e) {
				throw new IllegalStateException(e);
			}
			return;
		}
	}
}
