/*
 * Validates and measures a reactor multiblock around its controller block. validate runs fixed
 * steps: it finds the floor straight below the controller, derives the width from how far the
 * floor runs each way, classifies every interior column, then walks the shell faces. After that it
 * checks the required parts, reads an optional pressurizer on the lid, and computes moderation and
 * reflection. Each step fills one shared ReactorStructure and adds to the error and warning lists.
 * The order matters because channelAt, used by the shell scan and the pressurizer scan, reads the
 * control channels found by the interior pass. Any error makes the result invalid; warnings alone
 * do not.
 */
package org.solbenex.create_nuclearindustry.reactor.multiblock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.reactor.pwr.PressurizerStack;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualsRegistry;

/**
 * Checks a fission reactor around its controller: a hollow box of casing with the controller
 * centred in its lid, a casing floor, and an interior of vertical, homogeneous columns (fuel
 * channels of uranium rods, heat exchangers, graphite moderator, beryllium reflector, empty
 * columns) plus control rod channels. A control channel is a column holding control rods, or an
 * empty column under an opening in the lid. The walls may hold ports, sensors and viewports; an
 * optional pressurizer stands on the lid.
 *
 * <p>Errors and warnings are encoded translation messages (see {@link MultiblockText}).
 */
public final class ReactorStructureValidator {

    /**
     * Prefix of every message key; keys that take numbers or positions are encoded through
     * MultiblockText.message.
     */
    public static final String KEY = "create_nuclearindustry.reactor.validation.";
    /**
     * Width counts the whole box, casing included, and is always odd because the controller sits
     * at its centre.
     */
    public static final int MIN_WIDTH = 3;
    public static final int MAX_WIDTH = 9;
    /**
     * Height counts the floor and the lid.
     */
    public static final int MIN_HEIGHT = 4;
    public static final int MAX_HEIGHT = 12;
    /** Casing errors listed before the rest is summed up as "more". */
    private static final int MAX_CASING_ERRORS = 3;

    private ReactorStructureValidator() {
    }

    /** A formed reactor's layout. Column positions sit on the lowest interior layer. */
    public static final class ReactorStructure {
        public final BlockPos controllerPos;
        public final int width;
        public final int bottomY;
        public final int topY;
        public final int minX;
        public final int minZ;
        /**
         * Column lists hold one position per column, at y = bottomY + 1.
         */
        public final List<BlockPos> fuelColumns = new ArrayList<>();
        public final List<BlockPos> exchangerColumns = new ArrayList<>();
        public final List<BlockPos> controlChannels = new ArrayList<>();
        public final Set<BlockPos> moderatorColumns = new LinkedHashSet<>();
        public final Set<BlockPos> reflectorColumns = new LinkedHashSet<>();
        public final List<BlockPos> fluidPorts = new ArrayList<>();
        public final List<BlockPos> fuelPorts = new ArrayList<>();
        public final List<BlockPos> redstonePorts = new ArrayList<>();
        public final List<BlockPos> sensors = new ArrayList<>();
        /**
         * The port counts are split by the fluid port's MODE: INPUT ports count as coolant inputs
         * and all others as steam outputs.
         */
        public int coolantInputPorts;
        public int steamOutputPorts;
        public int uraniumRodCount;
        /**
         * Counts the full inner height per control channel, not the rod blocks actually found in
         * it.
         */
        public int controlRodCount;
        /** Share of the fuel columns' sides faced by graphite: 1.0 when each has two. */
        public double moderation;
        /** Share of the eight columns of the inner ring that reflect. */
        public double reflection;
        @Nullable
        public PressurizerStack pressurizer;

        ReactorStructure(BlockPos controllerPos, int width, int bottomY, int topY) {
            this.controllerPos = controllerPos;
            this.width = width;
            this.bottomY = bottomY;
            this.topY = topY;
            // The controller is the centre, so the box starts width / 2 blocks before it; for
            // example, width 5 at x 10 gives minX 8 and maxX 12.
            this.minX = controllerPos.getX() - width / 2;
            this.minZ = controllerPos.getZ() - width / 2;
        }

        public int maxX() {
            return minX + width - 1;
        }

