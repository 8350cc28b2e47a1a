/*
 * Drives control desks in a live test level and checks what their modules do to a reactor and to
 * the world around them. The desk helper places a north-facing control panel, lets it settle for
 * two ticks and links it to a reactor; most tests then insert modules by slot and configure each
 * one with a config tag from a ControlModule builder. The tests cover module presses from a hand
 * or a call, lamps and gauges, redstone output below the desk and over Create's wireless link, and
 * PID controllers on rods and pressure. Trend recorders must restart their line when their
 * reading, link or speed changes. Client-side tests build a client copy of the desk from its
 * update tag and check that the module screen and its summary stay in step. Each test works in its
 * own NuclearTestHost area, so tests do not share blocks.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import net.createmod.catnip.data.Couple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import net.minecraft.resources.ResourceLocation;
import org.solbenex.create_nuclearindustry.gametest.BlockPlacer;
import org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder;
import org.solbenex.create_nuclearindustry.panel.PanelCard;
import org.solbenex.create_nuclearindustry.controlroom.desk.ConfigureModulePayload;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ConsoleSummary;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModuleMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import org.solbenex.create_nuclearindustry.controlroom.desk.client.ControlModuleScreen;
import net.minecraft.client.player.LocalPlayer;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModuleItem;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.OutputMode;
import org.solbenex.create_nuclearindustry.reactor.FissionReactorTest;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Module consoles acting on a reactor: a SCRAM button, indicators, redstone outputs below and on a wireless link, PID modules on rods and pressure. */
class ConsoleTest {

    /**
     * Returns the desk at pos, already linked to the reactor. Because the link is set after the
     * block entity exists, every module inserted later acts on that reactor.
     */
    private static ControlDeskBlockEntity desk(BlockPos pos, ReactorBlockEntity reactor) {
        ServerLevel level = NuclearTestHost.level();
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        // Two ticks pass before the block entity is read, so the new panel has settled first.
        NuclearTestHost.tick(2);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(pos);
        // The link is stored as a GlobalPos, with the dimension taken from the reactor's level by
        // the helper in ControlRoomDeviceTest.
        desk.setTarget(ControlRoomDeviceTest.global(reactor.getBlockPos()));
        return desk;
    }

    @Test
    void aConsoleOfDesksTakesAPushButtonFromAHandAndItsPressScramsTheReactor() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(240);
        reactor.setRodTarget(0.5F);
        BlockPos[] row = new BlockPos[3];
        // Three panels side by side along x, eight blocks south of the reactor area's corner, form
        // a single console.
        for (int i = 0; i < 3; i++) row[i] = NuclearTestHost.area(240).offset(1 + i, 0, 8);
        SurfaceTest.place(AllNuclearBlocks.REACTOR_CONTROL_PANEL.get(), row);
        NuclearTestHost.tick(3);
        ControlDeskBlockEntity first = (ControlDeskBlockEntity) level.getBlockEntity(row[0]);
        assertEquals(3, first.consoleSize(), "three desks in a row make one console");
        // The link set on one desk is the console's link.
        ((ControlDeskBlockEntity) level.getBlockEntity(row[2])).setTarget(ControlRoomDeviceTest.global(reactor.getBlockPos()));

