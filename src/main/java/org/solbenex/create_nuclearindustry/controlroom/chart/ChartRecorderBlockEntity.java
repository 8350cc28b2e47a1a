package org.solbenex.create_nuclearindustry.controlroom.chart;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.controlroom.ConfigurableDevice;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Config;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomDevice;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.SharedReadings;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;
import org.solbenex.create_nuclearindustry.multiblock.SyncThrottle;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

/**
 * Chart recorder: three pens driven by the shared readings of the linked
 * target, fed by paper.
 *
 * <p>Owns its whole loop: sampling (into {@link ChartBuffer}), sheets
 * consumed (one per {@code chartSamplesPerPaper} samples), the three pen
 * selections, and the sample period.</p>
 */
public class ChartRecorderBlockEntity extends SmartBlockEntity implements ControlRoomDevice, ConfigurableDevice {

    /** Most sheets the recorder holds. */
    public static final int MAX_PAPER = 64;

    /** Ticks between samples per paper speed. */
    public static final int[] SPEEDS = {1, 5, 20};

    /** Most samples a client packet carries. */
    public static final int VISIBLE = 60;

    /** Pen inks: red, blue, green. */
    public static final int[] PEN_COLORS = {0xFFD23C32, 0xFF2F5FD0, 0xFF2E9E46};

    /**
     * Null means unlinked; sampling is then done with a null target.
     */
    @Nullable
    private GlobalPos target;

    private TargetKind kind = TargetKind.NONE;

    private final GaugeReading[] pens = new GaugeReading[3];

    /**
     * Index into SPEEDS, not ticks; 1 selects 5 ticks per sample.
     */
    private int speed = 1;

    private int paper;

    /** Samples drawn on the current sheet. */
    private int sheetUsed;

    /** Ticks since the last sample. */
    private int counter;

    /** Total samples ever drawn. */
    private long drawn;

    private final ChartBuffer chart = new ChartBuffer();

    private final PaperHandler paperHandler = new PaperHandler();

    /** New samples were drawn and a client update is due within the throttle. */
    private boolean syncDue;

    /** Next packet must carry the whole visible buffer instead of only new samples. */
    private boolean fullSyncPending = true;
    /**
     * Halved so that gameTime minus it cannot overflow, which lets the first sync pass the
     * interval check at once.
     */
    private long lastSyncTime = Long.MIN_VALUE / 2;

    /** Samples drawn at the latest broadcast. */
    private long broadcastDrawn;

    /** Drawn count that delta packets of the current interval append from. */
    private long deltaFromDrawn;

    /** Whether packets of the current broadcast interval carry the whole buffer. */
    private boolean broadcastFull = true;

    /** gameTime of the latest broadcast, and whether a packet was built since. */
    private long broadcastTime = Long.MIN_VALUE;
    private boolean packetSinceBroadcast;

    /**
     * Set only while packetTag builds a packet; it makes write send appended samples instead of
     * the whole trace.
     */
    private boolean writingDelta;

    /** Number of client syncs sent by the server. */
    private int clientSyncs;

    public ChartRecorderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // The raw cast lets a wildcard type reach the typed superclass constructor.
        super((BlockEntityType) type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        // Counting up before the compare makes a 1-tick speed sample every tick; at 20 a sample
        // falls every 20th tick.
        if (++counter >= ticksPerSample()) {
            counter = 0;
            sample();
        }
        // Coalesce client updates to the configured sync interval.
        if (syncDue && level.getGameTime() - lastSyncTime >= Math.max(1, PerformanceConfig.screenSyncTicks)) {
            notifyUpdate();
        }
    }

