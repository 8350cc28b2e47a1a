package org.solbenex.create_nuclearindustry.turbine;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * Hollow-tube validator: a straight axial column of rotors (or plasma rotors)
 * threaded through a hollow multiblock tube.
 *
 * <p>The controller sits centred on one end face; the rotor column runs behind it,
 * opposite the controller's facing. The cross-section half-extents are
 * {@code hu=1..3} on one axis and {@code hv=1..3} on the other, so a turbine is
 * 3x3 up to 7x7 across. The column length (end face to end face) is 3 to 16 blocks.
 * From the controller:
 *
 * <ul>
 *   <li>behind it, the rotor column runs to the far end face;</li>
 *   <li>the interior (not the column) is air;</li>
 *   <li>edges and corners of the shell are casing only;</li>
 *   <li>glass and ports sit only on a face (exactly one extreme coordinate).</li>
 * </ul>
 */
public final class TurbineStructureValidator {

    /**
     * Half-extents are measured from the rotor axis to the side wall, so 1..3 gives a
     * cross-section 3 to 7 blocks wide.
     */
    public static final int MIN_HALF = 1;
    public static final int MAX_HALF = 3;
    /**
     * The length counts both end faces, so 3 is one rotor between them and 16 allows at most 14
     * rotors.
     */
    public static final int MIN_LENGTH = 3;
    public static final int MAX_LENGTH = 16;
    /**
     * This is a key rather than a readable message: locate replaces every other error with it when
     * the blocks form the line layout instead of a tube.
     */
    public static final String LEGACY_LINE_ERROR = "legacy_turbine_line";

    /**
     * The scan stops once this many errors are collected, so a badly broken build reports a few
     * problems rather than one per block.
     */
    private static final int MAX_ERRORS = 4;

    private TurbineStructureValidator() {
    }

    public static MultiblockValidationResult<TurbineStructure> validate(Level level, BlockPos controllerPos, TurbineTier tier) {
        List<String> errors = new ArrayList<>();
        Optional<TurbineStructure> located = locate(level, controllerPos, tier, errors);
        if (located.isEmpty()) {
            return MultiblockValidationResult.invalid(errors, List.of());
        }
        TurbineStructure s = located.get();
        // Each position is scanned exactly once on a freshly located structure, so the rotor, port
        // and glass tallies collected by check are not double counted.
        for (int a = 0; a < s.length && errors.size() < MAX_ERRORS; a++) {
            for (int i = -s.hu; i <= s.hu && errors.size() < MAX_ERRORS; i++) {
                for (int j = -s.hv; j <= s.hv && errors.size() < MAX_ERRORS; j++) {
                    check(level, s, a, i, j, errors);
                }
            }
        }
        // Port counts are only checked on a clean frame; while the frame has errors, the port
        // tallies may be cut short by the error cap.
        if (errors.isEmpty()) {
            if (s.inputPorts < 1) {
                errors.add("Missing " + tier.fluidName.toLowerCase() + " input port");
            }
            if (s.outputPorts < 1 && s.exhaustPorts < 1) {
                errors.add("Missing condensate output port (or an exhaust port to a cooling tower)");
            }
        }
        return errors.isEmpty()
                ? MultiblockValidationResult.valid(s, List.of())
                : MultiblockValidationResult.invalid(errors, List.of());
    }

    private static void check(Level level, TurbineStructure s, int a, int i, int j, List<String> errors) {
        BlockPos pos = s.at(a, i, j);
        BlockState state = level.getBlockState(pos);
        // This counts how many coordinates sit on their extreme. 0 means interior, 1 means a face,
        // 2 means an edge and 3 means a corner.
        int boundaries = (a == 0 || a == s.length - 1 ? 1 : 0)
                + (Math.abs(i) == s.hu ? 1 : 0)
                + (Math.abs(j) == s.hv ? 1 : 0);

        if (boundaries == 0) {
            // Interior: the rotor column on the axis, else air.
            if (i == 0 && j == 0) {
                if (!isRotor(s.tier, state, s.axis)) {
                    errors.add("Rotor missing or misaligned at " + shortPos(pos));
                } else {
                    s.rotors.add(pos);
                }
            } else if (!state.isAir()) {
                errors.add("Turbine interior must be empty at " + shortPos(pos));
            }
            return;
        }

        if (boundaries >= 2) {
            // Casing is the only block allowed on edges and corners.
            if (s.tier.isCasing(state)) return;
            if (TurbineTier.isGlass(state)) {
                errors.add("Glass cannot sit on an edge or corner at " + shortPos(pos));
            } else if (s.tier.isPort(state) || TurbineTier.isExhaustPort(state)) {
                errors.add("Ports must be on a face, not an edge, at " + shortPos(pos));
            } else {
                errors.add("Invalid frame block at " + shortPos(pos));
            }
            return;
        }

        // Single boundary: one of the two end faces, or a side wall.
        if (pos.equals(s.controllerPos)) return;
        if (s.tier.isCasing(state)) return;
        if (TurbineTier.isGlass(state)) { s.glassCount++; return; }
        if (s.tier.isPort(state)) {
            s.ports.add(pos.asLong());
            // Any mode other than INPUT counts as an output, so the validator sees only two port
            // roles.
            if (s.tier.portMode(state) == ReactorFluidPortMode.INPUT) s.inputPorts++; else s.outputPorts++;
            return;
        }
        if (TurbineTier.isExhaustPort(state)) {
            s.ports.add(pos.asLong());
            s.exhaustPorts++;
            return;
        }
        if (TurbineTier.isAnyController(state)) {
            errors.add("Second turbine controller at " + shortPos(pos));
        } else {
            errors.add("Invalid wall block at " + shortPos(pos));
        }
    }

