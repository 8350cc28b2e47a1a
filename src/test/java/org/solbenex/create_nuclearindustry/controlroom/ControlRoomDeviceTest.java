/*
 * Integration tests that build real blocks in the shared test level and drive control-room devices
 * against them. The devices covered are the linker item, which stores a target and applies it to
 * devices, the nuclear alarm, and the chart recorder with its client screen. Each test uses its
 * own area slot and places blocks with flag 3 so block entities and neighbours update. It then
 * advances the server with NuclearTestHost.tick before reading state, since forming, polling and
 * sampling all happen over ticks. Fake or test-host players act as users, and the reactor, global
 * and temperatureAlarm helpers share the setup.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartData;
import org.solbenex.create_nuclearindustry.controlroom.client.ChartRecorderScreen;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceRegistry;
import org.solbenex.create_nuclearindustry.reactor.FissionReactorTest;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Control-room devices watching a reactor spawned as the spawn command builds it. */
class ControlRoomDeviceTest {

    /** A fuelled reactor at the slot's origin; returns its controller's block entity. */
    static ReactorBlockEntity reactor(int slot) {
        // The reactor is built at the slot's origin, and five ticks give its multiblock time to
        // form before the assertion; a failure here stops every test using the helper at setup.
        ReactorBlockEntity reactor = FissionReactorTest.spawn(NuclearTestHost.area(slot), true);
        NuclearTestHost.tick(5);
        assertTrue(reactor.isFormed(), "the spawned reactor forms");
        return reactor;
    }

    /**
     * Devices and the linker hold targets as GlobalPos, a dimension plus a position; this wraps a
     * position in the test level's dimension so tests can set targets without clicking.
     */
    static GlobalPos global(BlockPos pos) {
        return GlobalPos.of(NuclearTestHost.level().dimension(), pos);
    }