        public int maxZ() {
            return minZ + width - 1;
        }

        public int height() {
            return topY - bottomY + 1;
        }

        /** Layers between the floor and the lid. */
        public int innerHeight() {
            // For example, a box from y 60 to y 65 has height 6 and 4 inner layers.
            return topY - bottomY - 1;
        }

        public BoundingBox bounds() {
            return new BoundingBox(minX, bottomY, minZ, maxX(), topY, maxZ());
        }

        public String dimensions() {
            return width + "x" + height() + "x" + width;
        }

        public boolean containsRedstonePort(BlockPos pos) {
            return redstonePorts.contains(pos);
        }

        public boolean containsSensor(BlockPos pos) {
            return sensors.contains(pos);
        }

        /** Whether the position is on the box's outer faces. */
        public boolean isShell(BlockPos pos) {
            int x = pos.getX(), y = pos.getY(), z = pos.getZ();
            // Positions outside the box are rejected first, so a position is shell only if it is
            // inside the box and on one of its six faces.
            if (x < minX || x > maxX() || z < minZ || z > maxZ() || y < bottomY || y > topY) return false;
            return x == minX || x == maxX() || z == minZ || z == maxZ() || y == bottomY || y == topY;
        }

        /** The control channel whose column (interior cells and lid) holds the position, if any. */
        @Nullable
        public BlockPos channelAt(BlockPos pos) {
            // Only interior layers and the lid match; the floor layer and everything above the lid
            // return null.
            if (pos.getY() <= bottomY || pos.getY() > topY) return null;
            for (BlockPos channel : controlChannels) {
                if (channel.getX() == pos.getX() && channel.getZ() == pos.getZ()) return channel;
            }
            return null;
        }

        /** Every position of the box and the pressurizer, for change snapshots. */
        public List<BlockPos> allPositions() {
            List<BlockPos> positions = new ArrayList<>();
            // The positions from betweenClosed are mutable and reused between steps, so each one
            // is copied with immutable before it is stored.
            for (BlockPos pos : BlockPos.betweenClosed(minX, bottomY, minZ, maxX(), topY, maxZ())) {
                positions.add(pos.immutable());
            }
            if (pressurizer != null) positions.addAll(pressurizer.blocks());
            return positions;
        }
    }

    /** What an interior cell holds. */
    private enum Cell {
        AIR, FUEL, EXCHANGER, ROD, GRAPHITE, REFLECTOR, OTHER
    }

