/*
 * Game tests for the tactical linker item and for the devices that take its links: the holo table,
 * the radar scope, the ground station and the launch base. Each test places blocks in an empty
 * arena at positions relative to the test structure. It drives an item through `click`, a
 * right-click on a block's top face, and then checks the link stored on the stack and the link
 * lists held by the device. Several tests call `toggleLink` and `unlink` on a device directly and
 * check the `TacticalDevice.Result` values. One test lowers the static
 * `MissileConfig.tacticalLinkRange` for its checks and restores it in a `finally` block.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomLinkerItem;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlockEntity;
import org.solbenex.create_nuclearindustry.missile.link.TacticalDevice;
import org.solbenex.create_nuclearindustry.missile.link.TacticalLink;
import org.solbenex.create_nuclearindustry.missile.link.TacticalLinkerItem;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationBlockEntity;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarScopeBlockEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * The tests register under the mod namespace, and because prefixing is off, each template string
 * is used as written rather than being prefixed with the class name.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class TacticalLinkerTests {

    /**
     * Puts every test in this class in one named batch, so they are scheduled together.
     */
    private static final String BATCH = "tactical_linker";
    /**
     * Arena-relative position, not a world position; each use goes through `helper.absolutePos`
     * before it reaches a device or a `GlobalPos`.
     */
    private static final BlockPos RADAR = new BlockPos(11, 1, 11);
    private static final BlockPos CONTROLLER = new BlockPos(11, 1, 8);
    private static final BlockPos SCOPE = new BlockPos(9, 1, 11);

    /**
     * Builds a survival-mode mock player holding the given stack in the main hand. `click` uses
     * the same stack, so the item reads and writes the component data of the stack that the player
     * holds.
     */
    static Player player(GameTestHelper helper, ItemStack stack) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    /**
     * Converts the relative position to an absolute one and aims at the block's centre on its UP
     * face. `ItemStack.useOn` then dispatches to the item's own `useOn`. The returned interaction
     * result is ignored, and the tests check the stack and device state instead.
     */
    static void click(GameTestHelper helper, Player player, ItemStack stack, BlockPos relative) {
        BlockPos at = helper.absolutePos(relative);
        stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false)));
    }

    /**
     * Links a radar and then a launch controller to a holo table, one source and one table click
     * at a time. It then clears the table's links with a sneak-click and clears the stack with a
     * sneak-use in the air.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void tacticalLinkerLinksRadarAndSiloToTable(GameTestHelper helper) {
        HoloTableBlockEntity table = HoloTableTests.table(helper);
        helper.setBlock(RADAR, RadarRegistry.RADAR.get());
        helper.setBlock(CONTROLLER, SiloRegistry.CONTROLLER.get());
        ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
        Player player = player(helper, linker);

        click(helper, player, linker, RADAR);
        helper.assertTrue(TacticalLinkerItem.getLink(linker) != null
                        && TacticalLinkerItem.getLink(linker).kind() == TacticalLink.Kind.RADAR,
                "stores radar kind");
        // Each table click applies the source stored by the click before it, so the order source,
        // table, source, table is what gives one radar and one silo.
        click(helper, player, linker, HoloTableTests.CENTRE);
        click(helper, player, linker, CONTROLLER);
        click(helper, player, linker, HoloTableTests.CENTRE);
        helper.assertTrue(table.radars().size() == 1 && table.silos().size() == 1,
                "both missile devices link to table");
        // The glint reflects whether the stack still holds a stored source after linking.
        helper.assertTrue(linker.getItem().isFoil(linker), "stored source glints");

        // Sneaking stays on from here, so the air-use below is also a sneak-use.
        player.setShiftKeyDown(true);
        click(helper, player, linker, HoloTableTests.CENTRE);
        helper.assertTrue(table.links().isEmpty(), "sneaking on table clears its links");

        // `use` rather than `useOn`, meaning no block is targeted, which is the case that must
        // drop the stored link.
        linker.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        helper.assertTrue(TacticalLinkerItem.getLink(linker) == null && !linker.getItem().isFoil(linker),
                "sneak-use in air clears stored source");
        helper.succeed();
    }

    /**
     * A ground station links without a code, but the table only derives a network once the station
     * has a code and turns at the configured minimum speed.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void tacticalLinkerLinksGroundStationToTable(GameTestHelper helper) {
        HoloTableBlockEntity table = HoloTableTests.table(helper);
        BlockPos stationPos = new BlockPos(9, 1, 8);
        helper.setBlock(stationPos, OrbitRegistry.GROUND_STATION.get());
        ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
        Player player = player(helper, linker);

        click(helper, player, linker, stationPos);
        helper.assertTrue(TacticalLinkerItem.getLink(linker) != null
                        && TacticalLinkerItem.getLink(linker).kind() == TacticalLink.Kind.GROUND_STATION,
                "stores ground station kind");
        click(helper, player, linker, HoloTableTests.CENTRE);
        helper.assertTrue(table.stations().size() == 1, "the station links to the table without a code");
        helper.assertTrue(table.picture().orbital().stations().size() == 1 && table.network().isEmpty(),
                "the picture lists the codeless station, which gives no network");

        GroundStationBlockEntity station =
                (GroundStationBlockEntity) helper.getBlockEntity(stationPos);
        station.setCode("LNK1");
        // The speed equals `MissileConfig.minimumRpm` exactly, so the assertion below expects that
        // boundary value to count as turning.
        station.setSpeed((float) MissileConfig.minimumRpm);
        helper.assertTrue(table.network().equals("LNK1"),
                "a turning station with a code gives the table its network");
        helper.succeed();
    }

    /**
     * The click on the launch base is deferred by 10 ticks within a 100-tick timeout. The
     * assertions expect the base to resolve its launch controller from an index by then and to
     * store that controller's position.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void linkerOnLaunchBaseStoresItsController(GameTestHelper helper) {
        SiloControllerEntity controller = new SiloTestBuilder().build(helper);
        helper.setBlock(SiloTestBuilder.FLOOR, SiloRegistry.LAUNCH_BASE.get());
        ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
        Player player = player(helper, linker);

        helper.runAfterDelay(10, () -> {
            click(helper, player, linker, SiloTestBuilder.FLOOR);
            TacticalLink link = TacticalLinkerItem.getLink(linker);
            // `assertTrue` throws on failure, so the next assertion never dereferences a null
            // link.
            helper.assertTrue(link != null, "base resolves an indexed launch controller");
            // Compares against the controller entity's absolute block position, not
            // `SiloTestBuilder.FLOOR`, which is the clicked base.
            helper.assertTrue(link.kind() == TacticalLink.Kind.LAUNCH_CONTROLLER
                            && link.target().pos().equals(controller.getBlockPos()),
                    "stores controller, not clicked base");
            helper.succeed();
        });
    }

    /**
     * A control room linker preloaded with a radar position is used on a holo table and a radar
     * scope. Neither device may gain a link, and the stack's stored target must be unchanged
     * afterwards.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void controlRoomLinkerRefusesHoloTableAndScope(GameTestHelper helper) {
        HoloTableBlockEntity table = HoloTableTests.table(helper);
        helper.setBlock(SCOPE, RadarRegistry.SCOPE.get());
        RadarScopeBlockEntity scope = (RadarScopeBlockEntity) helper.getBlockEntity(SCOPE);
        helper.assertTrue(scope != null, "scope exists");
        ItemStack linker = new ItemStack(AllNuclearItems.CONTROL_ROOM_LINKER.get());
        // Absolute radar position in the test level's dimension, set directly as the stack's
        // `LINKED_TARGET` without clicking a radar block.
        GlobalPos original = GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(RADAR));
        linker.set(AllNuclearDataComponents.LINKED_TARGET.get(), original);
        Player player = player(helper, linker);

        click(helper, player, linker, HoloTableTests.CENTRE);
        click(helper, player, linker, SCOPE);
        helper.assertTrue(table.links().isEmpty() && scope.links().isEmpty(),
                "old tool never applies a missile link");
        helper.assertTrue(original.equals(ControlRoomLinkerItem.getLink(linker)),
                "old tool does not store missile destination either");
        helper.succeed();
    }

    /**
     * Walks a radar scope through each `toggleLink` outcome: UNSUPPORTED for a controller, ADDED
     * for the first radar, FULL for a second radar, and REMOVED when the first radar is toggled
     * again.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void scopeTakesOnlyRadars(GameTestHelper helper) {
        helper.setBlock(SCOPE, RadarRegistry.SCOPE.get());
        helper.setBlock(RADAR, RadarRegistry.RADAR.get());
        helper.setBlock(CONTROLLER, SiloRegistry.CONTROLLER.get());
        RadarScopeBlockEntity scope = (RadarScopeBlockEntity) helper.getBlockEntity(SCOPE);
        helper.assertTrue(scope != null, "scope exists");
        var dimension = helper.getLevel().dimension();

        helper.assertTrue(scope.toggleLink(GlobalPos.of(dimension, helper.absolutePos(CONTROLLER)))
                        == TacticalDevice.Result.UNSUPPORTED,
                "scope refuses launch controller");
        GlobalPos radar = GlobalPos.of(dimension, helper.absolutePos(RADAR));
        helper.assertTrue(scope.toggleLink(radar) == TacticalDevice.Result.ADDED
                        && scope.links().equals(List.of(radar)),
                "scope accepts one radar");
        // A second radar one block above the first, at relative (11, 2, 11). It is a valid radar,
        // so the refusal can only come from the scope's single slot.
        BlockPos second = RADAR.above();
        helper.setBlock(second, RadarRegistry.RADAR.get());
        helper.assertTrue(scope.toggleLink(GlobalPos.of(dimension, helper.absolutePos(second)))
                        == TacticalDevice.Result.FULL,
                "scope has one radar slot");
        helper.assertTrue(scope.toggleLink(radar) == TacticalDevice.Result.REMOVED && scope.links().isEmpty(),
                "same radar toggles off");
        helper.succeed();
    }

    /**
     * Links one radar and two controllers to a table, selects the second controller, then unlinks
     * devices one at a time.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void unlinkSingleDevice(GameTestHelper helper) {
        HoloTableBlockEntity table = HoloTableTests.table(helper);
        helper.setBlock(RADAR, RadarRegistry.RADAR.get());
        helper.setBlock(CONTROLLER, SiloRegistry.CONTROLLER.get());
        BlockPos second = CONTROLLER.above();
        helper.setBlock(second, SiloRegistry.CONTROLLER.get());
        var dimension = helper.getLevel().dimension();
        GlobalPos radar = GlobalPos.of(dimension, helper.absolutePos(RADAR));
        GlobalPos first = GlobalPos.of(dimension, helper.absolutePos(CONTROLLER));
        GlobalPos last = GlobalPos.of(dimension, helper.absolutePos(second));
        table.toggleLink(radar);
        table.toggleLink(first);
        table.toggleLink(last);
        // Selecting `last` before the unlink lets the check below show the selection follows the
        // controller, not its list index.
        table.selectSilo(last.pos());

        // After `first` is removed, `silos()` goes from [first, last] to [last]. `silo()` must
        // still equal `last` even though its index moved from 1 to 0.
        helper.assertTrue(table.unlink(first) && table.silos().equals(List.of(last))
                        && last.equals(table.silo()),
                "unlink keeps selected controller identity after index shift");
        // `unlink` returns false for a device that is no longer linked, and that call must not
        // touch the radar list.
        helper.assertTrue(!table.unlink(first) && table.radars().equals(List.of(radar)),
                "single unlink leaves other devices intact");
        table.unlink(radar);
        helper.assertTrue(table.radars().isEmpty() && table.silos().size() == 1,
                "radar unlinked independently");
        helper.succeed();
    }

    /**
     * Shrinks the link range to 1 and checks that the table refuses the radar both through
     * `toggleLink` and through the linker, and that a same-coordinate position in the Nether is
     * refused too.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void linkOutOfRangeRefused(GameTestHelper helper) {
        HoloTableBlockEntity table = HoloTableTests.table(helper);
        helper.setBlock(RADAR, RadarRegistry.RADAR.get());
        GlobalPos target = GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(RADAR));
        ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
        Player player = player(helper, linker);
        // The stack is given a RADAR link directly through the data component rather than by
        // clicking the radar, so the click below tests only the table side.
        linker.set(AllNuclearDataComponents.TACTICAL_LINK.get(),
                new TacticalLink(target, TacticalLink.Kind.RADAR));
        // Saved so the global range is restored in `finally`, even when an assertion throws.
        double previous = MissileConfig.tacticalLinkRange;
        try {
            MissileConfig.tacticalLinkRange = 1;
            helper.assertTrue(table.toggleLink(target) == TacticalDevice.Result.OUT_OF_RANGE,
                    "device itself checks link range");
            click(helper, player, linker, HoloTableTests.CENTRE);
            helper.assertTrue(table.links().isEmpty(), "linker refuses distant source");
            // Same block coordinates as the radar but in the Nether. Its distance is zero, so
            // OUT_OF_RANGE here comes from the dimension mismatch.
            GlobalPos otherDimension = GlobalPos.of(Level.NETHER,
                    helper.absolutePos(RADAR));
            helper.assertTrue(table.toggleLink(otherDimension) == TacticalDevice.Result.OUT_OF_RANGE,
                    "cross-dimension source refused");
        } finally {
            MissileConfig.tacticalLinkRange = previous;
        }
        helper.succeed();
    }
}
