/*
 * Keeps the rows of one list and its cursor, and draws as many rows as fit between top and the
 * soft key bar. handleKey and setSelected move the cursor with clamping and never wrap; draw
 * shifts the window of shown rows, first, only as far as it must to keep the cursor inside. The
 * same object can be cleared and refilled, and the cursor it keeps is brought back into the new
 * range on the next draw or key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of rows with one selected, scrolled so that the selected row stays on screen.
 */
public final class MenuList {

    /**
     * Labels for the rows that turn pages; this class draws them as ordinary rows.
     */
    public static String prevPageLabel = "<< Previous page";

    public static String nextPageLabel = "Next page >>";

    public static final class Item {

        public String text;

        // -1 for rows that are not numbered
        public int number;
    }

    /**
     * Starts with room for 8 rows and doubles when full.
     */
    public Item[] items = new Item[8];

    public int itemCount;

    public int selectedIndex;

    private Image itemImage;

    private Image selectedImage;

    /**
     * The y where the visible area begins; it only decides how many rows fit, while draw's y
     * argument places them.
     */
    private int top;

    /**
     * Extra pixels added to the line height for each row.
     */
    private int gap;

    /**
     * -1 when no row is the promotion row; clear resets it.
     */
    private int promoIndex = -1;

    // the first row on screen
    private int first;

    // AppCanvas passes null: the list has no owner to tell
    public MenuList(Object owner) {
    }

    public void setItemImages(Image item, Image selected) {
        itemImage = item;
        selectedImage = selected;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setItemGap(int gap) {
        this.gap = gap;
    }

    public void setPromoIndex(int index) {
        promoIndex = index;
    }

    /**
     * Every row takes the list's images: AppCanvas gives no row images of its own.
     */
    public void addItem(String text, Image image, Image selected, int number) {
        // For example, adding the ninth row copies the 8 rows into a 16-slot array.
        if (itemCount == items.length) {
            Item[] grown = new Item[itemCount * 2];
            System.arraycopy(items, 0, grown, 0, itemCount);
            items = grown;
        }
        Item item = new Item();
        item.text = text;
        item.number = number;
        items[itemCount++] = item;
    }

    /**
     * Drops the rows but keeps the selection, which setSelected brings back into range.
     */
    public void clear() {
        for (int i = 0; i < itemCount; i++) {
            // Nulling the slots lets the old Items be collected.
            items[i] = null;
        }
        itemCount = 0;
        promoIndex = -1;
    }

    public String getItemText(int index) {
        return items[index].text;
    }

    // draw keeps the selected row on screen whether or not it is asked to
    public void setSelected(int index, boolean show) {
        // Clamps into 0..itemCount-1, with max applied last: on an empty list min(index, -1) is -1
        // and the result is 0.
        selectedIndex = Math.max(0, Math.min(index, itemCount - 1));
    }

    public void handleKey(int keyCode) {
        // The min pulls in a cursor left past the end of a shorter list: with selectedIndex 7 and
        // 3 rows, Up gives 1; without it Up would give 6, clamped to 2, and the cursor would stay
        // on the last row.
        int i = Math.min(selectedIndex, itemCount - 1);
        if (keyCode == 5000) {
            i--;
        } else if (keyCode == 6000) {
            i++;
        }
        setSelected(i, true);
    }

    private int rowHeight() {
        // For example, row height 22, line height 16 and gap 4 give 22; with gap 8 they give 24.
        return Math.max(AppResources.rowHeight, TextRenderer.getInstance().getLineHeight() + gap);
    }

    public void draw(Graphics g, int x, int y) {
        // a shorter list than the last, such as the promotion list, may leave it past the end
        setSelected(selectedIndex, true);

        int rowHeight = rowHeight();
        // At least one row even on a tiny screen; for example height 320, bar 18, top 44 and rows
        // of 22 give 258 / 22 = 11 rows.
        int rows = Math.max(1, (ScreenUtil.height - ScreenUtil.softKeyHeight() - top) / rowHeight);
        // Scroll up so the cursor becomes the first row shown.
        if (selectedIndex < first) {
            first = selectedIndex;
        } else if (selectedIndex >= first + rows) {
            // Scroll down so the cursor becomes the last row shown: cursor 12 with 11 rows gives
            // first = 2.
            first = selectedIndex - rows + 1;
        }

        for (int i = first; i < itemCount && i < first + rows; i++) {
            int rowY = y + (i - first) * rowHeight;
            Image image = itemImage;
            // Unselected rows are black and the promotion row is in the header colour; the
            // selected row overrides both.
            g.setColor(i == promoIndex ? AppResources.headerBackColor : 0x000000);
            if (i == selectedIndex) {
                g.setColor(AppResources.headerBackColor);
                // The highlight reaches the right screen edge and leaves one pixel between rows.
                g.fillRect(x, rowY, ScreenUtil.width - x, rowHeight - 1);
                g.setColor(AppResources.headerTextColor);
                image = selectedImage;
            }

            int textX = x + 4;
            if (image != null) {
                // The image and the text are both centred on the row's middle; TextRenderer
                // accepts the VCENTER anchor.
                g.drawImage(image, textX, rowY + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);
                textX += image.getWidth() + 4;
            }
            // Only the promotion row is bold.
            TextRenderer.drawString(g, items[i].text, textX, rowY + rowHeight / 2,
                    Graphics.LEFT | Graphics.VCENTER, i == promoIndex);
        }
    }
}
