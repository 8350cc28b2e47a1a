package org.solbenex.create_nuclearindustry.reactor.pwr.accident;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.GeologicalStorage;

/**
 * Solidified corium: on random ticks it contaminates its chunk, unless it is stored deep enough.
 */
public class SolidifiedCoriumBlock extends Block {
    /** Leak multiplier over {@link Config#barrelLeak}. */
    private static final double LEAK_FACTOR = 2.0;

    public SolidifiedCoriumBlock(BlockBehaviour.Properties properties) {
        // Random ticks are forced on whatever properties are passed in.
        super(properties.randomTicks());
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level,
                              BlockPos pos, RandomSource random) {
        if (!Config.contaminationEnabled) return;
        // A negated test so that a NaN setting is also treated as no leak.
        if (!(Config.barrelLeak > 0.0)) return;
        // Geological storage: deep enough, corium does not leak.
        if (GeologicalStorage.isDeepEnough(pos)) return;
        // Each random tick adds twice the barrel leak to the chunk.
        Contamination.add(level.getChunkAt(pos), (float) (Config.barrelLeak * LEAK_FACTOR));
    }
}
