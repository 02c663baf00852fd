package unnamed;

import java.util.Vector;

/** Registry of the classes whose static state is set up; each registers its number once. */
public final class Static {
    public static Vector registered = new Vector();

    public static void regClass(int id) {
        registered.addElement(new Integer(id));
    }
}
