/*
 * Defines the antiproton injector as a six-way facing block that joins the tokamak shell check
 * through its ANTIPROTON_INJECTOR role. As in the generator, vial insertion and removal go through
 * VialPort, with runnables that reach the block entity only if one is present. Comparators read
 * the block entity's signal. Every wrench click goes to the block entity's arming cycle on the
 * server, so the wrench never rotates this block; removal hands cleanup to IBE.
 */
package org.solbenex.create_nuclearindustry.antimatter.injector;

import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.vial.VialPort;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellBlock;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;

/**
 * The antiproton injector: a tokamak shell block with a small trap behind a beam nozzle. Its
 * {@link #FACING} points out of the shell, so the nozzle fires the opposite way, into the chamber.
 * The wrench switches its arming.
 */
public class AntiprotonInjectorBlock extends Block
        implements IBE<AntiprotonInjectorBlockEntity>, TokamakShellBlock, IWrenchable {

    /**
     * Six directions, so the injector can point up or down as well as sideways.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public AntiprotonInjectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A starting value only; placement sets the real facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placed from outside the shell, so the front faces back at the player and the nozzle
        // points where the player looks.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }

    @Override
    public TokamakShellRole tokamakRole(BlockState state) {
        // The same role whatever the facing; the facing only sets where the nozzle aims.
        return TokamakShellRole.ANTIPROTON_INJECTOR;
    }

    // ---------------- comparator ----------------

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Always true, so comparators read this block in every state.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        AntiprotonInjectorBlockEntity be = getBlockEntity(level, pos);
        // A missing block entity reads as 0.
        return be == null ? 0 : be.comparatorSignal();
    }

    // ---------------- player interaction ----------------

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // VialPort picks the result from the stack and the level; insertion runs through the block
        // entity only when one is at pos.
        return VialPort.useItemOn(stack, level,
                () -> withBlockEntityDo(level, pos, be -> be.insertVial(player, hand)));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // An empty-hand click tries to take the vial back out, again only through a block entity
        // that is present.
        return VialPort.useWithoutItem(level, player,
                () -> withBlockEntityDo(level, pos, be -> be.takeVial(player)));
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // Automatic, by redstone, safe: the wrench steps through the arming modes.
        Level level = context.getLevel();
        // The clicked face is ignored: any face steps the arming, and the change happens only on
        // the server.
        if (!level.isClientSide) {
            withBlockEntityDo(level, context.getClickedPos(), be -> be.cycleArming(context.getPlayer()));
        }
        // SUCCESS on the client so the hand swings, CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The block entity is destroyed here, so a loaded chamber annihilates.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<AntiprotonInjectorBlockEntity> getBlockEntityClass() {
        return AntiprotonInjectorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AntiprotonInjectorBlockEntity> getBlockEntityType() {
        return AntimatterRegistry.INJECTOR_ENTITY.get();
    }
}
