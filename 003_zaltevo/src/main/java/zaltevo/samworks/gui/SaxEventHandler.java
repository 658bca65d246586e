package zaltevo.samworks.gui;

import zaltevo.samworks.uiframework.ActionHandlerFramework;
import zaltevo.trace.Trace;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** This class is to load the information. */
public class SaxEventHandler extends DefaultHandler {

    /** The embed attribute. */
    final static String EMBED_ATTRIBUTE = "embed";

    /** The action attribute. */
    final static String ACTION_ATTRIBUTE = "action";

    /** The ActionElement element. */
    final static String ACTION_ELEMENT = "Action";

    /** The ActionDividerElement element. */
    private static final String ACTION_DIVIDER_ELEMENT = "ActionDivider";

    /** The ActionHandlerCategory element. */
    private static final String ACTION_HANDLER_CATEGORY_ELEMENT = "ActionHandlerCategory";

    /** The ActionHandlerSelectorElement element. */
    private static final String ACTION_HANDLER_SELECTOR_ELEMENT = "ActionHandlerSelector";

    /** The ActionHandlerStatusElement element. */
    private static final String ACTION_HANDLER_STATUS_ELEMENT = "ActionHandlerStatus";

    /** The ApplicationElementElement element. */
    private static final String APPLICATION_ELEMENT = "Simplicity";

    /** The CategoryElement element. */
    private static final String CATEGORY_ELEMENT = "Category";

    /** The SeparatorElement element. */
    private static final String SEPARATOR_ELEMENT = "Separator";

    /** The SpacerElement element. */
    private static final String SPACER_ELEMENT = "Spacer";

    /** The SubcategoryElement element. */
    private static final String SUBCATEGORY_ELEMENT = "Subcategory";

    /** The addAction attribute. */
    private static final String ADD_ACTION_ATTRIBUTE = "addAction";

    /** The visible attribute. */
    private static final String SEPARATOR_VISIBLE = "visible";

    /** The contentTitle attribute. */
    private static final String CONTENT_TITLE_ATTRIBUTE = "contentTitle";

    /** The description attribute. */
    private static final String DESCRIPTION_ATTRIBUTE = "description";

    /** The html attribute. */
    private static final String HTML_ATTRIBUTE = "html";

    /** The htmlcode attribute. */
    private static final String HTML_CODE_ATTRIBUTE = "htmlcode";

    /** The icon attribute. */
    private static final String ICON_ATTRIBUTE = "icon";

    /** The iconPlacement attribute. */
    private static final String ICON_PLACEMENT_ATTRIBUTE = "iconPlacement";

    /** The mnemonic attribute. */
    private static final String MNEMONIC_ATTRIBUTE = "mnemonic";

    /** The selectedIcon attribute. */
    private static final String SELECTED_ICON_ATTRIBUTE = "selectedIcon";

    /** The title attribute. */
    private static final String TITLE_ATTRIBUTE = "title";

    /** The unselectedIcon attribute. */
    private static final String UNSELECTED_ICON_ATTRIBUTE = "unselectedIcon";

    /** The width attribute. */
    private static final String WIDTH_ATTRIBUTE = "width";

    /** The forAppType attribute. */
    private static final String FOR_APP_TYPE_ATTRIBUTE = "forAppType";

    /** The alwaysShown attribute. */
    private static final String ALWAYS_SHOWN_ATTRIBUTE = "alwaysShown";

    /** The showingAction attribute. */
    private static final String SHOWING_ACTION_ATTRIBUTE = "showingAction";

    /** Reserved String for the app type for both app type. */
    private static final String FOR_BOTH = "both";

    /** Reserved String for the app type for standalone. */
    public static final String FOR_STANDALONE = "standalone";

    /** Reserved String for the app type for integrated. */
    public static final String FOR_INTEGRATED = "integrated";

    /** The message if parsing colors or width of separator fails. */
    private static final String PARSING_ERROR = "Error parsing color or width of separator.";

    /** The instance of the ActionHandlerFramework. */
    private ActionHandlerFramework m_ActionHandlerFramework;

    /** The current category. */
    private String m_Category = null;

    /** The current subcategory. */
    private String m_Subcategory = null;

    /** The FilterType for the element. */
    private String m_ElementFilterType = null;

