package org.solbenex.create_nuclearindustry.propulsion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterAnnihilation;
import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceKitItem;
import org.solbenex.create_nuclearindustry.propulsion.block.RocketNozzleBlock;
import org.solbenex.create_nuclearindustry.propulsion.blockentity.AntimatterEngineBlockEntity;
import org.solbenex.create_nuclearindustry.propulsion.blockentity.ThermalEngineBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rocket engines on a stand: the controller, segments along the exhaust, a nozzle at the end. */
class RocketEngineTest {

    private static void line(BlockPos controller, BlockState engine, BlockState segment, BlockState nozzle, int segments) {
        ServerLevel level = NuclearTestHost.level();
        level.setBlock(controller, engine.setValue(BlockStateProperties.FACING, Direction.WEST), 3);
        for (int i = 1; i <= segments; i++)
            level.setBlock(controller.west(i), segment.setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 3);
        level.setBlock(controller.west(segments + 1), nozzle.setValue(BlockStateProperties.FACING, Direction.WEST), 3);
    }

    private static ThermalEngineBlockEntity thermal(int slot, int hotPrimary) {
        NuclearTestHost.level();
        BlockPos c = NuclearTestHost.area(slot).above(6);
        line(c, PropulsionRegistry.THERMAL_ENGINE.get().defaultBlockState(),
                PropulsionRegistry.THERMAL_EXCHANGER.get().defaultBlockState(),
                PropulsionRegistry.THERMAL_NOZZLE.get().defaultBlockState(), 2);
        ThermalEngineBlockEntity engine = (ThermalEngineBlockEntity) NuclearTestHost.level().getBlockEntity(c);
        engine.fluids().fill(new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), hotPrimary), IFluidHandler.FluidAction.EXECUTE);
        engine.fluids().fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.level().setBlock(c.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(30);
        return engine;
    }

    @Test
    void aThermalEngineOnHotCoolantGivesThrustAndStopsWithoutSignal() {
        ThermalEngineBlockEntity engine = thermal(220, 4000);
        BlockPos c = engine.getBlockPos();
        assertTrue(engine.isFormed() && engine.segments() == 2, "forms with 2 segments: " + engine.segments());
        assertTrue(engine.thrust() > 0, "it fires");
        assertTrue(engine.propellantTank().getFluidAmount() < 4000 && engine.coldTank().getFluidAmount() > 0,
                "burning propellant and handing the primary back cold");
        assertTrue(NuclearTestHost.level().getBlockState(c.west(3)).getValue(RocketNozzleBlock.LIT), "nozzle lit");
        assertTrue(NuclearTestHost.level().getBlockState(c).getAnalogOutputSignal(NuclearTestHost.level(), c) > 0,
                "a comparator reads the firing engine");
        NuclearTestHost.level().setBlock(c.above(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(10);
        assertEquals(0.0, engine.thrust(), "without a signal it stops");
    }

    @Test
    void aThermalEngineWithoutHotCoolantDoesNotFire() {
        ThermalEngineBlockEntity engine = thermal(221, 0);
        assertTrue(engine.isFormed());
        assertEquals(0.0, engine.thrust());
        assertEquals(4000, engine.propellantTank().getFluidAmount(), "nothing is burnt");
    }

    @Test
    void theMaintenanceKitMendsANozzleOnlyOnceTheEngineHasStopped() {
        ThermalEngineBlockEntity engine = thermal(224, 4000);
        ServerLevel level = NuclearTestHost.level();
        BlockPos c = engine.getBlockPos();
        assertEquals(MaintenanceKitItem.Outcome.NOT_STOPPED, MaintenanceKitItem.service(level, c, 0.3), "not while it fires");
        level.setBlock(c.above(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(80);
        engine.wearForTest(0.5, engine.nozzleTemperature());
        assertEquals(MaintenanceKitItem.Outcome.MENDED, MaintenanceKitItem.service(level, c, 0.3));
        assertEquals(0.2, engine.wear(), 1e-9);
    }

    @Test
    void anAntimatterEngineBurnsItsChargeIntoHardThrust() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos c = NuclearTestHost.area(222).above(6);
        line(c, PropulsionRegistry.ANTIMATTER_ENGINE.get().defaultBlockState(),
                PropulsionRegistry.MAGNETIC_COIL.get().defaultBlockState(),
                PropulsionRegistry.MAGNETIC_NOZZLE.get().defaultBlockState(), 6);
        level.setBlock(c.below(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        AntimatterEngineBlockEntity engine = (AntimatterEngineBlockEntity) level.getBlockEntity(c);
        NuclearTestHost.tick(10);
        assertTrue(engine.powered(), "the generator raises the coils' field");
        assertEquals(2.0, engine.insert(2.0, false), 1e-9);
        level.setBlock(c.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(20);
        assertTrue(engine.thrust() > 10_000, "an antimatter engine pushes hard: " + engine.thrust());
        assertTrue(engine.stored() < 2.0);
        level.setBlock(c.above(), Blocks.AIR.defaultBlockState(), 3);
        engine.extract(engine.stored(), false);
    }

    @Test
    void aStarvedAntimatterEngineQuenchesAndItsChargeAnnihilates() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos c = NuclearTestHost.area(253).above(6);
        line(c, PropulsionRegistry.ANTIMATTER_ENGINE.get().defaultBlockState(),
                PropulsionRegistry.MAGNETIC_COIL.get().defaultBlockState(),
                PropulsionRegistry.MAGNETIC_NOZZLE.get().defaultBlockState(), 2);
        level.setBlock(c.below(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        AntimatterEngineBlockEntity engine = (AntimatterEngineBlockEntity) level.getBlockEntity(c);
        NuclearTestHost.tick(10);
        assertTrue(engine.insert(0.5, false) > 0, "the chamber takes antimatter");
        level.setBlock(c.below(), Blocks.AIR.defaultBlockState(), 3);
        engine.drainEnergyForTest();
        int pending = AntimatterAnnihilation.pending(level);
        for (int i = 0; i < 300 && AntimatterAnnihilation.pending(level) == pending && engine.stored() > 0; i++) engine.tick();
        assertEquals(0.0, engine.stored(), "the quench ran out");
        assertEquals(pending + 1, AntimatterAnnihilation.pending(level), "and the chamber's charge annihilates");
    }
}
