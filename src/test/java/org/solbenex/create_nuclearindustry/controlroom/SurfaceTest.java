/*
 * Checks how control tables and wall panels set their shape from their surroundings. The public
 * `place` helper puts blocks down facing north and then runs `ModuleSurfaceBlock.refresh` over
 * them, as neighbour updates would. The table test reads the LEFT and RIGHT flags that refresh
 * sets and the console size the desk block entity reports after a few ticks. It then re-places the
 * row beside a reactor control panel and checks that the end table keeps its end panel. The wall
 * panel test checks `canSurvive` against the block behind it, and that the panel is gone two ticks
 * after its wall is destroyed.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleSurfaceBlock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Tables and wall panels: how they join and what holds them up. */
public class SurfaceTest {

    /** Places {@code block} facing north at each of {@code positions} and joins them as their neighbours' updates would. */
    public static void place(Block block, BlockPos... positions) {
        ServerLevel level = NuclearTestHost.level();
        // Flag 3 both notifies neighbours and sends the change to clients; every block in the row
        // is set before any refresh, so each refresh sees the whole row.
        for (BlockPos pos : positions) level.setBlock(pos, block.defaultBlockState().setValue(ModuleSurfaceBlock.FACING, Direction.NORTH), 3);
        // Refresh reads the neighbours' current states, so a block refreshed early in the first
        // pass may have seen neighbours that were not yet refreshed. The second pass lets every
        // block settle against refreshed neighbours.
        for (int pass = 0; pass < 2; pass++)
            for (BlockPos pos : positions) level.setBlock(pos, ModuleSurfaceBlock.refresh(level.getBlockState(pos), level, pos), 3);
    }

    @Test
    void tablesInARowJoinIntoOneConsoleAndATableKeepsItsEndBesideADesk() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(245);
        place(ControlRoom2Registry.CONTROL_TABLE.get(), o, o.east(), o.east(2));
        BlockState middle = level.getBlockState(o.east());
        assertTrue(middle.getValue(ModuleSurfaceBlock.LEFT) && middle.getValue(ModuleSurfaceBlock.RIGHT), "the middle table joins both ends");
        BlockState end = level.getBlockState(o);
        assertTrue(end.getValue(ModuleSurfaceBlock.LEFT) != end.getValue(ModuleSurfaceBlock.RIGHT), "an end table keeps one end panel");
        NuclearTestHost.tick(3);
        // Each of the three joined tables counts toward the console, so the block entity at the
        // west end reports 3.
        assertEquals(3, ((ControlDeskBlockEntity) level.getBlockEntity(o)).consoleSize());
        place(AllNuclearBlocks.REACTOR_CONTROL_PANEL.get(), o.east(3));
        // The tables are placed again so their refresh now sees the panel at east(3) next to the
        // last table.
        place(ControlRoom2Registry.CONTROL_TABLE.get(), o, o.east(), o.east(2));
        BlockState besideDesk = level.getBlockState(o.east(2));
        assertTrue(besideDesk.getValue(ModuleSurfaceBlock.LEFT) != besideDesk.getValue(ModuleSurfaceBlock.RIGHT),
                "a table beside a desk still keeps its end panel there");
    }

    @Test
    void aWallPanelHangsOnlyOnAWallAndFallsWithIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(246);
        BlockState panel = ControlRoom2Registry.WALL_CONTROL_PANEL.get().defaultBlockState().setValue(ModuleSurfaceBlock.FACING, Direction.NORTH);
        assertFalse(panel.canSurvive(level, pos), "nothing behind it to hang on");
        level.setBlock(pos.south(), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(panel.canSurvive(level, pos), "a stone wall holds it");
        // Facing south points the panel's front at the stone, so the stone is no longer behind it.
        assertFalse(panel.setValue(ModuleSurfaceBlock.FACING, Direction.SOUTH).canSurvive(level, pos), "but not facing into it");
        level.setBlock(pos, panel, 3);
        level.destroyBlock(pos.south(), false);
        // The wall is removed without drops, and two ticks give the panel's survival check time to
        // run and remove it.
        NuclearTestHost.tick(2);
        assertTrue(level.getBlockState(pos).isAir(), "without its wall the panel falls");
    }
}
