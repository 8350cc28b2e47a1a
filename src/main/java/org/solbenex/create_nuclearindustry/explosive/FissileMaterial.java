package org.solbenex.create_nuclearindustry.explosive;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;

/**
 * Works out how much material a warhead holds and how strong it is.
 *
 * <p>Warhead cores provide 8 material units each. Plutonium is treated as weapons-grade
 * and always enriched enough.</p>
 *
 * <p>Enrichment is important. The same amount of material can make very different explosions.</p>
 */
public final class FissileMaterial {
    public static final int PLUTONIUM_UNIT_WEIGHT = 2;
    public static final float PLUTONIUM_EFFECTIVE_ENRICHMENT = 90.0f;

    private FissileMaterial() {
    }

    /**
     * Currently the same test as isWarheadCore; only tagged warhead cores count as fissile fill,
     * not raw metal.
     */
    public static boolean isWeaponsFissile(ItemStack stack) {
        return isWarheadCore(stack);
    }

    public static boolean isWarheadCore(ItemStack stack) {
        return !stack.isEmpty() && stack.is(AllNuclearTags.Items.NUCLEAR_WARHEAD_CORES);
    }

    /**
     * Plutonium always qualifies; uranium only at 90% enrichment or more, so 89.9% is rejected.
     */
    public static boolean isWeaponsMetal(ItemStack stack) {
        return isPlutonium(stack)
                || (stack.is(AllNuclearItems.URANIUM.get())
                && UraniumItem.getEnrichment(stack) >= 90.0f);
    }

    public static boolean isWeaponsMaterial(ItemStack stack) {
        return isWarheadCore(stack) || isWeaponsMetal(stack);
    }

    public static boolean isPlutonium(ItemStack stack) {
        return stack.is(AllNuclearItems.PLUTONIUM.get());
    }

    /**
     * Returns how much bomb material this item gives. Each warhead core = 8 units.
     */
    public static int units(ItemStack stack) {
        // Only warhead cores count, eight units per item: a stack of 3 gives 24. Empty stacks and
        // any other item give 0.
        return isWarheadCore(stack) ? stack.getCount() * WarheadLoad.UNITS_PER_CORE : 0;
    }

    /**
     * Returns how enriched this item is. WEAPONS_GRADE_URANIUM_CORE uses its stored enrichment
     * (90% if none). Plutonium = 90%. Uranium uses its own enrichment. Anything else = 90%.
     */
    public static float effectiveEnrichment(ItemStack stack) {
        // This check must stay ahead of the generic fallback, or a stored enrichment on the core
        // would be ignored. With no stored value, the core reads as 90%.
        if (stack.is(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get())) {
            return stack.getOrDefault(AllNuclearDataComponents.ENRICHMENT.get(), PLUTONIUM_EFFECTIVE_ENRICHMENT);
        }
        if (isPlutonium(stack)) {
            return PLUTONIUM_EFFECTIVE_ENRICHMENT;
        }
        if (stack.is(AllNuclearItems.URANIUM.get())) {
            return UraniumItem.getEnrichment(stack);
        }
        // Items that are not plutonium or uranium fall back to 90%. They contribute no units, so
        // they carry no weight in averageEnrichment.
        return PLUTONIUM_EFFECTIVE_ENRICHMENT;
    }

    /**
     * Adds up material units in a slot range.
     *
     * @param from inclusive
     * @param to   exclusive
     */
    public static int units(IItemHandler handler, int from, int to) {
        int total = 0;
        // If from is not less than to, the loop never runs and the total is 0.
        for (int slot = from; slot < to; slot++) {
            total += units(handler.getStackInSlot(slot));
        }
        return total;
    }

    /**
     * Returns the weighted-average enrichment across a range of slots.
     */
    public static float averageEnrichment(IItemHandler handler, int from, int to) {
        int units = 0;
        float weighted = 0f;
        for (int slot = from; slot < to; slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            int count = units(stack);
            units += count;
            // Each stack's enrichment is weighted by its units. For example, 8 units at 90 plus 16
            // units at 60 gives (720 + 960) / 24 = 70.
            weighted += effectiveEnrichment(stack) * count;
        }
        // Returns 0 rather than NaN when the range holds no cores.
        return units == 0 ? 0f : weighted / units;
    }
}
