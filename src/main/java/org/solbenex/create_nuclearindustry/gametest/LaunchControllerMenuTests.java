/*
 * Game tests for the silo controller menu and the launch diagram built from the controller. Each
 * test builds its own silo with SiloTestBuilder, puts a fake player beside the controller and
 * opens a SiloMenu on the controller's absolute position. The tests then pick a rocket section by
 * index and check shift-click transfers, how a selection is dropped, locking while armed, and the
 * charge rules seen through LaunchDiagrams. The silo must be built before the menu is opened, and
 * controller.validate() runs before each LaunchDiagrams.build call.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.silo.LaunchDiagram;
import org.solbenex.create_nuclearindustry.missile.silo.LaunchDiagrams;
import org.solbenex.create_nuclearindustry.missile.silo.RocketComposition;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloMenu;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.WarheadBay;

/**
 * The controller UI acts like an index: it selects a section but never owns
 * the inventory.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class LaunchControllerMenuTests {

    /**
     * Shared batch name, so all tests in this class are grouped into one game-test batch.
     */
    private static final String BATCH = "launch_controller_menu";

    /**
     * Each call makes a fake player with a fresh random UUID, so tests do not share a profile.
     */
    private static FakePlayer player(GameTestHelper h) {
        FakePlayer player = FakePlayerFactory.get(h.getLevel(),
                new GameProfile(UUID.randomUUID(), "launch_menu_test"));
        // Stand just beside the controller.
        BlockPos at = h.absolutePos(SiloTestBuilder.CONTROLLER);
        // The player stands centred on the controller's x, one block up, and 1.5 blocks toward
        // negative z.
        player.moveTo(at.getX() + 0.5d, at.getY() + 1.0d, at.getZ() - 1.5d);
        return player;
    }

    /**
     * SiloTestBuilder.CONTROLLER is relative to the test structure, so absolutePos turns it into
     * the world position the menu binds to; 1 is the container id.
     */
    private static SiloMenu menu(GameTestHelper h, FakePlayer player) {
        return new SiloMenu(1, player.getInventory(), h.absolutePos(SiloTestBuilder.CONTROLLER));
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void menuSelectsSectionAndLoadsWarhead(GameTestHelper h) {
        new SiloTestBuilder().build(h);
        FakePlayer player = player(h);
        SiloMenu menu = menu(h, player);
        // 46 slots is the ten section proxy slots plus the 36 player inventory slots, so menu slot
        // 10 is the first player slot.
        h.assertTrue(menu.slots.size() == 46, "ten proxy slots followed by player inventory");

        // In the default silo, index 3 is the warhead, whose block entity sits at FLOOR.above(4).
        h.assertTrue(menu.select(3) && menu.selectedSection() == RocketComposition.Section.WARHEAD,
                "warhead selected");
        // Inventory slot 9 shows up as menu slot 10, the one shift-clicked next.
        player.getInventory().setItem(9, new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get(), 4));
        // Four cores are split two and two across warhead slots 0 and 1, so each slot takes at
        // most two cores.
        menu.quickMoveStack(player, 10);
        RocketSectionEntity warhead = (RocketSectionEntity) h.getBlockEntity(SiloTestBuilder.FLOOR.above(4));
        h.assertTrue(warhead.contents().getStackInSlot(0).getCount() == 2
                && warhead.contents().getStackInSlot(1).getCount() == 2,
                "shift click respects per-slot core caps");
        // An identity check rather than equals: the proxy slot returns the very stack held by the
        // section inventory.
        h.assertTrue(menu.getSlot(0).getItem() == warhead.contents().getStackInSlot(0),
                "proxy reads live inventory");

        // Shift-clicking proxy slot 0 moves its two cores back into the player inventory.
        menu.quickMoveStack(player, 0);
        h.assertTrue(warhead.contents().getStackInSlot(0).isEmpty(),
                "proxy extracts into player inventory");

        // Index 1 is a tank, and selecting it rebinds the same proxy slots to the tank's
        // inventory.
        h.assertTrue(menu.select(1) && menu.selectedSection() == RocketComposition.Section.TANK,
                "selection switches handler");
        // The tank's slot 0 holds a propellant cartridge and slot 1 is inactive.
        h.assertTrue(menu.getSlot(0).getItem().is(SiloRegistry.PROPELLANT.get())
                && !menu.getSlot(1).isActive(), "tank exposes only cartridge slot");
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void menuRefusesSectionOutsideColumn(GameTestHelper h) {
        new SiloTestBuilder().build(h);
        SiloMenu menu = menu(h, player(h));
        // A warhead block at FLOOR.above(7) is not connected to the column, so its index 6 must be
        // refused, as must 17, which is past the column.
        h.setBlock(SiloTestBuilder.FLOOR.above(7), SiloRegistry.WARHEAD.get());

        h.assertTrue(!menu.select(6) && !menu.select(17),
                "floating and out-of-range sections refused");
        // Failed selections leave the menu unselected, shown as -1.
        h.assertTrue(menu.selected() == -1, "no selection left behind");
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void menuDropsSelectionWhenSectionBroken(GameTestHelper h) {
        new SiloTestBuilder().build(h);
        SiloMenu menu = menu(h, player(h));
        h.assertTrue(menu.select(3), "selected warhead");

        // The replacement is identical terrain, but it is not the inventory
        // the player indexed.
        h.setBlock(SiloTestBuilder.FLOOR.above(4), Blocks.AIR);
        // Clearing and replacing the block makes a new block entity, and broadcastChanges is where
        // the menu notices that the selection is gone.
        h.setBlock(SiloTestBuilder.FLOOR.above(4), SiloRegistry.WARHEAD.get());
        menu.broadcastChanges();
        h.assertTrue(menu.selected() == -1 && !menu.getSlot(0).isActive(),
                "a replacement has a different identity");

        h.assertTrue(menu.select(3), "replacement can be explicitly selected");
        // Removing a block at FLOOR.above(2), below the selected warhead, also drops the
        // selection.
        h.setBlock(SiloTestBuilder.FLOOR.above(2), Blocks.AIR);
        menu.broadcastChanges();
        h.assertTrue(menu.selected() == -1, "breaking below selection also invalidates it");
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void menuLocksWhileArmed(GameTestHelper h) {
        // With tanks(2) the extra tank moves the warhead from index 3 to index 4.
        SiloControllerEntity controller = new SiloTestBuilder().tanks(2).build(h);
        FakePlayer player = player(h);
        SiloMenu menu = menu(h, player);
        h.assertTrue(menu.select(4), "selected warhead");
        // Targets a point 150 blocks along x from the floor. Arming and its checks run 10 ticks
        // later in the delayed task.
        controller.configure(player, h.absolutePos(SiloTestBuilder.FLOOR).offset(150, 0, 0), false);

        h.runAfterDelay(10, () -> {
            controller.arm(player);
            h.assertTrue(controller.state() == SiloControllerEntity.State.ARMED,
                    "controller armed: " + controller.error());
            // The menu reads the controller state directly, so no broadcastChanges is needed
            // before locked() reports true.
            h.assertTrue(menu.locked(), "menu locks immediately");
            h.assertTrue(!menu.getSlot(0).mayPlace(new ItemStack(Items.TNT))
                    && !menu.getSlot(0).mayPickup(player), "both directions locked");

            player.getInventory().setItem(9, new ItemStack(Items.TNT));
            // A refused shift click returns an empty stack, and the TNT stays in the player
            // inventory.
            h.assertTrue(menu.quickMoveStack(player, 10).isEmpty(), "shift click refused");
            controller.disarm();
            h.assertTrue(!menu.locked() && menu.getSlot(0).mayPlace(new ItemStack(Items.TNT)),
                    "disarm unlocks immediately");
            h.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void thermonuclearChargeTakesOneCore(GameTestHelper h) {
        // Loading through the menu must still satisfy the charge rules.
        SiloControllerEntity controller = new SiloTestBuilder().build(h);
        FakePlayer player = player(h);
        SiloMenu menu = menu(h, player);
        h.assertTrue(menu.select(3), "selected warhead");
        RocketSectionEntity warhead = (RocketSectionEntity) h.getBlockEntity(SiloTestBuilder.FLOOR.above(4));
        player.getInventory().setItem(9, new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get(), 4));
        // As in the first test, four cores go in as two in slot 0 and two in slot 1.
        menu.quickMoveStack(player, 10);
        // Inventory slot 10 maps to menu slot 11, so the lithium deuteride goes into the warhead
        // after the cores.
        player.getInventory().setItem(10, new ItemStack(ExplosiveRegistry.LITHIUM_DEUTERIDE.get(), 16));
        menu.quickMoveStack(player, 11);
        h.assertTrue(WarheadBay.cores(warhead.contents()) == 4
                && WarheadBay.thermonuclear(warhead.contents()), "fission cores then lithium");

        // validate() must run before LaunchDiagrams.build so the diagram shows the current charge
        // error.
        controller.validate();
        LaunchDiagram diagram = LaunchDiagrams.build(controller);
        // Four primary cores with a lithium secondary breaks the thermonuclear rule, so the error
        // key is charge_thermo_primary.
        h.assertTrue(diagram.error().equals("charge_thermo_primary"),
                "too many primary cores: " + diagram.error());
        // The advice carries the current core count as its argument.
        h.assertTrue(diagram.advice().size() == 1
                && diagram.advice().getFirst().key().equals(
                "charge_thermo_primary")
                && diagram.advice().getFirst().index() == 3
                && diagram.advice().getFirst().arg() == 4,
                "advice says how many cores to leave");

        // Take the cores back out...
        menu.quickMoveStack(player, 0);
        // Slots 0 and 1 each held two cores, and these two shift clicks empty both.
        menu.quickMoveStack(player, 1);
        h.assertTrue(WarheadBay.cores(warhead.contents()) == 0, "cores taken back");

        // ...and with the secondary still loaded, the same source item yields one primary core.
        player.getInventory().clearContent();
        player.getInventory().setItem(9, new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get(), 4));
        menu.quickMoveStack(player, 10);
        // With the secondary loaded, only one of the four offered cores is accepted.
        h.assertTrue(WarheadBay.cores(warhead.contents()) == 1,
                "with a secondary loaded, shift click puts a single core");
        h.assertTrue(!menu.getSlot(1).mayPlace(new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get())),
                "no second core elsewhere");

        controller.validate();
        // Any error starting with charge would mean the one-core charge was still rejected.
        h.assertTrue(!controller.error().startsWith("charge")
                        && warhead.warhead().kind() == Warhead.Kind.THERMONUCLEAR,
                "one core arms: " + controller.error());
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void diagramPinsChargeErrorToWarhead(GameTestHelper h) {
        // The diagram names the warhead as the component with the charge error.
        SiloControllerEntity controller = new SiloTestBuilder().build(h);
        RocketSectionEntity warhead = (RocketSectionEntity) h.getBlockEntity(SiloTestBuilder.FLOOR.above(4));
        // Direct edits bypass insertion predicates; validation still enforces them.
        warhead.contents().setStackInSlot(0, new ItemStack(Items.TNT));
        warhead.contents().setStackInSlot(1, new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get()));
        controller.validate();
        LaunchDiagram diagram = LaunchDiagrams.build(controller);
        h.assertTrue(diagram.error().equals("charge_mixed_conventional"),
                "specific charge error");
        // errorCell 3 matches the warhead's column index used by select(3).
        h.assertTrue(diagram.errorWhere() == 1 && diagram.errorCell() == 3,
                "error pinned to warhead");
        // Flag byte 1 on column cell 3 marks that cell as blinking.
        h.assertTrue(diagram.column().get(3).has((byte) 1), "warhead cell blinks");

        // Removing the core leaves a valid conventional charge.
        warhead.contents().setStackInSlot(1, ItemStack.EMPTY);
        controller.validate();
        LaunchDiagram loaded = LaunchDiagrams.build(controller);
        // A single stage at fill 100 is the default silo's one tank, full of fuel.
        h.assertTrue(loaded.stages().size() == 1
                && loaded.stages().getFirst().fill() == 100,
                "fueled stage appears in the table");
        h.assertTrue(loaded.stages().getFirst().twr() > 0.0f
                && loaded.stages().getFirst().deltaV() > 0.0f,
                "performance includes payload mass");
        // The diagram stores the warhead kind as an int, so it is compared to the enum ordinal.
        h.assertTrue(loaded.warhead().kind() == Warhead.Kind.CONVENTIONAL.ordinal()
                && loaded.warhead().fallout() == 0, "conventional diagram has no fallout");

        // The unpooled buffer is released in finally, so it is freed even when an assertion
        // throws.
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            loaded.write(buffer);
            // Reading back what was written must give a diagram equal to the original.
            h.assertTrue(LaunchDiagram.read(buffer).equals(loaded),
                    "diagram wire format round trips");
        } finally {
            buffer.release();
        }
        h.succeed();
    }

}
