package org.solbenex.create_nuclearindustry.controlroom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Monitors facing one way join into one screen, page through the readings, and share their samples. */
class MonitorWallTest {

    private static BlockState north() {
        return AllNuclearBlocks.CONTROL_MONITOR.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH);
    }

    private static ControlMonitorBlockEntity at(BlockPos pos) {
        return (ControlMonitorBlockEntity) NuclearTestHost.level().getBlockEntity(pos);
    }

    @Test
    void aRectangleOfMonitorsJoinsAtItsBottomLeftAndSplitsWhenACornerGoes() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(233);
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 2; y++) level.setBlock(o.offset(x, y, 0), north(), 3);
        NuclearTestHost.tick(5);
        // Facing north, the bottom-left as seen from the front is the highest x.
        BlockPos origin = o.offset(2, 0, 0);
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 2; y++)
                assertEquals(origin, at(o.offset(x, y, 0)).origin().orElseThrow().getBlockPos());
        assertEquals(3, at(origin).screenWidth());
        assertEquals(2, at(origin).screenHeight());
        level.removeBlock(o.offset(0, 1, 0), false);
        NuclearTestHost.tick(5);
        assertTrue(at(o).screenWidth() * at(o).screenHeight() < 6, "an L is no longer one 3x2 screen");
        assertTrue(at(o.offset(2, 1, 0)).isOrigin() || at(o.offset(2, 1, 0)).origin().orElseThrow().screenHeight() <= 2);
    }

    @Test
    void aSingleMonitorOnAReactorPagesAndWrapsAround() {
        ServerLevel level = NuclearTestHost.level();
        var reactor = ControlRoomDeviceTest.reactor(234);
        BlockPos pos = NuclearTestHost.area(234).offset(2, 0, 8);
        level.setBlock(pos, north(), 3);
        at(pos).setTarget(ControlRoomDeviceTest.global(reactor.getBlockPos()));
        NuclearTestHost.tick(25);
        ControlMonitorBlockEntity monitor = at(pos);
        int pages = monitor.pageCount();
        assertTrue(pages > 1, "a reactor's readings fill more than one page of a single screen: " + pages);
        for (int i = 0; i < pages - 1; i++) monitor.nextPage();
        assertEquals(pages - 1, monitor.getPage());
        monitor.nextPage();
        assertEquals(0, monitor.getPage(), "the last page wraps to the first");
        assertEquals(monitor.getReading().comparatorSignal(),
                level.getBlockState(pos).getAnalogOutputSignal(level, pos), "a comparator reads series A");
    }

    @Test
    void devicesOnOneTargetShareOneSamplePerTickAndAreDueTogether() {
        ServerLevel level = NuclearTestHost.level();
        var reactor = ControlRoomDeviceTest.reactor(238);
        var target = ControlRoomDeviceTest.global(reactor.getBlockPos());
        BlockPos a = NuclearTestHost.area(238).offset(2, 0, 8);
        BlockPos b = a.east(3);
        MonitorReading first = SharedReadings.sample(level, a, target);
        assertTrue(first == SharedReadings.sample(level, b, target), "a second device this tick gets the same sample");
        NuclearTestHost.tick(1);
        assertTrue(first != SharedReadings.sample(level, b, target), "the next tick samples afresh");
        for (int t = 0; t < 20; t++) {
            assertEquals(SharedReadings.due(level, a, target, 20), SharedReadings.due(level, b, target, 20));
            NuclearTestHost.tick(1);
        }
    }
}
