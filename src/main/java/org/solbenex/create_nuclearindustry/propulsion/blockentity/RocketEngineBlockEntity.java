package org.solbenex.create_nuclearindustry.propulsion.blockentity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.controlroom.PlantReadable;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.propulsion.EngineStructure;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionConfig;
import org.solbenex.create_nuclearindustry.propulsion.RocketEngines;
import org.solbenex.create_nuclearindustry.propulsion.block.RocketNozzleBlock;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;

/**
 * Shared core of the scanned thruster banks. The BE runs the simulation on the
 * server; the plume effect is purely client-side.
 *
 * <p>Activity leaves the engine as a puff of contamination in the chunk at the
 * end of the engine's exhaust ray once a second.
 */
public abstract class RocketEngineBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, PlantReadable {

    private static final int SCAN_INTERVAL = 20;
    private static final int SYNC_INTERVAL = 10;
    /** Longest reach of the exhaust ray; used as its end when it hits nothing (open air). */
    protected static final double JET_LENGTH = 16.0;

    @Nullable
    private EngineStructure structure;
    private boolean scanRequested = true;
    private int scanTimer;
    private int syncTimer;

    protected double throttle;
    private double thrust;
    private double exhaustActivity;
    private boolean failed;

    private boolean formed;
    private int segments;

    protected RocketEngineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    protected abstract Block segmentBlock();

    protected abstract Block nozzleBlock();

    protected abstract int maxSegments();

    /**
     * One server tick of the concrete fuel model; returns the raw thrust before
     * the configured thrust scale is applied.
     */
    protected abstract double run(EngineStructure s);

    protected abstract void idle();

    /**
     * The advancement granted to nearby players when this engine lights up on a ship.
     */
    protected abstract NuclearEvent flightEvent();

    @Override
    public void initialize() {
        super.initialize();
        // Server-side engines register so the propulsion system can find them.
        if (level != null && !level.isClientSide) {
            RocketEngines.add(this);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The engine deregisters on every invalidate, whichever side it was added on.
        RocketEngines.remove(this);
    }

    /** A broken engine puts its nozzle out, as an engine that stops firing does; one moved with a ship keeps it. */
    @Override
    public void destroy() {
        super.destroy();
        if (!org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly.isMoving()) light(false);
    }

    public void requestScan() {
        this.scanRequested = true;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) {
            return;
        }

        if (level.isClientSide) {
            if (thrust > 0 && isFormed()) {
                plume();
            }
            return;
        }

        if (scanRequested || ++scanTimer >= SCAN_INTERVAL) {
            scanRequested = false;
            scanTimer = 0;
            scan();
        }

        // A redstone signal of 0–15 maps onto a throttle of 0.0–1.0; a signal of 6 gives 0.4.
        throttle = level.getBestNeighborSignal(worldPosition) / 15.0;

        double next = 0;
        // A failed engine stays idle until clearFailure(), even with a valid structure.
        if (structure == null || failed) {
            idle();
        } else {
            next = run(structure) * PropulsionConfig.thrustScale;
        }

        boolean wasFiring = thrust > 0;
        thrust = next;
        // Only a change between firing and not firing toggles the nozzle's LIT state, tells the
        // comparators and pushes an immediate sync; a throttle change while already firing waits
        // for the periodic sync.
        if (wasFiring != thrust > 0) {
            light(thrust > 0);
            setChanged();
            sendData();
            // The flight advancement fires on each ignition on a ship, not on every tick of
            // thrust.
            if (thrust > 0 && ShipSpace.onShip(level, worldPosition)) {
                NuclearAdvancements.awardNearby(level, worldPosition, 24, flightEvent());
            }
        }

        // Exhaust is flushed only on game ticks divisible by 20, so activity released by run()
        // piles up in exhaustActivity until the next whole second and lands as one puff.
        if (exhaustActivity > 0 && level.getGameTime() % 20 == 0) {
            layExhaust();
        }

        if (++syncTimer >= SYNC_INTERVAL) {
            syncTimer = 0;
            sendData();
        }
    }

