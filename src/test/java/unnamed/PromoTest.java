/*
 * Runs with the promotion row on and follows it to the end: from the main menu to the link list,
 * to one link's message, and to Continue, which must open the link and end the MIDlet. The
 * listener collects the texts of MicroEmulator's messages, and the test expects the link in the
 * last one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.webdunia.core.CoreMidlet;

public class PromoTest {

    @Test
    public void promotionRowListsLinksAndContinueOpensOneAndEnds() throws Exception {
        final StringBuffer messages = new StringBuffer();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.append(text);
            }
        });
        start("Is-Promo: true\n");
        waitForState(40);

        // Seven downs pass the four categories and the three info rows to the promotion row, and
        // Fire shows the links, state 80.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(80, AppCanvas.screenState);
        press(RIGHT_SOFT);
        assertEquals(40, AppCanvas.screenState);
        // The cursor kept from row eight is brought back into the range of the three links, so Up
        // selects the second.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, UP);
        String s = screen();
        assertTrue(s, s.contains("|Daily Quotes|Word Puzzles|Unit Converter|Select|2/3|Home|"));

        // Fire shows the link's name and the message, with Continue and Back and no position.
        press(FIRE);
        s = screen();
        assertTrue(s, s.startsWith("|Word Puzzles|Continue opens") && s.endsWith("|Continue||Back|"));
        press(RIGHT_SOFT);
        assertEquals(80, AppCanvas.screenState);

        // Select reopens the same link and Continue opens it; the sleep gives the MIDlet time to
        // end.
        press(LEFT_SOFT, LEFT_SOFT);
        Thread.sleep(300);
        // The link is promoUrlPrefix followed by the second part of the chosen pair.
        assertTrue(messages.toString(), messages.toString().endsWith("http://localhost:8080/apps/puzzles"));
        assertTrue(CoreMidlet.isExitApp);
        // The emulator's current MIDlet is no longer this one.
        assertNotSame(CoreMidlet.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
