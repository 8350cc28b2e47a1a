package org.solbenex.create_nuclearindustry.spentfuel.block;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelConfig;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelPool;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;

/**
 * The kinetic part of the pool cooling loop (see {@link SpentFuelPool}). While it is
 * waterlogged and not overstressed it provides a cooling capacity that depends on its
 * speed; in return it applies the configured {@link SpentFuelConfig#coolerStress stress}.
 */
public class PoolCoolerBlockEntity extends KineticBlockEntity {

    /** Speed threshold handed to {@link SpentFuelPool#coolerCapacity}. */
    public static final double MIN_SPEED = 8.0;

    public PoolCoolerBlockEntity(BlockPos pos, BlockState state) {
        super(SpentFuelRegistry.POOL_COOLER_ENTITY.get(), pos, state);
    }

    /** This cooler's contribution to a pool's cooling — zero when it is dry or
     *  overstressed. */
    public double coolingCapacity() {
        BlockState state = getBlockState();
        // A state without the WATERLOGGED property counts as dry, so the getValue below is never
        // reached without the property.
        if (isOverStressed() || !state.hasProperty(PoolCoolerBlock.WATERLOGGED)
                || !state.getValue(PoolCoolerBlock.WATERLOGGED)) {
            return 0.0;
        }
        // The capacity depends on the signed speed; the threshold and the rated values come from
        // the config, so changing those changes every pool.
        return SpentFuelPool.coolerCapacity(getSpeed(), MIN_SPEED, SpentFuelConfig.coolerRatedSpeed,
                SpentFuelConfig.coolerCapacity);
    }

    @Override
    public float calculateStressApplied() {
        // Stress is a flat config value whatever the speed; it is cached in lastStressApplied,
        // which the kinetic network reads back.
        this.lastStressApplied = (float) SpentFuelConfig.coolerStress;
        return this.lastStressApplied;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        tooltip.add(Component.literal("    ").append(getBlockState().getBlock().getName())
                .withStyle(ChatFormatting.AQUA));
        double capacity = coolingCapacity();
        tooltip.add(Component.literal("     ").append(Component.translatable(
                "create_nuclearindustry.spent_fuel.goggles.cooler", String.format("%.1f", capacity)))
                .withStyle(capacity > 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
        // Unlike coolingCapacity this does not check hasProperty first, so a state without
        // WATERLOGGED would throw here.
        if (!getBlockState().getValue(PoolCoolerBlock.WATERLOGGED)) {
            tooltip.add(Component.literal("     ").append(Component.translatable(
                    "create_nuclearindustry.spent_fuel.goggles.cooler_dry")).withStyle(ChatFormatting.RED));
        }
        return true;
    }
}
