/*
 * Game tests cover the thorium fuel chain from recipe data to reactor output. They check that each
 * chain recipe is registered and that thorium fuel and its spent item are classified correctly.
 * They also check that a built reactor loads a thorium assembly and later ejects it through the
 * spent slots. Other tests drive a bare ReactorPhysicsSimulator to check breeding, capacity and
 * heat. Reactor tests build the structure with FissionTestBuilder and act at ticks 5 and 10, so
 * the multiblock forms before fuel goes in and the simulator loads it before assertions run. Tests
 * that change the static FissionConfig.fuelBurnPerRod put it back in a finally block.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.AllRecipeTypes;

import java.util.List;
import java.util.Optional;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.physics.FuelKind;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;
import org.solbenex.create_nuclearindustry.reactor.physics.SpentAssembly;
import org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuel;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelData;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;

/**
 * Thorium and Uranium-233.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ThoriumCycleTests {

        /**
         * Recipe ids along the thorium fuel chain.
         */
        private static final List<String> CHAIN = List.of(
                        "acid_leaching/heavy_mineral_sand",
                        "irradiation/thorium_dioxide",
                        "mixing/irradiated_thorium",
                        "compacting/thorium_fuel_pellet",
                        "compacting/thorium_fuel_pellet_from_uranium_233",
                        "sequenced_assembly/thorium_reactor_fuel",
                        "crushing/depleted_thorium_reactor_fuel",
                        "crushing/depleted_thorium_reactor_fuel_cooled",
                        "crushing/depleted_thorium_reactor_fuel_aged",
                        "mixing/dissolve_thorium_spent_fuel",
                        "centrifuging/thorium_fuel_solution",
                        "mixing/uranium_233_dioxide",
                        "irradiation/depleted_uranium_dioxide",
                        "irradiation/depleted_uranium",
                        "mixing/irradiated_depleted_uranium");

        /**
         * Resolves each CHAIN path under the mod namespace through the level's recipe manager. A
         * failed assertTrue throws, so the test stops at the first absent id in list order and
         * names that path.
         */
        @GameTest(template = "gametest/empty_13x16x13")
        public static void everyThoriumRecipeIsLoaded(GameTestHelper helper) {
                for (String path : CHAIN) {
                        helper.assertTrue(
                                        helper.getLevel().getRecipeManager()
                                                        .byKey(ResourceLocation.fromNamespaceAndPath(
                                                                        "create_nuclearindustry", path))
                                                        .isPresent(),
                                        "missing recipe " + path);
                }
                helper.succeed();
        }

        /**
         * The fuel is a fuel and the spent fuel is spent.
         */
        @GameTest(template = "gametest/empty_13x16x13")
        public static void thoriumFuelIsFreshFuel(GameTestHelper helper) {
                // A freshly created stack with no extra data must already report the thorium kind.
                ItemStack fuel = new ItemStack(FuelCycleRegistry.THORIUM_REACTOR_FUEL.get());
                helper.assertTrue(ReactorBlockEntity.fuelKindOf(fuel) == FuelKind.THORIUM,
                                "thorium fuel is of the thorium kind");
                // Exact float comparison, so the reported enrichment must be exactly 5.0f; this is
                // the rating the physics tests below pass to loadFuelAssembly.
                helper.assertTrue(ReactorBlockEntity.getFuelEnrichment(fuel) == 5.0f,
                                "thorium is rated at its equivalent enrichment");

                // The depleted item must pass two separate checks: the reactor's, which routes it
                // to the spent slots, and the spent-fuel system's, which lets it cool by grade.
                ItemStack spent = new ItemStack(FuelCycleRegistry.DEPLETED_THORIUM_REACTOR_FUEL.get());
                helper.assertTrue(ReactorBlockEntity.isSpentFuel(spent),
                                "spent thorium goes to the spent slots");
                helper.assertTrue(SpentFuel.isSpentFuel(spent), "spent thorium cools like the other spent fuels");
                helper.succeed();
        }

        /**
         * A formed reactor takes a thorium assembly and starts modelling it.
         */
        @GameTest(template = "gametest/empty_13x16x13")
        public static void formedReactorLoadsThoriumFuel(GameTestHelper helper) {
                // Builds the reactor multiblock in the test structure and fetches its controller
                // before any ticks pass; the delayed steps below rely on it forming by tick 5.
                FissionTestBuilder.build(helper);
                ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

                helper.runAfterDelay(5L, () -> {
                        helper.assertTrue(reactor.isFormed(), "reactor should form");
                        // Checks acceptance on the formed reactor, not just the static classifier,
                        // before inserting into fuel slot 0 for real (simulate is false).
                        helper.assertTrue(reactor.isFreshFuel(new ItemStack(FuelCycleRegistry.THORIUM_REACTOR_FUEL.get())),
                                        "the reactor takes thorium");
                        reactor.getFuelInventory().insertItem(0, new ItemStack(
                                        FuelCycleRegistry.THORIUM_REACTOR_FUEL.get()), false);
                });

                // Five ticks after insertion, the reactor must have moved the stack into its
                // simulator as exactly one assembly.
                helper.runAfterDelay(10L, () -> {
                        ReactorPhysicsSimulator physics = reactor.getPhysicsSimulator();
                        helper.assertTrue(physics.getLoadedAssemblyCount() == 1,
                                        "one thorium assembly should be loaded");
                        List<ReactorPhysicsSimulator.AssemblyView> views = physics.assemblyViews();
                        helper.assertTrue(!views.isEmpty() && views.get(0).kind() == FuelKind.THORIUM,
                                        "the loaded assembly is thorium");
                        // reactivityFor(5.0f) is the reactivity of uranium at the same rating, so
                        // thorium rated 5.0 must start below it.
                        helper.assertTrue(physics.getFuelReactivity() < ReactorPhysicsSimulator.reactivityFor(5.0f),
                                        "fresh thorium is weaker than low-enriched uranium, got "
                                                        + physics.getFuelReactivity());
                        helper.succeed();
                });
        }

        /**
         * Thorium breeds, so its reactivity grows as it burns, peaking
         * midway before the assembly burns out.
         */
        @GameTest(template = "gametest/empty_13x16x13")
        public static void thoriumGrowsMoreReactiveAsItBreeds(GameTestHelper helper) {
                // A standalone simulator with no reactor, so only physics calls drive the burn.
                ReactorPhysicsSimulator physics = new ReactorPhysicsSimulator(1, 0);
                physics.loadFuelAssembly(FuelKind.THORIUM, 5.0f);
                double fresh = physics.getFuelReactivity();

                double atPeak = fresh;
                double burnAtPeak = 0.0;
                // The per-rod burn rate is a shared static, so the old value is saved and restored
                // in finally even if an assertion or the loop throws.
                double burnRate = FissionConfig.fuelBurnPerRod;
                try {
                        FissionConfig.fuelBurnPerRod = 0.001;
                        // Capped at 20000 iterations so a fuel that never burns out ends the loop;
                        // at 0.001 per rod the cap is meant to be ample.
                        for (int i = 0; i < 20000 && physics.hasFuel(); i++) {
                                physics.tick();
                                physics.burnFuel(0.01);
                                physics.applyExternalCooling(1000.0, 0.0);
                                // The peak is tracked only while fuel remains, so the burnt-out
                                // state is never compared; its burn fraction comes from the single
                                // loaded assembly at index 0.
                                if (physics.hasFuel() && physics.getFuelReactivity() > atPeak) {
                                        atPeak = physics.getFuelReactivity();
                                        burnAtPeak = physics.assemblyViews().get(0).burnFraction();
                                }
                        }
                } finally {
                        FissionConfig.fuelBurnPerRod = burnRate;
                }

                // A fresh assembly must report 0.55 to within 1e-6, the seed-only value before any
                // breeding.
                helper.assertTrue(Math.abs(fresh - 0.55) < 1.0e-6,
                                "fresh thorium only has its seed, got " + fresh);
                helper.assertTrue(atPeak > fresh * 2.0,
                                "breeding should more than double the reactivity, peaked at " + atPeak);
                // If the peak fell at burn fraction 0.2 or 0.9 this fails; it must lie strictly
                // between 0.30 and 0.80.
                helper.assertTrue(burnAtPeak > 0.30 && burnAtPeak < 0.80,
                                "the peak comes midway through the burn, came at " + burnAtPeak);
                helper.assertFalse(physics.hasFuel(), "the assembly should burn out");

                // The drained assembly keeps its kind and rating.
                List<SpentAssembly> spent = physics.drainSpent();
                // Draining after burnout must yield exactly one entry, equal to a SpentAssembly
                // carrying THORIUM and 5.0f.
                helper.assertTrue(spent.equals(List.of(new SpentAssembly(FuelKind.THORIUM, 5.0f))),
                                "spent thorium keeps its kind, got " + spent);
                helper.succeed();
        }

        /**
         * A thorium assembly holds more fuel than a uranium one and runs
         * cooler.
         */
        @GameTest(template = "gametest/empty_13x16x13")
        public static void thoriumOutlastsLowEnrichedUranium(GameTestHelper helper) {
                // The uranium side uses the overload without a kind. Both simulators load the same
                // 5.0 rating, so only the kind differs.
                ReactorPhysicsSimulator uranium = new ReactorPhysicsSimulator(1, 0);
                uranium.loadFuelAssembly(5.0f);
                ReactorPhysicsSimulator thorium = new ReactorPhysicsSimulator(1, 0);
                thorium.loadFuelAssembly(FuelKind.THORIUM, 5.0f);

                // With uranium holding U, thorium must hold 1.4 times U to within 1e-6; for
                // example, U = 100 needs 140.
                helper.assertTrue(Math.abs(thorium.getFuelRemaining()
                                - uranium.getFuelRemaining() * 1.4) < 1.0e-6,
                                "a thorium assembly holds 1.4 times the fuel, got " + thorium.getFuelRemaining());
                // The heat factor below 1.0 means thoria releases less heat per unit of burn than
                // the baseline.
                helper.assertTrue(thorium.getFuelHeatFactor() < 1.0,
                                "thoria runs a little cooler");
                helper.succeed();
        }

        /**
         * A burnt-out thorium assembly leaves a formed reactor through the
         * spent slots as hot spent thorium.
         */
        @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
        public static void spentThoriumLeavesTheReactor(GameTestHelper helper) {
                // The test allows 200 ticks because ejection is only polled by succeedWhen after
                // the burnout at tick 10.
                FissionTestBuilder.build(helper);
                ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

                helper.runAfterDelay(5L, () -> reactor.getFuelInventory().insertItem(0, new ItemStack(
                                FuelCycleRegistry.THORIUM_REACTOR_FUEL.get()), false));

                helper.runAfterDelay(10L, () -> {
                        // This uses the reactor's own simulator, so burning it here changes what
                        // the reactor block later ejects.
                        ReactorPhysicsSimulator physics = reactor.getPhysicsSimulator();
                        helper.assertTrue(physics.getLoadedAssemblyCount() == 1,
                                        "the thorium assembly should be loaded");

                        // Burn it out with the rods pulled.
                        double burnRate = FissionConfig.fuelBurnPerRod;
                        try {
                                // A burn rate of 1.0 per rod, burnFuel(5.0) each step and fully
                                // withdrawn rods empty the assembly well within the 2000-step cap.
                                // The cooling each step keeps heat from building during the forced
                                // burn.
                                FissionConfig.fuelBurnPerRod = 1.0;
                                physics.setControlRodInsertion(0.0f);
                                for (int i = 0; i < 2000 && physics.hasFuel(); i++) {
                                        physics.tick();
                                        physics.burnFuel(5.0);
                                        physics.applyExternalCooling(1000.0, 0.0);
                                }
                        } finally {
                                FissionConfig.fuelBurnPerRod = burnRate;
                                // Restore the burn rate, then scram and cool the core.
                                physics.forceScramForLoad();
                                physics.applyExternalCooling(10000.0, 2000.0);
                        }
                        // Checked after the finally block, so the scram and cooling have already
                        // run.
                        helper.assertFalse(physics.hasFuel(), "the thorium assembly should burn out");
                });

                // succeedWhen retries this check every tick until it passes or the timeout hits.
                // This leaves the reactor time to move the drained assembly out of its simulator.
                helper.succeedWhen(() -> {
                        ItemStack out = ItemStack.EMPTY;
                        // Slots 4 and 5 hold the spent fuel.
                        for (int slot = 4; slot < 6; slot++) {
                                // When both slots hold something, the later slot wins, so slot 5
                                // is the one checked.
                                ItemStack stack = reactor.getFuelInventory().getStackInSlot(slot);
                                if (!stack.isEmpty()) {
                                        out = stack;
                                }
                        }
                        helper.assertTrue(out.is(FuelCycleRegistry.DEPLETED_THORIUM_REACTOR_FUEL.get()),
                                        "spent thorium should come out, got " + out);
                        // The spent-fuel data component must be set on output; a missing component
                        // fails the null check before grade is read.
                        SpentFuelData data = out.get(SpentFuelRegistry.SPENT_FUEL.get());
                        helper.assertTrue(data != null && data.grade() == CoolingGrade.HOT,
                                        "fresh out of the core it is hot, got " + data);
                });
        }

        /**
         * Spent thorium of every cooling grade crushes to thorium fragments.
         */
        @GameTest(template = "gametest/empty_13x16x13")
        public static void spentThoriumIsShearedByItsGrade(GameTestHelper helper) {
                // Runs over every CoolingGrade value, so a newly added grade also needs a crushing
                // recipe.
                for (CoolingGrade grade : CoolingGrade.values()) {
                        ItemStack spent = new ItemStack(FuelCycleRegistry.DEPLETED_THORIUM_REACTOR_FUEL.get());
                        // Stamps the grade without a date, so recipe matching depends on the grade
                        // alone.
                        spent.set(SpentFuelRegistry.SPENT_FUEL.get(), SpentFuelData.undated(grade));

                        // Looks up the crushing recipe through Create's recipe type, matching the
                        // whole stack including its data component.
                        Optional<RecipeHolder<Recipe<SingleRecipeInput>>> recipe = AllRecipeTypes.CRUSHING
                                        .find(new SingleRecipeInput(spent), helper.getLevel());
                        helper.assertTrue(recipe.isPresent(),
                                        "spent thorium graded " + grade + " should crush");
                        if (recipe.isPresent()) {
                                // The result is read from the recipe definition via registry
                                // access, not by running the recipe.
                                ItemStack result = recipe.get().value().getResultItem(
                                                helper.getLevel().registryAccess());
                                helper.assertTrue(result.is(FuelCycleRegistry.THORIUM_SPENT_FRAGMENTS.get()),
                                                "spent thorium graded " + grade + " should give thorium fragments, got "
                                                                + result);
                        }
                }
                helper.succeed();
        }

}
