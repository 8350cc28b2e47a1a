/*
 * Stateless helpers for the link code: allowed filters single keystrokes, sanitize normalises
 * whole strings, and complete tells whether a code can be used.
 */
package org.solbenex.create_nuclearindustry.controlroom.link;

/**
 * The four-character address of the advanced link (and of the devices
 * that share its code networks): capital letters and digits only.
 * Sanitising is idempotent, so a text box may feed its own output back.
 */
public final class LinkCode {

    /** Characters a complete code has. */
    private static final int LENGTH = 4;

    private LinkCode() {
    }

    /**
     * Whether {@code c} may be typed into a code box; lower-case letters
     * are accepted because typing is upper-cased afterwards.
     */
    public static boolean allowed(char c) {
        // Only ASCII ranges are accepted, so accented letters and non-ASCII digits are refused.
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
    }

    /** Upper-cases {@code raw}, drops anything but A-Z and 0-9 and cuts it to four characters. */
    public static String sanitize(String raw) {
        StringBuilder out = new StringBuilder(LENGTH);
        // The loop stops once four characters are kept. For example, "ab-12x" becomes A and B,
        // drops "-", keeps 1 and 2, and never reads x, giving "AB12".
        for (int i = 0; i < raw.length() && out.length() < LENGTH; i++) {
            char c = Character.toUpperCase(raw.charAt(i));
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
                out.append(c);
        }
        return out.toString();
    }

    /** True for a code of exactly four valid characters; an empty or half-typed code is not. */
    public static boolean complete(String code) {
        // A string that sanitize changes is not complete. For example, "ab12" sanitises to "AB12",
        // which differs, so the answer is false.
        return code.length() == LENGTH && sanitize(code).equals(code);
    }
}
