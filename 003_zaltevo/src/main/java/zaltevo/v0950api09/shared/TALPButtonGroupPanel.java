/*
 * Stacks the given components vertically inside an etched, titled border with inner padding, all
 * left-aligned. A 12-pixel gap goes between neighbouring entries only, never before the first or
 * after the last.
 */
package zaltevo.v0950api09.shared;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A titled group of task panels, one above the other in the order given.
 */
public class TALPButtonGroupPanel extends JPanel
{
    public TALPButtonGroupPanel(String title, ArrayList panels)
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title),
            BorderFactory.createEmptyBorder(6, 12, 6, 12)));
        for (int i = 0; i < panels.size(); ++i)
        {
            if (i > 0)
            {
                add(Box.createVerticalStrut(12));
            }
            // Each list element must be a JComponent; any other type throws ClassCastException
            // here.
            JComponent panel = (JComponent)panels.get(i);
            // BoxLayout lines up components by their alignmentX, so all entries are set to left to
            // keep their left edges flush.
            panel.setAlignmentX(Component.LEFT_ALIGNMENT);
            add(panel);
        }
    }
}
