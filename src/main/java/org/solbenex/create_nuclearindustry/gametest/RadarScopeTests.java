/*
 * Builds a radar and a 2×2 wall of scope blocks, links the radar to one scope with the tactical
 * linker through the player and click helpers in TacticalLinkerTests, and launches an inert flight
 * near the radar. A polled condition then checks three things: that the wall merged into one
 * screen, that its origin scope holds the link, and that its picture carries the flight's echo at
 * about the right east offset.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarScopeBlock;
import org.solbenex.create_nuclearindustry.missile.radar.RadarScopeBlockEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * The radar scope: four together are one picture, joined to a radar by the linker,
 * showing what that radar sees.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class RadarScopeTests {

    /** A 2×2 wall joins into one screen and shows its linked radar. */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void scopesJoinAndShowTheirRadar(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos radarPos = new BlockPos(6, 1, 10);
        helper.setBlock(radarPos, RadarRegistry.RADAR.get());
        RadarBlockEntity radar = (RadarBlockEntity) helper.getBlockEntity(radarPos);

        // A 2×2 wall of scopes, facing south.
        for (int x = 3; x <= 4; x++)
            for (int y = 1; y <= 2; y++)
                helper.setBlock(new BlockPos(x, y, 3), RadarRegistry.SCOPE.get()
                    .defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));
        // The scope kept here is the top-right one at (4, 2, 3), not the origin at (3, 1, 3), so
        // the test also shows that a link made on any member is seen from the origin.
        RadarScopeBlockEntity scope = (RadarScopeBlockEntity) helper.getBlockEntity(new BlockPos(4, 2, 3));

        // Link the radar to one of the scopes, then launch a flight past the radar so
        // there is something to show on it.
        ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
        Player player = TacticalLinkerTests.player(helper, linker);
        // The radar is clicked before the scope, and the link is expected to end up on the scope's
        // screen.
        TacticalLinkerTests.click(helper, player, linker, radarPos);
        TacticalLinkerTests.click(helper, player, linker, new BlockPos(4, 2, 3));
        // Flight positions are absolute world coordinates, so the radar's position within the
        // structure is converted first.
        BlockPos at = helper.absolutePos(radarPos);
        // The flight starts 100 blocks east of and 50 above the radar, with zero velocity and an
        // inert warhead, aimed 500 blocks west of the radar, with the radar block as its origin.
        Flight flight = FlightTracker.get(level).launch(level, MissileDesign.LEGACY_PAD,
            new Vec3(at.getX() + 100, at.getY() + 50, at.getZ()), Vec3.ZERO,
            new Vec3(at.getX() - 500, at.getY(), at.getZ()), at, Warhead.INERT, null);

        // The condition is re-run until it passes or the 200-tick timeout ends. A failed assertion
        // throws and ends that pass, so the flight is removed only on the pass where everything
        // holds.
        helper.succeedWhen(() -> {
            // Speed is set again on every pass so that the radar is turning whenever the picture
            // is read.
            radar.setSpeed((float) MissileConfig.minimumRpm);
            RadarScopeBlockEntity origin = (RadarScopeBlockEntity) helper.getBlockEntity(new BlockPos(3, 1, 3));
            helper.assertTrue(origin != null, "scope origin exists");
            helper.assertTrue(origin.isOrigin() && origin.screenWidth() == 2 && origin.screenHeight() == 2,
                "four scopes make one 2×2 screen from the bottom-left one, got "
                    + origin.screenWidth() + "×" + origin.screenHeight());
            helper.assertTrue(origin.getTarget() != null, "the screen keeps the link made on one of its scopes");
            RadarScopeBlockEntity.Picture picture = origin.picture();
            helper.assertTrue(picture.status() >= 0, "it shows a radar, got status " + picture.status());
            // The echo's dx is compared to 100 with a margin of 40, since the flight may have
            // moved between launch and the pass that succeeds.
            helper.assertTrue(picture.echoes().stream().anyMatch(e -> e.id().equals(flight.id())
                    && Math.abs(e.dx() - 100) < 40), "with the flight a hundred blocks east of it, got " + picture.echoes());
            FlightTracker.get(level).remove(level, flight);
        });
    }
}
