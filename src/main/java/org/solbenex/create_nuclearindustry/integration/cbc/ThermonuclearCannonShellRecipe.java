/*
 * Shapeless crafting recipe that builds a thermonuclear cannon shell from one HE shell, one
 * thermonuclear bomb, exactly one warhead core, one to four lithium deuteride and zero to two
 * tampers, in any slots. The static load scan both validates the grid and builds the
 * ThermonuclearLoad from the core type and the deuteride and tamper counts. matches and assemble
 * each rerun it, and the result item carries the load as a data component.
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

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.explosive.FissileMaterial;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearLoad;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearStats;

/**
 * Thermonuclear Cannon Shell crafting recipe: one HE shell, one Thermonuclear Bomb, one warhead core, 1 to 4 Lithium Deuteride and up to 2 tampers in any position.
 * The result carries the matching {@link ThermonuclearLoad}.
 */
public class ThermonuclearCannonShellRecipe extends CustomRecipe {

    private static final ResourceLocation HE_SHELL = ResourceLocation.fromNamespaceAndPath("createbigcannons", "he_shell");

    public ThermonuclearCannonShellRecipe(CraftingBookCategory category) {
        super(category);
    }

    /**
     * Validates a grid and returns the load it carries, or {@code null} if it is not a valid thermonuclear shell.
     */
    @Nullable
    public static ThermonuclearLoad load(CraftingInput input) {
        // CBC's HE shell is resolved by its registry id on each scan.
        Item shell = BuiltInRegistries.ITEM.get(HE_SHELL);
        int shells = 0;
        int bombs = 0;
        int fissionables = 0;
        int deuteride = 0;
        int tamper = 0;
        // Stays NONE only when no core is found, and then fissionables is 0 and the grid is
        // rejected, so a returned load never has NONE.
        ThermonuclearStats.Primary primary = ThermonuclearStats.Primary.NONE;

        for (int i = 0; i < input.size(); ++i) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }

            if (stack.is(shell)) {
                shells++;
            } else if (stack.is(ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM.get())) {
                bombs++;
            } else if (FissileMaterial.isWarheadCore(stack)) {
                fissionables++;
                // The weapons-grade plutonium core selects PLUTONIUM; every other warhead core
                // counts as URANIUM.
                primary = stack.is(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get()) ? ThermonuclearStats.Primary.PLUTONIUM : ThermonuclearStats.Primary.URANIUM;
            } else if (stack.is(ExplosiveRegistry.LITHIUM_DEUTERIDE.get())) {
                deuteride++;
            } else if (stack.is(AllNuclearTags.Items.THERMONUCLEAR_TAMPERS)) {
                tamper++;
            } else {
                // Any other non-empty item rejects the whole grid.
                return null;
            }
        }

        // For example, a shell, a bomb, a plutonium core, 2 deuteride and 1 tamper give a load of
        // (PLUTONIUM, 2, 1). Five deuteride, three tampers or a second core each give null.
        return shells == 1 && bombs == 1 && fissionables == 1 && deuteride >= 1 && deuteride <= 4 && tamper <= 2
                ? new ThermonuclearLoad(primary, deuteride, tamper) : null;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return load(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registryAccess) {
        ThermonuclearLoad load = load(input);
        // A null load means the grid no longer matches, so nothing is produced.
        if (load == null) {
            return ItemStack.EMPTY;
        }

        ItemStack shell = new ItemStack(CBCNuclearContent.THERMONUCLEAR_CANNON_SHELL.get());
        // The full load is stored on the result, and the shell block later passes it to the
        // projectile.
        shell.set(ExplosiveRegistry.THERMONUCLEAR_LOAD.get(), load);
        return shell;
    }

    /**
     * Minimum 4 slots (shell + bomb + warhead core + deuteride).
     */
    public boolean canCraftInDimensions(int width, int height) {
        // Counts slots only, since pieces may sit anywhere; the largest valid grid (1+1+1+4+2)
        // uses all nine slots.
        return width * height >= 4;
    }

    public RecipeSerializer<?> getSerializer() {
        return CBCNuclearContent.THERMONUCLEAR_CANNON_SHELL_RECIPE.get();
    }
}
