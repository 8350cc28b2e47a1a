/*
 * Game tests for MOX fuel across the reactor block entity, the standalone physics simulator, saved
 * NBT formats and the processing recipes. Some tests build a reactor with FissionTestBuilder and
 * use its controller; others drive a ReactorPhysicsSimulator directly, with no world involved. The
 * save tests take the reactor's saved tag, write a pending spent list by hand, load it back, and
 * poll fuel slot 4 until the matching spent item appears. The recycling test reads amounts from
 * four recipes and compares the PuO2 that goes into MOX with the PuO2 that comes back out.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.physics.FuelKind;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;
import org.solbenex.create_nuclearindustry.reactor.physics.SpentAssembly;

/**
 * MOX fuel: taken as fresh fuel at 12%, its reactivity sits between LEU and HEU
 * with more heat, it needs more control rods, spent assemblies and saves keep
 * their kind, and recycling it gives back less plutonium than it cost.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class MoxFuelTests {

    @GameTest(template = "gametest/empty_13x16x13")
    public static void moxIsFreshFuelAtTwelvePercent(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        // A plain MOX item with no extra data; the test expects enrichment 12 from the item kind
        // alone.
        ItemStack mox = new ItemStack(AllNuclearItems.MOX_REACTOR_FUEL.get());
        helper.assertTrue(reactor.isFreshFuel(mox), "the reactor takes MOX");
        helper.assertTrue(ReactorBlockEntity.getFuelEnrichment(mox) == 12f,
                "MOX burns as 12% uranium");
        helper.assertTrue(ReactorBlockEntity.isSpentFuel(
                        new ItemStack(AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get())),
                "spent MOX goes to the spent slots");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void moxIsBetweenLeuAndHeuButHotter(GameTestHelper helper) {
        // Only the fuel is compared here, so the constructor sizes are the same for every value
        // checked.
        ReactorPhysicsSimulator physics = new ReactorPhysicsSimulator(4, 4);
        physics.loadFuelAssembly(FuelKind.MOX, 12f);
        double reactivity = physics.getFuelReactivity();
        // reactivityFor(5) and reactivityFor(20) mark the uranium bounds, and MOX must lie
        // strictly between them.
        helper.assertTrue(reactivity > ReactorPhysicsSimulator.reactivityFor(5f)
                        && reactivity < ReactorPhysicsSimulator.reactivityFor(20f),
                "MOX reactivity sits between LEU and HEU, got " + reactivity);
        // Compared within 1e-9 because 1.15 is not exact as a double.
        helper.assertTrue(Math.abs(physics.getFuelHeatFactor() - 1.15) < 1e-9,
                "MOX makes 15% more heat");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void moxNeedsMoreControlRods(GameTestHelper helper) {
        // The same rods that fully hold a 5% uranium assembly do not hold a MOX one.
        ReactorPhysicsSimulator uranium = new ReactorPhysicsSimulator(10, 7);
        uranium.loadFuelAssembly(5f);
        ReactorPhysicsSimulator mox = new ReactorPhysicsSimulator(10, 7);
        mox.loadFuelAssembly(FuelKind.MOX, 12f);
        // A max absorption of 1.0 or more is read as the rods fully holding the assembly.
        helper.assertTrue(uranium.getMaxAbsorption() >= 1.0,
                "uranium is fully held, got " + uranium.getMaxAbsorption());
        helper.assertTrue(mox.getMaxAbsorption() < 1.0,
                "MOX slips past the same rods, got " + mox.getMaxAbsorption());
        // With more rods a SCRAM holds MOX again.
        ReactorPhysicsSimulator wellControlled = new ReactorPhysicsSimulator(10, 10);
        wellControlled.loadFuelAssembly(FuelKind.MOX, 12f);
        helper.assertTrue(wellControlled.getMaxAbsorption() >= 1.0,
                "with enough rods a SCRAM still stops MOX");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void spentMoxRemembersItIsMox(GameTestHelper helper) {
        ReactorPhysicsSimulator physics = new ReactorPhysicsSimulator(2, 0);
        physics.loadFuelAssembly(FuelKind.MOX, 12f);       // entered first = loaded first
        physics.loadFuelAssembly(5f);                      // burns behind it
        // The burn rate is a static config value, so it is saved and restored in finally to keep
        // the change out of other tests.
        double burnRate = FissionConfig.fuelBurnPerRod;
        try {
            // A fast burn so the test ends quickly.
            FissionConfig.fuelBurnPerRod = 1.0;
            // Capped at 400 ticks so a simulator that never runs out of fuel cannot hang the test;
            // the loop stops early once hasFuel() is false.
            for (int i = 0; i < 400 && physics.hasFuel(); i++) {
                physics.tick();
                physics.burnFuel(20.0);
            }
        } finally {
            FissionConfig.fuelBurnPerRod = burnRate;
        }
        // Each spent assembly keeps its kind and enrichment.
        List<SpentAssembly> spent = physics.drainSpent();
        // List equality checks both order and content, so a swapped order or a lost kind fails.
        helper.assertTrue(spent.equals(List.of(
                        new SpentAssembly(FuelKind.MOX, 12f),
                        SpentAssembly.uranium(5f))),
                "assemblies burn out in order and keep their kind, got " + spent);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void spentMoxLeavesAsSpentMoxItems(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        // The reactor is edited through a full save and reload after 5 ticks: one MOX entry at 12%
        // is put in the current pendingSpent format.
        helper.runAfterDelay(5, () -> {
            RegistryAccess registries = helper.getLevel().registryAccess();
            CompoundTag tag = reactor.saveWithoutMetadata(registries);
            ListTag pending = new ListTag();
            CompoundTag entry = new CompoundTag();
            entry.putString("type", "mox");
            entry.putFloat("enrichment", 12f);
            pending.add(entry);
            tag.put("pendingSpent", pending);
            reactor.loadWithComponents(tag, registries);
        });
        helper.succeedWhen(() -> {
            // Slot 4 is where spent fuel is expected to appear; succeedWhen keeps polling until
            // that item is there.
            ItemStack out = reactor.getFuelInventory().getStackInSlot(4);
            helper.assertTrue(out.is(AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get()),
                    "spent MOX should come out as such, got " + out);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void legacySavesLoadAsUranium(GameTestHelper helper) {
        // A simulator saved without a "type" field on the assembly.
        CompoundTag physicsTag = new CompoundTag();
        // An assembly with no type key, holding 50 of its 100 units, to stand for a simulator
        // saved by an older format.
        physicsTag.putInt("uraniumRodCount", 2);
        ListTag assemblies = new ListTag();
        CompoundTag assembly = new CompoundTag();
        assembly.putFloat("enrichment", 20f);
        assembly.putDouble("units", 50.0);
        assembly.putDouble("initialUnits", 100.0);
        assemblies.add(assembly);
        physicsTag.put("assemblies", assemblies);
        ReactorPhysicsSimulator physics = new ReactorPhysicsSimulator(0);
        physics.deserializeNBT(physicsTag);
        // Exact equality with 1.0 is enough, because MOX reports 1.15.
        helper.assertTrue(physics.getFuelHeatFactor() == 1.0,
                "an assembly saved without a type is uranium");

        // And an old spent list: bare enrichment floats in pendingDepleted.
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5, () -> {
            RegistryAccess registries = helper.getLevel().registryAccess();
            CompoundTag tag = reactor.saveWithoutMetadata(registries);
            // Drop the current format so only the legacy list is read.
            tag.remove("pendingSpent");
            ListTag legacy = new ListTag();
            // A bare float, not a compound with type and enrichment, is what the pendingDepleted
            // list holds.
            legacy.add(FloatTag.valueOf(20f));
            tag.put("pendingDepleted", legacy);
            reactor.loadWithComponents(tag, registries);
        });
        helper.succeedWhen(() -> {
            ItemStack out = reactor.getFuelInventory().getStackInSlot(4);
            // The legacy float must give both the uranium item kind and its 20% enrichment.
            helper.assertTrue(out.is(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get())
                            && UraniumItem.getEnrichment(out) == 20f,
                    "an old pending float becomes 20% spent uranium fuel, got " + out);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void moxRecyclingLosesPlutonium(GameTestHelper helper) {
        // Follows the recipes from PuO2 into MOX pellets and back out of the spent
        // fuel, and demands that less PuO2 comes back than went in.
        ProcessingRecipe<?, ?> pellets = processing(helper, "compacting/mox_fuel_pellet");
        // oxideIn is 2 divided by the pellet count of the first result; for example, a recipe
        // yielding 4 pellets per oxide gives 0.5 PuO2 in.
        int pelletsPerOxide = pellets.getRollableResultsAsItemStacks().get(0).getCount();
        double oxideIn = 2.0 / pelletsPerOxide;

        // The amounts of every spent-fuel-solution stack the dissolving recipe outputs are added
        // together.
        int solution = processing(helper, "mixing/dissolve_depleted_spent_fuel").getFluidResults()
                .stream().filter(f -> f.is(AllNuclearFluids.SPENT_FUEL_SOLUTION.get()))
                .mapToInt(FluidStack::getAmount).sum();
        ProcessingRecipe<?, ?> centrifuge = processing(helper, "centrifuging/plutonium_nitrate");
        int nitrate = centrifuge.getFluidResults().stream()
                .filter(f -> f.is(AllNuclearFluids.PLUTONIUM_NITRATE.get()))
                .mapToInt(FluidStack::getAmount).sum();
        // Only the first fluid ingredient of the dioxide recipe is read, taken as the nitrate that
        // one oxide needs.
        int nitratePerOxide = processing(helper, "mixing/plutonium_dioxide")
                .getFluidIngredients().get(0).amount();

        // The cast makes the product a double before any division, so nothing is lost to integer
        // division; for example, solution 250, nitrate 100, centrifuge input 250 and 500 nitrate
        // per oxide give 250*100/250/500 = 0.2.
        double oxideOut = (double) solution * nitrate
                / centrifuge.getFluidIngredients().get(0).amount() / nitratePerOxide;
        helper.assertTrue(oxideOut < oxideIn,
                "MOX gives back " + oxideOut + " PuO2 for " + oxideIn + " in");
        helper.succeed();
    }

    private static ProcessingRecipe<?, ?> processing(GameTestHelper helper, String path) {
        // The recipe is looked up by id in the mod namespace; a missing id throws from
        // orElseThrow, and a recipe of another type throws from the cast.
        return (ProcessingRecipe<?, ?>) helper.getLevel().getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path))
                .orElseThrow().value();
    }
}
