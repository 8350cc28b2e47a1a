package org.solbenex.create_nuclearindustry.controlroom.desk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/** Resolves which cells of a board form one display.
 *  <p>Adjacent LED cells along a row merge into a single display. A run longer than
 *  {@link #MAX_CELLS} cells is cut into pieces of at most that many cells, counted from the
 *  start of the run, and each piece is its own group. */
public final class LedGroups {

    /** The longest run of cells a single display can carry. */
    public static final int MAX_CELLS = 8;

    /** Sanity bound for the cell walk; beyond it a loop is assumed and the group capped. */
    private static final int MAX_WALK = 128;

    private LedGroups() {}

    /** One cell of a board: which block, and which slot on it. */
    public record Cell(BlockPos pos, int slot) {}

    /** A contiguous run of LED cells, head first, {@link #MAX_CELLS} long at most.
     *  @param cells non-empty, head first. */
    public record Group(List<Cell> cells) {
        /** The first cell of the group. */
        public Cell head() { return cells.get(0); }
        /**
         * Equals the number of cells, between 1 and MAX_CELLS for any group groupOf returns.
         */
        public int length() { return cells.size(); }
        /** How many of the cells sit on the head's block. */
        public int cellsInHeadBlock() {
            int count = 0;
            // Compares positions only, so the count covers every slot of the head's block that
            // falls in this group.
            for (Cell cell : cells) if (cell.pos().equals(head().pos())) count++;
            return count;
        }
    }

    /** The display {@code cell} belongs to, built on demand from the world.
     *  @return the group holding the cell, {@code null} when it is not a LED module at all. */
    @Nullable
    public static Group groupOf(BlockGetter level, BlockPos pos, int slot) {
        // Immutable copy so the cell stays valid as a key and for equality checks even if the
        // caller reuses a mutable position.
        Cell cell = new Cell(pos.immutable(), slot);
        if (!isLed(level, cell)) return null;

        // Walk back to the start of the run, then rebuild it forward so the pieces are stable.
        Cell start = cell;
        // MAX_WALK stops the walk even when the run loops back on itself; the equals check below
        // also ends it on returning to the start cell.
        for (int i = 0; i < MAX_WALK; i++) {
            Cell previous = step(level, start, false);
            // Stopping on the original cell keeps a looping row from walking past where it began.
            if (previous == null || !isLed(level, previous) || previous.equals(cell)) break;
            start = previous;
        }
        // Every cell of a run is collected from the same start, so each cell of one run is cut
        // into the same pieces.
        List<Cell> run = new ArrayList<>();
        run.add(start);
        // Stops at the run's end, after MAX_WALK cells, or on coming back to the start in a loop.
        for (Cell next = step(level, start, true); next != null && isLed(level, next)
                && run.size() < MAX_WALK && !next.equals(start);
                next = step(level, next, true)) {
            run.add(next);
        }

        // For example, the cell at index 10 of a 12-cell run falls in the piece starting at 8, so
        // its group holds cells 8 to 11.
        LedRows.Span piece = LedRows.pieceOf(run.indexOf(cell), run.size(), MAX_CELLS);
        return new Group(List.copyOf(run.subList(piece.start(), piece.start() + piece.length())));
    }

    /** The groups whose head sits on {@code pos}. */
    public static List<Group> headedAt(BlockGetter level, BlockPos pos) {
        List<Group> groups = new ArrayList<>();
        // Four slots, matching the 2×2 grid of a board.
        for (int slot = 0; slot < ControlDeskBlockEntity.SLOTS; slot++) {
            Group group = groupOf(level, pos, slot);
            // Keeps only groups whose head is exactly this cell, so each display is listed once,
            // by its head block.
            if (group != null && group.head().pos().equals(pos) && group.head().slot() == slot) {
                groups.add(group);
            }
        }
        return groups;
    }

    /** The head of the group {@code pos}/{@code slot} belongs to; itself when it is no LED. */
    public static Cell headOf(BlockGetter level, BlockPos pos, int slot) {
        Group group = groupOf(level, pos, slot);
        return group == null ? new Cell(pos.immutable(), slot) : group.head();
    }

    // ---- run structure ------------------------------------------------------------------------

    private static boolean isLed(BlockGetter level, Cell cell) {
        BlockState state = level.getBlockState(cell.pos());
        ModuleSurface surface = ModuleSurface.of(state);
        // Rejects cells that are not boards and slots that this board's shape does not offer.
        if (surface == null || !surface.hasSlot(state, cell.slot())) return false;
        if (level.getBlockEntity(cell.pos()) instanceof ControlDeskBlockEntity desk) {
            ControlModule module = desk.module(cell.slot());
            return module != null && module.type() == ModuleType.LED_DISPLAY;
        }
        return false;
    }

    /** The cell left of ({@code right == false}) or right of ({@code right == true}) {@code cell}
     *  along its own row; {@code null} when the row ends there or the neighbour does not continue it. */
    @Nullable
    private static Cell step(BlockGetter level, Cell cell, boolean right) {
        int row = ModuleSurface.row(cell.slot());
        int column = ModuleSurface.column(cell.slot());
        // Going right from column 0, or left from column 1, stays on the same block.
        if (right ? column == 0 : column == 1) {
            return new Cell(cell.pos(), ModuleSurface.slot(row, right ? 1 : 0));
        }
        // Crossing to the next block needs straight rows, an open side and a matching neighbour.
        BlockState state = level.getBlockState(cell.pos());
        ModuleSurface surface = ModuleSurface.of(state);
        if (surface == null || !surface.straightRows(state)
                || !state.getValue(right
                        ? ModuleSurfaceBlock.RIGHT : ModuleSurfaceBlock.LEFT)) return null;
        BlockPos next = cell.pos().relative(right ? ModuleSurface.rightOf(state) : ModuleSurface.leftOf(state));
        BlockState nextState = level.getBlockState(next);
        // The neighbour must be the same block, also have straight rows and face the same way;
        // otherwise the rows would not line up.
        if (nextState.getBlock() != state.getBlock()
                || !surface.straightRows(nextState)
                || nextState.getValue(ModuleSurfaceBlock.FACING)
                        != state.getValue(ModuleSurfaceBlock.FACING)) return null;
        return new Cell(next.immutable(), ModuleSurface.slot(row, right ? 0 : 1));
    }
}
