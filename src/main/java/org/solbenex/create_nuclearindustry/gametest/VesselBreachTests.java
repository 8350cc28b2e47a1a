/*
 * Game tests that drive a fission reactor into two accidents and check what follows. The first
 * builds a steel-lined room around a reactor with a pressurizer and a containment monitor, then
 * fills and heats the primary until the vessel breaches. It checks that the room stays sealed, the
 * primary empties and the monitor's pressure climbs past its last reading before the breach. The
 * second heats a dry core past the steam explosion temperature, pours water in, and checks that
 * the water vanishes and the core cools. Both tests clear what they built once their checks pass.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;

/**
 * a reactor failing its vessel into the containment.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class VesselBreachTests {

	/**
	 * BlockPos.ZERO and PLANT_MAX are opposite corners of both the lined room and the area cleared
	 * at the end; 24,16,24 stays inside the 25x18x25 template.
	 */
	private static final BlockPos ORIGIN = new BlockPos(10, 1, 10);
	private static final BlockPos MONITOR = new BlockPos(2, 1, 2);
	private static final BlockPos PLANT_MAX = new BlockPos(24, 16, 24);

	/*
	 * the vessel-burst route into the containment: the primary is filled
	 * and heated, the pressure goes past the failure point, and the vessel
	 * fails. The containment itself must stay sealed with no ruptures;
	 * the primary's water flashes into its air and the gauge rises. The
	 * starting pressure is read until the breach, so the climb past it is
	 * the burst itself.
	 */
	@GameTest(template = "gametest/empty_25x18x25", timeoutTicks = 4000)
	public static void anOverpressuredVesselBreaksIntoTheContainment(GameTestHelper helper) {
		ContainmentTestBuilder.room(helper, BlockPos.ZERO, PLANT_MAX, PwrRegistry.STEEL_LINER.get());
		FissionTestBuilder.build(helper, ORIGIN, true);
		BlockPos valve = FissionTestBuilder.pressurizer(helper, ORIGIN, 4, 0);
		// The redstone block gives the valve position returned by the pressurizer builder a
		// redstone signal from its east side.
		helper.setBlock(valve.east(), Blocks.REDSTONE_BLOCK);
		helper.setBlock(MONITOR, PwrRegistry.CONTAINMENT_MONITOR.get());
		ReactorBlockEntity reactor = (ReactorBlockEntity) helper.getBlockEntity(FissionTestBuilder.controllerAt(ORIGIN));

		// A one-element array lets the tick lambda write the reading, since Java lambdas can only
		// capture effectively final locals.
		float[] before = {0f};
		helper.runAfterDelay(5L, () -> {
			int filled = reactor.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000),
					IFluidHandler.FluidAction.EXECUTE);
			helper.assertTrue(filled == 14_000, "the reactor takes the primary coolant, took " + filled);
			PwrModeTests.heat(reactor, 7.0);
		});
		// Runs every tick until the breach, so before[0] ends up holding the last pressure read
		// while the vessel was still whole; ticks where the monitor is not yet found are skipped.
		helper.onEachTick(() -> {
			ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, MONITOR);
			if (monitor != null && !reactor.getAccidents().vessel().breached())
				before[0] = monitor.getPressure();
		});
		// succeedWhen reruns this block each tick until no assertion throws, so the test passes
		// only once every condition holds on the same tick.
		helper.succeedWhen(() -> {
			ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, MONITOR);
			helper.assertTrue(monitor != null, "the monitor is there");
			helper.assertTrue(monitor.sealed() && monitor.getRuptures() == 0,
					"the containment stands: sealed " + monitor.sealed() + ", ruptures " + monitor.getRuptures()
							+ ", measuring " + monitor.isSurveying() + ", pressure " + monitor.getPressure());
			helper.assertTrue(reactor.getAccidents().vessel().breached(),
					"held above " + PwrConfig.vesselFailurePressure + " bar the vessel fails; pressure now "
							+ reactor.plantReadings().pressure());
			helper.assertTrue(reactor.getCoolantAmount() == 0 && reactor.getSteamAmount() == 0,
					"the primary emptied");
			// Needs a rise of more than half a bar over the last pre-breach reading: a reading of
			// 1.0 bar before the breach needs over 1.5 bar now.
			helper.assertTrue(monitor.getPressure() > before[0] + 0.5f,
					"its water flashed into the containment: " + before[0] + " -> " + monitor.getPressure() + " bar");
			// Clearing is the last step, so it runs only on the tick where every assertion above
			// passed.
			ContainmentTestBuilder.clear(helper, BlockPos.ZERO, PLANT_MAX);
		});
	}

	/*
	 * the steam explosion's setup on its own: a dry core heated past the
	 * steam explosion temperature, then water poured in flashes off at
	 * once and quenches the core.
	 */
	@GameTest(template = "gametest/empty_13x16x13", batch = "contamination_reflood", timeoutTicks = 200)
	public static void waterOnAMoltenCoreExplodes(GameTestHelper helper) {
		// The fallout event count before anything is built is kept and handed to cleanFallout at
		// the end.
		int events = ContainmentTestBuilder.falloutEvents(helper);
		FissionTestBuilder.build(helper);
		ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

		double[] hot = {0.0};
		helper.runAfterDelay(5L, () -> {
			// External heat of 400 above the explosion threshold comes before the extra heating at
			// five ticks, so the core is dry and past the threshold before any water arrives.
			reactor.getPhysicsSimulator().applyExternalHeat(PwrConfig.steamExplosionTemperature + 400.0);
			PwrModeTests.heat(reactor, 30.0);
		});
		helper.runAfterDelay(10L, () -> {
			// The temperature is stored just before the water goes in, giving the baseline for the
			// quench check.
			hot[0] = reactor.getCoreTemperature();
			helper.assertTrue(hot[0] > PwrConfig.steamExplosionTemperature,
					"the dry core is hotter than " + PwrConfig.steamExplosionTemperature);
			reactor.fillCoolant(new FluidStack(Fluids.WATER, 4000),
					IFluidHandler.FluidAction.EXECUTE);
		});
		// The check runs three ticks after the water is added, so "at once" here means within
		// those three ticks.
		helper.runAfterDelay(13L, () -> {
			helper.assertTrue(reactor.getCoolantAmount() == 0,
					"the water flashed off at once, " + reactor.getCoolantAmount() + " mB left");
			// The core must have dropped by more than 300 degrees from the stored reading.
			helper.assertTrue(reactor.getCoreTemperature() < hot[0] - 300.0,
					"quenching the core: " + hot[0] + " -> " + reactor.getCoreTemperature());
			ContainmentTestBuilder.clearArena(helper);
			ContainmentTestBuilder.cleanFallout(helper, events, 2);
			helper.succeed();
		});
	}
}