        // A fake player stands in for a real operator, so the item use and the bare-hand press run
        // the same block paths that a player click would.
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "operator"));
        player.setItemInHand(InteractionHand.MAIN_HAND, ControlModuleItem.stackOf(ModuleType.PUSH_BUTTON));
        // The hit point is offset from the desk's centre toward the top face. The test expects
        // this spot to map to slot 0 of a north-facing desk, and it reuses the same hit for the
        // insert and both presses.
        BlockHitResult nearLeft = new BlockHitResult(row[0].getCenter().add(0.25, 0.2, -0.25), Direction.UP, row[0], false);
        level.getBlockState(row[0]).useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, nearLeft);
        assertEquals(ModuleType.PUSH_BUTTON, first.module(0).type(), "the module goes into the clicked slot");
        assertTrue(player.getMainHandItem().isEmpty(), "and leaves the hand");
        // The press is made on the first desk, while the link was set on the third. This checks
        // that any desk in the console acts on the console's reactor.
        level.getBlockState(row[0]).useWithoutItem(level, player, nearLeft);
        assertTrue(reactor.isScramRequested(), "a bare-hand press on the button SCRAMs the console's reactor");
        // Five ticks pass before the second press, so the reset is tested after the scram has been
        // handled. The test message ties the reset to the core being cold.
        NuclearTestHost.tick(5);
        level.getBlockState(row[0]).useWithoutItem(level, player, nearLeft);
        assertFalse(reactor.isScramRequested(), "and resets it, the core being cold");
    }

    @Test
    void aScramPressedAtADeskOutOfSightOfTheReactorGrantsBigRedButtonToWhoeverPressedIt() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(9011);
        // The desk stands sixty blocks along x from the reactor area, the spot the test name calls
        // out of sight of the reactor.
        BlockPos at = NuclearTestHost.area(9011).offset(60, 0, 8);
        ControlDeskBlockEntity desk = desk(at, reactor);
        desk.insert(0, ModuleType.PUSH_BUTTON);
        // A logged-in ServerPlayer is used here rather than a fake one, because the advancement
        // check reads granted triggers by the player's UUID.
        ServerPlayer player = NuclearTestHost.loggedIn("desk_operator", at.south());
        ResourceLocation scram = ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "scram");
        try {
            level.getBlockState(at).useWithoutItem(level, player,
                    new BlockHitResult(at.getCenter().add(0.25, 0.2, -0.25), Direction.UP, at, false));
            assertTrue(reactor.isScramRequested(), "the press SCRAMs the desk's reactor");
            // The SCRAM trigger must have been granted to exactly this player's UUID, under the id
            // create_nuclearindustry:scram.
            assertTrue(NuclearAdvancements.TRIGGER.get().getGranted(player.getUUID()).stream()
                    .anyMatch(listener -> listener.advancement().id().equals(scram)), "the player who pressed it SCRAMmed the reactor");
        } finally {
            // The player is removed from the player list even when an assertion fails, so a failed
            // run does not leave it logged in for later tests.
            player.getServer().getPlayerList().remove(player);
        }
    }

    @Test
    void aLampAndAGaugeShowAScrammedReactorOnTheDeskAndItsHudCard() {
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(243);
        ControlDeskBlockEntity desk = desk(NuclearTestHost.area(243).offset(2, 0, 8), reactor);
        desk.insert(0, ModuleType.LAMP);
        desk.insert(1, ModuleType.GAUGE);
        // The module screen's setup reaches the desk through its checked payload.
        FakePlayer player = FakePlayerFactory.get(NuclearTestHost.level(), new GameProfile(UUID.randomUUID(), "setup"));
        // The sender stands a block and a half north of the desk, on the side the desk faces, and
        // ConfigureModulePayload.apply is handed this player.
        player.setPos(desk.getBlockPos().getX() + 0.5, desk.getBlockPos().getY(), desk.getBlockPos().getZ() - 1.5);
        // The gauge's new config is built by copying the current module with a rod reading, so its
        // other settings stay the same. apply returns false if the payload is refused.
        assertTrue(ConfigureModulePayload.apply(player, new ConfigureModulePayload(desk.getBlockPos(), 1,
                desk.module(1).withReading(GaugeReading.REACTOR_RODS).writeConfig(NuclearTestHost.level().registryAccess()))));
        reactor.setManualScram(true);
        // Forty ticks give the desk time to refresh its modules from the scrammed reactor before
        // shown and signal are read.
        NuclearTestHost.tick(40);
        // A lit lamp shows 1 and also gives full redstone strength, 15.
        assertTrue(desk.module(0).shown() == 1 && desk.module(0).signal() == 15, "the SCRAM lamp lights");
        assertEquals(1, desk.module(1).shown(), 1e-6, "the rod gauge reads fully in");
        // The look point is the one used for slot presses, so the HUD card it returns is for slot
        // 0, the lamp.
        PanelCard lamp = desk.panelCard(desk.getBlockPos().getCenter().add(0.25, 0.2, -0.25), false);
        assertEquals(0, lamp.key, "the HUD card of the looked-at slot");
        assertTrue(lamp.accent == PanelCard.RED && lamp.statusColor == PanelCard.GREEN, "a lit SCRAM lamp, online");
    }

    @Test
    void anAlarmLampLightsWhenItsMetricIsPastItsSetting() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(5350);
        ControlDeskBlockEntity desk = desk(NuclearTestHost.area(5350).offset(2, 0, 8), reactor);
        desk.insert(0, ModuleType.LAMP);
        // The lamp is switched to alarm mode on temperature with a setting of 0, so the core's
        // temperature is above the setting from the start.
        assertTrue(desk.configure(0, desk.module(0).withFunction(ModuleFunction.LAMP_ALARM)
                .withMetric(AlarmMetric.TEMPERATURE).withSetting(0).writeConfig(level.registryAccess())));
        NuclearTestHost.tick(40);
        assertEquals(1, desk.module(0).shown(), 1e-6, "a 20 °C core is past a 0 °C setting");
        // Only the setting is changed, because the rest of the config is copied from the module as
        // it now stands. After another forty ticks, the lamp must go dark.
        assertTrue(desk.configure(0, desk.module(0).withSetting(10).writeConfig(level.registryAccess())));
        NuclearTestHost.tick(40);
        assertEquals(0, desk.module(0).shown(), 1e-6, "but not a 400 °C one");
    }

    @Test
    void aModuleSetupSentFromItsScreenReachesTheDeskOverTheNetwork() {
        ServerLevel level = NuclearTestHost.level();
        // No reactor is linked and no settle tick runs, because this test only checks that the
        // config arrives.
        BlockPos pos = NuclearTestHost.area(4802);
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(pos);
        desk.insert(0, ModuleType.KEY_SWITCH);
        ServerPlayer player = NuclearTestHost.player(pos.north(2));
        // sendToServer sends through the local player in the NetworkRegistry. The test swaps in a
        // server player for the duration of the send, then puts the previous value back.
        Object before = NetworkRegistry.getLocalPlayer();
        NetworkRegistry.setLocalPlayer(player);
        try {
            PacketDistributor.sendToServer(new ConfigureModulePayload(pos, 0,
                    new ControlModule(ModuleType.KEY_SWITCH).withOutput(OutputMode.BELOW).writeConfig(level.registryAccess())));
        } finally {
            // The previous local player is put back in the finally block, even if the send throws,
            // so later tests see the original registry state.
            NetworkRegistry.setLocalPlayer((net.minecraft.world.entity.player.Player) before);
            // The temporary player is discarded so that it does not stay in the level after the
            // test.
            player.discard();
        }
        // The check runs after the send returns with no ticks in between, so the payload must have
        // been handled during the send itself.
        assertEquals(OutputMode.BELOW, desk.module(0).output(), "the module screen's setup reaches the desk");
    }

    @Test
    void aKeySwitchSetToBelowPowersTheBlockUnderTheDesk() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos lamp = NuclearTestHost.area(244);
        // The lamp sits directly under the desk, so it is the block that BELOW output should
        // power.
        level.setBlock(lamp, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        level.setBlock(lamp.above(), AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(lamp.above());
        desk.insert(0, ModuleType.KEY_SWITCH);
        // The module is copied with output BELOW and written back to the desk through configure,
        // the same path the module screen uses.
        desk.configure(0, desk.module(0).withOutput(OutputMode.BELOW).writeConfig(level.registryAccess()));
        NuclearTestHost.tick(2);
        // With the switch not yet pressed, the block below must get no signal.
        assertEquals(0, level.getBestNeighborSignal(lamp), "off at first");
        desk.press(0, false);
        NuclearTestHost.tick(2);
        assertEquals(15, level.getBestNeighborSignal(lamp), "the switch powers the block below the desk");
        // The block east of the desk must stay unpowered, so the output only goes down.
        assertEquals(0, level.getBestNeighborSignal(lamp.above().east()), "but not the block beside it");
    }

    @Test
    void aPushButtonSetToPulsePowersTheBlockUnderTheDeskForAMoment() {
        ServerLevel level = NuclearTestHost.level();
        // The desk sits one block above this position, and the test only reads the signal here. No
        // lamp is needed.
        BlockPos below = NuclearTestHost.area(4804);
        level.setBlock(below.above(), AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(below.above());
        desk.insert(0, ModuleType.PUSH_BUTTON);
        // PULSE turns a press into a short output rather than a latched one, so the press must end
        // on its own.
        desk.configure(0, desk.module(0).withFunction(ModuleFunction.PULSE).withOutput(OutputMode.BELOW).writeConfig(level.registryAccess()));
        desk.press(0, false);
        NuclearTestHost.tick(2);
        assertEquals(15, level.getBestNeighborSignal(below), "a press sends a pulse below the desk");
        // After PULSE_TICKS more ticks, the signal must be back to 0 without any further press.
        NuclearTestHost.tick(ControlModule.PULSE_TICKS);
        assertEquals(0, level.getBestNeighborSignal(below), "which ends by itself");
    }

    @Test
    void aDeskBrokenWhileItsSwitchPowersBelowLetsTheLampUnderTheBlockBelowGoDark() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos lamp = NuclearTestHost.area(2086);
        level.setBlock(lamp, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        // Stone between the desk and the lamp lets the test check strong power: the desk must
        // power the stone strongly, and the stone then passes the signal on to the lamp below it.
        level.setBlock(lamp.above(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(lamp.above(2), AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(lamp.above(2));
        desk.insert(0, ModuleType.KEY_SWITCH);
        desk.configure(0, desk.module(0).withOutput(OutputMode.BELOW).writeConfig(level.registryAccess()));
        desk.press(0, false);
        NuclearTestHost.tick(2);
        assertTrue(level.getBlockState(lamp).getValue(RedstoneLampBlock.LIT), "strong power through the stone lights it");
        // The desk is destroyed without drops, and the check follows right away with no ticks, so
        // the lamp must go dark during the block update from the removal.
        level.destroyBlock(lamp.above(2), false);
        assertFalse(level.getBlockState(lamp).getValue(RedstoneLampBlock.LIT), "the desk is gone");
    }

    @Test
    void aKeySwitchSetToLinkSendsOnItsFrequencyPair() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(583);
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(pos);
        // The two items make up the link's frequency pair, in order: redstone first, then compass.
        ItemStack first = new ItemStack(Items.REDSTONE), last = new ItemStack(Items.COMPASS);
        desk.insert(0, ModuleType.KEY_SWITCH);
        desk.configure(0, desk.module(0).withOutput(OutputMode.LINK).withFrequencies(first, last).writeConfig(level.registryAccess()));
        // A Create redstone link listening on the same two items, as Create's own receiver joins the network.
        int[] heard = {0};
        IRedstoneLinkable receiver = new IRedstoneLinkable() {
            public int getTransmittedStrength() { return 0; }
            public void setReceivedStrength(int power) { heard[0] = power; }
            public boolean isListening() { return true; }
            public boolean isAlive() { return true; }
            public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
                return Couple.create(RedstoneLinkNetworkHandler.Frequency.of(first), RedstoneLinkNetworkHandler.Frequency.of(last));
            }
            // The receiver reports a location five blocks east of the desk.
            public BlockPos getLocation() { return pos.east(5); }
        };
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, receiver);
        NuclearTestHost.tick(2);
        assertEquals(0, heard[0], "off at first");
        desk.press(0, false);
        NuclearTestHost.tick(2);
        assertEquals(15, heard[0], "the switch reaches the wireless receiver on its frequency");
        // The receiver is taken off the network afterward, so it does not stay registered in the
        // shared handler. This does not run if an assertion fails first.
        Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, receiver);
    }

    @Test
    void aPidModuleOnAutoPowerWithdrawsTheRodsOfAColdCore() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(241);
        ControlDeskBlockEntity desk = desk(NuclearTestHost.area(241).offset(2, 0, 8), reactor);
        desk.insert(0, ModuleType.CONTROLLER);
        // AUTO_POWER with a setting of 50 gives a controller that holds power at the setpoint the
        // test reads back as 50.
        CompoundTag config = new ControlModule(ModuleType.CONTROLLER).withFunction(ModuleFunction.AUTO_POWER)
                .withSetting(50).writeConfig(level.registryAccess());
        assertTrue(desk.configure(0, config));
        ControlModule module = desk.module(0);
        // After configure, the module must be a controller and engaged, that is, in automatic
        // mode, before any loop step runs.
        assertTrue(module.isController() && module.engaged(), "a controller in automatic");
        assertEquals(50, module.setpoint(), 1e-3);
        // The loop is rate limited and lands on whole rod segments, so the first segment takes a few steps.
        for (int i = 0; i < 20 && !(reactor.getRodTarget() >= 0F && reactor.getRodTarget() < 1F); i++)
            NuclearTestHost.tick(ControlRoom2Config.pidInterval);
        float target = reactor.getRodTarget();
        assertTrue(target >= 0F && target < 1F, "a cold core below half power gets its rods out: " + target);
        // The module's demand must equal the rod target it sent to the reactor.
        assertEquals(target, desk.module(0).demand(), 1e-4, "the module shows its demand");
    }

    @Test
    void aPidModuleLinkedToASecondReactorStartsFromThatReactorsRods() {
        ReactorBlockEntity first = ControlRoomDeviceTest.reactor(1800);
        ReactorBlockEntity second = FissionReactorTest.spawn(NuclearTestHost.area(1800).offset(20, 0, 0), true);
        // The desk first runs its power loop on the first reactor, so that reactor's rods are
        // already moving out.
        ControlDeskBlockEntity desk = powerLoopOn(first, NuclearTestHost.area(1800).offset(10, 0, 12));
        // Retargeting while the loop is engaged must not carry the first reactor's rod demand over
        // to the second reactor.
        desk.setTarget(ControlRoomDeviceTest.global(second.getBlockPos()));
        NuclearTestHost.tick(ControlRoom2Config.pidInterval);
        // One interval later, the second reactor's rods must still stand at 1. The loop has to
        // start from where those rods are, not from the old demand.
        assertEquals(1F, second.getRodTarget(), 1e-6, "the loop picks up the second reactor's rods where they stand");
    }

    @Test
    void aPidModuleWhoseDeskJoinsAConsoleOnASecondReactorStartsFromThatReactorsRods() {
        ReactorBlockEntity first = ControlRoomDeviceTest.reactor(1840);
        ReactorBlockEntity second = FissionReactorTest.spawn(NuclearTestHost.area(1840).offset(20, 0, 0), true);
        BlockPos at = NuclearTestHost.area(1840).offset(10, 0, 14);
        // The desk with the running loop sits at at, linked to the first reactor.
        ControlDeskBlockEntity desk = powerLoopOn(first, at);
        // A desk linked to the second reactor goes two blocks west. The next one, placed between
        // the two, joins all three into one console.
        desk(at.west(2), second);
        desk(at.west(), second);
        // The merged console takes the second reactor as its link, so the controller's desk is now
        // acting on that reactor.
        assertEquals(3, desk.consoleSize(), "a desk between them joins both into one console on the second reactor");
        NuclearTestHost.tick(ControlRoom2Config.pidInterval);
        assertEquals(1F, second.getRodTarget(), 1e-6, "the loop picks up the second reactor's rods where they stand");
    }

    @Test
    void aControllerTurnedBackToAutomaticPowerStartsAtItsOwnSetpointNotTheTemperatureOne() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(19700).offset(2, 0, 8);
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        NuclearTestHost.tick(2);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(pos);
        desk.insert(0, ModuleType.CONTROLLER);
        // A fresh controller reads 50 from setting(), which is its automatic-power setpoint.
        assertEquals(50, desk.module(0).setting(), "a controller starts on automatic power at 50 %");
        // As the module screen does: pick the function on the module, then send its config.
        desk.configure(0, desk.module(0).withFunction(ModuleFunction.AUTO_TEMPERATURE).writeConfig(level.registryAccess()));
        desk.configure(0, desk.module(0).withFunction(ModuleFunction.AUTO_POWER).writeConfig(level.registryAccess()));
        assertEquals(50, desk.module(0).setting(), "back on power, the temperature setpoint is not read as a power one");
    }

    @Test
    void aTrendRecorderTurnedToAnotherReadingDoesNotDrawTheOldReadingsHistoryAsItsOwn() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(20201).offset(2, 0, 8);
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        NuclearTestHost.tick(2);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(pos);
        desk.insert(0, ModuleType.TREND_RECORDER);
        // The recorder is set to area exposure before the link is set, so it samples that reading
        // over the next 80 ticks.
        desk.configure(0, desk.module(0).withReading(GaugeReading.AREA_EXPOSURE).writeConfig(level.registryAccess()));
        // The link points three blocks east at an empty spot, not at a reactor, so the area
        // readings are taken there.
        desk.setTarget(GlobalPos.of(level.dimension(), pos.east(3)));
        NuclearTestHost.tick(80);
        assertTrue(desk.module(0).display().length >= 3, "the recorder drew the area's exposure");
        // Changing only the reading must clear the drawn line right away, with no tick run before
        // the check.
        desk.configure(0, desk.module(0).withReading(GaugeReading.AREA_GROUND).writeConfig(level.registryAccess()));
        assertTrue(desk.module(0).display().length <= 1,
                "turned to the ground reading, it starts a new line, not " + desk.module(0).display().length + " old samples");
    }

    @Test
    void aTrendRecorderWhoseConsoleIsLinkedElsewhereDoesNotDrawTheOldPlacesHistoryAsItsOwn() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(20600).offset(2, 0, 8);
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        NuclearTestHost.tick(2);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(pos);
        desk.insert(0, ModuleType.TREND_RECORDER);
        desk.configure(0, desk.module(0).withReading(GaugeReading.AREA_EXPOSURE).writeConfig(level.registryAccess()));
        // The recorder is linked to one place and samples it for 80 ticks.
        desk.setTarget(GlobalPos.of(level.dimension(), pos.east(3)));
        NuclearTestHost.tick(80);
        assertTrue(desk.module(0).display().length >= 3, "the recorder drew the first place's exposure");
        // Relinking to a spot six blocks west must clear the drawn line right away, without
        // waiting for a tick.
        desk.setTarget(GlobalPos.of(level.dimension(), pos.west(6)));
        assertTrue(desk.module(0).display().length <= 1,
                "linked elsewhere, it starts a new line, not " + desk.module(0).display().length + " old samples");
    }

    @Test
    void aTrendRecorderSetToAnotherSpeedStartsANewLineAtThatSpeedAtOnce() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(22503).offset(2, 0, 8);
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        NuclearTestHost.tick(2);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(pos);
        desk.insert(0, ModuleType.TREND_RECORDER);
        // The link is set before the recorder's speed is configured, so sampling starts from the
        // configure call.
        desk.setTarget(GlobalPos.of(level.dimension(), pos.east(3)));
        // A sample every 20 s: the recorder draws its first at once, the next 20 s on.
        desk.configure(0, new ControlModule(ModuleType.TREND_RECORDER).withReading(GaugeReading.AREA_EXPOSURE)
                .withSetting(2).writeConfig(level.registryAccess()));
        // Thirty ticks is less than 20 s, so only the first sample, taken at once, has been drawn.
        NuclearTestHost.tick(30);
        assertEquals(1, desk.module(0).display().length, "one sample drawn at 20 s a sample");
        // Turned to a sample a second, it draws one a second from now on.
        desk.configure(0, new ControlModule(ModuleType.TREND_RECORDER).withReading(GaugeReading.AREA_EXPOSURE)
                .withSetting(0).writeConfig(level.registryAccess()));
        NuclearTestHost.tick(60);
        assertTrue(desk.module(0).display().length >= 3, "a sample a second from the change, not the old 20 s wait: "
                + desk.module(0).display().length + " samples in 60 ticks");
        // Turned back to 20 s a sample, the line drawn a second a sample is not shown as 20 s ones.
        desk.configure(0, new ControlModule(ModuleType.TREND_RECORDER).withReading(GaugeReading.AREA_EXPOSURE)
                .withSetting(2).writeConfig(level.registryAccess()));
        assertTrue(desk.module(0).display().length <= 1,
                "set to another speed, it starts a new line, not " + desk.module(0).display().length + " old samples");
    }

    /** A desk at {@code at} whose engaged power loop has the reactor's rods on their way out. */
    private static ControlDeskBlockEntity powerLoopOn(ReactorBlockEntity first, BlockPos at) {
        // The desk is linked to the first reactor and a controller goes into slot 0 before the
        // loop is configured.
        ControlDeskBlockEntity desk = desk(at, first);
        desk.insert(0, ModuleType.CONTROLLER);
        desk.configure(0, new ControlModule(ModuleType.CONTROLLER).withFunction(ModuleFunction.AUTO_POWER)
                .withSetting(50).writeConfig(NuclearTestHost.level().registryAccess()));
        // This is the same bounded wait as in the auto-power test: at most 20 intervals, stopping
        // once the rod target is inside [0, 1).
        for (int i = 0; i < 20 && !(first.getRodTarget() >= 0F && first.getRodTarget() < 1F); i++)
            NuclearTestHost.tick(ControlRoom2Config.pidInterval);
        // The callers check that the loop moves to a second reactor, which only means something if
        // the first reactor's rods have already left the fully inserted position.
        assertTrue(first.getRodTarget() < 1F, "the loop has the first reactor's rods on their way out");
        return desk;
    }

    @Test
    void aPidModuleOnAutoPressureDrivesThePressurizerHeaters() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(585);
        ReactorBlockEntity reactor = FissionReactorTest.spawn(origin, false);
        // A pressurizer is built into the reactor's structure before formation, so the formed
        // reactor includes it.
        FissionTestBuilder.pressurizer(BlockPlacer.of(level, origin), BlockPos.ZERO, 4, 1);
        // The reactor must be formed before coolant goes into the port and before the primary loop
        // can be active.
        reactor.attemptFormation(null);
        // 14,000 mB of primary coolant go in through the west face of the coolant port, which
        // fills the loop so it becomes active.
        level.getCapability(Capabilities.FluidHandler.BLOCK, FissionTestBuilder.coolantPortAt(origin), Direction.WEST)
                .fill(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(5);
        assertTrue(reactor.isPrimaryLoopActive(), "a pressurized loop");
        ControlDeskBlockEntity desk = desk(NuclearTestHost.area(585).offset(2, 0, 8), reactor);
        desk.insert(0, ModuleType.CONTROLLER);
        assertTrue(desk.configure(0, new ControlModule(ModuleType.CONTROLLER).withFunction(ModuleFunction.AUTO_PRESSURE)
                .withSetting(100).writeConfig(level.registryAccess())));
        // Two PID intervals give the loop time to compute a demand and pass it on to the
        // pressurizer.
        NuclearTestHost.tick(2 * ControlRoom2Config.pidInterval);
        assertTrue(desk.module(0).demand() > 0F, "a cold loop far below its setpoint wants heat: " + desk.module(0).demand());
        assertTrue(reactor.getPrimaryLoop().pressureControlled(), "and the desk holds the pressurizer under its control");
        assertTrue(reactor.getPrimaryLoop().heatersRunning(), "and its heaters run");
    }

    @Test
    void aSummarySyncedAfterTheModuleScreenOpenedIsShownThoughTheServerSetTheClientsClockBack() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(7970).offset(2, 0, 8);
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        NuclearTestHost.tick(2);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(pos);
        // The server's update tag is reused below as the base of the later sync, so only its
        // summary entry is swapped out.
        CompoundTag sent = desk.getUpdateTag(level.registryAccess());
        // onClient builds a client-side copy of the desk from the server's tag, and that copy is
        // then placed into the client level.
        ControlDeskBlockEntity client = NuclearTestHost.onClient(new ControlDeskBlockEntity(
                AllNuclearEntities.REACTOR_CONTROL_PANEL.get(), pos, desk.getBlockState()), sent);
        ClientLevel clientLevel = (ClientLevel) client.getLevel();
        clientLevel.setBlockEntity(client);
        LocalPlayer viewer = new LocalPlayer(clientLevel, new GameProfile(UUID.randomUUID(), "viewer"));
        // The screen opens while the client's clock has run ahead of a lagging server.
        clientLevel.setGameTime(2040);
        ControlModuleMenu menu = new ControlModuleMenu(1, viewer.getInventory(), pos, 0, ConsoleSummary.NONE);
        // The server's time update sets the clock back; then the desk's next summary arrives.
        clientLevel.setGameTime(2020);
        // The ConsoleSample entry is replaced with a summary whose status is the marker text
        // "synced", so the test can tell it apart from the earlier one.
        sent.put("ConsoleSample", new ConsoleSummary(TargetKind.NO_SIGNAL, "synced", null, false,
                MonitorReading.NONE).write());
        // The client handles the tag as an ordinary sync, and the open menu must then show the new
        // status.
        client.handleUpdateTag(sent, level.registryAccess());
        assertEquals("synced", menu.consoleStatus(), "the screen follows the summary sent after it opened");
    }

    @Test
    void aModuleScreenOpenWhenADeskJoinsBeforeItsConsoleGoesOnReceivingTheSummary() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(8010).offset(2, 0, 8);
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        NuclearTestHost.tick(2);
        ((ControlDeskBlockEntity) level.getBlockEntity(pos)).insert(0, ModuleType.LAMP);
        ServerPlayer player = NuclearTestHost.player(pos.north());
        // The menu opens on slot 0 of this desk for a server player, so the player's containerMenu
        // is a ControlModuleMenu.
        ControlModuleMenu.open(player, pos, 0);
        // A second operator builds a desk onto the console's west end, which becomes its origin.
        SurfaceTest.place(AllNuclearBlocks.REACTOR_CONTROL_PANEL.get(), pos.west());
        NuclearTestHost.tick(3);
        ControlDeskBlockEntity origin = (ControlDeskBlockEntity) level.getBlockEntity(pos.west());
        assertTrue(origin.isOrigin() && player.containerMenu instanceof ControlModuleMenu, "the screen stays open on the grown console");
        // The new origin's update tag must still carry ConsoleSample, because the open screen
        // reads its status from that summary.
        assertTrue(origin.getUpdateTag(level.registryAccess()).contains("ConsoleSample"),
                "and the console's syncs still carry the summary the open screen shows");
        // The player is discarded so it does not stay in the level after the test.
        player.discard();
    }

    @Test
    void aDigitTypedIntoTheModuleLabelWithTheMouseOverTheInventoryMovesNoItem() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(26000).offset(2, 0, 8);
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        NuclearTestHost.tick(2);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(pos);
        desk.insert(0, ModuleType.LAMP);
        ControlDeskBlockEntity client = NuclearTestHost.onClient(new ControlDeskBlockEntity(
                AllNuclearEntities.REACTOR_CONTROL_PANEL.get(), pos, desk.getBlockState()), desk.getUpdateTag(level.registryAccess()));
        ClientLevel clientLevel = (ClientLevel) client.getLevel();
        clientLevel.setBlockEntity(client);
        LocalPlayer viewer = new LocalPlayer(clientLevel, new GameProfile(UUID.randomUUID(), "viewer"));
        // Index 9 of the player inventory holds stone, which gives a hotbar number key an item it
        // could swap with.
        viewer.getInventory().setItem(9, new ItemStack(Items.STONE));
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel before = minecraft.level;
        // The screen is built against Minecraft's current level, so the client level is swapped in
        // for the test and the previous one is restored in the finally block.
        minecraft.level = clientLevel;
        try {
            java.util.List<ClickType> clicks = new java.util.ArrayList<>();
            // This subclass exposes hoveredSlot and records every slot click type instead of
            // acting on it, so the test can see whether a key press would move an item.
            class Typed extends ControlModuleScreen {
                Typed() {
                    super(new ControlModuleMenu(1, viewer.getInventory(), pos, 0, ConsoleSummary.NONE), viewer.getInventory(), Component.empty());
                }

                void hover(int slot) {
                    // hoveredSlot is the slot a container screen treats as under the mouse when it
                    // handles hotbar number keys.
                    hoveredSlot = menu.slots.get(slot);
                }

                @Override
                protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
                    clicks.add(type);
                }
            }
            Typed screen = new Typed();
            // A 400 by 300 window gives the screen a fixed size, so the label box's position
            // relative to getGuiLeft and getGuiTop is known.
            screen.init(minecraft, 400, 300);
            // The label box sits at (7, 128) in the window; a click there gives it the keys.
            assertTrue(screen.mouseClicked(screen.getGuiLeft() + 12, screen.getGuiTop() + 134, 0), "the label box takes the click");
            // The mouse rests over the stone in the inventory's first slot while "1" is typed.
            screen.hover(0);
            // 49 is the GLFW key code for the 1 key. With a slot hovered, a container screen would
            // normally treat it as a hotbar swap.
            screen.keyPressed(49, 0, 0);
            assertEquals(java.util.List.of(), clicks, "the digit goes into the label, no item is swapped");
        } finally {
            // The original level is put back even if an assertion fails, so later tests do not run
            // against this test's client level.
            minecraft.level = before;
        }
    }
}
