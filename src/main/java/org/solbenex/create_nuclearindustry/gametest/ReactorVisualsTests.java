/*
 * Game tests that build the test reactor with FissionTestBuilder and check what its fuel channels
 * show, how a scram ends and how viewport blocks behave. Channel tests either load the reactor
 * through its controller or push looks with applyNow, then read each channel back from its block
 * state through look(). Assembly views are handed to applyNow as a list, and the expected values
 * show the list filling channels in CHANNELS order, so the order of that list matters. Timing
 * comes from runAfterDelay at fixed tick offsets, or from succeedWhen, which retries its
 * assertions each tick until they pass or the test times out.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.radiation.RadiationTransmission;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator;
import org.solbenex.create_nuclearindustry.reactor.physics.FuelKind;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualsRegistry;
import org.solbenex.create_nuclearindustry.reactor.visual.RodVisualSync;
import org.solbenex.create_nuclearindustry.reactor.visual.RodVisuals;

/**
 * Game tests for the reactor's fuel channel visuals, the scram cooldown and the
 * viewport blocks. The channel looks are read straight back from the world.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ReactorVisualsTests {

    /**
     * The fuel channels of the test reactor: two columns of three.
     */
    private static final List<BlockPos> CHANNELS = List.of(
            rod(1, 1, 1), rod(1, 2, 1), rod(1, 3, 1),
            rod(3, 1, 3), rod(3, 2, 3), rod(3, 3, 3));

    /**
     * Offsets are relative to FissionTestBuilder.ORIGIN, so every channel position is in the test
     * structure's relative coordinates, as GameTestHelper expects.
     */
    private static BlockPos rod(final int x, final int y, final int z) {
        return FissionTestBuilder.ORIGIN.offset(x, y, z);
    }

    /** What a channel shows, read back from its block state. */
    private static RodVisuals.Look look(final GameTestHelper helper, final BlockPos channel) {
        // The assertion fails the test at once if the channel block was replaced, so lookOf only
        // ever sees a uranium rod state.
        final BlockState state = helper.getBlockState(channel);
        helper.assertTrue(state.is(AllNuclearBlocks.URANIUM_ROD.get()),
                "no fuel channel at " + channel);
        return RodVisualSync.lookOf(state);
    }

    /** A uranium assembly view with the given burnup fraction. */
    private static ReactorPhysicsSimulator.AssemblyView burnt(final double burnup) {
        // Burnup maps to the fuel level a channel shows: the tests expect 0.9 to give 3, 0.5 to
        // give 2, and 0.1 or 0.0 to give 1.
        return new ReactorPhysicsSimulator.AssemblyView(FuelKind.URANIUM, burnup);
    }

    /**
     * The longer timeout gives succeedWhen time while the controller picks up the loaded
     * assemblies and the coolant.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void channelsShowLoadedFuelAndCoolant(final GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        final ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        //  Loaded through the controller: the fuel goes in through its inventory,
        //  the water through its coolant fill.
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");

            // insertItem with simulate false returns whatever did not fit, so an empty stack means
            // both assemblies went into slot 0.
            final ItemStack rest = reactor.getFuelInventory().insertItem(0,
                    new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get(), 2), false);
            helper.assertTrue(rest.isEmpty(), "two assemblies fit in the input slot");

            // A full tank of water is offered, but the test only needs some of it accepted, so any
            // positive amount passes.
            final int filled = reactor.fillCoolant(
                    new FluidStack(Fluids.WATER, reactor.getTankCapacity()),
                    IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(filled > 0, "the reactor takes water");
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(reactor.getPhysicsSimulator().getLoadedAssemblyCount() == 2,
                    "both assemblies are loaded");
            for (int i = 0; i < CHANNELS.size(); i++) {
                final RodVisuals.Look look = look(helper, CHANNELS.get(i));
                // The two loaded assemblies land in channels 0 and 1 as fresh fuel, showing level
                // 1. The other four channels show 0.
                final int expected = i < 2 ? 1 : 0;
                helper.assertTrue(look.fuel() == expected, "channel " + i + " should show fuel "
                        + expected + ", shows " + look);
                helper.assertTrue(look.coolant(), "channel " + i + " should show coolant ("
                        + reactor.getCoolantAmount() + " mB)");
            }
        });
    }

    /**
     * Burnup sets the fuel level a channel shows, and full power gives every channel
     * the brightest glow.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void channelsDarkenWithBurnupAndGlowWithPower(final GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        final ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        // Inside succeedWhen, applyNow runs again on every retry. An unformed structure just fails
        // that attempt until the reactor forms.
        helper.succeedWhen(() -> {
            final ReactorStructureValidator.ReactorStructure structure =
                    reactor.getStructure().orElse(null);
            helper.assertTrue(structure != null, "reactor should form");

            //  Applied directly instead of waiting for the physics tick.
            reactor.getRodVisuals().applyNow(helper.getLevel(), structure,
                    List.of(burnt(0.9), burnt(0.5), burnt(0.1)), 1.0, false);

            //  Higher burnup shows a higher fuel level; channels without an assembly show none.
            final int[] expected = {3, 2, 1, 0, 0, 0};
            // Each channel is checked at position i against expected[i]: burnup 0.9, 0.5 and 0.1
            // give levels 3, 2 and 1, and channels 3 to 5, which got no view, show 0.
            for (int i = 0; i < CHANNELS.size(); i++) {
                final RodVisuals.Look look = look(helper, CHANNELS.get(i));
                helper.assertTrue(look.fuel() == expected[i], "channel " + i
                        + " should show fuel " + expected[i] + ", shows " + look);
                // Power 1.0 was passed, so every channel, including those without fuel, must
                // report MAX_GLOW.
                helper.assertTrue(look.glow() == RodVisuals.MAX_GLOW,
                        "full power glows brightest, got " + look.glow());
                //  No coolant was passed, so no channel shows water.
                helper.assertFalse(look.coolant(), "no coolant, no water in the channels");
            }
            //  A glowing channel also emits light.
            helper.assertTrue(helper.getLevel().getLightEmission(
                    helper.absolutePos(CHANNELS.get(0))) == 15, "a bright channel lights up");
        });
    }

    /**
     * A hole in the wall unforms the reactor, and its channels go dark.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void channelsGoDarkWhenTheReactorUnforms(final GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        final ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        // At tick 5 the channels are lit and then the wall is broken. The check at tick 10 leaves
        // five ticks for the reactor to notice.
        helper.runAfterDelay(5, () -> {
            final ReactorStructureValidator.ReactorStructure structure =
                    reactor.getStructure().orElse(null);
            helper.assertTrue(structure != null, "reactor should form");

            reactor.getRodVisuals().applyNow(helper.getLevel(), structure,
                    List.of(burnt(0.0), burnt(0.0)), 0.5, true);
            // Checking that channel 0 was lit first proves that a DARK look later is a change and
            // not the starting state.
            helper.assertTrue(look(helper, CHANNELS.get(0)).fuel() == 1, "the channels were lit");

            helper.setBlock(FissionTestBuilder.WALL_CASING, Blocks.AIR);
        });

        // This fixed-delay check has no retry, so it must call succeed itself once every channel
        // is DARK.
        helper.runAfterDelay(10, () -> {
            helper.assertFalse(reactor.isFormed(), "a hole in the wall unforms the reactor");
            for (final BlockPos channel : CHANNELS) {
                helper.assertTrue(look(helper, channel).equals(RodVisuals.Look.DARK),
                        "channel " + channel + " should go dark");
            }
            helper.succeed();
        });
    }

    /** Removing the controller darkens the channels. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void channelsGoDarkWhenTheControllerIsRemoved(final GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        final ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(5, () -> {
            final ReactorStructureValidator.ReactorStructure structure =
                    reactor.getStructure().orElse(null);
            helper.assertTrue(structure != null, "reactor should form");
            reactor.getRodVisuals().applyNow(helper.getLevel(), structure,
                    List.of(burnt(0.5), burnt(0.9)), 0.8, true);

            // Only the controller block is removed. The test then checks just the channels, not
            // the reactor object it still holds.
            helper.setBlock(FissionTestBuilder.CONTROLLER, Blocks.AIR);
        });

        helper.runAfterDelay(8, () -> {
            for (final BlockPos channel : CHANNELS) {
                helper.assertTrue(look(helper, channel).equals(RodVisuals.Look.DARK),
                        "channel " + channel + " should go dark");
            }
            helper.succeed();
        });
    }

    /**
     * Rewriting the channel blocks must not trigger a structure revalidation.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void channelUpdatesNeverRevalidate(final GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        final ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        // A one-element array lets the tick-5 lambda store the count for the tick-20 check, since
        // captured locals must be effectively final.
        final int[] before = new int[1];
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            //  Counted once the reactor has formed.
            before[0] = reactor.getValidationCount();
            helper.assertTrue(before[0] > 0, "forming took a validation");
        });

        //  Ten updates of the channels, alternating between two looks.
        for (int tick = 6; tick < 16; tick++) {
            // The loop variable is copied because a lambda cannot capture a changing local.
            final int step = tick;
            helper.runAfterDelay(step, () -> {
                final ReactorStructureValidator.ReactorStructure structure =
                        reactor.getStructure().orElse(null);
                helper.assertTrue(structure != null, "the reactor stays formed");
                // Even steps load three channels at burnup 0.9 (level 3). Odd steps load only
                // channel 0 at 0.1 (level 1).
                final List<ReactorPhysicsSimulator.AssemblyView> views = step % 2 == 0
                        ? List.of(burnt(0.9), burnt(0.9), burnt(0.9))
                        : List.of(burnt(0.1));
                // Power (step % 3) / 2.0 takes the values 0.0, 0.5 and 1.0; for example, step 7
                // gives 1 / 2.0 = 0.5. Coolant is on for even steps. Each step therefore differs
                // from the one before.
                reactor.getRodVisuals().applyNow(helper.getLevel(), structure,
                        views, (step % 3) / 2.0, step % 2 == 0);

                //  The channel really was rewritten, so an unchanged count means something.
                final RodVisuals.Look first = look(helper, CHANNELS.get(0));
                // Channel 0 alternates between level 3 and level 1, so its block state changes on
                // every step.
                helper.assertTrue(first.fuel() == (step % 2 == 0 ? 3 : 1),
                        "the channel was rewritten: " + first);
            });
        }

        // Tick 20 falls after the last update at tick 15. An equal count shows that none of the
        // ten rewrites revalidated the structure.
        helper.runAfterDelay(20, () -> {
            helper.assertTrue(reactor.isFormed(), "the reactor stays formed");
            helper.assertTrue(reactor.getValidationCount() == before[0], "rewriting channels "
                    + "must not revalidate: " + before[0] + " -> " + reactor.getValidationCount());
            helper.succeed();
        });
    }

    /**
     * A scrammed hot core stays in the cooling state until it is cold.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void scramOfAHotCoreEndsInAColdShutdown(final GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        final ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            // Heat and the scram are applied in the same callback, so the scram sees a hot core.
            reactor.getPhysicsSimulator().applyExternalHeat(600.0);
            reactor.setManualScram(true);
        });

        helper.runAfterDelay(7, () -> {
            // Two ticks after the scram, the hot core must be in the cooling state.
            helper.assertTrue(reactor.isCoolingAfterScram(), "a hot core scrammed: waiting for the cold shutdown");
            // A large external cooling is applied here, so the test does not have to wait for the
            // core to cool by itself.
            reactor.getPhysicsSimulator().applyExternalCooling(2000.0, 0.0);
        });

        helper.runAfterDelay(10, () -> {
            // By tick 10 the core must be under 100.0, and the cooling state must have cleared
            // once it got there.
            helper.assertTrue(reactor.getCoreTemperature() < 100.0,
                    "the core was cooled, got " + reactor.getCoreTemperature());
            helper.assertFalse(reactor.isCoolingAfterScram(), "once cold, the shutdown is complete");
            helper.succeed();
        });
    }

    /**
     * A scram of a cold core does not enter the cooling state.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void scramOfAColdCoreIsNotAShutdown(final GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        final ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(5, () -> {
            // No external heat is applied, so the core is still at its starting temperature when
            // the scram is set.
            reactor.setManualScram(true);
        });
        helper.runAfterDelay(7, () -> {
            // Unlike the hot-core test, the cooling flag must stay false two ticks after the
            // scram.
            helper.assertFalse(reactor.isCoolingAfterScram(), "a cold core has nothing to cool down from");
            helper.succeed();
        });
    }

    /**
     * Viewports in the walls count as casing: the reactor still forms.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void viewportInTheWallForms(final GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        //  Two viewports in place of wall casing.
        helper.setBlock(FissionTestBuilder.WALL_CASING, ReactorVisualsRegistry.REACTOR_VIEWPORT.get());
        helper.setBlock(FissionTestBuilder.ORIGIN.offset(2, 3, 4), ReactorVisualsRegistry.REACTOR_VIEWPORT.get());
        // The controller is fetched after both viewports are placed, and succeedWhen waits for the
        // structure to form with them.
        final ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.succeedWhen(() ->
                helper.assertTrue(reactor.isFormed(), "viewports in the walls count as casing"));
    }

    /**
     * A viewport in the floor cross of the frame keeps the reactor from forming.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void viewportCannotMarkOutTheFloor(final GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        // Offset y = 0 puts this viewport on the floor layer, at a position the test treats as
        // part of the frame's floor cross.
        helper.setBlock(FissionTestBuilder.ORIGIN.offset(4, 0, 2), ReactorVisualsRegistry.REACTOR_VIEWPORT.get());
        final ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        //  Check first that the reactor was validated at all, so the negative
        //  assertion cannot pass by mistake.
        helper.runAfterDelay(10, () -> {
            helper.assertTrue(reactor.getValidationCount() > 0, "the reactor was checked");
            helper.assertFalse(reactor.isFormed(), "a viewport in the floor cross must not form");
            helper.succeed();
        });
    }

    /**
     * The viewport shields like lead glass: 30% transmission, no weaker than the
     * casing, better than a plain solid block and better than plain glass.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void viewportShieldsLikeLeadGlass(final GameTestHelper helper) {
        // These calls only read block states, so no reactor is built and the test succeeds
        // straight away.
        final double viewport = RadiationTransmission.of(
                ReactorVisualsRegistry.REACTOR_VIEWPORT.get().defaultBlockState());
        final double casing = RadiationTransmission.of(
                AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState());

        // The transmission is a fraction, and the comparison uses a 1e-6 tolerance because it is a
        // double.
        helper.assertTrue(Math.abs(viewport - 0.3) < 1e-6, "lead glass lets 30% through, got " + viewport);
        helper.assertTrue(viewport <= casing, "no weaker than the casing it replaces");
        // Config.radiationSolidTransmission is the configured fraction for a plain solid block.
        // Lower transmission means stronger shielding, so the viewport must come in below it.
        helper.assertTrue(viewport < Config.radiationSolidTransmission, "better than a plain solid block");
        helper.assertTrue(RadiationTransmission.of(Blocks.GLASS.defaultBlockState()) > viewport,
                "better than plain glass");
        helper.succeed();
    }
}
