/*
 * Kinetic block entity that turns its shaft speed into a field share from 0 to 1, which the
 * tokamak controller sums over its drives to set its field target. The goggle tooltip shows the
 * share as a percentage and the speed. Below a full share it adds a spin-up hint, then appends the
 * kinetic lines of Create's base class.
 */
package org.solbenex.create_nuclearindustry.fusion.blockentity;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.fusion.FusionRegistry;

/**
 * A magnet drive: the shaft speed it is fed becomes its share of the tokamak's field target.
 * At {@link #FULL_SPEED} RPM or more a drive gives its full share; slower it gives less, and an
 * overstressed network gives nothing. Its stress impact is {@code FusionConfig.magnetInputStress}
 * per RPM.
 */
public class FusionMagnetInputBlockEntity extends KineticBlockEntity {

    /** RPM at which a drive delivers its whole share of the field. */
    public static final float FULL_SPEED = 64.0F;

    public FusionMagnetInputBlockEntity(BlockPos pos, BlockState state) {
        super(FusionRegistry.MAGNET_INPUT_ENTITY.get(), pos, state);
    }

    /** This drive's share of the field, 0..1: proportional to the speed up to {@link #FULL_SPEED}. */
    public double fieldShare() {
        // Overstress returns 0 before the speed is looked at. Otherwise, for example, 32 RPM gives
        // 32/64 = 0.5 and -96 RPM gives 96/64 = 1.5, which is capped to 1.0.
        if (isOverStressed()) return 0.0;
        // Either direction of rotation drives the coils.
        return Math.min(1.0, Math.abs(getSpeed()) / FULL_SPEED);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        String k = "create_nuclearindustry.tokamak.drive.";
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.fusion_magnet_input"))
                .withStyle(ChatFormatting.GOLD));
        double share = fieldShare();
        // Shown whenever the share is below 1, which includes an overstressed network with the
        // shaft turning at full speed.
        if (share < 1.0) {
            tooltip.add(line(Component.translatable(k + "spin_up", Math.round(FULL_SPEED)), ChatFormatting.RED));
        }
        tooltip.add(line(Component.translatable(k + "speed", Math.round(Math.abs(getSpeed()))), ChatFormatting.GRAY));
        // Percentage rounded from the share, e.g. 0.5 gives 50; a zero share is shown in red.
        tooltip.add(line(Component.translatable(k + "field", Math.round(share * 100)),
                share > 0 ? ChatFormatting.AQUA : ChatFormatting.RED));
        // The base class's kinetic lines follow the drive's own. Returning true tells the goggles
        // there is a tooltip to show.
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return true;
    }

    private static Component line(Component text, ChatFormatting style) {
        return Component.literal("     ").append(text).withStyle(style);
    }
}
