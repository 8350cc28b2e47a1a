/*
 * Runs a particle accelerator multiblock from its controller block. On each server tick, if a
 * validated structure exists and its chunks are loaded, it gathers a supply from the bound
 * attachments, steps the vacuum and magnet models, and moves the ring energy according to the beam
 * sequence phase. It then computes a beam budget, advances the sequence and delivers beam to the
 * terminal. The structure comes from AcceleratorValidator through revalidate, which block changes
 * trigger through the multiblock registry; revalidate also sets the snapshot and interest bounds,
 * and the source, terminal and attachments are cached and re-resolved at most every PART_REFRESH
 * ticks. Clients never simulate: they read a mirrored BeamReadings, the validation message and
 * path data from update tags, and the path lists are left out unless they changed or a new
 * broadcast began. Sequence, vacuum, magnet, setpoint and helium state are saved to NBT, but the
 * structure is not, so every load schedules a fresh validation.
 */
package org.solbenex.create_nuclearindustry.accelerator.blockentity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorHooks;
import org.solbenex.create_nuclearindustry.accelerator.api.AcceleratorAttachment;
import org.solbenex.create_nuclearindustry.accelerator.api.AcceleratorSupply;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamReadings;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTerminal;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;
import org.solbenex.create_nuclearindustry.accelerator.block.AcceleratorControllerBlock;
import org.solbenex.create_nuclearindustry.accelerator.interlock.PersonnelInterlock;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AcceleratorStructure;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AcceleratorValidator;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementBlock;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementRole;
import org.solbenex.create_nuclearindustry.accelerator.physics.BeamBudget;
import org.solbenex.create_nuclearindustry.accelerator.physics.BeamSequence;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.fusion.FusionConfig;
import org.solbenex.create_nuclearindustry.fusion.physics.MagnetModel;
import org.solbenex.create_nuclearindustry.fusion.physics.VacuumModel;
import org.solbenex.create_nuclearindustry.multiblock.BlockChange;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockMessenger;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.multiblock.StructureSnapshot;
import org.solbenex.create_nuclearindustry.multiblock.SyncThrottle;

/**
 * The controller of a formed particle accelerator.
 *
 * <p>The controller owns the machine state; attachments are bound to it and observe its
 * readings.</p>
 */
