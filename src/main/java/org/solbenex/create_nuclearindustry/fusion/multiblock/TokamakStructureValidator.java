/*
 * Finds a tokamak from its controller and checks the world against its geometry, yielding either
 * an invalid result with error messages or a valid result carrying the filled TokamakStructure
 * plus warnings. locate only picks a direction and radius by probing a few blocks. validate then
 * checks the solenoid column, the empty chamber and each shell cell in that order, and
 * classifyShell fills the structure's counters as a side effect. Port requirements are checked
 * only once the shell scan found no bad cell, and the PlasmaModel burn prediction runs last and
 * only adds warnings.
 */
package org.solbenex.create_nuclearindustry.fusion.multiblock;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.fusion.FusionConfig;
import org.solbenex.create_nuclearindustry.fusion.physics.PlasmaModel;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;

public final class TokamakStructureValidator {
    private static final String ERROR = "create_nuclearindustry.tokamak.error.";
    private static final String WARNING = "create_nuclearindustry.tokamak.warning.";
    public static final String LEGACY_RING_ERROR = ERROR + "legacy_ring";
    public static final String NOT_FORMED = ERROR + "not_formed";
    public static final String CHAMBER_BLOCKED = ERROR + "chamber_blocked";

    /**
     * Heating assumed per started four blocks of major radius when predicting
     * whether the plasma can burn.
     */
    public static final double REFERENCE_HEATING = 40.0;

    private TokamakStructureValidator() {
    }

    /**
     * Checks the solenoid column, the empty plasma chamber and every shell
     * block (reporting up to four bad blocks), then the required ports.
     * Warnings — a plasma the model says cannot burn, a shell with no
     * blankets — never invalidate.
     */
    public static MultiblockValidationResult<TokamakStructure> validate(Level level, BlockPos controllerPos) {
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        Optional<TokamakStructure> located = locate(level, controllerPos);
        if (located.isEmpty()) {
            // When no tokamak is found, a square of accelerator corners around the controller gets
            // its own error key instead of not_found.
            errors.add(LegacyFusionRingDetector.isLegacyRing(level, controllerPos) ? LEGACY_RING_ERROR : message(ERROR + "not_found"));
            return MultiblockValidationResult.invalid(errors, warnings);
        }
        TokamakStructure s = located.get();
        TokamakGeometry g = s.geometry;
        BlockPos center = s.center;

        // The solenoid must fill all five cells of the axis column; the first missing cell ends
        // validation at once, reporting its position.
        for (int dy = -TokamakGeometry.HALF_HEIGHT; dy <= TokamakGeometry.HALF_HEIGHT; dy++) {
            BlockPos pos = center.offset(0, dy, 0);
            if (!level.getBlockState(pos).is(AllNuclearBlocks.FUSION_CENTRAL_SOLENOID.get())) {
                errors.add(message(ERROR + "solenoid", shortPos(pos)));
                return MultiblockValidationResult.invalid(errors, warnings);
            }
        }
        // Any non-air block in the plasma volume fails at once, and only the first blocked cell is
        // reported.
        for (int i = 0; i < g.plasmaCount(); i++) {
            BlockPos pos = center.offset(g.plasmaX(i), g.plasmaY(i), g.plasmaZ(i));
            if (!level.getBlockState(pos).isAir()) {
                errors.add(message(CHAMBER_BLOCKED, shortPos(pos)));
                return MultiblockValidationResult.invalid(errors, warnings);
            }
        }
        // Unlike the checks above, a bad shell cell does not stop the scan: errors accumulate
        // until four are listed. The same loop feeds the structure's counters through
        // classifyShell, so after a break the counts are partial, but the result is then invalid
        // anyway.
        for (int i = 0; i < g.shellCount(); i++) {
            BlockPos pos = center.offset(g.shellX(i), g.shellY(i), g.shellZ(i));
            BlockState state = level.getBlockState(pos);
            if (!classifyShell(s, pos, state, g.shellSector(i))) {
                errors.add(message(ERROR + "invalid_shell", shortPos(pos)));
                if (errors.size() >= 4) {
                    break;
                }
            }
        }
        if (!errors.isEmpty()) {
            return MultiblockValidationResult.invalid(errors, warnings);
        }

        // These requirements are counted over the whole shell. All four missing-part errors are
        // gathered before returning, so the player sees every one at once.
        if (s.magnetInputs.isEmpty()) {
            errors.add(message(ERROR + "no_magnet_drive"));
        }
        if (s.fuelInjectorCount < 1) {
            errors.add(message(ERROR + "no_fuel_injector"));
        }
        if (s.coolantPortCount < 1) {
            errors.add(message(ERROR + "no_coolant_port"));
        }
        if (s.steamPortCount < 1) {
            errors.add(message(ERROR + "no_steam_port"));
        }
        if (!errors.isEmpty()) {
            return MultiblockValidationResult.invalid(errors, warnings);
        }

        // A plasma the model says will not burn is a warning, not an error.
        warnings.addAll(burnWarnings(s.majorRadius(), s.plasmaVolume(),
                s.coilCoverage(FusionConfig.coilsPerSector), FusionConfig.plasmaParams(), FusionConfig.defaultDensity));

        // A shell with no blankets still validates; it only earns a warning.
        if (s.blanketCount == 0) {
            warnings.add(message(WARNING + "no_blankets"));
        }

        return MultiblockValidationResult.valid(s, warnings);
    }

