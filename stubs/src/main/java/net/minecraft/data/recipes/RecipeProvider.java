// Stand-in for the host: Minecraft's RecipeProvider (hands generated recipes and their advancements to the output).
package net.minecraft.data.recipes;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.conditions.ICondition;

public abstract class RecipeProvider implements DataProvider {
    private final CompletableFuture<HolderLookup.Provider> registries;

    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.registries = registries;
    }

    protected abstract void buildRecipes(RecipeOutput recipeOutput);

    /** NeoForge's form, with the registries; the plain form by default. */
    protected void buildRecipes(RecipeOutput recipeOutput, HolderLookup.Provider holderLookup) {
        buildRecipes(recipeOutput);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return registries.thenAccept(provider -> buildRecipes(new Collector(cache, new HashSet<>()), provider));
    }

    /** Keeps each recipe and its advancement in the output, by id (not written: that would need the game's codecs). */
    private record Collector(CachedOutput cache, Set<ResourceLocation> ids) implements RecipeOutput {
        @Override
        public void accept(ResourceLocation id, Recipe<?> recipe, AdvancementHolder advancement, ICondition... conditions) {
            if (!ids.add(id)) throw new IllegalStateException("Duplicate recipe " + id);
            // A recipe whose conditions fail is left out, as the server leaves it out when it loads the pack.
            for (ICondition condition : conditions) if (!condition.test(ICondition.IContext.EMPTY)) return;
            cache.keep(id, recipe);
            if (advancement != null) cache.keep(advancement.id(), advancement);
        }

        @Override
        public Advancement.Builder advancement() {
            // Minecraft's provider also gives this builder the root recipe advancement as parent,
            // which this stub leaves out.
            return Advancement.Builder.recipeAdvancement();
        }
    }

    @Override
    public String getName() {
        return "Recipes";
    }

    protected static Criterion<InventoryChangeTrigger.TriggerInstance> has(ItemLike item) {
        return InventoryChangeTrigger.TriggerInstance.hasItems(item);
    }
}
