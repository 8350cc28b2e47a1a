// Stand-in for the host: NeoForge's custom ingredient interface.
package net.neoforged.neoforge.common.crafting;

import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface ICustomIngredient {
    boolean test(ItemStack stack);

    Stream<ItemStack> getItems();

    boolean isSimple();

    IngredientType<?> getType();

    /** Wraps this ingredient as a vanilla Ingredient. */
    default Ingredient toVanilla() {
        return new Ingredient(this);
    }
}
