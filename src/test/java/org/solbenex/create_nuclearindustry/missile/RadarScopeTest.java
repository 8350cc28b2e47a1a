package org.solbenex.create_nuclearindustry.missile;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
        for (int x = 3; x <= 4; x++)
            for (int y = 1; y <= 2; y++)
                level.setBlock(o.offset(x, y, 3), RadarRegistry.SCOPE.get().defaultBlockState()
                        .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH), 3);
        ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "scope-test"));
        player.setPos(Vec3.atCenterOf(o.offset(5, 1, 6)));
        player.setItemInHand(InteractionHand.MAIN_HAND, linker);
        HoloTableTest.click(player, linker, radarPos);
        HoloTableTest.click(player, linker, o.offset(4, 2, 3));
        Flight flight = FlightTracker.get(level).launch(level, MissileDesign.LEGACY_PAD,
                new Vec3(radarPos.getX() + 100, radarPos.getY() + 50, radarPos.getZ()), Vec3.ZERO,
                new Vec3(radarPos.getX() - 500, radarPos.getY(), radarPos.getZ()), radarPos, Warhead.INERT, null);
        try {
            RadarTest.run(60, radar);
            RadarScopeBlockEntity origin = (RadarScopeBlockEntity) level.getBlockEntity(o.offset(3, 1, 3));
            assertTrue(origin.isOrigin(), "the bottom-left scope is the screen's origin");
            assertEquals(2, origin.screenWidth());
            assertEquals(2, origin.screenHeight());
            assertNotNull(origin.getTarget(), "the screen keeps the link made on one of its scopes");
            RadarScopeBlockEntity.Picture picture = origin.picture();
            assertTrue(picture.status() >= 0, "it shows a radar");
            assertTrue(picture.echoes().stream().anyMatch(e -> e.id().equals(flight.id()) && Math.abs(e.dx() - 100) < 40),
                    "with the flight a hundred blocks east, got " + picture.echoes());
        } finally {
            FlightTracker.get(level).remove(level, flight);
        }
    }
}
