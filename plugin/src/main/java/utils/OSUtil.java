package utils;

import org.eclipse.core.runtime.Platform;

public class OSUtil {
	/** Returns 2 on Windows, 1 on Linux and 0 on any other system. */
	public static int getOS() {
		if (Platform.OS_WIN32.equals(Platform.getOS()))
			return 2;
		return Platform.OS_LINUX.equals(Platform.getOS()) ? 1 : 0;
	}
}
