/*
 * Adapts the shared reactor fluid-port block for the tokamak shell. Its MODE block state decides
 * which shell role the multiblock sees, and a mode change asks the linked controller to check the
 * structure again. Using an item on it passes fluid containers to the block entity for filling or
 * emptying. Only the server level gets a ticker, which drives the block entity's tick().
 */
package org.solbenex.create_nuclearindustry.fusion.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidUtil;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionFluidPortBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.blockentity.TokamakPortBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellBlock;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * Coolant port in the tokamak shell: INPUT takes water in, OUTPUT gives the plasma steam out.
 * Wrench to switch the mode, sneak-wrench to turn its face; buckets fill or empty it.
 */
public class FusionFluidPortBlock extends ReactorFluidPortBlock implements TokamakShellBlock {
    public static final MapCodec<FusionFluidPortBlock> CODEC = simpleCodec(FusionFluidPortBlock::new);

    public FusionFluidPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FusionFluidPortBlock> codec() {
        return CODEC;
    }

    @Override
    public TokamakShellRole tokamakRole(BlockState state) {
        // Any mode other than INPUT counts as the steam port.
        return state.getValue(MODE) == ReactorFluidPortMode.INPUT ? TokamakShellRole.COOLANT_PORT : TokamakShellRole.STEAM_PORT;
    }

    @Override
    protected void modeChanged(UseOnContext context) {
        // The torus counts its ports by mode, so the controller checks it again.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof TokamakPortBlockEntity port) {
            // Only a TokamakPortBlockEntity passes the change on; with any other block entity at
            // the position, the mode change is not reported.
            port.notifyLinkedReactorChanged(context.getPlayer());
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // With a missing or different block entity the click falls through to the block's default
        // interaction.
        if (!(level.getBlockEntity(pos) instanceof FusionFluidPortBlockEntity port)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client cannot see the tanks, so it predicts success from whether the held item has a
        // fluid handler at all; the server decides the real outcome.
        if (level.isClientSide) return FluidUtil.getFluidHandler(stack).isPresent()
            ? ItemInteractionResult.SUCCESS : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // CONSUME only when the block entity reports a transfer; otherwise the default interaction
        // goes ahead.
        return port.tryBucketInteraction(player, hand)
            ? ItemInteractionResult.CONSUME : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FusionFluidPortBlockEntity(pos, state);
    }

    /**
     * The type check limits the cast in the lambda to this port's own block entity type.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The port links and relays fluid only on the server.
        return !level.isClientSide && type == AllNuclearEntities.FUSION_FLUID_PORT.get()
            ? (l, p, s, be) -> ((FusionFluidPortBlockEntity) be).tick() : null;
    }
}
