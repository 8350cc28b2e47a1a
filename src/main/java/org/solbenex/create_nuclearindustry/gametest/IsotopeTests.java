/*
 * Game tests that build isotope-line blocks and items in an empty template, drive them through
 * their public block-entity handles, and then assert on slots, block-state properties, redstone,
 * dose rates and decay figures. Tests that depend on time write an IsotopeData component whose
 * timestamp sits a chosen number of scaled days before the current game time, so decay can be
 * checked without waiting. Tests that need the world to run use onEachTick to hold conditions
 * steady, runAfterDelay for checkpoints at fixed ticks, and succeedWhen to poll until every
 * assertion holds or the timeout ends the test. All tests but the annihilation generator test
 * share one batch.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.TargetStationBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationModel;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.isotope.IsotopeConfig;
import org.solbenex.create_nuclearindustry.isotope.IsotopeData;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.isotope.Isotopes;
import org.solbenex.create_nuclearindustry.isotope.SterileFood;
import org.solbenex.create_nuclearindustry.isotope.channel.ChannelStatus;
import org.solbenex.create_nuclearindustry.isotope.channel.IrradiationChannelBlock;
import org.solbenex.create_nuclearindustry.isotope.channel.IrradiationChannelBlockEntity;
import org.solbenex.create_nuclearindustry.isotope.physics.Isotope;
import org.solbenex.create_nuclearindustry.isotope.physics.IsotopeDecay;
import org.solbenex.create_nuclearindustry.isotope.physics.NeutronActivation;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

/**
 * Gametests de la línea de isótopos: decaimiento, el canal de irradiación,
 * la estación de blanco, el generador de tecnecio, el americio del plutonio
 * envejecido, el irradiador gamma, el detector de humo y el kit médico.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class IsotopeTests {

	/**
	 * Batch name passed to every test here except the annihilation generator test, which uses its
	 * own batch.
	 */
	private static final String BATCH = "isotopes";

	/**
	 * Create's "create:non_movable" block tag; the last test requires each antimatter holder's
	 * default state to carry it.
	 */
	private static final net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> NON_MOVABLE =
		net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BLOCK,
			net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("create", "non_movable"));

	/** Una fuente fechada hace los días que se pidan. */
	private static ItemStack aged(Item item, long now, double daysAgo) {
		// The stack starts with no isotope component; the lines below add one that is already old.
		ItemStack stack = new ItemStack(item);
		// Days become ticks as daysAgo × TICKS_PER_DAY / timeScale, truncated by the long cast, so
		// a larger timeScale makes each day fewer ticks; with 1000 ticks per day and a timeScale
		// of 4, 2 days would be 500 ticks.
		long ticks = (long) (daysAgo * IsotopeDecay.TICKS_PER_DAY / IsotopeConfig.timeScale);
		// The timestamp is moved into the past, but the other two fields (1f and 100) still read
		// as full activity; the first test relies on this, because storedActivity stays at 1 until
		// a refresh rewrites the percent.
		stack.set(IsotopeRegistry.ISOTOPE.get(), new IsotopeData(now - ticks, 1f, 100));
		return stack;
	}

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
	public static void anIsotopeHalvesEachHalfLifeAndCatchesUpWhenRefreshed(GameTestHelper helper) {
		// Every age in this test is measured back from the live game time.
		long now = helper.getLevel().getGameTime();
		double halfLife = IsotopeConfig.halfLifeDays(Isotope.COBALT_60);

		ItemStack fresh = Isotopes.fresh(IsotopeRegistry.COBALT_60.get(), 1, now, 1d);
		// Aged exactly one cobalt-60 half-life, so the computed activity should be 0.5.
		ItemStack old = aged(IsotopeRegistry.COBALT_60.get(), now, halfLife);
		// A source made at now with activity 1 must compute to within 0.03 of full activity.
		helper.assertTrue(Math.abs(Isotopes.activity(fresh, now) - 1d) < 0.03,
			"a fresh source is at full activity: " + Isotopes.activity(fresh, now));
		// activity derives the value from the timestamp, so it already shows the half-life even
		// though the stored fields are stale.
		helper.assertTrue(Math.abs(Isotopes.activity(old, now) - 0.5d) < 0.01,
			"one half-life later it is at half: " + Isotopes.activity(old, now));

		// la etiqueta va a la zaga hasta que alguien la mira
		helper.assertTrue(Isotopes.storedActivity(old) == 1d, "until it is looked at, the stored percent is stale");
		// refresh returns true when it changes the stack, and it rewrites the stored percent from
		// 100 to 50.
		helper.assertTrue(Isotopes.refresh(old, now) && Isotopes.data(old).percent() == 50,
			"a refresh catches it up: " + Isotopes.data(old).percent());

		// una fuente sin fecha cuenta como fresca hasta el primer refresco
		ItemStack undated = new ItemStack(IsotopeRegistry.COBALT_60.get());
		// A plain new stack has no isotope data at all, and activity treats it as 1.
		helper.assertTrue(Isotopes.activity(undated, now) == 1d, "an undated source counts as fresh");
		// The first refresh stamps a date, so dated() turns true and decay starts counting from
		// then.
		helper.assertTrue(Isotopes.refresh(undated, now) && Isotopes.data(undated).dated(),
			"and is dated on its first refresh");

		// el tecnecio se acaba en días
		ItemStack gone = aged(IsotopeRegistry.TECHNETIUM_99M.get(), now,
			IsotopeConfig.halfLifeDays(Isotope.TECHNETIUM_99M) * 5);
		// Five half-lives leave 0.5^5 = 1/32, about 3.1 % of the activity, and usable must reject
		// that.
		helper.assertFalse(Isotopes.usable(gone, now), "technetium five half-lives old is too weak to use");

		// All checks here are synchronous, so the test ends on its first tick.
		helper.succeed();
	}

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
	public static void aCarriedSourceDosesByItsActivityLeft(GameTestHelper helper) {
		// Both players get their sources relative to the same tick, so only the ages differ.
		long now = helper.getLevel().getGameTime();
		Player fresh = helper.makeMockPlayer(GameType.SURVIVAL);
		Player decayed = helper.makeMockPlayer(GameType.SURVIVAL);
		// One cobalt-60 source at full activity 1.
		fresh.getInventory().add(Isotopes.fresh(IsotopeRegistry.COBALT_60.get(), 1, now, 1d));
		// Aged two half-lives, so the expected activity is 0.5² = 0.25.
		decayed.getInventory().add(aged(IsotopeRegistry.COBALT_60.get(), now,
			IsotopeConfig.halfLifeDays(Isotope.COBALT_60) * 2));
		// Both inventories are refreshed first, since the stored values on a stack stay stale
		// until a refresh, as the first test shows.
		Isotopes.refreshInventory(fresh.getInventory(), now);
		Isotopes.refreshInventory(decayed.getInventory(), now);

		// inventoryRate is read after the refresh for each player.
		double full = RadiationHandler.inventoryRate(fresh);
		double quarter = RadiationHandler.inventoryRate(decayed);
		helper.assertTrue(full > 0d, "a fresh cobalt-60 source doses whoever carries it");
		// The dose ratio must land within 0.02 of 0.25; for example, a full rate of 4 should give
		// a decayed rate between 0.92 and 1.08.
		helper.assertTrue(Math.abs(quarter / full - 0.25d) < 0.02d,
			"two half-lives later a quarter as much: " + quarter + " vs " + full);
		helper.succeed();
	}

	// ─────────────────────────── Canal de irradiación ──────────────────────────

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 40 * 60)
	public static void theChannelActivatesCobaltOnlyWhileTheReactorGivesNeutrons(GameTestHelper helper) {
		// Builds the fission test reactor; the channel then replaces the casing block at
		// WALL_CASING in its wall.
		FissionTestBuilder.build(helper, false);
		BlockPos channelPos = FissionTestBuilder.WALL_CASING;
		// The channel faces north and is placed before the first checkpoint, so the reactor can
		// take it into its structure.
		helper.setBlock(channelPos, IsotopeRegistry.IRRADIATION_CHANNEL.get().defaultBlockState()
			.setValue(IrradiationChannelBlock.FACING, Direction.NORTH));
		IrradiationChannelBlockEntity channel =
			(IrradiationChannelBlockEntity) helper.getBlockEntity(channelPos);
		// The lookup can return null, so the guard keeps setup from throwing; the checkpoint at
		// tick 30 asserts that the channel exists.
		if (channel != null) {
			// Four cobalt ingots go into slot 0, the input; slot 1 is the output that the later
			// checks read.
			channel.automation().insertItem(0,
				new ItemStack(IsotopeRegistry.COBALT_INGOT.get(), 4), false);
		}

		// primero sin combustible: no hay neutrones y el cobalto espera
		helper.runAfterDelay(30L, () -> {
			ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
			IrradiationChannelBlockEntity idle =
				(IrradiationChannelBlockEntity) helper.getBlockEntity(channelPos);
			// The reactor must have formed a structure with the channel standing in for a casing
			// block.
			helper.assertTrue(reactor != null && reactor.getStructure().isPresent(),
				"the channel takes a casing block's place in the wall");
			// Checked by identity: the channel's reactor() must be the same controller instance.
			helper.assertTrue(idle != null && idle.reactor() == reactor,
				"and joins the reactor");
			// Zero fluence and an empty output show that the batch waits when there is no flux.
			helper.assertTrue(idle.fluence() == 0d && idle.automation().getStackInSlot(1).isEmpty(),
				"without fuel there are no neutrons and the batch waits: " + idle.fluence());
			// The STATUS property reads LOADED while a capsule waits in the core.
			helper.assertTrue(helper.getBlockState(channelPos)
				.getValue(IrradiationChannelBlock.STATUS) == ChannelStatus.LOADED,
				"the tube shows a capsule waiting in the core");

			// se carga combustible; el flujo sube y el cobalto se activa
			for (int i = 0; i < 6; i++) {
				// Six fuel assemblies are loaded at 9.0f each; from here on the neutron level can
				// rise.
				reactor.getPhysicsSimulator().loadFuelAssembly(9.0f);
			}
		});

		// el reactor se mantiene refrigerado mientras dura el test
		boolean[] primed = new boolean[1];
		// Runs every tick for the whole test, keeping the reactor cooled and priming the fluence
		// once.
		helper.onEachTick(() -> {
			ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
			IrradiationChannelBlockEntity live =
				AcceleratorTestBuilder.entity(helper, channelPos, IrradiationChannelBlockEntity.class);
			// Does nothing until tick 31, one tick after the fuel checkpoint at tick 30, and skips
			// any tick on which an entity is missing.
			if (reactor == null || live == null || helper.getTick() < 31L) {
				return;
			}
			// Each tick adds 400 units of water and drains up to 2000 units of steam, so the
			// running reactor keeps coolant.
			reactor.fillCoolant(new FluidStack(Fluids.WATER, 400), IFluidHandler.FluidAction.EXECUTE);
			reactor.drainSteam(2000, IFluidHandler.FluidAction.EXECUTE);
			// en cuanto hay flujo, la fluencia se lleva justo por debajo de la
			// requerida para no esperar minutos a que se complete el lote
			if (!primed[0] && reactor.getNeutronLevel() > 1d && live.fluence() > 0d) {
				primed[0] = true;
				// The fluence is set to one below the required amount, so only one more unit of
				// fluence finishes the batch instead of minutes of flux.
				live.setFluence(NeutronActivation.requiredFluence(IsotopeConfig.channel()) - 1d);
			}
		});

		// Polled each tick; the assertions throw until every one of them holds, so the test passes
		// on the first tick they all pass.
		helper.succeedWhen(() -> {
			IrradiationChannelBlockEntity done =
				(IrradiationChannelBlockEntity) helper.getBlockEntity(channelPos);
			// Fails while the flux has not yet primed the batch, so no result is accepted before
			// the reactor comes up.
			helper.assertTrue(done != null && primed[0], "the core should come up");
			// el lote entero sale junto
			ItemStack sources = done.automation().getStackInSlot(1);
			// All four ingots must come out together as four cobalt-60 sources, none left behind.
			helper.assertTrue(sources.is(IsotopeRegistry.COBALT_60.get()) && sources.getCount() == 4,
				"with neutrons the whole batch comes out as cobalt-60: " + sources);
			// y sale fechado
			helper.assertTrue(Isotopes.data(sources) != null && Isotopes.data(sources).dated(),
				"dated as it leaves the core");
			// A finished batch gives the comparator signal 15, the highest redstone level.
			helper.assertTrue(done.comparatorSignal() == 15, "comparators read a ready batch");
			// a la salida no se puede meter nada, solo sacar
			helper.assertTrue(done.automation().insertItem(1, new ItemStack(IsotopeRegistry.COBALT_INGOT.get()), true).getCount() == 1,
				"pipes cannot push anything into the output");
			// A real extract of four must take all four sources out.
			helper.assertTrue(done.automation().extractItem(1, 4, false).getCount() == 4,
				"but take the sources out");

			// para que no se caliente mientras el test baja
			FissionTestBuilder.controller(helper).getPhysicsSimulator().setControlRodInsertion(1.0f);
		});
	}

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
	public static void cobaltAddedLaterSharesTheBatchsFluence(GameTestHelper helper) {
		// The channel is placed on its own with its default state; there is no reactor, so fluence
		// is set by hand.
		helper.setBlock(new BlockPos(6, 2, 6), IsotopeRegistry.IRRADIATION_CHANNEL.get());
		IrradiationChannelBlockEntity channel =
			(IrradiationChannelBlockEntity) helper.getBlockEntity(new BlockPos(6, 2, 6));
		helper.assertTrue(channel != null, "the channel should be there");

		// Two ingots, then fluence 1000 recorded against that batch.
		channel.automation().insertItem(0, new ItemStack(IsotopeRegistry.COBALT_INGOT.get(), 2), false);
		channel.setFluence(1000d);

		// se añade más cobalto al canal en pleno trabajo
		channel.automation().insertItem(0, new ItemStack(IsotopeRegistry.COBALT_INGOT.get(), 2), false);
		// Adding two more ingots spreads the dose over the bigger batch: 1000 × 2 / 4 = 500.
		helper.assertTrue(Math.abs(channel.fluence() - 500d) < 1e-6,
			"two more ingots halve the batch's fluence: " + channel.fluence());

		// y solo entra cobalto
		helper.assertTrue(channel.automation().insertItem(0, new ItemStack(net.minecraft.world.item.Items.IRON_INGOT), true)
			.getCount() == 1, "only cobalt goes in");
		// The iron check just before this is a simulated insert, so it leaves the channel's input
		// unchanged.
		helper.succeed();
	}

	// ─────────────────────────────── Target station ────────────────────────────

	private static final BlockPos STATION = new BlockPos(6, 2, 6);
	/**
	 * Beam power passed on every tick as the third argument of receiveBeam.
	 */
	private static final double POWER_KW = 60_000d;

	/** Una estación con uranio en el blanco, recibiendo cada tick un haz con la energía que se pida. */
	private static TargetStationBlockEntity station(GameTestHelper helper, double energyMev) {
		// The station is placed facing west at STATION.
		helper.setBlock(STATION, AcceleratorRegistry.TARGET_STATION.get().defaultBlockState()
			.setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING, Direction.WEST));
		TargetStationBlockEntity station = (TargetStationBlockEntity) helper.getBlockEntity(STATION);
		if (station != null) {
			// Four uranium items with an enrichment value of 0.20f go into the target slot.
			station.targetSlot().insertItem(0,
				UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM.get(), 4), 0.20f), false);
		}
		// el haz se sostiene solo a cada tick
		helper.onEachTick(() -> {
			TargetStationBlockEntity target =
				AcceleratorTestBuilder.entity(helper, STATION, TargetStationBlockEntity.class);
			if (target != null) {
				// The second argument is 6e7 / energyMev, so energy times that argument stays at
				// 6e7; at 1000 MeV it is 60 000, and at 3000 MeV it is 20 000.
				target.receiveBeam(energyMev, 6e7 / energyMev, POWER_KW);
			}
		});
		// Returns the entity read right after placement, which can be null; the tests here fetch
		// it again inside their callbacks instead.
		return station;
	}

	/**
	 * thresholdGev × 0.4 × 1000 gives MeV below the threshold; a threshold of 5 GeV, for instance,
	 * would give a 2000 MeV beam.
	 */
	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
	public static void belowTheThresholdTheStationMakesTechnetiumGenerators(GameTestHelper helper) {
		// un 40% del umbral: no llega para producir antiprotones
		station(helper, AcceleratorConfig.antimatter().thresholdGev() * 0.4 * 1000d);
		// Polled until at least two generators have appeared, or fails at the 200-tick timeout.
		helper.succeedWhen(() -> {
			TargetStationBlockEntity station =
				AcceleratorTestBuilder.entity(helper, STATION, TargetStationBlockEntity.class);
			helper.assertTrue(station != null, "the station should be there");
			net.neoforged.neoforge.items.IItemHandler slots = station.automation();
			int made = 0;
			// Starts at slot 1 of the automation handler and adds up every technetium generator
			// stack found after it.
			for (int slot = 1; slot < slots.getSlots(); slot++) {
				net.minecraft.world.item.ItemStack product = slots.getStackInSlot(slot);
				if (product.is(org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry.TECHNETIUM_GENERATOR.get())) {
					made += product.getCount();
					// Each generator found must already be dated, so its decay clock starts from
					// the moment it is made.
					helper.assertTrue(org.solbenex.create_nuclearindustry.isotope.TechnetiumGeneratorItem.data(product).dated(),
						"each generator starts its clock as it is made");
				}
			}
			// Two or more generators prove that the below-threshold beam consumes the uranium
			// target.
			helper.assertTrue(made >= 2, "the beam turns depleted uranium into molybdenum-99 columns: " + made);
			// y no hay antiprotones
			helper.assertTrue(station.productionPerMinute() == 0d, "and makes no antiprotons below the threshold");
		});
	}

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
	public static void aboveTheThresholdTheTargetOnlyWaits(GameTestHelper helper) {
		// Twice the threshold, in MeV, so the station is above the antiproton threshold.
		station(helper, AcceleratorConfig.antimatter().thresholdGev() * 2d * 1000d);
		// One checkpoint at tick 60 instead of polling, since this test proves that nothing
		// changes.
		helper.runAfterDelay(60L, () -> {
			TargetStationBlockEntity station =
				AcceleratorTestBuilder.entity(helper, STATION, TargetStationBlockEntity.class);
			helper.assertTrue(station != null, "the station should be there");
			// All four uranium items must still be in the target slot.
			helper.assertTrue(station.targetSlot().getStackInSlot(0).getCount() == 4,
				"above the threshold the target is left alone");
			// Slot 0 of the products handler must still be empty.
			helper.assertTrue(station.products().getStackInSlot(0).isEmpty(), "and nothing is made from it");
			helper.succeed();
		});
	}

	// ──────────────────────────────── Generador Tc-99m ─────────────────────────

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
	public static void aTechnetiumGeneratorIsMilkedBestADayAfterTheLastTime(GameTestHelper helper) {
		// A fixed start time, not the world clock; every generator call here takes the time as an
		// argument.
		long start = 1_000_000L;
		ItemStack cow = new ItemStack(IsotopeRegistry.TECHNETIUM_GENERATOR.get());
		// The refresh at start dates the column, so later times are measured from start.
		org.solbenex.create_nuclearindustry.isotope.TechnetiumGeneratorItem.refresh(cow, start);

		// nada más salido, sin tiempo no hay Tc
		helper.assertTrue(org.solbenex.create_nuclearindustry.isotope.TechnetiumGeneratorItem
			.elute(cow, start).isEmpty(), "a fresh column has no technetium yet");

		// un día después da varias dosis
		long day = (long) (IsotopeDecay.TICKS_PER_DAY / IsotopeConfig.timeScale);
		// elute changes the column's state: the doses it returns here leave nothing for a call
		// made 20 ticks later.
		java.util.List<ItemStack> doses =
			org.solbenex.create_nuclearindustry.isotope.TechnetiumGeneratorItem.elute(cow, start + day);
		// Expects a single stack of at least three technetium-99m doses; the next checks reuse
		// this now-emptied column, and then read state 20 days after start, where the parent
		// fraction must be below 0.01.
		helper.assertTrue(doses.size() == 1 && doses.get(0).is(IsotopeRegistry.TECHNETIUM_99M.get())
			&& doses.get(0).getCount() >= 3, "a day later it gives several doses: " + doses);

		// y al instante de ordeñado ya no queda nada
		helper.assertTrue(org.solbenex.create_nuclearindustry.isotope.TechnetiumGeneratorItem
			.elute(cow, start + day + 20L).isEmpty(), "milked again at once it is empty");

		// veinte días después el molibdeno se ha ido
		helper.assertTrue(org.solbenex.create_nuclearindustry.isotope.TechnetiumGeneratorItem
			.state(cow, start + day * 20L).parent() < 0.01d, "three weeks on its molybdenum is gone");
		// All checks run on the test's first tick with made-up times, so no world time passes.
		helper.succeed();
	}

	// ───────────────────────────────── Americio ────────────────────────────────

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
	public static void onlyAgedPlutoniumGivesUpAmericium(GameTestHelper helper) {
		// Ages are measured from the overworld's game time.
		long now = helper.getLevel().getServer().overworld().getGameTime();
		org.solbenex.create_nuclearindustry.isotope.AgedPlutoniumIngredient aged =
			new org.solbenex.create_nuclearindustry.isotope.AgedPlutoniumIngredient(
				net.minecraft.world.item.crafting.Ingredient.of(
					org.solbenex.create_nuclearindustry.AllNuclearItems.PLUTONIUM.get()));

		// un mes frente a un día
		ItemStack old = aged(org.solbenex.create_nuclearindustry.AllNuclearItems.PLUTONIUM.get(),
			now, 30d);
		// One day old, against thirty days for old, so only the age differs between the two
		// stacks.
		ItemStack young = aged(org.solbenex.create_nuclearindustry.AllNuclearItems.PLUTONIUM.get(),
			now, 1d);
		// The ingredient's test must accept the month-old stack; the message prints the americium
		// share worked out from its date.
		helper.assertTrue(aged.test(old), "a month-old plutonium has grown enough americium: "
			+ Isotopes.americiumShare(old, now));
		// The day-old stack must be rejected.
		helper.assertFalse(aged.test(young), "a day-old one has not: " + Isotopes.americiumShare(young, now));
		// An undated stack has no ageing start, so it must be rejected too.
		helper.assertFalse(aged.test(new ItemStack(org.solbenex.create_nuclearindustry.AllNuclearItems.PLUTONIUM.get())),
			"undated plutonium has not started ageing");
		// y no vale de nada más que plutonio
		helper.assertFalse(aged.test(new ItemStack(IsotopeRegistry.COBALT_60.get())),
			"and nothing but plutonium matches");
		// The cobalt-60 check above proves the wrapped plutonium ingredient still filters by item.
		helper.succeed();
	}

	// ─────────────────────── Irradiador gamma ──────────────────────────────────

	private static final BlockPos DEPOT = new BlockPos(6, 1, 6);
	/**
	 * The irradiator head sits two blocks above the depot, with one block between them.
	 */
	private static final BlockPos IRRADIATOR = DEPOT.above(2);

	/**
	 * Builds a depot with the irradiator above it, loads one fresh cobalt-60 source of the given
	 * activity into the head, and puts the food on the depot through its item capability.
	 */
	private static void irradiator(GameTestHelper helper, double activity, ItemStack food) {
		// The depot block is looked up by its "create:depot" id in the block registry.
		helper.setBlock(DEPOT, net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(
			net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("create", "depot")));
		helper.setBlock(IRRADIATOR, IsotopeRegistry.GAMMA_IRRADIATOR.get());
		org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity head =
			(org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity)
				helper.getBlockEntity(IRRADIATOR);
		if (head != null) {
			// The source is dated at the current game time, so its activity is the one passed in.
			head.sources().insertItem(0, Isotopes.fresh(IsotopeRegistry.COBALT_60.get(), 1,
				helper.getLevel().getGameTime(), activity), false);
		}
		// el alimento se pone en el depot, tal y como lo dejaría un pipe
		net.neoforged.neoforge.items.IItemHandler depot = helper.getLevel()
			.getCapability(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
				helper.absolutePos(DEPOT), null);
		// A null capability leaves the depot empty; the caller's assertions then fail on an empty
		// stack.
		if (depot != null) {
			depot.insertItem(0, food, false);
		}
	}

	/**
	 * Reads slot 0 of the depot's item handler, or returns EMPTY when no handler is found.
	 */
	private static ItemStack onDepot(GameTestHelper helper) {
		net.neoforged.neoforge.items.IItemHandler depot = helper.getLevel()
			.getCapability(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
				helper.absolutePos(DEPOT), null);
		// The side argument is null, so the handler is asked for without naming a face.
		return depot == null ? ItemStack.EMPTY : depot.getStackInSlot(0);
	}

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 300)
	public static void theGammaIrradiatorSterilisesFoodOnADepot(GameTestHelper helper) {
		// A full-activity source with three rotten flesh on the depot.
		irradiator(helper, 1d, new ItemStack(Items.ROTTEN_FLESH, 3));
		// Records whether the shutter was ever seen open on any tick, since succeedWhen only sees
		// the end state.
		java.util.concurrent.atomic.AtomicBoolean opened = new java.util.concurrent.atomic.AtomicBoolean();
		// Samples the shutter each tick; the flag is never reset once set.
		helper.onEachTick(() -> {
			org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity head =
				AcceleratorTestBuilder.entity(helper, IRRADIATOR,
					org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity.class);
			// Skips ticks on which the head cannot be found.
			if (head != null && head.isOpen()) {
				opened.set(true);
			}
		});
		// Passes on the first tick that finds sterile food, an open shutter seen earlier and a
		// closed one now.
		helper.succeedWhen(() -> {
			ItemStack food = onDepot(helper);
			// All three items must stay as one stack and be marked sterile.
			helper.assertTrue(food.is(Items.ROTTEN_FLESH) && food.getCount() == 3
				&& SterileFood.sterile(food), "the whole stack comes out sterile: " + food);
			// Sterile rotten flesh keeps a food component but loses all of its effects.
			FoodProperties properties = food.get(DataComponents.FOOD);
			helper.assertTrue(properties != null && properties.effects().isEmpty(),
				"rotten flesh no longer gives hunger");
			// Nutrition must match vanilla rotten flesh's own food component.
			helper.assertTrue(properties.nutrition() == Items.ROTTEN_FLESH.components()
				.get(DataComponents.FOOD).nutrition(), "and still feeds as much");
			// The shutter must have opened at least once while the food sat under it.
			helper.assertTrue(opened.get(), "the shutter opened over the food");
			org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity head =
				(org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity)
					helper.getBlockEntity(IRRADIATOR);
			// After the work it must be closed again.
			helper.assertTrue(head != null && !head.isOpen(), "and closes once it is done");
		});
	}

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
	public static void aSpentSourceLetsFoodPass(GameTestHelper helper) {
		// A source at 0.05 activity with one spider eye under it.
		irradiator(helper, 0.05d, new ItemStack(Items.SPIDER_EYE));
		// A single check at tick 150, inside the 200-tick timeout.
		helper.runAfterDelay(150L, () -> {
			ItemStack food = onDepot(helper);
			// The eye must stay unsterilised under the weak source.
			helper.assertTrue(food.is(Items.SPIDER_EYE) && !SterileFood.sterile(food),
				"a source at 5% cannot sterilise: " + food);
			org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity head =
				(org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity)
					helper.getBlockEntity(IRRADIATOR);
			// The shutter stays shut when the source is too weak.
			helper.assertTrue(head != null && !head.isOpen(), "and keeps its shutter shut");
			// y la comida sana ni se mira
			helper.assertFalse(SterileFood.sterilisable(new ItemStack(Items.BREAD)), "harmless food is never held");
			helper.succeed();
		});
	}

	// ─────────────────────────── Detector de humo ──────────────────────────────

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
	public static void theSmokeDetectorSignalsAFireNearby(GameTestHelper helper) {
		// Detectors at x = 1 and x = 11; the campfire at x = 3 is 2 blocks from the first and 8
		// from the second.
		BlockPos alarmed = new BlockPos(1, 2, 6);
		// The quiet detector sits at x = 11.
		BlockPos quiet = new BlockPos(11, 2, 6);
		// Stone under each detector gives it a floor to attach to.
		helper.setBlock(alarmed.below(), net.minecraft.world.level.block.Blocks.STONE);
		helper.setBlock(quiet.below(), net.minecraft.world.level.block.Blocks.STONE);
		// One floor-attached state is shared by both detectors.
		net.minecraft.world.level.block.state.BlockState floor = IsotopeRegistry.SMOKE_DETECTOR.get()
			.defaultBlockState().setValue(org.solbenex.create_nuclearindustry.isotope.smoke.SmokeDetectorBlock.FACE,
				net.minecraft.world.level.block.state.properties.AttachFace.FLOOR);
		// The same detector state is placed at both positions.
		helper.setBlock(alarmed, floor);
		helper.setBlock(quiet, floor);
		// fuego a 2 bloques del primero y a 8 del segundo
		helper.setBlock(alarmed.east(2), net.minecraft.world.level.block.Blocks.CAMPFIRE);

		// Checked after 30 ticks, giving the detectors time to sample their surroundings.
		helper.runAfterDelay(30L, () -> {
			// POWER above zero means the detector has tripped.
			helper.assertTrue(helper.getBlockState(alarmed)
				.getValue(org.solbenex.create_nuclearindustry.isotope.smoke.SmokeDetectorBlock.POWER) > 0,
				"a lit campfire two blocks off trips it");
			// se alimenta el bloque al que está fijo, como un botón
			helper.assertTrue(helper.getLevel().getDirectSignalTo(helper.absolutePos(alarmed.below())) > 0,
				"the block it is fixed to is powered, as by a button");
			// Eight blocks away, this detector must read power 0.
			helper.assertTrue(helper.getBlockState(quiet)
				.getValue(org.solbenex.create_nuclearindustry.isotope.smoke.SmokeDetectorBlock.POWER) == 0,
				"one with no fire in range stays quiet");
			// Succeeds only after all three signals are checked.
			helper.succeed();
		});
	}

	// ─────────────────────────────── RTG de estroncio ──────────────────────────

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
	public static void theStrontiumPelletIsWeakerButLastsLonger(GameTestHelper helper) {
		// Strontium has less capacity per RPM than plutonium.
		helper.assertTrue(org.solbenex.create_nuclearindustry.rtg.RtgFuel.STRONTIUM.capacityPerRpm()
			< org.solbenex.create_nuclearindustry.rtg.RtgFuel.PLUTONIUM.capacityPerRpm(),
			"strontium gives less power");
		// Its half-life in ticks is longer than plutonium's.
		helper.assertTrue(org.solbenex.create_nuclearindustry.rtg.RtgFuel.STRONTIUM.halfLifeTicks()
			> org.solbenex.create_nuclearindustry.rtg.RtgFuel.PLUTONIUM.halfLifeTicks(),
			"but decays slower");
		// The registered pellet item is an RtgPelletItem whose fuel() is the strontium entry.
		helper.assertTrue(((org.solbenex.create_nuclearindustry.rtg.RtgPelletItem)
			IsotopeRegistry.STRONTIUM_RTG_PELLET.get()).fuel()
			== org.solbenex.create_nuclearindustry.rtg.RtgFuel.STRONTIUM, "and the pellet is made of it");
		// Only constants are compared here, so nothing needs the world to tick.
		helper.succeed();
	}

	// ────────────────────────────── Kit de medicina nuclear ────────────────────

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
	public static void theMedicalKitScansWithADoseAndBoostsTheMedicines(GameTestHelper helper) {
		// The doses given to the doctor are dated at this tick.
		long now = helper.getLevel().getGameTime();
		// Two mock players: the doctor gets the dose and tracer, and plain is the control for
		// comparison.
		Player doctor = helper.makeMockPlayer(GameType.SURVIVAL);
		Player plain = helper.makeMockPlayer(GameType.SURVIVAL);

		// sin trazador no hay escáner
		helper.assertFalse(org.solbenex.create_nuclearindustry.isotope.MedicalIsotopeKitItem
			.scan(helper.getLevel(), doctor, doctor), "without a dose there is no scan");

		// Two fresh technetium-99m doses; the scan must use exactly one of them.
		doctor.getInventory().add(Isotopes.fresh(IsotopeRegistry.TECHNETIUM_99M.get(), 2, now, 1d));
		// scan returns true once a dose is in the inventory.
		helper.assertTrue(org.solbenex.create_nuclearindustry.isotope.MedicalIsotopeKitItem
			.scan(helper.getLevel(), doctor, doctor), "with a dose it scans");
		// One of the two doses is left after the scan.
		helper.assertTrue(doctor.getInventory()
			.countItem(IsotopeRegistry.TECHNETIUM_99M.get()) == 1, "and uses one dose");
		// A successful scan leaves the tracer effect on the player.
		helper.assertTrue(doctor.hasEffect(IsotopeRegistry.TRACER), "the tracer stays in the body");

		java.util.List<net.minecraft.network.chat.Component> findings =
			org.solbenex.create_nuclearindustry.isotope.MedicalIsotopeKitItem.diagnosis(doctor);
		// At least six finding lines are expected.
		helper.assertTrue(findings.size() >= 6, "the diagnosis covers dose, sources and medicines");

		// el trazador refuerza el yodo y el azul de Prusia
		doctor.addEffect(new net.minecraft.world.effect.MobEffectInstance(
			org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation.RADIOPROTECTION, 200, 0));
		// The same radioprotection effect goes on the plain player, so the tracer is the only
		// difference.
		plain.addEffect(new net.minecraft.world.effect.MobEffectInstance(
			org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation.RADIOPROTECTION, 200, 0));
		// Lower absorption under the tracer means radioprotection works better there.
		helper.assertTrue(org.solbenex.create_nuclearindustry.radiation.RadiationHandler.absorption(doctor)
			< org.solbenex.create_nuclearindustry.radiation.RadiationHandler.absorption(plain),
			"iodide works better under the tracer: " + org.solbenex.create_nuclearindustry.radiation
			.RadiationHandler.absorption(doctor) + " vs " + org.solbenex.create_nuclearindustry.radiation
			.RadiationHandler.absorption(plain));

		// The same comparison is made for the purge effect.
		doctor.addEffect(new net.minecraft.world.effect.MobEffectInstance(
			org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation.RADIATION_PURGE, 200, 0));
		plain.addEffect(new net.minecraft.world.effect.MobEffectInstance(
			org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation.RADIATION_PURGE, 200, 0));
		// The purge must be stronger for the doctor than for the plain player.
		helper.assertTrue(org.solbenex.create_nuclearindustry.radiation.RadiationHandler.purge(doctor)
			> org.solbenex.create_nuclearindustry.radiation.RadiationHandler.purge(plain),
			"and so does Prussian blue");
		// Effects and diagnosis are checked at once, with no delay.
		helper.succeed();
	}

	// ─────────────────────────── Camara de radiografia ─────────────────────────

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
	public static void aRadiographShowsAReactorsInsides(GameTestHelper helper) {
		// The one-argument build; the reactor wall at WALL_CASING is then photographed.
		FissionTestBuilder.build(helper);
		// Checked at tick 30, after the reactor has had time to form.
		helper.runAfterDelay(30L, () -> {
			java.util.List<net.minecraft.network.chat.Component> lines =
				org.solbenex.create_nuclearindustry.isotope.RadiographyCameraItem.radiograph(
					helper.getLevel(), helper.absolutePos(FissionTestBuilder.WALL_CASING));
			// Expects at least five lines for a reactor wall.
			helper.assertTrue(lines != null && lines.size() >= 5,
				"a reactor wall shows the core behind it: " + lines);
			// radiograph returns null for open ground at (10, 2, 10).
			helper.assertTrue(org.solbenex.create_nuclearindustry.isotope.RadiographyCameraItem.radiograph(
				helper.getLevel(), helper.absolutePos(new BlockPos(10, 2, 10))) == null,
				"open ground shows nothing");
			// Both results are read on the same tick.
			helper.succeed();
		});
	}

	// ──────────────────────────── Aniquilacion con margen ──────────────────────

	@GameTest(template = "gametest/empty_13x16x13", batch = "antimatter_blasts", timeoutTicks = 200)
	public static void aLitGeneratorRidesOutAShortGapInItsSupply(GameTestHelper helper) {
		// The generator is placed at the builder's middle position and faces east.
		BlockPos gen = AntimatterTestBuilder.MIDDLE;
		AntimatterTestBuilder.listen();
		helper.setBlock(gen,
			org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry.ANNIHILATION_GENERATOR
				.get().defaultBlockState()
				.setValue(HorizontalKineticBlock.HORIZONTAL_FACING, Direction.EAST));
		helper.setBlock(gen.above(), net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK);

		// arranca con el campo cebado y un poco de antimateria
		org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity generator =
			(org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity)
				helper.getBlockEntity(gen);
		// Starts in rotation mode with a primed field and 0.05 stored, so it can light on its
		// first burn.
		if (generator != null) {
			generator.setMode(AnnihilationModel.Mode.ROTATION);
			generator.primeField();
			generator.setStored(0.05d);
		}

		// At tick 5 it must be lit; then the field buffer and stored antimatter are both set to
		// zero, which starts the gap.
		helper.runAfterDelay(5L, () -> {
			org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity lit =
				AcceleratorTestBuilder.entity(helper, gen,
					org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity.class);
			helper.assertTrue(lit != null && lit.lit(), "the generator lights on its first burn");
			// se corta el suministro: sin energía de campo ni antimateria
			lit.fieldBuffer().set(0);
			lit.setStored(0d);
		});

		// a mitad de la gracia: sigue encendido y aguantando
		helper.runAfterDelay(35L, () -> {
			// At tick 35, thirty ticks into the gap, it must still be lit, accept antimatter, and
			// take a real 0.05 delivery.
			org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity waiting =
				AcceleratorTestBuilder.entity(helper, gen,
					org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity.class);
			helper.assertTrue(waiting != null && waiting.lit(), "half the grace later it still holds its field");
			helper.assertTrue(waiting.acceptsAntimatter(), "so a conduit may deliver again");
			// insert with false for simulate returns the amount taken, which must be above zero.
			helper.assertTrue(waiting.insert(0.05d, false) > 0d, "and the delivery is taken");
		});

		// sigue ardiendo con la entrega y nada se aniquila
		helper.runAfterDelay(40L, () -> {
			// At tick 40 the delivery keeps it burning and no blast may be counted within 3
			// blocks.
			org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity burning =
				AcceleratorTestBuilder.entity(helper, gen,
					org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity.class);
			helper.assertTrue(burning != null && burning.lit() && burning.burning(),
				"it burns on without a cable");
			helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, gen, 3d) == 0, "nothing annihilated");
			// Stored is set to zero again, which opens a second gap starting at tick 40.
			burning.setStored(0d);
		});

		// la gracia se agota entera sin más suministro: entonces se enfría
		helper.runAfterDelay(185L, () -> {
			// At tick 185, 145 ticks after the second cut, it must be cold and refuse antimatter.
			org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity cold =
				AcceleratorTestBuilder.entity(helper, gen,
					org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity.class);
			helper.assertTrue(cold != null && !cold.lit(), "a longer gap lets it go cold");
			helper.assertFalse(cold.acceptsAntimatter(), "and a cold chamber without energy takes nothing in");
			// Ends before the 200-tick timeout.
			helper.succeed();
		});
	}

	// ─────────────────────────── Disposición del ponder ────────────────────────

	@GameTest(template = "gametest/isotopes_ponder", batch = BATCH, timeoutTicks = 300)
	public static void thePonderLayoutWorks(GameTestHelper helper) {
		// The ponder template must already hold the channel, the irradiator and the detector at
		// these positions.
		helper.assertBlockPresent(IsotopeRegistry.IRRADIATION_CHANNEL.get(), new BlockPos(1, 3, 2));
		helper.assertBlockPresent(IsotopeRegistry.GAMMA_IRRADIATOR.get(), new BlockPos(4, 4, 4));
		helper.assertBlockPresent(IsotopeRegistry.SMOKE_DETECTOR.get(), new BlockPos(7, 2, 2));

		// The irradiator head in the ponder template is at (4, 4, 4).
		org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity head =
			(org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity)
				helper.getBlockEntity(new BlockPos(4, 4, 4));
		if (head != null) {
			// An undated cobalt-60 source, which counts as fresh, as the first test shows.
			head.sources().insertItem(0, new ItemStack(IsotopeRegistry.COBALT_60.get()), false);
		}
		// The depot at (4, 2, 4) is two blocks below the head, the same spacing as DEPOT and
		// IRRADIATOR.
		net.neoforged.neoforge.items.IItemHandler depot = helper.getLevel()
			.getCapability(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
				helper.absolutePos(new BlockPos(4, 2, 4)), null);
		if (depot != null) {
			// Raw chicken is placed on the depot to be sterilised.
			depot.insertItem(0, new ItemStack(Items.CHICKEN), false);
		}
		// The campfire at (7, 2, 4) is two blocks from the detector at (7, 2, 2).
		helper.setBlock(new BlockPos(7, 2, 4), net.minecraft.world.level.block.Blocks.CAMPFIRE);

		// Polled until the chicken is sterile, the detector is powered and the lamp is lit.
		helper.succeedWhen(() -> {
			net.neoforged.neoforge.items.IItemHandler held = helper.getLevel()
				.getCapability(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
					helper.absolutePos(new BlockPos(4, 2, 4)), null);
			helper.assertTrue(held != null && SterileFood.sterile(held.getStackInSlot(0)),
				"the irradiator over the depot sterilises raw chicken");
			helper.assertTrue(helper.getBlockState(new BlockPos(7, 2, 2))
				.getValue(org.solbenex.create_nuclearindustry.isotope.smoke.SmokeDetectorBlock.POWER) > 0,
				"the detector sees the campfire");
			// The redstone lamp at (6, 2, 2), next to the detector, must be lit.
			helper.assertBlockProperty(new BlockPos(6, 2, 2), net.minecraft.world.level.block.RedstoneLampBlock.LIT, true);
		});
	}

	// ──────────────── Los holders de antimateria no van en contraptions ────────

	@GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
	public static void contraptionsCannotCarryAntimatterHolders(GameTestHelper helper) {
		// Checks five antimatter blocks: three penning traps, the annihilation generator and the
		// antiproton injector.
		for (net.minecraft.world.level.block.Block block : java.util.List.of(
			org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry.SMALL_PENNING_TRAP.get(),
			org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry.PENNING_TRAP.get(),
			org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry.LARGE_PENNING_TRAP.get(),
			org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry.ANNIHILATION_GENERATOR.get(),
			org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry.ANTIPROTON_INJECTOR.get())) {
			// Each block's default state must carry the Create non_movable tag; the message names
			// the block by its registry key.
			helper.assertTrue(block.defaultBlockState().is(NON_MOVABLE),
				net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block) + " should be non_movable");
		}
		// Reached only when all five blocks pass.
		helper.succeed();
	}

}
