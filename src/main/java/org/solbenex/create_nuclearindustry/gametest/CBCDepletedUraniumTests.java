/*
 * Checks the depleted uranium AP shot added for Create Big Cannons. Each test first asks
 * CBCNuclearIntegration whether that mod is loaded and succeeds straight away if not. The first
 * two tests hand off to the nested CBCChecks, whose methods are the only ones here touching Create
 * Big Cannons types; the third reads the shot's crafting recipe from the recipe manager and tests
 * its first real ingredient against two uranium stacks.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.integration.cbc.CBCNuclearContent;
import org.solbenex.create_nuclearindustry.integration.cbc.CBCNuclearIntegration;
import org.solbenex.create_nuclearindustry.integration.cbc.DepletedUraniumAPShotBlock;
import org.solbenex.create_nuclearindustry.integration.cbc.DepletedUraniumAPShotProjectile;

import rbasamoyai.createbigcannons.index.CBCMunitionPropertiesHandlers;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.InertBigCannonProjectileProperties;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.InertBigCannonProjectilePropertiesHandler;

/**
 * The depleted uranium AP shot of the Create Big Cannons integration. Every test succeeds at once
 * when that mod is not loaded.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class CBCDepletedUraniumTests {

    @GameTest(template = "gametest/empty_13x16x13")
    public static void duShotIsHeavierThanTheApShot(GameTestHelper helper) {
        // Returns right after succeed, so nothing below runs without the mod.
        if(!CBCNuclearIntegration.isLoaded()) {
            helper.succeed();
            return;
        }
        /* Behind a class, so the integration is loaded only here. */
        CBCChecks.heavierThanApShot(helper);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void duShotBlockFiresItsOwnProjectile(GameTestHelper helper) {
        if(!CBCNuclearIntegration.isLoaded()) {
            helper.succeed();
            return;
        }
        CBCChecks.firesOwnProjectile(helper);
        helper.succeed();
    }

    /** The shot's recipe takes depleted uranium, not natural uranium. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void duShotRecipeNeedsDepletedMetal(GameTestHelper helper) {
        if(!CBCNuclearIntegration.isLoaded()) {
            helper.succeed();
            return;
        }
        // Found by id, so this fails if the recipe did not load even though the mod is present.
        Optional<RecipeHolder<?>> recipe = helper.getLevel().getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "crafting/depleted_uranium_ap_shot"));
        helper.assertTrue(recipe.isPresent(), "the AP shot recipe should load with CBC");

        // Empty ingredients, such as the gaps of a shaped grid, are skipped and the first real one
        // is tested; orElseThrow ends the test with an exception if every ingredient is empty.
        Ingredient ingredient = recipe.get().value().getIngredients().stream().filter(i -> !i.isEmpty()).findFirst().orElseThrow();
        // The same uranium item with enrichment set to 0.3 must match while a stack with no
        // enrichment given must not, so the ingredient tells the two apart by more than the item.
        helper.assertTrue(ingredient.test(UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM.get()), 0.3F)), "depleted metal should match");
        helper.assertFalse(ingredient.test(new ItemStack(AllNuclearItems.URANIUM.get())), "natural uranium must not");
        helper.succeed();
    }

    /**
     * Nested so the Create Big Cannons classes it names are reached only through the calls above,
     * after the mod check.
     */
    private static final class CBCChecks {

        /** The depleted uranium shot is heavier and penetrates more than CBC's AP shot. */
        static void heavierThanApShot(GameTestHelper helper) {
            EntityType<?> ours = CBCNuclearContent.DEPLETED_URANIUM_AP_SHOT_PROJECTILE.get();
            // CBC's AP shot is taken from the entity registry by its id.
            EntityType<?> theirs = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("createbigcannons", "ap_shot"));

            InertBigCannonProjectilePropertiesHandler handler = CBCMunitionPropertiesHandlers.INERT_BIG_CANNON_PROJECTILE;
            // Both property sets come from the same inert projectile handler.
            InertBigCannonProjectileProperties ourProps = handler.getPropertiesOf(ours);
            InertBigCannonProjectileProperties theirProps = handler.getPropertiesOf(theirs);

            // Both comparisons are strict: equal mass or equal penetration fails.
            helper.assertTrue(ourProps.ballistics().durabilityMass() > theirProps.ballistics().durabilityMass(),
                    "a uranium penetrator is heavier: " + ourProps.ballistics().durabilityMass() + " vs " + theirProps.ballistics().durabilityMass());
            helper.assertTrue(ourProps.ballistics().penetration() > theirProps.ballistics().penetration(),
                    "and penetrates more: " + ourProps.ballistics().penetration() + " vs " + theirProps.ballistics().penetration());
        }

        /** The shot block fires a depleted uranium projectile. */
        static void firesOwnProjectile(GameTestHelper helper) {
            DepletedUraniumAPShotBlock block = CBCNuclearContent.DEPLETED_URANIUM_AP_SHOT_BLOCK.get();

            // Asks the block what it fires for a stack of the shot item; null or any other
            // projectile class fails, with the result printed in the message.
            AbstractBigCannonProjectile projectile = block.getProjectile(helper.getLevel(),
                    new ItemStack(CBCNuclearContent.DEPLETED_URANIUM_AP_SHOT.get()));
            helper.assertTrue(projectile instanceof DepletedUraniumAPShotProjectile, "the shot block should fire a depleted uranium projectile, got " + projectile);
        }
    }
}