    /**
     * The constructor accepts an instance of the ActionHandlerFramework so the
     * instance can be called back to modify actions.
     * 
     * @param actionHandlerFramework
     *            reflects the calling instance of the data that needs to be
     *            loaded.
     * @param applicationType
     *            reflects the application type for the xml specification.
     */
    public SaxEventHandler(ActionHandlerFramework actionHandlerFramework,
	    String applicationType) {
	m_ActionHandlerFramework = actionHandlerFramework;
	m_ElementFilterType = applicationType;
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#endElement(String, String,
     *      String)
     */
    public void endElement(String nameSpaceURI, String localName, String name) {
	// Tag names are matched without regard to case. Leaving an ActionHandlerCategory also clears
	// m_Category, because starting one sets m_Category to "App".
	if (name.equalsIgnoreCase(CATEGORY_ELEMENT)
		|| name.equalsIgnoreCase(ACTION_HANDLER_CATEGORY_ELEMENT)) {
	    m_Category = null;
	} else if (name.equalsIgnoreCase(SUBCATEGORY_ELEMENT)) {
	    m_Subcategory = null;
	}
    }

    /**
     * The method is to handle the start element.
     * 
     * @see org.xml.sax.helpers.DefaultHandler#startElement(String, String,
     *      String, Attributes)
     */
    public void startElement(String nameSpaceURI, String localName,
	    String name, Attributes attrs) throws SAXException {

	Character mnemonic = null;

	// load the current action file filter type
	Object filterType = null;

	// load the filter type if it exists
	filterType = attrs.getValue(FOR_APP_TYPE_ATTRIBUTE);
	// Any exception from the handlers below, including the SAXException from createCategory or
	// createSeparator, is caught and traced here. One bad element is skipped and parsing goes on.
	try {
	    // terminate the loads if the type is incorect.
	    if ((filterType != null) && !filterType.equals(FOR_BOTH)
		    && !filterType.equals(m_ElementFilterType)) {
		// An element whose forAppType is neither "both" nor this handler's application type is
		// skipped entirely. Its end tag is still handled, so a skipped Category still clears
		// m_Category.
		return;
	    }
	    if (name.equalsIgnoreCase(ACTION_ELEMENT)) {
		// Actions take the category and subcategory of the enclosing elements still open, which
		// may be null at top level. An absent embed attribute gives false.
		m_ActionHandlerFramework.createAction(m_Category, m_Subcategory,
			attrs.getValue(TITLE_ATTRIBUTE), Boolean.valueOf(attrs
				.getValue(EMBED_ATTRIBUTE)), attrs
				.getValue(ACTION_ATTRIBUTE), attrs
				.getValue(DESCRIPTION_ATTRIBUTE), attrs
				.getValue(CONTENT_TITLE_ATTRIBUTE), attrs
				.getValue(MNEMONIC_ATTRIBUTE), attrs
				.getValue(ICON_ATTRIBUTE), attrs
				.getValue(ICON_PLACEMENT_ATTRIBUTE));

	    } else if (name.equalsIgnoreCase(CATEGORY_ELEMENT)) {
		createCategory(attrs);

	    } else if (name.equalsIgnoreCase(SUBCATEGORY_ELEMENT)) {
		createSubcategory(attrs);

	    } else if (name.equalsIgnoreCase(ACTION_DIVIDER_ELEMENT)) {
		m_ActionHandlerFramework.createActionDivider(m_Category,
			m_Subcategory, attrs.getValue(HTML_CODE_ATTRIBUTE));

	    } else if (name.equalsIgnoreCase(SEPARATOR_ELEMENT)) {
		createSeparator(attrs);

	    } else if (name.equalsIgnoreCase(SPACER_ELEMENT)) {
		m_ActionHandlerFramework.createSpacer();

	    } else if (name.equalsIgnoreCase(ACTION_HANDLER_CATEGORY_ELEMENT)) {
		// The literal "App" becomes the category for actions nested in ActionHandlerCategory.
		m_Category = "App";

		m_ActionHandlerFramework.createActionHandlerCategory();

	    } else if (name.equalsIgnoreCase(ACTION_HANDLER_SELECTOR_ELEMENT)) {
		// Look for a mnemonic.
		String selectorMnemonic = attrs.getValue(MNEMONIC_ATTRIBUTE);
		if (selectorMnemonic != null) {
		    // Only the first character is used. An empty attribute value would throw here and be
		    // caught below.
		    mnemonic = Character.valueOf(selectorMnemonic.charAt(0));
		}
		m_ActionHandlerFramework.createActionHandlerSelector(attrs
			.getValue(TITLE_ATTRIBUTE), mnemonic);

	    } else if (name.equalsIgnoreCase(ACTION_HANDLER_STATUS_ELEMENT)) {
		m_ActionHandlerFramework.createActionHandlerStatus(attrs
			.getValue(TITLE_ATTRIBUTE));

	    } else if (name.equalsIgnoreCase(APPLICATION_ELEMENT)) {
		m_ActionHandlerFramework.createAddAction(attrs
			.getValue(ADD_ACTION_ATTRIBUTE));
	    }
	} catch (Exception e) {
	    Trace.printStackTrace(79, e);
	}
    } // end startElement()

