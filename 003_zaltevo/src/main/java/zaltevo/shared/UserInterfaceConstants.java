package zaltevo.shared;

import zaltevo.v0950api09.shared.SharedResource;

/**
 * Texts shared by the dialogs: button labels (which also name the buttons of a DialogPanel) and
 * their mnemonics.
 */
public interface UserInterfaceConstants
{
    /**
     * These are not compile-time constants, so they are read from the shared resources when the
     * interface is first used.
     */
    String CLOSE_LABEL = SharedResource.getString("BUTTON_CLOSE");
    char CLOSE_MNEMONIC = SharedResource.getChar("BUTTON_CLOSE_MNEMONIC");

    /**
     * The text an alert sender's contact information starts with until the user writes it.
     */
    String SENDER_CONTACT_DEFAULT_TEXT = SharedResource.getString("SENDER_CONTACT_DEFAULT_TEXT");
}
