/*
 * Drives each machine's screen path on the shared test level. A server player is made the network
 * registry's local player, so payloads sent with `PacketDistributor.sendToServer` reach the block
 * in the same call, and each assert reads the block entity straight after. Blocks are opened by a
 * simulated empty-hand use from the north (`open`). Radar screen tests go through `onScope`: a
 * client copy of the radar built from its update tag, a `LocalPlayer` viewer, a menu and a screen
 * set up at 600×400, with clicks placed relative to the screen's GUI origin. Private screen and
 * menu members are reached by reflection to feed payloads and read what was drawn. The local
 * player, swapped statics and spawned players are always put back or discarded in `finally`.
 */
package org.solbenex.create_nuclearindustry.missile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.defense.Doctrine;
import org.solbenex.create_nuclearindustry.missile.defense.battery.BatteryConfigurePayload;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryItem;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryMenu;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationBlockEntity;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationConfigurePayload;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationMenu;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarConfigurePayload;
import org.solbenex.create_nuclearindustry.missile.radar.RadarMenu;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarLayout;
import org.solbenex.create_nuclearindustry.missile.radar.RadarScreen;
import org.solbenex.create_nuclearindustry.missile.defense.client.BatteryScreen;
import org.solbenex.create_nuclearindustry.missile.orbit.client.GroundStationScreen;
import net.minecraft.client.gui.components.EditBox;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControlPayload;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloDiagramPayload;
import org.solbenex.create_nuclearindustry.missile.silo.SiloMenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each machine's screen opens from its block, the payloads its screen sends reach the machine through the network, and the
 * open console and radar screen are fed their diagram and picture.
 */
class ScreenPayloadTest {

