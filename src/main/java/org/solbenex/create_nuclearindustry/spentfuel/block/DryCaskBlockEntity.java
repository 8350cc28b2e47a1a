/*
 * Narrows the storage entity's acceptance with a cooling-grade check at the current game time. It
 * fixes radiation containment to a configured transmission value, and adds a cask-rule line to the
 * goggle tooltip below the contents listing.
 */
package org.solbenex.create_nuclearindustry.spentfuel.block;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuel;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelConfig;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelText;

/**
 * A spent-fuel storage cask. Only fuel that is no longer {@code HOT} goes into a cask,
 * so hot fuel has to cool elsewhere first. Its containment is the configured cask
 * transmission.
 */
public class DryCaskBlockEntity extends SpentFuelStorageBlockEntity {

    public DryCaskBlockEntity(BlockPos pos, BlockState state) {
        super(SpentFuelRegistry.DRY_CASK_ENTITY.get(), pos, state);
    }

    @Override
    public boolean accepts(ItemStack stack) {
        // The base check runs first, so anything it rejects is refused before the grade is read.
        if (!super.accepts(stack)) {
            return false;
        }
        // With no level attached, time 0 is used, so the grade is judged as at game time zero.
        long now = this.level != null ? this.level.getGameTime() : 0L;
        // Only HOT is refused; every other grade is accepted.
        return SpentFuel.currentGrade(stack, now) != CoolingGrade.HOT;
    }

    @Override
    protected double containment() {
        return SpentFuelConfig.caskTransmission;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        addContentsTooltip(tooltip);
        // WARM is the grade argument to the rule line.
        tooltip.add(Component.literal("     ").append(Component.translatable(
                "create_nuclearindustry.spent_fuel.goggles.cask_rule",
                SpentFuelText.grade(CoolingGrade.WARM))).withStyle(ChatFormatting.GRAY));
        return true;
    }
}
