package org.solbenex.create_nuclearindustry.missile.holo;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Multiblock formation: the nine part blocks derive everything from the
 * centre's {@link HoloGrid} offsets. A broken part dis-forms all of them.
 */
public final class HoloTable {

    private HoloTable() {}

    public static HoloPart part(BlockState state) {
        // Any non-table state reads as SINGLE, so foreign blocks never count as formed parts.
        return state.is(HoloRegistry.TABLE.get()) ? state.getValue(HoloTableBlock.PART) : HoloPart.SINGLE;
    }

    /** Formed part: the centre it belongs to; null for a loose single. */
    @Nullable
    public static BlockPos centre(BlockPos clicked, BlockState state) {
        HoloPart p = part(state);
        if (!p.formed()) return null;
        // Subtracting the part's grid offset recovers the centre; a stale PART value gives a wrong
        // centre, so callers check intact().
        return clicked.offset(-HoloGrid.dx(p.part()), 0, -HoloGrid.dz(p.part()));
    }

    public static boolean intact(BlockGetter level, BlockPos centre) {
        for (int i = 0; i < 9; i++) {
            // Each of the nine positions must hold a table whose part index equals its own slot.
            if (part(level.getBlockState(centre.offset(HoloGrid.dx(i), 0, HoloGrid.dz(i)))).part() != i) return false;
        }
        return true;
    }

    /** Scans the 3x3 windows containing the placed block and forms the one
     * made entirely of loose tables. */
    @Nullable
    public static BlockPos tryForm(Level level, BlockPos placed) {
        // Only loose single tables qualify, so an already formed table is never absorbed into a
        // second one.
        int[] w = HoloGrid.window((x, z) -> {
            BlockState s = level.getBlockState(placed.offset(x, 0, z));
            return s.is(HoloRegistry.TABLE.get()) && part(s) == HoloPart.SINGLE;
        });
        if (w == null) return null;
        BlockPos centre = placed.offset(w[0], 0, w[1]);
        form(level, centre);
        return centre;
    }

    public static void form(Level level, BlockPos centre) {
        BlockState base = HoloRegistry.TABLE.get().defaultBlockState();
        for (int i = 0; i < 9; i++) {
            // index 4 is the centre
            if (i == 4) continue;
            // Flag 3 updates neighbours and clients for every placed part.
            level.setBlock(centre.offset(HoloGrid.dx(i), 0, HoloGrid.dz(i)),
                    base.setValue(HoloTableBlock.PART, HoloPart.of(i)), 3);
        }
        // Centre last, after the eight ring parts.
        level.setBlock(centre, base.setValue(HoloTableBlock.PART, HoloPart.CENTER), 3);
    }

    /** Dis-forms every part still belonging to this centre. */
    public static void unform(Level level, BlockPos centre) {
        BlockState loose = HoloRegistry.TABLE.get().defaultBlockState();
        for (int i = 0; i < 9; i++) {
            BlockPos pos = centre.offset(HoloGrid.dx(i), 0, HoloGrid.dz(i));
            // Only parts still pointing at this centre are reset, leaving an adjacent table's
            // parts untouched.
            if (part(level.getBlockState(pos)).part() == i) {
                level.setBlock(pos, loose, 3);
            }
        }
    }
}
