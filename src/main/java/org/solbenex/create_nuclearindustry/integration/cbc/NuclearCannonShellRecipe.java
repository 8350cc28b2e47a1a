/*
 * Shapeless crafting recipe that turns one HE shell, one nuclear bomb and one to six warhead
 * cores, in any slots, into a nuclear cannon shell. The shell's WarheadLoad is built from the core
 * count. The static cores scan does all the validation, and matches and assemble both rerun it, so
 * they agree on which grids are valid.
 */
package org.solbenex.create_nuclearindustry.integration.cbc;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.explosive.WarheadLoad;

/**
 * Nuclear Cannon Shell crafting recipe: one HE shell, one Nuclear Bomb and 1 to 6 warhead cores in any position.
 */
public class NuclearCannonShellRecipe extends CustomRecipe {

    /**
     * CBC's HE shell is named by registry id and resolved to an Item inside cores.
     */
    private static final ResourceLocation HE_SHELL = ResourceLocation.fromNamespaceAndPath("createbigcannons", "he_shell");

    public NuclearCannonShellRecipe(CraftingBookCategory category) {
        super(category);
    }

    /**
     * Validates a grid and returns the number of warhead cores it carries (1 to 6), or {@code -1} if the grid is not a valid nuclear shell.
     */
    public static int cores(CraftingInput input) {
        // Resolved from the item registry on each scan.
        Item heShell = BuiltInRegistries.ITEM.get(HE_SHELL);
        int shells = 0;
        int bombs = 0;
        int cores = 0;

        for (int i = 0; i < input.size(); ++i) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }

            if (stack.is(heShell)) {
                shells++;
            } else if (stack.is(AllNuclearItems.NUCLEAR_BOMB.get())) {
                bombs++;
            } else if (stack.is(AllNuclearTags.Items.NUCLEAR_WARHEAD_CORES)) {
                cores++;
            } else {
                // Any other non-empty item rejects the whole grid at once, whatever else it holds.
                return -1;
            }
        }

        // For example, a shell, a bomb and 3 cores give 3. Two shells, no bomb, no cores or 7
        // cores each give -1.
        return shells == 1 && bombs == 1 && cores >= 1 && cores <= 6 ? cores : -1;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return cores(input) > 0;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registryAccess) {
        int cores = cores(input);
        // Reruns the scan; a grid that gives -1 yields an empty stack instead of a shell.
        if (cores <= 0) {
            return ItemStack.EMPTY;
        }

        ItemStack shell = new ItemStack(CBCNuclearContent.NUCLEAR_CANNON_SHELL.get());
        // The load comes from the core count through WarheadLoad.ofCores, so 3 cores become
        // ofCores(3).
        shell.set(AllNuclearDataComponents.WARHEAD_LOAD.get(), WarheadLoad.ofCores(cores));
        return shell;
    }

    /**
     * Minimum 3 slots (shell + bomb + at least one warhead core).
     */
    public boolean canCraftInDimensions(int width, int height) {
        // Counts slots only, since position does not matter; a 1x3 grid already fits shell, bomb
        // and one core.
        return width * height >= 3;
    }

    public RecipeSerializer<?> getSerializer() {
        return CBCNuclearContent.NUCLEAR_CANNON_SHELL_RECIPE.get();
    }
}
