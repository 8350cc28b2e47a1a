package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.api.AcceleratorSupply;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.BeamDumpBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.IonSourceBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.TargetStationBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.RingGeometry;

/**
 * Builds the accelerator test lines so each test states only what it proves.
 *
 * <p>The linac runs south from the controller: the ion source next to it, then the line cells,
 * then the beam dump.
 */
public final class AcceleratorTestBuilder {

    private AcceleratorTestBuilder() {
    }

    /**
     * The line runs south from here: the source at z=2, cells from z=3 to z=17, and the dump at
     * z=18.
     */
    public static final BlockPos CONTROLLER = new BlockPos(5, 2, 1);
    public static final BlockPos SOURCE = CONTROLLER.south();

    /** First cell of the fifteen block line between the source and the dump, and the dump itself. */
    public static final BlockPos FIRST = SOURCE.south();
    public static final int LENGTH = 15;
    /**
     * The dump takes the place of cell LENGTH, one past the last line cell.
     */
    public static final BlockPos DUMP = FIRST.south(LENGTH);

    public static BlockPos cell(final int i) {
        return FIRST.south(i);
    }

    /** Supply override that the ready-made controllers run on. */
    public static final AcceleratorSupply PLENTY = new AcceleratorSupply(100.0, 1000.0, 10.0, 1, 1, 1, 1.0);

    // --- Linac geometry -----------------------------------------------------------------

    /**
     * A straight of RF cavities, interleaved with a quadrupole every fourth cell when
     * {@code focused} is true. {@code cavities} caps how many cavities are placed; the remaining
     * cells are beam pipe.
     */
    public static void linac(final GameTestHelper helper, final int cavities, final boolean focused) {
        // This runs the same layout as the overload below, on the fixed test CONTROLLER.
        linac(BlockPlacer.of(helper), CONTROLLER, cavities, focused);
    }

