/*
 * Exercises the nuclear bomb as both block and item in the shared test level. A fake player places
 * a bomb item whose container component holds cores. The placed block entity is then checked for
 * its cores, its charge kind, and a countdown that follows a redstone block beside it. The
 * breaking tests check that the single drop carries the inventory as a container component, and
 * that an empty bomb drops a stack identical to a new one.
 */
package org.solbenex.create_nuclearindustry.explosive;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A bomb item carries its charge: broken, the bomb drops with its cores inside; placed, it holds them again and they make a fission warhead that power sets off. */
class BombItemTest {

    @Test
    void placingABombItemRestoresItsCores() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos below = NuclearTestHost.area(347);
        // The stone gives a top face to place on.
        level.setBlock(below, Blocks.STONE.defaultBlockState(), 3);
        // The redstone block sits one block east of where the bomb will land, so the bomb is
        // powered from the moment it is placed.
        level.setBlock(below.above().east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // A fake player with a random UUID supplies the hand and placer that useOn needs.
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "bomb-placer"));
        ItemStack stack = new ItemStack(AllNuclearItems.NUCLEAR_BOMB.get());
        // fromItems puts the stack of 2 cores into the container's first slot.
        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(
                List.of(new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get(), 2))));
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is on the stone's top face at its upper surface, so the bomb goes at
        // below.above().
        stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(below.getCenter().add(0, 0.5, 0), Direction.UP, below, false)));
        NuclearBombBlockEntity placed = (NuclearBombBlockEntity) level.getBlockEntity(below.above());
        assertEquals(2, placed.getCoreCount(), "placing restores both cores");
        // charge reads the restored inventory and must classify two uranium cores as a fission
        // warhead.
        assertEquals(Warhead.Kind.FISSION, NuclearBombBlockEntity.charge(placed.getInventory(), false).kind());
        // Two ticks let the placed bomb respond to power before the countdown is read; a value of
        // 0 or more means it is running.
        NuclearTestHost.tick(2);
        assertTrue(placed.getCountdown() >= 0, "placed against power, the loaded bomb counts down");
        // Removing the redstone and ticking once shows the countdown drops back below 0 when power
        // is gone.
        level.setBlock(below.above().east(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(1);
        assertTrue(placed.getCountdown() < 0);
    }

    @Test
    void breakingABombDropsItWithItsCores() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(665);
        level.setBlock(pos, AllNuclearBlocks.NUCLEAR_BOMB.get().defaultBlockState(), 3);
        ((NuclearBombBlockEntity) level.getBlockEntity(pos)).getInventory()
                .setStackInSlot(1, new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get(), 2));
        // The cores go in slot 1 so the drop can be checked at the same index. Passing true drops
        // the block's loot.
        level.destroyBlock(pos, true);
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
        // The drops are discarded once collected so no items linger in the shared level for later
        // tests.
        drops.forEach(ItemEntity::discard);
        // A single entity shows the cores are not scattered as separate drops.
        assertEquals(1, drops.size(), "one drop: the bomb, its cores inside");
        ItemStack bomb = drops.get(0).getItem();
        assertTrue(bomb.is(AllNuclearItems.NUCLEAR_BOMB.get()));
        // The container component keeps slot positions, so slot 1 still holds both plutonium
        // cores.
        assertEquals(2, bomb.get(DataComponents.CONTAINER).getStackInSlot(1).getCount(), "both cores kept");
    }

    @Test
    void anEmptyBombBrokenStacksWithANewOne() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(1561);
        level.setBlock(pos, AllNuclearBlocks.NUCLEAR_BOMB.get().defaultBlockState(), 3);
        // Nothing was loaded, so the bomb's inventory is empty when it breaks.
        level.destroyBlock(pos, true);
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
        drops.forEach(ItemEntity::discard);
        assertEquals(1, drops.size());
        // isSameItemSameComponents compares components as well as the item, so any component left
        // on the drop that a new bomb lacks would fail this check.
        assertTrue(ItemStack.isSameItemSameComponents(drops.get(0).getItem(), new ItemStack(AllNuclearItems.NUCLEAR_BOMB.get())),
                "an empty bomb picked up stacks with a new one");
    }
}
