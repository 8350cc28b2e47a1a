/*
 * Checks that the battery item places a whole 2x2x2 battery or nothing at all, in the shared
 * test-host level. The test builds a placement context from a simulated click and places once on
 * free ground. It then checks the footprint, the master block, the owner and the item count. Next
 * it blocks one cell of a second footprint and checks that nothing goes down. Both placements use
 * the same player and a stack of two, so the final count of 1 holds only if the first placement
 * used exactly one item.
 */
package org.solbenex.create_nuclearindustry.missile;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryItem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The battery item puts down the whole 2x2x2 battery away from its placer, owned by them, or nothing at all. */
class BatteryPlacementTest {

    /**
     * Builds a context as if the player clicked the top face of clicked at its centre with the
     * main hand. BlockPlaceContext may move the placement to the block above when the clicked
     * block cannot be replaced, so callers read getClickedPos back rather than assuming clicked.
     */
    private static BlockPlaceContext click(Player player, BlockPos clicked) {
        return new BlockPlaceContext(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(clicked), Direction.UP, clicked, false)));
    }

    @Test
    void theItemPlacesTheWholeBatteryOrNothing() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(346);
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "battery-placer"));
        // In Minecraft's yaw convention 90 faces west, which is why the master is later worked out
        // with Direction.WEST.
        player.setYRot(90);
        // Two items, so a successful placement leaves 1 and a refused one must leave that 1
        // untouched.
        ItemStack item = new ItemStack(DefenseRegistry.BATTERY_ITEM.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        InterceptorBatteryItem battery = DefenseRegistry.BATTERY_ITEM.get();

        BlockPlaceContext first = click(player, o.offset(5, 0, 5));
        BlockPos at = first.getClickedPos();
        assertTrue(battery.place(first).consumesAction(), "it goes down on free ground");
        // Trace: for at = (x, y, z) the master is expected at (x-1, y, z-1), so the footprint
        // spans x-1..x, y..y+1 and z-1..z.
        BlockPos master = InterceptorBatteryItem.master(at, Direction.WEST);
        assertEquals(at.west().north(), master, "away from a player facing west, and to their right");
        // Counts part blocks over all eight cells from the master. The master holds the BATTERY
        // block itself, so a complete battery gives 7.
        int parts = 0;
        for (int x = 0; x < 2; x++)
            for (int y = 0; y < 2; y++)
                for (int z = 0; z < 2; z++)
                    if (level.getBlockState(master.offset(x, y, z)).is(DefenseRegistry.BATTERY_PART.get())) parts++;
        assertTrue(level.getBlockState(master).is(DefenseRegistry.BATTERY.get()), "the master at the lowest corner");
        assertEquals(7, parts);
        assertEquals(1, item.getCount(), "one item used");
        // The cast assumes the master's block entity is the battery entity; the owner must be the
        // fake player's random UUID.
        assertEquals(player.getUUID(), ((InterceptorBatteryEntity) level.getBlockEntity(master)).owner(), "the placer owns it");

        // Clicked four blocks further along x and z, so its footprint (offsets 8..9) does not
        // overlap the first one (offsets 4..5).
        BlockPlaceContext blocked = click(player, o.offset(9, 0, 9));
        BlockPos secondMaster = InterceptorBatteryItem.master(blocked.getClickedPos(), Direction.WEST);
        // Only the far top corner is blocked, one cell of eight, so the refusal shows that a
        // single obstruction stops the whole battery.
        level.setBlock(secondMaster.offset(1, 1, 1), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(InteractionResult.FAIL, battery.place(blocked), "an obstructed footprint is refused");
        assertFalse(level.getBlockState(secondMaster).is(DefenseRegistry.BATTERY.get()), "nothing of it goes down");
        assertEquals(1, item.getCount(), "and no item is used");
    }
}
