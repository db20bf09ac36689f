/*
 * Holds the screen size that AppCanvas sets and the two soft key labels, and draws the bar at the
 * bottom with the labels in the corners and the list position in the middle. The bar's height
 * follows the current line height, and MenuList and MessageView subtract the same softKeyHeight,
 * so nothing they draw runs under the bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen size, image loading and the soft key bar.
 */
public final class ScreenUtil {

    // set by AppCanvas.updateSize, which only ever grows the height
    public static int width;

    public static int height;

    public static int centerX;

    public static int centerY;

    public static String leftSoftKey = "";

    public static String rightSoftKey = "";

    /**
     * Returns null when the resource is absent, so callers can draw text in its place.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception ex) {
            // Any failure, such as a missing file or bad image data, gives null.
            return null;
        }
    }

    public static int softKeyHeight() {
        // The line height plus 2 pixels above and below; drawSoftKeys places its text 2 pixels
        // above the screen's bottom.
        return TextRenderer.getInstance().getLineHeight() + 4;
    }

    /**
     * The labels in the bottom corners and the position between them. A screen with none of
     * them, such as the logo screen, gets no bar.
     */
    public static void drawSoftKeys(Graphics g) {
        String position = "";
        if (AppResources.pageIndex >= 0) {
            // For example, pageIndex 1 and pageTotal 4 give "2/4".
            position = (AppResources.pageIndex + 1) + "/" + AppResources.pageTotal;
        }
        if (leftSoftKey.length() + rightSoftKey.length() + position.length() == 0) {
            return;
        }

        g.setColor(AppResources.headerBackColor);
        g.fillRect(0, height - softKeyHeight(), width, softKeyHeight());
        g.setColor(AppResources.headerTextColor);
        // An empty label is still drawn whenever the bar shows, which is why the test frames
        // contain "||" where a label is empty.
        TextRenderer.drawString(g, leftSoftKey, 2, height - 2, Graphics.LEFT | Graphics.BOTTOM, true);
        TextRenderer.drawString(g, position, centerX, height - 2, Graphics.HCENTER | Graphics.BOTTOM, false);
        TextRenderer.drawString(g, rightSoftKey, width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM, true);
    }
}
