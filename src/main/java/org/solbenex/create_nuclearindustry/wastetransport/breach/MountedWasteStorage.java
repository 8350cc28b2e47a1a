package org.solbenex.create_nuclearindustry.wastetransport.breach;

import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorage;
import com.simibubi.create.api.contraption.storage.item.MountedItemStorage;
import com.simibubi.create.content.contraptions.MountedStorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract for waste storages mounted on a contraption, so that they can be breached while it
 * moves and found from the storage manager.
 */
public interface MountedWasteStorage {

    /** Whole activity carried, whatever the cylinder's state is. */
    double activity();

    /** Accumulated mechanical damage, from 0 (intact cylinder) upwards. */
    float breachDamage();

    /** Whether the cylinder has been opened. */
    default boolean isBreached() {
        // Any positive damage counts as open; repair back to exactly 0 closes it again.
        return breachDamage() > 0f;
    }

    /**
     * Marks the cylinder as breached.
     *
     * @return {@code true} only if this call caused the break.
     */
    boolean markBreached();

    /** Loses part of the content on breaking (if applicable). */
    default void loseSpilledContents(double fraction) {
    }

    /** Lets out part of the content of a cylinder already opened while it moves, in millibuckets. */
    default void leak(int millibuckets) {
    }

    /** All the waste storages carried by a manager, items and fluids. */
    static List<MountedWasteStorage> of(MountedStorageManager manager) {
        // Item storages are gathered first, then fluid ones.
        List<MountedWasteStorage> found = new ArrayList<>();
        try {
            for (MountedItemStorage storage : manager.getAllItemStorages().values()) {
                if (storage instanceof MountedWasteStorage waste) {
                    found.add(waste);
                }
            }
            for (MountedFluidStorage storage : manager.getFluids().storages.values()) {
                if (storage instanceof MountedWasteStorage waste) {
                    found.add(waste);
                }
            }
        } catch (IllegalStateException ignored) {
            // Storages not available yet: whatever has been gathered is returned.
        }
        return found;
    }
}
