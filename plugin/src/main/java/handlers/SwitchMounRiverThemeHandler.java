/*
 * Handles a radio-style command that switches the workbench between a light and a dark look. For
 * the chosen state, it finds a workbench theme ID by matching labels through ThemeUtil. It
 * activates that theme with switchTheme, then stores and applies an editor color theme with
 * setColorTheme. Each step sets sameTheme or sameEditTheme when its target was already active.
 * After updating the radio state, execute offers a restart unless both flags are true. A failed
 * lookup shows an error dialog and returns before the color theme or radio state is touched.
 */
package handlers;

import com.github.eclipsecolortheme.ColorThemeManager;

import constants.DialogConstant;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RadioState;
import org.osgi.framework.Bundle;

import utils.OSUtil;
import utils.ShellUtil;
import utils.ThemeUtil;

public class SwitchMounRiverThemeHandler extends AbstractHandler{

	/**
	 * Workbench themes are found by label, ignoring case; editor color theme names are compared
	 * exactly with the stored preference.
	 */
	private static final String DARK_THEME_ID="com.mounriver.darktheme";
	private static final String DARK_THEME_LABEL="Dark";
	private static final String TARGET_VERSION_DARK_THEME_LABEL="MounRiver Dark";
	private static final String DARK_EDIT_THEME_ID="MounRiver Dark";
	private static final String LIGHT_THEME_ID="org.eclipse.e4.ui.css.theme.e4_default6.0,6.1,6.2,6.3,10.0";
	private static final String LIGHT_THEME_LABEL="Light";
	private static final String LIGHT_EDIT_THEME_ID="MounRiver Light";
	/**
	 * These flags persist on the handler instance between executions, which is why execute resets
	 * both before doing any work.
	 */
	private boolean sameTheme=false;
	private boolean sameEditTheme=false;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		sameTheme=false;
		sameEditTheme=false;
        // When the event's state already equals the command's current radio state, nothing is
        // switched, updated or restarted.
        if (HandlerUtil.matchesRadioState(event)) {
        	System.out.println(">>>>>>>>>>>>>>we are already in the updated state,but continue to check");
            return null;
        }
        // Only "light" and "dark" trigger a switch; any other value skips both steps and leaves
        // both flags false, so the restart prompt still appears.
        String currentState = event.getParameter(RadioState.PARAMETER_ID);
        System.out.println(">>>>>>>>>>>>>>radio menu currentState: "+currentState);
        if(currentState.equals("light"))
        {
			// A false result means an error dialog has already been shown, so returning here
			// leaves the color theme and radio state unchanged.
			if(!switchTheme(findLightThemeID()))
			{
				return null;
			}
			setColorTheme(LIGHT_EDIT_THEME_ID);
        }
        else if(currentState.equals("dark"))
        {
        	if(!switchTheme(findDarkThemeID()))
    		{
        		return null;
    		}
        	setColorTheme(DARK_EDIT_THEME_ID);
        }