    /** Draw one sample onto the roll. Returns false when the sample could not be taken. */
    public boolean sample() {
        // With no paper nothing is drawn, so the chart and the drawn count freeze until paper is
        // loaded.
        if (level == null || level.isClientSide || paper <= 0) return false;
        MonitorReading reading = SharedReadings.sample(level, getBlockPos(), target);
        float[] values = new float[3];
        for (int pen = 0; pen < values.length; pen++) {
            // An empty pen records 0 so all three traces stay the same length.
            values[pen] = pens[pen] == null ? 0f : pens[pen].fraction(reading);
        }
        chart.push(values);
        drawn++;
        // At least one sample per sheet; with 100 samples per paper a sheet is used up on the
        // 100th sample.
        if (++sheetUsed >= Math.max(1, ControlRoom2Config.chartSamplesPerPaper)) {
            sheetUsed = 0;
            setPaper(paper - 1);
        }
        syncDue = true;
        setChanged();
        return true;
    }

    // ----------------------------------------------------------------
    //  Paper
    // ----------------------------------------------------------------

    public int paper() {
        return paper;
    }

    public boolean running() {
        return paper > 0;
    }

    /** Sheets taken from the given stack (0 if it is not paper or the recorder is full). */
    public int insertPaper(ItemStack stack, boolean simulate) {
        if (!stack.is(Items.PAPER)) return 0;
        // Capped at the free room; with 60 sheets loaded a stack of 10 gives 4.
        int taken = Math.min(stack.getCount(), MAX_PAPER - paper);
        if (taken > 0 && !simulate) setPaper(paper + taken);
        // Never negative, even if paper were somehow above MAX_PAPER.
        return Math.max(0, taken);
    }

    private void setPaper(int value) {
        int before = paper;
        // Clamped so the count stays within 0..MAX_PAPER whatever the caller passes.
        paper = Mth.clamp(value, 0, MAX_PAPER);
        if (before != paper) {
            setChanged();
            notifyUpdate();
            if (level != null) {
                // The comparator output depends on the paper count.
                level.updateNeighbourForOutputSignal(getBlockPos(), getBlockState().getBlock());
            }
        }
    }

    /**
     * 0 without paper, otherwise 1..15 scaled to the paper count; at least 1
     * while any sheet remains.
     */
    public int comparatorSignal() {
        // Rounded share of 15; 64 sheets give 15, 32 give 8, and a single sheet would round to 0,
        // so it is raised to 1.
        return paper == 0 ? 0 : Math.max(1, Math.round(paper * 15f / MAX_PAPER));
    }

    /** Item handler for automation; the side is ignored. */
    public IItemHandler paperHandler(@Nullable Direction side) {
        return paperHandler;
    }

    /** Paper to drop when the block is broken. */
    public ItemStack paperDrop() {
        return paper > 0 ? new ItemStack(Items.PAPER, paper) : ItemStack.EMPTY;
    }

    /**
     * Tear the roll off and seal it into a roll item, dated with the game time.
     * Returns empty if nothing has been recorded.
     */
    public ItemStack tearOff() {
        // Needs the level for the game-time stamp on the roll.
        if (chart.isEmpty() || level == null) return ItemStack.EMPTY;
        ItemStack roll = new ItemStack(ControlRoom2Registry.CHART_ROLL.get());
        roll.set(ControlRoom2Registry.CHART_DATA.get(),
                ChartData.of(kind, pens, chart, ticksPerSample(), level.getGameTime()));
        chart.clear();
        // Clients hold the old trace; only a whole-buffer packet replaces it.
        fullSyncPending = true;
        notifyUpdate();
        return roll;
    }

    // ----------------------------------------------------------------
    //  Recording controls
    // ----------------------------------------------------------------

    public ChartBuffer chart() {
        return chart;
    }

    /** Total samples ever drawn. */
    public long drawn() {
        return drawn;
    }

    @Nullable
    public GaugeReading pen(int index) {
        return index >= 0 && index < pens.length ? pens[index] : null;
    }

    public TargetKind kind() {
        return kind;
    }

    public int speed() {
        return speed;
    }

    public int ticksPerSample() {
        // Clamped again in case speed was set outside the table.
        return SPEEDS[Mth.clamp(speed, 0, SPEEDS.length - 1)];
    }

    /** Set one pen; null clears it. */
    public void setPen(int index, @Nullable GaugeReading reading) {
        // Compared by identity; setting the pen it already holds sends no update.
        if (index < 0 || index >= pens.length || pens[index] == reading) return;
        pens[index] = reading;
        notifyUpdate();
    }