    public static MultiblockValidationResult<ReactorStructure> validate(Level level, BlockPos controller) {
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        if (level == null) {
            return MultiblockValidationResult.invalid(List.of(KEY + "no_level"), List.of());
        }
        if (!level.getBlockState(controller).is(AllNuclearBlocks.REACTOR_CONTROLLER.get())) {
            return MultiblockValidationResult.invalid(List.of(KEY + "no_controller"), List.of());
        }

        // The floor: the first shell block straight below the controller, looked for one past the
        // tallest reactor so that one too tall is told its height.
        int bottomY = Integer.MIN_VALUE;
        // Checks from one block below the controller down to MAX_HEIGHT blocks below it. A floor
        // found at distance d gives height d + 1, so a floor just one block too deep still yields
        // a height error rather than no_floor.
        for (int dy = 2; dy <= MAX_HEIGHT + 1; dy++) {
            BlockPos below = controller.below(dy - 1);
            if (isShell(level.getBlockState(below))) {
                bottomY = below.getY();
                break;
            }
        }
        if (bottomY == Integer.MIN_VALUE) {
            return MultiblockValidationResult.invalid(List.of(KEY + "no_floor"), List.of());
        }
        int topY = controller.getY();
        int height = topY - bottomY + 1;
        // A floor right under the controller gives height 2, which fails here together with every
        // other height outside 4 to 12.
        if (height < MIN_HEIGHT || height > MAX_HEIGHT) {
            return MultiblockValidationResult.invalid(
                List.of(MultiblockText.message(KEY + "height", MIN_HEIGHT, MAX_HEIGHT, height)), List.of());
        }

        // The floor's reach from the centre in each direction sets the width.
        BlockPos floorCentre = new BlockPos(controller.getX(), bottomY, controller.getZ());
        int east = reach(level, floorCentre, 1, 0);
        int west = reach(level, floorCentre, -1, 0);
        int south = reach(level, floorCentre, 0, 1);
        int north = reach(level, floorCentre, 0, -1);
        // All four reaches must be equal; a floor shifted off the controller's column fails here.
        if (east != west || south != north || east != south) {
            return MultiblockValidationResult.invalid(List.of(KEY + "controller_centre"), List.of());
        }
        // For example, a reach of 2 each way gives width 5.
        int width = 2 * east + 1;
        if (width < MIN_WIDTH || width > MAX_WIDTH) {
            return MultiblockValidationResult.invalid(
                List.of(MultiblockText.message(KEY + "width", MIN_WIDTH, MAX_WIDTH, width)), List.of());
        }

        ReactorStructure structure = new ReactorStructure(controller.immutable(), width, bottomY, topY);
        // The interior pass must run first: checkShell and readPressurizer call channelAt, which
        // reads the controlChannels it fills.
        checkInterior(level, structure, errors, warnings);
        checkShell(level, structure, errors);

        if (structure.fuelColumns.isEmpty()) errors.add(KEY + "no_fuel");
        if (structure.exchangerColumns.isEmpty()) errors.add(KEY + "no_exchanger");
        if (structure.coolantInputPorts < 1) errors.add(KEY + "no_coolant_port");
        if (structure.steamOutputPorts < 1) errors.add(KEY + "no_steam_port");
        // A reactor without control channels still forms; this is only a warning.
        if (structure.controlChannels.isEmpty()) warnings.add(KEY + "no_control_rods");

        readPressurizer(level, structure, warnings);
        // Runs after the interior pass, because it reads the fuel, moderator and reflector
        // columns.
        measureNeutronics(structure);

        return errors.isEmpty()
            ? MultiblockValidationResult.valid(structure, warnings)
            : MultiblockValidationResult.invalid(errors, warnings);
    }

    /** How many floor blocks continue from the centre in one direction, up to the wall. */
    private static int reach(Level level, BlockPos centre, int dx, int dz) {
        int steps = 0;
        BlockPos.MutableBlockPos cursor = centre.mutable();
        // The loop can take MAX_WIDTH / 2 + 1 = 5 steps, so a floor wider than 9 returns a reach
        // of 5 and then fails the width check as width 11.
        while (steps <= MAX_WIDTH / 2) {
            cursor.move(dx, 0, dz);
            BlockState state = level.getBlockState(cursor);
            // Viewports belong in the walls: one cannot mark out the floor.
            if (!isShell(state) || state.is(ReactorVisualsRegistry.REACTOR_VIEWPORT.get())) break;
            steps++;
            // The wall standing on it ends the floor: a reactor built against this one has its own.
            if (isShell(level.getBlockState(cursor.above()))) break;
        }
        return steps;
    }

