package org.solbenex.create_nuclearindustry.radiation;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterRegistry;

/**
 * Ways to reduce radiation exposure.
 */
public final class ExposureModifiers {

    private ExposureModifiers() {
    }

    /**
     * Fraction of exposure that gets through a Civil Defense shelter enclosing the
     * given body position.
     */
    public static double shelter(Level level, Vec3 body) {
        // 1.0 would mean no protection, lower values less exposure; the factor comes entirely from
        // the shelter registry.
        return ShelterRegistry.doseFactor(level, body);
    }
}
