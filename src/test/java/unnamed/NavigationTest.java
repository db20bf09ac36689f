/*
 * Drives the MIDlet with no page size and no promotion through key presses, and checks both
 * AppCanvas.screenState and the texts one frame draws. The phone starts once for the class, and
 * every test begins on the main menu with the cursor on its first row, so the presses can be
 * counted from there. A frame reads as the header, then the rows or text, then the left label, the
 * position and the right label. State 40 is the main menu, 50 a category's list and 70 the Help,
 * About or disclaimer text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** No page size and no promotion: each list is one page. */
public class NavigationTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start("");
        // Waits out the logo until the main menu shows.
        waitForState(40);
    }

    @Before
    public void backHome() throws Exception {
        home();
    }

    /**
     * Checks only the two ends, so rows that depend on the screen height do not matter.
     */
    private static void assertScreen(String start, String end) throws InterruptedException {
        String s = screen();
        assertTrue(s, s.startsWith(start) && s.endsWith(end));
    }

    @Test
    public void keysOfEitherSoftKeyLayoutSelectAndGoBack() throws Exception {
        // Fire on the first row opens Kitchen's list, and the right soft key goes back.
        press(FIRE);
        assertEquals(50, AppCanvas.screenState);
        press(RIGHT_SOFT);
        assertEquals(40, AppCanvas.screenState);

        // -21 is layout 1's left soft key: it selects as well, and it makes that layout current.
        press(-21);
        assertEquals(50, AppCanvas.screenState);
        assertEquals(1, KeyMapper.currentLayout);
        // Digit 5 maps to 0, which no screen takes, so the state stays.
        press(Canvas.KEY_NUM5);
        assertEquals(50, AppCanvas.screenState);
        // -22, layout 1's right soft key, goes back; then -6 selects again and makes layout 0
        // current again.
        press(-22, LEFT_SOFT);
        assertEquals(50, AppCanvas.screenState);
        assertEquals(KeyMapper.defaultLayout, KeyMapper.currentLayout);
    }

    @Test
    public void positionAndCutTitleAreDrawn() throws Exception {
        // With the cursor on the second row, the bar shows Select, 2/4 and Exit.
        press(DOWN);
        assertScreen("|Pocket Tips|Kitchen|Home|", "|Select|2/4|Exit|");
        // Opens Kitchen and its third item. The header cuts its long title, ending in the three
        // characters asserted, just before the start of the text.
        press(UP, FIRE, DOWN, DOWN, FIRE);
        String s = screen();
        assertTrue(s, s.startsWith("|Keeping") && s.contains("\u062E\u062E\u062E|A sharp"));
        // On the last item the left label is empty, as there is no next item.
        assertTrue(s, s.endsWith("||3/3|Back|"));
    }

    @Test
    public void cursorMovesOverAllRowsAndTheListFollowsIt() throws Exception {
        // Home has ten items. Nine downs reach the tenth, the last down is clamped by
        // MenuList.handleKey, and the list scrolls so that its first row leaves the screen.
        press(DOWN, FIRE);
        assertScreen("|Home|Damp walls|", "|Select|1/10|Home|");
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        String s = screen();
        assertFalse(s, s.contains("|Damp walls|"));
        assertTrue(s, s.endsWith("|Light bulbs|Select|10/10|Home|"));
        // Nine ups bring the cursor back to the first row, and the list scrolls back with it.
        press(UP, UP, UP, UP, UP, UP, UP, UP, UP);
        assertScreen("|Home|Damp walls|", "|Select|1/10|Home|");
    }

    @Test
    public void longTextScrollsWithUpAndDown() throws Exception {
        // Opens Health's third item, whose text is longer than the view.
        press(DOWN, DOWN, FIRE, DOWN, DOWN, FIRE);
        String top = screen();
        assertTrue(top, top.startsWith("|Good sleep|Go to bed"));
        // Three downs scroll by three lines and move the first text line out of the view.
        press(DOWN, DOWN, DOWN);
        String s = screen();
        assertTrue(s, s.startsWith("|Good sleep|") && !s.contains("Go to bed"));
        // Scrolling back by the same steps gives the same frame.
        press(UP, UP, UP);
        assertEquals(top, screen());
    }

    @Test
    public void categoryOpensItsListAndHomeKeepsTheCursorOnIt() throws Exception {
        // Opens Health, the third category, with its three items.
        press(DOWN, DOWN, FIRE);
        assertScreen("|Health|Drinking water|Walking|Good sleep|", "|Select|1/3|Home|");
        // Home returns to the main menu with the cursor still on Health.
        press(RIGHT_SOFT);
        assertScreen("|Pocket Tips|", "|Select|3/4|Exit|");
    }

    @Test
    public void itemShowsItsTextAndStepsWithNextLeftAndRight() throws Exception {
        // Opens Kitchen's first item; the left soft key reads Next.
        press(FIRE, FIRE);
        assertScreen("|Boiling eggs|Put the eggs", "|Next|1/3|Back|");
        press(LEFT_SOFT);
        assertScreen("|Fresh herbs|", "|Next|2/3|Back|");
        // Right steps like Next does, and on the last item Next is gone.
        press(RIGHT);
        assertScreen("|Keeping", "||3/3|Back|");
        press(LEFT);
        assertScreen("|Fresh herbs|", "|Next|2/3|Back|");
        // Back returns to the list, shown on its first row.
        press(RIGHT_SOFT);
        assertScreen("|Kitchen|Boiling eggs|", "|Select|1/3|Home|");
    }

    @Test
    public void helpAboutAndDisclaimerShowTheirTexts() throws Exception {
        // The fifth row, after the four categories, is Help; its bar has Ok and nothing else.
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertScreen("|Pocket Tips|Pick a category", "|Ok|||");
        // Ok returns to the menu on Help, so one down reaches About, whose text begins with the
        // app name.
        press(LEFT_SOFT, DOWN, FIRE);
        assertScreen("|Pocket Tips|Pocket Tips|Short everyday", "|Ok|||");
        press(LEFT_SOFT, DOWN, FIRE);
        assertScreen("|Pocket Tips|The tips are", "|Ok|||");
        // Ok on the disclaimer returns to the main menu.
        press(LEFT_SOFT);
        assertEquals(40, AppCanvas.screenState);
    }
}
