/*
 * Supplies the orbit content's art for data generation: the ground station's blockstate points at
 * a hand-made block model, and the three satellite items get basic item models.
 */
package org.solbenex.create_nuclearindustry.data;

import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;

/** Orbit projects' own blockstates and item models for datagen-owned artwork. */
final class OrbitArtData {
    private OrbitArtData() {}

    static void blockStates(NuclearBlockStateProvider blocks) {
        // getExistingFile needs block/ground_station to exist among the known files, or generation
        // fails.
        blocks.simpleBlock(OrbitRegistry.GROUND_STATION.get(),
                blocks.models().getExistingFile(blocks.modLoc("block/ground_station")));
    }

    static void itemModels(NuclearItemModelProvider items) {
        items.basicItem(OrbitRegistry.EARLY_WARNING_SATELLITE.get());
        items.basicItem(OrbitRegistry.COMMS_SATELLITE.get());
        items.basicItem(OrbitRegistry.INCOMPLETE_SATELLITE.get());
    }
}
