/*
 * Checks RepositoryQuality's arithmetic with no world loaded. assess turns a Site, a WasteForm,
 * the weights and a depth span into a score made of depth, rock, backfill, water and form parts,
 * read back through score() and backfill(). leak and emission give what a package under the
 * threshold loses. The expected numbers are worked sums, so any change to Weights.DEFAULT or to a
 * factor shows up here.
 */
package org.solbenex.create_nuclearindustry.waste;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryQuality;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryQuality.Site;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryQuality.Weights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Repository quality: the score a site gives a package, and what a site under the threshold leaks and emits. */
class RepositoryQualityTest {

    @Test
    void aDeepBuriedBackfilledVitrifiedPackageScoresFullAndWaterCostsIt() {
        // The Site arguments, as the half-site comment below reads them, are depth, rock share,
        // backfilled faces and water nearby. Here that is depth 48 against a span of 48, all rock,
        // six faces and no water, so every part is at full weight and the sum is exactly 1.0.
        Site best = new Site(48, 1.0, 6, false);
        assertEquals(1.0, RepositoryQuality.assess(best, WasteForm.VITRIFIED, Weights.DEFAULT, 48).score(), 1e-12);
        // Only the water flag changes, and the score drops from 1.0 to 0.6, so water nearby costs
        // 0.4 under the default weights.
        assertEquals(0.6, RepositoryQuality.assess(new Site(48, 1.0, 6, true), WasteForm.VITRIFIED, Weights.DEFAULT, 48).score(), 1e-12);
        // Half depth, half rock, three faces, raw waste: 0.175 + 0.125 + 0.125 + 0.045.
        assertEquals(0.47, RepositoryQuality.assess(new Site(24, 0.5, 3, false), WasteForm.RAW, Weights.DEFAULT, 48).score(), 1e-12);
        // With depth and rock at zero only backfill is read: nine faces clamp to six, giving the
        // full 0.25 rather than 0.375.
        assertEquals(0.25 / 6 * 6, RepositoryQuality.assess(new Site(0, 0, 9, false), WasteForm.RAW, Weights.DEFAULT, 48).backfill(),
                1e-12, "more than six faces count as six");
        assertTrue(RepositoryQuality.assess(best, WasteForm.VITRIFIED, Weights.DEFAULT, 48).score()
                > RepositoryQuality.assess(best, WasteForm.CEMENTED, Weights.DEFAULT, 48).score(), "better forms score higher");
        // A zero span is its own case: any depth above zero counts as 1 and depth zero as 0.
        assertEquals(1.0, RepositoryQuality.depthFactor(1, 0), "no span: any burial counts in full");
        assertEquals(0.0, RepositoryQuality.depthFactor(0, 0));
        assertEquals(1.0, RepositoryQuality.depthFactor(100, 48), "saturates at the span");
    }

    @Test
    void belowTheThresholdPackagesLeakAndEmitByTheirShortfall() {
        // The expected values fit rate × factor × (1 − score) below the threshold: 2.0 × 0.5 × 0.6
        // = 0.6 here, and 10 × 1.0 × 0.5 = 5.0 for the emission below.
        assertEquals(0.6, RepositoryQuality.leak(2.0, 0.5, 0.4, 0.8), 1e-12);
        assertEquals(0.0, RepositoryQuality.leak(2.0, 0.5, 0.8, 0.8), "at the threshold it is stored");
        assertEquals(5.0, RepositoryQuality.emission(10, 1.0, 0.5, 0.8), 1e-12);
        assertEquals(0.0, RepositoryQuality.emission(10, 1.0, 0.9, 0.8));
        // Score −3 clamps to 0, so 10 × 1.0 × 1 = 10 is emitted, not 40.
        assertEquals(10.0, RepositoryQuality.emission(10, 1.0, -3, 0.8), 1e-12, "a score below zero counts as zero");
    }
}
