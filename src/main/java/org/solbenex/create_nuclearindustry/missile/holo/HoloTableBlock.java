/*
 * One block class serves the loose single and all nine cells of a formed table, told apart by the
 * PART state property. Server-side placement asks HoloTable to form a 3x3 of loose tables, and
 * removing a formed part unforms the rest around its centre. Only the CENTER state gets a block
 * entity and a server ticker; link tools and empty-hand clicks on any part are redirected to the
 * centre, where HoloTableBlockEntity.click decides whether to open the menu, change zoom or report
 * a designation.
 */
package org.solbenex.create_nuclearindustry.missile.holo;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomLinkerItem;
import org.solbenex.create_nuclearindustry.missile.link.TacticalLinkerItem;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * One part of the holo table. Only the centre carries the BlockEntity and
 * GUI; the eight ring parts only know their offset. Placing a block forms
 * the multiblock automatically, breaking any part dis-forms all of them.
 */
public class HoloTableBlock extends BaseEntityBlock {

    /**
     * SINGLE marks a loose table; every other value names a cell, whose part() index HoloGrid
     * turns into an offset from the centre.
     */
    public static final EnumProperty<HoloPart> PART = EnumProperty.create("part", HoloPart.class);
    /**
     * Returned by codec(), which BaseEntityBlock requires.
     */
    public static final MapCodec<HoloTableBlock> CODEC = simpleCodec(HoloTableBlock::new);

    /** Body up to 13.6 px, with rims up to 14.6 px along the outer edges of
     * the table (all four edges on a loose single). */
    private static final VoxelShape BODY = box(0, 0, 0, 16, 13.6, 16);
    /**
     * Each rim is a 2 px strip, 1 px taller than the body, hugging one edge of the block.
     */
    private static final VoxelShape RIM_N = box(0, 0, 0, 16, 14.6, 2);
    private static final VoxelShape RIM_S = box(0, 0, 14, 16, 14.6, 16);
    private static final VoxelShape RIM_W = box(0, 0, 0, 2, 14.6, 16);
    private static final VoxelShape RIM_E = box(14, 0, 0, 16, 14.6, 16);

    /**
     * Shapes are precomputed once per part, so getShape is a plain map lookup.
     */
    private static final Map<HoloPart, VoxelShape> SHAPES = new EnumMap<>(HoloPart.class);

    static {
        // Rims follow the constant's name: a leading N adds the north rim, a trailing W the west
        // rim, a leading S the south and a trailing E the east. CENTER starts with C and ends with
        // R, so it keeps the bare body.
        for (HoloPart part : HoloPart.values()) {
            String n = part.name();
            boolean single = part == HoloPart.SINGLE;
            VoxelShape shape = BODY;
            if (single || n.startsWith("N")) shape = Shapes.or(shape, RIM_N);
            if (single || (n.startsWith("S") && part != HoloPart.SINGLE)) shape = Shapes.or(shape, RIM_S);
            if (single || n.endsWith("W")) shape = Shapes.or(shape, RIM_W);
            if (single || (n.endsWith("E") && part != HoloPart.SINGLE)) shape = Shapes.or(shape, RIM_E);
            SHAPES.put(part, shape);
        }
    }

