package org.solbenex.create_nuclearindustry.reactor.pwr.containment;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The per-level table of server-side monitors ({@link ContainmentMonitorBlockEntity}),
 * so that enclosure queries don't have to scan the world.
 *
 * Anything stored in a static field is cleared on level unload and server stop,
 * since the same JVM may host several server sessions.
 */
@EventBusSubscriber(modid = "create_nuclearindustry")
public final class ContainmentRegistry {

    // Identity rather than equality: two block entity objects for the same
    // position may briefly coexist, and each must register and unregister
    // only itself.
    private static final Map<Level, Set<ContainmentMonitorBlockEntity>> LEVELS = new WeakHashMap<>();

    private ContainmentRegistry() {
    }

    static void register(ContainmentMonitorBlockEntity monitor) {
        Level level = monitor.getLevel();
        if (level == null || level.isClientSide) return;
        // Client-side levels are never tracked, so all the lookups here reflect the server only.
        LEVELS.computeIfAbsent(level, ignored -> Collections.newSetFromMap(new IdentityHashMap<>())).add(monitor);
    }

    static void unregister(ContainmentMonitorBlockEntity monitor) {
        Level level = monitor.getLevel();
        // An unregister without a level, or for an untracked level, does nothing.
        Set<ContainmentMonitorBlockEntity> monitors = level == null ? null : LEVELS.get(level);
        if (monitors != null) monitors.remove(monitor);
    }

    /** Has any monitor been registered in this level? Lets callers skip
     *  containment lookups when none is in play. */
    public static boolean tracks(Level level) {
        // True as long as the level entry exists, even once its set has emptied after unregisters.
        return LEVELS.containsKey(level);
    }

    /**
     * Drop an unloaded level right away instead of waiting for the
     * {@code WeakHashMap} to let go of it after garbage collection.
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only Level instances are keys, so other LevelAccessor types need no removal.
        if (event.getLevel() instanceof Level level) LEVELS.remove(level);
    }

    /**
     * Clear everything when the server stops, so nothing carries over to the
     * next session in the same process.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        LEVELS.clear();
    }

    /**
     * The live monitor whose enclosure contains the ENTIRE bounding box.
     */
    @Nullable
    public static ContainmentMonitorBlockEntity enclosing(Level level, BoundingBox box) {
        Set<ContainmentMonitorBlockEntity> monitors = LEVELS.get(level);
        if (monitors == null) return null;
        for (ContainmentMonitorBlockEntity monitor : monitors) {
            // The first live match wins; the set order is arbitrary when enclosures overlap.
            if (monitor.isLive() && monitor.encloses(box)) return monitor;
        }
        return null;
    }

    /** The live monitor whose enclosure covers the point, if any; of two rooms sharing the wall
     *  the point is in, the one at the higher pressure, so a door between them holds for either. */
    @Nullable
    public static ContainmentMonitorBlockEntity at(Level level, BlockPos pos) {
        Set<ContainmentMonitorBlockEntity> monitors = LEVELS.get(level);
        if (monitors == null) return null;
        ContainmentMonitorBlockEntity found = null;
        for (ContainmentMonitorBlockEntity monitor : monitors) {
            if (monitor.isLive() && monitor.covers(pos)
                    && (found == null || monitor.getPressure() > found.getPressure())) found = monitor;
        }
        return found;
    }
}
