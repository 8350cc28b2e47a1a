package org.solbenex.create_nuclearindustry.coolingtower.blockentity;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.Config;

/**
 * An axial induced-draught fan on the kinetic network. Its entire effect on the system is {@link #boostContribution()},
 * which the parent tower sums to scale its passive capacity — the kinetic stress the fan takes is handled entirely by
 * Create's normal stress system (via the load in {@link #calculateStressApplied()}), like any other machine.
 */
public class CoolingTowerFanBlockEntity extends KineticBlockEntity {
    /** Below this speed the fan isn't really turning and contributes nothing. */
    public static final float MIN_SPEED = 16.0F;
    /** At this speed the fan has reached its full rated draught bonus. */
    public static final float RATED_SPEED = 256.0F;

    public CoolingTowerFanBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.COOLING_TOWER_FAN.get(), pos, state);
    }

    /**
     * How much this fan adds to the tower's passive capacity, as a 0.0 - 1.0 fraction of
     * {@link org.solbenex.create_nuclearindustry.Config#coolingTowerFanBoost}. Zero when the fan isn't turning, or is
     * over-stressed (a stopped fan stops drawing air, so the tower loses its boost).
     */
    public double boostContribution() {
        // Either spin direction counts the same.
        float speed = Math.abs(getSpeed());
        // Below MIN_SPEED, or when the network is over-stressed, the fan adds nothing.
        if (speed < MIN_SPEED || isOverStressed()) {
            return 0.0D;
        }
        // Linear up to RATED_SPEED. For example, 16 gives 0.0625, 128 gives 0.5, and 256 or more
        // gives 1.
        return Math.min(1.0D, speed / RATED_SPEED);
    }

    @Override
    public float calculateStressApplied() {
        // A fixed configured load that is the same whatever the current speed or boost.
        float impact = (float) Config.coolingTowerFanStress;
        // The value is recorded in lastStressApplied as well as returned.
        this.lastStressApplied = impact;
        return impact;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        tooltip.add(Component.literal("Cooling Tower Fan").withStyle(net.minecraft.ChatFormatting.AQUA));
        // The contribution shown as a percentage. Red means the fan adds nothing to the tower.
        tooltip.add(Component.literal(String.format("  Draft: %.0f%%", boostContribution() * 100.0D))
                .withStyle(boostContribution() > 0.0D ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.RED));
        return true;
    }
}