    /**
     * Warnings for a layout the plasma model predicts to be unstable or too
     * cold to burn; empty when it can burn.
     */
    public static List<String> burnWarnings(int majorRadius, int volume, double coilCoverage,
                                            PlasmaModel.Params params, double density) {
        // Coverage becomes a whole percent for the message; for example, 0.625 rounds to 63.
        int coilPct = (int) Math.round(coilCoverage * 100);
        // Heating steps up with each started four blocks of radius: R=4 gives 40, R=5 through 8
        // give 80, and R=9 gives 120. The max with 1 only matters for a radius of zero or less.
        double heating = REFERENCE_HEATING * Math.max(1, (int) Math.ceil(majorRadius / 4.0));
        // A switch expression without default must cover every outlook value. UNSTABLE reports the
        // stable-confinement threshold as a percent, and TOO_COLD reports the assumed heating.
        return switch (PlasmaModel.outlook(params, volume, majorRadius, coilCoverage, heating, density)) {
            case CAN_BURN -> List.of();
            case UNSTABLE -> List.of(message(WARNING + "unstable", coilPct, (int) Math.round(PlasmaModel.STABLE_CONFINEMENT * 100)));
            case TOO_COLD -> List.of(message(WARNING + "no_burn", coilPct, (int) Math.round(heating)));
        };
    }

    public static Optional<TokamakStructure> locate(Level level, BlockPos controllerPos) {
        // Without a controller block at the given position, nothing is searched.
        if (!level.getBlockState(controllerPos).is(AllNuclearBlocks.FUSION_CONTROLLER.get())) {
            return Optional.empty();
        }
        // A configured maximum below MIN_RADIUS is raised to it, so radius 4 is always tried.
        int maxR = Math.max(TokamakGeometry.MIN_RADIUS, FusionConfig.maxMajorRadius);
        // Horizontal directions are tried in turn, and the first one that yields a solenoid match
        // is returned.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // The controller sits on the outer shell face at extent = R+2 from the axis. Going
            // inward, steps 1 to 3 cross the plasma at distances R+1, R and R-1, and step 4 meets
            // the inner shell at R-2, whatever R is.
            if (level.getBlockState(controllerPos.relative(d, 1)).isAir()
                    && level.getBlockState(controllerPos.relative(d, 2)).isAir()
                    && level.getBlockState(controllerPos.relative(d, 3)).isAir()
                    && isShellBlock(level.getBlockState(controllerPos.relative(d, 4)))) {
                // Try each major radius: its solenoid axis lies
                // controllerToAxis(r) blocks from the controller in this direction.
                for (int r = TokamakGeometry.MIN_RADIUS; r <= maxR; r++) {
                    // For example, R=4 puts the axis 6 blocks away and R=5 puts it 7 blocks away.
                    // The first radius whose axis cell holds a solenoid is taken, so the smallest
                    // match wins.
                    BlockPos axis = controllerPos.relative(d, TokamakGeometry.controllerToAxis(r));
                    if (level.getBlockState(axis).is(AllNuclearBlocks.FUSION_CENTRAL_SOLENOID.get())) {
                        // The returned structure has no parts or counts yet; only validate's shell
                        // scan fills them.
                        return Optional.of(new TokamakStructure(controllerPos, axis, TokamakGeometry.of(r)));
                    }
                }
            }
        }
        return Optional.empty();
    }

    // Delegates to the shared MultiblockText helpers.
    public static String message(String key, Object... args) {
        return MultiblockText.message(key, args);
    }

    public static String key(String encoded) {
        return MultiblockText.key(encoded);
    }

    public static Component text(String encoded) {
        return MultiblockText.text(encoded);
    }

    private static boolean classifyShell(TokamakStructure s, BlockPos pos, BlockState state, int sector) {
        // The controller itself lies on a shell cell; it must be the controller block and is not
        // recorded as a part.
        if (pos.equals(s.controllerPos)) {
            return state.is(AllNuclearBlocks.FUSION_CONTROLLER.get());
        }
        // Any block with a role is accepted here, whatever that role is; which roles are required
        // is checked later in validate.
        TokamakShellRole role = TokamakShellRoles.roleOf(state);
        if (role == null) {
            return false;
        }
        // Vessels are ignored inside addPart. The switch keeps per-role counters beside the role
        // lists, and each coil counts toward both the total and its cell's sector.
        s.addPart(role, pos);
        switch (role) {
            case COIL -> {
                s.coilCount++;
                s.coilsPerSector[sector]++;
            }
            case BLANKET -> s.blanketCount++;
            case MAGNET_DRIVE -> s.magnetInputs.add(pos);
            case COOLANT_PORT -> {
                s.fluidPorts.add(pos);
                s.coolantPortCount++;
            }
            case STEAM_PORT -> {
                s.fluidPorts.add(pos);
                s.steamPortCount++;
            }
            case FUEL_IN -> {
                s.injectors.add(pos);
                s.fuelInjectorCount++;
            }
            case FUEL_OUT -> {
                s.injectors.add(pos);
                s.tritiumOutputCount++;
            }
            default -> {
            }
        }
        return true;
    }

    private static boolean isShellBlock(BlockState state) {
        return TokamakShellRoles.roleOf(state) != null;
    }

    /**
     * Formats the position as x,y,z for message arguments, for example 10,64,-3.
     */
    private static String shortPos(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }
}
