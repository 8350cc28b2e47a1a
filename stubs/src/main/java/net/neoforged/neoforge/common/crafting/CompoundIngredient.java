// Stand-in for the host: NeoForge's ingredient matching any of several ingredients.
package net.neoforged.neoforge.common.crafting;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record CompoundIngredient(List<Ingredient> children) implements ICustomIngredient {
    public static final IngredientType<CompoundIngredient> TYPE = new IngredientType<>(null);

    /**
     * With no children this stub builds an empty compound, where NeoForge throws; TYPE here also
     * carries no codec.
     */
    public static Ingredient of(Ingredient... children) {
        if (children.length == 1) {
            return children[0];
        }
        return new CompoundIngredient(List.of(children)).toVanilla();
    }

    @Override
    public boolean test(ItemStack stack) {
        for (Ingredient child : children) {
            if (child.test(stack)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Stream<ItemStack> getItems() {
        return children.stream().flatMap(child -> Stream.of(child.getItems()));
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        return TYPE;
    }
}