    /**
     * The player stands 1.5 blocks north of the block's centre (negative z is north) and uses the
     * block with an empty hand, hitting its north face at the centre, as a right-click from that
     * side would.
     */
    private static void open(ServerPlayer player, BlockPos pos) {
        player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        player.level().getBlockState(pos).useWithoutItem(player.level(), player,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
    }

    /** What a test does on an open radar screen: the server's radar, the menu the screen shows and the screen. */
    private interface OnScope<E extends Exception> {
        /**
         * Generic over the exception type so tests that use reflection can let a checked exception
         * out of the lambda.
         */
        void run(RadarBlockEntity radar, RadarMenu menu, RadarScreen screen) throws E;
    }

    private static <E extends Exception> void onScope(BlockPos radarPos, OnScope<E> test) throws E {
        // Same as the three-argument form, with a first step that does nothing.
        onScope(radarPos, (player, radar) -> { }, test);
    }

    /**
     * Places a radar at {@code radarPos} with a player there as the local player, lets {@code first} act on them, then
     * runs {@code test} on a radar screen opened on a client copy of the radar; the local player is put back and the
     * player removed after.
     */
    private static <E extends Exception> void onScope(BlockPos radarPos, BiConsumer<ServerPlayer, RadarBlockEntity> first,
            OnScope<E> test) throws E {
        // Everything happens inside `asLocalPlayer`, so the player is the local player while the
        // radar is placed, opened and drawn, and is discarded afterwards.
        ServerLevel level = NuclearTestHost.level();
        ServerPlayer player = NuclearTestHost.player(radarPos);
        asLocalPlayer(player, () -> {
            // Flag 3 updates neighbours and sends the change to clients, as a normal placement
            // would.
            level.setBlock(radarPos, RadarRegistry.RADAR.get().defaultBlockState(), 3);
            RadarBlockEntity radar = (RadarBlockEntity) level.getBlockEntity(radarPos);
            // `first` acts on the server radar before the client copy is made, so any zone or code
            // it sets shows up in the copy the screen reads.
            first.accept(player, radar);
            // The screen never reads the server radar: it reads this copy, built from the radar's
            // update tag as of this moment, so later server changes reach the copy only if
            // something syncs it.
            RadarBlockEntity copy = NuclearTestHost.onClient(new RadarBlockEntity(radarPos, radar.getBlockState()), radar.getUpdateTag(level.registryAccess()));
            LocalPlayer viewer = new LocalPlayer((ClientLevel) copy.getLevel(), new GameProfile(UUID.randomUUID(), "viewer"));
            RadarMenu menu = new RadarMenu(1, viewer.getInventory(), copy, radarPos);
            RadarScreen screen = new RadarScreen(menu, viewer.getInventory(), Component.empty());
            // Setting up at a fixed 600×400 fixes `getGuiLeft`/`getGuiTop`, which every click
            // offset in the tests is added to.
            screen.init(Minecraft.getInstance(), 600, 400);
            test.run(radar, menu, screen);
        });
    }

    @Test
    void consoleBatteryRadarAndStationTakeTheirScreensPayloads() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(621);
        ServerPlayer player = NuclearTestHost.player(o);
        // The previous local player is saved so `finally` can put it back, because the registry
        // setting is shared by all tests.
        Object before = NetworkRegistry.getLocalPlayer();
        NetworkRegistry.setLocalPlayer(player);
        List<SiloDiagramPayload> diagrams = new ArrayList<>();
        // The diagram handler is swapped for one that collects the diagrams, so the test can see
        // what the server sends the open console; the old handler is restored in `finally`.
        Consumer<SiloDiagramPayload> diagramClient = SiloDiagramPayload.client;
        SiloDiagramPayload.client = diagrams::add;
        try {
            SiloControllerEntity silo = SiloData.silo(level, o.offset(6, 1, 6), true);
            BlockPos c = silo.getBlockPos();
            // The console must be open before the control payloads, since the checks below show
            // that a payload for a block other than the open screen's is ignored.
            open(player, c);
            assertInstanceOf(SiloMenu.class, player.containerMenu, "the controller opens its console");
            BlockPos target = c.offset(150, 0, 0);
            // Configure sends the target 150 blocks east with a last argument of 1, which the
            // asserts show turns airburst on.
            PacketDistributor.sendToServer(new SiloControlPayload(c, SiloControlPayload.CONFIGURE, target, 1));
            assertEquals(target, silo.target());
            assertTrue(silo.airburst());
            // 25 ticks give the server time to send the open console its diagram.
            NuclearTestHost.tick(25);
            assertTrue(diagrams.stream().anyMatch(d -> d.pos().equals(c)), "the open console is sent its launch diagram");
            // ARM and DISARM pass a zero position and 0, which the silo does not need for these
            // orders.
            PacketDistributor.sendToServer(new SiloControlPayload(c, SiloControlPayload.ARM, BlockPos.ZERO, 0));
            assertEquals(SiloControllerEntity.State.ARMED, silo.state(), silo.error());
            PacketDistributor.sendToServer(new SiloControlPayload(c, SiloControlPayload.DISARM, BlockPos.ZERO, 0));
            assertFalse(silo.state() == SiloControllerEntity.State.ARMED, "disarmed");

            BlockPos master = o.offset(20, 1, 0);
            // The battery is built with its master block at `master`, facing north; that block is
            // the one the screen opens from.
            InterceptorBatteryItem.build(level, master, Direction.NORTH);
            InterceptorBatteryEntity battery = (InterceptorBatteryEntity) level.getBlockEntity(master);
            open(player, master);
            assertInstanceOf(InterceptorBatteryMenu.class, player.containerMenu, "the battery opens its screen");
            // Two payloads go out in one call: the code "bt-7z" is stored upper-cased with the
            // hyphen dropped ("BT7Z"), and the doctrine travels as its enum ordinal.
            PacketDistributor.sendToServer(new BatteryConfigurePayload(master, BatteryConfigurePayload.SET_CODE, 0, "bt-7z"),
                    new BatteryConfigurePayload(master, BatteryConfigurePayload.SET_DOCTRINE, Doctrine.SALVO_TWO.ordinal(), ""));
            assertEquals("BT7Z", battery.code());
            assertSame(Doctrine.SALVO_TWO, battery.settings().doctrine());

            BlockPos radarPos = o.offset(30, 1, 0);
            level.setBlock(radarPos, RadarRegistry.RADAR.get().defaultBlockState(), 3);
            RadarBlockEntity radar = (RadarBlockEntity) level.getBlockEntity(radarPos);
            open(player, radarPos);
            assertInstanceOf(RadarMenu.class, player.containerMenu, "the radar opens its scope");
            // The minimum rpm is the least speed at which the radar turns; after one tick the open
            // menu's status reads 1.
            radar.setSpeed((float) MissileConfig.minimumRpm);
            NuclearTestHost.tick(1);
            assertEquals(1, ((RadarMenu) player.containerMenu).status, "the open scope is fed the turning radar's picture");
            // The zone centre is asked for 500,000 blocks east with radius 90,000: the centre is
            // clamped to `MAX_ZONE_OFFSET` east of the radar and the radius to 20,000.
            PacketDistributor.sendToServer(new RadarConfigurePayload(radarPos, RadarConfigurePayload.SET_ZONE, "",
                    radarPos.getX() + 500_000, radarPos.getZ(), 90_000));
            assertEquals(radarPos.getX() + RadarConfigurePayload.MAX_ZONE_OFFSET, radar.zoneX(), "the zone is kept near the radar");
            assertEquals(20_000, radar.zoneRadius());
            // A radar configure payload aimed at the battery's position while the radar's screen
            // is open must not change the battery's code.
            PacketDistributor.sendToServer(new RadarConfigurePayload(master, RadarConfigurePayload.SET_CODE, "XXXX", 0, 0, 0));
            assertEquals("BT7Z", battery.code(), "a payload for another block than the open screen does nothing");

            BlockPos stationPos = o.offset(40, 1, 0);
            level.setBlock(stationPos, OrbitRegistry.GROUND_STATION.get().defaultBlockState(), 3);
            open(player, stationPos);
            assertInstanceOf(GroundStationMenu.class, player.containerMenu, "the ground station opens its sky view");
            // Like the battery code, "gs-9q" is stored as "GS9Q".
            PacketDistributor.sendToServer(new GroundStationConfigurePayload(stationPos, "gs-9q"));
            assertEquals("GS9Q", ((GroundStationBlockEntity) level.getBlockEntity(stationPos)).code());
        } finally {
            SiloDiagramPayload.client = diagramClient;
            // Restoring needs a cast because the saved value was held as an `Object`.
            NetworkRegistry.setLocalPlayer((net.minecraft.world.entity.player.Player) before);
            player.discard();
        }
    }

