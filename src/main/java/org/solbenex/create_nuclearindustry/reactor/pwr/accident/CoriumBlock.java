/*
 * Moves molten debris one cell at a time through scheduled block ticks. Each tick reads the block
 * below, the water beside it and a possible spread cell. It hands these with its packed energy to
 * CoriumModel.decide, then carries out the chosen action. The new state goes to the target cell,
 * or to the same cell on quench or rest. Energy is packed into the HEAT and STEP properties and
 * unpacked again on each tick.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.accident;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrTags;

/**
 * Molten core debris. Every few ticks each cell decides its move with {@link CoriumModel}: it falls
 * through open space, melts its way down through ordinary blocks (unless block destruction is off),
 * spreads across a core catcher, pools on corium, and boils off water beside it in a steam
 * explosion. Each move spends energy; a cell that runs out freezes into solidified corium.
 */
public class CoriumBlock extends Block {
    /**
     * HEAT and STEP together encode the cell's energy, through CoriumModel.heat, step and energy,
     * so any energy must fit within their ranges.
     */
    public static final IntegerProperty HEAT = IntegerProperty.create("heat", 0, CoriumModel.MAX_HEAT);
    public static final IntegerProperty STEP = IntegerProperty.create("step", 0, CoriumModel.MAX_STEP);
    public static final MapCodec<CoriumBlock> CODEC = simpleCodec(CoriumBlock::new);
    /** Ticks between two moves. */
    public static final int MOVE_INTERVAL = 10;
    /** Blocks at least this blast resistant do not melt. */
    private static final float MELT_RESISTANCE = 10.0f;

    /**
     * A freshly placed cell starts at the highest heat with step 0.
     */
    public CoriumBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HEAT, CoriumModel.MAX_HEAT).setValue(STEP, 0));
    }

    /** Corium carrying the given energy. */
    public static BlockState withEnergy(int energy) {
        // Splits the energy into the two properties, so energyOf on the result gives the energy
        // back as CoriumModel encodes it.
        return PwrRegistry.CORIUM.get().defaultBlockState()
            .setValue(HEAT, CoriumModel.heat(energy))
            .setValue(STEP, CoriumModel.step(energy));
    }

    public static int energyOf(BlockState state) {
        return CoriumModel.energy(state.getValue(HEAT), state.getValue(STEP));
    }

    @Override
    protected MapCodec<? extends CoriumBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HEAT, STEP);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only the server schedules ticks. Every state set on a cell passes through here, which
        // keeps the move loop going after falls, spreads and placements.
        if (!level.isClientSide) level.scheduleTick(pos, this, MOVE_INTERVAL);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos belowPos = pos.below();
        BlockState below = level.getBlockState(belowPos);
        CoriumModel.Below kind = classify(below, level, belowPos);
        // A spread cell is only looked for when the cell sits on the catcher; elsewhere spreadTo
        // stays null and the model is told no spread is possible.
        BlockPos spreadTo = kind == CoriumModel.Below.CATCHER ? spreadTarget(level, pos) : null;
        CoriumModel.Decision decision = CoriumModel.decide(energyOf(state), kind, waterAdjacent(level, pos),
            spreadTo != null, PwrConfig.blockDestruction);
        int energy = decision.energy();
        // A cell that has spent its energy becomes solidified corium; otherwise it carries on with
        // the energy the decision left it.
        BlockState next = decision.solidifies()
            ? PwrRegistry.SOLIDIFIED_CORIUM.get().defaultBlockState() : withEnergy(energy);
        // Players nearby get the caught event only when the corium freezes on top of the catcher.
        if (decision.solidifies() && kind == CoriumModel.Below.CATCHER) {
            NuclearAdvancements.awardNearby(level, pos, NuclearAdvancements.WITNESS_RADIUS, NuclearEvent.CORIUM_CAUGHT);
        }

        switch (decision.action()) {
            case FALL, MELT -> {
                // The old cell is cleared before the new one is written, so the debris moves
                // rather than copies. The cell below then starts its own tick through onPlace.
                level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(belowPos, next, Block.UPDATE_ALL);
            }
            case SPREAD -> {
                level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                // spreadTo is not null here, because the model was told a spread was possible only
                // when spreadTarget found a cell.
                level.setBlock(spreadTo, next, Block.UPDATE_ALL);
            }
            case QUENCH -> {
                // The steam explosion runs first, then the cell keeps its place with the state the
                // decision gave it.
                SteamExplosion.quenchCorium(level, pos);
                level.setBlock(pos, next, Block.UPDATE_ALL);
            }
            case REST -> {
                if (decision.solidifies()) {
                    level.setBlock(pos, next, Block.UPDATE_ALL);
                } else {
                    // A cell resting with energy left changes only its properties in place. It
                    // sends the change to clients without neighbour updates and schedules its next
                    // move itself.
                    level.setBlock(pos, next, Block.UPDATE_CLIENTS);
                    level.scheduleTick(pos, this, MOVE_INTERVAL);
                }
            }
        }
    }

    /** What lies under a corium cell. */
    static CoriumModel.Below classify(BlockState below, Level level, BlockPos belowPos) {
        // The checks run in order: corium first, then the catcher tag, then open space, then
        // meltable, so a tagged block is never melted.
        if (below.getBlock() instanceof CoriumBlock || below.is(PwrRegistry.SOLIDIFIED_CORIUM.get())) {
            return CoriumModel.Below.CORIUM;
        }
        if (below.is(PwrTags.CORIUM_RESISTANT)) return CoriumModel.Below.CATCHER;
        // Water does not count as open, so corium does not sink into water; water nearby is
        // handled through waterAdjacent instead.
        if (below.isAir() || (below.canBeReplaced() && !below.getFluidState().is(FluidTags.WATER))) {
            return CoriumModel.Below.OPEN;
        }
        // Unbreakable blocks have a negative destroy speed and never melt. Stone, with blast
        // resistance 6, melts; obsidian, at 1200, resists.
        if (below.getDestroySpeed(level, belowPos) >= 0 && below.getBlock().getExplosionResistance() < MELT_RESISTANCE) {
            return CoriumModel.Below.MELTABLE;
        }
        return CoriumModel.Below.RESISTANT;
    }

    /** An open cell beside this one that lies on the catcher too, or null. */
    private static BlockPos spreadTarget(Level level, BlockPos pos) {
        // Returns the first matching side in the horizontal plane's order. Only air counts, not
        // other replaceable blocks.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos target = pos.relative(side);
            if (level.getBlockState(target).isAir() && level.getBlockState(target.below()).is(PwrTags.CORIUM_RESISTANT)) {
                return target;
            }
        }
        return null;
    }

    private static boolean waterAdjacent(Level level, BlockPos pos) {
        // Checks all six sides, including above and below.
        for (Direction side : Direction.values()) {
            if (level.getFluidState(pos.relative(side)).is(FluidTags.WATER)) return true;
        }
        return false;
    }
}
