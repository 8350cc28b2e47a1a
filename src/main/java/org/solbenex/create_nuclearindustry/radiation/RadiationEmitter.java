package org.solbenex.create_nuclearindustry.radiation;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A radiation source that can be filed in {@link RadiationEmitters}. Register it when it gets a level
 * and unregister it when it is removed; {@link RadiationEmitters#near} then finds it without a full walk.
 */
public interface RadiationEmitter {
    /** The level the source sits in. */
    Level getLevel();

    /**
     * Removed emitters are skipped by queries and pruned on the next reindex.
     */
    boolean isRemoved();

    /**
     * The point radiation is measured from, in world space. The source is filed under the chunk
     * column this point lies in.
     */
    Vec3 radiationOrigin();

    /**
     * Current strength of the source; 0 or less means it contributes nothing.
     */
    double radiationStrength();

    /**
     * Box associated with this emitter for radiation handling, or null for none.
     */
    @Nullable
    default BoundingBox radiationIgnoreBox() {
        // By default an emitter has no such box.
        return null;
    }
}