    @Test
    void aZoneCentreClickedOnTheScopeStaysWhenTheWheelSizesItBeforeTheRadarSendsItBack() {
        BlockPos radarPos = NuclearTestHost.area(7971).offset(4, 1, 4);
        onScope(radarPos, (player, radar) -> {
            // The server zone starts centred on the radar with radius 300, set before the screen's
            // client copy is taken.
            radar.setZone(radarPos.getX(), radarPos.getZ(), 300);
            open(player, radarPos);
        }, (radar, menu, screen) -> {
            // The player's client holds its own copy of the radar, which the server's answer reaches only later.
            int left = screen.getGuiLeft(), top = screen.getGuiTop();
            // The +5 puts the click inside the ZONE button instead of on its corner.
            screen.mouseClicked(left + RadarLayout.ZONE.x() + 5, top + RadarLayout.ZONE.y() + 5, 0);
            // The tests treat (112, 126) from the GUI origin as the scope's centre, so +60 x is a
            // point east of the radar.
            screen.mouseClicked(left + 112 + 60, top + 126, 0);
            // This reads the server radar, which the click's payload has already changed; the
            // client copy still holds the old centre.
            int clicked = radar.zoneX();
            assertTrue(clicked > radarPos.getX(), "a click east of the scope's centre moves the zone east");
            // A screen tick while the copy is still stale: the scroll after it must not fall back
            // to the copy's old centre.
            screen.containerTick();
            // A vertical scroll of 1 at the same spot sizes the zone and sends a payload carrying
            // the centre with the new size.
            screen.mouseScrolled(left + 112 + 60, top + 126, 0, 1);
            assertEquals(clicked, radar.zoneX(), "the wheel sizes the zone around the centre just clicked");
        });
    }

