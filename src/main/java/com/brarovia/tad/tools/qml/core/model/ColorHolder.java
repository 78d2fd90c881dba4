/*
 * Holds one colour literal in whichever of three forms it was written, with only that form's
 * fields set and the others null or zero. isValid, equals and hashCode each branch on kind. For
 * hex strings they share argb, which turns short and six-digit spellings into one AARRGGBB number,
 * so different spellings of one colour compare equal.
 */
package com.brarovia.tad.tools.qml.core.model;

import org.eclipse.swt.graphics.RGB;

/**
 * A colour literal in one of three forms: a named colour {@code Color.Red}, a hex string
 * {@code "#AARRGGBB"} (alpha first; 3, 4, 6 or 8 digits) or floats r, g, b, a in 0..1.
 */
public final class ColorHolder {

    public enum Kind {
        COLOR, HEX_COLOR_STRING, FLOAT_COLOR_ARRAY
    }

    /** The named colours of QML's Color. */
    public enum ColorKind {
        /**
         * Each constant packs its colour as 0xRRGGBB with no alpha; DarkCyan 0x008080 is red 0,
         * green 128, blue 128.
         */
        Red(0xff0000), DarkRed(0x800000), Yellow(0xffff00), DarkYellow(0x808000), Green(0x00ff00),
        DarkGreen(0x008000), Cyan(0x00ffff), DarkCyan(0x008080), Blue(0x0000ff), DarkBlue(0x000080),
        Magenta(0xff00ff), DarkMagenta(0x800080), White(0xffffff), LightGray(0xc0c0c0), Gray(0xa0a0a4),
        DarkGray(0x808080), Black(0x000000), Transparent(0x000000);

        private final int rgb;

        ColorKind(int rgb) {
            this.rgb = rgb;
        }

        public RGB toRGB() {
            // Shifts out one byte per channel: for Gray 0xa0a0a4, (rgb >> 16) & 0xff is 160, then
            // 160 and 164.
            return new RGB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
        }
    }

    private final Kind kind;
    private final ColorKind colorKind;
    private final String hexColorString;
    /**
     * Read only for FLOAT_COLOR_ARRAY, where each channel is expected to lie in 0..1.
     */
    private final double r, g, b, a;

    private ColorHolder(Kind kind, ColorKind colorKind, String hex, double r, double g, double b, double a) {
        this.kind = kind;
        this.colorKind = colorKind;
        this.hexColorString = hex;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /** Kept as given, with its '#'; isValid tells whether it is one. */
    public ColorHolder(String hexColorString) {
        this(Kind.HEX_COLOR_STRING, null, hexColorString, 0, 0, 0, 0);
    }

    public ColorHolder(double r, double g, double b, double a) {
        this(Kind.FLOAT_COLOR_ARRAY, null, null, r, g, b, a);
    }

    public ColorHolder(double r, double g, double b) {
        // Alpha defaults to fully opaque.
        this(r, g, b, 1.0);
    }

    public ColorHolder(ColorKind colorKind) {
        this(Kind.COLOR, colorKind, null, 0, 0, 0, 0);
    }

    public Kind getKind() {
        return kind;
    }

    public ColorKind getColorKind() {
        return colorKind;
    }

    public String getHexColorString() {
        return hexColorString;
    }

    public double getFloatColorR() {
        return r;
    }

    public double getFloatColorG() {
        return g;
    }

    public double getFloatColorB() {
        return b;
    }

    public double getFloatColorA() {
        return a;
    }

    public boolean isValid() {
        switch (kind) {
            case COLOR:
                return colorKind != null;
            case HEX_COLOR_STRING:
                return argb() != null;
            default:
                // Every channel, alpha included, must lie in 0..1 inclusive; a NaN fails every
                // comparison and so is invalid.
                return r >= 0 && r <= 1 && g >= 0 && g <= 1 && b >= 0 && b <= 1 && a >= 0 && a <= 1;
        }
    }

    /**
     * The hex colour as AARRGGBB, or null when the string is not 3, 4, 6 or 8 hex digits after an
     * optional '#'.
     */
    private Long argb() {
        if (hexColorString == null)
            return null;
        String hex = hexColorString.startsWith("#") ? hexColorString.substring(1) : hexColorString;
        if (!hex.matches("[0-9a-fA-F]{3,4}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8}"))
            return null;
        // Short forms double each digit, so abc becomes aabbcc and 8abc becomes 88aabbcc.
        if (hex.length() <= 4) {
            StringBuilder sb = new StringBuilder();
            for (char c : hex.toCharArray())
                sb.append(c).append(c);
            hex = sb.toString();
        }
        // Six digits get an opaque ff alpha, so #abc ends up as ffaabbcc.
        if (hex.length() == 6)
            hex = "ff" + hex;
        // Returned as a Long because 0xffaabbcc is above Integer.MAX_VALUE and would not fit a
        // positive int.
        return Long.parseLong(hex, 16);
    }

    /** The text that ColorUtil.parseColorHolder reads back: the hex, "r,g,b,a" or the name. */
    public String toShortString() {
        switch (kind) {
            case COLOR:
                // String.valueOf prints null for a missing colour kind or hex string instead of
                // throwing.
                return String.valueOf(colorKind);
            case HEX_COLOR_STRING:
                return String.valueOf(hexColorString);
            default:
                // The float form prints Java doubles, such as 1.0,0.5,0.0,1.0.
                return r + "," + g + "," + b + "," + a;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ColorHolder))
            return false;
        ColorHolder that = (ColorHolder) obj;
        // Different kinds never compare equal, even when they denote one colour, such as Color.Red
        // and #ff0000.
        if (kind != that.kind)
            return false;
        switch (kind) {
            case COLOR:
                return colorKind == that.colorKind;
            case HEX_COLOR_STRING:
                // Two spellings of one colour, such as #abc and #FFAABBCC, are equal.
                Long mine = argb(), theirs = that.argb();
                // Strings that are not valid hex are compared as text and never equal a valid one.
                return mine != null ? mine.equals(theirs)
                        : theirs == null && String.valueOf(hexColorString).equals(String.valueOf(that.hexColorString));
            default:
                return r == that.r && g == that.g && b == that.b && a == that.a;
        }
    }

    @Override
    public int hashCode() {
        switch (kind) {
            case COLOR:
                return String.valueOf(colorKind).hashCode();
            case HEX_COLOR_STRING:
                Long argb = argb();
                // Hashes the normalised number, so spellings that equals treats as one colour,
                // like #abc and #FFAABBCC, hash alike.
                return argb != null ? argb.hashCode() : String.valueOf(hexColorString).hashCode();
            default:
                // Multiplication binds before ^, so each channel's hash is scaled first and then
                // xored.
                return Double.hashCode(r) ^ Double.hashCode(g) * 7 ^ Double.hashCode(b) * 31 ^ Double.hashCode(a) * 131;
        }
    }

    @Override
    public String toString() {
        return "ColorHolder " + kind + " " + toShortString();
    }
}