    static Optional<TurbineStructure> locate(Level level, BlockPos controllerPos, TurbineTier tier, List<String> errors) {
        BlockState controllerState = level.getBlockState(controllerPos);
        if (!tier.isController(controllerState)) {
            errors.add("Controller block missing");
            return Optional.empty();
        }
        // The block's facing is the shaft's outlet: the turbine extends opposite. So the controller
        // sits on the outer end face and the column runs behind it, into the shell.
        Direction outward = controllerState.getValue(BlockStateProperties.FACING);
        Direction inward = outward.getOpposite();
        Direction.Axis axis = outward.getAxis();

        BlockPos first = controllerPos.relative(inward);
        if (!isRotor(tier, level.getBlockState(first), axis)) {
            // A rotor in front of the controller means it was placed facing into the turbine.
            if (isRotor(tier, level.getBlockState(controllerPos.relative(outward)), axis)) {
                // Checking the opposite side tells a reversed controller apart from one with no
                // rotor at all, so the player gets a specific message.
                errors.add("Controller faces into the turbine: wrench it so the shaft points out");
            } else {
                errors.add("No rotor behind the controller");
            }
            return Optional.empty();
        }

        Direction[] cross = TurbineStructure.crossSection(axis);
        // Both extents are measured from the first rotor, so the tube's cross-section is fixed by
        // the slice just behind the controller.
        int hu = halfExtent(level, tier, first, cross[0], errors);
        int hv = halfExtent(level, tier, first, cross[1], errors);
        if (hu < 0 || hv < 0) {
            if (LegacyTurbineLineDetector.isLegacyLine(level, controllerPos, tier)) {
                // Errors from halfExtent are dropped so the only message is the line-layout key.
                errors.clear();
                errors.add(LEGACY_LINE_ERROR);
            }
            return Optional.empty();
        }

        // Walk the rotor column out to one end face.
        int rotors = 0;
        BlockPos cursor = first;
        while (isRotor(tier, level.getBlockState(cursor), axis)) {
            rotors++;
            // The rotor count is capped at MAX_LENGTH - 2 because the two end faces add to the
            // length. For example, 15 rotors would make 17 blocks, so the walk stops there.
            if (rotors > MAX_LENGTH - 2) {
                errors.add("Turbine longer than " + MAX_LENGTH + " blocks");
                return Optional.empty();
            }
            cursor = cursor.relative(inward);
        }
        BlockState end = level.getBlockState(cursor);
        // An air block or a rotor on the wrong axis ends the walk without a far end face. Any
        // other block passes here and is judged later by the scan.
        if (end.isAir() || tier.isRotor(end)) {
            errors.add("Rotor column broken at " + shortPos(cursor)
                    + (end.isAir() ? "" : ": rotor turned the wrong way"));
            return Optional.empty();
        }
        // The stored length includes both end faces: for example, 4 rotors give a length of 6.
        return Optional.of(new TurbineStructure(tier, controllerPos, outward, hu, hv, rotors + 2));
    }

    /** Distance from a rotor to the side walls along {@code dir}, or -1 if the run is not a wall (or is off-centre). */
    private static int halfExtent(Level level, TurbineTier tier, BlockPos rotor, Direction dir, List<String> errors) {
        int pos = probe(level, tier, rotor, dir);
        int neg = probe(level, tier, rotor, dir.getOpposite());
        if (pos < 0 || neg < 0) {
            errors.add("Turbine walls must be " + (2 * MIN_HALF + 1) + " to " + (2 * MAX_HALF + 1)
                    + " blocks wide, with an empty interior");
            return -1;
        }
        // Unequal distances on the two sides mean the rotor column, and with it the controller, is
        // off the cross-section's centre.
        if (pos != neg) {
            errors.add("Controller must be centred on the end face");
            return -1;
        }
        return pos;
    }

    /** Returns {@code d} if the immediate run along {@code dir} is a valid wall at depth d (1..3), else -1. */
    private static int probe(Level level, TurbineTier tier, BlockPos from, Direction dir) {
        for (int k = 1; k <= MAX_HALF; k++) {
            BlockState s = level.getBlockState(from.relative(dir, k));
            // The first non-air block decides the result. Air beyond depth MAX_HALF, or any
            // non-wall block, gives -1.
            if (!s.isAir()) return isWall(tier, s) ? k : -1;
        }
        return -1;
    }

    private static boolean isWall(TurbineTier tier, BlockState s) {
        return tier.isCasing(s) || TurbineTier.isGlass(s) || tier.isPort(s) || TurbineTier.isExhaustPort(s);
    }

    private static boolean isRotor(TurbineTier tier, BlockState state, Direction.Axis axis) {
        // A rotor only counts when its pillar axis matches the shaft axis, so a sideways rotor
        // breaks the column.
        return tier.isRotor(state) && state.getValue(RotatedPillarBlock.AXIS) == axis;
    }

    private static String shortPos(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }
}
