/*
 * Tests the reactor fuel model in two ways: against a reactor built by FissionTestBuilder through
 * its controller block entity, and directly against a ReactorPhysicsSimulator with no blocks.
 * Enrichment rides on item stacks through UraniumItem.setEnrichment and is checked by isFreshFuel.
 * Once loaded, it becomes assemblies whose units and reactivity come from static simulator
 * helpers. One test changes the static FissionConfig.fuelBurnPerRod and restores it in a finally
 * block, because that value is shared by everything that reads it.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;

/**
 * Checks the fuel model: fuel items carry their enrichment, a reactor only takes assembled fuel at or
 * above the minimum enrichment, richer fuel lasts longer and is more reactive, spent fuel remembers what
 * it was, and a legacy unit counter is promoted to assemblies without losing fuel.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class FissionFuelTests {

    @GameTest(template = "gametest/empty_13x16x13")
    public static void onlyAssembledFuelIsAccepted(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        // Bare uranium at 20% is rejected, so the item type decides acceptance before enrichment
        // does.
        helper.assertFalse(reactor.isFreshFuel(enriched(AllNuclearItems.URANIUM.get(), 20f)),
                "bare uranium metal must not be accepted as fuel");
        // Fuel at 0.7% is rejected and fuel at 5% is accepted, so the minimum enrichment lies
        // between the two.
        helper.assertFalse(reactor.isFreshFuel(enriched(AllNuclearItems.URANIUM_REACTOR_FUEL.get(), 0.7f)),
                "natural-uranium fuel is below the minimum enrichment");
        helper.assertTrue(reactor.isFreshFuel(enriched(AllNuclearItems.URANIUM_REACTOR_FUEL.get(), 5f)),
                "LEU fuel should be accepted");
        helper.assertTrue(reactor.isFreshFuel(new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get())),
                "fuel made before enrichment tiers (no component) should still be accepted");

        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void richerFuelLastsLongerAndRunsHotter(GameTestHelper helper) {
        // Units and reactivity are static lookups by enrichment and need no reactor instance.
        double lowUnits = ReactorPhysicsSimulator.fuelUnitsFor(5f);
        double highUnits = ReactorPhysicsSimulator.fuelUnitsFor(20f);

        // 5% fuel is the reference, worth exactly Config.fuelUnitsPerAssembly within 1e-6.
        helper.assertTrue(Math.abs(lowUnits - Config.fuelUnitsPerAssembly) < 1e-6,
                "LEU is the reference assembly, got " + lowUnits);
        // Quadrupling the enrichment from 5% to 20% must more than double the units.
        helper.assertTrue(highUnits > 2 * lowUnits,
                "HEU should hold well over twice the units, got " + highUnits);
        helper.assertTrue(ReactorPhysicsSimulator.reactivityFor(20f) > ReactorPhysicsSimulator.reactivityFor(5f),
                "HEU should be more reactive than LEU");

        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void spentFuelRemembersItsEnrichment(GameTestHelper helper) {
        ReactorPhysicsSimulator physics = new ReactorPhysicsSimulator(2, 0);
        // Loading order is 20% then 5%; the spent list below must come back in that same order.
        physics.loadFuelAssembly(20f);
        physics.loadFuelAssembly(5f);

        // The original burn rate is saved so the finally block can restore it even if a tick
        // throws.
        double rate = FissionConfig.fuelBurnPerRod;
        try {
            // Burn hard and fast so both assemblies are consumed within a short run.
            FissionConfig.fuelBurnPerRod = 1.0;
            // The 200-iteration cap ends the loop even if fuel never runs out, and hasFuel stops
            // it early once both assemblies are gone.
            for (int i = 0; i < 200 && physics.hasFuel(); i++) {
                physics.tick();
                physics.burnFuel(20.0);
            }
        } finally {
            FissionConfig.fuelBurnPerRod = rate;
        }

        // The spent assemblies come back as a list of their enrichments.
        List<Float> spent = physics.drainSpentAssemblies();
        helper.assertTrue(spent.equals(List.of(20f, 5f)),
                "assemblies should burn out in load order with their enrichment, got " + spent);

        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void legacyFuelCounterBecomesAssemblies(GameTestHelper helper) {
        // Simulate an old save: a unit counter in legacy fuelRemaining, no assembly list.
        CompoundTag legacy = new CompoundTag();
        // These keys mimic an old save, with fuelRemaining as a plain unit counter and no assembly
        // list.
        legacy.putInt("uraniumRodCount", 4);
        // The checks below expect these 150 units to become two assemblies that still total
        // exactly 150, with reactivity 1.0.
        legacy.putDouble("fuelRemaining", 150.0);
        legacy.putDouble("coreTemperature", 300.0);

        ReactorPhysicsSimulator physics = new ReactorPhysicsSimulator(0);
        physics.deserializeNBT(legacy);

        helper.assertTrue(physics.getLoadedAssemblyCount() == 2,
                "150 legacy units should become two assemblies");
        helper.assertTrue(Math.abs(physics.getFuelRemaining() - 150.0) < 1e-6,
                "no fuel may be lost, got " + physics.getFuelRemaining());
        helper.assertTrue(Math.abs(physics.getFuelReactivity() - 1.0) < 1e-6,
                "legacy fuel keeps its old reactivity");

        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void formedReactorLoadsFuelFromItsSlots(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        // Place a 20% assembly in a fuel slot once the reactor has formed.
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            // Insertion happens inside the five-tick callback so the reactor has formed before the
            // fuel slot is used.
            reactor.getFuelInventory().insertItem(
                    0, enriched(AllNuclearItems.URANIUM_REACTOR_FUEL.get(), 20f), false);
        });
        // By now the fuel has been drawn into the simulator.
        helper.runAfterDelay(10, () -> {
            // Five ticks later the controller should have moved the stack from its slot into the
            // simulator as one assembly.
            helper.assertTrue(reactor.getPhysicsSimulator().getLoadedAssemblyCount() == 1,
                    "one assembly should be loaded");
            // With a single 20% assembly loaded, the average enrichment must be 20.
            helper.assertTrue(Math.abs(reactor.getAverageFuelEnrichment() - 20f) < 0.001,
                    "loaded fuel should be 20%, got " + reactor.getAverageFuelEnrichment());
            helper.succeed();
        });
    }

    /**
     * Makes a single item and sets its enrichment in place, unlike the weapons tests, which build
     * the stack through withEnrichment.
     */
    private static ItemStack enriched(Item item, float enrichment) {
        ItemStack stack = new ItemStack(item);
        UraniumItem.setEnrichment(stack, enrichment);
        return stack;
    }
}
