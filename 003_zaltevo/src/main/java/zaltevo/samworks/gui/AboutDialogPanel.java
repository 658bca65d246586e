/*
 * Builds the body of the About dialog as an uneditable HTML JEditorPane, styled with the pane's
 * own font and zero margins. The text comes from a resource message filled with the version, the
 * build time and, when a FrameworkService is given, three values that the service returns. The
 * startup-mode system property picks which message is used; if the property is unset, the pane
 * stays empty and only a trace line is written. The panel also registers itself for Ctrl+T, and
 * actionPerformed opens a TraceDialog over the parent window when the event comes from the panel
 * itself.
 */
package zaltevo.samworks.gui;

import zaltevo.dmv.VersionStamp;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.services.sa.FrameworkService;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceDialog;
import zaltevo.v0950api09.shared.wizard.ContentPanel;
import zaltevo.v0950api09.shared.wizard.DialogPanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * The AboutDialogPanel is the panel that contains the text for the "About..." dialog.
 */
public class AboutDialogPanel extends DialogPanel implements ActionListener
{
    /**
     * Added after the font rule: it zeroes the margins of p and body so the text sits flush in the
     * pane, and gives ordered lists a 10pt vertical gap and a 16pt indent.
     */
    private static final String LABEL_MARGINS_STYLE_SHEET = "p { margin-top: 0; margin-bottom: 0; margin-left: 0; margin-right: 0 } body { margin-top: 0; margin-bottom: 0; margin-left: 0; margin-right: 0 } ol {margin-top: 10; margin-bottom: 10; margin-left: 16; list-style-type: decimal}";
    /**
     * In a MessageFormat pattern, '{' is a literal brace, while {0} and {1} are the arguments; for
     * family "Dialog" at size 12 this yields "body { font-family: Dialog; font-size: 12pt }".
     */
    private static final String FONT_STYLE_SHEET = "body '{' font-family: {0}; font-size: {1}pt }";
    /**
     * Kept only to own the TraceDialog that actionPerformed opens.
     */
    Window m_Parent;
    /**
     * Constructor that builds the about message from the resource strings and versioning
     * information.
     * @param modal  Indicates this content is part of a modal wizard.
     */
    public AboutDialogPanel(boolean modal, Window parent, FrameworkService frameworkService)
    {
        // Passes the inherited CLOSE constant and the modality on to DialogPanel.
        super(CLOSE, modal);

        ContentPanel content = new ContentPanel(modal);
        JEditorPane label = new JEditorPane();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        m_Parent = parent;

        // Set up the style sheet.
        label.setEditorKit (new HTMLEditorKit());
        // The cast holds only because the HTMLEditorKit was set first; with the pane's default
        // plain-text kit the document is not an HTMLDocument, and the cast would throw.
        StyleSheet styleSheet =
                ((HTMLDocument) label.getDocument()).getStyleSheet();

        // Taking the font from the pane makes the HTML text match the look-and-feel font instead
        // of the HTML default.
        Font font = label.getFont();
        styleSheet.addRule (MessageFormat.format (FONT_STYLE_SHEET,
                                                  font.getFamily(),
                                                  Integer.valueOf (font.getSize())));
        styleSheet.addRule(LABEL_MARGINS_STYLE_SHEET);

        label.setEditable(false);

        // aboutArgs feeds {0} version, {1} build time and {2} the formatted array text. arrayArgs
        // is filled only when a service exists, and its slots stay null otherwise.
        Object[] aboutArgs = new Object[3];
        Object[] arrayArgs = new Object[3];

        aboutArgs[0] = VersionStamp.getVersion();
        aboutArgs[1] = VersionStamp.getBuildTime();
        // Empty by default, so {2} adds nothing when there is no FrameworkService.
        aboutArgs[2] = "";

        if (frameworkService != null)
        {
            arrayArgs[0] = frameworkService.performFrameworkAction(50);
            arrayArgs[1] = frameworkService.performFrameworkAction(48);
            arrayArgs[2] = frameworkService.performFrameworkAction(49);
            aboutArgs[2] = MessageFormat.format(Resource.getString("SAMWORKS_ABOUT_TEXT_ARRAY_STRING"), arrayArgs);
        }

        String startupModeString = System.getProperty(DmvUtilities.MANAGEMENT_APP_STARTUP_MODE);
        if (startupModeString != null)
        {
            // parseInt throws NumberFormatException on a non-numeric property value, and the
            // exception leaves the constructor.
            if (Integer.parseInt(startupModeString) == DmvUtilities.INTEGRATED_SANTRICITY_SIMPLICITY)
            {
                // This mode formats with arrayArgs, so the version and build time are not passed
                // to this message.
                label.setText(MessageFormat.format(Resource.getString("INTEGRATED_SAMWORKS_ABOUT_TEXT"), arrayArgs));
            }
            else
            {
                label.setText(MessageFormat.format(Resource.getString("SAMWORKS_ABOUT_TEXT"), aboutArgs));
            }
        }
        else
        {
            // No text is set on this path, so the dialog shows an empty pane.
            if (Trace.isTracing(79))
            {
                Trace.println(79, "Compose the about text, the application start-up mode is null");
            }
        }

        // Ctrl+T opens the trace dialog.
        registerKeyboardAction(this,
                KeyStroke.getKeyStroke(KeyEvent.VK_T,
                InputEvent.CTRL_MASK,
                false),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Build up the panel.
        content.setLayout(new GridBagLayout());
        content.setOpaque(false);

        // Put the body at the top.
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Both weights are 1 and the anchor is NORTHWEST, so the label takes all spare space and
        // starts in the top-left corner.
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;

        content.add(label, gridBagConstraints);

        setContentPanel (content);
    }
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        // Every event reaches the superclass first. Only the Ctrl+T binding fires with this panel
        // as its source, so only that path opens the trace dialog.
        if (e.getSource() == this)
        {
            // A new TraceDialog is built on each key press.
            TraceDialog t = new TraceDialog (m_Parent);
            t.setVisible(true);
        }
    }


}
