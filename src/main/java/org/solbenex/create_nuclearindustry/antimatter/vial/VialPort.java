/*
 * Shared click handling for vial ports, as static helpers. The block supplies the stack or player
 * and a Runnable. These methods decide whether the click applies, run the action on the server
 * only and return a sided result.
 */
package org.solbenex.create_nuclearindustry.antimatter.vial;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The hand clicks of a block with a vial port: a vial in hand goes in, an empty main hand takes it
 * back out. The block passes its block entity's insert or take as an action, run on the server only.
 */
public final class VialPort {

    /**
     * Private, so the helper class is never instantiated.
     */
    private VialPort() {
    }

    /** A click with an item: a vial goes in; any other item is passed on to the block. */
    public static ItemInteractionResult useItemOn(ItemStack stack, Level level, Runnable insert) {
        // Only the item type is checked here; whether a vial actually fits is left to the insert
        // action.
        if (!(stack.getItem() instanceof AntimatterVialItem)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            insert.run();
        }
        // Success on both sides, so the client shows the click while the server alone has run the
        // action.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** A click without a vial: an empty main hand takes the vial out. */
    public static InteractionResult useWithoutItem(Level level, Player player, Runnable take) {
        // Only an empty hand takes the vial out, so a wrench or other tool keeps its own use.
        if (!player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            take.run();
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
