package org.solbenex.create_nuclearindustry.controlroom.annunciator;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.controlroom.AlarmMetric;
import org.solbenex.create_nuclearindustry.controlroom.ConfigurableDevice;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Config;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomDevice;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.MonitorTheme;
import org.solbenex.create_nuclearindustry.controlroom.PanelCluster;
import org.solbenex.create_nuclearindustry.controlroom.SharedReadings;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;

/**
 * An annunciator panel: six alarm windows, each watching a metric of a linked target. Adjacent
 * panels of the same block form a rectangular board; its origin panel holds the shared horn,
 * silence, lamp test and first-out, and drives the redstone outputs of every member.
 */
public class AnnunciatorPanelBlockEntity extends SmartBlockEntity implements ControlRoomDevice, ConfigurableDevice {

    public static final int WINDOWS = 6;

    /** Largest board, in panels across and up, that a cluster may form. */
    public static final int MAX_WIDTH = 16;
    public static final int MAX_HEIGHT = 8;

    /** Ticks between horn checks; alarms sound every interval, warnings every other one. */
    private static final int HORN_INTERVAL = 20;

    /** Three seconds of lit panel per test press; held presses latch until released. */
    public static final int LAMP_TEST_TICKS = 60;

    public static final class Window {

        @Nullable
        private GlobalPos target;
        private TargetKind kind = TargetKind.NONE;
        private AlarmMetric metric = AlarmMetric.TEMPERATURE;
        private int setting = 35;
        private String label = "";
        /** Reset to the metric's default whenever linking switches the metric. */
        private AnnunciatorSeverity severity = AlarmMetric.TEMPERATURE.defaultSeverity();

        @Nullable public GlobalPos target() { return target; }
        public TargetKind kind() { return kind; }
        public AlarmMetric metric() { return metric; }
        public int setting() { return setting; }
        public String label() { return label; }
        public AnnunciatorSeverity severity() { return severity; }

        CompoundTag write() {
            CompoundTag tag = new CompoundTag();
            ControlRoomDevice.writeTarget(tag, target);
            tag.putString("Kind", kind.name());
            tag.putString("Metric", metric.name());
            tag.putInt("Setting", setting);
            tag.putString("Label", label);
            tag.putString("Severity", severity.name());
            return tag;
        }

        void read(CompoundTag tag) {
            target = ControlRoomDevice.readTarget(tag);
            kind = TargetKind.byName(tag.getString("Kind"));
            metric = metricByName(tag.getString("Metric"), AlarmMetric.TEMPERATURE);
            setting = Mth.clamp(tag.getInt("Setting"), 0, 100);
            label = ControlModule.sanitizeLabel(tag.getString("Label"));
            severity = AnnunciatorSeverity.byName(tag.getString("Severity"), metric.defaultSeverity());
        }
    }

    private final Window[] windows = new Window[WINDOWS];
    private final AnnunciatorLogic logic = new AnnunciatorLogic(WINDOWS);
    private String nameplate = "";
    private MonitorTheme theme = MonitorTheme.STANDARD;

    /** This panel's redstone input levels, by button ordinal. */
    private final boolean[] inputs = new boolean[AnnunciatorBoardLayout.Button.values().length];

    private boolean outputOn; // on while any window on the board is unacknowledged
    private int comparator;   // 0..15: twice the active windows, plus one while any is unacknowledged

    /** Bottom-left panel of the board; null when this panel is the origin. */
    @Nullable
    private BlockPos origin;
    private int width = 1;
    private int height = 1;
    private boolean clusterDirty = true;
    private int clusterCheckCounter;

    /** The global first-out alert: which panel, which window of it. Null panel = no first-out. */
    @Nullable
    private BlockPos firstOutPanel;
    private int firstOutWindow = -1;

    /** The board's mute flag — one silence mutes the whole board; a new alert un-mutes. */
    private boolean silenced;

    /** Lamp test ticks remaining, decremented by the leader so a board has one lamp test. */
    private int lampTest;

    /** Ticks toward the next horn check; only the leader's counter runs. */
    private int hornCounter;
    /** Horn checks with a warning waiting since the last alert horn; the warning sounds on every second one. */
    private int warningChecks;

    /** The tick of the leader's last alert horn and its severity, so panels alerting together sound it once. */
    private long alertHornTick = -1;
    private AnnunciatorSeverity alertHornSeverity;

    /** The tick of the leader's last ringback, so panels clearing together ring it once. */
    private long ringbackTick = -1;

    /** Board-wide input levels last seen, for edge detection. */
    private final boolean[] boardInputs = new boolean[AnnunciatorBoardLayout.Button.values().length];

