/*
 * Tests control-room monitors in the shared test level. Blocks go into numbered areas from
 * NuclearTestHost, the server is ticked so block entities can settle, and the assertions read the
 * monitor block entities back. north() and monitorOnReactor() build the single north-facing
 * monitor that most tests use, and DeviceSetupTest reuses them too. The tests cover joining into a
 * wall, paging, per-tick sample sharing through SharedReadings, the setup screen surviving a
 * resize, and how rows choose their tone and format values. Tests that change static config fields
 * put them back in finally blocks, because every test shares the level and the config.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.controlroom.client.MonitorConfigScreen;
import org.solbenex.create_nuclearindustry.gametest.BlockPlacer;
import org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder;
import org.solbenex.create_nuclearindustry.reactor.FissionReactorTest;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.block.ReliefValveBlock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Monitors facing one way join into one screen, page through the readings by hand, and share their samples. */
class MonitorWallTest {

    /**
     * Every monitor in these tests faces north, so its front is on the low-z side, and the fake
     * players stand at z − 1.5 to face it.
     */
    static BlockState north() {
        return AllNuclearBlocks.CONTROL_MONITOR.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH);
    }

    /**
     * Looks the block entity up again on each call instead of keeping a reference. This matters
     * after blocks are placed or removed and the wall is rebuilt.
     */
    private static ControlMonitorBlockEntity at(BlockPos pos) {
        return (ControlMonitorBlockEntity) NuclearTestHost.level().getBlockEntity(pos);
    }

    /** A single monitor in front of the reactor of {@code slot}, set to read it. */
    static ControlMonitorBlockEntity monitorOnReactor(int slot) {
        // The reactor comes from ControlRoomDeviceTest for the same slot, and the monitor sits at
        // offset (2, 0, 8) in that slot's area.
        var reactor = ControlRoomDeviceTest.reactor(slot);
        BlockPos pos = NuclearTestHost.area(slot).offset(2, 0, 8);
        NuclearTestHost.level().setBlock(pos, north(), 3);
        at(pos).setTarget(ControlRoomDeviceTest.global(reactor.getBlockPos()));
        // The 25 ticks give the monitor time to sample its target, so the caller gets a monitor
        // whose getReading() and pageCount() already have data.
        NuclearTestHost.tick(25);
        return at(pos);
    }

    @Test
    void aRectangleOfMonitorsJoinsAtItsBottomLeftAndSplitsWhenACornerGoes() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(233);
        // Builds a wall 3 wide and 2 high in the x–y plane: six monitors, all facing north.
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 2; y++) level.setBlock(o.offset(x, y, 0), north(), 3);
        NuclearTestHost.tick(5);
        // Facing north, the bottom-left as seen from the front is the highest x.
        BlockPos origin = o.offset(2, 0, 0);
        // All six blocks must point at the same origin block entity; orElseThrow fails the test if
        // any block has none.
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 2; y++)
                assertEquals(origin, at(o.offset(x, y, 0)).origin().orElseThrow().getBlockPos());
        assertEquals(3, at(origin).screenWidth());
        assertEquals(2, at(origin).screenHeight());
        // Removing (0, 1, 0), the top block at the lowest x, takes away the top-right corner as
        // seen from the front and leaves an L of five monitors.
        level.removeBlock(o.offset(0, 1, 0), false);
        NuclearTestHost.tick(5);
        // After the split, the screen that holds o must cover fewer than 6 blocks, so no 3x2
        // rectangle survives.
        assertTrue(at(o).screenWidth() * at(o).screenHeight() < 6, "an L is no longer one 3x2 screen");
        // The block above the old origin either starts its own screen or belongs to one that is at
        // most 2 high.
        assertTrue(at(o.offset(2, 1, 0)).isOrigin() || at(o.offset(2, 1, 0)).origin().orElseThrow().screenHeight() <= 2);
    }

    @Test
    void aSingleMonitorOnAReactorPagesByHandAndWrapsAround() {
        ServerLevel level = NuclearTestHost.level();
        ControlMonitorBlockEntity monitor = monitorOnReactor(234);
        BlockPos pos = monitor.getBlockPos();
        int pages = monitor.pageCount();
        assertTrue(pages > 1, "a reactor's readings fill more than one page of a single screen: " + pages);
        var player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "pager"));
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        // A bare-hand use on the front face, from a player standing to the north, moves the page
        // forward once, from 0 to 1.
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(pos.getCenter(), Direction.NORTH, pos, false));
        assertEquals(1, monitor.getPage(), "a bare-hand click shows the next page");
        // Steps from page 1 up to the last page, pages − 1. For example, with 4 pages two more
        // calls reach page 3.
        for (int i = 1; i < pages - 1; i++) monitor.nextPage();
        assertEquals(pages - 1, monitor.getPage());
        monitor.nextPage();
        assertEquals(0, monitor.getPage(), "the last page wraps to the first");
        ((ReactorBlockEntity) level.getBlockEntity(monitor.getTarget().pos())).getPhysicsSimulator().applyExternalHeat(1000.0);
        NuclearTestHost.tick(25);
        int signal = level.getBlockState(pos).getAnalogOutputSignal(level, pos);
        assertTrue(signal > 0 && signal == monitor.getReading().comparatorSignal(), "a comparator reads series A, the hot core: " + signal);
    }

    @Test
    void aSingleMonitorOnAPenningTrapPagesThroughAllItsReadings() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(19300);
        // A small Penning trap goes at the area's origin, and the monitor two blocks east of it is
        // targeted at the trap.
        level.setBlock(o, org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry.SMALL_PENNING_TRAP.get()
                .defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        BlockPos pos = o.offset(2, 0, 0);
        level.setBlock(pos, north(), 3);
        at(pos).setTarget(ControlRoomDeviceTest.global(o));
        NuclearTestHost.tick(25);
        ControlMonitorBlockEntity monitor = at(pos);
        assertEquals(TargetKind.ANTIMATTER_TRAP, monitor.getReading().kind());
        // Counts the rows visible under the monitor's config. The next assertion requires one page
        // per row for this single monitor.
        int rows = MonitorRow.visible(monitor.getReading(), monitor.getConfig()).size();
        assertTrue(rows > 1, "a trap has several readings: " + rows);
        assertEquals(rows, monitor.pageCount(), "a click pages through every reading of the trap, not only its first");
    }

    @Test
    void devicesOnOneTargetShareOneSamplePerTickAndAreDueTogether() {
        ServerLevel level = NuclearTestHost.level();
        var reactor = ControlRoomDeviceTest.reactor(238);
        var target = ControlRoomDeviceTest.global(reactor.getBlockPos());
        BlockPos a = NuclearTestHost.area(238).offset(2, 0, 8);
        BlockPos b = a.east(3);
        // a and b are different positions with the same target.
        MonitorReading first = SharedReadings.sample(level, a, target);
        // Compares identity (==), not equality: the call from the second position must get back
        // the very same object sampled for this target in this tick.
        assertTrue(first == SharedReadings.sample(level, b, target), "a second device this tick gets the same sample");
        NuclearTestHost.tick(1);
        assertTrue(first != SharedReadings.sample(level, b, target), "the next tick samples afresh");
        int due = 0;
        // On each of 20 ticks in a row, both positions must agree on whether a poll is due, and
        // exactly one of those ticks is due. So devices at a and b poll on the same tick.
        for (int t = 0; t < 20; t++) {
            assertEquals(SharedReadings.due(level, a, target, 20), SharedReadings.due(level, b, target, 20));
            if (SharedReadings.due(level, a, target, 20)) due++;
            NuclearTestHost.tick(1);
        }
        assertEquals(1, due, "a 20-tick poll is due once in 20 ticks");
    }

    @Test
    void aReadingRowChosenOnTheSetupScreenStaysChosenAfterTheWindowWasResized() {
        ControlMonitorBlockEntity monitor = monitorOnReactor(8051);
        BlockPos pos = monitor.getBlockPos();
        ServerPlayer player = NuclearTestHost.player(pos.north(2));
        // Makes a real server player the local player so the screen's packets reach the monitor.
        // The finally block puts the previous local player back.
        var before = NetworkRegistry.getLocalPlayer();
        NetworkRegistry.setLocalPlayer(player);
        try {
            // Builds the client screen directly around a DeviceMenu for the monitor's position,
            // then sizes it to a 400x300 window.
            MonitorConfigScreen screen = new MonitorConfigScreen(new DeviceMenu(ControlRoom2Registry.MONITOR_MENU.get(), 1,
                    player.getInventory(), pos, 0), player.getInventory(), Component.empty());
            screen.init(Minecraft.getInstance(), 400, 300);
            // Records the row that is first before any click, so it can be followed after the
            // move.
            MonitorRow first = MonitorRow.order(monitor.getReading().kind(), monitor.getConfig()).get(0);
            // The first row of the readings list, at (10, 138) in the window.
            screen.mouseClicked(screen.getGuiLeft() + 15, screen.getGuiTop() + 138 + 3, 0);
            // A resize of the game window builds the screen's widgets again.
            screen.init(Minecraft.getInstance(), 500, 350);
            // The move-down button, third in the column at (192, 138).
            screen.mouseClicked(screen.getGuiLeft() + 192 + 4, screen.getGuiTop() + 138 + 2 * 22 + 4, 0);
            // The recorded row must now be at index 1. That means the selection made before the
            // second init survived the rebuilt widgets, and move-down acted on it.
            assertEquals(first, MonitorRow.order(monitor.getReading().kind(), monitor.getConfig()).get(1),
                    "the row chosen before the resize moves down one place");
        } finally {
            NetworkRegistry.setLocalPlayer(before);
            player.discard();
        }
    }

    @Test
    void theMonitorAlarmsThePrimaryPressureAtTheConfiguredReliefPressure() {
        ServerLevel level = NuclearTestHost.level();
        // Saves the relief set pressure, then lowers it to 165, under the default of 170, so the
        // test can tell the configured value from the default.
        double open = PwrConfig.reliefOpenPressure;
        PwrConfig.reliefOpenPressure = 165.0;
        try {
            BlockPos origin = NuclearTestHost.area(8983);
            ReactorBlockEntity reactor = FissionReactorTest.spawn(origin, false);
            // pressurizer builds the pressurizer through a BlockPlacer and returns an offset from
            // the origin; the loop below reads ReliefValveBlock.OPEN at that position.
            BlockPos valve = origin.offset(FissionTestBuilder.pressurizer(BlockPlacer.of(level, origin), BlockPos.ZERO, 4, 0));
            BlockPos pos = origin.offset(2, 0, 8);
            level.setBlock(pos, north(), 3);
            at(pos).setTarget(ControlRoomDeviceTest.global(reactor.getBlockPos()));
            NuclearTestHost.tick(25);
            // All 14,000 units of primary coolant must be accepted, or the fill is reported short.
            assertEquals(14_000, reactor.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000),
                    IFluidHandler.FluidAction.EXECUTE));
            reactor.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 20.0);
            boolean lifted = false;
            // After the simulator's fission products are set, ticks one at a time for at most 400
            // ticks and stops on the first tick the valve shows OPEN, so the pressure is read just
            // as the valve lifts.
            for (int t = 0; t < 400 && !lifted; t++) {
                NuclearTestHost.tick(1);
                lifted = level.getBlockState(valve).getValue(ReliefValveBlock.OPEN);
            }
            // The valve has just lifted at its configured set pressure, short of the default 170 bar.
            assertTrue(lifted, "the valve lifts, at " + reactor.plantReadings().pressure() + " bar");
            // Takes a fresh sample for this tick. Index 14 must fall in [165, 170): at or above
            // the configured set pressure but under the default.
            MonitorReading reading = SharedReadings.sample(level, pos, at(pos).getTarget());
            assertTrue(reading.value(14) >= PwrConfig.reliefOpenPressure && reading.value(14) < 170,
                    "the monitor samples the lifting pressure: " + reading.value(14));
            assertEquals(MonitorRow.Tone.BAD, MonitorRow.REACTOR_PRESSURE.line(reading).tone(),
                    "a primary at the relief valve's set pressure reads as an alarm, as on the reactor's panel");
        } finally {
            PwrConfig.reliefOpenPressure = open;
        }
    }

    @Test
    void theMonitorShowsAnAreaUnderTheConfiguredBackgroundAsClearOnItsExposureRow() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(8984);
        BlockPos barrel = origin.offset(8, 1, 8);
        // A waste barrel goes at (8, 1, 8) in the area, with the monitor at (2, 1, 2).
        level.setBlock(barrel, AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get().defaultBlockState(), 3);
        BlockPos pos = origin.offset(2, 1, 2);
        level.setBlock(pos, north(), 3);
        // A spot near the barrel that reads over the default background of 0.05 rad/s but well short of 1.
        float rate = 0;
        // Moves the monitor's target east of the barrel one block per tick, from 2 to 39 blocks
        // away, and stops at the first spot whose index 1 reads between 0.06 and 0.9. The tick
        // after each retarget makes the sample a fresh one.
        for (int east = 2; east < 40 && !(rate > 0.06f && rate < 0.9f); east++) {
            at(pos).setTarget(ControlRoomDeviceTest.global(barrel.east(east)));
            NuclearTestHost.tick(1);
            rate = SharedReadings.sample(level, pos, at(pos).getTarget()).value(1);
        }
        assertTrue(rate > 0.06f && rate < 0.9f, "a spot in reach of the barrel reads " + rate);
        double background = Config.radiationBackgroundRate;
        // Raises the background to twice the measured rate, for example to 0.2 for a spot that
        // reads 0.1, so the spot now reads under it. The finally block restores the old rate.
        Config.radiationBackgroundRate = rate * 2.0;
        try {
            // Samples are shared for a whole tick, so the test ticks once to get a sample taken
            // under the new background.
            NuclearTestHost.tick(1);
            MonitorReading reading = SharedReadings.sample(level, pos, at(pos).getTarget());
            assertTrue(reading.status().endsWith("clear"), "under the configured background the area reads clear: " + reading.status());
            assertEquals(MonitorRow.Tone.GOOD, MonitorRow.AREA_EXPOSURE.line(reading).tone(),
                    "its exposure row, " + reading.value(1) + " rad/s under a background of " + Config.radiationBackgroundRate
                            + ", reads as clear too");
        } finally {
            Config.radiationBackgroundRate = background;
        }
    }

    @Test
    void theMonitorReadsACoreJustUnderCriticalAsZeroPcmWithoutAMinus() {
        ControlMonitorBlockEntity monitor = monitorOnReactor(31200);
        MonitorReading sampled = monitor.getReading();
        // A core held at critical sits a fraction of a pcm either side of it.
        float[] values = sampled.values().clone();
        values[MonitorReading.R_NET_REACTIVITY] = -0.3f;
        MonitorReading reading = new MonitorReading(sampled.kind(), sampled.status(), values, sampled.seriesA(), sampled.seriesB());
        // −0.3 must show as "+0 pcm": a value that rounds to zero gets a plus sign, not "-0".
        assertEquals("+0 pcm", MonitorRow.REACTOR_REACTIVITY.line(reading).value(),
                "a core 0.3 pcm under critical reads +0 pcm, as its Display Link and panel read it");
    }

    @Test
    void theMonitorNeverReadsADamagedCoreAsNoDamage() {
        ControlMonitorBlockEntity monitor = monitorOnReactor(31205);
        MonitorReading sampled = monitor.getReading();
        // A core that overheated briefly: a third of a percent of damage, which stays for good.
        float[] values = sampled.values().clone();
        // 0.003 is a third of a percent of damage, which would round to 0%.
        values[MonitorReading.R_CORE_DAMAGE] = 0.003f;
        MonitorReading reading = new MonitorReading(sampled.kind(), sampled.status(), values, sampled.seriesA(), sampled.seriesB());
        // Even that small damage must show as 1%, never as 0%.
        assertEquals("1%", MonitorRow.REACTOR_DAMAGE.line(reading).value(),
                "the damage row, shown only for a damaged core, reads at least 1%, as the reactor's panel does");
    }
}
