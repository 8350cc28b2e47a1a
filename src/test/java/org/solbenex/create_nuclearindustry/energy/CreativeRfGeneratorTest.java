/*
 * Places the creative RF generator in the test level and probes it through the block energy
 * capability that a cable would query on its west face.
 */
package org.solbenex.create_nuclearindustry.energy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The creative RF generator is an endless source that takes nothing in. */
class CreativeRfGeneratorTest {

    @Test
    void cablesDrawEndlessEnergyAndCanPutNoneIn() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(14);
        // Flag 3 updates neighbours and sends the change to clients, as a normal placement would.
        level.setBlock(pos, EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.WEST);
        assertNotNull(energy, "cables reach it");
        assertTrue(energy.canExtract() && !energy.canReceive(), "out, never in");
        // simulate=false makes this a real draw, and the full 1,000,000 asked for is granted.
        assertEquals(1_000_000, energy.extractEnergy(1_000_000, false));
        // A second full draw of the same size also succeeds, so the store does not run down
        // between calls.
        assertEquals(1_000_000, energy.extractEnergy(1_000_000, false), "it never runs dry");
        // receiveEnergy returns the amount accepted, so 0 means all 500 offered are turned away.
        assertEquals(0, energy.receiveEnergy(500, false));
    }
}
