/*
 * Builds the storage ring layout from AcceleratorTestBuilder at a slot, fills its ion source with
 * hydrogen and forms it. The beam tests then follow one order: attemptFormation,
 * setSupplyOverride(PLENTY), primeVacuum, and requestStart, which must return NONE. After that
 * they tick until BEAM_ON. They check the phases the ring passed, power at the target station, the
 * advancement granted as the energy setpoint rises, and a superconducting linac section cooling
 * before injection. A count test checks the cells of the formed structure. The last test calls
 * BeamBudget.compute directly with no level and checks only the ring loss figure.
 */
package org.solbenex.create_nuclearindustry.accelerator;

import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.IonSourceBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.TargetStationBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementRole;
import org.solbenex.create_nuclearindustry.accelerator.physics.BeamBudget;
import org.solbenex.create_nuclearindustry.accelerator.physics.BeamModel;
import org.solbenex.create_nuclearindustry.gametest.BlockPlacer;

import static org.solbenex.create_nuclearindustry.gametest.AcceleratorTestBuilder.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A linac feeding a storage ring that fills, ramps and extracts into a target station. */
class StorageRingTest {

    @Test
    void aRingFormsBetweenItsSeptaFillsRampsAndExtractsIntoTheTarget() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(208);
        // Quadrupoles every eighth cell, two cavities between them, 24 plain dipoles, then pipe.
        ring(BlockPlacer.of(level, o), RING_DIPOLES, 0);
        ((IonSourceBlockEntity) level.getBlockEntity(o.offset(RING_SOURCE))).fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 4000));
        AcceleratorControllerBlockEntity controller = (AcceleratorControllerBlockEntity) level.getBlockEntity(o.offset(RING_CONTROLLER));
        controller.attemptFormation(null);
        assertTrue(controller.isFormed(), "the ring forms: " + controller.validationText().getString());
        // terminalRole tells which element the formed line ends in; TARGET means the extracted
        // beam goes to the station.
        assertTrue(controller.getStructure().orElseThrow().terminalRole() == BeamElementRole.TARGET, "it ends in the target");
        controller.setSupplyOverride(PLENTY);
        controller.primeVacuum();
        assertEquals(BeamTripCause.NONE, controller.requestStart());

        // The flags are set inside the loop because INJECTION and RAMP only pass by; a check after
        // BEAM_ON would see neither.
        boolean injected = false, ramped = false;
        for (int i = 0; i < 500 && controller.phase() != BeamPhase.BEAM_ON; i++) {
            NuclearTestHost.tick(1);
            injected |= controller.phase() == BeamPhase.INJECTION;
            ramped |= controller.phase() == BeamPhase.RAMP;
        }
        assertEquals(BeamPhase.BEAM_ON, controller.phase(), "trip: " + controller.tripCause());
        assertTrue(injected && ramped, "the ring filled and ramped first");
        // Two more ticks let the extracted beam reach the target before its incoming power is
        // read.
        NuclearTestHost.tick(2);
        TargetStationBlockEntity target = (TargetStationBlockEntity) level.getBlockEntity(o.offset(TARGET));
        assertTrue(target.incomingPower() > 0, "the extracted beam reaches the target station");
        assertFalse(target.aboveThreshold(), "a 2 GeV ring stays below the antiproton threshold");
        controller.requestStop();
    }

    @Test
    void aRingRaisedPastOneGevWhileItsBeamIsOnGrantsGigaElectronVolts() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.loadedArea(9012);
        ring(BlockPlacer.of(level, o), RING_DIPOLES, 0);
        ((IonSourceBlockEntity) level.getBlockEntity(o.offset(RING_SOURCE))).fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 4000));
        AcceleratorControllerBlockEntity controller = (AcceleratorControllerBlockEntity) level.getBlockEntity(o.offset(RING_CONTROLLER));
        // The advancement is checked per player, so a logged-in operator two blocks north of the
        // controller forms the ring instead of null.
        ServerPlayer operator = NuclearTestHost.loggedIn("physicist", o.offset(RING_CONTROLLER).north(2));
        ResourceLocation gev = ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "gev_beam");
        try {
            controller.attemptFormation(operator);
            assertTrue(controller.isFormed(), "the ring forms: " + controller.validationText().getString());
            controller.setSupplyOverride(PLENTY);
            controller.primeVacuum();
            // The operator starts at a quarter of the 2 GeV ring, then turns the energy up with the beam on.
            controller.setEnergySetpoint(0.25);
            assertEquals(BeamTripCause.NONE, controller.requestStart());
            for (int i = 0; i < 500 && controller.phase() != BeamPhase.BEAM_ON; i++) NuclearTestHost.tick(1);
            assertEquals(BeamPhase.BEAM_ON, controller.phase(), "trip: " + controller.tripCause());
            NuclearTestHost.tick(2);
            // Energy is read in MeV, so below 1000.0 the beam is still under 1 GeV and gev_beam
            // must not be granted yet.
            assertTrue(controller.budget().energy() < 1000.0, "a half-GeV beam: " + controller.budget().energy());
            assertFalse(granted(operator).contains(gev), "not below 1 GeV");

            controller.setEnergySetpoint(1.0);
            // The setpoint goes to full without a stop. Ticks run until the energy passes 1500, at
            // most 500 of them, and the phase must still be BEAM_ON afterwards.
            for (int i = 0; i < 500 && controller.budget().energy() < 1500.0; i++) NuclearTestHost.tick(1);
            assertEquals(BeamPhase.BEAM_ON, controller.phase(), "trip: " + controller.tripCause());
            assertTrue(controller.budget().energy() >= 1500.0, "the beam rides up past 1 GeV: " + controller.budget().energy());
            assertTrue(granted(operator).contains(gev), "a beam accelerated past 1 GeV grants it");
            controller.requestStop();
        } finally {
            // The operator is removed in finally so the logged-in player never outlasts the test,
            // even on failure.
            operator.getServer().getPlayerList().remove(operator);
        }
    }

    @Test
    void aRingFedByASuperconductingLinacStartsWarmAndCoolsBeforeItInjects() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.loadedArea(9640);
        BlockPlacer placer = BlockPlacer.of(level, o);
        ring(placer, RING_DIPOLES, 0);
        // Three of the straight's nine copper cavities made superconducting, with a cryogenic feed beside
        // one: the six left give 15 MeV, short of the 2 GeV ring's 19 MeV injection, the cold three 36 more.
        for (int i : new int[] { 1, 2, 3 }) {
            // RING_SOURCE.east(2), east(3) and east(4) become superconducting cavities laid along
            // the X axis.
            placer.set(RING_SOURCE.east(1 + i), along(AcceleratorRegistry.SC_RF_CAVITY.get(), Direction.Axis.X));
        }
        // The cryogenic feed stands north of RING_SOURCE.east(2), beside the first of those
        // cavities.
        placer.set(RING_SOURCE.east(2).north(), AcceleratorRegistry.CRYO_FEED.get().defaultBlockState());
        ((IonSourceBlockEntity) level.getBlockEntity(o.offset(RING_SOURCE))).fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 4000));
        AcceleratorControllerBlockEntity controller = (AcceleratorControllerBlockEntity) level.getBlockEntity(o.offset(RING_CONTROLLER));
        controller.attemptFormation(null);
        assertTrue(controller.isFormed(), "the ring forms: " + controller.validationText().getString());
        // The 8000 of liquid helium go straight into the controller's tank rather than through the
        // feed.
        controller.liquidHeliumTank().fill(new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), 8000),
                IFluidHandler.FluidAction.EXECUTE);
        controller.setSupplyOverride(PLENTY);
        controller.primeVacuum();

        assertEquals(BeamTripCause.NONE, controller.requestStart(), "the warm linac is judged as it runs once cooled");
        // The loop stops on OFFLINE as well, so a run that falls back to OFFLINE ends the wait
        // early and the final assertion reports its trip cause.
        for (int i = 0; i < 1500 && controller.phase() != BeamPhase.BEAM_ON && controller.phase() != BeamPhase.OFFLINE; i++) {
            NuclearTestHost.tick(1);
        }
        assertEquals(BeamPhase.BEAM_ON, controller.phase(), "it cools, injects and ramps: " + controller.tripCause());
        controller.requestStop();
    }

    private static Set<ResourceLocation> granted(ServerPlayer player) {
        // Maps the trigger's listeners held for this player's UUID to their advancement ids.
        return NuclearAdvancements.TRIGGER.get().getGranted(player.getUUID()).stream()
                .map(listener -> listener.advancement().id()).collect(Collectors.toSet());
    }

    @Test
    void aRingMachineCountsItsInjectionSeptumOnce() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(6660);
        ring(BlockPlacer.of(level, o), RING_DIPOLES, 0);
        AcceleratorControllerBlockEntity controller = (AcceleratorControllerBlockEntity) level.getBlockEntity(o.offset(RING_CONTROLLER));
        controller.attemptFormation(null);
        // The cell count below is an exact sum, so a septum counted a second time would make
        // cells() one too high.
        assertTrue(controller.isFormed(), "the ring forms: " + controller.validationText().getString());
        // The source, the straight, the ring cells with both septa, and the target: each block once.
        assertEquals(1 + RING_LINE + ringCells().size() + 2 + 1, controller.getStructure().orElseThrow().cells(),
                "the formed message and goggles count the blocks built");
    }

    /**
     * No level or structure is involved: compute works only from the params and inputs given here.
     */
    @Test
    void theRingLosesItsBeamOnTheFullRingCurrentWhateverItsDuty() {
        // 200 µA at full focus and vacuum: each stage passes 0.95, so the ring takes 190 and loses
        // 9.5 µA at 1000 MeV, though only half of what it holds leaves at the default duty.
        BeamBudget.Result r = BeamBudget.compute(BeamModel.Params.DEFAULT, new BeamBudget.Inputs(
                4, 0, 0, 0, 1.0, 0.0, 1.0, 1.0, -6.0, 1.0,
                10, 0, 0, 1000.0, 0, 0), true);
        // 190 × (1 − 0.95) gives the 9.5; the 1e-9 tolerance only allows for floating-point
        // rounding.
        assertEquals(9.5, r.ringLoss(), 1e-9);
    }
}
