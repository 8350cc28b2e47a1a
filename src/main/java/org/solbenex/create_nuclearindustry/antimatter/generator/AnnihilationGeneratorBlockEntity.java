/*
 * Runs the generator's server tick. The tick reads the redstone throttle, drains any vial in the
 * port, and pulls antimatter from neighbours while the chamber is powered. It then passes stored
 * fuel, field-buffer energy and the lit and quench timers to AnnihilationModel.step and applies
 * the result. The step's output sets the FE made this tick: part refills the field buffer and the
 * rest goes to the source, which pushes it to neighbours. The same output sets shaft speed, stress
 * capacity and the comparator signal, and a rate-limited sync sends any changes to clients.
 * Unpowered inserts and annihilating steps go through annihilate, which schedules the blast and,
 * if it explodes, sets a flag that halts later ticks and inserts. The client-side fields are
 * filled from the extra packet tags that write adds and read restores.
 */
package org.solbenex.create_nuclearindustry.antimatter.generator;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollOptionBehaviour;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.energy.FeBuffer;
import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationBlastModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.PenningTrapModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.accelerator.physics.VialBattery;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterAnnihilation;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterConfig;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterHolder;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterHolders;
import org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.PlantReadable;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.energy.FeSource;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;

/**
 * The Annihilation Generator's server state. Antimatter held in a Penning-trap chamber
 * ({@link AnnihilationModel#CHAMBER}) is burnt into FE, which is pushed into the
 * neighbours, and into stress capacity on the shaft. A loaded
 * {@link org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem} in the
 * port drains into the chamber while it is powered. An unpowered chamber that takes
 * antimatter annihilates it all.
 */