    public void setSpeed(int value) {
        int clamped = Mth.clamp(value, 0, SPEEDS.length - 1);
        if (clamped == speed) return;
        speed = clamped;
        counter = 0;
        notifyUpdate();
    }

    @Override
    public boolean configure(int part, CompoundTag config) {
        for (int pen = 0; pen < pens.length; pen++) {
            String key = "Pen" + pen;
            if (config.contains(key, Tag.TAG_STRING)) setPen(pen, GaugeReading.parse(config.getString(key)));
        }
        // Any numeric tag is accepted and read as an int, then clamped by setSpeed.
        if (config.contains("Speed", Tag.TAG_ANY_NUMERIC)) setSpeed(config.getInt("Speed"));
        return true;
    }

    // ----------------------------------------------------------------
    //  Target
    // ----------------------------------------------------------------

    @Override
    @Nullable
    public GlobalPos getTarget() {
        return target;
    }

    @Override
    public void setTarget(@Nullable GlobalPos newTarget) {
        target = newTarget;
        // Only a loaded target in the same dimension is inspected; otherwise the kind becomes NONE
        // and the pens are left as they are.
        boolean reachable = newTarget != null && level != null
                && level.dimension().equals(newTarget.dimension()) && level.isLoaded(newTarget.pos());
        TargetKind newKind = reachable ? LinkedTarget.kindAt(level, newTarget.pos()) : TargetKind.NONE;
        if (newKind != TargetKind.NONE) {
            // Re-default the pens on a kind change, or when they still show the
            // defaults; a kind change also discards the old chart.
            if (newKind != kind || showsDefaults(kind)) {
                // The default pen set for a reactor depends on whether it has a pressurizer.
                boolean pressurized = level.getBlockEntity(newTarget.pos()) instanceof ReactorBlockEntity reactor && reactor.hasPressurizer();
                List<GaugeReading> defaults = GaugeReading.defaultPens(newKind, pressurized);
                for (int pen = 0; pen < pens.length; pen++) pens[pen] = pen < defaults.size() ? defaults.get(pen) : null;
                if (newKind != kind) {
                    chart.clear();
                    fullSyncPending = true;
                }
            }
        }
        kind = newKind;
        notifyUpdate();
    }

    /** Whether the pens are all still the defaults for this kind. */
    private boolean showsDefaults(TargetKind kind) {
        // Both pressurizer variants count as defaults, so relinking between reactors with and
        // without one still re-defaults untouched pens.
        return sameAs(GaugeReading.defaultPens(kind, false)) || sameAs(GaugeReading.defaultPens(kind, true));
    }

    private boolean sameAs(List<GaugeReading> set) {
        for (int pen = 0; pen < pens.length; pen++) {
            if (pens[pen] != (pen < set.size() ? set.get(pen) : null)) return false;
        }
        return true;
    }

    public Direction facing() {
        BlockState state = getBlockState();
        return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
    }

