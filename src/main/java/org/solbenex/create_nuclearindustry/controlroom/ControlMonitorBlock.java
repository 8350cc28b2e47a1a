/*
 * A horizontally facing monitor block whose block entity groups neighbouring monitors into one
 * screen with an origin entity. On the server, a neighbour change asks the block entity to rebuild
 * that grouping. Clicks and comparator reads all go to the origin, found through the clicked
 * block's own entity. An item click checks for a linker first; a wrench without shift then opens
 * the monitor menu, and an empty-hand click advances the origin's page.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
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

import org.solbenex.create_nuclearindustry.AllNuclearEntities;

/**
 * The control monitor. Monitors facing the same way join into one screen (see
 * {@link ControlMonitorBlockEntity}); a new monitor works its screen out once it has a level, and
 * every neighbour change asks for the screen to be worked out again.
 *
 * <p>A wrench opens the screen's configuration, a bare-hand click turns the page, and a comparator
 * reads the screen's main series.</p>
 */
public class ControlMonitorBlock extends HorizontalDirectionalBlock implements IBE<ControlMonitorBlockEntity> {

    /**
     * simpleCodec rebuilds the block from its properties alone, so the single-argument constructor
     * has to remain.
     */
    public static final MapCodec<ControlMonitorBlock> CODEC = simpleCodec(ControlMonitorBlock::new);

    public ControlMonitorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default; getStateForPlacement always sets FACING from the placer.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This line is what adds the inherited FACING to this block's states; without it, setValue
        // on FACING would throw.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The screen faces whoever placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    // ── the screen cluster ───────────────────────────────────────────────

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
                                   BlockPos neighborPos, boolean moved) {
        super.neighborChanged(state, level, pos, neighbor, neighborPos, moved);
        // A monitor beside this one may have come or gone, so the screen is worked out again.
        if (!level.isClientSide)
            withBlockEntityDo(level, pos, ControlMonitorBlockEntity::requestClusterUpdate);
    }

    // ── interaction ──────────────────────────────────────────────────────

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // linkerFirst inspects the held stack; only a SKIP result is acted on, and any other
        // result lets the wrench check and the default handling below run.
        ItemInteractionResult linker = ControlRoomBlocks.linkerFirst(stack);
        // A linker takes precedence over every other interaction on this block.
        if (linker == ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION)
            return linker;

        // A shift-click with a wrench falls through to default handling and does not open the
        // config.
        if (stack.is(ControlRoomBlocks.WRENCHES) && !player.isShiftKeyDown()) {
            // Any member opens the wall's config: the block entity forwards it to the origin.
            if (player instanceof ServerPlayer serverPlayer)
                DeviceMenu.open(serverPlayer, ControlRoom2Registry.MONITOR_MENU, pos, 0, state.getBlock().getName());
            // Success on both sides even though only the server opens the menu, so the client
            // shows the click and no further handling runs.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other item, including a wrench held while sneaking, falls back to the default block
        // interaction, which calls useWithoutItem below.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** A bare-hand click turns the screen to its next page. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // A monitor without its block entity passes the click on and does nothing.
        if (!(level.getBlockEntity(pos) instanceof ControlMonitorBlockEntity monitor))
            return InteractionResult.PASS;
        // Only the server turns the page; the client learns it from the next sync.
        if (!level.isClientSide)
            monitor.origin().ifPresent(ControlMonitorBlockEntity::nextPage);
        // Success even when no origin is present, so the click is used up either way.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    // ── comparator ───────────────────────────────────────────────────────

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    /** Any block of the wall reads the origin's series A, scaled to 0..15. */
    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Two lookups: first this block's entity, then its origin; a missing entity and an absent
        // origin both read 0.
        return level.getBlockEntity(pos) instanceof ControlMonitorBlockEntity monitor
                ? monitor.origin().map(o -> o.getReading().comparatorSignal()).orElse(0) : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // IBE.onRemove drops this block entity; the adjacent monitors learn of the gap through
        // their own neighborChanged, which requests a new grouping.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<ControlMonitorBlockEntity> getBlockEntityClass() {
        return ControlMonitorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ControlMonitorBlockEntity> getBlockEntityType() {
        return AllNuclearEntities.CONTROL_MONITOR.get();
    }
}
