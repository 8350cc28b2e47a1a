package org.solbenex.create_nuclearindustry.controlroom.servo;

import com.simibubi.create.content.contraptions.piston.LinearActuatorBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.transmission.SplitShaftBlockEntity;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencedGearshiftBlockEntity;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencerInstructions;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomPanels;
import org.solbenex.create_nuclearindustry.controlroom.KeyedScrollOptionBehaviour;
import org.solbenex.create_nuclearindustry.panel.PanelCard;
import org.solbenex.create_nuclearindustry.panel.PanelSource;

/**
 * The Mechanical Servo: it listens to a redstone signal and drives the {@link LinearActuatorBlockEntity}
 * behind its output shaft to a matching offset within the configured stroke, reporting the position
 * on a comparator.
 *
 * <p>While idle the output is held at zero. A move plans the distance to the target and hands it to
 * Create's sequencer context, then is supervised for a wrong direction (which flips the learned
 * direction correction) or a progress stall.</p>
 */
public class ServoGearboxBlockEntity extends SplitShaftBlockEntity implements PanelSource {

    public static final int MAX_STROKE = 64;
    public static final int DEFAULT_STROKE = 8;
    /** Ticks after an output change before a new move may start. */
    static final int SWITCH_COOLDOWN = 8;
    /** Ticks without progress before a move counts as stalled. */
    static final int STALL_TICKS = 40;
    static final int STALL_COOLDOWN = 100;
    static final int SCAN_INTERVAL = 20;
    /** Blocks a move may drift further from its target than where it started before its direction is inverted. */
    static final float WRONG_WAY_SLACK = 0.3f;

    public enum Status {
        /** No motion source turning the input shaft. */
        NO_ROTATION,
        /** Rotation, but no Linear Actuator behind the output shaft. */
        NO_ACTUATOR,
        /** At the commanded target, output at zero. */
        HOLDING,
        /** Moving toward a higher target (towards extension). */
        EXTENDING,
        /** Moving toward a lower target (towards retraction). */
        RETRACTING,
        /** Drive applied but the offset stopped moving: obstacle or end of travel. */
        STALLED
    }

    public static final BehaviourType<KeyedScrollOptionBehaviour<ServoMode>> MODE = new BehaviourType<>("servo_mode");

    private KeyedScrollOptionBehaviour<ServoMode> mode;
    private ScrollValueBehaviour stroke;

    /** Output speed multiplier: -1 or 1 while moving, 0 while holding. */
    private int output;
    /** Target offset (blocks, rounded) of the move in progress, -1 if none. */
    private int movingTo = -1;
    /** Offset at the instant the active move started (baseline of the wrong-direction check). */
    private float moveStart;
    /** Offset observed last stall check. */
    private float lastOffset;
    private int stallTicks;
    private int cooldown;
    /** ±1: inverts the input→extension direction after a wrong-way detection. */
    private int directionCorrection = 1;
    /** The input speed changed mid-move: abandon the planned distance. */
    private boolean inputChanged;
    /** Set only while {@link ServoActuators#modifier} walks the output chain; the output face then
     *  reports a 1:1 ratio instead of the current output. */
    private boolean probing;

    private ServoActuators.Drive drive = ServoActuators.Drive.NONE;
    private int scanCountdown;
    private int comparator;
    private int syncCountdown;

    // state shown on the panel, re-synced to clients in this shape
    private Status status = Status.NO_ROTATION;
    private int signal;
    private int target;
    private float position;
    private int range;
    private int actuators;