    public AnnunciatorPanelBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        for (int i = 0; i < WINDOWS; i++) windows[i] = new Window();
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        // A dirty flag re-claims the cluster at once; otherwise only the origin re-checks, every
        // 100 ticks, so members never scan the wall on their own.
        if (clusterDirty || (isOrigin() && ++clusterCheckCounter >= CLUSTER_FALLBACK_INTERVAL)) updateCluster();
        // Sampling is keyed to the first linked target so panels watching the same target read on
        // a shared schedule; a panel with no target still passes through here.
        if (SharedReadings.due(level, getBlockPos(), firstTarget(), ControlRoom2Config.annunciatorInterval)) {
            check(true);
        }
        if (isOrigin()) boardTick(); // only the origin runs the board's lamp test and horn
    }

    private void boardTick() {
        // The sync fires only on the tick the test runs out, so clients stop drawing the lit panel
        // exactly once. A held wire sets Integer.MAX_VALUE, which never reaches zero while held.
        if (lampTest > 0 && --lampTest == 0) sync();
        if (++hornCounter >= HORN_INTERVAL) {
            hornCounter = 0;
            AnnunciatorSeverity waiting = unacknowledgedSeverity();
            if (waiting == null) {
                // Clearing the mute here means a silence pressed during one episode never carries
                // over to the next alert. Clients draw the silence button pressed while muted, so
                // the re-arm is sent.
                if (silenced) { silenced = false; sync(); } // the board cleared: re-arm so the next event sounds
            } else if (!silenced && (waiting == AnnunciatorSeverity.ALARM || ++warningChecks % 2 == 0)) {
                horn(waiting);
            }
        }
    }

    /** The first linked window's target, used to schedule shared readings. */
    @Nullable
    private GlobalPos firstTarget() {
        for (Window w : windows) if (w != null && w.target != null) return w.target;
        return null;
    }

    /** Samples every linked target directly, without shared readings. */
    public void check() { check(false); }

    /** Ticks between the origin's periodic cluster re-checks. */
    private static final int CLUSTER_FALLBACK_INTERVAL = 100;

    /**
     * @param shareSamples use shared readings instead of sampling each target directly.
     */
    public void check(boolean shareSamples) {
        if (level == null || level.isClientSide) {
            return;
        }
        Map<GlobalPos, MonitorReading> samples = new HashMap<>();
        boolean[] tripped = new boolean[WINDOWS];
        boolean[] latching = new boolean[WINDOWS];
        for (int i = 0; i < WINDOWS; i++) {
            Window w = windows[i];
            latching[i] = w.severity.latching();
            if (w.target == null) {
                continue;
            }
            // Windows sharing a target reuse one sample per check, so six windows on one reactor
            // sample it once.
            MonitorReading reading = samples.computeIfAbsent(w.target, g -> shareSamples
                    ? SharedReadings.sample(level, getBlockPos(), g)
                    : MonitorReading.sample(LinkedTarget.resolve(level, getBlockPos(), g)));
            tripped[i] = w.metric.tripped(reading, w.setting);
        }
        // Bit 1 means a window state changed, bit 2 a new alert, bit 4 a ringback; several can be
        // set in one update.
        int flags = logic.update(tripped, latching);
        // A follow-mode window cannot hold the board's first-out either.
        board().ifPresent(b -> {
            if (getBlockPos().equals(b.firstOutPanel) && !latching[b.firstOutWindow]) b.clearFirstOut();
        });
        if ((flags & AnnunciatorLogic.NEW_ALERT) != 0) {
            // A new alert: report it and the worst tripped severity to the board's origin.
            int first = logic.lastNewAlert();
            AnnunciatorSeverity worst = null;
            for (int i = 0; i < WINDOWS; i++) {
                if (logic.state(i) == AnnunciatorLogic.State.ALERT && tripped[i]) {
                    worst = AnnunciatorSeverity.worst(worst, windows[i].severity);
                }
            }
            // Copied into an effectively final local so the lambda below can capture it; null (no
            // tripped alert window found) is sounded as a warning by boardAlert.
            final AnnunciatorSeverity sound = worst;
            // When the origin is unloaded the alert is not reported, so no horn, first-out or
            // un-mute happens for it.
            board().ifPresent(b -> b.boardAlert(getBlockPos(), first, sound));
        }
        if ((flags & AnnunciatorLogic.RINGBACK) != 0) board().orElse(this).ringback();
        if ((flags & AnnunciatorLogic.CHANGED) != 0) changed();
    }

    /** A window of this panel alerted: stamp the first-out if the board is quiet, un-mute, horn. */
    private void boardAlert(BlockPos panel, int window, @Nullable AnnunciatorSeverity severity) {
        // Only the first alert since the last clear is kept; later alerts anywhere on the board
        // leave the first-out alone.
        if (firstOutPanel == null && window >= 0) {
            firstOutPanel = panel.immutable();
            firstOutWindow = window;
        }
        silenced = false;
        // Restarting the counter lets a full interval pass before boardTick horns again, so the
        // immediate horn below is not doubled on the next tick; a warning waits two intervals.
        hornCounter = 0;
        warningChecks = 0;
        // Panels watching one plant check on the same tick and each reports its alert: one horn for
        // them, sounded again in that tick only for a worse severity.
        AnnunciatorSeverity sounded = severity == null ? AnnunciatorSeverity.WARNING : severity;
        if (alertHornTick != level.getGameTime() || sounded.ordinal() < alertHornSeverity.ordinal()) {
            alertHornTick = level.getGameTime();
            alertHornSeverity = sounded;
            horn(sounded);
        }
        sync();
    }

    /**
     * Routes a button press to the board's origin.
     *
     * @return true when the press changed anything.
     */
    public boolean press(AnnunciatorBoardLayout.Button button) {
        // Every button acts on the origin; with the origin unloaded this panel acts as its own
        // board.
        AnnunciatorPanelBlockEntity board = board().orElse(this);
        return switch (button) {
            case ACK -> board.acknowledgeBoard();
            case RESET -> board.resetBoard();
            case SILENCE -> board.silenceBoard();
            case TEST -> board.lampTestBoard();
        };
    }

    /** Presses acknowledge on the board. */
    public boolean acknowledge() {
        return press(AnnunciatorBoardLayout.Button.ACK);
    }

    /** Presses reset on the board. */
    public boolean reset() {
        return press(AnnunciatorBoardLayout.Button.RESET);
    }

    private boolean acknowledgeBoard() {
        // Slot 0 records that any panel acknowledged, slot 1 that a window went to ringback;
        // arrays let the lambda write them.
        boolean[] acted = {false, false};
        forEachPanel(p -> {
            // An alerting window whose condition cleared goes to ringback on this acknowledge; one
            // already in ringback rang when it cleared.
            for (int i = 0; i < WINDOWS; i++) {
                if (p.logic.state(i) == AnnunciatorLogic.State.ALERT && !p.logic.tripped(i)) acted[1] = true;
            }
            if (p.logic.acknowledge()) {
                acted[0] = true;
                p.changed();
            }
        });
        // One ringback sound for the whole board, however many panels entered ringback.
        if (acted[1]) ringback();
        if (acted[0]) { silenced = false; sync(); }
        return acted[0];
    }

    /** Resets every panel; the first-out clears once its window is back to normal or gone. */
    private boolean resetBoard() {
        boolean[] acted = {false};
        forEachPanel(p -> {
            if (p.logic.reset()) {
                acted[0] = true;
                p.changed();
            }
        });
        // The first-out is kept while its window is still latched or tripped; it clears when that
        // window is NORMAL or its panel is no longer a panel. firstOutWindow is clamped so a bad
        // index cannot fail the state lookup.
        if (acted[0] && firstOutPanel != null
                && (!(level.getBlockEntity(firstOutPanel) instanceof AnnunciatorPanelBlockEntity panel)
                || panel.logic.state(Mth.clamp(firstOutWindow, 0, WINDOWS - 1)) == AnnunciatorLogic.State.NORMAL)) {
            clearFirstOut();
        }
        return acted[0];
    }

    private boolean silenceBoard() {
        // Silencing a board with nothing unacknowledged is refused, so the mute cannot be armed
        // ahead of the next alert.
        if (silenced || unacknowledgedSeverity() == null) return false;
        silenced = true;
        sync();
        return true;
    }

    private boolean lampTestBoard() {
        // A press replaces any remaining time, including a held-wire MAX_VALUE, with a fresh 60
        // ticks.
        lampTest = LAMP_TEST_TICKS; // every member reads lampTest() off the leader
        sync();
        return true;
    }

    private void clearFirstOut() {
        firstOutPanel = null;
        firstOutWindow = -1;
        sync();
    }

    /** The most severe unacknowledged window state anywhere on the board, or null when clean. */
    @Nullable
    private AnnunciatorSeverity unacknowledgedSeverity() {
        AnnunciatorSeverity[] worst = {null};
        forEachPanel(p -> {
            for (int i = 0; i < WINDOWS; i++) {
                if (p.logic.state(i) == AnnunciatorLogic.State.ALERT) {
                    worst[0] = AnnunciatorSeverity.worst(worst[0], p.windows[i].severity);
                }
            }
        });
        return worst[0];
    }

    private void horn(AnnunciatorSeverity severity) {
        SoundEvent sound = severity == AnnunciatorSeverity.ALARM ? AllNuclearSounds.ANNUNCIATOR_ALARM.get()
                : AllNuclearSounds.ANNUNCIATOR_WARNING.get();
        level.playSound(null, getBlockPos(), sound, SoundSource.BLOCKS, 1.2F, 1.0F);
    }

    private void ringback() {
        // Panels watching one plant clear on the same tick: the board rings back once for them.
        if (level != null && ringbackTick != level.getGameTime()) {
            ringbackTick = level.getGameTime();
            level.playSound(null, getBlockPos(), AllNuclearSounds.ANNUNCIATOR_RINGBACK.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
        }
    }

    /** A window changed: sync this panel and refresh the board's outputs. */
    private void changed() {
        setChanged();
        notifyUpdate();
        AnnunciatorPanelBlockEntity board = board().orElse(this);
        board.refreshOutputs();
    }

    /**
     * Recomputes the shared output across the whole board and pushes it to every member.
     * Stable levels change nothing, so it can run from every logic event.
     */
    private void refreshOutputs() {
        int[] active = {0};
        boolean[] waiting = {false};
        forEachPanel(p -> {
            active[0] += p.logic.active();
            waiting[0] |= p.logic.unacknowledged();
        });
        // Example: three active windows with one unacknowledged give 3 * 2 + 1 = 7; eight active
        // windows cap at 15.
        int signal = Math.min(15, active[0] * 2 + (waiting[0] ? 1 : 0));
        // Every member, not just the origin, gets the same output, so any panel of the wall can be
        // wired to.
        forEachPanel(p -> p.setOutputs(waiting[0], signal));
    }

    /** This panel's faces: output level + neighbour updates on the adjacent block when it moves. */
    private void setOutputs(boolean on, int signal) {
        if (level == null) return;
        // Neighbour updates run only on a change, which is what lets refreshOutputs run on every
        // logic event.
        if (on != outputOn) {
            outputOn = on;
            setChanged();
            level.updateNeighborsAt(getBlockPos(), getBlockState().getBlock());
            // The block behind the panel is updated too, so strong power through the back face
            // reaches its neighbours.
            level.updateNeighborsAt(getBlockPos().relative(facing().getOpposite()), getBlockState().getBlock());
        }
        if (signal != comparator) {
            comparator = signal;
            setChanged();
            level.updateNeighbourForOutputSignal(getBlockPos(), getBlockState().getBlock());
        }
    }

    public boolean outputOn() { return outputOn; }

    public int comparatorSignal() { return comparator; }

    /**
     * Reads the button inputs: left side acknowledge, right side reset, top silence, bottom lamp
     * test. Neighbouring annunciator panels are not sensed. The board's origin then fires any new
     * edges across the whole board.
     */
    public void redstoneChanged() {
        if (level == null || level.isClientSide) return;
        Direction left = facing().getClockWise();
        Direction right = facing().getCounterClockWise();
        inputs[AnnunciatorBoardLayout.Button.ACK.ordinal()] = powered(left);
        inputs[AnnunciatorBoardLayout.Button.RESET.ordinal()] = powered(right);
        inputs[AnnunciatorBoardLayout.Button.SILENCE.ordinal()] = powered(Direction.UP);
        inputs[AnnunciatorBoardLayout.Button.TEST.ordinal()] = powered(Direction.DOWN);
        board().orElse(this).boardInputsChanged();
    }

    private boolean powered(Direction side) {
        BlockPos from = getBlockPos().relative(side);
        // A side touching another annunciator panel never counts as an input, so adjacent members
        // cannot press each other's buttons.
        return !(level.getBlockState(from).getBlock() instanceof AnnunciatorPanelBlock)
                && level.getSignal(from, side) > 0;
    }

    /** Board only: OR every member's inputs and fire edges once — test is a level, not an edge. */
    private void boardInputsChanged() {
        boolean[] now = new boolean[inputs.length];
        forEachPanel(p -> {
            // Inputs are ORed across members: one powered side anywhere on the board holds that
            // button for the whole board.
            for (int i = 0; i < now.length; i++) now[i] |= p.inputs[i];
        });
        for (AnnunciatorBoardLayout.Button button : AnnunciatorBoardLayout.Button.values()) {
            int i = button.ordinal();
            boolean rising = now[i] && !boardInputs[i];
            boardInputs[i] = now[i];
            if (button == AnnunciatorBoardLayout.Button.TEST) {
                // Held wire = held test on every member; release re-arms the 3 s linger.
                if (now[i] != (lampTest > 0) || rising) {
                    // Held: the test never times out. Released: at most 60 ticks remain, so the
                    // lamps linger three seconds after release.
                    lampTest = now[i] ? Integer.MAX_VALUE : Math.min(lampTest, LAMP_TEST_TICKS);
                    sync();
                }
            } else if (rising) {
                press(button);
            }
        }
    }

    // ── Boards and clusters ────────────────────────────────────────────────────────────────────────

    /** True on a lone panel and on the single designated origin of an adopted board. */
    public boolean isOrigin() {
        // A lone panel has origin null; an adopted origin also stores null, see applyCluster.
        return origin == null || origin.equals(getBlockPos());
    }

    /** This panel's board origin — or empty when the origin is not loaded. */
    public Optional<AnnunciatorPanelBlockEntity> board() {
        if (isOrigin()) return Optional.of(this);
        return level != null && level.getBlockEntity(origin) instanceof AnnunciatorPanelBlockEntity o
                ? Optional.of(o) : Optional.empty();
    }

    public int boardWidth() { return width; }

    public int boardHeight() { return height; }

    /** The board's rightward axis from this panel's facing — the face the panels tile along. */
    public Direction right() {
        return facing().getCounterClockWise();
    }

    /** A face block changed: re-claim the cluster on the next tick. */
    public void requestClusterUpdate() {
        clusterDirty = true;
    }

    /** The board's panel positions, row by row from the bottom, left to right. */
    public List<BlockPos> boardPanels() {
        BlockPos start = origin == null ? getBlockPos() : origin;
        List<BlockPos> out = new ArrayList<>(width * height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Row 0 is the bottom row, so index = row * width + col, counted from the origin.
                out.add(start.relative(right(), col).above(row));
            }
        }
        return out;
    }

    /** Runs the action on each loaded member; this panel is always included. */
    private void forEachPanel(Consumer<AnnunciatorPanelBlockEntity> action) {
        if (level == null) {
            action.accept(this);
            return;
        }
        for (BlockPos p : boardPanels()) {
            if (p.equals(getBlockPos())) {
                action.accept(this);
            } else if (level.isLoaded(p) && level.getBlockEntity(p) instanceof AnnunciatorPanelBlockEntity a) {
                action.accept(a);
            }
        }
    }

    /** The loaded member panels, including this one. */
    public List<AnnunciatorPanelBlockEntity> boardMembers() {
        List<AnnunciatorPanelBlockEntity> out = new ArrayList<>();
        board().orElse(this).forEachPanel(out::add);
        return out;
    }

    /** The member panel at a block column from the left and block row from the top. */
    @Nullable
    public AnnunciatorPanelBlockEntity panelAt(int blockX, int blockY) {
        if (level == null || blockX < 0 || blockY < 0 || blockX >= width || blockY >= height) return null;
        BlockPos start = origin == null ? getBlockPos() : origin;
        // blockY counts rows from the top while the board grows upward from the origin, hence
        // height - 1 - blockY.
        BlockPos p = start.relative(right(), blockX).above(height - 1 - blockY);
        return p.equals(getBlockPos()) ? this
                : level.getBlockEntity(p) instanceof AnnunciatorPanelBlockEntity a ? a : null;
    }

    /** This panel's position in its board: block column from the left, block row from the top. */
    public int[] boardPosition() {
        BlockPos start = origin == null ? getBlockPos() : origin;
        int col = PanelCluster.along(getBlockPos(), right()) - PanelCluster.along(start, right());
        // Example: on a board three high, a panel one block above the origin is row 3 - 1 - 1 = 1.
        int row = height - 1 - (getBlockPos().getY() - start.getY()); // top row first
        return new int[]{col, row};
    }

    /**
     * Resolves a clicked interior pixel to the pressed button or window of the WHOLE board — the
     * pixel shifts into the full plane, so a member's bay spans the walls as one annunciator.
     */
    public AnnunciatorBoardLayout.Hit hitAt(@Nullable float[] pixel) {
        if (pixel == null) return AnnunciatorBoardLayout.Hit.NONE;
        int[] at = boardPosition();
        // Each panel is 16 pixels square; the vertical pixel is flipped so board Y runs downward
        // from the top edge.
        return new AnnunciatorBoardLayout(width, height).hit(at[0] * AnnunciatorBoardLayout.BLOCK + pixel[0], at[1] * AnnunciatorBoardLayout.BLOCK + AnnunciatorBoardLayout.BLOCK - pixel[1]);
    }

    /** Finds the cluster around this panel and assigns every member its board. */
    private void updateCluster() {
        PanelCluster cluster = PanelCluster.find(level, getBlockPos(), facing(),
                state -> state.getBlock() == getBlockState().getBlock(), MAX_WIDTH, MAX_HEIGHT);
        AnnunciatorPanelBlockEntity newOrigin = null;
        for (BlockPos p : cluster.members()) {
            AnnunciatorPanelBlockEntity a = p.equals(getBlockPos()) ? this
                    : level.getBlockEntity(p) instanceof AnnunciatorPanelBlockEntity o ? o : null;
            if (a == null) continue;
            // A non-rectangular cluster never forms a board: every found panel falls back to its
            // own 1×1 board.
            if (cluster.rectangle()) {
                a.applyCluster(cluster.origin(), cluster.width(), cluster.height());
                if (p.equals(cluster.origin())) newOrigin = a;
            } else {
                a.applyCluster(p, 1, 1); // a lone panel is its own 1×1 board
                a.adoptBoard();
            }
        }
        // The origin adopts only after every member has its new board, so theme and output refresh
        // see the whole rectangle.
        if (newOrigin != null) newOrigin.adoptBoard();
    }

    private void applyCluster(BlockPos newOrigin, int newWidth, int newHeight) {
        clusterDirty = false;
        clusterCheckCounter = 0;
        // Changed also when the origin moves with the same size, so clients redraw a board that
        // merely shifted.
        boolean changed = width != newWidth || height != newHeight
                || !newOrigin.equals(origin == null ? getBlockPos() : origin);
        width = newWidth;
        height = newHeight;
        // The origin is stored as null on itself, which is what isOrigin and board() test for.
        origin = newOrigin.equals(getBlockPos()) ? null : newOrigin.immutable();
        if (changed) {
            setChanged();
            notifyUpdate();
        }
    }

    /** Joins the board's visuals to its members and settles a first-out the new boundary orphaned. */
    private void adoptBoard() {
        // Members converge on one theme (the first non-standard found wins), so a wall reads as
        // one board whatever each panel defaulted to.
        if (theme == MonitorTheme.STANDARD) {
            forEachPanel(p -> {
                // The first non-standard theme met in board order wins; a board of all-standard
                // panels is left as is.
                if (theme == MonitorTheme.STANDARD && p.theme != MonitorTheme.STANDARD) theme = p.theme;
            });
            if (theme != MonitorTheme.STANDARD) {
                MonitorTheme adopted = theme;
                forEachPanel(p -> p.setTheme(adopted));
                // setTheme skips this panel, which already holds the theme, so it is sent here.
                sync();
            }
        }
        // A first-out on a panel left outside the board must not flash forever, nor one whose window
        // went back to normal while another panel led (it would keep the next upset from its own).
        if (firstOutPanel != null && (!boardPanels().contains(firstOutPanel)
                || level.getBlockEntity(firstOutPanel) instanceof AnnunciatorPanelBlockEntity panel
                && panel.logic.state(Mth.clamp(firstOutWindow, 0, WINDOWS - 1)) == AnnunciatorLogic.State.NORMAL)) clearFirstOut();
        // The board's inputs start as its members' stand, so a signal held on while it formed presses nothing.
        Arrays.fill(boardInputs, false);
        forEachPanel(p -> { for (int i = 0; i < boardInputs.length; i++) boardInputs[i] |= p.inputs[i]; });
        // A test a wire held while this panel led ends if no wire holds it now (one released while another led).
        if (lampTest > LAMP_TEST_TICKS && !boardInputs[AnnunciatorBoardLayout.Button.TEST.ordinal()]) { lampTest = 0; sync(); }
        refreshOutputs();
    }

    // ── Read side ──────────────────────────────────────────────────────────────────────────────────

    public AnnunciatorLogic logic() {
        return logic;
    }

    /** Window config of this panel. */
    public Window window(int i) {
        // Out-of-range indexes are clamped to the nearest window instead of failing.
        return windows[Mth.clamp(i, 0, WINDOWS - 1)];
    }

    public String nameplate() {
        return nameplate;
    }

    /** The board's theme — every member reports the leader's, keeping the wall seamless. */
    public MonitorTheme theme() {
        return board().map(b -> b.theme).orElse(theme);
    }

    public boolean isFirstOut(int index) {
        AnnunciatorPanelBlockEntity board = board().orElse(null);
        // A first-out flashes only while its window is still not NORMAL, even if the board has not
        // cleared it.
        return board != null && getBlockPos().equals(board.firstOutPanel) && board.firstOutWindow == index
                && logic.state(index) != AnnunciatorLogic.State.NORMAL;
    }

    public boolean lampTest() {
        return board().map(b -> b.lampTest > 0).orElse(false);
    }

    public boolean silenced() {
        return board().map(b -> b.silenced).orElse(false);
    }

    public Direction facing() {
        BlockState state = getBlockState();
        return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
    }

    private void setTheme(MonitorTheme next) {
        if (theme == next) return;
        theme = next;
        setChanged();
        notifyUpdate();
    }

    private void sync() {
        setChanged();
        notifyUpdate();
    }

    // ── Linking ────────────────────────────────────────────

    /**
     * Points one window, or all six when the index is negative, at a target, and switches the
     * metric to one the target's kind supports.
     */
    public void linkWindow(int index, @Nullable GlobalPos target) {
        // Targets in another dimension or not loaded are linked with kind NONE; the window keeps
        // the target anyway.
        TargetKind kind = target == null || level == null || !level.dimension().equals(target.dimension())
                || !level.isLoaded(target.pos())
                ? TargetKind.NONE : LinkedTarget.kindAt(level, target.pos());
        for (int i = 0; i < WINDOWS; i++) {
            if (index < 0 || index == i) {
                Window w = windows[i];
                w.target = target;
                w.kind = kind;
                // The metric changes only when the new kind cannot support it, and the severity
                // resets with it; unlinking keeps both.
                if (target != null && !w.metric.watches(kind)) {
                    w.metric = firstMetricFor(kind, w.metric);
                    w.severity = w.metric.defaultSeverity();
                }
            }
        }
        check();
        notifyUpdate();
    }

    private static AlarmMetric firstMetricFor(TargetKind kind, AlarmMetric fallback) {
        for (AlarmMetric m : AlarmMetric.values()) if (m.watches(kind)) return m;
        return fallback;
    }

    // ── ConfigurableDevice ─────────────────────────────────

    @Override
    public boolean configure(int screen, CompoundTag tag) {
        // Screen must name a real window, even for board-wide settings such as preset, theme or
        // nameplate.
        if (screen < 0 || screen >= WINDOWS) return false;

        if (tag.contains("Preset", Tag.TAG_STRING)) {
            AnnunciatorPreset preset = AnnunciatorPreset.byName(tag.getString("Preset"));
            // An unknown preset name rejects the whole request before anything is applied.
            if (preset == null) return false;
            applyPreset(preset, tag.getList("Labels", Tag.TAG_STRING));
            return true;
        }
        if (tag.contains("Theme", Tag.TAG_STRING)) {
            MonitorTheme chosen = MonitorTheme.byName(tag.getString("Theme"));
            AnnunciatorPanelBlockEntity board = board().orElse(this);
            // Every member, the origin among them, takes the theme through setTheme, so the leader
            // holds it and sends it even when a member is the one configured.
            board.forEachPanel(p -> p.setTheme(chosen));
        }
        if (tag.contains("Nameplate", Tag.TAG_STRING)) nameplate = ControlModule.sanitizeLabel(tag.getString("Nameplate"));

        Window w = windows[screen];
        if (tag.contains("Metric", Tag.TAG_STRING)) w.metric = metricByName(tag.getString("Metric"), w.metric);
        if (tag.contains("Setting", Tag.TAG_ANY_NUMERIC)) w.setting = Mth.clamp(tag.getInt("Setting"), 0, 100);
        if (tag.contains("Label", Tag.TAG_STRING)) w.label = ControlModule.sanitizeLabel(tag.getString("Label"));
        if (tag.contains("Severity", Tag.TAG_STRING)) {
            w.severity = AnnunciatorSeverity.byName(tag.getString("Severity"), w.severity);
        }
        if (tag.getBoolean("Unlink")) {
            w.target = null;
            w.kind = TargetKind.NONE;
        }
        check();
        sync();
        return true;
    }

    /**
     * Applies a preset's windows. Blank or missing labels fall back to the preset's own label text.
     */
    public void applyPreset(AnnunciatorPreset preset, ListTag labels) {
        List<AnnunciatorPreset.Window> setup = preset.windows(plantConfig());
        // Preset windows past six are ignored; windows past the preset's length keep their current
        // settings.
        for (int i = 0; i < WINDOWS && i < setup.size(); i++) {
            AnnunciatorPreset.Window spec = setup.get(i);
            Window w = windows[i];
            w.metric = metricByName(spec.metric(), w.metric);
            w.setting = Mth.clamp(spec.setting(), 0, 100);
            w.severity = spec.severity();
            String label = i < labels.size() ? ControlModule.sanitizeLabel(labels.getString(i)) : "";
            // A label blanked by sanitizing also falls back to the preset label.
            w.label = label.isEmpty() ? ControlModule.sanitizeLabel(spec.label()) : label;
        }
        check();
        sync();
    }

    /**
     * The plant settings the presets derive their trips from ({@code PwrConfig}) and the shared
     * fission shutdown margin.
     */
    public static AnnunciatorPreset.Plant plantConfig() {
        return new AnnunciatorPreset.Plant(
                PwrConfig.pressureSetpoint, PwrConfig.reliefOpenPressure, PwrConfig.naturalCirculation,
                PwrConfig.coreTemperatureRise, FissionConfig.requiredShutdownMargin);
    }

    /** Reverse of {@link AlarmMetric#name()}; unknown names return the fallback. */
    private static AlarmMetric metricByName(String name, AlarmMetric fallback) {
        for (AlarmMetric m : AlarmMetric.values()) if (m.name().equals(name)) return m;
        return fallback;
    }

    // ── ControlRoomDevice delegation ──────────────────────

    /** The first linked target, for single-target BE lookups — windows carry their own. */
    @Override
    @Nullable
    public GlobalPos getTarget() {
        for (Window w : windows) if (w.target != null) return w.target;
        return null;
    }

    /** Links all six windows. */
    @Override
    public void setTarget(@Nullable GlobalPos target) {
        linkWindow(-1, target);
    }

    /** Links only the window under the cursor, or all six when no window was hit. */
    @Override
    public void setTarget(@Nullable GlobalPos target, Vec3 hit) {
        AnnunciatorBoardLayout.Hit at = hitAt(AnnunciatorPanelBlock.pixel(getBlockState(), getBlockPos(), hit));
        linkWindow(at.kind() == AnnunciatorBoardLayout.HitKind.WINDOW ? at.index() : -1, target);
    }

    // ── NBT ───────────────────────────────────────────────

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        ListTag list = new ListTag();
        for (Window w : windows) list.add(w.write());
        tag.put("Windows", list);
        tag.putIntArray("States", logic.saveStates());
        tag.putInt("FirstOut", logic.firstOut());
        tag.putString("Nameplate", nameplate);
        tag.putString("Theme", theme.name());
        byte[] powered = new byte[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            // Bit 1 holds this panel's input level and bit 2 the board-wide level last seen, so
            // edges are not re-fired after a reload.
            powered[i] = (byte) ((inputs[i] ? 1 : 0) | (boardInputs[i] ? 2 : 0));
        }
        tag.putByteArray("Inputs", powered);
        tag.putBoolean("Output", outputOn);
        tag.putInt("Comparator", comparator);
        if (origin != null) tag.putLong("Origin", origin.asLong());
        tag.putInt("Width", width);
        tag.putInt("Height", height);
        if (firstOutPanel != null) {
            tag.putLong("BoardFirstOut", firstOutPanel.asLong());
            tag.putInt("BoardFirstOutWindow", firstOutWindow);
        }
        tag.putBoolean("Silenced", silenced);
        tag.putInt("LampTest", lampTest);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        ListTag list = tag.getList("Windows", Tag.TAG_COMPOUND);
        for (int i = 0; i < WINDOWS; i++) {
            // Windows are rebuilt fresh, so missing entries in the list load as defaults rather
            // than keeping stale settings.
            windows[i] = new Window();
            if (i < list.size()) windows[i].read(list.getCompound(i));
        }
        logic.load(tag.getIntArray("States"), tag.contains("FirstOut") ? tag.getInt("FirstOut") : -1);
        nameplate = ControlModule.sanitizeLabel(tag.getString("Nameplate"));
        theme = MonitorTheme.byName(tag.getString("Theme"));
        byte[] powered = tag.getByteArray("Inputs");
        for (int i = 0; i < inputs.length; i++) {
            byte bits = i < powered.length ? powered[i] : 0;
            inputs[i] = (bits & 1) != 0;
            boardInputs[i] = (bits & 2) != 0;
        }
        // Without an Inputs array, the ACK and RESET levels come from the AckPowered and
        // ResetPowered keys, and the board levels are seeded equal to them so loading fires no
        // edge.
        if (!tag.contains("Inputs")) { // saves without Inputs carry only the ACK and RESET levels
            inputs[AnnunciatorBoardLayout.Button.ACK.ordinal()] = boardInputs[AnnunciatorBoardLayout.Button.ACK.ordinal()] = tag.getBoolean("AckPowered");
            inputs[AnnunciatorBoardLayout.Button.RESET.ordinal()] = boardInputs[AnnunciatorBoardLayout.Button.RESET.ordinal()] = tag.getBoolean("ResetPowered");
        }
        outputOn = tag.getBoolean("Output");
        // Without a saved comparator level, recompute it from the window states.
        comparator = tag.contains("Comparator") ? Mth.clamp(tag.getInt("Comparator"), 0, 15)
                : Math.min(15, logic.active() * 2 + (logic.unacknowledged() ? 1 : 0));
        origin = tag.contains("Origin") ? BlockPos.of(tag.getLong("Origin")) : null;
        // Width and height are clamped to the board limits, with 1 when absent.
        width = Mth.clamp(tag.contains("Width") ? tag.getInt("Width") : 1, 1, MAX_WIDTH);
        height = Mth.clamp(tag.contains("Height") ? tag.getInt("Height") : 1, 1, MAX_HEIGHT);
        if (tag.contains("BoardFirstOut")) {
            firstOutPanel = BlockPos.of(tag.getLong("BoardFirstOut"));
            firstOutWindow = Mth.clamp(tag.getInt("BoardFirstOutWindow"), 0, WINDOWS - 1);
        } else if (tag.contains("FirstOut") && !tag.contains("Width") && logic.firstOut() >= 0 && !clientPacket) {
            firstOutPanel = getBlockPos(); // a save from before boards: take this panel's own
            firstOutWindow = logic.firstOut();
        } else {
            firstOutPanel = null;
            firstOutWindow = -1;
        }
        silenced = tag.getBoolean("Silenced");
        lampTest = Math.max(0, tag.getInt("LampTest"));
        // Client packets leave the cluster alone; only server loads re-claim it.
        if (!clientPacket) clusterDirty = true;
    }

    /** Re-claim the cluster once the panel is placed in a level. */
    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        // Every placement into a level re-claims the cluster on the next tick.
        clusterDirty = true;
    }
}
