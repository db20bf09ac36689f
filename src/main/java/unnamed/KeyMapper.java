/*
 * Maps raw key codes to the program's codes in one pass. Soft keys are looked up in each layout in
 * turn, and a match also records that layout as current; the navigation keys use the common
 * negative codes, and any other key, digits included, gives 0.
 */
package unnamed;

/**
 * Turns the phone's key codes into the codes AppCanvas.keyPressed switches on: 1000 left soft
 * key, 2000 right soft key, 3000 fire, 5000 up, 6000 down, 7000 left, 8000 right.
 */
public final class KeyMapper {

    // the left and right soft key codes of each layout; phones differ here
    private static final int[][] LAYOUTS = { { -6, -7 }, { -21, -22 } };

    public static int defaultLayout = 0;

    // changes to the layout whose soft key arrives
    public static int currentLayout = defaultLayout;

    public static int mapKey(int keyCode) {
        // Layouts are tried in order, so a code found in two layouts would always match the first.
        for (int i = 0; i < LAYOUTS.length; i++) {
            if (keyCode == LAYOUTS[i][0] || keyCode == LAYOUTS[i][1]) {
                currentLayout = i;
                // For example, -22 is found in layout 1: currentLayout becomes 1 and the result is
                // 2000.
                return keyCode == LAYOUTS[i][0] ? 1000 : 2000;
            }
        }
        // These codes are the same in every layout, so they leave currentLayout as it is.
        switch (keyCode) {
            case -5:
                return 3000;
            case -1:
                return 5000;
            case -2:
                return 6000;
            case -3:
                return 7000;
            case -4:
                return 8000;
        }
        // no case of keyPressed takes it
        return 0;
    }
}
