package zaltevo.samworks.gui;

import zaltevo.dmv.SplashScreen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The starts of SimplicityFrameworkTest that end the program, run in a JVM of their own: a second
 * start ("second"), a start closed with a chosen array and place ("close"), a start that prints
 * what it restored ("show"), and the splash screen alone ("splash").
 */
public class FrameworkChild
{
    public static void main(String[] args) throws Exception
    {
        if (args[0].equals("splash"))
        {
            new Thread(() -> SplashScreen.main(new String[0])).start();
            Thread.sleep(2000);
            System.out.println(texts(SplashScreen.class));
            return;
        }
        SimplicityFramework.main(new String[0]);
        if (args[0].equals("second"))
        {
            Thread.sleep(3000);
            System.out.println(texts(Window.class));
            press("OK");
        }
        else
        {
            while (texts(SimplicityFramework.class).indexOf("Finance") < 0)
                Thread.sleep(200);
            Thread.sleep(2000);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof SimplicityFramework)
                    {
                        if (args[0].equals("show"))
                        {
                            System.out.println("bounds " + w.getX() + " " + w.getY() + " " + w.getWidth() + " " + w.getHeight()
                                + " array " + find(w, JComboBox.class).getSelectedItem());
                            System.exit(0);
                        }
                        JComboBox box = find(w, JComboBox.class);
                        for (int i = 0; i < box.getItemCount(); i++)
                            if (box.getItemAt(i).toString().equals("Finance")) box.setSelectedIndex(i);
                        w.setBounds(60, 40, 700, 500);
                    }
            });
            Thread.sleep(1000);
            SwingUtilities.invokeLater(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof SimplicityFramework) w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            });
        }
        Thread.sleep(20000);
        System.exit(9);
    }

    /** The texts of the showing windows of a type, with every list of choices. */
    private static String texts(Class type) throws Exception
    {
        StringBuilder text = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && type.isInstance(w)) texts(w, text);
        });
        return text.toString();
    }

    private static void texts(Container in, StringBuilder text)
    {
        for (Component c : in.getComponents())
        {
            if (c instanceof JLabel) text.append(((JLabel)c).getText()).append('\n');
            if (c instanceof JTextComponent) text.append(((JTextComponent)c).getText()).append('\n');
            if (c instanceof JComboBox)
                for (int i = 0; i < ((JComboBox)c).getItemCount(); i++) text.append(((JComboBox)c).getItemAt(i)).append('\n');
            if (c instanceof Container) texts((Container)c, text);
        }
    }

    private static void press(String label) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
            {
                AbstractButton b = w.isShowing() ? find(w, AbstractButton.class) : null;
                if (b != null && b.getText().equals(label)) b.doClick();
            }
        });
    }

    private static <T extends Component> T find(Container in, Class<T> type)
    {
        for (Component c : in.getComponents())
        {
            if (type.isInstance(c)) return type.cast(c);
            T inside = (c instanceof Container) ? find((Container)c, type) : null;
            if (inside != null) return inside;
        }
        return null;
    }
}
