/*
 * Routes player interactions with this horizontally facing block to the recorder block entity at
 * the same position, and exposes that entity's paper count to comparators. useItemOn tries the
 * linker first, then paper loading, then the wrench menu. useWithoutItem either tears the roll off
 * when the player is sneaking or reports the recorder's status. When the block is broken, the
 * loaded paper is dropped before removal is handed to IBE.onRemove.
 */
package org.solbenex.create_nuclearindustry.controlroom.chart;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.controlroom.DeviceMenu;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;

/**
 * Chart recorder block.
 *
 * <ul>
 *   <li>Paper is loaded by using it on the block or inserted by automation,
 *       and feeds a 3-pen trace recorded from the linked machine.</li>
 *   <li>Shift-use with an empty hand tears the recorded roll off as a
 *       {@code chart_roll} item. Without paper, recording stops.</li>
 *   <li>The comparator signal scales with the remaining paper.</li>
 * </ul>
 *
 * <p>Wrench opens the configuration menu, plain use shows the status.</p>
 */
public class ChartRecorderBlock extends HorizontalDirectionalBlock implements IBE<ChartRecorderBlockEntity> {

    /**
     * Built by simpleCodec from the properties constructor; codec() returns this instance.
     */
    public static final MapCodec<ChartRecorderBlock> CODEC = simpleCodec(ChartRecorderBlock::new);
    private static final String KEY = "create_nuclearindustry.chart_recorder.";

    public ChartRecorderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING is the only state property, registered in createBlockStateDefinition.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the player's direction makes the front face the player: a player looking
        // north places a block facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The linker check runs before anything else. Only SKIP_DEFAULT_BLOCK_INTERACTION ends
        // handling here; any other result falls through to the paper and wrench checks.
        ItemInteractionResult linker = ControlRoomBlocks.linkerFirst(stack);
        if (linker == ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION) {
            return linker;
        }

        // Without a recorder entity at pos, the item falls through to default block handling.
        if (!(level.getBlockEntity(pos) instanceof ChartRecorderBlockEntity recorder)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // Paper first: load it if the recorder has room.
        int taken = recorder.insertPaper(stack, true);
        // The simulated insert runs on both sides, so client and server take the same branch, but
        // only the server changes state. For example, holding 10 paper while the recorder has 60
        // of 64 sheets gives taken 4.
        if (taken > 0) {
            if (!level.isClientSide) {
                // The real insert returns the sheets actually taken, and that count is consumed
                // from the held stack.
                stack.consume(recorder.insertPaper(stack, false), player);
                level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8f, 1.0f);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Wrench without sneaking: open the configuration menu.
        if (stack.is(ControlRoomBlocks.WRENCHES) && !player.isShiftKeyDown()) {
            // The menu opens only for a server player; the client still reports success so the
            // hand swings.
            if (player instanceof ServerPlayer sp) {
                DeviceMenu.open(sp, ControlRoom2Registry.CHART_RECORDER_MENU, pos, 0, state.getBlock().getName());
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Any other item, or a wrench while sneaking, falls through to default block handling.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Without a recorder entity at pos, the interaction passes.
        if (!(level.getBlockEntity(pos) instanceof ChartRecorderBlockEntity recorder)) return InteractionResult.PASS;
        // The client returns success without acting; all state changes, sounds and messages happen
        // on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        if (player.isShiftKeyDown()) {
            // tearOff returns empty when nothing is recorded. A successful tear clears the chart
            // but leaves the paper count unchanged.
            ItemStack roll = recorder.tearOff();
            if (roll.isEmpty()) {
                player.displayClientMessage(Component.translatable(KEY + "blank").withStyle(ChatFormatting.YELLOW), true);
            } else {
                player.getInventory().placeItemBackInInventory(roll);
                level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.0f, 0.7f);
            }
            return InteractionResult.SUCCESS;
        }

        // running() is true while any sheet remains; the status text takes the sheet count and the
        // ticks per sample.
        Component status = recorder.running()
                ? Component.translatable(KEY + "status", recorder.paper(), recorder.ticksPerSample())
                : Component.translatable(KEY + "no_paper");
        // copy() gives a mutable component that can take a style: gray while running, red without
        // paper.
        player.displayClientMessage(status.copy().withStyle(recorder.running() ? ChatFormatting.GRAY : ChatFormatting.RED), true);
        return InteractionResult.SUCCESS;
    }

    // Comparator output: scales with the remaining paper.
    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Always true, so comparators query getAnalogOutputSignal.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Falls back to 0 without a recorder entity. For example, 32 of 64 sheets gives round(7.5)
        // = 8, and 1 sheet rounds to 0 but is raised to 1.
        return level.getBlockEntity(pos) instanceof ChartRecorderBlockEntity recorder ? recorder.comparatorSignal() : 0;
    }

    // Drop the loaded paper when the block is broken; the chart itself is lost.
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // No drop happens when the new state is the same block, or while ShipAssembly.isMoving()
        // is true.
        if (!state.is(newState.getBlock()) && !ShipAssembly.isMoving() && level.getBlockEntity(pos) instanceof ChartRecorderBlockEntity recorder) {
            // Drops at the block centre; paperDrop is empty when no paper is loaded.
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, recorder.paperDrop());
        }
        // Runs in every case and after the drop, so the entity is still readable in the check
        // above.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<ChartRecorderBlockEntity> getBlockEntityClass() {
        return ChartRecorderBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ChartRecorderBlockEntity> getBlockEntityType() {
        // Fetched from the registry supplier on each call.
        return ControlRoom2Registry.CHART_RECORDER_ENTITY.get();
    }
}
