/*
 * Tests for the plasma tier of the turbine as the FUSION_TURBINE structure preset builds it. They
 * check that it forms at that tier, that every fluid port reports itself as a plasma steam port,
 * that fed plasma steam makes it turn, and that a Display Link finds the turbine source on its
 * controller.
 */
package org.solbenex.create_nuclearindustry.fusion;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionPlasmaTurbineBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionTurbineFluidPortBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

import static org.junit.jupiter.api.Assertions.*;

/** The plasma tier of the turbine, as `/nuclear spawn fusion_turbine` builds it, expanding the tokamak's plasma steam. */
class PlasmaTurbineTest {

    @Test
    void aSpawnedPlasmaTurbineFormsAndExpandsPlasmaSteam() {
        ServerLevel level = NuclearTestHost.level();
        // spawned.controller() gives the controller position, which both the turbine lookup and
        // the display source check use.
        var spawned = StructurePreset.FUSION_TURBINE.spawn(level, NuclearTestHost.area(161), false);
        // Five ticks let the multiblock validate before its structure is read.
        NuclearTestHost.tick(5);
        FusionPlasmaTurbineBlockEntity turbine = (FusionPlasmaTurbineBlockEntity) level.getBlockEntity(spawned.controller());
        assertTrue(turbine.getStructure().isPresent(), "the plasma turbine forms: " + turbine.getValidationMessage());
        assertEquals(TurbineTier.PLASMA, turbine.tier());
        // Ports are stored as packed long positions; BlockPos.of unpacks each one, and only the
        // fluid port block entities are kept.
        var ports = turbine.getStructure().get().ports.longStream().mapToObj(p -> level.getBlockEntity(BlockPos.of(p)))
                .filter(be -> be instanceof FusionTurbineFluidPortBlockEntity).map(be -> (FusionTurbineFluidPortBlockEntity) be).toList();
        // The non-empty check matters, because allMatch on an empty list would pass with no ports
        // found.
        assertTrue(!ports.isEmpty() && ports.stream().allMatch(port -> NuclearTestHost.goggles(port).get(0).getString().equals("Plasma steam Turbine Port")),
                "its ports are plasma steam ports");
        for (int t = 0; t < 20; t++) {
            // 1000 mB of plasma steam goes in before each of the 20 ticks, so the turbine never
            // runs short while it speeds up.
            turbine.fillSteam(new FluidStack(AllNuclearFluids.PLASMA_STEAM.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        assertTrue(turbine.getCurrentUse() > 0, "plasma steam drives it: " + turbine.getCurrentUse());
    }

    @Test
    void aDisplayLinkOnThePlasmaTurbineControllerFindsTheTurbineSource() {
        ServerLevel level = NuclearTestHost.level();
        var spawned = StructurePreset.FUSION_TURBINE.spawn(level, NuclearTestHost.area(5208), false);
        // No ticks are needed: the source list comes from the controller's block and position as
        // soon as the preset is placed.
        assertTrue(DisplaySource.getAll(level, spawned.controller()).contains(AllNuclearDisplaySources.TURBINE.get()),
                "the plasma turbine's controller is a Display Link source");
    }
}
