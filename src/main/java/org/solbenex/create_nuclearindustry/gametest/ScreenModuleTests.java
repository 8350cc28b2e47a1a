/*
 * GameTests for the control desk's screen modules, all run on a control table placed by place() in
 * a 13x16x13 or 41x9x41 template. A test fits modules into numbered slots with insert, points the
 * desk at a block with setTarget, then checks what the modules return from press, setting, active
 * and display, or whether the slots merge into one screen. Tests that need a fission reactor or
 * tokamak build it first with the test builders and do their desk work later, in runAfterDelay or
 * succeedWhen. Tests whose modules must sample a target over several ticks use succeedWhen, so
 * their assertions are retried every tick until they pass or the test times out.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.CoreMap;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;
import org.solbenex.create_nuclearindustry.controlroom.desk.LedGroups;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleSurfaceBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.PlasmaSection;
import org.solbenex.create_nuclearindustry.controlroom.desk.TrendRing;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

/**
 * The control desk's screen modules: the guarded button, screen settings, the trend recorder,
 * the core map and the plasma section.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ScreenModuleTests {

    /**
     * Fetched from the registry on each call rather than held in a field, so it always returns the
     * registered control table block.
     */
    private static Block table() {
        return ControlRoom2Registry.CONTROL_TABLE.get();
    }

    /**
     * Placement is two steps: first the plain state facing north through the helper, then the
     * state returned by ModuleSurfaceBlock.refresh for that placed state, level and absolute
     * position. It is written straight to the level with flag 3, which sends a block update and
     * syncs clients.
     */
    private static void place(GameTestHelper helper, Block block, BlockPos pos) {
        helper.setBlock(pos, block.defaultBlockState()
                .setValue(ModuleSurfaceBlock.FACING, Direction.NORTH));
        // Helper positions are relative to the test structure; the level and refresh need the
        // absolute position.
        BlockPos abs = helper.absolutePos(pos);
        helper.getLevel().setBlock(abs,
                ModuleSurfaceBlock.refresh(helper.getBlockState(pos), helper.getLevel(), abs), 3);
    }

    /** A guarded button needs its cover lifted before a click presses it. */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void aGuardedButtonPressesOnlyUnderItsLiftedCover(GameTestHelper helper) {
        // The built reactor's controller block entity is kept so the test can see whether the
        // button requested a SCRAM.
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        BlockPos pos = new BlockPos(8, 1, 8);
        place(helper, table(), pos);

        // Desk work waits five ticks after the reactor is built; the desk's block entity is looked
        // up inside the callback.
        helper.runAfterDelay(5, () -> {
            ControlDeskBlockEntity desk =
                    (ControlDeskBlockEntity) helper.getBlockEntity(pos);
            helper.assertTrue(desk.insert(0, ModuleType.GUARDED_BUTTON),
                    "the guarded button fits");
            // The target is the reactor controller's absolute position in the test's own
            // dimension; the guarded button acts on that target.
            desk.setTarget(GlobalPos.of(helper.getLevel().dimension(),
                    helper.absolutePos(FissionTestBuilder.CONTROLLER)));

            // press(slot, sneaking) returns true when the click is handled; the first plain click
            // only raises the cover.
            helper.assertTrue(desk.press(0, false), "a click lifts the cover");
            helper.assertTrue(desk.module(0).coverOpen(), "the cover is up");
            helper.assertFalse(reactor.isScramRequested(), "lifting the cover is no SCRAM");

            helper.assertTrue(desk.press(0, false), "the next click presses the button");
            helper.assertTrue(reactor.isScramRequested(), "which SCRAMs the reactor");

            // A sneaking click closes the cover instead of leaving it standing.
            helper.assertTrue(desk.press(0, true), "a sneaking click");
            helper.assertFalse(desk.module(0).coverOpen(), "closes the cover");

            // Lift it again and leave it up; it should fall shut on its own.
            helper.assertTrue(desk.press(0, false), "lifted again");
        });

        // Checked at tick 110, about 105 ticks after the cover was last lifted at tick 5, so the
        // cover must close on its own within that window.
        helper.runAfterDelay(110, () -> {
            ControlDeskBlockEntity desk =
                    (ControlDeskBlockEntity) helper.getBlockEntity(pos);
            // The null check keeps a missing module from throwing here and reports it as a failed
            // assertion instead.
            helper.assertTrue(desk.module(0) != null && !desk.module(0).coverOpen(),
                    "the cover falls shut by itself");
            helper.succeed();
        });
    }

    /** A setting the player typed is kept in range, not believed. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void screenSettingsAreKeptInRange(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 1, 5);
        place(helper, table(), pos);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) helper.getBlockEntity(pos);
        helper.assertTrue(desk.insert(0, ModuleType.BAR_GRAPH)
                && desk.insert(1, ModuleType.TREND_RECORDER), "the screens fit");
        // A fresh bar graph starts with a setting of 90.
        helper.assertTrue(desk.module(0).setting() == 90, "a bar graph starts red from 90%");

        // writeConfig returns the module's configuration tag. The test overwrites its "Setting"
        // entry with out-of-range values and feeds it back through configure, as a typed value
        // would arrive.
        var bar = desk.module(0).writeConfig(helper.getLevel().registryAccess());
        bar.putInt("Setting", 150);
        var trend = desk.module(1).writeConfig(helper.getLevel().registryAccess());
        trend.putInt("Setting", 9);

        desk.configure(0, bar);
        desk.configure(1, trend);

        // 150 is clamped to 100, the highest alarm level.
        helper.assertTrue(desk.module(0).setting() == 100,
                "the alarm level stops at 100%, got " + desk.module(0).setting());
        // The trend recorder's setting indexes TrendRing.SECONDS, so a typed 9 must end up on the
        // last index, SECONDS.length - 1.
        helper.assertTrue(desk.module(1).setting() == TrendRing.SECONDS.length - 1,
                "the speed stops at the slowest");
        helper.succeed();
    }

    /** A trend recorder fills over time with samples of what it reads. */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void aTrendRecorderFillsWithItsReading(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 1, 5);
        place(helper, table(), pos);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) helper.getBlockEntity(pos);
        helper.assertTrue(desk.insert(0, ModuleType.TREND_RECORDER), "the trend recorder fits");
        // withReading gives a module set to AREA_EXPOSURE; its config is written out and applied
        // with configure, so the slot keeps that reading.
        desk.configure(0, desk.module(0).withReading(GaugeReading.AREA_EXPOSURE)
                .writeConfig(helper.getLevel().registryAccess()));
        // An area reading needs no machine; any block will do as the target.
        desk.setTarget(GlobalPos.of(helper.getLevel().dimension(),
                helper.absolutePos(new BlockPos(2, 1, 2))));

        // Retried every tick until it passes or the 200-tick timeout ends; at about a sample a
        // second, three samples need at least a few seconds of ticks.
        helper.succeedWhen(() -> {
            ControlModule trend = desk.module(0);
            helper.assertTrue(trend != null && trend.active(), "the trend recorder reads the area");
            // display() holds one byte per sample, which TrendRing.value turns into a reading,
            // with NaN standing for a gap.
            byte[] samples = trend.display();
            helper.assertTrue(samples.length >= 3,
                    "a sample a second, got " + samples.length);
            helper.assertFalse(Float.isNaN(TrendRing.value(samples[samples.length - 1])),
                    "the newest is a reading, not a gap");
        });
    }

    /** The core map draws each column of a built reactor. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theCoreMapShowsTheReactorsColumns(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        BlockPos pos = new BlockPos(8, 1, 8);
        place(helper, table(), pos);
        helper.runAfterDelay(5, () -> {
            ControlDeskBlockEntity desk = (ControlDeskBlockEntity) helper.getBlockEntity(pos);
            helper.assertTrue(desk.insert(0, ModuleType.CORE_MAP), "the map fits");
            desk.setTarget(GlobalPos.of(helper.getLevel().dimension(),
                    helper.absolutePos(FissionTestBuilder.CONTROLLER)));
        });

        // Retried each tick, because the map is only inserted and targeted after the five-tick
        // delay and then needs time to read the reactor.
        helper.succeedWhen(() -> {
            ControlDeskBlockEntity desk =
                    (ControlDeskBlockEntity) helper.getBlockEntity(pos);
            ControlModule map = desk.module(0);
            helper.assertTrue(map != null && map.active(), "the map reads the reactor");
            byte[] data = map.display();
            // CoreMap.side gives the width of the reactor interior; the test reactor's interior is
            // 3x3.
            helper.assertTrue(CoreMap.side(data) == 3, "a 3x3 interior, got " + CoreMap.side(data));

            // The test reactor: fuel in two corners, the heat exchanger in the middle,
            // a control channel in the south-west.
            helper.assertTrue(CoreMap.kind(data, 0, 0) == CoreMap.Kind.FUEL,
                    "fuel in the north-west");
            helper.assertTrue(CoreMap.kind(data, 2, 2) == CoreMap.Kind.FUEL,
                    "and in the south-east");
            helper.assertTrue(CoreMap.kind(data, 1, 1) == CoreMap.Kind.EXCHANGER,
                    "the heat exchanger in the middle");
            helper.assertTrue(CoreMap.kind(data, 0, 2) == CoreMap.Kind.CONTROL,
                    "the control channel in the south-west");
            // The control channel's rods are fully inserted.
            helper.assertTrue(CoreMap.value(data, 0, 2) > 0.9f,
                    "with its rods all in, got " + CoreMap.value(data, 0, 2));
            // (2,0), the north-east column, stands for the columns left empty.
            helper.assertTrue(CoreMap.kind(data, 2, 0) == CoreMap.Kind.EMPTY,
                    "the other columns are empty");
        });
    }

    /** A core map needs a reactor target; on anything else it draws nothing. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aCoreMapOnAnAreaShowsNothing(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 1, 5);
        place(helper, table(), pos);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) helper.getBlockEntity(pos);
        helper.assertTrue(desk.insert(0, ModuleType.CORE_MAP), "the map fits");
        desk.setTarget(GlobalPos.of(helper.getLevel().dimension(),
                helper.absolutePos(new BlockPos(2, 1, 2))));

        // An area block is not a reactor, so the map must stay inactive and its display must be an
        // empty array.
        helper.succeedWhen(() -> {
            ControlModule map = desk.module(0);
            helper.assertTrue(map != null && !map.active(), "a core map needs a reactor");
            helper.assertTrue(map.display().length == 0, "and draws nothing without one");
        });
    }

    /** Four core maps in one block merge into one screen. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void fourCoreMapsInOneBlockMakeOneScreen(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        BlockPos pos = new BlockPos(8, 1, 8);
        place(helper, table(), pos);
        helper.runAfterDelay(5, () -> {
            ControlDeskBlockEntity desk = (ControlDeskBlockEntity) helper.getBlockEntity(pos);
            // The same module type fills all four slots, 0 to 3.
            for (int slot = 0; slot < 4; slot++) {
                helper.assertTrue(desk.insert(slot, ModuleType.CORE_MAP),
                        "a map fits slot " + slot);
            }
            desk.setTarget(GlobalPos.of(helper.getLevel().dimension(),
                    helper.absolutePos(FissionTestBuilder.CONTROLLER)));
        });

        helper.succeedWhen(() -> {
            ControlDeskBlockEntity desk =
                    (ControlDeskBlockEntity) helper.getBlockEntity(pos);
            helper.assertTrue(desk.mergedScreen(), "four maps in one block are one screen");

            // Whichever panel is used, the head is slot 0.
            LedGroups.Cell head = ModuleSurfaceBlock.headOf(helper.getLevel(),
                    helper.absolutePos(pos), 3);
            helper.assertTrue(head.slot() == 0, "any of them sets up slot 0");

            // Only slot 0 holds the picture.
            helper.assertTrue(desk.module(0) != null
                            && CoreMap.side(desk.module(0).display()) == 3,
                    "slot 0 draws the map");
            // Slot 2 stands for the non-head slots: in a merged screen their display is empty.
            helper.assertTrue(desk.module(2) != null && desk.module(2).display().length == 0,
                    "the others keep no picture of their own");
        });
    }

    /** The other way round: one different module keeps the block from merging. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aMissingModuleSplitsTheScreen(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 1, 5);
        place(helper, table(), pos);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) helper.getBlockEntity(pos);
        for (int slot = 0; slot < 4; slot++) {
            // Slot 3 gets a plasma section, so the four slots no longer hold the same module type.
            helper.assertTrue(desk.insert(slot, slot == 3 ? ModuleType.PLASMA_SECTION
                            : ModuleType.CORE_MAP),
                    "a screen fits slot " + slot);
        }
        helper.assertFalse(desk.mergedScreen(),
                "a plasma section among core maps is no screen");
        // Without a merge, each module is its own head.
        LedGroups.Cell head = ModuleSurfaceBlock.headOf(helper.getLevel(), helper.absolutePos(pos), 2);
        helper.assertTrue(head.slot() == 2, "each module sets itself up");
        helper.succeed();
    }

    /** The plasma section reads a formed tokamak: offline, it shows no plasma and no coil current. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void thePlasmaSectionShowsTheTokamak(GameTestHelper helper) {
        // The tokamak block entity from the builder is kept so the check can wait until it reports
        // formed.
        TokamakTestBuilder.build(helper, 4, true, 256);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        BlockPos pos = new BlockPos(1, 1, 1);
        place(helper, table(), pos);

        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak should form");
            ControlDeskBlockEntity desk =
                    (ControlDeskBlockEntity) helper.getBlockEntity(pos);
            // The section is inserted and targeted inside the retried check, once the tokamak has
            // formed. The null check makes this happen only on the first passing tick; later ticks
            // just read the module again.
            if (desk.module(0) == null) {
                desk.insert(0, ModuleType.PLASMA_SECTION);
                // getBlockPos is already absolute, so it is not passed through absolutePos.
                desk.setTarget(GlobalPos.of(helper.getLevel().dimension(),
                        tokamak.getBlockPos()));
            }
            ControlModule section = desk.module(0);
            helper.assertTrue(section != null && section.active(), "the section reads the tokamak");
            // decode turns the display bytes into a Look, or null when they carry no picture,
            // which the next assertion rejects.
            PlasmaSection.Look look = PlasmaSection.decode(section.display());
            helper.assertTrue(look != null, "it carries a picture");
            helper.assertFalse(look.plasma(), "an offline tokamak has no plasma");
            helper.assertFalse(look.coils(), "nor current in its coils");
        });
    }
}
