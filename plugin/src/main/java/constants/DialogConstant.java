package constants;

/**
 * Dialog titles, read from the message bundle once when this class first loads.
 */
public class DialogConstant {
    /**Warning message popup dialog*/
    public static final String TITLE_ERROR = Messages.getString("DialogConstant.0"); //$NON-NLS-1$
    /**notice message popup dialog*/
    public static final String TITLE_NOTIFICATION = Messages.getString("DialogConstant.1"); //$NON-NLS-1$
    /**message popup information*/
    public static final String TITLE_INFORMATION = Messages.getString("DialogConstant.2"); //$NON-NLS-1$
}
