package org.solbenex.create_nuclearindustry.controlroom.annunciator;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.controlroom.DeviceMenu;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleSurfaceBlock;

/**
 * The alarm annunciator panel: a thin lamp board mounted on the side of a block
 * with a sturdy face behind it. Panels placed next to each other with the same
 * facing form one board, linked through the LEFT/RIGHT/UP/DOWN properties.
 *
 * <p>A wrench-click opens the config of the clicked window. Bare-hand clicking a
 * button operates the panel; clicking a window describes it.
 *
 * <p>The facing side emits full signal while the panel's output is on, and a
 * comparator reads the panel's own signal — see {@link AnnunciatorPanelBlockEntity}.
 */
public class AnnunciatorPanelBlock extends HorizontalDirectionalBlock implements IBE<AnnunciatorPanelBlockEntity> {

    public static final MapCodec<AnnunciatorPanelBlock> CODEC = simpleCodec(AnnunciatorPanelBlock::new);

    /** Whether the panel depends on its backing block; set on every placed panel. */
    public static final BooleanProperty MOUNTED = BooleanProperty.create("mounted");
    /** Same-facing panel one step to the viewer's left / right. */
    public static final BooleanProperty LEFT = BooleanProperty.create("left");
    public static final BooleanProperty RIGHT = BooleanProperty.create("right");
    /** Same-facing panel one step up / down — extra rows of the board. */
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");

    /** Depth of the board face in block pixels. */
    public static final float FACE_DEPTH = 13;

