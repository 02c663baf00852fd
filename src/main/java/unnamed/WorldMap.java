/*
 * A Screen that scales world positions into a square box. When big is true the box side is the
 * shorter screen side less 10 pixels; otherwise it is half that side. The shared instance is the
 * small one. update closes the map when key flag 13 or 12 is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** The map screen: the current map scaled into the screen, with the player's place; the right softkey closes it. */
public final class WorldMap extends Screen {

    public static WorldMap instance = new WorldMap(false);
    private boolean big;

    public WorldMap(boolean big) {
        this.big = big;
    }

    public final void update() {
        if (GameState.keyPressed[13] || GameState.keyPressed[12]) {
            close();
        }
    }

    public final void paint(Graphics g) {
        int size = big ? Math.min(GameState.screenWidth, GameState.screenHeight) - 10 : Math.min(GameState.screenWidth, GameState.screenHeight) / 2;
        int left = GameState.centerX - size / 2;
        int top = GameState.centerY - size / 2;
        g.setColor(16777215);
        // The border sits one pixel outside the filled square on every side.
        g.drawRect(left - 1, top - 1, size + 1, size + 1);
        g.setColor(3832372);
        g.fillRect(left, top, size, size);
        GameWorld world = GameState.world;
        TextRenderer.titleFont.drawString(g, (big ? "Bản đồ lớn" : "Bản đồ") + " " + world.mapId, GameState.centerX, top + 2, 2);
        for (int i = 0; i < world.monsters.size(); i++) {
            Entity monster = (Entity) world.monsters.elementAt(i);
            g.setColor(16711680);
            // Positions are multiplied before dividing, so precision is kept. For example, posX
            // 300 on a map 600 wide with a size of 100 lands 50 pixels in. Each 2x2 dot is centred
            // on its point.
            g.fillRect(left + monster.posX * size / GameWorld.MAP_WIDTH - 1, top + monster.posY * size / GameWorld.MAP_HEIGHT - 1, 2, 2);
        }
        // The player's 4x4 marker blinks, drawn on 7 of every 10 frames (remainders 3 to 9).
        if (world.player != null && GameState.frameCount % 10 > 2) {
            g.setColor(16776960);
            g.fillRect(left + world.player.posX * size / GameWorld.MAP_WIDTH - 2, top + world.player.posY * size / GameWorld.MAP_HEIGHT - 2, 4, 4);
        }
        TextRenderer.softkeyFont.drawString(g, "Đóng", GameState.screenWidth - 5, GameState.screenHeight - Screen.softKeyBarHeight, 1);
    }
}
