/*
 * A face-mounted transceiver whose block state holds where it points, whether it receives, and
 * whether it is powered, while its block entity holds the code and the signal. As a transmitter,
 * every neighbour change on the server reads the strongest signal around it and passes it to the
 * block entity's transmit. As a receiver, getSignal reports the block entity's receivedSignal on
 * every side and strongly powers only the supporting block. When a receiver is removed, that
 * block's neighbours are updated. A sneak-click toggles the mode on the server, and a plain click
 * opens the code screen on the client.
 */
package org.solbenex.create_nuclearindustry.controlroom.link;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.controlroom.link.client.AdvancedLinkScreen;

/**
 * The Advanced Redstone Link: a flat transceiver sitting on the face of a
 * block, like Create's redstone link, tuned by a four-character code.
 *
 * <p>A click opens the code box; a sneak-click with an empty hand swaps
 * transmitting and receiving. A transmitter sends the strongest signal
 * around it; a receiver puts out what it hears on every side, and strongly
 * into the block it sits on.</p>
 */
public class AdvancedRedstoneLinkBlock extends DirectionalBlock implements IBE<AdvancedRedstoneLinkBlockEntity> {

    /**
     * Built by simpleCodec from the properties constructor; codec() returns it.
     */
    public static final MapCodec<AdvancedRedstoneLinkBlock> CODEC = simpleCodec(AdvancedRedstoneLinkBlock::new);

    /** The side the link points to; the block it sits on is behind it. */
    public static final DirectionProperty FACING = DirectionalBlock.FACING;
    /** Listening on its code instead of sending on it. */
    public static final BooleanProperty RECEIVER = BooleanProperty.create("receiver");
    /** Sending or hearing a signal above zero. */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    /** A plate three pixels thick against the block the link sits on, per facing. */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        // Each box is a 12 by 12 plate, 3 pixels deep, against the supporting block. For example,
        // UP sits on the floor at y 0 to 3, and NORTH rests against the block to the south at z 13
        // to 16.
        SHAPES.put(Direction.UP, box(2, 0, 2, 14, 3, 14));
        SHAPES.put(Direction.DOWN, box(2, 13, 2, 14, 16, 14));
        SHAPES.put(Direction.NORTH, box(2, 2, 13, 14, 14, 16));
        SHAPES.put(Direction.SOUTH, box(2, 2, 0, 14, 14, 3));
        SHAPES.put(Direction.WEST, box(13, 2, 2, 16, 14, 14));
        SHAPES.put(Direction.EAST, box(0, 2, 2, 3, 14, 14));
    }

    public AdvancedRedstoneLinkBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is a transmitter, unpowered and pointing up; getStateForPlacement always
        // replaces the facing.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.UP)
                .setValue(RECEIVER, false)
                .setValue(POWERED, false));
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here before the constructor can set them on the
        // default state.
        builder.add(FACING, RECEIVER, POWERED);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation only turns horizontal directions, so links facing up or down keep their facing.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The link points away from the face it was put on.
        BlockState state = defaultBlockState().setValue(FACING, context.getClickedFace());
        // A null state makes the game refuse the placement, so a link is never placed without
        // support.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    /** Needs a block behind it to sit on; air, plants and the like hold nothing. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos support = pos.relative(state.getValue(FACING).getOpposite());
        // Any block that cannot be replaced counts as support, even one without a full face,
        // unlike the wall panel's sturdy-face check.
        return !level.getBlockState(support).canBeReplaced();
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only losing the block behind drops the link.
        if (direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos))
            return Blocks.AIR.defaultBlockState();
        // Changes on other sides leave the state alone; transmitters pick up input changes through
        // neighborChanged.
        return state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    // ── interaction ────────────────────────────────────────────────

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Whatever ControlRoomBlocks.linkerFirst returns decides whether the click goes on to
        // useWithoutItem.
        return ControlRoomBlocks.linkerFirst(stack);
    }

    /** A click opens the code box; a sneak-click swaps transmitting and receiving. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Without its block entity the link does nothing with the click and lets it pass.
        if (!(level.getBlockEntity(pos) instanceof AdvancedRedstoneLinkBlockEntity link))
            return InteractionResult.PASS;
        if (player.isShiftKeyDown()) {
            // The mode lives in the block state, so only the server switches it.
            if (!level.isClientSide)
                link.toggleMode();
            // sidedSuccess answers SUCCESS on the client, so the hand swings, and CONSUME on the
            // server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // The screen class is client-only, so it is only touched when running on a physical
        // client.
        if (level.isClientSide && FMLEnvironment.dist.isClient())
            AdvancedLinkScreen.open(pos, link.getCode());
        // On a dedicated server, or on the server side of a single-player game, this only consumes
        // the click.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    // ── redstone ───────────────────────────────────────────────────

    /** The strongest redstone signal reaching the link from any side. */
    public static int powerAround(Level level, BlockPos pos) {
        // This takes the highest signal the six neighbours send into the link, from 0 to 15.
        return level.getBestNeighborSignal(pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
                                   BlockPos neighborPos, boolean moved) {
        // The base handling runs first. After it, only server-side transmitters forward their
        // input.
        super.neighborChanged(state, level, pos, neighbor, neighborPos, moved);
        // Only a transmitter listens to its surroundings.
        if (level.isClientSide || state.getValue(RECEIVER))
            return;
        // This runs on every neighbour update, even when the input has not changed.
        // withBlockEntityDo does nothing if the block entity is missing.
        withBlockEntityDo(level, pos, link -> link.transmit(powerAround(level, pos)));
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Transmitters return false, so redstone never asks them for output and their own input
        // cannot be echoed back.
        return state.getValue(RECEIVER);
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        // The side is not used, so a receiver sends the same level in all six directions.
        if (!state.getValue(RECEIVER))
            return 0;
        // The instanceof check also covers a missing block entity, which then counts as 0.
        return level.getBlockEntity(pos) instanceof AdvancedRedstoneLinkBlockEntity link ? link.receivedSignal() : 0;
    }

    /** Strong power goes only into the block the link sits on. */
    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        // The side is the direction from the asking block toward the link, so it equals FACING
        // only when asked from behind. For example, a floor link facing UP is asked by the block
        // below with UP.
        return side == state.getValue(FACING) ? getSignal(state, level, pos, side) : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The block entity is dropped first. The extra update only runs when the block really
        // changes, not when the mode toggle swaps state values, and only for receivers. It reaches
        // the supporting block's neighbours, which could otherwise keep stale strong power.
        IBE.onRemove(state, level, pos, newState);
        // A receiver's block tells its own neighbours that the strong power the link gave it is gone.
        if (!state.is(newState.getBlock()) && state.getValue(RECEIVER))
            level.updateNeighborsAt(pos.relative(state.getValue(FACING).getOpposite()), this);
    }

    @Override
    public Class<AdvancedRedstoneLinkBlockEntity> getBlockEntityClass() {
        return AdvancedRedstoneLinkBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AdvancedRedstoneLinkBlockEntity> getBlockEntityType() {
        // The registry supplier is resolved when this is called, after registration.
        return ControlRoom2Registry.ADVANCED_LINK_ENTITY.get();
    }
}
