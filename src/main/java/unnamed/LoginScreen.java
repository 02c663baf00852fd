package unnamed;

import javax.microedition.lcdui.Graphics;

/** The first screen: a name, and OK connects to the server and logs in. */
public final class LoginScreen extends Screen {

    public TextField userField = new TextField("", 16, 0);
    private String status = "";

    public LoginScreen() {
        userField.active = true;
        userField.width = 120;
        userField.height = Screen.lineHeight + 4;
    }

    public final boolean handleKey(int keyCode) {
        // Letters and digits type into the name; the arrows and softkeys stay keys.
        if (keyCode >= 32 || keyCode == 8 || keyCode == -8) {
            userField.handleKey(keyCode);
            return true;
        }
        return false;
    }

    public final void update() {
        if (GameState.keyPressed[12] || GameState.keyPressed[5]) {
            login();
        }
    }

    /** Connects, then sends the name; the server answers with the world data and the characters. */
    public final void login() {
        if (userField.getText().trim().length() == 0) {
            status = "Xin nhập tên";
            return;
        }
        try {
            NetworkManager.getInstance().connect();
        } catch (Exception e) {
            status = "Không kết nối được máy chủ";
            return;
        }
        status = "";
        NetworkManager.getInstance().login(userField.getText().trim());
        GameState.showWaiting("Đang đăng nhập...", false);
    }

    public final void paint(Graphics g) {
        userField.x = GameState.centerX - 60;
        userField.y = GameState.centerY - 10;
        g.setColor(2181450);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        TextRenderer.titleFont.drawString(g, "Đăng nhập", GameState.centerX, GameState.centerY - 50, 2);
        TextRenderer.normalFont.drawString(g, "Tên:", GameState.centerX - 60, GameState.centerY - 28, 0);
        userField.paint(g);
        TextRenderer.altFont.drawString(g, status, GameState.centerX, GameState.centerY + 20, 2);
        if (!GameState.popupMenu.menuOpen && GameState.activeDialog == null) {
            TextRenderer.softkeyFont.drawString(g, "OK", 5, GameState.screenHeight - Screen.softKeyBarHeight, 0);
        }
    }
}
