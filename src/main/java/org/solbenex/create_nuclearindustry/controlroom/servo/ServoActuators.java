package org.solbenex.create_nuclearindustry.controlroom.servo;

import com.mojang.logging.LogUtils;
import com.simibubi.create.content.contraptions.elevator.ElevatorPulleyBlockEntity;
import com.simibubi.create.content.contraptions.piston.LinearActuatorBlockEntity;
import com.simibubi.create.content.contraptions.piston.MechanicalPistonBlock;
import com.simibubi.create.content.contraptions.piston.MechanicalPistonBlockEntity;
import com.simibubi.create.content.contraptions.piston.PistonExtensionPoleBlock;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Reflective bridge into Create's shaft network (RotationPropagator and the piston/actuator code),
 * so only actuators actually connected to the servo are found. If Create's internals have changed
 * shape, the servo simply finds no actuators instead of crashing.
 */
public final class ServoActuators {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Safety cap on the propagation walk. */
    public static final int MAX_BLOCKS = 256;

    /**
     * Resolved once at class load; a null here makes find return no drive rather than throwing
     * later.
     */
    private static final Method MODIFIER = method(RotationPropagator.class,
            "getRotationSpeedModifier", KineticBlockEntity.class, KineticBlockEntity.class);
    private static final Method NEIGHBOURS = method(RotationPropagator.class,
            "getPotentialNeighbourLocations", KineticBlockEntity.class);
    /**
     * A null RANGE only affects range, which then reports 0 for anything but idle pistons.
     */
    private static final Method RANGE = method(LinearActuatorBlockEntity.class, "getExtensionRange");
    private static final Method PASSIVE = method(LinearActuatorBlockEntity.class, "isPassive");

    /**
     * @param ratio the signed speed multiplier from the servo to the first actuator found;
     *              0 with no actuators means no drive exists at all.
     */
    public record Drive(List<LinearActuatorBlockEntity> actuators, float ratio) {

        /**
         * Empty list with ratio 0, so callers can test either the actuator list or the ratio.
         */
        public static final Drive NONE = new Drive(List.of(), 0F);

        @Nullable
        public LinearActuatorBlockEntity primary() {
            // The primary actuator is the first found in breadth-first order, so the one closest
            // to the servo in the network.
            return actuators.isEmpty() ? null : actuators.get(0);
        }
    }

    private ServoActuators() {}

    /** Walks the shaft network leaving {@code output} and collects every push-capable actuator. */
    public static Drive find(ServoGearboxBlockEntity servo, Direction output) {
        Level level = servo.getLevel();
        // NEIGHBOURS is checked here because neighbours does not guard against null itself.
        if (level == null || MODIFIER == null || NEIGHBOURS == null) {
            return Drive.NONE;
        }
        BlockPos first = servo.getBlockPos().relative(output);
        if (!level.isLoaded(first) || !(level.getBlockEntity(first) instanceof KineticBlockEntity firstShaft)) {
            return Drive.NONE;
        }
        // A zero ratio means the adjacent block is not coupled to the servo's output side at all.
        float firstRatio = servo.ratioThroughOutput(firstShaft);
        if (firstRatio == 0F) {
            return Drive.NONE;
        }

        // The servo's own position is marked visited so the walk can never loop back through it.
        Set<BlockPos> visited = new HashSet<>();
        visited.add(servo.getBlockPos());
        visited.add(first);
        ArrayDeque<Node> queue = new ArrayDeque<>();
        queue.add(new Node(firstShaft, firstRatio));

        List<LinearActuatorBlockEntity> found = new ArrayList<>();
        float primaryRatio = 0F;
        // The cap counts visited positions, not queued ones, so a network larger than MAX_BLOCKS
        // is cut off partway and the result depends on walk order.
        while (!queue.isEmpty() && visited.size() <= MAX_BLOCKS) {
            Node node = queue.poll();
            if (isActuator(node.be)) {
                if (found.isEmpty()) {
                    // Only the first actuator's ratio is kept; later actuators may turn at a
                    // different signed speed.
                    primaryRatio = node.ratio;
                }
                found.add((LinearActuatorBlockEntity) node.be);
            }
            for (BlockPos next : neighbours(node.be)) {
                if (!visited.add(next) || !level.isLoaded(next)
                        || !(level.getBlockEntity(next) instanceof KineticBlockEntity nextShaft)) {
                    continue;
                }
                // Ratios multiply along the path, for example 2 then -0.5 gives -1 at the second
                // hop.
                float nextRatio = modifier(node.be, nextShaft);
                if (nextRatio == 0F) {
                    // Not actually coupled: don't wander off into it.
                    visited.remove(next);
                    // Removing it lets the same block be reached later from a neighbour that is
                    // coupled to it.
                    continue;
                }
                queue.add(new Node(nextShaft, node.ratio * nextRatio));
            }
        }
        return found.isEmpty() ? Drive.NONE : new Drive(List.copyOf(found), primaryRatio);
    }

