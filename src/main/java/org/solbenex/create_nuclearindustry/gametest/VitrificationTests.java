/*
 * Game tests for a vitrification melter placed on top of a Create blaze burner. Shared helpers
 * place a smouldering burner with the melter above it, feed coal through the burner's own insert
 * path, and push a batch of four high-level waste, two sand and one borax salt into input slots 0
 * to 2 through the automation handler. One test checks that a fed burner heats the melter and that
 * the batch becomes one canister in output slot 3, which automation can extract. Another checks
 * that an unfed burner melts nothing while the waiting waste still radiates. The third checks the
 * slot rules with no burner present.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import org.solbenex.create_nuclearindustry.waste.vitrification.VitrificationMelterBlockEntity;

/**
 * turning waste into a storable canister.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class VitrificationTests {

	private static final BlockPos BURNER = new BlockPos(6, 1, 6);
	/**
	 * The melter sits directly on the burner, and the tests expect its heat level to follow that
	 * burner's state.
	 */
	private static final BlockPos MELTER = BURNER.above();

	private static void placeBurner(GameTestHelper helper) {
		Block burner = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "blaze_burner"));
		// The burner starts at SMOULDERING, so it heats nothing until coal is fed.
		helper.setBlock(BURNER, burner.defaultBlockState().setValue(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.SMOULDERING));
	}

	/** feeds coal through the burner's own insert path, not a setter */
	private static boolean feedCoal(GameTestHelper helper) {
		BlockPos pos = helper.absolutePos(BURNER);
		BlockState state = helper.getLevel().getBlockState(pos);
		// consumesAction is true only when the burner accepted the coal; the three false flags are
		// passed as they stand.
		return BlazeBurnerBlock.tryInsert(state, helper.getLevel(), pos, new ItemStack(Items.COAL),
				false, false, false).getResult().consumesAction();
	}

	private static VitrificationMelterBlockEntity placeMelter(GameTestHelper helper) {
		helper.setBlock(MELTER, WasteRegistry.VITRIFICATION_MELTER.get().defaultBlockState());
		// setBlock creates the melter's block entity, so the cast right after it finds one at
		// MELTER.
		return (VitrificationMelterBlockEntity) helper.getBlockEntity(MELTER);
	}

	private static void loadBatch(GameTestHelper helper, IItemHandler handler) {
		ItemStack[] batch = {
				new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 4),
				new ItemStack(Items.SAND, 2),
				new ItemStack(AllNuclearItems.BORAX_SALT.get(), 1)
		};
		// Each stack tries slots 0, 1 and 2 in turn, carrying the remainder forward and stopping
		// once it is empty. With one ingredient per slot, sand is turned away by slot 0, which
		// already holds the waste, and lands in slot 1.
		for (ItemStack stack : batch) {
			ItemStack rest = stack;
			for (int slot = 0; slot < 3 && !rest.isEmpty(); slot++)
				rest = handler.insertItem(slot, rest, false);
			// Fails the test if any part of a stack is still left after slot 2.
			helper.assertTrue(rest.isEmpty(), "the melter should take " + stack);
		}
	}

	/*
	 * the whole line: a fed blaze burner heats the melter on top of it,
	 * the batch loaded through automation becomes one canister in the
	 * output, and automation can take that canister out.
	 */
	@GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
	public static void melterVitrifiesOnALitBlazeBurner(GameTestHelper helper) {
		placeBurner(helper);
		VitrificationMelterBlockEntity melter = placeMelter(helper);
		helper.assertTrue(feedCoal(helper), "the burner should take coal");
		// The two-tick delay gives the coal time to raise the burner above smouldering before the
		// heat is checked and the batch goes in.
		helper.runAfterDelay(2L, () -> {
			helper.assertTrue(melter.heatLevel().isAtLeast(BlazeBurnerBlock.HeatLevel.FADING),
					"a fed burner should heat the melter, got " + melter.heatLevel());
			loadBatch(helper, melter.getAutomationHandler());
		});
		helper.succeedWhen(() -> {
			// Slot 3 is the output; slots 0 to 2 hold the inputs.
			ItemStack out = melter.getInventory().getStackInSlot(3);
			helper.assertTrue(out.is(WasteRegistry.VITRIFIED_WASTE_CANISTER_ITEM.get()) && out.getCount() == 1,
					"one canister expected, got " + out);
			for (int slot = 0; slot < 3; slot++)
				helper.assertTrue(melter.getInventory().getStackInSlot(slot).isEmpty(),
						"the whole batch should be used");
			// a funnel: automation can take the canister out
			ItemStack taken = melter.getAutomationHandler().extractItem(3, 1, true);
			helper.assertTrue(taken.getCount() == 1, "a funnel should take the canister out");
		});
	}

	/*
	 * an unfed burner only smoulders: the batch waits, nothing melts, no
	 * canister comes out, and the waste waiting inside still irradiates.
	 */
	@GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
	public static void melterNeedsAHeatedBurner(GameTestHelper helper) {
		placeBurner(helper); // never fed: it only smoulders
		VitrificationMelterBlockEntity melter = placeMelter(helper);
		helper.runAfterDelay(2L, () -> loadBatch(helper, melter.getAutomationHandler()));
		// All checks run once, 260 ticks in, well inside the 400-tick timeout.
		helper.runAfterDelay(260L, () -> {
			helper.assertFalse(melter.heatLevel().isAtLeast(BlazeBurnerBlock.HeatLevel.FADING),
					"an unfed burner only smoulders, got " + melter.heatLevel());
			helper.assertFalse(melter.isMelting(), "nothing should melt without heat");
			helper.assertTrue(melter.getInventory().getStackInSlot(3).isEmpty(), "no canister without heat");
			// The unmelted batch must still give a radiation strength above zero.
			helper.assertTrue(melter.radiationStrength() > 0.0, "the waste waiting inside should irradiate");
			helper.succeed();
		});
	}

	/*
	 * the slot rules: each ingredient goes into its own slot, the output
	 * takes nothing, and automation cannot pull the inputs out. No burner
	 * is needed for this.
	 */
	@GameTest(template = "gametest/empty_13x16x13")
	public static void melterKeepsEachIngredientInItsOwnSlot(GameTestHelper helper) {
		VitrificationMelterBlockEntity melter = placeMelter(helper);
		helper.runAfterDelay(1L, () -> {
			IItemHandler handler = melter.getAutomationHandler();
			ItemStack dirt = new ItemStack(Items.DIRT);
			// A returned stack still holding one item means the dirt was rejected.
			helper.assertTrue(handler.insertItem(0, dirt, false).getCount() == 1,
					"dirt is no ingredient");
			ItemStack waste = new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 4);
			helper.assertTrue(handler.insertItem(0, waste, false).isEmpty(), "high-level waste goes in");
			// A fresh copy of four waste must come back whole, because slot 1 does not accept
			// waste.
			helper.assertTrue(handler.insertItem(1, waste.copy(), false).getCount() == 4,
					"but only into one slot");
			helper.assertTrue(handler.insertItem(1, new ItemStack(Items.SAND), false).isEmpty(),
					"sand takes the next slot");
			// Slot 3 is output only, so the sand is handed back.
			helper.assertTrue(handler.insertItem(3, new ItemStack(Items.SAND), false).getCount() == 1,
					"nothing goes into the output");
			// This is a real extraction, not a simulation, and it must still return an empty stack
			// for an input slot.
			helper.assertTrue(handler.extractItem(0, 1, false).isEmpty(),
					"inputs cannot be pulled out by automation");
			helper.succeed();
		});
	}
}
