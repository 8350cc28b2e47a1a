/*
 * Game tests that load each ponder scene's structure template and check that the multiblocks in it
 * form. Most tests poll with succeedWhen, which reruns its lambda every tick until no assertion
 * fails or the test times out. Structures therefore get ticks to form before a failure counts.
 * Positions are relative to the template; at() turns them into absolute positions and returns the
 * block entity only when it has the requested type. The last test instead checks that every item
 * id listed for the ponder tag is registered.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

/**
 * The ponder schematics as gametests: each multiblock in each scene must
 * form, and the waste scene keeps its racks under water.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PlantPonderSchematicTests {

    /**
     * The overview scene holds a whole working plant: reactor with
     * pressurizer, steam generator, turbine, cooling tower and sealed
     * containment.
     */
    @GameTest(template = "gametest/plant_overview_ponder", timeoutTicks = 300)
    public static void overviewSchematicIsAWorkingPlant(GameTestHelper helper) {
        // Polled each tick for up to 300 ticks. A failing check only means "not yet" until the
        // timeout.
        helper.succeedWhen(() -> {
            ReactorBlockEntity reactor = at(helper, new BlockPos(5, 6, 8), ReactorBlockEntity.class);
            SteamGeneratorControllerBlockEntity generator = at(helper, new BlockPos(12, 3, 6),
                    SteamGeneratorControllerBlockEntity.class);
            CoolingTowerControllerBlockEntity tower = at(helper, new BlockPos(20, 3, 12),
                    CoolingTowerControllerBlockEntity.class);
            ContainmentMonitorBlockEntity monitor = at(helper, new BlockPos(8, 2, 12),
                    ContainmentMonitorBlockEntity.class);
            // The turbine has no block entity lookup here. It is validated directly from the given
            // position at the STEAM tier, and the result reports formed() and a message.
            var turbine = org.solbenex.create_nuclearindustry.turbine.TurbineStructureValidator.validate(
                    helper.getLevel(), helper.absolutePos(new BlockPos(22, 3, 7)),
                    org.solbenex.create_nuclearindustry.turbine.TurbineTier.STEAM);
            helper.assertTrue(reactor != null && reactor.isFormed(), "the overview's reactor forms");
            // The reactor is read only after the assertion above passed, so it is never null at
            // this point.
            helper.assertTrue(reactor.hasPressurizer(), "with the pressurizer on its lid");
            helper.assertTrue(generator != null && generator.isFormed(), "its steam generator forms");
            helper.assertTrue(turbine.formed(), "its turbine forms: " + turbine.primaryMessage());
            // A cooling tower counts as formed when getStructure() is present. The message shows
            // the controller's validation text, or "missing" when no controller was found.
            helper.assertTrue(tower != null && tower.getStructure().isPresent(),
                    "its cooling tower forms: " + (tower == null ? "missing" : tower.getValidationMessage()));
            helper.assertTrue(monitor != null && monitor.sealed(), "and its containment is sealed, penetrations and all");
        });
    }

    /**
     * Heat loop scene: the reactor must form with a pressurizer and the steam generator must form,
     * checked each tick for up to 200 ticks.
     */
    @GameTest(template = "gametest/plant_heat_ponder", timeoutTicks = 200)
    public static void heatLoopSchematicForms(GameTestHelper helper) {
        helper.succeedWhen(() -> {
            ReactorBlockEntity reactor = at(helper, new BlockPos(3, 6, 7), ReactorBlockEntity.class);
            SteamGeneratorControllerBlockEntity generator = at(helper, new BlockPos(10, 3, 5),
                    SteamGeneratorControllerBlockEntity.class);
            helper.assertTrue(reactor != null && reactor.isFormed(), "the reactor of the heat loop scene forms");
            helper.assertTrue(reactor.hasPressurizer(), "with the pressurizer on its lid");
            helper.assertTrue(generator != null && generator.isFormed(), "and so does its steam generator");
        });
    }

    /**
     * Generation scene: steam generator, steam turbine and cooling tower must all form.
     */
    @GameTest(template = "gametest/plant_generation_ponder", timeoutTicks = 200)
    public static void generationSchematicForms(GameTestHelper helper) {
        helper.succeedWhen(() -> {
            SteamGeneratorControllerBlockEntity generator = at(helper, new BlockPos(2, 3, 1),
                    SteamGeneratorControllerBlockEntity.class);
            CoolingTowerControllerBlockEntity tower = at(helper, new BlockPos(10, 3, 6),
                    CoolingTowerControllerBlockEntity.class);
            var turbine = org.solbenex.create_nuclearindustry.turbine.TurbineStructureValidator.validate(
                    helper.getLevel(), helper.absolutePos(new BlockPos(5, 3, 2)),
                    org.solbenex.create_nuclearindustry.turbine.TurbineTier.STEAM);
            helper.assertTrue(generator != null && generator.isFormed(),
                    "the steam generator of the generation scene forms");
            helper.assertTrue(turbine.formed(), "the turbine forms: " + turbine.primaryMessage());
            // The checks are split so that getValidationMessage() is called only on a tower that
            // exists.
            helper.assertTrue(tower != null, "the cooling tower controller is there");
            helper.assertTrue(tower.getStructure().isPresent(),
                    "and the cooling tower forms: " + tower.getValidationMessage());
        });
    }

    /**
     * The control scene's containment is sealed and its window is the weakest
     * wall.
     */
    @GameTest(template = "gametest/plant_control_ponder", timeoutTicks = 300)
    public static void controlSchematicIsASealedContainment(GameTestHelper helper) {
        helper.succeedWhen(() -> {
            ReactorBlockEntity reactor = at(helper, new BlockPos(9, 7, 9), ReactorBlockEntity.class);
            ContainmentMonitorBlockEntity monitor = at(helper, new BlockPos(6, 2, 12),
                    ContainmentMonitorBlockEntity.class);
            helper.assertTrue(reactor != null && reactor.isFormed(), "the reactor of the control scene forms");
            helper.assertTrue(monitor != null && monitor.sealed(), "its containment is sealed");
            // Compared with a 1e-6 tolerance because the rating is a double. A reading of
            // 1.0500000001 passes, while 1.1 fails and shows the value.
            helper.assertTrue(Math.abs(monitor.getShape().weakestRating() - 1.05) < 1e-6,
                    "and the window is its weakest wall, " + monitor.getShape().weakestRating());
        });
    }

    /**
     * The waste scene keeps its rack waterlogged with water above it, and has
     * its dry cask, canister, bentonite and repository inspector in place.
     */
    @GameTest(template = "gametest/plant_waste_ponder")
    public static void wasteSchematicKeepsTheRacksUnderWater(GameTestHelper helper) {
        // The rack must be waterlogged, and the blocks one and three above it must be water.
        BlockPos rack = new BlockPos(2, 6, 2);
        helper.succeedWhen(() -> {
            helper.assertBlockPresent(SpentFuelRegistry.SPENT_FUEL_RACK.get(), rack);
            helper.assertBlockProperty(rack, BlockStateProperties.WATERLOGGED, true);
            helper.assertBlockPresent(Blocks.WATER, rack.above());
            helper.assertBlockPresent(Blocks.WATER, rack.above(3));
            helper.assertBlockPresent(SpentFuelRegistry.DRY_CASK.get(), new BlockPos(8, 10, 1));
            helper.assertBlockPresent(WasteRegistry.VITRIFIED_WASTE_CANISTER.get(), new BlockPos(8, 2, 1));
            helper.assertBlockPresent(WasteRegistry.BENTONITE.get(), new BlockPos(9, 2, 1));
            helper.assertBlockPresent(WasteRegistry.REPOSITORY_INSPECTOR.get(), new BlockPos(7, 2, 1));
        });
    }

    /**
     * The shutdown scenes' reactor forms inside its stone brick building.
     */
    @GameTest(template = "gametest/plant_shutdown_ponder", timeoutTicks = 200)
    public static void shutdownSchematicFormsInsideItsBuilding(GameTestHelper helper) {
        helper.succeedWhen(() -> {
            ReactorBlockEntity reactor = at(helper, new BlockPos(6, 6, 7), ReactorBlockEntity.class);
            helper.assertTrue(reactor != null && reactor.isFormed(), "the shutdown scenes' reactor forms");
            // Exactly twelve fuel rod blocks. The effective rod count must be at least that many.
            helper.assertTrue(reactor.getFuelRodCount() == 12,
                    "with twelve fuel rod blocks, " + reactor.getFuelRodCount());
            helper.assertTrue(reactor.getEffectiveRods() >= reactor.getFuelRodCount(),
                    "and every rod in is worth at least the fuel: " + reactor.getEffectiveRods());
            helper.assertBlockPresent(Blocks.STONE_BRICKS, new BlockPos(6, 9, 7));
            helper.assertBlockPresent(Blocks.STONE_BRICKS, new BlockPos(2, 4, 7));
        });
    }

    /**
     * Each id from the ponder tag is resolved in the create_nuclearindustry namespace. The failure
     * message names the first id with no registered item.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void plantPonderItemsExist(GameTestHelper helper) {
        // every item the ponder tag lists must be registered
        for (String id : org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText.tagComponents())
            helper.assertTrue(BuiltInRegistries.ITEM.containsKey(
                            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                    "create_nuclearindustry", id)),
                    "no item " + id + " for the nuclear power plant ponder tag");
        helper.succeed();
    }

    /**
     * Returns null both when there is no block entity at the position and when it has another
     * type, since isInstance is false for null.
     */
    private static <T> T at(GameTestHelper helper, BlockPos pos, Class<T> type) {
        BlockEntity blockEntity = helper.getLevel().getBlockEntity(helper.absolutePos(pos));
        return type.isInstance(blockEntity) ? type.cast(blockEntity) : null;
    }
}
