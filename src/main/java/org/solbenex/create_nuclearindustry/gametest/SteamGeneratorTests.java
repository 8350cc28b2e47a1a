/*
 * Game tests for the steam generator multiblock, covering formation, the need for every port role,
 * heat exchange between hot primary coolant and feedwater, and stopping once the feedwater runs
 * out. Each test builds the generator around the shared CENTER with SteamGeneratorTestBuilder and
 * fetches the controller block entity at the builder's controller position. It then schedules its
 * checks with runAfterDelay or succeedWhen, so assertions run a set number of ticks after the
 * build. The private fill and handler helpers reach port fluid handlers through the NeoForge block
 * capability.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorPortRole;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorStructure;

@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class SteamGeneratorTests {
	/**
	 * Every test builds around this point; in the 13-wide template, 6 is the middle index of 0 to
	 * 12 on both x and z.
	 */
	private static final BlockPos CENTER = new BlockPos(6, 1, 6);

	/**
	 * succeedWhen re-runs its assertions each tick until they all pass or the test times out, so
	 * formation may take a few ticks.
	 */
	@GameTest(template = "gametest/empty_13x16x13")
	public static void formsWithATubeColumnAndEveryPort(GameTestHelper helper) {
		SteamGeneratorTestBuilder.build(helper, CENTER, 6);

		SteamGeneratorControllerBlockEntity controller =
				(SteamGeneratorControllerBlockEntity) helper.getBlockEntity(SteamGeneratorTestBuilder.controller(CENTER));

		helper.succeedWhen(() -> {
			helper.assertTrue(controller.getStructure().isPresent(), "the steam generator should form");
			// The structure is cast before reading tubes; the expected count for a height of 6 is
			// 4, two fewer than the height.
			helper.assertTrue(((SteamGeneratorStructure) controller.getStructure().get()).tubes == 4,
					"a 6-high generator holds 4 tube bundles");
			MonitorReading reading = controller.plantSample();
			// The monitor sample must report the steam generator kind and have flag index 3 set.
			helper.assertTrue(reading.kind() == TargetKind.STEAM_GENERATOR && reading.flag(3),
					"monitors read it as a formed steam generator");
		});
	}

	@GameTest(template = "gametest/empty_13x16x13")
	public static void needsAPortOfEachRole(GameTestHelper helper) {
		SteamGeneratorTestBuilder.build(helper, CENTER, 4);
		// Replacing the steam outlet with plain casing leaves the structure without a STEAM_OUT
		// port.
		helper.setBlock(SteamGeneratorTestBuilder.steamOut(CENTER, 4), PwrRegistry.STEAM_GENERATOR_CASING.get());

		SteamGeneratorControllerBlockEntity controller =
				(SteamGeneratorControllerBlockEntity) helper.getBlockEntity(SteamGeneratorTestBuilder.controller(CENTER));

		// At tick 10 it must still be unformed; the port is then restored, and by tick 20 the
		// controller must have re-checked and formed.
		helper.runAfterDelay(10, () -> {
			helper.assertTrue(controller.getStructure().isEmpty(), "without a steam outlet it must not form");
			//put the missing port back
			SteamGeneratorTestBuilder.port(helper, SteamGeneratorTestBuilder.steamOut(CENTER, 4),
					SteamGeneratorPortRole.STEAM_OUT);
		});
		helper.runAfterDelay(20, () -> {
			helper.assertTrue(controller.getStructure().isPresent(), "adding the port forms it");
			helper.succeed();
		});
	}

	@GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
	public static void boilsFeedwaterWithHotPrimary(GameTestHelper helper) {
		SteamGeneratorTestBuilder.build(helper, CENTER, 4);

		SteamGeneratorControllerBlockEntity controller =
				(SteamGeneratorControllerBlockEntity) helper.getBlockEntity(SteamGeneratorTestBuilder.controller(CENTER));

		// Arrays let the lambdas write results at tick 5 that are read at tick 60, since lambdas
		// can only capture effectively final locals.
		int[] filled = new int[2];
		helper.runAfterDelay(5, () -> {
			//the test pours the two coolants straight into the ports
			filled[0] = fill(helper, SteamGeneratorTestBuilder.primaryIn(CENTER),
					new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), 8000));
			filled[1] = fill(helper, SteamGeneratorTestBuilder.feedIn(CENTER),
					new FluidStack(Fluids.WATER, 16000));
		});

		helper.runAfterDelay(60, () -> {
			// Each port must accept the whole stack; a missing handler shows up as -1 from fill.
			helper.assertTrue(filled[0] == 8000
							&& filled[1] == 16000,
					"the ports take hot primary and feedwater, got "
							+ filled[0] + " and " + filled[1]);
			helper.assertTrue(controller.getTotalSteam() > 100,
					"it makes steam, made " + controller.getTotalSteam());
			//A mB of primary gives 0.12 heat while a mB of steam takes 0.225,
			//so more primary is cooled than steam is made
			helper.assertTrue(controller.getTotalCooled() > controller.getTotalSteam(),
					"a mB of primary carries less heat than a mB of steam takes");
			//The heat has to balance: what one side gives the other takes
			double heatOut = controller.getTotalSteam() * 0.225;
			// Example: 300 mB of steam takes 300 × 0.225 = 67.5 heat, matched by 562.5 mB of
			// primary cooled at 0.12 each; the 0.5 tolerance absorbs rounding from whole-mB
			// totals.
			double heatIn = controller.getTotalCooled() * 0.12;
			helper.assertTrue(Math.abs(heatIn - heatOut) <= 0.5,
					"the heat balances: " + heatIn + " in, " + heatOut + " out");

			IFluidHandler steam = handler(helper, SteamGeneratorTestBuilder.steamOut(CENTER, 4));
			IFluidHandler cooled = handler(helper, SteamGeneratorTestBuilder.primaryOut(CENTER));
			// SIMULATE drains leave the tanks untouched while checking which fluid each port
			// offers.
			helper.assertTrue(steam != null && NuclearFluidHelper.isSteam(
							steam.drain(100, IFluidHandler.FluidAction.SIMULATE)),
					"steam comes out of the steam port");
			helper.assertTrue(cooled != null && NuclearFluidHelper.isPrimaryCoolant(
							cooled.drain(100, IFluidHandler.FluidAction.SIMULATE)),
					"cooled primary comes out of the primary outlet");
			helper.assertTrue(controller.getPrimaryDrop() > 0.0F,
					"the primary cools crossing the tubes");
			helper.succeed();
		});
	}

	@GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
	public static void driesOutWithoutFeedwater(GameTestHelper helper) {
		SteamGeneratorTestBuilder.build(helper, CENTER, 4);

		SteamGeneratorControllerBlockEntity controller =
				(SteamGeneratorControllerBlockEntity) helper.getBlockEntity(SteamGeneratorTestBuilder.controller(CENTER));

		// Holds the cooled total at tick 150 so the tick 200 check can prove it did not grow.
		long[] cooled = new long[1];
		helper.runAfterDelay(5, () -> {
			// The tanks are filled directly rather than through ports, so only 300 mB of water is
			// ever available.
			controller.getHotTank().fill(new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(),
					8000), IFluidHandler.FluidAction.EXECUTE);
			//A whisper of water: enough to start, nowhere near enough to last
			controller.getFeedTank().fill(new FluidStack(Fluids.WATER, 300), IFluidHandler.FluidAction.EXECUTE);
		});

		//Watch it run out: from here the tubes must go dry while there is
		//still primary coolant sitting in them
		helper.runAfterDelay(150, () -> {
			// Steam made cannot exceed the 300 mB of water supplied.
			helper.assertTrue(controller.getTotalSteam() <= 300,
					"it cannot make more steam than its water");
			helper.assertTrue(controller.getTotalSteam() > 0,
					"it boiled what water it had");
			cooled[0] = controller.getTotalCooled();
		});

		helper.runAfterDelay(200, () -> {
			//It stopped drawing from the hot tank once the water ran out
			helper.assertTrue(controller.getTotalCooled() == cooled[0],
					"dry tubes stop cooling the primary");
			// Primary coolant must remain, showing the stop came from lack of water and not lack
			// of hot coolant.
			helper.assertTrue(controller.getHotTank().getFluidAmount() > 0,
					"hot primary is left in the tubes");
			helper.assertTrue(controller.isDry(), "it reports itself dry");
			helper.succeed();
		});
	}

	private static int fill(GameTestHelper helper, BlockPos port, FluidStack stack) {
		IFluidHandler handler = handler(helper, port);
		// Returns -1 when no fluid handler is found, which can never equal a real fill amount.
		return handler == null ? -1 : handler.fill(stack, IFluidHandler.FluidAction.EXECUTE);
	}

	private static IFluidHandler handler(GameTestHelper helper, BlockPos port) {
		// Test positions are relative to the structure, so they are converted to absolute world
		// positions before querying the capability on the UP face.
		return helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
				helper.absolutePos(port), Direction.UP);
	}
}
