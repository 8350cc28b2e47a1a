/*
 * Runs a kinetic hand-crank siren whose sounding depends on its own rotation instead of redstone
 * or threats. Each server tick it checks the speed and stress test and switches the same SOUNDING
 * block property the air raid siren uses, awarding the nearby-player advancement only when it
 * starts. Clients only forward to the installed siren ticker. Pitch comes from the current speed,
 * and stress impact is a fixed config value.
 */
package org.solbenex.create_nuclearindustry.civildefense.siren;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;

/**
 * Kinetic hand-crank siren. It sounds while turning at or above the configured minimum speed and not
 * overstressed, and its pitch rises with speed.
 */
public class HandCrankSirenBlockEntity extends KineticBlockEntity implements SoundingSiren {
    public HandCrankSirenBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        if (level.isClientSide) {
            ClientHooks.tick(this);
            return;
        }
        // Checked every tick, with no interval counter, so sounding follows speed changes at once.
        boolean sounding = fastEnough();
        BlockState state = getBlockState();
        // The block state must carry AirRaidSirenBlock.SOUNDING, since getValue throws for a
        // property the state lacks.
        if (state.getValue(AirRaidSirenBlock.SOUNDING) != sounding) {
            level.setBlock(worldPosition, state.setValue(AirRaidSirenBlock.SOUNDING, sounding), 3);
            if (sounding) {
                NuclearAdvancements.awardNearby(level, worldPosition, 24.0, NuclearEvent.SIREN_SOUNDED);
            }
        }
    }

    /** Turning at least at the configured minimum speed and not overstressed. */
    public boolean fastEnough() {
        // The absolute value lets either direction count: a speed of -32 passes a minimum of 32.
        // Being overstressed silences it at any speed.
        return !isOverStressed() && Math.abs(getSpeed()) >= CivilDefenseConfig.crankSirenMinSpeed;
    }

    // --- SoundingSiren ------------------------------------------------------------------------

    @Override
    public boolean isSounding() {
        return getBlockState().getValue(AirRaidSirenBlock.SOUNDING);
    }

    @Override
    public float pitch(double ticks) {
        // SirenTone.crank ignores direction and caps at 256: speed 64 gives sqrt(0.25) = 0.5, so
        // pitch is 0.55 + 0.75 * 0.5 = 0.925.
        return SirenTone.crank(getSpeed()); // higher as it turns faster
    }

    // --- kinetics ----------------------------------------------------------------------------

    @Override
    public float calculateStressApplied() {
        // Fixed stress impact taken from the config.
        float impact = (float) CivilDefenseConfig.crankSirenStress;
        // Keeps the inherited lastStressApplied equal to what is returned. The impact does not
        // depend on speed.
        this.lastStressApplied = impact;
        return impact;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking); // kinetic stress lines
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.hand_crank_siren"))
                .withStyle(ChatFormatting.GOLD));
        // Shows the alert line when sounding, otherwise the minimum speed needed.
        tooltip.add(AirRaidSirenBlockEntity.indent(isSounding()
                ? Component.translatable("create_nuclearindustry.siren.alert").withStyle(ChatFormatting.YELLOW)
                : Component.translatable("create_nuclearindustry.siren.needs_speed",
                        CivilDefenseConfig.crankSirenMinSpeed).withStyle(ChatFormatting.GRAY)));
        return true;
    }
}
