// Stand-in for the host: Minecraft's RecipeOutput (receives generated recipes).
package net.minecraft.data.recipes;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.neoforged.neoforge.common.conditions.ICondition;

public interface RecipeOutput {
    default void accept(ResourceLocation id, Recipe<?> recipe, AdvancementHolder advancement) {
        accept(id, recipe, advancement, new ICondition[0]);
    }

    void accept(ResourceLocation id, Recipe<?> recipe, AdvancementHolder advancement, ICondition... conditions);

    Advancement.Builder advancement();

    /** NeoForge: an output that adds the conditions to every recipe given to it. */
    default RecipeOutput withConditions(ICondition... conditions) {
        return new ConditionedRecipeOutput(this, conditions);
    }
}
