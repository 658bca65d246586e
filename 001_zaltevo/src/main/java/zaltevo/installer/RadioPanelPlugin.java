package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A Custom panel to be used to prompt the users for an answer.
 * Based on questions where the possible answers are a number of preset options.
 *
 * The index of the chosen answer is stored in the variable named by RP_OUTPUT_VARIABLE,
 * or in RP_STORED_ANSWER if that is not set.
 */
public class RadioPanelPlugin extends CustomCodePanel implements ActionListener
{
	/* Constants */
	private static final String VARIABLE_VAR = "RP_OUTPUT_VARIABLE";
	private static final String QUESTION_VAR = "RP_QUESTION";
	private static final String TITLE_VAR = "RP_TITLE";
	private static final String DEFAULT_VAR = "RP_DEFALUT";
	private static final String NOTE_VAR = "RP_NOTE";
	private static final String NUM_BUTTONS_VAR = "RP_NUM_BUTTONS";
	private static final String BUTTON_INFO_PRE_VAR = "RP_BUTTON_INFO_";
	private static final String GOOD_BUTTON_VAR = "RP_GOOD_BUTTON_CODE";
	private static final String DEFAULT_VARIABLE = "RP_STORED_ANSWER";

	private static final String NEWLINE_CODE = "NEWLINEENILWEN";
	private static final String REAL_NEWLINE = "\n";

	private static final int NO_BUTTON_SELECTED = -1;

	private static final int DEFAULT_NUMBER_OF_BUTTONS = 1;

    /**
	 * Holds the index of the button that has been selected.
	 */
	private int m_SelectedButton = NO_BUTTON_SELECTED;

	/**
	 * Holds the question that is being asked.
	 */
	private JPanel m_QuestionPanel = new JPanel();

	/**
	 * Holds the radio buttons and their notes.
	 */
	private JPanel m_ButtonPanel = new JPanel();

	/**
	 * Holds the button panel and, if there are any, the notes
	 */
	private JPanel m_SquishPanel = new JPanel(new BorderLayout());

	/**
	 * The notes, if there are any for the questions
	 */
	private JPanel m_NotesPanel = new JPanel();

	/**
	 * The button group for this custom panel.
	 */
	private ButtonGroup m_Buttons = new ButtonGroup();

	/**
	 * Reference to the calling Custom code panel proxy
	 */
	private CustomCodePanelProxy m_Proxy = null;

	/**
	 * Name of the variable to set the answer to.
	 */
	private String m_VariableName = DEFAULT_VARIABLE;

	/**
	 * The code that indicates what the right answer is
	 */
	private String m_GoodButtonCode = "";

	/**
	 * Needs access to the GUI level to hit the next button.
	 */
	private GUIAccess m_GUI = null;

	/**
	 * Constructor
	 */
	public RadioPanelPlugin()
	{
		super();
		m_QuestionPanel.setBackground(Color.white);
		m_ButtonPanel.setBackground(Color.white);
		m_SquishPanel.setBackground(Color.white);
		m_NotesPanel.setBackground(Color.white);

		add(m_QuestionPanel, BorderLayout.NORTH);

		// Take the button pane and force it upto the north
		m_SquishPanel.add(m_ButtonPanel, BorderLayout.NORTH);
		add(m_SquishPanel, BorderLayout.CENTER);
	}

	/**
	 * This allows the button to activate the next button when the proper answer is chosen.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		JRadioButton rb = (JRadioButton)ae.getSource();
		// With no required answer the Next button is never touched here.
		if (!m_GoodButtonCode.equals(""))
		{
			if (rb.isSelected())
			{
				// Next is enabled only while the selected button's index equals the required code,
				// such as "2".
				if (rb.getModel().getActionCommand().equals(m_GoodButtonCode))
				{
					m_GUI.setNextButtonEnabled(true);
				}
				else
				{
					m_GUI.setNextButtonEnabled(false);
				}
			}
			else
			{
					m_GUI.setNextButtonEnabled(false);
				}
		}
	}

	/**
	 * Called once to set up the UI.
	 *
	 * @return true if ready
	 */
	public boolean setupUI(CustomCodePanelProxy proxy)
	{
		m_Proxy = proxy;

		// Zero Out any garbage
		int numButtons = 0;
		String question = "";
		String note = "";


		// Get the GUI Access System so that we can set the next button
		m_GUI = (GUIAccess)proxy.getService(GUIAccess.class);

		question = getQuestion();
		note = getNote();
		numButtons = getNumberOfButtons();
		m_GoodButtonCode = m_Proxy.substitute("$"+GOOD_BUTTON_VAR+"$");
		m_VariableName = getVariableName();
		// Only on first display; after going back and forward the user's choice wins over the
		// default.
		if (m_SelectedButton == NO_BUTTON_SELECTED)
		{
			m_SelectedButton = getDefaultButton();
		}


		layoutQuestionPanel(question);
		layoutButtonPanel(numButtons);
		layoutNotesPanel(note);

		return true;
	}