    @Test
    void aSidewaysScrollOnTheScopeLeavesTheZoneAsItIs() {
        BlockPos radarPos = NuclearTestHost.area(25300).offset(4, 1, 4);
        onScope(radarPos, (player, radar) -> {
            radar.setZone(radarPos.getX(), radarPos.getZ(), 300);
            open(player, radarPos);
        }, (radar, menu, screen) -> {
            // The ZONE button is clicked first, so the scroll that follows acts on the zone.
            int left = screen.getGuiLeft(), top = screen.getGuiTop();
            screen.mouseClicked(left + RadarLayout.ZONE.x() + 5, top + RadarLayout.ZONE.y() + 5, 0);
            // A tilted wheel or a trackpad swiped sideways scrolls only across: the game passes a vertical amount of 0.
            screen.mouseScrolled(left + 112, top + 126, 1, 0);
            // The radius stays at the 300 set before the screen opened.
            assertEquals(300, radar.zoneRadius(), "a sideways scroll neither grows nor shrinks the zone");
        });
    }

    @Test
    void aZoomChosenOnTheScopeStaysAfterTheWindowWasResized() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos radarPos = NuclearTestHost.area(8050).offset(4, 1, 4);
        ServerPlayer player = NuclearTestHost.player(radarPos);
        Object before = NetworkRegistry.getLocalPlayer();
        NetworkRegistry.setLocalPlayer(player);
        try {
            level.setBlock(radarPos, RadarRegistry.RADAR.get().defaultBlockState(), 3);
            RadarBlockEntity radar = (RadarBlockEntity) level.getBlockEntity(radarPos);
            open(player, radarPos);
            RadarBlockEntity copy = NuclearTestHost.onClient(new RadarBlockEntity(radarPos, radar.getBlockState()), radar.getUpdateTag(level.registryAccess()));
            // Only the copy is spun up: the scope opens on the copy's reach, which must be above 0
            // for zooming to mean anything.
            copy.setSpeed((float) MissileConfig.minimumRpm);
            assertTrue(copy.reach() > 0, "a turning radar has a reach, which the scope opens on");
            LocalPlayer viewer = new LocalPlayer((ClientLevel) copy.getLevel(), new GameProfile(UUID.randomUUID(), "viewer"));
            RadarScreen screen = new RadarScreen(new RadarMenu(1, viewer.getInventory(), copy, radarPos),
                    viewer.getInventory(), Component.empty());
            screen.init(Minecraft.getInstance(), 600, 400);
            int left = screen.getGuiLeft(), top = screen.getGuiTop();
            // Zoom in, pick zone mode, then click 60 px east of the scope centre; the zone offset
            // this gives depends on the zoom level.
            screen.mouseClicked(left + RadarLayout.ZOOM_IN.x() + 5, top + RadarLayout.ZOOM_IN.y() + 5, 0);
            screen.mouseClicked(left + RadarLayout.ZONE.x() + 5, top + RadarLayout.ZONE.y() + 5, 0);
            screen.mouseClicked(left + 112 + 60, top + 126, 0);
            // The east offset from the radar that the zoomed click produced, to compare after the
            // resize.
            int zoomed = radar.zoneX() - radarPos.getX();
            // A resize of the game window builds the screen's widgets again.
            screen.init(Minecraft.getInstance(), 800, 500);
            left = screen.getGuiLeft();
            top = screen.getGuiTop();
            // The same spot relative to the new GUI origin must give the same offset, so the zoom
            // level outlived the rebuild of the widgets.
            screen.mouseClicked(left + 112 + 60, top + 126, 0);
            assertEquals(zoomed, radar.zoneX() - radarPos.getX(), "the same spot on the scope is as far away as before the resize");
        } finally {
            NetworkRegistry.setLocalPlayer((net.minecraft.world.entity.player.Player) before);
            player.discard();
        }
    }

    @Test
    void aCodeHalfTypedOnTheScopeStaysAfterTheWindowWasResized() {
        // The radar's code is set to "QQ11" before the client copy is taken, so the screen's copy
        // holds it too.
        onScope(NuclearTestHost.area(29800).offset(4, 1, 4), (player, radar) -> radar.setCode("QQ11"),
                (radar, menu, screen) -> typeHalfACodeAndResize(screen, radar::code));
    }

    @Test
    void aCodeHalfTypedOnTheBatteryConsoleStaysAfterTheWindowWasResized() {
        BlockPos master = NuclearTestHost.area(29801).offset(4, 1, 4);
        ServerPlayer player = NuclearTestHost.player(master);
        InterceptorBatteryItem.build(NuclearTestHost.level(), master, Direction.NORTH);
        InterceptorBatteryEntity battery = (InterceptorBatteryEntity) NuclearTestHost.level().getBlockEntity(master);
        battery.setCode("QQ11");
        // The battery and ground station screens are built directly on the server block entity and
        // the server player's inventory; no client copy is involved.
        asLocalPlayer(player, () -> typeHalfACodeAndResize(new BatteryScreen(new InterceptorBatteryMenu(1, player.getInventory(),
                battery, master), player.getInventory(), Component.empty()), battery::code));
    }

    @Test
    void aCodeHalfTypedOnTheGroundStationStaysAfterTheWindowWasResized() {
        BlockPos pos = NuclearTestHost.area(29802).offset(4, 1, 4);
        ServerPlayer player = NuclearTestHost.player(pos);
        NuclearTestHost.level().setBlock(pos, OrbitRegistry.GROUND_STATION.get().defaultBlockState(), 3);
        GroundStationBlockEntity station = (GroundStationBlockEntity) NuclearTestHost.level().getBlockEntity(pos);
        station.setCode("QQ11");
        asLocalPlayer(player, () -> typeHalfACodeAndResize(new GroundStationScreen(new GroundStationMenu(1, player.getInventory(),
                station, pos), player.getInventory(), Component.empty()), station::code));
    }

    /** Runs {@code check} with {@code player} as the local player, and discards the player after. */
    private static <E extends Exception> void asLocalPlayer(ServerPlayer player, NuclearTestHost.Check<E> check) throws E {
        // Saves the local player so that it can be restored even when `check` throws.
        Object before = NetworkRegistry.getLocalPlayer();
        NetworkRegistry.setLocalPlayer(player);
        try {
            check.run();
        } finally {
            NetworkRegistry.setLocalPlayer((net.minecraft.world.entity.player.Player) before);
            player.discard();
        }
    }

    /** Types half a code into the screen's code box and resizes the window; the machine's code is "QQ11". */
    private static void typeHalfACodeAndResize(net.minecraft.client.gui.screens.Screen screen, java.util.function.Supplier<String> stored) {
        // The first `init` builds the widgets; the code box is taken to be the screen's first
        // child.
        screen.init(Minecraft.getInstance(), 600, 400);
        ((EditBox) screen.children().get(0)).setValue("AB");
        // A resize of the game window builds the screen's widgets again.
        screen.init(Minecraft.getInstance(), 800, 500);
        // After a second `init` at a new size, the box is built again and must still show the text
        // typed before.
        assertEquals("AB", ((EditBox) screen.children().get(0)).getValue(), "the box keeps what was typed");
        // "AB" is shorter than a full code, so nothing is sent and the machine keeps "QQ11".
        assertEquals("QQ11", stored.get(), "and a code not yet complete is still not sent");
    }

    @Test
    void theScopesTableSortedByRangeListsTheTracksByTheRangeItShows() throws ReflectiveOperationException {
        BlockPos radarPos = NuclearTestHost.area(21701).offset(4, 1, 4);
        onScope(radarPos, (radar, menu, screen) -> {
            // `now(0f)` is the screen's current time in ticks at a partial tick of 0, returned as
            // a double.
            java.lang.reflect.Method now = RadarScreen.class.getDeclaredMethod("now", float.class);
            now.setAccessible(true);
            // The sample time is 20 ticks, one second, before now, so the screen moves each track
            // on by 20 ticks of its velocity.
            long sample = (long) (double) now.invoke(screen, 0f) - 20;
            // Sampled a second ago: one track 1000 blocks east flying away, the other 1040 east coming in at the same speed.
            double x = radarPos.getX() + 0.5, z = radarPos.getZ() + 0.5;
            // The velocities are in blocks per tick along x: over 20 ticks the first track goes
            // from 1000 to 1000 + 3 × 20 = 1060 and the second from 1040 to 1040 − 60 = 980, so
            // sorting by the range shown reverses the order they had when sampled.
            org.solbenex.create_nuclearindustry.missile.radar.RadarTrack.Snapshot away = snapshot("AW-1", new org.solbenex.create_nuclearindustry.missile.physics.V3(x + 1000, 150, z), 3);
            org.solbenex.create_nuclearindustry.missile.radar.RadarTrack.Snapshot in = snapshot("IN-1", new org.solbenex.create_nuclearindustry.missile.physics.V3(x + 1040, 150, z), -3);
            java.lang.reflect.Method accept = RadarMenu.class.getDeclaredMethod("accept", org.solbenex.create_nuclearindustry.missile.radar.RadarPayload.class);
            accept.setAccessible(true);
            // The payload is handed to the menu's private `accept`, which the network would call;
            // its sample time is the one worked out above.
            accept.invoke(menu, new org.solbenex.create_nuclearindustry.missile.radar.RadarPayload(1, radarPos, sample, 1, true, true, 0f, 1, List.of(away, in)));
            java.lang.reflect.Field sort = RadarScreen.class.getDeclaredField("sort");
            sort.setAccessible(true);
            // Sort index 2 is the range column that this test sorts by.
            sort.setInt(screen, 2);
            java.lang.reflect.Method shown = RadarScreen.class.getDeclaredMethod("shown");
            shown.setAccessible(true);
            // `shown()` returns the table rows in the order they are displayed.
            List<?> rows = (List<?>) shown.invoke(screen);
            // The table shows them now at 980 and 1060 blocks.
            assertEquals(List.of(in, away), rows, "the nearer track as the range column reads it comes first");
        });
    }

    @Test
    void theScopesSweepIsDrawnAtThePartialTickNotAtTheFramesLength() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        BlockPos radarPos = NuclearTestHost.area(23103).offset(4, 1, 4);
        ServerPlayer player = NuclearTestHost.player(radarPos);
        Object before = NetworkRegistry.getLocalPlayer();
        NetworkRegistry.setLocalPlayer(player);
        // The partial tick and the client level are saved and restored in `finally`, because the
        // test sets both on the global client.
        net.minecraft.client.DeltaTracker.Timer timer = (net.minecraft.client.DeltaTracker.Timer) Minecraft.getInstance().getTimer();
        float partial = timer.partialTick;
        ClientLevel shown = Minecraft.getInstance().level;
        try {
            level.setBlock(radarPos, RadarRegistry.RADAR.get().defaultBlockState(), 3);
            RadarBlockEntity radar = (RadarBlockEntity) level.getBlockEntity(radarPos);
            RadarBlockEntity copy = NuclearTestHost.onClient(new RadarBlockEntity(radarPos, radar.getBlockState()), radar.getUpdateTag(level.registryAccess()));
            // The copy turns at 32 with a stress capacity of 1000; the 32 is the speed in the
            // expected sweep angle below.
            copy.setSpeed(32);
            copy.notifyStressCapacityChange(1000);
            // The client's level is pointed at the copy's level and its game time is set, so `now`
            // and drawing read the copy's world.
            Minecraft.getInstance().level = (ClientLevel) copy.getLevel();
            ((ClientLevel) copy.getLevel()).setGameTime(23103);
            LocalPlayer viewer = new LocalPlayer((ClientLevel) copy.getLevel(), new GameProfile(UUID.randomUUID(), "viewer"));
            RadarMenu menu = new RadarMenu(1, viewer.getInventory(), copy, radarPos);
            RadarScreen screen = new RadarScreen(menu, viewer.getInventory(), Component.empty());
            screen.init(Minecraft.getInstance(), 600, 400);
            java.lang.reflect.Method now = RadarScreen.class.getDeclaredMethod("now", float.class);
            now.setAccessible(true);
            long time = (long) (double) now.invoke(screen, 0f);
            java.lang.reflect.Method accept = RadarMenu.class.getDeclaredMethod("accept", org.solbenex.create_nuclearindustry.missile.radar.RadarPayload.class);
            accept.setAccessible(true);
            // The payload's sample time is `now`, so the sweep angle depends only on the partial
            // tick.
            accept.invoke(menu, new org.solbenex.create_nuclearindustry.missile.radar.RadarPayload(1, radarPos, time, 1, true, true, 0f, 1, List.of()));
            // Half a tick into a frame that took a third of a tick: the game hands a screen the frame's length.
            timer.partialTick = 0.5f;
            java.lang.reflect.Method renderBg = RadarScreen.class.getDeclaredMethod("renderBg", net.minecraft.client.gui.GuiGraphics.class, float.class, int.class, int.class);
            renderBg.setAccessible(true);
            // `renderBg` is given 1/3 (the frame's length) as its float argument while the timer's
            // partial tick is 0.5.
            renderBg.invoke(screen, new net.minecraft.client.gui.GuiGraphics(Minecraft.getInstance(), null), 1f / 3f, 0, 0);
            java.lang.reflect.Field lastSweep = RadarScreen.class.getDeclaredField("lastSweep");
            lastSweep.setAccessible(true);
            // The expected angle is worked out with `time + 0.5` from the timer, not `time + 1/3`
            // from the argument, so only a sweep drawn at the partial tick matches.
            assertEquals(((time + 0.5) * 32 * 0.3) % 360, lastSweep.getDouble(screen), 1e-6, "the arm stands where the partial tick puts it");
        } finally {
            timer.partialTick = partial;
            Minecraft.getInstance().level = shown;
            NetworkRegistry.setLocalPlayer((net.minecraft.world.entity.player.Player) before);
            player.discard();
        }
    }

    @Test
    void theRadarScreenNamesTheBlockOfAnImpactAtNegativeCoordinates() throws ReflectiveOperationException {
        BlockPos radarPos = NuclearTestHost.area(24000).offset(4, 1, 4);
        onScope(radarPos, (radar, menu, screen) -> {
            // A missile coming down on the middle of block (x, -96), 100 blocks north of the radar.
            org.solbenex.create_nuclearindustry.missile.physics.V3 at = new org.solbenex.create_nuclearindustry.missile.physics.V3(
                    radarPos.getX() + 0.5, 150, radarPos.getZ() - 99.5);
            org.solbenex.create_nuclearindustry.missile.physics.V3 impact = new org.solbenex.create_nuclearindustry.missile.physics.V3(
                    radarPos.getX() + 0.5, 64, radarPos.getZ() - 99.5);
            org.solbenex.create_nuclearindustry.missile.radar.RadarTrack.Snapshot track = new org.solbenex.create_nuclearindustry.missile.radar.RadarTrack.Snapshot(
                    UUID.randomUUID(), "IM-1", at, new org.solbenex.create_nuclearindustry.missile.physics.V3(0, -1, 0), (byte) 3, impact,
                    0f, 0f, 0f, 80, at, 150f, List.of(at));
            java.lang.reflect.Method accept = RadarMenu.class.getDeclaredMethod("accept", org.solbenex.create_nuclearindustry.missile.radar.RadarPayload.class);
            accept.setAccessible(true);
            accept.invoke(menu, new org.solbenex.create_nuclearindustry.missile.radar.RadarPayload(1, radarPos, 0L, 1, true, true, 0f, 1, List.of(track)));
            java.lang.reflect.Field selected = RadarScreen.class.getDeclaredField("selected");
            selected.setAccessible(true);
            // Selecting the track is what makes `drawDetail` write out its details, including the
            // impact line.
            selected.set(screen, track.id());
            List<String> drawn = new ArrayList<>();
            // A `GuiGraphics` with no buffer source whose `drawString` only records the text, so
            // the test can see what the detail panel writes without rendering anything.
            net.minecraft.client.gui.GuiGraphics g = new net.minecraft.client.gui.GuiGraphics(Minecraft.getInstance(), null) {
                @Override
                public int drawString(net.minecraft.client.gui.Font font, Component text, int x, int y, int color, boolean dropShadow) {
                    drawn.add(text.getString());
                    return x;
                }
            };
            java.lang.reflect.Method detail = RadarScreen.class.getDeclaredMethod("drawDetail", net.minecraft.client.gui.GuiGraphics.class);
            detail.setAccessible(true);
            detail.invoke(screen, g);
            // The expected line is built from the same translation key, so the check does not
            // depend on the language shown.
            String expected = Component.translatable("radar.create_nuclearindustry.screen.impact", radarPos.getX(), -96).getString();
            assertTrue(drawn.contains(expected), "the impact reads block " + radarPos.getX() + ", -96: " + drawn);
        });
    }

    private static org.solbenex.create_nuclearindustry.missile.radar.RadarTrack.Snapshot snapshot(String name,
            org.solbenex.create_nuclearindustry.missile.physics.V3 at, double vx) {
        // Builds a track that flies level along x at `vx`, with its impact and other points set to
        // its own position; only the name, position and velocity matter to the range sort.
        return new org.solbenex.create_nuclearindustry.missile.radar.RadarTrack.Snapshot(UUID.randomUUID(), name, at,
                new org.solbenex.create_nuclearindustry.missile.physics.V3(vx, 0, 0), (byte) 1, at, 0f, 0f, 0f, 600, at, 150f, List.of(at));
    }

    @Test
    void theRadarScreenFliesItsTracksOnFromTheSweepThatMeasuredThem() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(22502);
        ServerPlayer player = NuclearTestHost.player(o);
        Object before = NetworkRegistry.getLocalPlayer();
        NetworkRegistry.setLocalPlayer(player);
        BlockPos radarPos = o.offset(6, 1, 6);
        RadarBlockEntity radar = RadarTest.radar(level, radarPos);
        // Both radar settings are saved and restored in `finally`; the test sets them to 0 for its
        // run.
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius;
        Vec3 start = new Vec3(radarPos.getX() + 200, radarPos.getY() + 100, radarPos.getZ());
        // An inert legacy-pad missile starts 200 blocks east and 100 up from the radar, at rest,
        // aimed 1000 blocks further east at the bottom of the world.
        Flight flight = FlightTracker.get(level).launch(level, MissileDesign.LEGACY_PAD, start, Vec3.ZERO,
                start.add(1000, -start.y + level.getMinBuildHeight(), 0), BlockPos.containing(start), Warhead.INERT, null);
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            // Ten seconds on the missile has turned over and flies off at speed.
            RadarTest.run(200, radar);
            // The radar sweeps once a second: its screen is opened 15 ticks after the last sweep.
            while (level.getGameTime() % 20 != 14) RadarTest.run(1, radar);
            open(player, radarPos);
            // One tick after opening lets the server send the open menu its first picture.
            RadarTest.run(1, radar);
            RadarMenu menu = (RadarMenu) player.containerMenu;
            Vec3 real = flight.position();
            // The track the menu received for this flight, matched by flight id; `orElseThrow`
            // fails the test if the radar reported none.
            var track = menu.tracks().stream().filter(t -> t.id().equals(flight.id())).findFirst().orElseThrow();
            // Ticks between the sweep that measured the track and now; 15 here.
            double since = level.getGameTime() - menu.sample;
            // Horizontal distance between the track moved on by `velocity × since` and where the
            // flight really is.
            double off = Math.hypot(track.position().x() + track.velocity().x() * since - real.x,
                    track.position().z() + track.velocity().z() * since - real.z);
            // How far the missile flies in 15 ticks; the track must be within a quarter of that,
            // so a screen drawing the track where it was swept would fail.
            double flown = Math.hypot(flight.velocity().x, flight.velocity().z) * 15;
            assertTrue(flown > 10, "the missile flies far in the 15 ticks since the sweep (" + flown + ")");
            assertTrue(off < flown / 4, "the screen flies the track on to where the missile is, "
                    + off + " blocks off, not from where the radar swept it " + flown + " blocks back");
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            // The flight is removed so the level's tracker does not carry it into other tests.
            FlightTracker.get(level).remove(level, flight);
            NetworkRegistry.setLocalPlayer((net.minecraft.world.entity.player.Player) before);
            player.discard();
        }
    }
}