    public HoloTableBlock(Properties properties) {
        super(properties);
        // A newly placed block starts loose and only becomes a cell once tryForm succeeds.
        registerDefaultState(defaultBlockState().setValue(PART, HoloPart.SINGLE));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PART);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // A piece names its cell by its offset from the centre, which turns with the table; a loose piece's part -1
        // lies off the grid whichever way it turns, so it stays loose.
        Direction east = rotation.rotate(Direction.EAST), south = rotation.rotate(Direction.SOUTH);
        // Example with CLOCKWISE_90: east turns to south (0,1) and south to west (-1,0), so new x
        // = -dz and new z = dx; the cell east of the centre (1,0) becomes the one south of it
        // (0,1).
        int part = state.getValue(PART).part(), dx = HoloGrid.dx(part), dz = HoloGrid.dz(part);
        return state.setValue(PART, HoloPart.of(HoloGrid.of(east.getStepX() * dx + south.getStepX() * dz,
                east.getStepZ() * dx + south.getStepZ() * dz)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(PART));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Ring cells have no block entity, which is why every interaction is resolved to the
        // centre position first.
        return state.getValue(PART) == HoloPart.CENTER ? new HoloTableBlockEntity(pos, state) : null;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Ticks only on the server and only for the table's own entity type.
        return type == HoloRegistry.ENTITY.get() && !level.isClientSide
                ? (l, p, s, be) -> ((HoloTableBlockEntity) be).serverTick() : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // tryForm may rewrite the placed block and eight neighbours into cells, so it runs
        // server-side only; the client receives the new states.
        if (!level.isClientSide) {
            HoloTable.tryForm(level, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        super.onRemove(state, level, pos, newState, moving);
        // The block check skips PART-only changes, such as those made by form and unform
        // themselves; without it, unform's own state changes would re-enter this method.
        if (!level.isClientSide && !state.is(newState.getBlock())) {
            // A loose single has no centre, so there is nothing to unform.
            BlockPos centre = HoloTable.centre(pos, state);
            if (centre != null) {
                // The removed position now holds another block, so unform leaves it alone and
                // resets only the parts still matching their cell.
                HoloTable.unform(level, centre);
            }
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Link tools used on any part of an intact table act on the centre.
        BlockPos centre = HoloTable.centre(pos, state);
        boolean linkTool = stack.getItem() instanceof ControlRoomLinkerItem
                || stack.getItem() instanceof TacticalLinkerItem;
        // All nine cells must still match; a half-broken table passes the tool on to the default
        // interaction.
        if (linkTool && centre != null && HoloTable.intact(level, centre)) {
            // The hit is moved to the centre position, so the linker's useOn sees the block that
            // owns the block entity.
            stack.useOn(new UseOnContext(level, player, hand, stack,
                    hit.withPosition(centre)));
            // Reports success on the client and a consumed action on the server.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other item falls through to useWithoutItem.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        BlockPos centre = HoloTable.centre(pos, state);
        // Loose singles do nothing when clicked.
        if (centre == null) return InteractionResult.PASS;

        // The click reaches the block entity only on the server, only for a ServerPlayer who
        // passes ServerPayloadGuard.check for the centre, and only if the centre holds the table's
        // block entity.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && ServerPayloadGuard.check(player, centre)
                && level.getBlockEntity(centre) instanceof HoloTableBlockEntity table) {
            // The block entity receives the exact hit point, the eye position, the look vector at
            // partial tick 1 and whether the player is sneaking, and from these decides what the
            // click was.
            HoloTableBlockEntity.Click result = table.click(serverPlayer, hit.getLocation(),
                    player.getEyePosition(), player.getViewVector(1.0f), player.isShiftKeyDown());
            String key = "holo_table.create_nuclearindustry.";
            switch (result) {
                case OPEN -> {
                    // The guard is checked again before opening; syncTo runs before openMenu, so
                    // the table state is sent before the screen appears.
                    if (ServerPayloadGuard.check(player, centre)) {
                        table.syncTo(serverPlayer);
                        // The buffer writer sends the centre, which HoloTableMenu.fromNetwork
                        // reads back on the client.
                        player.openMenu(new SimpleMenuProvider(
                                (id, inv, p2) -> new HoloTableMenu(id, inv, centre),
                                Component.translatable("block.create_nuclearindustry.holo_table")),
                                buf -> buf.writeBlockPos(centre));
                    }
                }
                // Zoom 0 means automatic; any other value shows entry zoom-1 of HoloView.VIEWS
                // divided by 1024.
                case ZOOM -> player.displayClientMessage(table.zoom() == 0
                        ? Component.translatable(key + "zoom.auto") : Component.translatable(key + "zoom",
                        HoloView.VIEWS[table.zoom() - 1] / 1024), true);
                case TOO_FAR -> player.displayClientMessage(
                        Component.translatable(key + "designate.too_far").withStyle(ChatFormatting.RED), true);
                case MARKED, CONFIRMED, REFUSED -> {
                    // Message built from the block entity's last designation.
                    HoloTableBlockEntity.Designation status = table.lastDesignation();
                    // With no stored designation the click shows no message.
                    if (status == null) break;
                    boolean ok = status == HoloTableBlockEntity.Designation.OK;
                    int tx = table.lastX();
                    int tz = table.lastZ();
                    // MARKED with status OK gives "marked", CONFIRMED always gives "designate.ok",
                    // and anything else uses the lower-cased status name, e.g. status OK gives
                    // "designate.ok"; the colour depends only on whether the status is OK.
                    Component text = result == HoloTableBlockEntity.Click.MARKED && ok
                            ? Component.translatable(key + "marked", tx, tz)
                            : result == HoloTableBlockEntity.Click.CONFIRMED
                            ? Component.translatable(key + "designate.ok", tx, tz)
                            : Component.translatable(
                            key + "designate." + status.name().toLowerCase(Locale.ROOT), tx, tz);
                    player.displayClientMessage(text.copy()
                            .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.RED), true);
                }
            }
            // Any other click result still counts as handled on the server, with no message.
            return InteractionResult.SUCCESS;
        }
        // Reached on the client and whenever a server-side condition above fails.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
