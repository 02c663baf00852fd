package unnamed;

import game.GameMidlet;
import server.StandInServer;

/**
 * Starts the stand-in server and the real MIDlet in MicroEmulator's headless host, then stops
 * the canvas thread so a test runs the frames itself.
 */
public final class GameHarness {

    public static StandInServer server;
    public static GameState canvas;

    public static synchronized void start() throws Exception {
        if (canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        System.setProperty("stub.reviveSeconds", "1");
        System.setProperty("stub.wanderMillis", "200");
        server = new StandInServer(0).start();
        System.setProperty("game.port", String.valueOf(server.getPort()));
        Thread host = new Thread() {
            public void run() {
                try {
                    org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "game.GameMidlet"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        host.setDaemon(true);
        host.start();
        for (int i = 0; i < 300 && (GameMidlet.instance == null || GameMidlet.instance.canvas == null); i++) {
            Thread.sleep(50);
        }
        canvas = GameMidlet.instance.canvas;
        canvas.stop();
        Thread.sleep(200);
    }

    /** Starts everything and enters the world with the first character of name. */
    public static GameWorld enter(String name) throws Exception {
        start();
        if (GameState.current == GameState.world) {
            GameState.activeDialog = null;
            GameState.popupMenu.menuOpen = false;
            GameState.world.menuPanel.close();
            MainMenu.instance.visible = false;
            return GameState.world;
        }
        type(name);
        press(-6);
        waitFor(new Condition() {
            public boolean holds() {
                return GameState.popupMenu.menuOpen;
            }
        });
        press(-5);
        waitFor(new Condition() {
            public boolean holds() {
                // The coin on the ground comes after the last of the entering messages that move or fill the player.
                return GameState.current == GameState.world && GameState.world.mapItems.size() > 0;
            }
        });
        return GameState.world;
    }

    /** Puts the player at (x, y), and tells the server as a walk would. */
    public static void placeAt(int x, int y) {
        GameWorld world = GameState.world;
        world.player.posX = world.player.targetX = (short) x;
        world.player.posY = world.player.targetY = (short) y;
        world.network.move(x, y);
    }

    /** Hands PacketDispatcher a server message whose fields were written to message. */
    public static void receive(Packet message) {
        PacketDispatcher.getInstance().handleMessage(new Packet(message.command, message.getData()));
    }

    /** A private field, read or written by name, for what the screen shows and no member exposes. */
    public static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static void setField(Object owner, String name, Object value) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Opens the in-game menu and chooses its entry, as the keys do. */
    public static void menu(int entry) throws Exception {
        press(-6);
        setField(MainMenu.instance, "selected", new Integer(0));
        for (int i = 0; i < entry; i++) {
            press(-2);
        }
        press(-5);
    }

    /** Walks up to the NPC, talks to it and chooses its option (1 is the first). */
    public static void talk(int option) throws Exception {
        placeAt(240, 215);
        press(-5);
        waitFor(new Condition() {
            public boolean holds() {
                return GameState.popupMenu.menuOpen;
            }
        });
        for (int i = 1; i < option; i++) {
            press(-2);
        }
        press(-5);
    }

    /** Puts the cursor of the open panel on a cell: the field names are the tab's own. */
    public static void cursor(String colField, int col, String rowField, int row) throws Exception {
        GameState.world.menuPanel.focused = 1;
        setField(GameState.world.menuPanel, colField, new Integer(col));
        setField(GameState.world.menuPanel, rowField, new Integer(row));
    }

    /** The text of the active message box, or of the speech bubble, lines joined by spaces. */
    public static String dialogText() throws Exception {
        return join((String[]) field(GameState.activeDialog, "lines"));
    }

    public static String bubbleText() throws Exception {
        return join((String[]) field(SpeechBubble.instance, "lines"));
    }

    private static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(i == 0 ? "" : " ").append(lines[i]);
        }
        return text.toString();
    }

    public static int tab() throws Exception {
        return ((Integer) field(GameState.world.menuPanel, "mode")).intValue();
    }

    public static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            canvas.keyPressed(text.charAt(i));
            canvas.keyReleased(text.charAt(i));
        }
    }

    /** One key press and release, and the frame that sees it. */
    public static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        GameState.frame();
        canvas.keyReleased(keyCode);
    }

    /** The frames a key held for that many frames walks through. */
    public static void hold(int keyCode, int frames) {
        canvas.keyPressed(keyCode);
        for (int i = 0; i < frames; i++) {
            GameState.frame();
        }
        canvas.keyReleased(keyCode);
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            GameState.frame();
        }
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitForPanel() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return GameState.world.menuPanel.isOpen();
            }
        });
    }

    public static void waitForDialog() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return GameState.activeDialog instanceof ConfirmDialog;
            }
        });
    }

    /** Runs frames until the condition holds, the server's answers included; fails after 5 s. */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            GameState.frame();
            Thread.sleep(10);
        }
    }
}
