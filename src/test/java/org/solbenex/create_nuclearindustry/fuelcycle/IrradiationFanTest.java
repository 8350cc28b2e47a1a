/*
 * Checks the irradiation fan type without a fan. It is valid only at an irradiation source block,
 * it breeds thorium dioxide, and it takes uranium only at the depleted tier.
 */
package org.solbenex.create_nuclearindustry.fuelcycle;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.fuelcycle.fan.NuclearFanTypes;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A fan blowing past an irradiation source irradiates what the mod's irradiation recipes name. */
class IrradiationFanTest {

    @Test
    void aFanPastASourceIrradiatesThoriumAndOnlyDepletedUranium() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos source = NuclearTestHost.area(480);
        level.setBlock(source, FuelCycleRegistry.IRRADIATION_SOURCE.get().defaultBlockState(), 3);
        var irradiation = NuclearFanTypes.IRRADIATION.get();
        assertTrue(irradiation.isValidAt(level, source), "the source catalyses irradiation");
        assertFalse(irradiation.isValidAt(level, source.above()), "air does not");

        // process returns a list whose first stack is the irradiated item.
        assertTrue(irradiation.process(new ItemStack(FuelCycleRegistry.THORIUM_DIOXIDE.get()), level).getFirst()
                .is(FuelCycleRegistry.IRRADIATED_THORIUM.get()), "thorium dioxide is bred");
        // Uranium is one item whose tier lives on the stack; withEnrichment sets it to the
        // depleted tier's nominal value.
        ItemStack depleted = UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM.get()), EnrichmentTier.DEPLETED.nominal());
        assertTrue(irradiation.process(depleted, level).getFirst().is(FuelCycleRegistry.IRRADIATED_DEPLETED_URANIUM.get()));
        ItemStack natural = UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM.get()), EnrichmentTier.NATURAL.nominal());
        // The same item at the natural tier's nominal value is refused, so the match depends on
        // the enrichment and not just on the item.
        assertFalse(irradiation.canProcess(natural, level), "natural uranium is not the depleted tier");
    }
}
