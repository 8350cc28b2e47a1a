/*
 * Tokamak controller state, ticked on both sides by the static tick. On the server it revalidates
 * the torus when asked, runs serverTick, mirrors the phase into the block state and sends
 * throttled syncs; on the client it only runs the client hooks. serverTick reads auxiliaries and
 * drives from a part cache and steps the vacuum, magnet and plasma models. It then gives their
 * conditions to the StartupSequence and acts on any transition through handle. Fluids move through
 * fractional debts and credits, so rates below one millibucket add up across ticks; on clients the
 * getters answer from the copy decoded in handleUpdateTag.
 */
package org.solbenex.create_nuclearindustry.fusion.blockentity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.fusion.FusionConfig;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakAuxiliary;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakClientHooks;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakControl;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakSupply;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.block.FusionReactorControllerBlock;
import org.solbenex.create_nuclearindustry.fusion.display.TokamakPanel;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakStructure;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakStructureValidator;
import org.solbenex.create_nuclearindustry.fusion.physics.MagnetModel;
import org.solbenex.create_nuclearindustry.fusion.physics.PlasmaModel;
import org.solbenex.create_nuclearindustry.fusion.physics.StartupSequence;
import org.solbenex.create_nuclearindustry.fusion.physics.TokamakPhysicsSimulator;
import org.solbenex.create_nuclearindustry.fusion.physics.VacuumModel;
import org.solbenex.create_nuclearindustry.multiblock.BlockChange;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockMessenger;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.multiblock.StructureSnapshot;
import org.solbenex.create_nuclearindustry.multiblock.SyncThrottle;
import org.solbenex.create_nuclearindustry.panel.PanelCard;
import org.solbenex.create_nuclearindustry.panel.PanelSource;

/**
 * The tokamak's controller. It forms the torus through {@link TokamakStructureValidator}, runs the
 * start-up {@link StartupSequence} over the vacuum, magnet and plasma models, turns coolant water
 * into plasma steam, breeds tritium and takes the contributions of its auxiliaries (pumps, heaters,
 * viewports) and magnet drives.
 *
 * <p>The tanks live here; the shell's ports and injectors ({@link TokamakPart}) expose them. On the
 * server {@link #readings()} is built from the live state at full precision; clients see the copy
 * of the last sync.</p>
 */
