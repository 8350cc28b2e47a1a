package org.solbenex.create_nuclearindustry.reactor.pwr.steamgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

/**
 * Validates a 3x3xH steam generator. Error strings are a translation key followed by
 * its arguments, separated by {@code |}.
 *
 * <p>The layout: the center column between the top and bottom layers is tube bundles;
 * every other cell is casing, a port, or the single controller. The controller faces
 * away from the tube column it sits next to.</p>
 */
public final class SteamGeneratorStructureValidator {
    private static final String KEY = "create_nuclearindustry.steam_generator.error.";
    private static final int MAX_ERRORS = 4;

    private SteamGeneratorStructureValidator() {
    }

    public static MultiblockValidationResult<SteamGeneratorStructure> validate(Level level, BlockPos controller) {
        List<String> errors = new ArrayList<>();
        SteamGeneratorStructure structure = locate(level, controller, errors);
        if (structure != null) {
            check(level, structure, errors);
            if (errors.isEmpty()) {
                // Only the first missing role is reported, and only when the layout itself had no
                // errors.
                for (SteamGeneratorPortRole role : SteamGeneratorPortRole.values()) {
                    if (structure.ports(role) == 0) {
                        errors.add(KEY + "missing_port|" + role.translationKey());
                        break;
                    }
                }
            }
        }
        return errors.isEmpty() && structure != null
            ? MultiblockValidationResult.valid(structure, List.of())
            : MultiblockValidationResult.invalid(errors, List.of());
    }

    /** Finds the bottom-center column from the controller and measures the height. */
    private static SteamGeneratorStructure locate(Level level, BlockPos controller, List<String> errors) {
        BlockState state = level.getBlockState(controller);
        if (!state.is(PwrRegistry.STEAM_GENERATOR_CONTROLLER.get())) {
            errors.add(KEY + "no_controller");
            return null;
        }
        // The controller faces away from the tubes, so the tube column is behind it.
        Direction in = state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
        BlockPos column = controller.relative(in);
        if (!isTube(level, column)) {
            errors.add(KEY + "no_tubes");
            return null;
        }
        int below = 0;
        // The scan runs at most MAX_HEIGHT+1 steps each way so an overly tall column still ends up
        // above MAX_HEIGHT and is rejected instead of looping on.
        while (below <= SteamGeneratorStructure.MAX_HEIGHT && isTube(level, column.below(below + 1))) {
            below++;
        }
        int above = 0;
        while (above <= SteamGeneratorStructure.MAX_HEIGHT && isTube(level, column.above(above + 1))) {
            above++;
        }
        // Tubes below and above, the tube next to the controller, and the two end layers.
        int height = below + above + 3;
        if (height < SteamGeneratorStructure.MIN_HEIGHT || height > SteamGeneratorStructure.MAX_HEIGHT) {
            errors.add(KEY + "height|" + SteamGeneratorStructure.MIN_HEIGHT + "|" + SteamGeneratorStructure.MAX_HEIGHT + "|" + height);
            return null;
        }
        // The bottom center is the end layer just under the lowest tube.
        return new SteamGeneratorStructure(column.below(below + 1), controller, height);
    }

    /** Walks the bounding box collecting issues (up to {@link #MAX_ERRORS}). */
    private static void check(Level level, SteamGeneratorStructure structure, List<String> errors) {
        for (int y = 0; y < structure.height; y++) {
            // Top and bottom layers hold no tubes; their center must be casing, a port or the
            // controller.
            boolean cap = y == 0 || y == structure.height - 1;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = structure.bottomCenter.offset(dx, y, dz);
                    boolean interior = !cap && dx == 0 && dz == 0;
                    String error = checkCell(level, structure, pos, interior);
                    if (error != null) {
                        // Cell coordinates are appended as extra arguments after the error key.
                        errors.add(error + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ());
                        if (errors.size() >= MAX_ERRORS) {
                            // Stops at MAX_ERRORS so a badly broken build gives a short list; tube
                            // and port counts are then partial.
                            return;
                        }
                    }
                }
            }
        }
    }

    /** Checks one cell, counting tubes and collecting ports; returns an error key, or null if the cell is valid. */
    private static String checkCell(Level level, SteamGeneratorStructure structure, BlockPos pos, boolean interior) {
        BlockState state = level.getBlockState(pos);
        if (interior) {
            if (!state.is(PwrRegistry.STEAM_GENERATOR_TUBE_BUNDLE.get())) {
                return KEY + "tube";
            }
            // Tubes and ports are recorded during the walk, so a structure is only complete when
            // check ran without stopping early.
            structure.tubes++;
            return null;
        }
        if (state.is(PwrRegistry.STEAM_GENERATOR_CASING.get())) {
            return null;
        }
        if (state.is(PwrRegistry.STEAM_GENERATOR_PORT.get())) {
            structure.addPort(pos, state.getValue(SteamGeneratorPortBlock.ROLE));
            return null;
        }
        if (state.is(PwrRegistry.STEAM_GENERATOR_CONTROLLER.get())) {
            // The controller block found by locate is accepted wherever it sits in the shell; any
            // other controller is an error.
            return pos.equals(structure.controller) ? null : KEY + "two_controllers";
        }
        return KEY + "casing";
    }

    private static boolean isTube(Level level, BlockPos pos) {
        return level.getBlockState(pos).is(PwrRegistry.STEAM_GENERATOR_TUBE_BUNDLE.get());
    }

    /** Renders a stored error string back into a component. */
    public static Component describe(String error) {
        String[] parts = error.split("\\|");
        // Strings not built with KEY are shown as literal text.
        if (!parts[0].startsWith(KEY)) {
            return Component.literal(error);
        }
        Object[] args = new Object[parts.length - 1];
        for (int i = 1; i < parts.length; i++) {
            // Arguments that are mod keys, such as a role name, are translated; coordinates and
            // numbers stay plain text.
            args[i - 1] = parts[i].startsWith("create_nuclearindustry.") ? Component.translatable(parts[i]) : parts[i];
        }
        return Component.translatable(parts[0], args);
    }
}
