/*
 * Static helpers that reach the workbench's CSS theme engine and its color-and-font theme manager.
 * Each helper returns null, or does nothing, when the workbench, a service or the engine is
 * unavailable, so callers must handle null.
 */
package utils;

import java.util.List;

import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.IThemeManager;

public class ThemeUtil {
	//get IThemeEngine
	public static IThemeEngine getThemeEngine(){
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return null;
		// The styling engine is only checked for presence; if it is missing, the lookup stops with
		// null.
		IStylingEngine stylingEngine=workbench.getActiveWorkbenchWindow().getService(IStylingEngine.class);
		if(null==stylingEngine)
			return null;		
		// The theme engine itself is read from data stored on the default display under the CSS
		// theme key.
		return (IThemeEngine) Display.getDefault().getData("org.eclipse.e4.ui.css.swt.theme");
	}
	
	public static ITheme getCurrentActiveTheme(){
		IThemeEngine engine=getThemeEngine();
		if(null==engine)
			return null;
		return engine.getActiveTheme();
	}
	
	public static List<ITheme> getThemes(){
		IThemeEngine engine=getThemeEngine();
		if(null==engine)
			return null;
		return engine.getThemes();
	}
	
	public static void setTheme(ITheme theme){
		IThemeEngine engine=getThemeEngine();
		if(null==engine)
			return;
		engine.setTheme(theme, true);
	}
	
	/**
	 * Returns the org.eclipse.ui color and font theme, which is separate from the CSS theme
	 * handled above.
	 */
	public static org.eclipse.ui.themes.ITheme getColorAndFontTheme(){
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return null;
		IThemeManager themeManager=workbench.getThemeManager();
		if(null==themeManager)
			return null;
		return themeManager.getCurrentTheme();
	}
}
