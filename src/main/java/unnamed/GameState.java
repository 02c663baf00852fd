package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas and static hub. A thread runs the frames: the network messages received since
 * the last frame are handled, then the active modal, the popup menu or the current screen takes
 * the keys, and everything is painted. Key indices: 2 up, 8 down, 4 left, 6 right, 5 fire, 12
 * left softkey, 13 right softkey, digits as themselves.
 */
public final class GameState extends Canvas implements Runnable {

    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static boolean[] keyPressed = new boolean[14];
    public static boolean[] keyHeld = new boolean[14];
    public static int frameCount;
    public static Screen activeDialog;
    public static PopupMenu popupMenu = new PopupMenu();
    public static ConfirmDialog confirmDialog = new ConfirmDialog();
    public static GameWorld world;
    public static LoginScreen login;
    public static WorldMap bigMap;
    public static GuideScreen guide;
    public static Screen current;

    private static boolean[] pendingKeys = new boolean[14];
    private static ConfirmDialog waitingDialog;
    private boolean running;

    static {
        Static.regClass(1);
    }

    public GameState() {
        setFullScreenMode(true);
        setSize(getWidth(), getHeight());
        world = new GameWorld();
        login = new LoginScreen();
        bigMap = new WorldMap(true);
        guide = new GuideScreen();
        current = login;
    }

    public static void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        centerX = width / 2;
        centerY = height / 2;
    }

    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void stop() {
        running = false;
    }

    public final void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            frame();
            repaint();
            serviceRepaints();
            long rest = 60 - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame of input and state; the keys pressed since the last frame count in it. */
    public static void frame() {
        synchronized (pendingKeys) {
            for (int i = 0; i < keyPressed.length; i++) {
                keyPressed[i] = pendingKeys[i];
                pendingKeys[i] = false;
            }
        }
        NetworkManager.getInstance().dispatchPending();
        if (activeDialog != null) {
            activeDialog.update();
        } else if (popupMenu.menuOpen) {
            popupMenu.update();
        } else {
            current.update();
        }
        clearKeyPressed();
        frameCount++;
    }

    protected final void paint(Graphics g) {
        if (getWidth() != screenWidth || getHeight() != screenHeight) {
            setSize(getWidth(), getHeight());
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        current.paint(g);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
        popupMenu.paint(g);
        if (activeDialog != null) {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, screenWidth, screenHeight);
            activeDialog.paint(g);
        }
    }

    /** Maps a MIDP key code to the game's key index, or -1. */
    public final int keyIndex(int keyCode) {
        if (keyCode == -6) {
            return 12;
        }
        if (keyCode == -7) {
            return 13;
        }
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
            case UP:
                return 2;
            case DOWN:
                return 8;
            case LEFT:
                return 4;
            case RIGHT:
                return 6;
            case FIRE:
                return 5;
            default:
                return -1;
        }
    }

    /** The active modal sees the raw key first; what it consumes reaches the game keys only as a softkey. */
    public final void keyPressed(int keyCode) {
        int index = keyIndex(keyCode);
        Screen input = activeDialog != null ? activeDialog : (popupMenu.menuOpen ? null : current);
        boolean consumed = input != null && input.handleKey(keyCode);
        if (index < 0 || (consumed && index < 12)) {
            return;
        }
        synchronized (pendingKeys) {
            pendingKeys[index] = true;
        }
        keyHeld[index] = true;
    }

    public final void keyReleased(int keyCode) {
        int index = keyIndex(keyCode);
        if (index >= 0) {
            keyHeld[index] = false;
        }
    }

    public static void clearKeyPressed() {
        for (int i = 0; i < keyPressed.length; i++) {
            keyPressed[i] = false;
        }
    }

    public static void clearKeyHeld() {
        for (int i = 0; i < keyHeld.length; i++) {
            keyHeld[i] = false;
        }
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /** A message with OK; with exit set the game closes once it is read. */
    public static void showMessage(String text, final boolean exit) {
        ConfirmDialog box = new ConfirmDialog();
        box.show(text, null, new MenuItem("OK", new InputListener() {
            public void perform() {
                if (exit) {
                    GameMidlet.instance.notifyDestroyed();
                }
            }
        }), null);
        box.closable = !exit;
        activeDialog = box;
    }

    public static void showConfirm(String text, InputListener yes) {
        showYesNo(text, yes, null);
    }

    public static void showYesNo(String text, InputListener yes, InputListener no) {
        ConfirmDialog box = new ConfirmDialog();
        box.show(text, new MenuItem("Có", yes), null, new MenuItem("Không", no));
        activeDialog = box;
    }

    /** A box that waits for the server; a closable one goes on the right softkey. */
    public static void showWaiting(String text, boolean closable) {
        waitingDialog = new ConfirmDialog();
        waitingDialog.closable = closable;
        waitingDialog.show(text, null, null, closable ? new MenuItem("Đóng", null) : null);
        activeDialog = waitingDialog;
    }

    /** Waits for the server; the right softkey gives up the wait through cancel. */
    public static void showWaitingAction(String text, InputListener cancel) {
        waitingDialog = new ConfirmDialog();
        waitingDialog.closable = false;
        waitingDialog.show(text, null, null, new MenuItem("Hủy", cancel));
        activeDialog = waitingDialog;
    }

    public static void stopWaiting() {
        if (waitingDialog != null && activeDialog == waitingDialog) {
            activeDialog = null;
        }
        waitingDialog = null;
    }
}
