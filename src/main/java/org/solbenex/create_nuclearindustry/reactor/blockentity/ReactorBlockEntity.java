/*
 * Controller block entity of a fission reactor, on both server and client. Each server tick it
 * revalidates the multiblock when asked and once its chunks are loaded, then scans the control
 * rods. It pushes rod insertion, boron and loop cooling into ReactorPhysicsSimulator. Next it
 * either runs the formed core (fuel loading, boiling or the pressurized loop, accidents) or lets
 * an unformed core only cool and decay. Afterwards it collects spent fuel, checks the automatic
 * SCRAM and milestones, drives rod visuals, maintenance and meltdown, and ends with the controller
 * light and a throttled client sync. Ports reach it through fillCoolant, drainSteam, bleed, the
 * fuel item handlers and the SCRAM and rod-target methods. The world save keeps the full simulator
 * and inventories, while clients get a reduced physics tag plus a packed ReactorDisplaySnapshot.
 */
package org.solbenex.create_nuclearindustry.reactor.blockentity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RangedWrapper;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.isotope.RadiographyTarget;
import org.solbenex.create_nuclearindustry.isotope.ReactorRadiograph;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceConfig;
import org.solbenex.create_nuclearindustry.maintenance.ReactorMaintenance;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.maintenance.physics.InesScale;
import org.solbenex.create_nuclearindustry.multiblock.BlockChange;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockMessenger;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.multiblock.StructureSnapshot;
import org.solbenex.create_nuclearindustry.panel.PanelCard;
import org.solbenex.create_nuclearindustry.panel.PanelSource;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.reactor.block.NuclearReactorControllerBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.reactor.control.AutoScram;
import org.solbenex.create_nuclearindustry.reactor.control.ControlRodTracker;
import org.solbenex.create_nuclearindustry.reactor.display.FissionPanel;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator.ReactorStructure;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.physics.FuelKind;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;
import org.solbenex.create_nuclearindustry.reactor.physics.SpentAssembly;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ReactivityModel;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ShutdownState;
import org.solbenex.create_nuclearindustry.reactor.pwr.PlantReadings;
import org.solbenex.create_nuclearindustry.reactor.pwr.PressurizerStack;
import org.solbenex.create_nuclearindustry.reactor.pwr.PrimaryLoop;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.ReactorAccidents;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.PlantAlarm;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.ReleasePath;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.SteamExplosion;
import org.solbenex.create_nuclearindustry.reactor.pwr.block.PressurizerHeaterPortBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.block.ReliefValveBlock;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorSoundModel;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualHooks;
import org.solbenex.create_nuclearindustry.reactor.visual.RodVisualSync;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuel;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelHooks;

/**
 * The fission reactor's controller. It keeps the structure (validated on demand and on block
 * changes), the core simulator, the coolant and steam tanks, the fuel inventory, the SCRAM and
 * rod-target controls, the pressurized primary loop when there is one, and the plant's accident
 * and maintenance state. The client receives a packed display snapshot at most once per sync
 * interval, or at once for a SCRAM.
 */