    /** The signed CREATE modifier between two kinetic blocks, or 0 when they aren't coupled. */
    public static float modifier(KineticBlockEntity from, KineticBlockEntity to) {
        if (MODIFIER == null) {
            return 0;
        }
        try {
            // Invoked with a null receiver, so the target must be static; a non-float result or
            // any failure reads as uncoupled.
            return (float) MODIFIER.invoke(null, from, to);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return 0;
        }
    }

    public static boolean isActuator(KineticBlockEntity entity) {
        return entity instanceof LinearActuatorBlockEntity actuator
                && !(entity instanceof ElevatorPulleyBlockEntity)   // elevator pulleys are excluded
                && !passive(actuator);
    }

    private static boolean passive(LinearActuatorBlockEntity actuator) {
        if (PASSIVE == null) {
            return false;
        }
        try {
            return (boolean) PASSIVE.invoke(actuator);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return false;
        }
    }

    /**
     * Travel bound of an actuator, never negative. Idle pistons are measured from their poles in
     * the world, everything else is asked for its extension range.
     */
    public static int range(LinearActuatorBlockEntity actuator) {
        // A running piston's world poles are moving, so only an idle one is measured from blocks.
        if (actuator instanceof MechanicalPistonBlockEntity && !actuator.running && actuator.getLevel() != null) {
            return pistonPoles(actuator.getLevel(), actuator.getBlockPos(), actuator.getBlockState());
        }
        if (RANGE == null) {
            return 0;
        }
        try {
            // Negative ranges are clamped to 0, and any reflective failure also yields 0.
            return Math.max(0, (int) RANGE.invoke(actuator));
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return 0;
        }
    }

    /**
     * Pole count of a straight piston axis: extension rods out of the head plus retraction poles
     * behind the base, clamped to Create's own pole cap.
     */
    public static int pistonPoles(Level level, BlockPos pos, BlockState piston) {
        if (!MechanicalPistonBlock.isPiston(piston) || !piston.hasProperty(BlockStateProperties.FACING)) {
            return 0;
        }
        Direction facing = piston.getValue(BlockStateProperties.FACING);
        int max = MechanicalPistonBlock.maxAllowedPistonPoles();
        int extension = 0;
        if (piston.getValue(MechanicalPistonBlock.STATE) == MechanicalPistonBlock.PistonState.EXTENDED) {
            BlockPos cursor = pos.relative(facing);
            // The loop may count one past max; the final min brings it back to the cap.
            while (extension <= max) {
                BlockState state = level.getBlockState(cursor);
                boolean head = MechanicalPistonBlock.isPistonHead(state)
                        && state.getValue(BlockStateProperties.FACING) == facing;
                // The head counts as one unit of extension and ends the forward scan.
                if (head || PistonExtensionPoleBlock.PlacementHelper.get().matchesAxis(state, facing.getAxis())) {
                    extension++;
                    if (head) {
                        break;              // head found: end of the rod
                    }
                    cursor = cursor.relative(facing);
                    continue;
                }
                break;                      // neither pole nor head: rod ends here
            }
        }
        BlockPos cursor = pos.relative(facing.getOpposite());
        // Retraction poles behind the base are counted even when the piston is not extended.
        while (extension <= max
                && PistonExtensionPoleBlock.PlacementHelper.get().matchesAxis(level.getBlockState(cursor), facing.getAxis())) {
            extension++;
            cursor = cursor.relative(facing.getOpposite());
        }
        return Math.min(extension, max);
    }

    /**
     * Which signed input makes this actuator extend. For pistons it follows the facing's axis
     * direction, flipped on Z, and negated. Non-piston actuators are treated as extending with a
     * positive input.
     */
    public static int extensionSign(LinearActuatorBlockEntity actuator) {
        if (actuator instanceof MechanicalPistonBlockEntity
                && actuator.getBlockState().hasProperty(BlockStateProperties.FACING)) {
            Direction facing = actuator.getBlockState().getValue(BlockStateProperties.FACING);
            // Example: NORTH has axis step -1 and is on Z, so flip -1 gives -((-1)*(-1)) = -1;
            // EAST gives -(1*1) = -1.
            int axisSign = facing.getAxisDirection().getStep();
            int zFlip = facing.getAxis() == Direction.Axis.Z ? -1 : 1;
            return -(axisSign * zFlip);
        }
        return 1;
    }

    @SuppressWarnings("unchecked")
    private static List<BlockPos> neighbours(KineticBlockEntity entity) {
        try {
            return (List<BlockPos>) NEIGHBOURS.invoke(null, entity);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return List.of();
        }
    }

    @Nullable
    private static Method method(Class<?> owner, String name, Class<?>... parameters) {
        try {
            Method method = owner.getDeclaredMethod(name, parameters);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException | RuntimeException ex) {
            // Logged once per missing method at class load; the lookup failure is not rethrown.
            LOGGER.warn("Servo gearbox: no {}.{} in this version of Create; servos will find no actuators ({})",
                    owner.getSimpleName(), name, ex.toString());
            return null;
        }
    }

    private record Node(KineticBlockEntity be, float ratio) {}
}
