package org.solbenex.create_nuclearindustry.coolingtower;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.coolingtower.block.CoolingTowerFluidPortBlock;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * Reads a cooling tower off the blocks, starting from its controller.
 *
 * <p>The controller sits in the first wall layer and faces out of the tower. Walking
 * inward from it, the run of air behind it gives the centre column and the first wall
 * layer's radius; the floor below the centre gives the base radius, and the layers above
 * give the height. Every cell of the resulting shape is then checked.
 */
public final class CoolingTowerStructureValidator {
    /** Wall layers above the floor that may hold fans. */
    public static final int FAN_LAYERS = 3;

    /** Wall layers above the floor that may hold fluid ports, besides the floor itself. */
    public static final int PORT_LAYERS = 2;

    /** Errors collected before the scan stops. */
    private static final int MAX_ERRORS = 4;

    private CoolingTowerStructureValidator() {
    }

    public static MultiblockValidationResult<CoolingTowerStructure> validate(Level level, BlockPos controller) {
        List<String> errors = new ArrayList<>();
        CoolingTowerStructure structure = locate(level, controller, errors);
        if (structure == null) {
            return MultiblockValidationResult.invalid(errors, List.of());
        }

        check(level, structure, errors);

        // The port rule is only reported when the shape itself passed, and check stops at
        // MAX_ERRORS, so its counts can be incomplete when it fails.
        if (errors.isEmpty() && (structure.inputPorts == 0 || structure.outputPorts == 0)) {
            errors.add("Needs a Fluid Port set to INPUT for steam and one set to OUTPUT for water");
        }

        return errors.isEmpty()
                ? MultiblockValidationResult.valid(structure, List.of())
                : MultiblockValidationResult.invalid(errors, List.of());
    }

    /**
     * The box reaches two blocks past the floor edge and up to the tallest tower this radius
     * allows, so it needs no height measurement.
     */
    public static Optional<BoundingBox> locateFootprint(Level level, BlockPos controller) {
        List<String> errors = new ArrayList<>();
        Base base = locateBase(level, controller, errors);
        if (base == null) {
            return Optional.empty();
        }
        int reach = base.baseRadius() + 2;
        BlockPos c = base.center();
        return Optional.of(new BoundingBox(
                c.getX() - reach, c.getY() - 1, c.getZ() - reach,
                c.getX() + reach, c.getY() + CoolingTowerGeometry.maxHeight(base.baseRadius()) + 2, c.getZ() + reach));
    }

    /**
     * The tower's floor as the controller sees it, before any height is measured.
     */
    private record Base(Direction out, BlockPos center, int firstRadius, int baseRadius) {
    }

    private static CoolingTowerStructure locate(Level level, BlockPos controller, List<String> errors) {
        Base base = locateBase(level, controller, errors);
        if (base == null) {
            return null;
        }
        Direction out = base.out();
        BlockPos center = base.center();
        int firstRadius = base.firstRadius();
        int baseRadius = base.baseRadius();

        // The tower ends at the first layer with no block along the outward radius.
        int height = 65;
        for (int y = 1; y <= 64; y++) {
            boolean any = false;
            // Searches outward to one block past the base radius, so any layer with a block on
            // that ray counts as part of the tower.
            for (int r = 1; r <= baseRadius + 1 && !any; r++) {
                any = !level.getBlockState(center.above(y).relative(out, r)).isAir();
            }
            if (!any) {
                height = y;
                break;
            }
        }
        if (!CoolingTowerGeometry.isValid(baseRadius, height)) {
            errors.add("A tower of base radius " + baseRadius + " must be "
                    + CoolingTowerGeometry.minHeight(baseRadius) + " to "
                    + CoolingTowerGeometry.maxHeight(baseRadius) + " high, found " + height);
            return null;
        }
        CoolingTowerGeometry geometry = CoolingTowerGeometry.of(baseRadius, height);
        // The opening measured behind the controller must match the shape's first wall layer.
        if (geometry.radius(1) != firstRadius) {
            errors.add("The wall above the floor should be radius " + geometry.radius(1)
                    + " for a tower of base radius " + baseRadius + " and height " + height
                    + ", found " + firstRadius);
            return null;
        }
        return new CoolingTowerStructure(center, controller, out, geometry);
    }

