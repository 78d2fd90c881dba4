/*
 * Checks how ColorUtil parses colour text into ColorHolder, which texts it refuses, and the
 * conversions between ColorHolder, RGBA and HSBA.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint;

import static org.junit.Assert.*;

import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

import com.brarovia.tad.tools.qml.core.model.ColorHolder;

public class ColorUtilTest {

    /** Every text form reads back to an equal holder from its short string. */
    @Test
    public void colourTextFormsRoundTrip() {
        // The list covers hex with and without '#', four fractions or three, a lower-case name, a
        // Color constant and a Color.create call; each must parse, be valid, and parse back equal
        // from its short string.
        for (String text : new String[] { "#80FF0000", "f0a", "#8f0a", "0.5,0.25,1,0.75", "0,0,1", "magenta",
                "Color.DarkCyan", "Color.create(\"#123456\")" }) {
            ColorHolder ch = ColorUtil.parseColorHolder(text);
            assertNotNull(text, ch);
            assertTrue(text, ch.isValid());
            assertEquals(text, ch, ColorUtil.parseColorHolder(ch.toShortString()));
        }
        assertEquals(ColorHolder.Kind.COLOR, ColorUtil.parseColorHolder("magenta").getKind());
        // Names are matched without regard to case and written back capitalised.
        assertEquals("Magenta", ColorUtil.parseColorHolder("magenta").toShortString());
        // Each digit of the three-digit form is doubled, so fa0 becomes ffaa00.
        assertEquals("#ffaa00", ColorUtil.parseColorHolder("#fa0").getHexColorString());
        // the three-digit and eight-digit spellings of one colour are the same colour
        assertEquals(new ColorHolder("#fa0"), new ColorHolder("#FFFFAA00"));
        // In eight digits the first pair is alpha, so 80 in front makes a different colour from
        // the opaque six-digit one.
        assertNotEquals(new ColorHolder("#80FFAA00"), new ColorHolder("#FFAA00"));
    }

    @Test
    public void invalidColourTextIsRefused() {
        for (String text : new String[] { "", "#12345", "1.5,0,0", "0,0", "notacolour", "#xyz" })
            assertNull(text, ColorUtil.parseColorHolder(text));
        assertFalse(new ColorHolder("#12345").isValid());
        assertFalse(new ColorHolder(0, 0, 2).isValid());
        // An invalid holder still keeps its text and gives it back as its short string.
        assertEquals("#12345", new ColorHolder("#12345").toShortString());
    }

    @Test
    public void rgbaAndHsbaConvert() {
        RGBA rgba = ColorUtil.colorHolderToRgba(new ColorHolder("#80FF0000"));
        assertEquals(new RGBA(255, 0, 0, 128), rgba);
        assertEquals("#80ff0000", ColorUtil.rgbaToColorHolder(rgba).getHexColorString());
        HSBA hsba = new HSBA(rgba);
        assertEquals(0f, hsba.hue, 0.001);
        assertEquals(1f, hsba.saturation, 0.001);
        assertEquals(rgba, new RGBA(hsba));
        assertEquals(new RGB(0, 128, 128), new RGBA(ColorHolder.ColorKind.DarkCyan.toRGB()).getRGB());
        // Fractions scale by 255 and round to the nearest integer: 0.5 gives 128, 0.25 gives 64, 1
        // gives 255 and 0.75 gives 191.
        assertEquals(new RGBA(128, 64, 255, 191), ColorUtil.colorHolderToRgba(new ColorHolder(0.5, 0.25, 1, 0.75)));
        // A round trip through HSBA keeps 191, 128, 64 and 255, written alpha first as bf8040ff.
        assertEquals(new ColorHolder("#bf8040ff"), ColorUtil.hsbaToColorHolder(
                ColorUtil.colorHolderToHsba(new ColorHolder(0.5, 0.25, 1, 0.75))));
        try {
            // Components must lie in 0 to 255; 256 is refused with IllegalArgumentException.
            new RGBA(256, 0, 0, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
