package org.solbenex.create_nuclearindustry.data.recipe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Looks up Create items by path during data generation; a missing item is an error.
 */
final class CreateItems {
    private CreateItems() {
    }

    static Item get(String path) {
        // An unknown id resolves to air in the default-backed item registry, so air is the sign
        // that the item is missing.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", path));
        if (item == Items.AIR) {
            // Failing here stops data generation instead of writing a recipe that uses air.
            throw new IllegalStateException("Missing Create item create:" + path);
        }
        return item;
    }
}
