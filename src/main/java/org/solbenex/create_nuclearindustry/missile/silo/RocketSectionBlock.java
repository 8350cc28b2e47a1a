/*
 * Defines a block for one kind of rocket section that keeps its vertical joint states in step with
 * its neighbours and hands player interaction to its RocketSectionEntity. Joints are set from both
 * neighbours on placement and refreshed by updateShape when the block above or below changes.
 * Sneak-use unloads the entity, use with an item inserts it, and empty-hand use shows the
 * description. Real removal drops the contents. Subclasses can override look to derive a state
 * from the entity's contents, which tick applies.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * A rocket section. The {@link #TOP}/{@link #BOTTOM} joint states record whether the neighbour above or
 * below is no section ({@code none}), the same section ({@code same}) or another section ({@code other}).
 */
public class RocketSectionBlock extends BaseEntityBlock {

    public enum Joint implements StringRepresentable {
        NONE, SAME, OTHER;
        /**
         * Locale.ROOT keeps the lowercase names independent of the system locale, so state values
         * stay none, same and other everywhere.
         */
        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    public static final EnumProperty<Joint> TOP = EnumProperty.create("top", Joint.class);
    public static final EnumProperty<Joint> BOTTOM = EnumProperty.create("bottom", Joint.class);

    /**
     * The section kind this block instance stands for; the codec and tooltip both reuse it.
     */
    public final RocketComposition.Section section;

    public RocketSectionBlock(BlockBehaviour.Properties properties, RocketComposition.Section section) {
        super(properties);
        this.section = section;
        // Joints start at NONE; placement and updateShape set the real values.
        registerDefaultState(defaultBlockState()
                .setValue(TOP, Joint.NONE).setValue(BOTTOM, Joint.NONE));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec rebuilds with this instance's section, since the properties-only factory would
        // otherwise lose it.
        return simpleCodec(p -> new RocketSectionBlock(p, section));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TOP, BOTTOM);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Both neighbours are read at placement because updateShape only fires later, when a
        // neighbour changes.
        return joined(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only vertical neighbours matter; horizontal changes return the state unchanged.
        if (direction == Direction.UP) return state.setValue(TOP, joint(neighbour));
        if (direction == Direction.DOWN) return state.setValue(BOTTOM, joint(neighbour));
        return state;
    }

    /** Recomputes both joints from the vertical neighbours. */
    public BlockState joined(BlockState state, BlockGetter level, BlockPos pos) {
        return state.setValue(TOP, joint(level.getBlockState(pos.above())))
                .setValue(BOTTOM, joint(level.getBlockState(pos.below())));
    }

    private Joint joint(BlockState neighbour) {
        // Any section block counts as a section; neighbour.is(this) matches only this same block,
        // so two different section kinds meet as OTHER.
        if (!(neighbour.getBlock() instanceof RocketSectionBlock)) return Joint.NONE;
        return neighbour.is(this) ? Joint.SAME : Joint.OTHER;
    }

    /** Subclass hook for a state reflecting the part's contents; the default keeps the state. */
    public BlockState look(BlockState state, RocketSectionEntity part) {
        return state;
    }

    /** Applies the current look when the block is ticked. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.getBlockEntity(pos) instanceof RocketSectionEntity part) {
            BlockState look = look(state, part);
            // BlockState instances are shared per property combination, so the reference
            // comparison detects a changed look; UPDATE_CLIENTS syncs it to clients without
            // neighbour updates.
            if (look != state) level.setBlock(pos, look, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RocketSectionEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Adds a line keyed by the lowercase section name, e.g.
        // item.create_nuclearindustry.rocket_section.engine.
        tooltip.add(Component.translatable("item.create_nuclearindustry.rocket_section."
                + section.name().toLowerCase(Locale.ROOT)));
    }

    /** Sneaking unloads the part; otherwise the held item is inserted. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand falls through to useWithoutItem.
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client reports success without acting; only the server changes the part.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        // If the guard rejects the player or no section entity is present, default handling
        // continues.
        if (!ServerPayloadGuard.check(player, pos)
                || !(level.getBlockEntity(pos) instanceof RocketSectionEntity part))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (player.isShiftKeyDown()) part.unload(player);
        else part.insert(player, hand);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Client-side and rejected interactions still return SUCCESS, so the use is consumed
        // either way.
        if (!level.isClientSide && ServerPayloadGuard.check(player, pos)
                && level.getBlockEntity(pos) instanceof RocketSectionEntity part) {
            if (player.isShiftKeyDown()) part.unload(player);
            else player.displayClientMessage(part.description(), true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Contents drop only on real removal, not on piston moves, ship assembly or state changes
        // within the same block.
        if (!moving && !ShipAssembly.isMoving() && !state.is(next.getBlock())
                && level.getBlockEntity(pos) instanceof RocketSectionEntity part) part.dropContents();
        // The drop runs before super.onRemove because, for a block-entity block, that call removes
        // the entity once the block changes.
        super.onRemove(state, level, pos, next, moving);
    }
}
