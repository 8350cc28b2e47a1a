/*
 * Places a cooling tower in a game-test structure and then answers where its controller, ports and
 * walls sit, so tests can reach them by position. `build` asks `CoolingTowerGeometry.classify`
 * about every cell of the bounding box and lays casing on the floor and wall cells only. It then
 * puts the controller and the two fluid ports over that casing. The position helpers read the same
 * `center` and geometry, so they stay consistent with what `build` placed.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.coolingtower.CoolingTowerGeometry;
import org.solbenex.create_nuclearindustry.coolingtower.block.CoolingTowerFanBlock;
import org.solbenex.create_nuclearindustry.coolingtower.block.CoolingTowerFluidPortBlock;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerPortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/** Builds a cooling tower of the given size and gives the positions of its parts. */
public final class CoolingTowerTestBuilder {

    /**
     * Position of the tower's axis at its bottom layer; every part position is an offset from it.
     */
    final BlockPos center;
    final CoolingTowerGeometry geometry;

    private CoolingTowerTestBuilder(BlockPos center, CoolingTowerGeometry geometry) {
        this.center = center;
        this.geometry = geometry;
    }

    static CoolingTowerTestBuilder build(GameTestHelper helper, BlockPos center, int baseRadius,
                                         int height) {
        // Wraps the test helper in a `BlockPlacer` so both overloads share one placement path.
        return build(BlockPlacer.of(helper), center, baseRadius, height);
    }

    public static CoolingTowerTestBuilder build(BlockPlacer helper, BlockPos center, int baseRadius,
                                         int height) {
        CoolingTowerTestBuilder tower = new CoolingTowerTestBuilder(center,
                CoolingTowerGeometry.of(baseRadius, height));
        BlockState casing = AllNuclearBlocks.COOLING_TOWER_CASING.get().defaultBlockState();
        // Scans a (2·baseRadius+1)² box on each layer; for radius 4 that is 9×9 cells for each of
        // the 12 layers.
        for (int y = 0; y < height; y++) {
            for (int dx = -baseRadius; dx <= baseRadius; dx++) {
                for (int dz = -baseRadius; dz <= baseRadius; dz++) {
                    CoolingTowerGeometry.Cell cell = tower.geometry.classify(dx, y, dz);
                    // Cells classified as anything other than floor or wall are not touched, so
                    // the interior is left as whatever the template already holds.
                    if (cell == CoolingTowerGeometry.Cell.FLOOR
                            || cell == CoolingTowerGeometry.Cell.WALL) {
                        helper.set(center.offset(dx, y, dz), casing);
                    }
                }
            }
        }
        // The controller on the west wall, the input and output ports on the south and north walls.
        helper.set(tower.controllerPos(), AllNuclearBlocks.COOLING_TOWER_CONTROLLER.get()
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        // The controller and ports are set after the casing loop, so they replace the casing
        // placed at those same wall cells.
        helper.set(tower.inputPos(), port(ReactorFluidPortMode.INPUT));
        helper.set(tower.outputPos(), port(ReactorFluidPortMode.OUTPUT));
        return tower;
    }

    /** The controller, on the west wall at y=1. */
    public BlockPos controllerPos() {
        // Uses the geometry's radius at layer 1, not the base radius, so the controller lands on
        // the wall's actual x at that height.
        return center.offset(-geometry.radius(1), 1, 0);
    }

    /** The input, low on the south wall. */
    BlockPos inputPos() {
        // For centre (6,1,6) and base radius 4 this gives (6,1,10), on layer 0.
        return center.offset(0, 0, geometry.baseRadius());
    }

    /** The output, low on the north wall. */
    BlockPos outputPos() {
        return center.offset(0, 0, -geometry.baseRadius());
    }

    /** A wall position on the east side at the given height. */
    BlockPos eastWall(int y) {
        // Follows the geometry's radius at layer y, so a test can target any height of the wall.
        return center.offset(geometry.radius(y), y, 0);
    }

    CoolingTowerControllerBlockEntity controller(GameTestHelper helper) {
        // The cast assumes `build` has already placed the controller here; otherwise the lookup
        // does not return that block entity.
        return (CoolingTowerControllerBlockEntity) helper.getBlockEntity(controllerPos());
    }

    CoolingTowerPortBlockEntity input(GameTestHelper helper) {
        return (CoolingTowerPortBlockEntity) helper.getBlockEntity(inputPos());
    }

    /**
     * A fan in the east wall at y=1, facing outwards, with a creative motor behind it turning at
     * {@code rpm}.  Returns its position.
     */
    BlockPos addEastFan(GameTestHelper helper, int rpm) {
        BlockPos fan = eastWall(1);
        // Replaces the wall casing at layer 1 on the east side, so the fan becomes part of the
        // wall.
        helper.setBlock(fan, AllNuclearBlocks.COOLING_TOWER_FAN.get().defaultBlockState()
                .setValue(CoolingTowerFanBlock.FACING, Direction.EAST));
        BlockPos motorPos = fan.east();
        // Looks up Create's creative motor by its registry id.
        Block motor = BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
        helper.setBlock(motorPos, motor.defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.WEST));
        CreativeMotorBlockEntity motorEntity = (CreativeMotorBlockEntity) helper.getBlockEntity(motorPos);
        // Sets the motor's output speed directly, so the fan turns at `rpm` without any player
        // setup.
        motorEntity.generatedSpeed.setValue(rpm);
        return fan;
    }

    void clearInside(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, Blocks.AIR);
    }

    private static BlockState port(ReactorFluidPortMode mode) {
        // Ports face down and carry an INPUT or OUTPUT mode, which decides which job each one
        // takes.
        return AllNuclearBlocks.COOLING_TOWER_FLUID_PORT.get().defaultBlockState()
                .setValue(CoolingTowerFluidPortBlock.FACING, Direction.DOWN)
                .setValue(CoolingTowerFluidPortBlock.MODE, mode);
    }
}
