/*
 * Builds a dialog with an optional icon, wrapped message text and a row of answer buttons chosen
 * by a button-set code, plus a hidden Help button for the help sets. Each answer button carries
 * its response code as a client property; actionPerformed copies that code into m_Response and
 * closes the box, so getResponse means something only after windowClosed. findDefault picks the
 * default button either by position or by response code, and that button also gets the focus when
 * the box opens. Escape closes the box without an answer.
 */
package zaltevo.v0950api09.shared;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.help.BadIDException;
import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import zaltevo.trace.Trace;

/**
 * A message with a set of answer buttons. It is modal to its parent only, so setVisible(true)
 * returns at once; the answer is read with getResponse() once the box has closed (windowClosed).
 *
 * Message types (the icon): WARNING 2, INFORMATION 3, ERROR 18.
 * Button sets: OK 4, OK_HELP 5, OK_CANCEL 7, YES_NO 8, YES_NO_HELP 23. The Help button shows only
 * after setHelpID, and opens the help window without closing the box.
 * Default button: DEFAULT_FIRST 10, DEFAULT_SECOND 11, DEFAULT_THIRD 12, or the response code of
 * a button in the set.
 * Responses: OK 13, YES 14, CANCEL 15, NO 16; NONE 0 when the box was closed without a button.
 */
public class MessageBox extends ParentModalDialog implements ActionListener
{
    public static final int WARNING = 2;
    public static final int INFORMATION = 3;
    public static final int ERROR = 18;

    public static final int OK = 4;
    public static final int OK_HELP = 5;
    public static final int OK_CANCEL = 7;
    public static final int YES_NO = 8;
    public static final int YES_NO_HELP = 23;

    public static final int DEFAULT_FIRST = 10;
    public static final int DEFAULT_THIRD = 12;

    public static final int RESPONSE_NONE = 0;
    public static final int RESPONSE_OK = 13;
    public static final int RESPONSE_YES = 14;
    public static final int RESPONSE_CANCEL = 15;
    public static final int RESPONSE_NO = 16;

    private int m_Response = RESPONSE_NONE;
    /**
     * Answer buttons in the order they were added, which findDefault indexes into; each branch of
     * the constructor's switch adds at least one, so the list is never empty.
     */
    private final List m_AnswerButtons = new ArrayList();
    private JButton m_HelpButton = null;
    private HelpBroker m_HelpBroker = null;
    private String m_HelpID = null;
    private final JPanel m_MessagePanel;

    public MessageBox(Window parent, String title, String message, int type, int buttons, int defaultButton)
    {
        this(parent, title, message, iconFor(type), buttons, defaultButton);
    }

