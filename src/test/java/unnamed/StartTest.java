/*
 * Checks start-up: the logo with name and version shows at once, it does not move on while the
 * MIDlet is paused, resuming reaches the main menu, and Exit ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.webdunia.core.CoreMidlet;

public class StartTest {

    @Test
    public void logoWaitsWhilePausedThenMenuOpensAndExitEndsTheMidlet() throws Exception {
        Phone.start("");
        MIDletAccess access = MIDletBridge.getMIDletAccess(CoreMidlet.midlet);
        // Pauses before the first tick.
        access.pauseApp();
        String logo = Phone.screen();
        assertTrue(logo, logo.contains("|Pocket Tips|Version 1.2.3|"));

        // the first tick is due a second after the start
        Thread.sleep(2500);
        // After 2.5 s paused, the screen is still the logo, state 10, with no progress.
        assertEquals(10, AppCanvas.screenState);
        assertEquals(0, AppCanvas.progressValue);

        // Resuming lets the progress run to 6 and the menu open.
        access.startApp();
        Phone.waitForState(40);
        assertEquals(6, AppCanvas.progressValue);
        String menu = Phone.screen();
        assertTrue(menu, menu.endsWith("|Select|1/4|Exit|"));

        // On the main menu the right soft key is Exit.
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(CoreMidlet.isExitApp);
        assertNotSame(CoreMidlet.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
