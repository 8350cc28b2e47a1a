/*
 * Game tests for the centrifuge block entity. Each places a powered centrifuge at a fixed spot
 * through KineticTestHelper and works it through its fluid and item handlers. The first feeds one
 * bucket of uranium hexafluoride and polls until the product and tails tanks show the expected
 * split. The second fills both output item slots, inserts lithium, and checks at tick 150 that the
 * machine reports a blocked output and still holds all the lithium. The third rewrites a saved tag
 * into a two-slot layout, reloads it, and checks that every item is recovered.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.blockentity.CentrifugeBlockEntity;

/**
 * PrefixGameTestTemplate(false) makes the template names below resolve as written, without the
 * class name put in front.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class CentrifugeTests {

    /**
     * GameTestHelper positions are relative to the test structure, so this is an offset inside the
     * template, not a world coordinate.
     */
    private static final BlockPos CENTRIFUGE = new BlockPos(2, 1, 2);

    /** A natural feed splits each bucket into 250 mB product and 750 mB tails. */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void naturalFeedSplitsIntoProductAndTails(GameTestHelper helper) {
        KineticTestHelper.placePoweredMachine(helper, CENTRIFUGE, AllNuclearBlocks.CENTRIFUGE.get(), 64);
        CentrifugeBlockEntity centrifuge = helper.getBlockEntity(CENTRIFUGE);

        // The feed is pushed once, in a delayed task, rather than inside the succeedWhen poll,
        // which would refill it every tick.
        helper.runAfterDelay(2, () -> {
            IFluidHandler feed = centrifuge.getFluidHandler(Direction.UP);
            // EXECUTE really fills the tank. fill returns the amount accepted, and anything below
            // 1000 fails the test.
            int filled = feed.fill(new FluidStack(AllNuclearFluids.URANIUM_HEXAFLUORIDE.get(), 1000),
                    IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(filled == 1000, "feed tank should accept natural UF6, accepted " + filled);
        });

        // A 25% cut of a 1000 mB bucket leaves 750 mB of depleted tails.
        helper.succeedWhen(() -> {
            // succeedWhen reruns this whole block every tick until all assertions pass or the
            // 300-tick timeout ends the test.
            FluidStack product = centrifuge.getProductFluid();
            FluidStack tails = centrifuge.getTailsFluid();
            helper.assertTrue(product.is(AllNuclearFluids.LOW_ENRICHED_URANIUM_HEXAFLUORIDE.get())
                            && product.getAmount() == 250,
                    "expected 250 mB LEU, got " + product.getAmount() + " " + product.getHoverName().getString());
            helper.assertTrue(tails.is(AllNuclearFluids.DEPLETED_URANIUM_HEXAFLUORIDE.get())
                            && tails.getAmount() == 750,
                    "expected 750 mB depleted tails, got " + tails.getAmount());
            // An empty feed tank proves the whole bucket was processed, not just part of it.
            helper.assertTrue(centrifuge.getInputFluid().isEmpty(), "feed should be consumed");
        });
    }

    /** A full output must stall the process without losing or voiding the feed. */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void fullOutputStallsWithoutLosingInput(GameTestHelper helper) {
        KineticTestHelper.placePoweredMachine(helper, CENTRIFUGE, AllNuclearBlocks.CENTRIFUGE.get(), 128);
        CentrifugeBlockEntity centrifuge = helper.getBlockEntity(CENTRIFUGE);

        helper.runAfterDelay(2, () -> {
            // The handler for a null side reaches output slots 1 and 2 directly. Sixty-four dirt
            // in each leaves no room for any product.
            IItemHandler items = centrifuge.getItemHandler(null);
            items.insertItem(1, new ItemStack(Items.DIRT, 64), false);
            items.insertItem(2, new ItemStack(Items.DIRT, 64), false);

            ItemStack lithium = new ItemStack(AllNuclearItems.LITHIUM.get(), 8);
            // Lithium goes into slot 0 through the top-face handler with simulate false. The
            // returned remainder must be empty, meaning all eight were accepted.
            ItemStack rest = centrifuge.getItemHandler(Direction.UP).insertItem(0, lithium, false);
            helper.assertTrue(rest.isEmpty(), "centrifuge should accept lithium");
        });

        // This check runs once, at tick 150, before the 200-tick timeout. The blocked state must
        // therefore hold at that exact moment.
        helper.runAfterDelay(150, () -> {
            helper.assertTrue(centrifuge.isOutputBlocked(), "centrifuge should report a full output");
            ItemStack input = centrifuge.getItem(0);
            // A count still at 8 shows that no lithium was consumed or voided while the output was
            // blocked.
            helper.assertTrue(input.is(AllNuclearItems.LITHIUM.get()) && input.getCount() == 8,
                    "input must be kept while the output is full, got " + input);
            helper.succeed();
        });
    }

    /** A centrifuge saved with the old two-slot item handler keeps its contents. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void legacyItemCentrifugeKeepsItsItems(GameTestHelper helper) {
        KineticTestHelper.placePoweredMachine(helper, CENTRIFUGE, AllNuclearBlocks.CENTRIFUGE.get(), 64);
        CentrifugeBlockEntity centrifuge = helper.getBlockEntity(CENTRIFUGE);
        RegistryAccess registries = helper.getLevel().registryAccess();

        // Stands in for the two-slot layout: 3 raw uranium in slot 0 and 2 uranium in slot 1.
        ItemStackHandler legacy = new ItemStackHandler(2);
        legacy.setStackInSlot(0, new ItemStack(AllNuclearItems.RAW_URANIUM.get(), 3));
        legacy.setStackInSlot(1, new ItemStack(AllNuclearItems.URANIUM.get(), 2));

        // Starting from the machine's own save keeps every other field valid. Only the Items key
        // is swapped for the inventory and processing keys.
        CompoundTag tag = centrifuge.saveWithoutMetadata(registries);
        tag.remove("Items");
        tag.put("inventory", legacy.serializeNBT(registries));
        // The in-progress stack is one uranium, so the expected uranium total is 2 + 1 = 3.
        tag.put("processing", new ItemStack(AllNuclearItems.URANIUM.get()).save(registries));

        centrifuge.loadCustomOnly(tag, registries);

        // The legacy inventory and the in-progress stack must both end up in the three slots.
        int raw = 0;
        int uranium = 0;
        // Counts are summed over all three slots, so the test passes whichever slot each stack
        // lands in.
        for (int slot = 0; slot < 3; slot++) {
            ItemStack stack = centrifuge.getItem(slot);
            if (stack.is(AllNuclearItems.RAW_URANIUM.get())) {
                raw += stack.getCount();
            }
            if (stack.is(AllNuclearItems.URANIUM.get())) {
                uranium += stack.getCount();
            }
        }
        // It needs exactly 3 raw uranium and 3 uranium. Any loss, or any duplication of the
        // processing stack, fails.
        helper.assertTrue(raw == 3 && uranium == 3,
                "legacy items should be recovered, got raw=" + raw + " uranium=" + uranium);
        helper.succeed();
    }
}