    /**
     * Creates an action category from an XML string.
     * 
     * @param attrs
     *            A list of Attributes.
     * 
     * @throws SAXException
     */
    protected void createCategory(Attributes attrs) throws SAXException {

	// Look for icons
	String iconName = attrs.getValue(ICON_ATTRIBUTE);
	String unselectedIconName = attrs.getValue(UNSELECTED_ICON_ATTRIBUTE);
	String selectedIconName = attrs.getValue(SELECTED_ICON_ATTRIBUTE);
	String description = attrs.getValue(DESCRIPTION_ATTRIBUTE);
	String contents = attrs.getValue(HTML_ATTRIBUTE);
	Boolean alwaysShown = Boolean.valueOf(attrs
		.getValue(ALWAYS_SHOWN_ATTRIBUTE));
	String actionClass = attrs.getValue(SHOWING_ACTION_ATTRIBUTE);

	// The category is set before validation, so it stays set even when the checks below throw.
	m_Category = attrs.getValue(TITLE_ATTRIBUTE);

	// A category that is not always shown must name a showingAction. An absent alwaysShown counts
	// as false, so it needs one too.
	if (!alwaysShown.booleanValue()) {
	    if ((actionClass == null) || (actionClass.length() == 0)) {
		Trace
			.println(54,
				"alwaysShown flag was set false without the showingAction being defined.");
		throw new SAXException("");
	    }
	}

	// Without a single icon, both the selected and unselected icons are required. When icon is
	// given, it takes precedence and the pair is ignored.
	if (iconName == null) {
	    if ((unselectedIconName == null) || (selectedIconName == null)) {
		Trace
			.println(
				54,
				"Unselected and selected icons must both be entered for the category, \""
					+ m_Category + "\".");
		throw new SAXException("");
	    }
	    m_ActionHandlerFramework.createActionCategory(m_Category,
		    selectedIconName, unselectedIconName, contents,
		    description, alwaysShown.booleanValue(), actionClass);
	} else {
	    if (((unselectedIconName != null) || (selectedIconName != null))
		    && (Trace.isTracing(54))) {
		Trace.println(54,
			"Unselected and selected icons aren't used because" +
			" the icon, \"" + iconName + "\" is set");
	    }
	    m_ActionHandlerFramework.createActionCategory(m_Category, iconName,
		    contents, description, alwaysShown.booleanValue(),
		    actionClass);
	}
    } // end createCategory()

    /**
     * Creates a separator category from an XML string.
     * 
     * @param attrs
     *            A list of Attributes.
     * @throws SAXException
     *            if cannot create separator
     */
    protected void createSeparator(Attributes attrs) throws SAXException {
	// Value to hold width for separator. Default is none specified.
	int widthValue = 0;

	// See if the width attribute is specified.
	try {
	    String width = attrs.getValue(WIDTH_ATTRIBUTE);
	    // The width is required. When it is absent, parseInt(null) throws NumberFormatException,
	    // so the element fails instead of defaulting to 0.
	    widthValue = Integer.parseInt(width);

	    // See if the visible attribute is specified.
	    Boolean visible = Boolean.valueOf(attrs.getValue(SEPARATOR_VISIBLE));

	    m_ActionHandlerFramework.createSeparator(visible, widthValue);
	} catch (NumberFormatException e) {
	    Trace.println(79, PARSING_ERROR);
	    Trace.printStackTrace(79, e);
	    throw new SAXException(e);
	}
    } // end createSeparator()

    /**
     * Creates an action subcategory from an XML string.
     * 
     * @param attrs
     *            A list of Attributes.
     */
    protected void createSubcategory(Attributes attrs) {
	// See if html attribute is specified.
	String html = attrs.getValue(HTML_ATTRIBUTE);

	// See if the icon path attribute is specified.
	String iconPathName = attrs.getValue(ICON_ATTRIBUTE);

	// See if the icon placement attribute is specified.
	String placement = attrs.getValue(ICON_PLACEMENT_ATTRIBUTE);

	// See if the description attribute is specified.
	String description = attrs.getValue(DESCRIPTION_ATTRIBUTE);

	// The subcategory stays current until its end tag, so actions parsed in between attach to it.
	m_Subcategory = attrs.getValue(TITLE_ATTRIBUTE);

	m_ActionHandlerFramework.createActionSubcategory(m_Category,
		m_Subcategory, html, iconPathName, placement, description);
    } // end createSubcategory

} // end SaxEventHandler