    private static void checkInterior(Level level, ReactorStructure s, List<String> errors, List<String> warnings) {
        // Bounds are exclusive, so only interior columns are visited, never the wall columns.
        for (int x = s.minX + 1; x < s.maxX(); x++) {
            for (int z = s.minZ + 1; z < s.maxZ(); z++) {
                BlockPos column = new BlockPos(x, s.bottomY + 1, z);
                BlockPos lid = new BlockPos(x, s.topY, z);
                // Any non-shell block in the lid above a column, air or anything else, counts as
                // an opening.
                boolean lidOpen = !isShell(level.getBlockState(lid));
                Set<Cell> kinds = new HashSet<>();
                int rods = 0;
                for (int y = s.bottomY + 1; y < s.topY; y++) {
                    Cell cell = cell(level.getBlockState(new BlockPos(x, y, z)));
                    kinds.add(cell);
                    if (cell == Cell.ROD) rods++;
                }
                String where = column.toShortString();
                // One block of a kind the reactor does not accept rejects the whole column,
                // whatever else it holds.
                if (kinds.contains(Cell.OTHER)) {
                    errors.add(MultiblockText.message(KEY + "invalid_interior", where));
                    continue;
                }
                // A column with rods, or one under an open lid, must contain nothing but rods and
                // air. Otherwise it is reported as blocked when it has rods and as converted when
                // it has none.
                if (rods > 0 || lidOpen) {
                    // A control channel: rods with air, or an empty column under an open lid.
                    Set<Cell> rest = new HashSet<>(kinds);
                    rest.remove(Cell.ROD);
                    rest.remove(Cell.AIR);
                    if (rest.isEmpty()) {
                        s.controlChannels.add(column);
                        s.controlRodCount += s.innerHeight();
                    } else if (rods > 0) {
                        errors.add(MultiblockText.message(KEY + "channel_blocked", where));
                    } else {
                        errors.add(MultiblockText.message(KEY + "channel_converted", where));
                    }
                    continue;
                }
                // At this point the column has no rods and a closed lid, so it must hold a single
                // kind of block.
                if (kinds.size() > 1) {
                    errors.add(MultiblockText.message(KEY + "mixed_column", where));
                    continue;
                }
                // An all-air column with a closed lid matches no case and is recorded nowhere, so
                // it stays an empty column.
                switch (kinds.iterator().next()) {
                    case FUEL -> {
                        s.fuelColumns.add(column);
                        // Each fuel column adds its whole inner height to the uranium rod count.
                        s.uraniumRodCount += s.innerHeight();
                    }
                    case EXCHANGER -> s.exchangerColumns.add(column);
                    case GRAPHITE -> s.moderatorColumns.add(column);
                    case REFLECTOR -> s.reflectorColumns.add(column);
                }
            }
        }
    }

    private static void checkShell(Level level, ReactorStructure s, List<String> errors) {
        int casingErrors = 0;
        for (BlockPos pos : BlockPos.betweenClosed(s.minX, s.bottomY, s.minZ, s.maxX(), s.topY, s.maxZ())) {
            // Interior cells and the controller itself are skipped; every other face block is
            // checked.
            if (!s.isShell(pos) || pos.equals(s.controllerPos)) continue;
            BlockState state = level.getBlockState(pos);
            // Lid openings over control channels are part of the channel.
            if (pos.getY() == s.topY && !isShell(state) && s.channelAt(pos) != null) continue;
            BlockPos immutable = pos.immutable();
            if (state.is(AllNuclearBlocks.REACTOR_FLUID_PORT.get())) {
                s.fluidPorts.add(immutable);
                if (state.getValue(ReactorFluidPortBlock.MODE) == ReactorFluidPortMode.INPUT) s.coolantInputPorts++;
                else s.steamOutputPorts++;
            } else if (state.is(AllNuclearBlocks.REACTOR_FUEL_PORT.get())) {
                s.fuelPorts.add(immutable);
            } else if (state.is(AllNuclearBlocks.REACTOR_REDSTONE_PORT.get())) {
                s.redstonePorts.add(immutable);
            } else if (state.is(AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR.get())) {
                s.sensors.add(immutable);
            } else if (!isShell(state) || state.is(AllNuclearBlocks.REACTOR_CONTROLLER.get())) {
                // The first three faults are listed with their positions, the fourth adds a single
                // "more" message, and later ones are counted without a message.
                if (casingErrors < MAX_CASING_ERRORS) {
                    errors.add(MultiblockText.message(KEY + "casing_missing", immutable.toShortString()));
                } else if (casingErrors == MAX_CASING_ERRORS) {
                    errors.add(KEY + "more_casing");
                }
                casingErrors++;
            }
        }
    }

    /** The pressurizer: a column standing on the lid, the first one found; others are ignored. */
    private static void readPressurizer(Level level, ReactorStructure s, List<String> warnings) {
        // Scans the whole footprint one layer above the lid, walls included, in x-then-z order,
        // which decides which pressurizer is found first.
        for (int x = s.minX; x <= s.maxX(); x++) {
            for (int z = s.minZ; z <= s.maxZ(); z++) {
                BlockPos base = new BlockPos(x, s.topY + 1, z);
                if (!PressurizerStack.isSegment(level.getBlockState(base))) continue;
                // Not over the controller or a control rod channel.
                if (base.below().equals(s.controllerPos) || s.channelAt(base.below()) != null) continue;
                // Any later base that qualifies only produces a warning and is not read.
                if (s.pressurizer != null) {
                    warnings.add(MultiblockText.message(KEY + "extra_pressurizer", base.toShortString()));
                    continue;
                }
                // PressurizerStack.read may add warnings of its own to the same list.
                s.pressurizer = PressurizerStack.read(level, base, warnings);
            }
        }
    }

