/*
 * Game tests for the RTG block. Each test places a fresh RTG facing east at one spot in an empty
 * template and drives it directly, without waiting for ticks. The shared sequence is: insert a
 * pellet into inventory slot 0, call refuel, then call refreshGeneration, and only then read
 * speed, stress capacity or radiation. The tests cover pellet output, decay, ejection of a spent
 * pellet, the automation handler's slot rules, shielding by a depleted uranium block, and that the
 * RTG recipes are registered.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.rtg.RtgBlockEntity;
import org.solbenex.create_nuclearindustry.rtg.RtgFuel;

/**
 * End-to-end checks for the RadioIsotope Thermoelectric Generator: what rotation a pellet makes,
 * how that changes as it decays, stopping cleanly when the charge runs out, what an automation
 * belt may touch, and that depleted uranium shields it.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class RtgTests {

    /**
     * Relative to the test structure; the helper converts it to world coordinates. RTG.west(2)
     * lands at x=4, still inside the 13-wide template.
     */
    private static final BlockPos RTG = new BlockPos(6, 3, 6);

    /**
     * Replaces whatever block is at RTG, so each call starts from an empty block entity. The cast
     * holds only while the RTG block's entity is an RtgBlockEntity.
     */
    private static RtgBlockEntity rtg(GameTestHelper helper) {
        helper.setBlock(RTG, AllNuclearBlocks.RTG.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.EAST));
        return (RtgBlockEntity) helper.getBlockEntity(RTG);
    }

    /**
     * simulate=false commits the insert. The tests read results straight after this without
     * ticking, so refuel and refreshGeneration must both run, in this order, to apply the pellet.
     */
    private static void load(RtgBlockEntity rtg, ItemStack pellet) {
        rtg.getInventory().insertItem(0, pellet, false);
        rtg.refuel();
        rtg.refreshGeneration();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void plutoniumPelletSpinsAtSixteenRpm(GameTestHelper helper) {
        RtgBlockEntity rtg = rtg(helper);
        load(rtg, new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get()));

        // Only the magnitude is checked, so the rotation direction set by facing does not matter.
        helper.assertTrue(Math.abs(rtg.getGeneratedSpeed()) == 16,
                "16 RPM, got " + rtg.getGeneratedSpeed());
        // 256 is the full-charge capacity per RPM; the waste and decay tests compare against this
        // same figure.
        helper.assertTrue(rtg.calculateAddedStressCapacity() == 256,
                "256 per RPM fresh, got " + rtg.calculateAddedStressCapacity());
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void emptyRtgIsStill(GameTestHelper helper) {
        RtgBlockEntity rtg = rtg(helper);
        // Same refuel and refresh sequence with nothing inserted; an empty slot must give zero
        // speed and zero radiation strength.
        rtg.refuel();
        rtg.refreshGeneration();
        helper.assertTrue(rtg.getGeneratedSpeed() == 0 && rtg.radiationStrength() == 0,
                "an empty RTG does nothing");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void wastePelletIsWeaker(GameTestHelper helper) {
        RtgBlockEntity rtg = rtg(helper);
        load(rtg, new ItemStack(AllNuclearItems.WASTE_RTG_PELLET.get()));
        // A waste pellet is expected to give a quarter of plutonium's 256.
        helper.assertTrue(rtg.calculateAddedStressCapacity() == 64,
                "a waste pellet gives 64 per RPM, got " + rtg.calculateAddedStressCapacity());
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void chargeHalvesEveryHalfLife(GameTestHelper helper) {
        for (RtgFuel fuel : RtgFuel.values()) {
            // Decaying a charge of 1.0 for exactly one half-life must give 0.5, within 1e-9, for
            // every fuel in the enum.
            double half = fuel.decay(1.0, fuel.halfLifeTicks());
            helper.assertTrue(Math.abs(half - 0.5) < 1e-9,
                    fuel.id() + " should halve in one half-life, got " + half);
        }
        // Plutonium outlasts waste.
        helper.assertTrue(RtgFuel.PLUTONIUM.halfLifeTicks() > RtgFuel.WASTE.halfLifeTicks(),
                "plutonium lasts longer than waste");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void exhaustedPelletComesOutSpent(GameTestHelper helper) {
        RtgBlockEntity rtg = rtg(helper);
        ItemStack tired = new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get());
        // Starts the pellet at 26% charge, so the expected capacity is 256 × 0.26 = 66.56, checked
        // to within 0.5.
        tired.set(AllNuclearDataComponents.RTG_CHARGE.get(), 0.26f);
        load(rtg, tired);
        // Capacity scales with the remaining charge.
        helper.assertTrue(Math.abs(rtg.calculateAddedStressCapacity() - 66.56f) < 0.5f,
                "capacity follows the charge");

        // One more half-life leaves the pellet spent.
        rtg.advanceDecay(RtgFuel.PLUTONIUM.halfLifeTicks());
        // One half-life halves 0.26 to 0.13. The asserts below expect refuel to treat that as
        // exhausted, put a depleted pellet in slot 1 and leave no fuel.
        rtg.refuel();
        rtg.refreshGeneration();

        helper.assertTrue(rtg.getInventory().getStackInSlot(1)
                        .is(AllNuclearItems.DEPLETED_RTG_PELLET.get()),
                "the spent pellet should come out");
        // Nothing else is in slot 0, so both fuel and speed must end up empty.
        helper.assertTrue(rtg.getFuel() == null && rtg.getGeneratedSpeed() == 0,
                "and the RTG stops with nothing else to burn");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void automationOnlyTakesSpentPellets(GameTestHelper helper) {
        RtgBlockEntity rtg = rtg(helper);
        IItemHandler handler = rtg.getAutomationHandler();

        // Two pellets go in; an empty remainder means the handler accepted both.
        ItemStack fresh = new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get(), 2);
        helper.assertTrue(handler.insertItem(0, fresh, false).isEmpty(), "pellets go in");
        // Extracting from the fuel slot through the handler must return nothing.
        helper.assertTrue(handler.extractItem(0, 1, false).isEmpty(),
                "fresh pellets cannot be pulled out");

        // The spent slot takes nothing, and gives up only what is actually in it.
        ItemStack spent = new ItemStack(AllNuclearItems.DEPLETED_RTG_PELLET.get());
        // A non-empty remainder means the handler rejected the insert into slot 1.
        helper.assertFalse(handler.insertItem(1, spent, false).isEmpty(),
                "nothing goes into the spent slot");
        // Writes to the inventory directly, bypassing the handler's insert rule, so that
        // extraction has something to return.
        rtg.getInventory().setStackInSlot(1, spent);
        helper.assertTrue(handler.extractItem(1, 1, false)
                        .is(AllNuclearItems.DEPLETED_RTG_PELLET.get()),
                "spent pellets come out");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void depletedUraniumShieldsAnRtg(GameTestHelper helper) {
        RtgBlockEntity rtg = rtg(helper);
        load(rtg, new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get()));

        // A player standing two blocks out, with nothing in between.
        Vec3 body = Vec3.atCenterOf(helper.absolutePos(RTG.west(2)));
        // Exposure is measured at the centre of the block two to the west, using the RTG's own
        // origin and strength; the last argument is null.
        double open = RadiationHandler.pointExposure(helper.getLevel(), rtg.radiationOrigin(),
                rtg.radiationStrength(), body, null);
        helper.assertTrue(open > 1.0, "an unshielded plutonium RTG two blocks away is dangerous, got " + open);

        // One depleted uranium block in between.
        helper.setBlock(RTG.west(), AllNuclearBlocks.DEPLETED_URANIUM_BLOCK.get());
        // Same measurement after a depleted uranium block is placed in the line between source and
        // body.
        double shielded = RadiationHandler.pointExposure(helper.getLevel(), rtg.radiationOrigin(),
                rtg.radiationStrength(), body, null);

        // Passes when the shielded value is at most 10% of the open one; the 1e-6 allows for
        // floating-point error.
        helper.assertTrue(shielded <= open * 0.1 + 1e-6,
                "a depleted uranium block cuts it to a tenth, " + open + " -> " + shielded);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void rtgRecipesLoaded(GameTestHelper helper) {
        // Each id is looked up in the mod's namespace, and the failure message names the missing
        // path.
        for (String path : List.of("crafting/rtg", "compacting/plutonium_rtg_pellet",
                "compacting/waste_rtg_pellet", "crushing/depleted_rtg_pellet")) {
            helper.assertTrue(helper.getLevel().getRecipeManager()
                            .byKey(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path))
                            .isPresent(),
                    "missing " + path);
        }
        // Reached only if every lookup succeeded, since a failed assertTrue stops the test.
        helper.succeed();
    }
}
