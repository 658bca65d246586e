/*
 * Looks up localized text for the alerts UI from the Alerts bundle, loaded once when the class
 * initializes. The key constants name entries in that bundle. getString returns the bundle value,
 * or the English value when the base class is forcing English, and falls back to an empty string
 * plus a trace for a missing key. getChar reduces a value to its first character for use as a
 * mnemonic.
 */
package zaltevo.samworks.alerts;

import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.BaseResource;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *
 * Resource class to get strings through java ResourceBundle class
 * from a bundle created from a properties file
 *
 */
public class Resource extends BaseResource{

	// ////////////////////////////////////////////
	// Property File Keys

	// SMTP Server


	static final String MAILSERVER_NOTE = "MAILSERVER_NOTE";
	static final String MAILSERVER_SMTP_TEXT = "MAILSERVER_SMTP_TEXT";
	static final String MAILSERVER_SMTP_TEXT_MNEMONIC =
	    "MAILSERVER_SMTP_TEXT_MNEMONIC";
	static final String MAILSERVER_SMTP_TEXT_EMBEDDED_MNEMONIC =
	    "MAILSERVER_SMTP_TEXT_EMBEDDED_MNEMONIC";
	static final String MAILSERVER_SENDER_ADDRESS =
	    "MAILSERVER_SENDER_ADDRESS";
	static final String MAILSERVER_SENDER_ADDRESS_EMBEDDED_MNEMONIC =
	    "MAILSERVER_SENDER_ADDRESS_EMBEDDED_MNEMONIC";
	static final String MAILSERVER_SENDER_ADDRESS_MNEMONIC =
	    "MAILSERVER_SENDER_ADDRESS_MNEMONIC";
	static final String MAILSERVER_INCLUDE_CONTACT_INFORMATION =
	    "MAILSERVER_INCLUDE_CONTACT_INFORMATION";
	static final String MAILSERVER_INCLUDE_CONTACT_INFORMATION_MNEMONIC =
	    "MAILSERVER_INCLUDE_CONTACT_INFORMATION_MNEMONIC";
	static final String MAILSERVER_CONFIRM_SAVED =
	    "MAILSERVER_CONFIRM_SAVED";
	static final String MAILSERVER_CONFIRM_NOT_SAVED =
	    "MAILSERVER_CONFIRM_NOT_SAVED";

	// Email Recipients
	static final String EMAIL_NOTE = "EMAIL_NOTE";
	static final String EMAIL_ADDRESS_TEXT = "EMAIL_ADDRESS_TEXT";
	static final String EMAIL_ADDRESS_TEXT_MNEMONIC =
	    "EMAIL_ADDRESS_TEXT_MNEMONIC";

	static final String EMAIL_CONFIRM_SAVED = "EMAIL_CONFIRM_SAVED";
	static final String EMAIL_CONFIRM_NOT_SAVED = "EMAIL_CONFIRM_NOT_SAVED";

	// SNMP

	static final String SNMP_NOTE = "SNMP_NOTE";
	static final String SNMP_DESTINATION_LABEL = "SNMP_DESTINATION_LABEL";
	static final String SNMP_DESTINATION_LABEL_MNEMONIC =
	    "SNMP_DESTINATION_LABEL_MNEMONIC";
	static final String SNMP_CONFIRM_SAVED = "SNMP_CONFIRM_SAVED";
	static final String SNMP_CONFIRM_NOT_SAVED = "SNMP_CONFIRM_NOT_SAVED";
	static final String ALERT_CHANGE_COMPLETE = "ALERT_CHANGE_COMPLETE";

	// ////////////////////////////////////////////

	private static final String BUNDLE_NAME = "zaltevo.samworks.alerts.Alerts";
	/**
	 * Loaded during static initialization; if getBundle cannot find the bundle it throws, the
	 * class fails to initialize, and every later use of Resource fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
	    ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * No instances; access is only through the static methods.
	 */
	private Resource() {
	}

	public static String getString(String key) {
		// Runs before both lookup paths, including forced English.
		waitForLock();

		if (BaseResource.isForcingEnglish()) {
			// In forced-English mode the cached bundle is bypassed and the lookup goes by bundle
			// name.
			return BaseResource.getEnglishString(key, BUNDLE_NAME);
		}

		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			Trace.printf(79, "Missing resource exception for key " +
			    "= \"%s\"\n", key);
			Trace.printStackTrace(79, e);
			// An empty string instead of null lets getChar call length() safely on a missing key.
			return "";
		}
	}

	public static char getChar(String key) {
		// A value of "Add" gives 'A'; an empty value, including the one returned for a missing
		// key, gives char 0.
		char c = (char) 0;

		String value = getString(key);
		if (value.length() > 0) {
			c = value.charAt(0);
		}

		return c;
	}
}
