package org.solbenex.create_nuclearindustry.gametest;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModuleItem;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;
import org.solbenex.create_nuclearindustry.controlroom.desk.LedGroups;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleSurfaceBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

/**
 * Checks of the shared console {@link ModuleSurfaceBlock} runs: how desks, tables and wall
 * panels join into one console, how a click finds its module slot, and how LED modules join
 * into displays.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ControlSurfaceTests {

    /**
     * Three tables in a row make one console: the middle table is joined on both ends
     * ({@code LEFT|RIGHT}) and the end one ({@code LEFT}) caps the run.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void tablesInARowJoin(GameTestHelper helper) {
        BlockPos[] run = {new BlockPos(4, 1, 8), new BlockPos(5, 1, 8), new BlockPos(6, 1, 8)};
        place(helper, table(), Direction.NORTH, run);

        BlockState middle = helper.getBlockState(run[1]);
        helper.assertTrue(middle.getValue(ModuleSurfaceBlock.LEFT) && middle.getValue(ModuleSurfaceBlock.RIGHT),
                "the middle table is joined on both ends");
        BlockState end = helper.getBlockState(run[0]);
        helper.assertTrue(end.getValue(ModuleSurfaceBlock.LEFT) && !end.getValue(ModuleSurfaceBlock.RIGHT),
                "an end table keeps one end panel");

        helper.succeedWhen(() -> assertOneConsole(helper, run));
    }

    /**
     * A table beside a desk keeps its end panel, as the desk does, yet both share one console:
     * linking the table links the desk.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aTableSharesTheConsoleOfADesk(GameTestHelper helper) {
        BlockPos desk = new BlockPos(4, 1, 8);
        BlockPos table = new BlockPos(5, 1, 8);
        place(helper, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get(), Direction.NORTH, desk);
        place(helper, table(), Direction.NORTH, table);

        // A desk and a table never join their LEFT/RIGHT flags, yet they still form one console
        // through the block entity.
        helper.assertFalse(helper.getBlockState(desk).getValue(ModuleSurfaceBlock.LEFT),
                "the desk keeps its end next to a table");
        helper.assertFalse(helper.getBlockState(table).getValue(ModuleSurfaceBlock.RIGHT),
                "and the table its end next to the desk");

        // The target is a plain spot in the structure; only the shared link matters here, not what
        // stands there.
        GlobalPos target = GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(new BlockPos(2, 1, 2)));
        // The link is set after a short delay, so that the console join has settled before setting
        // the target on the table reaches the desk.
        helper.runAfterDelay(3, () ->
                helper.<ControlDeskBlockEntity>getBlockEntity(table).setTarget(target));

        helper.succeedWhen(() -> {
            assertOneConsole(helper, desk, table);
            ControlDeskBlockEntity deskEntity = helper.getBlockEntity(desk);
            helper.assertTrue(target.equals(deskEntity.getTarget()),
                    "linking the table links the desk beside it");
        });
    }

    /**
     * Modules land on the slot of the quadrant they were clicked in, for tables facing north,
     * south and east.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void tableSlotsFollowWhereTheTopIsClicked(GameTestHelper helper) {
        // The tabletop sits at 15.5/16 of the block, so hits at this height land on the top
        // surface and not on the cabinet below it.
        double y = 15.5 / 16.0;

        BlockPos north = new BlockPos(2, 1, 2);
        place(helper, table(), Direction.NORTH, north);
        // For a north-facing table, high x is the viewer's left and low z is the near side, so
        // x=0.75, z=0.25 is near left; slots count near left, near right, far left, far right as 0
        // to 3.
        assertSlot(helper, north, 0.75, y, 0.25, 0, "north: near left");
        assertSlot(helper, north, 0.25, y, 0.25, 1, "north: near right");
        assertSlot(helper, north, 0.75, y, 0.75, 2, "north: far left");
        assertSlot(helper, north, 0.25, y, 0.75, 3, "north: far right");
        // A hit at the cabinet front (z=0, half height) lies off the top, so slotAt must answer -1
        // for it.
        assertSlot(helper, north, 0.5, 0.5, 0.0, -1, "north: the cabinet is no slot");

        BlockPos south = new BlockPos(2, 1, 6);
        place(helper, table(), Direction.SOUTH, south);
        // Facing south mirrors both axes: near left moves to low x, high z, which is the point
        // (0.25, 0.75).
        assertSlot(helper, south, 0.25, y, 0.75, 0, "south: near left");
        assertSlot(helper, south, 0.75, y, 0.25, 3, "south: far right");

        BlockPos east = new BlockPos(2, 1, 10);
        place(helper, table(), Direction.EAST, east);
        // Facing east turns the quadrants a quarter turn, so near left is at x=0.75, z=0.75.
        assertSlot(helper, east, 0.75, y, 0.75, 0, "east: near left");
        assertSlot(helper, east, 0.25, y, 0.25, 3, "east: far right");

        // Sampling a hair above the top checks that the four quadrants together cover the top
        // surface, with no quadrant left unreachable.
        Set<Integer> hit = slotsClickable(helper, north, y + 0.001);
        helper.assertTrue(hit.equals(Set.of(0, 1, 2, 3)), "every slot of the top can be clicked");
        helper.succeed();
    }

    /** Four modules in, one taken out again, and the other three drop as items with the table. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aTableTakesModulesAndDropsThem(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 1, 5);
        place(helper, table(), Direction.NORTH, pos);
        var table = helper.<ControlDeskBlockEntity>getBlockEntity(pos);
        for (int slot = 0; slot < 4; slot++) {
            helper.assertTrue(table.insert(slot, ModuleType.LAMP), "a lamp fits slot " + slot);
        }
        // One lamp comes out by hand, so only three of the four lamps remain to drop when the
        // table breaks.
        helper.assertTrue(table.remove(3) == ModuleType.LAMP, "and comes out again");

        helper.destroyBlock(pos);
        // The drop count is checked within a radius of 2 around the table, and exactly three lamps
        // must be there.
        helper.succeedWhen(() -> helper.assertItemEntityCountIs(
                AllNuclearItems.CONTROL_MODULES.get(ModuleType.LAMP).get(), pos, 2, 3));
    }

    /**
     * Wall panels side by side join, and a panel stacked above, with nothing beside it, still
     * belongs to the same console.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void wallPanelsJoinSidewaysAndStack(GameTestHelper helper) {
        // The stone at z=9 stands behind all three panels; the stacked one at y=2 needs wall there
        // too, hence the y range 1 to 2.
        wall(helper, 4, 5, 1, 2, 9);
        BlockPos[] run = {new BlockPos(4, 1, 8), new BlockPos(5, 1, 8), new BlockPos(4, 2, 8)};
        place(helper, wallPanel(), Direction.NORTH, run);

        helper.assertTrue(helper.getBlockState(run[0]).getValue(ModuleSurfaceBlock.LEFT),
                "panels side by side join");
        helper.assertTrue(helper.getBlockState(run[1]).getValue(ModuleSurfaceBlock.RIGHT),
                "from both sides");
        helper.assertFalse(helper.getBlockState(run[2]).getValue(ModuleSurfaceBlock.LEFT),
                "a panel above has nothing beside it");

        helper.succeedWhen(() -> assertOneConsole(helper, run));
    }

    /** A wall panel beside a desk fuses into the desk's console. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aWallPanelBesideADeskSharesItsConsole(GameTestHelper helper) {
        // Only the panel at x=5 needs a wall; the desk stands free.
        wall(helper, 5, 5, 1, 1, 9);
        BlockPos desk = new BlockPos(4, 1, 8);
        BlockPos panel = new BlockPos(5, 1, 8);
        place(helper, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get(), Direction.NORTH, desk);
        place(helper, wallPanel(), Direction.NORTH, panel);

        // once the join state settles, both members report the one console
        helper.succeedWhen(() -> assertOneConsole(helper, desk, panel));
    }

    /** When its wall is removed the panel breaks, dropping itself and its modules. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aWallPanelFallsWhenItsWallGoes(GameTestHelper helper) {
        BlockPos wall = new BlockPos(5, 1, 9);
        BlockPos panel = new BlockPos(5, 1, 8);
        helper.setBlock(wall, Blocks.STONE);
        place(helper, wallPanel(), Direction.NORTH, panel);
        var entity = helper.<ControlDeskBlockEntity>getBlockEntity(panel);
        helper.assertTrue(entity.insert(0, ModuleType.LAMP), "a lamp fits the panel");

        // Breaking the wall must also break the panel through its survival check, so both the
        // panel item and the lamp inside it drop.
        helper.destroyBlock(wall);
        helper.succeedWhen(() -> {
            helper.assertBlockPresent(Blocks.AIR, panel);
            helper.assertItemEntityPresent(ControlRoom2Registry.WALL_CONTROL_PANEL_ITEM.get(), panel, 2);
            helper.assertItemEntityPresent(AllNuclearItems.CONTROL_MODULES.get(ModuleType.LAMP).get(), panel, 2);
        });
    }

    /** The panel needs a solid wall behind it, and must face away from that wall. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aWallPanelNeedsAWall(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 1, 5);
        BlockState state = wallPanel().defaultBlockState()
                .setValue(ModuleSurfaceBlock.FACING, Direction.NORTH);
        helper.assertFalse(state.canSurvive(helper.getLevel(), helper.absolutePos(pos)),
                "nothing behind it to hang on");

        // The wall for a north-facing panel goes on its south side, since the panel faces away
        // from its wall.
        helper.setBlock(pos.south(), Blocks.STONE);
        helper.assertTrue(state.canSurvive(helper.getLevel(), helper.absolutePos(pos)),
                "a stone wall holds it");
        helper.assertFalse(state.setValue(ModuleSurfaceBlock.FACING, Direction.SOUTH)
                .canSurvive(helper.getLevel(), helper.absolutePos(pos)), "but not facing into the wall");
        helper.succeed();
    }

    /** Slots of a mounted panel follow the click on the plate, facing north and south. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void wallSlotsFollowWhereTheFaceIsClicked(GameTestHelper helper) {
        // The plate of a north-facing panel hugs the wall on its south side, so clicks are checked
        // at z = 13/16 = 0.8125.
        double z = 0.8125; // the plate hugging the wall

        BlockPos north = new BlockPos(4, 2, 4);
        helper.setBlock(north.south(), Blocks.STONE);
        place(helper, wallPanel(), Direction.NORTH, north);
        // On a north-facing panel high x is the viewer's left and low y is the lower row, giving
        // slots 0 to 3 as lower left, lower right, upper left, upper right.
        assertSlot(helper, north, 0.9, 0.1, z, 0, "north: lower left");
        assertSlot(helper, north, 0.1, 0.1, z, 1, "north: lower right");
        assertSlot(helper, north, 0.9, 0.9, z, 2, "north: upper left");
        assertSlot(helper, north, 0.1, 0.9, z, 3, "north: upper right");
        // At x=1.0 the hit lies on the plate's edge, outside its face, so no slot may be found
        // there.
        assertSlot(helper, north, 1.0, 0.5, 14.5 / 16.0, -1, "north: the plate's side is no slot");

        BlockPos south = new BlockPos(8, 2, 8);
        helper.setBlock(south.north(), Blocks.STONE);
        place(helper, wallPanel(), Direction.SOUTH, south);
        // A south-facing panel hangs on a wall to its north, so its plate sits at z = 3/16 and
        // left and right swap to low and high x.
        assertSlot(helper, south, 0.1, 0.1, 3.0 / 16.0, 0, "south: lower left");
        assertSlot(helper, south, 0.9, 0.9, 3.0 / 16.0, 3, "south: upper right");
        helper.succeed();
    }

    /**
     * LEDs fuse into displays across the tables of one row: an LED in the other row stands
     * alone, and a lamp is no display.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void ledModulesJoinAcrossJoinedTables(GameTestHelper helper) {
        BlockPos left = new BlockPos(5, 1, 8);
        BlockPos right = new BlockPos(4, 1, 8);
        // The left table is at the higher x, since for a north-facing table the viewer's left is
        // east.
        place(helper, table(), Direction.NORTH, left, right);
        insert(helper, left, 0, ModuleType.LED_DISPLAY);
        insert(helper, left, 1, ModuleType.LED_DISPLAY);
        // Slot 0 of the right table continues the near row of the left table, giving three LEDs:
        // left 0, left 1, right 0.
        insert(helper, right, 0, ModuleType.LED_DISPLAY);
        // Slot 2 sits in the far row, so this LED is cut off from the near-row display.
        insert(helper, right, 2, ModuleType.LED_DISPLAY);
        // The lamp in slot 1 is not an LED, so it ends the near row and forms no group.
        insert(helper, right, 1, ModuleType.LAMP);

        LedGroups.Group row = LedGroups.groupOf(helper.getLevel(), helper.absolutePos(right), 0);
        helper.assertTrue(row != null && row.length() == 3,
                "three LEDs side by side across two tables make one display");
        helper.assertTrue(row.head().equals(new LedGroups.Cell(helper.absolutePos(left), 0)),
                "headed by the leftmost");
        helper.assertTrue(LedGroups.headOf(helper.getLevel(), helper.absolutePos(left), 1).equals(row.head()),
                "every module of it leads to the head");
        LedGroups.Group single = LedGroups.groupOf(helper.getLevel(), helper.absolutePos(right), 2);
        helper.assertTrue(single != null && single.length() == 1,
                "an LED in the other row stands alone");
        helper.assertTrue(LedGroups.groupOf(helper.getLevel(), helper.absolutePos(right), 1) == null,
                "a lamp is no display");

        // Each display is counted only at its head, so each table heads exactly one display: the
        // three-long near row at the left table and the lone far LED at the right.
        helper.assertTrue(LedGroups.headedAt(helper.getLevel(), helper.absolutePos(left)).size() == 1,
                "the left table heads one display");
        helper.assertTrue(LedGroups.headedAt(helper.getLevel(), helper.absolutePos(right)).size() == 1,
                "the right table heads the other");
        helper.succeed();
    }

    /** Displays stop where blocks do not join: desk versus table, and a table facing away. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void ledDisplaysStopWhereBlocksDoNotJoin(GameTestHelper helper) {
        BlockPos table = new BlockPos(5, 1, 8);
        BlockPos desk = new BlockPos(4, 1, 8);
        place(helper, table(), Direction.NORTH, table);
        place(helper, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get(), Direction.NORTH, desk);
        insert(helper, table, 1, ModuleType.LED_DISPLAY);
        insert(helper, desk, 0, ModuleType.LED_DISPLAY);
        // The desk beside the table does not join it, so the table's LED in slot 1 stays a group
        // of one.
        LedGroups.Group alone = LedGroups.groupOf(helper.getLevel(), helper.absolutePos(table), 1);
        helper.assertTrue(alone != null && alone.length() == 1,
                "a desk does not carry on a table's display");

        BlockPos facingNorth = new BlockPos(5, 1, 4);
        BlockPos facingSouth = new BlockPos(4, 1, 4);
        place(helper, table(), Direction.NORTH, facingNorth);
        place(helper, table(), Direction.SOUTH, facingSouth);
        insert(helper, facingNorth, 1, ModuleType.LED_DISPLAY);
        insert(helper, facingSouth, 1, ModuleType.LED_DISPLAY);
        insert(helper, facingSouth, 0, ModuleType.LED_DISPLAY);
        // Two tables back to back do not continue each other's row, even with LEDs side by side.
        LedGroups.Group backToBack = LedGroups.groupOf(helper.getLevel(), helper.absolutePos(facingNorth), 1);
        helper.assertTrue(backToBack != null && backToBack.length() == 1,
                "nor does a table facing the other way");
        helper.succeed();
    }

    /** A run of ten LEDs is cut into a display of eight and one of the last two. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void longLedRowsAreCutIntoDisplaysOfEight(GameTestHelper helper) {
        BlockPos[] row = new BlockPos[5];
        for (int i = 0; i < 5; i++) {
            // The x runs downward from 7, so row[0] is the leftmost of five north-facing tables,
            // giving ten near-row LEDs.
            row[i] = new BlockPos(7 - i, 1, 8);
        }
        place(helper, table(), Direction.NORTH, row);
        for (BlockPos pos : row) {
            insert(helper, pos, 0, ModuleType.LED_DISPLAY);
            insert(helper, pos, 1, ModuleType.LED_DISPLAY);
        }

        // A display caps at eight LEDs: row[0] through row[3] hold the first eight, and slot 1 of
        // row[3] is the last of them.
        LedGroups.Group first = LedGroups.groupOf(helper.getLevel(), helper.absolutePos(row[3]), 1);
        helper.assertTrue(first != null && first.length() == 8, "the first eight make one display");
        helper.assertTrue(first.head().equals(new LedGroups.Cell(helper.absolutePos(row[0]), 0)),
                "headed by the leftmost");
        // The remaining two, in row[4], start a new display headed by its own slot 0.
        LedGroups.Group second = LedGroups.groupOf(helper.getLevel(), helper.absolutePos(row[4]), 1);
        helper.assertTrue(second != null && second.length() == 2, "the last two make another");
        helper.assertTrue(second.head().equals(new LedGroups.Cell(helper.absolutePos(row[4]), 0)),
                "headed by its own leftmost");
        helper.succeed();
    }

    /**
     * LED rows run on across joined blocks of other kinds too: the far rows of two desks side
     * by side, and the upper rows of two wall panels.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void ledModulesJoinOnDesksAndWalls(GameTestHelper helper) {
        // two desks side by side
        BlockPos leftDesk = new BlockPos(5, 1, 8);
        BlockPos rightDesk = new BlockPos(4, 1, 8);
        place(helper, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get(), Direction.NORTH, leftDesk, rightDesk);
        // On a desk the far row is slots 2 and 3, so the left desk's slot 3 and the right desk's
        // slot 2 sit side by side across the seam.
        insert(helper, leftDesk, 3, ModuleType.LED_DISPLAY);
        insert(helper, rightDesk, 2, ModuleType.LED_DISPLAY);
        LedGroups.Group desks = LedGroups.groupOf(helper.getLevel(), helper.absolutePos(rightDesk), 2);
        helper.assertTrue(desks != null && desks.length() == 2, "the far rows of two straight desks run on");

        // two wall panels side by side
        wall(helper, 4, 5, 1, 1, 3);
        BlockPos leftPanel = new BlockPos(5, 1, 2);
        BlockPos rightPanel = new BlockPos(4, 1, 2);
        place(helper, wallPanel(), Direction.NORTH, leftPanel, rightPanel);
        // On wall panels slots 2 and 3 are the upper row; with the right panel's slot 2 it runs
        // three long.
        insert(helper, leftPanel, 2, ModuleType.LED_DISPLAY);
        insert(helper, leftPanel, 3, ModuleType.LED_DISPLAY);
        insert(helper, rightPanel, 2, ModuleType.LED_DISPLAY);
        LedGroups.Group wallRow = LedGroups.groupOf(helper.getLevel(), helper.absolutePos(rightPanel), 2);
        helper.assertTrue(wallRow != null && wallRow.length() == 3,
                "and so do the upper rows of wall panels");
        helper.assertTrue(wallRow.head().equals(new LedGroups.Cell(helper.absolutePos(leftPanel), 2)),
                "headed by the leftmost");
        helper.succeed();
    }

    /**
     * An LED set to a reading that fits its target shows a number; one set to a reactor
     * reading while linked to a plain spot shows none.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void anLedShowsItsReadingInItsUnits(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 1, 5);
        place(helper, table(), Direction.NORTH, pos);
        var table = helper.<ControlDeskBlockEntity>getBlockEntity(pos);
        insert(helper, pos, 0, ModuleType.LED_DISPLAY);
        insert(helper, pos, 1, ModuleType.LED_DISPLAY);
        // Each reading is set by writing the module's config and passing it to configure, the same
        // path a player's edit takes.
        table.configure(0, table.module(0).withReading(GaugeReading.AREA_EXPOSURE)
                .writeConfig(helper.getLevel().registryAccess()));
        table.configure(1, table.module(1).withReading(GaugeReading.REACTOR_TEMPERATURE)
                .writeConfig(helper.getLevel().registryAccess()));
        // The target is a plain spot, so an area reading resolves there and a reactor reading
        // finds nothing.
        table.setTarget(GlobalPos.of(helper.getLevel().dimension(),
                helper.absolutePos(new BlockPos(2, 1, 2))));

        helper.succeedWhen(() -> {
            ControlModule area = table.module(0);
            ControlModule reactor = table.module(1);
            helper.assertTrue(area != null && reactor != null, "the modules should be fitted");
            helper.assertTrue(area.active() && !Float.isNaN(area.value()),
                    "an area reading shows a number, got " + area.value());
            // there is no reactor at the target, so no temperature to show
            helper.assertTrue(!reactor.active() && Float.isNaN(reactor.value()),
                    "a reactor reading of an area shows none");
        });
    }

    /**
     * An LED linked to a reactor controller shows the core temperature, within a degree of
     * the value the controller reports.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void anLedShowsTheReactorTemperature(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        BlockPos pos = new BlockPos(8, 1, 8);
        place(helper, table(), Direction.NORTH, pos);

        // The LED is fitted and linked after a delay, once the fission structure and its
        // controller are in place.
        helper.runAfterDelay(5, () -> {
            var desk = helper.<ControlDeskBlockEntity>getBlockEntity(pos);
            desk.insert(0, ModuleType.LED_DISPLAY);
            desk.configure(0, desk.module(0).withReading(GaugeReading.REACTOR_TEMPERATURE)
                    .writeConfig(helper.getLevel().registryAccess()));
            desk.setTarget(GlobalPos.of(helper.getLevel().dimension(),
                    helper.absolutePos(FissionTestBuilder.CONTROLLER)));
        });

        helper.succeedWhen(() -> {
            var desk = helper.<ControlDeskBlockEntity>getBlockEntity(pos);
            var led = desk.module(0);
            helper.assertTrue(led != null && led.active(), "the LED should be fitted and reading the reactor");
            // the temperature may move a little between the LED's read and this one
            double temperature = reactor.getCoreTemperature();
            // The core temperature can drift between the LED's sample and this read, so the check
            // allows a one-degree gap.
            helper.assertTrue(Math.abs(led.value() - temperature) < 1,
                    "the LED reads the core temperature in °C: " + led.value() + " vs " + temperature);
        });
    }

    /**
     * A sneak-click with a wrench on a module takes out only that module and gives it to the
     * player; a sneak-click on the cabinet takes the whole table.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aSneakWrenchTakesOutOnlyTheModuleItHits(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        double y = 15.5 / 16.0;
        place(helper, table(), Direction.NORTH, pos);
        insert(helper, pos, 0, ModuleType.GUARDED_BUTTON);
        insert(helper, pos, 3, ModuleType.LEVER);

        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The wrench acts on modules or takes the block only while the player is sneaking.
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM
                .get(ResourceLocation.fromNamespaceAndPath("create", "wrench"))));

        sneakWrench(helper, player, pos, 0.75, y, 0.25); // slot 0: the guarded button
        helper.assertBlockPresent(table(), pos);
        var entity = helper.<ControlDeskBlockEntity>getBlockEntity(pos);
        helper.assertTrue(entity.module(0) == null, "the guarded button is taken out");
        helper.assertTrue(entity.module(3) != null
                && entity.module(3).type() == ModuleType.LEVER, "the lever stays");
        helper.assertTrue(player.getInventory().countItem(
                ControlModuleItem.stackOf(ModuleType.GUARDED_BUTTON).getItem()) == 1,
                "the player gets the guarded button back");

        // a click on the cabinet, beside the modules, takes the whole table
        sneakWrench(helper, player, pos, 0.5, 0.5, 0.0);
        helper.assertBlockNotPresent(table(), pos);
        helper.succeed();
    }

    /** Uses the item in the player's main hand on the given point of the block. */
    private static void sneakWrench(GameTestHelper helper, Player player,
                                    BlockPos pos, double x, double y, double z) {
        BlockPos abs = helper.absolutePos(pos);
        // The hit is always reported on the UP face; the slot comes from the hit point, not from
        // the face.
        BlockHitResult hit = new BlockHitResult(Vec3.atLowerCornerOf(abs).add(x, y, z),
                Direction.UP, abs, false);
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    private static Block table() {
        return ControlRoom2Registry.CONTROL_TABLE.get();
    }

    private static Block wallPanel() {
        return ControlRoom2Registry.WALL_CONTROL_PANEL.get();
    }

    /** Stone wall for the mounted panels to hang on. */
    private static void wall(GameTestHelper helper, int x0, int x1, int y0, int y1, int z) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                helper.setBlock(new BlockPos(x, y, z), Blocks.STONE);
            }
        }
    }

    /**
     * Places one block per position with the given facing, then refreshes the join state of
     * each.
     */
    private static void place(GameTestHelper helper, Block block, Direction facing, BlockPos... positions) {
        for (BlockPos pos : positions) {
            helper.setBlock(pos, block.defaultBlockState().setValue(ModuleSurfaceBlock.FACING, facing));
        }
        // two passes, so a block also sees joins of neighbours refreshed after it
        for (int pass = 0; pass < 2; pass++) {
            for (BlockPos pos : positions) {
                BlockPos abs = helper.absolutePos(pos);
                // Flag 3 updates neighbours and sends the change to clients, so the refreshed
                // LEFT/RIGHT flags are what the console and LED grouping read.
                helper.getLevel().setBlock(abs,
                        ModuleSurfaceBlock.refresh(helper.getBlockState(pos), helper.getLevel(), abs), 3);
            }
        }
    }

    private static void insert(GameTestHelper helper, BlockPos pos, int slot, ModuleType type) {
        ControlDeskBlockEntity entity = helper.getBlockEntity(pos);
        helper.assertTrue(entity.insert(slot, type), type + " fits slot " + slot);
    }

    /** Every member names the same origin and the same full size. */
    private static void assertOneConsole(GameTestHelper helper, BlockPos... members) {
        BlockPos origin = null;
        for (BlockPos pos : members) {
            var entity = helper.<ControlDeskBlockEntity>getBlockEntity(pos);
            // Every member must report the full console size, so a split into two consoles fails
            // even if the origins match.
            helper.assertTrue(entity.consoleSize() == members.length,
                    "one console of " + members.length + ", got " + entity.consoleSize());
            // An empty origin maps to null, which fails the next check.
            BlockPos its = entity.origin().map(BlockEntity::getBlockPos).orElse(null);
            helper.assertTrue(its != null, "every member finds the console's origin");
            if (origin == null) {
                origin = its;
            }
            helper.assertTrue(origin.equals(its), "with one origin");
        }
    }

    /**
     * Checks the slot found for a hit at the given block-local point, passed to the slot
     * geometry in absolute coordinates.
     */
    private static void assertSlot(GameTestHelper helper, BlockPos pos, double x, double y, double z,
                                   int expected, String label) {
        BlockPos abs = helper.absolutePos(pos);
        // slotAt takes absolute coordinates, so the local point is shifted by the block's absolute
        // corner.
        int got = ModuleSurfaceBlock.slotAt(helper.getBlockState(pos), abs,
                Vec3.atLowerCornerOf(abs).add(x, y, z));
        helper.assertTrue(got == expected, label + ": expected slot " + expected + ", got " + got);
    }

    /** Every slot found by sampling the top on a ten by ten grid at the given height. */
    private static Set<Integer> slotsClickable(GameTestHelper helper, BlockPos pos, double y) {
        BlockPos abs = helper.absolutePos(pos);
        BlockState state = helper.getBlockState(pos);
        Set<Integer> slots = new TreeSet<>();
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                int slot = ModuleSurfaceBlock.slotAt(state, abs,
                        Vec3.atLowerCornerOf(abs).add(0.05 + 0.1 * i, y, 0.05 + 0.1 * j));
                if (slot >= 0) {
                    slots.add(slot);
                }
            }
        }
        return slots;
    }
}
