/*
 * Game tests that query the loaded recipe manager to check how the weapon items are made. They
 * check that each expected recipe id exists, that the two mixing recipes need heat, that no
 * crafting recipe yields one of four weapon items, and that both bombs are sequenced assemblies
 * built from shared parts. Every lookup goes through the recipe helper under the
 * create_nuclearindustry namespace. Each test calls succeed only after all its assertions pass,
 * and a failed assertion ends the test at that point.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.mixer.MixingRecipe;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe;

import java.util.List;
import java.util.Optional;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;

/**
 * PrefixGameTestTemplate(false) keeps the class name out of template lookups, so
 * "gametest/empty_13x16x13" is used as written.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class WeaponsRecipeTests {

    /**
     * Resolves a path inside the mod namespace and unwraps the holder; for example
     * "mixing/neutron_initiator" becomes create_nuclearindustry:mixing/neutron_initiator, and the
     * result is empty when no recipe of any type has that id.
     */
    private static Optional<Recipe<?>> recipe(GameTestHelper helper, String path) {
        return helper.getLevel().getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path))
                .map(RecipeHolder::value);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void everyWeaponHasItsRecipe(GameTestHelper helper) {
        // This loop checks only that each id is present, not the recipe's type; type checks come
        // afterwards for the mixing recipes and in the bomb test.
        for (String path : List.of(
                "mixing/lithium_deuteride",
                "mixing/neutron_initiator",
                "sequenced_assembly/explosive_lens",
                "sequenced_assembly/firing_set",
                "sequenced_assembly/implosion_assembly",
                "sequenced_assembly/nuclear_bomb",
                "sequenced_assembly/thermonuclear_bomb",
                "mechanical_crafting/bomb_casing",
                "mechanical_crafting/thermonuclear_casing",
                "silo_controller",
                "silo_wall",
                "rocket_engine",
                "rocket_tank",
                "rocket_guidance",
                "rocket_warhead",
                "propellant_cartridge",
                "launch_base",
                "tactical_linker",
                "crafting/dirty_bomb")) {
            helper.assertTrue(recipe(helper, path).isPresent(), "no recipe " + path);
        }
        // both mixing recipes need a heated basin
        for (String path : List.of("mixing/lithium_deuteride", "mixing/neutron_initiator")) {
            // A null from orElse fails the instanceof pattern, so a missing recipe shows up as a
            // failed assertion instead of an exception.
            Recipe<?> mixing = recipe(helper, path).orElse(null);
            helper.assertTrue(mixing instanceof MixingRecipe mix
                            && mix.getRequiredHeat() == HeatCondition.HEATED,
                    path + " is mixed hot");
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void noBenchMakesAWarhead(GameTestHelper helper) {
        List<Item> weapons = List.of(
                AllNuclearItems.NUCLEAR_BOMB.get(),
                MissileRegistry.MISSILE_ITEM.get(),
                MissileRegistry.LAUNCH_PAD_ITEM.get(),
                ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM.get());
        // Every recipe of the crafting type is checked, shaped and shapeless alike, and the
        // message names the recipe id whose result is one of the four items.
        for (RecipeHolder<?> holder : helper.getLevel().getRecipeManager()
                .getAllRecipesFor(RecipeType.CRAFTING)) {
            ItemStack result = holder.value().getResultItem(helper.getLevel().registryAccess());
            helper.assertFalse(weapons.stream().anyMatch(result::is),
                    holder.id() + " crafts " + result + " on a bench");
        }
        // This is a lookup by id across all recipe types, so any recipe still using that id fails
        // the test, whatever its type.
        helper.assertTrue(recipe(helper, "crafting/nuclear_bomb").isEmpty(),
                "the old bomb recipe is gone");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void bombsAreAssembledFromTheirParts(GameTestHelper helper) {
        // orElse(null) lets the single check below report either missing bomb recipe with one
        // message.
        SequencedAssemblyRecipe atomic = (SequencedAssemblyRecipe) recipe(helper,
                "sequenced_assembly/nuclear_bomb").orElse(null);
        SequencedAssemblyRecipe hydrogen = (SequencedAssemblyRecipe) recipe(helper,
                "sequenced_assembly/thermonuclear_bomb").orElse(null);
        // A failed assertion throws and stops the test, so both recipes are non-null from this
        // point on.
        helper.assertTrue(atomic != null && hydrogen != null, "both bombs are sequenced assemblies");
        // getIngredient is the item the assembly starts from, and each bomb must accept its own
        // casing there.
        helper.assertTrue(atomic.getIngredient().test(new ItemStack(ExplosiveRegistry.BOMB_CASING.get()))
                        && hydrogen.getIngredient().test(
                        new ItemStack(ExplosiveRegistry.THERMONUCLEAR_CASING.get())),
                "each on its own casing");
        // both assemblies take the same three parts
        for (Item part : List.of(ExplosiveRegistry.IMPLOSION_ASSEMBLY.get(),
                ExplosiveRegistry.NEUTRON_INITIATOR.get(), ExplosiveRegistry.FIRING_SET.get())) {
            helper.assertTrue(deploys(atomic, part) && deploys(hydrogen, part),
                    "both take a " + part);
        }
        // The tritium cell is what tells the two apart: it must appear in the thermonuclear
        // sequence and must be absent from the atomic one.
        helper.assertTrue(deploys(hydrogen, AllNuclearItems.TRITIUM_CELL.get())
                        && !deploys(atomic, AllNuclearItems.TRITIUM_CELL.get()),
                "only the thermonuclear bomb is boosted with tritium");
        helper.succeed();
    }

    /**
     * Returns true when any step of the sequence has an ingredient that accepts a single stack of
     * the item; it does not check which step that is or how many times the item appears.
     */
    private static boolean deploys(SequencedAssemblyRecipe recipe, Item item) {
        ItemStack stack = new ItemStack(item);
        return recipe.getSequence().stream().anyMatch(step ->
                step.getRecipe().getIngredients().stream().anyMatch(ing -> ing.test(stack)));
    }
}
