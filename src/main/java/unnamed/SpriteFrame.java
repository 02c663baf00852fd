package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Frames of a character layer or weapon: source region and draw offset by [facing][frame]. */
public final class SpriteFrame {

    public Image image;
    public int[][] srcX;
    public int[][] srcY;
    public int[][] width;
    public int[][] height;
    public int[][] offsetX;
    public int[][] offsetY;

    /** Frames laid out in a grid: column frame, row facing, each w by h from (x, y), anchored at (dx, dy). */
    public SpriteFrame(Image image, int x, int y, int w, int h, int dx, int dy, int frames) {
        this.image = image;
        srcX = new int[4][frames];
        srcY = new int[4][frames];
        width = new int[4][frames];
        height = new int[4][frames];
        offsetX = new int[4][frames];
        offsetY = new int[4][frames];
        for (int f = 0; f < 4; f++) {
            for (int i = 0; i < frames; i++) {
                srcX[f][i] = x + i * w;
                srcY[f][i] = y + f * h;
                width[f][i] = w;
                height[f][i] = h;
                offsetX[f][i] = dx;
                offsetY[f][i] = dy;
            }
        }
    }

    public final void paint(Graphics g, int x, int y, int facing, int frame) {
        if (frame < 0 || frame >= srcX[facing].length) {
            frame = 0;
        }
        g.drawRegion(image, srcX[facing][frame], srcY[facing][frame], width[facing][frame], height[facing][frame], 0, x + offsetX[facing][frame], y + offsetY[facing][frame], 0);
    }

    /** The front view, as the equipment tab shows it. */
    public final void paint(Graphics g, int x, int y, int frame) {
        paint(g, x, y, 0, frame);
    }
}
