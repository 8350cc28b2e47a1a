package org.solbenex.create_nuclearindustry.civildefense.seismic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * One thing a detector felt, stored as measured at the moment it was recorded.
 *
 * <p>{@code distance} and {@code power} are enough to recompute the ground motion for the
 * comparator without the source still being tracked anywhere.
 */
public record SeismicEvent(double distance, float power, float bearing, long gameTime, boolean dirty) {

    /** Ground motion at the detector for the given falloff. */
    public double groundMotion(double falloff) {
        // Uses the stored distance rather than the live positions, so a moving ship changes
        // nothing after recording.
        return SeismicModel.groundMotion(power, distance, falloff);
    }

    /** The bearing as a localised compass point ("NE"), from north. */
    public MutableComponent compassPoint() {
        return Component.translatable("create_nuclearindustry.compass."
                + SeismicModel.COMPASS[SeismicModel.compassPoint(bearing)]);
    }

    /** Power, distance and compass direction as one line of text. */
    public MutableComponent describe() {
        // Power and distance are rounded to whole numbers for display; e.g. power 12.6 at 140.4
        // blocks shows 13 and 140.
        return Component.translatable("create_nuclearindustry.seismic.event", Integer.valueOf(Math.round(power)),
                Long.valueOf(Math.round(distance)), compassPoint());
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("Distance", distance);
        tag.putFloat("Power", power);
        tag.putFloat("Bearing", bearing);
        tag.putLong("Time", gameTime);
        tag.putBoolean("Dirty", dirty);
        return tag;
    }

    public static SeismicEvent load(CompoundTag tag) {
        // Missing keys read as zero or false, so a partial tag still loads.
        return new SeismicEvent(tag.getDouble("Distance"), tag.getFloat("Power"),
                tag.getFloat("Bearing"), tag.getLong("Time"), tag.getBoolean("Dirty"));
    }
}
