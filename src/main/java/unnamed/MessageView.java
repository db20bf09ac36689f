/*
 * Shows one text with an optional image above it, wrapped into lines that fit the screen width
 * less a 4-pixel margin on each side. setContent replaces the content and resets the scroll. The
 * wrapped lines are made on the first draw or key and kept until the next reset, so a change of
 * ScreenUtil.width only takes effect on new content. handleKey scrolls by one line height, and
 * draw clips to the area between top and the soft key bar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text screen: an optional image centred at the top, then the text wrapped to the screen
 * width, scrolled line by line between the header and the soft keys.
 */
public final class MessageView {

    /**
     * The y of the view's top edge, just below the header.
     */
    private int top;

    private String text;

    private Image image;

    // the text wrapped to the screen width, made on first use
    private Vector lines;

    // pixels scrolled
    private int scroll;

    public void reset() {
        text = null;
        image = null;
        lines = null;
        scroll = 0;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * AppCanvas passes null for the first and last arguments, and the header above shows the
     * title.
     */
    public void setContent(Object header, String title, String text, Image image, Object footer) {
        // reset drops the cached lines and the scroll, so the new text is wrapped anew and starts
        // at its top.
        reset();
        this.text = text;
        this.image = image;
    }

    private Vector lines() {
        if (lines == null) {
            lines = new Vector();
            TextRenderer renderer = TextRenderer.getInstance();
            int max = ScreenUtil.width - 8;
            // A null text gives a single empty line.
            String rest = text == null ? "" : text;
            while (rest != null) {
                int br = rest.indexOf('\n');
                // Each \n ends a paragraph; the last paragraph has no \n after it, which sets rest
                // to null and ends the loop.
                String paragraph = br < 0 ? rest : rest.substring(0, br);
                rest = br < 0 ? null : rest.substring(br + 1);

                // the longest head that fits, cut at a space where there is one
                do {
                    // An empty paragraph, from a blank line, gives end 0 and adds one empty line
                    // before the do-while ends.
                    int end = paragraph.length();
                    // Shortens the head until it fits: back to the last space when there is one
                    // past index 0, otherwise by one character. A word wider than the line is cut
                    // between characters, and end stops at 1, so every line takes at least one
                    // character and the loop always moves on.
                    while (end > 1 && renderer.getStringWidth(paragraph.substring(0, end), false) > max) {
                        int space = paragraph.lastIndexOf(' ', end - 1);
                        // For example, "ab cd ef" that is too wide at end 8 finds the space at 5,
                        // giving end 5 and the head "ab cd".
                        end = space > 0 ? space : end - 1;
                    }
                    lines.addElement(paragraph.substring(0, end));
                    // The trim drops the space at the cut, so "ab cd ef" cut at 5 leaves "ef"; it
                    // also drops spaces at the start of the next line.
                    paragraph = paragraph.substring(end).trim();
                } while (paragraph.length() > 0);
            }
        }
        return lines;
    }

    private int contentHeight() {
        int h = lines().size() * TextRenderer.getInstance().getLineHeight();
        // Adds the same 4-pixel gap between image and text that draw leaves.
        return image == null ? h : h + image.getHeight() + 4;
    }

    private int viewHeight() {
        // The same area that MenuList fills with rows: below top and above the soft key bar.
        return ScreenUtil.height - ScreenUtil.softKeyHeight() - top;
    }

    public void draw(Graphics g) {
        // Lines that run past the edges are cut at the header and at the bar.
        g.setClip(0, top, ScreenUtil.width, viewHeight());
        // Scrolling moves the image and the text together.
        int y = top - scroll;
        if (image != null) {
            g.drawImage(image, ScreenUtil.centerX, y, Graphics.HCENTER | Graphics.TOP);
            y += image.getHeight() + 4;
        }
        g.setColor(0x000000);
        int lineHeight = TextRenderer.getInstance().getLineHeight();
        int bottom = top + viewHeight();
        Vector v = lines();
        // only the lines that show
        for (int i = 0; i < v.size(); i++, y += lineHeight) {
            // Lines that lie wholly above top, or at or below the bottom, are skipped.
            if (y + lineHeight > top && y < bottom) {
                TextRenderer.drawString(g, (String) v.elementAt(i), 4, y, Graphics.LEFT | Graphics.TOP, false);
            }
        }
    }

    public void handleKey(int keyCode) {
        int step = TextRenderer.getInstance().getLineHeight();
        // Up stops at 0.
        if (keyCode == 5000 && scroll > 0) {
            scroll = Math.max(0, scroll - step);
        } else if (keyCode == 6000 && scroll + viewHeight() < contentHeight()) {
            scroll += step;
        }
    }
}
