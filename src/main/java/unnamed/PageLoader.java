/*
 * Parses the bundled text file into three parallel Vectors, one of category names and, for each
 * category, one of item titles and one of item texts. It hands AppCanvas what it needs by writing
 * AppCanvas's public fields: the main menu from prepare, one category's titles from loadCategory
 * and one item's text from loadItem. prepare must run before the other two, since they index the
 * Vectors it fills, and the single instance keeps the parsed content for the whole run.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 * Reads the content from /content.txt (UTF-8): a line "*name" starts a category, "-title" an
 * item, and the lines under an item are its text; "#" lines are comments, blank lines are
 * skipped.
 */
public final class PageLoader {

    private static PageLoader instance;

    /**
     * Index i of categories, titles and texts always refers to the same category, because addLine
     * adds to all three at once.
     */
    private final Vector categories = new Vector();

    // per category, a Vector of item titles and one of item texts
    private final Vector titles = new Vector();

    private final Vector texts = new Vector();

    public static PageLoader getInstance() {
        if (instance == null) {
            instance = new PageLoader();
        }
        return instance;
    }

    /**
     * Loads the row images, which the first menu needs.
     */
    public void init() {
        AppResources.itemImage = ScreenUtil.loadImage("/item.png");
        AppResources.selectedItemImage = ScreenUtil.loadImage("/item_selected.png");
    }

    /**
     * Reads the content and gives AppCanvas the main menu: the categories, then the Help, About
     * and disclaimer rows.
     */
    public void prepare() throws Exception {
        InputStream in = getClass().getResourceAsStream("/content.txt");
        Reader reader = new InputStreamReader(in, "UTF-8");
        StringBuffer line = new StringBuffer();
        int c;
        // Reads one character at a time and hands each finished line to addLine. \r is dropped, so
        // \r\n files work, and end of file flushes a last line that has no \n.
        do {
            c = reader.read();
            if (c == '\n' || c == -1) {
                // The trim lets markers follow leading spaces, so an indented "#" line is still a
                // comment.
                addLine(line.toString().trim());
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        } while (c != -1);
        reader.close();

        int n = categories.size();
        // For example, four categories give seven rows, with Help at index 4.
        String[] menu = new String[n + 3];
        categories.copyInto(menu);
        menu[n] = "Help";
        menu[n + 1] = "About";
        menu[n + 2] = "Disclaimer";
        // Replaces the whole menu, so AppCanvas.instance must exist before prepare runs.
        AppCanvas.instance.menuItems = menu;
    }

    private void addLine(String s) {
        if (s.length() == 0 || s.startsWith("#")) {
            return;
        }
        // A new category gets two empty Vectors, so the items that follow go to it.
        if (s.startsWith("*")) {
            categories.addElement(s.substring(1).trim());
            titles.addElement(new Vector());
            texts.addElement(new Vector());
        } else if (s.startsWith("-")) {
            ((Vector) titles.lastElement()).addElement(s.substring(1).trim());
            ((Vector) texts.lastElement()).addElement("");
        } else {
            // The file must have an item before any text line, and a category before any item;
            // otherwise lastElement on an empty Vector throws NoSuchElementException, which
            // prepare passes on.
            Vector v = (Vector) texts.lastElement();
            String text = (String) v.lastElement();
            // Lines join with \n, so "a" then "b" give "a\nb", which MessageView shows as two
            // paragraphs.
            v.setElementAt(text.length() == 0 ? s : text + "\n" + s, v.size() - 1);
        }
    }

    public void loadCategory(int category) {
        Vector v = (Vector) titles.elementAt(category);
        String[] items = new String[v.size()];
        v.copyInto(items);
        AppCanvas.instance.listItems = items;
        AppCanvas.instance.itemCount = items.length;
    }

    /**
     * itemNumber is 1-based.
     */
    public void loadItem(int category, int itemNumber) {
        Vector messages = new Vector();
        // The Vector holds just this one text; loadItem(0, 1) gives the first item of the first
        // category.
        messages.addElement(((Vector) texts.elementAt(category)).elementAt(itemNumber - 1));
        AppCanvas.instance.messages = messages;
    }
}
