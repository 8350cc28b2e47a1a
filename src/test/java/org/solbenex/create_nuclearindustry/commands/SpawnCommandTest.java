/*
 * Runs /nuclear spawn at the console for every StructurePreset, each at its own loaded area
 * indexed from 405 by position in values(). The command must return 1 for each preset, except the
 * containment, which is checked after ticking by scanning its bounds for any formed block. A
 * second test spawns a fuelled reactor and reads its fuel and coolant back from the controller
 * block entity.
 */
package org.solbenex.create_nuclearindustry.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

import static org.junit.jupiter.api.Assertions.*;
import static org.solbenex.create_nuclearindustry.NuclearTestHost.at;

/** /nuclear spawn builds every preset formed, and a fuelled reactor loaded and filled. */
class SpawnCommandTest {

    @Test
    void everyPresetSpawnsFormed() throws CommandSyntaxException {
        StructurePreset[] presets = StructurePreset.values();
        for (int i = 0; i < presets.length; i++) {
            // Each preset gets its own loaded area, numbered by its index, so the structures do
            // not overlap.
            BlockPos origin = NuclearTestHost.loadedArea(405 + i);
            int result = NuclearTestHost.command("nuclear spawn " + presets[i].id() + " " + at(origin));
            // The command's result for the containment is not checked, because it is not expected
            // to form at spawn.
            if (presets[i] != StructurePreset.CONTAINMENT) {
                assertEquals(1, result, presets[i].id() + " forms where it is spawned");
            }
        }
        // The containment is not asked to form: its monitor finds the room sealed within a few seconds.
        NuclearTestHost.tick(60);
        ServerLevel level = NuclearTestHost.level();
        // values() lists presets in ordinal order, so 405 plus the ordinal finds the same area
        // used in the loop above.
        BlockPos origin = NuclearTestHost.loadedArea(405 + StructurePreset.CONTAINMENT.ordinal());
        // The preset's bounds are relative to its origin and are moved to where it was spawned.
        var box = StructurePreset.CONTAINMENT.bounds().moved(origin.getX(), origin.getY(), origin.getZ());
        boolean sealed = false;
        for (BlockPos p : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            // One formed block anywhere in the box is enough to count as sealed.
            sealed |= StructurePreset.formed(level, p);
        }
        assertTrue(sealed, "the containment seals");
    }

    @Test
    void fuelledReactorCarriesFuelAndAFullTank() throws CommandSyntaxException {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.loadedArea(420);
        // The fuelled option must still make the command return 1, just like a plain spawn.
        assertEquals(1, NuclearTestHost.command("nuclear spawn reactor " + at(origin) + " fuelled"));
        // controllerAt gives the controller's position relative to the spawn origin, and the block
        // entity there is cast to ReactorBlockEntity.
        ReactorBlockEntity reactor = (ReactorBlockEntity) level.getBlockEntity(FissionTestBuilder.controllerAt(origin));
        assertTrue(reactor.getFuelRemaining() > 0, "six assemblies loaded");
        // The tank is full only if the coolant amount equals the full capacity.
        assertEquals(reactor.getTankCapacity(), reactor.getCoolantAmount(), "the tank is full of water");
    }
}
