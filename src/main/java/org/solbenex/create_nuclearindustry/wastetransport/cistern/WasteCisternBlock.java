package org.solbenex.create_nuclearindustry.wastetransport.cistern;

import com.simibubi.create.content.fluids.tank.FluidTankBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportRegistry;
import org.solbenex.create_nuclearindustry.wastetransport.breach.BreachEffects;

/**
 * The cistern block: a {@link FluidTankBlock} without windows that ignores the wrench and
 * spills its lost share of waste when broken.
 */
public class WasteCisternBlock extends FluidTankBlock {

    public WasteCisternBlock(BlockBehaviour.Properties properties) {
        // The false turns off the tank's window variant.
        super(properties, false);
    }

    @Override
    public BlockEntityType<? extends FluidTankBlockEntity> getBlockEntityType() {
        return WasteTransportRegistry.CISTERN_ENTITY.get();
    }

    /** Ignores the wrench. */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Breaking one block of the group spills only the share of fluid that no longer fits
        // once this block's capacity is gone; moves and ship assembly spill nothing.
        if (!isMoving && !ShipAssembly.isMoving() && state.getBlock() != newState.getBlock()
                && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof WasteCisternBlockEntity cistern) {
            spillLostShare(serverLevel, pos, cistern);
            // What is left of the group re-forms without this block and keeps its breach.
            cistern.handBreachToMembers();
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    /**
     * Each removed block takes one block's capacity from the group, so only fluid above the
     * remaining capacity spills.
     */
    private static void spillLostShare(ServerLevel level, BlockPos pos, WasteCisternBlockEntity cistern) {
        WasteCisternBlockEntity controller = cistern.controllerCistern();
        if (controller == null) {
            return;
        }
        // An empty group has no share to spill, and the zero check also keeps the later division
        // safe.
        int amount = controller.getTankInventory().getFluidAmount();
        if (amount <= 0) {
            return;
        }
        // A group of 4 blocks with multiplier 8000 keeps 24000 after the loss; holding 30000 loses
        // 6000.
        int remainingCapacity = (controller.getTotalTankSize() - 1) * FluidTankBlockEntity.getCapacityMultiplier();
        int lost = Math.max(0, amount - remainingCapacity);
        if (lost > 0) {
            // Activity spills in proportion to the lost fluid: 6000 of 30000 spills a fifth of the
            // group's activity.
            BreachEffects.spill(level, pos, controller.bareActivity() * lost / amount);
        }
    }
}
