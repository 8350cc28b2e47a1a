package org.solbenex.create_nuclearindustry.waste.vitrification;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

/**
 * The vitrification melter block. It sits on a blaze burner; items are fed
 * into its input slots by right click and the finished product is taken out
 * empty-handed.
 */
public class VitrificationMelterBlock extends Block implements IBE<VitrificationMelterBlockEntity> {

    public VitrificationMelterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        VitrificationMelterBlockEntity be = getBlockEntity(level, pos);
        // The block entity can be absent, for example before placement finishes; passing lets the
        // item's own use run instead of consuming the click.
        if (be == null || !accepts(be, stack)) {
            // not an input for the melter: fall back to the default interaction
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // feed as much of the stack as the input slots take (a copy, so a creative player's stack stays their own)
            ItemStack held = stack.copy();
            // Each slot gets the remainder left by the previous one. Because duplicates across
            // input slots are refused, a stack usually lands in a single slot.
            for (int slot = 0; slot < VitrificationMelterBlockEntity.INPUT_SLOTS && !held.isEmpty(); slot++) {
                held = be.getAutomationHandler().insertItem(slot, held, false);
            }
            // Writes back what the slots did not take; an empty stack here clears the hand. In creative mode the held
            // stack is left untouched, so feeding costs nothing.
            if (!player.getAbilities().instabuild) player.setItemInHand(hand, held);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Whether any input slot can take some of the stack (accepted stacks
     *  must also be consumable by some vitrification recipe, so the melter
     *  never swallows ordinary items). */
    private static boolean accepts(VitrificationMelterBlockEntity be, ItemStack stack) {
        for (int slot = 0; slot < VitrificationMelterBlockEntity.INPUT_SLOTS; slot++) {
            // A simulated insert only reports how much would be taken. Any shortfall in the
            // returned count means at least one item fits.
            if (be.getAutomationHandler().insertItem(slot, stack, true).getCount() < stack.getCount()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // empty-handed: pull the melted waste (or an unfinished input on
        // shift) back to the inventory
        VitrificationMelterBlockEntity be = getBlockEntity(level, pos);
        if (be == null) return InteractionResult.PASS;
        // The client only simulates the take, so with nothing to take the click passes to the off hand there too.
        // Goes through the automation view so only the output slot can be emptied here;
        // input slots give nothing back through it.
        ItemStack result = be.getAutomationHandler().extractItem(VitrificationMelterBlockEntity.OUTPUT_SLOT, 64, level.isClientSide);
        if (result.isEmpty() && player.isShiftKeyDown()) {
            for (int slot = 0; slot < VitrificationMelterBlockEntity.INPUT_SLOTS && result.isEmpty(); slot++) {
                // Uses the raw inventory because the automation view refuses extraction
                // from input slots. Only the first non-empty input slot is returned per
                // click.
                result = be.getInventory().extractItem(slot, 64, level.isClientSide);
            }
        }
        if (result.isEmpty()) return InteractionResult.PASS;
        if (!level.isClientSide) player.getInventory().placeItemBackInInventory(result);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Lets the shared block-entity helper handle removal, which ends up calling the entity's
        // destroy and so drops its contents.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<VitrificationMelterBlockEntity> getBlockEntityClass() {
        return VitrificationMelterBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends VitrificationMelterBlockEntity> getBlockEntityType() {
        return WasteRegistry.VITRIFICATION_MELTER_ENTITY.get();
    }
}