public class AnnihilationGeneratorBlockEntity extends GeneratingKineticBlockEntity
        implements AntimatterHolder, PlantReadable {

    /** Client-side hook run each tick. */
    public static Consumer<AnnihilationGeneratorBlockEntity> clientTick = be -> {};

    /**
     * Minimum game ticks between packets sent only because values drifted; sync uses 2 instead
     * while the chamber is quenching.
     */
    private static final int SYNC_INTERVAL = 10;
    /**
     * Advancements are handed out only on game ticks divisible by this, and only while the output
     * fraction is positive.
     */
    private static final int AWARD_INTERVAL = 100;

    /** Translation key prefix. */
    private static final String K = "create_nuclearindustry.annihilation_generator.";

    /** Set once the behaviours have been added. */
    private ScrollOptionBehaviour<GeneratorMode> modeOption;

    /** Free antimatter held in the chamber. */
    private double stored;
    /**
     * Countdown taken from each step; positive means lit, and it is saved so a reload keeps the
     * chamber lit.
     */
    private int litTicks;
    /**
     * -1 means not yet set. The first server tick replaces it with the chamber's quench ticks, and
     * until then quenchTicksLeft reports that default.
     */
    private int quenchLeft = -1;
    /**
     * Field strength from the last step; fieldFailing treats anything below 0.999 as not yet
     * holding.
     */
    private float field;
    private TrapState chamberState = TrapState.OFFLINE;

    /**
     * Derived each server tick from the strongest redstone signal next to the block; on the client
     * it comes from the packet.
     */
    private double throttle;
    /**
     * Last step's output; the client rebuilds it from packet values with a token burnt amount that
     * depends on the Burning flag.
     */
    private AnnihilationModel.Output output = AnnihilationModel.Output.NONE;
    /**
     * FE produced this tick, before the self-feed share is split off into the field buffer.
     */
    private int feMade;

    /**
     * Signed shaft speed reported to the kinetic network; the sign follows the block's facing.
     */
    private float generatedSpeed;
    /**
     * Stress capacity last reported; refreshGeneration changes it and calculateAddedStressCapacity
     * returns it.
     */
    private float generatedCapacity;

    /**
     * FE that sustains the trap field. It is filled by neighbours through terminals and by
     * self-feed, and drained by each step's feUsed.
     */
    private final FeBuffer fieldBuffer;
    /**
     * Output FE store. generate adds to it each tick, pushFairly hands it to neighbours, and
     * terminals extract from it.
     */
    private final FeSource source;
    private final IEnergyStorage terminals = new Terminals();
    /**
     * One-slot port that accepts only AntimatterVialItem stacks and holds at most one item.
     */
    private final ItemStackHandler port = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.getItem() instanceof AntimatterVialItem;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        /** A loaded vial cannot be extracted. */
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Only handler extraction is blocked; setStackInSlot, used by takeVial, tickPort and
            // annihilate, still clears a loaded vial.
            if (AntimatterVialItem.loaded(getStackInSlot(slot)))
                return ItemStack.EMPTY;
            return super.extractItem(slot, amount, simulate);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Flags the port so the next sync sends a packet even when no other value moved.
            portChanged = true;
            setChanged();
        }
    };

    /**
     * Set only when annihilate decides the blast explodes. While it is set, tick, powered, insert,
     * annihilate and destroy all stop early.
     */
    private boolean annihilating;
    private boolean portChanged;
    /**
     * Starts at -1, below any redstone strength, so the first signal computed counts as a change
     * and neighbours are notified.
     */
    private int lastComparator = -1;
    /**
     * Game time of the last packet; sync measures the drift interval from it.
     */
    private long lastSync;
    /**
     * Snapshot of the values in the last packet; sync compares current state against these to
     * decide whether to send.
     */
    private double syncedStored;
    private double syncedFraction;
    private float syncedField;
    private int syncedBuffer;
    private double syncedThrottle;
    private boolean syncedLit;
    private boolean syncedBurning;
    private TrapState syncedState = TrapState.OFFLINE;
    private AnnihilationModel.Mode syncedMode = AnnihilationModel.Mode.ROTATION;

    /**
     * Client-only copy of burning, set from packets or by preview.
     */
    private boolean clientBurning;
    /** The effective mode as synced to the client. */
    private AnnihilationModel.Mode clientMode = AnnihilationModel.Mode.ROTATION;
    /**
     * Defaults of 1 hold until the first packet; read also clamps both to at least 1.
     */
    private int clientBufferMax = 1;
    private int clientSourceMax = 1;

    /**
     * Both stores call setChanged whenever their energy changes. resizeStores keeps their sizes in
     * line with later config values.
     */
    public AnnihilationGeneratorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        fieldBuffer = new FeBuffer(PenningTrapModel.bufferCapacity(AnnihilationModel.CHAMBER), this::setChanged);
        AnnihilationModel.Params p = AcceleratorConfig.generator();
        int size = AnnihilationModel.sourceCapacity(p);
        source = new FeSource(size, size, this::setChanged);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        modeOption = new ScrollOptionBehaviour<>(GeneratorMode.class,
                Component.translatable(K + "mode"), this, new GeneratorPanelBox());
        behaviours.add(modeOption);
    }

    /** The player's requested mode — what the panel shows and the scroller sets. */
    public AnnihilationModel.Mode mode() {
        return modeOption == null ? AnnihilationModel.Mode.ROTATION : modeOption.get().model();
    }

    /**
     * The mode the controller actually applies; on the client, the value synced from
     * the server.
     */
    public AnnihilationModel.Mode effectiveMode() {
        // On the server the requested mode is passed through effective() with the current config,
        // so the applied mode can differ from what the panel shows.
        return level != null && level.isClientSide
                ? clientMode : mode().effective(AcceleratorConfig.generator());
    }

    @Override
    public double stored() { return stored; }

    @Override
    public double capacity() { return AnnihilationModel.CHAMBER_NG; }

    /** The chamber is lit. */
    public boolean lit() { return litTicks > 0; }

    public boolean burning() {
        return level != null && level.isClientSide ? clientBurning : output.burning();
    }

    /** The share of rated production being made. */
    public double outputFraction() { return output.fraction(); }

    public double throttle() { return throttle; }

    /** Burning, but throttled down to nothing. */
    public boolean standby() { return burning() && throttle <= 0.0; }

    /** Burning, but making less than the throttle asks for. */
    public boolean shortSupply() { return burning() && throttle > 0 && output.fraction() < throttle - 0.01; }

    /** The fuel is there but the field is not holding it yet. */
    public boolean fieldFailing() {
        // True only when unlit, holding enough fuel to count as loaded, and either quenching or
        // with the field below 0.999.
        return litTicks <= 0 && PenningTrapModel.loaded(stored)
                && (chamberState == TrapState.QUENCHING || field < 0.999f);
    }

    public float fieldStrength() { return field; }

    public TrapState chamberState() { return chamberState; }

    public int quenchTicksLeft() {
        return quenchLeft < 0 ? AnnihilationModel.CHAMBER.quenchTicks() : quenchLeft;
    }

    public int feMade() { return feMade; }

    /**
     * Per-unit capacity times absolute shaft speed; for example, capacity 8 at speed -64 gives
     * 512.
     */
    public double stressCapacity() { return output.capacity() * Math.abs(generatedSpeed); }

    /**
     * Burn per tick times 1200 ticks, which is 20 ticks a second for 60 seconds.
     */
    public double burnPerMinute() { return output.burnt() * 1200.0; }

    public FeBuffer fieldBuffer() { return fieldBuffer; }

    public FeSource source() { return source; }

    public int fieldBufferMax() {
        // Clients do not see real store sizes, so they use the maxima sent in the packet.
        return level != null && level.isClientSide ? clientBufferMax : fieldBuffer.getMaxEnergyStored();
    }

    public int sourceMax() {
        return level != null && level.isClientSide ? clientSourceMax : source.getMaxEnergyStored();
    }

    /** The energy face a neighbour sees; receives into the field buffer and extracts from the output. */
    public IEnergyStorage energy() { return terminals; }

    public IItemHandler port() { return port; }

    public ItemStack vial() { return port.getStackInSlot(0); }

    public int comparatorSignal() { return AnnihilationModel.comparator(output); }

    public Vec3 centre() { return Vec3.atCenterOf(worldPosition); }

    @Override
    public void tick() {
        super.tick();
        if (level == null)
            return;
        if (level.isClientSide) {
            clientTick.accept(this);
            return;
        }
        // Once an exploding annihilation has been scheduled, the server tick does nothing more.
        if (annihilating)
            return;

        AnnihilationModel.Params p = AcceleratorConfig.generator();
        PenningTrapModel.Params chamber = AnnihilationModel.CHAMBER;
        // Resized every tick so config changes to chamber or source size take effect without
        // replacing the block.
        resizeStores(p, chamber);
        if (quenchLeft < 0)
            quenchLeft = chamber.quenchTicks();
        throttle = AnnihilationModel.throttle(level.getBestNeighborSignal(worldPosition));

        tickPort();
        if (annihilating)
            return;
        // Fuel is pulled from neighbours only while the field can hold it.
        if (powered())
            refuel(chamber);

        // The model gets throttle, fuel, requested mode, buffer energy and both timers. It returns
        // FE used, output, new timers, field, state, and whether to annihilate.
        AnnihilationModel.Step step = AnnihilationModel.step(p, chamber, throttle, stored, mode(),
                fieldBuffer.getEnergyStored(), quenchLeft, litTicks);
        fieldBuffer.take(step.feUsed());
        output = step.output();
        // Burn is clamped at zero, and a remainder too small to count as loaded is dropped so the
        // chamber reads empty rather than carrying a sliver. The fuel is saved, so a burn marks the
        // generator changed.
        stored = Math.max(0.0, stored - output.burnt());
        if (!PenningTrapModel.loaded(stored))
            stored = 0.0;
        if (output.burning())
            setChanged();

        TrapState before = chamberState;
        quenchLeft = step.quenchTicksLeft();
        litTicks = step.litTicks();
        field = step.field();
        chamberState = step.state();
        // The quench sound plays only on the tick the state first enters QUENCHING, not on every
        // quenching tick.
        if (chamberState == TrapState.QUENCHING && before != TrapState.QUENCHING) {
            level.playSound(null, worldPosition,
                    AllNuclearSounds.TRAP_QUENCH.get(), SoundSource.BLOCKS, 2.0f, 1.2f);
        }

        if (step.annihilate()) {
            // Everything annihilates and the block is cleared if it explodes; returning skips FE
            // output, comparator and sync for this tick.
            annihilate(0.0, true);
            return;
        }

        this.feMade = output.energyFe();
        // The buffer's free space caps the self-feed. For example, if selfFeed returns 200 of 1000
        // FE made, the buffer gains 200 and the source generates 800.
        int self = AnnihilationModel.selfFeed(feMade, fieldBuffer.getMaxEnergyStored() - fieldBuffer.getEnergyStored());
        if (self > 0)
            fieldBuffer.set(fieldBuffer.getEnergyStored() + self);
        source.generate(feMade - self);
        source.pushFairly(level, worldPosition);
        refreshGeneration(p);
        updateComparator();
        if (output.fraction() > 0 && level.getGameTime() % AWARD_INTERVAL == 0)
            NuclearAdvancements.awardNearby(level, worldPosition, 24, NuclearEvent.ANNIHILATION_POWER);
        // Gets the state from before the step so a state transition alone forces a packet.
        sync(before);
    }

    /**
     * Compares first so the stores are resized only when the computed size actually differs.
     */
    private void resizeStores(AnnihilationModel.Params p, PenningTrapModel.Params chamber) {
        int buffer = PenningTrapModel.bufferCapacity(chamber);
        if (buffer != fieldBuffer.getMaxEnergyStored())
            fieldBuffer.resize(buffer);
        int size = AnnihilationModel.sourceCapacity(p);
        if (size != source.getMaxEnergyStored())
            source.resize(size);
    }

    /** Top the chamber up by pulling antimatter from any source beside it. */
    private void refuel(PenningTrapModel.Params chamber) {
        // The wanted amount is spread over the six sides in Direction order. For example, a want
        // of 0.5 filled by 0.2 from one side and 0.3 from the next stops the loop.
        double want = AnnihilationModel.pull(chamber, stored, AnnihilationModel.PULL_PER_TICK);
        for (Direction side : Direction.values()) {
            if (want <= 1e-9)
                return;
            BlockPos next = worldPosition.relative(side);
            // Unloaded chunks are skipped so refuelling never loads them.
            if (!level.isLoaded(next))
                continue;
            AntimatterHolder holder = AntimatterHolders.at(level, next);
            // Skips empty positions, this generator itself, and holders that do not give
            // antimatter, including other generators.
            if (holder == null || holder == this || !holder.givesAntimatter())
                continue;
            double got = holder.extract(want, false);
            if (got > 0) {
                stored += got;
                want -= got;
                setChanged();
            }
        }
    }

    /**
     * Antimatter drains into the chamber only while it is powered, limited by the chamber's free
     * space. The vial's charge then ticks whether or not it is held.
     */
    private void tickPort() {
        ItemStack vial = port.getStackInSlot(0);
        if (!(vial.getItem() instanceof AntimatterVialItem))
            return;
        VialBattery.Params vp = AntimatterConfig.vial();
        boolean holds = powered();
        double inVial = AntimatterVialItem.antimatter(vial);
        if (holds && VialBattery.loaded(inVial)) {
            double moved = VialBattery.drainStep(vp, inVial, space());
            if (moved > 0) {
                inVial -= moved;
                stored += moved;
            }
        }
        int charge = VialBattery.tick(vp, AntimatterVialItem.charge(vial), inVial, holds);
        // A failed vial is removed and its remaining antimatter is scheduled directly; the
        // chamber's own fuel is not added.
        if (VialBattery.annihilates(charge, inVial)) {
            // The vial has failed: whatever it still holds annihilates.
            port.setStackInSlot(0, ItemStack.EMPTY);
            AntimatterAnnihilation.schedule((ServerLevel) level, centre(), inVial);
            return;
        }
        ItemStack updated = vial.copy();
        AntimatterVialItem.set(updated, inVial, charge);
        // Writes back only when the copy differs, so an idle vial does not set portChanged and
        // force a packet every tick.
        if (!ItemStack.isSameItemSameComponents(updated, vial))
            port.setStackInSlot(0, updated);
    }

    private void refreshGeneration(AnnihilationModel.Params p) {
        float speed = AnnihilationModel.shaftSpeed(p, output);
        // Speed is negated when the horizontal facing points along a negative axis, so both
        // orientations turn the shaft the same way.
        if (speed != 0 && getBlockState().hasProperty(HorizontalKineticBlock.HORIZONTAL_FACING)
                && getBlockState().getValue(HorizontalKineticBlock.HORIZONTAL_FACING)
                        .getAxisDirection() == Direction.AxisDirection.NEGATIVE)
            speed = -speed;
        float capacity = (float) output.capacity();

        // A speed change pushes both values through updateGeneratedRotation. A change in capacity
        // alone notifies the network only when capacityChanged reports it as significant.
        if (speed != generatedSpeed) {
            generatedSpeed = speed;
            generatedCapacity = capacity;
            updateGeneratedRotation();
        } else if (AnnihilationModel.capacityChanged(generatedCapacity, capacity)) {
            generatedCapacity = capacity;
            if (hasNetwork())
                notifyStressCapacityChange(generatedCapacity);
        }
    }

    @Override
    public float getGeneratedSpeed() { return generatedSpeed; }

    @Override
    public float calculateAddedStressCapacity() {
        // Records the value handed to the network alongside returning it.
        this.lastCapacityProvided = generatedCapacity;
        return generatedCapacity;
    }

    private void updateComparator() {
        int signal = comparatorSignal();
        // Neighbours are updated only when the signal changes, not on every tick.
        if (signal != lastComparator) {
            lastComparator = signal;
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    private void sync(TrapState before) {
        boolean burning = output.burning();
        AnnihilationModel.Mode mode = effectiveMode();
        // Discrete changes send a packet immediately: lit, burning, state, a transition this tick,
        // port contents, effective mode, or fuel crossing the loaded threshold.
        boolean changed = lit() != syncedLit
                || burning != syncedBurning
                || chamberState != syncedState
                || before != chamberState
                || portChanged
                || mode != syncedMode
                || PenningTrapModel.loaded(stored) != PenningTrapModel.loaded(syncedStored);
        // Small drifts wait for the interval. For example, the field moving from 0.98 to 0.995
        // sends a packet only once 10 ticks have passed since the last one; quenching always
        // counts as drift and waits only 2.
        boolean drifted = Math.abs(stored - syncedStored) > 0.01
                || Math.abs(output.fraction() - syncedFraction) > 0.02
                || Math.abs(field - syncedField) > 0.01
                || fieldBuffer.getEnergyStored() != syncedBuffer
                || Math.abs(throttle - syncedThrottle) > 0.02
                || chamberState == TrapState.QUENCHING;
        long now = level.getGameTime();
        if (changed || (drifted && now - lastSync >= (chamberState == TrapState.QUENCHING ? 2 : SYNC_INTERVAL))) {
            lastSync = now;
            syncedStored = stored;
            syncedFraction = output.fraction();
            syncedField = field;
            syncedBuffer = fieldBuffer.getEnergyStored();
            syncedThrottle = throttle;
            syncedLit = lit();
            syncedBurning = burning;
            syncedState = chamberState;
            syncedMode = mode;
            portChanged = false;
            sendData();
        }
    }

    // --- AntimatterHolder --------------------------------------------------------------------

    @Override
    public boolean powered() {
        // Unpowered once annihilating; otherwise the model decides from fuel, buffer energy and
        // the lit timer.
        return !annihilating && AnnihilationModel.powered(AnnihilationModel.CHAMBER, stored, fieldBuffer.getEnergyStored(), litTicks);
    }

    @Override
    public double insert(double ng, boolean simulate) {
        // Returns 0 for zero, negative or NaN amounts, because !(ng > 0) is true for NaN.
        if (annihilating || !(ng > 0))
            return 0;
        double taken = Math.min(ng, space());
        if (simulate || taken <= 0)
            return Math.max(0, taken);
        // The amount is reported as accepted even though it annihilates, together with all stored
        // fuel and any vial charge.
        if (!powered()) {
            // Unpowered: the incoming antimatter annihilates at once.
            annihilate(taken, true);
            return taken;
        }
        stored += taken;
        setChanged();
        return taken;
    }

    @Override
    public double extract(double ng, boolean simulate) {
        // A generator produces FE, not antimatter.
        return 0;
    }

    @Override
    public boolean givesAntimatter() { return false; }

    @Override
    public boolean acceptsAntimatter() { return powered(); }

    /**
     * Annihilate everything held: the free fuel, an {@code extra} amount contributed by
     * whatever triggered it, and the charge in the port vial.
     */
    public void annihilate(double extra, boolean clearBlock) {
        if (annihilating || !(level instanceof ServerLevel server))
            return;
        // Adds stored fuel, extra (negative values clamp to 0) and the vial's antimatter, whether
        // or not that vial counts as loaded.
        double total = stored + Math.max(0.0, extra) + AntimatterVialItem.antimatter(port.getStackInSlot(0));
        boolean explodes = AnnihilationBlastModel.explodes(AntimatterConfig.blast(), total);
        annihilating = explodes;
        stored = 0.0;
        litTicks = 0;
        chamberState = TrapState.OFFLINE;
        if (AntimatterVialItem.loaded(port.getStackInSlot(0)))
            port.setStackInSlot(0, ItemStack.EMPTY);
        AntimatterAnnihilation.schedule(server, centre(), total,
                explodes && clearBlock ? List.of(worldPosition) : List.of());
        setChanged();
    }

    // --- state hooks --------------------------------------------------------------------------

    /** Sets the free fuel directly. */
    public void setStored(double ng) {
        // Clamped to the range 0 to the chamber capacity; a value above capacity stores exactly
        // capacity.
        stored = Math.max(0.0, Math.min(capacity(), ng));
        setChanged();
        sendData();
    }

    /**
     * Fills the field buffer to its current maximum.
     */
    public void primeField() { fieldBuffer.set(fieldBuffer.getMaxEnergyStored()); }

    public void setMode(AnnihilationModel.Mode mode) {
        // Stores the requested mode as the ordinal of its matching GeneratorMode option.
        if (modeOption != null)
            modeOption.setValue(GeneratorMode.of(mode).ordinal());
        setChanged();
    }

    /** Dresses the block as if the model had settled at the given values. */
    public void preview(double ng, double fraction, boolean burning, AnnihilationModel.Mode mode) {
        stored = Math.max(0.0, Math.min(capacity(), ng));
        litTicks = burning ? 60 : 0;
        clientBurning = burning;
        clientMode = mode;
        double share = Math.max(0.0, Math.min(1.0, fraction));
        output = new AnnihilationModel.Output(burning ? 1.0e-4 : 0.0, 0, 0, share);
        throttle = share;
        field = 1f;
        chamberState = burning ? TrapState.STABLE : TrapState.OFFLINE;
        setMode(mode);
    }

    @Override
    public void destroy() {
        // While a ship assembly is moving, the block is removed without annihilating fuel or
        // dropping the vial.
        if (ShipAssembly.isMoving()) {
            super.destroy();
            return;
        }
        super.destroy();
        if (level == null || level.isClientSide || annihilating)
            return;
        ItemStack vial = port.getStackInSlot(0);
        // Loaded fuel or a loaded vial annihilates without clearing the block position; otherwise
        // a vial left in the port is dropped.
        if (PenningTrapModel.loaded(stored) || AntimatterVialItem.loaded(vial)) {
            annihilate(0.0, false);
            return;
        }
        if (!vial.isEmpty())
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5, vial);
    }

    // --- port and controls -------------------------------------------------------------------

    public void insertVial(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!port.getStackInSlot(0).isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "create_nuclearindustry.penning_trap.port_full"), true);
            return;
        }
        // A single copy goes into the port; creative players keep the held stack.
        port.setStackInSlot(0, held.copyWithCount(1));
        if (!player.isCreative())
            held.shrink(1);
        level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.8f, 1.4f);
    }

    public void takeVial(Player player) {
        ItemStack vial = port.getStackInSlot(0);
        // With an empty port, a right-click shows fuel to three decimals, the status, and the
        // output percentage instead.
        if (vial.isEmpty()) {
            player.displayClientMessage(Component.translatable(K + "status_line",
                    fmt(stored, 3), Component.translatable(statusKey()),
                    fmt(output.fraction() * 100, 0)), true);
            return;
        }
        port.setStackInSlot(0, ItemStack.EMPTY);
        // Falls back to dropping the vial at the player when their inventory has no room.
        if (!player.getInventory().add(vial))
            player.drop(vial, false);
        level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.8f, 1.4f);
    }

    public void cycleMode(@Nullable Player player) {
        // The next mode is chosen by the config; sendData pushes the change to clients at once.
        AnnihilationModel.Mode next = mode().next(AcceleratorConfig.generator());
        setMode(next);
        sendData();
        if (player != null)
            player.displayClientMessage(Component.translatable(K + "mode_set",
                    Component.translatable(GeneratorMode.langKey(next))), true);
    }

    // --- display ------------------------------------------------------------------------------

    public String statusId() {
        // Checked in priority order: quenching, then no field, then cold, then standby, and
        // finally short or running.
        if (chamberState == TrapState.QUENCHING)
            return "quenching";
        if (fieldFailing())
            return "no_field";
        if (!burning())
            return "cold";
        if (throttle <= 0 || output.fraction() <= 0)
            return "standby";
        return shortSupply() ? "short" : "running";
    }

    public String statusKey() {
        return K + "status." + statusId();
    }

    private static String fmt(double value, int decimals) {
        // Locale.ROOT keeps the decimal point as '.'; for example, fmt(1.23456, 3) gives "1.235".
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    @Override
    public TargetKind plantKind() { return TargetKind.ANNIHILATION_GENERATOR; }

    @Override
    public boolean plantFormed() { return true; }

    @Override
    public MonitorReading plantSample() {
        // Twelve gauge values, ordered as filled below; ordinals are stored as floats.
        float[] v = new float[12];
        AnnihilationModel.Params p = AcceleratorConfig.generator();
        v[0] = (float) stored;
        v[1] = (float) (stored / capacity());
        v[2] = (float) throttle;
        v[3] = (float) output.fraction();
        v[4] = effectiveMode().ordinal();
        v[5] = feMade;
        v[6] = (float) stressCapacity();
        v[7] = (float) burnPerMinute();
        v[8] = lit() ? 1f : 0f;
        // The divisor is clamped to at least 1 so a zero-size buffer reads 0 instead of dividing
        // by zero.
        v[9] = fieldBuffer.getEnergyStored() / (float) Math.max(1, fieldBuffer.getMaxEnergyStored());
        v[10] = chamberState.ordinal();
        v[11] = (float) p.ratedEnergy();
        // Output fraction and fill fraction are passed again as the reading's last two values.
        return new MonitorReading(TargetKind.ANNIHILATION_GENERATOR, statusKey(), v, v[3], v[1]);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // Generator lines come first, followed by the kinetic lines from the superclass.
        AnnihilationGeneratorGoggles.add(this, tooltip);
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return true;
    }

    // --- sync ---------------------------------------------------------------------------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Saved state is always written; the clientPacket block adds values that only the client
        // display needs.
        super.write(tag, registries, clientPacket);
        tag.putDouble("Stored", stored);
        tag.putInt("LitTicks", litTicks);
        tag.putInt("QuenchLeft", quenchLeft);
        tag.putFloat("Field", field);
        tag.putInt("ChamberState", chamberState.ordinal());
        tag.putInt("FieldEnergy", fieldBuffer.getEnergyStored());
        tag.putInt("SourceEnergy", source.getEnergyStored());
        tag.put("Port", port.serializeNBT(registries));
        tag.putString("Mode", mode().name());
        tag.putFloat("GenSpeed", generatedSpeed);
        tag.putFloat("GenCapacity", generatedCapacity);
        if (clientPacket) {
            tag.putDouble("Throttle", throttle);
            tag.putDouble("Fraction", output.fraction());
            tag.putBoolean("Burning", output.burning());
            tag.putInt("FeMade", feMade);
            tag.putInt("EffectiveMode", effectiveMode().ordinal());
            tag.putInt("FieldMax", fieldBuffer.getMaxEnergyStored());
            tag.putInt("SourceMax", source.getMaxEnergyStored());
            tag.putDouble("Capacity", output.capacity());
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        stored = Math.max(0.0, tag.getDouble("Stored"));
        // Older saves without LitTicks convert their boolean Lit flag through the model.
        litTicks = tag.contains("LitTicks") ? tag.getInt("LitTicks")
                : AnnihilationModel.litTicksFromLegacy(tag.getBoolean("Lit"));
        quenchLeft = tag.contains("QuenchLeft") ? tag.getInt("QuenchLeft") : -1;
        field = tag.getFloat("Field");
        chamberState = TrapState.byOrdinal(tag.getInt("ChamberState"));
        // Store sizes are adopted only from client packets that carry a positive FieldMax, before
        // the energy values are set.
        if (clientPacket && tag.getInt("FieldMax") > 0) {
            fieldBuffer.resize(tag.getInt("FieldMax"));
            source.resize(Math.max(1, tag.getInt("SourceMax")));
        }
        fieldBuffer.set(tag.getInt("FieldEnergy"));
        source.set(tag.getInt("SourceEnergy"));
        port.deserializeNBT(registries, tag.getCompound("Port"));
        // The saved mode is restored from disk only, never from a client packet.
        if (tag.contains("Mode") && modeOption != null && !clientPacket)
            modeOption.setValue(GeneratorMode.of(AnnihilationModel.Mode.byName(tag.getString("Mode"))).ordinal());
        generatedSpeed = tag.getFloat("GenSpeed");
        generatedCapacity = tag.getFloat("GenCapacity");
        if (clientPacket) {
            throttle = tag.getDouble("Throttle");
            double fraction = tag.getDouble("Fraction");
            clientBurning = tag.getBoolean("Burning");
            // The client output rebuilt here carries capacity and fraction; only the burnt amount
            // is a token value set by the flag.
            output = new AnnihilationModel.Output(clientBurning ? 1.0e-9 : 0.0,
                    tag.getDouble("Capacity"), 0, fraction);
            feMade = tag.getInt("FeMade");
            var modes = AnnihilationModel.Mode.values();
            int effective = tag.getInt("EffectiveMode");
            // An ordinal outside the enum's range falls back to ROTATION.
            clientMode = effective >= 0 && effective < modes.length
                    ? modes[effective] : AnnihilationModel.Mode.ROTATION;
            clientBufferMax = Math.max(1, tag.getInt("FieldMax"));
            clientSourceMax = Math.max(1, tag.getInt("SourceMax"));
        }
    }

    /**
     * A single energy face: received FE goes into the field buffer and extracted FE comes from the
     * source. Totals are summed as long and capped at Integer.MAX_VALUE.
     */
    private final class Terminals implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            return fieldBuffer.receiveEnergy(toReceive, simulate);
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            return source.extractEnergy(toExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE,
                    (long) source.getEnergyStored() + fieldBuffer.getEnergyStored());
        }

        @Override
        public int getMaxEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE,
                    (long) source.getMaxEnergyStored() + fieldBuffer.getMaxEnergyStored());
        }

        @Override
        public boolean canExtract() { return true; }

        @Override
        public boolean canReceive() { return true; }
    }
}
