/*
 * Builds a 3x3 crafting grid, matches it against the level's crafting recipes and returns the data
 * component that the matched recipe puts on its assembled result. Both helpers put a
 * createbigcannons HE shell in the first slot, add copies of the caller's stacks and pad the grid
 * with empty stacks up to nine. They return null when no recipe matches or when the result does
 * not carry the component.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearLoad;
import org.solbenex.create_nuclearindustry.explosive.WarheadLoad;

/**
 * Crafts the cannon warhead shells through the real 3x3 recipes and reads back the data
 * component the matching recipe stamps on the result.
 */
final class CannonShellRecipes {

    private CannonShellRecipes() {
    }

    /** Weapon shell crafting: an HE shell, the nuclear bomb and the given cores, in a 3x3. */
    @Nullable
    static WarheadLoad load(GameTestHelper helper, ItemStack... cores) {
        // Grid order is row-major: indices 0 to 2 are the top row. With one core, the HE shell
        // goes top-left, the bomb top-middle, the core top-right, and the other six slots stay
        // empty.
        List<ItemStack> items = new ArrayList<>();
        items.add(new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("createbigcannons", "he_shell"))));
        items.add(new ItemStack(AllNuclearItems.NUCLEAR_BOMB.get()));
        for (ItemStack core : cores) {
            // Copies keep the caller's stacks out of the grid, so matching and assembling cannot
            // change them.
            items.add(core.copy());
        }
        // Padding stops at nine and never trims, so only short lists are changed.
        while (items.size() < 9) {
            items.add(ItemStack.EMPTY);
        }

        CraftingInput input = CraftingInput.of(3, 3, items);
        // getRecipeFor yields an empty Optional on no match. If the result lacks the component,
        // get returns null, map turns that into empty, and orElse then gives null for both cases.
        return helper.getLevel().getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, helper.getLevel())
                .map(holder -> holder.value().assemble(input, helper.getLevel().registryAccess()))
                .map(result -> result.get(AllNuclearDataComponents.WARHEAD_LOAD.get()))
                .orElse(null);
    }

    /** Thermonuclear shell crafting: an HE shell plus the given parts, in a 3x3. */
    @Nullable
    static ThermonuclearLoad thermonuclear(GameTestHelper helper, ItemStack... parts) {
        List<ItemStack> items = new ArrayList<>();
        items.add(new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("createbigcannons", "he_shell"))));
        // There is no nuclear bomb here, so the parts start in the second slot, top-middle.
        for (ItemStack part : parts) {
            items.add(part.copy());
        }
        while (items.size() < 9) {
            items.add(ItemStack.EMPTY);
        }

        CraftingInput input = CraftingInput.of(3, 3, items);
        // The same lookup chain as load, but it reads the thermonuclear component registered in
        // ExplosiveRegistry instead of the warhead one.
        return helper.getLevel().getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, helper.getLevel())
                .map(holder -> holder.value().assemble(input, helper.getLevel().registryAccess()))
                .map(result -> result.get(ExplosiveRegistry.THERMONUCLEAR_LOAD.get()))
                .orElse(null);
    }
}
