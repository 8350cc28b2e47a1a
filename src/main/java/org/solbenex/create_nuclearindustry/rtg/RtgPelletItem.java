package org.solbenex.create_nuclearindustry.rtg;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;

/**
 * An RTG fuel pellet. The fuel type is fixed per item (one item per
 * {@link RtgFuel}); the remaining charge is per stack and persists in
 * {@link AllNuclearDataComponents#RTG_CHARGE}. A fresh pellet is full charge,
 * and an {@link RtgBlockEntity} takes that charge over when it loads the pellet.
 */
public class RtgPelletItem extends Item {
    private final RtgFuel fuel;

    public RtgPelletItem(RtgFuel fuel, Properties properties) {
        // Every new stack starts with charge 1.0 stored in the component.
        super(properties.component(AllNuclearDataComponents.RTG_CHARGE.get(), 1.0F));
        this.fuel = fuel;
    }

    public RtgFuel fuel() {
        return fuel;
    }

    public static float charge(ItemStack stack) {
        Float v = stack.get(AllNuclearDataComponents.RTG_CHARGE.get());
        // A stack without the component counts as full charge.
        return v == null ? 1.0F : v;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip shows the charge rounded to a whole percentage.
        tooltip.add(Component.translatable("item.create_nuclearindustry.rtg_pellet.charge", Math.round(charge(stack) * 100))
            .withStyle(ChatFormatting.GRAY));
    }
}
