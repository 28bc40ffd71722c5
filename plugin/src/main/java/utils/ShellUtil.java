/*
 * Returns a shell for dialogs, looked up on the UI thread: the active workbench window's shell, or
 * a new shell on the default display when none is available.
 */
package utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ShellUtil {
	/**
	 * Static so the runnable can hand its result back, and cleared on every call.
	 */
	static Shell shell=null;
	public static Shell getActiveShell(){
		shell=null;
		ThreadUtil.syncExecOnMain(new Runnable(){
			@Override
			public void run() {
				if(null!=PlatformUI.getWorkbench() && 
						null!=PlatformUI.getWorkbench().getActiveWorkbenchWindow())
				shell=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();							
				if(null==shell){
					shell=new Shell(Display.getDefault());
				}
			}});
		return shell;
	}
}
