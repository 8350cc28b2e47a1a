/*
 * Exercises the silo controller's menu, which has 46 slots: ten proxies followed by the player's
 * inventory. Selecting a section index points the proxies at that section's live inventory.
 * Shift-clicking from menu slot 10 (inventory index 9) or slot 11 (index 10) fills the selected
 * section, and arming locks the menu against pickup and shift-clicks. A second test compares the
 * warhead power shown on the launch diagram with what a seismic detector measures when that same
 * warhead is detonated. A third test checks that each bay honours the item's own stack limit.
 */
package org.solbenex.create_nuclearindustry.missile;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicDetectorBlockEntity;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.silo.LaunchDiagram;
import org.solbenex.create_nuclearindustry.missile.silo.LaunchDiagrams;
import org.solbenex.create_nuclearindustry.missile.silo.RocketComposition;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloMenu;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The launch console's menu loads the selected section through proxy slots, and locks while the silo is armed. */
class LaunchConsoleTest {

    @Test
    void theMenuLoadsTheWarheadAndLocksWhileArmed() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(333).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, true);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "console-test"));
        BlockPos c = controller.getBlockPos();
        // The player stands one block up and 1.5 blocks off the controller, beside it.
        player.moveTo(c.getX() + 0.5, c.getY() + 1.0, c.getZ() - 1.5);
        SiloMenu menu = new SiloMenu(1, player.getInventory(), c);
        assertEquals(46, menu.slots.size(), "ten proxy slots and the player's inventory");
        // Section index 4 is the warhead; index 17 is refused because no section sits there.
        assertTrue(menu.select(4));
        assertSame(RocketComposition.Section.WARHEAD, menu.selectedSection());
        player.getInventory().setItem(9, new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get(), 4));
        // The four cores split two and two across bays 0 and 1, so a bay holds at most two cores.
        menu.quickMoveStack(player, 10);
        RocketSectionEntity warhead = (RocketSectionEntity) level.getBlockEntity(f.above(5));
        assertEquals(2, warhead.contents().getStackInSlot(0).getCount(), "two cores a slot");
        assertEquals(2, warhead.contents().getStackInSlot(1).getCount());
        // assertSame requires the proxy to return the section's own stack instance, not a copy.
        assertSame(warhead.contents().getStackInSlot(0), menu.getSlot(0).getItem(), "the proxy reads the live inventory");
        assertFalse(menu.select(17), "no section up there");

        // The silo is aimed 150 blocks east and given 25 ticks before arming.
        controller.configure(player, f.offset(150, 0, 0), false);
        NuclearTestHost.tick(25);
        controller.arm(player);
        assertEquals(SiloControllerEntity.State.ARMED, controller.state(), controller.error());
        // The check passes whether select succeeds or is refused, provided section 4 remains
        // selected.
        assertTrue(menu.select(4) || menu.selected() == 4);
        assertTrue(menu.locked(), "armed, the console locks");
        assertFalse(menu.getSlot(0).mayPickup(player));
        player.getInventory().setItem(9, new ItemStack(Items.TNT));
        // With the menu locked, the TNT is not moved and an empty stack comes back.
        assertTrue(menu.quickMoveStack(player, 10).isEmpty(), "shift click refused");
        controller.disarm();
        assertFalse(menu.locked(), "disarming unlocks it");
    }

    @Test
    void aRadiologicalWarheadShowsThePowerItGoesOffWith() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(9461).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, true);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "dirty-console"));
        BlockPos c = controller.getBlockPos();
        player.moveTo(c.getX() + 0.5, c.getY() + 1.0, c.getZ() - 1.5);
        SiloMenu menu = new SiloMenu(1, player.getInventory(), c);
        assertTrue(menu.select(4));
        player.getInventory().setItem(9, new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get(), 10));
        menu.quickMoveStack(player, 10);
        RocketSectionEntity warhead = (RocketSectionEntity) level.getBlockEntity(f.above(5));
        assertEquals(Warhead.Kind.DIRTY, warhead.warhead().kind());
        // The diagram's warhead info is captured before detonation, while the warhead still sits
        // in the silo.
        LaunchDiagram.WarheadInfo shown = LaunchDiagrams.build(controller).warhead();

        // The same warhead set off away from the silo, a seismic detector beside it.
        BlockPos impact = f.offset(120, 0, 0);
        // The detector is placed 40 blocks north of an impact point 120 blocks east of the silo.
        BlockPos detectorPos = impact.offset(0, 0, -40);
        level.setBlock(detectorPos, CivilDefenseRegistry.SEISMIC_DETECTOR.get().defaultBlockState(), 3);
        NuclearTestHost.tick(1);
        warhead.warhead().detonate(level, impact.getCenter());
        SeismicDetectorBlockEntity detector = (SeismicDetectorBlockEntity) level.getBlockEntity(detectorPos);
        float power = detector.latest().orElseThrow().power();
        assertTrue(power > 0f, "the radiological warhead goes off with a blast");
        // The shown power must match the detector's reading to within 1e-4.
        assertEquals(power, shown.power(), 1e-4, "the console shows the power it goes off with");
    }

    @Test
    void aBayTakesNoMoreOfAnItemThanItStacksTo() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(25100).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, true);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "bay-stack"));
        BlockPos c = controller.getBlockPos();
        player.moveTo(c.getX() + 0.5, c.getY() + 1.0, c.getZ() - 1.5);
        SiloMenu menu = new SiloMenu(1, player.getInventory(), c);
        assertTrue(menu.select(4));
        player.getInventory().setItem(9, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 16));
        player.getInventory().setItem(10, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 16));
        // Two stacks of 16 are shift-clicked in turn. The first fills bay 0 to its 16 limit, and
        // the second goes to bay 1.
        menu.quickMoveStack(player, 10);
        menu.quickMoveStack(player, 11);
        RocketSectionEntity warhead = (RocketSectionEntity) level.getBlockEntity(f.above(5));
        assertEquals(16, warhead.contents().getStackInSlot(0).getCount(), "high level waste stacks to 16, in a bay too");
        assertEquals(16, warhead.contents().getStackInSlot(1).getCount(), "the second stack goes to the next bay");
    }
}
