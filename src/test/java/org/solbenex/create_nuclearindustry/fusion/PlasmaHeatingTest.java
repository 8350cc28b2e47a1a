/*
 * Integration tests for the parts in the tokamak wall that heat the plasma or show it: the RF
 * antenna, the deuterium-fed beams and the viewport. Each test builds its reactor through the
 * TokamakTest helpers in the shared NuclearTestHost level, then advances the world with
 * NuclearTestHost.tick and reads the reactor, antenna or viewport. The client tests capture the
 * last update tag the antenna would send and load it into a fresh block entity through
 * NuclearTestHost.onClient, so the server and client values can be compared. Tests that start a
 * burn end with requestShutdown so no running reactor is left in the level.
 */
package org.solbenex.create_nuclearindustry.fusion;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionVacuumPumpBlock;
import org.solbenex.create_nuclearindustry.fusion.heating.FusionViewportBlock;
import org.solbenex.create_nuclearindustry.fusion.heating.FusionViewportBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.heating.HeatingDrive;
import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeatingConfig;
import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeatingRegistry;
import org.solbenex.create_nuclearindustry.fusion.heating.RfAntennaBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.physics.PlasmaModel;

import static org.junit.jupiter.api.Assertions.*;

/** Shell parts that heat and show the plasma: the RF antenna feeding MW in, the beams fed from the deuterium tank, the viewport lit by the burn. */
class PlasmaHeatingTest {

