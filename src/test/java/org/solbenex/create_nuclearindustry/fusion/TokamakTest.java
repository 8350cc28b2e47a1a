package org.solbenex.create_nuclearindustry.fusion;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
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
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakSupply;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.block.FusionReactorControllerBlock;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.physics.VacuumModel;

import static org.junit.jupiter.api.Assertions.*;

/** The tokamak as `/nuclear spawn tokamak` builds it: formation, ports, drive, controls and displays. */
class TokamakTest {

    static FusionReactorBlockEntity spawn(int slot) {
        ServerLevel level = NuclearTestHost.level();
        var spawned = StructurePreset.TOKAMAK.spawn(level, NuclearTestHost.area(slot), false);
        NuclearTestHost.tick(3);
        FusionReactorBlockEntity tokamak = (FusionReactorBlockEntity) level.getBlockEntity(spawned.controller());
        assertTrue(tokamak.isFormed(), "the spawned tokamak forms: " + tokamak.getValidationMessage());
        drive(tokamak).setSpeed(256); // the host's kinetics do not propagate: the test turns the drive as the motor would
        return tokamak;
    }

    static KineticBlockEntity drive(FusionReactorBlockEntity tokamak) {
        BlockPos center = tokamak.getCenter();
        BlockPos input = center.offset(0, 0, tokamak.getBlockPos().getX() - center.getX());
        return (KineticBlockEntity) NuclearTestHost.level().getBlockEntity(input);
    }

    /** Pumps and a neutral beam stand in for the auxiliaries; helium, fuel and water are filled. */
    static void supply(FusionReactorBlockEntity tokamak) {
        TokamakSupply.Builder supply = TokamakSupply.builder();
        for (int i = 0; i < VacuumModel.pumpsNeeded(tokamak.getMajorRadius()); i++) supply.pump(1.0);
        tokamak.setSupplyOverride(supply.neutralBeam(40.0, 0.8).build());
        topUp(tokamak);
        tokamak.fillFuel(new FluidStack(AllNuclearFluids.DEUTERIUM.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
        tokamak.fillFuel(new FluidStack(AllNuclearFluids.TRITIUM.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
    }

    static void topUp(FusionReactorBlockEntity tokamak) {
        var cryo = tokamak.cryoTanks();
        cryo.liquidHelium().fill(new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), cryo.liquidHelium().getSpace()),
                IFluidHandler.FluidAction.EXECUTE);
        cryo.warmHelium().setFluid(FluidStack.EMPTY);
        tokamak.getCoolantTank().fill(new FluidStack(Fluids.WATER, tokamak.getCoolantTank().getSpace()),
                IFluidHandler.FluidAction.EXECUTE);
    }

    @Test
    void aSuppliedTokamakReachesBurnAndMakesPlasmaSteam() {
        FusionReactorBlockEntity tokamak = spawn(100);
        supply(tokamak);
        tokamak.primeForTest();
        assertEquals(TripCause.NONE, tokamak.requestStart());
        int steam = 0;
        for (int t = 0; t < 600 && steam == 0; t++) {
            topUp(tokamak);
            NuclearTestHost.tick(1);
            if (tokamak.phase() == TokamakPhase.BURN) steam = tokamak.getPlasmaSteamTank().getFluidAmount();
        }
        assertEquals(TokamakPhase.BURN, tokamak.phase(), "burning, trip " + tokamak.tripCause());
        assertTrue(tokamak.readings().fusionPower() > 0.0, "fusion power flows");
        assertTrue(steam > 0, "the coolant boils into plasma steam");
        assertTrue(tokamak.getBlockState().getValue(FusionReactorControllerBlock.IGNITED), "the controller shows the burn");
        tokamak.requestShutdown();
    }

    @Test
    void portsFeedCoolantAndFuelIntoTheController() {
        FusionReactorBlockEntity tokamak = spawn(101);
        ServerLevel level = NuclearTestHost.level();
        BlockPos c = tokamak.getBlockPos();
        IFluidHandler coolant = level.getCapability(Capabilities.FluidHandler.BLOCK, c.above(), Direction.EAST);
        assertNotNull(coolant, "the coolant port offers a fluid handler");
        assertEquals(1000, coolant.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(1000, tokamak.getCoolantTank().getFluidAmount(), "water reaches the coolant tank");
        BlockPos injector = c.offset(-2 * (c.getX() - tokamak.getCenter().getX()), 0, 0);
        IFluidHandler fuel = level.getCapability(Capabilities.FluidHandler.BLOCK, injector, Direction.WEST);
        assertNotNull(fuel, "the fuel injector offers a fluid handler");
        fuel.fill(new FluidStack(AllNuclearFluids.DEUTERIUM.get(), 500), IFluidHandler.FluidAction.EXECUTE);
        assertEquals(500, tokamak.getDeuteriumTank().getFluidAmount(), "deuterium reaches its tank");
    }

    @Test
    void aStoppedMagnetDriveGivesNoField() {
        FusionReactorBlockEntity tokamak = spawn(102);
        supply(tokamak);
        drive(tokamak).setSpeed(0);
        NuclearTestHost.tick(5);
        assertEquals(TripCause.NO_FIELD, tokamak.requestStart(), "a still drive cannot make the field");
        drive(tokamak).setSpeed(256);
        NuclearTestHost.tick(5);
        assertEquals(TripCause.NONE, tokamak.requestStart(), "a turning drive can");
        tokamak.requestShutdown();
    }
}
