/*
 * Checks against the started host's data that recipes, Create crushing, loot tables and block tags
 * resolve as the mod's data pack defines them. Crafting is looked up through the level's recipe
 * manager and crushing through Create's recipe type. Both use uranium and spent fuel stacks built
 * with enrichment and spent-fuel data components. Loot is rolled through `Block.getDrops`, and tag
 * membership is read from block states.
 */
package org.solbenex.create_nuclearindustry.data;

import com.simibubi.create.AllRecipeTypes;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelData;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;

import static org.junit.jupiter.api.Assertions.*;

/** The server loads the mod's data pack at start: crafting, Create's processing and block loot answer from it. */
class DataPackTest {

    private static ItemStack uranium(EnrichmentTier tier) {
        // The enrichment is set to the tier's nominal value, so each recipe lookup sees a typical
        // stack of that tier.
        return UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM.get()), tier.nominal());
    }

    @Test
    void nineDepletedUraniumCraftADepletedUraniumBlockAndEnrichedDoesNot() {
        ServerLevel level = NuclearTestHost.level();
        // A full 3×3 grid of nine identical depleted stacks.
        var depleted = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING,
                CraftingInput.of(3, 3, Collections.nCopies(9, uranium(EnrichmentTier.DEPLETED))), level);
        // orElseThrow fails the test outright if no recipe matches, before the result item is
        // checked.
        assertTrue(depleted.orElseThrow().value().getResultItem(level.registryAccess()).is(AllNuclearItems.DEPLETED_URANIUM_BLOCK.get()));
        assertTrue(level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING,
                CraftingInput.of(3, 3, Collections.nCopies(9, uranium(EnrichmentTier.LOW))), level).isEmpty(), "fuel-grade metal is not walled in");
    }

    @Test
    void crushingSpentThoriumFuelFollowsItsCoolingGrade() {
        ServerLevel level = NuclearTestHost.level();
        ItemStack fuel = new ItemStack(FuelCycleRegistry.DEPLETED_THORIUM_REACTOR_FUEL.get());
        // The recipe chosen depends only on the cooling grade stored in the spent-fuel component;
        // the stack and its item stay the same.
        fuel.set(SpentFuelRegistry.SPENT_FUEL.get(), SpentFuelData.undated(CoolingGrade.AGED));
        assertEquals(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "crushing/depleted_thorium_reactor_fuel_aged"),
                AllRecipeTypes.CRUSHING.find(new SingleRecipeInput(fuel), level).map(RecipeHolder::id).orElseThrow());
        fuel.set(SpentFuelRegistry.SPENT_FUEL.get(), SpentFuelData.undated(CoolingGrade.HOT));
        assertEquals(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "crushing/depleted_thorium_reactor_fuel"),
                AllRecipeTypes.CRUSHING.find(new SingleRecipeInput(fuel), level).map(RecipeHolder::id).orElseThrow());
    }

    @Test
    void boraxOreDropsTwoOrThreeSaltsByItsLootTable() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(483);
        // Drops are rolled with no block entity, no breaking entity and an empty tool, so only the
        // table's own counts apply.
        List<ItemStack> drops = Block.getDrops(AllNuclearBlocks.BORAX_ORE.get().defaultBlockState(), level, pos, null, null, ItemStack.EMPTY);
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().is(AllNuclearItems.BORAX_SALT.get()));
        // A single roll is checked, so this holds for any outcome the loot table allows, from 2 to
        // 3 inclusive.
        assertTrue(drops.getFirst().getCount() >= 2 && drops.getFirst().getCount() <= 3, "2 to 3 salts: " + drops.getFirst());
    }

    @Test
    void moltenCoriumIsNoWrenchPickup() {
        NuclearTestHost.level();
        // Create's wrench sneak-picks up any block in create:wrench_pickup and drops what its loot gives, so
        // unbreakable corium (an empty table) would simply vanish; the machines beside it stay pickups.
        assertFalse(PwrRegistry.CORIUM.get().defaultBlockState().is(AllNuclearTags.Blocks.WRENCH_PICKUP), "corium cannot be wrenched away");
        // The solid form of corium stays in the wrench pickup tag.
        assertTrue(PwrRegistry.SOLIDIFIED_CORIUM.get().defaultBlockState().is(AllNuclearTags.Blocks.WRENCH_PICKUP));
    }
}