    private void scan() {
        EngineStructure found = EngineStructure.scan(level, worldPosition, exhaust(),
            segmentBlock(), nozzleBlock(), maxSegments());
        // An unchanged structure skips the block update and the sync, so the periodic rescan costs
        // nothing when nothing changed.
        if (Objects.equals(found, structure)) {
            return;
        }
        // The nozzle is unlit before the structure is dropped, because light() can only find the
        // nozzle through the current structure.
        if (structure != null && found == null) {
            light(false);
        }
        structure = found;
        setChanged();
        sendData();
    }

    /**
     * Flag 2 sends the nozzle's state change to clients without notifying neighbours; the write is
     * skipped when LIT already matches.
     */
    private void light(boolean lit) {
        if (structure == null || level == null) {
            return;
        }
        BlockState ns = level.getBlockState(structure.nozzle());
        if (ns.getBlock() instanceof RocketNozzleBlock && ns.getValue(RocketNozzleBlock.LIT) != lit) {
            level.setBlock(structure.nozzle(), ns.setValue(RocketNozzleBlock.LIT, lit), 2);
        }
    }

    private void plume() {
        Direction out = exhaust();
        BlockPos nozzle = worldPosition.relative(out, segments() + 1);
        Vec3 dir = Vec3.atLowerCornerOf(out.getNormal());
        // Anchor a little past the nozzle face so particles do not spawn inside
        // the bell.
        Vec3 mouth = Vec3.atCenterOf(nozzle).add(dir.scale(0.55));
        // Block positions are ship-local while particles live in world space.
        ShipSpace.Ship ship = ShipSpace.shipAt(level, worldPosition);
        if (ship != null) {
            mouth = ship.toWorld(mouth);
            dir = ship.toWorldDirection(dir).normalize();
        }
        RandomSource r = level.random;

        boolean magnetic = level.getBlockState(nozzle).getBlock() instanceof RocketNozzleBlock n
            && n.jet() == RocketNozzleBlock.Jet.MAGNETIC;
        // Flame count grows with throttle: 0 gives 1 particle and 1.0 gives 5.
        int flames = 1 + (int) Math.round(throttle * 4);
        for (int i = 0; i < flames; i++) {
            double x = mouth.x + (r.nextDouble() - 0.5) * 0.25;
            double y = mouth.y + (r.nextDouble() - 0.5) * 0.25;
            double z = mouth.z + (r.nextDouble() - 0.5) * 0.25;
            if (magnetic) {
                double v = 0.6 + r.nextDouble() * 0.7;
                // A magnetic jet alternates end-rod and spark particles, all faster than a
                // chemical plume.
                level.addParticle(i % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.ELECTRIC_SPARK,
                    x, y, z, dir.x * v, dir.y * v, dir.z * v);
            } else {
                // A chemical jet shows a single fast flame at its core, with slower clouds around
                // it.
                boolean flame = i == 0;
                double v = flame ? 0.45 + r.nextDouble() * 0.3 : 0.2 + r.nextDouble() * 0.2;
                level.addParticle(flame ? ParticleTypes.FLAME : ParticleTypes.CLOUD,
                    x, y, z, dir.x * v, dir.y * v, dir.z * v);
            }
        }
    }

    /** The face the bell points at. */
    public Direction exhaust() {
        return getBlockState().getValue(BlockStateProperties.FACING);
    }

    public double thrust() {
        return thrust;
    }

    public double throttle() {
        return throttle;
    }

    @Nullable
    public EngineStructure structure() {
        return structure;
    }

    public boolean isFormed() {
        // On the client the structure is never scanned, so formed and segments come only from the
        // client packet written in write(); on the server they are derived from the live
        // structure.
        return level != null && level.isClientSide ? formed : structure != null;
    }

    public int segments() {
        // With no structure the server reports 0 segments, which puts the plume's nozzle one block
        // out from this block.
        return level != null && level.isClientSide ? segments : (structure == null ? 0 : structure.segments());
    }

    public boolean failed() {
        return failed;
    }

    /**
     * Where the thrust is applied: the centre of the nozzle, or of this block
     * while no structure is formed.
     */
    public Vec3 thrustPoint() {
        return Vec3.atCenterOf(structure == null ? worldPosition : structure.nozzle());
    }

