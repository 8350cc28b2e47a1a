/*
 * Defines the annihilation generator as a Create horizontal kinetic block whose shaft and rotation
 * axis follow its facing. Vial handling goes through VialPort, which gets a runnable that reaches
 * the block entity only if one exists. Comparators read the block entity's own signal. A wrench on
 * the top face cycles the mode on the server, and removal hands cleanup to IBE, which clears the
 * block entity.
 */
package org.solbenex.create_nuclearindustry.antimatter.generator;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.vial.VialPort;

/**
 * The annihilation generator: a 1 ng chamber that turns a shaft on its facing side and serves
 * Forge Energy. A vial goes in its port by hand; the wrench on the top face switches the mode.
 */
public class AnnihilationGeneratorBlock extends HorizontalKineticBlock implements IBE<AnnihilationGeneratorBlockEntity> {

    public AnnihilationGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // The shaft leaves through the facing side only.
        return face == state.getValue(HORIZONTAL_FACING);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // Facing east or west gives the X axis and north or south the Z axis; the shaft side from
        // hasShaftTowards is one end of that axis.
        return state.getValue(HORIZONTAL_FACING).getAxis();
    }

    // --- comparator ---------------------------------------------------------------------------

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Always true, so comparators read this block in every state.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        AnnihilationGeneratorBlockEntity be = getBlockEntity(level, pos);
        // With no block entity at pos, the comparator reads 0.
        return be == null ? 0 : be.comparatorSignal();
    }

    // --- player interaction -------------------------------------------------------------------

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // VialPort picks the result from the held stack and the level; the insertion runnable does
        // nothing when the block entity is absent.
        return VialPort.useItemOn(stack, level,
                () -> withBlockEntityDo(level, pos, be -> be.insertVial(player, hand)));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The same pattern for an empty hand: VialPort decides, and taking the vial runs only
        // through a block entity that is present.
        return VialPort.useWithoutItem(level, player,
                () -> withBlockEntityDo(level, pos, be -> be.takeVial(player)));
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // The top face carries the mode panel; the other faces turn the block as usual.
        if (context.getClickedFace() != Direction.UP)
            return super.onWrenched(state, context);
        Level level = context.getLevel();
        // The mode changes only on the server; the client just returns success.
        if (!level.isClientSide)
            withBlockEntityDo(level, context.getClickedPos(), be -> be.cycleMode(context.getPlayer()));
        // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The block entity is destroyed here, so a loaded chamber annihilates.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<AnnihilationGeneratorBlockEntity> getBlockEntityClass() {
        return AnnihilationGeneratorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AnnihilationGeneratorBlockEntity> getBlockEntityType() {
        return AntimatterRegistry.GENERATOR_ENTITY.get();
    }
}
