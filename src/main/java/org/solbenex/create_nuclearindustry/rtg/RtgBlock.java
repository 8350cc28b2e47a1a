/*
 * A directional kinetic block that turns a shaft on its facing side while a pellet inside it
 * decays. Clicking with a pellet inserts one through the block entity's automation handler, an
 * empty-hand click takes items out starting from the last slot, and breaking the block drops the
 * inventory plus a pellet rebuilt from the fuel still burning. The block entity class and type are
 * supplied to Create's IBE helpers, which look up the entity used by every interaction here.
 */
package org.solbenex.create_nuclearindustry.rtg;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.item.ItemHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;

/**
 * The radioisotope generator: a pellet put in decays and turns the shaft on the block's face. A
 * pellet in hand goes in with a click; an empty hand takes out the spent pellet.
 */
public class RtgBlock extends DirectionalKineticBlock implements IBE<RtgBlockEntity> {
    public static final MapCodec<RtgBlock> CODEC = simpleCodec(RtgBlock::new);

    public RtgBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends RtgBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placement facing comes from the reactor fluid port's helper, so both blocks face the
        // same way for the same placement.
        return defaultBlockState().setValue(FACING, ReactorFluidPortBlock.placementFacing(context));
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the facing side has a shaft, so only a shaft there can connect.
        return face == state.getValue(FACING);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // The rotation axis follows the facing, matching the single shaft side.
        return state.getValue(FACING).getAxis();
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // Any item that is not a pellet falls through to the empty-hand handling.
        if (!(stack.getItem() instanceof RtgPelletItem)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client answers success at once; only the server moves the pellet.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        RtgBlockEntity rtg = getBlockEntity(level, pos);
        if (rtg == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Inserts a one-pellet copy for real; whatever comes back is what the handler refused.
        ItemStack rest = rtg.getAutomationHandler().insertItem(0, stack.copyWithCount(1), false);
        // A non-empty remainder means the slot took nothing, so the held stack is left whole.
        if (!rest.isEmpty()) return ItemInteractionResult.FAIL;
        // Creative players keep their pellet; everyone else loses exactly one.
        if (!player.isCreative()) stack.shrink(1);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        RtgBlockEntity rtg = getBlockEntity(level, pos);
        if (rtg == null) return InteractionResult.PASS;
        // The client only simulates the take, so with nothing to take the click passes to the off hand there too.
        for (int slot = rtg.getAutomationHandler().getSlots() - 1; slot >= 0; slot--) {
            // Up to 64 from the slot; on the client this only simulates, so the block entity stays
            // unchanged there.
            ItemStack taken = rtg.getAutomationHandler().extractItem(slot, 64, level.isClientSide);
            if (taken.isEmpty()) continue;
            // What the inventory cannot hold is dropped at the player instead of being lost.
            if (!level.isClientSide && !player.getInventory().add(taken)) player.drop(taken, false);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a real removal spills the pellets, the one it burns with the charge it has left; a
        // ship assembly carries them along.
        if (!state.is(newState.getBlock()) && !ShipAssembly.isMoving())
            withBlockEntityDo(level, pos, rtg -> {
                ItemHelper.dropContents(level, pos, rtg.getInventory());
                // No fuel means nothing is burning, so only the inventory is dropped.
                if (rtg.getFuel() == null) return;
                // The pellet item is found by name: a fuel whose id is "x" gives the item
                // create_nuclearindustry:x_rtg_pellet.
                ItemStack pellet = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(
                        "create_nuclearindustry", rtg.getFuel().id() + "_rtg_pellet")));
                // The remaining charge is stored on the stack as a float, so the pellet can be put
                // back and burn on from there.
                pellet.set(AllNuclearDataComponents.RTG_CHARGE.get(), (float) rtg.getCharge());
                popResource(level, pos, pellet);
            });
        // Hands over to Create's removal handling once the drops are done.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<RtgBlockEntity> getBlockEntityClass() {
        return RtgBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RtgBlockEntity> getBlockEntityType() {
        return AllNuclearEntities.RTG.get();
    }
}