    /** The force on the ship, along the nozzle axis. */
    public Vec3 thrustVector() {
        Vec3 out = Vec3.atLowerCornerOf(exhaust().getNormal());
        // Thrust pushes opposite to the exhaust face.
        return out.scale(-thrust);
    }

    /** The nozzle mouth and exhaust axis in world space — where the jet leaves. */
    protected Vec3 worldMouth() {
        // The mouth sits 0.6 block past the nozzle centre, along the exhaust axis.
        Vec3 local = thrustPoint().add(Vec3.atLowerCornerOf(exhaust().getNormal()).scale(0.6));
        return ShipSpace.toWorld(level, local);
    }

    protected Vec3 worldExhaust() {
        Vec3 local = Vec3.atLowerCornerOf(exhaust().getNormal());
        ShipSpace.Ship ship = ShipSpace.shipAt(level, worldPosition);
        return ship == null ? local : ship.toWorldDirection(local).normalize();
    }

    protected void releaseActivity(double fraction) {
        // Negative fractions are ignored, so the stored activity never decreases here.
        exhaustActivity += Math.max(0, fraction);
    }

    private void layExhaust() {
        if (!(level instanceof ServerLevel sl)) {
            return;
        }

        Vec3 from = worldMouth();
        Vec3 direction = worldExhaust();
        // Step along the exhaust ray to the first loaded block with collision;
        // the contamination lands in that block's chunk, or at the full jet
        // length when nothing is hit.
        Vec3 end = from.add(direction.scale(JET_LENGTH));
        // The ray is sampled at whole-block steps from the mouth out to 16 blocks, so thin gaps
        // between samples can be passed over.
        for (double d = 0.0; d <= JET_LENGTH; d++) {
            Vec3 at = from.add(direction.scale(d));
            BlockPos p = BlockPos.containing(at);
            // Unloaded blocks are treated as open air so the ray never forces chunk loads.
            if (sl.isLoaded(p) && !sl.getBlockState(p).getCollisionShape(sl, p).isEmpty()) {
                end = at;
                break;
            }
        }
        BlockPos hit = BlockPos.containing(end);
        if (Config.contaminationEnabled && sl.isLoaded(hit)) {
            Contamination.add(sl.getChunkAt(hit), (float) exhaustActivity);
        }
        // Activity is cleared even when the landing chunk is unloaded, so it is dropped rather
        // than carried forward.
        exhaustActivity = 0;
    }

    /**
     * A failure drops thrust to zero right away, unlights the nozzle and logs an engine-failure
     * incident.
     */
    protected void fail(String key) {
        failed = true;
        thrust = 0;
        light(false);
        IncidentLog.record(level, worldPosition, IncidentType.ENGINE_FAILURE, 0, key);
        setChanged();
        sendData();
    }

    public abstract String statusKey();

    public abstract boolean idleForRepair();

    public abstract boolean repair(double amount);

    protected void clearFailure() {
        failed = false;
        setChanged();
    }

    public int comparatorSignal() {
        // Any running engine reports at least about 1/15 even at zero throttle, so a comparator
        // can tell idle from off; full throttle caps at 15.
        double frac = thrust <= 0 ? 0 : Math.min(1.0, 0.0667 + throttle);
        return (int) Math.round(frac * 15);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putDouble("Thrust", thrust);
        tag.putDouble("Throttle", throttle);
        tag.putBoolean("Failed", failed);
        tag.putDouble("Exhaust", exhaustActivity);
        // Formed and segments go only in client packets; saved data leaves them out.
        if (clientPacket) {
            tag.putBoolean("Formed", structure != null);
            tag.putInt("Segments", structure == null ? 0 : structure.segments());
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        thrust = tag.getDouble("Thrust");
        throttle = tag.getDouble("Throttle");
        failed = tag.getBoolean("Failed");
        exhaustActivity = tag.getDouble("Exhaust");
        if (clientPacket) {
            formed = tag.getBoolean("Formed");
            segments = tag.getInt("Segments");
        }
        // Any load or sync forces a rescan on the next server tick, because the structure itself
        // is never saved.
        scanRequested = true;
    }

    static String fmt(double value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }
}
