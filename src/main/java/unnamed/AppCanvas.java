/*
 * Draws and drives a full-screen screen flow for a menu-based content app on a MIDP Canvas, with
 * the current screen held in the static screenState: 10 and 20 are loading and splash screens, 40
 * the paged main menu, 50 the paged item list of one category, 30, 60, 70 and 90 text views, and
 * 80 a list of promotion links. start runs startSplash, whose timer task finishes loading and then
 * calls refreshCurrent to open the main menu. keyPressed maps each key through KeyMapper and moves
 * between screens by calling enterState, which builds the MenuList or MessageView for the target
 * state and then sets screenState. paint calls drawState, which renders what enterState built and
 * sets the soft key labels and the position values in AppResources. enterState, keyPressed and the
 * timer task release CoreMidlet.midlet.sem after changing state, and all of them share the static
 * and instance fields below.
 */
package unnamed;

import com.webdunia.core.BPMidlet;
import com.webdunia.core.CoreMidlet;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppCanvas extends Canvas {

   /**
    * Index into listItems of the item shown in state 60; selectItem sets it, and the state 60
    * header draws listItems[itemIndex], so it has to stay below listItems.length.
    */
   private int itemIndex = 0;

    /**
     * hasNextItem allows itemIndex up to itemCount - 1. With the default 23, the last reachable
     * item index is 22.
     */
    public int itemCount = 23;

    /**
     * Filled by the timer task's resetItemNumbers with 0, 1, 2 and so on, one slot per entry of
     * listItems; for four items it holds {0, 1, 2, 3}.
     */
    public int[] itemNumbers;

    /**
     * Set to null on entering states 60, 70 and 90 and passed to MessageView.setContent as its
     * title argument.
     */
    private String title = "";

    /**
     * Serves two screens: state 40 fills it with categories, and state 80 clears it and refills it
     * with promotion links. That is why enterState(40) rebuilds the rows whenever it is entered
     * from another state.
     */
    private MenuList mainMenu;

    /**
     * Item list of state 50; enterState(50) discards it and builds a new one on each entry, and
     * showMainMenu drops it.
     */
    private MenuList subMenu;

    /**
     * Text view shared by states 30, 60, 70 and 90; created on first use and reset on reuse, and
     * set to null on entering 40, 50 or 80.
     */
    private MessageView messageView;

    /**
     * Y coordinate where content starts below the header: the title image height plus a margin, or
     * headerHeight + 2 when there is no title image. With a 30 px title image it is 32 for the
     * menus and 35 for states 60 and 70.
     */
    public static int contentTop;

    /**
     * Header text for state 90, taken from the promotion link row selected in state 80.
     */
    public String selectedTitle;

    /**
     * Time of the last handled key; keyPressed drops keys that arrive within 150 ms of it. The
     * starting value -1 lets the first key through.
     */
    private static long lastKeyTime = -1L;

    /**
     * Canvas that start puts on the display and that the timer task reads listItems from and
     * refreshes, so it must be assigned before start is called.
     */
    public static AppCanvas instance;

    /**
     * Current screen code. keyPressed ignores input while it is below 30, during loading;
     * enterState sets it only after the target screen was built without a Throwable.
     */
    public static int screenState;

    /**
     * Index into menuItems of the chosen category, taken from the selected row's number minus one
     * and used for the state 50 header.
     */
    private int categoryIndex = 0;

    /**
     * Step counter of the timer task; in the splash branch it counts 0 to 4 and goes back to 0
     * when loading ends.
     */
    public static int loadProgress;

    /**
     * Main menu entries. The last three are fixed entries that are drawn without numbers and open
     * state 70; only the entries before them are categories.
     */
    public String[] menuItems;

    /**
     * Items of the current category, listed in state 50 and named in the state 60 header;
     * showMainMenu sets it to null.
     */
    public String[] listItems;

    /**
     * Text pages for state 60, read at subIndex; entering 40, 50 or 80 sets it to null, and state
     * 60 then shows an empty message.
     */
    public Vector messages;

    /**
     * Position in messages for state 60; selectItem resets it to 0.
     */
    private int subIndex;

    /**
     * Index in menuItems of the first entry on the current main menu page; paging moves it by
     * ITEM_PER_PAGE, and showMainMenu and showHome reset it to 0.
     */
    private int menuOffset = 0;

    /**
     * Index in listItems of the first entry on the current item list page, moved the same way and
     * reset by showMainMenu.
     */
    private int listOffset = 0;

    /**
     * Offset the main menu rows were last built for; -1 forces the first build, since
     * enterState(40) rebuilds when menuOffset differs from it.
     */
    private int lastMenuOffset = -1;

    /**
     * Offset the item list rows were last built for, compared with listOffset in enterState(50).
     */
    private int lastListOffset = -1;

    /**
     * The progress bar width is progressValue * barWidth / 6, so 6 fills the bar. At width 240,
     * barWidth = 192, and 5 draws 160 px.
     */
    public static int progressValue;

    // repeated three times to mark truncated text
    public static char ellipsisChar = '\u062E';
    /**
     * While true, enterState does not release the semaphore; openUrl keeps it true across the
     * platform request.
     */
    public boolean launching;

    /**
     * Makes the canvas full screen and initialises the PageLoader; lastMenuOffset is set to -1 so
     * that the first enterState(40) builds the rows.
     */
    public AppCanvas() {
        setFullScreenMode(true);
        PageLoader.getInstance().init();
        lastMenuOffset = -1;
    }

    /**
     * Builds the screen for state s, then stores s in screenState. The do-while body returns on
     * its first pass, so it runs once. A Throwable is printed and leaves screenState unchanged,
     * yet the semaphore is still released unless launching is set. A code with no case here, such
     * as 30, only updates screenState.
     */
    private void enterState(int s) {
        int i = 0;
        do {
            try {
                switch (s) {
                    case 40:
                        messageView = null;
                        messages = null;
                        subMenu = null;

                        // The title image is loaded on first need and shared through AppResources;
                        // while it stays null the header falls back to a drawn bar of
                        // headerHeight, and contentTop follows that bar instead.
                        if (AppResources.titleImage == null) {
                            AppResources.titleImage = ScreenUtil.loadImage("/apptitle.png");

                        }

                        contentTop = 0;
                        if (AppResources.titleImage != null) {
                            contentTop += AppResources.titleImage.getHeight() + 2;

                        } else {
                            contentTop = AppResources.headerHeight + 2;

                        }

                        // The main menu is created once and kept; its row gap is 6 px on screens
                        // under 200 px high and half an item image height otherwise, e.g. 10 px
                        // for a 20 px image.
                        if (mainMenu == null) {
                            mainMenu = new MenuList(null);

                            mainMenu.setItemImages(AppResources.itemImage, AppResources.selectedItemImage);
                            mainMenu.setTop(contentTop);

                            if (ScreenUtil.height < 200) {
                                mainMenu.setItemGap(6);
                            } else {
                                mainMenu.setItemGap(
                                        AppResources.itemImage.getHeight() / 2);
                            }
                        }

                        // Without a configured page size the whole menu becomes one page, so
                        // hasPrevPage and hasNextPage stay false and no paging rows appear.
                        if (!BPMidlet.isItemsConfigured) {
                            BPMidlet.ITEM_PER_PAGE = menuItems.length;
                        }

                        // Rows are rebuilt when the list is empty, when the page moved, or when
                        // coming from another state, because state 80 reuses mainMenu for
                        // promotion links and leaves those rows in it.
                        if (mainMenu.itemCount == 0
                                || (menuOffset != lastMenuOffset || screenState != 40)) {

                            mainMenu.clear();

                            if (hasPrevPage(40)) {
                                mainMenu.addItem(MenuList.prevPageLabel, null, null, -1);
                            }

                            lastMenuOffset = menuOffset;
                            // Example with 10 entries, ITEM_PER_PAGE 4 and menuOffset 4: a
                            // previous-page row, then entries 4 to 7, where 4 to 6 get numbers 5
                            // to 7 and entry 7, one of the last three, gets -1, then a next-page
                            // row because 4 + 4 < 10.
                            for (int i1 = menuOffset; i1 < menuOffset
                                    + BPMidlet.ITEM_PER_PAGE
                                    && i1 < menuItems.length; i1++) {
                                // the last three entries are not numbered
                                if ((i1 == menuItems.length - 1
                                        || i1 == menuItems.length - 2 || i1 == menuItems.length
                                        - 3)) {
                                    mainMenu.addItem(
                                            menuItems[i1],
                                            null,
                                            null,
                                            -1);
                                } else {
                                    // Numbers are one-based indexes into menuItems; keyPressed and
                                    // drawState subtract one to get the category index back.
                                    mainMenu.addItem(
                                            menuItems[i1],
                                            null,
                                            null,
                                            (i1 + 1));
                                }
                            }

                            if (hasNextPage(40)) {
                                mainMenu.addItem(MenuList.nextPageLabel, null, null, -1);
                            }

                            // The promotion row goes after any next-page row, so it is the last
                            // row; keyPressed relies on this order to tell the two rows apart.
                            if (BPMidlet.IS_PROMO) {
                                if (ScreenUtil.width > 150) {
                                    mainMenu.addItem(
                                            AppResources.promoLabel,
                                            null, null, -1);
                                } else {
                                    mainMenu.addItem(
                                            AppResources.promoLabelShort,
                                            null, null, -1);

                                }
                                mainMenu.setPromoIndex(mainMenu.itemCount - 1);
                            }

                        }

                        // With a previous-page row at 0, selection starts on the first real entry
                        // at 1; when everything fits on one page the selection is left as it was.
                        if (hasPrevPage(40)) {

                            mainMenu.setSelected(1, true);
                        } else if (BPMidlet.ITEM_PER_PAGE != menuItems.length) {
                            mainMenu.setSelected(0, true);
                        }

                        break;
                    case 50: // submenu
                        // subMenu is set to null here, so the check below creates a new list and
                        // the rows are rebuilt on every entry to state 50.
                        messageView = null;
                        messages = null;
                        subMenu = null;
                        contentTop = 0;
                        if (AppResources.titleImage != null) {
                            contentTop += AppResources.titleImage.getHeight() + 2;

                        } else {
                            contentTop = AppResources.headerHeight + 2;

                        }

                        if (subMenu == null) {
                            subMenu = new MenuList(null);

                            subMenu.setItemImages(AppResources.itemImage, AppResources.selectedItemImage);
                            subMenu.setTop(contentTop);
                            if (ScreenUtil.height < 200) {
                                subMenu.setItemGap(6);
                            } else {
                                subMenu.setItemGap(AppResources.itemImage.getHeight() / 2);
                            }
                        }
                        if (!BPMidlet.isItemsConfigured) {
                            BPMidlet.ITEM_PER_PAGE = listItems.length;
                        }

                        if (subMenu.itemCount == 0
                                || listOffset != lastListOffset) {
                            subMenu.clear();

                            if (hasPrevPage(50)) {
                                subMenu.addItem(MenuList.prevPageLabel, null, null, -1);
                            }

                            lastListOffset = listOffset;

                            // Items are numbered from listOffset + 1; unlike the main menu, no
                            // entries are left unnumbered and no promotion row is added.
                            for (int i1 = listOffset; i1 < listOffset
                                    + BPMidlet.ITEM_PER_PAGE
                                    && i1 < listItems.length; i1++) {
                                subMenu.addItem(listItems[i1], null, null, i1 + 1);
                            }

                            if (hasNextPage(50)) {
                                subMenu.addItem(MenuList.nextPageLabel, null, null, -1);
                            }

                        }

                        if (hasPrevPage(50)) {
                            subMenu.setSelected(1, true);
                        } else if (BPMidlet.ITEM_PER_PAGE != listItems.length) {
                            subMenu.setSelected(0, true);
                        }

                        break;

                    // State 60 shows a page of the selected item and 70 one of the three fixed
                    // main menu entries; both place content 5 px below the title image instead of
                    // 2.
                    case 60:

                    case 70:
                        title = null;

                        if (AppResources.titleImage == null) {
                            AppResources.titleImage = ScreenUtil.loadImage("/apptitle.png");
                        }

                        contentTop = 0;

                        if (AppResources.titleImage != null) {
                            contentTop += AppResources.titleImage.getHeight() + 5;

                        } else {
                            contentTop = AppResources.headerHeight + 2;

                        }

                        if (messageView == null) {
                            messageView = new MessageView();
                        } else {
                            messageView.reset();
                        }

                        messageView.setTop(contentTop);
                        String message = "";

                        Image image = null;
                        if (s == 60) {
                            // A missing messages vector or an out-of-range subIndex leaves the
                            // message empty instead of failing.
                            if (messages != null && subIndex < messages.size()) {
                                message = (String) messages.elementAt(subIndex);
                            }

                        } else {
                            // State 70 finds which fixed entry was chosen by comparing the
                            // selected row's text with the last three menuItems: the third-last
                            // gives the help text, the second-last the name and about text, and
                            // anything else the info text.
                            if (mainMenu.getItemText(mainMenu.selectedIndex).equals(
                                    menuItems[menuItems.length - 3])) {
                                message = AppResources.helpText;
                            } else if (mainMenu.getItemText(mainMenu.selectedIndex).equals(
                                    menuItems[menuItems.length - 2])) {
                                message = AppResources.appName + "\n"
                                        + AppResources.aboutText;
                                if (KeyMapper.currentLayout != KeyMapper.defaultLayout) {
                                    image = ScreenUtil.loadImage("/webdunia.png");
                                }

                            } else {
                                message = AppResources.infoText;
                            }
                        }

                        // When the chosen text is null, setContent is skipped and the view stays
                        // as reset.
                        if (message != null) {
                            messageView.setContent(null, title, message, image, null);
                        }
                        break;

                    // Drops and reloads the title image, then refills mainMenu with one row per
                    // promotion link, numbered from 1 and without paging rows. The selected row
                    // index therefore equals the link's index in promoLinks, which openUrl relies
                    // on.
                    case 80:
                        messageView = null;
                        messages = null;

                        AppResources.titleImage = null;
                        if (AppResources.titleImage == null) {
                            AppResources.titleImage = ScreenUtil.loadImage("/apptitle.png");

                        }

                        contentTop = 0;
                        if (AppResources.titleImage != null) {
                            contentTop += AppResources.titleImage.getHeight() + 2;

                        } else {
                            contentTop = AppResources.headerHeight + 2;

                        }

                        mainMenu.clear();

                        for (i = 0; i < AppResources.promoLinks.length; i++) {
                            mainMenu.addItem(AppResources.promoLinks[i][0], null, null, i + 1);
                        }

                        break;

                    // Shows the promotion message under a header naming the link chosen in state
                    // 80; contentTop ignores the title image here and is set to headerHeight + 2.
                    case 90:
                        title = null;

                        if (AppResources.titleImage == null) {
                            AppResources.titleImage = ScreenUtil.loadImage("/apptitle.png");
                        }

                        contentTop = 0;

                        // Has to run while mainMenu still holds the promotion link rows, that is,
                        // right after state 80.
                        selectedTitle = mainMenu.items[mainMenu.selectedIndex].text;

                        contentTop = AppResources.headerHeight + 2;

                        if (messageView == null) {
                            messageView = new MessageView();
                        } else {
                            messageView.reset();
                        }

                        messageView.setTop(contentTop);

                        if (AppResources.promoMessage != null) {
                            messageView.setContent(null, title, AppResources.promoMessage, null, null);
                        }

                        break;
                }

                screenState = s;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            if (!launching) {
                CoreMidlet.midlet.sem.release();
            }

            return;

        } while (true);
    }

    /**
     * When the app is exiting, only garbage collection runs and nothing is drawn. Otherwise the
     * state is drawn, then the clip is reset to the whole screen so that the soft keys are drawn
     * outside any clip a view left; a Throwable from drawing still ends with the soft keys drawn.
     */
    public final void paint(Graphics graphics) {
        try {
            if (CoreMidlet.isExitApp) {
                System.gc();
                Runtime.getRuntime().gc();
                return;
            }

            drawState(graphics);
        } catch (Throwable ex) {
            System.gc();
            Runtime.getRuntime().gc();
            graphics.setClip(0, 0, ScreenUtil.width, ScreenUtil.height);
            ScreenUtil.drawSoftKeys(graphics);
            return;
        }

        System.gc();
        Runtime.getRuntime().gc();

        graphics.setClip(0, 0, ScreenUtil.width, ScreenUtil.height);

        ScreenUtil.drawSoftKeys(graphics);
    }

    /**
     * Renders the current screenState and picks the soft key labels; any Throwable stops drawing
     * silently and leaves whatever was already painted.
     */
    private void drawState(Graphics graphics) {
        try {
            // Reset on every paint and set again only by states that show a position, so a screen
            // without one does not keep the previous screen's values.
            AppResources.pageIndex = -1;
            AppResources.pageTotal = -1;

            switch (screenState) {
                case 10:
                    int logoHeight = 0;

                    // Screen size and centre are refreshed here before the layout below uses them.
                    updateSize();

                    graphics.setColor(AppResources.menuBackColor);
                    graphics.fillRect(0, 0, ScreenUtil.width, ScreenUtil.height);

                    graphics.setClip(0, 0, ScreenUtil.width, ScreenUtil.height);

                    if (AppResources.logoImage != null) {
                        graphics.drawImage(AppResources.logoImage, ScreenUtil.centerX,
                                ScreenUtil.centerY, Graphics.HCENTER
                                | Graphics.VCENTER);
                        logoHeight = AppResources.logoImage.getHeight();
                    }

                    // Name and version are drawn only when no splash image exists; with one, state
                    // 20 shows the name instead. smallFont stays set on the shared TextRenderer
                    // after this.
                    if (AppResources.splashImage == null) {
                        if (AppResources.appName != null) {
                            graphics.setColor(0x000000);

                            TextRenderer.drawString(graphics, AppResources.appName, ScreenUtil.centerX,
                                    ScreenUtil.centerY + logoHeight,
                                    Graphics.HCENTER | Graphics.VCENTER, true);

                            TextRenderer.getInstance().smallFont = true;

                            TextRenderer.drawString(graphics,
                                    "Version " + CoreMidlet.APP_VERSION,
                                    ScreenUtil.centerX,
                                    ScreenUtil.centerY + logoHeight + TextRenderer.getInstance().getLineHeight() + 2,
                                    Graphics.HCENTER | Graphics.VCENTER, true);
                        }
                    }

                    // The bar spans 80% of the width and starts at 10%. At width 176, barWidth = 141
                    // and x = 17, and the outline is 4 px wider and starts 2 px left.
                    int barWidth = ScreenUtil.width - (20 * ScreenUtil.width) / 100;

                    // On screens under 160 px high the bar sits below the version text; with a 12
                    // px line height it starts 22 px below centerY + logoHeight. Taller screens
                    // put it one line height above the bottom edge.
                    if (ScreenUtil.height < 160) {
                        graphics.setColor(0x000000);
                        graphics.drawRect(((10 * ScreenUtil.width) / 100) - 2, ScreenUtil.centerY
                                + logoHeight + ((3 * (TextRenderer.getInstance().getLineHeight() + 3)) / 2)
                                - 2,
                                ((ScreenUtil.width - (20 * ScreenUtil.width) / 100) + 4), 6);

                        graphics.setColor(0x000000);
                        graphics.fillRect((10 * ScreenUtil.width) / 100, ScreenUtil.centerY
                                + logoHeight + ((3 * (TextRenderer.getInstance().getLineHeight() + 3)) / 2),
                                (progressValue * barWidth) / 6, 3);
                    } else {
                        graphics.setColor(0x000000);
                        graphics.drawRect(((10 * ScreenUtil.width) / 100) - 2, ScreenUtil.height
                                - TextRenderer.getInstance().getLineHeight()
                                - 2, ScreenUtil.width - (20 * ScreenUtil.width) / 100 + 4, 6);

                        graphics.setColor(0x000000);
                        graphics.fillRect((10 * ScreenUtil.width) / 100, ScreenUtil.height - TextRenderer.getInstance().getLineHeight(),
                                (progressValue * barWidth) / 6, 3);
                    }

                    ScreenUtil.leftSoftKey = "";
                    ScreenUtil.rightSoftKey = "";

                    break;

                case 20:
                    graphics.setColor(AppResources.splashBackColor);
                    graphics.fillRect(0, 0, ScreenUtil.width, ScreenUtil.height);

                    graphics.setClip(0, 0, ScreenUtil.width, ScreenUtil.height);

                    if (AppResources.splashImage != null) {
                        graphics.drawImage(AppResources.splashImage, ScreenUtil.width / 2,
                                ScreenUtil.height / 2, Graphics.HCENTER
                                | Graphics.VCENTER);
                    }

                    graphics.setColor(AppResources.splashTextColor);

                    TextRenderer.drawString(graphics, AppResources.appName, ScreenUtil.centerX,
                            ScreenUtil.centerY, Graphics.HCENTER | Graphics.VCENTER, true);

                    ScreenUtil.leftSoftKey = "";
                    ScreenUtil.rightSoftKey = "";

                    break;

                case 30:
                case 60:
                case 70:
                case 90:
                    drawHeader(graphics);
                    messageView.draw(graphics);
                    // State 70 has only Ok because the back key has no action there; 90 leads on
                    // to the link or back to the link list.
                    if (screenState == 70) {
                        ScreenUtil.leftSoftKey = "Ok";
                        ScreenUtil.rightSoftKey = "";
                    } else if (screenState == 90) {
                        ScreenUtil.leftSoftKey = "Continue";
                        ScreenUtil.rightSoftKey = "Back";
                    } else {
                        // Text states 30 and 60 report the current item position, counted against
                        // menuItems for 30 and listItems for 60; Next is offered while hasNextItem
                        // holds.
                        AppResources.pageIndex = itemIndex;
                        AppResources.pageTotal = menuItems.length;
                        if (screenState == 60) {
                            AppResources.pageTotal = listItems.length;
                        }
                        if (hasNextItem()) {
                            ScreenUtil.leftSoftKey = "Next";
                        } else {
                            ScreenUtil.leftSoftKey = "";
                        }

                        ScreenUtil.rightSoftKey = "Back";
                    }
                    break;

                case 40:
                case 80:
                    drawHeader(graphics);
                    if (mainMenu != null) {
                        try {
                            mainMenu.draw(graphics, 0, contentTop);

                            // Numbered rows give a zero-based position; rows numbered -1, such as
                            // paging and fixed rows, give -1, and rows numbered above
                            // menuItems.length - 3 leave it at -1, which hides the position.
                            if (mainMenu.items[mainMenu.selectedIndex].number <= menuItems.length - 3) {
                                AppResources.pageIndex = (mainMenu.items[mainMenu.selectedIndex].number - 1) >= 0 ? (mainMenu.items[mainMenu.selectedIndex].number - 1) : -1;
                            }

                            if (screenState == 40) {
                                // In the main menu the total counts only category entries, leaving
                                // out the three fixed ones; 10 entries give 7.
                                AppResources.pageTotal = menuItems.length - 3;
                            } else {
                                AppResources.pageTotal = mainMenu.itemCount;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    ScreenUtil.leftSoftKey = "Select";
                    ScreenUtil.rightSoftKey = "Home";

                    if (screenState == 40) {
                        ScreenUtil.rightSoftKey = "Exit";
                    }

                    break;

                case 50:
                    drawHeader(graphics);

                    if (subMenu != null) {
                        try {
                            subMenu.draw(graphics, 0, contentTop);

                            // Same position rule as the main menu, checked against the whole item
                            // list.
                            if (subMenu.items[subMenu.selectedIndex].number <= listItems.length) {
                                AppResources.pageIndex = (subMenu.items[subMenu.selectedIndex].number - 1) >= 0 ? (subMenu.items[subMenu.selectedIndex].number - 1) : -1;
                            }

                            AppResources.pageTotal = listItems.length;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    ScreenUtil.leftSoftKey = "Select";
                    ScreenUtil.rightSoftKey = "Home";
                    break;

            }
        } catch (Throwable ex) {
            return;
        }
    }

    /**
     * Sets state 10, loads the logo and splash images and schedules a timer task that first runs
     * after 1000 ms and then every 500 ms until it cancels itself. The task skips its work while
     * the app is paused, so loading waits and continues on a later run.
     */
    private static void startSplash(int state) {
        screenState = state;
        if (screenState == 10) {
            try {
                lastKeyTime = -1L;
                if (AppResources.logoImage == null) {
                    AppResources.logoImage = ScreenUtil.loadImage("/webdunia.png");

                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            loadProgress = 0;

            AppResources.splashImage = ScreenUtil.loadImage("/splash.png");
            (new Timer()).schedule(new TimerTask() {
                public final void run() {
                    if (CoreMidlet.isExitApp) {
                        return;
                    }

                    if (!CoreMidlet.isPaused) {
                        if (AppCanvas.screenState == 10) {

                            try {

                                AppResources.backgroundImage = ScreenUtil.loadImage("/bg.png");

                                // With a splash image this run only switches to state 20, and the
                                // next run, 500 ms later, takes the splash branch; without one,
                                // loading finishes here while state 10 shows the bar at 5/6 and
                                // then full.
                                if (AppResources.splashImage != null) {
                                    AppCanvas.screenState = 20;
                                } else {
                                    cancel();

                                    PageLoader.getInstance().prepare();

                                    resetItemNumbers();

                                    Thread.sleep(500L);

                                    AppCanvas.progressValue = 5;
                                    CoreMidlet.midlet.sem.release();

                                    AppCanvas.loadProgress = 1;

                                    Thread.sleep(500L);

                                    AppCanvas.progressValue = 6;
                                    CoreMidlet.midlet.sem.release();
                                    // refreshCurrent enters state 40, which shows the main menu.
                                    AppCanvas
                                            .refreshCurrent(AppCanvas.instance);

                                    Thread.yield();
                                    AppCanvas.loadProgress = 0;
                                }

                                AppResources.logoImage = null;
                            } catch (Throwable ex) {
                            }

                            CoreMidlet.midlet.sem.release();
                            Thread.yield();
                        } else if (AppCanvas.screenState == 20) {

                            // Cancelled first so that the timer does not start this branch again
                            // while the loop below is still running.
                            AppCanvas.loadProgress = 0;
                            cancel();

                            // Five steps with loadProgress 0 to 4: steps 0, 1, 3 and 4 each sleep
                            // 500 ms and step 2 resets itemNumbers, so the splash stays about 2 s
                            // before the main menu, with the semaphore released at each step.
                            while (AppCanvas.loadProgress < 5) {
                                CoreMidlet.midlet.sem.release();
                                if (AppCanvas.loadProgress == 2) {
                                    resetItemNumbers();
                                } else {
                                    try {
                                        Thread.sleep(500L);
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                AppCanvas.loadProgress++;
                            }

                            AppCanvas.loadProgress = 0;

                            AppCanvas.refreshCurrent(AppCanvas.instance);
                            Thread.yield();

                        }
                        System.gc();
                        Runtime.getRuntime().gc();

                    }
                }

                // Does nothing while listItems is null; otherwise replaces itemNumbers with a new
                // array counting up from 0.
                private void resetItemNumbers() {
                    if (AppCanvas.instance.listItems == null) {
                        return;
                    }

                    AppCanvas.instance.itemNumbers = new int[AppCanvas.instance.listItems.length];

                    for (int i = 1; i < AppCanvas.instance.itemNumbers.length; i++) {
                        AppCanvas.instance.itemNumbers[i] = AppCanvas.instance.itemNumbers[i - 1] + 1;
                    }
                }

            }, 1000L, 500L);
        }
    }

    /**
     * Keys within 150 ms of the last handled one, and all keys during loading screens, are
     * dropped. Mapped codes 1000 and 3000 act on the selection, 2000 goes back, 5000 and 6000 go
     * to the active list or view, 7000 goes to the previous page or item and 8000 to the next. The
     * finally block releases the semaphore and stamps lastKeyTime for each key that passed the
     * first checks, even when handling threw.
     */
    public final void keyPressed(int rawKeyCode) {
        if (System.currentTimeMillis() - lastKeyTime < 150L) {
            return;
        }

        if (screenState < 30) {
            return;
        }

        int keyCode = KeyMapper.mapKey(rawKeyCode);
        try {
            switch (keyCode) {
                case 1000:
                case 3000:
                    switch (screenState) {
                        case 40:
                            int i = mainMenu.selectedIndex;
                            // Rows numbered -1 give -2 here; categoryIndex is read only by the
                            // state 50 header, which this method enters from the main menu only
                            // through a numbered row.
                            categoryIndex = mainMenu.items[i].number - 1;

                            if (hasPrevPage(40)) {
                                if (i == 0) {
                                    menuOffset -= BPMidlet.ITEM_PER_PAGE;
                                    enterState(40);
                                    break;
                                }
                            }

                            // The next-page row is last without a promotion row and second-last
                            // with one; the promotion row, when present, is last and opens state
                            // 80.
                            if (hasNextPage(40)) {
                                if (mainMenu.selectedIndex == mainMenu.itemCount - 1
                                        && !BPMidlet.IS_PROMO
                                        || (mainMenu.selectedIndex == mainMenu.itemCount - 2
                                                && BPMidlet.IS_PROMO)) {
                                    menuOffset += BPMidlet.ITEM_PER_PAGE;
                                    enterState(40);
                                    break;
                                } else if ((mainMenu.selectedIndex == mainMenu.itemCount - 1)
                                        && BPMidlet.IS_PROMO) {
                                    showHome();
                                    break;
                                }
                            } else {
                                if (BPMidlet.IS_PROMO
                                        && (mainMenu.selectedIndex == mainMenu.itemCount - 1)) {
                                    showHome();
                                    break;
                                }
                            }

                            // Category rows load their category and open its item list; the three
                            // fixed entries, numbered -1, open state 70.
                            if (mainMenu.items[mainMenu.selectedIndex].number - 1 < menuItems.length - 3
                                    && mainMenu.items[mainMenu.selectedIndex].number - 1 >= 0) {
                                PageLoader.getInstance().loadCategory(mainMenu.items[mainMenu.selectedIndex].number - 1);

                                enterState(50);

                            } else {
                                enterState(70);
                            }

                            break;
                        case 50:
                            i = subMenu.selectedIndex;

                            if (hasPrevPage(50) && (i == 0)) {
                                listOffset -= BPMidlet.ITEM_PER_PAGE;
                                enterState(50);
                                break;
                            }

                            // The item list has no promotion row: its last row is the next-page
                            // row or an item.
                            if (hasNextPage(50) && i == subMenu.itemCount - 1) {
                                listOffset += BPMidlet.ITEM_PER_PAGE;
                                enterState(50);
                                break;
                            }

                            // Loads the chosen item and shows its first page; selectItem takes the
                            // category from the row still selected in mainMenu.
                            selectItem(subMenu.items[subMenu.selectedIndex].number - 1);
                            enterState(60);
                            break;
                        case 60:
                            if (hasNextItem()) {
                                subIndex++;
                                selectItem(itemIndex + 1);
                                enterState(60);
                            }
                            break;

                        case 70:
                            enterState(40);
                            break;
                            
                        case 80:
                            enterState(90);
                            break;

                        case 90:
                            openUrl(mainMenu.selectedIndex);
                    }

                    break;

                case 2000:
                    switch (screenState) {
                        // Back from a text page returns to the item list, which enterState(50)
                        // rebuilds at the current listOffset.
                        case 30:
                        case 60:
                            enterState(50);
                            break;

                        case 40:
                            CoreMidlet.midlet.exitApp();
                            break;

                        case 50:
                            showMainMenu();
                            break;
                            
                        case 80:
                            showMainMenu();
                            break;

                        case 90:
                           // Back from the promotion message returns to the link list; state 70
                           // has no back action.
                           showHome();
                           
                    }
                    break;

                case 5000:
                    switch (screenState) {
                        case 30:
                        case 60:
                        case 70:
                        case 90:
                            messageView.handleKey(keyCode);
                            break;

                        case 40:
                        case 80:
                            mainMenu.handleKey(keyCode);
                            break;

                        case 50:
                            subMenu.handleKey(keyCode);
                            break;
                    }

                    break;

                case 6000:
                    switch (screenState) {
                        case 30:
                        case 60:
                        case 70:
                        case 90:
                            messageView.handleKey(keyCode);
                            break;

                        case 40:
                        case 80:
                            mainMenu.handleKey(keyCode);
                            break;

                        case 50:
                            subMenu.handleKey(keyCode);
                            break;
                    }

                    break;

                case 7000:
                    switch (screenState) {
                        case 30:
                            if (itemIndex > 0) {
                                subIndex--;

                                // State 30 has no case in enterState, so this only sets
                                // screenState again.
                                enterState(30);
                            }
                            break;

                        case 40:
                            if (hasPrevPage(40)) {
                                menuOffset -= BPMidlet.ITEM_PER_PAGE;
                                enterState(40);

                            }
                            break;

                        case 50:
                            if (hasPrevPage(50)) {
                                listOffset -= BPMidlet.ITEM_PER_PAGE;
                                enterState(50);
                            }
                            break;

                        case 60:
                            if (itemIndex > 0) {
                                subIndex--;

                                selectItem(itemIndex - 1);
                                enterState(60);
                            }
                            break;
                    }

                    break;

                case 8000:
                    switch (screenState) {
                        case 30:
                            if (hasNextItem()) {
                                subIndex++;
                                // Moves the main menu selection one row down and loads the item
                                // whose index is that row's number minus one.
                                mainMenu.setSelected(mainMenu.selectedIndex + 1, true);
                                selectItem(mainMenu.items[mainMenu.selectedIndex].number - 1);
                                enterState(30);
                            } else {
                                // With no next item, state 30 returns to the main menu.
                                enterState(40);
                            }

                            break;

                        case 40:
                            if (hasNextPage(40)) {
                                menuOffset += BPMidlet.ITEM_PER_PAGE;

                                enterState(40);
                            }

                            break;

                        case 50:
                            if (hasNextPage(50)) {
                                listOffset += BPMidlet.ITEM_PER_PAGE;
                                System.out.println("NEXTTTT " + listOffset);
                                enterState(50);
                            }

                            break;

                        case 60:
                            if (hasNextItem()) {
                                subIndex++;
                                selectItem(itemIndex + 1);
                                enterState(60);
                            }
                            break;
                    }
                    break;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            CoreMidlet.midlet.sem.release();

            System.gc();
            Runtime.getRuntime().gc();
            lastKeyTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns to the first page of the main menu and drops the item list; it is called only from
     * states 50 and 80, so screenState is not 40 and enterState rebuilds the rows.
     */
    private void showMainMenu() {
        if (!BPMidlet.isItemsConfigured) {
            BPMidlet.ITEM_PER_PAGE = menuItems.length;
        }
        menuOffset = 0;
        listOffset = 0;
        subMenu = null;
        listItems = null;
        enterState(40);
    }

    /**
     * Opens the promotion link list; menuOffset is reset so that the later return to state 40
     * starts on page one.
     */
    private void showHome() {
        menuOffset = 0;
        enterState(80);
    }

    private boolean hasNextItem() {
        if (itemIndex < itemCount - 1) {
            return true;
        }

        return false;
    }

    /**
     * Reached through refreshCurrent from the timer task when loading ends; enterState(40) already
     * releases the semaphore unless launching is set, and this releases it once more.
     */
    private void refresh() {
        System.gc();
        Runtime.getRuntime().gc();

        enterState(40);

        CoreMidlet.midlet.sem.release();
    }

    public final void sizeChanged(int width, int height) {
        updateSize();
    }

    /**
     * headerHeight and rowHeight are raised to 22 when headerHeight is 22 or less. The size is
     * updated only when the canvas is taller than the stored height, so the stored height never
     * decreases. Canvases 171 to 179 px wide and under 208 px high count as 208 px high, so 176 by
     * 180 stores 208. centerX and centerY are recomputed only when the new width gives a different
     * centerX, so a change in height alone keeps the old centerY.
     */
    private void updateSize() {
        if (AppResources.headerHeight <= 22) {
            AppResources.headerHeight = AppResources.rowHeight = 22;
        }

        int canvasHeight = getHeight();

        if (ScreenUtil.height < canvasHeight) {
            ScreenUtil.width = getWidth();

            if (ScreenUtil.width > 170 && ScreenUtil.width < 180
                    && canvasHeight < 208) {
                ScreenUtil.height = 208;
            } else {
                ScreenUtil.height = canvasHeight;
            }

            if (ScreenUtil.centerX != ScreenUtil.width / 2) {
                ScreenUtil.centerX = ScreenUtil.width / 2;
                ScreenUtil.centerY = ScreenUtil.height / 2;
            }
        }
    }

    /**
     * Clears the whole screen, draws the centred background image, then either the title image at
     * the top or a header bar whose text depends on the state.
     */
    private void drawHeader(Graphics graphics) {
        if (screenState == 40 || screenState == 50) {
            graphics.setColor(AppResources.menuBackColor);
        } else {
            graphics.setColor(AppResources.screenBackColor);
        }

        graphics.fillRect(0, 0, ScreenUtil.width, ScreenUtil.height);

        graphics.setClip(0, 0, ScreenUtil.width, ScreenUtil.height);

        if (AppResources.backgroundImage != null) {
            graphics.drawImage(AppResources.backgroundImage, ScreenUtil.width / 2,
                    ScreenUtil.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        if (AppResources.titleImage != null) {
            graphics.drawImage(AppResources.titleImage, ScreenUtil.width / 2,
                    1, Graphics.HCENTER | Graphics.TOP);
        } else {
            graphics.setColor(AppResources.headerBackColor);
            graphics.fillRect(0, 0, ScreenUtil.width, AppResources.headerHeight);
            graphics.setColor(AppResources.headerTextColor);
            // State 90 names the chosen link, 60 the item and 50 the category, each centred in the
            // header bar; item and category names go through fitText first so that they fit the
            // bar's width.
            if (screenState == 90 && selectedTitle != null) {
                TextRenderer.drawString(graphics, selectedTitle, ScreenUtil.centerX,
                        AppResources.headerHeight / 2, Graphics.HCENTER | Graphics.VCENTER, true);
            } else if (screenState == 60) {
                TextRenderer.drawString(graphics, fitText(listItems[itemIndex]),
                        ScreenUtil.centerX, AppResources.headerHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER, true);
            } else if (screenState == 50) {
                TextRenderer.drawString(graphics, fitText(menuItems[categoryIndex]),
                        ScreenUtil.centerX, AppResources.headerHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER, true);
            } else {
                TextRenderer.drawString(graphics, AppResources.appName, ScreenUtil.centerX,
                        AppResources.headerHeight / 2, Graphics.HCENTER | Graphics.VCENTER, true);
            }
        }
    }

    /**
     * Text wider than the screen width minus 15 px is cut so that the kept characters plus three
     * ellipsisChar fit in that width; measuring starts at the ellipsis width and adds one
     * character at a time. Example: on a 176 px screen the limit is 161; with a 9 px ellipsis and
     * 8 px characters, 19 characters fit (9 + 152 = 161), and the 20th would reach 169, so the
     * ellipsis goes there. Null, blank and fitting text come back unchanged.
     */
    public static String fitText(String text) {
        if (text != null) {
            if (!text.trim().equals("") && TextRenderer.getInstance().getStringWidth(text, false) > ScreenUtil.width - 15) {
                String ellipsis = "" + ellipsisChar + ellipsisChar + ellipsisChar;
                int width = TextRenderer.getInstance().getStringWidth(ellipsis, false);
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < text.length(); j++) {
                    width += TextRenderer.getInstance().getStringWidth("" + text.charAt(j), false);
                    if (width <= ScreenUtil.width - 15) {
                        sb.append(text.charAt(j));
                    } else {
                        sb.append(ellipsis);
                        break;
                    }
                }
                return sb.toString();
            } else {
                return text;
            }
        }
        return text;
    }

    /**
     * Loads an item of the category selected in mainMenu: the category index is the selected row's
     * number minus one, and the item is passed one-based as index + 1. subIndex goes back to the
     * first page.
     */
    private void selectItem(int index) {
        itemIndex = index;
        subIndex = 0;
        PageLoader.getInstance().loadItem(mainMenu.items[mainMenu.selectedIndex].number - 1, index + 1);
    }

    /**
     * Enters loading state 10 before the canvas is shown, then displays the static instance and
     * services pending repaints twice.
     */
    public final void start() {
        startSplash(10);
        CoreMidlet.switchDisplay(instance);
        serviceRepaints();
        serviceRepaints();
    }

    /**
     * 50 checks the submenu offset, and any other value checks the main menu.
     */
    private boolean hasPrevPage(int state) {
        if (state == 50) {
            if (listOffset > 0) {
                return true;
            }
            return false;

        } else {
            if (menuOffset > 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * True while entries remain after the current page: offset 4, page size 4 and 10 entries give
     * 8 < 10, true, while offset 8 gives 12 < 10, false. State 50 reads listItems, so that must be
     * set before this is called for 50.
     */
    private boolean hasNextPage(int state) {
        if (state == 50) {
            if (listOffset + BPMidlet.ITEM_PER_PAGE < listItems.length) {
                return true;
            }

            return false;
        } else {
            if (menuOffset + BPMidlet.ITEM_PER_PAGE < menuItems.length) {
                return true;
            }

            return false;
        }
    }

    /**
     * Opens promoUrlPrefix plus the link's second field through platformRequest, waits 500 ms and
     * exits the app. If either part is null nothing happens and the screen stays on state 90; an
     * exception returns to the link list. launching is true during the call, so the showHome in
     * the catch does not release the semaphore, though keyPressed's finally block still does.
     */
    private void openUrl(int index) {
        String url = null;
        launching = true;
        try {
            if ((url = AppResources.promoLinks[index][1]) != null
                    && AppResources.promoUrlPrefix != null) {
                CoreMidlet.midlet.platformRequest(AppResources.promoUrlPrefix
                        + url);
                Thread.sleep(500L);

                CoreMidlet.midlet.exitApp();
            }
        } catch (Exception ex) {
            launching = false;
            showHome();
        }
        launching = false;
    }

    /**
     * Static entry the timer task uses to open the main menu on a given canvas.
     */
    public static void refreshCurrent(AppCanvas c) {
        c.refresh();
    }
}
