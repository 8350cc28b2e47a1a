package org.solbenex.create_nuclearindustry.controlroom;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.AllItems;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModuleMenu;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Device setups: screens opened (by a wrench too) and their payloads cleaned on the server; hoppers feed the recorder paper only. */
class DeviceSetupTest {

    @Test
    void aMonitorSetupIsSentToTheMonitorOverTheNetwork() {
        ControlMonitorBlockEntity monitor = MonitorWallTest.monitorOnReactor(5218);
        BlockPos pos = monitor.getBlockPos();
        ServerPlayer player = NuclearTestHost.player(pos.north(2));
        Player before = NetworkRegistry.getLocalPlayer();
        NetworkRegistry.setLocalPlayer(player);
        try {
            PacketDistributor.sendToServer(new ConfigureDevicePayload(pos, 0, MonitorConfig.DEFAULT.withTitle("Core B").write()));
            NuclearTestHost.tick(1);
            assertEquals("Core B", monitor.getConfig().title(), "the screen's setup reaches the monitor");
        } finally {
            NetworkRegistry.setLocalPlayer(before);
            player.discard();
        }
    }


    @Test
    void aMonitorSetupFromTheScreenIsCleanedAgainstItsReactor() {
        ServerLevel level = NuclearTestHost.level();
        ControlMonitorBlockEntity monitor = MonitorWallTest.monitorOnReactor(235);
        BlockPos pos = monitor.getBlockPos();
        MonitorConfig sent = MonitorConfig.DEFAULT.withTitle("\u00A7cCore\u0007 A  ").withTheme(MonitorTheme.MIMIC_BOARD)
                .withSeries(GaugeReading.TURBINE_SPEED, GaugeReading.REACTOR_TEMPERATURE);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "screen"));
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        assertTrue(ConfigureDevicePayload.apply(player, new ConfigureDevicePayload(pos, 0, sent.write())));
        MonitorConfig kept = monitor.getConfig();
        assertEquals("Core A", kept.title(), "formatting and control characters are stripped");
        assertEquals(MonitorTheme.MIMIC_BOARD, kept.theme());
        assertNull(kept.seriesA(), "a turbine series is dropped for a reactor");
        assertEquals(GaugeReading.REACTOR_TEMPERATURE, kept.seriesB());
    }

    @Test
    void theModuleMenuOpensOnTheConsoleAndHoldsItsViewWhileOpen() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(237);
        BlockPos pos = NuclearTestHost.area(237).offset(2, 0, 8);
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        int[] sends = new int[1];
        ControlDeskBlockEntity desk = new ControlDeskBlockEntity(AllNuclearEntities.REACTOR_CONTROL_PANEL.get(), pos, level.getBlockState(pos)) {
            @Override
            public void sendData() {
                sends[0]++;
            }
        };
        level.setBlockEntity(desk);
        desk.insert(0, ModuleType.LAMP);
        desk.setTarget(ControlRoomDeviceTest.global(reactor.getBlockPos()));
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "wrench"));
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        ControlModuleMenu.open(player, pos, 0);
        ControlModuleMenu menu = (ControlModuleMenu) player.containerMenu;
        assertEquals(pos, menu.deskPos());
        assertEquals(TargetKind.REACTOR, menu.consoleKind(), "the screen learns the console reads a reactor");
        assertEquals(ModuleType.LAMP, menu.module().type());
        assertEquals(1, desk.viewers(), "the open screen is counted on the console");
        assertTrue(desk.getUpdateTag(level.registryAccess()).contains("ConsoleSample"), "so the sync carries the sample");
        NuclearTestHost.tick(5);
        sends[0] = 0;
        NuclearTestHost.tick(ControlDeskBlockEntity.VIEWER_SYNC_INTERVAL);
        assertTrue(sends[0] > 0, "and is sent again while the screen stays open");
        menu.removed(player);
        assertEquals(0, desk.viewers(), "closing lets go");
    }

    @Test
    void aWrenchOpensTheSetupOfAMonitorARecorderAndADeskModule() {
        ServerLevel level = NuclearTestHost.level();
        // Create's data, which the host does not load, tags its wrench c:tools/wrench; bound here the same way.
        if (BuiltInRegistries.ITEM.getTag(ControlRoomBlocks.WRENCHES).isEmpty())
            BuiltInRegistries.ITEM.bindTag(ControlRoomBlocks.WRENCHES, List.of(BuiltInRegistries.ITEM.getKey(AllItems.WRENCH.get())));
        BlockPos monitor = NuclearTestHost.area(582), recorder = monitor.east(2), desk = monitor.east(4);
        level.setBlock(monitor, MonitorWallTest.north(), 3);
        level.setBlock(recorder, ControlRoom2Registry.CHART_RECORDER.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        level.setBlock(desk, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        ((ControlDeskBlockEntity) level.getBlockEntity(desk)).insert(0, ModuleType.LAMP);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "fitter"));
        player.setPos(recorder.getX() + 0.5, recorder.getY(), recorder.getZ() - 1.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
        for (BlockPos pos : new BlockPos[] { monitor, recorder }) {
            level.getBlockState(pos).useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
            assertEquals(pos, ((DeviceMenu) player.containerMenu).pos(), "the wrench opens the device's own setup screen");
        }
        level.getBlockState(desk).useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(desk.getCenter().add(0.25, 0.2, -0.25), Direction.UP, desk, false));
        assertEquals(desk, ((ControlModuleMenu) player.containerMenu).deskPos(), "and on a module, that module's screen");
        player.containerMenu.removed(player);
    }

    @Test
    void hoppersFeedTheChartRecorderPaperOnly() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(236);
        level.setBlock(pos, ControlRoom2Registry.CHART_RECORDER.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        IItemHandler port = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertNotNull(port, "the recorder has a paper tray");
        assertEquals(1, port.insertItem(0, new ItemStack(Items.STONE), false).getCount(), "stone is refused");
        assertTrue(port.insertItem(0, new ItemStack(Items.PAPER, 70), false).getCount() == 70 - ChartRecorderBlockEntity.MAX_PAPER,
                "paper goes in up to the tray's limit");
        assertEquals(ChartRecorderBlockEntity.MAX_PAPER, ((ChartRecorderBlockEntity) level.getBlockEntity(pos)).paper());
    }
}
