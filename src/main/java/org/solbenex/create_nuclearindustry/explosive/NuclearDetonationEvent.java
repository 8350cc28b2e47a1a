package org.solbenex.create_nuclearindustry.explosive;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;

import org.solbenex.create_nuclearindustry.explosive.blast.DetonationStyle;

/**
 * Fired on the NeoForge event bus whenever a nuclear warhead detonates.
 *
 * <p>This is the explosive module's integration point with other mods. A consumer
 * listens to it to react to a detonation without depending on this module's internals.</p>
 *
 * @see org.solbenex.create_nuclearindustry.explosive.NuclearDetonation#detonate(net.minecraft.server.level.ServerLevel, net.minecraft.world.phys.Vec3, float, int, float, float)
 */
public class NuclearDetonationEvent extends Event {
    private final ServerLevel level;
    private final Vec3 center;
    private final float power;
    private final int radius;
    private final DetonationStyle style;

    /**
     * The center is the world position after ship mapping, not the coordinates local to the ship.
     */
    public NuclearDetonationEvent(ServerLevel level, Vec3 center, float power, int radius, DetonationStyle style) {
        this.level = level;
        this.center = center;
        this.power = power;
        // For nuclear bursts this is the horizontal blast radius; for dirty bombs it is the
        // fallout radius.
        this.radius = radius;
        this.style = style;
    }

    /**
     * Maps {@code dirty} to {@link DetonationStyle#DIRTY}, otherwise {@link DetonationStyle#FISSION}.
     */
    public NuclearDetonationEvent(ServerLevel level, Vec3 center, float power, int radius, boolean dirty) {
        // This constructor can never produce THERMONUCLEAR; use the style constructor for that.
        this(level, center, power, radius, dirty ? DetonationStyle.DIRTY : DetonationStyle.FISSION);
    }

    /**
     * @return the level where the warhead detonated
     */
    public ServerLevel getLevel() {
        return level;
    }

    /**
     * @return the world impact position (x, y, z)
     */
    public Vec3 getCenter() {
        return center;
    }

    /**
     * @return the blast power of the detonation
     */
    public float getPower() {
        return power;
    }

    /**
     * @return the blast radius of the detonation
     */
    public int getRadius() {
        return radius;
    }

    /**
     * @return {@code true} if this was a salted (dirty bomb) detonation
     */
    public boolean isDirty() {
        // Only DIRTY style counts here; a fission burst with salting still reports false.
        return style == DetonationStyle.DIRTY;
    }

    /**
     * @return {@code true} if this was a thermonuclear detonation
     */
    public boolean isThermonuclear() {
        return style == DetonationStyle.THERMONUCLEAR;
    }

    /** @return which kind of weapon went off. */
    public DetonationStyle getStyle() {
        return style;
    }
}