	/**
	 * Puts the buttons up all purpose.
	 *
	 * @param numButtons how many buttons to create on the panel
	 */
	private void layoutButtonPanel(int numButtons)
	{
		JPanel buttonRow;
		m_ButtonPanel.removeAll();
		m_ButtonPanel.setLayout(new BoxLayout(m_ButtonPanel, BoxLayout.Y_AXIS));

		// Add the buttons and all that good stuff.
		m_Buttons = new ButtonGroup();
		// Each button's action command is its index, which is what okToContinue stores and what
		// RP_GOOD_BUTTON_CODE is compared to.
		for (int i = 0; i < numButtons; i++)
		{
			String buttonInfo = getButtonInfo(i);
			/*
			 * Each button was in a string format of its text, followed by a semi colon, then its associated notes.
			 * We need to split this stuff up for the buttons.
			 */
			StringTokenizer st = new StringTokenizer(buttonInfo, ";");
			// Info holds text;note; an entry without a semicolon gets an empty note, and empty info
			// becomes " ; ", a blank text and note.
			JRadioButton potentialButton = new JRadioButton(st.nextToken());
			potentialButton.setFont(new Font("Dialog", Font.BOLD, 12));
			potentialButton.setBackground(Color.white);
			potentialButton.getModel().setActionCommand(i+"");
			potentialButton.addActionListener(this);

			// Restores the earlier choice when the panel is shown again, or the default on first
			// display.
			if (i == m_SelectedButton)
			{
				potentialButton.setSelected(true);
			}

			/*
			 * Set up the note.
			 */
			JPanel notePanel = new JPanel();
			setupLongPanel(notePanel, st.hasMoreTokens() ? st.nextToken() : "");

			JPanel blankFiller = new JPanel();
				blankFiller.setBackground(Color.white);
				blankFiller.setPreferredSize(new Dimension(15, 10));

			buttonRow = new JPanel(new BorderLayout());
				buttonRow.add(potentialButton, BorderLayout.NORTH);
				buttonRow.add(notePanel,       BorderLayout.CENTER);
				buttonRow.add(blankFiller,     BorderLayout.WEST);
				buttonRow.setBorder(new EmptyBorder(10, 0, 0, 0));
				buttonRow.setBackground(Color.white);

			m_ButtonPanel.add(buttonRow);
			// The group is rebuilt on every layout so old buttons from an earlier display are not
			// in it.
			m_Buttons.add(potentialButton);
		}

		/*
		 * Once the panel is laid out, enable the next button only if no particular answer
		 * is required or the required answer is already selected.
		 */
		Runnable nextButtonUpdate = new Runnable()
		{
			public void run()
			{
				// Runs after layout on the event thread so the Next state is set once the buttons
				// exist; with no required answer Next is always enabled.
				if ((m_GoodButtonCode.equals("")) || (m_Buttons.getSelection() != null
						&& m_Buttons.getSelection().getActionCommand().equals(m_GoodButtonCode)))
				{
					m_GUI.setNextButtonEnabled(true);
				}
				else
				{
					m_GUI.setNextButtonEnabled(false);
				}
			}
		};

		SwingUtilities.invokeLater(nextButtonUpdate);
	}

	/**
	 * Creates the question panel.
	 *
	 * @param note The question to display
	 */
	private void layoutQuestionPanel(String note)
	{
		m_QuestionPanel.removeAll();
		setupLongPanel(m_QuestionPanel, note);
	}

	/**
	 * Creates the notes panel for the questions.
	 *
	 * @param note Note to display with the question
	 */
	private void layoutNotesPanel(String note)
	{
		// An empty note adds nothing, so the notes panel only appears when there is text.
		if (note.equals(""))
		{
			return;
		}

		m_NotesPanel.removeAll();
		m_NotesPanel.setLayout(new GridLayout(1, 1));
		m_NotesPanel.setBorder(new EmptyBorder(10, 0, 0, 0));

		JPanel notesPanel = new JPanel();
		setupLongPanel(notesPanel, note);


		m_NotesPanel.add(notesPanel);
		m_SquishPanel.add(m_NotesPanel);
	}

