package org.solbenex.create_nuclearindustry.reactor.pwr;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The pressurizer: a vertical column of pressurizer segments (plain or heater ports) starting at
 * {@code base}, topped by a single relief valve.
 *
 * <p>Two to four segments are required.
 */
public record PressurizerStack(BlockPos base, int segments, List<BlockPos> heaterPorts, BlockPos reliefValve) {

    /** Allowed segment counts. */
    public static final int MIN_SEGMENTS = 2, MAX_SEGMENTS = 4;

    public static final int ZONE_HEIGHT = 5;

    public PressurizerStack {
        // Stores an unmodifiable copy, so later changes to the caller's list do not reach the
        // record.
        heaterPorts = List.copyOf(heaterPorts);
    }

    /** The pressurizer segments from the base up, followed by the relief valve. */
    public List<BlockPos> blocks() {
        // Capacity is segments plus one for the relief valve, so four segments give five entries.
        List<BlockPos> blocks = new ArrayList<>(segments + 1);
        for (int i = 0; i < segments; i++) blocks.add(base.above(i));
        blocks.add(reliefValve);
        return blocks;
    }

    public static boolean isSegment(BlockState state) {
        return state.is(PwrRegistry.PRESSURIZER.get()) || state.is(PwrRegistry.PRESSURIZER_HEATER_PORT.get());
    }

    public static boolean isPart(BlockState state) {
        return isSegment(state) || state.is(PwrRegistry.RELIEF_VALVE.get());
    }

    /**
     * Read the column whose bottom segment is at {@code base}.
     *
     * @return the stack, or {@code null} (with a reason added to {@code warnings}) when the column is
     *         not valid.
     */
    @Nullable
    public static PressurizerStack read(Level level, BlockPos base, List<String> warnings) {
        int segments = 0;
        List<BlockPos> heaters = new ArrayList<>();
        BlockPos pos = base;
        // The loop may count one past MAX_SEGMENTS so that a column taller than four segments is
        // reported as too tall rather than read as a valid four-segment stack. For example, with
        // six segments it stops at 5 and the range check below rejects it.
        while (segments <= MAX_SEGMENTS && isSegment(level.getBlockState(pos))) {
            if (level.getBlockState(pos).is(PwrRegistry.PRESSURIZER_HEATER_PORT.get())) heaters.add(pos);
            segments++;
            pos = pos.above();
        }
        if (segments < MIN_SEGMENTS || segments > MAX_SEGMENTS) {
            warnings.add("Pressurizer at " + base.toShortString() + " needs 2-4 blocks under its relief valve, found "
                    + segments);
            return null;
        }
        // After the loop, pos is the first block above the last segment, so the relief valve must
        // sit directly on top of the column.
        if (!level.getBlockState(pos).is(PwrRegistry.RELIEF_VALVE.get())) {
            warnings.add("Pressurizer at " + base.toShortString() + " needs a Relief Valve on top");
            return null;
        }
        return new PressurizerStack(base, segments, heaters, pos);
    }
}
