/*
 * Block side of a multiblock cask. Each block carries a horizontal axis and a block entity, and
 * Create's ConnectivityHandler joins neighbours into one cask and splits it again. Placement picks
 * the axis and onPlace asks the block entity to update connectivity. onRemove drops the removed
 * block's share, splits the cask and only then removes the block entity. The comparator reads how
 * full the whole cask's item handler is.
 */
package org.solbenex.create_nuclearindustry.wastetransport.cask;

import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.item.ItemHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportRegistry;

/**
 * The shielded waste cask block. Like an item vault it lies along a horizontal axis, and casks of
 * the same axis placed side by side join into one cask (up to three wide and three times as long
 * as wide). Breaking a block splits the cask and drops that block's own contents.
 */
public class WasteCaskBlock extends Block implements IBE<WasteCaskBlockEntity> {
    /**
     * The cask's lengthwise axis, X or Z only.
     */
    public static final EnumProperty<Direction.Axis> HORIZONTAL_AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    public WasteCaskBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Z is only the default; getStateForPlacement always sets the axis.
        registerDefaultState(defaultBlockState().setValue(HORIZONTAL_AXIS, Direction.Axis.Z));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HORIZONTAL_AXIS);
        // The axis is added before the parent's properties; Block itself adds none.
        super.createBlockStateDefinition(builder);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placed against another cask it follows that cask's axis, unless the player sneaks;
        // otherwise it runs the way the player faces.
        if (context.getPlayer() == null || !context.getPlayer().isShiftKeyDown()) {
            // The block that was clicked: the placement position stepped back against the clicked
            // face.
            BlockState placedOn = context.getLevel()
                    .getBlockState(context.getClickedPos().relative(context.getClickedFace().getOpposite()));
            Direction.Axis preferred = getCaskAxis(placedOn);
            if (preferred != null) {
                return defaultBlockState().setValue(HORIZONTAL_AXIS, preferred);
            }
        }
        // Fallback: the axis the player looks along, so a player facing east places an X cask.
        return defaultBlockState().setValue(HORIZONTAL_AXIS, context.getHorizontalDirection().getAxis());
    }

    /** The axis a cask block lies along, or null for any other block. */
    @Nullable
    public static Direction.Axis getCaskAxis(BlockState state) {
        // Any other block gives null, which placement and the connected textures read as no cask.
        return state.getBlock() instanceof WasteCaskBlock ? state.getValue(HORIZONTAL_AXIS) : null;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        // Skips state changes within the same block and blocks that are being moved, so only a
        // fresh placement starts joining.
        if (oldState.getBlock() == state.getBlock() || isMoving) {
            return;
        }
        // Joins the casks next to it on its next tick.
        withBlockEntityDo(level, pos, WasteCaskBlockEntity::updateConnectivity);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Nothing to do when the block had no block entity, or when it stays the same block with a
        // block entity, as on a change of state.
        if (!state.hasBlockEntity() || state.getBlock() == newState.getBlock() && newState.hasBlockEntity()) {
            return;
        }
        if (!(level.getBlockEntity(pos) instanceof WasteCaskBlockEntity cask)) {
            return;
        }
        // Moves and ship assembly carry the contents along; a broken block drops its own share.
        if (!isMoving && !ShipAssembly.isMoving() && !level.isClientSide) {
            // getInventoryOfBlock gives only this block's part of the cask's inventory, so
            // breaking one block of a large cask drops that part alone.
            ItemHelper.dropContents(level, pos, cask.getInventoryOfBlock());
        }
        // What is left of the cask re-forms without this block; split while this block entity is
        // still there, so the parts take its breach along if it was the controller.
        ConnectivityHandler.splitMulti(cask);
        // Removed by hand after the split, because the split needs the block entity still in
        // place.
        level.removeBlockEntity(pos);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        WasteCaskBlockEntity cask = getBlockEntity(level, pos);
        if (cask == null) {
            return 0;
        }
        // Filled share of the whole cask, as for a vault.
        var handler = cask.itemHandler();
        // A cask with no handler or no slots reads 0, which also keeps the division below from
        // dividing by zero.
        if (handler == null || handler.getSlots() == 0) {
            return 0;
        }
        float filled = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                // Each slot counts its fill against the smaller of its slot limit and the stack's
                // own maximum: 32 of a 64-stack counts 0.5.
                filled += stack.getCount() / (float) Math.min(handler.getSlotLimit(slot), stack.getMaxStackSize());
            }
        }
        // The average over all slots: four slots with one of them half full gives 0.125.
        filled /= handler.getSlots();
        // Any content gives at least 1 and a full cask gives 15; 0.125 gives 1 + (int) 1.75 = 2.
        return filled <= 0 ? 0 : 1 + (int) (filled * 14);
    }

    @Override
    public Class<WasteCaskBlockEntity> getBlockEntityClass() {
        return WasteCaskBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends WasteCaskBlockEntity> getBlockEntityType() {
        // The registered type is read from WasteTransportRegistry at call time, after the registry
        // has filled it.
        return WasteTransportRegistry.CASK_ENTITY.get();
    }
}