    @Test
    void aTurningAntennaFeedsItsRatedPowerAndAStillOneNothing() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(106);
        BlockPos antenna = TokamakTest.northWall(tokamak, 0);
        // The antenna replaces the wall block at offset 0 on the north side, and flag 3 both
        // notifies neighbours and sends the change to clients; it starts with no rotation.
        level.setBlock(antenna, PlasmaHeatingRegistry.RF_ANTENNA.get().defaultBlockState()
                .setValue(DirectionalKineticBlock.FACING, Direction.NORTH), 3);
        // The ticks give the reactor time to revalidate its shell with the antenna in it.
        NuclearTestHost.tick(30);
        assertTrue(tokamak.isFormed(), "the antenna takes a wall block's place: " + tokamak.getValidationMessage());
        // A block entity at speed zero must not count as an RF source at all, not even as a
        // zero-power one.
        assertEquals(0, tokamak.getSupply().rfCount(), "a still antenna offers nothing");
        ((KineticBlockEntity) level.getBlockEntity(antenna)).setSpeed(64);
        NuclearTestHost.tick(30);
        assertEquals(1, tokamak.getSupply().rfCount());
        // The expected power comes from the same HeatingDrive.power formula and config the reactor
        // uses, so the test ties the supply to that formula rather than to a fixed figure.
        assertEquals(HeatingDrive.power(64, PlasmaHeatingConfig.radioFrequency()), tokamak.getSupply().rfPower(), 1e-6);
    }

    @Test
    void theNeutralBeamsLosePowerWhenTheDeuteriumTankRunsDry() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(113);
        TokamakTest.supply(tokamak);
        TokamakTest.burn(tokamak);
        // Heating power taken mid-burn, with the deuterium tank still full, is the baseline for
        // the drop.
        double fed = tokamak.readings().heatingPower();
        tokamak.getDeuteriumTank().setFluid(FluidStack.EMPTY);
        // One tick is enough: the check expects the beams to stop on the very next update after
        // the tank empties.
        NuclearTestHost.tick(1);
        double dry = tokamak.readings().heatingPower();
        // The bound is a tenth of the fed power rather than zero, so any heating that does not
        // draw deuterium may remain.
        assertTrue(dry < 0.1 * fed, "without deuterium the 40 MW beams go dark: " + fed + " MW -> " + dry + " MW");
        tokamak.requestShutdown();
    }

    @Test
    void theViewportLightsUpWithTheBurn() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(107);
        // Offset -1 puts the window on a different wall block from the one the antenna tests use.
        BlockPos window = TokamakTest.northWall(tokamak, -1);
        level.setBlock(window, PlasmaHeatingRegistry.VIEWPORT.get().defaultBlockState(), 3);
        NuclearTestHost.tick(20);
        FusionViewportBlockEntity viewport = (FusionViewportBlockEntity) level.getBlockEntity(window);
        assertTrue(tokamak.isFormed(), tokamak.getValidationMessage());
        // Before any plasma exists the window must read zero glow, so the later positive reading
        // can only come from the burn.
        assertEquals(0, viewport.glow(), "no plasma, no light");
        TokamakTest.supply(tokamak);
        TokamakTest.burn(tokamak);
        // A few ticks let the viewport pick up the burning reactor's readings.
        NuclearTestHost.tick(5);
        assertTrue(viewport.glow() > 0, "the burning plasma lights the window, phase " + tokamak.phase());
        tokamak.requestShutdown();
    }

    @Test
    void aLitViewportThatNoTokamakReadsToGoesDark() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(5220);
        // The viewport is placed already lit at glow 10, in an area with no reactor, so only its
        // own update can bring the light down.
        level.setBlock(pos, PlasmaHeatingRegistry.VIEWPORT.get().defaultBlockState().setValue(FusionViewportBlock.GLOW, 10), 3);
        NuclearTestHost.tick(40);
        // After 40 ticks with no readings the glow must be exactly zero, not merely lower.
        assertEquals(0, ((FusionViewportBlockEntity) level.getBlockEntity(pos)).glow(), "with no readings its light goes out");
    }

    @Test
    void aClientReadsTheDensityTheBurnDriftedToSlowly() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(3552);
        // A one-element array gives the anonymous antenna subclass somewhere to write, since a
        // captured local must be effectively final.
        CompoundTag[] sent = new CompoundTag[1];
        RfAntennaBlockEntity antenna = turningAntennaKeepingWhatItSends(tokamak, sent);
        BlockPos pos = antenna.getBlockPos();
        TokamakTest.supply(tokamak);
        TokamakTest.burn(tokamak);
        for (int t = 0; t < 1200; t++) { // a steady burn: water in, plasma steam out, as the plant around it would
            TokamakTest.topUp(tokamak);
            tokamak.getPlasmaSteamTank().setFluid(FluidStack.EMPTY);
            NuclearTestHost.tick(1);
        }
        // A fresh client-side antenna loaded from the last tag the server produced; its density
        // must match the server's within 0.01.
        var client = NuclearTestHost.onClient(new RfAntennaBlockEntity(pos, antenna.getBlockState()), sent[0]);
        // Over the 1200-tick burn the density changes only gradually, so this checks that such
        // slow drift still reaches the tag and not just the value from an earlier send.
        assertEquals(antenna.plasmaDensity(), client.plasmaDensity(), 0.01,
                "the client reads the burn's density: " + NuclearTestHost.goggles(client));
        tokamak.requestShutdown();
    }

    @Test
    void aClientReadsTheHeatingLevelALoopEasedDownSlowly() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(4000);
        CompoundTag[] sent = new CompoundTag[1];
        RfAntennaBlockEntity antenna = turningAntennaKeepingWhatItSends(tokamak, sent);
        BlockPos pos = antenna.getBlockPos();
        for (int s = 1; s <= 120; s++) { // a power loop easing the heating down by a fifth of a percent a second
            // Step s sets the level to 1 - 0.002 s, so it falls from 0.998 to 0.76 over 120 steps
            // of 20 ticks each.
            tokamak.setHeating(true, 1.0 - 0.002 * s);
            NuclearTestHost.tick(20);
        }
        var client = NuclearTestHost.onClient(new RfAntennaBlockEntity(pos, antenna.getBlockState()), sent[0]);
        // The whole goggle tooltip is compared as text, so any heating-level line that lags on the
        // client shows up as a mismatch.
        assertEquals(NuclearTestHost.goggles(antenna).toString(), NuclearTestHost.goggles(client).toString(),
                "the client reads the heating level the server holds");
    }

    @Test
    void theAntennaShowsTheCouplingThePlasmaTakesItsPowerAt() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(8981);
        BlockPos north = TokamakTest.northWall(tokamak, 0);
        // A vacuum pump sits in the wall block at offset 0, turning at 128, and the antenna sits
        // directly above it at 64.
        level.setBlock(north, CryoRegistry.FUSION_VACUUM_PUMP.get().defaultBlockState()
                .setValue(FusionVacuumPumpBlock.FACING, Direction.NORTH), 3);
        level.setBlock(north.above(), PlasmaHeatingRegistry.RF_ANTENNA.get().defaultBlockState()
                .setValue(DirectionalKineticBlock.FACING, Direction.NORTH), 3);
        ((KineticBlockEntity) level.getBlockEntity(north)).setSpeed(128);
        RfAntennaBlockEntity antenna = (RfAntennaBlockEntity) level.getBlockEntity(north.above());
        antenna.setSpeed(64);
        NuclearTestHost.tick(30);
        assertTrue(tokamak.isFormed(), tokamak.getValidationMessage());
        TokamakTest.topUp(tokamak);
        tokamak.fillFuel(new FluidStack(AllNuclearFluids.DEUTERIUM.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
        tokamak.fillFuel(new FluidStack(AllNuclearFluids.TRITIUM.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
        // A thin plasma, a fifth of the density limit, where the antenna couples only in part.
        tokamak.setFuelRate(PlasmaModel.fuelRateFor(FusionConfig.plasmaParams(), tokamak.getStructure().get().plasmaVolume(), 0.2));
        tokamak.primeForTest();
        assertEquals(TripCause.NONE, tokamak.requestStart());
        PlasmaModel plasma = tokamak.getPhysics().model();
        // partLookups changes on the ticks when the reactor reads its wall parts; comparing only
        // on those ticks keeps the antenna's tooltip and the plasma values from the same tick.
        int lookups = tokamak.partLookups();
        int compared = 0;
        // The loop stops after three comparisons or 1200 ticks, whichever comes first.
        for (int t = 0; t < 1200 && compared < 3; t++) {
            TokamakTest.topUp(tokamak);
            NuclearTestHost.tick(1);
            if (tokamak.partLookups() == lookups) continue;
            lookups = tokamak.partLookups(); // the antenna has just read this tick's plasma
            double density = antenna.plasmaDensity();
            // Ticks are skipped unless plasma exists, the antenna's density lies within 0.17 to
            // 0.23, and the temperature is at most 4400.
            if (!tokamak.phase().hasPlasma() || density < 0.17 || density > 0.23 || plasma.getTemperature() > 4400) continue;
            // The heating power beyond the ohmic part, as a share of the RF supply: for example,
            // 30 MW of heating with 10 MW ohmic against 40 MW of RF gives 0.5.
            double taken = (plasma.getHeatingPower() - plasma.getOhmicPower()) / tokamak.getSupply().rfPower();
            // Both values are rounded to whole percent and may differ by one point, which absorbs
            // the rounding of the tooltip's own figure.
            assertEquals(Math.round(taken * 100), Math.round(shownCoupling(antenna) * 100), 1,
                    "at density " + density + " the antenna shows the share of its power the plasma takes: "
                            + NuclearTestHost.goggles(antenna));
            compared++;
        }
        // If the density never settled in the window, no comparison ran and the test fails here
        // rather than passing without checking anything.
        assertTrue(compared > 0, "the plasma stood thin, phase " + tokamak.phase() + " density " + plasma.getDensity());
        tokamak.requestShutdown();
    }

    /** The coupling an RF antenna's goggle tooltip shows, 0..1. */
    private static double shownCoupling(RfAntennaBlockEntity antenna) {
        // The search looks through each tooltip line's sibling components for a translatable part
        // whose key ends in rf_antenna.coupling.
        for (Component line : NuclearTestHost.goggles(antenna)) {
            for (Component part : line.getSiblings()) {
                if (part.getContents() instanceof TranslatableContents t && t.getKey().endsWith("rf_antenna.coupling")) {
                    // The first argument is a percent, and String.valueOf accepts it whether it is
                    // a number or text: an argument of 37 gives 0.37.
                    return Double.parseDouble(String.valueOf(t.getArgs()[0])) / 100.0;
                }
            }
        }
        // NaN is returned when the tooltip has no coupling part.
        return Double.NaN;
    }

    /** A turning RF antenna on the tokamak's north wall whose last update tag lands in {@code sent[0]}. */
    private static RfAntennaBlockEntity turningAntennaKeepingWhatItSends(FusionReactorBlockEntity tokamak, CompoundTag[] sent) {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = TokamakTest.northWall(tokamak, 0);
        // The block goes in first, because the subclass constructor below reads the block state
        // already placed at this position.
        level.setBlock(pos, PlasmaHeatingRegistry.RF_ANTENNA.get().defaultBlockState()
                .setValue(DirectionalKineticBlock.FACING, Direction.NORTH), 3);
        // The anonymous subclass overrides sendData to store the update tag in sent[0] instead of
        // sending it, so the test keeps exactly what a client would receive.
        var antenna = new RfAntennaBlockEntity(pos, level.getBlockState(pos)) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // setBlockEntity replaces the entity the block placement created with this capturing one.
        level.setBlockEntity(antenna);
        antenna.setSpeed(64);
        // Thirty ticks let the reactor re-form with the turning antenna before the caller starts a
        // burn.
        NuclearTestHost.tick(30);
        return antenna;
    }
}
