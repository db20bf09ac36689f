/*
 * Chooses the system font by style and size, and does the anchoring itself: it shifts x and y from
 * the requested anchor to the top-left corner and always calls Graphics.drawString with TOP|LEFT.
 * The single shared instance carries smallFont, which drawString reads to pick its font and then
 * clears.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the phone's fonts. It places the text itself, so it takes the VCENTER anchor
 * that Graphics.drawString refuses.
 */
public final class TextRenderer {

    private static TextRenderer instance;

    /**
     * Applies to the next string drawn only, so the logo screen's version line does not shrink
     * the screens after it.
     */
    public boolean smallFont;

    public static TextRenderer getInstance() {
        if (instance == null) {
            instance = new TextRenderer();
        }
        return instance;
    }

    private Font font(boolean bold) {
        // Medium size unless smallFont is set.
        return Font.getFont(Font.FACE_SYSTEM, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
                smallFont ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
    }

    public static void drawString(Graphics g, String text, int x, int y, int anchor, boolean bold) {
        if (text == null) {
            return;
        }
        TextRenderer renderer = getInstance();
        Font f = renderer.font(bold);
        // Cleared after the font is chosen, so one small string never affects the next.
        renderer.smallFont = false;

        if ((anchor & Graphics.HCENTER) != 0) {
            // HCENTER moves x left by half the width: a 60-pixel string at x 120 starts at 90.
            x -= f.stringWidth(text) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= f.stringWidth(text);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            // VCENTER and BOTTOM use the font's height, not the height of the drawn glyphs.
            y -= f.getHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= f.getHeight();
        }
        g.setFont(f);
        // TOP|LEFT is always accepted, since x and y are now the top-left corner.
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int getStringWidth(String text, boolean bold) {
        // Reads smallFont without clearing it.
        return font(bold).stringWidth(text);
    }

    public int getLineHeight() {
        // Uses the plain font, so while smallFont is set this gives the small font's height.
        return font(false).getHeight();
    }
}
