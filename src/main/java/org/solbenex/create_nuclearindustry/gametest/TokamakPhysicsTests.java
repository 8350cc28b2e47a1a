/*
 * Game tests that build a radius-4 tokamak with TokamakTestBuilder and then either run its physics
 * or rewrite its saved NBT and load it back. The running tests share one pattern: build, look up
 * the controller block entity, make it startable, then fuel and start it 20 ticks later. They then
 * poll with succeedWhen, which reruns its checks every tick until none throws or the timeout ends
 * the test. The two tests that expect a running plasma call leaveSafe inside their final check.
 * The two save tests finish in a single tick and call succeed directly.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.fusion.FusionConfig;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.physics.PlasmaModel;

/**
 * Whether the plasma burns and makes plasma steam, whether a dry tokamak
 * disrupts, whether a blanketless one breeds no tritium, and how old saves load.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class TokamakPhysicsTests {

    /** D-T fed and started: the plasma ignites and makes plasma steam. */
    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 900)
    public static void deuteriumTritiumIgnitesAndMakesPlasmaSteam(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 256);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        TokamakTestBuilder.makeStartable(helper, tokamak, 4, 40.0);

        // Fuelling waits 20 ticks. primeAndStart returns a TripCause, and anything but NONE fails
        // the test here, not at the 900-tick timeout.
        helper.runAfterDelay(20, () -> {
            TokamakTestBuilder.fuel(tokamak, 4000, 4000, 16000);
            helper.assertTrue(TokamakTestBuilder.primeAndStart(tokamak) == TripCause.NONE,
                    "the start should be accepted");
        });

        helper.succeedWhen(() -> {
            // All four conditions must hold on the same tick: phase BURN, D-T mode, steam in the
            // plasma steam tank, and a gain above 1. The message prints the live phase and rounded
            // plasma temperature, so a timeout shows how far the run got.
            helper.assertTrue(tokamak.phase() == TokamakPhase.BURN
                            && tokamak.getPhysics().getMode() == PlasmaModel.Mode.DT,
                    "should burn D-T, phase " + tokamak.phase() + ", plasma at "
                            + Math.round(tokamak.getPhysics().getPlasmaTemperature()));
            helper.assertTrue(tokamak.getPlasmaSteamTank().getFluidAmount() > 0,
                    "plasma steam should be produced");
            helper.assertTrue(tokamak.readings().gain() > 1.0,
                    "Q should be above 1, got " + tokamak.readings().gain());
            // Reached only after every assertion above has passed, once the plasma is confirmed
            // burning.
            TokamakTestBuilder.leaveSafe(tokamak);
        });
    }

    /** D-D fed alone burns and breeds tritium into the tank. */
    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 900)
    public static void deuteriumAloneBreedsTritium(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 256);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        TokamakTestBuilder.makeStartable(helper, tokamak, 4, 40.0);

        helper.runAfterDelay(20, () -> {
            // The tritium amount is zero, so any tritium later found in the tank came from the
            // burn. The 1.0 ratio is the same setting the full-tank breeding test uses.
            TokamakTestBuilder.fuel(tokamak, 8_000, 0, 16_000);
            tokamak.setDtRatio(1.0);
            // The start result is not checked here. A refusal shows up only in the timeout
            // message, which prints mode, phase and plasma temperature.
            TokamakTestBuilder.primeAndStart(tokamak);
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak.getTritiumTank().getFluidAmount() > 0,
                    "D-D burning should breed tritium, plasma at "
                            + Math.round(tokamak.getPhysics().getPlasmaTemperature())
                            + " mode " + tokamak.getPhysics().getMode()
                            + " phase " + tokamak.phase());
            TokamakTestBuilder.leaveSafe(tokamak);
        });
    }

    /** No breeding blankets, no breeding. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void noBlanketsMeansNoBreeding(GameTestHelper helper) {
        // The third argument is false here, where the other tests pass true, and the check below
        // confirms the result has zero blankets.
        TokamakTestBuilder.build(helper, 4, false, 256);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        // Nothing is fuelled or started, so the breeding ratio is read from an idle, formed
        // structure. The structure check comes first, so an unformed tokamak fails with its own
        // message.
        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak.getStructure().isPresent(), "tokamak should form");
            helper.assertTrue(tokamak.getBlanketCount() == 0, "no blankets were placed");
            helper.assertTrue(tokamak.getPhysics().getTritiumBreedingRatio() == 0.0,
                    "TBR must be zero without blankets");
        });
    }

    /** A tokamak run without coolant disrupts, and the tank's tritium is lost. */
    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 1200)
    public static void dryTokamakOverheatsAndDisrupts(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 256);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        // This overload takes an extra flag holder and a false last argument. The fuel call below
        // also passes zero as its third amount, where the burning tests pass 16000.
        TokamakTestBuilder.makeStartable(helper, tokamak, 4, 40.0, new AtomicBoolean(true), false);

        // No terrain damage for the automated run: the trip itself is under test.
        boolean saved = FusionConfig.disruptionExplosions;
        // The config flag is a static field, so the change reaches every tokamak on the server
        // until it is put back from saved.
        FusionConfig.disruptionExplosions = false;
        helper.runAfterDelay(20, () -> {
            TokamakTestBuilder.fuel(tokamak, 8000, 8000, 0);
            TokamakTestBuilder.primeAndStart(tokamak);
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak.tripCause() == TripCause.DISRUPTION,
                    "a dry tokamak should disrupt, plasma at "
                            + Math.round(tokamak.getPhysics().getPlasmaTemperature())
                            + " phase " + tokamak.phase());
            // Restored only after the DISRUPTION check passes. Every earlier tick throws at the
            // assertion above, so explosions stay off for the whole wait.
            FusionConfig.disruptionExplosions = saved;
            // The tank was given 8000 mB of tritium, so finding it empty shows the disruption
            // dumped it. The helium-loss trip in the startup tests keeps it.
            helper.assertTrue(tokamak.getTritiumTank().isEmpty(),
                    "a disruption should lose the tritium inventory");
        });
    }

    /** Fuel pellets from an old save become the right amounts of D and T. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void legacyPelletsBecomeFuel(GameTestHelper helper) {
        // Built with 0 as the last argument and never started; only the save and load path is
        // exercised.
        TokamakTestBuilder.build(helper, 4, true, 0);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        RegistryAccess registries = helper.getLevel().registryAccess();

        // A two-slot item handler is written under the fuelInventory key. Only slot 0 is filled,
        // with two D-T pellets.
        ItemStackHandler legacy = new ItemStackHandler(2);
        legacy.setStackInSlot(0, new ItemStack(AllNuclearItems.DT_FUEL_PELLET.get(), 2));

        // The tag starts from a real save of this tokamak, so every other key is valid. Only
        // fuelInventory is added before it is loaded back into the same block entity.
        CompoundTag tag = tokamak.saveWithoutMetadata(registries);
        tag.put("fuelInventory", legacy.serializeNBT(registries));
        tokamak.loadCustomOnly(tag, registries);

        // Worked numbers: 500 mB from 2 pellets is 250 mB of deuterium and 250 mB of tritium per
        // pellet, so both tanks must read exactly 500.
        helper.assertTrue(tokamak.getDeuteriumTank().getFluidAmount() == 500
                        && tokamak.getTritiumTank().getFluidAmount() == 500,
                "two pellets should give 500 mB of D and T");
        helper.succeed();
    }

    /** A burning plasma saved without a phase loads shut down. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void burningPlasmaFromAnOldWorldShutsDown(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 0);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        RegistryAccess registries = helper.getLevel().registryAccess();

        // The phase key is removed and a physics compound for a D-T plasma at 3000 degrees and 200
        // power is added, giving a burning plasma with no phase recorded.
        CompoundTag tag = tokamak.saveWithoutMetadata(registries);
        tag.remove("phase");
        CompoundTag physics = new CompoundTag();
        physics.putDouble("plasmaTemperature", 3000.0);
        physics.putDouble("fusionPower", 200.0);
        physics.putString("mode", "DT");
        tag.put("physics", physics);
        tokamak.loadCustomOnly(tag, registries);

        // Without a phase, the loader must not resume the burn. It must land OFFLINE, record
        // STRUCTURE as the trip cause, and drop the plasma temperature from 3000 to at most 20.
        helper.assertTrue(tokamak.phase() == TokamakPhase.OFFLINE,
                "an old burning plasma should be offline, got " + tokamak.phase());
        helper.assertTrue(tokamak.tripCause() == TripCause.STRUCTURE,
                "and say why, got " + tokamak.tripCause());
        helper.assertTrue(tokamak.getPhysics().getPlasmaTemperature() <= 20.0,
                "with its plasma gone");
        helper.succeed();
    }
}
