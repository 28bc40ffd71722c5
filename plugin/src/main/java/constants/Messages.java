package constants;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The plug-in's externalised strings, from constants/messages.properties. A missing key comes back
 * as !key! instead of failing.
 */
public class Messages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("constants.messages"); //$NON-NLS-1$

	protected Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