    public static void linac(final BlockPlacer helper, final BlockPos controller,
                             final int cavities, final boolean focused) {
        helper.set(controller, AcceleratorRegistry.CONTROLLER.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));
        helper.set(controller.south(), AcceleratorRegistry.ION_SOURCE.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.UP));
        // The quadrupole check runs first and does not count toward the cap. With focused true and
        // cavities=5, cells 0, 4, 8 and 12 are quadrupoles, cells 1, 2, 3, 5 and 6 are cavities,
        // and the rest are pipe.
        int placedCavities = 0;
        for (int i = 0; i < LENGTH; i++) {
            final Block block;
            if (focused && i % 4 == 0) {
                // Focusing cells come first, then every fourth cell.
                block = AcceleratorRegistry.QUADRUPOLE.get();
            } else if (placedCavities < cavities) {
                block = AcceleratorRegistry.RF_CAVITY.get();
                placedCavities++;
            } else {
                block = AcceleratorRegistry.BEAM_PIPE.get();
            }
            // Pillar-type parts are turned onto Z so they lie along the south-running line.
            helper.set(cell(controller, i), along(block, Direction.Axis.Z));
        }
        helper.set(dump(controller), AcceleratorRegistry.BEAM_DUMP.get().defaultBlockState());
    }

    public static BlockPos cell(final BlockPos controller, final int i) {
        // The offset of 2 skips the source, so cell 0 sits right after it. This matches FIRST when
        // controller is CONTROLLER.
        return controller.south(2 + i);
    }

    public static BlockPos dump(final BlockPos controller) {
        return cell(controller, LENGTH);
    }

    // --- Ring geometry --------------------------------------------------------------------

    public static final BlockPos RING_CENTER = new BlockPos(20, 2, 20);
    public static final int RING_RADIUS = 6;
    private static final int RING_QUAD_SPACING = 8;
    private static final int RING_CAVITIES = 2;

    /** Cells of the straight between the ring's source and the injection septum. */
    public static final int RING_LINE = 12;

    /** On the west side of the ring. */
    public static final BlockPos INJECTION = RING_CENTER.west(RING_RADIUS);
    /**
     * This ties the ring straight to the linac LENGTH. With LENGTH 15 the controller lands at x=0
     * and the source at x=1, and the twelve RING_LINE cells fill x=2 to x=13, right up to the
     * injection septum at x=14. Changing LENGTH or RING_LINE alone leaves a gap or an overlap.
     */
    public static final BlockPos RING_CONTROLLER = INJECTION.west(LENGTH - 1);
    public static final BlockPos RING_SOURCE = RING_CONTROLLER.east();
    /** On the east side of the ring, with the target right next to it. */
    public static final BlockPos EXTRACTION = RING_CENTER.east(RING_RADIUS);
    public static final BlockPos TARGET = EXTRACTION.east();

    public static final int RING_DIPOLES = 24;

    /**
     * The ring counterpart to {@link #linac}: a straight of quadrupoles and cavities from the
     * source to the injection septum, the ring cells around {@code RING_CENTER}, and an extraction
     * septum pointing the beam out to the target. Up to {@code dipoles} ring cells get dipoles, the
     * first {@code superconducting} of them superconducting ones.
     */
    public static void ring(final GameTestHelper helper, final int dipoles, final int superconducting) {
        ring(BlockPlacer.of(helper), dipoles, superconducting);
    }

    /** The same ring, placed through any {@link BlockPlacer}. */
    public static void ring(final BlockPlacer helper, final int dipoles, final int superconducting) {
        helper.set(RING_CONTROLLER, AcceleratorRegistry.CONTROLLER.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));
        helper.set(RING_SOURCE, AcceleratorRegistry.ION_SOURCE.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.UP));
        for (int i = 0; i < RING_LINE; i++) {
            final Block block;
            // A quadrupole every fourth cell of the straight, cavities in between.
            block = i % 4 == 0
                    ? AcceleratorRegistry.QUADRUPOLE.get()
                    : AcceleratorRegistry.RF_CAVITY.get();
            // East(1 + i) starts the straight right after the source. The cells lie along X
            // because this line runs east.
            helper.set(RING_SOURCE.east(1 + i), along(block, Direction.Axis.X));
        }
        helper.set(INJECTION, AcceleratorRegistry.INJECTION_SEPTUM.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));
        helper.set(EXTRACTION, AcceleratorRegistry.EXTRACTION_SEPTUM.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));
        helper.set(TARGET, AcceleratorRegistry.TARGET_STATION.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.WEST));

        // Quadrupoles take every k that is a multiple of 8. Cavities go only at k of 4 and 12,
        // since their count is capped at 2. Dipoles then fill the remaining cells in order, until
        // the dipoles count runs out.
        int placedDipoles = 0;
        int placedCavities = 0;
        final List<BlockPos> cells = ringCells();
        for (int k = 0; k < cells.size(); k++) {
            final Block block;
            // Quadrupoles at a fixed spacing, a few cavities midway between them, then dipoles,
            // and beam pipe for whatever is left.
            if (k % RING_QUAD_SPACING == 0) {
                block = AcceleratorRegistry.QUADRUPOLE.get();
            } else if (k % RING_QUAD_SPACING == RING_QUAD_SPACING / 2 && placedCavities < RING_CAVITIES) {
                block = AcceleratorRegistry.RF_CAVITY.get();
                placedCavities++;
            } else if (placedDipoles < dipoles) {
                // Superconducting dipoles come first, so a superconducting count larger than the
                // dipole count simply makes every placed dipole superconducting.
                block = placedDipoles < superconducting
                        ? AcceleratorRegistry.SC_RING_DIPOLE.get()
                        : AcceleratorRegistry.RING_DIPOLE.get();
                placedDipoles++;
            } else {
                block = AcceleratorRegistry.BEAM_PIPE.get();
            }
            // Every ring part is set on the X axis, whatever side of the circle its cell is on.
            helper.set(cells.get(k), along(block, Direction.Axis.X));
        }
    }

    /** The cells of y=2 on the ring's circle, in a stable order, leaving out the two septa. */
    public static List<BlockPos> ringCells() {
        final var geometry = RingGeometry.of(RING_RADIUS);
        final List<BlockPos> cells = new ArrayList<>(geometry.cellCount());
        for (int i = 0; i < geometry.cellCount(); i++) {
            final BlockPos pos = RING_CENTER.offset(geometry.dx(i), 0, geometry.dz(i));
            // The septa are placed separately by ring(), so their positions are left out here;
            // otherwise they would be overwritten by ring parts.
            if (!pos.equals(INJECTION) && !pos.equals(EXTRACTION)) {
                cells.add(pos);
            }
        }
        return cells;
    }

    @Nullable
    public static AcceleratorControllerBlockEntity ringController(final GameTestHelper helper) {
        return entity(helper, RING_CONTROLLER, AcceleratorControllerBlockEntity.class);
    }

    @Nullable
    public static TargetStationBlockEntity target(final GameTestHelper helper) {
        return entity(helper, TARGET, TargetStationBlockEntity.class);
    }

    /**
     * A controller formed on a built ring, its source filled with hydrogen, its supply set to
     * {@link #PLENTY} and its vacuum primed. Null if the controller is missing.
     */
    @Nullable
    public static AcceleratorControllerBlockEntity ringReady(final GameTestHelper helper,
                                                             final int dipoles, final int superconducting) {
        ring(helper, dipoles, superconducting);

        // A missing source is skipped silently, and a test on the result then finds the unfilled
        // source itself.
        final var source = entity(helper, RING_SOURCE, IonSourceBlockEntity.class);
        if (source != null) {
            // 4000 millibuckets of hydrogen fills the source before the controller forms.
            source.fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 4000));
        }

        final var controller = ringController(helper);
        if (controller == null) {
            return null;
        }
        // Formation runs before the supply override and vacuum priming, so those act on the formed
        // controller.
        controller.attemptFormation(null);
        controller.setSupplyOverride(AcceleratorTestBuilder.PLENTY);
        controller.primeVacuum();
        return controller;
    }

    /** Rotates a pillar block onto the given axis, leaving blocks without an axis untouched. */
    public static BlockState along(final Block block, final Direction.Axis axis) {
        final BlockState state = block.defaultBlockState();
        // Blocks without a pillar axis come back as their default state, so this is safe to call
        // for every line part.
        return state.hasProperty(RotatedPillarBlock.AXIS) ? state.setValue(RotatedPillarBlock.AXIS, axis) : state;
    }

    /** Places a klystron, a magnet power supply and a vacuum pump beside the line. */
    public static void machines(final GameTestHelper helper) {
        // The machines go beside the fixed CONTROLLER line.
        machines(BlockPlacer.of(helper), CONTROLLER);
    }

    /** Places a klystron, a magnet power supply and a vacuum pump east of the line's second to fourth cells. */
    public static void machines(final BlockPlacer helper, final BlockPos controller) {
        // The machines sit east of cells 1 to 3, off the line itself, so they never replace a line
        // cell.
        helper.set(cell(controller, 1).east(), AcceleratorRegistry.KLYSTRON.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.EAST));
        helper.set(cell(controller, 2).east(), AcceleratorRegistry.MAGNET_POWER_SUPPLY.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.EAST));
        helper.set(cell(controller, 3).east(), AcceleratorRegistry.VACUUM_PUMP.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.EAST));
    }

    /** Fills the source tank with hydrogen. */
    public static void fillGas(final GameTestHelper helper, final int millibuckets) {
        // This fills only the linac source at SOURCE, never the ring's source. A missing source is
        // skipped.
        final var source = entity(helper, SOURCE, IonSourceBlockEntity.class);
        if (source != null) {
            source.fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), millibuckets));
        }
    }

    @Nullable
    public static AcceleratorControllerBlockEntity controller(final GameTestHelper helper) {
        return entity(helper, CONTROLLER, AcceleratorControllerBlockEntity.class);
    }

    @Nullable
    public static BeamDumpBlockEntity dump(final GameTestHelper helper) {
        return entity(helper, DUMP, BeamDumpBlockEntity.class);
    }

    /**
     * A focused linac with its source filled, formed, supplied with {@link #PLENTY}, its vacuum
     * primed and a start requested. Null if the controller is missing.
     */
    @Nullable
    public static AcceleratorControllerBlockEntity startReady(final GameTestHelper helper, final int cavities) {
        linac(helper, cavities, true);

        final var source = entity(helper, SOURCE, IonSourceBlockEntity.class);
        if (source != null) {
            source.fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 4000));
        }

        // The controller lookup comes after filling, so the tank is filled even when this returns
        // null.
        final var controller = controller(helper);
        if (controller == null) {
            return null;
        }
        controller.attemptFormation(null);
        controller.setSupplyOverride(PLENTY);
        controller.primeVacuum();
        // Start is requested last, after formation, supply and vacuum are all in place.
        controller.requestStart();
        return controller;
    }

    @Nullable
    public static <T> T entity(final GameTestHelper helper, final BlockPos pos, final Class<T> type) {
        // Test-relative positions are converted to absolute ones before the level lookup.
        final BlockEntity blockEntity = helper.getLevel().getBlockEntity(helper.absolutePos(pos));
        // This returns null both when there is no block entity and when it is of another type.
        return type.isInstance(blockEntity) ? type.cast(blockEntity) : null;
    }
}
