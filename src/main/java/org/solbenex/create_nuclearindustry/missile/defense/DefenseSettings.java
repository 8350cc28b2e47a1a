package org.solbenex.create_nuclearindustry.missile.defense;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The behaviour a station is left on: whether it engages threats on its own, how it fires, and what it
 * looks at.
 */
public record DefenseSettings(boolean auto, Doctrine doctrine, int zoneX, int zoneZ, int zoneRadius) {

    /**
     * Radius is clamped to 0 through 20000 on every construction, including network decode and
     * loading, so stored values can exceed it only before they pass through here.
     */
    public DefenseSettings {
        zoneRadius = Math.max(0, Math.min(20000, zoneRadius));
    }

    /** A station's settings before anyone changes them: not automatic, zone centred on it with no radius. */
    public static DefenseSettings defaults(BlockPos pos) {
        return new DefenseSettings(false, Doctrine.SHOOT_LOOK_SHOOT, pos.getX(), pos.getZ(), 0);
    }

    public DefenseSettings withAuto(boolean auto) {
        return new DefenseSettings(auto, doctrine, zoneX, zoneZ, zoneRadius);
    }

    public DefenseSettings withDoctrine(Doctrine doctrine) {
        return new DefenseSettings(auto, doctrine, zoneX, zoneZ, zoneRadius);
    }

    public DefenseSettings withZone(int x, int z, int radius) {
        return new DefenseSettings(auto, doctrine, x, z, radius);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Auto", auto);
        // Stored by lower-case name rather than ordinal, so reordering Doctrine keeps saves
        // readable.
        tag.putString("Doctrine", doctrine.name().toLowerCase(Locale.ROOT));
        tag.putInt("ZoneX", zoneX);
        tag.putInt("ZoneZ", zoneZ);
        tag.putInt("ZoneRadius", zoneRadius);
        return tag;
    }

    /** Reads what {@link #save} wrote; a tag without a doctrine gives back the fallback. */
    public static DefenseSettings load(CompoundTag tag, DefenseSettings fallback) {
        // Only Doctrine is checked; a tag that has it but lacks another key reads that value as
        // false or 0.
        if (!tag.contains("Doctrine")) {
            return fallback;
        }
        return new DefenseSettings(tag.getBoolean("Auto"),
                Doctrine.byName(tag.getString("Doctrine")),
                tag.getInt("ZoneX"), tag.getInt("ZoneZ"), tag.getInt("ZoneRadius"));
    }

    /**
     * Sent by ordinal, so both sides must share the same Doctrine order; an unknown ordinal
     * decodes as SHOOT_LOOK_SHOOT.
     */
    public static final StreamCodec<ByteBuf, DefenseSettings> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, DefenseSettings::auto,
            ByteBufCodecs.VAR_INT.map(Doctrine::byOrdinal, Enum::ordinal), DefenseSettings::doctrine,
            ByteBufCodecs.VAR_INT, DefenseSettings::zoneX,
            ByteBufCodecs.VAR_INT, DefenseSettings::zoneZ,
            ByteBufCodecs.VAR_INT, DefenseSettings::zoneRadius,
            DefenseSettings::new);
}