public class AcceleratorControllerBlockEntity extends BlockEntity
        implements IHaveGoggleInformation, MultiblockController {

    /** {@link #SUSPENDED} while the structure's chunks are not loaded. */
    public enum Status { UNFORMED, FORMED, SUSPENDED }

    /**
     * Capacity of each of the two helium tanks; runMagnets charges the cold tank for magnet use
     * and credits the warm tank with the same amount.
     */
    public static final int HELIUM_TANK_CAPACITY = 8000;
    /** Vacuum model parameters for the beamline. */
    public static final VacuumModel.Params VACUUM =
            new VacuumModel.Params(-7.0, -5.0, 0.04, 1.0 / 60.0, 10.0, 0.0);
    /** How fast magnetisation follows the commanded current (fraction per tick). */
    public static final double FIELD_RAMP = 0.02;
    /** Superconducting magnets per cryostat sector. */
    public static final int SC_PER_SECTOR = 8;
    /**
     * Supply re-collection period, tested as game time modulo this value, so every controller
     * re-collects on the same ticks.
     */
    private static final int SUPPLY_INTERVAL = 10;
    /**
     * Attachment observe period, also tested against game time modulo, so attachments see readings
     * on ticks 0, 10, 20 and so on.
     */
    private static final int OBSERVE_INTERVAL = 10;
    /**
     * Counted with syncCounter rather than game time, so each controller's sync check depends on
     * when it started ticking rather than on a shared tick.
     */
    private static final int SYNC_INTERVAL = 10;
    /** MeV per GeV, for display and the beam-energy advancement test. */
    private static final double GEV = 1000.0;

    // --- Formation. The unformed reach follows AcceleratorConfig.maxLineLength, capped at UNFORMED_REACH.
    /** Upper bound on the horizontal reach of the unformed interest box. */
    public static final int UNFORMED_REACH = 32;
    /** Margin around the bounds of a just-broken structure. */
    public static final int BROKEN_MARGIN = 2;
    /** How often, in ticks, cached parts re-resolve. */
    public static final int PART_REFRESH = 20;

    /** Sync thresholds for the tank readings. */
    private static final Map<String, Double> TANK_STEPS = Map.of("hydrogen", 40.0, "liquidHelium", 80.0);

    // --- Structure
    private Status status = Status.UNFORMED;
    /**
     * Empty while unformed. On the server, presence of a structure is the formed flag, and status
     * adds the separate SUSPENDED case for unloaded chunks.
     */
    private Optional<AcceleratorStructure> structure = Optional.empty();
    /**
     * Captured states of every structure position, read by shouldReactToBlockChange. It is null
     * whenever there is no structure and on the client.
     */
    private StructureSnapshot snapshot;
    /**
     * Starts as an invalid result with the not_formed key, so validationText and getValidationKey
     * have a message before the first revalidate runs.
     */
    private MultiblockValidationResult<AcceleratorStructure> lastValidation =
            MultiblockValidationResult.invalid(
                    List.of("create_nuclearindustry.accelerator.error.not_formed"), List.of());
    // --- Sub-systems
    private final BeamSequence sequence = new BeamSequence();
    private final VacuumModel vacuum = new VacuumModel();
    private final MagnetModel magnets = new MagnetModel();

    /**
     * Holds the owner that formation, start and stop messages and advancements are sent to;
     * players set it through setOwner before forming or operating.
     */
    private final MultiblockMessenger messenger = new MultiblockMessenger("Accelerator");
    /**
     * True at construction and after every load, so the first server tick validates the structure
     * before serverTick runs.
     */
    private boolean pendingRevalidation = true;
    /**
     * Inflated bounds of the last structure that broke. interestBounds keeps covering them so that
     * rebuilding it still reaches this controller. Cleared when a structure forms, and saved to
     * NBT.
     */
    @Nullable private BoundingBox brokenBounds;
    // --- Bulk sync coalescing: the interval lives in ticks, trigger thresholds in units.
    private int syncCounter;
    /**
     * Decides, from the game time and the current readings, whether a periodic sync is due;
     * TANK_STEPS supplies its thresholds for the two tank readings by name.
     */
    private final SyncThrottle throttle = SyncThrottle.forRecord(BeamReadings.class, 5e-3, 1e-3, TANK_STEPS);
    // --- Path data is large; it is only sent when it changed or a new broadcast starts.
    private boolean pathChanged = true;
    /**
     * Whether packets built in the current broadcast include the path lists. It starts true, so
     * the first packets carry them.
     */
    private boolean broadcastPath = true;
    /**
     * Game time of the last markDirtyAndSync; Long.MIN_VALUE means none has happened yet.
     */
    private long broadcastTime = Long.MIN_VALUE;
    /**
     * Set by getUpdatePacket and cleared by markDirtyAndSync, telling startsNewBroadcast whether
     * the last broadcast was actually built into a packet.
     */
    private boolean packetSinceBroadcast;
    // --- Part refresh throttle: attachments rescan loaded BEs, so never every tick.
    private AcceleratorStructure partsOf;
    /**
     * Game time of the last full refresh; part caches younger than PART_REFRESH ticks are reused.
     */
    private long partsFoundAt;
    /**
     * Counts full part refreshes and is exposed through partLookups().
     */
    private int partLookups;

    // Cached references into the formation.
    @Nullable private IonSourceBlockEntity sourceCache;
    /**
     * Cached beam target; it need not be a block entity, so removal is only checked when it is
     * one.
     */
    @Nullable private BeamTerminal terminalCache;
    /**
     * Attachments found at the structure's functional parts in the last refresh; the list is
     * replaced, never edited in place.
     */
    private List<AcceleratorAttachment> attachmentCache = List.of();

    // --- Plant state
    private double field;

    /** Energy currently stored in the ring, relaxing towards the ramp target. */
    private double ringEnergy;

    /**
     * Fraction of the ring's maximum energy to ramp to, kept in [0, 1] by clamp; 0.5 on a 2000 MeV
     * ring targets 1000 MeV.
     */
    private double energySetpoint = 1.0;
    /**
     * Scales both the source drive and the hydrogen drawn per tick, kept in [0, 1] by clamp.
     */
    private double currentSetpoint = 1.0;
    /**
     * Last redstone level seen, so onRedstoneSignal acts only on edges; persisted so a held signal
     * does not restart the machine after a reload.
     */
    private boolean redstonePowered;
    /**
     * Ensures FIRST_BEAM is requested only once per controller; persisted.
     */
    private boolean firstBeamAwarded;
    /**
     * NONE marks a supply that has not been collected yet, which makes serverTick collect on the
     * very next tick instead of waiting for the interval.
     */
    private AcceleratorSupply supply = AcceleratorSupply.NONE;

    /** When set, replaces the live supply collection. */
    private AcceleratorSupply supplyOverride;

    /**
     * Result of the last BeamBudget.compute; reset to NONE while unformed.
     */
    private BeamBudget.Result budget = BeamBudget.Result.NONE;

    /**
     * Fractional liquid helium owed by the magnets that has not yet been drained from the tank;
     * settle keeps it above -1.
     */
    private double liquidHeliumBalance;
    /**
     * Fractional warm helium produced but not yet filled into the warm tank; settle keeps it below
     * 1.
     */
    private double warmHeliumBalance;
    /**
     * Accepts only fluids NuclearFluidHelper.isLiquidHelium allows; any content change marks the
     * block entity for saving.
     */
    private final FluidTank liquidHeliumTank = tank(HELIUM_TANK_CAPACITY, NuclearFluidHelper::isLiquidHelium);
    /**
     * Accepts only fluids NuclearFluidHelper.isHelium allows, and receives the helium the magnets
     * use up.
     */
    private final FluidTank warmHeliumTank = tank(HELIUM_TANK_CAPACITY, NuclearFluidHelper::isHelium);

    /**
     * Client-side mirror of the readings, filled by handleUpdateTag or previewBeam and returned by
     * readings() wherever client() is true.
     */
    private BeamReadings clientReadings = BeamReadings.NONE;
    /**
     * Client mirror of the validator's primary message, read by getValidationKey and
     * validationText.
     */
    private String clientValidation = "create_nuclearindustry.accelerator.error.not_formed";
    /**
     * Client mirror of the injector waypoints, replaced only by update tags that carry the path
     * lists.
     */
    private List<BlockPos> clientInjector = List.of();
    private List<BlockPos> clientExtraction = List.of();
    private BlockPos clientRingCenter = BlockPos.ZERO;
    private int clientRingRadius;
    /**
     * When set, tick does nothing and client() returns true even on the server, so every accessor
     * serves the mirrored fields that previewBeam filled.
     */
    private boolean ponderPreview;

    public AcceleratorControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Builds a FluidTank whose content changes call setChanged, so fills and drains made through
     * the tank get saved.
     */
    private FluidTank tank(int capacity, java.util.function.Predicate<FluidStack> validator) {
        return new FluidTank(capacity, validator) {
            @Override protected void onContentsChanged() { setChanged(); }
        };
    }

    /**
     * Runs every tick on both sides. On the server the order is: pending validation, simulation,
     * the ON block state, then the periodic sync check.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, AcceleratorControllerBlockEntity be) {
        // A preview controller is frozen; its mirrored readings are only changed by previewBeam.
        if (be.ponderPreview) return;
        if (level.isClientSide) {
            // The client runs only the hook and never simulates; its state arrives through update
            // packets.
            AcceleratorHooks.clientTick.accept(be);
            return;
        }
        // Validation runs before serverTick, so a structure change reported since the last tick
        // takes effect within this tick.
        if (be.pendingRevalidation) be.revalidate(false, null);
        be.serverTick();
        be.updateBlockState();
        // Every SYNC_INTERVAL ticks the entity is marked for saving; a client sync is sent only
        // when the throttle reports one is due.
        if (++be.syncCounter >= SYNC_INTERVAL) {
            be.syncCounter = 0;
            be.setChanged();
            if (be.throttle.due(level.getGameTime(), be.readings(), PerformanceConfig.forcedSyncTicks)) {
                be.markDirtyAndSync();
            }
        }
    }

    /**
     * Simulates one tick of a formed machine: supply, vacuum and magnets first, then ring energy
     * and budget, then the sequence step, hydrogen draw, beam delivery and attachment readings.
     */
    private void serverTick() {
        // With no structure the plant is wound down every tick by runUnformed instead.
        if (structure.isEmpty()) {
            status = Status.UNFORMED;
            runUnformed();
            return;
        }
        // Bounds span only X and Z for the chunk check; hasChunksAt covers every chunk from the
        // min to the max corner.
        AcceleratorStructure s = structure.get();

        // While any part of the structure is unloaded, hold all state as it is.
        boolean loaded = level.hasChunksAt(s.bounds().minX(), s.bounds().minZ(),
                s.bounds().maxX(), s.bounds().maxZ());
        // Returning before any model ticks freezes vacuum, magnets, ring energy, sequence and
        // helium exactly as they were; readings still report suspended.
        if (!loaded) {
            status = Status.SUSPENDED;
            return;
        }
        status = Status.FORMED;

        // The supply is re-collected every SUPPLY_INTERVAL ticks (or when empty);
        // an override takes precedence every tick.
        if (supplyOverride != null) {
            // An override replaces the supply every tick, so later collections never overwrite it.
            supply = supplyOverride;
        } else if (level.getGameTime() % SUPPLY_INTERVAL == 0 || supply == AcceleratorSupply.NONE) {
            // With a game time of 110 this collects, at 115 it keeps the old supply, and a NONE
            // supply left by setStructure or setSupplyOverride is collected immediately.
            supply = collectSupply(s);
        }
        org.solbenex.create_nuclearindustry.accelerator.physics.BeamModel.Params beam =
                AcceleratorConfig.beam();

        // Pumps at the per-pump share computed by pumping; the false flag is passed the same way
        // on every tick.
        vacuum.tick(VACUUM, pumping(s), false);
        // Magnets tick before the budget, so fieldFraction and effectiveMagnets below reflect this
        // tick's field.
        runMagnets(s);

        // sourceOn is read before sequence.tick below, so this tick's budget uses the phase from
        // the previous tick, while the hydrogen draw further down uses the updated phase.
        IonSourceBlockEntity source = source(s);
        double sourceDrive = supply.sourceDrive() * currentSetpoint;
        boolean gas = source != null && source.hasGas(AcceleratorConfig.hydrogenPerTick);
        boolean sourceOn = sequence.sourceOn();
        // INJECTION sets the ring to the linac exit energy; RAMP and BEAM_ON move it toward the
        // target; other phases without beam empty it; other beam phases keep it unchanged.
        if (sequence.phase() == org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase.INJECTION) {
            // During injection the ring takes the linac's exit energy.
            ringEnergy = org.solbenex.create_nuclearindustry.accelerator.physics.BeamBudget
                    .linacEnergy(beam, inputs(s, sourceDrive, gas ? 1.0 : 0.0, 0.0));
        } else if (sequence.phase() == org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase.RAMP
                || sequence.phase() == org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase.BEAM_ON) {
            // Ramps from the current ring energy toward ringTarget; with no ring the cavity count
            // passed is 1 rather than 0.
            ringEnergy = org.solbenex.create_nuclearindustry.accelerator.physics.BeamModel.ramp(
                    beam, ringEnergy, ringTarget(s), s.ring == null ? 1 : s.ring.cavities(),
                    rfDrive(s));
        } else if (!sequence.phase().hasBeam()) {
            ringEnergy = 0.0;
        }
        // The budget is computed from the ring energy just updated, so delivered energy follows
        // the ramp within the same tick.
        budget = org.solbenex.create_nuclearindustry.accelerator.physics.BeamBudget.compute(
                beam, inputs(s, sourceDrive, gas ? 1.0 : 0.0, ringEnergy), sourceOn);

        // Conditions are built from this tick's vacuum, magnets and budget; any resulting
        // transition is reported through handle.
        handle(sequence.tick(AcceleratorConfig.sequence(), conditions(s, gas)));

        // The draw scales with the current setpoint, so at a setpoint of 0.5 half of
        // hydrogenPerTick is drawn, although the gas check above tests the full hydrogenPerTick.
        if (sequence.sourceOn() && source != null) {
            source.draw(AcceleratorConfig.hydrogenPerTick * currentSetpoint);
        }

        // Beam reaches the terminal only in a delivering phase with a positive budget current; a
        // missing or unloaded terminal simply receives nothing.
        if (sequence.delivering() && budget.current() > 0.0) {
            BeamTerminal terminal = terminal(s);
            if (terminal != null) {
                terminal.receiveBeam(budget.energy(), budget.current(), budget.power());
            }
            // The flag is set before the award call, so FIRST_BEAM is requested only once even
            // across reloads.
            if (!firstBeamAwarded) {
                firstBeamAwarded = true;
                NuclearAdvancements.awardMachine(level, getBlockPos(),
                        messenger.owner(level), NuclearEvent.FIRST_BEAM);
            }
            // GEV_BEAM is granted while the delivered beam is at 1000 MeV or more, so a ring turned
            // up past it with the beam on counts too.
            if (budget.energy() >= GEV) {
                // Requested on every tick the condition holds, not only on the first.
                NuclearAdvancements.awardMachine(level, getBlockPos(),
                        messenger.owner(level), NuclearEvent.GEV_BEAM);
            }
        }

        // Attachments see readings every OBSERVE_INTERVAL ticks and only while formed and loaded;
        // a suspended structure sends them nothing.
        if (level.getGameTime() % OBSERVE_INTERVAL == 0) {
            BeamReadings readings = readings();
            forEachAttachment(s, attachment -> attachment.observe(readings));
        }
    }

    /**
     * Runs every tick while unformed. The plant is vented and emptied, the magnets keep ticking
     * with no current, and a sequence that is not offline is forced offline.
     */
    private void runUnformed() {
        vacuum.vent();
        field = 0.0;
        ringEnergy = 0.0;
        // Dropping the stored field first means the magnet model starts from zero instead of
        // decaying from the old value.
        magnets.dropField();
        // Keep the magnet model running with no current.
        magnets.tick(FusionConfig.magnetParams(),
                new MagnetModel.Inputs(1, 0.0, false, false, false, 0.0));
        // Clearing the supply makes the first tick after forming collect a fresh one.
        budget = org.solbenex.create_nuclearindustry.accelerator.physics.BeamBudget.Result.NONE;
        supply = AcceleratorSupply.NONE;
        // The guard makes the STRUCTURE trip and its alert happen once: after restore puts the
        // sequence at OFFLINE, later unformed ticks skip this block.
        if (sequence.phase() != org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase.OFFLINE) {
            // Tripping goes through handle so the trip message and onTrip hook fire; restore then
            // pins the sequence to OFFLINE while keeping STRUCTURE as the cause shown in readings.
            handle(sequence.trip(org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause.STRUCTURE));
            sequence.restore(org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase.OFFLINE,
                    org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause.STRUCTURE,
                    0, false);
        }
    }

    /**
     * Gathers the figures BeamBudget needs. Ring and extraction values are zero when those
     * sections are absent, and the ringEnergy parameter shadows the field, so injection passes 0
     * here.
     */
    private BeamBudget.Inputs inputs(AcceleratorStructure s, double sourceDrive,
                                     double gas, double ringEnergy) {
        org.solbenex.create_nuclearindustry.accelerator.multiblock.RingSection ring = s.ring;
        return new BeamBudget.Inputs(
                s.copperCavities(), activeSuperconductingCavities(s), s.injector.elements(),
                s.injector.count(org.solbenex.create_nuclearindustry.accelerator.multiblock
                        .BeamElementRole.QUADRUPOLE),
                rfDrive(s), energySetpoint, sourceDrive, gas, vacuum.getPressure(),
                effectiveMagnets(s),
                ring == null ? 0 : ring.radius(),
                ring == null ? 0 : ring.cells(),
                ring == null ? 0 : ring.count(org.solbenex.create_nuclearindustry.accelerator.multiblock
                        .BeamElementRole.QUADRUPOLE),
                ringEnergy,
                s.extraction == null ? 0 : s.extraction.elements(),
                s.extraction == null ? 0 : s.extraction.count(
                        org.solbenex.create_nuclearindustry.accelerator.multiblock
                                .BeamElementRole.QUADRUPOLE));
    }

    /**
     * Builds the sequence's view of the plant. It is used both on every tick and by requestStart,
     * so a start is checked against the same rules the running machine is held to.
     */
    private BeamSequence.Conditions conditions(AcceleratorStructure s, boolean gas) {
        org.solbenex.create_nuclearindustry.accelerator.physics.BeamModel.Params beam =
                AcceleratorConfig.beam();
        // Whether the structure has superconducting magnets, which decides whether helium, magnet
        // readiness and quench count at all.
        boolean sc = s.superconducting() > 0;
        MagnetModel.Params magnetParams = FusionConfig.magnetParams();
        // A start is judged on the linac as it will run: its cryostat only cools in the cool-down
        // after the start, and injection is checked again with the cavities it has from RF on.
        int coldCavities = sequence.rfOn() ? activeSuperconductingCavities(s) : s.superconductingCavities();
        // The linac is judged at the RF drive available now, not at full drive.
        double fullLinac = org.solbenex.create_nuclearindustry.accelerator.physics.BeamModel.linacEnergy(
                beam, s.copperCavities(), coldCavities, rfDrive(s));
        // Without a ring there is nothing to inject into.
        boolean injectionOk = s.ring == null || org.solbenex.create_nuclearindustry.accelerator
                .physics.BeamModel.injectionOk(beam, fullLinac, ringMaxEnergy(s) / GEV);

        // The 1e-6 tolerance lets a ramp that has converged just below the target count as at
        // energy; with no ring this is always true.
        boolean atEnergy = s.ring == null || ringEnergy >= ringTarget(s) - 1e-6;
        return new BeamSequence.Conditions(
                true,
                VacuumModel.canReachPlasmaVacuum(VACUUM, pumping(s)),
                vacuum.atPlasmaVacuum(VACUUM),
                sc, liquidHeliumTank.getFluidAmount(),
                !sc || magnets.ready(),
                sc && magnets.quenching(magnetParams),
                fieldFraction(s), magnetPower(s), rfDrive(s), gas,
                supply.sourceDrive() > 0.0, interlocksClear(),
                s.ring != null, injectionOk,
                atEnergy, budget.lossFraction());
    }

    /**
     * Moves the bending field toward full or zero, then for superconducting structures runs the
     * cryogenic magnet model and moves the helium it uses from the cold side to the warm side.
     */
    private void runMagnets(AcceleratorStructure s) {
        // The sequence must ask for energised magnets and the supply must cover at least
        // minimumMagnetPower of the magnet load.
        boolean energize = sequence.energize()
                && magnetPower(s) >= AcceleratorConfig.sequence().minimumMagnetPower();
        double target = energize ? 1.0 : 0.0;
        // The field moves FIELD_RAMP per tick and stops exactly at the target: from 0.97 toward
        // 1.0 it goes to 0.99 and then 1.0, and a full ramp from 0 takes 50 ticks.
        field = field < target ? Math.min(target, field + FIELD_RAMP)
                : Math.max(target, field - FIELD_RAMP);

        // A ring with no superconducting magnets skips the model entirely, so its tanks and
        // balances never change.
        if (s.superconducting() == 0) return; // a normal ring has no cryogenic load or quench

        // Sectors are rounded up and at least one: 20 superconducting magnets give ceil(20 / 8) =
        // 3 sectors.
        int sectors = Math.max(1, (int) Math.ceil((double) s.superconducting() / SC_PER_SECTOR));
        // Available helium is the tank content plus the fractional balance, which may be negative
        // while a debt is outstanding.
        double used = magnets.tick(FusionConfig.magnetParams(),
                new MagnetModel.Inputs(sectors, target, sequence.cooling(), sequence.energize(),
                        sequence.phase().hasBeam(),
                        liquidHeliumTank.getFluidAmount() + liquidHeliumBalance));
        // Whatever the model reports as used is owed from the liquid side and credited to the warm
        // side in the same amount.
        liquidHeliumBalance -= used;
        warmHeliumBalance += used;
        // Move whole units of the fractional balances into the tanks.
        liquidHeliumBalance = settle(liquidHeliumTank, liquidHeliumBalance, AllNuclearFluids.LIQUID_HELIUM.get());
        warmHeliumBalance = settle(warmHeliumTank, warmHeliumBalance, AllNuclearFluids.HELIUM.get());
    }

    /**
     * Settle a fractional helium balance into whole units: a debt drains the tank, a credit
     * fills it.
     */
    private static double settle(FluidTank tank, double balance, net.minecraft.world.level.material.Fluid fluid) {
        // A debt of -2.4 drains 2 units and leaves -0.4. If the tank held only one unit the
        // balance would be -1.4, which the clamp below raises to -1.0, so an unpaid debt is not
        // carried forward beyond one unit.
        if (balance <= -1.0) {
            int owed = (int) Math.floor(-balance);
            balance += tank.drain(owed, IFluidHandler.FluidAction.EXECUTE).getAmount();
            // never carry more debt than one unit
            balance = Math.max(balance, -1.0);
        } else if (balance >= 1.0) {
            // A credit of 3.7 fills 3 units and leaves 0.7; the balance drops by all 3 whatever
            // amount fill accepted. Balances strictly between -1 and 1 are returned unchanged.
            int held = (int) Math.floor(balance);
            tank.fill(new FluidStack(fluid, held), IFluidHandler.FluidAction.EXECUTE);
            balance -= held;
        }
        return balance;
    }

    /** Field available to bend the beam; with superconducting coils also limited by the stored field. */
    private double fieldFraction(AcceleratorStructure s) {
        // With superconducting magnets the commanded field is capped by the model's stored field,
        // so a cold but undercharged cryostat limits bending.
        return s.superconducting() > 0 ? Math.min(field, magnets.getField()) : field;
    }

    /** The magnet factor the beam model sees: the weaker of supply and field. */
    private double effectiveMagnets(AcceleratorStructure s) {
        // Either a weak supply or a weak field limits the beam; at a power of 0.8 and a field of
        // 0.5 the model sees 0.5.
        return Math.min(magnetPower(s), fieldFraction(s));
    }

    /**
     * Pump speed is shared over the pumps the structure needs: 25 cells at 10 cells per pump need
     * 3, so each part of the line gets a third; the Math.max calls keep the divisors at least 1.
     */
    private double pumping(AcceleratorStructure s) {
        int needed = Math.max(1, (int) Math.ceil((double) s.cells() / Math.max(1, AcceleratorConfig.cellsPerPump)));
        return supply.pumpSpeed() / needed;
    }

    private double magnetPower(AcceleratorStructure s) {
        // A structure with no magnet load always reads full power; otherwise a capacity of 50
        // against a load of 100 gives 0.5, capped at 1.
        double load = s.magnetLoad();
        return load <= 0.0 ? 1.0 : Math.min(1.0, supply.magnetCapacity() / load);
    }

    /** A machine's RF need, summed over every cavity it owns, including the ring's. */
    private double rfDemand(AcceleratorStructure s) {
        // Ring RF cavities are added to the linac's, so rfDrive and rfDemand cover the whole
        // machine.
        int copper = s.copperCavities()
                + (s.ring == null ? 0 : s.ring.count(BeamElementRole.RF_CAVITY));
        int sc = s.superconductingCavities()
                + (s.ring == null ? 0 : s.ring.count(BeamElementRole.SC_RF_CAVITY));
        return org.solbenex.create_nuclearindustry.accelerator.physics.BeamModel
                .rfDemand(AcceleratorConfig.beam(), copper, sc);
    }

    /** RF drive relative to the demand. */
    private double rfDrive(AcceleratorStructure s) {
        return org.solbenex.create_nuclearindustry.accelerator.physics.BeamModel
                .rfDrive(supply.rfPower(), rfDemand(s));
    }

    /**
     * Superconducting cavities count as zero when the structure has superconducting magnets and
     * the magnet model is not superconducting; without those magnets they always count.
     */
    private int activeSuperconductingCavities(AcceleratorStructure s) {
        return s.superconducting() > 0 && !magnets.superconducting(FusionConfig.magnetParams())
                ? 0 : s.superconductingCavities();
    }

    /** Energy the ring can hold at its dipole field and radius, in MeV. 0 without a ring. */
    private double ringMaxEnergy(AcceleratorStructure s) {
        // A linac-only machine has no ring energy, so ringTarget is also 0.
        if (s.ring == null) return 0.0;
        org.solbenex.create_nuclearindustry.accelerator.physics.BeamModel.Params beam =
                AcceleratorConfig.beam();
        double fieldT = org.solbenex.create_nuclearindustry.accelerator.physics.BeamModel
                .dipoleField(beam,
                        s.ring.count(BeamElementRole.DIPOLE),
                        s.ring.count(BeamElementRole.SC_DIPOLE));
        // BeamModel.ringMaxEnergy returns GeV, so the result is scaled to MeV here.
        return GEV * org.solbenex.create_nuclearindustry.accelerator.physics.BeamModel
                .ringMaxEnergy(beam, fieldT, s.ring.radius(), s.ring.dipoleFraction());
    }

    /** Energy the operator asked for. */
    private double ringTarget(AcceleratorStructure s) {
        return ringMaxEnergy(s) * energySetpoint;
    }

    /**
     * On the client, before a level is set, or while unformed the interlocks read as clear;
     * otherwise the refreshed attachments are checked by PersonnelInterlock.
     */
    protected boolean interlocksClear() {
        if (level == null || level.isClientSide || structure.isEmpty()) return true;
        refreshParts(structure.get());
        return PersonnelInterlock.clear(this, attachmentCache);
    }

    /**
     * Refreshes the parts first when formed, so callers get a list no older than PART_REFRESH
     * ticks.
     */
    public List<AcceleratorAttachment> attachments() {
        if (level != null && structure.isPresent()) refreshParts(structure.get());
        return attachmentCache;
    }

    /**
     * Reacts to one sequence transition with messages, sounds, the trip hook and a client sync; a
     * null transition means nothing changed and does nothing.
     */
    private void handle(BeamSequence.Transition transition) {
        if (transition == null || level == null) return;

        if (transition.to() == org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase.BEAM_ON) {
            messenger.log(Component.translatable(
                    "create_nuclearindustry.accelerator.message.beam_on", energyText(budget.energy())));
        }
        if (transition.to() == org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase.BEAM_DUMP) {
            // The dump sound plays at the terminal position, or at the controller when there is no
            // structure.
            BlockPos at = structure.map(AcceleratorStructure::terminal).orElse(getBlockPos());
            level.playSound(null, at, AllNuclearSounds.BEAM_DUMP.get(), SoundSource.BLOCKS, 1.5f, 1.0f);
        }
        // A transition without a real cause, such as a normal phase advance, skips messages and
        // the trip hook.
        var cause = transition.cause();
        if (cause != null && cause != org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause.NONE) {
            MutableComponent message = cause == org.solbenex.create_nuclearindustry.accelerator.api
                            .BeamTripCause.OPERATOR
                    ? Component.translatable("create_nuclearindustry.accelerator.message.stopped")
                    .withStyle(ChatFormatting.YELLOW)
                    : Component.translatable("create_nuclearindustry.accelerator.message.trip",
                            Component.translatable(cause.langKey()))
                    .withStyle(ChatFormatting.RED);
            // An operator stop is a yellow status to the owner; every other cause is a red alert
            // sent from the controller's position.
            if (cause == org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause.OPERATOR) {
                messenger.status(level, messenger.owner(level), message);
            } else {
                messenger.alert(level, getBlockPos(), message);
            }
            if (cause == BeamTripCause.MAGNET_QUENCH) {
                level.playSound(null, getBlockPos(), AllNuclearSounds.MAGNET_QUENCH.get(), SoundSource.BLOCKS, 2.0f, 1.0f);
            }
            AcceleratorHooks.onTrip.accept(this, cause);
        }
        // Going offline empties the ring.
        if (transition.to() == org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase.OFFLINE) {
            // Done after the hooks, so onTrip still sees the ring energy held at the moment of the
            // trip.
            ringEnergy = 0.0;
        }
        // Every handled transition syncs at once, bypassing the periodic throttle so clients see
        // phase changes without delay.
        markDirtyAndSync();
    }

    // --- Attachments

    private AcceleratorSupply collectSupply(AcceleratorStructure s) {
        // Each attachment adds its share to one builder, and the built supply replaces the
        // previous one whole.
        AcceleratorSupply.Builder supply = AcceleratorSupply.builder();
        forEachAttachment(s, attachment -> attachment.contribute(supply));
        return supply.build();
    }

    /** Operates on a refreshed set; removed block entities are skipped. */
    private void forEachAttachment(AcceleratorStructure s, Consumer<AcceleratorAttachment> action) {
        // Refreshes first so a removed or replaced attachment is re-resolved before the action
        // runs.
        if (level == null) return;
        refreshParts(s);
        for (AcceleratorAttachment attachment : attachmentCache) {
            // A cached attachment removed since the last refresh is skipped; attachments that are
            // not block entities are always visited.
            if (attachment instanceof BlockEntity be && be.isRemoved()) continue;
            action.accept(attachment);
        }
    }

    /**
     * Readings are cleared before unbinding, so each attachment's last observation is NONE rather
     * than stale values.
     */
    private void releaseAttachments(AcceleratorStructure s) {
        forEachAttachment(s, attachment -> {
            attachment.observe(BeamReadings.NONE);
            attachment.bind(null);
        });
    }

    @Nullable
    private IonSourceBlockEntity source(AcceleratorStructure s) {
        if (level == null) return null;
        refreshParts(s);
        // A removed cached source yields null here; the refresh above has already replaced it, so
        // this is a second check.
        return sourceCache != null && !sourceCache.isRemoved() ? sourceCache : null;
    }

    @Nullable
    private BeamTerminal terminal(AcceleratorStructure s) {
        if (level == null) return null;
        refreshParts(s);
        // A terminal that is not a block entity is trusted as long as it is non-null.
        return terminalCache != null && (!(terminalCache instanceof BlockEntity be) || !be.isRemoved())
                ? terminalCache : null;
    }

    /**
     * Resolve the source, terminal and attachments and cache them. The cache is rebuilt when
     * the structure changes, a cached part was removed, or {@link #PART_REFRESH} ticks passed.
     */
    private void refreshParts(AcceleratorStructure s) {
        // Refresh rules, checked in order: same structure object, no cached part removed, younger
        // than PART_REFRESH ticks, and a game time not behind the last refresh; if all hold, the
        // cache is kept.
        long now = level.getGameTime();
        boolean replaced = (sourceCache != null && sourceCache.isRemoved())
                || (terminalCache instanceof BlockEntity be && be.isRemoved());
        // The now >= partsFoundAt test forces a rebuild when game time has gone backwards, instead
        // of keeping a cache whose age would read as negative.
        if (partsOf == s && !replaced && now - partsFoundAt < PART_REFRESH && now >= partsFoundAt) {
            return;
        }
        partsOf = s;
        partsFoundAt = now;
        // Counted only on a full rebuild, so partLookups shows how often the throttle let a
        // refresh through.
        partLookups++;

        // Positions in unloaded chunks or holding other block entities leave the cache null rather
        // than failing.
        sourceCache = loadedBlockEntity(s.source) instanceof IonSourceBlockEntity source ? source : null;
        terminalCache = loadedBlockEntity(s.terminal()) instanceof BeamTerminal terminal ? terminal : null;
        List<AcceleratorAttachment> attachments = new ArrayList<>();
        for (BlockPos pos : s.functionalParts()) {
            if (loadedBlockEntity(pos) instanceof AcceleratorAttachment attachment) attachments.add(attachment);
        }

        // A new list is assigned, so code iterating the old list is not affected by this rebuild.
        attachmentCache = attachments;
        BlockPos self = getBlockPos();
        // Every rebuild rebinds each found attachment to this controller, including attachments
        // already bound to it.
        attachments.forEach(attachment -> attachment.bind(self));
    }

    @Nullable
    private BlockEntity loadedBlockEntity(BlockPos pos) {
        // The isLoaded check keeps part lookups from loading chunks.
        return level.isLoaded(pos) ? level.getBlockEntity(pos) : null;
    }

    public int partLookups() { return partLookups; }

    /**
     * Lights the controller block while formed and not offline; a suspended structure shows as
     * off.
     */
    private void updateBlockState() {
        BlockState state = getBlockState();
        if (!state.hasProperty(AcceleratorControllerBlock.ON)) return;
        boolean on = status == Status.FORMED && sequence.phase() != org.solbenex.create_nuclearindustry
                .accelerator.api.BeamPhase.OFFLINE;
        // The block is written only when the value differs, so a steady state causes no block
        // updates.
        if (state.getValue(AcceleratorControllerBlock.ON) != on) {
            level.setBlock(getBlockPos(), state.setValue(AcceleratorControllerBlock.ON, on), Block.UPDATE_CLIENTS);
        }
    }

    /** Request beam entry. Returns the trip cause if it was refused, {@code NONE} on success. */
    public org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause requestStart() {
        // On the client this reports NONE without acting; only the server decides starts.
        if (level == null || level.isClientSide) return org.solbenex.create_nuclearindustry.accelerator
                .api.BeamTripCause.NONE;
        // A pending structure change is validated first, so a start is judged against the current
        // structure.
        if (pendingRevalidation) revalidate(false, null);

        org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause missing;
        if (structure.isEmpty()) {
            // Without a structure the sequence is tripped with STRUCTURE directly; the returned
            // transition is not passed to handle, so no trip alert or hook fires here.
            missing = org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause.STRUCTURE;
            sequence.trip(missing);
        } else {
            AcceleratorStructure s = structure.get();
            // A fresh supply is collected unless an override is active, so a start is not judged
            // on a supply up to SUPPLY_INTERVAL ticks old.
            if (supplyOverride == null) supply = collectSupply(s);
            IonSourceBlockEntity source = source(s);
            missing = sequence.requestStart(AcceleratorConfig.sequence(),
                    conditions(s, source != null && source.hasGas(AcceleratorConfig.hydrogenPerTick)));
            // A hook may veto a start that passed the base conditions; the sequence is then
            // tripped and put back offline.
            if (missing == org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause.NONE
                    && AcceleratorHooks.startVeto.test(this)) {
                // Only a start that passed the base checks can be vetoed; the veto is reported as
                // INTERLOCK.
                missing = org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause.INTERLOCK;
                sequence.trip(missing);
                // restore pins the sequence to OFFLINE with INTERLOCK kept as the cause, undoing
                // any phase change requestStart made.
                sequence.restore(
                        org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase.OFFLINE,
                        org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause.INTERLOCK,
                        0, false);
            }
        }
        // Either outcome is reported to the owner as a status line: red with the cause when
        // refused, aqua when starting.
        if (missing != org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause.NONE) {
            messenger.status(level, messenger.owner(level), Component.translatable(
                            "create_nuclearindustry.accelerator.message.cannot_start",
                            Component.translatable(missing.langKey()))
                    .withStyle(ChatFormatting.RED));
        } else {
            messenger.status(level, messenger.owner(level),
                    Component.translatable("create_nuclearindustry.accelerator.message.starting")
                            .withStyle(ChatFormatting.AQUA));
        }
        // Syncs unconditionally, so the client shows the refusal cause or new phase straight away.
        markDirtyAndSync();
        return missing;
    }

    public void requestStop() {
        // Stop requests from the client side are ignored.
        if (level == null || level.isClientSide) return;
        // Sync happens twice here: once through handle when there is a transition, then always
        // below.
        handle(sequence.requestStop());
        markDirtyAndSync();
    }

    public void trip(org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause cause) {
        // Client-side calls are ignored; on the server handle syncs only when the trip produced a
        // transition.
        if (level == null || level.isClientSide) return;
        handle(sequence.trip(cause));
    }

    public void setEnergySetpoint(double value) {
        // Applied immediately; the ring target follows on the next tick.
        this.energySetpoint = clamp(value);
        markDirtyAndSync();
    }

    public void setCurrentSetpoint(double value) {
        this.currentSetpoint = clamp(value);
        markDirtyAndSync();
    }

    public void setOperator(Player player) {
        // Only sets the recipient of later messages and advancements; nothing else changes.
        messenger.setOwner(player);
    }

    /** Rising edge starts, falling edge stops; a held signal does nothing. */
    public void onRedstoneSignal(boolean powered) {
        // A rising edge starts and a falling edge stops, so a signal held high across many ticks
        // starts the machine only once.
        if (powered && !redstonePowered) requestStart();
        else if (!powered && redstonePowered) requestStop();
        // Saved only when the level changes, avoiding a setChanged on every repeated signal.
        if (powered != redstonePowered) { redstonePowered = powered; setChanged(); }
    }

    private static double clamp(double value) {
        // NaN or infinite input becomes 1.0, full setpoint; otherwise 1.7 gives 1.0 and -0.2 gives
        // 0.0.
        return Double.isFinite(value) ? Math.max(0.0, Math.min(1.0, value)) : 1.0;
    }

    // --- Registry

    @Override public void onLoad() {
        // Only server-side controllers register, so block change routing never reaches client
        // copies.
        super.onLoad();
        if (level != null && !level.isClientSide) MultiblockRegistry.register(this);
    }

    /**
     * On the server, cached parts are dropped so releaseAttachments re-resolves them, attachments
     * are unbound, and the controller leaves the registry before the removal hook runs.
     */
    @Override public void setRemoved() {
        if (level != null && !level.isClientSide) {
            // Clearing partsOf forces the release to look up the attachments again rather than use
            // a possibly stale list.
            partsOf = null;
            structure.ifPresent(this::releaseAttachments);
            MultiblockRegistry.unregister(this);
            AcceleratorHooks.onRemoved.accept(this);
        }
        super.setRemoved();
    }

    // --- Structure formation

    public void attemptFormation(Player player) {
        // Validates immediately and messages the player whatever the result.
        revalidate(true, player);
    }

    @Override
    public void requestStructureRevalidation(Player player) {
        messenger.setOwner(player);
        // Only flags the work; the next server tick runs revalidate, not passing the player, so
        // its message is sent without a direct recipient.
        this.pendingRevalidation = true;
    }

    @Override
    public BoundingBox interestBounds() {
        // A formed structure's interest box is exactly its bounds.
        if (structure.isPresent()) return structure.get().bounds();
        // The unformed reach follows maxLineLength within 8 to 32: a length of 4 gives 8, 20 gives
        // 20 and 50 gives 32.
        int reach = Math.min(UNFORMED_REACH, Math.max(8, AcceleratorConfig.maxLineLength));
        BlockPos pos = getBlockPos();
        // The unformed box spans the reach horizontally but only BROKEN_MARGIN above and below the
        // controller.
        BoundingBox around = new BoundingBox(
                pos.getX() - reach, pos.getY() - BROKEN_MARGIN, pos.getZ() - reach,
                pos.getX() + reach, pos.getY() + BROKEN_MARGIN, pos.getZ() + reach);
        // With broken bounds present the box grows to cover both, so a change anywhere in the old
        // structure still reaches this controller.
        return brokenBounds == null ? around : BoundingBox
                .encapsulatingBoxes(List.of(around, brokenBounds)).orElse(around);
    }

    @Override
    public boolean shouldReactToBlockChange(BlockChange change) {
        if (structure.isPresent()) {
            // While formed only changes inside the captured snapshot matter, a beam element there
            // also when only its facing or axis changed (a wrench); with no snapshot nothing does.
            return snapshot != null && (snapshot.isAffectedBy(change)
                    || snapshot.contains(change.pos()) && change.state().getBlock() instanceof BeamElementBlock);
        }
        // While unformed, any removal or any change to a multiblock part within the interest box
        // may complete or alter a structure.
        return change.removed()
                || change.isMultiblockPart();
    }

    /**
     * Runs the validator and applies its result: sets or clears the structure, awards and messages
     * as needed, fires onStructureChanged and syncs.
     */
    private void revalidate(boolean playerInitiated, @Nullable Player player) {
        // A null player also clears the owner at this point, since setOwner is called with
        // whatever was passed.
        messenger.setOwner(player);
        // Cleared before the early return, so a controller without a level does not retry every
        // tick.
        pendingRevalidation = false;
        if (level == null) return;
        boolean wasFormed = structure.isPresent();
        var result = AcceleratorValidator.validate(level, getBlockPos());
        lastValidation = result;

        if (result.formed() && result.structure().isPresent()) {
            AcceleratorStructure next = result.structure().get();
            setStructure(Optional.of(next));
            // Messages and awards are given only when a player asked or the structure is newly
            // formed, so quiet revalidations of an already formed structure stay silent.
            if (playerInitiated || !wasFormed) {
                NuclearAdvancements.awardMachine(level, getBlockPos(),
                        messenger.owner(level), NuclearEvent.ACCELERATOR_FORMED);
                if (next.ring != null) {
                    NuclearAdvancements.awardMachine(level, getBlockPos(),
                            messenger.owner(level), NuclearEvent.RING_FORMED);
                }
                MutableComponent message = Component.translatable(
                                "create_nuclearindustry.accelerator.message.formed",
                                next.cells(), energyText(maxEnergy(next)))
                        .withStyle(ChatFormatting.AQUA);
                // Only the first warning is appended to the formed message.
                if (!result.warnings().isEmpty()) {
                    message.append(" ")
                            .append(MultiblockText.text(result.warnings().get(0)).copy()
                                    .withStyle(ChatFormatting.YELLOW));
                }
                // The player is passed only for player-initiated runs; automatic runs pass null.
                messenger.status(level, playerInitiated ? player : null, message);
            }
        } else {
            // Clearing partsOf makes the release resolve attachments against the old structure
            // afresh before the structure is cleared.
            partsOf = null;
            structure.ifPresent(this::releaseAttachments);
            setStructure(Optional.empty());
            // A break of a formed structure or a player's failed attempt is reported; a failed
            // automatic check of an unformed structure stays silent.
            if (playerInitiated || wasFormed) {
                messenger.status(level, playerInitiated ? player : null,
                        Component.translatable(
                                wasFormed ? "create_nuclearindustry.accelerator.message.broken"
                                        : "create_nuclearindustry.accelerator.message.incomplete",
                                validationText()).withStyle(ChatFormatting.RED));
            }
        }
        // The hook and sync run after every validation, whether the result changed or not.
        AcceleratorHooks.onStructureChanged.accept(this);
        markDirtyAndSync();
    }

    /**
     * Swaps the structure and everything derived from it; interest bounds are captured before and
     * compared after to decide on reindexing.
     */
    private void setStructure(Optional<AcceleratorStructure> next) {
        // Must be read before the structure changes, since interestBounds depends on it and on
        // brokenBounds.
        BoundingBox before = interestBounds();
        if (next.isPresent()) {
            brokenBounds = null;
        } else if (structure.isPresent()) {
            // Only a formed to unformed change records broken bounds; a failed validation while
            // already unformed keeps the earlier value.
            brokenBounds = structure.get().bounds().inflatedBy(BROKEN_MARGIN);
        }
        // A reference comparison, so any newly wrapped structure marks the path as changed even if
        // its waypoints are equal.
        if (structure != next) pathChanged = true;
        structure = next;
        // The snapshot is taken only on the server, so shouldReactToBlockChange has no snapshot on
        // the client.
        snapshot = next.isPresent() && level != null && !level.isClientSide
                ? StructureSnapshot.capture(level, next.get().allPositions()) : null;
        status = next.isPresent() ? Status.FORMED : Status.UNFORMED;
        // The supply is reset whenever the structure is set, so the next tick collects from the
        // new parts.
        supply = AcceleratorSupply.NONE;
        // The registry is reindexed only when the interest box actually moved or resized.
        if (!before.equals(interestBounds())) MultiblockRegistry.reindex(this);
    }

    /**
     * A ring's limit comes from its dipoles and radius; a linac-only machine reports its exit
     * energy at full RF drive.
     */
    private double maxEnergy(AcceleratorStructure s) {
        return s.ring != null ? ringMaxEnergy(s)
                : org.solbenex.create_nuclearindustry.accelerator.physics.BeamModel.linacEnergy(
                        AcceleratorConfig.beam(), s.copperCavities(), s.superconductingCavities(), 1.0);
    }

    // --- Readings

    public BeamReadings readings() {
        // Clients and previews get the mirrored record. When unformed the server still reports
        // sequence, vacuum, helium, magnet temperature and setpoints, with beam figures zero.
        if (client()) return clientReadings;
        if (structure.isEmpty()) {
            return new BeamReadings(false, false, sequence.phase(), sequence.tripCause(),
                    0, 0, 0, 0, 0, 0, 0, vacuum.getPressure(), 0, 0, 0, 0, 0,
                    0, energySetpoint, currentSetpoint, 0, liquidHeliumTank.getFluidAmount(),
                    magnets.getTemperature(), interlocksClear(), terminalActivity(), 0);
        }
        AcceleratorStructure s = structure.get();
        IonSourceBlockEntity source = source(s);
        // The suspended flag is true only while the structure's chunks are unloaded; the other
        // values are the latest from serverTick.
        return new BeamReadings(true, status == Status.SUSPENDED, sequence.phase(), sequence.tripCause(),
                budget.energy(), maxEnergy(s), budget.current(), budget.sourceCurrent(), budget.power(),
                budget.totalLoss(), budget.lossFraction(), vacuum.getPressure(),
                fieldFraction(s), magnetPower(s), rfDrive(s), supply.rfPower(), rfDemand(s),
                source == null ? 0 : source.tank().getFluidAmount(), energySetpoint, currentSetpoint,
                s.ring == null ? 0 : s.ring.radius(),
                liquidHeliumTank.getFluidAmount(),
                // Without superconducting magnets the coils report ambient temperature.
                s.superconducting() > 0 ? magnets.getTemperature() : MagnetModel.AMBIENT_TEMPERATURE,
                interlocksClear(), terminalActivity(), s.cells());
    }

    /**
     * Zero when unformed or when no loaded terminal is found.
     */
    private double terminalActivity() {
        if (level == null || structure.isEmpty()) return 0.0;
        BeamTerminal terminal = terminal(structure.get());
        return terminal != null ? terminal.activity() : 0.0;
    }

    // --- Accessors

    public Optional<AcceleratorStructure> getStructure() { return structure; }
    /**
     * On the client formation comes from the last synced readings, so it can lag the server by one
     * sync.
     */
    public boolean isFormed() { return client() ? clientReadings.formed() : structure.isPresent(); }
    public org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase phase() {
        return client() ? clientReadings.phase() : sequence.phase();
    }
    public org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause tripCause() {
        return client() ? clientReadings.tripCause() : sequence.tripCause();
    }

    public BeamBudget.Result budget() { return budget; }
    public AcceleratorSupply getSupply() { return supply; }

    /**
     * Freeze the plant on a fixed supply; {@code null} returns to live collection. The supply
     * changes immediately rather than at the next collection.
     */
    public void setSupplyOverride(@Nullable AcceleratorSupply override) {
        // Clearing the override sets the supply to NONE so the next tick collects a live supply at
        // once.
        this.supplyOverride = override;
        this.supply = override != null ? override : AcceleratorSupply.NONE;
    }

    /** Put the chamber at base pressure without waiting for the pumps. */
    public void primeVacuum() {
        // Sets pressure straight to the vacuum model's base value, skipping the pump-down the
        // sequence would otherwise wait for.
        vacuum.restore(VACUUM.basePressure());
    }
    public VacuumModel vacuum() { return vacuum; }
    public MagnetModel magnets() { return magnets; }
    public BeamSequence sequence() { return sequence; }
    public FluidTank liquidHeliumTank() { return liquidHeliumTank; }
    public FluidTank warmHeliumTank() { return warmHeliumTank; }
    /** Energy currently stored in the ring -- not the energy being delivered. */
    public double ringEnergy() { return ringEnergy; }

    /** The key of the last validation message. */
    public String getValidationKey() {
        // Clients use the last synced message; the key is extracted by MultiblockText in both
        // cases.
        String message = client() ? clientValidation : lastValidation.primaryMessage();
        return org.solbenex.create_nuclearindustry.multiblock.MultiblockText.key(message);
    }
    public Component validationText() {
        return org.solbenex.create_nuclearindustry.multiblock.MultiblockText
                .text(client() ? clientValidation : lastValidation.primaryMessage());
    }

    /**
     * On the server the paths come from the live structure and are empty when unformed.
     */
    public List<BlockPos> injectorPath() {
        if (client()) return clientInjector;
        return structure.map(AcceleratorStructure::injectorWaypoints).orElse(List.of());
    }

    public List<BlockPos> extractionPath() {
        if (client()) return clientExtraction;
        // No extraction section gives an empty list instead of null.
        return structure.map(s -> s.extraction == null ? List.<BlockPos>of()
                : s.extraction.waypoints()).orElse(List.of());
    }

    public BlockPos ringCenter() {
        if (client()) return clientRingCenter;
        // BlockPos.ZERO stands for no ring, matching a radius of 0.
        return structure.map(s -> s.ring == null ? BlockPos.ZERO : s.ring.center()).orElse(BlockPos.ZERO);
    }

    public int ringRadius() {
        if (client()) return clientRingRadius;
        return structure.map(s -> s.ring == null ? 0 : s.ring.radius()).orElse(0);
    }

    /**
     * True on the client and for any preview controller, choosing mirrored values over live ones.
     */
    private boolean client() {
        return ponderPreview || (level != null && level.isClientSide);
    }

    /** Force a renderable formation into the mirrored state. Ponder-only. */
    public void previewBeam(double energyMev, double current) {
        // Validates without storing a structure and fills only the mirrored fields; once
        // ponderPreview is set, tick stops this controller for good.
        if (level == null) return;
        ponderPreview = true;
        var result = AcceleratorValidator.validate(level, getBlockPos());
        AcceleratorStructure s = result.structure().orElse(null);
        clientInjector = s == null ? List.of() : s.injectorWaypoints();
        clientExtraction = s == null || s.extraction == null ? List.of() : s.extraction.waypoints();
        clientRingCenter = s == null || s.ring == null ? BlockPos.ZERO : s.ring.center();
        clientRingRadius = s == null || s.ring == null ? 0 : s.ring.radius();
        // Power is derived from the given energy and current so the preview shows consistent beam
        // figures.
        double power = org.solbenex.create_nuclearindustry.accelerator.physics.BeamModel
                .beamPower(energyMev, current);
        // A positive current shows BEAM_ON, otherwise OFFLINE; vacuum is at base pressure,
        // magnets, supply and setpoints are full, and temperature is ambient.
        clientReadings = new BeamReadings(
                s != null, false,
                current > 0.0 ? org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase.BEAM_ON
                              : org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase.OFFLINE,
                org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause.NONE,
                energyMev, energyMev, current, current, power, 0.0, 0.0, VACUUM.basePressure(),
                1.0, 1.0, 1.0, 0.0, 0.0, 0, 1.0, 1.0, clientRingRadius, 0, MagnetModel.AMBIENT_TEMPERATURE,
                true, 0.0, s == null ? 0 : s.cells());
    }

    public MultiblockMessenger messenger() { return messenger; }

    // --- Sync

    private void markDirtyAndSync() {
        // Marking for save happens on both sides; the rest of the method only runs on the server.
        setChanged();
        if (level == null || level.isClientSide) return;
        long now = level.getGameTime();
        // A new broadcast resets the path flag, so packets in it omit the path lists unless
        // something changed since.
        if (SyncThrottle.startsNewBroadcast(packetSinceBroadcast, broadcastTime, now)) broadcastPath = false;
        // A change sets the flag for the whole broadcast, so every packet in it carries the new
        // path.
        broadcastPath |= pathChanged; // a change ships its own path
        pathChanged = false;
        broadcastTime = now;
        packetSinceBroadcast = false;
        // Tells the throttle a sync went out, passing a reader for the current readings.
        throttle.sent(now, this::readings);
        BlockState state = getBlockState();
        // sendBlockUpdated with UPDATE_CLIENTS is what makes getUpdatePacket run and reach
        // watching clients.
        level.sendBlockUpdated(getBlockPos(), state, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Number of syncs the throttle has recorded, for checking how often clients are updated.
     */
    public int clientSyncCount() { return throttle.sends(); }

    // --- Goggles

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // The title line is always shown; unformed controllers add only the validation message
        // after it.
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("create_nuclearindustry.accelerator.goggles.title"))
                .withStyle(ChatFormatting.AQUA));

        // Uses readings(), so the client tooltip shows the last synced values.
        BeamReadings r = readings();
        if (!r.formed()) {
            tooltip.add(Component.literal("  ").append(validationText()).withStyle(ChatFormatting.RED));
            return true;
        }

        tooltip.add(line("structure", r.cells(), energyText(r.maxEnergy()))
                .withStyle(ChatFormatting.GRAY));
        // The ring line appears only for machines with a ring.
        if (r.ringRadius() > 0) {
            tooltip.add(line("ring", r.ringRadius()).withStyle(ChatFormatting.GRAY));
        }

        tooltip.add(line("phase", Component.translatable(r.phase().langKey()))
                .withStyle(r.phase() == BeamPhase.BEAM_ON ? ChatFormatting.GOLD : ChatFormatting.AQUA));
        if (r.tripCause() != BeamTripCause.NONE) {
            tooltip.add(line("trip", Component.translatable(r.tripCause().langKey())).withStyle(ChatFormatting.RED));
        }
        if (r.suspended()) {
            tooltip.add(line("suspended").withStyle(ChatFormatting.YELLOW));
        }

        tooltip.add(line("beam", energyText(r.energy()), fmt1(r.current()), powerText(r.power()))
                .withStyle(r.beamOn() ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        // Losses above 25 percent of the beam turn the line red.
        tooltip.add(line("losses", fmt(r.lossFraction() * 100), powerText(r.lossPower()))
                .withStyle(r.lossFraction() > 0.25 ? ChatFormatting.RED : ChatFormatting.GRAY));

        tooltip.add(line("systems", vacuumText(r.vacuum()),
                fmt(r.magnetPower() * 100), fmt(r.rfDrive() * 100))
                .withStyle(ChatFormatting.GRAY));
        // Only a measurably cold cryostat or stored liquid helium is worth a line.
        if (r.magnetTemperature() < 292.0 || r.liquidHelium() > 0) {
            tooltip.add(line("cryo", fmt1(r.magnetTemperature()), r.liquidHelium())
                    .withStyle(ChatFormatting.GRAY));
        }
        // An empty hydrogen supply at the source shows in red.
        tooltip.add(line("hydrogen", r.hydrogen())
                .withStyle(r.hydrogen() > 0 ? ChatFormatting.GRAY : ChatFormatting.RED));
        return true;
    }

    /**
     * Prefixes the goggle key with the tooltip namespace and indents the line by two spaces.
     */
    private static net.minecraft.network.chat.MutableComponent line(String key, Object... args) {
        return Component.literal("  ")
                .append(Component.translatable("create_nuclearindustry.accelerator.goggles." + key, args));
    }

    /** @return formatted beam energy, e.g. {@code 420.5 MeV} below a GeV, {@code 7.00 GeV} from one up. */
    public static String energyText(double mev) {
        // 1500 MeV prints as 1.50 GeV; 999.96 stays below a GeV and prints as 1000.0 MeV.
        if (mev >= GEV) return String.format(Locale.ROOT, "%.2f GeV", mev / GEV);
        return String.format(Locale.ROOT, "%.1f MeV", mev);
    }

    public static String powerText(double kw) {
        // 2500 kW prints as 2.50 MW and 850 as 850.0 kW.
        if (kw >= 1000.0) return String.format(Locale.ROOT, "%.2f MW", kw / 1000.0);
        return String.format(Locale.ROOT, "%.1f kW", kw);
    }

    /** @return the vacuum as a pressure, e.g. {@code -6.0} reads as {@code 1e-6 Pa}. */
    public static String vacuumText(double log10Pascals) {
        // Java's %.0e pads the exponent to two digits: 1e-06 becomes 1e-6 and 1e+05 becomes 1e5,
        // while 1e-10 is unchanged.
        return String.format(Locale.ROOT, "%.0e Pa", Math.pow(10.0, log10Pascals))
                .replace("e+0", "e").replace("e-0", "e-");
    }

    /**
     * Rounds to a whole number, used for percentages.
     */
    private static String fmt(double value) { return String.format(Locale.ROOT, "%.0f", value); }
    private static String fmt1(double value) { return String.format(Locale.ROOT, "%.1f", value); }

    // --- Persistence

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        // The structure itself is not saved; loading revalidates instead. Phase and trip cause are
        // stored by enum name.
        super.saveAdditional(tag, provider);
        tag.putString("phase", sequence.phase().name());
        tag.putString("tripCause", sequence.tripCause().name());
        tag.putInt("phaseTicks", sequence.phaseTicks());
        tag.putBoolean("pendingStart", sequence.pendingStart());
        tag.putDouble("vacuum", vacuum.getPressure());
        tag.putDouble("field", field);
        tag.putDouble("magnetField", magnets.getField());
        tag.putDouble("magnetTemperature", magnets.getTemperature());
        tag.putDouble("ringEnergy", ringEnergy);
        tag.putDouble("energySetpoint", energySetpoint);
        tag.putDouble("currentSetpoint", currentSetpoint);
        tag.putBoolean("redstonePowered", redstonePowered);
        tag.putBoolean("firstBeam", firstBeamAwarded);
        // Fractional helium balances are saved as well, so the sub-unit debt and credit survive
        // reloads.
        tag.putDouble("liquidHeliumBalance", liquidHeliumBalance);
        tag.putDouble("warmHeliumBalance", warmHeliumBalance);
        tag.put("liquidHelium", liquidHeliumTank.writeToNBT(provider, new CompoundTag()));
        tag.put("warmHelium", warmHeliumTank.writeToNBT(provider, new CompoundTag()));

        // Stored as six ints in min/max order, only when present.
        if (brokenBounds != null) {
            tag.putIntArray("brokenBounds", new int[]{
                    brokenBounds.minX(), brokenBounds.minY(), brokenBounds.minZ(),
                    brokenBounds.maxX(), brokenBounds.maxY(), brokenBounds.maxZ()});
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Restores phase, cause, phase ticks and pending start together, so the sequence resumes
        // where it stopped.
        sequence.restore(BeamReadings.phase(tag.getString("phase")),
                BeamReadings.trip(tag.getString("tripCause")),
                tag.getInt("phaseTicks"), tag.getBoolean("pendingStart"));
        // A tag without a vacuum entry starts at atmosphere rather than at zero.
        vacuum.restore(tag.contains("vacuum") ? tag.getDouble("vacuum") : VacuumModel.ATMOSPHERE);
        field = tag.getDouble("field");
        magnets.restore(tag.getDouble("magnetField"),
                tag.contains("magnetTemperature") ? tag.getDouble("magnetTemperature") : MagnetModel.AMBIENT_TEMPERATURE);
        ringEnergy = tag.getDouble("ringEnergy");
        // Setpoints from NBT pass through clamp, and missing ones default to full.
        energySetpoint = tag.contains("energySetpoint") ? clamp(tag.getDouble("energySetpoint")) : 1.0;
        currentSetpoint = tag.contains("currentSetpoint") ? clamp(tag.getDouble("currentSetpoint")) : 1.0;
        redstonePowered = tag.getBoolean("redstonePowered");
        firstBeamAwarded = tag.getBoolean("firstBeam");
        liquidHeliumBalance = tag.getDouble("liquidHeliumBalance");
        warmHeliumBalance = tag.getDouble("warmHeliumBalance");
        liquidHeliumTank.readFromNBT(provider, tag.getCompound("liquidHelium"));
        warmHeliumTank.readFromNBT(provider, tag.getCompound("warmHelium"));

        // A missing key yields an empty array, so only a complete six-value array restores broken
        // bounds.
        int[] broken = tag.getIntArray("brokenBounds");
        brokenBounds = broken.length == 6
                ? new BoundingBox(broken[0], broken[1], broken[2], broken[3], broken[4], broken[5]) : null;
        // The structure must be found again; the first server tick after loading validates it.
        pendingRevalidation = true;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // Used for chunk-load syncs, which always carry the path lists.
        return writeUpdateTag(provider, true); // the full tag always carries the paths
    }

    /**
     * Writes readings and validation message for every sync; without paths it adds a pathUnchanged
     * marker instead of the lists.
     */
    private CompoundTag writeUpdateTag(HolderLookup.Provider provider, boolean withPath) {
        CompoundTag tag = super.getUpdateTag(provider);
        tag.put("readings", readings().write());
        tag.putString("validation", lastValidation.primaryMessage());
        // The marker tells the client to keep its current path lists.
        if (!withPath) {
            tag.putBoolean("pathUnchanged", true);
            return tag;
        }
        tag.putLongArray("injector", injectorPath().stream().mapToLong(BlockPos::asLong).toArray());
        tag.putLongArray("extraction", extractionPath().stream().mapToLong(BlockPos::asLong).toArray());
        tag.putLong("ringCenter", ringCenter().asLong());
        tag.putInt("ringRadius", ringRadius());
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // Records that this broadcast produced a packet; the tag itself is written lazily, so the
        // path decision reflects flags at write time.
        packetSinceBroadcast = true;
        return ClientboundBlockEntityDataPacket.create(this,
                (be, registries) -> writeUpdateTag(registries, broadcastPath || pathChanged));
    }

    @Override
    public void onDataPacket(net.minecraft.network.Connection net, ClientboundBlockEntityDataPacket pkt,
                             HolderLookup.Provider provider) {
        // Packets and chunk-load tags share one reader.
        handleUpdateTag(pkt.getTag(), provider);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider provider) {
        // Readings and validation are always replaced.
        clientReadings = BeamReadings.read(tag.getCompound("readings"));
        clientValidation = tag.getString("validation");
        // A stripped tag leaves the previous paths in place; reading the absent keys would
        // otherwise clear them.
        if (tag.getBoolean("pathUnchanged")) return; // stripped; the keys are absent, not empty
        clientInjector = positions(tag.getLongArray("injector"));
        clientExtraction = positions(tag.getLongArray("extraction"));
        clientRingCenter = BlockPos.of(tag.getLong("ringCenter"));
        clientRingRadius = tag.getInt("ringRadius");
    }

    /**
     * Unpacks the longs written by writeUpdateTag, in the same order.
     */
    private static List<BlockPos> positions(long[] packed) {
        List<BlockPos> out = new ArrayList<>(packed.length);
        for (long p : packed) out.add(BlockPos.of(p));
        return out;
    }

    /**
     * Falls back to NORTH when the block state has no horizontal facing.
     */
    public Direction facing() {
        BlockState state = getBlockState();
        return state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
    }
}
