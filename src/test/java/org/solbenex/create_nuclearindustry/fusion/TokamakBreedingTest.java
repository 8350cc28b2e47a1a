/*
 * Tests for tritium breeding in the tokamak blankets. burnDeuterium starts a deuterium-only burn
 * and ticks it until either tritium appears in the tank or the reactor raises its tritium overflow
 * warning, depending on the flag. A third test builds a reactor without blankets and checks that
 * its tritium breeding ratio is zero.
 */
package org.solbenex.create_nuclearindustry.fusion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.gametest.BlockPlacer;
import org.solbenex.create_nuclearindustry.gametest.TokamakTestBuilder;

import static org.junit.jupiter.api.Assertions.*;

/** Tritium breeding in the blankets: D-D burning breeds it, a full tank warns, no blankets no breeding. */
class TokamakBreedingTest {

    /** Burns deuterium only, until tritium appears or the tank overflows. */
    private static void burnDeuterium(FusionReactorBlockEntity tokamak, boolean stopAtTritium) {
        // The ratio is set before priming and starting, so the burn begins at this fuel mix.
        tokamak.setDtRatio(1.0);
        tokamak.primeForTest();
        tokamak.requestStart();
        // The burn is capped at 900 ticks; the callers' assertions report the phase and trip cause
        // if the condition was never met.
        for (int t = 0; t < 900; t++) {
            TokamakTest.topUp(tokamak);
            // Emptying the plasma steam tank every tick keeps the burn going as a turbine drawing
            // the steam off would.
            tokamak.getPlasmaSteamTank().setFluid(FluidStack.EMPTY);
            NuclearTestHost.tick(1);
            // The flag picks the stop condition: any tritium in the tank, or the reactor's
            // overflow reading.
            if (stopAtTritium ? tokamak.getTritiumTank().getFluidAmount() > 0 : tokamak.readings().tritiumOverflow()) break;
        }
    }

    @Test
    void burningDeuteriumAloneBreedsTritium() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(173);
        TokamakTest.supply(tokamak);
        // Emptying the tritium tank after supply means any tritium found later was bred during the
        // burn.
        tokamak.getTritiumTank().setFluid(FluidStack.EMPTY);
        burnDeuterium(tokamak, true);
        assertTrue(tokamak.getTritiumTank().getFluidAmount() > 0,
                "D-D burning breeds tritium, phase " + tokamak.phase() + " trip " + tokamak.tripCause());
        tokamak.requestShutdown();
    }

    @Test
    void bredTritiumWithNoRoomRaisesTheWarningAndTheTankStaysFull() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(174);
        TokamakTest.supply(tokamak);
        burnDeuterium(tokamak, false);
        assertTrue(tokamak.readings().tritiumOverflow(), "the warning is raised, phase " + tokamak.phase());
        // The tank is expected to hold exactly 8000 mB after the overflow, so breeding with no
        // room neither empties it nor pushes it past that amount.
        assertEquals(8000, tokamak.getTritiumTank().getFluidAmount(), "the tank stays full");
        tokamak.requestShutdown();
    }

    @Test
    void withoutBlanketsNothingIsBred() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(175).offset(20, 4, 20);
        // The reactor is built directly through TokamakTestBuilder around a centre offset inside
        // area 175 instead of through TokamakTest.spawn; the blanket count asserted below confirms
        // the build has none.
        TokamakTestBuilder.build(BlockPlacer.of(level, BlockPos.ZERO), centre, 4, false, 256);
        NuclearTestHost.tick(5);
        // The controller position is derived from the same centre and size passed to the builder.
        FusionReactorBlockEntity tokamak = (FusionReactorBlockEntity) level.getBlockEntity(TokamakTestBuilder.controller(centre, 4));
        assertTrue(tokamak.isFormed(), tokamak.getValidationMessage());
        assertEquals(0, tokamak.getBlanketCount());
        // A formed reactor with zero blankets must report a breeding ratio of exactly 0.0.
        assertEquals(0.0, tokamak.getPhysics().getTritiumBreedingRatio(), "TBR is zero without blankets");
    }
}
