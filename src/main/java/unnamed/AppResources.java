/*
 * A static store of the images, colours, sizes and texts that the screens read when they draw;
 * nothing here is computed, and each image stays null until something loads it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The images, colours and texts that the screens share.
 */
public final class AppResources {

    public static Image titleImage;

    public static Image logoImage;

    public static Image splashImage;

    public static Image backgroundImage;

    // row images of the lists, loaded by PageLoader.init
    public static Image itemImage;

    public static Image selectedItemImage;

    /**
     * Colours are 0xRRGGBB values, as Graphics.setColor takes them.
     */
    public static int menuBackColor = 0xFFFFFF;

    public static int screenBackColor = 0xF4F1E8;

    /**
     * Fills the header, the soft key bar and the selected list row; headerTextColor is drawn on
     * top of it.
     */
    public static int headerBackColor = 0x1F4E79;

    public static int headerTextColor = 0xFFFFFF;

    public static int splashBackColor = 0xFFFFFF;

    public static int splashTextColor = 0x000000;

    public static int headerHeight = 22;

    /**
     * This is the least row height; MenuList uses the line height plus its gap instead when that
     * is taller.
     */
    public static int rowHeight = 22;

    public static String appName = "Pocket Tips";

    /**
     * Each \n starts a new paragraph, which MessageView wraps separately.
     */
    public static String helpText = "Pick a category with up and down and press Select.\n"
            + "In a list, Select shows the tip; Next or right goes to the next tip, left to the"
            + " previous one.\nUp and down scroll a long text. Back returns to the list, Home to"
            + " the main menu.";

    public static String aboutText = "Short everyday tips, read offline.";

    public static String infoText = "The tips are general advice only. Check with an expert"
            + " before you rely on one.";

    /**
     * This label shows as the last row of the main menu when Is-Promo is true.
     */
    public static String promoLabel = "More Applications";

    public static String promoLabelShort = "More Apps";

    /**
     * Shown under the chosen link's name, with Continue and Back on the soft keys.
     */
    public static String promoMessage = "Continue opens this application's page in the phone's"
            + " browser and closes Pocket Tips.";

    // pairs of the shown name and the link that promoUrlPrefix is put before
    public static String[][] promoLinks = {
            { "Daily Quotes", "quotes" },
            { "Word Puzzles", "puzzles" },
            { "Unit Converter", "converter" } };

    // this machine: no promotion server is reached from here
    public static String promoUrlPrefix = "http://localhost:8080/apps/";

    // the position on lists and texts, drawn between the soft keys when pageIndex >= 0
    public static int pageIndex = -1;

    /**
     * Shown after the slash; drawSoftKeys prints pageIndex + 1, so pageIndex 1 with pageTotal 4
     * reads 2/4.
     */
    public static int pageTotal = -1;
}
