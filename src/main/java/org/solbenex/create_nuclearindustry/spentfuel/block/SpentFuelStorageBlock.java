/*
 * Routes player clicks on a storage block to its block entity. useItemOn puts in one spent fuel
 * assembly at a time from the held stack, useWithoutItem hands back the last one, and the
 * comparator output reads how many slots are filled. Both click handlers act on the server only,
 * and they return early when the block entity looked up through IBE is absent. Refusals and a full
 * store are shown to the player on the action bar, not in chat.
 */
package org.solbenex.create_nuclearindustry.spentfuel.block;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.spentfuel.SpentFuel;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelText;

/**
 * A block that stores spent fuel assemblies: clicking it with spent fuel puts one assembly in,
 * clicking it with an empty hand takes the last one out. What it holds drops when it is broken.
 */
public abstract class SpentFuelStorageBlock<T extends SpentFuelStorageBlockEntity> extends Block implements IBE<T> {

    protected SpentFuelStorageBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // An empty hand passes to the default block interaction, which is useWithoutItem below,
        // where the last assembly is taken out.
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Any other item is used as usual: only an empty hand takes an assembly out.
        if (!SpentFuel.isSpentFuel(stack)) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        // The client answers SUCCESS at once without asking the block entity; only the server
        // checks acceptance and free space.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        T storage = getBlockEntity(level, pos);
        if (storage == null) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        // A refused assembly is named by its grade, read from the stack at the current game time,
        // so the message shows the grade it had when it was offered.
        if (!storage.accepts(stack)) {
            player.displayClientMessage(Component.translatable(SpentFuelText.PREFIX + "refused",
                    SpentFuelText.grade(SpentFuel.currentGrade(stack, level.getGameTime()))), true);
            return ItemInteractionResult.FAIL;
        }
        // Only one item is offered, even from a larger stack; a non-empty remainder means no slot
        // took it, and nothing is removed from the hand.
        ItemStack one = stack.copyWithCount(1);
        ItemStack rest = storage.insert(one);
        if (!rest.isEmpty()) {
            player.displayClientMessage(Component.translatable(SpentFuelText.PREFIX + "full"), true);
            return ItemInteractionResult.FAIL;
        }
        // The held stack shrinks only after the insert succeeded, and never in creative, so a
        // refused or full click costs nothing.
        if (!player.isCreative()) stack.shrink(1);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        T storage = getBlockEntity(level, pos);
        if (storage == null) return InteractionResult.PASS;
        // The client only looks, so with nothing to take the click passes to the off hand there too.
        if (level.isClientSide) return storage.getLoaded() > 0 ? InteractionResult.SUCCESS : InteractionResult.PASS;
        ItemStack taken = storage.extractLast();
        if (taken.isEmpty()) return InteractionResult.PASS;
        // When the inventory cannot take the assembly, it is dropped at the player instead of
        // going back into the store.
        if (!player.getInventory().add(taken)) player.drop(taken, false);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    /** How full it is, as a container reads: 0 empty, 15 with every slot taken. */
    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Reads the block entity directly rather than through getBlockEntity; an absent block
        // entity, or one of another kind, counts as 0 loaded.
        int loaded = level.getBlockEntity(pos) instanceof SpentFuelStorageBlockEntity storage ? storage.getLoaded() : 0;
        // Any load gives at least 1 and the rest scales over 14 steps with integer division: with
        // SLOTS of 8, one assembly gives 1 + 14/8 = 2 and all eight give 1 + 112/8 = 15.
        return loaded == 0 ? 0 : 1 + loaded * 14 / SpentFuelStorageBlockEntity.SLOTS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // IBE.onRemove takes the block entity away once the block itself is replaced, not on a
        // mere change of state.
        IBE.onRemove(state, level, pos, newState);
    }
}
