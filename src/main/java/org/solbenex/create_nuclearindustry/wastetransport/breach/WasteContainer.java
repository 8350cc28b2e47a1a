package org.solbenex.create_nuclearindustry.wastetransport.breach;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.solbenex.create_nuclearindustry.maintenance.MaintenanceKitItem;

/**
 * Common contract for waste containers placed in the world.
 *
 * <p>The spill model lives here (decided once, for every container); each body only provides its
 * activity, how to mark and lose its contents.</p>
 */
public interface WasteContainer {

    /** Total activity held, regardless of damage. */
    double bareActivity();

    /** Accumulated mechanical damage; 0 = intact. */
    float breachDamage();

    /** Whether it is open. */
    default boolean isBreached() {
        return breachDamage() > 0f;
    }

    /**
     * Marks the container as breached.
     *
     * @return {@code true} only if this call caused the break.
     */
    boolean markBreached();

    /** Loses part of the content at a break. Empty by default. */
    default void loseSpilledContents() {
    }

    /**
     * Breaches the container and spills its activity at {@code where}. Returns {@code true} only if
     * this call caused the break, so the spill happens once.
     */
    default boolean breach(ServerLevel level, BlockPos where) {
        // Read before the break, since losing contents may reduce what is held.
        double activity = bareActivity();
        // A container already broken returns false here, so repeated blasts never spill twice.
        if (!markBreached()) {
            return false;
        }
        loseSpilledContents();
        BreachEffects.spill(level, where, activity);
        return true;
    }

    /**
     * Repairs the container.
     *
     * @return the outcome of the repair.
     */
    MaintenanceKitItem.Outcome repair(double efficiency);
}
