/*
 * Defines a MagicFolder subclass that sets fixed inherited values plus a dash-framed label, and
 * whose other methods do nothing.
 */
package unnamed;

import com.zerog.ia.installer.util.magicfolders.MagicFolder;

/**
 * Represents a MagicFolder separator.
 */
public class SeparatorFolder extends MagicFolder {

    public SeparatorFolder(String name) {
        a = -1;
        c = "";
        // For example, name "Tools" yields "------ Tools ------".
        e = "------ " + name + " ------";
        f = 0;
    }

    public void b() {
    }

    public void update(Object obj) {
    }
}
