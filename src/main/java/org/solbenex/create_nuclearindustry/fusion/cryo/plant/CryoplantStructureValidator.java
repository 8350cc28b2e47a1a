/*
 * Validates a cryoplant in three stages: locate finds the middle column behind the controller and
 * measures its height; check walks every cell, recording ports and compressors into the structure;
 * requireParts then checks that the needed parts are present. Each error is a pipe-separated
 * string made of a translation key and its arguments, and describe turns it into a translated
 * component. The result is valid only when no error was collected.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.plant;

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

import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;

/**
 * Checks a cryoplant column using block states only; no block entity of the
 * structure is touched.
 *
 * Parts are casing, port, compressor and controller. The middle cell of every
 * slice between the top and bottom caps is the cold box and must be casing.
 */
public final class CryoplantStructureValidator {
    public static final String KEY = "create_nuclearindustry.cryoplant.error.";

    /**
     * Limits how many cell errors check collects before stopping.
     */
    private static final int MAX_ERRORS = 4;

    private CryoplantStructureValidator() {
    }

    public static MultiblockValidationResult<CryoplantStructure> validate(Level level, BlockPos controller) {
        List<String> errors = new ArrayList<>();
        CryoplantStructure structure = locate(level, controller, errors);
        if (structure != null) {
            check(level, structure, errors);
            // The required-parts check runs only on a clean grid, because check may return early
            // and leave port and compressor counts incomplete.
            if (errors.isEmpty()) requireParts(structure, errors);
        }
        return errors.isEmpty() && structure != null
            ? MultiblockValidationResult.valid(structure, List.of())
            : MultiblockValidationResult.invalid(errors, List.of());
    }

    /**
     * The column starts on the side opposite the controller's horizontal
     * facing and is measured up and down from there.
     */
    private static CryoplantStructure locate(Level level, BlockPos controller, List<String> errors) {
        BlockState state = level.getBlockState(controller);
        if (!state.is(CryoRegistry.CRYOPLANT_CONTROLLER.get())) {
            errors.add(KEY + "no_controller");
            return null;
        }

        // The controller sits in the outer ring, and the middle column is the block on the side
        // opposite its facing; for example, a controller facing north has the column to its south.
        Direction in = state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
        BlockPos column = controller.relative(in);
        if (!isPart(level, column)) {
            errors.add(KEY + "no_casing");
            return null;
        }

        int below = 0;
        while (below <= CryoplantStructure.MAX_HEIGHT && isPart(level, column.below(below + 1))) below++;
        int above = 0;
        while (above <= CryoplantStructure.MAX_HEIGHT && isPart(level, column.above(above + 1))) above++;

        // For example, 2 parts below and 1 above give height 4 and a bottomCenter two blocks down.
        int height = below + above + 1;
        if (height < CryoplantStructure.MIN_HEIGHT || height > CryoplantStructure.MAX_HEIGHT) {
            // The arguments are the minimum, maximum and measured height, for example
            // "height|3|5|7".
            errors.add(KEY + "height|" + CryoplantStructure.MIN_HEIGHT + "|"
                + CryoplantStructure.MAX_HEIGHT + "|" + height);
            return null;
        }

        return new CryoplantStructure(column.below(below), controller, height);
    }

    private static void check(Level level, CryoplantStructure structure, List<String> errors) {
        for (int y = 0; y < structure.height; y++) {
            // The top and bottom slices are caps; only the middle cell of the slices between them
            // is the cold box.
            boolean cap = y == 0 || y == structure.height - 1;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = structure.bottomCenter.offset(dx, y, dz);
                    String error = checkCell(level, structure, pos, !cap && dx == 0 && dz == 0);
                    if (error != null) {
                        errors.add(error + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ());
                        // Stops at four errors, leaving the remaining cells unchecked.
                        if (errors.size() >= MAX_ERRORS) return;
                    }
                }
            }
        }
    }

    private static String checkCell(Level level, CryoplantStructure structure,
                                    BlockPos pos, boolean coldBox) {
        BlockState state = level.getBlockState(pos);

        // Casing is valid in every cell.
        if (state.is(CryoRegistry.CRYOPLANT_CASING.get())) return null;
        if (coldBox) return KEY + "cold_box";

        if (state.is(CryoRegistry.CRYOPLANT_PORT.get())) {
            // Ports are recorded as a side effect, so the structure is built while it is checked.
            structure.addPort(pos, state.getValue(CryoplantPortBlock.MODE));
            return null;
        }

        if (state.is(CryoRegistry.CRYOPLANT_COMPRESSOR.get())) {
            // A compressor must face out of the bounds; for example, one on the east edge facing
            // west points into the box and is rejected.
            if (structure.contains(pos.relative(state.getValue(CryoplantCompressorBlock.FACING)))) {
                return KEY + "compressor_inward";
            }
            structure.addCompressor(pos);
            return null;
        }

        if (state.is(CryoRegistry.CRYOPLANT_CONTROLLER.get())) {
            // Any controller other than the one being validated is an error.
            return pos.equals(structure.controller) ? null : KEY + "two_controllers";
        }

        return KEY + "casing";
    }

    private static void requireParts(CryoplantStructure structure, List<String> errors) {
        if (structure.compressorPositions().isEmpty()) {
            errors.add(KEY + "no_compressor");
            return;
        }
        // A liquid-air outlet needs no further ports, matching the air mode that
        // CryoplantStructure.mode() selects.
        if (structure.ports(CryoplantPortMode.LIQUID_AIR_OUT) > 0) return;
        for (CryoplantPortMode mode : new CryoplantPortMode[] {
            CryoplantPortMode.HELIUM_IN, CryoplantPortMode.LIQUID_HELIUM_OUT}) {
            if (structure.ports(mode) == 0) {
                // Only the first missing helium port is reported; its argument is a translation
                // key, which describe translates.
                errors.add(KEY + "missing_port|" + mode.translationKey());
                return;
            }
        }
    }

    private static boolean isPart(Level level, BlockPos pos) {
        // Used only to measure the middle column, where any of the four part blocks counts.
        BlockState state = level.getBlockState(pos);
        return state.is(CryoRegistry.CRYOPLANT_CASING.get())
            || state.is(CryoRegistry.CRYOPLANT_PORT.get())
            || state.is(CryoRegistry.CRYOPLANT_COMPRESSOR.get())
            || state.is(CryoRegistry.CRYOPLANT_CONTROLLER.get());
    }

    /**
     * Turns a pipe-separated error string into a translated component.
     * Arguments that are themselves translation keys are translated too.
     */
    public static Component describe(String error) {
        // The pipe is escaped because split takes a regular expression; a string not starting with
        // KEY is shown as plain text.
        String[] parts = error.split("\\|");
        if (!parts[0].startsWith(KEY)) return Component.literal(error);
        Object[] args = new Object[parts.length - 1];
        for (int i = 1; i < parts.length; i++) {
            // For example, "…error.cold_box|10|65|-3" becomes the cold_box key with the string
            // arguments 10, 65 and -3, while arguments in the mod's namespace are translated.
            args[i - 1] = parts[i].startsWith("create_nuclearindustry.")
                ? Component.translatable(parts[i]) : parts[i];
        }
        return Component.translatable(parts[0], args);
    }
}
