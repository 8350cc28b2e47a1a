package org.solbenex.create_nuclearindustry.fuelcycle;

import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.fuelcycle.fan.NuclearFanTypes;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.processing.recipe.AcidLeachingRecipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A fan blowing over sulfuric acid leaches what its acid-leaching recipes name. */
class AcidLeachingFanTest {

    @Test
    void aFanOverSulfuricAcidLeachesHeavyMineralSand() {
        ServerLevel level = NuclearTestHost.level();
        // The catalyst tag and one recipe, as the mod's generated data pack holds them.
        BuiltInRegistries.FLUID.bindTag(NuclearFanTypes.ACID_LEACHING_FLUIDS, List.of(
                BuiltInRegistries.FLUID.getKey(AllNuclearFluids.SULFURIC_ACID.get()),
                BuiltInRegistries.FLUID.getKey(AllNuclearFluids.SULFURIC_ACID_FLUID.flowing().get())));
        @SuppressWarnings("unchecked")
        StandardProcessingRecipe.Serializer<AcidLeachingRecipe> serializer =
                (StandardProcessingRecipe.Serializer<AcidLeachingRecipe>) AllNuclearRecipeTypes.ACID_LEACHING.getSerializer();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "acid_leaching/test_sand");
        AcidLeachingRecipe recipe = new StandardProcessingRecipe.Builder<>(serializer.getFactory(), id)
                .require(FuelCycleRegistry.HEAVY_MINERAL_SAND.get()).output(FuelCycleRegistry.THORIUM_DIOXIDE.get()).build();
        if (level.getRecipeManager().byKey(id).isEmpty()) level.getRecipeManager().add(new RecipeHolder<>(id, recipe));

        BlockPos acid = NuclearTestHost.area(43);
        level.setBlock(acid, AllNuclearFluids.SULFURIC_ACID_BLOCK.get().defaultBlockState(), 3);
        var leaching = NuclearFanTypes.ACID_LEACHING.get();
        assertTrue(leaching.isValidAt(level, acid), "sulfuric acid catalyses leaching");
        assertFalse(leaching.isValidAt(level, acid.above()), "air does not");
        ItemStack sand = new ItemStack(FuelCycleRegistry.HEAVY_MINERAL_SAND.get());
        assertTrue(leaching.canProcess(sand, level));
        List<ItemStack> out = leaching.process(sand, level);
        assertEquals(1, out.size());
        assertTrue(out.getFirst().is(FuelCycleRegistry.THORIUM_DIOXIDE.get()), "the sand gives thorium dioxide");
        assertFalse(leaching.canProcess(new ItemStack(FuelCycleRegistry.THORIUM_DIOXIDE.get()), level), "nothing else is leached");
    }
}
