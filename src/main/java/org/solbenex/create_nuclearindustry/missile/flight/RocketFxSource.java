package org.solbenex.create_nuclearindustry.missile.flight;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Interpolated pose of a live flight. */
public interface RocketFxSource {
    /** World position at this frame. */
    Vec3 fxPosition(float partialTick);

    /** The rocket's nose direction, body-to-world. */
    Quaternionf fxAttitude(float partialTick);

    /**
     * Which stage of the shape the flight is currently on.
     */
    RocketShape.Stage fxStage();

    boolean fxBurning();
}
