package org.solbenex.create_nuclearindustry.radiation.contamination;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.waste.WasteConfig;
import org.solbenex.create_nuclearindustry.waste.WastePackage;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryProbe;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryQuality;

/**
 * Geological storage of radioactive blocks: whether a block counts as stored, and how much it still emits and leaks.
 * <p>
 * Waste packages are judged by the quality score of their repository, unless the legacy depth rule is enabled; other storable blocks count as stored at or below {@link Config#geologicalStorageMaxY}.
 */
public final class GeologicalStorage {

    private GeologicalStorage() {}

    /** Whether the block at {@code pos} counts as geologically stored. */
    public static boolean isStored(Level level, BlockState state, BlockPos pos) {
        // Waste packages are judged by their repository's score, unless the legacy depth rule is on.
        var pack = WastePackage.of(state);
        // With the legacy rule off, a package's depth is ignored and only its repository score
        // counts.
        if (!WasteConfig.legacyDepthRule && pack != null) {
            return RepositoryQuality.isStored(score(level, state, pos), WasteConfig.minScore);
        }
        // Non-package blocks need both the depth limit and the storable tag.
        return isDeepEnough(pos) && state.is(AllNuclearTags.Blocks.GEOLOGICALLY_STORABLE);
    }

    /**
     * Score of the repository where this waste package is placed (see {@link RepositoryProbe}).
     * Zero for whatever is not a package.
     */
    public static double score(Level level, BlockState state, BlockPos pos) {
        var pack = WastePackage.of(state);
        return pack == null ? 0D : RepositoryProbe.assess(level, pos, pack).score();
    }

    /** Whether {@code pos} is at or below the configured storage depth. */
    public static boolean isDeepEnough(BlockPos pos) {
        return pos.getY() <= Config.geologicalStorageMaxY;
    }

    /** The per-second emission of this block: unchanged for other blocks unless stored, scaled by the package's emission factor for waste packages. */
    public static double emission(Level level, BlockState state, BlockPos pos, double perSecond) {
        var package_ = WastePackage.of(state);
        // Non-package blocks either emit at the full rate or, once stored, not at all; no partial
        // factor applies.
        if (package_ == null) return isStored(level, state, pos) ? 0D : perSecond;
        // Legacy rule: stored or not by depth alone.
        if (WasteConfig.legacyDepthRule) {
            if (isStored(level, state, pos)) return 0D;
            // An unstored package under the legacy rule still has its emission scaled by the
            // package factor.
            return perSecond * package_.emissionFactor();
        }
        return RepositoryQuality.emission(perSecond, package_.emissionFactor(), score(level, state, pos), WasteConfig.minScore);
    }

    /**
     * Per-second contamination leak of a waste package: {@link Config#barrelLeak} times the package's leak factor.
     * <p>
     * Zero for whatever is not a waste package, when contamination is disabled or there is no leak configured.
     */
    public static double leak(Level level, BlockState state, BlockPos pos) {
        var vessel = WastePackage.of(state);
        // These checks come first so that no repository probe is run when no leak can result.
        if (vessel == null || !Config.contaminationEnabled || Config.barrelLeak <= 0D) return 0D;

        // Legacy rule: a stored package does not leak at all.
        if (WasteConfig.legacyDepthRule) {
            if (isStored(level, state, pos)) return 0D;
            // Under the legacy rule, an unstored package leaks the full configured rate times its
            // factor, whatever its repository quality.
            return Config.barrelLeak * vessel.leakFactor();
        }
        return RepositoryQuality.leak(Config.barrelLeak, vessel.leakFactor(), score(level, state, pos), WasteConfig.minScore);
    }
}
