/*
 * Checks the acid-leaching fan type on its own, with a sulfuric acid block in the test level and
 * no fan: where the type is valid and which item it turns into which.
 */
package org.solbenex.create_nuclearindustry.fuelcycle;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.fuelcycle.fan.NuclearFanTypes;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A fan blowing over sulfuric acid leaches what the mod's acid-leaching recipes name. */
class AcidLeachingFanTest {

    @Test
    void aFanOverSulfuricAcidLeachesHeavyMineralSand() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos acid = NuclearTestHost.area(43);
        level.setBlock(acid, AllNuclearFluids.SULFURIC_ACID_BLOCK.get().defaultBlockState(), 3);
        var leaching = NuclearFanTypes.ACID_LEACHING.get();
        // Validity is judged at the catalyst's own block; the air block above it fails.
        assertTrue(leaching.isValidAt(level, acid), "sulfuric acid catalyses leaching");
        assertFalse(leaching.isValidAt(level, acid.above()), "air does not");
        ItemStack sand = new ItemStack(FuelCycleRegistry.HEAVY_MINERAL_SAND.get());
        assertTrue(leaching.canProcess(sand, level));
        // process returns a list, and its first stack is the leached product.
        List<ItemStack> out = leaching.process(sand, level);
        assertTrue(out.getFirst().is(FuelCycleRegistry.THORIUM_DIOXIDE.get()), "the sand gives thorium dioxide");
        // Thorium dioxide, the product itself, has no leaching recipe, so canProcess is false.
        assertFalse(leaching.canProcess(new ItemStack(FuelCycleRegistry.THORIUM_DIOXIDE.get()), level), "nothing else is leached");
    }
}
