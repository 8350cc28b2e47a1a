/*
 * Builds a HoloTableScreen against a real menu and local player, feeds it pictures through
 * ClientHolo.accept, and drives it with mouseClicked and mouseScrolled at positions taken from
 * HoloLayout. Outgoing table commands are caught by swapping the server-bound handler in
 * NetworkRegistry's TO_SERVER map for the length of a click sequence. Each test can then assert
 * exactly what those clicks send. Private state such as view, selected, sx, sy and panel is
 * reached by reflection. withClient owns the client level and local player around each test and
 * restores both afterwards.
 */
package org.solbenex.create_nuclearindustry.missile.holo.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.gui.HoloLayout;
import org.solbenex.create_nuclearindustry.missile.gui.LayoutRect;
import org.solbenex.create_nuclearindustry.missile.holo.HoloCommandPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloPart;
import org.solbenex.create_nuclearindustry.missile.holo.HoloRegistry;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlock;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlockEntity;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableMenu;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTracksPayload;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The holo table's screen, driven by clicks as a player gives them, sends what its picture allows. */
class HoloTableScreenTest {

    /**
     * For row < 0 the click lands 4 pixels in from the rect's top-left corner, which is used for
     * tabs and buttons. Otherwise it lands at y + 11 + 9·row + 4; for example, row 3 gives y + 42.
     */
    private static void click(HoloTableScreen screen, LayoutRect rect, int row) {
        screen.mouseClicked(rect.x() + 4, rect.y() + (row < 0 ? 4 : 11 + row * 9 + 4), 0);
    }

    /** The table commands the screen sends while {@code clicks} run, caught before the server sees them. */
    @SuppressWarnings("unchecked")
    private static List<HoloCommandPayload> sent(Runnable clicks) throws ReflectiveOperationException {
        // The map is fetched by field name through NuclearTestHost.staticMap and changed in place,
        // so the screen's send finds the replacement handler.
        Map<ResourceLocation, IPayloadHandler<?>> handlers =
                (Map<ResourceLocation, IPayloadHandler<?>>) NuclearTestHost.staticMap(NetworkRegistry.class, "TO_SERVER");
        List<HoloCommandPayload> sent = new ArrayList<>();
        // put returns the handler that was there before; the finally block puts it back even if
        // the clicks throw, so later tests send through it again.
        IPayloadHandler<?> server = handlers.put(HoloCommandPayload.TYPE.id(), (payload, context) -> sent.add((HoloCommandPayload) payload));
        try {
            clicks.run();
        } finally {
            handlers.put(HoloCommandPayload.TYPE.id(), server);
        }
        return sent;
    }

    /**
     * Only index, type, link and the x offset vary between shooters; every other field is the same
     * for each one.
     */
    private static HoloTracksPayload.Shooter shooter(int index, int type, int link, int dx) {
        return new HoloTracksPayload.Shooter((byte) index, (byte) type, (byte) link, true, dx, 0, (byte) 1, (byte) 1, (byte) 4, 600, 0, 45, false);
    }

    /**
     * Unlike Consumer, this lets a test body throw ReflectiveOperationException, which the
     * reflective checks need.
     */
    private interface PlayerTest {
        void run(ServerPlayer player) throws ReflectiveOperationException;
    }

