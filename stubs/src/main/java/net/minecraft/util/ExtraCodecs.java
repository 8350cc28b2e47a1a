// Stand-in for the host: Minecraft's ExtraCodecs (more codecs).
package net.minecraft.util;

import com.mojang.serialization.Codec;

public final class ExtraCodecs {
    public static final Codec<Integer> NON_NEGATIVE_INT = Codec.intRange(0, Integer.MAX_VALUE);

    private ExtraCodecs() {
    }
}
