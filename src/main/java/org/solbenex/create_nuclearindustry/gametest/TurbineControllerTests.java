/*
 * Game tests that check the turbine multiblock while running: forming and unforming, fluid use per
 * tick, rotor speed, rejection of the old three-block line, revalidation after a port is wrenched,
 * and reading of legacy saves. Most tests build a structure with TurbineTestBuilder around one
 * controller position, wait a set number of ticks or poll with succeedWhen, then assert on the
 * controller block entity. runAndExpectUse shares the build, feed and check sequence across the
 * throughput cases. feed pours working fluid into the top input port. migrate loads a hand-built
 * legacy tag into a bare controller.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.reactor.block.TurbineFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.TurbineRotorBlock;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbinePortBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineStructure;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/* Tests of the running turbine machine. Geometry comes from TurbineTestBuilder. */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class TurbineControllerTests {
    /**
     * Controller position used by every test except oldThreeBlockLineAsksToRebuild, which places
     * its own controller elsewhere.
     */
    private static final BlockPos CONTROLLER = new BlockPos(6, 6, 1);

    @GameTest(template = "gametest/empty_13x16x13")
    public static void formingHidesTheRotorBlocks(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 3, 3, 5);
        var turbine = (AbstractTurbineControllerBlockEntity) helper.getBlockEntity(CONTROLLER);

        helper.succeedWhen(() -> {
            helper.assertTrue(turbine.getStructure().isPresent(),
                    "turbine should form: " + turbine.getDisplay().message());
            // Checks only the slices from 1 to length - 2, skipping the first and last; with
            // length 5 that is x = 1, 2, 3.
            for (int x = 1; x < s.length - 1; x++) {
                helper.assertBlockProperty(s.at(x, 0, 0), TurbineRotorBlock.FORMED, true);
            }
        });
    }

    /* Breaking a casing block must unform the turbine and show the rotors again. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void breakingTheCasingUnformsAndShowsRotors(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 3, 3, 5);
        var turbine = (AbstractTurbineControllerBlockEntity) helper.getBlockEntity(CONTROLLER);

        // The five-tick wait lets the structure form before the wall block at offset hv in slice 2
        // is destroyed.
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(turbine.getStructure().isPresent(), "turbine should form first");
            helper.destroyBlock(s.at(2, 0, s.hv));
        });

        // Checked five ticks after the break; the rotor at (2, 0, 0) sits in the same slice as the
        // destroyed block.
        helper.runAfterDelay(10, () -> {
            helper.assertTrue(turbine.getStructure().isEmpty(),
                    "a hole in the wall must unform the turbine");
            helper.assertBlockProperty(s.at(2, 0, 0), TurbineRotorBlock.FORMED, false);
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void oneRotorExpandsFortyPerTick(GameTestHelper helper) {
        runAndExpectUse(helper, TurbineTier.STEAM, 3, 3, 3, false, 40);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void fourRotorsWithTwoPortPairsExpandFull(GameTestHelper helper) {
        // Two port pairs on a 5 × 5 × 6 frame expect 160 mB/t, four times the single-rotor case.
        runAndExpectUse(helper, TurbineTier.STEAM, 5, 5, 6, true, 160);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void onePortPairCapsALongTurbine(GameTestHelper helper) {
        // Length 10 has eight interior slices, yet the expected use is still 160, the same as the
        // two-pair case, because this frame has only one port pair.
        runAndExpectUse(helper, TurbineTier.STEAM, 3, 3, 10, false, 160);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void plasmaRotorsExpandTwentyEach(GameTestHelper helper) {
        // Length 6 with the plasma tier expects 80, half of the steam figure for the same slice
        // count.
        runAndExpectUse(helper, TurbineTier.PLASMA, 3, 3, 6, false, 80);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void runningTurbineSpinsAtSixtyFourRpm(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 3, 3, 4);
        var turbine = (AbstractTurbineControllerBlockEntity) helper.getBlockEntity(CONTROLLER);
        // Feeding waits three ticks after building; feed itself fails the test if the port accepts
        // no fluid.
        helper.runAfterDelay(3, () -> feed(helper, TurbineTier.STEAM, s));

        helper.succeedWhen(() -> {
            // Math.abs accepts either spin direction, but the magnitude must equal 64f exactly.
            helper.assertTrue(Math.abs(turbine.getSpeed()) == 64f,
                    "speed should be 64 RPM, got " + turbine.getSpeed());
            helper.assertTrue(turbine.calculateAddedStressCapacity() > 0f,
                    "a running turbine provides stress capacity");
        });
    }

    /* The old three-block line must not form and asks to be rebuilt. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void oldThreeBlockLineAsksToRebuild(GameTestHelper helper) {
        // The old line runs two blocks south of the controller.
        BlockPos controller = new BlockPos(6, 2, 2);
        // Builds the old line by hand: a Z-axis rotor one block south and a casing two blocks
        // south, with the controller block placed last.
        helper.setBlock(controller.south(), AllNuclearBlocks.TURBINE_ROTOR.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z));
        helper.setBlock(controller.south(2), AllNuclearBlocks.TURBINE_CASING.get());
        helper.setBlock(controller, AllNuclearBlocks.TURBINE_OUTPUT.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.NORTH));
        var turbine = (AbstractTurbineControllerBlockEntity) helper.getBlockEntity(controller);

        helper.succeedWhen(() -> {
            helper.assertTrue(turbine.getStructure().isEmpty(), "the old line must not form");
            // The validation message goes through MultiblockText before matching, so this checks
            // the rendered text for "Rebuild". The wrench test instead matches the raw message.
            String message = MultiblockText.text(turbine.getValidationMessage()).getString();
            helper.assertTrue(message.contains("Rebuild"), "got: " + message);
        });
    }

    /* A legacy save reads back into tanks that still hold the working fluid,
       and saving again writes TurbineVersion 2. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void oldSteamTurbineKeepsItsFluids(GameTestHelper helper) {
        // The tag key holding the working-fluid tank in the legacy format differs by tier: "steam"
        // here, "plasmaSteam" for plasma.
        migrate(helper, TurbineTier.STEAM, "steam", AllNuclearFluids.STEAM.get());
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void oldPlasmaTurbineKeepsItsFluids(GameTestHelper helper) {
        migrate(helper, TurbineTier.PLASMA, "plasmaSteam", AllNuclearFluids.PLASMA_STEAM.get());
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void wrenchingAPortRevalidates(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 3, 3, 4);
        var turbine = (AbstractTurbineControllerBlockEntity) helper.getBlockEntity(CONTROLLER);
        // The bottom port at -hu in slice 1, opposite the top input port that feed fills.
        BlockPos output = s.at(1, -s.hu, 0);

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(turbine.getStructure().isPresent(), "turbine should form first");
            // Switching this port to INPUT leaves the frame with no output port; refreshLink is
            // then called on its block entity so the change is picked up.
            helper.setBlock(output, helper.getBlockState(output)
                    .setValue(TurbineFluidPortBlock.MODE, ReactorFluidPortMode.INPUT));
            var link = (TurbinePortBlockEntity) helper.getBlockEntity(output);
            link.refreshLink();
        });
        helper.runAfterDelay(10, () -> {
            helper.assertTrue(turbine.getStructure().isEmpty(),
                    "without an output port the turbine must unform");
            // Matches the raw validation message by prefix, not the rendered text.
            helper.assertTrue(turbine.getValidationMessage().startsWith("Missing condensate output"),
                    "got: " + turbine.getValidationMessage());
            helper.succeed();
        });
    }

    /** Runs one machine configuration and checks the steam use per tick. */
    private static void runAndExpectUse(GameTestHelper helper, TurbineTier tier, int width, int height,
                                        int length, boolean extraPortPair, int expected) {
        TurbineStructure s = TurbineTestBuilder.build(helper, tier, CONTROLLER, width, height, length);
        // Adds a second pair in slice 2, alongside the pair in slice 1 that feed uses: input on
        // top facing up, output on the bottom facing down.
        if (extraPortPair) {
            TurbineTestBuilder.port(helper, tier, s.at(2, s.hu, 0), Direction.UP, ReactorFluidPortMode.INPUT);
            TurbineTestBuilder.port(helper, tier, s.at(2, -s.hu, 0), Direction.DOWN, ReactorFluidPortMode.OUTPUT);
        }
        var turbine = (AbstractTurbineControllerBlockEntity) helper.getBlockEntity(CONTROLLER);
        helper.runAfterDelay(3, () -> feed(helper, tier, s));

        // Checked five ticks after feeding. The failure message calls getStructure().get() while
        // building its string, even when the check passes; the assert just above makes sure a
        // structure is present.
        helper.runAfterDelay(8, () -> {
            helper.assertTrue(turbine.getStructure().isPresent(),
                    "turbine should form: " + turbine.getDisplay().message());
            // Exact equality, so any change to per-rotor rates or port caps breaks these expected
            // values.
            helper.assertTrue(turbine.getCurrentUse() == expected,
                    "expected " + expected + " mB/t, got " + turbine.getCurrentUse()
                            + " (limit " + turbine.getStructure().get().throughputLimit() + ")");
            helper.succeed();
        });
    }

    private static void feed(GameTestHelper helper, TurbineTier tier, TurbineStructure s) {
        var input = (TurbinePortBlockEntity) helper.getBlockEntity(s.at(1, s.hu, 0));
        FlowingFluid fluid = tier == TurbineTier.STEAM ? AllNuclearFluids.STEAM.get()
                : AllNuclearFluids.PLASMA_STEAM.get();
        // Offers 16000 mB through the port's upward-facing handler. Any accepted amount above zero
        // passes, so a partial fill is enough.
        int filled = input.getFluidHandler(Direction.UP)
                .fill(new FluidStack(fluid, 16000), IFluidHandler.FluidAction.EXECUTE);
        helper.assertTrue(filled > 0, "the input port should feed the controller");
    }

    private static void migrate(GameTestHelper helper, TurbineTier tier, String steamKey, Fluid fluid) {
        // Places only the controller, with no frame around it, so only the loaded data is tested,
        // not forming.
        helper.setBlock(CONTROLLER, TurbineTestBuilder.controller(tier).defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.NORTH));
        var turbine = (AbstractTurbineControllerBlockEntity) helper.getBlockEntity(CONTROLLER);

        RegistryAccess registries = helper.getLevel().registryAccess();
        // Both tanks take tier.baseTank as capacity. If that were below 5000 or 3000, the fills
        // would be clipped and the amount checks below would fail.
        FluidTank steam = new FluidTank(tier.baseTank);
        steam.fill(new FluidStack(fluid, 5000), IFluidHandler.FluidAction.EXECUTE);
        FluidTank condensate = new FluidTank(tier.baseTank);
        condensate.fill(new FluidStack(Fluids.WATER, 3000), IFluidHandler.FluidAction.EXECUTE);

        // Save data in the legacy format.
        CompoundTag legacy = new CompoundTag();
        legacy.put(steamKey, steam.writeToNBT(registries, new CompoundTag()));
        legacy.put("condensate", condensate.writeToNBT(registries, new CompoundTag()));
        legacy.putBoolean("formed", true);

        turbine.loadCustomOnly(legacy, registries);
        helper.assertTrue(turbine.getSteamTank().getFluidAmount() == 5000,
                "working fluid kept, got " + turbine.getSteamTank().getFluidAmount());
        helper.assertTrue(turbine.getCondensateTank().getFluidAmount() == 3000, "condensate kept");
        // CompoundTag.getInt returns 0 for a missing key, so a save without the version field
        // fails this check.
        helper.assertTrue(turbine.saveWithoutMetadata(registries).getInt("TurbineVersion")
                == 2, "saved in the new format");
        helper.succeed();
    }
}
