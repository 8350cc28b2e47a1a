package org.solbenex.create_nuclearindustry.wastetransport.breach;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportConfig;

/**
 * Gamma emitter that travels on a wagon: its origin is the contraption's hull in world coordinates
 * (it moves with it on a ship) and its strength the sum of what it carries, modulated by the state
 * of every cylinder.
 *
 * <p>It exists only while fed: {@link WasteContainerMovementBehaviour} calls {@link #update} every
 * second; after {@link #STALE_TICKS} ticks without an update {@link #isRemoved} makes it
 * disappear without anything unregistering it.</p>
 */
public final class ContraptionWasteEmitter implements RadiationEmitter {

    /** Ticks a wagon can go without an update before it is considered gone. */
    static final int STALE_TICKS = 60;

    /**
     * Weak keys let a discarded contraption entity drop its emitter without an explicit forget.
     */
    private static final Map<AbstractContraptionEntity, ContraptionWasteEmitter> EMITTERS = new WeakHashMap<>();

    /**
     * Weak too, so the emitter held by the radiation registry does not keep the entity alive.
     */
    private final WeakReference<AbstractContraptionEntity> entity;
    private final Level level;
    /** Game time of the last update; starts far in the past. */
    private long lastUpdate = Long.MIN_VALUE / 2;
    /** Set by {@link #forget}; makes {@link #isRemoved} answer {@code true} until the next update. */
    private boolean forgotten;
    private Vec3 origin;
    private double strength;

    private ContraptionWasteEmitter(AbstractContraptionEntity entity) {
        this.entity = new WeakReference<>(entity);
        this.level = entity.level();
        this.origin = entity.getBoundingBox().getCenter();
    }

    /** Update (or create) the emitter of a wagon fed by a behaviour — the only one that feeds it. */
    @Nullable
    public static ContraptionWasteEmitter update(AbstractContraptionEntity entity) {
        Level level = entity.level();
        if (level.isClientSide) {
            return null;
        }
        // Several behaviours on one wagon share the same emitter; the game-time check below makes
        // only the first call per tick recompute it.
        ContraptionWasteEmitter emitter = EMITTERS.computeIfAbsent(entity, ContraptionWasteEmitter::new);
        long now = entity.level().getGameTime();
        if (emitter.lastUpdate != now) {
            emitter.lastUpdate = now;
            // An emitter forgotten and then fed again comes back to life here.
            emitter.forgotten = false;
            emitter.recompute(entity);
            // Registered again on every update.
            RadiationEmitters.register(emitter);
        }
        return emitter;
    }

    /** The emitter already created, if there is one (without forcing it into existence). */
    @Nullable
    public static ContraptionWasteEmitter of(AbstractContraptionEntity entity) {
        return EMITTERS.get(entity);
    }

    /** Remove the emitter of a wagon that is going away. */
    public static void forget(AbstractContraptionEntity entity) {
        ContraptionWasteEmitter emitter = EMITTERS.remove(entity);
        if (emitter != null) {
            emitter.forgotten = true;
            RadiationEmitters.unregister(emitter);
        }
    }

    /** Recompute the origin and the emission based on the current state of the cylinders. */
    private void recompute(AbstractContraptionEntity entity) {
        // The bounding box centre is in the entity's own space; on a ship it must be mapped to
        // world coordinates.
        this.origin = ShipSpace.toWorld(level, entity.getBoundingBox().getCenter());

        double total = 0;
        Contraption contraption = entity.getContraption();
        if (contraption != null) {
            for (MountedWasteStorage storage : MountedWasteStorage.of(contraption.getStorage())) {
                total += BreachModel.emission(storage.activity(), storage.isBreached(),
                        WasteTransportConfig.shieldedTransmission, WasteTransportConfig.breachedTransmission,
                        Double.MAX_VALUE);
            }
        }
        this.strength = Math.min(WasteTransportConfig.maxEmission, total);
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public boolean isRemoved() {
        AbstractContraptionEntity entity = this.entity.get();
        // Any of these removes it: explicit forget, entity collected or removed, or more than 60
        // ticks since the last update.
        return forgotten
                || entity == null
                || entity.isRemoved()
                || level.getGameTime() - lastUpdate > STALE_TICKS;
    }

    @Override
    public Vec3 radiationOrigin() {
        // The wagon runs on between its once-a-second updates, so the hull is read where it is now.
        AbstractContraptionEntity entity = this.entity.get();
        return entity == null ? origin : ShipSpace.toWorld(level, entity.getBoundingBox().getCenter());
    }

    @Override
    public double radiationStrength() {
        // Reports zero once stale, even before the registry has dropped it.
        return isRemoved() ? 0 : strength;
    }
}
