/*
 * Block item for the thermonuclear shell that adds a gold tooltip line showing the load's
 * secondary and tamper counts and its blast radius, ahead of the superclass's own tooltip lines.
 */
package org.solbenex.create_nuclearindustry.integration.cbc;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

import org.solbenex.create_nuclearindustry.explosive.ExplosiveConfig;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearLoad;

import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlockItem;

/**
 * Thermonuclear Cannon Shell item: shows the carried {@link ThermonuclearLoad} (secondary, tamper and blast radius) in its tooltip.
 */
public class ThermonuclearCannonShellItem extends ProjectileBlockItem {

    public ThermonuclearCannonShellItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Stacks without the component show SHELL_FULL values, the same default the block and
        // projectile use.
        ThermonuclearLoad thermonuclearLoad = stack.getOrDefault(ExplosiveRegistry.THERMONUCLEAR_LOAD.get(), ThermonuclearLoad.SHELL_FULL);
        // The radius is computed from stats under the current thermonuclearCaps config each time
        // the tooltip is built, so it follows config changes and is not stored on the item.
        tooltip.add(Component.translatable(
                "item.create_nuclearindustry.thermonuclear_cannon_shell.load",
                thermonuclearLoad.secondary(),
                thermonuclearLoad.tamper(),
                thermonuclearLoad.stats(ExplosiveConfig.thermonuclearCaps()).radius()
            ).withStyle(ChatFormatting.GOLD)
        );
        // Called last, so the load line sits above the superclass's lines.
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