        //we are switching theme, restart eclipse.
        HandlerUtil.updateRadioState(event.getCommand(), currentState);
        // A restart is offered if either part changed: for example, a workbench theme already dark
        // but a color theme previously light gives sameTheme true and sameEditTheme false, so the
        // prompt appears.
        if(!sameTheme||!sameEditTheme)
        {
	       System.out.println(">>>>>>>>>>>>>>Prepare to Restart");
	        restart();
        }
        else
        {
			System.out.println(">>>>>>>>>>>>>>No Need to Restart");
        }
        return null;
	}
	
	private String getLightThemeID(){
		if(OSUtil.getOS()==2)
    	{
    		return LIGHT_THEME_ID+"_win32";
    	}
    	else if(OSUtil.getOS()==1)
    	{
    		return LIGHT_THEME_ID;
    	}
		return LIGHT_THEME_ID;
	}
	
	//find themeID for switch
	private String findLightThemeID(){
		System.out.println("search light theme...");
		List<ITheme> themes=ThemeUtil.getThemes();
		if(themes==null)
			return null;
		for(ITheme theme: themes){
			if(theme.getLabel().equalsIgnoreCase(LIGHT_THEME_LABEL)){
				System.out.println("find:"+theme.toString());
				return theme.getId();
			}
		}
		System.out.println("not found");
		return null;
	}
	
    private String getDarkThemeID(){
    	if(OSUtil.getOS()==2)
    	{
    		return DARK_THEME_ID+"_win32";
    	}
    	else if(OSUtil.getOS()==1)
    	{
    		return DARK_THEME_ID;
    	}
		return DARK_THEME_ID;
	}
    
    //find themeID for switch
    private String findDarkThemeID(){
    	System.out.println("search dark theme...");
    	/*auto judge dark theme name*/
    	String targetDarkTheme=DARK_THEME_LABEL;
    	if (OSUtil.getOS() == 1)
        {
            if (isTargetVersionEclipse())
            {
            	targetDarkTheme=TARGET_VERSION_DARK_THEME_LABEL;
            }
        }
		List<ITheme> themes=ThemeUtil.getThemes();
		if(themes==null)
			return null;
		for(ITheme theme: themes){
			if(theme.getLabel().equalsIgnoreCase(targetDarkTheme)){
				System.out.println("find:"+theme.toString());
				return theme.getId();
			}
		}
		System.out.println("not found");
		return null;
	}

    private boolean isTargetVersionEclipse()
    {
       org.osgi.framework.Version eclipseVersion = getEclipseVersion();
       if (eclipseVersion == null)
       {
           return false;
       }

       // compareTo returns 0 only when major, minor, micro and qualifier all match, so any other
       // build falls back to the plain label.
       if (eclipseVersion.compareTo(org.osgi.framework.Version.parseVersion("4.9.0.v20180906-0745")) == 0)
       {
           return true;
       }

       return false;

   }

   private org.osgi.framework.Version getEclipseVersion()
   {
       // Returns null when no org.eclipse.platform bundle is installed, which makes the version
       // check false.
       Bundle platformBundle = Platform.getBundle("org.eclipse.platform");
       if (platformBundle == null)
       {
           return null;
       }

       return platformBundle.getVersion();
   }
    
    //switch theme
    boolean switchTheme(String targetTheme){
    	// A null target comes from a failed label lookup or an unavailable theme list.
    	if(targetTheme==null){
    		MessageDialog.openError(ShellUtil.getActiveShell(), 
    				DialogConstant.TITLE_ERROR, Messages.getString("SwitchMounRiverThemeHandler.5")); //$NON-NLS-1$
    		return false;
    	}
    	System.out.println(">>>>>>>>>>>>>>try switch Theme To: "+targetTheme);
    	
    	ITheme activeTheme = ThemeUtil.getCurrentActiveTheme();
		if (activeTheme == null) {
			MessageDialog.openError(ShellUtil.getActiveShell(), DialogConstant.TITLE_ERROR, Messages.getString("SwitchThemeHandler.3")); //$NON-NLS-1$
			return false;
		}
        System.out.println(">>>>>>>>>>>>>>Current Active Theme: "+activeTheme.toString());
        
        // This is a substring test: an active ID that contains the target ID counts as already
        // active, so no switch happens and sameTheme is set.
        if(activeTheme.getId().contains(targetTheme))
        {
        	System.out.println(">>>>>>>>>>>>>>No Need to Switch Theme");
        	sameTheme=true;
        	return true;
        }
        ITheme iTargetTheme=null;
		List<ITheme> themes=ThemeUtil.getThemes();
		for(ITheme theme: themes){
			System.out.println(theme.toString());
			//find themeID for switch
			if(theme.getId().equalsIgnoreCase(targetTheme)){
				iTargetTheme=theme;
				break;
			}
		}
		if(iTargetTheme==null){
			MessageDialog.openError(ShellUtil.getActiveShell(), DialogConstant.TITLE_ERROR,
	                Messages.getString("SwitchThemeHandler.5")); //$NON-NLS-1$
			return false;
		}
		
        System.out.println(">>>>>>>>>>>>>>Start Switch Theme");
        ThemeUtil.setTheme(iTargetTheme);
        return true;
	}
    
    private void setColorTheme(String editThemeID){
    	System.out.println(">>>>>>>>>>>>>>switch color theme to: "+editThemeID);
    	 // The current editor color theme is read from the "colorTheme" key of the workbench
    	 // preference store.
    	 String currentColorTheme = PlatformUI.getPreferenceStore().getString("colorTheme");
		 System.out.println(">>>>>>>>>>>>>>current color theme: "+currentColorTheme); //$NON-NLS-1$
		 if (!editThemeID.equals(currentColorTheme))
	        {
			 // Stores the new name first, then applies it through a fresh ColorThemeManager each
			 // time.
			 PlatformUI.getPreferenceStore().setValue("colorTheme", editThemeID);
				System.out.println(">>>>>>>>>>>>>>Start Switch Color Theme ");
				ColorThemeManager colorThemeManager = new ColorThemeManager();
				colorThemeManager.applyTheme(editThemeID);
	        }
		else
		{
			System.out.println(">>>>>>>>>>>>>>No Need to Switch Edit Color Theme");
			sameEditTheme=true;
		}
    }
    
    /**
     * Returns quietly when there is no workbench or no active window, because the question dialog
     * needs that window's shell.
     */
    void restart() {
		final IWorkbench w = PlatformUI.getWorkbench();
		if (w == null)
			return;
		final IWorkbenchWindow window = w.getActiveWorkbenchWindow();
		if (window == null)
			return;

		// Restarts only if the user confirms and saveAllEditors(true) returns true; that call
		// returns false when the user cancels saving.
		if (MessageDialog.openQuestion(window.getShell(),
				DialogConstant.TITLE_NOTIFICATION, Messages.getString("SwitchThemeHandler.16"))) //$NON-NLS-1$
			if (w.saveAllEditors(true)) {
				w.restart(false);
			}
	}
}
