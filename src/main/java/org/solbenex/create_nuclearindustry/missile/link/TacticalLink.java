/*
 * Records the linker's stored endpoint as a dimension-qualified position plus the kind of block
 * found there. It carries a name-keyed codec for saved item data and an ordinal-keyed stream codec
 * for network sync.
 */
package org.solbenex.create_nuclearindustry.missile.link;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * An endpoint stored by the Tactical Linker item: a position and the kind of block there.
 */
public record TacticalLink(GlobalPos target, Kind kind) {

    public enum Kind implements StringRepresentable {
        RADAR, LAUNCH_CONTROLLER, INTERCEPTOR_BATTERY, GROUND_STATION;

        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        @Override
        public String getSerializedName() {
            // Lowercase name feeds Kind.CODEC and the linker tooltip's translation key, e.g.
            // INTERCEPTOR_BATTERY becomes "interceptor_battery"; renaming a constant breaks both.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final Codec<TacticalLink> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            GlobalPos.CODEC.fieldOf("target").forGetter(TacticalLink::target),
            Kind.CODEC.fieldOf("kind").forGetter(TacticalLink::kind)
    ).apply(instance, TacticalLink::new));

    /**
     * Kinds travel as ordinals, so reordering constants changes decoding; an out-of-range id wraps
     * by floorMod, e.g. 5 with four kinds yields LAUNCH_CONTROLLER.
     */
    public static final StreamCodec<ByteBuf, TacticalLink> STREAM_CODEC = StreamCodec.composite(
            GlobalPos.STREAM_CODEC, TacticalLink::target,
            ByteBufCodecs.idMapper(i -> Kind.values()[Math.floorMod(i, Kind.values().length)], Kind::ordinal), TacticalLink::kind,
            TacticalLink::new
    );
}
