package org.solbenex.create_nuclearindustry.multiblock;

import java.util.Arrays;

import net.minecraft.network.chat.Component;

/**
 * Encoded translation messages: a key plus its arguments packed into one string, so a message
 * can be stored and passed around as plain data and turned into a {@link Component} only where
 * it is consumed.
 */
public final class MultiblockText {

    private static final String MOD_KEY_PREFIX = "create_nuclearindustry.";

    private MultiblockText() {}

    /**
     * Encodes key + arguments into a single string.
     *
     * <p>The format is {@code "key|arg0|arg1..."}.
     */
    public static String message(String key, Object... args) {
        // Arguments are written with their string form, so they come back from text as strings.
        StringBuilder out = new StringBuilder(key);
        for (Object arg : args) {
            out.append('|').append(arg);
        }
        return out.toString();
    }

    /** The key part of an encoded message: everything before the first {@code '|'}. */
    public static String key(String encoded) {
        int bar = encoded.indexOf('|');
        return bar < 0 ? encoded : encoded.substring(0, bar);
    }

    /**
     * Whether a key names a translation of this mod: it starts with the mod's prefix, or it
     * contains no space and has the prefix after a {@code '.'}.
     */
    private static boolean isModKey(String key) {
        // The second branch accepts keys that carry the prefix after some leading segment, such as
        // a namespaced key.
        return key.startsWith(MOD_KEY_PREFIX)
                || (key.indexOf(' ') < 0 && key.contains("." + MOD_KEY_PREFIX));
    }

    /**
     * Rebuilds the {@code Component}.
     *
     * <p>A message with one of this mod's keys becomes a translatable component with the
     * segments after the key as arguments; anything else becomes a literal. A {@code null} or
     * empty message becomes an empty component.
     */
    public static Component text(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return Component.empty();
        }
        // Only the key part is tested, so a literal message containing a bar is kept whole.
        if (!isModKey(key(encoded))) {
            return Component.literal(encoded);
        }
        // An argument containing a bar splits into extra arguments; split also drops trailing
        // empty segments.
        String[] parts = encoded.split("\\|");
        return Component.translatable(parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
    }
}