    /** Moderation from graphite beside the fuel, reflection from the reflectors lining the shell. */
    private static void measureNeutronics(ReactorStructure s) {
        // With no fuel columns, moderation keeps its default of 0.
        if (!s.fuelColumns.isEmpty()) s.moderation = moderation(s);
        // The ring of interior columns that touch the shell.
        int ring = 0;
        int reflecting = 0;
        for (int x = s.minX + 1; x < s.maxX(); x++) {
            for (int z = s.minZ + 1; z < s.maxZ(); z++) {
                // Only the interior columns next to a wall are kept. For width 5 this is the 8
                // columns around the centre, and for width 3 the single interior column.
                if (x != s.minX + 1 && x != s.maxX() - 1 && z != s.minZ + 1 && z != s.maxZ() - 1) continue;
                ring++;
                if (s.reflectorColumns.contains(new BlockPos(x, s.bottomY + 1, z))) reflecting++;
            }
        }
        // For example, 6 reflectors among 8 ring columns give 0.75.
        s.reflection = ring == 0 ? 0.0 : reflecting / (double) ring;
    }

    /**
     * The graphite share of the fuel: each fuel column counts its graphite sides against two (one
     * side moderates it half), averaged over the fuel columns.
     */
    private static double moderation(ReactorStructure s) {
        double shares = 0.0;
        for (BlockPos fuel : s.fuelColumns) {
            int graphite = 0;
            for (BlockPos side : new BlockPos[] {fuel.north(), fuel.south(), fuel.east(), fuel.west()}) {
                if (s.moderatorColumns.contains(side)) graphite++;
            }
            // One graphite side gives 0.5, and two or more give 1.0; for example, fuel columns
            // with 1 and 3 graphite sides average (0.5 + 1.0) / 2 = 0.75.
            shares += Math.min(1.0, graphite / 2.0);
        }
        return shares / s.fuelColumns.size();
    }

    /**
     * Classifies a single block; anything that is not air or one of the five reactor interior
     * blocks is OTHER.
     */
    private static Cell cell(BlockState state) {
        if (state.isAir()) return Cell.AIR;
        Block block = state.getBlock();
        if (block == AllNuclearBlocks.URANIUM_ROD.get()) return Cell.FUEL;
        if (block == AllNuclearBlocks.HEAT_EXCHANGER.get()) return Cell.EXCHANGER;
        if (block == AllNuclearBlocks.CONTROL_ROD.get()) return Cell.ROD;
        if (block == AllNuclearBlocks.GRAPHITE_MODERATOR.get()) return Cell.GRAPHITE;
        if (block == AllNuclearBlocks.BERYLLIUM_REFLECTOR.get()) return Cell.REFLECTOR;
        return Cell.OTHER;
    }

    /** Blocks that may stand in the box's faces. */
    public static boolean isShell(BlockState state) {
        // Irradiation channels and viewports also pass here, so they may stand anywhere in the
        // faces; the floor reach alone excludes viewports.
        return state.is(AllNuclearBlocks.REACTOR_CASING.get())
            || state.is(AllNuclearBlocks.REACTOR_CONTROLLER.get())
            || state.is(AllNuclearBlocks.REACTOR_FLUID_PORT.get())
            || state.is(AllNuclearBlocks.REACTOR_FUEL_PORT.get())
            || state.is(AllNuclearBlocks.REACTOR_REDSTONE_PORT.get())
            || state.is(AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR.get())
            || state.is(ReactorVisualsRegistry.REACTOR_VIEWPORT.get())
            || state.is(org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry.IRRADIATION_CHANNEL.get());
    }
}
