/*
 * Builds plant pieces in a test structure with the other test classes' builders, links
 * control-room devices to them, and asserts what those devices read and show. Structure-relative
 * positions are turned into dimension-qualified world positions by global(), and devices store
 * those as targets. pressurizedReactor returns its controller before the coolant is in, so callers
 * schedule their checks 20 to 40 ticks later. Readings are compared through MonitorReading.sample,
 * which alarms, gauges, charts and annunciators all take. One test briefly lowers the static
 * PwrConfig.containmentMaxVolume and restores it in a finally block, since every test shares that
 * value.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorBlock;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.LeafState;
import org.solbenex.create_nuclearindustry.controlroom.AlarmMetric;
import org.solbenex.create_nuclearindustry.controlroom.ConfigureDevicePayload;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.NuclearAlarmBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorLogic;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPreset;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;

/**
 * End-to-end checks that cut across the reactor, the steam generator and
 * containment models, the blast doors and the control-room devices. They
 * use the other test classes' builders.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PlantIntegrationTests {

    /**
     * Every position here is relative to the test structure; absolutePos or global() converts it
     * before it is stored as a device target.
     */
    private static final BlockPos ORIGIN = FissionTestBuilder.ORIGIN;
    /**
     * SECOND_DEVICE is declared here but no test in this class places anything at it.
     */
    private static final BlockPos DEVICE = new BlockPos(9, 1, 9);
    private static final BlockPos SECOND_DEVICE = new BlockPos(11, 1, 9);
    /**
     * Corners of the vestibule room that the blast door test builds next to the concrete room.
     */
    private static final BlockPos BLAST_VESTIBULE_MIN = new BlockPos(2, 1, 8);
    private static final BlockPos BLAST_VESTIBULE_MAX = new BlockPos(8, 5, 11);

    /**
     * Device targets live in the world, so both the dimension and the absolute position are
     * needed; passing the relative position alone would point at a spot near the world origin.
     */
    private static GlobalPos global(final GameTestHelper helper, final BlockPos relative) {
        return GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(relative));
    }

    /**
     * The reactor with a pressurizer, filled with primary coolant after a
     * short delay.
     */
    private static ReactorBlockEntity pressurizedReactor(final GameTestHelper helper) {
        // The builders place blocks only, so the reactor must be given time to settle before its
        // loop is read.
        FissionTestBuilder.build(helper);
        FissionTestBuilder.pressurizer(helper, ORIGIN, 4, 2);
        final ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        // The fill runs 5 ticks after the build, not inline, and it must accept exactly 14000 mB
        // or the test fails inside the scheduled task.
        helper.runAfterDelay(5L, () -> {
            final int filled = reactor.fillCoolant(
                    new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14000), IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(filled == 14000, "the reactor takes the primary coolant, took " + filled);
            // After filling, the reactor is handed to PwrModeTests.heat with 0.0, so the loop is
            // pressurized but cold, which later tests depend on.
            PwrModeTests.heat(reactor, 0.0);
        });
        // The fill has not run yet when this returns; callers must wait more than 5 ticks before
        // sampling the loop.
        return reactor;
    }

    /**
     * T is inferred from the caller's cast or assignment, so a block whose entity is a different
     * type fails there with a ClassCastException.
     */
    private static <T extends BlockEntity> T place(final GameTestHelper helper,
                                                   final BlockPos pos, final Block block) {
        // Devices are placed facing north and their block entity returned.
        helper.setBlock(pos, block.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        // setValue throws IllegalArgumentException if the block has no FACING property, so only
        // horizontally facing devices can be placed this way.
        return (T) helper.getBlockEntity(pos);
    }

    /** An alarm and the gauges read the pressurized reactor's loop. */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void alarmsAndGaugesReadThePressurizedLoop(final GameTestHelper helper) {
        // The 40-tick wait below leaves room for the 5-tick coolant fill to finish first.
        pressurizedReactor(helper);
        helper.runAfterDelay(40L, () -> {
            helper.setBlock(DEVICE, AllNuclearBlocks.NUCLEAR_ALARM.get());
            // Plain setBlock is used instead of place(), so the alarm keeps its default state.
            final NuclearAlarmBlockEntity alarm = (NuclearAlarmBlockEntity) helper.getBlockEntity(DEVICE);
            helper.assertTrue(alarm != null, "the alarm has its block entity");
            alarm.setMetric(AlarmMetric.PRESSURE_HIGH);
            alarm.setSetting(40);
            // Metric and setting are set before the target; the next assertion reads isTripped
            // straight after setTarget, with no explicit check().
            alarm.setTarget(global(helper, FissionTestBuilder.CONTROLLER));
            // The assertion message reads setting 40 as a 100 bar high-pressure threshold, which
            // the 155 bar loop exceeds.
            helper.assertTrue(alarm.isTripped(), "155 bar is past a 100 bar high-pressure alarm");
            alarm.setSetting(66);
            // Changing the setting alone is not relied on to refresh the trip state, so check() is
            // called before isTripped is read again.
            alarm.check();
            helper.assertFalse(alarm.isTripped(),
                    "but not past " + AlarmMetric.PRESSURE_HIGH.format(66));

            // The reading the devices share, sampled the way the alarm
            // samples its target.
            final MonitorReading sample = MonitorReading.sample(
                    LinkedTarget.resolve(helper.getLevel(), alarm.getBlockPos(), alarm.getTarget()));
            // Index 14 is read as the pressure and must lie within 5 of
            // PwrConfig.pressureSetpoint, with flag 23 set as well.
            final float pressure = sample.value(14);
            helper.assertTrue(sample.flag(23)
                    && Math.abs(pressure - PwrConfig.pressureSetpoint) < 5.0,
                    "the sample carries the primary pressure, " + pressure);
            // Index 16 must exceed 200 and index 18 must be positive, the cold leg and pressurizer
            // level in the message.
            helper.assertTrue(sample.value(16) > 200.0f
                    && sample.value(18) > 0.0f,
                    "the cold leg and the pressurizer level");
            helper.assertFalse(sample.flag(24), "and the relief valve shut");

            // The gauges read the same sample, and a cold loop is nowhere
            // near boiling.
            final float needle = GaugeReading.REACTOR_PRESSURE.fraction(sample);
            helper.assertTrue(needle > 0.55f && needle < 0.70f,
                    "a pressure gauge stands at about 62%, " + needle);
            // Index 17 is the margin to boiling; above 20 it must not trip a SUBCOOLING_LOW alarm
            // set at 20.
            helper.assertTrue(sample.value(17) > 20.0f
                            && !AlarmMetric.SUBCOOLING_LOW.tripped(sample, 20),
                    "a cold loop is far from boiling, margin " + sample.value(17));
            helper.succeed();
        });
    }

    /** Steam generators and containments feed the chart series. */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void steamGeneratorsAndContainmentsFillTheirGraphs(final GameTestHelper helper) {
        // The generator sits at (10,1,10), away from the concrete room built by concreteRoom.
        final BlockPos generatorAt = new BlockPos(10, 1, 10);
        SteamGeneratorTestBuilder.build(helper, generatorAt, 4);
        ContainmentTestBuilder.concreteRoom(helper);
        helper.runAfterDelay(5L, () -> {
            final SteamGeneratorControllerBlockEntity generator = (SteamGeneratorControllerBlockEntity)
                    helper.getBlockEntity(SteamGeneratorTestBuilder.controller(generatorAt));
            // 8000 mB of water goes into the feed tank 5 ticks after the build; a later assertion
            // expects this to read as a level of 0.5.
            generator.getFeedTank().fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        });
        // Adds 2% hydrogen to the room once it is measured sealed.
        final boolean[] injected = new boolean[1];
        // Runs every tick; the monitor may be null or unsealed at first, and the flag keeps the
        // hydrogen from being added more than once.
        helper.onEachTick(() -> {
            final ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper,
                    ContainmentTestBuilder.MONITOR);
            if (!injected[0] && monitor != null && monitor.sealed()) {
                injected[0] = true;
                // The amount added is 2% of the room's air moles, so the measured fraction later
                // lands near 0.02.
                monitor.addHydrogen(ContainmentTestBuilder.airMoles(monitor) * 0.02, 293.15);
            }
        });
        // succeedWhen repeats this whole block each tick until all assertions pass or the 200-tick
        // timeout ends the test.
        helper.succeedWhen(() -> {
            // A cold steam generator: half full of feedwater, no steam yet.
            final SteamGeneratorControllerBlockEntity generator = (SteamGeneratorControllerBlockEntity)
                    helper.getBlockEntity(SteamGeneratorTestBuilder.controller(generatorAt));
            helper.assertTrue(generator != null && generator.isFormed(), "the steam generator forms");
            // Sampling the generator block entity directly through LinkedTarget.Plant skips any
            // link lookup.
            final MonitorReading sg = MonitorReading.sample(new LinkedTarget.Plant(generator));
            helper.assertTrue(sg.kind() == TargetKind.STEAM_GENERATOR && sg.flag(3),
                    "read as a formed steam generator");
            // Value 0 must be 0.5 to within 0.001; any drift from the 8000 mB fill fails the
            // check.
            helper.assertTrue(Math.abs(sg.value(0) - 0.5f) < 0.001,
                    "half full of feedwater, " + sg.value(0));
            // The graph's first series is the level its legend names.
            helper.assertTrue(sg.seriesA() == sg.value(0),
                    "the graph's first series is the level the legend names");
            // The second series is value 1 over 256, capped at 1: value 128 gives 0.5, and 512
            // gives 1.0, not 2.0.
            helper.assertTrue(Math.abs(sg.seriesB() - Math.min(1.0f, sg.value(1) / 256.0f)) < 1.0e-4f,
                    "and the second the steam made, on the gauges' scale");
            // At setting 2 the steam-low alarm trips for a cold generator, while a level-high
            // alarm at 90 stays clear at a level of 0.5.
            helper.assertTrue(AlarmMetric.SG_STEAM_LOW.tripped(sg, 2) && !AlarmMetric.SG_LEVEL_HIGH.tripped(sg, 90),
                    "a cold generator makes no steam and is not overfilled");

            // The room: sealed and holding hydrogen.
            final ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper,
                    ContainmentTestBuilder.MONITOR);
            // The injection flag must be set, so the room has been sealed at least once before
            // this passes.
            helper.assertTrue(injected[0] && monitor != null && monitor.sealed(),
                    "the room is sealed and holds hydrogen");
            final MonitorReading room = MonitorReading.sample(new LinkedTarget.Plant(monitor));
            final float hydrogen = room.value(1);
            // Accepts 1.5% to 2.5% around the 2% that was injected.
            helper.assertTrue(hydrogen > 0.015f && hydrogen < 0.025f,
                    "about 2% hydrogen, " + hydrogen);
            // The graphs show the pressure and the hydrogen against
            // certain ignition at 8%.
            helper.assertTrue(room.seriesA() > 0.0f && room.seriesA() < 0.2f,
                    "the first series is the pressure, a little up, " + room.seriesA());
            // The second series is hydrogen over 0.08, so 0.02 hydrogen plots at 0.25 and 0.08
            // fills the chart.
            helper.assertTrue(Math.abs(room.seriesB() - hydrogen / 0.08f) < 1.0e-4,
                    "the second the hydrogen, full at certain ignition");
            // Per the message, 15 and 40 mean 1.5% and 4%, so about 2% lies between the two
            // settings.
            helper.assertTrue(AlarmMetric.HYDROGEN.tripped(room, 15) && !AlarmMetric.HYDROGEN.tripped(room, 40),
                    "past a 1.5% hydrogen alarm, short of 4%");
            helper.assertFalse(AlarmMetric.CONTAINMENT_OPEN.tripped(room, 0),
                    "and the containment-open alarm stays dark");

            // The recorder picks pens for what it watches.
            final ChartRecorderBlockEntity recorder = (ChartRecorderBlockEntity) place(
                    helper, new BlockPos(11, 1, 1), ControlRoom2Registry.CHART_RECORDER.get());
            // The recorder picks its default pens when its target is set, and its kind follows the
            // target.
            recorder.setTarget(global(helper, ContainmentTestBuilder.MONITOR));
            // pens() drops empty slots, so this also requires all three slots to be filled, in
            // this order.
            helper.assertTrue(recorder.kind() == TargetKind.CONTAINMENT
                            && pens(recorder).equals(List.of(
                            GaugeReading.CONTAINMENT_PRESSURE, GaugeReading.CONTAINMENT_HYDROGEN,
                            GaugeReading.CONTAINMENT_ACTIVITY)),
                    "a containment gets pressure, hydrogen and activity pens, got " + pens(recorder));
        });
    }

    /** The recorder's default pens follow the target's kind. */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void chartRecordersPickPensThatSuitTheirTarget(final GameTestHelper helper) {
        // Both a reactor and a generator are built so one recorder can be retargeted from one kind
        // to the other.
        pressurizedReactor(helper);
        final BlockPos generatorAt = new BlockPos(10, 1, 10);
        SteamGeneratorTestBuilder.build(helper, generatorAt, 4);
        // 20 ticks lets the 5-tick coolant fill finish, so the controller reads as a pressurized
        // reactor.
        helper.runAfterDelay(20L, () -> {
            final ChartRecorderBlockEntity recorder = (ChartRecorderBlockEntity) place(
                    helper, new BlockPos(8, 1, 1), ControlRoom2Registry.CHART_RECORDER.get());
            // Targeting the reactor controller gives pressure, hot-leg and pressurizer pens.
            recorder.setTarget(global(helper, FissionTestBuilder.CONTROLLER));
            helper.assertTrue(pens(recorder).equals(List.of(GaugeReading.REACTOR_PRESSURE,
                            GaugeReading.REACTOR_HOT_LEG, GaugeReading.PRESSURIZER_LEVEL)),
                    "a pressurized reactor: pressure, hot leg, pressurizer, got " + pens(recorder));

            // Retargeting replaces the reactor pens with the generator's three.
            recorder.setTarget(global(helper, SteamGeneratorTestBuilder.controller(generatorAt)));
            helper.assertTrue(recorder.kind() == TargetKind.STEAM_GENERATOR
                            && pens(recorder).equals(List.of(GaugeReading.SG_LEVEL, GaugeReading.SG_STEAM,
                            GaugeReading.SG_PRIMARY_DT)),
                    "a steam generator: level, steam, primary ΔT, got " + pens(recorder));

            // A pen the player changed by hand survives a target change.
            recorder.setPen(2, null);
            recorder.setTarget(global(helper, SteamGeneratorTestBuilder.controller(generatorAt)));
            helper.assertTrue(recorder.pen(2) == null, "pens the player changed stay as they are");
            helper.succeed();
        });
    }

    /**
     * Returns the recorder's three pen slots in order, skipping empty ones: slots (A, null, C)
     * give [A, C].
     */
    private static List<GaugeReading> pens(final ChartRecorderBlockEntity recorder) {
        final ArrayList<GaugeReading> pens = new ArrayList<>();
        for (int pen = 0; pen < 3; pen++) {
            if (recorder.pen(pen) != null) {
                pens.add(recorder.pen(pen));
            }
        }
        return pens;
    }

    /**
     * A preset applied through the configure payload sets up all six
     * windows of an annunciator panel.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void anAnnunciatorPresetSetsUpEveryWindow(final GameTestHelper helper) {
        // The panel is placed 30 ticks in, after the coolant fill.
        pressurizedReactor(helper);
        helper.runAfterDelay(30L, () -> {
            final AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) place(helper, DEVICE,
                    ControlRoom2Registry.ANNUNCIATOR_PANEL.get());
            // The panel is linked first; each window later must still hold a target after the
            // preset is applied.
            panel.setTarget(global(helper, FissionTestBuilder.CONTROLLER));

            // The configure payload is applied on behalf of a player, here a mock survival player
            // standing two blocks along x from the panel.
            final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            final BlockPos at = helper.absolutePos(DEVICE);
            player.setPos(at.getX() + 2, at.getY(), at.getZ());

            // An unknown preset applies nothing.
            final CompoundTag bogus = new CompoundTag();
            bogus.putString("Preset", "NOT_A_PRESET");
            // apply returns false when the preset name matches no AnnunciatorPreset.
            helper.assertFalse(ConfigureDevicePayload.apply(player, new ConfigureDevicePayload(at, 0, bogus)),
                    "an unknown preset is refused");

            final CompoundTag config = new CompoundTag();
            // The preset is named by its enum constant's name().
            config.putString("Preset", AnnunciatorPreset.PWR_PRIMARY.name());
            final ListTag labels = new ListTag();
            // Labels are cleaned as given: format codes stripped and cut
            // to what fits.
            labels.add(StringTag.valueOf(" §PRESIÓN ALTA DEL PRIMARIO"));
            // A whitespace-only label counts as blank, so window 2 keeps the preset's own label.
            labels.add(StringTag.valueOf("  "));
            // Only two labels are given; windows 3 to 6 have none and take the preset's labels.
            config.put("Labels", labels);
            helper.assertTrue(ConfigureDevicePayload.apply(player, new ConfigureDevicePayload(at, 3, config)),
                    "a preset applies");

            // The expected windows come from the same preset and plant config, so the test follows
            // any change to the preset's table.
            final List<AnnunciatorPreset.Window> expected = AnnunciatorPreset.PWR_PRIMARY
                    .windows(AnnunciatorPanelBlockEntity.plantConfig());
            for (int i = 0; i < 6; i++) {
                final AnnunciatorPanelBlockEntity.Window window = panel.window(i);
                // The panel's window holds a metric enum while the preset window holds its name,
                // so names are compared as strings.
                helper.assertTrue(window.metric().name().equals(expected.get(i).metric())
                                && window.setting() == expected.get(i).setting(),
                        "window " + (i + 1) + " watches " + expected.get(i) + ", got "
                                + window.metric() + " " + window.setting());
                helper.assertTrue(window.target() != null, "and keeps its link");
            }
            helper.assertTrue(panel.window(0).label().equals("PRESIÓN ALTA DEL"),
                    "labels are cleaned and cut to fit, got " + panel.window(0).label());
            helper.assertTrue(panel.window(1).label().equals("PRESS LO"),
                    "a blank label takes the preset's, got " + panel.window(1).label());
            helper.assertTrue(panel.window(5).label().equals("LOSS OF FLOW"), "and so does a missing one");

            // The window's raw setting is turned into a pressure through the metric's scale before
            // it is compared with the config.
            final float high = AlarmMetric.PRESSURE_HIGH.scaled(panel.window(0).setting());
            helper.assertTrue(high > PwrConfig.pressureSetpoint
                            && high < PwrConfig.reliefOpenPressure,
                    "the high-pressure window sits between the setpoint and the relief valve, " + high);

            // A loop at its setpoint lights neither pressure window, and a
            // loop with no pumps in it lights loss of flow.
            panel.check();
            // Windows 1 and 2 are the two pressure windows; a loop at its setpoint leaves both
            // NORMAL.
            helper.assertTrue(panel.logic().state(0) == AnnunciatorLogic.State.NORMAL
                            && panel.logic().state(1) == AnnunciatorLogic.State.NORMAL,
                    "a loop at its setpoint lights neither pressure window");
            // Window 6, loss of flow, must be ALERT because the test reactor has no coolant pumps.
            helper.assertTrue(panel.logic().state(5) == AnnunciatorLogic.State.ALERT,
                    "a loop with no pumps lights loss of flow");
            helper.succeed();
        });
    }

    /**
     * A shut blast door keeps the room sealed; opened, it joins the room to
     * a closed vestibule, which reads as an opening once the joined volume
     * passes the containment cap.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 600)
    public static void aShutBlastDoorKeepsTheContainmentSealed(final GameTestHelper helper) {
        // The vestibule is built before the concrete room; both use containment concrete.
        ContainmentTestBuilder.room(helper, BLAST_VESTIBULE_MIN, BLAST_VESTIBULE_MAX, PwrRegistry.CONTAINMENT_CONCRETE.get());
        ContainmentTestBuilder.concreteRoom(helper);
        // buildDoor returns the controller's position; the door itself sits in the wall between
        // the room and the vestibule.
        final BlockPos controller = BlastDoorTests.buildDoor(helper, CivilDefenseRegistry.STEEL_BLAST_DOOR.get(),
                4, 2, 8, 2, 2);
        // Powering the block south of the controller opens the door.
        final BlockPos switchPos = controller.south();
        // Blocks of air in the room and the vestibule joined.
        final int joined = 133;

        // The sequence runs in this order: wait for a formed door and a sealed room, power the
        // switch, wait for the joined volume, lower the cap and survey again, unpower, wait for a
        // resealed room.
        helper.startSequence()
                .thenWaitUntil(() -> {
                    final BlastDoorControllerBlockEntity door =
                            (BlastDoorControllerBlockEntity) helper.getBlockEntity(controller);
                    helper.assertTrue(door != null && door.getLayout() != null, "the door forms in its frame");
                    final ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null && monitor.sealed() && !monitor.isSurveying(),
                            "the room with a shut door is sealed");
                    helper.assertTrue(monitor.getShape().volume() == 100, "with the same air inside");
                    // The concrete's 6.0 stays the weakest rating, so a shut door does not lower
                    // the room's rating.
                    helper.assertTrue(monitor.getShape().weakestRating() == 6.0,
                            "the door (10 bar) is no weaker than the concrete, " + monitor.getShape().weakestRating());
                })
                // Open it.
                .thenExecute(() -> helper.setBlock(switchPos, Blocks.REDSTONE_BLOCK))
                .thenWaitUntil(() -> {
                    // (5,2,8) is one of the door's leaf blocks; its LEAF state shows whether the
                    // door has opened.
                    helper.assertTrue(helper.getBlockState(new BlockPos(5, 2, 8))
                            .getValue(BlastDoorBlock.LEAF) == LeafState.OPEN, "the door opens");
                    final ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    // The survey must finish with 133 blocks; the message prints "-" if the
                    // monitor or shape is missing, so it never dereferences null.
                    helper.assertTrue(monitor != null && monitor.sealed() && !monitor.isSurveying()
                                    && monitor.getShape() != null && monitor.getShape().volume() == joined,
                            "the open doorway joins the room to the vestibule, "
                                    + (monitor != null && monitor.getShape() != null ? monitor.getShape().volume() : "-")
                                    + " blocks of air, expected " + joined);
                    // A doorway into a closed vestibule still counts as sealed, so the
                    // containment-open alarm stays dark.
                    helper.assertFalse(AlarmMetric.CONTAINMENT_OPEN.tripped(
                            MonitorReading.sample(new LinkedTarget.Plant(monitor)), 0),
                            "a doorway into a closed space leaves the containment-open alarm dark");
                })
                // With the volume cap under the joined volume, the open
                // doorway measures as an opening.
                .thenExecute(() -> {
                    final ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null, "the monitor stands");
                    // containmentMaxVolume is static and shared by all tests, so its value is
                    // saved before being lowered.
                    final int cap = PwrConfig.containmentMaxVolume;
                    try {
                        // 132 is one block under the joined 133, so this survey finds more air
                        // than the cap allows.
                        PwrConfig.containmentMaxVolume = joined - 1;
                        // inspect is called with null, and the monitor is then ticked directly
                        // instead of waiting for world ticks.
                        monitor.inspect(null);
                        // The first tick always runs; up to three more follow while the monitor is
                        // still surveying, for at most 4 ticks.
                        for (int i = 0; i < 4 && (i == 0 || monitor.isSurveying()); i++) {
                            monitor.tick();
                        }
                    } finally {
                        // Restoring in finally keeps the lowered cap from reaching later tests
                        // even if a tick throws.
                        PwrConfig.containmentMaxVolume = cap;
                    }
                    // The result of the survey with the lowered cap stays on the monitor after the
                    // cap is restored, so it can be checked here.
                    helper.assertTrue(!monitor.sealed() && !monitor.isSurveying(),
                            "the monitor measures the open doorway as an opening");
                    final MonitorReading room = MonitorReading.sample(new LinkedTarget.Plant(monitor));
                    // An unsealed room trips CONTAINMENT_OPEN even at setting 0.
                    helper.assertTrue(AlarmMetric.CONTAINMENT_OPEN.tripped(room, 0),
                            "and the containment-open alarm lights");
                })
                // Close again.
                .thenExecute(() -> helper.setBlock(switchPos, Blocks.AIR))
                .thenWaitUntil(() -> {
                    helper.assertTrue(helper.getBlockState(new BlockPos(5, 2, 8))
                            .getValue(BlastDoorBlock.LEAF) == LeafState.CLOSED, "the door shuts");
                    final ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    // Only sealed and not surveying are required here; the volume is not checked
                    // again.
                    helper.assertTrue(monitor != null && monitor.sealed() && !monitor.isSurveying(),
                            "and the room seals again");
                })
                .thenSucceed();
    }
}
