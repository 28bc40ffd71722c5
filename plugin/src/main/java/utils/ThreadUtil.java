package utils;

import org.eclipse.swt.widgets.Display;

public class ThreadUtil {

    /**
     * Execute the runnable task(UI thread).
     * 
     * @param runnable
     *            task
     */
    public static void syncExecOnMain(Runnable runnable)
    {
        // Blocks until the runnable finishes on the UI thread, and does nothing when no display
        // exists.
        Display display = Display.getDefault();
        if (display == null)
        {
            return;
        }

        display.syncExec(runnable);

    }
}