    // ----------------------------------------------------------------
    //  NBT
    // ----------------------------------------------------------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        ControlRoomDevice.writeTarget(tag, target);
        tag.putString("Kind", kind.name());
        ListTag penList = new ListTag();
        for (GaugeReading pen : pens) penList.add(StringTag.valueOf(pen == null ? "" : pen.name()));
        tag.put("Pens", penList);
        tag.putInt("Speed", speed);
        tag.putInt("Paper", paper);
        tag.putInt("SheetUsed", sheetUsed);
        tag.putLong("Drawn", drawn);
        if (writingDelta) {
            // Sends only the samples drawn since the interval began, at most VISIBLE; drawn 130
            // after 100 sends 30 per pen.
            int fresh = (int) Math.min(VISIBLE, Math.max(0L, drawn - deltaFromDrawn));
            for (int pen = 0; pen < 3; pen++) tag.putByteArray("Append" + pen, chart.newest(pen, fresh));
            return;
        }
        // Client packets carry only the newest VISIBLE samples; saves keep the whole buffer.
        int keep = clientPacket ? Math.min(VISIBLE, chart.size()) : chart.size();
        for (int pen = 0; pen < 3; pen++) tag.putByteArray("Trace" + pen, chart.newest(pen, keep));
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this, (blockEntity, registries) -> packetTag(registries));
    }

    private CompoundTag packetTag(HolderLookup.Provider registries) {
        packetSinceBroadcast = true;
        CompoundTag tag = new CompoundTag();
        // Delta only while this interval's broadcasts are not full and no full resend is pending.
        writingDelta = !broadcastFull && !fullSyncPending;
        try {
            write(tag, registries, true);
        } finally {
            // Reset in finally so a failing write cannot leave later saves writing deltas.
            writingDelta = false;
        }
        return tag;
    }

    @Override
    public void sendData() {
        if (level != null && !level.isClientSide) {
            clientSyncs++;
            syncDue = false;
            long now = level.getGameTime();
            lastSyncTime = now;
            // A new broadcast interval appends from the drawn count of the previous broadcast.
            if (SyncThrottle.startsNewBroadcast(packetSinceBroadcast, broadcastTime, now)) {
                deltaFromDrawn = broadcastDrawn;
                broadcastFull = false;
            }
            // A pending full sync makes the whole interval full.
            broadcastFull |= fullSyncPending;
            fullSyncPending = false;
            broadcastDrawn = drawn;
            broadcastTime = now;
            packetSinceBroadcast = false;
        }
        super.sendData();
    }

    public int clientSyncCount() {
        return clientSyncs;
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        target = ControlRoomDevice.readTarget(tag);
        kind = TargetKind.byName(tag.getString("Kind"));
        ListTag penList = tag.getList("Pens", Tag.TAG_STRING);
        for (int pen = 0; pen < pens.length; pen++) {
            pens[pen] = pen < penList.size() ? GaugeReading.parse(penList.getString(pen)) : null;
        }
        speed = Mth.clamp(tag.getInt("Speed"), 0, SPEEDS.length - 1);
        paper = Mth.clamp(tag.getInt("Paper"), 0, MAX_PAPER);
        sheetUsed = Math.max(0, tag.getInt("SheetUsed"));
        long before = drawn;
        drawn = Math.max(0L, tag.getLong("Drawn"));
        // A delta packet carries Append tags; saves and full packets reload the whole trace.
        if (clientPacket && tag.contains("Append0")) {
            appendNew(tag, before);
        } else {
            chart.load(tag.getByteArray("Trace0"), tag.getByteArray("Trace1"), tag.getByteArray("Trace2"));
        }
    }

    /** Append only the samples drawn since the previous load, so samples
     *  already on the client are never appended twice. */
    private void appendNew(CompoundTag tag, long had) {
        byte[][] series = new byte[3][];
        int sent = Integer.MAX_VALUE;
        for (int pen = 0; pen < 3; pen++) {
            series[pen] = tag.getByteArray("Append" + pen);
            sent = Math.min(sent, series[pen].length);
        }
        // New samples since the last load, capped by what actually arrived.
        int fresh = (int) Math.max(0L, Math.min(sent, drawn - had));
        for (int pen = 0; pen < 3; pen++) {
            // Takes the tail, since the newest samples sit at the end of each array.
            series[pen] = Arrays.copyOfRange(series[pen], series[pen].length - fresh, series[pen].length);
        }
        chart.append(series);
    }

    /** Single-slot paper inventory: insert only. */
    private final class PaperHandler implements IItemHandler {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return paper > 0 ? new ItemStack(Items.PAPER, paper) : ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            int taken = insertPaper(stack, simulate);
            // Returns the remainder; 64 offered with room for 10 gives back 54.
            return taken == 0 ? stack : stack.copyWithCount(stack.getCount() - taken);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY; // paper cannot be extracted
        }

        @Override
        public int getSlotLimit(int slot) {
            return MAX_PAPER;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(Items.PAPER);
        }
    }
}
