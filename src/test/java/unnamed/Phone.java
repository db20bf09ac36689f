/*
 * Starts the MIDlet itself in MicroEmulator's headless mode and works it through AppCanvas's
 * static state. It sends key codes straight to keyPressed, polls screenState, and paints one frame
 * into a Graphics that records only the strings drawn. Timing rests on sleeps, so each step waits
 * longer than the canvas needs to take a key or repaint.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts BPMidlet in MicroEmulator without a window, as the phone would, and presses its keys.
 */
final class Phone {

    /**
     * The raw codes of soft key layout 0 and of the navigation keys, which KeyMapper turns into
     * program codes.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** Starts the MIDlet with these application properties besides its version. */
    static void start(String properties) throws Exception {
        // A throwaway JAD supplies the application properties; MIDlet-Version is fixed so that
        // tests can find the version on the logo.
        File jad = File.createTempFile("app", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-Version: 1.2.3\n" + properties);
        w.close();
        // The system class loader loads the MIDlet, so these tests and the MIDlet share the same
        // static fields.
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(),
                "com.webdunia.core.BPMidlet" });
    }

    static void waitForState(int state) throws InterruptedException {
        // Polls every 100 ms for up to about 10 s and then asserts, so a wrong state fails and
        // shows its value.
        for (int i = 0; i < 100 && AppCanvas.screenState != state; i++) {
            Thread.sleep(100);
        }
        assertEquals(state, AppCanvas.screenState);
    }

    /** AppCanvas drops presses within 150 ms of the last one. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            // 170 ms clears AppCanvas's 150 ms gap.
            Thread.sleep(170);
            AppCanvas.instance.keyPressed(key);
        }
    }

    /** Backs out to the main menu and puts the cursor on its first row. */
    static void home() throws InterruptedException {
        for (int i = 0; i < 4 && AppCanvas.screenState != 40; i++) {
            // State 70 texts go back with the left soft key, Ok; other screens go back with the
            // right one.
            press(AppCanvas.screenState == 70 ? LEFT_SOFT : RIGHT_SOFT);
        }
        waitForState(40);
        // Eight ups reach row 0 from any main menu row, since the cursor stops at the top.
        press(UP, UP, UP, UP, UP, UP, UP, UP);
    }

    /** The texts one frame draws, in order, joined by "|". */
    static String screen() throws InterruptedException {
        // Lets pending keys and the painter settle before the frame is taken.
        Thread.sleep(200);
        final StringBuilder drawn = new StringBuilder();
        // Every text the screens draw passes through TextRenderer to drawString, so this records
        // them all; the other drawing calls are ignored.
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.append('|').append(s);
            }
            public void setColor(int rgb) {
            }
            public void setFont(Font f) {
            }
            public void setClip(int x, int y, int w, int h) {
            }
            public void fillRect(int x, int y, int w, int h) {
            }
            public void drawRect(int x, int y, int w, int h) {
            }
            public void drawImage(Image img, int x, int y, int anchor) {
            }
        };
        AppCanvas.instance.paint(g);
        // The closing "|" ends the last text, so tests can match whole texts at either end.
        return drawn.append('|').toString();
    }
}
