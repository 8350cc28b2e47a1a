/*
 * An Item that also provides static accessors for the ENRICHMENT data component, used by any
 * uranium-bearing stack. getEnrichment returns the stored value, or a fallback chosen by the
 * stack's tag. setEnrichment and withEnrichment write the value, in place or on a copy. The
 * tooltip shows the resolved value to one decimal.
 */
package org.solbenex.create_nuclearindustry.enrichment.item;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;

/**
 * Uranium metal, and the helpers every uranium-bearing item uses to carry its enrichment (the
 * share of U-235, in percent) in the {@code ENRICHMENT} data component. A stack without the
 * component is low-enriched fuel grade, as items were before enrichment tiers existed; uranium metal
 * without it (this mod's or another's ingot) is natural, as mined.
 */
public class UraniumItem extends Item {

    /** Enrichment of a stack that carries none: low-enriched, the grade fuel was made at. */
    public static final float DEFAULT_ENRICHMENT = EnrichmentTier.LOW.nominal();

    public UraniumItem(Item.Properties properties) {
        super(properties);
    }

    public static float getEnrichment(ItemStack stack) {
        // A stored component always wins. Without one, a stack tagged as a uranium ingot reads as
        // NATURAL's nominal value, and any other stack reads as DEFAULT_ENRICHMENT.
        return stack.getOrDefault(AllNuclearDataComponents.ENRICHMENT.get(),
                stack.is(AllNuclearTags.Items.URANIUM_INGOTS) ? EnrichmentTier.NATURAL.nominal() : DEFAULT_ENRICHMENT);
    }

    public static void setEnrichment(ItemStack stack, float enrichment) {
        // This changes the given stack itself. Once the component is set, the tag-based fallback
        // in getEnrichment no longer applies to it.
        stack.set(AllNuclearDataComponents.ENRICHMENT.get(), enrichment);
    }

    /** A copy of the stack at the given enrichment. */
    public static ItemStack withEnrichment(ItemStack stack, float enrichment) {
        // The copy is made before writing, so the caller's stack keeps its old enrichment.
        ItemStack copy = stack.copy();
        setEnrichment(copy, enrichment);
        return copy;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Locale.ROOT keeps a dot as the decimal separator in every language, and "%.1f" rounds,
        // so 2.46 shows as "2.5".
        tooltip.add(Component.translatable("item.create_nuclearindustry.uranium.enrichment",
            String.format(Locale.ROOT, "%.1f", getEnrichment(stack))).withStyle(ChatFormatting.GRAY));
    }
}
