package org.solbenex.create_nuclearindustry.antimatter.injector;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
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
import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationBlastModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.InjectorModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.InjectorModel.Params;
import org.solbenex.create_nuclearindustry.accelerator.physics.InjectorModel.Plasma;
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
import org.solbenex.create_nuclearindustry.fusion.api.TokamakAuxiliary;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakSupply;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.physics.PlasmaModel;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;

/**
 * The Antiproton Injector: a Penning trap that holds antimatter while its field is up, and fires
 * doses into the plasma of the tokamak whose structure contains this block. Antimatter comes from
 * adjacent holders or from a vial in the one-slot port; breaking the block while loaded
 * annihilates the contents.
 */
public class AntiprotonInjectorBlockEntity extends SmartBlockEntity implements TokamakAuxiliary,
        AntimatterHolder, IHaveGoggleInformation {

    /** Client tick hook; a no-op unless the client side sets it. */
    public static Consumer<AntiprotonInjectorBlockEntity> clientTick = be -> {};

    /** Pull rate handed to {@link InjectorModel#pull} each tick. */
    public static final double PULL_PER_TICK = 0.1;

    /** How often the controller is looked up again, in ticks. */
    private static final int LOOKUP_INTERVAL = 20;

    /** How often drifting store levels are re-synced (state changes sync immediately). */
    private static final int SYNC_INTERVAL = 10;

    static final String K = "create_nuclearindustry.antiproton_injector.";

    // ---------------- persisted state ----------------

    /** Stored antimatter. */
    private double stored;

    /** Trap field strength. */
    private float field;

    /** Trap lifecycle. */
    private TrapState state = TrapState.OFFLINE;

    /** Quench ticks left; -1 until initialised from the chamber. */
    private int quenchLeft = -1;

    /** Arming mode. */
    private InjectorModel.Arming arming = InjectorModel.Arming.AUTOMATIC;

    /** Last neighbour redstone signal. */
    private boolean redstone;

    /** Ticks until the next shot may fire. Saved. */
    private int cooldown;

    /** Why the injector last did or didn't fire. Saved. */
    private InjectorModel.Verdict verdict = InjectorModel.Verdict.WAITING;

    /** World time of the last shot, {@link Long#MIN_VALUE} if never fired. Saved. */
    private long lastShot = Long.MIN_VALUE;

    /** Shots fired. Saved. */
    private int shots;

    /** Shots that ignited the plasma. Saved. */
    private int ignitions;

    /** The trap vessel's own energy buffer (backs {@link #energy}). */
    private final FeBuffer buffer;

    /** One-slot port for an {@link AntimatterVialItem}; a loaded vial cannot be extracted. */
    private final ItemStackHandler port = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.getItem() instanceof AntimatterVialItem;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // A loaded vial cannot be pulled out.
            return AntimatterVialItem.loaded(getStackInSlot(slot))
                    ? ItemStack.EMPTY : super.extractItem(slot, amount, simulate);
        }

        @Override
        protected void onContentsChanged(int slot) {
            portChanged = true; // forces a sync on the next tick
            setChanged();
        }
    };

    // ---------------- transient runtime state ----------------

    /** Cached controller pos; {@code null} = none found. */
    @Nullable
    private BlockPos controllerPos;

    /** Game time of the next controller lookup. */
    private long nextLookup;

    /** Whether the tokamak last reported itself formed. Saved. */
    private boolean inTokamak;

    /** Once annihilating, everything waits for the scheduled blast. */
    private boolean annihilating;

    /** Dirty flag: the port changed since the last sync. */
    private boolean portChanged;

    /**
     * -1 forces a neighbour update on the first tick whatever the signal is.
     */
    private int lastComparator = -1;

    // ---------------- server-authoritative last-synced values ----------------

    private long lastSync;
    private double syncedStored;
    private TrapState syncedState = TrapState.OFFLINE;
    private InjectorModel.Verdict syncedVerdict = InjectorModel.Verdict.WAITING;
    private boolean syncedArmed;
    private int syncedEnergy;
    private int syncedCooldown;

    // ---------------- client mirror ----------------

    private double clientCapacity = InjectorModel.CHAMBER.capacity();
    private double clientDose = InjectorModel.Params.DEFAULT.dose();
    private int clientShotFe = InjectorModel.Params.DEFAULT.shotFe();
    private boolean clientArmed;
    private int clientEnergyMax = 1;

    public AntiprotonInjectorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        Params p = AntimatterConfig.injector();
        buffer = new FeBuffer(InjectorModel.bufferCapacity(p, InjectorModel.chamber(p)), this::setChanged);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // No behaviours.
    }

    public Params params() {
        return AntimatterConfig.injector();
    }

    // ---------------- read-side API (goggles / GUI / shots) ----------------

    /** Antimatter held. Client: the last-synced value. */
    public double stored() {
        return stored;
    }

    /** Chamber capacity. Client: the value the server sent in sync. */
    public double capacity() {
        return level != null && level.isClientSide ? clientCapacity : InjectorModel.chamber(params()).capacity();
    }

    /** Reference dose. Client: synced value. */
    public double dose() {
        return level != null && level.isClientSide ? clientDose : params().dose();
    }

    /** Energy per shot [Fe]. Client: synced value. */
    public int shotFe() {
        return level != null && level.isClientSide ? clientShotFe : params().shotFe();
    }

    /** Whole reference doses held; {@code Integer.MAX_VALUE} for a non-positive dose. */
    public int doses() {
        double dose = dose();
        // The 1e-9 bias keeps a store that is an exact multiple of the dose from flooring one dose
        // short through rounding.
        return dose <= 0 ? Integer.MAX_VALUE : (int) Math.floor(Math.max(0, stored) / dose + 1e-9);
    }

    public InjectorModel.Arming arming() {
        return arming;
    }

    /** Whether arming and redstone allow firing (client: synced value). */
    public boolean armed() {
        return level != null && level.isClientSide ? clientArmed : InjectorModel.armed(arming, redstone);
    }

    public InjectorModel.Verdict verdict() {
        return verdict;
    }

    public boolean ready() {
        return verdict.armedAndLoaded();
    }

    public int cooldownTicks() {
        return cooldown;
    }

    public boolean coolingDown() {
        return cooldown > 0;
    }

    public long ticksSinceShot() {
        if (level == null || lastShot == Long.MIN_VALUE) {
            return Long.MAX_VALUE;
        }
        return Math.max(0, level.getGameTime() - lastShot);
    }

    /** Game time of the last shot; {@link Long#MIN_VALUE} before the first. */
    public long lastShot() {
        return lastShot;
    }

    /** Shots fired (persisted). */
    public int shots() {
        return shots;
    }

    /** Shots that ignited the plasma (persisted). */
    public int ignitions() {
        return ignitions;
    }

    /** True while the tokamak reports itself formed. */
    public boolean inTokamak() {
        return inTokamak;
    }

    public TrapState state() {
        return state;
    }

    /** Field strength. */
    public float fieldStrength() {
        return field;
    }

    public int quenchTicksLeft() {
        // Before first initialisation (-1) the full chamber quench time is shown.
        return quenchLeft < 0 ? InjectorModel.CHAMBER.quenchTicks() : quenchLeft;
    }

    public FeBuffer buffer() {
        return buffer;
    }

    /** Buffer size. Client: the last-synced value. */
    public int bufferMax() {
        return level != null && level.isClientSide ? clientEnergyMax : buffer.getMaxEnergyStored();
    }

    /** The vessel's energy port. */
    public IEnergyStorage energy() {
        return buffer;
    }

    /** The vessel's item port: one antimatter vial. */
    public IItemHandler port() {
        return port;
    }

    public ItemStack vial() {
        return port.getStackInSlot(0);
    }

    public int comparatorSignal() {
        return InjectorModel.comparator(params(), stored);
    }

    /** The block's facing, or north if the state has none. */
    public Direction facing() {
        BlockState blockState = getBlockState();
        return blockState.hasProperty(AntiprotonInjectorBlock.FACING)
                ? blockState.getValue(AntiprotonInjectorBlock.FACING) : Direction.NORTH;
    }

    // ---------------- server tick ----------------

    @Override
    public void tick() {
        super.tick();
        if (level == null) {
            return;
        }
        if (level.isClientSide) {
            clientTick.accept(this);
            return;
        }
        // Once an explosive annihilation is scheduled, the block does nothing more until the blast
        // removes it, so no further shots, pulls or syncs happen.
        if (annihilating) {
            return;
        }
        Params p = params();
        PenningTrapModel.Params chamber = InjectorModel.chamber(p);
        int capacity = InjectorModel.bufferCapacity(p, chamber);
        // The buffer follows the current config every tick; resizing only on change avoids
        // touching the stored energy needlessly.
        if (capacity != buffer.getMaxEnergyStored()) {
            buffer.resize(capacity);
        }
        // A fresh or old save has no quench count yet (-1); it is seeded from the chamber before
        // the trap model first reads it.
        if (quenchLeft < 0) {
            quenchLeft = chamber.quenchTicks();
        }

        // The port runs before refuel and the trap step because a vial can annihilate here, which
        // sets the flag checked just below.
        tickPort(chamber);
        if (annihilating) {
            return;
        }

        // Pull antimatter from adjacent holders only while the field holds.
        if (powered()) {
            refuel(chamber);
        }

        // The trap model sees the store after this tick's vial drain and refuel, so the field
        // upkeep covers what was just added.
        PenningTrapModel.Step step = PenningTrapModel.tick(chamber, stored, buffer.getEnergyStored(), quenchLeft);
        buffer.take(step.feUsed());
        TrapState before = state;
        field = step.field();
        state = step.state();
        quenchLeft = step.quenchTicksLeft();
        // The sound plays once on entering QUENCHING, not on every tick spent in it.
        if (state == TrapState.QUENCHING && before != TrapState.QUENCHING) {
            level.playSound(null, worldPosition, AllNuclearSounds.TRAP_QUENCH.get(), SoundSource.BLOCKS, 2.0F, 1.1F);
        }
        // A failed trap annihilates only what is stored (extra 0) and may clear the block.
        if (step.annihilate()) {
            annihilate(0.0, true);
            return;
        }

        // The redstone signal is sampled before the verdict so arming reflects this tick's signal.
        redstone = level.hasNeighborSignal(worldPosition);
        FusionReactorBlockEntity tokamak = controller();
        Plasma plasma = plasmaOf(tokamak);
        verdict = InjectorModel.verdict(p, InjectorModel.armed(arming, redstone), stored, buffer.getEnergyStored(),
                PenningTrapModel.holds(field), cooldown, plasma);
        // The tokamak null check guards a verdict that fires while no controller could be found;
        // the cooldown only counts down on ticks that did not fire.
        if (verdict.fires() && tokamak != null) {
            fire(p, tokamak);
        } else {
            cooldown = InjectorModel.cooldownTick(cooldown);
        }
        updateComparator();
        // Runs after the comparator update and gets the pre-step state so a state change is pushed
        // at once.
        sync(before);
    }

    /** Fires one shot at the tokamak: dose spent, energy spent, plasma notified. */
    private void fire(Params p, FusionReactorBlockEntity tokamak) {
        // Clamped at zero so a spend larger than what is held can never leave a negative store.
        stored = Math.max(0, stored - InjectorModel.spend(p, stored));
        // A remainder too small to count as loaded is zeroed, so a tiny residue never keeps the
        // trap "loaded" or later feeds an annihilation.
        if (!PenningTrapModel.loaded(stored)) {
            stored = 0.0;
        }
        // Energy is taken only after the verdict has seen the buffer, so the shot cost is checked
        // before it is spent.
        buffer.take(p.shotFe());
        cooldown = InjectorModel.cooldownAfterShot(p);
        lastShot = level.getGameTime();
        shots++;
        // Called on the live plasma model; the return value alone decides whether this shot counts
        // as an ignition.
        boolean took = tokamak.getPhysics().model().antiprotonIgnite();
        level.playSound(null, worldPosition, AllNuclearSounds.ANTIPROTON_SHOT.get(), SoundSource.BLOCKS, 2.0F, 1.0F);
        beam();
        if (took) {
            ignitions++;
            // Credits the advancement around both the injector and the tokamak controller, so
            // players near either end of the shot are counted.
            NuclearAdvancements.awardNearby(level, worldPosition, 24.0, NuclearEvent.ANNIHILATION_IGNITION);
            NuclearAdvancements.awardNearby(level, tokamak.getBlockPos(), 24.0, NuclearEvent.ANNIHILATION_IGNITION);
        }
        setChanged();
        sendData();
    }

    /** Spark particles along the line opposite the block's facing. */
    private void beam() {
        if (level instanceof ServerLevel server) {
            Direction into = facing().getOpposite();
            Vec3 start = Vec3.atCenterOf(worldPosition);
            // Four points 0.6 blocks apart, so the beam reaches about 2.4 blocks from the block
            // centre.
            for (int i = 1; i <= 4; i++) {
                Vec3 at = start.add(into.getStepX() * i * 0.6, into.getStepY() * i * 0.6,
                        into.getStepZ() * i * 0.6);
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 6, 0.15, 0.15, 0.15, 0.2);
                server.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 2, 0.05, 0.05, 0.05, 0.05);
            }
        }
    }

    // ---------------- controller acquisition ----------------

    /** The tokamak whose structure contains this block, or null. Cached; looked up again at most every {@link #LOOKUP_INTERVAL} ticks. */
    @Nullable
    private FusionReactorBlockEntity controller() {
        // Fast path: a cached controller is kept while it is loaded and still lists this block,
        // with no rate limit.
        if (controllerPos != null) {
            if (level.isLoaded(controllerPos)
                    && level.getBlockEntity(controllerPos) instanceof FusionReactorBlockEntity tokamak
                    && holdsThis(tokamak)) {
                return tokamak;
            }
        }
        long now = level.getGameTime();
        // Between lookups a lost controller reads as none, capping registry searches to one per
        // LOOKUP_INTERVAL ticks.
        if (now < nextLookup) {
            return null;
        }
        nextLookup = now + LOOKUP_INTERVAL;
        // Cleared before the search so a stale position never survives a failed lookup.
        controllerPos = null;
        for (MultiblockController candidate : MultiblockRegistry.affecting(level, worldPosition)) {
            if (candidate instanceof FusionReactorBlockEntity tokamak && holdsThis(tokamak)) {
                // Cache an immutable copy of the position.
                controllerPos = tokamak.getBlockPos().immutable();
                return tokamak;
            }
        }
        return null;
    }

    /** True when a live tokamak's structure contains this block. */
    private boolean holdsThis(FusionReactorBlockEntity tokamak) {
        return !tokamak.isRemoved()
                && tokamak.getStructure().map(s -> s.containsPart(worldPosition)).orElse(false);
    }

    private static Plasma plasmaOf(@Nullable FusionReactorBlockEntity tokamak) {
        // Plasma is reported only for a fully formed reactor; anything else reads as Plasma.NONE,
        // which the verdict sees as no target.
        if (tokamak != null && tokamak.isFormed() && tokamak.getStatus() == FusionReactorBlockEntity.Status.FORMED) {
            PlasmaModel model = tokamak.getPhysics().model();
            // Heating needs both the HEATING phase and an existing plasma.
            boolean heating = tokamak.phase() == TokamakPhase.HEATING && model.hasPlasma();
            return new Plasma(heating, model.getConfinement(), model.getDensity(), model.getTemperature());
        }
        return Plasma.NONE;
    }

    /** Pulls antimatter from adjacent holders that give it, up to the model's pull amount. */
    private void refuel(PenningTrapModel.Params chamber) {
        double want = InjectorModel.pull(chamber, stored, PULL_PER_TICK);
        for (Direction side : Direction.values()) {
            // Stops once demand drops below a small epsilon, so floating-point leftovers do not
            // trigger further pulls.
            if (want <= 1e-9) {
                return;
            }
            BlockPos next = worldPosition.relative(side);
            // Unloaded neighbours are skipped so refuelling never loads chunks.
            if (!level.isLoaded(next)) {
                continue;
            }
            AntimatterHolder holder = AntimatterHolders.at(level, next);
            // Self is excluded and only holders that give antimatter are asked, so two injectors
            // never trade with each other.
            if (holder != null && holder != this && holder.givesAntimatter()) {
                double got = holder.extract(want, false);
                if (got > 0.0) {
                    stored += got;
                    want -= got;
                    setChanged();
                }
            }
        }
    }

    /** Drains a loaded vial into the trap while the field holds, and ticks the vial's charge. */
    private void tickPort(PenningTrapModel.Params chamber) {
        ItemStack vial = port.getStackInSlot(0);
        if (!(vial.getItem() instanceof AntimatterVialItem)) {
            return;
        }
        VialBattery.Params vp = AntimatterConfig.vial();
        boolean holds = powered();
        double inVial = AntimatterVialItem.antimatter(vial);
        // A vial drains only while the field holds, and only up to the chamber's free space.
        if (holds && VialBattery.loaded(inVial)) {
            double moved = VialBattery.drainStep(vp, inVial, PenningTrapModel.space(chamber, stored));
            if (moved > 0.0) {
                inVial -= moved;
                stored += moved;
            }
        }
        // The vial's charge is ticked whether or not it drained, with the field state telling the
        // battery model if it is being powered.
        int charge = VialBattery.tick(vp, AntimatterVialItem.charge(vial), inVial, holds);
        // The vial is emptied before scheduling so its contents are annihilated exactly once.
        if (VialBattery.annihilates(charge, inVial)) {
            port.setStackInSlot(0, ItemStack.EMPTY);
            AntimatterAnnihilation.schedule((ServerLevel) level, Vec3.atCenterOf(worldPosition), inVial);
            return;
        }
        // Changes are written to a copy and stored only if they differ, so an unchanged vial does
        // not fire onContentsChanged and force a sync every tick.
        ItemStack updated = vial.copy();
        AntimatterVialItem.set(updated, inVial, charge);
        if (!ItemStack.isSameItemSameComponents(updated, vial)) {
            port.setStackInSlot(0, updated);
        }
    }

    // ---------------- AntimatterHolder ----------------

    /** The vessel holds antimatter only while its field holds. */
    @Override
    public boolean powered() {
        return !annihilating && PenningTrapModel.holds(field);
    }

    /** Takes antimatter up to the free space; with the field down it annihilates instead. */
    @Override
    public double insert(double ng, boolean simulate) {
        if (annihilating || ng <= 0) {
            return 0.0;
        }
        // Never takes more than the free space; a full chamber takes nothing.
        double taken = Math.min(ng, space());
        if (simulate || taken <= 0) {
            return Math.max(0, taken);
        }
        // Simulation reports the amount as accepted even with the field down; only a real insert
        // annihilates it.
        if (!powered()) {
            // Antimatter reaching the vessel with the field down annihilates.
            annihilate(taken, true);
            return taken;
        }
        stored += taken;
        setChanged();
        return taken;
    }

    /** The vessel gives nothing out. */
    @Override
    public double extract(double ng, boolean simulate) {
        return 0.0;
    }

    @Override
    public boolean givesAntimatter() {
        return false;
    }

    /** Accepts antimatter only while the field holds. */
    @Override
    public boolean acceptsAntimatter() {
        return powered();
    }

    /**
     * Annihilates the stored antimatter, {@code extra} and the vial's contents at once. Does nothing
     * on the client or once annihilating; {@code clearBlock} lets an explosion remove this block.
     */
    public void annihilate(double extra, boolean clearBlock) {
        if (annihilating || !(level instanceof ServerLevel server)) {
            return;
        }
        // Negative extra is ignored; the total covers the trap, the extra and the vial.
        double total = stored + Math.max(0, extra) + AntimatterVialItem.antimatter(port.getStackInSlot(0));
        boolean explodes = AnnihilationBlastModel.explodes(AntimatterConfig.blast(), total);
        // The block freezes only when the blast model says the total explodes; a small
        // annihilation leaves the injector running.
        annihilating = explodes;
        stored = 0.0;
        state = TrapState.OFFLINE;
        if (AntimatterVialItem.loaded(port.getStackInSlot(0))) {
            // The vial is removed through setStackInSlot, which bypasses the extract guard that
            // refuses loaded vials.
            port.setStackInSlot(0, ItemStack.EMPTY); // setStackInSlot: bypasses the extract guard
        }
        AntimatterAnnihilation.schedule(server, Vec3.atCenterOf(worldPosition), total,
                explodes && clearBlock ? List.of(worldPosition) : List.of());
        setChanged();
    }

    @Override
    public void destroy() {
        // Moving with a ship assembly: nothing is dropped or annihilated.
        if (ShipAssembly.isMoving()) {
            // During ship assembly the block entity moves rather than breaks, so contents must
            // neither drop nor annihilate.
            super.destroy();
            return;
        }
        super.destroy();
        if (level == null || level.isClientSide || annihilating) {
            return;
        }
        ItemStack vial = port.getStackInSlot(0);
        // A loaded trap or vial annihilates; only an empty or unloaded vial drops as an item.
        if (PenningTrapModel.loaded(stored) || AntimatterVialItem.loaded(vial)) {
            // Breaking a loaded injector annihilates its contents.
            annihilate(0.0, false);
        } else if (!vial.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5, vial);
        }
    }

    // ---------------- direct setters and player interaction ----------------

    /** Sets the stored amount directly (keeps any loaded vial). */
    public void setStored(double ng) {
        stored = Math.max(0.0, ng);
        setChanged();
        sendData();
    }

    /** Fills the buffer and brings the field up at once. */
    public void primeField() {
        // Sets field, state and quench count together so the next tick's trap step starts stable
        // instead of quenching.
        buffer.set(buffer.getMaxEnergyStored());
        field = 1.0F;
        state = TrapState.STABLE;
        quenchLeft = InjectorModel.CHAMBER.quenchTicks();
    }

    /** Sets the arming mode; persisted. */
    public void setArming(InjectorModel.Arming arming) {
        this.arming = arming;
        setChanged();
        sendData();
    }

    /** Drops the running shot cooldown. */
    public void clearCooldown() {
        cooldown = 0;
    }

    /** Sets display values for a preview. */
    public void preview(double ng, boolean armedShown, InjectorModel.Verdict shown, boolean justFired) {
        stored = Math.max(0.0, ng);
        clientArmed = armedShown;
        verdict = shown;
        field = 1.0F;
        state = TrapState.STABLE;
        if (justFired && level != null) {
            lastShot = level.getGameTime();
        }
    }

    /** Feeds one vial from the player's held slot into the port. */
    public void insertVial(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!port.getStackInSlot(0).isEmpty()) {
            player.displayClientMessage(Component.translatable("create_nuclearindustry.penning_trap.port_full"), true);
            return;
        }
        // Exactly one vial is taken; creative players keep theirs.
        port.setStackInSlot(0, held.copyWithCount(1));
        if (!player.isCreative()) {
            held.shrink(1);
        }
        level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.8F, 1.4F);
    }

    /** Hands the vial back to the player; with an empty port, shows the status line instead. */
    public void takeVial(Player player) {
        ItemStack vial = port.getStackInSlot(0);
        if (vial.isEmpty()) {
            player.displayClientMessage(Component.translatable("create_nuclearindustry.antiproton_injector.status_line",
                    doses(), Component.translatable(verdictKey(verdict)), Component.translatable(armingKey(arming))), true);
            return;
        }
        port.setStackInSlot(0, ItemStack.EMPTY);
        // A full inventory drops the vial at the player instead of losing it.
        if (!player.getInventory().add(vial)) {
            player.drop(vial, false);
        }
        level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.8F, 1.4F);
    }

    /** Cycles the arming mode and tells the player, if any. */
    public void cycleArming(@Nullable Player player) {
        this.arming = arming.next();
        setChanged();
        sendData();
        if (player != null) {
            player.displayClientMessage(Component.translatable(K + "arming_set",
                    Component.translatable(armingKey(arming))), true);
        }
    }

    // ---------------- sync throttling ----------------

    private void updateComparator() {
        int signal = comparatorSignal();
        if (signal != lastComparator) {
            lastComparator = signal;
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    private void sync(TrapState before) {
        boolean armedNow = InjectorModel.armed(arming, redstone);
        // Discrete changes (state, verdict, arming, port, crossing the loaded threshold) sync at
        // once.
        boolean changed = state != syncedState || before != state
                || verdict != syncedVerdict
                || armedNow != syncedArmed || portChanged
                || PenningTrapModel.loaded(stored) != PenningTrapModel.loaded(syncedStored);
        // Store drift above 0.01, a moving buffer, a cooldown moved since the last send (its end
        // too), or any quench, syncs on a timer: every 10 ticks, or every 2 while quenching (10/5,
        // at least 1).
        boolean drifted = Math.abs(stored - syncedStored) > 0.01 || buffer.getEnergyStored() != syncedEnergy
                || cooldown != syncedCooldown || state == TrapState.QUENCHING;
        long now = level.getGameTime();
        if (changed || (drifted && now - lastSync
                >= (state == TrapState.QUENCHING ? Math.max(1, SYNC_INTERVAL / 5) : SYNC_INTERVAL))) {
            lastSync = now;
            syncedStored = stored;
            syncedState = state;
            syncedVerdict = verdict;
            syncedArmed = armedNow;
            syncedEnergy = buffer.getEnergyStored();
            syncedCooldown = cooldown;
            portChanged = false;
            sendData();
        }
    }

    // ---------------- TokamakAuxiliary ----------------

    @Override
    public void contribute(TokamakSupply.Builder supply) {
        // Supplies nothing to the tokamak.
    }

    @Override
    public void observe(TokamakReadings readings) {
        boolean formed = readings.formed();
        if (formed && controllerPos == null) {
            // Forces a lookup on the next tick instead of waiting out the interval once the
            // tokamak reports formed.
            nextLookup = 0L; // look the controller up on the next tick
        }
        if (formed != inTokamak) {
            inTokamak = formed;
            sendData();
        }
    }

    // ---------------- goggles ----------------

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        AntiprotonInjectorGoggles.add(this, tooltip);
        return true;
    }

    // ---------------- persistence ----------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putDouble("Stored", stored);
        tag.putFloat("Field", field);
        tag.putInt("State", state.ordinal());
        tag.putInt("QuenchLeft", quenchLeft);
        tag.putString("Arming", arming.name());
        tag.putInt("Cooldown", cooldown);
        tag.putInt("Verdict", verdict.ordinal());
        tag.putLong("LastShot", lastShot);
        tag.putInt("Energy", buffer.getEnergyStored());
        tag.put("Port", port.serializeNBT(registries));
        // Config-derived values and the tokamak's word travel only to the client, which cannot read
        // the server config (a loaded injector hears the tokamak again); counters go to disk only.
        if (clientPacket) {
            tag.putBoolean("InTokamak", inTokamak);
            Params p = params();
            tag.putDouble("Capacity", InjectorModel.chamber(p).capacity());
            tag.putDouble("Dose", p.dose());
            tag.putInt("ShotFe", p.shotFe());
            tag.putBoolean("Armed", InjectorModel.armed(arming, redstone));
            tag.putInt("EnergyMax", buffer.getMaxEnergyStored());
        } else { // counters are saved to disk only
            tag.putInt("Shots", shots);
            tag.putInt("Ignitions", ignitions);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        stored = Math.max(0.0, tag.getDouble("Stored"));
        field = tag.getFloat("Field");
        state = TrapState.byOrdinal(tag.getInt("State"));
        // A missing key reads as -1 so tick re-seeds the count from the chamber.
        quenchLeft = tag.contains("QuenchLeft") ? tag.getInt("QuenchLeft") : -1;
        arming = InjectorModel.Arming.byName(tag.getString("Arming"));
        cooldown = Math.max(0, tag.getInt("Cooldown"));
        verdict = InjectorModel.Verdict.byOrdinal(tag.getInt("Verdict"));
        // Missing means never fired; getLong would return 0, which would read as a shot at time
        // zero.
        lastShot = tag.contains("LastShot") ? tag.getLong("LastShot") : Long.MIN_VALUE;
        if (clientPacket && tag.getInt("EnergyMax") > 0) {
            // The client buffer is resized first so the synced energy is not clamped to the old
            // size.
            buffer.resize(tag.getInt("EnergyMax")); // resize before setting the energy
        }
        buffer.set(tag.getInt("Energy"));
        port.deserializeNBT(registries, tag.getCompound("Port"));
        if (clientPacket) {
            inTokamak = tag.getBoolean("InTokamak");
            clientCapacity = tag.getDouble("Capacity");
            clientDose = tag.getDouble("Dose");
            clientShotFe = tag.getInt("ShotFe");
            clientArmed = tag.getBoolean("Armed");
            // Kept at least 1 so displays that divide by the maximum never divide by zero.
            clientEnergyMax = Math.max(1, tag.getInt("EnergyMax"));
        } else {
            shots = tag.getInt("Shots");
            ignitions = tag.getInt("Ignitions");
        }
    }

    // ---------------- shared verdict wording (goggles, screen, label) ----------------

    public static String verdictKey(InjectorModel.Verdict verdict) {
        return K + "verdict." + verdict.id();
    }

    public static String armingKey(InjectorModel.Arming arming) {
        return K + "arming." + arming.id();
    }
}