    /**
     * Native shape: a slab 3 px deep at the z 13..16 edge, with the back against the support. It
     * is rotated per facing below.
     */
    private static final VoxelShape NATIVE = box(0, 0, 13, 16, 16, 16);

    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // Rotation is in quarter turns. For example, toYRot of 90 plus 180 gives 270, which is
            // three clockwise turns.
            int yaw = ((int) facing.toYRot() + 180) % 360;
            SHAPES.put(facing, ModuleSurfaceBlock.rotateClockwise(NATIVE, yaw / 90));
        }
    }

    public AnnunciatorPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(MOUNTED, false)
            .setValue(LEFT, false)
            .setValue(RIGHT, false)
            .setValue(UP, false)
            .setValue(DOWN, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MOUNTED, LEFT, RIGHT, UP, DOWN);
    }

    // Surface-mounted like a torch: a floating panel is refused at placement.
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockPos support = pos.relative(facing.getOpposite());
        // The support is the block behind the panel, and its face toward the panel must be sturdy.
        return level.getBlockState(support).isFaceSturdy(level, support, facing);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Nearest horizontal looking direction whose backing block can support the panel.
        for (Direction looking : context.getNearestLookingDirections()) {
            if (!looking.getAxis().isHorizontal())
                continue;
            BlockState state = defaultBlockState()
                .setValue(FACING, looking.getOpposite())
                .setValue(MOUNTED, true);
            // If no horizontal look direction yields a supported position, placement returns null
            // and is refused.
            if (state.canSurvive(context.getLevel(), context.getClickedPos()))
                return connect(state, context.getLevel(), context.getClickedPos());
        }
        return null;
    }

    /** Links the four way-booleans to same-facing panels in the world. */
    public static BlockState connect(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        return state
            .setValue(LEFT, joins(state, level, pos.relative(facing.getClockWise())))
            .setValue(RIGHT, joins(state, level, pos.relative(facing.getCounterClockWise())))
            .setValue(UP, joins(state, level, pos.above()))
            .setValue(DOWN, joins(state, level, pos.below()));
    }

    private static boolean joins(BlockState state, BlockGetter level, BlockPos neighbor) {
        BlockState other = level.getBlockState(neighbor);
        // Both facing and block must match. A panel turned another way does not join the board,
        // even when it is adjacent.
        return other.getBlock() == state.getBlock() && other.getValue(FACING) == state.getValue(FACING);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change on the backing side can detach the panel. Other neighbour changes just
        // relink the way-booleans.
        if (direction == state.getValue(FACING).getOpposite()
            && state.getValue(MOUNTED) && !state.canSurvive(level, pos))
            return Blocks.AIR.defaultBlockState();
        return connect(state, level, pos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    /** The face pixel under the hit position, or {@code null}. */
    public static float @Nullable [] pixel(BlockState state, BlockPos pos, Vec3 hit) {
        return ControlRoomBlocks.facePixel(state.getValue(FACING), pos, hit, FACE_DEPTH);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        ItemInteractionResult linker = ControlRoomBlocks.linkerFirst(stack);
        // A linker item takes precedence over every other interaction on this block.
        if (linker == ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION)
            return linker;

        // A shift-click with a wrench falls through to default handling and does not open the
        // config.
        if (stack.is(ControlRoomBlocks.WRENCHES) && !player.isShiftKeyDown()) {
            // A wrench on a window opens that window's config; anywhere else opens window 0.
            if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof AnnunciatorPanelBlockEntity panel) {
                var hit = panel.hitAt(pixel(state, pos, hitResult.getLocation()));
                int window = hit.kind() == AnnunciatorBoardLayout.HitKind.WINDOW ? hit.index() : 0;
                DeviceMenu.open(serverPlayer, ControlRoom2Registry.ANNUNCIATOR_MENU, pos, window,
                    state.getBlock().getName());
            }
            // Returned on both sides so the client swings the hand, while only the server opens
            // the menu.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Bare-hand clicks: the buttons operate the panel, clicking a window
     *  describes it to the player. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof AnnunciatorPanelBlockEntity panel))
            return InteractionResult.PASS;
        var hit = panel.hitAt(pixel(state, pos, hitResult.getLocation()));
        // Clicks on a nameplate or empty face pass on, so other handlers still get them.
        if (hit.kind() != AnnunciatorBoardLayout.HitKind.BUTTON
            && hit.kind() != AnnunciatorBoardLayout.HitKind.WINDOW)
            return InteractionResult.PASS;
        // The client reports success without acting, which leaves state changes and messages to
        // the server.
        if (level.isClientSide)
            return InteractionResult.SUCCESS;
        if (hit.kind() == AnnunciatorBoardLayout.HitKind.BUTTON) {
            boolean acted = panel.press(hit.button());
            level.playSound(null, pos, SoundEvents.STONE_BUTTON_CLICK_ON, SoundSource.BLOCKS,
                0.5f, acted ? 1.2f : 0.8f);
        } else {
            player.displayClientMessage(describe(panel, hit.index()), true);
        }
        return InteractionResult.SUCCESS;
    }

    /** What a window currently says about itself — number, metric, setting, state. */
    private static net.minecraft.network.chat.Component describe(AnnunciatorPanelBlockEntity panel, int index) {
        String key = "create_nuclearindustry.annunciator.";
        var window = panel.window(index);
        // An unlinked window reports only its 1-based number.
        if (window.target() == null)
            return net.minecraft.network.chat.Component.translatable(key + "unlinked", index + 1)
                .withStyle(net.minecraft.ChatFormatting.YELLOW);
        var state = panel.logic().state(index);
        return net.minecraft.network.chat.Component.translatable(key + "describe", index + 1,
                net.minecraft.network.chat.Component.translatable(window.metric().getTranslationKey()),
                window.metric().format(window.setting()),
                net.minecraft.network.chat.Component.translatable(key + "state."
                    + state.name().toLowerCase(java.util.Locale.ROOT)))
            .withStyle(state == AnnunciatorLogic.State.NORMAL
                ? net.minecraft.ChatFormatting.GRAY : net.minecraft.ChatFormatting.RED);
    }

    // ── Redstone ──────────────────────────────────────────────────────────

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
                                   BlockPos neighborPos, boolean moved) {
        super.neighborChanged(state, level, pos, neighbor, neighborPos, moved);
        if (!level.isClientSide)
            withBlockEntityDo(level, pos, panel -> {
                // Every neighbour change asks for a cluster refresh, because an adjacent panel may
                // have joined or left the board.
                panel.requestClusterUpdate();
                panel.redstoneChanged();
            });
    }

    // Only a real placement refreshes the board cluster, not a state change of this same block.
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only the placement of a new block refreshes the cluster. A state change of the same
        // panel, such as relinking its way-booleans, does not.
        if (!level.isClientSide && oldState.getBlock() != state.getBlock())
            withBlockEntityDo(level, pos, AnnunciatorPanelBlockEntity::requestClusterUpdate);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    private static int panelSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        // Only the facing side emits a signal.
        if (side != state.getValue(FACING))
            return 0;
        // A full 15 while the output is on, otherwise 0. Strong and weak signals are the same.
        return level.getBlockEntity(pos) instanceof AnnunciatorPanelBlockEntity panel
            && panel.outputOn() ? 15 : 0;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        return panelSignal(state, level, pos, side);
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        return panelSignal(state, level, pos, side);
    }

    /** The comparator reads the panel's own comparator signal. */
    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof AnnunciatorPanelBlockEntity panel
            ? panel.comparatorSignal() : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Delegated to Create's IBE helper so the block entity is removed together with the block.
        IBE.onRemove(state, level, pos, newState);
        // The wall tells its own neighbours that the strong power the panel gave it is gone.
        if (!state.is(newState.getBlock())) level.updateNeighborsAt(pos.relative(state.getValue(FACING).getOpposite()), this);
    }

    @Override
    public Class<AnnunciatorPanelBlockEntity> getBlockEntityClass() {
        return AnnunciatorPanelBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AnnunciatorPanelBlockEntity> getBlockEntityType() {
        return ControlRoom2Registry.ANNUNCIATOR_ENTITY.get();
    }
}
