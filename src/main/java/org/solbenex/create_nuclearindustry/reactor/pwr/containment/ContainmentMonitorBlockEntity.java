package org.solbenex.create_nuclearindustry.reactor.pwr.containment;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.PlantReadable;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.multiblock.BlockChange;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.SealedVolume;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.PlantAlarm;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.ReleasePath;

/**
 * Containment monitor: surveys the sealed volume around it and, while sealed,
 * runs the containment gas model. Steam and hydrogen build up pressure, open
 * filtered vents release activity, recombiners remove hydrogen, flammable
 * hydrogen can deflagrate, and overpressure beyond the weakest wall ruptures
 * the containment with an unfiltered release.
 */
public class ContainmentMonitorBlockEntity extends SmartBlockEntity implements MultiblockController, PlantReadable,
        IHaveGoggleInformation {
    /** Ticks between routine checks of a sealed dome. */
    public static final int RESURVEY_INTERVAL = 600;
    /** Quiet routine checks of a sealed dome before a resurvey is forced anyway. */
    public static final int SEALED_QUIET_ROUTINES = 8;
    /** Cap on the doubling resurvey interval while unsealed (two minutes). */
    public static final int MAX_UNSEALED_INTERVAL = 2400;
    /** Delay before a resurvey of a sealed dome after a change. */
    private static final int SETTLE_TICKS = 10;
    /** Delay before a resurvey after a change while unsealed. */
    private static final int UNSEALED_SETTLE_TICKS = 40;
    /** Reach of the watched neighbourhood while unsealed. */
    private static final int UNSEALED_REACH = 16;
    /** Twice a second is enough for a gauge. */
    private static final int SYNC_INTERVAL = 10;
    /** Vented activity is released in batches every five seconds. */
    private static final int VENT_RELEASE_INTERVAL = 100;

    /** Wall cooling coefficient handed to the model. */
    private static final double COOLING = 0.008;
    /** Deposition coefficient handed to the model. */
    private static final double DEPOSITION = 0.0002;

    /** Cap on the damage a deflagration deals to entities inside. */
    private static final double MAX_BURN_DAMAGE = 30.0;

    private final ContainmentModel model = new ContainmentModel();
    @Nullable
    private ContainmentShape shape;
    /** Survey in progress, if any. */
    @Nullable
    private ContainmentSurvey survey;
    /** The pending survey follows a block change; a seal it finds clears a rupture. */
    private boolean surveyAfterChange;
    private boolean resurveyRequested = true;
    private int settleTimer;
    private int resurveyTimer;

    /** Sealed state loaded from NBT, until the first survey confirms or drops it. */
    private boolean restoredSealed;
    /** Bounds of the last confirmed seal; kept across reloads. */
    @Nullable
    private BoundingBox savedBounds;

    /** The seal gave way: unfiltered leakage, no further buildup. */
    private boolean ruptured;
    /** Activity vented through the open vents, released every VENT_RELEASE_INTERVAL ticks. */
    private double pendingVentActivity;
    private int ruptures;
    private int ventTimer;

    private int syncTimer;
    /** A block change happened since the last survey started. */
    private boolean changedSinceSurvey;
    /** Resurvey interval while unsealed: doubled each routine up to MAX_UNSEALED_INTERVAL, reset on sealing. */
    private int unsealedInterval = RESURVEY_INTERVAL;
    /** Routine checks of a sealed dome since the last survey. */
    private int quietRoutines;
    /** Ticks since the last sync packet. */
    private int ticksSinceSync;
    /** Values last sent to clients. */
    @Nullable
    private int[] lastSent;

    private int openVents;

    // Counters exposed through getters.
    private int surveysStarted;
    private int syncsSent;

    private long lastBurn = -1_000_000;

    /** Client-side copies of the synced values. */
    private boolean sealedClient;
    private boolean surveyingClient;
    private float pressureClient = 1.01325f;
    private float hydrogenClient;
    private float steamClient;
    private float temperatureClient;
    private float activityClient;
    private float ratingClient;
    private int volumeClient;
    private int recombinersClient;
    private int ventsClient;
    private int openVentsClient;
    private boolean burnClient;

    private static final String STATUS = "create_nuclearindustry.containment.status.";

    public ContainmentMonitorBlockEntity(BlockPos pos, BlockState state) {
        super(PwrRegistry.CONTAINMENT_MONITOR_ENTITY.get(), pos, state);
        model.reset(1.0, 0.0);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    @Override
    public void initialize() {
        super.initialize();
        if (level != null && !level.isClientSide) {
            MultiblockRegistry
                    .register(this);
            ContainmentRegistry.register(this);
        }
    }

    @Override
    public void invalidate() {
        if (level != null && !level.isClientSide) {
            MultiblockRegistry
                    .unregister(this);
            ContainmentRegistry.unregister(this);
        }
        super.invalidate();
    }

    /** A broken monitor holds the room no more: what it held leaves unfiltered, as when the seal goes. */
    @Override
    public void destroy() {
        super.destroy();
        if ((shape != null || restoredSealed) && !ShipAssembly.isMoving() && level instanceof ServerLevel serverLevel)
            ReleasePath.UNFILTERED.release(serverLevel, worldPosition, model.depressurize());
    }

    /** Whether this is still the block entity at its position. */
    boolean isLive() {
        return !isRemoved() && level != null && level.getBlockEntity(worldPosition) == this;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null)
            return;

        if (level.isClientSide) {
            ContainmentClientHooks.monitorClientTick.accept(this);
            return;
        }

        // Routine check: fixed cadence while sealed, a growing one while open.
        if (++resurveyTimer >= (shape == null ? unsealedInterval
                : RESURVEY_INTERVAL)) {
            resurveyTimer = 0;
            routineResurvey();
        }
        if (settleTimer > 0)
            settleTimer--;
        // A survey starts only when none is running, the settle delay has passed and the chunks
        // around the dome are loaded, so a survey never scans into unloaded terrain right after a
        // load.
        if (survey == null && resurveyRequested && settleTimer == 0 && boundsLoaded()) {
            resurveyRequested = false;
            changedSinceSurvey = false;
            quietRoutines = 0;
            surveysStarted++;
            // Clearing the change flag when the survey starts, not when it ends, means edits made
            // during the survey still count for the next routine check.
            survey = new ContainmentSurvey(level, worldPosition, PwrConfig.containmentMaxVolume);
        }
        if (survey != null) {
            SealedVolume.State state = survey.step(PwrConfig.containmentCellsPerTick);
            if (state != SealedVolume.State.FILLING) finishSurvey(survey, state);
        }
        if (sealed())
            breathe();
        else
            openVents = 0;

        ticksSinceSync++;
        if (++syncTimer >= SYNC_INTERVAL) {
            syncTimer = 0;
            // A packet goes out only when the scaled values differ from the last ones sent, or
            // when forcedSyncTicks have passed since any send; the check itself runs every
            // SYNC_INTERVAL ticks, so a forced send can lag by up to nine ticks.
            if (ticksSinceSync >= PerformanceConfig.forcedSyncTicks
                    || !java.util.Arrays.equals(lastSent, shownToClients()))
                sendData();
        }
    }

    /** A sealed drywell resurveys when changed or after eight quiet 30-second routines.
     *  Unsealed, the interval escalates 600 -> 1200 -> 2400. */
    private void routineResurvey() {
        if (shape != null) {
            if (changedSinceSurvey || ++quietRoutines >= SEALED_QUIET_ROUTINES) resurveyRequested = true;
        } else {
            unsealedInterval = Math.min(MAX_UNSEALED_INTERVAL, unsealedInterval * 2);
            resurveyRequested = true;
        }
    }

    private int[] shownToClients() {
        boolean formed = shape != null;
        // Values are scaled to ints so tiny float drift does not count as a change: pressure to
        // 1/200 bar, hydrogen to 0.01 %, steam to 1 %, activity to 0.01. For example 1.013 bar and
        // 1.015 bar both become 203, so no packet is sent.
        return new int[]{
                sealed() ? 1 : 0, survey != null ? 1 : 0, (int) Math.round(model.pressure() * 200),
                (int) Math.round(model.hydrogenFraction() * 10000), (int) Math.round(model.steamFraction() * 100),
                (int) Math.round(model.temperature()), (int) Math.round(model.activity() * 100),
                formed && Double.isFinite(shape.weakestRating()) ? (int) Math.round(shape.weakestRating() * 100) : 0,
                formed ? shape.volume() : 0, formed ? shape.recombiners().size() : 0, formed ? shape.vents().size() : 0,
                openVents, level != null && level.getGameTime() - lastBurn < 100 ? 1 : 0, ruptured ? 1 : 0};
    }

    @Override
    public void sendData() {
        if (level != null && !level.isClientSide) {
            lastSent = shownToClients();
            ticksSinceSync = 0;
            syncsSent++;
            // What is sent is what a comparator reads, so comparators beside it read again.
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
        // Records what clients were last sent and resets the forced-sync clock only on the server,
        // so the change check in tick compares against the packet that actually went out; counting
        // here also covers sends from finishSurvey, deflagrate and rupture.
        super.sendData();
    }

    /** Whether the chunks around the current or saved bounds are loaded. */
    private boolean boundsLoaded() {
        BoundingBox box = shape != null ? shape.bounds() : savedBounds;
        return box == null || level.hasChunksAt(box.minX() - 1, box.minZ() - 1, box.maxX() + 1, box.maxZ() + 1);
    }

    private void finishSurvey(ContainmentSurvey done, SealedVolume.State state) {
        survey = null;
        // restoredSealed counts as sealed so the first survey after a load resizes the restored
        // gas instead of resetting it to fresh air.
        boolean wasSealed = shape != null || restoredSealed;
        if (state == SealedVolume.State.SEALED) {
            ContainmentShape next = ContainmentShape.analyze(level, done.fill());
            if (wasSealed) {
                // An already sealed dome keeps its gas and only adapts to the new volume and wall
                // area; a newly sealed one starts from atmosphere.
                model.resize(next.volume(), next.wallArea());
            } else {
                model.reset(next.volume(), next.wallArea());
            }
            // A seal found after a block change clears a rupture.
            if (surveyAfterChange) ruptured = false;
            unsealedInterval = RESURVEY_INTERVAL;
            setShape(next);
        } else {
            // A survey that failed only because it hit unloaded chunks does not break the seal. It
            // retries after 100 ticks, and restoredSealed and surveyAfterChange stay untouched
            // because of the early return.
            if (done.reachedUnloaded() && wasSealed) {
                resurveyRequested = true;
                settleTimer = 100;
                return;
            }
            // The seal is gone. A drywell that stops being one empties.
            if (wasSealed && level instanceof ServerLevel serverLevel)
                ReleasePath.UNFILTERED.release(serverLevel, worldPosition, model.depressurize());
            model.reset(1.0, 0.0);
            ruptured = false;
            setShape(null);
        }
        // Both flags are cleared only after a conclusive result, either sealed or open.
        restoredSealed = false;
        surveyAfterChange = false;
        sendData();
        setChanged();
    }

    /** Reindexes only when the bounds changed. */
    private void setShape(@Nullable ContainmentShape next) {
        // A null shape on either side always counts as changed, so sealing and unsealing both
        // reindex the watched area in MultiblockRegistry.
        boolean boundsChanged = shape == null || next == null || !shape.bounds().equals(next.bounds());
        shape = next;
        savedBounds = next == null ? null : next.bounds();
        if (boundsChanged)
            MultiblockRegistry.reindex(this);
    }

    /** The slow side of the mass transport: steam condenses, recombiners burn
     *  hydrogen, safety venting vents. The gas is saved, so it marks the monitor changed. */
    private void breathe() {
        setChanged();
        // Open vents are recounted every tick from block states, so a vent that was removed or
        // closed stops counting at once. Only FILTERED_VENT blocks with OPEN set are counted.
        openVents = 0;
        for (BlockPos vent : shape.vents()) {
            BlockState state = level.getBlockState(vent);
            if (state.is(PwrRegistry.FILTERED_VENT.get()) &&
                    state.getValue(FilteredVentBlock.OPEN))
                openVents++;
        }

        ContainmentModel.Tick tick = model.tick(shape.recombiners().size(), openVents, params());
        pendingVentActivity += tick.ventedActivity();
        // Vented activity builds up and is released every VENT_RELEASE_INTERVAL ticks, placed
        // above the first vent. It is cleared even when nothing could be released, so it never
        // carries over.
        if (++ventTimer >= VENT_RELEASE_INTERVAL) {
            ventTimer = 0;
            if (pendingVentActivity > 0 && level instanceof ServerLevel serverLevel &&
                    !shape.vents().isEmpty())
                ReleasePath.FILTERED.release(serverLevel, shape.vents().get(0).above(), pendingVentActivity);
            pendingVentActivity = 0;
        }

        // The ignition roll runs once a second, on game time divisible by 20, and only while the
        // model reports a flammable mix.
        if (PwrConfig.hydrogen && level.getGameTime() %20 == 0 && model.flammable() &&
                level.random.nextDouble() < ContainmentModel.ignitionChance(
                        model.hydrogenFraction(), PwrConfig.hydrogenIgnitionChance))
            deflagrate();
        // The seal gives at the configured overpressure.
        if (PwrConfig.containmentRupture && model.pressure() > shape.weakestRating())
            rupture();
        // The advancement is awarded while pressure is above the midpoint between atmospheric and
        // the rating. For example, with a 5 bar rating it triggers above 3.007 bar. The sealed()
        // check skips it after a rupture on this same tick.
        if (level.getGameTime() %20 == 0 && sealed() && model.pressure() > (ContainmentModel.ATMOSPHERE + shape.weakestRating()) / 2)
            NuclearAdvancements.awardNearby(level, worldPosition, 64.0, NuclearEvent.CONTAINMENT_HELD);
    }

    private static ContainmentModel.Params params() {
        return new ContainmentModel.Params(PwrConfig.condensation, COOLING,
                PwrConfig.recombinerRate, PwrConfig.ventFlow, DEPOSITION);
    }

    // ---- Events -----------------------------------------------------------------------

    /** Hydrogen deflagration inside the dome: a brief fireball that hurts and
     *  ignites entities inside. */
    public void deflagrate() {
        if (shape == null)
            return;
        // model.burn() returns the rise. When it is zero or less nothing burned, and no effects or
        // damage follow.
        double rise = model.burn();
        if (rise <= 0)
            return;
        lastBurn = level.getGameTime();
        PlantAlarm.raise(level, worldPosition);

        BoundingBox box = shape.bounds();
        if (level instanceof ServerLevel server) {
            for (int i = 0; i < 12; i++) {
                double x = net.minecraft.util.Mth.nextDouble(level.random, box.minX(), box.maxX() + 1);
                double y = net.minecraft.util.Mth.nextDouble(level.random, box.minY(), box.maxY() + 1);
                double z = net.minecraft.util.Mth.nextDouble(level.random, box.minZ(), box.maxZ() + 1);
                server.sendParticles(ParticleTypes.FLAME, x, y, z, 8, 0.6, 0.6, 0.6, 0.05);
                server.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 1, 0, 0, 0, 0);
            }
            server.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4f, 0.6f);
        }

        // Damage is 4 plus 6 per unit of rise, capped at MAX_BURN_DAMAGE. A rise of 2 gives 16,
        // and a rise of 5 or more gives 30.
        float damage = (float) Math.min(MAX_BURN_DAMAGE, 4.0 + 6.0 * rise);
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(
                box.minX(), box.minY(), box.minZ(), box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area)) {
            // The AABB only pre-filters. Entities must be inside the dome interior in the
            // monitor's local frame, via ShipSpace, so those standing in wall or corner cells of
            // the box are spared.
            if (shape.contains(BlockPos.containing(
                    ShipSpace.localView(level, worldPosition, entity.position())))) {
                entity.hurt(level.damageSources().explosion(null, null), damage);
                entity.igniteForSeconds(3f);
            }
        }
        sendData();
    }

    private void rupture() {
        List<BlockPos> wall = shape.weakestWall();
        BlockPos at = wall.isEmpty() ? worldPosition : wall.get(0);
        // Explosion power grows with how far the pressure ran over the rating.
        double overpressure = model.pressure() - shape.weakestRating();
        double released = model.depressurize();
        ruptures++;
        PlantAlarm.raise(level, at);

        if (level instanceof ServerLevel server) {
            // The activity left through the crack: one ground release at the seam.
            ReleasePath.UNFILTERED.release(server, at, released);
            server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.getX() + 0.5, at.getY() + 0.5,
                    at.getZ() + 0.5, 1, 0, 0, 0, 0);
            server.sendParticles(ParticleTypes.CLOUD, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
                    40, 1.5, 1.5, 1.5, 0.2);
            server.playSound(null, at, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 6f, 0.5f);
        }
        // Blow out the weakest wall; without block destruction the blast still strikes, as the
        // plant's other blasts do.
        level.explode(null, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
                (float) Math.min(6.0, 2.0 + overpressure),
                PwrConfig.blockDestruction ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE);
        if (PwrConfig.blockDestruction) {
            for (BlockPos layer : wall) {
                BlockState state = level.getBlockState(layer);
                // Blocks with a negative destroy speed, which cannot be broken, are left in place.
                if (!state.isAir() && state.getDestroySpeed(level, layer) >= 0f)
                    level.destroyBlock(layer, false);
            }
        } else {
            // Without block destruction the wall stays standing, so the flag records the breach
            // instead; sealed() then stops all buildup until a resurvey after a change or an
            // inspect clears it.
            ruptured = true;
        }
        sendData();
        setChanged();
    }

    // ---- Queries ----------------------------------------------------------------------

    public boolean sealed() {
        return shape != null && !ruptured;
    }

    /** Steam arrives as gas, in moles at the given temperature. */
    public void addSteam(double moles, double temperatureK) {
        if (sealed())
            model.addSteam(moles, temperatureK);
    }

    public void addHydrogen(double moles, double temperatureK) {
        if (sealed())
            model.addHydrogen(moles, temperatureK);
    }

    public void addActivity(double curies) {
        if (sealed())
            model.addActivity(curies);
    }

    /** Only a sealed dome encloses anything. */
    boolean encloses(BoundingBox box) {
        return sealed() && shape.encloses(box);
    }

    /** Interior and wall blocks of a sealed dome. */
    boolean covers(BlockPos pos) {
        return sealed() && (shape.contains(pos) || shape.isWall(pos));
    }

    /** Forget a rupture and resurvey without a settle delay. */
    public void inspect(@Nullable Player player) {
        ruptured = false;
        requestStructureRevalidation(player);
        // This comes after requestStructureRevalidation, which sets a settle delay, so the survey
        // can start on the next tick.
        settleTimer = 0;
    }

    /** Sealed: inflated by one so a wall block is inside the zone. Unsealed: the
     *  generic neighbourhood. */
    @Override
    public net.minecraft.world.level.levelgen.structure.BoundingBox interestBounds() {
        if (shape != null)
            return shape.bounds().inflatedBy(1);
        // This inflate of 16 matches UNSEALED_REACH.
        return new net.minecraft.world.level.levelgen.structure.BoundingBox(worldPosition).inflatedBy(16);
    }

    /** Sealed: a wall opened, or a wall placed inside. Unsealed: any new wall block. */
    @Override
    public boolean shouldReactToBlockChange(BlockChange change) {
        // Any change inside the watched area marks the dome as changed, even one that does not
        // trigger an immediate resurvey. The sealed routine check picks it up.
        changedSinceSurvey = true;
        BlockPos pos = change.pos();
        boolean wall = !change.removed() && level != null &&
                ContainmentSurvey.isWall(change.state(), level, pos);
        if (shape == null)
            return wall;
        if (shape.isWall(pos))
            return !wall || change.removed();
        // Inside the dome, only a new wall block matters, since it can split the volume. Other
        // interior changes wait for the routine check.
        return shape.contains(pos) && wall;
    }

    @Override
    public void requestStructureRevalidation(@Nullable Player player) {
        // A survey under way may already have passed the changed block, so it starts again.
        survey = null;
        changedSinceSurvey = true;
        resurveyRequested = true;
        surveyAfterChange = true;
        settleTimer = shape == null ? UNSEALED_SETTLE_TICKS : SETTLE_TICKS;
    }

    public ContainmentModel getModel() { return model; }

    @Nullable
    public ContainmentShape getShape() { return shape; }

    /** Bounds of the sealed dome; on the client from the synced state. */
    @Nullable
    public BoundingBox clientBounds() {
        if (level != null && level.isClientSide)
            return sealedClient ? savedBounds : null;
        return sealed() ? shape.bounds() : null;
    }
    public boolean isRuptured() { return ruptured; }
    public int getRuptures() { return ruptures; }
    public boolean isSurveying() { return survey != null; }
    public int getSurveysStarted() { return surveysStarted; }
    public int getSyncsSent() { return syncsSent; }
    public int getUnsealedInterval() { return unsealedInterval; }

    /** Makes the routine check run on the next tick. */
    public void expireRoutineTimer() { resurveyTimer = Integer.MAX_VALUE - 1; }
    public int getOpenVents() { return openVents; }

    /** Absolute pressure [bar]; atmospheric when not sealed. */
    public float getPressure() {
        return level != null && level.isClientSide ? pressureClient
                : (float) (sealed() ? model.pressure() : ContainmentModel.ATMOSPHERE);
    }

    public float getHydrogen() {
        return level != null && level.isClientSide ? hydrogenClient
                : (float) (sealed() ? model.hydrogenFraction() : 0.0);
    }

    /** Overpressure as a share of the weakest wall's rating, scaled to 0-15. */
    public int comparatorSignal() {
        if (!sealed() || !Double.isFinite(shape.weakestRating())) return 0;
        // Load is overpressure over the rating's margin above atmospheric, floored at 0.01 to
        // avoid division by zero. For example, 3 bar against a 5 bar rating gives 0.50, and ceil
        // of 7.5 gives a signal of 8.
        double load = (model.pressure() - ContainmentModel.ATMOSPHERE) / Math.max(0.01, shape.weakestRating() - ContainmentModel.ATMOSPHERE);
        return net.minecraft.util.Mth.clamp((int) Math.ceil(load * 15), 0, 15);
    }

    // ---- Plant data monitor -----------------------------------------------------------

    @Override
    public TargetKind plantKind() {
        return TargetKind.CONTAINMENT;
    }

    @Override
    public boolean plantFormed() {
        return sealed();
    }

    @Override
    public MonitorReading plantSample() {
        float[] values = new float[6];
        boolean sealed = sealed();
        values[0] = getPressure();
        values[1] = getHydrogen();
        values[2] = sealed ? 1f : 0f;
        values[3] = openVents > 0 ? 1f : 0f;
        values[4] = sealed ? (float) model.activity() : 0f;
        values[5] = shape == null ? 0f : shape.volume();
        String status = ruptured ? STATUS + "ruptured"
                : !sealed ? "create_nuclearindustry.control_room.status.unformed"
                : model.hydrogenFraction() >= ContainmentModel.LOWER_FLAMMABILITY ? STATUS + "hydrogen"
                : openVents > 0 ? STATUS + "venting"
                : STATUS + "sealed";
        // Series: pressure against the weakest wall rating, hydrogen against 8 %.
        float rating = sealed && Double.isFinite(shape.weakestRating())
                ? (float) shape.weakestRating() : 10f;
        float pressure = net.minecraft.util.Mth.clamp((values[0] - 1f) / Math.max(0.01f, rating - 1f), 0f, 1f);
        float hydrogen = net.minecraft.util.Mth.clamp(values[1] / 0.08f, 0f, 1f);
        return new org.solbenex.create_nuclearindustry.controlroom.MonitorReading(
                TargetKind.CONTAINMENT, status, values, pressure, hydrogen);
    }
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        String prefix = "create_nuclearindustry.containment.goggles.";
        tooltip.add(Component.literal("    ").append(Component.translatable("block.create_nuclearindustry.containment_monitor"))
                .withStyle(net.minecraft.ChatFormatting.GOLD));
        if (!sealedClient) {
            tooltip.add(line(Component.translatable(surveyingClient ? prefix + "surveying" : prefix + "open"),
                    surveyingClient ? net.minecraft.ChatFormatting.YELLOW : net.minecraft.ChatFormatting.RED));
            return true;
        }
        tooltip.add(line(Component.translatable(prefix + "volume", volumeClient, format(ratingClient)), net.minecraft.ChatFormatting.GRAY));
        // The same load measure as comparatorSignal, using the synced client values: red at 80 %,
        // gold at 40 %.
        double load = (pressureClient - ContainmentModel.ATMOSPHERE) / Math.max(0.01, ratingClient - ContainmentModel.ATMOSPHERE);
        tooltip.add(line(Component.translatable(prefix + "pressure", format(pressureClient),
                Math.round(temperatureClient - 273.15f)), load >= .8 ? net.minecraft.ChatFormatting.RED :
                load >= .4 ? net.minecraft.ChatFormatting.GOLD : net.minecraft.ChatFormatting.GRAY));
        tooltip.add(line(Component.translatable(prefix + "gas", format(hydrogenClient * 100f), Math.round(steamClient * 100f)),
                hydrogenClient >= .08 ? net.minecraft.ChatFormatting.RED :
                hydrogenClient >= .04 ? net.minecraft.ChatFormatting.GOLD : net.minecraft.ChatFormatting.GRAY));
        tooltip.add(line(Component.translatable(prefix + "devices", recombinersClient, ventsClient, openVentsClient),
                net.minecraft.ChatFormatting.GRAY));
        if (activityClient > .01f) tooltip.add(line(Component.translatable(prefix + "activity", format(activityClient)),
                net.minecraft.ChatFormatting.YELLOW));
        if (burnClient) tooltip.add(line(Component.translatable(prefix + "burn"), net.minecraft.ChatFormatting.RED));
        return true;
    }

    private static String format(double value) {
        return String.format(java.util.Locale.ROOT, value < 10 ? "%.2f" : "%.0f", value);
    }

    private static Component line(Component text, net.minecraft.ChatFormatting style) {
        return Component.literal("     ").append(text).withStyle(style);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Accident state survives chunk unloads and restarts.
        CompoundTag gas = new CompoundTag();
        gas.putDouble("Volume", model.volume());
        gas.putDouble("Walls", model.wallArea());
        gas.putDouble("Inert", model.inert());
        gas.putDouble("Oxygen", model.oxygen());
        gas.putDouble("Steam", model.steam());
        gas.putDouble("Hydrogen", model.hydrogen());
        gas.putDouble("Temperature", model.temperature());
        gas.putDouble("Activity", model.activity());
        tag.put("Gas", gas);
        // A restored but not yet confirmed seal is saved again, so a reload during that first
        // survey does not lose it.
        tag.putBoolean("Sealed", shape != null || restoredSealed);
        tag.putBoolean("Ruptured", ruptured);
        tag.putDouble("VentActivity", pendingVentActivity);
        BoundingBox bounds = shape != null ? shape.bounds() : savedBounds;
        if (bounds != null)
            tag.putIntArray("Bounds", new int[]{
                    bounds.minX(), bounds.minY(), bounds.minZ(),
                    bounds.maxX(), bounds.maxY(), bounds.maxZ()});
        if (clientPacket) {
            tag.putBoolean("ClientSealed", sealed());
            tag.putBoolean("Surveying", survey != null);
            tag.putFloat("Pressure", (float) model.pressure());
            tag.putFloat("H2", (float) model.hydrogenFraction());
            tag.putFloat("SteamFraction", (float) model.steamFraction());
            tag.putFloat("Rating", shape != null && Double.isFinite(shape.weakestRating())
                    ? (float) shape.weakestRating() : 0f);
            tag.putInt("Cells", shape == null ? 0 : shape.volume());
            tag.putInt("Recombiners", shape == null ? 0 : shape.recombiners().size());
            tag.putInt("Vents", shape == null ? 0 : shape.vents().size());
            tag.putInt("OpenVents", openVents);
            tag.putBoolean("Burn", level != null && level.getGameTime() - lastBurn < 100);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        CompoundTag gas = tag.getCompound("Gas");
        model.restore(gas.getDouble("Volume"), gas.getDouble("Walls"), gas.getDouble("Inert"),
                gas.getDouble("Oxygen"), gas.getDouble("Steam"), gas.getDouble("Hydrogen"),
                gas.getDouble("Temperature"), gas.getDouble("Activity"));
        ruptured = tag.getBoolean("Ruptured");
        // A negative saved vent activity is clamped to zero.
        pendingVentActivity = Math.max(0.0, tag.getDouble("VentActivity"));
        int[] bounds = tag.getIntArray("Bounds");
        // A Bounds array of any length other than six is treated as absent.
        savedBounds = bounds.length == 6
                ? new BoundingBox(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]) : null;
        if (clientPacket) {
            sealedClient = tag.getBoolean("ClientSealed");
            surveyingClient = tag.getBoolean("Surveying");
            pressureClient = tag.getFloat("Pressure");
            hydrogenClient = tag.getFloat("H2");
            steamClient = tag.getFloat("SteamFraction");
            // Temperature and activity come from the restored model and not from their own tag
            // fields.
            temperatureClient = (float) model.temperature();
            activityClient = (float) model.activity();
            ratingClient = tag.getFloat("Rating");
            volumeClient = tag.getInt("Cells");
            recombinersClient = tag.getInt("Recombiners");
            ventsClient = tag.getInt("Vents");
            openVentsClient = tag.getInt("OpenVents");
            burnClient = tag.getBoolean("Burn");
        } else {
            // The saved seal stands until the survey after loading confirms or drops it.
            restoredSealed = tag.getBoolean("Sealed");
            resurveyRequested = true;
        }
    }
}
