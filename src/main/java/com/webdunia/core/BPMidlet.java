/*
 * Reads the page size and promotion switch from the application properties once, then creates and
 * starts the single AppCanvas; later calls to startApp after a pause only do the base class's
 * resume.
 */
package com.webdunia.core;

import unnamed.AppCanvas;

/**
 * The MIDlet that MIDlet-1 names. Its application properties Item-Per-Page (rows a page) and
 * Is-Promo (true shows the promotion row) are read on the first start.
 */
public class BPMidlet extends CoreMidlet {

    public static int ITEM_PER_PAGE;

    /**
     * False when no page size is set: each list is then one page.
     */
    public static boolean isItemsConfigured;

    public static boolean IS_PROMO;

    protected void startApp() {
        super.startApp();
        // AppCanvas.instance is null only on the first start, so a resume after pauseApp keeps the
        // canvas and its current screen.
        if (AppCanvas.instance == null) {
            try {
                // A missing property makes getAppProperty return null and trim throw; that, like a
                // value that is not a number, lands in the catch.
                ITEM_PER_PAGE = Integer.parseInt(getAppProperty("Item-Per-Page").trim());
            } catch (Exception ex) {
                ITEM_PER_PAGE = 0;
            }
            // A negative size counts as unset too.
            isItemsConfigured = ITEM_PER_PAGE > 0;
            // Only the exact lower-case "true" turns the promotion on, and a missing property
            // gives false.
            IS_PROMO = "true".equals(getAppProperty("Is-Promo"));

            AppCanvas.instance = new AppCanvas();
            AppCanvas.instance.start();
        }
    }
}
