/*
 * Block item for the nuclear shell. Its tooltip first shows the core count and the horizontal
 * blast radius, then CBC's usual lines.
 */
package org.solbenex.create_nuclearindustry.integration.cbc;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.explosive.WarheadLoad;
import org.solbenex.create_nuclearindustry.explosive.WarheadStats;

import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlockItem;

/** El item colocable de la Nuclear Shell: muestra en el tooltip cuántos núcleos
 *  tiene y su radio horizontal, antes de las líneas normales de CBC. */
public class NuclearCannonShellItem extends ProjectileBlockItem {

    public NuclearCannonShellItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Stacks without the component are described as FULL, the same default the block and the
        // block entity use.
        WarheadLoad load = stack.getOrDefault(AllNuclearDataComponents.WARHEAD_LOAD.get(), WarheadLoad.FULL);
        // The radius is computed each time the tooltip is built, by WarheadStats from the load's
        // units and enrichment, while the core count is shown as stored. Together they fill the
        // translation's two arguments, in that order.
        tooltip.add(Component.translatable("item.create_nuclearindustry.nuclear_cannon_shell.cores",
                        load.cores(), WarheadStats.horizontalRadius(load.units(), load.enrichment()))
                .withStyle(ChatFormatting.GOLD));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