    private static Base locateBase(Level level, BlockPos controller, List<String> errors) {
        BlockState state = level.getBlockState(controller);
        if (!state.is(AllNuclearBlocks.COOLING_TOWER_CONTROLLER.get())) {
            errors.add("Not a cooling tower controller");
            return null;
        }
        Direction out = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Direction in = out.getOpposite();

        // Find the first run of air behind the controller, looking inward.
        int reach = 34;
        int start = -1;
        int end = -1;
        for (int k = 1; k <= reach; k++) {
            boolean air = level.getBlockState(controller.relative(in, k)).isAir();
            if (start < 0) {
                if (air) {
                    start = end = k;
                }
            } else if (air) {
                end = k;
            } else {
                break;
            }
        }
        if (start < 0) {
            errors.add("No tower interior behind the controller: it must face out of the tower");
            return null;
        }
        // An odd start + end leaves no single middle block, so the controller would sit off the
        // centre line.
        if ((start + end) % 2 != 0) {
            errors.add("The controller must be centred on a side of the tower");
            return null;
        }
        // The opening's midpoint is the centre column, and its half-width gives the interior
        // radius of the first wall layer.
        int distance = (start + end) / 2;
        // Air from k = 3 to 7 gives a centre at 5 and a first radius of 3: cells with rho < 3 are
        // interior.
        int firstRadius = (end - start) / 2 + 1;

        // The floor's centre lies one block below the centre column at the controller's level.
        BlockPos center = controller.relative(in, distance).below();
        if (!isFloorBlock(level.getBlockState(center))) {
            errors.add("Missing casing in the floor under the tower's centre");
            return null;
        }
        int baseRadius = 0;
        // The limit of 17 lets an oversized floor count past MAX_BASE_RADIUS so it is reported
        // rather than silently accepted. The floor is a disk round the centre, read both ways, so
        // the floor of a tower built against this one is not taken for its own.
        while (baseRadius < 17 && isFloorBlock(level.getBlockState(center.relative(out, baseRadius + 1)))
                && isFloorBlock(level.getBlockState(center.relative(in, baseRadius + 1)))) {
            baseRadius++;
        }
        if (baseRadius < CoolingTowerGeometry.MIN_BASE_RADIUS || baseRadius > CoolingTowerGeometry.MAX_BASE_RADIUS) {
            errors.add("The floor's radius must be " + CoolingTowerGeometry.MIN_BASE_RADIUS + " to "
                    + CoolingTowerGeometry.MAX_BASE_RADIUS + ", found " + baseRadius);
            return null;
        }
        return new Base(out, center, firstRadius, baseRadius);
    }

    private static void check(Level level, CoolingTowerStructure structure, List<String> errors) {
        CoolingTowerGeometry g = structure.geometry;
        int r = g.baseRadius();
        for (int dy = 0; dy < g.height(); dy++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    CoolingTowerGeometry.Cell cell = g.classify(dx, dy, dz);
                    if (cell == CoolingTowerGeometry.Cell.OUTSIDE) {
                        continue;
                    }
                    BlockPos pos = structure.at(dx, dy, dz);
                    String problem = checkCell(level, structure, cell, pos, dx, dy, dz);
                    if (problem != null) {
                        errors.add(problem + " at " + pos.toShortString());
                        // Stops the scan early, so a badly built tower reports only its first few
                        // problems.
                        if (errors.size() >= MAX_ERRORS) {
                            return;
                        }
                    }
                }
            }
        }
    }

    private static String checkCell(Level level, CoolingTowerStructure structure, CoolingTowerGeometry.Cell cell,
            BlockPos pos, int dx, int dy, int dz) {
        BlockState state = level.getBlockState(pos);
        if (cell == CoolingTowerGeometry.Cell.INTERIOR) {
            return state.isAir() ? null : "The tower's interior must be empty";
        }
        if (state.is(AllNuclearBlocks.COOLING_TOWER_CASING.get())) {
            return null;
        }
        if (state.is(AllNuclearBlocks.COOLING_TOWER_FLUID_PORT.get())) {
            // Floor ports are allowed anywhere; wall ports only on layers 1 to PORT_LAYERS.
            if (cell == CoolingTowerGeometry.Cell.WALL && dy > PORT_LAYERS) {
                return "Fluid ports go in the floor or the two wall layers above it";
            }
            // This mutates the structure during the check, so a structure must be checked only
            // once or its port counts double.
            structure.ports.add(pos.asLong());
            if (state.getValue(CoolingTowerFluidPortBlock.MODE) == ReactorFluidPortMode.INPUT) {
                structure.inputPorts++;
            } else {
                structure.outputPorts++;
            }
            return null;
        }
        // The floor accepts only casing or ports; controllers and fans are wall-only.
        if (cell == CoolingTowerGeometry.Cell.FLOOR) {
            return "Missing cooling tower casing in the floor";
        }
        if (state.is(AllNuclearBlocks.COOLING_TOWER_CONTROLLER.get())) {
            return pos.equals(structure.controller) ? null : "A tower has a single controller";
        }
        if (state.is(AllNuclearBlocks.COOLING_TOWER_FAN.get())) {
            if (dy > FAN_LAYERS) {
                return "Fans go in the three wall layers above the floor";
            }
            // The cell the fan faces must lie outside the shell.
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            // The cell one step along the fan's facing must be beyond this layer's outer radius.
            if (TokamakGeometry.rho(dx + facing.getStepX(), dz + facing.getStepZ()) <= structure.geometry.outerRadius(dy)) {
                return "Fans must face out of the tower";
            }
            structure.fans.add(pos);
            return null;
        }
        return "Missing cooling tower casing";
    }

    private static boolean isFloorBlock(BlockState state) {
        return state.is(AllNuclearBlocks.COOLING_TOWER_CASING.get())
                || state.is(AllNuclearBlocks.COOLING_TOWER_FLUID_PORT.get());
    }

}
