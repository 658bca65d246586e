package zaltevo.samworks.gui;

import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.BaseResource;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * The Resource class segregates locale specific text strings to a properties
 * file.
 */

public class Resource extends BaseResource {

    /**
     * The PARTIALLY_MANAGED_TITLE text key.
     */
    public static final String PARTIALLY_MANAGED_TITLE = "PARTIALLY_MANAGED_TITLE";

    /**
     * The PARTIALLY_MANAGED_TEXT text key.
     */
    public static final String PARTIALLY_MANAGED_TEXT = "PARTIALLY_MANAGED_TEXT";

    /**
     * The string for the HTML icon template key.
     */
    static final String ACTION_HTML_ICON_TEMPLATE = "ACTION_HTML_ICON_TEMPLATE";

    /**
     * The string for the html template key.
     */
    static final String ACTION_HTML_TEMPLATE = "ACTION_HTML_TEMPLATE";

    /**
     * The string for an array to be labeled optimal.
     */
    static final String ARRAY_IS_OPTIMAL = "ARRAY_IS_OPTIMAL";

    /**
     * The string and icon key for an array to be labeled not optimal.
     */
    static final String ARRAY_IS_NON_OPTIMAL = "ARRAY_IS_NON_OPTIMAL";

    /**
     * The string for the labeling of arrays that are not optimal.
     */
    static final String ARRAYS_NON_OPTIMAL = "ARRAYS_NON_OPTIMAL";

    /**
     * The string for the labeling of an array that is not optimal.
     */
    static final String ONE_ARRAY_NON_OPTIMAL = "ONE_ARRAY_NON_OPTIMAL";

    /**
     * The string for the labeling of arrays that are optimal.
     */
    static final String ALL_ARRAYS_OPTIMAL = "ALL_ARRAYS_OPTIMAL";

    /**
     * The ATTENTION_MESSAGE text key.
     */
    static final String ATTENTION_MESSAGE = "ATTENTION_MESSAGE";

    /**
     * The ATTENTION_MORE icon key.
     */
    static final String ATTENTION_MORE = "ATTENTION_MORE";

    /**
     * The ATTENTION_ONE icon key.
     */
    static final String ATTENTION_ONE = "ATTENTION_ONE";

    /**
     * The BREADCRUMB_LABEL text key.
     */
    static final String BREADCRUMB_LABEL = "BREADCRUMB_LABEL";

    /**
     * The BREADCRUMB_UNDERLINE_LABEL text key.
     */
    static final String BREADCRUMB_UNDERLINE_LABEL = "BREADCRUMB_UNDERLINE_LABEL";

    /**
     * The BREADCRUMB_SEPERATOR text key.
     */
    static final String BREADCRUMB_SEPERATOR = "BREADCRUMB_SEPERATOR";

    /**
     * Key for the default height of the frame.
     */
    static final String DEFAULT_HEIGHT = "DEFAULT_HEIGHT";

    /**
     * Key for the default width of the frame.
     */
    static final String DEFAULT_WIDTH = "DEFAULT_WIDTH";

    /**
     * Empty list action string resource key.
     */
    static final String EMPTY_LIST_ACTION = "EMPTY_LIST_ACTION";

    /**
     * The FRAMEWORK_ICON icon key.
     */
    static final String FRAMEWORK_ICON = "FRAMEWORK_ICON";

    /**
     * The INTEGRATED_FRAMEWORK_ICON icon key.
     */
    static final String INTEGRATED_FRAMEWORK_ICON = "INTEGRATED_FRAMEWORK_ICON";

    /**
     * The UNKNOWN_ARRAY_NAME text key.
     */
    static final String UNKNOWN_ARRAY_NAME = "UNKNOWN_ARRAY_NAME";

    /**
     * The INTEGRATED_SIMPLICITY_TITLE text key.
     */
    static final String INTEGRATED_SIMPLICITY_TITLE = "INTEGRATED_SIMPLICITY_TITLE";

    /**
     * The FRAMEWORK_TITLE text key.
     */
    static final String FRAMEWORK_TITLE = "FRAMEWORK_TITLE";

    /**
     * The NO_DEVICES_LABEL text key.
     */
    static final String NO_DEVICES_LABEL = "NO_DEVICES_LABEL";

    // Starting Storage Manager
    static final String TITLE_STARTING_ENGINE = "TITLE_STARTING_ENGINE";

    // Storage Array Unresponsive
    static final String TITLE_REFRESH_UNRESPONSIVE = "TITLE_REFRESH_UNRESPONSIVE";

    static final String TEXT_REFRESH_UNRESPONSIVE = "TEXT_REFRESH_UNRESPONSIVE";

    static final String TEXT_REFRESH_ERROR_NOT_CACHED = "TEXT_REFRESH_ERROR_NOT_CACHED";

    // Device Unresponsive
    static final String TEXT_SUMMARY_UNRESPONSIVE = "TEXT_SUMMARY_UNRESPONSIVE";

    static final String TEXT_SUMMARY_USE_REFRESH_LINK = "TEXT_SUMMARY_USE_REFRESH_LINK";

    static final String UNRESPONSIVE_BUTTON_LABEL = "UNRESPONSIVE_BUTTON_LABEL";

    static final String SAMWORKS_ABOUT_TEXT = "SAMWORKS_ABOUT_TEXT";

    static final String INTEGRATED_SAMWORKS_ABOUT_TEXT = "INTEGRATED_SAMWORKS_ABOUT_TEXT";

    static final String SAMWORKS_ABOUT_TEXT_ARRAY_STRING = "SAMWORKS_ABOUT_TEXT_ARRAY_STRING";

