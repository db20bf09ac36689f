/*
 * Runs with three rows a page and the promotion row on, and checks through the drawn texts how
 * pages split the main menu and a category's list. A page that is not the first starts with a
 * previous-page row; then come its rows, a next-page row when a page follows, and on the main menu
 * the promotion row last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Three rows a page, promotion on. */
public class PagingTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start("Item-Per-Page: 3\nIs-Promo: true\n");
        waitForState(40);
    }

    @Before
    public void backHome() throws Exception {
        home();
    }

    /**
     * Matches a run of consecutive drawn texts anywhere in the frame.
     */
    private static void assertShows(String rows) throws InterruptedException {
        String s = screen();
        assertTrue(s, s.contains(rows));
    }

    @Test
    public void nextPageRowAbovePromotionRowAndLeftRightTurnPages() throws Exception {
        assertShows("|Kitchen|Home|Health|Next page >>|More Applications|Select|1/4|Exit|");
        // Fire on the next-page row turns the page without leaving the menu.
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(40, AppCanvas.screenState);
        assertShows("|<< Previous page|Travel|Help|About|Next page >>|More Applications|Select|4/4|");
        // Up onto the previous-page row and Fire go back to the first page.
        press(UP, FIRE);
        assertShows("|Kitchen|Home|Health|Next page >>|");
        // Right turns forward a page and left turns back; the third page holds only Disclaimer and
        // has no next-page row.
        press(RIGHT, RIGHT);
        assertShows("|<< Previous page|Disclaimer|More Applications|");
        press(LEFT, LEFT);
        assertShows("|Kitchen|Home|Health|");
    }

    @Test
    public void itemListRowsOpenTheirPageOrTheirItem() throws Exception {
        // Home's ten items make four pages, and Fire on the next-page row shows items four to six.
        press(DOWN, FIRE, DOWN, DOWN, DOWN, FIRE);
        assertEquals(50, AppCanvas.screenState);
        assertShows("|Home|<< Previous page|Cleaning glass|Fresh air in shoes|Lost screws|Next page >>|");
        // Two rights reach the last page, which holds the tenth item, and Fire opens it as an item
        // text, state 60.
        press(RIGHT, RIGHT, FIRE);
        assertEquals(60, AppCanvas.screenState);
        assertShows("|Light bulbs|LED bulbs");
    }

    @Test
    public void categoryOnALaterPageNamesItselfInTheHeader() throws Exception {
        // Right and then Fire open Travel from the second page, and the header names it.
        press(RIGHT, FIRE);
        assertShows("|Travel|Packing light|Documents|");
    }
}
