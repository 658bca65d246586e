/*
 * Opens RadioPanelPlugin in a window from the Runner host and clicks its buttons, checking which
 * choice enables Next and what answer lands in the variable map. Buttons are found by walking the
 * content pane, so the tests rely on the order radios, then Previous, then Next.
 */
package zaltevo.installer;

import static org.junit.jupiter.api.Assertions.*;

import installerhost.Runner;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class RadioPanelPluginTest
{
	/**
	 * Walks depth-first in component order and keeps only buttons with non-empty text; a button is
	 * never searched for children.
	 */
	static List<AbstractButton> buttons(Container c, List<AbstractButton> found)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof AbstractButton)
			{
				if (!((AbstractButton)k).getText().equals(""))
				{
					found.add((AbstractButton)k);
				}
			}
			else if (k instanceof Container)
			{
				buttons((Container)k, found);
			}
		}
		return found;
	}

	@Test
	void nextStoresTheRequiredAnswer() throws Exception
	{
		Map<String, String> vars = new TreeMap<>(Map.of("RP_TITLE", "Setup", "RP_NUM_BUTTONS", "2",
			"RP_BUTTON_INFO_0", "Typical;All parts", "RP_BUTTON_INFO_1", "Custom;Chosen parts", "RP_GOOD_BUTTON_CODE", "1"));
		JDialog window = Runner.window(new RadioPanelPlugin(), vars);
		// An empty task on the event thread waits until events queued while building the window
		// have run.
		SwingUtilities.invokeAndWait(() -> { });
		List<AbstractButton> b = buttons(window.getContentPane(), new ArrayList<>()); // radios, Previous, Next
		assertEquals("Setup", window.getTitle());
		// Next stays off until the radio whose index equals RP_GOOD_BUTTON_CODE, here 1, is
		// chosen.
		assertFalse(b.get(3).isEnabled());
		b.get(0).doClick();
		assertFalse(b.get(3).isEnabled());
		b.get(1).doClick();
		assertTrue(b.get(3).isEnabled());
		b.get(2).doClick();
		// After Previous the buttons are looked up afresh before checking that choice 1 is still
		// selected.
		b = buttons(window.getContentPane(), new ArrayList<>());
		assertTrue(b.get(1).isSelected());
		b.get(3).doClick();
		assertEquals("1", vars.get("RP_STORED_ANSWER"));
	}

	@Test
	void nextWaitsForAChoice() throws Exception
	{
		// RP_NUM_BUTTONS is not a number and only one button is described; the keys are used as
		// spelled.
		Map<String, String> vars = new TreeMap<>(Map.of("RP_NUM_BUTTONS", "many", "RP_BUTTON_INFO_0", "Only;One", "RP_DEFALUT", "4",
			"RP_OUTPUT_VARIABLE", "ANSWER"));
		JDialog window = Runner.window(new RadioPanelPlugin(), vars);
		List<AbstractButton> b = buttons(window.getContentPane(), new ArrayList<>());
		// One radio plus Previous and Next.
		assertEquals(3, b.size());
		b.get(2).doClick();
		// Next with no choice made stores nothing.
		assertNull(vars.get("ANSWER"));
		b.get(0).doClick();
		b.get(2).doClick();
		assertEquals("0", vars.get("ANSWER"));
	}

	@Test
	void buttonsWithoutANoteOrUnsetAreLaidOut() throws Exception
	{
		JDialog window = Runner.window(new RadioPanelPlugin(), new TreeMap<>(Map.of("RP_NUM_BUTTONS", "2", "RP_BUTTON_INFO_0", "Only")));
		List<AbstractButton> buttons = buttons(window.getContentPane(), new ArrayList<>());
		// Two radios, one with a label and no note and one with no info at all, plus Previous and
		// Next.
		assertEquals(4, buttons.size());
		assertEquals("Only", buttons.get(0).getText());
	}
}
