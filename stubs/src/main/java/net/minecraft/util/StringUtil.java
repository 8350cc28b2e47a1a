// Stand-in for the host: Minecraft's StringUtil (text helpers).
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {
    }

    /** Drops the characters that chat does not allow (control characters and the section sign). */
    public static String filterText(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray())
            if (c != '\u00a7' && c >= ' ' && c != 127) out.append(c);
        return out.toString();
    }
}
