package org.solbenex.create_nuclearindustry.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The pressurized plant: primary loop with its pressurizer, the steam generator, the containment. */
class PressurizedPlantTest {

    private static IFluidHandler port(BlockPos pos, Direction side) {
        return NuclearTestHost.level().getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
    }

    @Test
    void primaryCoolantUnderAPressurizerRunsPressurized() throws Exception {
        BlockPos origin = NuclearTestHost.area(24);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        BlockPos base = origin.offset(3, 5, 1);
        level.setBlock(base, PwrRegistry.PRESSURIZER_HEATER_PORT.get().defaultBlockState(), 3);
        for (int i = 1; i < 4; i++) level.setBlock(base.above(i), PwrRegistry.PRESSURIZER.get().defaultBlockState(), 3);
        level.setBlock(base.above(4), PwrRegistry.RELIEF_VALVE.get().defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        assertTrue(r.hasPressurizer(), "the pressurizer on the lid is part of the reactor");
        assertEquals(14_000, port(FissionTestBuilder.coolantPortAt(origin), Direction.WEST).fill(
                new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE));
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 20.0);
        NuclearTestHost.tick(100);
        assertTrue(r.isPrimaryLoopActive(), "the loop runs pressurized");
        assertTrue(r.plantReadings().pressure() > 100.0F, "under pressure, got " + r.plantReadings().pressure());
        assertTrue(NuclearFluidHelper.isHotPrimary(port(FissionTestBuilder.steamPortAt(origin), Direction.EAST)
                .drain(10, IFluidHandler.FluidAction.SIMULATE)), "the output port gives hot primary, not steam");
    }

    @Test
    void withoutAPressurizerPrimaryCoolantIsRefusedButWaterTaken() throws Exception {
        BlockPos origin = NuclearTestHost.area(25);
        FissionReactorTest.spawn(origin, false);
        NuclearTestHost.tick(25);
        IFluidHandler cold = port(FissionTestBuilder.coolantPortAt(origin), Direction.WEST);
        assertEquals(0, cold.fill(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 1000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(1000, cold.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
    }

    @Test
    void steamGeneratorBoilsFeedwaterWithHotPrimary() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(26);
        StructurePreset.Spawned s = StructurePreset.STEAM_GENERATOR.spawn(level, origin, false);
        assertTrue(StructurePreset.formed(level, s.controller()), "the steam generator forms");
        BlockPos feet = origin.offset(1, 0, 1);
        NuclearTestHost.tick(5);
        assertEquals(8000, port(feet.offset(-1, 2, 0), Direction.UP).fill(
                new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), 8000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(16000, port(feet.offset(1, 1, 0), Direction.UP).fill(
                new FluidStack(Fluids.WATER, 16000), IFluidHandler.FluidAction.EXECUTE));
        NuclearTestHost.tick(60);
        var sg = (SteamGeneratorControllerBlockEntity) level.getBlockEntity(s.controller());
        assertTrue(sg.getTotalSteam() > 100, "it makes steam, made " + sg.getTotalSteam());
        assertTrue(NuclearFluidHelper.isSteam(port(feet.offset(0, 3, 0), Direction.UP)
                .drain(100, IFluidHandler.FluidAction.SIMULATE)), "steam comes out of the steam port");
    }

    @Test
    void spawnedContainmentSealsAndAHoleUnsealsIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(27);
        StructurePreset.Spawned s = StructurePreset.CONTAINMENT.spawn(level, origin, false);
        NuclearTestHost.tick(60);
        assertTrue(StructurePreset.formed(level, s.controller()), "the concrete room seals");
        var box = s.bounds();
        level.setBlock(new BlockPos((box.minX() + box.maxX()) / 2, (box.minY() + box.maxY()) / 2, box.minZ()),
                net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(60);
        assertFalse(StructurePreset.formed(level, s.controller()), "a hole in the wall unseals it");
    }
}
