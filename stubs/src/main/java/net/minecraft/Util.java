// Stand-in for the host: Minecraft's Util (clock and small helpers).
package net.minecraft;

import net.minecraft.resources.ResourceLocation;

public final class Util {
    public static final long NANOS_PER_MILLI = 1_000_000L;

    private Util() {
    }

    public static long getMillis() {
        return getNanos() / NANOS_PER_MILLI;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    /** The translation key of a registered thing: "type.namespace.path", with the path's '/' as '.'. */
    public static String makeDescriptionId(String type, ResourceLocation id) {
        return type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
