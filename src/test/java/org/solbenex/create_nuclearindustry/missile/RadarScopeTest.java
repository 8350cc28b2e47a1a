/*
 * Tests the radar scope blocks on a server level and in one client renderer. Four scopes join into
 * a 2x2 screen that takes its radar link from any member. An echo must be placed where its flight
 * is at the picture's sample tick, not where the radar last swept it. The renderer must paint an
 * echo at the exact frame tick in a world older than a float can count. Radars come from
 * RadarTest.radar and are stepped with RadarTest.run, links are made with a tactical linker
 * through HoloTableTest.click, and each flight launched is removed in finally.
 */
package org.solbenex.create_nuclearindustry.missile;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarScopeBlockEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Four scopes join into one 2x2 screen that shows the echoes of the radar linked to any of them. */
class RadarScopeTest {

    @Test
    void aScopeWallShowsItsLinkedRadarsEchoes() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(329);
        BlockPos radarPos = o.offset(6, 1, 10);
        RadarBlockEntity radar = RadarTest.radar(level, radarPos);
        // The four scopes fill x 3 to 4 and y 1 to 2 in the plane z 3, all facing south.
        for (int x = 3; x <= 4; x++)
            for (int y = 1; y <= 2; y++)
                level.setBlock(o.offset(x, y, 3), RadarRegistry.SCOPE.get().defaultBlockState()
                        .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH), 3);
        ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "scope-test"));
        player.setPos(Vec3.atCenterOf(o.offset(5, 1, 6)));
        player.setItemInHand(InteractionHand.MAIN_HAND, linker);
        HoloTableTest.click(player, linker, radarPos);
        // The second click lands on the top-right scope at (4, 2, 3), not the origin, so the test
        // shows the link serves the whole screen.
        HoloTableTest.click(player, linker, o.offset(4, 2, 3));
        // The flight starts 100 blocks east and 50 up from the radar with zero velocity and heads
        // for a point 500 west, with an inert warhead.
        Flight flight = FlightTracker.get(level).launch(level, MissileDesign.LEGACY_PAD,
                new Vec3(radarPos.getX() + 100, radarPos.getY() + 50, radarPos.getZ()), Vec3.ZERO,
                new Vec3(radarPos.getX() - 500, radarPos.getY(), radarPos.getZ()), radarPos, Warhead.INERT, null);
        try {
            RadarTest.run(60, radar);
            RadarScopeBlockEntity origin = (RadarScopeBlockEntity) level.getBlockEntity(o.offset(3, 1, 3));
            // The bottom-left block at (3, 1, 3) is the one expected to hold the screen's size,
            // link and picture.
            assertTrue(origin.isOrigin(), "the bottom-left scope is the screen's origin");
            assertEquals(2, origin.screenWidth());
            assertEquals(2, origin.screenHeight());
            assertNotNull(origin.getTarget(), "the screen keeps the link made on one of its scopes");
            RadarScopeBlockEntity.Picture picture = origin.picture();
            assertTrue(picture.status() >= 0, "it shows a radar");
            // dx is the echo's x offset from the radar, so the flight must show within 40 of 100
            // blocks east.
            assertTrue(picture.echoes().stream().anyMatch(e -> e.id().equals(flight.id()) && Math.abs(e.dx() - 100) < 40),
                    "with the flight a hundred blocks east, got " + picture.echoes());
        } finally {
            FlightTracker.get(level).remove(level, flight);
        }
    }

    @Test
    void anEchoIsShownWhereItsFlightIsAtThePicturesSampleNotWhereTheRadarLastSweptIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(22501);
        BlockPos radarPos = o.offset(6, 1, 10);
        RadarBlockEntity radar = RadarTest.radar(level, radarPos);
        level.setBlock(o.offset(3, 1, 3), RadarRegistry.SCOPE.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH), 3);
        RadarScopeBlockEntity scope = (RadarScopeBlockEntity) level.getBlockEntity(o.offset(3, 1, 3));
        double base = MissileConfig.radarBaseRange, earth = MissileConfig.radarEarthRadius;
        Vec3 start = new Vec3(radarPos.getX() + 200, radarPos.getY() + 100, radarPos.getZ());
        // It is aimed 1000 blocks east at the bottom of the build height, so it turns over and
        // flies away from the radar.
        Flight flight = FlightTracker.get(level).launch(level, MissileDesign.LEGACY_PAD, start, Vec3.ZERO,
                start.add(1000, -start.y + level.getMinBuildHeight(), 0), BlockPos.containing(start), Warhead.INERT, null);
        try {
            MissileConfig.radarBaseRange = 0;
            MissileConfig.radarEarthRadius = 0;
            // Ten seconds on the missile has turned over and flies off at speed.
            RadarTest.run(200, radar);
            // The radar sweeps once a second: the scope samples 15 ticks after its last sweep.
            while (level.getGameTime() % 20 != 14) RadarTest.run(1, radar);
            // The scope is linked just before that step, so the picture read below comes from it.
            scope.setTarget(GlobalPos.of(level.dimension(), radarPos));
            RadarTest.run(1, radar);
            Vec3 real = flight.position();
            RadarScopeBlockEntity.Picture picture = scope.picture();
            assertEquals(level.getGameTime(), picture.sample(), "the scope sampled the radar this tick");
            RadarScopeBlockEntity.Echo echo = picture.echoes().stream().filter(e -> e.id().equals(flight.id())).findFirst().orElseThrow();
            // dx and dz are offsets from the radar block's centre, hence the + 0.5. off is the
            // horizontal distance from the echo to the flight's true position now.
            double off = Math.hypot(echo.dx() + radarPos.getX() + 0.5 - real.x, echo.dz() + radarPos.getZ() + 0.5 - real.z);
            // Horizontal speed in blocks per tick times 15 ticks is how far the flight moved since
            // the sweep.
            double flown = Math.hypot(flight.velocity().x, flight.velocity().z) * 15;
            assertTrue(flown > 10, "the missile flies far in the 15 ticks since the sweep (" + flown + ")");
            // A quarter of that distance separates an echo placed at the sample from one left at
            // the sweep.
            assertTrue(off < flown / 4, "the scope shows the echo where the missile is at the picture's sample, "
                    + off + " blocks off, not where the radar swept it " + flown + " blocks back");
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
            FlightTracker.get(level).remove(level, flight);
        }
    }

    @Test
    void anEchoIsPaintedAtTheFramesTickInAnOldWorld() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(24002).offset(3, 1, 3);
        level.setBlock(pos, RadarRegistry.SCOPE.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH), 3);
        RadarScopeBlockEntity server = (RadarScopeBlockEntity) level.getBlockEntity(pos);
        RadarScopeBlockEntity scope = NuclearTestHost.onClient(
                (RadarScopeBlockEntity) server.getType().create(pos, server.getBlockState()), server.getUpdateTag(level.registryAccess()));
        // A world some twelve days of play old: past 2^24 ticks a float keeps only every second tick.
        long now = 20_000_001L;
        ((net.minecraft.client.multiplayer.ClientLevel) scope.getLevel()).setGameTime(now);
        RadarScopeBlockEntity.Echo echo = new RadarScopeBlockEntity.Echo(UUID.randomUUID(), "EC-1", 100f, 0f, 0f, 0f, 0f, 0f, false, (byte) 1);
        // picture is set by reflection so the renderer sees a fixed picture, with no radar or
        // update packet.
        java.lang.reflect.Field picture = RadarScopeBlockEntity.class.getDeclaredField("picture");
        picture.setAccessible(true);
        // The picture's sample is now, 20,000,001, an odd tick above 2^24 = 16,777,216 that a
        // float would round to an even neighbour.
        picture.set(scope, new RadarScopeBlockEntity.Picture(1, 32f, 4000f, 0, 0, 0, false, now, java.util.List.of(echo)));
        org.solbenex.create_nuclearindustry.missile.radar.client.RadarScopeRenderer renderer = new org.solbenex.create_nuclearindustry.missile.radar.client.RadarScopeRenderer(
                new net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context(null, null, null, new net.minecraft.client.gui.Font()));
        // One render at partial tick 0 paints the echo into the renderer's phosphor state for this
        // scope.
        renderer.render(scope, 0f, new com.mojang.blaze3d.vertex.PoseStack(), new net.minecraft.client.renderer.MultiBufferSource.BufferSource(), 0, 0);
        java.lang.reflect.Field phosphor = renderer.getClass().getDeclaredField("phosphor");
        phosphor.setAccessible(true);
        // phosphor maps each scope to its state, whose painted map is keyed by echo id.
        Object state = ((java.util.Map<?, ?>) phosphor.get(renderer)).get(scope);
        java.lang.reflect.Field painted = state.getClass().getDeclaredField("painted");
        painted.setAccessible(true);
        Object held = ((java.util.Map<?, ?>) painted.get(state)).get(echo.id());
        // The phosphor fades from the tick an echo was painted: a first sight is painted this tick.
        assertEquals((double) now, java.lang.reflect.Array.getDouble(held, 2), "the echo is painted at the frame's tick");
    }
}
