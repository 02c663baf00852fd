package unnamed;

import java.util.Vector;

/** Texts the server sends: notices of message 38, the quest of the quest tab. */
public final class TextData {

    public static short configValue;
    public static Vector messages = new Vector();
    public static String questTitle = "";
    public static String questDescription = "";
    public static String questReward = "";
}
