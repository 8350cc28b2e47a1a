/*
 * Block side of the gamma irradiator, whose sources are held in a GammaIrradiatorBlockEntity. A
 * click with cobalt-60 inserts a source on the server, and a sneaking empty-handed click takes one
 * back. Removal drops the sources, and comparators read the entity's signal. The block has no
 * state properties of its own.
 */
package org.solbenex.create_nuclearindustry.isotope.irradiator;

import com.mojang.serialization.MapCodec;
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

import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;

/**
 * The gamma irradiator: a shielded head over a belt or depot that sterilises harmful food with its
 * cobalt-60 sources. Click with cobalt-60 to load a source, sneak empty-handed to take the weakest
 * one out.
 */
public class GammaIrradiatorBlock extends Block implements IBE<GammaIrradiatorBlockEntity> {
    public static final MapCodec<GammaIrradiatorBlock> CODEC = simpleCodec(GammaIrradiatorBlock::new);

    public GammaIrradiatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends GammaIrradiatorBlock> codec() {
        return CODEC;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item falls through to useWithoutItem, which passes unless the player sneaks.
        if (!stack.is(IsotopeRegistry.COBALT_60.get())) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client cannot see whether the source fits, so it reports success and leaves the
        // decision to the server.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        GammaIrradiatorBlockEntity irradiator = getBlockEntity(level, pos);
        // insertSource decides alone whether the source goes in. FAIL ends the click without
        // trying the held item's own use.
        return irradiator != null && irradiator.insertSource(player, hand)
            ? ItemInteractionResult.CONSUME : ItemInteractionResult.FAIL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Plain clicks are ignored, so a source comes out only on a sneak.
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;
        if (level.isClientSide) return InteractionResult.SUCCESS;
        GammaIrradiatorBlockEntity irradiator = getBlockEntity(level, pos);
        // With nothing to take, or no block entity, the click passes on.
        return irradiator != null && irradiator.takeSource(player) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Sources drop only on real removal, not on a state change or while ship assembly moves
        // the block. The drop runs before IBE.onRemove so the entity still exists.
        if (!state.is(newState.getBlock()) && !ShipAssembly.isMoving()) withBlockEntityDo(level, pos, GammaIrradiatorBlockEntity::dropSources);
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        GammaIrradiatorBlockEntity irradiator = getBlockEntity(level, pos);
        // With no block entity, comparators read 0.
        return irradiator == null ? 0 : irradiator.comparatorSignal();
    }

    @Override
    public Class<GammaIrradiatorBlockEntity> getBlockEntityClass() {
        return GammaIrradiatorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends GammaIrradiatorBlockEntity> getBlockEntityType() {
        return IsotopeRegistry.GAMMA_IRRADIATOR_ENTITY.get();
    }
}
