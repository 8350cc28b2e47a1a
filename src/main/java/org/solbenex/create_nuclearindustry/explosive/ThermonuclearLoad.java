package org.solbenex.create_nuclearindustry.explosive;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Material fitted to a thermonuclear warhead: one primary and the stage stacking.
 *
 * <p>Immutable, with codecs for saving and for the network.
 *
 * @param primary   which fissile material ignites the secondary
 * @param secondary secondary stages stacked, 0 to {@link ThermonuclearStats#SECONDARY_FULL}
 * @param tamper    tamper jackets around the stack, 0 to {@link ThermonuclearStats#TAMPER_FULL}
 */
public record ThermonuclearLoad(ThermonuclearStats.Primary primary, int secondary, int tamper) {

    /** No primary and no stages. */
    public static final ThermonuclearLoad EMPTY =
            new ThermonuclearLoad(ThermonuclearStats.Primary.NONE, 0, 0);

    /**
     * Stage counts assumed for a load read from a tag with no recorded contents.
     */
    public static final int SHELL_SECONDARY = 4;
    public static final int SHELL_TAMPER = 2;

    /** What a load with no recorded contents is assumed to carry. */
    public static final ThermonuclearLoad SHELL_FULL =
            new ThermonuclearLoad(ThermonuclearStats.Primary.PLUTONIUM, SHELL_SECONDARY, SHELL_TAMPER);

    /**
     * The primary is stored by ordinal, so reordering the Primary constants changes what saved and
     * sent loads decode to.
     */
    private static final Codec<ThermonuclearStats.Primary> PRIMARY_CODEC =
            Codec.INT.xmap(ThermonuclearStats.Primary::byId, ThermonuclearStats.Primary::ordinal);

    /**
     * Secondary and tamper are not clamped on decode; ThermonuclearStats.of clamps them when yield
     * is worked out.
     */
    public static final Codec<ThermonuclearLoad> CODEC = RecordCodecBuilder.create(i -> i.group(
            PRIMARY_CODEC.fieldOf("primary").forGetter(ThermonuclearLoad::primary),
            Codec.INT.fieldOf("secondary").forGetter(ThermonuclearLoad::secondary),
            Codec.INT.fieldOf("tamper").forGetter(ThermonuclearLoad::tamper)
    ).apply(i, ThermonuclearLoad::new));

    public static final StreamCodec<ByteBuf, ThermonuclearLoad> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.map(ThermonuclearStats.Primary::byId, ThermonuclearStats.Primary::ordinal),
            ThermonuclearLoad::primary,
            ByteBufCodecs.VAR_INT, ThermonuclearLoad::secondary,
            ByteBufCodecs.VAR_INT, ThermonuclearLoad::tamper,
            ThermonuclearLoad::new);

    /** What this load yields; with thermonuclear warheads off, the primary's fizzle. */
    public ThermonuclearStats.Result stats(ThermonuclearStats.Caps caps) {
        return ThermonuclearStats.of(primary, ExplosiveConfig.thermonuclearEnabled ? secondary : 0, tamper, caps);
    }

    // --- NBT ------------------------------------------------------------------------------

    public void write(CompoundTag tag) {
        tag.putInt("Primary", primary.ordinal());
        tag.putInt("Secondary", secondary);
        tag.putInt("Tamper", tamper);
    }

    /**
     * Read a load, assuming {@link #SHELL_FULL} when the tag records none.
     */
    public static ThermonuclearLoad read(CompoundTag tag) {
        // A tag without a primary gives the full shell load, not an empty one.
        if (!tag.contains("Primary")) return SHELL_FULL;
        return new ThermonuclearLoad(
                ThermonuclearStats.Primary.byId(tag.getInt("Primary")),
                tag.getInt("Secondary"),
                tag.getInt("Tamper"));
    }
}
