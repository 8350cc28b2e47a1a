/*
 * Owns the four tanks of a steam generator and drives them each server tick. First a pending
 * structure check runs, once its chunks are loaded. Then the generator boils through
 * SteamGeneratorModel, leaks primary if the tube wear has failed, or zeroes its rates when
 * unformed; last, a throttled update goes to clients. Ports reach the tanks only through tankFor,
 * fill and drain, which keep fluid flowing one way. Structure changes all pass through
 * setStructure, which relinks ports, resizes tanks and reindexes the registry. Clients read only
 * the synced tag.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.steamgen;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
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

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.PlantReadable;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.isotope.RadiographyTarget;
import org.solbenex.create_nuclearindustry.maintenance.PartWear;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.maintenance.physics.WearPart;
import org.solbenex.create_nuclearindustry.multiblock.BlockChange;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockMessenger;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.multiblock.StructureSnapshot;
import org.solbenex.create_nuclearindustry.multiblock.SyncThrottle;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.physics.SteamGeneratorModel;

/**
 * The steam generator's controller. Hot primary coolant comes in through the PRIMARY_IN ports and
 * leaves cooled through PRIMARY_OUT; feedwater comes in through FEED_IN and leaves as steam through
 * STEAM_OUT. {@link SteamGeneratorModel} moves the heat across the tube bundles each tick. A burst
 * tube leaks the primary into the secondary side, which then irradiates until it is repaired.
 */
