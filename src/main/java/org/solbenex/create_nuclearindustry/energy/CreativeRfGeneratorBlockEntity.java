/*
 * Drives the creative generator: each server tick it offers the configured rate to every
 * neighbouring face through FeSource.push and records the total that was accepted. The rate is
 * kept in an FeRateScrollBehaviour created in addBehaviours; rate() reads it and setRate writes
 * it, and the goggle tooltip displays it. A separate endless IEnergyStorage is exposed through
 * energy(), so neighbours can also pull energy out.
 */
package org.solbenex.create_nuclearindustry.energy;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

public class CreativeRfGeneratorBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    public static final int DEFAULT_RATE = 100_000;
    private FeRateScrollBehaviour rate;
    private int lastPushed;
    private final IEnergyStorage endless = new Endless();

    public CreativeRfGeneratorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // Unchecked cast of the type passed in by the registry's factory.
        super((BlockEntityType<CreativeRfGeneratorBlockEntity>) type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The value box transform returns true for every state and face, so the rate slider can be
        // reached from all sides.
        rate = new FeRateScrollBehaviour(
                Component.translatable("create_nuclearindustry.creative_rf_generator.rate"),
                this, new CenteredSideValueBoxTransform((state, dir) -> true));
        rate.setValue(DEFAULT_RATE);
        behaviours.add(rate);
    }

    @Override
    public void tick() {
        super.tick();
        // Energy is only pushed on the logical server; clients just tick behaviours.
        if (level == null || level.isClientSide)
            return;

        int perSide = rate();
        int pushed = 0;

        // The full rate is offered to each of the six faces independently, not split between them.
        // With a rate of 100,000 and three neighbours that accept everything, lastPushed becomes
        // 300,000.
        for (Direction side : Direction.values())
            pushed += FeSource.push(level, worldPosition, side, perSide);

        this.lastPushed = pushed;
    }

    /** Configured output rate (FE/t). */
    public int rate() {
        // Falls back to DEFAULT_RATE before addBehaviours has created the behaviour.
        return rate == null ? DEFAULT_RATE : rate.getValue();
    }

    /** Set the output rate from code, clamped to 0..MAX. */
    public void setRate(int value) {
        // Writes through the behaviour, so addBehaviours must have run. Example: -5 becomes 0 and
        // 2,000,000 becomes 1,000,000.
        rate.setValue(Math.max(0, Math.min(FeRateScrollBehaviour.MAX, value)));
    }

    /** What was actually accepted by neighbours on the last tick. */
    public int lastPushed() {
        return lastPushed;
    }

    /** The endless store exposed on every side. */
    public IEnergyStorage energy() {
        return endless;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        String k = "create_nuclearindustry.creative_rf_generator.goggles.";
        // Three lines are added: the block name, the rate with thousands grouping, and a hint.
        // Returning true makes the tooltip show.
        tooltip.add(Component.literal("    ").append(getBlockState().getBlock().getName()).withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.literal("     ")
                .append(Component.translatable(k + "rate", FeRateScrollBehaviour.longText(rate()))).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("     ").append(Component.translatable(k + "hint")).withStyle(ChatFormatting.DARK_GRAY));
        return true;
    }

    /**
     * Always full, never accepts: the block can only be drained. Extracted energy is reported as consumed, but since the store is endless it never actually decreases.
     */
    private static final class Endless implements IEnergyStorage {
        @Override public int receiveEnergy(int toReceive, boolean simulate) { return 0; }
        /**
         * Whatever is asked is reported as extracted, with negatives floored to 0, while the
         * stored amount stays at Integer.MAX_VALUE.
         */
        @Override public int extractEnergy(int toExtract, boolean simulate) { return Math.max(0, toExtract); }
        @Override public int getEnergyStored() { return Integer.MAX_VALUE; }
        @Override public int getMaxEnergyStored() { return Integer.MAX_VALUE; }
        @Override public boolean canExtract() { return true; }
        @Override public boolean canReceive() { return false; }
    }

}