    public MessageBox(Window parent, String title, String message, Icon icon, int buttons, int defaultButton)
    {
        super(parent);
        setTitle(title);
        setResizable(false);

        m_MessagePanel = new JPanel(new BorderLayout(12, 12));
        m_MessagePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        if (icon != null)
        {
            JLabel iconLabel = new JLabel(icon);
            iconLabel.setVerticalAlignment(JLabel.TOP);
            m_MessagePanel.add(iconLabel, BorderLayout.WEST);
        }
        // Forty columns set the preferred width at which the message wraps, and zero rows let the
        // height follow the wrapped text.
        TextAreaNoFocus text = new TextAreaNoFocus(message, 0, 40);
        m_MessagePanel.add(text, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        buttonPanel.setOpaque(false);
        // Any code not listed here, including OK and OK_HELP, gets a single OK button.
        switch (buttons)
        {
            case OK_CANCEL:
                addAnswer(buttonPanel, "BUTTON_OK", RESPONSE_OK);
                addAnswer(buttonPanel, "BUTTON_CANCEL", RESPONSE_CANCEL);
                break;
            case YES_NO:
            case YES_NO_HELP:
                addAnswer(buttonPanel, "BUTTON_YES", RESPONSE_YES);
                addAnswer(buttonPanel, "BUTTON_NO", RESPONSE_NO);
                break;
            default:
                addAnswer(buttonPanel, "BUTTON_OK", RESPONSE_OK);
                break;
        }
        // The Help button starts hidden; only a later setHelpID with a non-null broker and topic
        // shows it.
        if (buttons == OK_HELP || buttons == YES_NO_HELP)
        {
            m_HelpButton = new JButton(SharedResource.getString("BUTTON_HELP"));
            m_HelpButton.setMnemonic(SharedResource.getChar("BUTTON_HELP_MNEMONIC"));
            m_HelpButton.addActionListener(this);
            m_HelpButton.setVisible(false);
            buttonPanel.add(m_HelpButton);
        }
        m_MessagePanel.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(m_MessagePanel);

        // The default button answers Enter and, through ParentModalDialog's windowOpened handler,
        // takes the focus when the box opens.
        JButton defaultAnswer = findDefault(defaultButton);
        getRootPane().setDefaultButton(defaultAnswer);
        setInitialFocusTo(defaultAnswer);
        // Escape leaves m_Response untouched, so getResponse then returns RESPONSE_NONE.
        getRootPane().registerKeyboardAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                closeWindow();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Sizes the box to its content; setHelpID packs again because showing or hiding Help
        // changes the width.
        pack();
    }

    /**
     * The response code of the button that closed the box, or RESPONSE_NONE.
     */
    public int getResponse()
    {
        return m_Response;
    }

    /**
     * Shows the Help button, which opens the help window at the given topic.
     */
    public void setHelpID(HelpBroker helpBroker, String helpID)
    {
        m_HelpBroker = helpBroker;
        m_HelpID = helpID;
        if (m_HelpButton != null)
        {
            // The button shows only when both broker and topic are given; a null in either hides
            // it again.
            m_HelpButton.setVisible(helpBroker != null && helpID != null);
            pack();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // Help opens the help window but leaves the box open and the response unchanged.
        if (e.getSource() == m_HelpButton)
        {
            try
            {
                m_HelpBroker.setCurrentID(m_HelpID);
            }
            catch (BadIDException exc)
            {
                // A bad topic is only traced; the help window still opens on the next line.
                Trace.println(79, "MessageBox invalid help ID " + m_HelpID);
            }
            m_HelpBroker.setDisplayed(true);
            return;
        }
        // Any other source is an answer button whose client property, set in addAnswer, holds its
        // response code.
        m_Response = ((Integer)((JButton)e.getSource()).getClientProperty(MessageBox.class)).intValue();
        closeWindow();
    }

    /**
     * The panel holding the message and the buttons.
     */
    protected JPanel getMessagePanel()
    {
        return m_MessagePanel;
    }

    private void addAnswer(JPanel buttonPanel, String key, int response)
    {
        JButton button = new JButton(SharedResource.getString(key));
        // The mnemonic comes from the button key plus "_MNEMONIC"; a missing entry makes getChar
        // return 0.
        button.setMnemonic(SharedResource.getChar(key + "_MNEMONIC"));
        // The MessageBox class object is the property key, so it cannot clash with string keys set
        // by other code.
        button.putClientProperty(MessageBox.class, new Integer(response));
        button.addActionListener(this);
        buttonPanel.add(button);
        m_AnswerButtons.add(button);
    }

    private JButton findDefault(int defaultButton)
    {
        // Turns a position code into a list index, for example DEFAULT_THIRD 12 minus
        // DEFAULT_FIRST 10 gives index 2.
        int index = defaultButton - DEFAULT_FIRST;
        // Position is used only when that button exists and the code is at most DEFAULT_THIRD; a
        // response code such as RESPONSE_OK 13 fails this test and falls to the search below.
        if (index >= 0 && index < m_AnswerButtons.size() && defaultButton <= DEFAULT_THIRD)
        {
            return (JButton)m_AnswerButtons.get(index);
        }
        // Matches by response code, for example RESPONSE_NO 16 with YES_NO picks No.
        for (int i = 0; i < m_AnswerButtons.size(); ++i)
        {
            JButton button = (JButton)m_AnswerButtons.get(i);
            if (((Integer)button.getClientProperty(MessageBox.class)).intValue() == defaultButton)
            {
                return button;
            }
        }
        // With no match the first button is the default, for example DEFAULT_THIRD with the two
        // YES_NO buttons gives Yes.
        return (JButton)m_AnswerButtons.get(0);
    }

    /**
     * Maps a type code to the look and feel's option-pane icon; any other code gives null, and the
     * constructor then adds no icon label.
     */
    private static Icon iconFor(int type)
    {
        switch (type)
        {
            case WARNING:
                return UIManager.getIcon("OptionPane.warningIcon");
            case INFORMATION:
                return UIManager.getIcon("OptionPane.informationIcon");
            case ERROR:
                return UIManager.getIcon("OptionPane.errorIcon");
            default:
                return null;
        }
    }
}