    public ServoGearboxBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);

        // the mode and stroke panels sit on different side faces so they never overlap
        mode = new KeyedScrollOptionBehaviour<>(MODE, "ServoMode", ServoMode.class,
                Component.translatable("create_nuclearindustry.servo.mode"), this,
                new CenteredSideValueBoxTransform(ServoGearboxBlockEntity::modeFace));
        stroke = new ScrollValueBehaviour(Component.translatable("create_nuclearindustry.servo.stroke"), this,
                new CenteredSideValueBoxTransform(ServoGearboxBlockEntity::strokeFace))
                .between(1, MAX_STROKE);
        stroke.value = DEFAULT_STROKE;

        behaviours.add(mode);
        behaviours.add(stroke);
    }

    /** Side faces carrying the mode panel. */
    private static boolean modeFace(BlockState state, Direction direction) {
        Direction.Axis shaft = state.hasProperty(ServoGearboxBlock.AXIS) ? state.getValue(ServoGearboxBlock.AXIS) : Direction.Axis.Y;
        // For a Z shaft the mode panel is on the X faces; for any other axis it is on the Z faces.
        return direction.getAxis() == (shaft == Direction.Axis.Z ? Direction.Axis.X : Direction.Axis.Z);
    }

    /** The remaining side faces, carrying the stroke panel. */
    private static boolean strokeFace(BlockState state, Direction direction) {
        Direction.Axis shaft = state.hasProperty(ServoGearboxBlock.AXIS) ? state.getValue(ServoGearboxBlock.AXIS) : Direction.Axis.Y;
        // For a Y shaft the stroke panel sits on the X faces, which are neither the shaft axis nor
        // the mode faces.
        return direction.getAxis() != shaft && !modeFace(state, direction);
    }

    // ------------------------------------------------------------------ kinetics

    @Override
    public float getRotationSpeedModifier(Direction face) {
        // A virtual instance or an active probe reports 1:1 so the output setting does not distort
        // those calculations.
        if (isVirtual() || probing)
            return 1;
        // Only faces other than the source face carry the output multiplier; the source face
        // always passes 1.
        return hasSource() && face != getSourceFacing() ? output : 1;
    }

    /** The output shaft when it is aligned to the drive axis — the only place an actuator can sit. */
    @Nullable
    public Direction outputFace() {
        if (!hasSource())
            return null;
        Direction source = getSourceFacing();
        // An actuator is only looked for when the source sits on the block's own axis; a source
        // from any other side gives no output face.
        return source.getAxis() == getBlockState().getValue(ServoGearboxBlock.AXIS)
                ? source.getOpposite() : null;
    }

    float ratioThroughOutput(KineticBlockEntity neighbour) {
        // The probing flag is cleared in finally so an exception inside the walk cannot leave the
        // output face stuck at 1:1.
        probing = true;
        try {
            return ServoActuators.modifier(this, neighbour);
        } finally {
            probing = false;
        }
    }

    @Override
    public void onSpeedChanged(float previousSpeed) {
        super.onSpeedChanged(previousSpeed);
        // Only a change to a speed that was already nonzero, during a move, invalidates the
        // planned distance; starting from rest does not.
        if (output != 0 && previousSpeed != 0)
            inputChanged = true;
    }

    // ------------------------------------------------------------------ control

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide)
            return;
        if (cooldown > 0)
            cooldown--;
        // While Create still has to propagate a speed update, the tick skips control so it does
        // not act on stale speeds.
        if (needsSpeedUpdate())
            return;

        signal = level.getBestNeighborSignal(worldPosition);
        Direction outputFace = outputFace();
        // Without input rotation or an output face in line with the source, any move is dropped
        // and nothing is driven.
        if (getSpeed() == 0 || outputFace == null) {
            halt(false);
            show(Status.NO_ROTATION, null);
            return;
        }
        LinearActuatorBlockEntity actuator = actuator(outputFace);
        if (actuator == null) {
            halt(false);
            show(Status.NO_ACTUATOR, null);
            return;
        }

        range = ServoActuators.range(actuator);
        target = ServoPlan.target(signal, stroke.getValue(), range, mode.get().extendsWithSignal());
        position = actuator.offset;

        if (output != 0)
            follow(actuator);
        else
            plan(actuator);

        show(status, actuator);
    }

    /** The drive under the output shaft, rescanned only when due or after it is lost. */
    @Nullable
    private LinearActuatorBlockEntity actuator(Direction outputFace) {
        LinearActuatorBlockEntity primary = drive.primary();
        boolean lost = primary == null || primary.isRemoved() || primary.getLevel() != level;
        // While moving, only a lost drive forces a rescan, so the actuator in use never changes
        // mid-move; while idle the scan also repeats every SCAN_INTERVAL ticks.
        if ((output == 0 && (lost || --scanCountdown <= 0)) || (output != 0 && lost)) {
            drive = ServoActuators.find(this, outputFace);
            scanCountdown = SCAN_INTERVAL;
            actuators = drive.actuators().size();
        }
        return drive.primary();
    }

    /** A move is in progress: supervise it, abort on a wrong direction or on a progress stall. */
    private void follow(LinearActuatorBlockEntity actuator) {
        // A move ends when the input speed changed, the target was reached, or the target moved;
        // each case halts and lets plan() start over from the current position.
        boolean aborted = inputChanged || ServoPlan.arrived(position, movingTo) || target != movingTo;
        inputChanged = false;
        if (aborted) {
            halt(false);
            // otherwise a later tick plans a move towards the latest target
            if (!ServoPlan.arrived(position, target))
                return;
            status = Status.HOLDING;
            return;
        }

        // direction the actuator is actually moving, against the planned one
        int wanted = Integer.signum(movingTo - Math.round(moveStart));
        int turning = (int) Math.signum(actuator.getSpeed()) * ServoActuators.extensionSign(actuator);
        // A nonzero actuator speed whose extension sign disagrees with the plan, or drift past the
        // start by more than WRONG_WAY_SLACK, both count as moving the wrong way.
        if ((turning != 0 && turning != wanted) || ServoPlan.movingAway(moveStart, position, movingTo, WRONG_WAY_SLACK)) {
            // input-direction→extension is inverted for this chain: flip it
            directionCorrection = -directionCorrection;
            halt(false);
            return;
        }

        // progress stall detection
        if (Math.abs(position - lastOffset) > 0.0001f) {
            lastOffset = position;
            stallTicks = 0;
            return;
        }
        // After more than STALL_TICKS ticks without progress the halt sets the longer
        // STALL_COOLDOWN, so a blocked actuator is not retried every few ticks.
        if (++stallTicks > STALL_TICKS) {
            halt(true);
            status = Status.STALLED;
        }
    }

    /** Idle: launch a new move towards the target once the cooldown has passed and the actuator is at rest. */
    private void plan(LinearActuatorBlockEntity actuator) {
        int steps = ServoPlan.stepsTo(position, target);
        if (steps == 0) {
            status = Status.HOLDING;
            return;
        }
        // A STALLED status is kept until a move actually starts, so the panel still shows the
        // stall during the cooldown.
        if (status != Status.STALLED)
            status = steps > 0 ? Status.EXTENDING : Status.RETRACTING;
        // No move starts while a cooldown runs or while the actuator is still turning from an
        // earlier command.
        if (cooldown > 0 || (actuator.running && actuator.getSpeed() != 0))
            return;
        float ratio = drive.ratio();
        float speed = getSpeed();
        if (ratio == 0 || speed == 0)
            return;

        // The output sign combines the wanted direction, the actuator's extension sign, the
        // learned correction, and the signs of input speed and chain ratio.
        int towards = Integer.signum(steps) * ServoActuators.extensionSign(actuator) * directionCorrection;
        int newOutput = towards * (int) Math.signum(speed) * (int) Math.signum(ratio);
        // Example: input speed 32 with a chain ratio of -0.5 gives an actuator speed of 16.
        float actuatorSpeed = Math.abs(speed * ratio);

        // let the sequencer context run exactly the planned distance
        sequenceContext = new SequencedGearshiftBlockEntity.SequenceContext(
                SequencerInstructions.TURN_DISTANCE, Math.abs(steps) / actuatorSpeed);
        movingTo = target;
        moveStart = position;
        lastOffset = position;
        stallTicks = 0;
        status = steps > 0 ? Status.EXTENDING : Status.RETRACTING;
        setOutput(newOutput);
    }

    /** Stop driving the output; {@code stalled} spaces out the retry after a stall. */
    private void halt(boolean stalled) {
        movingTo = -1;
        stallTicks = 0;
        if (output != 0) {
            sequenceContext = null;
            setOutput(0);
        }
        if (stalled)
            cooldown = STALL_COOLDOWN;
    }

    /** Commits a new output value: a heavy kinetic rebuild plus a block-state sync, so it is rate limited. */
    private void setOutput(int newOutput) {
        // Unchanged values and a missing level are ignored, so the costly kinetic detach and
        // resync only happen on a real change.
        if (newOutput == output || level == null)
            return;
        output = newOutput;
        // The kinetic network is detached and flagged for a speed update so the new multiplier
        // reaches the whole output chain.
        detachKinetics();
        updateSpeed = true;
        // Every output change sets at least SWITCH_COOLDOWN, which limits how often the output can
        // flip.
        cooldown = Math.max(cooldown, SWITCH_COOLDOWN);
        ServoGearboxBlock.Motion motion = output == 0 ? ServoGearboxBlock.Motion.IDLE
                : movingTo > Math.round(moveStart) ? ServoGearboxBlock.Motion.EXTENDING
                : ServoGearboxBlock.Motion.RETRACTING;
        BlockState state = getBlockState();
        if (state.hasProperty(ServoGearboxBlock.MOTION) && state.getValue(ServoGearboxBlock.MOTION) != motion)
            level.setBlock(worldPosition, state.setValue(ServoGearboxBlock.MOTION, motion), Block.UPDATE_CLIENTS);
        sendData();
    }

    // ------------------------------------------------------------------ reporting

    /**
     * Publishes state for the comparator, the renderer and the panel. Comparator and data syncs fire
     * only on change (plus a slow heartbeat while moving, for the animation).
     */
    private void show(Status newStatus, @Nullable LinearActuatorBlockEntity actuator) {
        boolean changed = newStatus != status;
        status = newStatus;
        if (actuator == null) {
            // Losing the actuator counts as a change only if earlier readings were nonzero, so
            // repeated idle ticks do not trigger a sync.
            changed |= range != 0 || actuators != 0;
            range = target = actuators = 0;
            position = 0;
            drive = ServoActuators.Drive.NONE;
        }

        int newComparator = actuator == null ? 0
                : ServoPlan.comparator(position, stroke.getValue(), range, mode.get().extendsWithSignal());
        if (newComparator != comparator) {
            comparator = newComparator;
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            changed = true;
        }

        // The countdown spaces out syncs: every 4 ticks while moving, every tick while idle.
        if (--syncCountdown > 0)
            return;
        if (changed || output != 0 || shownChanged()) {
            syncCountdown = output != 0 ? 4 : 1;
            rememberShown();
            sendData();
        }
    }

    private int sentSignal = -1, sentTarget = -1, sentPosition = -1, sentRange = -1, sentActuators = -1;
    private Status sentStatus;

    /** The panel/renderer show a rounded position, so only re-send when that differs from last time. */
    private boolean shownChanged() {
        // Position is compared in sixteenths of a block, so sub-sixteenth motion does not trigger
        // a resend.
        return sentStatus != status
                || sentSignal != signal
                || sentTarget != target
                || sentPosition != Math.round(position * 16)
                || sentRange != range
                || sentActuators != actuators;
    }

    private void rememberShown() {
        sentStatus = status;
        sentSignal = signal;
        sentTarget = target;
        sentPosition = Math.round(position * 16);
        sentRange = range;
        sentActuators = actuators;
    }

    // ------------------------------------------------------------------ accessors

    public int comparatorSignal() {
        return comparator;
    }

    public int output() {
        return output;
    }

    public Status status() {
        return status;
    }

    public int signal() {
        return signal;
    }

    public int target() {
        return target;
    }

    public float position() {
        return position;
    }

    public int range() {
        return range;
    }

    public int actuators() {
        return actuators;
    }

    public int stroke() {
        return stroke.getValue();
    }

    public ServoMode mode() {
        return mode.get();
    }

    /** Applies a configuration from the panel, using Create's own scroll behaviours. */
    public void configure(int newStroke, ServoMode newMode) {
        // Values from the panel are clamped to the same 1 to MAX_STROKE range as the scroll
        // behaviour.
        stroke.setValue(Mth.clamp(newStroke, 1, MAX_STROKE));
        // The mode is stored by ordinal, so reordering ServoMode constants changes what saved
        // values mean.
        mode.setValue(newMode.ordinal());
    }

    @Override
    public PanelCard panelCard(Vec3 hit, boolean detailed) {
        return ControlRoomPanels.servo(this);
    }

    // ------------------------------------------------------------------ persistence

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("Output", output);
        tag.putInt("MovingTo", movingTo);
        tag.putFloat("MoveStart", moveStart);
        tag.putInt("Correction", directionCorrection);
        tag.putInt("Cooldown", cooldown);
        tag.putString("Status", status.name());
        tag.putInt("Signal", signal);
        tag.putInt("Target", target);
        tag.putFloat("Position", position);
        tag.putInt("Range", range);
        tag.putInt("Actuators", actuators);
        tag.putInt("Comparator", comparator);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Stored values are clamped so a damaged tag cannot set an output other than -1, 0 or 1,
        // or a comparator outside 0 to 15.
        output = Mth.clamp(tag.getInt("Output"), -1, 1);
        movingTo = tag.contains("MovingTo") ? tag.getInt("MovingTo") : -1;
        moveStart = tag.getFloat("MoveStart");
        // The stall baseline is not saved, so it restarts from the move start after loading.
        lastOffset = moveStart;
        directionCorrection = tag.getInt("Correction") < 0 ? -1 : 1;
        cooldown = Math.max(0, tag.getInt("Cooldown"));
        // An unknown status name falls back to NO_ROTATION instead of failing the load.
        try {
            status = Status.valueOf(tag.getString("Status"));
        } catch (IllegalArgumentException ignored) {
            status = Status.NO_ROTATION;
        }
        signal = tag.getInt("Signal");
        target = tag.getInt("Target");
        position = tag.getFloat("Position");
        range = tag.getInt("Range");
        actuators = tag.getInt("Actuators");
        comparator = Mth.clamp(tag.getInt("Comparator"), 0, 15);
    }
}
