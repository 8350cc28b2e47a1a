package org.solbenex.create_nuclearindustry.waste;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.GeologicalStorage;

/**
 * A waste package: barrels and canisters in their storage form.
 *
 * On each random tick the package adds the leak given by {@link GeologicalStorage#leak}
 * to its chunk's contamination, when that leak is above zero.
 *
 * Random ticks are always enabled on the given properties.
 */
public class WastePackageBlock extends Block {

    public WastePackageBlock(BlockBehaviour.Properties properties) {
        // Random ticks are forced on here because the leak is applied only from randomTick.
        super(properties.randomTicks());
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A leak of zero or less is ignored, so a stored package never lowers the chunk's
        // contamination.
        double leak = GeologicalStorage.leak(level, state, pos);
        if (leak > 0.0)
            Contamination.add(level.getChunkAt(pos), (float) leak);
    }
}
