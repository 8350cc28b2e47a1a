package org.solbenex.create_nuclearindustry.civildefense.seismic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;

/**
 * The live detectors of each server-side {@link Level}, so shocks only reach levels that
 * have any.
 *
 * <p>Weak keys: an unloaded level can still be collected.
 */
@EventBusSubscriber(modid = "create_nuclearindustry")
public final class SeismicNetwork {

    /**
     * Only server levels are added; values are identity sets, so detectors are matched by
     * instance, not by equals.
     */
    private static final Map<Level, Set<SeismicDetectorBlockEntity>> DETECTORS = new WeakHashMap<>();

    private SeismicNetwork() {
    }

    static void add(SeismicDetectorBlockEntity detector) {
        Level level = detector.getLevel();
        if (level != null && !level.isClientSide) {
            // A level's set is created on first registration and kept when it empties, which is
            // what tracks() relies on.
            DETECTORS.computeIfAbsent(level, unused -> Collections.newSetFromMap(new IdentityHashMap<>()))
                    .add(detector);
        }
    }

    static void remove(SeismicDetectorBlockEntity detector) {
        Level level = detector.getLevel();
        // A detector with no level was never added, so there is nothing to remove.
        if (level != null) {
            Set<SeismicDetectorBlockEntity> set = DETECTORS.get(level);
            if (set != null) {
                set.remove(detector);
            }
        }
    }

    /** True once a detector has registered in this level, until the level unloads. */
    public static boolean tracks(Level level) {
        return DETECTORS.containsKey(level);
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Drops the level's set explicitly rather than waiting on the weak key to be collected.
        if (event.getLevel() instanceof Level level) {
            DETECTORS.remove(level);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Clears everything on shutdown so no detectors carry over into the next server run in the
        // same process.
        DETECTORS.clear();
    }

    /** Every detector in the blast's level hears it. */
    public static void onDetonation(NuclearDetonationEvent event) {
        Set<SeismicDetectorBlockEntity> detectors = DETECTORS.get(event.getLevel());
        if (detectors == null) {
            return;
        }
        // Copy: recording notifies neighbours, which may remove detectors mid-iteration.
        for (SeismicDetectorBlockEntity detector : new ArrayList<>(detectors)) {
            // Detectors removed earlier in this loop are skipped, since the copy still holds them.
            if (!detector.isRemoved()) {
                detector.record(event);
            }
        }
    }

    /**
     * A shock from anything that is not a detonation.
     *
     * @param power on the same scale as detonation power
     */
    public static void onEarthquake(Level level, Vec3 epicentre, float power) {
        // A level with no set has never had a detector, so the shock is ignored.
        Set<SeismicDetectorBlockEntity> detectors = DETECTORS.get(level);
        if (detectors == null) {
            return;
        }
        // Same copy-then-check as for detonations; earthquakes are never recorded as dirty.
        for (SeismicDetectorBlockEntity detector : new ArrayList<>(detectors)) {
            if (!detector.isRemoved()) {
                detector.record(epicentre, power, false);
            }
        }
    }
}