	/**
	 * Creates a panel that has an auto wrapping JTextArea on it.
	 *
	 * @param panel panel to setup.
	 * @param text The text that you want on the panel
	 */
	private void setupLongPanel(JPanel panel, String text)
	{
		String noteText;
		JTextArea noteArea;

		panel.setLayout(new FlowLayout(FlowLayout.LEADING, 3, 0));
		panel.setBackground(Color.white);

		// Replace any new line indicators with real newline characters
		noteText = text.replaceAll(NEWLINE_CODE, REAL_NEWLINE);

		// I need to adjust the size of the text box to account for the string size.
		FontMetrics fontInfo = panel.getFontMetrics(panel.getFont());
		Rectangle2D dimensions = fontInfo.getStringBounds(noteText, getGraphics());
		// About one line per 350 pixels of text width plus one spare: 800 pixels gives 3.29, so
		// (int) gives 3 lines.
		double numLines = dimensions.getWidth() / 350.0d;
		numLines += 1.0d; // To be safe add a line

		// The cast applies to numLines before multiplying, so 3.29 lines at height 16 gives 48.
		int neededHeight = (int)numLines*fontInfo.getHeight();
		panel.setPreferredSize(new Dimension(150, neededHeight));

		noteArea = new JTextArea(noteText, (int)numLines, 45);
		noteArea.setFocusable(false);
		noteArea.setFont(panel.getFont());
		noteArea.setLineWrap(true);
		noteArea.setWrapStyleWord(true);
		JScrollPane sp = new JScrollPane(noteArea);
		sp.setBorder(new EmptyBorder(0, 0, 0, 0));
		panel.add(sp);
	}

	/**
	 * Called to allow a custom panel to state whether or not it is ready.
	 * @return true if it is ok to go on.  False otherwise.
	 */
	public boolean okToContinue()
	{
		boolean proceed = false;
		String selectedButtonID;

		// With nothing selected the panel refuses to continue and the variable stays unset.
		if (m_Buttons.getSelection() != null)
		{
			selectedButtonID = m_Buttons.getSelection().getActionCommand();
			m_SelectedButton = Integer.parseInt(selectedButtonID);

			// Stores the zero-based index as text, such as "0" for the first button.
			m_Proxy.setVariable("$"+m_VariableName+"$", selectedButtonID);

			proceed = true;
		}

		return proceed;
	}

	/**
	 * Called when navigating backwards. If the panel does not want to allow user to go back
	 * return false.
	 *
	 * @return true if it's ok to navigate to the previous panel
	 */
	public boolean okToGoPrevious()
	{
		String selectedButtonID;
		if (m_Buttons.getSelection() != null)
		{
			selectedButtonID = m_Buttons.getSelection().getActionCommand();
			// Keeps the choice so it is preselected when the user returns.
			m_SelectedButton = Integer.parseInt(selectedButtonID);
		}
		return true;
	}

	/**
	 * Returns the panel Title
	 * @returns A title value
	 */
	public String getTitle()
	{
		return m_Proxy.substitute("$"+TITLE_VAR+"$");
	}

	/**
	 * Returns the default button listed as preselected.
	 * @return default button
	 */
	public int getDefaultButton()
	{
		String defaultButton = m_Proxy.substitute("$"+DEFAULT_VAR+"$");
		int defaultButtonNum = NO_BUTTON_SELECTED;

		try
		{
			defaultButtonNum = Integer.parseInt(defaultButton);
		}
		catch (NumberFormatException nfe) { defaultButtonNum = NO_BUTTON_SELECTED; }

		// Out-of-range or non-numeric defaults mean nothing is preselected; a negative value also
		// matches no button.
		if (defaultButtonNum > getNumberOfButtons()-1)
		{
			defaultButtonNum = NO_BUTTON_SELECTED;
		}
		return defaultButtonNum;
	}

	/**
	 * Fetches the note.
	 */
	public String getNote()
	{
		return m_Proxy.substitute("$"+NOTE_VAR+"$");
	}

	/**
	 * Fetches the question.
	 */
	public String getQuestion()
	{
		return m_Proxy.substitute("$"+QUESTION_VAR+"$");
	}

	/**
	 * Number of RadioButtons to use.
	 *
	 * @return Number of buttons to use
	 */
	public int getNumberOfButtons()
	{
		String rpNumButtons = m_Proxy.substitute("$"+NUM_BUTTONS_VAR+"$");
		int numberOfButtons = DEFAULT_NUMBER_OF_BUTTONS;

		try
		{
			// Non-numeric or unset counts fall back to one button.
			numberOfButtons = Integer.parseInt(rpNumButtons);
		}
		catch (NumberFormatException nfe) { numberOfButtons = DEFAULT_NUMBER_OF_BUTTONS; }

		return numberOfButtons;
	}

	/**
	 * Gets the variable to set to the result of this screen
	 *
	 * @return variable to set
	 */
	public String getVariableName()
	{
		// Also updates the field, so the name used when storing follows the current variable
		// value.
		String name = m_Proxy.substitute("$"+VARIABLE_VAR+"$");
		if (name.equals(""))
		{
			name = DEFAULT_VARIABLE;
		}
		m_VariableName = name;

		return name;
	}

	/**
	 * Get the button info for a particular button.
	 * Info that needs to be returned is
	 * Button Text
	 * Notes Regarding The Button Text
	 *
	 * @param index position
	 * @return Button information
	 */
	public String getButtonInfo(int index)
	{
		String result = m_Proxy.substitute("$"+BUTTON_INFO_PRE_VAR+index+"$");

		// An unset entry becomes " ; " so splitting it gives a blank text and a blank note.
		if (result.equals(""))
		{
			result = " ; ";
		}

		return result;
	}
} // End Class
