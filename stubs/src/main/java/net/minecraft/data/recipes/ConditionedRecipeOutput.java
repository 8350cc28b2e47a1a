// Stand-in for the host: NeoForge's conditioned recipe output (what RecipeOutput.withConditions hands back).
package net.minecraft.data.recipes;

import java.util.Arrays;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.neoforged.neoforge.common.conditions.ICondition;

/** Adds its conditions to every recipe it passes on. */
record ConditionedRecipeOutput(RecipeOutput delegate, ICondition[] conditions) implements RecipeOutput {
    @Override
    public void accept(ResourceLocation id, Recipe<?> recipe, AdvancementHolder advancement, ICondition... more) {
        ICondition[] all = Arrays.copyOf(conditions, conditions.length + more.length);
        System.arraycopy(more, 0, all, conditions.length, more.length);
        delegate.accept(id, recipe, advancement, all);
    }

    @Override
    public Advancement.Builder advancement() {
        return delegate.advancement();
    }
}
