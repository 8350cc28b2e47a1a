package org.solbenex.create_nuclearindustry.antimatter.trap;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.accelerator.energy.FeBuffer;
import org.solbenex.create_nuclearindustry.accelerator.physics.PenningTrapModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapTier;
import org.solbenex.create_nuclearindustry.accelerator.physics.VialBattery;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterAnnihilation;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterConfig;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterHolder;
import org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.PlantReadable;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;

/**
 * The trap core — an antimatter store.
 *
 * <p>It holds antimatter against a containment field that draws power to stay up. If the field
 * fails, the charge annihilates, all of it at once.
 *
 * <p>SMALL / MEDIUM / LARGE share this class and all of its behaviour; the size is resolved
 * from the block and its constants read as data ({@link PenningTrapModel}).
 *
 * <p>Antimatter moves in and out through {@link AntimatterHolder} and the vial port; power
 * arrives through the {@link #energy()} capability.
 */
public class PenningTrapBlockEntity extends SmartBlockEntity implements AntimatterHolder, PlantReadable, IHaveGoggleInformation {

    /**
     * Fallback sync period for gradual drift, in ticks; quenching uses a 2-tick period instead.
     */
    private static final int SYNC_INTERVAL = 10;

    /** 1 ng. An advancement fires as the trap's stored charge crosses this. */
    public static final double FIRST_NANOGRAM = 0.999999999;

    /** Client-only animation hook; a no-op unless the client side replaces it. */
    public static Consumer<PenningTrapBlockEntity> clientTick = trap -> {};

    // ── persisted state ──────────────────────────────────────────────────────
    private double stored;                                   // ng held in the field
    private float field;                                     // 0..1, containment strength
    private TrapState state = TrapState.OFFLINE;
    /**
     * -1 is filled in with the tier's quench ticks on the first server tick, so a trap loaded
     * without this key gets a full window.
     */
    private int quenchLeft = -1;                             // ticks until failure; -1 = not yet set
    private VialPortMode mode = VialPortMode.FILL;

    private final FeBuffer energy;                           // the power the field is fed with
    /**
     * One vial at a time: the slot limit is 1 and only vials are accepted.
     */
    private final ItemStackHandler port = new ItemStackHandler(1) {
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return stack.getItem() instanceof AntimatterVialItem;  // vials only
        }
        @Override public int getSlotLimit(int slot) { return 1; }