    /**
     * Out-of-band header string resource key.
     */
    static final String OUT_OF_BAND_HEADER = "OUT_OF_BAND_HEADER";

    /**
     * In-band header string resource key.
     */
    static final String IN_BAND_HEADER = "IN_BAND_HEADER";

    /**
     * IP host address string resource key.
     */
    static final String IP_HOST_ADDRESS = "IP_HOST_ADDRESS";

    // Domain
    static final String TEXT_CONTACTING_STORAGE_ARRAY = "TEXT_CONTACTING_STORAGE_ARRAY";

    static final String TEXT_SUMMARY_UNIDENTIFIED = "TEXT_SUMMARY_UNIDENTIFIED";

    static final String TEXT_SUMMARY_UNIDENTIFIED_POSSIBLE_CAUSES = "TEXT_SUMMARY_UNIDENTIFIED_POSSIBLE_CAUSES";

    static final String TRACE_ARGUMENT = "TRACE_ARGUMENT";

    static final String TRACE_FILE_ARGUMENT = "TRACE_FILE_ARGUMENT";

    static final String TRACE_ALL = "TRACE_ALL";

    static final String TRACE_ALL_ERRORS = "TRACE_ALL_ERRORS";

    static final String TRACE_INVALID_COMPONENT = "TRACE_INVALID_COMPONENT";

    static final String TRACE_ERROR_ON_COMPONENT = "TRACE_ERROR_ON_COMPONENT";

    static final String TRACE_ERROR_ON_ALL_COMPONENTS = "TRACE_ERROR_ON_ALL_COMPONENTS";

    static final String USAGE_MESSAGE = "USAGE_MESSAGE";

    static final String APP_ALREADY_RUNNING_TITLE = "APP_ALREADY_RUNNING_TITLE";

    static final String APP_ALREADY_RUNNING_MESSAGE = "APP_ALREADY_RUNNING_MESSAGE";

    static final String ADD_DEVICE_AUTOMATIC = "ADD_DEVICE_AUTOMATIC";

    // Startup errors
    static final String TITLE_SHUTDOWN_FRAMEWORK_NEED_REFRESH = "TITLE_SHUTDOWN_FRAMEWORK_NEED_REFRESH";

    static final String MESSAGE_SHUTDOWN_FRAMEWORK_NEED_REFRESH = "MESSAGE_SHUTDOWN_FRAMEWORK_NEED_REFRESH";

    static final String TITLE_SHUTDOWN_FRAMEWORK_MANAGEMENT_SOFTWARE_INCOMPATIBLE = "TITLE_SHUTDOWN_FRAMEWORK_MANAGEMENT_SOFTWARE_INCOMPATIBLE";

    static final String MESSAGE_SHUTDOWN_FRAMEWORK_MANAGEMENT_SOFTWARE_INCOMPATIBLE = "MESSAGE_SHUTDOWN_FRAMEWORK_MANAGEMENT_SOFTWARE_INCOMPATIBLE";

    private static final String BUNDLE_NAME = "zaltevo.samworks.gui.ResourceStrings"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    /**
     * The selector class should never be instantiated.
     */
    private Resource() {
    } // end Resource()

    /**
     * Returns the first character of the resource string for a key.
     * 
     * @param id
     *            String reflecting the key to the resource.
     *            
     * @return char reflecting the resource char.
     */
    public static char getChar(String id) {
	// When the resource string is empty, the result is char 0.
	char ch = 0;
	String rva = getString(id);
	if (rva.length() > 0) {
	    ch = rva.charAt(0);
	}
	return ch;
    }

    /**
     * Returns the resource string for a key.
     * 
     * @param id
     *            String reflecting the key to the resource.
     *            
     * @return String reflecting the resource string.
     */
    public static String getString(String id) {
	// Waits for the lock before any lookup. When English is forced, the English bundle is read
	// instead of the locale bundle.
	waitForLock();
	if (isForcingEnglish())
	    return getEnglishString(id, BUNDLE_NAME);

	try {
	    return RESOURCE_BUNDLE.getString(id);
	} catch (MissingResourceException e) {
	    // A missing key is traced and then returns "" rather than throwing, so callers must handle
	    // an empty string.
	    Trace.printf(79,
		    "Missing resource exception for key = \"%s\"\n", id);
	    Trace.printStackTrace(79, e);
	    return "";
	}
    }

    // Loads an icon relative to the caller's class, using the path
    // found in this package's resource bundle.
    public static ImageIcon getIcon(Class callersClass, String key) {
	ImageIcon icon = null;
	// getString never returns null; a missing key gives "". So the null branch below never runs,
	// and a missing key ends in the empty-name trace.
	String name = getString(key).trim();

	if (null != name) {
	    if (name.length() > 0) {
		// The path is resolved relative to callersClass, not to Resource. A relative name looks in
		// the caller's package.
		URL url = callersClass.getResource(name);
		if (null != url) {
		    icon = new ImageIcon(url);
		} else {
		    Trace
			    .printf(79,
				    "Resource#getIcon loaded null URL for key = \"%s\"\n",
				    key);
		    Trace.printf(79, "  key value = \"%s\"\n", name);
		} // end if()
	    } else {
		Trace.printf(79,
			"Resource#getIcon loaded null icon name for key = \"%s\"\n",
			key);
	    } // end if()
	} else {
	    Trace.printf(79,
		    "Resource#getIcon loaded null icon for key = \"%s\"\n", key);
	} // end if()
	// The result is null when the key is missing, the name is blank, or the resource is not found.
	return icon;
    }
}
