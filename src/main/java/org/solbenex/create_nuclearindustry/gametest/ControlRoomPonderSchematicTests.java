/*
 * Four game tests load the control room ponder structure and check it against the positions that
 * ControlRoomLayout gives the ponder scenes. Each layout position sits one block below its
 * position in the structure, so every lookup adds one to y. The two scans cover the whole SIZE by
 * HEIGHT by SIZE box and gather every mismatch as a message, then assert once, so a failure lists
 * every wrong block. The screen and board checks run inside succeedWhen, which retries them each
 * tick until they pass or the timeout ends.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.controlroom.ControlMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlock;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleSurfaceBlock;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.ControlRoomLayout;

/**
 * Checks the control room ponder schematic against the layout its scenes draw:
 * the consoles, the screens, the module slots and the annunciator boards.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ControlRoomPonderSchematicTests {
    /**
     * Width and depth of the scanned box, so x and z run from 0 to 18.
     */
    private static final int SIZE = 19;
    /**
     * Layout heights 0 to 6, which the scans read as structure rows 1 to 7.
     */
    private static final int HEIGHT = 7;

    /** Every console surface in the room is joined as it stands and has modules in the layout */
    @GameTest(template = "gametest/control_room_ponder")
    public static void everyConsoleIsJoinedAndFilled(GameTestHelper helper) {
        var wrong = new ArrayList<String>();
        var fitted = new HashSet<BlockPos>();
        // A set holds only distinct positions, so its size is the number of distinct fitted
        // positions that the count check compares against.
        ControlRoomLayout.fits().forEach(fit -> fitted.add(fit.pos()));
        int surfaces = 0;
        for (int x = 0; x < SIZE; x++)
            for (int y = 0; y < HEIGHT; y++)
                for (int z = 0; z < SIZE; z++) {
                    // Structure row y + 1 holds layout height y, so the fitted lookup below uses
                    // the unshifted coordinate.
                    BlockPos pos = new BlockPos(x, y + 1, z);
                    BlockState state = helper.getBlockState(pos);
                    if (!(state.getBlock() instanceof ModuleSurfaceBlock)) continue;
                    surfaces++;
                    if (!fitted.contains(new BlockPos(x, y, z)))
                        wrong.add("(" + x + ", " + y + ", " + z + ") has no modules in the layout");
                    // refresh gives the state the surface joins into with its neighbours
                    BlockState joined = ModuleSurfaceBlock.refresh(state, helper.getLevel(), helper.absolutePos(pos));
                    // If they differ, the saved state does not match the state its neighbours call
                    // for.
                    if (!joined.equals(state))
                        wrong.add("(" + x + ", " + y + ", " + z + ") " + state + " should be " + joined);
                }

        // Together with the per-block check, this makes surfaces and fits match one to one. Every
        // surface is fitted, and equal counts leave no fit without a surface.
        helper.assertTrue(surfaces == fitted.size(),
                "the layout fills " + fitted.size() + " blocks, the room has " + surfaces);
        helper.assertTrue(wrong.isEmpty(), wrong.size() + " blocks differ: " + String.join("; ", wrong));
        helper.succeed();
    }

    /** The scenes draw the screens, and each one's width and height */
    @GameTest(template = "gametest/control_room_ponder", timeoutTicks = 100)
    public static void theScreensAreWhereTheScenesDrawThem(GameTestHelper helper) {
        // The check may fail on early ticks and still pass later, within the 100 tick timeout.
        helper.succeedWhen(() -> {
            for (var screen : ControlRoomLayout.SCREENS) {
                BlockPos origin = screen.origin().above();
                // This is null when no block entity stands there or it is of another type. The
                // assert below then fails with its message instead of a cast error.
                ControlMonitorBlockEntity monitor = helper.getLevel().getBlockEntity(helper.absolutePos(origin)) instanceof ControlMonitorBlockEntity found ? found : null;
                helper.assertTrue(monitor != null, "a monitor at " + screen.origin());
                // The width and height checked next are read from this monitor, so it must be the
                // screen's origin.
                helper.assertTrue(monitor.isOrigin(), screen.origin() + " is the origin of its screen");
                helper.assertTrue(monitor.screenWidth() == screen.width() && monitor.screenHeight() == screen.height(),
                        screen.origin() + " heads a " + screen.width() + "x" + screen.height() + " screen, got " + monitor.screenWidth() + "x" + monitor.screenHeight());
            }
        });
    }

    /** The modules slot into the surfaces the way the scenes leave them */
    @GameTest(template = "gametest/control_room_ponder")
    public static void theScenesFitModulesOnlyWhereThereAreSlots(GameTestHelper helper) {
        // This runs once, without waiting. Each face of a fit goes into the slot with the same
        // index.
        for (var fit : ControlRoomLayout.fits()) {
            BlockPos pos = fit.pos().above();
            ControlDeskBlockEntity entity = helper.getLevel().getBlockEntity(helper.absolutePos(pos)) instanceof ControlDeskBlockEntity found ? found : null;
            helper.assertTrue(entity != null, "a module surface at " + fit.pos());
            for (int slot = 0; slot < fit.faces().length; slot++) {
                // A null face leaves that slot empty in the scene, so nothing is inserted there.
                if (fit.faces()[slot] == null) continue;
                // insert must return true for every face. The message reads a false result as the
                // slot not being free for that type.
                helper.assertTrue(entity.insert(slot, fit.faces()[slot].type()),
                        fit.pos() + " has a free slot " + slot + " for " + fit.faces()[slot].type());
            }
        }
        helper.succeed();
    }

    /** Every annunciator in the room hangs joined to its neighbours, and the boards are the ones the scenes draw */
    @GameTest(template = "gametest/control_room_ponder", timeoutTicks = 100)
    public static void theAnnunciatorsHangAsTheBoardsTheScenesDraw(GameTestHelper helper) {
        var wrong = new ArrayList<String>();
        for (int x = 0; x < SIZE; x++)
            for (int y = 0; y < HEIGHT; y++)
                for (int z = 0; z < SIZE; z++) {
                    // This uses the same one-row shift as the console scan.
                    BlockPos pos = new BlockPos(x, y + 1, z);
                    BlockState state = helper.getBlockState(pos);
                    if (!(state.getBlock() instanceof AnnunciatorPanelBlock)) continue;
                    // connect gives the state the panel joins into with its neighbours
                    BlockState joined = AnnunciatorPanelBlock.connect(state, helper.getLevel(), helper.absolutePos(pos));
                    // each panel must also be mounted and able to survive where it stands
                    if (!joined.equals(state) || !state.getValue(AnnunciatorPanelBlock.MOUNTED) || !state.canSurvive(helper.getLevel(), helper.absolutePos(pos)))
                        wrong.add("(" + x + ", " + y + ", " + z + ") " + state + " should be hung as " + joined);
                }

        // This asserts before succeedWhen, so a mis-hung panel fails at once instead of being
        // retried until the timeout.
        helper.assertTrue(wrong.isEmpty(), wrong.size() + " annunciators differ: " + String.join("; ", wrong));

        helper.succeedWhen(() -> {
            // The main board must be 16 wide and the tokamak board 10 wide, each one high.
            board(helper, ControlRoomLayout.ANNUNCIATOR_BOARD, 16);
            board(helper, ControlRoomLayout.TOKAMAK_BOARD, 10);
        });
    }

    /**
     * Finds the annunciator block entity one row above origin and fails unless it heads a board of
     * the given width that is one high. Its asserts throw, so inside succeedWhen a failure only
     * leads to another try on the next tick.
     */
    private static void board(GameTestHelper helper, BlockPos origin, int width) {
        AnnunciatorPanelBlockEntity panel = helper.getLevel().getBlockEntity(helper.absolutePos(origin.above())) instanceof AnnunciatorPanelBlockEntity found ? found : null;
        helper.assertTrue(panel != null, "an annunciator at " + origin);
        // isOrigin is required because only the origin panel's boardWidth and boardHeight are read
        // as the board's size.
        helper.assertTrue(panel.isOrigin() && panel.boardWidth() == width && panel.boardHeight() == 1,
                origin + " heads a board " + width + " wide, got " + panel.boardWidth() + "x" + panel.boardHeight());
    }
}