public class ReactorBlockEntity extends BlockEntity
        implements MultiblockController, RadiationEmitter, PanelSource, IHaveGoggleInformation, RadiographyTarget {

    /**
     * Every message, status and goggle key is built by appending to this prefix.
     */
    public static final String KEY = "create_nuclearindustry.reactor.";
    /** Fuel inventory: four input slots, two output slots. */
    public static final int INPUT_SLOTS = 4;
    /**
     * Equal to INPUT_SLOTS, so slots 0–3 take fresh fuel and slots 4–5 hold spent fuel. The two
     * ranged wrappers below split the inventory at this index.
     */
    public static final int OUTPUT_FIRST = 4;
    /**
     * End bound of the output range and the size of the whole handler.
     */
    public static final int SLOTS = 6;
    /** Coolant tank of the smallest core; bigger cores scale it with their interior. */
    public static final int BASE_TANK = 16_000;
    /**
     * The interior cell count that BASE_TANK is sized for (3 × 3 × 3). A core with this interior
     * gets exactly BASE_TANK.
     */
    private static final int BASE_INTERIOR = 27;
    /** Temperature of water fed into the core, in °C. */
    private static final double FEED_TEMPERATURE = 20.0;
    /** Ticks between two looks at what the clients see. */
    private static final int SYNC_INTERVAL = 20;
    /** Ticks after which the clients get an update even with nothing changed. */
    private static final int FORCED_SYNC_INTERVAL = 200;
    /**
     * Written with every save. A save without it predates SCRAM versions, and loadAdditional then
     * turns its manual SCRAM into legacyScramHold.
     */
    private static final int SCRAM_VERSION = 2;
    /** Cold enough to count as shut down cold, in °C. */
    private static final double COLD = 100.0;
    /** Explosion power of the old meltdown that {@link PwrConfig#legacyMeltdown} brings back. */
    private static final float LEGACY_MELTDOWN_POWER = 80.0F;
    /** Xenon penalty at which the fission panel warns of poisoning. */
    public static final double XENON_WARNING = 0.15;

    /**
     * Starts with zero rods. setStructure rebuilds it to the formed core's counts, and loading
     * replaces it with the saved simulator.
     */
    private ReactorPhysicsSimulator physics = new ReactorPhysicsSimulator(0);
    private Optional<ReactorStructure> structure = Optional.empty();
    /**
     * Block states of every non-channel position at formation time; shouldReactToBlockChange
     * compares changes against it. Null while unformed.
     */
    @Nullable
    private StructureSnapshot snapshot;
    /**
     * Until the first validation the reactor reads as not formed, so displays and goggles have a
     * message before any world check.
     */
    private MultiblockValidationResult<ReactorStructure> lastValidation =
            MultiblockValidationResult.invalid(List.of(ReactorStructureValidator.KEY + "not_formed"), List.of());
    private int validationCount;
    /**
     * True from construction and set again on load, so the first server tick with loaded chunks
     * validates the structure.
     */
    private boolean pendingRevalidation = true;
    private final MultiblockMessenger messenger = new MultiblockMessenger("Reactor");

    /**
     * Holds the coolant and steam tanks alike. setStructure scales it with the core's interior,
     * and it never goes below BASE_TANK.
     */
    private int tankCapacity = BASE_TANK;
    private FluidStack coolant = FluidStack.EMPTY;
    private FluidStack steam = FluidStack.EMPTY;
    /** Dissolved boron, in grams: ppm × mB / 1000. */
    private double boronMass;
    /**
     * Set by bleed and kept for 20 ticks by bleedTicks, so the display shows bleeding for a moment
     * after the last drain.
     */
    private boolean bleeding;
    private int bleedTicks;
    /**
     * Whether the coolant was empty last tick; tickCore reports the empty-to-filled edge to the
     * accidents as a reflood.
     */
    private boolean wasDry;

    private final FuelInventory fuelInventory = new FuelInventory();
    /** The fuel ports' way in: fresh fuel only when refuelling is allowed, in an outage unless the server waives it. */
    private final IItemHandler fuelInput = new RangedWrapper(fuelInventory, 0, INPUT_SLOTS) {
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Refused input comes back whole, so a hopper or funnel keeps its items and can try
            // again later.
            return refuelAllowed() ? super.insertItem(slot, stack, simulate) : stack;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Validity is refused too, so automation that checks isItemValid before inserting also
            // stops while refuelling is not allowed.
            return refuelAllowed() && super.isItemValid(slot, stack);
        }
    };
    /**
     * Output view over slots 4 and 5. FuelInventory.isItemValid rejects every slot at or past
     * INPUT_SLOTS, so this view only gives items out.
     */
    private final IItemHandler fuelOutput = new RangedWrapper(fuelInventory, OUTPUT_FIRST, SLOTS);
    /**
     * Spent assemblies drained from the simulator that have not yet fit into the output slots.
     * They are kept in order and saved, so a full output does not lose them.
     */
    private final List<SpentAssembly> pendingSpent = new ArrayList<>();

    /**
     * A SCRAM requested by the operator, a seismic trip, a meltdown, a hot structure loss or a hot
     * load. It stays set until setManualScram(false) or resetScram clears it.
     */
    private boolean manualScram;
    /**
     * Set only from old saves. While set, serverTick feeds the core full insertion whatever the
     * rods show; releaseScram clears it.
     */
    private boolean legacyScramHold;
    private final AutoScram autoScram = new AutoScram();
    /**
     * -1 means no target. Otherwise it is a 0–1 insertion that rodDrive steers the rods toward.
     */
    private float rodTarget = -1.0f;
    /**
     * Refreshed every server tick from the world, and empty while unformed.
     */
    private ControlRodTracker.ControlRodScan rodScan = ControlRodTracker.ControlRodScan.empty();

    private final RodVisualSync rodVisuals = new RodVisualSync();
    private final PrimaryLoop primaryLoop = new PrimaryLoop();
    private final ReactorAccidents accidents = new ReactorAccidents();
    private final ReactorMaintenance maintenance = new ReactorMaintenance();
    private boolean meltedDown;
    /**
     * Last tick's cold-shutdown state, kept so the advancement fires only on the edge into cold
     * shutdown.
     */
    private boolean coldShutdown;
    /** Reached full power since the reactor last started: its shutdown can fall into the iodine pit. */
    private boolean ranFull;

    /**
     * Heat handed to the coolant per tick times 20, for display as MW.
     */
    private double heatRemovedMw;
    private double steamGenerationRate;
    /**
     * Last tick's relative power, used for the period and for the full-power edge.
     */
    private double lastNeutrons;
    /**
     * Reactor period in seconds. Positive infinity means steady power, and it is negative while
     * power falls.
     */
    private double period = Double.POSITIVE_INFINITY;

    // Client sync.
    private int clientSyncCount;
    /**
     * Counts visible-key comparisons; together with clientSyncCount it exposes the sync throttle's
     * activity.
     */
    private int visibleKeyChecks;
    /**
     * Ticks since the last visible-key check, or since the last send.
     */
    private int syncTimer;
    /**
     * Set far in the past so the first check already finds the forced interval overdue. Halving
     * Long.MIN_VALUE keeps now - lastSyncTick from overflowing.
     */
    private long lastSyncTick = Long.MIN_VALUE / 2;
    /**
     * The rounded visible key of the last send; a new key that differs means clients are out of
     * date.
     */
    private String lastSentKey = "";
    /**
     * True until the next update packet carries the structure section, which tells clients to
     * revalidate on their own. It starts true so the first packet does.
     */
    private boolean structureChanged = true;
    /**
     * Requests a send on the next sync call, within the minimum gap; SCRAM changes also call
     * syncToClients directly.
     */
    private boolean syncNow;

    // Client side.
    @Nullable
    private ReactorDisplaySnapshot received;
    /**
     * Whether the server last said the reactor is formed. isFormed reads it on the client.
     */
    private boolean clientFormed;

    public ReactorBlockEntity(BlockPos pos, BlockState state) {
        // The type comes from the registry, so the entity can be built only after registration.
        super(AllNuclearEntities.REACTOR.get(), pos, state);
    }

    // =========================================================================================
    // Ticking

    public static void tick(Level level, BlockPos pos, BlockState state, ReactorBlockEntity reactor) {
        // Clients only run the visual hook. All simulation and world changes happen on the server
        // path below.
        if (level.isClientSide) {
            ReactorVisualHooks.reactorClientTick.accept(reactor);
            return;
        }
        reactor.serverTick();
    }

    private void serverTick() {
        // No world means nothing to simulate or sync.
        if (level == null) return;
        // A requested revalidation waits until every chunk the structure could span is loaded, so
        // a half-loaded area does not read as a broken reactor.
        if (pendingRevalidation) {
            BoundingBox reach = interestBounds();
            if (level.hasChunksAt(reach.minX(), reach.minZ(), reach.maxX(), reach.maxZ())) {
                revalidate(false, null);
            }
        }

        ReactorStructure s = structure.orElse(null);
        if (s != null) {
            // Rods are rescanned every tick, because rods move within channels without causing a
            // revalidation.
            rodScan = ControlRodTracker.scan(level, s);
        } else {
            rodScan = ControlRodTracker.ControlRodScan.empty();
        }
        // An unformed core has no channels to scan: it is held subcritical, and only cools and decays below.
        physics.setControlRodInsertion(legacyScramHold || s == null ? 1.0f : effectiveInsertion());
        // Boron ppm is derived from the boron mass and the water now present. Boiling leaves boron
        // behind and raises ppm, while plain water dilutes it.
        physics.setBoronPpm(getBoronPpm());
        // The loop cools the core only as far as its water covers it.
        physics.setLoopCooling(isPrimaryLoopActive() ? PwrConfig.heatTransfer * Math.min(1.0, primaryLoop.coverage()) : Double.NaN);

        // Fuel loads before the core ticks, so a new assembly takes part in this tick's physics.
        if (s != null) {
            loadFuelFromInventory();
            tickCore(s);
        } else {
            // An unformed core still cools and decays, but nothing flows; it still stands in its containment.
            physics.setCoolant(coolant.getAmount(), steam.getAmount());
            // The simulator still ticks while unformed, so the core keeps cooling and decaying
            // with whatever water is held.
            physics.tick();
            primaryLoop.idle();
            accidents.readContainment(level);
        }
        // Runs formed or not, so assemblies the simulator discharged still move toward the output
        // slots.
        collectSpent();

        // Automatic SCRAM.
        if (autoScram.check(physics.getCoreTemperature())) {
            messenger.alert(level, worldPosition, Component.translatable(KEY + "message.auto_scram",
                    Math.round(physics.getCoreTemperature())).withStyle(ChatFormatting.RED));
            // A trip is handled like any other SCRAM change: the ports refresh, clients sync at
            // once, and the sound and advancement follow.
            onScramChanged();
        }

        double neutrons = physics.getRelativePower();
        double growth = neutrons - lastNeutrons;
        // The period is n divided by the change per second, which is the per-tick change times 20.
        // For example, 0.50 after 0.49 gives 0.50 / (0.01 × 20) = 2.5 s. A change under 1e-9, or
        // no power at all, reads as infinite.
        period = Math.abs(growth) < 1.0e-9 || neutrons <= 0 ? Double.POSITIVE_INFINITY : neutrons / (growth * 20.0);
        // Triggered on the edge: only the tick on which power rises through the full-power
        // fraction awards the advancement and sets ranFull.
        if (s != null && neutrons >= ReactorSoundModel.FULL_POWER_FRACTION && lastNeutrons < ReactorSoundModel.FULL_POWER_FRACTION) {
            NuclearAdvancements.awardMachine(level, worldPosition, actor(), NuclearEvent.REACTOR_FULL_POWER);
            ranFull = true;
        }
        // After a full-power run, a stopped core whose xenon penalty reaches the warning level
        // awards the iodine pit once. ranFull then clears, so another full-power run is needed
        // before it can fire again.
        if (ranFull && !physics.isRunning() && physics.getXenonPenalty() >= XENON_WARNING) {
            ranFull = false;
            NuclearAdvancements.awardMachine(level, worldPosition, actor(), NuclearEvent.IODINE_PIT);
        }
        lastNeutrons = neutrons;
        // Cold shutdown also needs a formed and fully covered core, and the award fires only on
        // the false-to-true edge.
        boolean cold = s != null && getCoreCoverage() >= 1.0 && getShutdownState() == ShutdownState.COLD_SHUTDOWN;
        if (cold && !coldShutdown) NuclearAdvancements.awardMachine(level, worldPosition, actor(), NuclearEvent.COLD_SHUTDOWN);
        coldShutdown = cold;

        if (s != null) {
            // Rod visuals get the assemblies through a method reference, so they read the
            // simulator's current views when they run.
            rodVisuals.tick(level, s, physics::assemblyViews, neutrons, coolant.getAmount() > 0);
            // Maintenance sees this tick's power, SCRAM state, core damage, relief valve state and
            // raw channel insertions, and reports through the messenger.
            maintenance.tick(level, worldPosition, new ReactorMaintenance.Readings(neutrons,
                    isScramRequested(), autoScram.isTripped(), physics.getCoreDamage(), primaryLoop.reliefStuck(),
                    rodScan.channelInsertions()), message -> messenger.alert(level, worldPosition, message));
            // A true result means the building's hydrogen exploded this tick.
            if (level instanceof ServerLevel server && accidents.tick(server, s.bounds(), s.uraniumRodCount)) {
                alertBuildingExplosion();
            }
            // Checked after the accidents, so their heat counts toward this tick's meltdown test.
            checkMeltdown(s);
        }
        // Pre-decrement: bleed sets 20, so bleeding clears on the 20th tick after the last bleed.
        if (bleedTicks > 0 && --bleedTicks == 0) bleeding = false;

        // The light, the save mark and the sync run every tick, formed or not.
        updateControllerLight();
        setChanged();
        syncToClients();
    }

    /** The rods' insertion the core sees: the scanned channels, with a jammed channel held. */
    private float effectiveInsertion() {
        // Maintenance may hold a jammed channel at its jammed insertion. Without channel data or
        // expected segments, the scan's own ratio is used.
        double[] channels = maintenance.applyStuck(rodScan.channelInsertions());
        if (channels == null || channels.length == 0 || rodScan.expectedSegments() <= 0) return rodScan.insertionRatio();
        // Without a jammed channel the scanned ratio stands unchanged.
        if (maintenance.stuckChannel() < 0) return rodScan.insertionRatio();
        double sum = 0;
        for (double channel : channels) sum += channel;
        // With a jammed channel, insertion is the mean of the per-channel values, clamped to 0..1.
        // For example, channels at 1.0, 1.0 and 0.2 give 2.2 / 3 ≈ 0.733.
        return (float) Math.max(0.0, Math.min(1.0, sum / channels.length));
    }

    private void tickCore(ReactorStructure s) {
        // Decided once per tick, since the branch below and the accidents must agree on whether
        // the loop runs.
        boolean pwr = isPrimaryLoopActive();
        // Under the loop, the second tank holds hot primary coolant rather than steam, so the
        // simulator is told there is no steam.
        physics.setCoolant(coolant.getAmount(), pwr ? 0 : steam.getAmount());
        physics.tick();
        // Read right after the tick: the heat that went into boiling this tick.
        double boiled = physics.getBoiledHeat();
        // Negative transfer, such as coolant heating the core, counts as 0.
        heatRemovedMw = Math.max(0.0, physics.getHeatToCoolant()) * 20.0;

        if (pwr) {
            // Everything the fuel gave the water goes round the loop.
            tickPrimaryLoop(s, Math.max(0.0, physics.getHeatToCoolant()));
        } else {
            // The loop is idled whenever it is not active.
            primaryLoop.idle();
            // With the loop stopped nothing vents: a lifted valve shuts.
            if (s.pressurizer != null) showRelief(s.pressurizer.reliefValve(), false);
            // Without the loop there is no coolant feedback, so it is held at the neutral 1.0 that
            // the loop's own value replaces when it runs.
            physics.setCoolantFeedback(1.0);
            boilIntoSteam(boiled);
        }

        // Checked after boiling, so water boiled off this tick can leave the core dry.
        boolean dry = coolant.isEmpty();
        // Only the empty-to-filled edge reports a reflood, with the core temperature at that
        // moment.
        if (wasDry && !dry) accidents.noteReflood(physics.getCoreTemperature(), true);
        wasDry = dry;
        // Accidents need a ServerLevel for explosions and releases.
        if (level instanceof ServerLevel server) tickAccidents(server, s, pwr);
    }

    /** Hot cladding oxidises in steam and makes hydrogen; an overpressured vessel breaks; a hot dry core reflooded explodes. */
    private void tickAccidents(ServerLevel server, ReactorStructure s, boolean pwr) {
        if (PwrConfig.hydrogen) {
            // Steam share for the cladding reaction. With no steam it is 0.25 if water remains and
            // 0 if dry. Otherwise it is steam over a quarter of the tank, capped at 1: for
            // example, 2,000 mB in a 16,000 mB tank gives 2,000 / 4,000 = 0.5.
            double steamShare = steam.getAmount() <= 0 ? (coolant.isEmpty() ? 0.0 : 0.25)
                    : Math.min(1.0, steam.getAmount() / Math.max(1.0, tankCapacity / 4.0));
            var step = accidents.cladding().step(physics.getCoreTemperature(), s.uraniumRodCount, steamShare,
                    ReactorAccidents.claddingParams());
            if (step.hydrogen() > 0) {
                // The oxidation heat goes into the core first, and the hydrogen is then released
                // at the core temperature in kelvin.
                physics.applyExternalHeat(step.heat());
                accidents.releaseHydrogen(server, step.hydrogen(), physics.getCoreTemperature() + 273.15);
            }
        }
        // The vessel is judged only under the loop, by how long the pressure stays above the
        // failure pressure.
        if (pwr && accidents.vessel().tick(primaryLoop.readings().pressure(), PwrConfig.vesselFailurePressure,
                PwrConfig.vesselFailureTicks)) {
            messenger.alert(level, worldPosition, Component.translatable(KEY + "message.vessel_breached",
                    worldPosition.toShortString()).withStyle(ChatFormatting.DARK_RED));
            IncidentLog.record(level, worldPosition, IncidentType.VESSEL_BREACH);
            PlantAlarm.raise(level, worldPosition);
            // The whole primary escapes, its steam with its water.
            int lost = coolant.getAmount() + steam.getAmount();
            // takeCoolant empties the water and zeroes the boron. Steam is cleared separately
            // because takeCoolant never touches it.
            takeCoolant(coolant.getAmount());
            steam = FluidStack.EMPTY;
            // The released coolant carries the loop's average temperature in kelvin, and an
            // activity per mB that scales with the rod count.
            accidents.releaseCoolant(server, worldPosition, lost, primaryLoop.averageTemperature() + 273.15,
                    accidents.coolantActivityPerMb(s.uraniumRodCount));
        }
        // takeReflood decides, from the core temperature, whether the reflood noted earlier
        // flashes into an explosion.
        if (accidents.takeReflood(physics.getCoreTemperature())) {
            messenger.alert(level, worldPosition, Component.translatable(KEY + "message.steam_explosion",
                    worldPosition.toShortString()).withStyle(ChatFormatting.DARK_RED));
            // The water flashes off the molten fuel at once, taking the heat to bring it to the boil and boil it.
            int flashed = coolant.getAmount();
            // Heat per mB to bring the water up to 100 °C. Water already at or above 100 °C needs
            // none.
            double toBoil = Math.max(0.0, 100.0 - physics.getCoolantTemperature()) * ReactorPhysicsSimulator.waterHeatCapacity();
            takeCoolant(flashed);
            // Each flashed mB removes boiling heat plus warm-up heat. For example, 1,000 mB at 60
            // °C removes 1,000 × (boil heat + 40 × water heat capacity).
            physics.applyExternalCooling(flashed * (ReactorPhysicsSimulator.boilHeatPerMb() + toBoil), 0.0);
            SteamExplosion.explode(server, radiationOrigin(), SteamExplosion.REFLOOD_POWER);
        }
    }

    /** Turns the heat boiled off in the core into steam, taking the water it is made of. */
    private void boilIntoSteam(double boiledHeat) {
        // Nothing boiled, or no water, means no steam this tick.
        if (boiledHeat <= 0 || coolant.isEmpty()) {
            steamGenerationRate = 0;
            return;
        }
        // Only whole mB are made, capped by the water left and the free steam room. For example,
        // heat enough for 37.8 mB with 20 mB of water makes 20.
        int made = (int) Math.floor(boiledHeat / ReactorPhysicsSimulator.boilHeatPerMb());
        made = Math.min(made, coolant.getAmount());
        made = Math.min(made, tankCapacity - steam.getAmount());
        if (made <= 0) {
            steamGenerationRate = 0;
            return;
        }
        // Heavy water boils into heavy steam, light water into ordinary steam.
        Fluid steamFluid = isHeavyWater() ? AllNuclearFluids.HEAVY_STEAM.get() : AllNuclearFluids.STEAM.get();
        takeCoolant(made);
        // A fresh stack starts when the tank is empty or holds another fluid; otherwise the steam
        // grows.
        if (steam.isEmpty() || !steam.is(steamFluid)) steam = new FluidStack(steamFluid, made);
        else steam.grow(made);
        // The display's steam rate is the mB made this tick.
        steamGenerationRate = made;
    }

    private void tickPrimaryLoop(ReactorStructure s, double heatMj) {
        // Only called while the loop is active, which requires a pressurizer, so stack is present
        // here.
        PressurizerStack stack = s.pressurizer;
        int auto = 0;
        int manual = 0;
        // A heater set to manual counts only while it has a redstone signal. Any other heater,
        // including one without the AUTOMATIC property, counts as automatic.
        for (BlockPos heater : stack.heaterPorts()) {
            BlockState state = level.getBlockState(heater);
            if (state.hasProperty(PressurizerHeaterPortBlock.AUTOMATIC) && !state.getValue(PressurizerHeaterPortBlock.AUTOMATIC)) {
                if (level.hasNeighborSignal(heater)) manual++;
            } else {
                auto++;
            }
        }
        // A redstone signal at the relief valve isolates it.
        boolean reliefIsolated = level.hasNeighborSignal(stack.reliefValve());
        // Maintenance wear sets how readily the relief valve sticks.
        primaryLoop.setReliefStickScale(maintenance.reliefStickScale());
        // Remembered so a valve that opens during this tick can be told apart as a fresh lift.
        boolean reliefWasOpen = primaryLoop.reliefOpen();
        // Core heat is turned into the loop's enthalpy units by way of the mB it would boil: heat
        // / boil heat per mB × enthalpy per mB.
        double coreHeat = heatMj / ReactorPhysicsSimulator.boilHeatPerMb() * PwrConfig.enthalpyPerMb;
        PrimaryLoop.Result result = primaryLoop.tick(new PrimaryLoop.Context(coreHeat, coolant.getAmount(),
                steam.getAmount(), tankCapacity, stack, auto, manual, reliefIsolated, level.random.nextDouble()));
        // The loop moves at most the water present from the coolant tank into hot primary coolant
        // in the second tank.
        int moved = Math.min(result.moved(), coolant.getAmount());
        if (moved > 0) {
            takeCoolant(moved);
            if (steam.isEmpty() || !NuclearFluidHelper.isHotPrimary(steam)) steam = new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), moved);
            else steam.grow(moved);
        }
        steamGenerationRate = moved;
        // Vented coolant leaves through the relief valve, so the release is placed at the valve
        // rather than at the controller.
        if (result.vented() > 0) {
            int vented = Math.min(result.vented(), coolant.getAmount());
            takeCoolant(vented);
            if (level instanceof ServerLevel server) {
                accidents.releaseCoolant(server, stack.reliefValve(), vented,
                        primaryLoop.averageTemperature() + 273.15, accidents.coolantActivityPerMb(s.uraniumRodCount));
            }
        }
        // Only the closed-to-open edge counts as a lift: it wears the valve, awards the
        // advancement and plays the sound.
        if (!reliefWasOpen && primaryLoop.reliefOpen()) {
            maintenance.onReliefLift();
            NuclearAdvancements.awardMachine(level, stack.reliefValve(), actor(), NuclearEvent.RELIEF_VALVE_LIFTED);
            level.playSound(null, stack.reliefValve(), AllNuclearSounds.RELIEF_VALVE_LIFT.get(), SoundSource.BLOCKS, 1.5f, 1.0f);
        }
        showRelief(stack.reliefValve(), primaryLoop.reliefOpen());
        // The loop's feedback replaces the neutral 1.0 used without a loop.
        physics.setCoolantFeedback(result.feedback());
        // The loop carries the core's heat away: the core is cooled against the cold leg's water.
        physics.core().thermal().restore(physics.getCoreTemperature(), primaryLoop.readings().coldLeg());
    }

    /** Shows the relief valve open or shut, and tells the comparators beside it. */
    private void showRelief(BlockPos at, boolean open) {
        BlockState valve = level.getBlockState(at);
        // The valve is written only on change. UPDATE_CLIENTS skips neighbour updates, which is
        // why comparators are told separately.
        if (valve.hasProperty(ReliefValveBlock.OPEN) && valve.getValue(ReliefValveBlock.OPEN) != open) {
            level.setBlock(at, valve.setValue(ReliefValveBlock.OPEN, open), Block.UPDATE_CLIENTS);
            level.updateNeighbourForOutputSignal(at, valve.getBlock());
        }
    }

    private void updateControllerLight() {
        BlockState state = getBlockState();
        // A controller state without ON is left alone.
        if (!state.hasProperty(NuclearReactorControllerBlock.ON)) return;
        boolean on = isFormed() && physics.isRunning();
        if (state.getValue(NuclearReactorControllerBlock.ON) != on) {
            // Lighting up awards the running advancement and clears ranFull, so the iodine pit
            // needs a full-power run after this start.
            if (on) {
                NuclearAdvancements.awardMachine(level, worldPosition, actor(), NuclearEvent.REACTOR_RUNNING);
                ranFull = false;
            }
            level.setBlock(worldPosition, state.setValue(NuclearReactorControllerBlock.ON, on), Block.UPDATE_CLIENTS);
        }
    }

    /** A fuelled core past its meltdown temperature melts as the accident settings say; the fuel is lost. */
    private void checkMeltdown(ReactorStructure s) {
        // Fires once per core. meltedDown stays set until fresh fuel loads, and an empty core
        // never melts.
        if (meltedDown || !physics.hasFuel() || physics.getCoreTemperature() < FissionConfig.meltdownTemperature()) return;
        meltedDown = true;
        NuclearAdvancements.awardNearby(level, worldPosition, NuclearAdvancements.WITNESS_RADIUS, NuclearEvent.MELTDOWN);
        PlantAlarm.raise(level, worldPosition);
        String where = worldPosition.toShortString();
        // Whether a containment holds the core picks the incident level and the message.
        boolean contained = accidents.containment(level) != null;
        // The whole core's activity escapes unless a containment holds it: level 7, else 5.
        IncidentLog.record(level, worldPosition, IncidentType.MELTDOWN,
                InesScale.core(1.0, true, contained && !PwrConfig.legacyMeltdown ? 0.0 : 1.0), "");
        messenger.alert(level, worldPosition, Component.translatable(KEY + "message."
                + (PwrConfig.corium && !PwrConfig.legacyMeltdown ? (contained ? "meltdown_contained" : "meltdown_release") : "meltdown"), where)
                .withStyle(ChatFormatting.DARK_RED));
        // A meltdown also requests a manual SCRAM that the operator must release.
        manualScram = true;
        // Released activity scales with the number of fuel rods.
        double activity = ReleasePath.ACTIVITY_PER_ROD * s.uraniumRodCount;
        if (PwrConfig.legacyMeltdown) {
            // The old meltdown: one big explosion and the whole activity as a wide fallout.
            if (level instanceof ServerLevel server) {
                Vec3 core = radiationOrigin();
                server.explode(null, core.x, core.y, core.z, LEGACY_MELTDOWN_POWER,
                        PwrConfig.blockDestruction ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE);
                ReleasePath.UNFILTERED.release(server, worldPosition, activity);
            }
        } else {
            // The fuel melts into corium, or with corium off turns straight into slag where it stands.
            BlockState melt = (PwrConfig.corium ? PwrRegistry.CORIUM.get() : PwrRegistry.SOLIDIFIED_CORIUM.get()).defaultBlockState();
            // Every fuel channel of the structure turns into corium or slag, with full updates.
            for (BlockPos rod : RodVisualSync.rodsOf(s)) {
                level.setBlock(rod, melt, Block.UPDATE_ALL);
            }
            if (level instanceof ServerLevel server) {
                // The molten fuel's activity escapes, into the containment if there is one.
                accidents.releaseActivity(server, worldPosition, activity);
                // And it sets off whatever hydrogen gathered in the building around it.
                if (accidents.igniteBuilding(server, s.uraniumRodCount)) alertBuildingExplosion();
            }
        }
        // Fuel clears in every branch, so hasFuel is false and this check cannot fire again until
        // refuelling.
        physics.clearFuel();
    }

    /** Tells the operator the hydrogen in the building around the reactor blew up. */
    private void alertBuildingExplosion() {
        messenger.alert(level, worldPosition, Component.translatable(KEY + "message.building_explosion",
                worldPosition.toShortString()).withStyle(ChatFormatting.DARK_RED));
    }

    // =========================================================================================
    // Structure

    public void attemptFormation(@Nullable Player player) {
        // Validates at once rather than on the next tick, and the player gets the status message.
        revalidate(true, player);
    }

    @Override
    public void requestStructureRevalidation(@Nullable Player player) {
        // Deferred: the next server tick validates, once the chunks are loaded. The player is kept
        // as the owner for messages.
        messenger.setOwner(player);
        pendingRevalidation = true;
    }

    private void revalidate(boolean playerInitiated, @Nullable Player player) {
        messenger.setOwner(player);
        // Cleared before the level check, so a request is used up even when there is no level yet.
        pendingRevalidation = false;
        if (level == null) return;
        validationCount++;
        boolean wasFormed = structure.isPresent();
        MultiblockValidationResult<ReactorStructure> result = ReactorStructureValidator.validate(level, worldPosition);
        lastValidation = result;
        // Awards and the formed message come only on a player's request or a fresh formation, so
        // block changes that keep the reactor formed stay quiet.
        if (result.formed() && result.structure().isPresent()) {
            ReactorStructure next = result.structure().get();
            setStructure(Optional.of(next));
            if (playerInitiated || !wasFormed) {
                NuclearAdvancements.awardMachine(level, worldPosition, actor(), NuclearEvent.REACTOR_FORMED);
                if (!next.moderatorColumns.isEmpty() || !next.reflectorColumns.isEmpty()) {
                    NuclearAdvancements.awardMachine(level, worldPosition, actor(), NuclearEvent.MODERATED_CORE);
                }
                messenger.status(level, playerInitiated ? player : null,
                        Component.translatable(KEY + "message.formed", next.dimensions()).withStyle(ChatFormatting.AQUA));
            }
        } else if (wasFormed && blockedChannelOnly(result)) {
            // A channel caught half rebuilt keeps the reactor on its last structure.
            if (playerInitiated) {
                messenger.status(level, player, Component.translatable(KEY + "message.incomplete",
                        MultiblockText.text(result.primaryMessage())).withStyle(ChatFormatting.RED));
            }
        } else {
            // Any other failure unforms the core: rod visuals go dark, ports unlink, and the
            // relief valve shows shut.
            setStructure(Optional.empty());
            Component reason = MultiblockText.text(result.primaryMessage());
            // Losing a hot structure forces a manual SCRAM. Losing a cold one, or failing to form,
            // only reports.
            if (wasFormed && physics.getCoreTemperature() > COLD) {
                manualScram = true;
                messenger.alert(level, worldPosition, Component.translatable(KEY + "message.structure_scram")
                        .withStyle(ChatFormatting.RED));
            } else if (playerInitiated || wasFormed) {
                messenger.status(level, playerInitiated ? player : null,
                        Component.translatable(KEY + (isScramRequested() ? "message.scrammed" : "message.incomplete"), reason)
                                .withStyle(ChatFormatting.RED));
            }
        }
        // A sync is always requested, since the formed state or the message may have changed.
        syncNow = true;
        setChanged();
    }

    private static boolean blockedChannelOnly(MultiblockValidationResult<ReactorStructure> result) {
        // An empty error list is false, so a failure without errors still unforms the reactor.
        if (result.errors().isEmpty()) return false;
        for (String error : result.errors()) {
            if (!MultiblockText.key(error).equals(ReactorStructureValidator.KEY + "channel_blocked")) return false;
        }
        return true;
    }

    private void setStructure(Optional<ReactorStructure> next) {
        Optional<ReactorStructure> previous = structure;
        // Compared on bounds, so revalidating the same box keeps the registry index untouched.
        boolean boundsChanged = !previous.map(ReactorStructure::bounds).equals(next.map(ReactorStructure::bounds));
        // The old structure's ports are unlinked first and the new one's relinked below, so a port
        // no longer in the box stays unlinked.
        previous.ifPresent(s -> forEachRedstonePort(s, port -> port.clearLinkedController(worldPosition)));
        if (previous.isPresent() && next.isEmpty() && level != null) {
            rodVisuals.reset(level, RodVisualSync.rodsOf(previous.get()));
            if (previous.get().pressurizer != null) showRelief(previous.get().pressurizer.reliefValve(), false);
        }
        structure = next;
        // Captures every non-channel position, so that later changes can be told relevant or not.
        snapshot = next.map(s -> StructureSnapshot.capture(level, snapshotPositions(s))).orElse(null);
        next.ifPresent(s -> {
            // The interior's share of BASE_TANK, rounded to whole buckets, and never below
            // BASE_TANK. For example, width 7 and inner height 5 give 5 × 5 × 5 = 125 cells, and
            // 16,000 × 125 / 27 / 1,000 ≈ 74.07 rounds to 74, so the tank is 74,000 mB.
            tankCapacity = Math.max(BASE_TANK, (int) Math.round(BASE_TANK * (double) interiorCells(s) / BASE_INTERIOR / 1000.0) * 1000);
            // The simulator is rebuilt only when rod counts, moderation or reflection differ, so
            // an unchanged core keeps its running state.
            if (physics.getUraniumRodCount() != s.uraniumRodCount || physics.getControlRodCount() != s.controlRodCount
                    || physics.getModeration() != s.moderation || physics.getReflection() != s.reflection) {
                physics = physics.rebuild(s.uraniumRodCount, s.controlRodCount, s.moderation, s.reflection);
            }
            forEachRedstonePort(s, port -> port.setLinkedController(worldPosition));
            // Rods that left the structure are cleared, and the new set is repainted soon.
            if (previous.isPresent() && level != null) rodVisuals.forgetOutside(level, RodVisualSync.rodsOf(s));
            rodVisuals.refreshSoon();
        });
        // The next update packet carries the structure section.
        structureChanged = true;
        if (boundsChanged && level != null && !level.isClientSide) {
            // The multiblock registry indexes controllers by area, so it must learn the new
            // bounds; only the server keeps it.
            MultiblockRegistry.reindex(this);
        }
    }

    private static int interiorCells(ReactorStructure s) {
        // Width minus the two shell walls, squared, times the inner height; the footprint is taken
        // as square.
        return (s.width - 2) * (s.width - 2) * s.innerHeight();
    }

    /** Every position of the box, except the control channels (rods move in them freely). */
    private static List<BlockPos> snapshotPositions(ReactorStructure s) {
        // Channels are left out, so moving rods never alters the snapshot.
        List<BlockPos> positions = new ArrayList<>();
        for (BlockPos pos : s.allPositions()) {
            if (s.channelAt(pos) == null) positions.add(pos);
        }
        return positions;
    }

    /**
     * Only positions whose entity really is a redstone port are visited, and nothing happens
     * without a level.
     */
    private void forEachRedstonePort(ReactorStructure s, java.util.function.Consumer<ReactorRedstonePortBlockEntity> action) {
        if (level == null) return;
        for (BlockPos pos : s.redstonePorts) {
            if (level.getBlockEntity(pos) instanceof ReactorRedstonePortBlockEntity port) action.accept(port);
        }
    }

    @Override
    public BoundingBox interestBounds() {
        // Formed: the box plus room above the lid for the tallest pressurizer.
        if (structure.isPresent()) {
            BoundingBox box = structure.get().bounds();
            return new BoundingBox(box.minX(), box.minY(), box.minZ(), box.maxX(),
                    box.maxY() + PressurizerStack.MAX_SEGMENTS + 1, box.maxZ());
        }
        // Unformed: the largest core the validator allows, centred on the controller horizontally
        // and reaching MAX_HEIGHT below it, so any buildable reactor falls inside.
        int half = ReactorStructureValidator.MAX_WIDTH / 2;
        return new BoundingBox(worldPosition.getX() - half, worldPosition.getY() - ReactorStructureValidator.MAX_HEIGHT,
                worldPosition.getZ() - half, worldPosition.getX() + half,
                worldPosition.getY() + PressurizerStack.MAX_SEGMENTS + 1, worldPosition.getZ() + half);
    }

    @Override
    public boolean shouldReactToBlockChange(BlockChange change) {
        // At the controller's own position, only its removal counts.
        if (change.pos().equals(worldPosition)) return change.removed();
        ReactorStructure s = structure.orElse(null);
        // Unformed: any change in the area might complete the structure.
        if (s == null) return true;
        BlockPos channel = s.channelAt(change.pos());
        // In a channel column, only a change that stops it being a channel counts, so rods moving
        // never revalidate.
        if (channel != null) return !stillAChannel(s, channel);
        // Above the lid only pressurizer parts matter, whether placed or belonging to the current
        // stack.
        if (change.pos().getY() > s.topY) {
            // The pressurizer zone above the lid: a pressurizer part placed or removed counts.
            return PressurizerStack.isPart(change.state())
                    || (s.pressurizer != null && s.pressurizer.blocks().contains(change.pos()));
        }
        // Anywhere else, a change counts when it differs from the formed snapshot.
        return snapshot != null && snapshot.isAffectedBy(change);
    }

    /**
     * A channel stays what it is while rods mark it, or while its lid is open over nothing but air
     * and rods; moving rods in it never changes the structure.
     */
    private boolean stillAChannel(ReactorStructure s, BlockPos channel) {
        boolean rods = false;
        boolean others = false;
        // Only the interior layers between the bottom and top shell are scanned.
        for (int y = s.bottomY + 1; y < s.topY; y++) {
            BlockState state = level.getBlockState(new BlockPos(channel.getX(), y, channel.getZ()));
            if (state.is(AllNuclearBlocks.CONTROL_ROD.get())) rods = true;
            else if (!state.isAir()) others = true;
        }
        boolean lidOpen = !ReactorStructureValidator.isShell(level.getBlockState(new BlockPos(channel.getX(), s.topY, channel.getZ())));
        // For example, rods anywhere keep the channel. A shell lid over empty space does not, and
        // neither does an open lid over a stray block.
        return rods || (lidOpen && !others);
    }

    /** The controller block is going: the rods' visuals go dark and the ports unlink. */
    public void onControllerRemoved() {
        // Nothing to undo while unformed.
        structure.ifPresent(s -> {
            forEachRedstonePort(s, port -> port.clearLinkedController(worldPosition));
            if (level != null) rodVisuals.reset(level, RodVisualSync.rodsOf(s));
            if (level != null && s.pressurizer != null) showRelief(s.pressurizer.reliefValve(), false);
        });
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registration happens on the server only, letting block changes and radiation find this
        // reactor; setRemoved undoes it.
        if (level != null && !level.isClientSide) {
            MultiblockRegistry.register(this);
            RadiationEmitters.register(this);
        }
    }

    @Override
    public void setRemoved() {
        // Unregistered before super, while level is still set.
        if (level != null && !level.isClientSide) {
            MultiblockRegistry.unregister(this);
            RadiationEmitters.unregister(this);
        }
        super.setRemoved();
    }

    public boolean isFormed() {
        // The client reads the synced flag; the server reads its structure.
        if (level != null && level.isClientSide) return clientFormed;
        // With no level yet, the synced flag is the fallback.
        return structure.isPresent() || (level == null && clientFormed);
    }

    public Optional<ReactorStructure> getStructure() {
        return structure;
    }

    /** What the radiography camera sees of this core. */
    @Override
    public List<Component> radiograph() {
        return ReactorRadiograph.of(this);
    }

    public MultiblockValidationResult<ReactorStructure> getLastValidation() {
        return lastValidation;
    }

    public int getValidationCount() {
        return validationCount;
    }

    public Component getLastMessage() {
        // Before any message, an empty component keeps callers free of null checks.
        Component message = messenger.lastMessage();
        return message == null ? Component.empty() : message;
    }

    public MultiblockMessenger messenger() {
        return messenger;
    }

    // =========================================================================================
    // Coolant and steam

    public int getTankCapacity() {
        return tankCapacity;
    }

    public int getCoolantAmount() {
        return coolant.getAmount();
    }

    public int getSteamAmount() {
        return steam.getAmount();
    }

    public FluidStack getCoolantFluid() {
        return coolant.copy();
    }

    public FluidStack getSteamFluid() {
        return steam.copy();
    }

    private boolean isHeavyWater() {
        // Only the coolant tank decides heavy water; what the steam tank holds does not count.
        return coolant.is(AllNuclearFluids.HEAVY_WATER.get());
    }

    /** Whether the core's water is primary coolant. */
    public boolean holdsPrimaryCoolant() {
        // Also true when only hot primary remains in the second tank, so a loop whose cold water
        // ran out still counts as primary.
        return NuclearFluidHelper.isPrimaryCoolant(coolant) || NuclearFluidHelper.isHotPrimary(steam);
    }

    public boolean hasPressurizer() {
        return structure.map(s -> s.pressurizer != null).orElse(false);
    }

    /** A pressurized loop: primary coolant in a core with a pressurizer. */
    public boolean isPrimaryLoopActive() {
        // isFormed and hasPressurizer both need the structure, so on the client this follows the
        // synced structure.
        return isFormed() && hasPressurizer() && holdsPrimaryCoolant();
    }

    /** Whether the input ports take this fluid into the core. */
    public boolean acceptsCoolant(FluidStack stack) {
        if (stack.isEmpty()) return false;
        if (NuclearFluidHelper.isPrimaryCoolant(stack)) {
            // Primary coolant is taken only into a core with a pressurizer, and only when empty or
            // already primary.
            return hasPressurizer() && (coolant.isEmpty() || holdsPrimaryCoolant());
        }
        boolean boric = stack.is(AllNuclearFluids.BORIC_ACID.get());
        boolean water = NuclearFluidHelper.isWater(stack);
        boolean heavy = stack.is(AllNuclearFluids.HEAVY_WATER.get());
        if (!boric && !water && !heavy) return false;
        // Rules: an empty core takes any of the three fluids. A primary loop takes light water and
        // boric acid as makeup but not heavy water. A heavy-water core takes only heavy water, and
        // a light-water core refuses heavy water.
        if (coolant.isEmpty()) return true;
        // Light water and boric acid join a pressurized loop as makeup.
        if (holdsPrimaryCoolant()) return !heavy;
        if (isHeavyWater()) return heavy;
        return !heavy;
    }

    /** Fills the core with coolant; boric acid brings its boron along as water. */
    public int fillCoolant(FluidStack resource, IFluidHandler.FluidAction action) {
        if (!acceptsCoolant(resource)) return 0;
        // Limited by free room in the coolant tank; steam does not count against it.
        int amount = Math.min(resource.getAmount(), tankCapacity - coolant.getAmount());
        if (amount <= 0) return 0;
        if (action.simulate()) return amount;
        int before = coolant.getAmount();
        boolean boric = resource.is(AllNuclearFluids.BORIC_ACID.get());
        Fluid fluid;
        // Once the core is primary, every accepted fluid becomes primary coolant; otherwise heavy
        // water stays heavy and the rest becomes plain water.
        if (holdsPrimaryCoolant() || NuclearFluidHelper.isPrimaryCoolant(resource)) {
            fluid = AllNuclearFluids.PRIMARY_COOLANT.get();
        } else if (resource.is(AllNuclearFluids.HEAVY_WATER.get())) {
            fluid = AllNuclearFluids.HEAVY_WATER.get();
        } else {
            fluid = Fluids.WATER;
        }
        if (coolant.isEmpty()) coolant = new FluidStack(fluid, amount);
        else coolant.grow(amount);
        // getBoronPpm then reads boronMass × 1000 / coolant mB, so acid poured into an empty core
        // reads back exactly boronSolutionPpm.
        if (boric) {
            boronMass += amount * FissionConfig.boronSolutionPpm / 1000.0;
            NuclearAdvancements.awardMachine(level, worldPosition, actor(), NuclearEvent.BORON_INJECTED);
        }
        // Water added to a filled core mixes in at 20 °C. An empty core restores its coolant
        // temperature to the feed or to a colder reading already held.
        if (before > 0) {
            physics.mixCoolant(amount, FEED_TEMPERATURE, coolant.getAmount());
        } else {
            physics.core().thermal().restore(physics.getCoreTemperature(), Math.min(physics.getCoolantTemperature(), FEED_TEMPERATURE));
        }
        // The loop tracks its inventory: primary coolant counts as inflow, and anything else as
        // makeup against the whole primary.
        if (isPrimaryLoopActive()) {
            if (NuclearFluidHelper.isPrimaryCoolant(resource)) primaryLoop.recordInflow(amount, false);
            else primaryLoop.recordMakeup(amount, coolant.getAmount() + steam.getAmount());
        }
        setChanged();
        return amount;
    }

    /** Takes steam (or hot primary coolant) out of the core. */
    public FluidStack drainSteam(int maxDrain, IFluidHandler.FluidAction action) {
        // Drains only the second tank, whatever it holds: steam, heavy steam or hot primary
        // coolant.
        int amount = Math.min(maxDrain, steam.getAmount());
        if (amount <= 0) return FluidStack.EMPTY;
        FluidStack out = new FluidStack(steam.getFluid(), amount);
        if (action.execute()) {
            steam.shrink(amount);
            // A drained stack is swapped for FluidStack.EMPTY, so later isEmpty checks and
            // new-stack paths see a clean tank.
            if (steam.isEmpty()) steam = FluidStack.EMPTY;
            if (isPrimaryLoopActive()) primaryLoop.recordOutflow(amount);
            setChanged();
        }
        return out;
    }

    /** What bleeding the core gives: hot (heavy) water, or contaminated water from damaged fuel. */
    public FluidStack bleedFluid() {
        if (coolant.isEmpty()) return FluidStack.EMPTY;
        Fluid fluid;
        // Damage at or above the contamination threshold takes priority over the fluid type. A
        // threshold of 0 or less turns contamination off.
        if (FissionConfig.contaminatedDamage > 0 && physics.getCoreDamage() >= FissionConfig.contaminatedDamage) {
            fluid = AllNuclearFluids.CONTAMINATED_WATER.get();
        } else if (isHeavyWater()) {
            fluid = AllNuclearFluids.HOT_HEAVY_WATER.get();
        } else {
            fluid = AllNuclearFluids.HOT_WATER.get();
        }
        return new FluidStack(fluid, bleedable());
    }

    /** Coolant that may be bled without uncovering the core. */
    public int bleedable() {
        // Outside the loop, the floor is a quarter of the tank. For example, 10,000 mB in a 16,000
        // mB tank gives 10,000 − 4,000 = 6,000 bleedable. Under the loop, the hot side counts
        // toward the total above the fixed core volume.
        int floor = isPrimaryLoopActive() ? PrimaryLoop.CORE_VOLUME : tankCapacity / 4;
        int total = coolant.getAmount() + (isPrimaryLoopActive() ? steam.getAmount() : 0);
        return Math.max(0, Math.min(coolant.getAmount(), total - floor));
    }

    /** Bleeds coolant out of the core, with its share of the boron. */
    public FluidStack bleed(int maxDrain, IFluidHandler.FluidAction action) {
        FluidStack fluid = bleedFluid();
        int amount = Math.min(maxDrain, fluid.getAmount());
        if (amount <= 0) return FluidStack.EMPTY;
        if (action.execute()) {
            // Boron leaves in proportion, so the ppm stays the same: bleeding 1,000 of 4,000 mB
            // removes a quarter of the mass. It is worked out before takeCoolant changes the
            // divisor, which is positive here because an empty core bleeds nothing.
            boronMass -= boronMass * amount / coolant.getAmount();
            takeCoolant(amount);
            if (isPrimaryLoopActive()) primaryLoop.recordOutflow(amount);
            bleeding = true;
            bleedTicks = 20;
            setChanged();
        }
        return new FluidStack(fluid.getFluid(), amount);
    }

    private void takeCoolant(int amount) {
        // Nothing to take from an empty tank.
        int before = coolant.getAmount();
        if (before <= 0) return;
        int left = Math.max(0, before - amount);
        // Emptying the tank drops the boron, so none is left to reappear in the next fill.
        if (left == 0) {
            coolant = FluidStack.EMPTY;
            boronMass = 0;
        } else {
            coolant.setAmount(left);
        }
    }

    public boolean isBleeding() {
        return bleeding;
    }

    public double getBoronMass() {
        return boronMass;
    }

    public double getBoronPpm() {
        // For example, 2,000 g in 1,000 mB reads 2,000 ppm. An empty core reads 0 rather than
        // dividing by zero.
        return coolant.isEmpty() ? 0.0 : boronMass * 1000.0 / coolant.getAmount();
    }

    /** Share of the core under water. */
    public double getCoreCoverage() {
        // Under the loop, coverage comes from the loop's own water level.
        if (isPrimaryLoopActive()) return primaryLoop.coverage();
        // Outside the loop, a quarter tank counts as full cover. For example, 2,000 mB against a
        // floor of 4,000 reads 0.5.
        int floor = Math.max(1, tankCapacity / 4);
        return Math.min(1.0, coolant.getAmount() / (double) floor);
    }

    public double getHeatRemovedMw() {
        return heatRemovedMw;
    }

    public PrimaryLoop getPrimaryLoop() {
        return primaryLoop;
    }

    /** The primary side's readings, with the containment's; {@link PlantReadings#NONE} without a loop. */
    public PlantReadings plantReadings() {
        // The containment figures are added only when there is a loop or a containment pressure
        // above 0.
        PlantReadings readings = primaryLoop.readings();
        // A core without a pressurizer still reports the containment it stands in.
        if (!readings.pwr() && accidents.containmentPressure() <= 0) return PlantReadings.NONE;
        return readings.withContainment(accidents.containmentPressure(), accidents.containmentHydrogen());
    }

    public ReactorAccidents getAccidents() {
        return accidents;
    }

    public double getBuildingHydrogen() {
        return accidents.buildingHydrogen();
    }

    public ReactorMaintenance getMaintenance() {
        return maintenance;
    }

    /** Outage: formed, not running, cold and every rod in (as the rods stand, a jammed drive's too, so the kit can free it). */
    public boolean inOutage() {
        // The rods count as they stand, so a jammed drive can be freed during the outage.
        return ReactorMaintenance.inOutage(isFormed(), physics.isRunning(), physics.getCoreTemperature(),
                getControlRodInsertionRatio());
    }

    public boolean refuelAllowed() {
        return ReactorMaintenance.refuelAllowed(inOutage());
    }

    /** Repairs the plant's worn parts; false when nothing needed it. */
    public boolean repair(double amount) {
        // Marked dirty only when something was repaired.
        boolean needed = maintenance.repair(amount);
        if (needed) setChanged();
        return needed;
    }

    public void forceStuckRod(int channel) {
        if (level == null) return;
        // Forces a jam against the current per-channel insertions, and reports through the
        // messenger.
        maintenance.forceStuckRod(level, worldPosition, rodScan.channelInsertions(), channel,
                message -> messenger.alert(level, worldPosition, message));
    }

    /** An earthquake shakes the plant; a strong one trips the SCRAM. */
    public void shake(double severity, boolean trips) {
        maintenance.shake(severity, trips);
        // A trip raises a SCRAM only when none is already manual, so repeated shakes alert once.
        if (trips && !manualScram) {
            manualScram = true;
            messenger.alert(level, worldPosition, Component.translatable(KEY + "message.seismic_scram")
                    .withStyle(ChatFormatting.RED));
            onScramChanged();
            NuclearAdvancements.awardMachine(level, worldPosition, actor(), NuclearEvent.SEISMIC_SCRAM);
        }
    }

    // =========================================================================================
    // Fuel

    public IItemHandlerModifiable getFuelInventory() {
        return fuelInventory;
    }

    /** The fuel port's view: input slots for an INPUT port, output slots for an OUTPUT one. */
    public IItemHandler getFuelItemHandler(ReactorFluidPortMode mode) {
        // An INPUT port gets the guarded input view; every other mode gets the output view.
        return mode == ReactorFluidPortMode.INPUT ? fuelInput : fuelOutput;
    }

    public static boolean isFreshFuel(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.is(AllNuclearItems.URANIUM_REACTOR_FUEL.get())) {
            // Uranium fuel counts only at or above the LOW tier's minimum enrichment.
            return UraniumItem.getEnrichment(stack) >= EnrichmentTier.LOW.min();
        }
        // MOX and thorium fuel count whatever their data.
        return stack.is(AllNuclearItems.MOX_REACTOR_FUEL.get()) || stack.is(FuelCycleRegistry.THORIUM_REACTOR_FUEL.get());
    }

    public static boolean isSpentFuel(ItemStack stack) {
        return SpentFuel.isSpentFuel(stack);
    }

    public static FuelKind fuelKindOf(ItemStack stack) {
        // Fresh and depleted items map to the same kind; anything else is treated as uranium.
        if (stack.is(AllNuclearItems.MOX_REACTOR_FUEL.get()) || stack.is(AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get())) {
            return FuelKind.MOX;
        }
        if (stack.is(FuelCycleRegistry.THORIUM_REACTOR_FUEL.get()) || stack.is(FuelCycleRegistry.DEPLETED_THORIUM_REACTOR_FUEL.get())) {
            return FuelKind.THORIUM;
        }
        return FuelKind.URANIUM;
    }

    /** The enrichment an assembly loads at: MOX counts as 12%, thorium as 5%. */
    public static float getFuelEnrichment(ItemStack stack) {
        // MOX and thorium load at fixed enrichments, while uranium uses its own stored value.
        return switch (fuelKindOf(stack)) {
            case MOX -> 12.0f;
            case THORIUM -> 5.0f;
            case URANIUM -> UraniumItem.getEnrichment(stack);
        };
    }

    private void loadFuelFromInventory() {
        // Loading needs a free channel and an allowed refuel.
        if (!physics.canLoadFuelAssembly() || !refuelAllowed()) return;
        for (int slot = 0; slot < INPUT_SLOTS && physics.canLoadFuelAssembly(); slot++) {
            ItemStack stack = fuelInventory.getStackInSlot(slot);
            // One assembly loads per item until the slot empties or the core is full. Each
            // assembly adds one rod's zirconium to the cladding.
            while (!stack.isEmpty() && isFreshFuel(stack) && physics.canLoadFuelAssembly()) {
                physics.loadFuelAssembly(fuelKindOf(stack), getFuelEnrichment(stack));
                // Fresh fuel makes a new core, which can melt down in its turn.
                meltedDown = false;
                accidents.cladding().refuel(1, PwrConfig.zirconiumPerRod);
                stack.shrink(1);
                // The stack is shrunk in place, bypassing the handler, so the change is signalled
                // by hand to mark the entity dirty.
                fuelInventory.changed(slot);
            }
        }
    }

    private void collectSpent() {
        // New discharges join the end of the queue, behind any still waiting.
        pendingSpent.addAll(physics.drainSpent());
        while (!pendingSpent.isEmpty()) {
            // First in, first out: the oldest assembly must fit before the next is tried. The item
            // is rebuilt on every attempt, so a waiting assembly is kept as data.
            ItemStack item = spentItem(pendingSpent.getFirst());
            if (level != null) SpentFuelHooks.onDischarge(item, level);
            // Full output: the queue stays as it is for a later tick.
            if (!fuelInventory.pushOutput(item)) break;
            pendingSpent.removeFirst();
        }
    }

    /** Spills the burnt-out assemblies still waiting for room in the output slots. */
    public void dropPendingSpent() {
        if (level == null) return;
        // Each waiting assembly drops as an item at the controller, and the queue empties.
        for (SpentAssembly assembly : pendingSpent) {
            ItemStack item = spentItem(assembly);
            SpentFuelHooks.onDischarge(item, level);
            Block.popResource(level, worldPosition, item);
        }
        pendingSpent.clear();
    }

    private static ItemStack spentItem(SpentAssembly assembly) {
        Item item = switch (assembly.kind()) {
            case MOX -> AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get();
            case THORIUM -> FuelCycleRegistry.DEPLETED_THORIUM_REACTOR_FUEL.get();
            case URANIUM -> AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get();
        };
        ItemStack stack = new ItemStack(item);
        // Only uranium carries its end enrichment onto the depleted item.
        if (assembly.kind() == FuelKind.URANIUM) UraniumItem.setEnrichment(stack, assembly.enrichment());
        return stack;
    }

    public double getFuelRemaining() {
        return physics.getFuelRemaining();
    }

    public double getFuelCapacity() {
        return physics.getFuelCapacity();
    }

    public float getAverageFuelEnrichment() {
        return physics.getAverageFuelEnrichment();
    }

    public List<ReactorPhysicsSimulator.AssemblyView> fuelAssemblies() {
        return physics.assemblyViews();
    }

    public int getFuelRodCount() {
        // The structure's count when formed, otherwise the simulator's.
        return structure.map(s -> s.uraniumRodCount).orElse(physics.getUraniumRodCount());
    }

    private int inputFuelCount() {
        int count = 0;
        for (int slot = 0; slot < INPUT_SLOTS; slot++) count += fuelInventory.getStackInSlot(slot).getCount();
        return count;
    }

    private int outputFuelCount() {
        int count = 0;
        for (int slot = OUTPUT_FIRST; slot < SLOTS; slot++) count += fuelInventory.getStackInSlot(slot).getCount();
        return count;
    }

    /** Four input slots that take fresh fuel, two output slots only the reactor fills. */
    private final class FuelInventory extends ItemStackHandler {
        FuelInventory() {
            super(SLOTS);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only input slots accept anything, and only fresh fuel.
            return slot < INPUT_SLOTS && isFreshFuel(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Any slot change, by a port or by the reactor, marks the controller to be saved.
            setChanged();
        }

        void changed(int slot) {
            // Lets the outer class signal an in-place change through the protected hook.
            onContentsChanged(slot);
        }

        /** Puts a spent assembly into the output slots; false when they are full. */
        boolean pushOutput(ItemStack item) {
            for (int slot = OUTPUT_FIRST; slot < SLOTS; slot++) {
                ItemStack present = getStackInSlot(slot);
                if (present.isEmpty()) {
                    // A copy goes in, so the slot does not share the caller's stack.
                    setStackInSlot(slot, item.copy());
                    return true;
                }
                // Stacking adds one, which matches the single items spentItem builds. Otherwise
                // the next slot is tried.
                if (ItemStack.isSameItemSameComponents(present, item) && present.getCount() < present.getMaxStackSize()) {
                    present.grow(1);
                    onContentsChanged(slot);
                    return true;
                }
            }
            return false;
        }
    }

    // =========================================================================================
    // Rods and SCRAM

    public float getControlRodInsertionRatio() {
        return rodScan.insertionRatio();
    }

    public ControlRodTracker.ControlRodScan getControlRodScan() {
        return rodScan;
    }

    public int getInsertedControlRodSegments() {
        return rodScan.insertedSegments();
    }

    public int getExpectedControlRodSegments() {
        return rodScan.expectedSegments();
    }

    /** The insertion the operator asked for, or -1 for none. */
    public float getRodTarget() {
        return rodTarget;
    }

    public void setRodTarget(float target) {
        // Any negative value clears the target to -1. Others clamp to 0..1, so 1.3 becomes 1.0.
        rodTarget = target < 0 ? -1.0f : Math.max(0.0f, Math.min(1.0f, target));
        refreshRedstonePorts();
        setChanged();
    }

    public void adjustRodTarget(float delta) {
        // Without a target, the step starts from where the rods stand now.
        float current = rodTarget >= 0 ? rodTarget : getControlRodInsertionRatio();
        setRodTarget(Math.max(0.0f, Math.min(1.0f, current + delta)));
        // Set after setRodTarget, so the adjusted target reaches clients at once.
        syncNow = true;
    }

    /** The target the rods are driven to: all in under a SCRAM. */
    public float getEffectiveRodTarget() {
        // A SCRAM overrides the target, even when none is set.
        return isScramRequested() ? 1.0f : rodTarget;
    }

    /** Which way the rods must move to reach the target: +1 insert, -1 withdraw, 0 hold. */
    public int rodDrive() {
        float target = getEffectiveRodTarget();
        // No target and no SCRAM: the drive holds.
        if (target < 0) return 0;
        int expected = rodScan.expectedSegments();
        // Half a segment of tolerance. With 20 expected segments it is 0.025, so a target of 0.5
        // holds from 0.475 to 0.525. Without segments it is 0.01.
        float tolerance = expected > 0 ? 0.5f / expected : 0.01f;
        float insertion = getControlRodInsertionRatio();
        if (insertion < target - tolerance) return 1;
        if (insertion > target + tolerance) return -1;
        return 0;
    }

    public boolean isScramRequested() {
        // Any of the three sources keeps the SCRAM on.
        return manualScram || legacyScramHold || autoScram.isTripped();
    }

    /**
     * A SCRAM as the clients see it too: a manual one (synced in the display snapshot) or a
     * tripped automatic one.
     */
    public boolean isScramActive() {
        // The manual flag comes from the synced snapshot on a client and from a fresh build on the
        // server.
        return getDisplaySnapshot().manualScram() || autoScram.isTripped();
    }

    public void setManualScram(boolean scram) {
        // Setting needs no temperature check; clearing goes through releaseScram, which leaves a
        // tripped automatic SCRAM on.
        if (scram) {
            manualScram = true;
            messenger.alert(level, worldPosition, Component.translatable(KEY + "message.manual_scram")
                    .withStyle(ChatFormatting.RED));
        } else {
            releaseScram("message.manual_scram_released");
        }
        onScramChanged();
    }

    /** Clears a SCRAM; an automatic one only once the core has cooled enough. */
    public boolean resetScram() {
        double temperature = physics.getCoreTemperature();
        // A tripped automatic SCRAM stays until the core is below its threshold minus the reset
        // margin.
        if (!autoScram.canReset(temperature)) {
            messenger.status(level, actor(), Component.translatable(KEY + "message.reset_too_hot",
                    autoScram.getThreshold() - AutoScram.RESET_MARGIN).withStyle(ChatFormatting.RED));
            return false;
        }
        // The automatic SCRAM resets first, then the manual SCRAM and the old hold clear.
        autoScram.reset(temperature);
        releaseScram("message.scram_reset");
        onScramChanged();
        return true;
    }

    /** Lets the rods go: the manual SCRAM and the old hold clear, and the core sees the rods as they are. */
    private void releaseScram(String messageKey) {
        manualScram = false;
        legacyScramHold = false;
        // The core sees the rods where they stand at once, instead of waiting for the next tick to
        // drop the old hold.
        if (level != null && !level.isClientSide) physics.setControlRodInsertion(effectiveInsertion());
        messenger.status(level, actor(), Component.translatable(KEY + messageKey).withStyle(ChatFormatting.GREEN));
    }

    /** The operator the reactor answers to, if there is one. */
    @Nullable
    private Player actor() {
        // The messenger's owner, if one is set and present in the level.
        return level == null ? null : messenger.owner(level);
    }

    public AutoScram getAutoScram() {
        return autoScram;
    }

    public void toggleAutoScram() {
        // Flipping the automatic SCRAM marks a sync, because the panel shows its state.
        autoScram.setEnabled(!autoScram.isEnabled());
        syncNow = true;
        setChanged();
    }

    public void adjustAutoScramThreshold(int delta) {
        autoScram.adjust(delta);
        syncNow = true;
        setChanged();
    }

    /** Cooling down after a SCRAM: the SCRAM is on and the core still hot. */
    public boolean isCoolingAfterScram() {
        // The SCRAM is on and the core is above 100 °C.
        return isScramRequested() && physics.getCoreTemperature() > COLD;
    }

    private void onScramChanged() {
        // Ports reporting SCRAM or rod state update first.
        refreshRedstonePorts();
        syncNow = true;
        setChanged();
        // Sends at once; since syncNow was just set, the throttle does not hold it back.
        if (level != null && !level.isClientSide) syncToClients();
        // The rods drop whenever a change leaves the SCRAM on; a reset is silent.
        if (level != null && isScramRequested()) {
            // Any change that leaves a SCRAM on, including an auto trip, gives the sound and
            // advancement.
            NuclearAdvancements.awardMachine(level, worldPosition, actor(), NuclearEvent.SCRAM);
            level.playSound(null, worldPosition, AllNuclearSounds.REACTOR_SCRAM.get(), SoundSource.BLOCKS, 2.0f, 1.0f);
        }
    }

    private void refreshRedstonePorts() {
        structure.ifPresent(s -> forEachRedstonePort(s, ReactorRedstonePortBlockEntity::refreshSignal));
    }

    // =========================================================================================
    // Readings

    public ReactorPhysicsSimulator getPhysicsSimulator() {
        return physics;
    }

    public double getCoreTemperature() {
        return physics.getCoreTemperature();
    }

    public double getCoolantTemperature() {
        return physics.getCoolantTemperature();
    }

    public double getPowerOutput() {
        return physics.getPowerOutput();
    }

    public double getRatedPower() {
        return physics.getRatedPower();
    }

    public double getNeutronLevel() {
        return physics.getNeutronLevel();
    }

    public double getReactivity() {
        return physics.getReactivity();
    }

    /** Net reactivity, in pcm. */
    public double getNetReactivity() {
        return physics.getNetReactivity();
    }

    public double getXenonPenalty() {
        return physics.getXenonPenalty();
    }

    public double getDecayHeatPower() {
        return physics.getDecayHeatPower();
    }

    /** Reactor period in seconds; infinite when the power holds. */
    public double getPeriod() {
        return period;
    }

    /** Subcriticality now, in pcm. */
    public double getShutdownMargin() {
        return physics.shutdownMargin();
    }

    /** Subcriticality of the cold, clean core, with every rod in or with the rods as they are, in pcm. */
    public double getColdShutdownMargin(boolean allRodsIn) {
        // False uses the insertion the simulator now holds, not the scanned ratio.
        return physics.coldShutdownMargin(allRodsIn ? 1.0 : physics.getControlRodInsertion());
    }

    /** Fuel temperature as a share of the cladding's limit, in percent. */
    public double getThermalStress() {
        // Linear from ambient (0%) to the cladding failure temperature (100%), floored at 0 and
        // not capped above.
        double span = FissionConfig.claddingFailureTemperature - ReactorPhysicsSimulator.AMBIENT;
        return Math.max(0.0, (physics.getCoreTemperature() - ReactorPhysicsSimulator.AMBIENT) / span * 100.0);
    }

    public double getCoreDamage() {
        return physics.getCoreDamage();
    }

    /** Rods' worth against the fuel rods: the fuel rod count or more holds the core. */
    public double getEffectiveRods() {
        return physics.effectiveRods();
    }

    public ReactivityModel.Parts getReactivityParts() {
        return physics.reactivityParts();
    }

    public ShutdownState getShutdownState() {
        // Running always reads as operating. A fuelled core whose cold margin with the rods as
        // they stand is below the required margin reads as subcritical.
        if (physics.isRunning()) return ShutdownState.OPERATING;
        if (physics.hasFuel() && getColdShutdownMargin(false) < FissionConfig.requiredShutdownMargin) {
            return ShutdownState.SUBCRITICAL;
        }
        // Cold shutdown needs core and coolant below 100 °C and full coverage; anything else is
        // hot shutdown.
        return physics.getCoreTemperature() < COLD && physics.getCoolantTemperature() < COLD && getCoreCoverage() >= 1.0
                ? ShutdownState.COLD_SHUTDOWN : ShutdownState.HOT_SHUTDOWN;
    }

    public ReactorPhysicsSimulator.ReactorState getReactorState() {
        ReactorPhysicsSimulator.ReactorState state = physics.getState();
        // An idle core with fresh fuel waiting in the input slots reads as fueling.
        if (state == ReactorPhysicsSimulator.ReactorState.IDLE && inputFuelCount() > 0) {
            return ReactorPhysicsSimulator.ReactorState.FUELING;
        }
        return state;
    }

    public RodVisualSync getRodVisuals() {
        return rodVisuals;
    }

    @Override
    public Vec3 radiationOrigin() {
        // The centre of the core's middle layer, in the controller's column; without a structure,
        // the controller itself.
        return Vec3.atCenterOf(structure.map(s -> new BlockPos(s.controllerPos.getX(),
                (s.bottomY + s.topY) / 2, s.controllerPos.getZ())).orElse(worldPosition));
    }

    /** Radiation from the chain reaction; none without one. */
    @Override
    public double radiationStrength() {
        // Only a formed, running core emits, in proportion to the neutron level.
        if (!isFormed() || !physics.isRunning()) return 0.0;
        return Config.reactorEmissionPerNeutron * physics.getNeutronLevel();
    }

    /**
     * Shrunk by one on every side, so the interior is ignored while the shell still counts as
     * shielding; unformed gives none.
     */
    @Override
    @Nullable
    public BoundingBox radiationIgnoreBox() {
        // The interior only: the casing shell still shields.
        return structure.map(s -> s.bounds().inflatedBy(-1)).orElse(null);
    }

    @Override
    @Nullable
    public PanelCard panelCard(Vec3 look, boolean detailed) {
        // Built from this entity's own getters, so on a client it shows the synced values.
        return FissionPanel.card(this, detailed);
    }

    // =========================================================================================
    // Display snapshot

    /**
     * Everything the displays and panels show of the reactor at one moment, packed for the client.
     */
    public record ReactorDisplaySnapshot(
            boolean formed, String dimensions, String statusDisplayName, String validationMessage,
            ReactorPhysicsSimulator.ReactorState state, ShutdownState shutdownState, ReactivityModel.Parts reactivityParts,
            boolean manualScram, boolean thermalExcursionActive, boolean bleeding,
            int uraniumRodCount, int coolantAmount, int steamAmount, int tankCapacity,
            int inputFuelCount, int outputFuelCount, int pendingDepletedFuel,
            int uraniumColumnCount, int heatExchangerColumnCount, int controlRodColumnCount,
            int moderatorColumnCount, int reflectorColumnCount,
            int coolantInputPortCount, int steamOutputPortCount, int fuelPortCount,
            int insertedControlRodSegments, int expectedControlRodSegments,
            int staticControlRodSegments, int movingControlRodSegments,
            float controlRodInsertionRatio, float fuelEnrichment,
            double coreTemperature, double coolantTemperature, double powerFraction, double powerOutput,
            double ratedPower, double fuelRemaining, double fuelCapacity, double thermalStress,
            double netReactivity, double reactivity, double neutronLevel, double xenonPenalty,
            double decayHeatPower, double coreDamage, double coreCoverage, double coldShutdownMargin,
            double boronPpm, double effectiveRods, double heatRemovedMw, double moderation,
            double reflection, double steamGenerationRate) {

        public CompoundTag write() {
            CompoundTag tag = new CompoundTag();
            tag.putBoolean("formed", formed);
            tag.putString("dimensions", dimensions);
            tag.putString("status", statusDisplayName);
            tag.putString("validation", validationMessage);
            // Enums travel as ordinals, and read wraps them with floorMod so an out-of-range value
            // cannot throw.
            tag.putInt("state", state.ordinal());
            tag.putInt("shutdown", shutdownState.ordinal());
            // The six reactivity parts, in the order read expects.
            ListTag parts = new ListTag();
            for (double part : new double[] {reactivityParts.fuel(), reactivityParts.rods(), reactivityParts.temperature(),
                    reactivityParts.voids(), reactivityParts.xenon(), reactivityParts.boron()}) {
                parts.add(net.minecraft.nbt.DoubleTag.valueOf(part));
            }
            tag.put("parts", parts);
            tag.putBoolean("manualScram", manualScram);
            tag.putBoolean("excursion", thermalExcursionActive);
            tag.putBoolean("bleeding", bleeding);
            // Nineteen ints in record order; read indexes them by position, so both lists must
            // change together.
            tag.putIntArray("ints", new int[] {uraniumRodCount, coolantAmount, steamAmount, tankCapacity,
                    inputFuelCount, outputFuelCount, pendingDepletedFuel, uraniumColumnCount, heatExchangerColumnCount,
                    controlRodColumnCount, moderatorColumnCount, reflectorColumnCount, coolantInputPortCount,
                    steamOutputPortCount, fuelPortCount, insertedControlRodSegments, expectedControlRodSegments,
                    staticControlRodSegments, movingControlRodSegments});
            tag.putFloat("insertion", controlRodInsertionRatio);
            tag.putFloat("enrichment", fuelEnrichment);
            // Twenty-two doubles in record order, read back by position.
            ListTag doubles = new ListTag();
            for (double value : new double[] {coreTemperature, coolantTemperature, powerFraction, powerOutput,
                    ratedPower, fuelRemaining, fuelCapacity, thermalStress, netReactivity, reactivity, neutronLevel,
                    xenonPenalty, decayHeatPower, coreDamage, coreCoverage, coldShutdownMargin, boronPpm,
                    effectiveRods, heatRemovedMw, moderation, reflection, steamGenerationRate}) {
                doubles.add(net.minecraft.nbt.DoubleTag.valueOf(value));
            }
            tag.put("doubles", doubles);
            return tag;
        }

        public static ReactorDisplaySnapshot read(CompoundTag tag) {
            ListTag partsTag = tag.getList("parts", Tag.TAG_DOUBLE);
            // The parts fall back to ZERO unless exactly six values arrive.
            ReactivityModel.Parts parts = partsTag.size() == 6
                    ? new ReactivityModel.Parts(partsTag.getDouble(0), partsTag.getDouble(1), partsTag.getDouble(2),
                            partsTag.getDouble(3), partsTag.getDouble(4), partsTag.getDouble(5))
                    : ReactivityModel.Parts.ZERO;
            int[] i = tag.getIntArray("ints");
            // A short array is padded with zeros to 19, so indexing cannot fail.
            if (i.length < 19) i = java.util.Arrays.copyOf(i, 19);
            ListTag d = tag.getList("doubles", Tag.TAG_DOUBLE);
            double[] v = new double[22];
            // Missing doubles stay 0.
            for (int k = 0; k < v.length && k < d.size(); k++) v[k] = d.getDouble(k);
            ReactorPhysicsSimulator.ReactorState[] states = ReactorPhysicsSimulator.ReactorState.values();
            ShutdownState[] shutdowns = ShutdownState.values();
            return new ReactorDisplaySnapshot(tag.getBoolean("formed"), tag.getString("dimensions"),
                    tag.getString("status"), tag.getString("validation"),
                    states[Math.floorMod(tag.getInt("state"), states.length)],
                    shutdowns[Math.floorMod(tag.getInt("shutdown"), shutdowns.length)], parts,
                    tag.getBoolean("manualScram"), tag.getBoolean("excursion"), tag.getBoolean("bleeding"),
                    i[0], i[1], i[2], i[3], i[4], i[5], i[6], i[7], i[8], i[9], i[10], i[11], i[12], i[13], i[14],
                    i[15], i[16], i[17], i[18], tag.getFloat("insertion"), tag.getFloat("enrichment"),
                    v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14],
                    v[15], v[16], v[17], v[18], v[19], v[20], v[21]);
        }
    }

    /** The reactor as the displays show it: from the server's own state, or as last synced on a client. */
    public ReactorDisplaySnapshot getDisplaySnapshot() {
        // A client that has received a snapshot shows it; before the first sync, or on the server,
        // a fresh one is built.
        if (level != null && level.isClientSide && received != null) return received;
        return buildSnapshot();
    }

    /** The snapshot last received from the server; null on the server or before the first sync. */
    @Nullable
    public ReactorDisplaySnapshot receivedDisplaySnapshot() {
        return received;
    }

    private ReactorDisplaySnapshot buildSnapshot() {
        ReactorStructure s = structure.orElse(null);
        boolean formed = s != null;
        String status;
        // Status priority: incomplete, then meltdown, then SCRAM (hot above 100 °C), then formed.
        if (!formed) status = KEY + "status.incomplete";
        else if (meltedDown) status = KEY + "status.meltdown";
        else if (isScramRequested()) status = KEY + (physics.getCoreTemperature() > COLD ? "status.scrammed_hot" : "status.scrammed");
        else status = KEY + "status.formed";
        // A rated power of 0 or less gives a power fraction of 0.
        double rated = physics.getRatedPower();
        // The validation message goes only to unformed reactors; column and port counts are 0
        // without a structure.
        return new ReactorDisplaySnapshot(formed, s == null ? "" : s.dimensions(), status,
                formed ? "" : lastValidation.primaryMessage(), getReactorState(), getShutdownState(),
                physics.reactivityParts(), manualScram,
                physics.getCoreTemperature() >= FissionConfig.claddingFailureTemperature, bleeding,
                s == null ? 0 : s.uraniumRodCount, coolant.getAmount(), steam.getAmount(), tankCapacity,
                inputFuelCount(), outputFuelCount(), pendingSpent.size(),
                s == null ? 0 : s.fuelColumns.size(), s == null ? 0 : s.exchangerColumns.size(),
                s == null ? 0 : s.controlChannels.size(), s == null ? 0 : s.moderatorColumns.size(),
                s == null ? 0 : s.reflectorColumns.size(), s == null ? 0 : s.coolantInputPorts,
                s == null ? 0 : s.steamOutputPorts, s == null ? 0 : s.fuelPorts.size(),
                rodScan.insertedSegments(), rodScan.expectedSegments(), rodScan.staticSegments(), rodScan.movingSegments(),
                rodScan.insertionRatio(), physics.getAverageFuelEnrichment(),
                physics.getCoreTemperature(), physics.getCoolantTemperature(),
                rated <= 0 ? 0 : physics.getPowerOutput() / rated, physics.getPowerOutput(), rated,
                physics.getFuelRemaining(), physics.getFuelCapacity(), getThermalStress(),
                physics.getNetReactivity(), physics.getReactivity(), physics.getNeutronLevel(), physics.getXenonPenalty(),
                physics.getDecayHeatPower(), physics.getCoreDamage(), getCoreCoverage(), getColdShutdownMargin(true),
                getBoronPpm(), physics.effectiveRods(), heatRemovedMw, physics.getModeration(), physics.getReflection(),
                steamGenerationRate);
    }

    // =========================================================================================
    // Client sync

    public int clientSyncCount() {
        // Counts the updates actually sent.
        return clientSyncCount;
    }

    public static int forcedSyncInterval() {
        // The longest a client waits without an update.
        return FORCED_SYNC_INTERVAL;
    }

    public int visibleKeyCheckCount() {
        return visibleKeyChecks;
    }

    /**
     * Sends the clients an update when what they see has moved: compared at most once per sync
     * interval, at once for a SCRAM or a structure change, and at the latest after the forced
     * interval.
     */
    private void syncToClients() {
        // Only the server sends.
        if (level == null || level.isClientSide) return;
        long now = level.getGameTime();
        boolean due = syncNow;
        String key = null;
        // Without an urgent request, the visible key is compared every 20 ticks, and a differing
        // key makes the send due.
        if (!due && ++syncTimer >= SYNC_INTERVAL) {
            syncTimer = 0;
            visibleKeyChecks++;
            key = visibleKey(buildSnapshot());
            due = !key.equals(lastSentKey);
        }
        // Two hundred ticks without a send makes one due even with nothing changed.
        if (!due && now - lastSyncTick >= FORCED_SYNC_INTERVAL) due = true;
        if (!due) return;
        // A non-urgent send still needs 20 ticks since the last. A key change caught sooner is not
        // sent until the next check or the forced interval, because lastSentKey has not moved.
        if (!syncNow && now - lastSyncTick < SYNC_INTERVAL) return;
        syncNow = false;
        syncTimer = 0;
        lastSyncTick = now;
        // The key from this call is reused when it was just built.
        lastSentKey = key != null ? key : visibleKey(buildSnapshot());
        clientSyncCount++;
        // An unchanged state passed twice, so only a block entity update goes out, which the
        // server builds from getUpdatePacket.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /** What the clients see, rounded so that jitter does not count as a change. */
    private static String visibleKey(ReactorDisplaySnapshot s) {
        // Tank amounts in fiftieths of capacity (steps of 320 mB in a 16,000 mB tank).
        // Temperatures in 5 °C steps rounded to whole steps, damage and xenon as percents to one
        // decimal, and power fraction to two decimals.
        int tankStep = Math.max(1, s.tankCapacity() / 50);
        return String.format(Locale.ROOT, "%b|%s|%s|%d|%d|%b|%d|%d|%d|%d|%d|%d|%.2f|%.0f|%.0f|%.1f|%.0f|%.0f|%.1f",
                s.formed(), s.statusDisplayName(), s.validationMessage(), s.state().ordinal(), s.shutdownState().ordinal(),
                s.manualScram(), s.coolantAmount() / tankStep, s.steamAmount() / tankStep, s.inputFuelCount(),
                s.outputFuelCount(), s.insertedControlRodSegments(), s.expectedControlRodSegments(),
                s.powerFraction(), s.coreTemperature() / 5.0, s.coolantTemperature() / 5.0, s.coreDamage() * 100.0,
                s.fuelRemaining(), s.boronPpm(), s.xenonPenalty() * 100.0);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The chunk-load tag always carries the structure section, so a client that just loaded
        // the block validates.
        return writeUpdateTag(true, registries);
    }

    private CompoundTag writeUpdateTag(boolean withStructure, HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Clients see the water and steam in the core.
        if (!coolant.isEmpty()) tag.put("coolant", coolant.save(registries));
        if (!steam.isEmpty()) tag.put("steam", steam.save(registries));
        // The reduced client form of the simulator; the world save uses serializeNBT.
        CompoundTag physicsTag = new CompoundTag();
        physics.serializeForClient(physicsTag);
        tag.put("physics", physicsTag);
        tag.putBoolean("formed", structure.isPresent());
        tag.put("display", buildSnapshot().write());
        // Written under keys of its own; handleUpdateTag loads it only when the threshold key is
        // present.
        autoScram.save(tag);
        // The panel, the sounds and the hydrogen haze read the loop, the accidents and the rod target; the goggles the parts' wear.
        tag.putFloat("rodTarget", rodTarget);
        tag.putBoolean("bleeding", bleeding);
        tag.put("primaryLoop", primaryLoop.save());
        tag.put("accidents", accidents.save());
        tag.put("maintenance", maintenance.save());
        // An empty structure section still means revalidate.
        if (withStructure) {
            CompoundTag structureTag = new CompoundTag();
            structure.ifPresent(s -> structureTag.putString("dimensions", s.dimensions()));
            tag.put("structure", structureTag);
        } else {
            // This marker is not read; only the absence of "structure" matters to the client.
            tag.putBoolean("structureUnchanged", true);
        }
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The structure flag is used up, so only the first packet after a change makes clients
        // revalidate.
        boolean withStructure = structureChanged;
        structureChanged = false;
        CompoundTag tag = writeUpdateTag(withStructure, level.registryAccess());
        // The tag is built now, and the packet's writer returns that same tag.
        return ClientboundBlockEntityDataPacket.create(this, (be, registries) -> tag);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        // Packets and the chunk-load tag go through the same handler.
        handleUpdateTag(packet.getTag(), registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("physics")) {
            // A fresh simulator takes the data, so no value from the previous client state
            // remains.
            ReactorPhysicsSimulator seen = new ReactorPhysicsSimulator(0);
            seen.deserializeNBT(tag.getCompound("physics"));
            physics = seen;
        }
        // A missing flag reads as false, which unforms the client.
        clientFormed = tag.getBoolean("formed");
        coolant = tag.contains("coolant") ? FluidStack.parseOptional(registries, tag.getCompound("coolant")) : FluidStack.EMPTY;
        steam = tag.contains("steam") ? FluidStack.parseOptional(registries, tag.getCompound("steam")) : FluidStack.EMPTY;
        // Displays and goggles read this snapshot on the client.
        if (tag.contains("display")) received = ReactorDisplaySnapshot.read(tag.getCompound("display"));
        if (tag.contains("autoScramThreshold")) autoScram.load(tag);
        // A missing target leaves the current one in place.
        if (tag.contains("rodTarget")) rodTarget = tag.getFloat("rodTarget");
        bleeding = tag.getBoolean("bleeding");
        if (tag.contains("primaryLoop")) primaryLoop.load(tag.getCompound("primaryLoop"));
        if (tag.contains("accidents")) accidents.load(tag.getCompound("accidents"));
        if (tag.contains("maintenance")) maintenance.load(tag.getCompound("maintenance"));
        // The client works the structure out from its own blocks, when it is told the structure changed.
        if (tag.contains("structure") && level != null) {
            // The client validates against its own blocks and keeps the result only when the
            // server says formed.
            MultiblockValidationResult<ReactorStructure> result = ReactorStructureValidator.validate(level, worldPosition);
            structure = clientFormed ? result.structure() : Optional.empty();
        } else if (!clientFormed) {
            // Without a structure section, the client keeps its structure unless the server says
            // unformed.
            structure = Optional.empty();
        }
    }

    // =========================================================================================
    // Saving

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        CompoundTag physicsTag = new CompoundTag();
        // The full simulator, unlike the reduced client form.
        physics.serializeNBT(physicsTag);
        tag.put("physics", physicsTag);
        if (!coolant.isEmpty()) tag.put("coolant", coolant.save(registries));
        if (!steam.isEmpty()) tag.put("steam", steam.save(registries));
        tag.putDouble("boronMass", boronMass);
        tag.put("fuel", fuelInventory.serializeNBT(registries));
        tag.put("pendingSpent", SpentAssembly.save(pendingSpent));
        tag.putBoolean("manualScram", manualScram);
        // Marks the save as versioned, so loading does not treat manualScram as an old hold.
        tag.putInt("scramVersion", SCRAM_VERSION);
        tag.putBoolean("legacyScramHold", legacyScramHold);
        autoScram.save(tag);
        tag.putFloat("rodTarget", rodTarget);
        tag.put("primaryLoop", primaryLoop.save());
        tag.put("accidents", accidents.save());
        tag.put("maintenance", maintenance.save());
        tag.putBoolean("meltedDown", meltedDown);
        tag.putBoolean("ranFull", ranFull);
        // Capacity is saved because the structure is unknown until revalidation after loading.
        tag.putInt("tankCapacity", tankCapacity);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh simulator, replaced by the saved one, with no state left over.
        physics = new ReactorPhysicsSimulator(0);
        physics.deserializeNBT(tag.getCompound("physics"));
        coolant = tag.contains("coolant") ? FluidStack.parseOptional(registries, tag.getCompound("coolant")) : FluidStack.EMPTY;
        steam = tag.contains("steam") ? FluidStack.parseOptional(registries, tag.getCompound("steam")) : FluidStack.EMPTY;
        boronMass = tag.getDouble("boronMass");
        // Without a saved inventory the current slots stay as they are.
        if (tag.contains("fuel")) fuelInventory.deserializeNBT(registries, tag.getCompound("fuel"));
        // Cleared first, so loading twice does not duplicate waiting assemblies.
        pendingSpent.clear();
        if (tag.contains("pendingSpent", Tag.TAG_LIST)) {
            pendingSpent.addAll(SpentAssembly.load(tag.getList("pendingSpent", Tag.TAG_COMPOUND)));
        } else if (tag.contains("pendingDepleted", Tag.TAG_LIST)) {
            // Older saves kept bare enrichments of spent uranium.
            ListTag legacy = tag.getList("pendingDepleted", Tag.TAG_FLOAT);
            // Each old float becomes a uranium assembly at that enrichment.
            for (int i = 0; i < legacy.size(); i++) pendingSpent.add(SpentAssembly.uranium(legacy.getFloat(i)));
        }
        // An unversioned save also copies this flag into legacyScramHold below.
        manualScram = tag.getBoolean("manualScram");
        // A manual SCRAM saved before SCRAM versions held the rods in until reset.
        legacyScramHold = tag.contains("scramVersion") ? tag.getBoolean("legacyScramHold") : manualScram;
        // The automatic SCRAM reads its own keys from the same tag.
        autoScram.load(tag);
        // Saves without a target load with none.
        rodTarget = tag.contains("rodTarget") ? tag.getFloat("rodTarget") : -1.0f;
        if (tag.contains("primaryLoop")) primaryLoop.load(tag.getCompound("primaryLoop"));
        if (tag.contains("accidents")) accidents.load(tag.getCompound("accidents"));
        if (tag.contains("maintenance")) maintenance.load(tag.getCompound("maintenance"));
        meltedDown = tag.getBoolean("meltedDown");
        ranFull = tag.getBoolean("ranFull");
        // Floored at BASE_TANK, so a smaller saved value never shrinks the tank.
        if (tag.contains("tankCapacity")) tankCapacity = Math.max(BASE_TANK, tag.getInt("tankCapacity"));
        // A running core loaded at or above the warning temperature is forced down and held by a
        // manual SCRAM.
        if (physics.getCoreTemperature() >= FissionConfig.warningTemperature() && physics.isRunning()) {
            // A core loaded hot is scrammed for safety until the operator resets it.
            physics.forceScramForLoad();
            // The operator must release this SCRAM; it does not clear on its own.
            manualScram = true;
            messenger.log(Component.translatable(KEY + "message.scrammed_hot_load"));
        }
        // The structure is checked again against the world on the next tick.
        structure = Optional.empty();
        // Dropped with the structure; it is rebuilt when revalidation forms the core again.
        snapshot = null;
        pendingRevalidation = true;
        structureChanged = true;
    }

    // =========================================================================================
    // Goggles

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("block.create_nuclearindustry.reactor_controller").withStyle(ChatFormatting.GOLD));
        // From the synced snapshot on a client, so goggles show the server's numbers.
        ReactorDisplaySnapshot s = getDisplaySnapshot();
        // Unformed: only the reason is shown.
        if (!s.formed()) {
            tooltip.add(Component.translatable(KEY + "message.incomplete", MultiblockText.text(s.validationMessage()))
                    .withStyle(ChatFormatting.RED));
            return true;
        }
        tooltip.add(Component.translatable(KEY + "goggles.coolant", s.coolantAmount(), s.tankCapacity()).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable(KEY + "goggles.steam", s.steamAmount(), s.tankCapacity()).withStyle(ChatFormatting.WHITE));
        tooltip.add(Component.translatable(KEY + "goggles.fuel", Math.round(s.fuelRemaining()), Math.round(s.fuelCapacity()))
                .withStyle(ChatFormatting.GREEN));
        tooltip.add(Component.translatable(KEY + "goggles.fuel_input", s.inputFuelCount()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(KEY + "goggles.depleted", s.outputFuelCount()).withStyle(ChatFormatting.GRAY));
        // Spent fuel waiting for room is shown only while some waits.
        if (s.pendingDepletedFuel() > 0) {
            tooltip.add(Component.translatable(KEY + "goggles.output_blocked", s.pendingDepletedFuel()).withStyle(ChatFormatting.RED));
        }
        // Maintenance lines appear only when wear is on.
        if (MaintenanceConfig.wearOn()) tooltip.addAll(maintenance.lines());
        return true;
    }
}