        // Extraction is locked until the vial is finished, so the rule lives where it holds
        // for every route at once: everything that takes from the handler goes through extractItem.
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Holds for hoppers, pipes and every other route, since they all call extractItem;
            // setStackInSlot does not go through here, so the player take path and annihilation
            // can still empty the slot.
            return portDone() ? super.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }

        // Marks the port for an eager sync on the next tick instead of waiting for drift.
        @Override protected void onContentsChanged(int slot) { portChanged = true; setChanged(); }
    };

    /**
     * Set once and never cleared here: after annihilation the tick, insert, extract and destroy
     * all stop doing work.
     */
    private boolean annihilating;
    /** Port contents changed since the last sync — flushed eagerly so clients see it. */
    private boolean portChanged;
    /** Last comparator signal, to spot when it changes and push an update out. */
    private int lastComparator = -1;

    // ── client-side sync bookkeeping — event/rate driven, not per-tick sendData() ──────────
    private long lastSync;
    /**
     * Last values sent to clients, compared against the live ones to decide when to send again.
     */
    private double syncedStored;
    private float syncedField;
    private TrapState syncedState = TrapState.OFFLINE;
    private int syncedInput;
    private int syncedEnergy;

    // ── feed measured as the change in the buffer since the last tick ──────────────────────
    private int lastInput;
    /**
     * NaN until the first tick, so a trap that loads already above 1 ng does not count as crossing
     * it.
     */
    private double storedLastTick = Double.NaN;
    /**
     * Buffer level just after this trap's own draw; the next tick's rise over it is the feed
     * received in between.
     */
    private int bufferBefore;
    /**
     * Zero until the first client packet arrives, which sends capacity() back to the config value.
     */
    private double syncedCapacity;

    public PenningTrapBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // The buffer is sized from the tier of the initial state; tick() resizes it if the config
        // changes later.
        this.energy = new FeBuffer(PenningTrapModel.bufferCapacity(AntimatterConfig.trap(tierOf(state))), this::setChanged);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) { }

    /** Falls back to SMALL when the block is not a trap. */
    private static TrapTier tierOf(BlockState state) {
        // Any block that is not a trap reads as SMALL, so the tier lookups here never come back
        // null.
        return state.getBlock() instanceof PenningTrapBlock b ? b.tier() : TrapTier.SMALL;
    }

    /** This trap's size — read from the block, not stored, so the NBT carries only state. */
    public TrapTier tier() { return tierOf(getBlockState()); }

    /** The behaviour set this trap runs on — its tier's constants. */
    public PenningTrapModel.Params params() { return AntimatterConfig.trap(tier()); }

    // ── AntimatterHolder ─────────────────────────────────────────────────────

    @Override public double stored() { return stored; }

    /**
     * This trap's own ceiling. On the client, the capacity synced from the server is used once
     * it has arrived; otherwise it is read from the tier's config.
     */
    @Override public double capacity() {
        // The client's config may differ from the server's, so the client shows the server's
        // capacity once it has been synced.
        return level != null && level.isClientSide && syncedCapacity > 0 ? syncedCapacity : params().capacity();
    }

    @Override public boolean powered() {
        // An annihilating trap never reports power, whatever the last field value was.
        return !annihilating && PenningTrapModel.holds(field);
    }

    public TrapState state() { return state; }
    public float fieldStrength() { return field; }
    /**
     * Before the first tick quenchLeft is -1, so the full configured window is reported instead.
     */
    public int quenchTicksLeft() { return quenchLeft < 0 ? params().quenchTicks() : quenchLeft; }
    /**
     * Always true: every trap controls itself.
     */
    public boolean isMaster() { return true; }

    public VialPortMode mode() { return mode; }

    /** The vial being filled or emptied — may be empty. */
    public ItemStack vial() { return port.getStackInSlot(0); }

    public IEnergyStorage energy() { return energy; }
    public FeBuffer buffer() { return energy; }
    public IItemHandler port() { return port; }

    /** FE demand of holding the current charge, for the control room to read. */
    public double demand() { return PenningTrapModel.demand(params(), stored); }

    /** Estimated ticks until annihilation at the current feed. */
    public int ticksToAnnihilation() {
        // lastInput is the feed measured last tick, so the estimate lags the real feed by one
        // tick.
        return PenningTrapModel.ticksToAnnihilation(params(), stored, energy.getEnergyStored(), quenchTicksLeft(), lastInput);
    }

    public int comparatorSignal() {
        return PenningTrapModel.comparator(params(), stored);
    }

    // ── the chamber, by tier ─────────────────────────────────────────────────────────────

    /** The point the field is centred on, in block space, by tier. */
    public Vec3 centre() {
        BlockPos p = getBlockPos();
        return switch (tier()) {
            // MEDIUM centres one block up and LARGE 1.5 up and offset by +1 in x and z, which
            // matches taller or wider footprints anchored at this position.
            case SMALL -> Vec3.atCenterOf(p);
            case MEDIUM -> new Vec3(p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5);
            case LARGE -> new Vec3(p.getX() + 1.0, p.getY() + 1.5, p.getZ() + 1.0);
        };
    }

    /** Every block position this trap occupies. */
    public List<BlockPos> parts() {
        BlockState st = getBlockState();
        return st.getBlock() instanceof PenningTrapBlock block
                ? block.parts(st, getBlockPos())
                : List.of(getBlockPos());
    }

    // ── server tick ──────────────────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        if (level != null && level.isClientSide) {
            clientTick.accept(this);
            return;
        }
        // Nothing runs on the server once annihilation has started.
        if (level == null || annihilating) return;

        PenningTrapModel.Params p = params();
        // Keep the buffer sized to the tier's current config.
        int cap = PenningTrapModel.bufferCapacity(p);
        // Resizing only when the size differs avoids calling resize on every tick.
        if (cap != energy.getMaxEnergyStored()) energy.resize(cap);
        if (quenchLeft < 0) quenchLeft = p.quenchTicks();

        int fed = energy.getEnergyStored();
        // What arrived since the last tick, measured by the change to the buffer.
        lastInput = Math.max(0, fed - bufferBefore);
        PenningTrapModel.Step step = PenningTrapModel.tick(p, stored, fed, quenchLeft);
        energy.take(step.feUsed());
        // Taken after this tick's draw, so next tick's difference counts only energy that arrived
        // from outside.
        bufferBefore = energy.getEnergyStored();
        TrapState before = state;
        field = step.field();
        state = step.state();
        quenchLeft = step.quenchTicksLeft();

        // Plays only on the tick the trap enters quenching, not on every quenching tick.
        if (state == TrapState.QUENCHING && before != TrapState.QUENCHING) {
            level.playSound(null, getBlockPos(), AllNuclearSounds.TRAP_QUENCH.get(), SoundSource.BLOCKS, 2f, 1f);
        }

        if (step.annihilate()) {
            // The quench ran out: the field has collapsed.
            annihilate(0.0);
            // Returns before the port or sync steps, because annihilate has already emptied
            // everything.
            return;
        }

        tickPort();
        // Annihilation during the vial move retires the trap — nothing left to sync or tell.
        if (annihilating) return;

        updateComparators();
        awardFirstNanogram();
        sync(before);
    }

    /** Fires when a trap's stored charge first crosses 1 ng. */
    private void awardFirstNanogram() {
        double before = storedLastTick;
        storedLastTick = stored;
        // Awards only on an upward crossing between two consecutive ticks: the tick before below 1
        // ng, this tick at or above it.
        if (Double.isNaN(before) || before >= FIRST_NANOGRAM || stored < FIRST_NANOGRAM) return;
        NuclearAdvancements.awardNearby(level, getBlockPos(), 24, NuclearEvent.FIRST_NANOGRAM);
    }

    private void tickPort() {
        ItemStack vial = port.getStackInSlot(0);
        // An empty slot also fails this check, so there is no separate empty test.
        if (!(vial.getItem() instanceof AntimatterVialItem)) return;
        VialBattery.Params p = AntimatterConfig.vial();
        boolean hold = powered();
        double inVial = AntimatterVialItem.antimatter(vial);

        if (mode == VialPortMode.FILL && hold) {
            double move = VialBattery.fillStep(p, inVial, stored);
            // Filling only happens while the field holds.
            if (move > 0) { stored -= move; inVial += move; }
        } else if (mode == VialPortMode.DRAIN && VialBattery.loaded(inVial)) {
            // Draining is limited by the free space left in the trap.
            double move = VialBattery.drainStep(p, inVial, space());
            if (move > 0) {
                // Draining into a trap without a field: the trap and the vial annihilate.
                if (!hold) { annihilate(0.0); return; }
                inVial -= move;
                stored += move;
            }
        }

        int charge = VialBattery.tick(p, AntimatterVialItem.charge(vial), inVial, hold);
        // The vial can annihilate alone even while the trap stays intact; its contents are
        // released at the chamber centre.
        if (VialBattery.annihilates(charge, inVial)) {
            // The vial's contents annihilate at the trap.
            port.setStackInSlot(0, ItemStack.EMPTY);
            AntimatterAnnihilation.schedule((ServerLevel) level, portPosition(), inVial);
            return;
        }
        ItemStack updated = vial.copy();
        AntimatterVialItem.set(updated, inVial, charge);
        // Writes back only when the stack really changed, so a vial that sits unchanged does not
        // fire onContentsChanged and a sync every tick.
        if (!ItemStack.isSameItemSameComponents(updated, vial)) port.setStackInSlot(0, updated);
    }

    /** Where an annihilating vial's contents are released: the middle of the chamber. */
    private Vec3 portPosition() {
        return centre();
    }

    /** A vial is done when it cannot usefully change again — full, or the trap has nothing to give. */
    private boolean portDone() {
        ItemStack vial = port.getStackInSlot(0);
        double inVial = AntimatterVialItem.antimatter(vial);
        VialBattery.Params p = AntimatterConfig.vial();
        // FILL is done once the vial is within 1e-6 of full or the trap is below its loaded floor;
        // DRAIN is done once the vial is unloaded or the trap has no room. The tolerances absorb
        // floating-point residue.
        return mode == VialPortMode.FILL
                ? inVial >= p.capacity() - 1e-6 || !PenningTrapModel.loaded(stored)
                : !VialBattery.loaded(inVial) || space() <= 1e-9;
    }

    /** Pushes a comparator update to every part, but only when the signal level changes. */
    private void updateComparators() {
        int signal = comparatorSignal();
        // Neighbour updates are costly across a multi-block, so they are sent only when the signal
        // changes.
        if (signal == lastComparator) return;
        lastComparator = signal;
        for (BlockPos part : parts()) {
            // Every part is updated so that a comparator next to any block of the footprint sees
            // the change.
            level.updateNeighbourForOutputSignal(part, getBlockState().getBlock());
        }
    }

    private void sync(TrapState before) {
        // Floored at 1e-9 so the 0.5% drift threshold is never zero. For example, with capacity
        // 1000 a change over 5 ng counts as drift.
        double cap = Math.max(1e-9, capacity());
        // State changes, port changes and crossing the loaded threshold reach the client the
        // tick they happen; smaller drift is allowed to lag by SYNC_INTERVAL ticks.
        boolean urgent = state != syncedState || before != state || portChanged
                || PenningTrapModel.loaded(stored) != PenningTrapModel.loaded(syncedStored);
        boolean drift = Math.abs(stored - syncedStored) > 0.005 * cap
                || Math.abs(field - syncedField) > 0.02f
                // The feed and the buffer decide the goggles' time left.
                || lastInput != syncedInput || energy.getEnergyStored() != syncedEnergy
                // While quenching, sync every 2 ticks.
                || state == TrapState.QUENCHING;
        long now = level.getGameTime();
        // && binds tighter than ||: urgent changes are sent at once, and drift is sent only after
        // the interval has passed.
        if (urgent || drift && now - lastSync >= (state == TrapState.QUENCHING ? 2 : SYNC_INTERVAL)) {
            lastSync = now;
            syncedStored = stored;
            syncedField = field;
            syncedState = state;
            syncedInput = lastInput;
            syncedEnergy = energy.getEnergyStored();
            portChanged = false;
            sendData();
        }
    }

    // ── AntimatterHolder ─────────────────────────────────────────────────────

    @Override
    public double insert(double ng, boolean simulate) {
        // !(ng > 0) also rejects NaN as well as zero and negative amounts.
        if (annihilating || !(ng > 0)) return 0.0;
        double accepted = Math.min(ng, space());
        // On a simulated insert nothing annihilates, even into an unpowered trap.
        if (simulate || accepted <= 0) return Math.max(0.0, accepted);
        if (!powered()) {
            // No field to hold it: the incoming charge annihilates along with what is stored.
            annihilate(accepted);
            // Reports the amount as accepted even though it annihilated, so callers treat it as
            // gone.
            return accepted;
        }
        stored += accepted;
        setChanged();
        return accepted;
    }

    @Override
    public double extract(double ng, boolean simulate) {
        if (annihilating || !(ng > 0)) return 0.0;
        double given = Math.min(ng, stored);
        if (!simulate && given > 0) {
            stored -= given;
            // Leftovers below the loaded floor are zeroed, so a trap can never hold a dust amount
            // that counts as empty but isn't zero.
            if (!PenningTrapModel.loaded(stored)) stored = 0.0;   // below the loaded floor counts as empty
            setChanged();
        }
        return Math.max(0.0, given);
    }

    /**
     * Everything held — the stored charge, the vial in the port, and {@code addedNg} on top —
     * annihilates at once.
     */
    public void annihilate(double addedNg) {
        // Runs only once, and only on the server.
        if (annihilating || !(level instanceof ServerLevel sl)) return;
        annihilating = true;
        // A negative addedNg counts as zero; the vial's contents are added in before the port is
        // cleared.
        double delivered = stored + Math.max(0.0, addedNg)
                + AntimatterVialItem.antimatter(port.getStackInSlot(0));
        stored = 0.0;
        state = TrapState.OFFLINE;
        port.setStackInSlot(0, ItemStack.EMPTY);
        // Scheduled over the whole footprint, not one cell.
        AntimatterAnnihilation.schedule(sl, centre(), delivered, parts());
        NuclearAdvancements.awardNearby(sl, getBlockPos(), 24, NuclearEvent.QUENCH);
        setChanged();
    }

    // ── creative / debug ──

    /** Inserts charge through the normal insert path. */
    public double fill(double ng) {
        return insert(ng, false);
    }

    /** Hard-set the held charge. Clamps to capacity and floors to zero. */
    public void setStored(double ng) {
        // Clamps to capacity() rather than the tier config, so on the client it uses the synced
        // capacity.
        stored = Math.max(0.0, Math.min(capacity(), ng));
        setChanged();
        sendData();
    }

    /** Force the field online at full strength and arm a fresh quench window — so a bare trap can hold charge. */
    public void primeField() {
        field = 1f;
        state = TrapState.STABLE;
        quenchLeft = params().quenchTicks();
    }

    /** Sets the displayed charge, state, field and quench time directly, clamped, without ticking. */
    public void preview(double ng, TrapState shown, float fieldShare, int quenchTicksLeft) {
        // Preview does not sync and is not clamped by the synced capacity.
        stored = Math.max(0.0, Math.min(params().capacity(), ng));
        state = shown;
        field = Math.max(0f, Math.min(1f, fieldShare));
        quenchLeft = Math.max(0, quenchTicksLeft);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The other parts offer this trap's storage and port too, and a part in another chunk is not told that this one loaded again.
        if (level instanceof ServerLevel sl && getBlockState().getBlock() instanceof PenningTrapBlock block)
            for (BlockPos part : block.parts(getBlockState(), worldPosition)) sl.invalidateCapabilities(part);
    }

    // ── destruction ──────────────────────────────────────────────────────────

    @Override
    public void destroy() {
        // Being moved by a ship assembly is not a real removal.
        if (ShipAssembly.isMoving()) {
            // Skips the annihilation and drop logic below, because the trap is being moved rather
            // than removed.
            super.destroy();
            return;
        }

        super.destroy();
        if (level == null || level.isClientSide || annihilating) return;

        ItemStack vial = port.getStackInSlot(0);
        // Either a loaded trap or a loaded vial annihilates the whole trap; only an unloaded vial
        // is dropped whole.
        if (PenningTrapModel.loaded(stored) || AntimatterVialItem.loaded(vial)) {
            // Removing the trap with charge in it ends the same way as cutting the power.
            annihilate(0.0);
        } else if (!vial.isEmpty()) {
            Containers.dropItemStack(level,
                    getBlockPos().getX() + 0.5, getBlockPos().getY() + 0.5, getBlockPos().getZ() + 0.5, vial);
        }
    }

    // ── player interaction ───────────────────────────────────────────────────

    /** Insert one of the held vials into the port, if the port is empty. */
    public void insertVial(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!port.getStackInSlot(0).isEmpty()) {
            player.displayClientMessage(Component.translatable("create_nuclearindustry.penning_trap.port_full"), true);
            return;
        }
        // Only one vial moves in. A creative player keeps the held stack.
        ItemStack one = held.copyWithCount(1);
        port.setStackInSlot(0, one);
        if (!player.isCreative()) held.shrink(1);
        level.playSound(null, getBlockPos(), SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.8f, 1.4f);
        player.displayClientMessage(Component.translatable("create_nuclearindustry.penning_trap.vial_in",
                Component.translatable(mode.langKey())), true);
    }

    /** Extract the vial from the port back to the player; if empty, shows the trap's status. */
    public void takeVial(Player player) {
        ItemStack vial = port.getStackInSlot(0);
        if (vial.isEmpty()) {
            // Empty port → shows the trap's current held / capacity / state on the action bar.
            player.displayClientMessage(Component.translatable("create_nuclearindustry.penning_trap.status",
                    String.format(Locale.ROOT, "%.2f", stored),
                    String.format(Locale.ROOT, "%.0f", capacity()),
                    Component.translatable(stateKey(state))), true);
            return;
        }
        port.setStackInSlot(0, ItemStack.EMPTY);
        // If the inventory is full, the vial is dropped at the player instead of being lost.
        if (!player.getInventory().add(vial)) player.drop(vial, false);
        level.playSound(null, getBlockPos(), SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.8f, 1.4f);
    }

    /** Toggle fill ↔ drain. */
    public void cycleMode(@Nullable Player player) {
        mode = mode.next();
        portChanged = true;
        setChanged();
        sendData();  // the mode change must reach clients instantly
        if (player != null) {
            player.displayClientMessage(Component.translatable("create_nuclearindustry.penning_trap.mode",
                    Component.translatable(mode.langKey())), true);
        }
    }

    /**
     * Unlike cycleMode, this does not send immediately; the port flag makes the next tick's sync
     * urgent.
     */
    public void setMode(VialPortMode mode) { this.mode = mode; portChanged = true; setChanged(); }

    /** Lang key for a trap state. */
    public static String stateKey(TrapState s) {
        return "create_nuclearindustry.penning_trap.state." + s.name().toLowerCase(Locale.ROOT);
    }

    // ── PlantReadable — the trap is a control-room target ────────────────────────────────

    @Override public TargetKind plantKind() {
        return TargetKind.ANTIMATTER_TRAP;
    }

    @Override public boolean plantFormed() { return true; }

    @Override
    public MonitorReading plantSample() {
        // Sample layout: stored, capacity, fill, field, buffer share, state ordinal, demand,
        // quench ticks.
        float[] v = new float[8];
        PenningTrapModel.Params p = params();
        v[0] = (float) stored;
        v[1] = (float) p.capacity();
        v[2] = (float) PenningTrapModel.fill(p, stored);
        v[3] = field;
        // Guarded so a zero-size buffer reads 0 instead of dividing by zero.
        v[4] = energy.getMaxEnergyStored() <= 0 ? 0f
                : (float) energy.getEnergyStored() / energy.getMaxEnergyStored();
        v[5] = state.ordinal();
        v[6] = (float) demand();
        v[7] = quenchTicksLeft();
        return new MonitorReading(
                TargetKind.ANTIMATTER_TRAP,
                stateKey(state), v,
                v[2], v[4]);
    }

    // ── goggle tooltip — logic lives in PenningTrapGoggles ───────────────────

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        PenningTrapGoggles.add(this, tooltip);
        return true;
    }

    // ── serialisation ────────────────────────────────────────────────────────

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putDouble("Stored", stored);
        tag.putFloat("Field", field);
        tag.putInt("State", state.ordinal());
        tag.putInt("QuenchLeft", quenchLeft);
        tag.putString("Mode", mode.name());
        tag.putInt("Energy", energy.getEnergyStored());
        tag.put("Port", port.serializeNBT(registries));
        // Clients get the server's capacity along with the data that depends on it.
        if (clientPacket) tag.putDouble("Capacity", params().capacity());
        // And the size of the energy buffer, which follows the config on the server.
        if (clientPacket) tag.putInt("EnergyMax", energy.getMaxEnergyStored());
        // They also get the feed, which the goggles reckon the time left from.
        if (clientPacket) tag.putInt("Input", lastInput);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        stored = Math.max(0.0, tag.getDouble("Stored"));
        field = tag.getFloat("Field");
        // The state is stored by ordinal, so reordering TrapState changes what saved states load
        // as.
        state = TrapState.byOrdinal(tag.getInt("State"));
        // A missing key means not yet set, so the first tick gives a full window.
        quenchLeft = tag.contains("QuenchLeft") ? tag.getInt("QuenchLeft") : -1;
        mode = VialPortMode.byName(tag.getString("Mode"));
        // The client's buffer is resized first, so the synced energy is not clamped to the old size.
        if (clientPacket) energy.resize(tag.getInt("EnergyMax"));
        energy.set(tag.getInt("Energy"));
        port.deserializeNBT(registries, tag.getCompound("Port"));
        if (clientPacket) {
            syncedCapacity = tag.getDouble("Capacity");
            lastInput = tag.getInt("Input");
        } else {
            // The buffer as loaded is not input received on the next tick.
            bufferBefore = energy.getEnergyStored();
        }
    }
}