    /**
     * Runs {@code test} with a player standing on {@code centre} as the local player and a client level of the
     * server's dimension set, then puts the client's level and local player back and removes the player.
     */
    private static void withClient(BlockPos centre, PlayerTest test) throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        ServerPlayer player = NuclearTestHost.player(centre);
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel before = minecraft.level;
        // The local player is kept as an Object and cast back to Player when it is restored.
        Object local = NetworkRegistry.getLocalPlayer();
        minecraft.level = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        // The screen's sends are made as this player, which is what lets the refusal message reach
        // its receivedMessages.
        NetworkRegistry.setLocalPlayer(player);
        try {
            test.run(player);
        } finally {
            minecraft.level = before;
            NetworkRegistry.setLocalPlayer((net.minecraft.world.entity.player.Player) local);
            player.discard();
        }
    }

    @Test
    void theDefenseTabEngagesWithTheChosenShooterAfterTheListShifts() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(8060).offset(8, 1, 8);
        withClient(centre, player -> {
            Minecraft minecraft = Minecraft.getInstance();
            HoloTracksPayload.Track threat = new HoloTracksPayload.Track(UUID.randomUUID(), "TH-1", (byte) 1, true, false, 400,
                    200, 150, 0, -1, 0, 0, 0, 0, 0, 0, 180, 0, 63, 0, new float[0]);
            HoloTableScreen screen = new HoloTableScreen(new HoloTableMenu(0, player.getInventory(), centre), player.getInventory(), Component.empty());
            screen.init(minecraft, HoloLayout.WIDTH, HoloLayout.HEIGHT);
            // Batteries at x+5 and x+7, then an interceptor silo at x+9.
            ClientHolo.accept(new HoloTracksPayload(centre, level.getGameTime(), 0.08f, List.of(threat), List.of(), List.of(),
                    HoloTracksPayload.Board.EMPTY, List.of(shooter(0, 0, 0, 5), shooter(1, 0, 1, 7), shooter(2, 1, 0, 9)), List.of(), HoloTracksPayload.Defense.OFF));
            // The threat is chosen on the tracks tab at row 0. On the defense tab, row 1 then
            // holds the battery at x+7, with link 1.
            click(screen, HoloLayout.TAB_TRACKS, -1);
            click(screen, HoloLayout.LIST, 0);
            click(screen, HoloLayout.TAB_DEFENSE, -1);
            click(screen, HoloLayout.LIST, 1);
            // The first battery is unlinked: the chosen one moves up to the first row and link 0, the silo to its old row.
            ClientHolo.accept(new HoloTracksPayload(centre, level.getGameTime(), 0.08f, List.of(threat), List.of(), List.of(),
                    HoloTracksPayload.Board.EMPTY, List.of(shooter(0, 0, 0, 7), shooter(1, 1, 0, 9)), List.of(), HoloTracksPayload.Defense.OFF));
            List<HoloCommandPayload> sent = sent(() -> click(screen, HoloLayout.ARM, -1));
            assertEquals(1, sent.size(), "ENGAGE goes out");
            // arg carries the chosen shooter's new link, so the screen has to follow the shooter
            // itself rather than the row it was picked from.
            assertEquals(0, sent.getFirst().arg(), "the chosen battery, now link 0, is ordered, not the silo (100) now on its old row");
        });
    }

    @Test
    void theSatellitesTabLaunchesFromTheChosenSiloAfterALowerOneIsUnlinked() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(8061).offset(8, 1, 8);
        withClient(centre, player -> {
            Minecraft minecraft = Minecraft.getInstance();
            // The table block is placed on the client level so its block entity exists to take the
            // silo links loaded below.
            minecraft.level.setBlock(centre, HoloRegistry.TABLE.get().defaultBlockState().setValue(HoloTableBlock.PART, HoloPart.CENTER), 3);
            HoloTableBlockEntity table = (HoloTableBlockEntity) minecraft.level.getBlockEntity(centre);
            List<BlockPos> controllers = List.of(centre.offset(20, 0, 0), centre.offset(30, 0, 0), centre.offset(40, 0, 0));
            HoloTracksPayload.Orbital orbital = new HoloTracksPayload.Orbital("HTSC", List.of(new HoloTracksPayload.Station(4, 65, 0, true, "HTSC")), List.of(), List.of());
            byte ready = (byte) SiloControllerEntity.State.READY.ordinal();
            HoloTableScreen screen = new HoloTableScreen(new HoloTableMenu(0, player.getInventory(), centre), player.getInventory(), Component.empty());
            screen.init(minecraft, HoloLayout.WIDTH, HoloLayout.HEIGHT);
            // Pass 0 links all three controllers. Pass 1 drops the first controller, so every
            // remaining silo shifts down one index.
            for (int unlinked = 0; unlinked < 2; unlinked++) {
                // The table's client copy and its picture: three silos, then the first unlinked; the last two carry satellites.
                ListTag links = new ListTag();
                List<HoloTracksPayload.Silo> silos = new ArrayList<>();
                List<HoloTracksPayload.SatLauncher> launchers = new ArrayList<>();
                // Each launcher takes the index the silo gets next, silos.size(), so launcher and
                // silo indices match. In pass 0 the launchers are indices 1 and 2, and in pass 1
                // they are 0 and 1.
                for (BlockPos at : controllers.subList(unlinked, 3)) {
                    links.add(GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, GlobalPos.of(level.dimension(), at)).result().orElseThrow());
                    // The identity check is enough because every at comes from the same
                    // controllers list.
                    if (at != controllers.getFirst())
                        launchers.add(new HoloTracksPayload.SatLauncher((byte) silos.size(), (byte) 0, (byte) 1, ready));
                    silos.add(new HoloTracksPayload.Silo((byte) silos.size(), true, at.getX() - centre.getX(), 0, 0, 0, ready, false, 0, 0, "", -1, 0, 0, null));
                }
                CompoundTag tag = new CompoundTag();
                tag.put("Silos", links);
                // The Silos list of encoded GlobalPos values becomes the table's links, which are
                // then read back to map an index to a controller.
                table.loadWithComponents(tag, level.registryAccess());
                ClientHolo.accept(new HoloTracksPayload(centre, level.getGameTime(), 0.08f, List.of(), List.of(), silos, HoloTracksPayload.Board.EMPTY,
                        List.of(), List.of(), HoloTracksPayload.Defense.OFF, new HoloTracksPayload.Orbital(orbital.code(), orbital.stations(), List.of(), launchers)));
                // Selection happens only in pass 0; pass 1 only changes the links and the picture
                // under that choice.
                if (unlinked == 0) {
                    click(screen, HoloLayout.TAB_SATELLITES, -1);
                    // Rows: the own, foreign and launcher headers, then the launchers; the first is the silo at x+30.
                    click(screen, HoloLayout.LIST, 3);
                    click(screen, HoloLayout.SALVO_MODE, -1);
                    click(screen, HoloLayout.DESIGNATE, -1);
                    // The click at 50,50 inside the map sets the designated target that the launch
                    // needs.
                    screen.mouseClicked(HoloLayout.MAP.x() + 50, HoloLayout.MAP.y() + 50, 0);
                }
            }
            List<HoloCommandPayload> sent = sent(() -> click(screen, HoloLayout.ARM, -1));
            assertEquals(1, sent.size(), "LAUNCH goes out");
            // The command names the silo by position, so it must still be x+30 after that silo
            // moved from index 1 to index 0.
            assertEquals(controllers.get(1), sent.getFirst().silo(), "the chosen silo launches, not the next one that took its link");
        });
    }

    @Test
    void theSatelliteTabEngagesOnlyWithAnInterceptorSiloReady() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(7800).offset(8, 1, 8);
        withClient(centre, player -> {
            Minecraft minecraft = Minecraft.getInstance();
            HoloTracksPayload.Sat foreign = new HoloTracksPayload.Sat(UUID.randomUUID(), "EW-FX", (byte) 0, (byte) 0, false,
                    100, 500, 0, 1, 0, 1500, -1, -1, -1);
            HoloTracksPayload.Orbital orbital = new HoloTracksPayload.Orbital("HTSC",
                    List.of(new HoloTracksPayload.Station(4, 65, 0, true, "HTSC")), List.of(foreign), List.of());
            // A battery with four rounds ready; a battery does not reach orbit, only an interceptor silo does.
            HoloTracksPayload.Shooter battery = new HoloTracksPayload.Shooter((byte) 0, (byte) 0, (byte) 0, true, 5, 0,
                    (byte) 1, (byte) 4, (byte) 4, 600, 0, 45, false);
            HoloTracksPayload.Shooter silo = new HoloTracksPayload.Shooter((byte) 1, (byte) 1, (byte) 0, true, 9, 0,
                    (byte) 2, (byte) 1, (byte) 1, 3000, 0, 90, false);
            HoloTableMenu menu = new HoloTableMenu(0, player.getInventory(), centre);
            HoloTableScreen screen = new HoloTableScreen(menu, player.getInventory(), Component.empty());
            screen.init(minecraft, HoloLayout.WIDTH, HoloLayout.HEIGHT);
            // Pass 1 shows only the battery and pass 2 shows the battery and the silo. Each pass
            // selects the foreign satellite at row 2 and clicks DISARM.
            for (List<HoloTracksPayload.Shooter> shooters : List.of(List.of(battery), List.of(battery, silo))) {
                ClientHolo.accept(new HoloTracksPayload(centre, level.getGameTime(), 0.08f, List.of(), List.of(), List.of(),
                        HoloTracksPayload.Board.EMPTY, shooters, List.of(), HoloTracksPayload.Defense.OFF, orbital));
                click(screen, HoloLayout.TAB_SATELLITES, -1);
                // Rows: the own header, the foreign header, then the foreign satellite.
                click(screen, HoloLayout.LIST, 2);
                click(screen, HoloLayout.DISARM, -1);
            }
            // The screen's table is not open on the server, so whatever it sends is answered with a refusal.
            assertEquals(1, player.receivedMessages.size(),
                    "ENGAGE goes out only once an interceptor silo has a round: " + player.receivedMessages);
            assertEquals(Component.translatable("holo_table.create_nuclearindustry.command.refused").withStyle(ChatFormatting.RED),
                    player.receivedMessages.getFirst());
        });
    }
    @Test
    void aSidewaysScrollOverTheMapKeepsItsZoom() throws ReflectiveOperationException {
        BlockPos centre = NuclearTestHost.area(25301).offset(8, 1, 8);
        withClient(centre, player -> {
            Minecraft minecraft = Minecraft.getInstance();
            HoloTableScreen screen = new HoloTableScreen(new HoloTableMenu(0, player.getInventory(), centre), player.getInventory(), Component.empty());
            screen.init(minecraft, HoloLayout.WIDTH, HoloLayout.HEIGHT);
            Field view = HoloTableScreen.class.getDeclaredField("view");
            view.setAccessible(true);
            // The view object is read before the scroll and compared by equals afterwards.
            Object shown = view.get(screen);
            // A tilted wheel or a trackpad swiped sideways scrolls only across: the game passes a vertical amount of 0.
            screen.mouseScrolled(HoloLayout.MAP.x() + HoloLayout.MAP.w() / 2.0, HoloLayout.MAP.y() + HoloLayout.MAP.h() / 2.0, 1, 0);
            assertEquals(shown, view.get(screen), "a sideways scroll neither zooms the map in nor out");
        });
    }

    @Test
    void aClickOnAMovingTrackSelectsItWhereItIsDrawn() throws ReflectiveOperationException {
        BlockPos centre = NuclearTestHost.area(21700).offset(8, 1, 8);
        withClient(centre, player -> {
            Minecraft minecraft = Minecraft.getInstance();
            // Sampled a second ago at the table, flying east at 3 blocks a tick: its dot is drawn 60 blocks east.
            HoloTracksPayload.Track fast = new HoloTracksPayload.Track(UUID.randomUUID(), "FS-1", (byte) 1, true, false, 400,
                    0, 150, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 63, 0, new float[0]);
            HoloTableScreen screen = new HoloTableScreen(new HoloTableMenu(0, player.getInventory(), centre), player.getInventory(), Component.empty());
            screen.init(minecraft, HoloLayout.WIDTH, HoloLayout.HEIGHT);
            ClientHolo.accept(new HoloTracksPayload(centre, minecraft.level.getGameTime() - 20, 0.08f, List.of(fast), List.of(), List.of(),
                    HoloTracksPayload.Board.EMPTY, List.of(), List.of(), HoloTracksPayload.Defense.OFF));
            java.lang.reflect.Method sx = HoloTableScreen.class.getDeclaredMethod("sx", double.class);
            java.lang.reflect.Method sy = HoloTableScreen.class.getDeclaredMethod("sy", double.class);
            sx.setAccessible(true);
            sy.setAccessible(true);
            // The private map helpers sx and sy turn map offsets into screen coordinates, so the
            // click lands exactly where the dot at 60, 0 is drawn.
            screen.mouseClicked((float) sx.invoke(screen, 60.0), (float) sy.invoke(screen, 0.0), 0);
            Field selected = HoloTableScreen.class.getDeclaredField("selected");
            selected.setAccessible(true);
            assertEquals(fast.id(), selected.get(screen), "a click on the track's dot, where the map draws it, selects it");
        });
    }
    @Test
    void aClickOnAFlyingInterceptorSelectsItWhereItIsDrawn() throws ReflectiveOperationException {
        BlockPos centre = NuclearTestHost.area(21702).offset(8, 1, 8);
        withClient(centre, player -> {
            Minecraft minecraft = Minecraft.getInstance();
            // Sampled a second ago at the table, climbing east at 3 blocks a tick: its dot is drawn 60 blocks east.
            HoloTracksPayload.Intercept interceptor = new HoloTracksPayload.Intercept(UUID.randomUUID(), UUID.randomUUID(),
                    0, 100, 0, 3, 1, 0, 300, 200, 0, 80, 0.7f);
            HoloTableScreen screen = new HoloTableScreen(new HoloTableMenu(0, player.getInventory(), centre), player.getInventory(), Component.empty());
            screen.init(minecraft, HoloLayout.WIDTH, HoloLayout.HEIGHT);
            ClientHolo.accept(new HoloTracksPayload(centre, minecraft.level.getGameTime() - 20, 0.08f, List.of(), List.of(), List.of(),
                    HoloTracksPayload.Board.EMPTY, List.of(), List.of(interceptor), HoloTracksPayload.Defense.OFF));
            // The defense tab is opened before the click so that the interceptor's dot can be
            // selected there.
            click(screen, HoloLayout.TAB_DEFENSE, -1);
            java.lang.reflect.Method sx = HoloTableScreen.class.getDeclaredMethod("sx", double.class);
            java.lang.reflect.Method sy = HoloTableScreen.class.getDeclaredMethod("sy", double.class);
            sx.setAccessible(true);
            sy.setAccessible(true);
            screen.mouseClicked((float) sx.invoke(screen, 60.0), (float) sy.invoke(screen, 0.0), 0);
            Field selected = HoloTableScreen.class.getDeclaredField("selected");
            selected.setAccessible(true);
            assertEquals(interceptor.interceptor(), selected.get(screen), "a click on the interceptor's dot, where the map draws it, selects it");
        });
    }

    @Test
    void thePinnedTracksPanelNamesTheBlockOfItsImpact() throws ReflectiveOperationException {
        BlockPos centre = NuclearTestHost.area(24001).offset(8, 1, 8);
        // Coming down on the middle of the block 3 east and 60 north of the table: x + 3, z - 60 = -52.
        HoloTracksPayload.Track track = new HoloTracksPayload.Track(UUID.randomUUID(), "TH-1", (byte) 3, true, false, 40,
                3, 100, -60, 0, -1, 0, 3, -60, 0, 0, 0, 0, 0, 0, new float[0]);
        HoloTracksPayload picture = new HoloTracksPayload(centre, 0, 0.08f, List.of(track), List.of(), List.of(), HoloTracksPayload.Board.EMPTY);
        List<String> drawn = new ArrayList<>();
        // This Font records each string it is asked to draw and returns x, which lets the panel's
        // text be checked without rendering.
        net.minecraft.client.gui.Font font = new net.minecraft.client.gui.Font() {
            @Override
            public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, org.joml.Matrix4f pose,
                    net.minecraft.client.renderer.MultiBufferSource buffers, DisplayMode mode, int background, int light) {
                drawn.add(text.getString());
                return (int) x;
            }
        };
        // The renderer's context has only the font set; everything else is null, and panel is
        // reached without using those parts.
        HoloTableRenderer renderer = new HoloTableRenderer(
                new net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context(null, null, null, font));
        java.lang.reflect.Method panel = HoloTableRenderer.class.getDeclaredMethod("panel", com.mojang.blaze3d.vertex.PoseStack.class,
                net.minecraft.client.renderer.MultiBufferSource.class, HoloTracksPayload.class, HoloTracksPayload.Track.class, double.class, List.class);
        panel.setAccessible(true);
        List<Runnable> texts = new ArrayList<>();
        // panel collects deferred draws in texts, and running them passes every label through the
        // recording font into drawn.
        panel.invoke(renderer, new com.mojang.blaze3d.vertex.PoseStack(), null, picture, track, 0.0, texts);
        texts.forEach(Runnable::run);
        // The expected z is the literal −52, which the comment above gives as the table's z less
        // 60; x is the centre's x plus 3.
        String expected = Component.translatable("holo_table.create_nuclearindustry.label.impact", centre.getX() + 3, -52).getString();
        assertTrue(drawn.contains(expected), "the impact reads block " + (centre.getX() + 3) + ", -52: " + drawn);
    }
}