public class SteamGeneratorControllerBlockEntity extends BlockEntity
        implements MultiblockController, PlantReadable, RadiationEmitter, IHaveGoggleInformation, RadiographyTarget {

    /**
     * Prefix of every translation key used here; each use appends a suffix such as message.formed.
     */
    private static final String KEY = "create_nuclearindustry.steam_generator.";
    /** Heat one mB of feedwater takes to boil. */
    public static final double STEAM_HEAT_PER_MB = 0.225;
    /** Tank size per tube bundle, in mB. */
    private static final int TANK_PER_TUBE = 8000;
    /**
     * Floor on every tank's capacity, and the size the tanks have before any structure is known.
     */
    private static final int MIN_TANK = 8000;
    /** Feedwater that keeps one tube bundle wet, in mB. */
    private static final double WET_INVENTORY_PER_TUBE = 250.0;
    /** Primary that leaks through a burst tube each tick, in mB. */
    private static final int RUPTURE_LEAK = 12;
    /** Radiation of a secondary side carrying leaked primary. */
    private static final double RUPTURE_EMISSION = 0.5;
    /**
     * Ticks between checks for whether clients need an update.
     */
    private static final int SYNC_CHECK_INTERVAL = 10;

    /**
     * Each tank's predicate limits what any fill can put in, and FluidTank checks it on every
     * fill, including the internal fills in boil.
     */
    private final FluidTank hotTank = tank(NuclearFluidHelper::isHotPrimary);
    private final FluidTank coldTank = tank(NuclearFluidHelper::isPrimaryCoolant);
    private final FluidTank feedTank = tank(NuclearFluidHelper::isCoolant);
    private final FluidTank steamTank = tank(NuclearFluidHelper::isTurbineSteam);
    /**
     * The same instance must serve every tick, because it holds two carried values that are saved
     * as PrimaryCarry and SteamCarry.
     */
    private final SteamGeneratorModel model = new SteamGeneratorModel();
    /**
     * Ticked with the heat stress in boil, failed by rupture, and restored by repair; its failed
     * state drives the leak, the radiation and the rupture lines.
     */
    private final PartWear tubeWear = new PartWear(WearPart.SG_TUBES);
    private final MultiblockMessenger messenger = new MultiblockMessenger("Steam generator");
    /** Formed, the four tank steps, the steam rate and the burst flag; any change is sent. */
    private final SyncThrottle throttle = new SyncThrottle(new double[7], new double[7]);

    /**
     * Set only by setStructure after a validation; handleUpdateTag never fills it, so client-side
     * readers use the client fields instead.
     */
    private Optional<SteamGeneratorStructure> structure = Optional.empty();
    @Nullable
    private StructureSnapshot snapshot;
    /**
     * Starts as a not-formed result, so there is an error to show before the first check.
     */
    private MultiblockValidationResult<SteamGeneratorStructure> lastValidation =
            MultiblockValidationResult.invalid(List.of(KEY + "error.not_formed"), List.of());
    /**
     * True at creation and after every load, so the first server tick with the chunks loaded
     * validates the structure.
     */
    private boolean pendingRevalidation = true;

    /**
     * Running totals in mB, saved and never reset here.
     */
    private long totalSteam;
    private long totalCooled;
    /**
     * °C the primary drops across the tubes, eased toward its target in boil rather than jumping.
     */
    private float primaryDrop;
    /**
     * mB of steam made in the last tick, and 0 in every tick that does not boil.
     */
    private int steamRate;
    private double heatRate;
    private double pressure;
    /**
     * Share of the tubes wetted, from 0 to 1; below 1 the tubes wear four times as fast.
     */
    private double wetFraction;
    /**
     * Set once primary has actually leaked; cleared only by a repair that leaves the tubes sound.
     */
    private boolean contaminated;

    /**
     * Counts the updates sent to clients, read through clientSyncCount().
     */
    private int clientSyncCount;
    private int syncTimer;
    /**
     * Client-side copies of the formed flag and size, read from the update tag; the server uses
     * structure instead.
     */
    private boolean clientFormed;
    private int clientHeight;
    private int clientTubes;

    public SteamGeneratorControllerBlockEntity(BlockPos pos, BlockState state) {
        super(PwrRegistry.STEAM_GENERATOR_CONTROLLER_ENTITY.get(), pos, state);
    }

    private FluidTank tank(java.util.function.Predicate<FluidStack> valid) {
        // Every tank starts at MIN_TANK and is later resized by setStructure and readTank. Any
        // change in contents marks the entity changed, so the fluid is saved.
        return new FluidTank(MIN_TANK, valid) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
    }

    // ---------------------------------------------------------------- ticking

    public void tick() {
        // The whole simulation runs only on the server.
        if (level == null || level.isClientSide) return;
        if (pendingRevalidation) {
            // Validation waits until every chunk the structure could span is loaded, so a
            // generator near a chunk edge is not judged broken on load. Until then
            // pendingRevalidation stays true and the check is retried every tick.
            BoundingBox reach = interestBounds();
            if (level.hasChunksAt(reach.minX(), reach.minZ(), reach.maxX(), reach.maxZ())) revalidate(false, null);
        }
        SteamGeneratorStructure s = structure.orElse(null);
        // Unformed: the rates drop to zero, but the tanks keep their contents, and pressure and
        // wetFraction keep their last values.
        if (s == null) {
            steamRate = 0;
            heatRate = 0;
            primaryDrop = 0;
        } else if (tubeWear.failed()) {
            // A burst tube: the primary leaks into the secondary side and nothing is boiled.
            int leaked = hotTank.drain(RUPTURE_LEAK, IFluidHandler.FluidAction.EXECUTE).getAmount();
            // contaminated is set only if primary really flowed, so a burst with an empty hot tank
            // does not contaminate.
            if (leaked > 0) contaminated = true;
            steamRate = 0;
            heatRate = 0;
            primaryDrop = 0;
            // The steam still held, drawn off by the turbines, sets the pressure, and the feedwater
            // held the share of the tubes wetted.
            pressure = SteamGeneratorModel.secondaryPressure((double) steamTank.getFluidAmount() / steamTank.getCapacity(), params());
            wetFraction = SteamGeneratorModel.wetFraction(feedTank.getFluidAmount(), s.tubes, params());
        } else {
            boil(s);
        }
        // Runs in every branch, so unforming and bursting reach clients as well.
        syncToClients();
    }

    /**
     * Runs one step of the heat model and applies the result: primary moves from the hot tank to
     * the cold, feed moves to steam, then primaryDrop eases toward its target and the tube wear
     * ticks with the stress.
     */
    private void boil(SteamGeneratorStructure s) {
        SteamGeneratorModel.Params params = params();
        double fill = steamTank.getCapacity() <= 0 ? 0 : (double) steamTank.getFluidAmount() / steamTank.getCapacity();
        // The feed tank holds one fluid at a time, so its current fluid picks the steam: heavy
        // water makes heavy steam, anything else plain steam.
        boolean heavy = feedTank.getFluid().is(AllNuclearFluids.HEAVY_WATER.get());
        Fluid steam = heavy ? AllNuclearFluids.HEAVY_STEAM.get() : AllNuclearFluids.STEAM.get();
        // The room the feedwater's own steam finds: none while the tank holds the other steam.
        SteamGeneratorModel.Result result = model.tick(hotTank.getFluidAmount(),
                coldTank.getCapacity() - coldTank.getFluidAmount(), feedTank.getFluidAmount(),
                steamTank.fill(new FluidStack(steam, steamTank.getCapacity()), IFluidHandler.FluidAction.SIMULATE),
                fill, s.tubes, params);
        pressure = result.pressure();
        wetFraction = result.wetFraction();
        // The same amount leaves the hot tank and enters the cold tank as plain primary coolant,
        // whatever hot fluid came in.
        if (result.primaryCooled() > 0) {
            hotTank.drain(result.primaryCooled(), IFluidHandler.FluidAction.EXECUTE);
            coldTank.fill(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), result.primaryCooled()),
                    IFluidHandler.FluidAction.EXECUTE);
            totalCooled += result.primaryCooled();
        }
        // Feed is drained and steam filled by the same amount the model reports.
        if (result.steamMade() > 0) {
            feedTank.drain(result.steamMade(), IFluidHandler.FluidAction.EXECUTE);
            steamTank.fill(new FluidStack(steam, result.steamMade()), IFluidHandler.FluidAction.EXECUTE);
            totalSteam += result.steamMade();
        }
        steamRate = result.steamMade();
        heatRate = result.heat();
        // The primary leaves the tubes a core's rise cooler while it gives heat.
        float target = result.primaryCooled() > 0 ? (float) PwrConfig.coreTemperatureRise : 0.0f;
        // Moves a quarter of the way to the target each tick. Example: with a core rise of 30, the
        // drop runs 0, 7.5, 13.1 and on toward 30. Once cooling stops it decays, and below 0.05 it
        // snaps to 0.
        primaryDrop += (target - primaryDrop) * 0.25f;
        if (result.primaryCooled() == 0 && primaryDrop < 0.05f) primaryDrop = 0;
        // capacity is UA per tube, times at least one tube, times 60. stress is the heat over
        // that, capped at 1.5, and 0 when the configured UA is 0 or less.
        double capacity = PwrConfig.steamGeneratorUaPerTube * Math.max(1, s.tubes) * 60.0;
        double stress = capacity <= 0 ? 0 : Math.min(1.5, result.heat() / capacity);
        // Tubes boiling dry wear four times as fast.
        // The roll that bursts a tube marks it failed itself, so the burst is only logged here.
        if (tubeWear.tick(level, wetFraction < 1.0 ? 4.0 * stress : stress)) logRupture();
    }

    private static SteamGeneratorModel.Params params() {
        // Built fresh from PwrConfig on every call, so a config change takes effect on the next
        // tick. The primary inlet temperature given is the cold-leg temperature plus the core's
        // rise.
        return new SteamGeneratorModel.Params(PwrConfig.steamGeneratorUaPerTube,
                PwrConfig.coldLegTemperature + PwrConfig.coreTemperatureRise, PwrConfig.enthalpyPerMb,
                STEAM_HEAT_PER_MB, PwrConfig.steamGeneratorMinPressure, PwrConfig.steamGeneratorMaxPressure,
                WET_INVENTORY_PER_TUBE);
    }

    /** A tube bursts: logged, and the primary starts to leak into the secondary side. */
    public void rupture() {
        // A tube already failed is left alone, so a rupture is failed and logged only once.
        if (tubeWear.failed()) return;
        tubeWear.fail();
        logRupture();
    }

    private void logRupture() {
        // Without a level only the changed mark is set.
        if (level != null) {
            IncidentLog.record(level, worldPosition, IncidentType.SG_TUBE_RUPTURE);
            messenger.alert(level, worldPosition, Component.translatable("block.create_nuclearindustry.steam_generator_controller")
                    .append(": ").append(Component.translatable(KEY + "goggles.rupture")).withStyle(ChatFormatting.RED));
        }
        setChanged();
    }

    public PartWear tubeWear() {
        return tubeWear;
    }

    /** The heat moved, in MW: the primary's heat a tick turned back into the core's MJ, as the reactor turned them. */
    private double heatMw() {
        // heatRate divided by enthalpyPerMb gives mB of primary per tick. Times boilHeatPerMb
        // turns that into the core's MJ, and times 20 ticks a second gives MJ per second, that is
        // MW.
        return heatRate / PwrConfig.enthalpyPerMb * ReactorPhysicsSimulator.boilHeatPerMb() * 20.0;
    }

    /** Nothing flows: the generator may be opened up for repair. */
    public boolean idleForRepair() {
        // Both rates come from the last tick, and the unformed and burst branches set both to 0,
        // so those read as idle too.
        return steamRate == 0 && heatRate == 0;
    }

    /** Repairs the tubes; a repaired generator is sealed again. */
    public boolean repair(double amount) {
        // Returns the tube wear's own repair result unchanged. Contamination clears only once the
        // tubes are no longer failed, so a partial repair keeps the radiation on.
        boolean needed = tubeWear.repair(amount);
        if (!tubeWear.failed()) contaminated = false;
        setChanged();
        return needed;
    }

    // ---------------------------------------------------------------- ports

    public FluidTank tankFor(SteamGeneratorPortRole role) {
        // Covers all four roles; a new role needs a case here.
        return switch (role) {
            case PRIMARY_IN -> hotTank;
            case PRIMARY_OUT -> coldTank;
            case FEED_IN -> feedTank;
            case STEAM_OUT -> steamTank;
        };
    }

    public boolean accepts(SteamGeneratorPortRole role, FluidStack stack) {
        // Only the two input roles accept fluid from outside.
        return switch (role) {
            case PRIMARY_IN -> NuclearFluidHelper.isHotPrimary(stack);
            case FEED_IN -> NuclearFluidHelper.isCoolant(stack);
            default -> false;
        };
    }

    public int fill(SteamGeneratorPortRole role, FluidStack resource, IFluidHandler.FluidAction action) {
        // The role is checked before the tank, so a port cannot push into an output tank even
        // where the tank's predicate would take the fluid.
        if (!accepts(role, resource)) return 0;
        return tankFor(role).fill(resource, action);
    }

    public FluidStack drain(SteamGeneratorPortRole role, int maxDrain, IFluidHandler.FluidAction action) {
        // Input tanks cannot be drained, so fluid leaves only through PRIMARY_OUT and STEAM_OUT.
        if (role == SteamGeneratorPortRole.PRIMARY_IN || role == SteamGeneratorPortRole.FEED_IN) {
            return FluidStack.EMPTY;
        }
        return tankFor(role).drain(maxDrain, action);
    }

    /**
     * Returns the live tank itself, so changes through it apply directly.
     */
    public FluidTank getHotTank() {
        return hotTank;
    }

    public FluidTank getFeedTank() {
        return feedTank;
    }

    public FluidTank getSteamTank() {
        return steamTank;
    }

    public long getTotalSteam() {
        return totalSteam;
    }

    public long getTotalCooled() {
        return totalCooled;
    }

    /** How much cooler the primary leaves than it came, in °C. */
    public float getPrimaryDrop() {
        return primaryDrop;
    }

    /** Formed, but without feedwater to wet its tubes. */
    public boolean isDry() {
        // True when formed and the feed tank is empty.
        return structure.isPresent() && feedTank.getFluidAmount() <= 0;
    }

    // ---------------------------------------------------------------- structure

    public void attemptFormation(@Nullable Player player) {
        // Runs the check at once, without waiting for chunks, and reports the outcome to the
        // player whatever it is.
        revalidate(true, player);
    }

    @Override
    public void requestStructureRevalidation(@Nullable Player player) {
        // Only marks a check as pending; tick runs it once the chunks are loaded.
        messenger.setOwner(player);
        pendingRevalidation = true;
    }

    private void revalidate(boolean playerInitiated, @Nullable Player player) {
        messenger.setOwner(player);
        pendingRevalidation = false;
        if (level == null) return;
        boolean wasFormed = structure.isPresent();
        MultiblockValidationResult<SteamGeneratorStructure> result = SteamGeneratorStructureValidator.validate(level, worldPosition);
        lastValidation = result;
        // Formed only when the result says so and also carries a structure.
        if (result.formed() && result.structure().isPresent()) {
            SteamGeneratorStructure next = result.structure().get();
            setStructure(Optional.of(next));
            // The advancement and the formed message go out when a player asked or when the
            // generator was not formed before, so a background recheck of a formed generator stays
            // quiet.
            if (playerInitiated || !wasFormed) {
                NuclearAdvancements.awardMachine(level, worldPosition, messenger.owner(level), NuclearEvent.STEAM_GENERATOR_FORMED);
                // The clicking player gets the message when one asked; otherwise null is passed
                // and the messenger decides who hears it.
                messenger.status(level, playerInitiated ? player : null, Component.translatable(KEY + "message.formed",
                        next.dimensionsText()).append(" ").append(Component.translatable(KEY + "message.tubes", next.tubes))
                        .withStyle(ChatFormatting.AQUA));
            }
        } else {
            setStructure(Optional.empty());
            // Failure is reported when a player asked or when a formed generator broke; a
            // background recheck of one that was never formed says nothing. The earlier state
            // picks the broken or the incomplete wording.
            if (playerInitiated || wasFormed) {
                messenger.status(level, playerInitiated ? player : null, Component.translatable(
                        KEY + (wasFormed ? "message.broken" : "message.incomplete"),
                        SteamGeneratorStructureValidator.describe(result.primaryMessage())).withStyle(ChatFormatting.RED));
            }
        }
        // Makes the next tick send an update whatever the throttle would otherwise hold back.
        syncNow();
    }

    private void setStructure(Optional<SteamGeneratorStructure> next) {
        Optional<SteamGeneratorStructure> previous = structure;
        // Compares the bounds before and after, with empty counting as its own value, so the
        // registry is reindexed only when the watched box changed.
        boolean boundsChanged = !previous.map(SteamGeneratorStructure::bounds).equals(next.map(SteamGeneratorStructure::bounds));
        // Old ports are unlinked before the new structure is stored; a port in both structures is
        // linked again just below.
        previous.ifPresent(s -> forEachPort(s, port -> port.unlink(worldPosition)));
        structure = next;
        // Taken now, so shouldReactToBlockChange judges later changes against the blocks as they
        // stood at formation.
        snapshot = next.map(s -> StructureSnapshot.capture(level, s.allPositions())).orElse(null);
        next.ifPresent(s -> {
            // Example: 3 tubes give 24000 mB per tank. A tank already holding more keeps a
            // capacity equal to its contents, so shrinking the structure never removes fluid.
            int capacity = Math.max(MIN_TANK, s.tubes * TANK_PER_TUBE);
            for (FluidTank tank : new FluidTank[] {hotTank, coldTank, feedTank, steamTank}) {
                tank.setCapacity(Math.max(capacity, tank.getFluidAmount()));
            }
            forEachPort(s, port -> port.link(worldPosition));
        });
        // Reindexing happens only on the server and only when the bounds changed.
        if (boundsChanged && level != null && !level.isClientSide) MultiblockRegistry.reindex(this);
        setChanged();
    }

    private void forEachPort(SteamGeneratorStructure s, java.util.function.Consumer<SteamGeneratorPortBlockEntity> action) {
        if (level == null) return;
        // Positions whose block entity is missing or is not a port are skipped.
        for (BlockPos pos : s.portPositions()) {
            if (level.getBlockEntity(pos) instanceof SteamGeneratorPortBlockEntity port) action.accept(port);
        }
    }

    public Optional<SteamGeneratorStructure> getStructure() {
        return structure;
    }

    /** What the last structure check found, as text. */
    public Component getValidationText() {
        return SteamGeneratorStructureValidator.describe(lastValidation.primaryMessage());
    }

    public boolean isFormed() {
        // On a client, handleUpdateTag fills clientFormed but not structure, so the synced flag is
        // used there.
        return level != null && level.isClientSide ? clientFormed : structure.isPresent();
    }

    @Override
    public BoundingBox interestBounds() {
        // Formed: exactly the structure's box.
        if (structure.isPresent()) return structure.get().bounds();
        // Unformed: a 5 by 5 column centred on the controller, reaching MAX_HEIGHT above and below
        // it. Example: a controller at x 100 watches x 98 to 102.
        int reach = SteamGeneratorStructure.MAX_HEIGHT;
        return new BoundingBox(worldPosition.getX() - 2, worldPosition.getY() - reach, worldPosition.getZ() - 2,
                worldPosition.getX() + 2, worldPosition.getY() + reach, worldPosition.getZ() + 2);
    }

    @Override
    public boolean shouldReactToBlockChange(BlockChange change) {
        // Changes at the controller's own position always matter.
        if (change.pos().equals(worldPosition)) return true;
        // Formed: only changes the snapshot says touch the structure matter, and a null snapshot
        // means none do.
        if (structure.isPresent()) return snapshot != null && snapshot.isAffectedBy(change);
        // Unformed: it reacts to any removal and to any block that counts as a multiblock part.
        return change.removed() || change.isMultiblockPart();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registered only on the server, matching the unregistering in setRemoved.
        if (level != null && !level.isClientSide) {
            MultiblockRegistry.register(this);
            RadiationEmitters.register(this);
        }
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide) {
            // Ports of the current structure are unlinked from this controller's position before
            // it leaves the registries.
            structure.ifPresent(s -> forEachPort(s, port -> port.unlink(worldPosition)));
            MultiblockRegistry.unregister(this);
            RadiationEmitters.unregister(this);
        }
        super.setRemoved();
    }

    // ---------------------------------------------------------------- radiation and monitors

    @Override
    public Vec3 radiationOrigin() {
        return Vec3.atCenterOf(worldPosition);
    }

    /** Only a secondary side carrying leaked primary irradiates. */
    @Override
    public double radiationStrength() {
        // Example: a burst with an empty hot tank leaves contaminated false, so it emits nothing.
        return tubeWear.failed() && contaminated ? RUPTURE_EMISSION : 0.0;
    }

    @Override
    public TargetKind plantKind() {
        return TargetKind.STEAM_GENERATOR;
    }

    @Override
    public boolean plantFormed() {
        return isFormed();
    }

    @Override
    public MonitorReading plantSample() {
        // Slot order: feed fill fraction, steam rate, primary drop, formed flag, heat in MW.
        float[] values = new float[5];
        // This local named level shadows the world field for the rest of the method; it holds the
        // feed tank's fill fraction.
        float level = feedTank.getCapacity() <= 0 ? 0f : (float) feedTank.getFluidAmount() / feedTank.getCapacity();
        values[0] = level;
        values[1] = steamRate;
        values[2] = primaryDrop;
        values[3] = isFormed() ? 1f : 0f;
        values[4] = (float) heatMw();
        // Unformed is checked first, then dry; otherwise the status is linked.
        String status = !isFormed() ? "create_nuclearindustry.control_room.status.unformed"
                : isDry() ? KEY + "status.dry" : KEY + "linked";
        // The last value scales the steam rate so that 256 mB a tick or more reads as full; 128
        // reads as 0.5.
        return new MonitorReading(TargetKind.STEAM_GENERATOR, status, values, level, Math.min(1f, steamRate / 256f));
    }

    // ---------------------------------------------------------------- sync

    public int clientSyncCount() {
        return clientSyncCount;
    }

    private void syncNow() {
        // Setting the timer to the interval lets the very next syncToClients pass its timer check,
        // and the throttle is invalidated so it sends.
        syncTimer = SYNC_CHECK_INTERVAL;
        throttle.invalidate();
        setChanged();
    }

    /** A visible change goes out within one check interval; at rest only the forced updates do. */
    private void syncToClients() {
        if (level == null || level.isClientSide) return;
        // The values are compared only every SYNC_CHECK_INTERVAL ticks.
        if (++syncTimer < SYNC_CHECK_INTERVAL) return;
        syncTimer = 0;
        long now = level.getGameTime();
        // Tank levels go out as coarse steps, not exact amounts, so small changes in contents do
        // not count as visible.
        double[] visible = {structure.isPresent() ? 1 : 0, step(hotTank), step(coldTank), step(feedTank),
                step(steamTank), steamRate, tubeWear.failed() ? 1 : 0};
        // Nothing is sent unless the throttle reports the values as due, either changed or past
        // the forced interval.
        if (!throttle.due(now, visible, PerformanceConfig.forcedSyncTicks)) return;
        throttle.sent(now, visible);
        clientSyncCount++;
        // Makes the server send this entity's update packet, whose tag comes from getUpdateTag.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    private static int step(FluidTank tank) {
        // Fill in twentieths. Example: 4000 of 8000 mB gives step 10 and a full tank gives 20; the
        // max guards against a zero capacity.
        return tank.getFluidAmount() * 20 / Math.max(1, tank.getCapacity());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full save plus the client-only fields. Height and Tubes are left out when unformed,
        // so the client then reads 0.
        CompoundTag tag = saveWithoutMetadata(registries);
        tag.putBoolean("Formed", structure.isPresent());
        structure.ifPresent(s -> {
            tag.putInt("Height", s.height);
            tag.putInt("Tubes", s.tubes);
        });
        tag.putString("Error", lastValidation.primaryMessage());
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        handleUpdateTag(packet.getTag(), registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Loads the tanks and counters as a save would, then the client fields. This also sets
        // pendingRevalidation, which has no effect on a client because tick returns first there.
        loadAdditional(tag, registries);
        clientFormed = tag.getBoolean("Formed");
        clientHeight = tag.getInt("Height");
        clientTubes = tag.getInt("Tubes");
        // The error is wrapped back into an invalid result so getValidationText works the same on
        // both sides.
        lastValidation = MultiblockValidationResult.invalid(List.of(tag.getString("Error")), List.of());
    }

    // ---------------------------------------------------------------- saving

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Hot", writeTank(hotTank, registries));
        tag.put("Cold", writeTank(coldTank, registries));
        tag.put("Feed", writeTank(feedTank, registries));
        tag.put("Steam", writeTank(steamTank, registries));
        tag.putLong("TotalSteam", totalSteam);
        tag.putLong("TotalCooled", totalCooled);
        tag.putFloat("PrimaryDrop", primaryDrop);
        tag.putInt("SteamRate", steamRate);
        tag.putDouble("Heat", heatRate);
        tag.putDouble("Pressure", pressure);
        tag.putDouble("Wet", wetFraction);
        // The model's two carried values are saved here and given back through restore on load.
        tag.putDouble("PrimaryCarry", model.primaryCarry());
        tag.putDouble("SteamCarry", model.steamCarry());
        // The wear is saved under the "Tube" prefix, so a failed tube stays failed across a
        // reload.
        tubeWear.save(tag, "Tube");
        tag.putBoolean("Contaminated", contaminated);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        readTank(hotTank, tag, "Hot", registries);
        readTank(coldTank, tag, "Cold", registries);
        readTank(feedTank, tag, "Feed", registries);
        readTank(steamTank, tag, "Steam", registries);
        totalSteam = tag.getLong("TotalSteam");
        totalCooled = tag.getLong("TotalCooled");
        primaryDrop = tag.getFloat("PrimaryDrop");
        steamRate = tag.getInt("SteamRate");
        heatRate = tag.getDouble("Heat");
        pressure = tag.getDouble("Pressure");
        wetFraction = tag.getDouble("Wet");
        model.restore(tag.getDouble("PrimaryCarry"), tag.getDouble("SteamCarry"));
        tubeWear.load(tag, "Tube");
        contaminated = tag.getBoolean("Contaminated");
        // The structure itself is not saved, so a loaded generator always revalidates once its
        // chunks are in.
        pendingRevalidation = true;
    }

    private static CompoundTag writeTank(FluidTank tank, HolderLookup.Provider registries) {
        CompoundTag tankTag = tank.writeToNBT(registries, new CompoundTag());
        // The capacity is saved with the contents, so a tank enlarged by the structure can be
        // resized before its fluid is read back.
        tankTag.putInt("Capacity", tank.getCapacity());
        return tankTag;
    }

    private static void readTank(FluidTank tank, CompoundTag tag, String key, HolderLookup.Provider registries) {
        // A missing key leaves the tank as it is.
        if (!tag.contains(key)) return;
        CompoundTag tankTag = tag.getCompound(key);
        // The capacity only grows here, and it is set before the fluid is read, so the restored
        // contents fit within the saved size.
        tank.setCapacity(Math.max(tank.getCapacity(), tankTag.getInt("Capacity")));
        tank.readFromNBT(registries, tankTag);
    }

    // ---------------------------------------------------------------- goggles

    /** The radiography camera shows the tubes' wear, and a burst tube. */
    @Override
    public List<Component> radiograph() {
        // The wear line always appears, and the rupture line is added in red only while the tubes
        // are failed.
        return tubeWear.failed() ? List.of(tubeWear.line(), Component.translatable(KEY + "goggles.rupture").withStyle(ChatFormatting.RED))
                : List.of(tubeWear.line());
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("block.create_nuclearindustry.steam_generator_controller").withStyle(ChatFormatting.GOLD));
        Optional<SteamGeneratorStructure> s = structure;
        // Unformed: only the title and the last validation error are shown.
        if (!isFormed()) {
            tooltip.add(getValidationText().copy().withStyle(ChatFormatting.RED));
            return true;
        }
        // The size comes from the structure on the server and from the synced client fields
        // otherwise.
        tooltip.add(Component.translatable(KEY + "goggles.size", s.map(x -> x.height).orElse(clientHeight),
                s.map(x -> x.tubes).orElse(clientTubes)).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(KEY + "goggles.steam", steamRate, Math.round(pressure)).withStyle(ChatFormatting.WHITE));
        tooltip.add(Component.translatable(KEY + "goggles.heat", Math.round(heatMw()), Math.round(primaryDrop)).withStyle(ChatFormatting.YELLOW));
        tooltip.add(Component.translatable(KEY + "goggles.primary", hotTank.getFluidAmount(), coldTank.getFluidAmount())
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable(KEY + "goggles.feed", feedTank.getFluidAmount(), feedTank.getCapacity(),
                steamTank.getFluidAmount()).withStyle(ChatFormatting.AQUA));
        // The drying warning shows only while some feed remains; an empty feed tank shows as dry
        // in plantSample's status instead.
        if (wetFraction < 1.0 && feedTank.getFluidAmount() > 0) {
            // Floored to a whole percent, so a wetFraction of 0.874 shows 87.
            tooltip.add(Component.translatable(KEY + "goggles.drying", (long) Math.floor(wetFraction * 100)).withStyle(ChatFormatting.RED));
        }
        // The wear line appears once the tubes carry any wear or have failed.
        if (tubeWear.failed() || tubeWear.health() < 1.0) tooltip.add(tubeWear.line());
        if (tubeWear.failed()) tooltip.add(Component.translatable(KEY + "goggles.rupture").withStyle(ChatFormatting.RED));
        return true;
    }
}
