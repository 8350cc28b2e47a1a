/*
 * Game tests for a rocket warhead bay and for nuclear bomb blocks and items. Most tests call bay()
 * to place a fresh section block at the shared spot AT and then work on its item handler. They
 * check what the bay accepts, which validation key WarheadBay returns for a bad load, and which
 * Warhead a valid load produces. Other tests break and place bomb blocks, load a whole bomb item
 * into slot 9, migrate an old five-slot save and refuse a right-click. One test, in its own batch,
 * detonates a conventional warhead and compares the level's contamination and fallout counters
 * before and after.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.silo.RocketComposition;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.WarheadBay;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;

/** Tests for the warhead bay: its slot layout, validity rules and the warheads it produces. */
@PrefixGameTestTemplate(false)
@GameTestHolder("create_nuclearindustry")
public class WarheadLoadingTests {

  /**
   * Batch shared by the warhead tests; the contamination test uses a separate batch name.
   */
  private static final String BATCH = "warhead_loading";
  /**
   * Position relative to the test template; level calls such as destroyBlock and detonate need it
   * converted with helper.absolutePos first.
   */
  private static final BlockPos AT = new BlockPos(5, 2, 5);

  /**
   * Stack of weapons-grade uranium cores, the fissile charge used throughout these tests.
   */
  private static ItemStack core(int n) {
    return new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get(), n);
  }

  /**
   * Stack of lithium deuteride, the secondary-stage item.
   */
  private static ItemStack lithium(int n) {
    return new ItemStack(ExplosiveRegistry.LITHIUM_DEUTERIDE.get(), n);
  }

  /**
   * Places a warhead section block at AT, which replaces whatever was there, and returns its block
   * entity; getBlockEntity is generic, so the cast happens at the assignment.
   */
  private static RocketSectionEntity bay(GameTestHelper helper) {
    helper.setBlock(AT, SiloRegistry.WARHEAD.get());
    return helper.getBlockEntity(AT);
  }

  /** The bay's slot caps match a bomb's. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
  public static void warheadBayCapsMatchBombs(GameTestHelper helper) {
    final RocketSectionEntity bay = bay(helper);

    // Each counter adds what a slot actually kept, because insertItem returns the part that did
    // not fit.
    int cores = 0, secondary = 0, tamper = 0;
    for (int slot : WarheadBay.CHARGE) {
      // Simulate is false, so items really go in; 16 offered and 14 returned means a charge slot
      // keeps 2, and with six in total the test expects three charge slots.
      ItemStack rest = bay.contents().insertItem(slot, core(16), false);
      cores += bay.contents().getStackInSlot(slot).getCount();
      helper.assertTrue(rest.getCount() == 14, "same core slot cap as a bomb");
    }
    // Offers a full stack of 64 to every secondary slot and sums what stays; the test expects 16
    // in all.
    for (int slot : WarheadBay.SECONDARY) {
      bay.contents().insertItem(slot, lithium(64), false);
      secondary += bay.contents().getStackInSlot(slot).getCount();
    }
    // Same approach for the tamper slots, where the test expects 4 depleted uranium blocks in all.
    for (int slot : WarheadBay.TAMPER) {
      bay.contents().insertItem(slot,
          new ItemStack(AllNuclearItems.DEPLETED_URANIUM_BLOCK.get(), 64), false);
      tamper += bay.contents().getStackInSlot(slot).getCount();
    }
    helper.assertTrue(cores == 6, "six cores total");
    helper.assertTrue(secondary == 16 && tamper == 4,
        "same full secondary and tamper as a bomb");

    // One whole bomb fits; a second does not.
    helper.assertTrue(bay.contents().insertItem(9,
        new ItemStack(AllNuclearItems.NUCLEAR_BOMB.get(), 2), false).getCount() == 1,
        "one whole bomb");

    // A filled liquid tank refuses a propellant cartridge.
    helper.setBlock(AT.east(), SiloRegistry.TANK.get());
    // A second section, a tank, placed one block east so it does not replace the bay.
    RocketSectionEntity tank = helper.getBlockEntity(AT.east());
    // The tank is filled before the check because the test is about a filled tank refusing a
    // cartridge.
    SiloTestBuilder.fill(tank);
    // Simulate is true here, so the tank is not changed; a non-empty remainder means the cartridge
    // was refused.
    helper.assertTrue(!tank.contents().insertItem(0,
        new ItemStack(SiloRegistry.PROPELLANT.get()), true).isEmpty(),
        "liquid tank refuses a cartridge");

    // Guidance takes only an upgrade.
    helper.assertTrue(!WarheadBay.accepts(RocketComposition.Section.GUIDANCE, 0,
        new ItemStack(net.minecraft.world.item.Items.DIRT)), "guidance takes only an upgrade");
    // accepts is static and takes a section kind and slot index, so slot rules can be checked
    // without any placed block.
    helper.assertTrue(WarheadBay.accepts(RocketComposition.Section.GUIDANCE, 0,
        new ItemStack(SiloRegistry.STAR_TRACKER.get())), "guidance takes only an upgrade");
    helper.succeed();
  }

  /**
   * TNT makes a conventional warhead that survives a save round trip.
   */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
  public static void tntMakesConventionalWarhead(GameTestHelper helper) {
    final RocketSectionEntity bay = bay(helper);
    // Slot 0 gets 8 TNT through the normal insert path, so the bay's slot rules apply.
    bay.contents().insertItem(0, new ItemStack(Items.TNT, 8), false);

    // The warhead is read after loading; later assertions compare its fields with exact values.
    final Warhead warhead = bay.warhead();
    helper.assertTrue(bay.validCharge() && warhead.kind() == Warhead.Kind.CONVENTIONAL,
        "TNT makes a conventional warhead");
    // Exact float comparison: 8 TNT must give power 8.0F and a threat radius of 12, and the
    // warhead must not be nuclear.
    helper.assertTrue(warhead.power() == 8.0F
        && warhead.threatRadius() == 12 && !warhead.nuclear(),
        "cube-root TNT power without radiation");
    // Round trip through save and load must give an equal warhead, so the CONVENTIONAL kind has to
    // be written to the save.
    helper.assertTrue(Warhead.load(warhead.save()).equals(warhead),
        "conventional kind survives saves");
    helper.succeed();
  }

  /** A TNT blast must leave the ground as clean as it found it. */
  @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_conventional")
  public static void conventionalDetonationLeavesNoContamination(GameTestHelper helper) {
    // Contamination and fallout data are read from the level, so entries left by other tests can
    // already be there.
    ServerLevel level = helper.getLevel();
    ContaminationData data = ContaminationData.get(level);
    FalloutData fallout = FalloutData.get(level);
    // Event and source counts are taken before the blast; the test compares against them rather
    // than against zero.
    int events = data.events().size();
    int sources = fallout.sources().size();
    // The area is cleaned before the blast, and again in finally so it is reset even when an
    // assertion throws.
    ContaminationTests.clean(helper, 1);
    try {
      // A conventional warhead of power 4 detonates at the centre of the block at AT.
      Warhead.conventional(4.0F).detonate(level, helper.absolutePos(AT).getCenter());

      helper.assertTrue(Contamination.get(level,
          new net.minecraft.world.level.ChunkPos(helper.absolutePos(AT))) == 0.0F,
          "TNT leaves the ground clean");
      helper.assertTrue(data.events().size() == events && fallout.sources().size() == sources,
          "no fallout event or source");
    } finally {
      ContaminationTests.clean(helper, 1);
    }
    helper.succeed();
  }

  /** TNT cannot be mixed with cores. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
  public static void mixingTntAndCoresIsRefused(GameTestHelper helper) {
    final RocketSectionEntity bay = bay(helper);
    // setStackInSlot skips the insert rules, which lets the test build a mixed load that normal
    // insertion might refuse.
    bay.contents().setStackInSlot(0, new ItemStack(Items.TNT));
    bay.contents().setStackInSlot(1, core(1));
    // validate returns a key string; the constant goes first so a null result fails the check
    // instead of throwing.
    helper.assertTrue("charge_mixed_conventional".equals(WarheadBay.validate(bay.contents())),
        "mixed conventional load is invalid");
    // An invalid load must give Warhead.INERT and not a partial warhead.
    helper.assertTrue(bay.warhead().equals(Warhead.INERT),
        "invalid loads never produce a usable warhead");
    helper.succeed();
  }

  /** A thermonuclear charge needs exactly one primary core. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
  public static void thermonuclearNeedsExactlyOnePrimary(GameTestHelper helper) {
    final RocketSectionEntity bay = bay(helper);
    // Lithium in slot 3 with no core, the first of the failing primary cases.
    bay.contents().setStackInSlot(3, lithium(4));
    helper.assertTrue("charge_thermo_primary".equals(WarheadBay.validate(bay.contents())),
        "no primary fails");
    // Two cores in slot 0 must give the same key as none.
    bay.contents().setStackInSlot(0, core(2));
    helper.assertTrue("charge_thermo_primary".equals(WarheadBay.validate(bay.contents())),
        "two cores fail");
    // With exactly one core the same lithium load becomes a valid thermonuclear charge.
    bay.contents().setStackInSlot(0, core(1));
    helper.assertTrue(bay.validCharge() && bay.warhead().kind() == Warhead.Kind.THERMONUCLEAR,
        "one primary works");
    // Removing the lithium and putting a depleted uranium block in slot 7 leaves a tamper with no
    // secondary.
    bay.contents().setStackInSlot(3, ItemStack.EMPTY);
    bay.contents().setStackInSlot(7, new ItemStack(AllNuclearItems.DEPLETED_URANIUM_BLOCK.get()));
    helper.assertTrue("charge_tamper_alone".equals(WarheadBay.validate(bay.contents())),
        "tamper alone fails");
    helper.succeed();
  }

  /** Breaking a bomb drops the bomb item, with its charge stored as data. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
  public static void brokenBombDropsItsContents(GameTestHelper helper) {
    helper.setBlock(AT, AllNuclearBlocks.NUCLEAR_BOMB.get());
    NuclearBombBlockEntity bomb = helper.getBlockEntity(AT);
    // Two cores go directly into the bomb's inventory.
    bomb.getInventory().setStackInSlot(0, core(2));

    BlockPos at = helper.absolutePos(AT);
    // destroyBlock with drops enabled spawns the dropped items as entities near the block.
    helper.getLevel().destroyBlock(at, true);

    // The search box is the block's box grown by one block in every direction, to catch drops that
    // spawn nearby.
    java.util.List<ItemEntity> drops = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
        new net.minecraft.world.phys.AABB(at).inflate(1.0));
    ItemStack found = ItemStack.EMPTY;
    for (ItemEntity drop : drops) {
      // If more than one bomb item is found, the last one in the list is checked.
      if (drop.getItem().is(AllNuclearItems.NUCLEAR_BOMB.get())) found = drop.getItem();
    }
    helper.assertTrue(!found.isEmpty(), "breaking drops a bomb item");
    // A missing container component gives the empty contents, so the slot check fails on a count
    // and does not throw.
    var contents = found.getOrDefault(DataComponents.CONTAINER,
        net.minecraft.world.item.component.ItemContainerContents.EMPTY);
    helper.assertTrue(contents.getStackInSlot(0).getCount() == 2, "its cores stay in the item");
    helper.succeed();
  }

  /** Placing the bomb item gives back a bomb with its stored contents. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
  public static void placedBombItemRestoresContents(GameTestHelper helper) {
    // Stone below AT gives the mock player a surface to click on.
    helper.setBlock(AT.below(), net.minecraft.world.level.block.Blocks.STONE);
    var player = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
    ItemStack stack = new ItemStack(AllNuclearItems.NUCLEAR_BOMB.get());
    // The item carries its charge as a container component, as a broken bomb's drop does.
    stack.set(DataComponents.CONTAINER,
        net.minecraft.world.item.component.ItemContainerContents.fromItems(List.of(core(2))));
    player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, stack);
    BlockPos below = helper.absolutePos(AT.below());
    // The hit is at the centre of the stone's top face with direction UP, so the placed block goes
    // at AT.
    stack.useOn(new net.minecraft.world.item.context.UseOnContext(player,
        net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.phys.BlockHitResult(
        below.getCenter().add(0, 0.5, 0), net.minecraft.core.Direction.UP, below, false)));

    // The instanceof check comes first, so a wrong block fails with a clear message before the
    // cast in getBlockEntity.
    helper.assertTrue(helper.getLevel().getBlockEntity(helper.absolutePos(AT))
        instanceof NuclearBombBlockEntity, "bomb item places a bomb");
    NuclearBombBlockEntity placed = helper.getBlockEntity(AT);
    helper.assertTrue(placed.getCoreCount() == 2, "placing restores both cores");
    helper.succeed();
  }

  /**
   * Shared body of the three whole-bomb tests: it stores items in the bomb item's container, loads
   * the item into slot 9, checks the warhead kind and radius, then adds a loose core to slot 0.
   */
  private static void bombInBay(GameTestHelper helper, ItemStack item, List<ItemStack> items,
      Warhead.Kind kind) {
    final RocketSectionEntity bay = bay(helper);
    item.set(DataComponents.CONTAINER,
        net.minecraft.world.item.component.ItemContainerContents.fromItems(items));

    // An empty remainder means the whole item went into slot 9.
    helper.assertTrue(bay.contents().insertItem(9, item, false).isEmpty(), "the whole bomb fits");
    helper.assertTrue(bay.validCharge() && bay.warhead().kind() == kind,
        "bomb contents give " + kind);
    helper.assertTrue(bay.warhead().threatRadius() > 0, "the charge has its radius");

    // A whole bomb and loose cores cannot be loaded together.
    bay.contents().setStackInSlot(0, core(1));
    // With a whole bomb in slot 9, adding a loose core must give the bomb-and-loose key.
    helper.assertTrue("charge_bomb_and_loose".equals(WarheadBay.validate(bay.contents())),
        "whole and loose cannot mix");
    helper.succeed();
  }

  /** A whole nuclear bomb in the bay gives a fission warhead. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
  public static void bombItemInBayGivesFission(GameTestHelper helper) {
    // Two cores in a nuclear bomb item are expected to give a fission warhead.
    bombInBay(helper, new ItemStack(AllNuclearItems.NUCLEAR_BOMB.get()), List.of(core(2)),
        Warhead.Kind.FISSION);
  }

  /** A whole dirty bomb in the bay gives a dirty warhead. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
  public static void bombItemInBayGivesDirty(GameTestHelper helper) {
    // Eight radioactive waste items in a dirty bomb item are expected to give a dirty warhead.
    bombInBay(helper, new ItemStack(AllNuclearBlocks.DIRTY_BOMB.get()),
        List.of(new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get(), 8)), Warhead.Kind.DIRTY);
  }

  /** A whole thermonuclear bomb in the bay gives a thermonuclear warhead. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
  public static void bombItemInBayGivesThermonuclear(GameTestHelper helper) {
    // One core plus four lithium deuteride is the same mix that passed the loose thermonuclear
    // test.
    bombInBay(helper, new ItemStack(
            ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM.get()),
        List.of(core(1), lithium(4)), Warhead.Kind.THERMONUCLEAR);
  }

  /** A section saved with the old five-slot handler migrates into the ten-slot layout on load. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
  public static void fiveSlotSectionMigrates(GameTestHelper helper) {
    final RocketSectionEntity bay = bay(helper);

    // Fake an old save: serialize 5 slots, strip the layout marker, reload into the
    // live entity.
    var old = new net.neoforged.neoforge.items.ItemStackHandler(5);
    // Old layout: core in slot 0, 10 lithium in slot 3, 2 depleted uranium blocks in slot 4.
    old.setStackInSlot(0, core(1));
    old.setStackInSlot(3, lithium(10));
    old.setStackInSlot(4, new ItemStack(AllNuclearItems.DEPLETED_URANIUM_BLOCK.get(), 2));

    net.minecraft.core.RegistryAccess registries = helper.getLevel().registryAccess();
    // The test starts from the entity's real save, then removes the Layout entry and puts the
    // five-slot contents in place of Contents.
    net.minecraft.nbt.CompoundTag tag = bay.saveWithoutMetadata(registries);
    tag.remove("Layout");
    tag.put("Contents", old.serializeNBT(registries));
    // Loading into the live entity runs the same path a saved section would take when loaded from
    // an old save.
    bay.loadWithComponents(tag, registries);

    helper.assertTrue(bay.contents().getSlots() == 10, "live handler remains ten slots");
    // The 10 lithium from old slot 3 are expected to split as 4, 4 and 2 across slots 3 to 5, with
    // none lost.
    helper.assertTrue(bay.contents().getStackInSlot(3).getCount() == 4
        && bay.contents().getStackInSlot(4).getCount() == 4
        && bay.contents().getStackInSlot(5).getCount() == 2,
        "old deuteride splits without loss");
    // The tamper from old slot 4 must land in slot 7, and the migrated load must be a valid
    // charge.
    helper.assertTrue(bay.contents().getStackInSlot(7).getCount() == 2 && bay.validCharge(),
        "tamper moves to typed slot");
    // After loading, a fresh save is expected to write Layout as 2.
    helper.assertTrue(bay.saveWithoutMetadata(registries).getInt("Layout")
        == 2, "new saves record the layout");
    helper.succeed();
  }

  /** A refused right-click leaves the held stack untouched and inserts nothing. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
  public static void rightClickRefusalLeavesStack(GameTestHelper helper) {
    final RocketSectionEntity bay = bay(helper);
    var player = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
    player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
        new ItemStack(net.minecraft.world.item.Items.DIRT, 8));
    // Dirt is not a valid bay item, so this insert attempt from the player's main hand is expected
    // to be refused.
    bay.insert(player, net.minecraft.world.InteractionHand.MAIN_HAND);
    helper.assertTrue(player.getMainHandItem().getCount() == 8, "refused item stays held");
    // Checks all ten slots, because a refusal must not leave items in any of them.
    for (int i = 0; i < 10; i++) {
      helper.assertTrue(bay.contents().getStackInSlot(i).isEmpty(), "nothing inserted");
    }
    helper.succeed();
  }
}