public class FusionReactorBlockEntity extends BlockEntity
        implements MultiblockController, TokamakControl, PanelSource, IHaveGoggleInformation {

    /** A shell part that exposes the controller: linked on formation, unlinked when it breaks. */
    public interface TokamakPart {
        /**
         * Called by linkParts with this controller's position for every functional part position
         * whose block entity implements this, each time a structure is set.
         */
        void link(BlockPos controllerPos);

        /**
         * Called by releaseParts with the same position, but only for parts in loaded chunks, so a
         * part that is unloaded at that moment is not told.
         */
        void unlink(BlockPos controllerPos);
    }

    /** The magnets' helium loop: liquid helium in, warm helium back out. */
    public record CryoTanks(FluidTank liquidHelium, FluidTank warmHelium) {}

    /**
     * FORMED and UNFORMED follow whether a structure is held. SUSPENDED is set by serverTick while
     * any chunk under the torus's bounds is unloaded, and it reaches readings as the second flag.
     */
    public enum Status { UNFORMED, FORMED, SUSPENDED }

    /**
     * Tank capacities in millibuckets: both fuel tanks use FUEL_CAPACITY, and both helium tanks
     * use HELIUM_CAPACITY.
     */
    public static final int FUEL_CAPACITY = 8000;
    public static final int COOLANT_CAPACITY = 16000;
    public static final int STEAM_CAPACITY = 16000;
    public static final int HELIUM_CAPACITY = 8000;
    /** Tritium an output injector always leaves in the tank. */
    public static final int TRITIUM_RESERVE = 1000;
    /** mB of deuterium and of tritium in one legacy D-T fuel pellet. */
    private static final int PELLET_AMOUNT = 250;

    /** Ticks between client syncs checked against the throttle. */
    private static final int SYNC_INTERVAL = 10;
    /** Ticks between looks for the shell's auxiliaries and drives. */
    private static final int PART_REFRESH = 20;
    /** Explosions a disruption sets off in the chamber when they are enabled. */
    private static final int DISRUPTION_BLASTS = 3;
    /**
     * Strength of each disruption blast, passed to level.explode with block interaction so the
     * blasts break the chamber's blocks.
     */
    private static final float DISRUPTION_POWER = 4.0F;

    /**
     * Prefix of every translation key used for messages here, e.g. KEY + "message.formed".
     */
    private static final String KEY = "create_nuclearindustry.tokamak.";

    // --- Structure
    private Status status = Status.UNFORMED;
    /**
     * Empty while unformed. serverTick branches on it, and most server-side getters map over it
     * with a zero or controller-position fallback.
     */
    private Optional<TokamakStructure> structure = Optional.empty();
    /**
     * Positions captured at formation; while formed, only block changes this snapshot is affected
     * by lead to revalidation.
     */
    @Nullable private StructureSnapshot snapshot;
    /**
     * Starts as not formed, so getValidationMessage already has a reason before the first check
     * runs.
     */
    private MultiblockValidationResult<TokamakStructure> lastValidation =
            MultiblockValidationResult.invalid(List.of(TokamakStructureValidator.NOT_FORMED), List.of());
    /**
     * True from construction and again after every load, so the first server tick validates the
     * torus; requestStructureRevalidation also sets it.
     */
    private boolean pendingRevalidation = true;
    /** Bounds of a torus that broke, so mending it is still seen while unformed. */
    @Nullable private BoundingBox brokenBounds;
    /**
     * Sends status and alert messages. Its owner is the player last passed to revalidate,
     * requestStructureRevalidation or setOperator, and that owner also receives the machine
     * advancements.
     */
    private final MultiblockMessenger messenger = new MultiblockMessenger("Tokamak");

    // --- Models
    private final StartupSequence sequence = new StartupSequence();
    /**
     * Holds the PlasmaModel that is read through model(); serverTick asks it whether a disruption
     * is under way, and unformed or disrupted machines quench it.
     */
    private final TokamakPhysicsSimulator physics = new TokamakPhysicsSimulator();
    private final MagnetModel magnets = new MagnetModel();
    private final VacuumModel vacuum = new VacuumModel();

    // --- Tanks
    private final FluidTank deuteriumTank = tank(FUEL_CAPACITY, NuclearFluidHelper::isDeuterium);
    /**
     * Tritium is both fuel and breeding product. A disruption empties this tank, and
     * drainSurplusTritium always leaves TRITIUM_RESERVE in it.
     */
    private final FluidTank tritiumTank = tank(FUEL_CAPACITY, NuclearFluidHelper::isTritium);
    /**
     * Coolant water turns into plasma steam one for one in runPlasma; the plasma model is only
     * told what is left beyond the outstanding coolant debt.
     */
    private final FluidTank coolantTank = tank(COOLANT_CAPACITY, NuclearFluidHelper::isTokamakCoolant);
    private final FluidTank plasmaSteamTank = tank(STEAM_CAPACITY, NuclearFluidHelper::isPlasmaTurbineFluid);
    /**
     * Liquid helium is drained by runMagnets; boil-off and the plasma's helium ash both settle
     * into the warm helium tank.
     */
    private final CryoTanks cryoTanks = new CryoTanks(
            tank(HELIUM_CAPACITY, NuclearFluidHelper::isLiquidHelium),
            tank(HELIUM_CAPACITY, NuclearFluidHelper::isHelium));

    // Fractional amounts owed to (debt) or by (credit) the tanks between whole millibuckets.
    private double deuteriumDebt;
    /**
     * Debts collect fractional use and are paid by whole-millibucket drains. For example, 0.4 mB
     * per tick builds to 1.2 on the third tick, which drains 1 mB and leaves 0.2; the next drain
     * comes on the fifth tick.
     */
    private double tritiumDebt;
    private double coolantDebt;
    private double heliumDebt;
    /**
     * Credits collect fractional output and are put into their tanks by settle, which resets a
     * credit to zero whenever its tank is full.
     */
    private double deuteriumCredit;
    private double tritiumCredit;
    private double steamCredit;
    private double warmHeliumCredit;

    // --- Operator settings
    /** Fuel per tick while fuelling; negative until the first formation picks the default. */
    private double fuelRate = -1.0;
    /** Deuterium share of the fuel: 1 is deuterium alone (D-D), 0 tritium alone. */
    private double dtRatio = 0.5;
    /**
     * Heating switch and level scale the beam and RF power in runPlasma. setHeating and
     * loadAdditional keep the level within 0 to 1.
     */
    private boolean heatingEnabled = true;
    private double heatingLevel = 1.0;
    /**
     * Fuel flows only while this is true and the sequence is in a fuelling phase.
     */
    private boolean fuelEnabled = true;
    /**
     * Last redstone level seen; onRedstoneSignal compares against it to find a rising edge, and it
     * is saved so a reload does not count a held signal as a new edge.
     */
    private boolean redstonePowered;

    // --- Live state
    private double fieldTarget;
    /**
     * Set when tritium was bred into a tank that is now full, and cleared only when nothing is
     * bred and no plasma is left. It is reported as the last field of readings.
     */
    private boolean tritiumOverflow;
    /**
     * Each award is given at most once per controller, and the flags are saved so a reload does
     * not grant them again.
     */
    private boolean ignitionAwarded;
    private boolean breakevenAwarded;
    /**
     * Set by loadAdditional when a save without a phase says the plasma was burning; the next
     * server tick sends one alert and clears it.
     */
    private boolean upgraded;
    /**
     * Rebuilt every formed tick by readParts from the auxiliaries, and reset to NONE when unformed
     * or when a new structure is set.
     */
    private TokamakSupply supply = TokamakSupply.NONE;
    /**
     * When non-null, getSupply returns this instead of the live supply, for pumping, beam power
     * and the start conditions alike.
     */
    @Nullable private TokamakSupply supplyOverride;

    // --- Part cache, refreshed about once a second
    @Nullable private TokamakStructure partsOf;
    /**
     * Game time of the last part lookup; refreshParts compares the current time against it.
     */
    private long partsFoundAt;
    /**
     * Counts part lookups; it is never reset and is read through partLookups.
     */
    private int partLookups;
    /**
     * Starts as an immutable empty list and is only ever replaced as a whole, never edited in
     * place.
     */
    private List<TokamakAuxiliary> auxiliaries = List.of();
    private List<FusionMagnetInputBlockEntity> drives = List.of();

    // --- Sync
    private int syncCounter;
    /**
     * Built over the TokamakReadings record with two numeric settings and per-component values for
     * the six tank amounts. tick asks it whether a sync is due, and sync records each send in it.
     */
    private final SyncThrottle throttle = SyncThrottle.forRecord(TokamakReadings.class, 5e-3, 1e-3,
            Map.of("deuterium", 40.0, "tritium", 40.0, "coolant", 80.0, "plasmaSteam", 80.0,
                    "liquidHelium", 40.0, "warmHelium", 40.0));

    // --- Client copy
    private TokamakReadings clientReadings = TokamakReadings.NONE;
    /**
     * The client copy fields are filled by handleUpdateTag or previewPlasma and read only when
     * client() is true.
     */
    private String clientValidation = TokamakStructureValidator.NOT_FORMED;
    private BlockPos clientCenter = BlockPos.ZERO;
    private int clientCoils;
    private int clientBlankets;
    private double clientCoverage;
    /**
     * Once set by previewPlasma it is never cleared. From then on tick returns at once and every
     * getter answers from the client copy.
     */
    private boolean ponderPreview;

    public FusionReactorBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.FUSION_CONTROLLER.get(), pos, state);
    }

    /**
     * Every tank marks the block entity changed when its contents change, so fills and drains made
     * through the ports are saved.
     */
    private FluidTank tank(int capacity, Predicate<FluidStack> validator) {
        return new FluidTank(capacity, validator) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
    }

    // =========================================================================
    // Ticking
    // =========================================================================

    public static void tick(Level level, BlockPos pos, BlockState state, FusionReactorBlockEntity be) {
        // A Ponder preview shows fixed readings, so neither side runs anything.
        if (be.ponderPreview) return;
        if (level.isClientSide) {
            TokamakClientHooks.clientTick.accept(be);
            return;
        }
        // Revalidation runs before serverTick, so a changed torus is acted on in the same tick the
        // change is noticed.
        if (be.pendingRevalidation) be.revalidate(false, null);
        if (be.upgraded) {
            // Told once, after the load, so the owner learns why the machine stopped.
            be.upgraded = false;
            be.messenger.alert(level, pos, Component.translatable(KEY + "message.upgraded")
                    .withStyle(ChatFormatting.YELLOW));
        }
        // The block state is updated after the models step, so ON and IGNITED reflect this tick's
        // phase.
        be.serverTick();
        be.updateBlockState();
        // Every SYNC_INTERVAL (10) ticks the entity is marked changed. A sync is sent only when
        // the throttle, given the game time, fresh readings and PerformanceConfig.forcedSyncTicks,
        // reports it due.
        if (++be.syncCounter >= SYNC_INTERVAL) {
            be.syncCounter = 0;
            be.setChanged();
            if (be.throttle.due(level.getGameTime(), be.readings(), PerformanceConfig.forcedSyncTicks)) {
                be.sync();
            }
        }
    }

    private void serverTick() {
        // Unformed ticks still run: they vent the chamber and wind the magnets down instead of
        // returning early.
        if (structure.isEmpty()) {
            status = Status.UNFORMED;
            runUnformed();
            return;
        }
        TokamakStructure s = structure.get();
        BoundingBox bounds = s.bounds();
        // While part of the torus is unloaded everything holds as it is.
        if (!level.hasChunksAt(bounds.minX(), bounds.minZ(), bounds.maxX(), bounds.maxZ())) {
            status = Status.SUSPENDED;
            return;
        }
        status = Status.FORMED;

        // Parts are read first, so the supply and fieldTarget that the models use below are
        // current for this tick.
        boolean refreshed = readParts(s);

        TokamakSupply live = getSupply();
        PlasmaModel plasma = physics.model();
        // The vacuum steps first, then the magnets, then the plasma. conditions() then reads the
        // stepped models, so the sequence decides on this tick's values.
        vacuum.tick(FusionConfig.vacuumParams(), pumping(s, live), plasma.hasPlasma());
        runMagnets(s);
        runPlasma(s, live);

        handle(sequence.tick(FusionConfig.startupParams(), conditions()));

        // Checked after the sequence tick, so a disruption's trip comes after any transition the
        // sequence made on its own this tick.
        if (physics.isDisrupting()) {
            disrupt(s);
        }
        if (sequence.phase() == TokamakPhase.BURN) {
            if (!ignitionAwarded) {
                ignitionAwarded = true;
                NuclearAdvancements.awardMachine(level, getBlockPos(), messenger.owner(level), NuclearEvent.TOKAMAK_IGNITION);
            }
            // Breakeven is only tested during BURN, e.g. a gain of 1.2 there awards it once.
            if (!breakevenAwarded && plasma.gain() > 1.0) {
                breakevenAwarded = true;
                NuclearAdvancements.awardMachine(level, getBlockPos(), messenger.owner(level), NuclearEvent.FUSION_BREAKEVEN);
            }
        }

        // The auxiliaries hear from the controller each time they are looked up, about once a
        // second, well inside the minute-long wait after which they give it up.
        if (refreshed) observe(readings());
    }

    private void observe(TokamakReadings readings) {
        for (TokamakAuxiliary auxiliary : auxiliaries) {
            // The pattern only skips block entities that were removed; an auxiliary that is not a
            // BlockEntity is always told.
            if (!(auxiliary instanceof BlockEntity be && be.isRemoved())) auxiliary.observe(readings);
        }
    }

    /** Unformed: the chamber vents, the field and the confinement drop and a running machine stops. */
    private void runUnformed() {
        vacuum.vent();
        magnets.dropField();
        // The inputs mirror runMagnets' with one sector, a zero target, cooling and energizing off
        // and no liquid helium available.
        magnets.tick(FusionConfig.magnetParams(), new MagnetModel.Inputs(1, 0.0, false, false, false, 0.0));
        // No torus stands around the plasma chamber, so no coils confine it.
        physics.model().confine(0.0, magnets.getField());
        supply = TokamakSupply.NONE;
        fieldTarget = 0.0;
        // A plasma still held when the torus is lost is quenched at once.
        if (physics.model().hasPlasma()) physics.quench();
        if (sequence.phase() != TokamakPhase.OFFLINE) {
            // A disrupted plasma is already gone: the holes its blasts left keep the disruption as the cause.
            TripCause cause = sequence.tripCause() == TripCause.DISRUPTION ? TripCause.DISRUPTION : TripCause.STRUCTURE;
            // The trip's transition is handled for its message and sync. The sequence is then set
            // straight to OFFLINE with the cause kept and zero phase ticks.
            handle(sequence.trip(cause));
            sequence.restore(TokamakPhase.OFFLINE, cause, 0, false);
        }
    }

    /** Pumping relative to what the torus needs: 1 means enough pumps at rated speed. */
    private static double pumping(TokamakStructure s, TokamakSupply supply) {
        // For example, a pump speed of 3 against a radius needing 2 pumps gives 1.5; with no pumps
        // the result is 0.
        return supply.pumpSpeed() / VacuumModel.pumpsNeeded(s.majorRadius());
    }

    /** The field the drives ask for: their shares over the drives the radius needs, at most 1. */
    private double fieldTarget(TokamakStructure s) {
        // Drives that were removed are skipped. For example, two drives at shares of 0.5 and 1.0
        // on a radius needing 2 give 1.5/2 = 0.75, and three full drives give 1.5, capped to 1.
        double sum = 0.0;
        for (FusionMagnetInputBlockEntity drive : drives) {
            if (!drive.isRemoved()) sum += drive.fieldShare();
        }
        // The radius needs as many drives as pumps.
        return Math.min(1.0, sum / VacuumModel.pumpsNeeded(s.majorRadius()));
    }

    private void runMagnets(TokamakStructure s) {
        MagnetModel.Params params = FusionConfig.magnetParams();
        FluidTank liquid = cryoTanks.liquidHelium();
        // Helium already owed is not offered to the magnets again: a tank of 5 mB with a debt of
        // 0.6 offers 4.4.
        double available = Math.max(0.0, liquid.getFluidAmount() - heliumDebt);
        double used = magnets.tick(params, new MagnetModel.Inputs(s.geometry.sectorCount(), fieldTarget,
                sequence.cooling(), sequence.energize(physics.model().hasPlasma()), false, available));
        // The boil-off is charged as debt, and only its whole millibuckets are drained. For
        // example, a debt of 0.7 plus 0.6 used is 1.3, which drains 1 mB and keeps 0.3. If the
        // tank held less, the rest stays owed.
        heliumDebt += used;
        heliumDebt -= liquid.drain((int) Math.floor(heliumDebt), IFluidHandler.FluidAction.EXECUTE).getAmount();
        // Every mB boiled off comes back as warm helium for the cryogenic plant.
        warmHeliumCredit = settle(cryoTanks.warmHelium(), AllNuclearFluids.HELIUM.get(), warmHeliumCredit + used);
    }

    private void runPlasma(TokamakStructure s, TokamakSupply live) {
        PlasmaModel.Params params = FusionConfig.plasmaParams();
        PlasmaModel plasma = physics.model();
        // Beam and RF heating only reach the plasma while the sequence is in its ohmic phase.
        boolean plasmaPhase = sequence.ohmic();

        double deuteriumFeed = 0.0;
        double tritiumFeed = 0.0;
        // Fuel flows only when the sequence is fuelling and the operator has fuel enabled;
        // otherwise both feeds stay 0.
        if (sequence.fuelling() && fuelEnabled) {
            // For example, a fuel rate of 2 with dtRatio 0.75 asks 1.5 deuterium and 0.5 tritium
            // per tick, each capped by what its tank holds beyond its debt.
            deuteriumFeed = Math.min(fuelRate() * dtRatio, Math.max(0.0, deuteriumTank.getFluidAmount() - deuteriumDebt));
            tritiumFeed = Math.min(fuelRate() * (1.0 - dtRatio), Math.max(0.0, tritiumTank.getFluidAmount() - tritiumDebt));
        }
        double heating = heatingEnabled ? heatingLevel : 0.0;
        // The beams draw their deuterium from the same tank as the fuel, and lose power in proportion to what is missing.
        double beamDemand = plasmaPhase ? live.nbiDeuteriumDemand() * heating : 0.0;
        // The beams only get deuterium left after the fuel feed and the debt.
        double beamDeuterium = Math.min(beamDemand, Math.max(0.0, deuteriumTank.getFluidAmount() - deuteriumDebt - deuteriumFeed));
        // For example, a demand of 10 with 4 available gives 40% of the beam power. With no demand
        // the power is not scaled, because the beams need no deuterium.
        double beamPower = plasmaPhase ? live.nbiPower() * heating * (beamDemand > 0.0 ? beamDeuterium / beamDemand : 1.0) : 0.0;
        double rfPower = plasmaPhase ? live.rfPower() * heating : 0.0;
        // The debts are charged here but paid by the drains further down, after the plasma tick.
        deuteriumDebt += deuteriumFeed + beamDeuterium;
        tritiumDebt += tritiumFeed;

        // The plasma model sees only coolant beyond the outstanding debt and steam room beyond the
        // unsettled credit, so it never boils more than the tanks can take.
        double coolant = Math.max(0.0, coolantTank.getFluidAmount() - coolantDebt);
        double steamRoom = Math.max(0.0, plasmaSteamTank.getSpace() - steamCredit);
        PlasmaModel.Outputs out = plasma.tick(params, new PlasmaModel.Inputs(
                s.plasmaVolume(), s.majorRadius(), s.coilCoverage(FusionConfig.coilsPerSector),
                magnets.getField(), s.blanketFraction(),
                deuteriumFeed, tritiumFeed, sequence.ohmic(),
                beamPower, beamDeuterium, rfPower, coolant, steamRoom, sequence.terminating()));
        // The solenoid recharges only outside the ohmic phase.
        if (!sequence.ohmic()) plasma.rechargeSolenoid(params);

        // Water boils into plasma steam one for one.
        coolantDebt += out.steamProduced();

        // Each drain takes only whole millibuckets and subtracts what the tank actually gave, so a
        // short tank leaves the rest owed.
        deuteriumDebt -= deuteriumTank.drain((int) Math.floor(deuteriumDebt), IFluidHandler.FluidAction.EXECUTE).getAmount();
        tritiumDebt -= tritiumTank.drain((int) Math.floor(tritiumDebt), IFluidHandler.FluidAction.EXECUTE).getAmount();
        coolantDebt -= coolantTank.drain((int) Math.floor(coolantDebt), IFluidHandler.FluidAction.EXECUTE).getAmount();
        // Steam, recycled deuterium and removed helium ash each settle into their tanks; warm
        // helium collects from both the magnets and the plasma.
        steamCredit = settle(plasmaSteamTank, AllNuclearFluids.PLASMA_STEAM.get(), steamCredit + out.steamProduced());
        deuteriumCredit = settle(deuteriumTank, AllNuclearFluids.DEUTERIUM.get(), deuteriumCredit + out.deuteriumRecycled());
        warmHeliumCredit = settle(cryoTanks.warmHelium(), AllNuclearFluids.HELIUM.get(), warmHeliumCredit + out.heliumRemoved());

        // Bred tritium that finds no room is lost, and the screen says so.
        double bred = out.tritiumBred();
        // Recycled and bred tritium share one credit, so when the tank is full both are lost
        // alike.
        tritiumCredit = settle(tritiumTank, AllNuclearFluids.TRITIUM.get(),
                tritiumCredit + out.tritiumRecycled() + bred);
        // While tritium is bred, the flag follows whether the tank is full. A tick with nothing
        // bred but plasma still present leaves the flag as it was.
        if (bred > 0.0) {
            tritiumOverflow = tritiumTank.getSpace() == 0;
        } else if (!plasma.hasPlasma()) {
            tritiumOverflow = false;
        }
    }

    /**
     * Puts the whole millibuckets of a credit into its tank and returns what is left. What finds
     * no room is lost, so a full tank banks nothing.
     */
    private static double settle(FluidTank tank, Fluid fluid, double credit) {
        // For example, a credit of 2.4 fills 2 mB and returns 0.4. If only 1 mB fits, 1.4 is
        // returned until the tank's space check below.
        int whole = (int) Math.floor(credit);
        if (whole > 0) credit -= tank.fill(new FluidStack(fluid, whole), IFluidHandler.FluidAction.EXECUTE);
        // A full tank returns 0 so the credit cannot pile up while there is no room.
        return tank.getSpace() == 0 ? 0.0 : credit;
    }

    /** The plasma breaks loose: it is dumped, the tritium in the tanks is lost and the chamber may blow. */
    private void disrupt(TokamakStructure s) {
        // The plasma is quenched and the field dropped before the trip, so the sequence sees the
        // machine already down. handle sends no trip alert for DISRUPTION, because the alert with
        // the position is sent here instead.
        physics.quench();
        magnets.dropField();
        handle(sequence.trip(TripCause.DISRUPTION));
        // All tritium in the tank and every fraction owed or credited are dropped, so the next
        // start needs fresh tritium.
        tritiumTank.setFluid(FluidStack.EMPTY);
        tritiumCredit = 0.0;
        tritiumDebt = 0.0;
        messenger.alert(level, getBlockPos(), Component.translatable(KEY + "message.disruption",
                getBlockPos().toShortString()).withStyle(ChatFormatting.DARK_RED));
        NuclearAdvancements.awardNearby(level, getBlockPos(), NuclearAdvancements.WITNESS_RADIUS, NuclearEvent.DISRUPTION);
        if (FusionConfig.disruptionExplosions) {
            TokamakGeometry g = s.geometry;
            // Up to DISRUPTION_BLASTS explosions, each at a random plasma cell. The plasmaCount
            // check keeps nextInt from getting a zero bound.
            for (int i = 0; i < DISRUPTION_BLASTS && g.plasmaCount() > 0; i++) {
                int cell = level.random.nextInt(g.plasmaCount());
                BlockPos at = s.center.offset(g.plasmaX(cell), g.plasmaY(cell), g.plasmaZ(cell));
                level.explode(null, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
                        DISRUPTION_POWER, Level.ExplosionInteraction.BLOCK);
            }
        }
        // Synced at once so clients see the trip without waiting for the throttle.
        sync();
    }

    private StartupSequence.Conditions conditions() {
        VacuumModel.Params vacuumParams = FusionConfig.vacuumParams();
        PlasmaModel plasma = physics.model();
        boolean formed = structure.isPresent();
        // Pumping uses getSupply, so a supply override also decides whether the chamber can reach
        // plasma vacuum.
        double pumping = structure.map(s -> pumping(s, getSupply())).orElse(0.0);
        return new StartupSequence.Conditions(formed,
                formed && VacuumModel.canReachPlasmaVacuum(vacuumParams, pumping),
                formed && vacuum.atPlasmaVacuum(vacuumParams),
                cryoTanks.liquidHelium().getFluidAmount(),
                magnets.ready(), magnets.quenching(FusionConfig.magnetParams()),
                magnets.getField(), fieldTarget, deuteriumTank.getFluidAmount(),
                plasma.hasPlasma(), plasma.getTemperature(), plasma.getDensity(), plasma.getFusionPower());
    }

    /** Acts on a phase change: the breakdown puff, the messages and an immediate sync. */
    private void handle(@Nullable StartupSequence.Transition transition) {
        // A null transition means the sequence stayed in its phase, so nothing is done and no sync
        // is sent.
        if (transition == null) return;
        TokamakPhase to = transition.to();
        if (to == TokamakPhase.BREAKDOWN) {
            // The arc is struck in a puff of deuterium from the tank.
            int puff = (int) Math.min(Math.ceil(FusionConfig.breakdownDeuterium), deuteriumTank.getFluidAmount());
            physics.model().breakdown(deuteriumTank.drain(puff, IFluidHandler.FluidAction.EXECUTE).getAmount());
        } else if (to == TokamakPhase.BURN && transition.from() == TokamakPhase.HEATING) {
            messenger.status(level, messenger.owner(level), Component.translatable(KEY + "message.burning").withStyle(ChatFormatting.GOLD));
        } else if (to == TokamakPhase.RAMP_DOWN && transition.cause() != null) {
            // An operator shutdown gets a status line; any other cause except a disruption gets an
            // alert naming the cause.
            if (transition.cause() == TripCause.OPERATOR) {
                messenger.status(level, messenger.owner(level), Component.translatable(KEY + "message.shutdown").withStyle(ChatFormatting.YELLOW));
            } else if (transition.cause() != TripCause.DISRUPTION) {
                messenger.alert(level, getBlockPos(), Component.translatable(KEY + "message.trip",
                        Component.translatable(transition.cause().langKey())).withStyle(ChatFormatting.RED));
            }
        } else if (to == TokamakPhase.OFFLINE && sequence.phase() == TokamakPhase.PUMP_DOWN) {
            // A start pressed during the ramp down begins as soon as the ramp ends.
            messenger.status(level, messenger.owner(level), Component.translatable(KEY + "message.starting").withStyle(ChatFormatting.AQUA));
        } else if (to == TokamakPhase.OFFLINE) {
            messenger.status(level, messenger.owner(level), Component.translatable(KEY + "message.offline").withStyle(ChatFormatting.GRAY));
        }
        // Every transition is synced at once, whatever message it produced.
        sync();
    }

    private void updateBlockState() {
        BlockState state = getBlockState();
        // Returns when the state lacks the ON property, so a different block state at this
        // position is left alone.
        if (!state.hasProperty(FusionReactorControllerBlock.ON)) return;
        boolean on = structure.isPresent() && sequence.phase() != TokamakPhase.OFFLINE;
        boolean ignited = structure.isPresent() && sequence.phase() == TokamakPhase.BURN;
        // The block is only set when a flag actually changes, so a steady machine sends no block
        // updates.
        if (state.getValue(FusionReactorControllerBlock.ON) != on
                || state.getValue(FusionReactorControllerBlock.IGNITED) != ignited) {
            level.setBlock(getBlockPos(), state.setValue(FusionReactorControllerBlock.ON, on)
                    .setValue(FusionReactorControllerBlock.IGNITED, ignited), Block.UPDATE_CLIENTS);
        }
    }

    // =========================================================================
    // Parts
    // =========================================================================

    /**
     * Looks the auxiliaries and drives up again when the torus changed or a second passed; true
     * when it did.
     */
    private boolean refreshParts(TokamakStructure s) {
        long now = level.getGameTime();
        // The cache is kept only for the same structure object, for less than PART_REFRESH (20)
        // ticks, and while game time has not gone below the stored time. Anything else forces a
        // new lookup.
        if (partsOf == s && now - partsFoundAt < PART_REFRESH && now >= partsFoundAt) return false;
        partsOf = s;
        partsFoundAt = now;
        partLookups++;
        List<TokamakAuxiliary> foundAuxiliaries = new ArrayList<>();
        // Auxiliaries come from the functional part positions and drives from the magnet input
        // positions; unloaded positions are skipped.
        for (BlockPos pos : s.functionalParts()) {
            if (loadedBlockEntity(pos) instanceof TokamakAuxiliary auxiliary) foundAuxiliaries.add(auxiliary);
        }
        List<FusionMagnetInputBlockEntity> foundDrives = new ArrayList<>();
        for (BlockPos pos : s.magnetInputs) {
            if (loadedBlockEntity(pos) instanceof FusionMagnetInputBlockEntity drive) foundDrives.add(drive);
        }
        auxiliaries = foundAuxiliaries;
        drives = foundDrives;
        return true;
    }

    /**
     * Refreshes the parts, then reads the supply and the field target from them; true when the
     * parts were looked up again.
     */
    private boolean readParts(TokamakStructure s) {
        // The supply and field target are rebuilt on every call, from the cache when it is still
        // fresh.
        boolean refreshed = refreshParts(s);
        supply = collectSupply();
        fieldTarget = fieldTarget(s);
        return refreshed;
    }

    @Nullable
    private BlockEntity loadedBlockEntity(BlockPos pos) {
        // Returns null for positions that are not loaded, so a lookup only sees parts in loaded
        // chunks.
        return level.isLoaded(pos) ? level.getBlockEntity(pos) : null;
    }

    private TokamakSupply collectSupply() {
        TokamakSupply.Builder builder = TokamakSupply.builder();
        for (TokamakAuxiliary auxiliary : auxiliaries) {
            // Removed block entities are skipped so a broken auxiliary adds nothing before the
            // next lookup.
            if (!(auxiliary instanceof BlockEntity be && be.isRemoved())) auxiliary.contribute(builder);
        }
        return builder.build();
    }

    private void linkParts(TokamakStructure s) {
        for (BlockPos pos : s.functionalParts()) {
            // Each part is linked to this controller's position.
            if (level.getBlockEntity(pos) instanceof TokamakPart part) part.link(getBlockPos());
        }
    }

    /** Unlinks the shell's parts and shows the auxiliaries empty readings. */
    private void releaseParts(TokamakStructure s) {
        for (BlockPos pos : s.functionalParts()) {
            BlockEntity be = loadedBlockEntity(pos);
            // An auxiliary is shown TokamakReadings.NONE as well as unlinked, so it stops acting
            // on the last real readings.
            if (be instanceof TokamakPart part) part.unlink(getBlockPos());
            if (be instanceof TokamakAuxiliary auxiliary) auxiliary.observe(TokamakReadings.NONE);
        }
        auxiliaries = List.of();
        drives = List.of();
        // Clearing partsOf forces a new lookup on the next formed tick.
        partsOf = null;
    }

    public int partLookups() {
        return partLookups;
    }

    // =========================================================================
    // Structure
    // =========================================================================

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server-side controllers register for block-change notices.
        if (level != null && !level.isClientSide) MultiblockRegistry.register(this);
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide) {
            // A formed torus's parts are released before unregistering, so they do not keep a link
            // to a controller that is gone.
            structure.ifPresent(this::releaseParts);
            MultiblockRegistry.unregister(this);
        }
        super.setRemoved();
    }

    /** Checks the torus now and tells the player what came of it. */
    public void attemptFormation(@Nullable Player player) {
        // Runs at once, unlike requestStructureRevalidation, and the player is told the result
        // even when nothing changed.
        revalidate(true, player);
    }

    @Override
    public void requestStructureRevalidation(@Nullable Player player) {
        // Only sets the flag and the message owner; the check runs on the next server tick.
        messenger.setOwner(player);
        pendingRevalidation = true;
    }

    @Override
    public BoundingBox interestBounds() {
        // A formed torus listens only within its own bounds.
        if (structure.isPresent()) return structure.get().bounds();
        // Unformed, the controller listens as far as the largest torus it could belong to.
        int reach = TokamakGeometry.controllerToAxis(Math.max(TokamakGeometry.MIN_RADIUS, FusionConfig.maxMajorRadius));
        BlockPos pos = getBlockPos();
        BoundingBox around = new BoundingBox(
                pos.getX() - reach, pos.getY() - TokamakGeometry.HALF_HEIGHT, pos.getZ() - reach,
                pos.getX() + reach, pos.getY() + TokamakGeometry.HALF_HEIGHT, pos.getZ() + reach);
        // After a break, the old bounds are merged in so fixing a far part of a large torus is
        // still noticed.
        return brokenBounds == null ? around
                : BoundingBox.encapsulatingBoxes(List.of(around, brokenBounds)).orElse(around);
    }

    @Override
    public boolean shouldReactToBlockChange(BlockChange change) {
        // At the controller's own position, only its removal or replacement by another block
        // counts.
        if (change.pos().equals(getBlockPos())) {
            return change.removed() || !change.state().is(getBlockState().getBlock());
        }
        // While formed, only changes the snapshot is affected by count.
        if (structure.isPresent()) return snapshot != null && snapshot.isAffectedBy(change);
        // While unformed, any removal or any change to a multiblock part may complete or spoil a
        // torus, so both count.
        return change.removed() || change.isMultiblockPart();
    }

    private void revalidate(boolean playerInitiated, @Nullable Player player) {
        messenger.setOwner(player);
        // Cleared first, so a request made while validating is not lost.
        pendingRevalidation = false;
        // With no level there is nothing to check; the flag is already cleared.
        if (level == null) return;
        boolean wasFormed = structure.isPresent();
        MultiblockValidationResult<TokamakStructure> result = TokamakStructureValidator.validate(level, getBlockPos());
        lastValidation = result;
        // Both the formed flag and a structure are needed to form; anything else takes the broken
        // branch.
        if (result.formed() && result.structure().isPresent()) {
            TokamakStructure next = result.structure().get();
            setStructure(Optional.of(next));
            // fuelRate is negative only before the first formation, or after loading a save
            // without a fuel rate.
            if (fuelRate < 0.0) {
                // A new tokamak starts at the configured share of the density limit.
                fuelRate = PlasmaModel.fuelRateFor(FusionConfig.plasmaParams(), next.plasmaVolume(), FusionConfig.defaultDensity);
            }
            // A torus that was already formed and is checked again without a player asking stays
            // silent, though it is still reset and synced.
            if (playerInitiated || !wasFormed) {
                NuclearAdvancements.awardMachine(level, getBlockPos(), messenger.owner(level), NuclearEvent.TOKAMAK_FORMED);
                MutableComponent message = Component.translatable(KEY + "message.formed", next.dimensionsText())
                        .withStyle(ChatFormatting.AQUA);
                if (!result.warnings().isEmpty()) {
                    message.append(" ").append(MultiblockText.text(result.warnings().getFirst()).copy()
                            .withStyle(ChatFormatting.YELLOW));
                }
                // The message goes to the player only if they asked; otherwise the player argument
                // is null.
                messenger.status(level, playerInitiated ? player : null, message);
            }
        } else {
            // Parts of the old structure are released before it is cleared, while their positions
            // are still known.
            structure.ifPresent(this::releaseParts);
            setStructure(Optional.empty());
            // A player's failed attempt reports incomplete, and the loss of a formed torus reports
            // broken, both with the validation reason.
            if (playerInitiated || wasFormed) {
                messenger.status(level, playerInitiated ? player : null,
                        Component.translatable(wasFormed ? KEY + "message.broken" : KEY + "message.incomplete",
                                getValidationText()).withStyle(ChatFormatting.RED));
            }
        }
        // Synced at once after every check, formed or not.
        sync();
    }

    private void setStructure(Optional<TokamakStructure> next) {
        // The old interest bounds are taken before anything changes so the reindex check below can
        // compare them.
        BoundingBox before = interestBounds();
        if (next.isPresent()) {
            // Forming clears brokenBounds; losing a formed torus keeps its bounds; an
            // unformed-to-unformed check leaves them as they were.
            brokenBounds = null;
        } else if (structure.isPresent()) {
            brokenBounds = structure.get().bounds();
        }
        structure = next;
        // A new snapshot is captured on every formation, including a re-check of the same torus.
        snapshot = next.isPresent() ? StructureSnapshot.capture(level, next.get().allPositions()) : null;
        status = next.isPresent() ? Status.FORMED : Status.UNFORMED;
        supply = TokamakSupply.NONE;
        // The next tick looks the new torus's parts up and tells the auxiliaries at once.
        partsOf = null;
        next.ifPresent(this::linkParts);
        // The registry is reindexed only when the interest bounds actually moved.
        if (!before.equals(interestBounds())) MultiblockRegistry.reindex(this);
    }

    public Optional<TokamakStructure> getStructure() {
        return structure;
    }

    public boolean isFormed() {
        // Clients answer from the last sync, and the server from whether a structure is held.
        return client() ? clientReadings.formed() : structure.isPresent();
    }

    public Status getStatus() {
        return status;
    }

    /** The encoded reason the torus did not form; "" once formed. */
    public String getValidationMessage() {
        // Clients return the synced reason unless the synced readings say formed.
        if (client()) return clientReadings.formed() ? "" : clientValidation;
        return lastValidation.formed() ? "" : lastValidation.primaryMessage();
    }

    public Component getValidationText() {
        return MultiblockText.text(getValidationMessage());
    }

    public int getMajorRadius() {
        return client() ? clientReadings.majorRadius() : structure.map(TokamakStructure::majorRadius).orElse(0);
    }

    public int getCoilCount() {
        return client() ? clientCoils : structure.map(s -> s.coilCount).orElse(0);
    }

    public int getBlanketCount() {
        return client() ? clientBlankets : structure.map(s -> s.blanketCount).orElse(0);
    }

    public double getCoilCoverage() {
        return client() ? clientCoverage
                : structure.map(s -> s.coilCoverage(FusionConfig.coilsPerSector)).orElse(0.0);
    }

    /** The solenoid axis at the torus's mid-plane; the controller itself while unformed. */
    public BlockPos getCenter() {
        // Clients fall back to the controller position while the synced readings are not formed.
        if (client()) return clientReadings.formed() ? clientCenter : getBlockPos();
        return structure.map(s -> s.center).orElse(getBlockPos());
    }

    /**
     * A Ponder preview counts as client even in a server level, so every getter then uses the
     * preview readings.
     */
    private boolean client() {
        return ponderPreview || (level != null && level.isClientSide);
    }

    // =========================================================================
    // Operation
    // =========================================================================

    @Override
    public TripCause requestStart() {
        // Clients never start the machine; NONE here means nothing was refused.
        if (client()) return TripCause.NONE;
        // The parts are looked up now, so a start sees the drives and pumps as they stand.
        structure.ifPresent(this::readParts);
        // Any refusal cause other than NONE is shown to the owner and returned to the caller.
        TripCause refused = sequence.requestStart(FusionConfig.startupParams(), conditions());
        if (refused == TripCause.NONE) {
            // The starting message is sent only when the start moved the sequence into PUMP_DOWN.
            // An accepted start that left it in another phase is announced later by handle.
            if (sequence.phase() == TokamakPhase.PUMP_DOWN) {
                messenger.status(level, messenger.owner(level), Component.translatable(KEY + "message.starting").withStyle(ChatFormatting.AQUA));
            }
        } else {
            messenger.status(level, messenger.owner(level), Component.translatable(KEY + "message.start_blocked",
                    Component.translatable(refused.langKey())).withStyle(ChatFormatting.RED));
        }
        setChanged();
        sync();
        return refused;
    }

    @Override
    public void requestShutdown() {
        // Clients never shut down the machine; the sequence's transition, if any, goes through
        // handle.
        if (client()) return;
        handle(sequence.requestShutdown());
        setChanged();
    }

    /** Rising edge starts; a held or falling signal does nothing. */
    public void onRedstoneSignal(boolean powered) {
        // For example, off then on starts the machine; on then on does nothing; on then off only
        // records the new level.
        if (powered && !redstonePowered) requestStart();
        if (powered != redstonePowered) {
            redstonePowered = powered;
            setChanged();
        }
    }

    /**
     * Sets who receives status messages without checking the torus.
     */
    public void setOperator(@Nullable Player player) {
        messenger.setOwner(player);
    }

    @Override
    public TokamakPhase phase() {
        return client() ? clientReadings.phase() : sequence.phase();
    }

    public TripCause tripCause() {
        return client() ? clientReadings.tripCause() : sequence.tripCause();
    }

    /** The fuel rate that holds the plasma at its density limit; 0 while unformed. */
    @Override
    public double maxFuelRate() {
        // Clients have no plasma volume, so they use the synced radius's plasma cell count. The
        // radius is clamped to at least MIN_RADIUS, and both sides use a full density share of
        // 1.0.
        if (client()) return clientReadings.formed() ? maxFuelRate(clientReadings.majorRadius()) : 0.0;
        return structure.map(s -> PlasmaModel.fuelRateFor(FusionConfig.plasmaParams(), s.plasmaVolume(), 1.0)).orElse(0.0);
    }

    private static double maxFuelRate(int majorRadius) {
        return PlasmaModel.fuelRateFor(FusionConfig.plasmaParams(),
                TokamakGeometry.of(Math.max(TokamakGeometry.MIN_RADIUS, majorRadius)).plasmaCount(), 1.0);
    }

    private double fuelRate() {
        // Hides the negative sentinel: an unset rate counts as 0 fuel per tick.
        return Math.max(0.0, fuelRate);
    }

    @Override
    public void setFuelRate(double rate) {
        // NaN and infinite rates are ignored. While formed, the rate is clamped to 0..maxFuelRate,
        // e.g. 5 with a maximum of 3 gives 3. While unformed, only negative values are raised to
        // 0.
        if (!Double.isFinite(rate)) return;
        double max = maxFuelRate();
        fuelRate = structure.isPresent() ? Math.max(0.0, Math.min(max, rate)) : Math.max(0.0, rate);
        setChanged();
    }

    /** Deuterium share of the fuel, clamped to 0..1: 1 burns deuterium alone. */
    public void setDtRatio(double ratio) {
        if (!Double.isFinite(ratio)) return;
        // For example, 1.3 is stored as 1.0 (deuterium alone) and -0.2 as 0.0 (tritium alone).
        dtRatio = Math.max(0.0, Math.min(1.0, ratio));
        setChanged();
    }

    @Override
    public boolean isFuelEnabled() {
        return fuelEnabled;
    }

    @Override
    public void setFuelEnabled(boolean enabled) {
        fuelEnabled = enabled;
        setChanged();
    }

    @Override
    public void setHeating(boolean enabled, double level) {
        heatingEnabled = enabled;
        // The switch is always applied, but a NaN or infinite level is ignored and the old level
        // kept.
        if (Double.isFinite(level)) heatingLevel = Math.max(0.0, Math.min(1.0, level));
        setChanged();
    }

    public boolean isHeatingEnabled() {
        return client() ? clientReadings.heatingEnabled() : heatingEnabled;
    }

    public double getHeatingLevel() {
        return client() ? clientReadings.heatingLevel() : heatingLevel;
    }

    public TokamakPhysicsSimulator getPhysics() {
        return physics;
    }

    /** What the auxiliaries offer, or the override when one is set. */
    public TokamakSupply getSupply() {
        return supplyOverride != null ? supplyOverride : supply;
    }

    /** Replaces the auxiliaries' supply; null goes back to the live one. */
    public void setSupplyOverride(@Nullable TokamakSupply override) {
        supplyOverride = override;
    }

    /**
     * Test shortcut: the chamber is already pumped down and the coils already cold, so a start goes
     * straight on to energizing.
     */
    public void primeForTest() {
        // Sets the chamber pressure to the configured base pressure and the coils to operating
        // temperature, keeping the present field.
        vacuum.restore(FusionConfig.vacuumParams().basePressure());
        magnets.restore(magnets.getField(), MagnetModel.OPERATING_TEMPERATURE);
    }

    // =========================================================================
    // Tanks
    // =========================================================================

    public FluidTank getDeuteriumTank() {
        return deuteriumTank;
    }

    public FluidTank getTritiumTank() {
        return tritiumTank;
    }

    public FluidTank getCoolantTank() {
        return coolantTank;
    }

    public FluidTank getPlasmaSteamTank() {
        return plasmaSteamTank;
    }

    public CryoTanks cryoTanks() {
        return cryoTanks;
    }

    /** Routes deuterium or tritium into its tank; anything else is refused. */
    public int fillFuel(FluidStack stack, IFluidHandler.FluidAction action) {
        // Deuterium is tested first; a fluid matching neither tank fills nothing and returns 0.
        if (NuclearFluidHelper.isDeuterium(stack)) return deuteriumTank.fill(stack, action);
        if (NuclearFluidHelper.isTritium(stack)) return tritiumTank.fill(stack, action);
        return 0;
    }

    /** Drains tritium above the {@link #TRITIUM_RESERVE} the machine keeps for itself. */
    public FluidStack drainSurplusTritium(int maxDrain, IFluidHandler.FluidAction action) {
        // For example, a tank of 1500 mB gives a surplus of 500, so a request for 800 drains 500.
        // At or below the reserve, or with a request of 0 or less, nothing is drained.
        int surplus = tritiumTank.getFluidAmount() - TRITIUM_RESERVE;
        if (surplus <= 0 || maxDrain <= 0) return FluidStack.EMPTY;
        return tritiumTank.drain(Math.min(maxDrain, surplus), action);
    }

    // =========================================================================
    // Readings and display
    // =========================================================================

    /** The machine's state; full precision on the server, the last sync on clients. */
    @Override
    public TokamakReadings readings() {
        // Clients return the last synced copy without touching the models.
        if (client()) return clientReadings;
        PlasmaModel plasma = physics.model();
        PlasmaModel.Mode mode = plasma.getMode();
        // In COLD mode the plasma has no mode of its own yet, so any tritium share in the fuel mix
        // (dtRatio below 1) counts as D-T; otherwise the plasma's mode decides.
        boolean dtMode = mode == PlasmaModel.Mode.COLD ? dtRatio < 1.0 : mode == PlasmaModel.Mode.DT;
        return new TokamakReadings(
                structure.isPresent(), status == Status.SUSPENDED, getMajorRadius(),
                sequence.phase(), sequence.tripCause(),
                plasma.getTemperature(), plasma.getInstability(), plasma.getConfinement(),
                plasma.getDensity(), plasma.ashFraction(),
                plasma.getFusionPower(), plasma.getHeatingPower(), plasma.gain(),
                plasma.getBurnRate(), plasma.getTritiumBreedingRatio(), dtMode,
                magnets.getField(), fieldTarget, magnets.getTemperature(),
                vacuum.getPressure(), fuelRate(), dtRatio,
                heatingEnabled, heatingLevel,
                deuteriumTank.getFluidAmount(), tritiumTank.getFluidAmount(),
                coolantTank.getFluidAmount(), plasmaSteamTank.getFluidAmount(),
                cryoTanks.liquidHelium().getFluidAmount(), cryoTanks.warmHelium().getFluidAmount(),
                tritiumOverflow);
    }

    @Override
    public PanelCard panelCard(Vec3 look, boolean detailed) {
        // The panel card is built by TokamakPanel from this entity's getters, so it sees the
        // client copy on clients.
        return TokamakPanel.card(this, detailed);
    }

    /** Gain as shown after "Q": a number, or ∞ when burning without heating. */
    public static String gainText(double gain) {
        // Finite gains show one decimal below 100 and none from 100 up, e.g. 3.14 gives "3.1" and
        // 150.4 gives "150"; Locale.ROOT keeps the decimal point a dot.
        if (Double.isInfinite(gain)) return "\u221E";
        return String.format(Locale.ROOT, gain >= 100.0 ? "%.0f" : "%.1f", gain);
    }

    /** @return the vacuum as a pressure, e.g. {@code -3.0} reads as {@code 1e-3 Pa}. */
    public static String vacuumText(double log10Pascals) {
        // Uses the accelerator's pressure formatting, so both machines show vacuum alike.
        return AcceleratorControllerBlockEntity.vacuumText(log10Pascals);
    }

    /** Ponder: show the given readings around the given axis instead of running. */
    public void previewPlasma(BlockPos axis, TokamakReadings readings) {
        // Marks the entity as a preview, which stops its tick and makes client() true for every
        // getter.
        ponderPreview = true;
        clientCenter = axis.immutable();
        clientReadings = readings;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.fusion_controller"))
                .withStyle(ChatFormatting.GOLD));
        // An unformed torus shows only the validation reason; a formed one shows its phase and,
        // when set, the trip cause.
        TokamakReadings r = readings();
        if (!r.formed()) {
            tooltip.add(Component.literal("     ").append(getValidationText()).withStyle(ChatFormatting.RED));
            return true;
        }
        tooltip.add(Component.literal("     ").append(Component.translatable(r.phase().langKey()))
                .withStyle(r.phase() == TokamakPhase.BURN ? ChatFormatting.GOLD : ChatFormatting.AQUA));
        if (r.tripCause() != TripCause.NONE) {
            tooltip.add(Component.literal("     ").append(Component.translatable(r.tripCause().langKey()))
                    .withStyle(ChatFormatting.RED));
        }
        return true;
    }

    // =========================================================================
    // Sync
    // =========================================================================

    private void sync() {
        // The entity is marked changed even on the early return below.
        setChanged();
        if (level == null || level.isClientSide) return;
        // Records the send with the throttle before the block update, so the next due check
        // compares against these readings.
        throttle.sent(level.getGameTime(), this::readings);
        BlockState state = getBlockState();
        // Sending a block update with the same old and new state makes the game send this entity's
        // update packet, built from getUpdateTag.
        level.sendBlockUpdated(getBlockPos(), state, state, Block.UPDATE_CLIENTS);
    }

    public int clientSyncCount() {
        return throttle.sends();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // Server getters fill the tag, and handleUpdateTag reads the same keys back into the
        // client copy, so the key names on both sides must match.
        CompoundTag tag = super.getUpdateTag(provider);
        tag.put("readings", TokamakReadingsNbt.write(readings()));
        tag.putString("validation", getValidationMessage());
        tag.putLong("center", getCenter().asLong());
        tag.putInt("coils", getCoilCount());
        tag.putInt("blankets", getBlanketCount());
        tag.putDouble("coverage", getCoilCoverage());
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider provider) {
        // Packets and chunk-load tags are decoded the same way through handleUpdateTag.
        handleUpdateTag(pkt.getTag(), provider);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider provider) {
        // Each key is read into the client copy; missing keys give the tag's zero defaults, e.g.
        // BlockPos.of(0) for the center.
        clientReadings = TokamakReadingsNbt.read(tag.getCompound("readings"));
        clientValidation = tag.getString("validation");
        clientCenter = BlockPos.of(tag.getLong("center"));
        clientCoils = tag.getInt("coils");
        clientBlankets = tag.getInt("blankets");
        clientCoverage = tag.getDouble("coverage");
    }

    // =========================================================================
    // Persistence
    // =========================================================================

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // Phase and trip cause are saved by name, and the sequence is restored from them in
        // loadAdditional.
        tag.putString("phase", sequence.phase().name());
        tag.putString("tripCause", sequence.tripCause().name());
        tag.putInt("phaseTicks", sequence.phaseTicks());
        tag.putBoolean("pendingStart", sequence.pendingStart());
        CompoundTag physicsTag = new CompoundTag();
        physics.serializeNBT(physicsTag);
        tag.put("physics", physicsTag);
        tag.putDouble("vacuum", vacuum.getPressure());
        tag.putDouble("magnetField", magnets.getField());
        tag.putDouble("magnetTemperature", magnets.getTemperature());
        tag.put("deuterium", deuteriumTank.writeToNBT(provider, new CompoundTag()));
        tag.put("tritium", tritiumTank.writeToNBT(provider, new CompoundTag()));
        tag.put("coolant", coolantTank.writeToNBT(provider, new CompoundTag()));
        tag.put("plasmaSteam", plasmaSteamTank.writeToNBT(provider, new CompoundTag()));
        tag.put("liquidHelium", cryoTanks.liquidHelium().writeToNBT(provider, new CompoundTag()));
        tag.put("warmHelium", cryoTanks.warmHelium().writeToNBT(provider, new CompoundTag()));
        // The raw rate is saved, including a negative unset value, so a machine that never formed
        // still picks the default on its first formation.
        tag.putDouble("fuelRate", fuelRate);
        tag.putDouble("dtRatio", dtRatio);
        tag.putBoolean("heatingEnabled", heatingEnabled);
        tag.putDouble("heatingLevel", heatingLevel);
        tag.putBoolean("fuelEnabled", fuelEnabled);
        tag.putBoolean("redstonePowered", redstonePowered);
        tag.putBoolean("tritiumOverflow", tritiumOverflow);
        tag.putBoolean("ignitionAwarded", ignitionAwarded);
        tag.putBoolean("breakevenAwarded", breakevenAwarded);
        tag.putDouble("deuteriumDebt", deuteriumDebt);
        tag.putDouble("tritiumDebt", tritiumDebt);
        tag.putDouble("coolantDebt", coolantDebt);
        tag.putDouble("heliumDebt", heliumDebt);
        tag.putDouble("deuteriumCredit", deuteriumCredit);
        tag.putDouble("tritiumCredit", tritiumCredit);
        tag.putDouble("steamCredit", steamCredit);
        tag.putDouble("warmHeliumCredit", warmHeliumCredit);
        // Written only while a broken torus's bounds are kept; loadAdditional rebuilds them only
        // from an array of exactly six values.
        if (brokenBounds != null) {
            tag.putIntArray("brokenBounds", new int[]{
                    brokenBounds.minX(), brokenBounds.minY(), brokenBounds.minZ(),
                    brokenBounds.maxX(), brokenBounds.maxY(), brokenBounds.maxZ()});
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Physics is read first, because the branch for a save without a phase asks it whether the
        // plasma was burning.
        physics.deserializeNBT(tag.getCompound("physics"));
        if (tag.contains("phase")) {
            sequence.restore(TokamakReadingsNbt.phase(tag.getString("phase")),
                    TokamakReadingsNbt.trip(tag.getString("tripCause")),
                    tag.getInt("phaseTicks"), tag.getBoolean("pendingStart"));
        } else {
            // A save from before the start-up sequence: the machine comes back shut down, and one
            // that was burning says why.
            boolean wasBurning = physics.wasLegacyBurning();
            // Such a save is restored as OFFLINE, with STRUCTURE as the trip cause if it was
            // burning. upgraded makes the next tick tell the owner why the machine stopped.
            sequence.restore(TokamakPhase.OFFLINE, wasBurning ? TripCause.STRUCTURE : TripCause.NONE, 0, false);
            physics.clearLegacy();
            upgraded = wasBurning;
        }
        // Missing keys fall back to atmospheric pressure and ambient magnet temperature, so a
        // start from such a save has to pump down and cool again.
        vacuum.restore(tag.contains("vacuum") ? tag.getDouble("vacuum") : VacuumModel.ATMOSPHERE);
        magnets.restore(tag.getDouble("magnetField"),
                tag.contains("magnetTemperature") ? tag.getDouble("magnetTemperature") : MagnetModel.AMBIENT_TEMPERATURE);
        deuteriumTank.readFromNBT(provider, tag.getCompound("deuterium"));
        tritiumTank.readFromNBT(provider, tag.getCompound("tritium"));
        coolantTank.readFromNBT(provider, tag.getCompound("coolant"));
        plasmaSteamTank.readFromNBT(provider, tag.getCompound("plasmaSteam"));
        cryoTanks.liquidHelium().readFromNBT(provider, tag.getCompound("liquidHelium"));
        cryoTanks.warmHelium().readFromNBT(provider, tag.getCompound("warmHelium"));
        // A missing rate is read back as unset (-1), so the next formation picks the default.
        fuelRate = tag.contains("fuelRate") ? tag.getDouble("fuelRate") : -1.0;
        // Stored ratios and heating levels are clamped to 0..1 again, so out-of-range saved values
        // cannot reach the models.
        dtRatio = tag.contains("dtRatio") ? Math.max(0.0, Math.min(1.0, tag.getDouble("dtRatio"))) : 0.5;
        // Missing switches default to on, matching the field initialisers.
        heatingEnabled = !tag.contains("heatingEnabled") || tag.getBoolean("heatingEnabled");
        heatingLevel = tag.contains("heatingLevel") ? Math.max(0.0, Math.min(1.0, tag.getDouble("heatingLevel"))) : 1.0;
        fuelEnabled = !tag.contains("fuelEnabled") || tag.getBoolean("fuelEnabled");
        redstonePowered = tag.getBoolean("redstonePowered");
        tritiumOverflow = tag.getBoolean("tritiumOverflow");
        ignitionAwarded = tag.getBoolean("ignitionAwarded");
        breakevenAwarded = tag.getBoolean("breakevenAwarded");
        deuteriumDebt = tag.getDouble("deuteriumDebt");
        tritiumDebt = tag.getDouble("tritiumDebt");
        coolantDebt = tag.getDouble("coolantDebt");
        heliumDebt = tag.getDouble("heliumDebt");
        deuteriumCredit = tag.getDouble("deuteriumCredit");
        tritiumCredit = tag.getDouble("tritiumCredit");
        steamCredit = tag.getDouble("steamCredit");
        warmHeliumCredit = tag.getDouble("warmHeliumCredit");
        // A missing or wrong-length array yields null, so nothing beyond the normal reach is
        // watched.
        int[] broken = tag.getIntArray("brokenBounds");
        brokenBounds = broken.length == 6
                ? new BoundingBox(broken[0], broken[1], broken[2], broken[3], broken[4], broken[5]) : null;

        // Legacy: the old solid-fuel inventory, each D-T pellet turned into its deuterium and tritium.
        if (tag.contains("fuelInventory")) {
            ItemStackHandler legacy = new ItemStackHandler();
            legacy.deserializeNBT(provider, tag.getCompound("fuelInventory"));
            for (int slot = 0; slot < legacy.getSlots(); slot++) {
                ItemStack stack = legacy.getStackInSlot(slot);
                if (!stack.is(AllNuclearItems.DT_FUEL_PELLET.get())) continue;
                int amount = stack.getCount() * PELLET_AMOUNT;
                deuteriumTank.fill(new FluidStack(AllNuclearFluids.DEUTERIUM.get(), amount), IFluidHandler.FluidAction.EXECUTE);
                tritiumTank.fill(new FluidStack(AllNuclearFluids.TRITIUM.get(), amount), IFluidHandler.FluidAction.EXECUTE);
            }
        }
        // The torus is checked again on the first server tick after any load, since the structure
        // itself is not saved.
        pendingRevalidation = true;
    }
}
