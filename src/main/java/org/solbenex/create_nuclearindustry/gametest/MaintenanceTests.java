package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.maintenance.Earthquakes;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceConfig;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceKitItem;
import org.solbenex.create_nuclearindustry.maintenance.PartWear;
import org.solbenex.create_nuclearindustry.maintenance.ReactorMaintenance;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.maintenance.physics.WearPart;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbinePortBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineStructure;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/**
 * The maintenance phase end to end: stuck rods, relief valve wear, worn blades, burst
 * tubes, earthquakes, the drill command, the incident log and the Ponder scene's reactor.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class MaintenanceTests {

	private static final String BATCH = "maintenance";

	private static ItemStack freshFuel() {
		return UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get()), 5.0f);
	}

	/** Has the incident log recorded {@code type} at {@code absolute}? */
	private static boolean logged(GameTestHelper helper, BlockPos absolute, IncidentType type) {
		// The log is server-wide and outlives a single test, so matches are narrowed by both type
		// and absolute position.
		return IncidentLog.get(helper.getLevel().getServer()).incidents().stream()
				.anyMatch(incident -> incident.type() == type && incident.pos().equals(absolute));
	}

	// ---- 1. The outage gate, from the rods themselves ------------------------------------

	/** Formed, cold and with every rod in, the reactor is in an outage and takes fresh fuel. */
	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
	public static void aColdReactorWithEveryRodInIsInAnOutageAndTakesFuel(GameTestHelper helper) {
		FissionTestBuilder.build(helper);
		helper.runAfterDelay(10, () -> {
			ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
			helper.assertTrue(reactor != null && reactor.isFormed(), "the reactor should form");
			helper.assertTrue(reactor.inOutage(),
					"formed, cold and with every rod in, it is in an outage: rods "
							+ reactor.getControlRodInsertionRatio());
			ItemStack rest = reactor.getFuelItemHandler(ReactorFluidPortMode.INPUT)
					.insertItem(0, freshFuel(), false);
			helper.assertTrue(rest.isEmpty(), "and the fuel port takes fresh fuel");
			helper.succeed();
		});
	}

	/**
	 * The other end of the gate: with its rods withdrawn the reactor is not in an outage, so
	 * fuel does not go in unless the server turns the requirement off.
	 */
	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
	public static void withTheRodsOutNoFuelGoesInUnlessTheServerAllowsIt(GameTestHelper helper) {
		FissionTestBuilder.build(helper, false);
		helper.runAfterDelay(10, () -> {
			ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
			helper.assertTrue(reactor != null && reactor.isFormed(), "the reactor should form");
			helper.assertFalse(reactor.inOutage(), "with its rods out it is not in an outage");

			ItemStack rest = reactor.getFuelItemHandler(ReactorFluidPortMode.INPUT)
					.insertItem(0, freshFuel(), false);
			// A count of 1 means the stack came back untouched, so none of it was accepted.
			helper.assertTrue(rest.getCount() == 1,
					"so the fuel port refuses fresh fuel");

			// Flipped to false in code, so a changed default cannot hide the server opt-out.
			boolean saved = MaintenanceConfig.requireOutage;
			try {
				MaintenanceConfig.requireOutage = false;
				helper.assertTrue(reactor.getFuelItemHandler(ReactorFluidPortMode.INPUT)
								.insertItem(0, freshFuel(), false).isEmpty(),
						"with maintenance.requireRefuellingOutage off it refuels at power as before");
			} finally {
				MaintenanceConfig.requireOutage = saved;
			}
			// The kit is aimed at a wall casing, not at the controller, so servicing must find its
			// reactor through the structure.
			helper.assertTrue(MaintenanceKitItem.service(helper.getLevel(),
							helper.absolutePos(FissionTestBuilder.WALL_CASING), 0.5)
							== MaintenanceKitItem.Outcome.NOT_STOPPED,
					"and the kit will not service it until it is stopped");
			helper.succeed();
		});
	}

	// ---- 2. Stuck rods (wear) -------------------------------------------------------------

	/**
	 * A stuck drive holds its channel at the insertion it jammed at, reads failed, is logged,
	 * and the kit frees it during an outage.
	 */
	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
	public static void aJammedRodHoldsItsChannelUntilServicedInAnOutage(GameTestHelper helper) {
		FissionTestBuilder.build(helper);
		helper.runAfterDelay(10, () -> {
			ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
			helper.assertTrue(reactor != null && reactor.isFormed(), "the reactor should form");

			reactor.forceStuckRod(0);
			ReactorMaintenance maintenance = reactor.getMaintenance();
			helper.assertTrue(maintenance.stuckChannel() == 0, "the first channel's drive jams");
			helper.assertTrue(maintenance.rodDrives().failed(), "and the drives read failed");

			// Command the channel to a new insertion; the jammed channel holds fully inserted.
			double[] held = maintenance.applyStuck(new double[]{0.25});
			helper.assertTrue(held[0] == 1.0, "the channel keeps the insertion it jammed at, "
					+ "not the rods' new one: " + held[0]);
			helper.assertTrue(logged(helper, reactor.getBlockPos(), IncidentType.STUCK_ROD),
					"the incident log has it");

			// Cold with its rods in, it is in an outage, so the kit services it.
			helper.assertTrue(MaintenanceKitItem.service(helper.getLevel(),
							helper.absolutePos(FissionTestBuilder.WALL_CASING), 0.5)
							== MaintenanceKitItem.Outcome.MENDED,
					"in its outage the kit services it");
			// A negative stuck channel means that no channel is jammed.
			helper.assertTrue(maintenance.stuckChannel() < 0 && !maintenance.rodDrives().failed(),
					"and frees the rod");
			helper.succeed();
		});
	}

	// ---- 3. Relief sticking odds (wear) -----------------------------------------------------

	/** Stick odds rise with the valve's wear; with wear off they stay at the configured chance. */
	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
	public static void aWornReliefValveSticksMoreOften(GameTestHelper helper) {
		ReactorMaintenance maintenance = new ReactorMaintenance();
		helper.assertTrue(maintenance.reliefStickScale() == 1.0,
				"a new valve sticks at the configured chance");
		// Each lift wears the valve; after five the scale has to exceed 3, which is more than
		// three times the configured chance.
		for (int i = 0; i < 5; i++) maintenance.onReliefLift();
		helper.assertTrue(maintenance.reliefStickScale() > 3.0,
				"five lifts later it sticks far more often: " + maintenance.reliefStickScale());
		boolean saved = MaintenanceConfig.wear;
		try {
			MaintenanceConfig.wear = false;
			// The same worn valve is checked again with wear off, so the switch alone must bring
			// the scale back to 1.0.
			helper.assertTrue(maintenance.reliefStickScale() == 1.0,
					"with wear off it never matters");
		} finally {
			MaintenanceConfig.wear = saved;
		}
		helper.succeed();
	}

	// ---- 4. Part physics: wear gates on, repairs work ----------------------------------------

	/** With wear off parts do not age; with it on they take steps and repairs work. */
	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
	public static void partsWearOnlyWithWearOn(GameTestHelper helper) {
		PartWear blades = new PartWear(WearPart.TURBINE_BLADES);
		boolean saved = MaintenanceConfig.wear;
		try {
			MaintenanceConfig.wear = false;
			// A thousand full-load ticks are given with wear off; health must still be exactly
			// 1.0.
			for (int i = 0; i < 1000; i++) {
				blades.tick(helper.getLevel(), 1.0);
			}
			helper.assertTrue(blades.health() == 1.0, "with wear off a part stays new");
		} finally {
			MaintenanceConfig.wear = saved;
		}

		// Shock and repair run after the finally, with wear restored to its saved value; these
		// steps assume that value is on.
		blades.shock(3.0);
		helper.assertTrue(blades.health() < 1.0, "with wear on a transient takes its step");
		helper.assertTrue(blades.repair(1.0) && blades.health() == 1.0, "and a repair puts it right");
		helper.succeed();
	}

	// ---- 5. Steam generator tube rupture ----------------------------------------------------

	private static SteamGeneratorControllerBlockEntity generatorAt(GameTestHelper helper,
			StructurePreset.Spawned spawned) {
		return spawned != null && helper.getLevel().getBlockEntity(spawned.controller())
				instanceof SteamGeneratorControllerBlockEntity generator ? generator : null;
	}

	/**
	 * A burst tube leaks the primary side away and the generator irradiates; the rupture is
	 * logged and a repair reseals it.
	 */
	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 120)
	public static void aBurstTubeLeaksThePrimaryAndIrradiates(GameTestHelper helper) {
		// Single-element arrays let the delayed lambdas share state, since captured locals must be
		// effectively final.
		StructurePreset.Spawned[] spawned = new StructurePreset.Spawned[1];
		// The generator is spawned a tick in, and the check waits until tick 12, which gives it
		// time to form before anything is asserted.
		helper.runAfterDelay(1, () -> spawned[0] = StructurePreset.STEAM_GENERATOR
				.spawn(helper.getLevel(), helper.absolutePos(new BlockPos(1, 1, 1)), false));
		int[] start = new int[1];
		helper.runAfterDelay(12, () -> {
			helper.assertTrue(spawned[0] != null && StructurePreset.formed(
							helper.getLevel(), spawned[0].controller()),
					"the steam generator should form: " + (spawned[0] == null ? ""
							: StructurePreset.problem(helper.getLevel(), spawned[0].controller()).getString()));
			SteamGeneratorControllerBlockEntity generator = generatorAt(helper, spawned[0]);
			helper.assertTrue(generator != null, "the controller should be there");
			helper.assertTrue(generator.radiationStrength() == 0.0, "an intact one does not irradiate");

			generator.getHotTank().fill(new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), 4000),
					IFluidHandler.FluidAction.EXECUTE);
			// The amount is read back after the fill, since the tank may hold less than 4000; the
			// leak is measured from what actually went in.
			start[0] = generator.getHotTank().getFluidAmount();
			generator.rupture();
		});
		helper.runAfterDelay(40, () -> {
			SteamGeneratorControllerBlockEntity generator = generatorAt(helper, spawned[0]);
			helper.assertTrue(generator != null && generator.tubeWear().failed(), "the tube stays burst");
			// After 28 ticks a burst tube must have lost at least 250 units of the primary side.
			helper.assertTrue(generator.getHotTank().getFluidAmount() <= start[0] - 250,
					"the primary leaks away: " + start[0] + " -> " + generator.getHotTank().getFluidAmount());
			helper.assertTrue(generator.radiationStrength() > 0.0, "and the secondary side irradiates");
			helper.assertTrue(logged(helper, generator.getBlockPos(), IncidentType.SG_TUBE_RUPTURE),
					"the incident log has the rupture");
			// Never fired, it is stopped and can be repaired.
			helper.assertTrue(generator.repair(1.0) && !generator.tubeWear().failed(),
					"stopped, it can be repaired");
			helper.succeed();
		});
	}

	// ---- 6. Turbine blade trip --------------------------------------------------------------

	/**
	 * A tripped turbine expands no steam until the kit services its blades; the controller is
	 * driven directly.
	 */
	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 120)
	public static void failedBladesKeepTheTurbineTripped(GameTestHelper helper) {
		// Offsets here are relative to the test structure; the controller is read back through the
		// helper, which resolves them to absolute positions.
		BlockPos controller = new BlockPos(6, 6, 1);
		TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, controller, 3, 3, 6);
		AbstractTurbineControllerBlockEntity turbine = (AbstractTurbineControllerBlockEntity)
				helper.getBlockEntity(controller);
		// Steam is topped up and condensate drained every 5 ticks up to tick 110, so that neither
		// a dry inlet nor a full condensate tank can explain a zero use reading; only the trip
		// can.
		for (int t = 5; t < 115; t += 5) {
			helper.runAfterDelay(t, () -> {
				// The inlet port sits at the structure's top row (s.hu) on its front face; the
				// position comes from the built structure rather than being hard-coded, so it
				// follows the sizes passed to the builder.
				TurbinePortBlockEntity input = (TurbinePortBlockEntity) helper.getBlockEntity(s.at(1, s.hu, 0));
				input.getFluidHandler(Direction.UP).fill(new FluidStack(AllNuclearFluids.STEAM.get(), 4000),
						IFluidHandler.FluidAction.EXECUTE);
				turbine.getCondensateTank().drain(4000, IFluidHandler.FluidAction.EXECUTE);
			});
		}
		// Tick 20 comes after three refills, so the turbine has had steam long enough to report a
		// nonzero use before it is tripped.
		helper.runAfterDelay(20, () -> {
			helper.assertTrue(turbine.getCurrentUse() > 0, "the turbine runs: " + turbine.getCurrentUse());
			turbine.trip();
		});
		helper.runAfterDelay(40, () -> {
			helper.assertTrue(turbine.getCurrentUse() == 0, "tripped on vibration, it expands no steam");
			helper.assertTrue(logged(helper, turbine.getBlockPos(), IncidentType.TURBINE_TRIP),
					"the incident log has the trip");
			helper.assertTrue(MaintenanceKitItem.service(helper.getLevel(), turbine.getBlockPos(), 1.0)
					== MaintenanceKitItem.Outcome.MENDED, "the kit services its blades");
		});
		// Thirty ticks after the service, the refill loop is still running, so any remaining zero
		// use would come from the trip and not from a lack of steam.
		helper.runAfterDelay(70, () -> {
			helper.assertTrue(turbine.getCurrentUse() > 0, "and it runs again");
			helper.succeed();
		});
	}

	// ---- 7. Earthquake → seismic SCRAM + wear -----------------------------------------------

	/** A formed reactor struck close enough scrams itself, logs it, and its drives wear. */
	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
	public static void anEarthquakeScramsAReactorCloseBy(GameTestHelper helper) {
		FissionTestBuilder.build(helper);
		helper.runAfterDelay(10, () -> {
			ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
			helper.assertTrue(reactor != null && reactor.isFormed()
					&& !reactor.isScramRequested(), "a formed reactor, not scrammed");

			// The strike lands four blocks east of the controller, so the earthquake is logged at
			// the epicentre and not at the reactor.
			Earthquakes.strike(helper.getLevel(), reactor.getBlockPos().east(4), 5.5);
			helper.assertTrue(reactor.isScramRequested(), "a magnitude 5.5 next door trips its seismic SCRAM");
			helper.assertTrue(logged(helper, reactor.getBlockPos().east(4), IncidentType.EARTHQUAKE),
					"the log has the earthquake");
			helper.assertTrue(reactor.getMaintenance().rodDrives().health() < 1.0,
					"and the shaking wore its rod drives");
		});
		// The seismic SCRAM entry is only checked five ticks after the strike, since it is
		// expected at that point rather than at once.
		helper.runAfterDelay(15, () -> {
			ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
			helper.assertTrue(logged(helper, reactor.getBlockPos(), IncidentType.SEISMIC_SCRAM),
					"and the seismic SCRAM");
			// The SCRAM latches; clearing it keeps the requested state from carrying over.
			reactor.setManualScram(false); // release the latch so nothing outlives the test
			helper.succeed();
		});
	}

	// ---- 8. The drill command -----------------------------------------------------------------

	/** The drill, run through a real command, is logged. */
	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 40)
	public static void theDrillCommandSoundsTheAlarmAndIsLogged(GameTestHelper helper) {
		BlockPos at = helper.absolutePos(new BlockPos(6, 2, 6));
		helper.runAfterDelay(1, () -> {
			CommandSourceStack source = helper.getLevel().getServer().createCommandSourceStack()
					.withLevel(helper.getLevel()).withPosition(Vec3.atCenterOf(at)).withSuppressedOutput();
			// Going through the real command parser also covers argument parsing and the
			// permission of the server source.
			helper.getLevel().getServer().getCommands()
					.performPrefixedCommand(source, "nuclear incident drill "
							+ at.getX() + " " + at.getY() + " " + at.getZ());
			// The drill is logged at the block given in the command, not at where the source
			// stands.
			helper.assertTrue(logged(helper, at, IncidentType.DRILL), "the drill is in the log");
			helper.succeed();
		});
	}

	// ---- 9. Incident log switches ---------------------------------------------------------------

	/**
	 * With {@code maintenance.incidentLog} or the master {@code maintenance.enabled} switch off
	 * nothing is recorded; a tube rupture is logged as INES 2.
	 */
	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
	public static void theIncidentLogFollowsItsSwitches(GameTestHelper helper) {
		BlockPos off = helper.absolutePos(new BlockPos(2, 2, 2));
		BlockPos on = helper.absolutePos(new BlockPos(3, 2, 2));
		boolean saved = MaintenanceConfig.incidentLog;
		boolean master = MaintenanceConfig.enabled;
		try {
			// The log switch is tested first with the master switch on, then the master switch
			// with the log on, so each one alone suppresses recording.
			MaintenanceConfig.incidentLog = false;
			IncidentLog.record(helper.getLevel(), off, IncidentType.DRILL);
			MaintenanceConfig.incidentLog = true;
			MaintenanceConfig.enabled = false;
			IncidentLog.record(helper.getLevel(), off, IncidentType.DRILL);
		} finally {
			MaintenanceConfig.incidentLog = saved;
			MaintenanceConfig.enabled = master;
		}
		// This is checked after the finally, when the switches are back, so it proves nothing was
		// recorded while they were off rather than filtered on read.
		helper.assertFalse(logged(helper, off, IncidentType.DRILL),
				"nothing is logged with the log or the master switch off");

		// A different block is used, so the drill entries at the other block cannot affect this
		// match.
		IncidentLog.record(helper.getLevel(), on, IncidentType.SG_TUBE_RUPTURE);
		helper.assertTrue(IncidentLog.get(helper.getLevel().getServer()).incidents().stream()
						.anyMatch(incident -> incident.pos().equals(on) && incident.ines() == 2),
				"a tube rupture is logged as INES 2");
		helper.succeed();
	}

	// ---- 10. The Ponder scene -------------------------------------------------------------------

	/** The scene's reactor, cold and with every rod in, forms, is in an outage and may be refuelled. */
	@GameTest(template = "gametest/maintenance_ponder", batch = BATCH, timeoutTicks = 60)
	public static void thePonderReactorFormsInAnOutage(GameTestHelper helper) {
		// succeedWhen retries until it passes or times out, which gives the loaded template time
		// to form.
		helper.succeedWhen(() -> {
			ReactorBlockEntity reactor = AcceleratorTestBuilder.entity(helper, new BlockPos(3, 6, 3),
					ReactorBlockEntity.class);
			helper.assertTrue(reactor != null && reactor.isFormed(), "the scene's reactor forms: "
					+ StructurePreset.problem(helper.getLevel(), helper.absolutePos(new BlockPos(3, 6, 3))).getString());
			helper.assertTrue(reactor.inOutage(), "cold with its rods in, it is in an outage");
			helper.assertTrue(reactor.refuelAllowed(), "so its fuel port takes fuel");
		});
	}
}
