/*
 * Checks whether the blocks ahead of a controller form a working accelerator and, if so, builds an
 * AcceleratorStructure from them. It reads the controller's horizontal facing, requires an ion
 * source directly in front, then walks the injector line from the cell beyond the source. When
 * that line ends in an injection point, RingValidator is asked for the ring and its extraction
 * line. One visited set is passed through both walks. The attachment maps of every part are merged
 * into the structure, and missing support machines only add warnings.
 */
package org.solbenex.create_nuclearindustry.accelerator.multiblock;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;

/** Validates the injector → ring → target/dump layout described in {@link AcceleratorStructure}. */
public final class AcceleratorValidator {

    public static final String PREFIX = "create_nuclearindustry.accelerator.";
    public static final String NOT_FORMED = PREFIX + "error.not_formed";

    private AcceleratorValidator() {
    }

    public static MultiblockValidationResult<AcceleratorStructure> validate(Level level, BlockPos controller) {
        BlockState controllerState = level.getBlockState(controller);
        if (!controllerState.hasProperty(HorizontalDirectionalBlock.FACING)) {
            // Without a horizontal facing there is no beam direction to walk, so validation stops
            // before reading any other block.
            return invalid(NOT_FORMED);
        }
        Direction facing = controllerState.getValue(HorizontalDirectionalBlock.FACING);

        BlockPos source = controller.relative(facing);
        BlockState sourceState = level.getBlockState(source);
        if (!(sourceState.getBlock() instanceof BeamElementBlock element)
            || element.beamRole(sourceState) != BeamElementRole.ION_SOURCE) {
            return invalid(MultiblockText.message(PREFIX + "error.no_source"));
        }

        // A source whose facing lies on the beam axis is rejected.
        if (sourceState.hasProperty(BlockStateProperties.FACING)
            && sourceState.getValue(BlockStateProperties.FACING).getAxis() == facing.getAxis()) {
            return invalid(MultiblockText.message(PREFIX + "error.source_shaft"));
        }

        // One visited set across the whole machine: no branches in the beam, no meeting lines.
        LongOpenHashSet visited = new LongOpenHashSet();
        // Marking the controller and source up front makes a line that curls back into either of
        // them fail as "loop" in the walker.
        visited.add(controller.asLong());
        visited.add(source.asLong());

        // The walk starts one cell past the source, so the source is never among the injector
        // cells; AcceleratorStructure.cells() adds it back with its leading 1.
        BlockPos pipeStart = source.relative(facing);
        BeamlineWalker.Result injector = BeamlineWalker.walk(level, pipeStart, facing,
            AcceleratorConfig.maxLineLength, visited);
        if (!injector.ok()) {
            return invalid(injector.error());
        }
        BeamlinePath line = injector.path();

        // Machines flanking the source block count as part of the machine.
        Map<AttachmentRole, Set<BlockPos>> aroundSource = new EnumMap<>(AttachmentRole.class);
        // collectAround uses the beam facing as both entry and exit, so only the forward cell and
        // the controller side are skipped; the other four neighbours of the source are checked.
        BeamlineWalker.collectAround(level, source, facing, aroundSource);
        Map<AttachmentRole, List<BlockPos>> sourceMachines = new EnumMap<>(AttachmentRole.class);
        // The sets are copied into lists so this map has the same shape as the line maps that
        // merge() combines.
        aroundSource.forEach((role, set) -> sourceMachines.put(role, List.copyOf(set)));

        RingSection ring = null;
        BeamlinePath extraction = null;
        List<Map<AttachmentRole, List<BlockPos>>> machineMaps = new ArrayList<>();
        machineMaps.add(line.attachments());
        machineMaps.add(sourceMachines);

        // Only an injection terminal leads on to a ring; a target or dump terminal gives a linear
        // machine with ring and extraction left null.
        if (line.terminalRole() == BeamElementRole.INJECTION) {
            RingValidator.Result found = RingValidator.find(level, line.terminal(), line.exit(), visited);
            if (!found.ok()) {
                return invalid(found.error());
            }
            ring = found.ring();
            extraction = found.extraction();
            machineMaps.add(ring.attachments());
            machineMaps.add(extraction.attachments());
            // An extraction line that ends in another injection point is rejected, so a machine
            // holds at most one ring.
            if (extraction.terminalRole() == BeamElementRole.INJECTION) {
                return invalid(MultiblockText.message(PREFIX + "error.extraction_into_ring"));
            }
        }

        AcceleratorStructure structure = new AcceleratorStructure(
            controller, facing, source, line, ring, extraction, AcceleratorStructure.merge(machineMaps));
        return MultiblockValidationResult.valid(structure, warnings(structure));
    }

    /**
     * Non-fatal configuration hints: the machine forms, but is missing supporting machines.
     */
    private static List<String> warnings(AcceleratorStructure s) {
        // A LinkedHashSet drops repeated messages and keeps the order in which the checks run.
        Set<String> warnings = new LinkedHashSet<>();
        int cavities = s.copperCavities() + s.superconductingCavities()
            + (s.ring == null ? 0 : s.ring.cavities());
        // The klystron check runs only when there is at least one cavity; with zero cavities just
        // the no_cavities hint is given.
        if (cavities == 0) {
            warnings.add(MultiblockText.message(PREFIX + "warning.no_cavities"));
        } else if (s.attachments(AttachmentRole.KLYSTRON).isEmpty()) {
            warnings.add(MultiblockText.message(PREFIX + "warning.no_klystrons"));
        }
        if (s.magnets() > 0 && s.attachments(AttachmentRole.MAGNET_POWER).isEmpty()) {
            warnings.add(MultiblockText.message(PREFIX + "warning.no_magnet_supplies"));
        }
        if (s.attachments(AttachmentRole.VACUUM_PUMP).isEmpty()) {
            warnings.add(MultiblockText.message(PREFIX + "warning.no_pumps"));
        }
        // Cryo is asked for only when some superconducting cavity or dipole is present in the
        // injector, ring or extraction line.
        if (s.superconducting() > 0 && s.attachments(AttachmentRole.CRYO).isEmpty()) {
            warnings.add(MultiblockText.message(PREFIX + "warning.no_cryo"));
        }
        return new ArrayList<>(warnings);
    }

    /**
     * A failed result carries its one message and no warnings.
     */
    private static MultiblockValidationResult<AcceleratorStructure> invalid(String error) {
        return MultiblockValidationResult.invalid(List.of(error), List.of());
    }
}
