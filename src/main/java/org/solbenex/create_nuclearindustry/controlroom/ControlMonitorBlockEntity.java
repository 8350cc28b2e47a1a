package org.solbenex.create_nuclearindustry.controlroom;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;
import org.solbenex.create_nuclearindustry.multiblock.SyncThrottle;

/**
 * A monitor screen showing the readings and a chart of a linked target. Adjacent monitors facing
 * the same way form a rectangular wall of up to {@link #MAX_SIZE} by {@link #MAX_SIZE} blocks; the
 * <b>origin</b> block holds the link, configuration and history, and the other members defer to it.
 */
public class ControlMonitorBlockEntity extends SmartBlockEntity implements ControlRoomDevice,
        ConfigurableDevice {

    /** The widest/tallest the cluster scan will grow a screen. */
    public static final int MAX_SIZE = 8;

    /** Samples kept in the chart history. */
    public static final int HISTORY = 120;

    /** Sample every 20 ticks. */
    private static final int SAMPLE_INTERVAL = 20;

    /** Ticks between periodic cluster rescans at the origin. */
    public static final int CLUSTER_FALLBACK_INTERVAL = 600;

    /**
     * Visibility thresholds: readings count as changed past 0.5% relative or 0.001 absolute; chart
     * series past half of one sixtieth, about 0.0083.
     */
    private static final double VISIBLE_RELATIVE = 0.005;
    private static final double VISIBLE_ABSOLUTE = 0.001;
    private static final double VISIBLE_SERIES = 0.5 / 60.0;

    @Nullable private GlobalPos target;
    private MonitorConfig config = MonitorConfig.DEFAULT;
    private int page;

    // Cluster: every member stores the same bounded wall; Origin is authoritative when present.
    @Nullable private BlockPos origin;
    private int width = 1;
    private int height = 1;
    // Set when the cluster must be rescanned.
    private boolean clusterDirty = true;
    private int clusterCheckCounter;
    /**
     * Starting at the interval makes the first origin tick sample at once instead of after 20
     * ticks.
     */
    private int sampleCounter = SAMPLE_INTERVAL; // sample on the first tick

    // Transient (synced): latest observation + up to 120 recorded gauge fractions.
    private MonitorReading reading = MonitorReading.NONE;
    private final float[] historyA = new float[HISTORY];
    private final float[] historyB = new float[HISTORY];
    private final float[] historyC = new float[HISTORY];
    private int historySize;
    /** Total samples ever appended; clients use it to apply deltas. */
    private long historySeq;
    /** {@link #historySeq} at the last packet handed to Minecraft. */
    private long broadcastSeq;
    /** Oldest seq represented by an unbroken append-only delta stream. */
    private long deltaFromSeq;
    /**
     * Starts true so the first packet after loading carries the full history.
     */
    private boolean broadcastFull = true;
    private long broadcastTime = Long.MIN_VALUE;
    private boolean packetSinceBroadcast;
    private MonitorReading sentReading = MonitorReading.NONE;
    /**
     * A quarter of the minimum keeps game time minus this value from overflowing while still
     * reading as long overdue.
     */
    private long lastSyncTime = Long.MIN_VALUE / 4;
    private boolean syncDue;
    /** A source/config/cluster change made the clients' history stale; the next packet is full. */
    private boolean fullSyncPending = true;
    private boolean writingDelta;

    // Increases whenever a screen packet is sent from the server.
    private int clientSyncs;
    // Increases whenever this block starts a cluster scan.
    private int clusterScans;

    public ControlMonitorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // No behaviours.
    }

    @Override public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        // Every appearance/change/removal invalidates; the periodic 30s pass is only a fallback.
        if (clusterDirty || (isOrigin() && ++clusterCheckCounter >= CLUSTER_FALLBACK_INTERVAL)) {
            updateCluster();
        }
        // Non-origin members neither sample nor sync; the origin speaks for the wall.
        if (!isOrigin()) return;
        if (++sampleCounter >= SAMPLE_INTERVAL) {
            sampleCounter = 0;
            sample();
        }
        long elapsed = level.getGameTime() - lastSyncTime;
        // The cadence is at least 1 tick even if the configured interval is zero or negative.
        boolean cadence = syncDue && elapsed >= Math.max(1, PerformanceConfig.screenSyncTicks);
        // New history is pushed after the forced interval even when no visible reading change set
        // syncDue.
        boolean newData = historySeq != broadcastSeq
                && elapsed >= PerformanceConfig.forcedSyncTicks;
        if (cadence || newData) notifyUpdate();
    }

    /** Marks the cluster for a rescan on the next tick. */
    public void requestClusterUpdate() { clusterDirty = true; }

    public Direction facing() {
        BlockState state = getBlockState();
        return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
    }

    /** The horizontal axis the cluster grows along. */
    public Direction right() { return facing().getCounterClockWise(); }

    /**
     * A null origin means this block is its own origin, so an unclustered monitor is always
     * authoritative.
     */
    public boolean isOrigin() { return origin == null || origin.equals(getBlockPos()); }
    public int screenWidth() { return width; }
    public int screenHeight() { return height; }

    /** The authoritative block entity of this screen, from any member; empty if the origin is
     *  missing or not a monitor. */
    public Optional<ControlMonitorBlockEntity> origin() {
        if (isOrigin()) return Optional.of(this);
        // Empty when the level is unset or the origin block is not a monitor, for example after it
        // was broken.
        return level != null && level.getBlockEntity(origin) instanceof ControlMonitorBlockEntity found
                ? Optional.of(found) : Optional.empty();
    }

    /**
     * Finds the wall around this block. Only a full rectangle becomes one screen; otherwise every
     * member becomes its own 1x1 screen.
     */
    private void updateCluster() {
        // Counted for diagnostics through clusterScanCount.
        clusterScans++;
        // Only blocks of exactly this block type facing the same way join, up to 8 by 8.
        PanelCluster cluster = PanelCluster.find(level, getBlockPos(), facing(),
                state -> state.getBlock() == getBlockState().getBlock(), MAX_SIZE, MAX_SIZE);
        Set<BlockPos> cells = cluster.members();
        boolean rectangle = cluster.rectangle();
        BlockPos newOrigin = cluster.origin();
        int newWidth = cluster.width();
        int newHeight = cluster.height();

        ControlMonitorBlockEntity originEntity = null;
        for (BlockPos pos : cells) {
            // This block is used directly rather than looked up, so the scanning entity is updated
            // even if the level lookup differs.
            ControlMonitorBlockEntity member = pos.equals(getBlockPos()) ? this : level.getBlockEntity(pos)
                    instanceof ControlMonitorBlockEntity found ? found : null;
            if (member == null) continue;
            if (rectangle) {
                member.applyCluster(newOrigin, newWidth, newHeight);
                if (pos.equals(newOrigin)) originEntity = member;
            } else {
                // Not a full rectangle: every member stands alone.
                member.applyCluster(pos, 1, 1);
            }
        }
        // Without a rectangle there is no shared origin, so link and config stay where they were.
        if (originEntity != null) {
            // A member carrying a link/config seeds the origin when it has none of its own.
            ControlMonitorBlockEntity donor = originEntity.target == null ? originEntity.adoptTargetFrom(cells) : null;
            if (originEntity.config.isDefault()) originEntity.adoptConfigFrom(cells, donor);
            for (BlockPos pos : cells) {
                if (pos.equals(originEntity.getBlockPos())) continue;
                // Only the origin keeps a configuration.
                if (level.getBlockEntity(pos) instanceof ControlMonitorBlockEntity stale && !stale.config.isDefault()) {
                    stale.config = MonitorConfig.DEFAULT;
                    stale.setChanged();
                }
            }
        }
    }

    private void applyCluster(BlockPos newOrigin, int newWidth, int newHeight) {
        // Applying a cluster clears the dirty flag on every member, so one scan serves the whole
        // wall.
        clusterDirty = false;
        clusterCheckCounter = 0;
        boolean changed = width != newWidth || height != newHeight
                || !newOrigin.equals(origin == null ? getBlockPos() : origin);
        width = newWidth;
        height = newHeight;
        // Stored as null when this block is the origin; immutable copy because the scan may hand
        // out mutable positions.
        origin = newOrigin.equals(getBlockPos()) ? null : newOrigin.immutable();
        if (changed) {
            // Any change in shape or origin resamples and forces a full sync, since the clients'
            // view is stale.
            sampleCounter = SAMPLE_INTERVAL; // sample again on the next tick
            fullSyncPending = true;
            notifyUpdate();
        }
    }

    @Nullable
    private ControlMonitorBlockEntity adoptTargetFrom(Set<BlockPos> cells) {
        for (BlockPos pos : cells) {
            if (pos.equals(getBlockPos())) continue;
            // The first member with a link wins; set iteration order decides which one.
            if (level.getBlockEntity(pos) instanceof ControlMonitorBlockEntity member && member.target != null) {
                // Move the link so the wall never has several owners.
                target = member.target;
                member.target = null;
                member.setChanged();
                return member;
            }
        }
        return null;
    }

    private void adoptConfigFrom(Set<BlockPos> cells, @Nullable ControlMonitorBlockEntity preferred) {
        ControlMonitorBlockEntity donor = preferred != null && !preferred.config.isDefault() ? preferred : null;
        if (donor == null) for (BlockPos pos : cells) {
            if (pos.equals(getBlockPos())) continue;
            if (level.getBlockEntity(pos) instanceof ControlMonitorBlockEntity member && !member.config.isDefault()) {
                donor = member;
                break;
            }
        }
        // Nothing to move when no other member has a non-default config.
        if (donor == null || donor == this) return;
        config = donor.config;
        donor.config = MonitorConfig.DEFAULT;
        donor.setChanged();
        // A different config means the old chart no longer matches, so history and page reset.
        historySize = 0;
        page = 0;
        fullSyncPending = true;
        setChanged();
        notifyUpdate();
    }

    // --- link: delegated to the origin so the whole wall shows ONE linked machine --------------------

    @Override @Nullable public GlobalPos getTarget() {
        // Null when the origin is missing, so a member of a broken wall shows no link.
        return origin().map(o -> o.target).orElse(null);
    }

    @Override public void setTarget(@Nullable GlobalPos newTarget) {
        Optional<ControlMonitorBlockEntity> originEntity = origin();
        // Members forward to the origin so the wall keeps one owner of the link.
        if (originEntity.isPresent() && originEntity.get() != this) {
            originEntity.get().setTarget(newTarget);
            return;
        }
        target = newTarget;
        historySize = 0; // a new source starts a new chart
        fullSyncPending = true;
        page = 0;
        sampleCounter = SAMPLE_INTERVAL;
        // Clients only; the server samples at once so the new source shows without waiting 20
        // ticks.
        if (level != null && !level.isClientSide) sample(); // sample the new source immediately
        notifyUpdate();
    }

    /** The wall's configuration, read from the origin. */
    public MonitorConfig getConfig() {
        return origin().map(o -> o.config)
                .orElse(MonitorConfig.DEFAULT);
    }

    /** Sets the configuration for the whole wall; history is cleared when the main series change. */
    public void setConfig(MonitorConfig newConfig) {
        Optional<ControlMonitorBlockEntity> originEntity = origin();
        if (originEntity.isPresent() && originEntity.get() != this) {
            originEntity.get().setConfig(newConfig);
            return;
        }
        MonitorConfig old = config;
        config = newConfig == null ? MonitorConfig.DEFAULT : newConfig;
        // Changing either main series invalidates the whole chart; changing only the third series
        // blanks its column with NaN and keeps A and B.
        if (old.seriesA() != config.seriesA() || old.seriesB() != config.seriesB()) {
            historySize = 0;
        } else if (old.seriesC() != config.seriesC()) {
            Arrays.fill(historyC, 0, historySize, Float.NaN);
        }
        if (old.layout() != config.layout()) page = 0;
        // floorMod keeps the page in range after the page count shrinks, and is never negative.
        page = Math.floorMod(page, pageCount());
        fullSyncPending = true;
        setChanged();
        notifyUpdate();
    }

    @Override public boolean configure(int part, CompoundTag tag) {
        ControlMonitorBlockEntity screen = origin().orElse(null);
        // A member whose origin is gone rejects the configuration.
        if (screen == null) return false;
        // The tag comes from the client, so it is sanitized against the target's kind before use.
        screen.setConfig(MonitorConfig.read(tag).sanitize(screen.targetKind()));
        return true;
    }

    /** The linked target's kind: from the latest reading, else from the loaded target block on the server. */
    public TargetKind targetKind() {
        TargetKind synced = reading.kind();
        // NONE and NO_SIGNAL fall through to the server-side lookup of the linked block.
        if (synced != TargetKind.NONE && synced != TargetKind.NO_SIGNAL) return synced;
        // The target is looked up only on the server, in the same dimension and in a loaded chunk,
        // so sampling never loads chunks.
        if (target == null || level == null || level.isClientSide
                || !level.dimension().equals(target.dimension()) || !level.isLoaded(target.pos())) {
            return TargetKind.NONE;
        }
        return LinkedTarget.kindAt(level, target.pos());
    }

    private float seriesA(MonitorReading next) {
        GaugeReading configured = config.seriesA();
        // A configured gauge of another kind falls back to the reading's default series.
        return configured == null || configured.kind() != next.kind() ? next.seriesA() : configured.fraction(next);
    }

    private float seriesB(MonitorReading next) {
        GaugeReading configured = config.seriesB();
        return configured == null || configured.kind() != next.kind() ? next.seriesB() : configured.fraction(next);
    }

    /** No fallback for the third series: NaN in {@link #historyC(int)} means it is unused. */
    private float seriesC(MonitorReading next) {
        GaugeReading configured = config.seriesC();
        return configured == null || configured.kind() != next.kind() ? Float.NaN : configured.fraction(next);
    }

    private void sample() {
        MonitorReading next = SharedReadings.sample(level, getBlockPos(), target);
        // A kind change resets history so the chart never mixes series from different machine
        // types.
        if (next.kind() != reading.kind()) {
            historySize = 0; // kind changeovers start a new series
            fullSyncPending = true;
            syncDue = true;
        }
        int oldPower = reading.comparatorSignal();
        reading = next;
        // No-target and no-signal readings are not charted, so the chart holds its last samples.
        if (next.kind() != TargetKind.NONE && next.kind() != TargetKind.NO_SIGNAL)
            record(seriesA(next), seriesB(next), seriesC(next));
        // The wall is one device: a power change on any member tells neighbors about all of them.
        if (oldPower != next.comparatorSignal()) {
            // Every member position is notified, because a comparator may read any block of the
            // wall.
            for (BlockPos pos : members()) level.updateNeighbourForOutputSignal(pos, getBlockState().getBlock());
        }
        if (visiblyChanged(sentReading, next)) syncDue = true;
        setChanged();
    }

    /** Whether the reading shown on clients differs visibly from the new one. */
    public static boolean visiblyChanged(MonitorReading shown, MonitorReading next) {
        // Kind, status or value count changes always count as visible.
        if (shown.kind() != next.kind() || !shown.status().equals(next.status())
                || shown.values().length != next.values().length) return true;
        for (int i = 0; i < next.values().length; i++) {
            if (SyncThrottle.visiblyDifferent(
                    shown.values()[i], next.values()[i], VISIBLE_ABSOLUTE, VISIBLE_RELATIVE)) return true;
        }
        // Series use only the absolute threshold, since they are fractions.
        return SyncThrottle.visiblyDifferent(
                shown.seriesA(), next.seriesA(), VISIBLE_SERIES, 0.0)
                || SyncThrottle.visiblyDifferent(
                        shown.seriesB(), next.seriesB(), VISIBLE_SERIES, 0.0);
    }

    private void record(float a, float b, float c) {
        // Full buffer: shift left one slot, dropping the oldest sample, so the newest always lands
        // at the end.
        if (historySize == HISTORY) {
            System.arraycopy(historyA, 1, historyA, 0, HISTORY - 1);
            System.arraycopy(historyB, 1, historyB, 0, HISTORY - 1);
            System.arraycopy(historyC, 1, historyC, 0, HISTORY - 1);
            historySize--;
        }
        historyA[historySize] = a;
        historyB[historySize] = b;
        historyC[historySize] = c;
        historySize++;
        // Sequence keeps counting after the buffer wraps; deltas rely on it increasing by exactly
        // one per sample.
        historySeq++;
    }

    /** The member positions — 1x1 until clustered. The chart renders from the origin's history. */
    public List<BlockPos> members() {
        List<BlockPos> members = new ArrayList<>(width * height);
        for (int x = 0; x < width; x++) {
            // Offsets run right then up from this block, so the result is correct only when called
            // on the origin.
            for (int y = 0; y < height; y++) members.add(getBlockPos().relative(right(), x).above(y));
        }
        return members;
    }

    // --- rendering reads ------------------------------------------------------------------------

    public MonitorReading getReading() { return reading; }
    public int historySize() { return historySize; }
    public float historyA(int i) { return historyA[i]; }
    public float historyB(int i) { return historyB[i]; }
    public float historyC(int i) { return historyC[i]; }
    public int getPage() { return page; }

    /** Advances to the next page, wrapping around. */
    public void nextPage() { page = (page + 1) % pageCount(); notifyUpdate(); }

    public int pageCount() {
        // Multi-block walls page by theme and size; the single-block rules below do not apply.
        if (width > 1 || height > 1) {
            // The selected theme decides the wall's paging.
            int rows = config.theme() == MonitorTheme.STANDARD
                    ? 0 : MonitorRow.visible(reading, config).size();
            return MonitorPaging.pageCount(
                    config.theme(),
                    config.layout(), width, height, rows);
        }
        if (config.layout() == MonitorLayout.CHART) return 1;
        int readings;
        if (config.customRows()) {
            readings = Math.max(1, MonitorRow.visible(reading, config).size());
        } else readings = switch (reading.kind()) {
            case TURBINE, COOLING_TOWER -> 3;
            // A reactor with flag 23 set shows four extra rows.
            case REACTOR -> reading.flag(23) ? 10 : 6;
            case STEAM_GENERATOR, CONTAINMENT -> 4;
            case TOKAMAK -> 4;
            case AREA -> 2;
            // The trap, generator, engines and radar have no short list: a page for each reading.
            default -> Math.max(1, MonitorRow.visible(reading, config).size());
        };
        // BOTH adds one page for the chart after the readings.
        return readings + (config.layout() == MonitorLayout.BOTH ? 1 : 0);
    }

    // --- persistence ----------------------------------------------------------------------------

    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this, (be, registries) -> packetTag(registries));
    }

    private CompoundTag packetTag(HolderLookup.Provider registries) {
        // Marks that a packet was built in this broadcast window; sendData uses it to decide if a
        // new broadcast starts.
        packetSinceBroadcast = true;
        CompoundTag tag = new CompoundTag();
        // Delta only when the current broadcast is not full and nothing made the clients stale.
        writingDelta = !broadcastFull && !fullSyncPending;
        try {
            write(tag, registries, true);
        } finally {
            // Reset in finally so a failure while writing cannot leave saves writing deltas.
            writingDelta = false;
        }
        return tag;
    }

    @Override public void sendData() {
        if (level != null && !level.isClientSide) {
            clientSyncs++;
            syncDue = false;
            sentReading = reading;
            long now = level.getGameTime();
            lastSyncTime = now;
            // A new broadcast moves the delta base to what was last sent, so deltas cover only
            // samples since then.
            if (SyncThrottle.startsNewBroadcast(packetSinceBroadcast, broadcastTime, now)) {
                deltaFromSeq = broadcastSeq;
                broadcastFull = false;
            }
            // Once any packet in a broadcast must be full, the rest of that broadcast stays full.
            broadcastFull |= fullSyncPending;
            fullSyncPending = false;
            // Recorded before the packet is built so the newData check in tick sees it as sent.
            broadcastSeq = historySeq;
            broadcastTime = now;
            packetSinceBroadcast = false;
        }
        super.sendData();
    }

    public int clientSyncCount() { return clientSyncs; }
    public int clusterScanCount() { return clusterScans; }

    @Override protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        ControlRoomDevice.writeTarget(tag, target);
        tag.putInt("Page", page);
        if (origin != null) tag.putLong("Origin", origin.asLong());
        tag.putInt("Width", width);
        tag.putInt("Height", height);
        tag.put("Reading", reading.write());
        if (clientPacket) tag.putLong("HistorySeq", historySeq);
        // Delta packets skip config and full history; the client keeps its own.
        if (writingDelta) {
            // Only the samples appended since the delta stream began, capped at the history size.
            int appended = (int) Math.min(historySize, Math.max(0L, historySeq - deltaFromSeq));
            tag.putIntArray("AppendA", bits(historyA, historySize - appended, historySize));
            tag.putIntArray("AppendB", bits(historyB, historySize - appended, historySize));
            // The third series is written only when configured; readers treat a missing array as
            // NaN.
            if (config.seriesC() != null)
                tag.putIntArray("AppendC", bits(historyC, historySize - appended, historySize));
            return;
        }
        // Full history: saves, and packets after the clients' history became stale.
        tag.putIntArray("HistoryA", bits(historyA, 0, historySize));
        tag.putIntArray("HistoryB", bits(historyB, 0, historySize));
        if (config.seriesC() != null)
            tag.putIntArray("HistoryC", bits(historyC, 0, historySize));
        if (!config.isDefault()) tag.put("Config", config.write());
    }

    @Override protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        target = ControlRoomDevice.readTarget(tag);
        // Page is clamped to at least 0; pageCount limits the top later.
        page = Math.max(0, tag.getInt("Page"));
        origin = tag.contains("Origin") ? BlockPos.of(tag.getLong("Origin")) : null;
        // Clamp the stored size to 1..MAX_SIZE.
        width = Math.max(1, Math.min(MAX_SIZE, tag.contains("Width") ? tag.getInt("Width") : 1));
        height = Math.max(1, Math.min(MAX_SIZE, tag.contains("Height") ? tag.getInt("Height") : 1));
        reading = tag.contains("Reading") ? MonitorReading.read(tag.getCompound("Reading")) : MonitorReading.NONE;
        // The stored cluster is rechecked on the next tick.
        clusterDirty = true;
        long oldSeq = historySeq;
        long incomingSeq = tag.getLong("HistorySeq");
        if (clientPacket && tag.contains("AppendA")) {
            int[] a = tag.getIntArray("AppendA");
            int[] b = tag.getIntArray("AppendB");
            int[] c = tag.getIntArray("AppendC");
            // Mismatched arrays are cut to the shorter one.
            int incoming = Math.min(a.length, b.length);
            // Only samples newer than the client's sequence are appended, so a repeated or
            // out-of-order delta adds nothing.
            int appended = (int) Math.max(0L, Math.min(incoming, incomingSeq - oldSeq));
            for (int i = incoming - appended; i < incoming; i++) {
                record(Float.intBitsToFloat(a[i]), Float.intBitsToFloat(b[i]), at(c, i));
            }
            historySeq = incomingSeq;
            return;
        }
        // Full state replaces the history and config; a missing config tag means default.
        historySeq = incomingSeq;
        config = tag.contains("Config", CompoundTag.TAG_COMPOUND) ? MonitorConfig.read(tag.getCompound("Config")) : MonitorConfig.DEFAULT;
        int[] a = tag.getIntArray("HistoryA");
        int[] b = tag.getIntArray("HistoryB");
        int[] c = tag.getIntArray("HistoryC");
        // At most 120 samples are read, and only as many as both main arrays hold.
        historySize = Math.min(HISTORY, Math.min(a.length, b.length));
        for (int i = 0; i < historySize; i++) {
            historyA[i] = Float.intBitsToFloat(a[i]);
            historyB[i] = Float.intBitsToFloat(b[i]);
            historyC[i] = at(c, i);
        }
    }

    private static float at(int[] bits, int i) {
        // Past the end of a missing or short array the value is NaN, meaning the third series is
        // unused.
        return i < bits.length ? Float.intBitsToFloat(bits[i]) : Float.NaN;
    }

    private static int[] bits(float[] values, int start, int end) {
        // An empty array when start is at or past end.
        int[] bits = new int[Math.max(0, end - start)];
        for (int i = start; i < end; i++) bits[i - start] = Float.floatToIntBits(values[i]);
        return bits;
    }

    /** {@inheritDoc}
     * The cluster is rescanned once the level is known. */
    @Override public void setLevel(Level newLevel) {
        super.setLevel(newLevel);
        clusterDirty = true;
    }

    @Override public void setBlockState(BlockState newState) {
        // Any state change, such as a new facing, forces a rescan.
        if (newState != getBlockState()) clusterDirty = true;
        super.setBlockState(newState);
    }
}
