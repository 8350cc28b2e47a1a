package org.solbenex.create_nuclearindustry.controlroom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorLogic;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlock;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Consoles acting on a reactor: a desk's SCRAM button, a PID module, an annunciator board. */
class ConsoleTest {

    private static ControlDeskBlockEntity desk(BlockPos pos, ReactorBlockEntity reactor) {
        ServerLevel level = NuclearTestHost.level();
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        NuclearTestHost.tick(2);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(pos);
        desk.setTarget(ControlRoomDeviceTest.global(reactor.getBlockPos()));
        return desk;
    }

    @Test
    void aDeskPushButtonScramsTheReactorAndResetsItWhenCold() {
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(240);
        reactor.setRodTarget(0.5F);
        ControlDeskBlockEntity desk = desk(NuclearTestHost.area(240).offset(2, 0, 8), reactor);
        assertTrue(desk.insert(0, ModuleType.PUSH_BUTTON));
        assertFalse(desk.insert(0, ModuleType.DIAL), "a taken slot takes no second module");
        assertTrue(desk.press(0, false));
        assertTrue(reactor.isScramRequested(), "SCRAM from the desk button");
        NuclearTestHost.tick(5);
        assertTrue(reactor.isScramRequested(), "it holds while the desk ticks");
        desk.press(0, false);
        assertFalse(reactor.isScramRequested(), "and resets, the core being cold");
    }

    @Test
    void aPidModuleOnAutoPowerWithdrawsTheRodsOfAColdCore() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(241);
        ControlDeskBlockEntity desk = desk(NuclearTestHost.area(241).offset(2, 0, 8), reactor);
        desk.insert(0, ModuleType.CONTROLLER);
        CompoundTag config = new ControlModule(ModuleType.CONTROLLER).withFunction(ModuleFunction.AUTO_POWER)
                .withSetting(50).writeConfig(level.registryAccess());
        assertTrue(desk.configure(0, config));
        ControlModule module = desk.module(0);
        assertTrue(module.isController() && module.engaged(), "a controller in automatic");
        assertEquals(50, module.setpoint(), 1e-3);
        // The loop is rate limited and lands on whole rod segments, so the first segment takes a few steps.
        for (int i = 0; i < 20 && !(reactor.getRodTarget() >= 0F && reactor.getRodTarget() < 1F); i++)
            NuclearTestHost.tick(ControlRoom2Config.pidInterval);
        float target = reactor.getRodTarget();
        assertTrue(target >= 0F && target < 1F, "a cold core below half power gets its rods out: " + target);
        assertEquals(target, desk.module(0).demand(), 1e-4, "the module shows its demand");
    }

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
        assertEquals(15, level.getBestNeighborSignal(pos.south()), "an unacknowledged alarm powers the wall");
        assertTrue(panel.acknowledge());
        assertEquals(AnnunciatorLogic.State.ACKNOWLEDGED, panel.logic().state(0));
        assertFalse(panel.reset(), "no reset while the condition holds");
        panel.configure(0, window(10));
        NuclearTestHost.tick(25);
        assertEquals(AnnunciatorLogic.State.RINGBACK, panel.logic().state(0), "cleared after acknowledging: ringback");
        assertTrue(panel.reset());
        assertEquals(AnnunciatorLogic.State.NORMAL, panel.logic().state(0));
    }

    private static CompoundTag window(int setting) {
        CompoundTag config = new CompoundTag();
        config.putString("Metric", AlarmMetric.TEMPERATURE.name());
        config.putInt("Setting", setting);
        return config;
    }
}
