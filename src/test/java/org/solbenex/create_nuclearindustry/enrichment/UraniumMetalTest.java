/*
 * Fetches the mixing recipes that make uranium hexafluoride from metal by their ids, and checks
 * which tier's first ingredient accepts a plain uranium metal stack.
 */
package org.solbenex.create_nuclearindustry.enrichment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Uranium metal that carries no enrichment is natural uranium, as mined. */
class UraniumMetalTest {

    private static Ingredient metalFor(String tier) {
        // The id is built from the tier: "natural" gives
        // mixing/natural_uranium_hexafluoride_from_metal. orElseThrow fails the test if that
        // recipe is not loaded, and index 0 takes the first ingredient.
        return NuclearTestHost.level().getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath(
                "create_nuclearindustry", "mixing/" + tier + "_uranium_hexafluoride_from_metal"))
                .orElseThrow().value().getIngredients().get(0);
    }

    @Test
    void plainUraniumFluorinatesAsNaturalNotLowEnriched() {
        Ingredient natural = metalFor("natural");
        ItemStack plain = new ItemStack(AllNuclearItems.URANIUM.get());
        assertTrue(natural.test(plain), "plain uranium metal gives natural UF6");
        // The same plain stack must fail the low-enriched recipe's ingredient, so plain metal
        // matches only one of the two tiers.
        assertFalse(metalFor("low").test(plain), "and not low-enriched UF6, which only the centrifuge makes");
    }
}
