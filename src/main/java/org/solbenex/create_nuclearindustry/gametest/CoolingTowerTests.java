/*
 * Game tests that build cooling towers in empty templates and check what the controller reports:
 * whether the tower forms, its validation message, its capacity, and the water it produces. Most
 * tests call `smallest`, which goes through `CoolingTowerTestBuilder`, and then poll the
 * controller block entity. Timed steps use `runAfterDelay` to act first (break a block, fill
 * steam) and check later. Checks that can wait use `succeedWhen`, which retries until its
 * assertions pass or the test times out. The fan tests call `refreshFans` before reading capacity.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.coolingtower.block.CoolingTowerFluidPortBlock;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * In-world checks of the cooling tower: forming, un-forming, validation messages, the passive
 * condensing rate, heavy steam, and fans.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class CoolingTowerTests {

    // Centre of the smallest tower inside the 13x16x13 template.
    private static final BlockPos SMALL_CENTER = new BlockPos(6, 1, 6);

    /** A tower of radius 4, 12 blocks high. */
    private static CoolingTowerTestBuilder smallest(GameTestHelper helper) {
        // With centre (6,1,6), radius 4 spans x and z 2..10 and height 12 spans y 1..12, which
        // fits inside the 13×16×13 template.
        return CoolingTowerTestBuilder.build(helper, SMALL_CENTER, 4, 12);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void smallestTowerForms(GameTestHelper helper) {
        CoolingTowerTestBuilder tower = smallest(helper);
        CoolingTowerControllerBlockEntity controller = tower.controller(helper);

        // The assertions are retried on later ticks until they pass, which gives the controller
        // time to validate the structure.
        helper.succeedWhen(() -> {
            helper.assertTrue(controller.getStructure().isPresent(),
                    "tower should form: " + controller.getValidationMessage());
            // Checks the measured size as well as that it formed, so a tower detected at the wrong
            // radius or height would fail here.
            helper.assertTrue(controller.getStructure().get().baseRadius() == 4
                            && controller.getStructure().get().height() == 12,
                    "tower should measure radius 4, 12 high");
            // Half radius times height, no fans.
            helper.assertTrue(controller.getCapacity() == 24,
                    "passive capacity is half radius x height, got " + controller.getCapacity());
        });
    }


    @GameTest(template = "gametest/cooling_tower_ponder")
    public static void ponderSchematicForms(GameTestHelper helper) {
        // The controller's position comes from the saved template, not from the builder.
        CoolingTowerControllerBlockEntity controller =
                (CoolingTowerControllerBlockEntity) helper.getBlockEntity(new BlockPos(1, 3, 5));

        helper.succeedWhen(() -> helper.assertTrue(controller.getStructure().isPresent(),
                "Ponder tower should form: " + controller.getValidationMessage()));
    }

    @GameTest(template = "gametest/empty_19x26x19", timeoutTicks = 200)
    public static void largerTowerForms(GameTestHelper helper) {
        // Radius 7 around (9,1,9) spans 2..16, and height 20 spans y 1..20, inside the 19×26×19
        // template.
        CoolingTowerTestBuilder tower = CoolingTowerTestBuilder.build(helper, new BlockPos(9, 1, 9),
                7, 20);
        CoolingTowerControllerBlockEntity controller = tower.controller(helper);

        helper.succeedWhen(() -> {
            helper.assertTrue(controller.getStructure().isPresent(),
                    "a radius 7, 20 high tower should form: " + controller.getValidationMessage());
            // 7 × 20 / 2 = 70.
            helper.assertTrue(controller.getCapacity() == 70,
                    "capacity 7 x 20 / 2, got " + controller.getCapacity());
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void holeInWallUnforms(GameTestHelper helper) {
        CoolingTowerTestBuilder tower = smallest(helper);
        CoolingTowerControllerBlockEntity controller = tower.controller(helper);

        // First confirms the tower formed at tick 5, so the later check tests un-forming and not a
        // failure to form.
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(controller.getStructure().isPresent(), "tower should form first");
            helper.destroyBlock(tower.eastWall(6));
        });

        // Waits five more ticks after the block is broken before expecting the structure to be
        // gone.
        helper.runAfterDelay(10, () -> {
            helper.assertTrue(controller.getStructure().isEmpty(),
                    "a hole in the wall must unform the tower");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void blockedInteriorIsReported(GameTestHelper helper) {
        CoolingTowerTestBuilder tower = smallest(helper);
        // (6,6,6) lies on the tower's axis, five layers up, inside the hollow.
        helper.setBlock(SMALL_CENTER.above(5), Blocks.STONE);
        CoolingTowerControllerBlockEntity controller = tower.controller(helper);

        helper.succeedWhen(() -> {
            helper.assertTrue(controller.getStructure().isEmpty(), "a blocked tower must not form");
            helper.assertTrue(controller.getValidationMessage().contains("interior"),
                    "got " + controller.getValidationMessage());
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void offCentreControllerDoesNotForm(GameTestHelper helper) {
        CoolingTowerTestBuilder tower = smallest(helper);
        BlockPos shifted = tower.controllerPos().south();
        // Fills the controller's old slot with casing so the wall stays closed; the only fault
        // left is the controller sitting one block south.
        helper.setBlock(tower.controllerPos(), AllNuclearBlocks.COOLING_TOWER_CASING.get());
        helper.setBlock(shifted, AllNuclearBlocks.COOLING_TOWER_CONTROLLER.get()
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        CoolingTowerControllerBlockEntity controller =
                (CoolingTowerControllerBlockEntity) helper.getBlockEntity(shifted);

        helper.runAfterDelay(10, () -> {
            helper.assertTrue(controller.getStructure().isEmpty(),
                    "an off-centre controller must not form the tower");
            // The message must be non-empty, so the rejection gives a reason.
            helper.assertFalse(controller.getValidationMessage().isEmpty(), "it should say why");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void portAboveLowerLayersRejected(GameTestHelper helper) {
        CoolingTowerTestBuilder tower = smallest(helper);
        // A port in the east wall at y=5, above the lowest layers.
        helper.setBlock(tower.eastWall(5), AllNuclearBlocks.COOLING_TOWER_FLUID_PORT.get()
                .defaultBlockState().setValue(CoolingTowerFluidPortBlock.MODE, ReactorFluidPortMode.INPUT));
        CoolingTowerControllerBlockEntity controller = tower.controller(helper);

        // Passes once the validation message mentions where fluid ports may go.
        helper.succeedWhen(() -> helper.assertTrue(
                controller.getValidationMessage().contains("Fluid ports go in"),
                "got " + controller.getValidationMessage()));
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void steamCondensesAtPassiveRate(GameTestHelper helper) {
        CoolingTowerTestBuilder tower = smallest(helper);
        CoolingTowerControllerBlockEntity controller = tower.controller(helper);

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(controller.getStructure().isPresent(), "tower should form");
            // 10 000 mB is far more than the 480 mB the tower condenses in the measured window, so
            // the supply never runs out.
            int filled = tower.input(helper).getFluidHandler(Direction.DOWN).fill(
                    new FluidStack(AllNuclearFluids.STEAM.get(), 10_000),
                    IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(filled == 10_000, "input port should take steam, took " + filled);
        });

        // 20 ticks at 24 mB per tick, so roughly 480 mB.
        helper.runAfterDelay(25, () -> {
            int water = controller.getWaterTank().getFluidAmount();
            // The bounds are 480 ± 24 mB, one tick's worth either way, which allows the fill and
            // check ticks to be off by one.
            helper.assertTrue(water >= 456 && water <= 504,
                    "20 ticks at 24 mB/t should give about 480 mB, got " + water);
            helper.assertTrue(controller.getWaterTank().getFluid().is(Fluids.WATER),
                    "steam condenses to water");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void heavySteamBecomesHeavyWater(GameTestHelper helper) {
        CoolingTowerTestBuilder tower = smallest(helper);
        CoolingTowerControllerBlockEntity controller = tower.controller(helper);

        // Fills heavy steam once; the check below then polls until heavy water appears in the
        // tank.
        helper.runAfterDelay(5, () -> tower.input(helper).getFluidHandler(Direction.DOWN).fill(
                new FluidStack(AllNuclearFluids.HEAVY_STEAM.get(), 1_000),
                IFluidHandler.FluidAction.EXECUTE));

        helper.succeedWhen(() -> helper.assertTrue(
                controller.getWaterTank().getFluid().is(AllNuclearFluids.HEAVY_WATER.get()),
                "heavy steam should condense to heavy water"));
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void fanBoostsCapacity(GameTestHelper helper) {
        CoolingTowerTestBuilder tower = smallest(helper);
        // 256 RPM is well above the 16 RPM threshold that the slow-fan test relies on.
        tower.addEastFan(helper, 256);
        CoolingTowerControllerBlockEntity controller = tower.controller(helper);

        // Force a fan refresh on each check rather than wait for the controller to do it.
        helper.succeedWhen(() -> {
            // Capacity is read only after this refresh, so the check does not wait for the
            // controller's own fan refresh.
            controller.refreshFans();
            // radius * height / 2 = 24, plus 25 percent for the one fan.
            helper.assertTrue(controller.getCapacity() == 30,
                    "a fan at 256 RPM adds 25%, got " + controller.getCapacity());
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 60)
    public static void slowFanGivesNoBoost(GameTestHelper helper) {
        CoolingTowerTestBuilder tower = smallest(helper);
        // 8 RPM is under 16, so this fan should add nothing to the capacity.
        tower.addEastFan(helper, 8);
        CoolingTowerControllerBlockEntity controller = tower.controller(helper);

        // By tick 30 the tower has had time to form and to spin up the fan, well before the
        // 60-tick timeout.
        helper.runAfterDelay(30, () -> {
            helper.assertTrue(controller.getStructure().isPresent(),
                    "tower with a fan should form: " + controller.getValidationMessage());
            controller.refreshFans();
            // Capacity stays at the fanless 24, which shows the fan was counted yet gave no boost.
            helper.assertTrue(controller.getCapacity() == 24,
                    "a fan under 16 RPM adds nothing, got " + controller.getCapacity());
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void fanFacingInwardIsRejected(GameTestHelper helper) {
        CoolingTowerTestBuilder tower = smallest(helper);
        // The fan is set facing west, into the tower, to trigger the rule that fans must face out.
        helper.setBlock(tower.eastWall(1), AllNuclearBlocks.COOLING_TOWER_FAN.get()
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        CoolingTowerControllerBlockEntity controller = tower.controller(helper);
        helper.succeedWhen(() -> helper.assertTrue(
                controller.getValidationMessage().contains("face out"),
                "got " + controller.getValidationMessage()));
    }

}