    @Test
    void theLinkerStoresTheReactorFromItsShellAndAppliesItToAMonitor() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = reactor(230);
        BlockPos origin = NuclearTestHost.area(230);
        // FakePlayerFactory gives a server-side player that can hold and use items with no
        // connected client; the random UUID gives each call its own profile.
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "linker"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllNuclearItems.CONTROL_ROOM_LINKER.get()));
        // (2,2,0) from the origin is a casing block of the reactor's shell, not the controller, so
        // the assertion below checks the linker resolves a shell click to the controller's
        // position.
        BlockPos shell = origin.offset(2, 2, 0);
        ItemStack linker = player.getItemInHand(InteractionHand.MAIN_HAND);
        // useOn is called on the item directly with a hit at the block's centre on the north face,
        // which skips the block's own click handling.
        linker.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(shell), Direction.NORTH, shell, false)));
        assertEquals(reactor.getBlockPos(), ControlRoomLinkerItem.getLink(linker).pos(), "a click on the shell stores the controller");

        // The monitor goes eight blocks south of the origin, well inside the link range the test
        // further down probes.
        BlockPos monitor = origin.offset(2, 0, 8);
        level.setBlock(monitor, AllNuclearBlocks.CONTROL_MONITOR.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        linker.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(monitor), Direction.NORTH, monitor, false)));
        ControlMonitorBlockEntity be = (ControlMonitorBlockEntity) level.getBlockEntity(monitor);
        assertEquals(reactor.getBlockPos(), be.getTarget().pos(), "and a click on a monitor applies it");
        // 45 ticks let the monitor poll the reactor more than once, so its reading is set and its
        // history holds at least two entries.
        NuclearTestHost.tick(45);
        assertEquals(TargetKind.REACTOR, be.getReading().kind(), "the monitor reads the reactor");
        // value(0) is the first reading, which the message calls temperature; 20 is the lower
        // bound the test accepts for a freshly formed core.
        assertTrue(be.getReading().value(0) >= 20F, "with its temperature");
        assertTrue(be.historySize() >= 2, "and keeps a history");
    }

    @Test
    void theLinkerOnTheUpperHalfOfATwoBlockTrapStoresTheTrap() {
        ServerLevel level = NuclearTestHost.level();
        // The trap occupies trap and trap.above(); the click below hits the upper block and the
        // trap's lower position is expected back.
        BlockPos trap = NuclearTestHost.area(34701);
        org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry.PENNING_TRAP.get().place(level, trap, Direction.NORTH);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "linker"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllNuclearItems.CONTROL_ROOM_LINKER.get()));
        ItemStack linker = player.getItemInHand(InteractionHand.MAIN_HAND);
        linker.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(trap.above()), Direction.NORTH, trap.above(), false)));
        assertEquals(trap, ControlRoomLinkerItem.getLink(linker).pos(), "a click on the upper half stores the trap below it");
    }

    @Test
    void theLinkerMeasuresAConsolesReachFromTheDeskItReadsFromNotTheDeskClicked() {
        ServerLevel level = NuclearTestHost.level();
        // The reactor is spawned 160 blocks east of the slot's origin rather than at it, and this
        // test forms it with its own five ticks instead of the reactor helper.
        ReactorBlockEntity reactor = FissionReactorTest.spawn(NuclearTestHost.area(9550).offset(160, 0, 0), true);
        NuclearTestHost.tick(5);
        BlockPos controller = reactor.getBlockPos();
        // A row of desks pointing at the reactor: the far end, the console's origin, is 134 blocks
        // off, past the 128-block link range; the near end, the desk clicked, is 120 blocks off.
        BlockPos[] row = new BlockPos[15];
        // Worked offsets: row[i] is the controller plus (-134 + i, 0, 12), so row[0] is 134 blocks
        // west and row[14] is 120 blocks west, matching the figures above.
        for (int i = 0; i < row.length; i++) row[i] = controller.offset(-134 + i, 0, 12);
        SurfaceTest.place(AllNuclearBlocks.REACTOR_CONTROL_PANEL.get(), row);
        // Three ticks pass before any click so the placed panels have been processed into the
        // console the test relies on.
        NuclearTestHost.tick(3);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "linker"));
        ItemStack linker = new ItemStack(AllNuclearItems.CONTROL_ROOM_LINKER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, linker);
        // The link is written straight into the item's data component instead of clicking the
        // reactor, so only the range check on the desk side is exercised.
        linker.set(AllNuclearDataComponents.LINKED_TARGET.get(), global(controller));
        // The click lands on row[14], the desk nearest the reactor, while the reach that counts is
        // measured from row[0].
        NuclearTestHost.click(player, row[row.length - 1]);
        NuclearTestHost.tick(3);
        ControlDeskBlockEntity near = (ControlDeskBlockEntity) level.getBlockEntity(row[row.length - 1]);
        String said = player.receivedMessages.getLast().getString();
        // Guards against a false success: the linker may only report "Linked to" when the
        // console's target really is a reactor.
        assertFalse(said.startsWith("Linked to") && !(near.consoleTarget() instanceof LinkedTarget.Reactor),
                "the linker said \"" + said + "\" but the console reads " + near.consoleTarget());
        assertTrue(said.startsWith("Too far"), "the console is told the reactor is out of its reach: " + said);
        // getTarget on the clicked desk stays null: the refusal leaves no link behind that the
        // console could not read.
        assertNull(near.getTarget(), "and keeps no link it cannot read");
    }

    @Test
    void theLinkerRefusesAFarTargetAndASneakUnlinksTheMonitorOrClearsTheLinker() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos monitor = NuclearTestHost.area(4800);
        level.setBlock(monitor, MonitorWallTest.north(), 3);
        ControlMonitorBlockEntity be = (ControlMonitorBlockEntity) level.getBlockEntity(monitor);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "linker"));
        ItemStack linker = new ItemStack(AllNuclearItems.CONTROL_ROOM_LINKER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, linker);
        // 200 blocks east is past the link range and is refused; the 20-block target set next is
        // accepted.
        linker.set(AllNuclearDataComponents.LINKED_TARGET.get(), global(monitor.east(200)));
        NuclearTestHost.click(player, monitor);
        assertNull(be.getTarget(), "a target 200 blocks away is out of the link range");
        linker.set(AllNuclearDataComponents.LINKED_TARGET.get(), global(monitor.east(20)));
        NuclearTestHost.click(player, monitor);
        assertEquals(monitor.east(20), be.getTarget().pos(), "one 20 blocks away is applied");
        // With sneak held, the same click on the monitor clears its target but leaves the linker's
        // stored link in place.
        player.setShiftKeyDown(true);
        NuclearTestHost.click(player, monitor);
        assertNull(be.getTarget(), "a sneak-click unlinks the monitor");
        assertNotNull(ControlRoomLinkerItem.getLink(linker), "and leaves the linker its link");
        // The sneak flag set above is still on, so this use in the air clears the link held by the
        // linker itself.
        linker.getItem().use(level, player, InteractionHand.MAIN_HAND);
        assertNull(ControlRoomLinkerItem.getLink(linker), "a sneak-use in the air clears the linker");
    }

    @Test
    void theLinkerOnTheShellOfAReactorInsideAContainmentStoresTheReactor() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.loadedArea(1030);
        ReactorBlockEntity reactor = FissionReactorTest.spawn(origin, true);
        // Builds a hollow box of containment concrete: of the positions from -2 to 6 in x and z
        // and -2 to 7 in y around the origin, only those on a face are set. For example, offset
        // (-2,0,0) gets concrete while (0,0,0) does not, so the reactor inside is untouched.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-2, -2, -2), origin.offset(6, 7, 6))) {
            BlockPos d = p.subtract(origin);
            if (d.getX() == -2 || d.getX() == 6 || d.getY() == -2 || d.getY() == 7 || d.getZ() == -2 || d.getZ() == 6)
                level.setBlock(p, PwrRegistry.CONTAINMENT_CONCRETE.get().defaultBlockState(), 3);
        }
        // The containment monitor sits inside the box at (-1,0,-1), between the concrete and the
        // reactor; the 60 ticks let it check the enclosure before the seal is asserted.
        level.setBlock(origin.offset(-1, 0, -1), PwrRegistry.CONTAINMENT_MONITOR.get().defaultBlockState(), 3);
        NuclearTestHost.tick(60);
        assertTrue(((PlantReadable) level.getBlockEntity(origin.offset(-1, 0, -1))).plantFormed(), "the containment around it is sealed");
        // A casing block of the reactor taken out and put back.
        BlockPos casing = origin.offset(0, 2, 2);
        // The casing's state is saved so the same block can be put back once the reactor has had
        // twenty ticks to react to the hole.
        BlockState wall = level.getBlockState(casing);
        level.setBlock(casing, Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(20);
        level.setBlock(casing, wall, 3);
        NuclearTestHost.tick(20);
        assertTrue(reactor.isFormed(), "the reactor forms again");
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "linker"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllNuclearItems.CONTROL_ROOM_LINKER.get()));
        // Only after the reactor forms again inside the sealed box is the shell clicked, so the
        // linker must pick the reactor over the enclosing containment.
        NuclearTestHost.click(player, origin.offset(2, 2, 0));
        assertEquals(reactor.getBlockPos(), ControlRoomLinkerItem.getLink(player.getMainHandItem()).pos(),
                "a click on its shell stores the reactor, not the containment around it");
    }

    @Test
    void theLinkerOnTheShellOfAReactorStackedOnAnotherStoresTheUpperReactor() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.loadedArea(8391);
        ReactorBlockEntity lower = FissionReactorTest.spawn(origin, true);
        // The upper reactor is spawned five blocks up, directly on the lower one, through
        // StructurePreset; its controller position comes back in Spawned.
        StructurePreset.Spawned upper = StructurePreset.REACTOR.spawn(level, origin.above(5), true);
        NuclearTestHost.tick(20);
        assertTrue(lower.isFormed() && StructurePreset.formed(level, upper.controller()), "both reactors of the stack form");
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "linker"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllNuclearItems.CONTROL_ROOM_LINKER.get()));
        // (2,7,0) is the shell position (2,2,0) raised by the five-block stack offset, so it
        // belongs to the upper reactor; the second click uses (2,2,0) on the lower.
        NuclearTestHost.click(player, origin.offset(2, 7, 0));
        assertEquals(upper.controller(), ControlRoomLinkerItem.getLink(player.getMainHandItem()).pos(),
                "a click on the upper reactor's shell stores the upper reactor, not the one it stands on");
        NuclearTestHost.click(player, origin.offset(2, 2, 0));
        assertEquals(lower.getBlockPos(), ControlRoomLinkerItem.getLink(player.getMainHandItem()).pos(), "and one on the lower's, the lower");
    }

    @Test
    void theLinkerKitAndCameraClickedOnAMachineControllerAreUsedOnItInsteadOfClickingIt() {
        ServerLevel level = NuclearTestHost.level();
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "tools"));
        // Each controller is placed four blocks apart along x in one slot, and every tool is
        // clicked on every controller.
        List<Block> controllers = List.of(AllNuclearBlocks.REACTOR_CONTROLLER.get(), AllNuclearBlocks.TURBINE_OUTPUT.get(),
                AllNuclearBlocks.COOLING_TOWER_CONTROLLER.get(), PwrRegistry.STEAM_GENERATOR_CONTROLLER.get(),
                AllNuclearBlocks.FUSION_CONTROLLER.get(), CryoRegistry.CRYOPLANT_CONTROLLER.get());
        for (int i = 0; i < controllers.size(); i++) {
            BlockPos pos = NuclearTestHost.area(900).offset(4 * i, 0, 0);
            level.setBlock(pos, controllers.get(i).defaultBlockState(), 3);
            for (Item tool : List.of(AllNuclearItems.CONTROL_ROOM_LINKER.get(), MaintenanceRegistry.MAINTENANCE_KIT.get(),
                    IsotopeRegistry.RADIOGRAPHY_CAMERA.get())) {
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(tool));
                // click's boolean result is what the assertion reads, and it must be true for
                // every pairing of tool and controller.
                assertTrue(NuclearTestHost.click(player, pos), tool + " is used on the " + controllers.get(i));
            }
        }
    }

    @Test
    void theLinkerClickedOnAContainmentMonitorIsUsedOnIt() {
        ServerLevel level = NuclearTestHost.level();
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "tools"));
        BlockPos pos = NuclearTestHost.area(931).offset(2, 1, 2);
        level.setBlock(pos, PwrRegistry.CONTAINMENT_MONITOR.get().defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllNuclearItems.CONTROL_ROOM_LINKER.get()));
        // A bare containment monitor, with no containment built around it, is enough for the
        // linker click to be reported as used.
        assertTrue(NuclearTestHost.click(player, pos), "the linker stores the containment instead of the monitor measuring again");
    }

    @Test
    void anAlarmLightsAndPowersItsSidesOverItsSetting() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = reactor(231);
        // temperatureAlarm places the alarm at (2,0,8) in the slot and points it at the reactor's
        // core temperature.
        NuclearAlarmBlockEntity alarm = temperatureAlarm(231, reactor);
        BlockPos pos = alarm.getBlockPos();
        alarm.setSetting(0);
        // A server player two blocks north listens for the bell; discarding it in finally removes
        // it from the shared level even when the assertion fails.
        ServerPlayer operator = NuclearTestHost.player(pos.north(2));
        try {
            NuclearTestHost.tick(25);
            assertTrue(operator.heardSounds.contains(SoundEvents.BELL_BLOCK), "a sounding alarm rings its bell");
        } finally {
            operator.discard();
        }
        assertTrue(level.getBlockState(pos).getValue(NuclearAlarmBlock.LIT), "a 20 °C core is past a 0 °C setting");
        // The signal is read at the east neighbour, so it reflects what the alarm emits toward its
        // side; 15 is the maximum redstone level.
        assertEquals(15, level.getBestNeighborSignal(pos.east()), "a sounding alarm powers its sides");
        alarm.setSetting(10);
        NuclearTestHost.tick(25);
        assertFalse(level.getBlockState(pos).getValue(NuclearAlarmBlock.LIT), "but not a 400 °C one");
        alarm.setMetric(AlarmMetric.TURBINE_LOAD);
        alarm.setSetting(0);
        // check() runs one evaluation directly rather than ticking: with a turbine metric against
        // a reactor target the alarm must stay unlit.
        alarm.check();
        assertFalse(level.getBlockState(pos).getValue(NuclearAlarmBlock.LIT), "turbine metrics ignore a reactor");
    }

    @Test
    void anAlarmPollsItsReactorAndLightsOnceTheCoreHeatsPastItsSetting() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = reactor(4801);
        NuclearAlarmBlockEntity alarm = temperatureAlarm(4801, reactor);
        BlockPos pos = alarm.getBlockPos();
        alarm.setSetting(10);
        NuclearTestHost.tick(25);
        assertFalse(level.getBlockState(pos).getValue(NuclearAlarmBlock.LIT), "a cold core is under a 400 °C setting");
        // External heat of 1000.0 is applied without calling check, so only the alarm's own poll
        // during the next 25 ticks can light it.
        reactor.getPhysicsSimulator().applyExternalHeat(1000.0);
        NuclearTestHost.tick(25);
        assertTrue(level.getBlockState(pos).getValue(NuclearAlarmBlock.LIT), "the alarm's own poll sees the core heat past it");
    }

    @Test
    void aChartRecorderSamplesItsReactorOntoPaper() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = reactor(232);
        BlockPos pos = NuclearTestHost.area(232).offset(2, 0, 8);
        level.setBlock(pos, ControlRoom2Registry.CHART_RECORDER.get()
                .defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        ChartRecorderBlockEntity recorder = (ChartRecorderBlockEntity) level.getBlockEntity(pos);
        recorder.setTarget(global(reactor.getBlockPos()));
        NuclearTestHost.tick(25);
        // Without paper the recorder draws nothing, even with a target and 25 ticks.
        assertEquals(0, recorder.chart().size(), "no paper, no chart");
        // The test expects insertPaper to report 2 for a stack of two sheets.
        assertEquals(2, recorder.insertPaper(new ItemStack(Items.PAPER, 2), false));
        // Ten sample periods are ticked; the check below accepts nine or more samples.
        NuclearTestHost.tick(10 * recorder.ticksPerSample());
        assertTrue(recorder.chart().size() >= 9, "the pens draw every sample: " + recorder.chart().size());
        assertTrue(recorder.running());
        assertTrue(recorder.chart().latest(0) > 0, "pen 1 draws the core temperature");
        assertTrue(level.getBlockState(pos).getAnalogOutputSignal(level, pos) > 0, "a comparator reads the paper");
        int drawn = recorder.chart().size();
        // tearOff hands back a chart roll carrying the drawn samples and empties the recorder's
        // chart.
        ItemStack roll = recorder.tearOff();
        ChartData data = roll.get(ControlRoom2Registry.CHART_DATA.get());
        assertTrue(roll.is(ControlRoom2Registry.CHART_ROLL.get()) && data != null, "tearing off gives a chart roll");
        assertEquals(drawn, data.samples(), "carrying the samples drawn");
        assertEquals(TargetKind.REACTOR, TargetKind.byName(data.kind()));
        assertTrue(recorder.chart().isEmpty(), "and the recorder starts a fresh chart");
        List<Component> tooltip = new ArrayList<>();
        roll.getItem().appendHoverText(roll, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        assertTrue(tooltip.getFirst().getString().startsWith("Reactor, last "), "the roll names its source: " + tooltip.getFirst().getString());
        // drawing counts the pens with non-null data; the tooltip holds one line per drawing pen
        // plus two others, the first naming the source.
        long drawing = IntStream.range(0, data.pens().size()).filter(pen -> data.pen(pen) != null).count();
        assertEquals(drawing + 2, tooltip.size(), "a line for each pen that draws");
        tooltip.clear();
        // A new roll with no chart data yields exactly one line, "Blank".
        roll.getItem().appendHoverText(new ItemStack(roll.getItem()), Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of("Blank"), tooltip.stream().map(Component::getString).toList(), "a roll with no chart is blank");
    }

    @Test
    void theChartRecorderScreenFollowsARecorderLinkedElsewhereWhileItIsOpen() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = reactor(13205);
        BlockPos pos = NuclearTestHost.area(13205).offset(2, 0, 8);
        level.setBlock(pos, ControlRoom2Registry.CHART_RECORDER.get()
                .defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        ChartRecorderBlockEntity recorder = (ChartRecorderBlockEntity) level.getBlockEntity(pos);
        // A plain stone block as the target makes the recorder's kind AREA, so the later link to
        // the reactor is a visible change of kind.
        level.setBlock(pos.east(3), Blocks.STONE.defaultBlockState(), 3);
        recorder.setTarget(global(pos.east(3)));
        assertEquals(TargetKind.AREA, recorder.kind());
        // A client level and a client copy of the block entity are built by hand; handleUpdateTag
        // copies the server recorder's state into the copy, as a sync from the server would.
        ClientLevel clientLevel = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        var client = new ChartRecorderBlockEntity(ControlRoom2Registry.CHART_RECORDER_ENTITY.get(), pos, recorder.getBlockState());
        clientLevel.setBlockEntity(client);
        client.handleUpdateTag(recorder.getUpdateTag(level.registryAccess()), level.registryAccess());
        LocalPlayer viewer = new LocalPlayer(clientLevel, new GameProfile(UUID.randomUUID(), "viewer"));
        ServerPlayer sender = NuclearTestHost.player(pos.north(2));
        // The local player is swapped to the server player so what the screen sends reaches the
        // server recorder; finally restores the old value and discards the player.
        Player before = NetworkRegistry.getLocalPlayer();
        NetworkRegistry.setLocalPlayer(sender);
        try {
            ChartRecorderScreen screen = new ChartRecorderScreen(new DeviceMenu(ControlRoom2Registry.CHART_RECORDER_MENU.get(), 1,
                    viewer.getInventory(), pos, 0), viewer.getInventory(), Component.empty());
            screen.init(Minecraft.getInstance(), 400, 300);
            // Another player links the recorder to the reactor while this screen is open; its pens turn to the reactor's.
            recorder.setTarget(global(reactor.getBlockPos()));
            // The client copy receives the new link only after the screen has been initialised, so
            // the screen must notice a change made while it is open.
            client.handleUpdateTag(recorder.getUpdateTag(level.registryAccess()), level.registryAccess());
            // A tick of the open screen, as the game gives it.
            var tick = AbstractContainerScreen.class.getDeclaredMethod("containerTick");
            tick.setAccessible(true);
            tick.invoke(screen);
            // The paper speed is changed: the screen sends its whole setup.
            int speed = recorder.speed();
            // The last Button among the screen's children is pressed, and the test treats it as
            // the paper speed button. The speed steps by one and wraps: if SPEEDS had four
            // entries, speed 3 would go to 0.
            screen.children().stream().filter(c -> c instanceof Button).map(c -> (Button) c).reduce((a, b) -> b).orElseThrow().onPress();
            assertEquals((speed + 1) % ChartRecorderBlockEntity.SPEEDS.length, recorder.speed(), "the speed went to the recorder");
            // The screen sends its whole setup along with the speed, so stale area pens held since
            // opening would overwrite the reactor link; pen 0 still reading REACTOR shows the
            // screen followed the change.
            assertEquals(TargetKind.REACTOR, recorder.pen(0).kind(), "and the pens still draw the reactor: " + recorder.pen(0));
        } finally {
            NetworkRegistry.setLocalPlayer(before);
            sender.discard();
        }
    }

    /** A nuclear alarm in the test area, watching the reactor's core temperature. */
    private static NuclearAlarmBlockEntity temperatureAlarm(int slot, ReactorBlockEntity reactor) {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(slot).offset(2, 0, 8);
        level.setBlock(pos, AllNuclearBlocks.NUCLEAR_ALARM.get().defaultBlockState(), 3);
        NuclearAlarmBlockEntity alarm = (NuclearAlarmBlockEntity) level.getBlockEntity(pos);
        alarm.setTarget(global(reactor.getBlockPos()));
        alarm.setMetric(AlarmMetric.TEMPERATURE);
        return alarm;
    }
}
