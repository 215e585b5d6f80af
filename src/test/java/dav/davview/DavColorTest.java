/*
 * Checks DavColor's static palette: lookup by name, lists of declared colors in full or by shade,
 * hex strings, random picks, contrast, complement and alpha edits. Each expected value is worked
 * out from the channel bytes.
 */
package dav.davview;

import static dav.davview.DavColor.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DavColorTest {
    static boolean in(int[] a, int c) { return Arrays.stream(a).anyMatch(x -> x == c); }

    @Test public void paletteLookups() {
        assertEquals(RED_500, getColor("RED_500"));
        assertEquals(BLACK, getColor("BLACK"));
        // An unknown name yields 0 rather than throwing.
        assertEquals(0, getColor("NOPE"));
        int[] all = getDeclaredColors(), g = getDeclaredColors(500);
        assertTrue(in(all, RED_50) && in(all, BLUE_GREY_900));
        // Shade 500 holds 19 colors.
        assertEquals(19, g.length);
        assertTrue(in(g, RED_500) && in(g, BLUE_GREY_500) && !in(g, RED_50));
        String[] hex = getDeclaredColorsString();
        assertEquals(all.length, hex.length);
        assertTrue(Arrays.asList(hex).contains("#F44336"));
        for (int i = 0; i < 50; i++) {
            assertTrue(in(g, getRandomColor(500)));
            assertTrue(in(all, getRandomColor(0)));
        }
        // 7 is no shade, so getRandomColor rejects it.
        assertThrows(IllegalArgumentException.class, () -> getRandomColor(7));
    }

    @Test public void colorArithmetic() {
        assertEquals("#336699", colorToHexString(0xFF336699));
        assertEquals("#FF336699", colorToHexString(0xFF336699, true));
        assertEquals("#0A336699", colorToHexString(0x0A336699, true));
        // An alpha of 00 is printed without alpha even when alpha is requested, while 0A above
        // keeps it.
        assertEquals("#336699", colorToHexString(0x336699, true));
        // Mid-grey 0x80 gets black and 0x7F gets white, so the switch lies between them.
        assertEquals(BLACK, getContrastColor(0xFF808080));
        assertEquals(WHITE, getContrastColor(0xFF7F7F7F));
        assertEquals(1, getContrastColor(YELLOW_50, 1, 2));
        assertEquals(2, getContrastColor(BLUE_900, 1, 2));
        // Each RGB byte is inverted and alpha is kept: 12→ED, 34→CB, 56→A9.
        assertEquals(0x80EDCBA9, getComplimentColor(0x80123456));
        assertEquals(0x40336699, setAlpha(0xFF336699, 0x40));
        assertEquals(0xFF336699, removeAlpha(0x00336699));
        // Each channel is doubled, 40→80, and the result comes out opaque.
        assertEquals(0xFF808080, light(0x80404040, 2f));
    }
}
