package org.solbenex.create_nuclearindustry.controlroom;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorDisplaySource;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorLogic;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlock;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** An annunciator panel hung on a wall watches a reactor window by window; redstone on its sides works its buttons. */
class AnnunciatorTest {

    @Test
    void anAnnunciatorWindowAlertsLatchesAndIsAcknowledged() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(242);
        BlockPos pos = NuclearTestHost.area(242).offset(2, 0, 8);
        level.setBlock(pos.south(), Blocks.STONE.defaultBlockState(), 3);
        BlockState state = ControlRoom2Registry.ANNUNCIATOR_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH).setValue(AnnunciatorPanelBlock.MOUNTED, true);
        level.setBlock(pos, AnnunciatorPanelBlock.connect(state, level, pos), 3);
        AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) level.getBlockEntity(pos);
        panel.linkWindow(0, ControlRoomDeviceTest.global(reactor.getBlockPos()));
        panel.configure(0, window(0));
        NuclearTestHost.tick(25);
        assertEquals(AnnunciatorLogic.State.ALERT, panel.logic().state(0), "a 20 °C core is past a 0 °C setting");
        assertTrue(DisplaySource.getAll(level, pos).contains(AllNuclearDisplaySources.ANNUNCIATOR.get()), "a Display Link reads the board");
        assertEquals(3, AnnunciatorDisplaySource.lines(panel).size(), "a summary, the first out and the lit window");
        assertEquals(15, level.getBestNeighborSignal(pos.south()), "an unacknowledged alarm powers the wall");
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertEquals(AnnunciatorLogic.State.ACKNOWLEDGED, panel.logic().state(0), "a signal on its left side acknowledges");
        assertFalse(panel.reset(), "no reset while the condition holds");
        panel.configure(0, window(10));
        NuclearTestHost.tick(25);
        assertEquals(AnnunciatorLogic.State.RINGBACK, panel.logic().state(0), "cleared after acknowledging: ringback");
        level.setBlock(pos.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertEquals(AnnunciatorLogic.State.NORMAL, panel.logic().state(0), "and one on its right side resets");
    }

    private static CompoundTag window(int setting) {
        CompoundTag config = new CompoundTag();
        config.putString("Metric", AlarmMetric.TEMPERATURE.name());
        config.putInt("Setting", setting);
        return config;
    }
}
