package org.solbenex.create_nuclearindustry.controlroom.link;

import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;

/**
 * The code-keyed network: one set of {@link CodeLinkable} devices per
 * code, per level. A network exists from its first device to its last,
 * and is recomputed whole on any change.
 *
 * <p>The strength a <em>receiver</em> listens to is the maximum
 * transmitted signal among the transmitters addressing the same code
 * within range (and excluding itself). Transmitters are never told of
 * the other transmitters. Range is the configuration
 * {@code logistics.linkRange}, measured by a ship-aware predicate.</p>
 *
 * <p>Per-level and weakly keyed: no server reference is ever held, and
 * an unloading level drops its map.</p>
 */
public final class AdvancedLinkNetwork {

    /**
     * Weak keys let an unloaded level be collected even if the unload event is missed; values hold
     * devices, never the level itself.
     */
    private static final Map<LevelAccessor, Map<String, Set<CodeLinkable>>> NETWORKS =
            new WeakHashMap<>();

    private AdvancedLinkNetwork() {
    }

    private static Map<String, Set<CodeLinkable>> networksIn(LevelAccessor level) {
        return NETWORKS.computeIfAbsent(level, l -> new HashMap<>());
    }

    /** Registers {@code link} in the network its code currently names. */
    public static void add(LevelAccessor level, CodeLinkable link) {
        // Incomplete codes never join any network, so a half-typed code neither transmits nor
        // listens.
        if (level.isClientSide() || !LinkCode.complete(link.code()))
            return;
        networksIn(level).computeIfAbsent(link.code(), c -> new HashSet<>()).add(link);
        update(level, link.code());
    }

    /**
     * Removes {@code link} from the network it joined, wherever that was
     * — if it is not in the set of its current code, the matching set is
     * looked for by membership. A listener that leaves goes silent at once.
     */
    public static void remove(LevelAccessor level, CodeLinkable link) {
        if (level.isClientSide())
            return;
        Map<String, Set<CodeLinkable>> networks = networksIn(level);
        Set<CodeLinkable> current = networks.get(link.code());
        if (current != null && current.remove(link)) {
            update(level, link.code());
        } else {
            // The code may already have changed before removal, so the set still holding the link
            // is found by membership instead.
            for (Map.Entry<String, Set<CodeLinkable>> e : networks.entrySet()) {
                if (e.getValue().remove(link)) {
                    update(level, e.getKey());
                    break;
                }
            }
        }
        // Silencing happens after removal so a departing listener never keeps a stale strength.
        if (link.isListening())
            link.setReceivedStrength(0);
    }

    /**
     * Recomputes the whole {@code code} network: every listener records
     * the strongest transmitter it can hear. Dead devices are dropped
     * first, and an empty network is forgotten.
     */
    public static void update(LevelAccessor level, String code) {
        if (level.isClientSide())
            return;
        Set<CodeLinkable> network = networksIn(level).get(code);
        if (network == null)
            return;
        // Dead devices are purged before the empty check, so a network whose last device died is
        // forgotten here too.
        network.removeIf(link -> !link.isAlive());
        if (network.isEmpty()) {
            networksIn(level).remove(code);
            return;
        }
        // Range is read on every recompute, so a config change applies at the next update.
        int range = AllConfigs.server().logistics.linkRange.get();
        for (CodeLinkable listener : network) {
            if (!listener.isListening())
                continue;
            // Starting at zero means a listener with no transmitter in range reads 0, not its
            // previous value.
            int strongest = 0;
            for (CodeLinkable transmitter : network) {
                // Listeners never feed each other, and a device never hears itself.
                if (transmitter.isListening() || transmitter == listener)
                    continue;
                if (inRange(level, transmitter.location(), listener.location(), range))
                    strongest = Math.max(strongest, transmitter.transmittedStrength());
            }
            listener.setReceivedStrength(strongest);
        }
    }

    // Ship-aware distance test when a real Level is at hand
    private static boolean inRange(LevelAccessor level, BlockPos a, BlockPos b, int range) {
        // Only a real Level can be ship-aware; other accessors fall back to plain block distance.
        return level instanceof Level real ? ShipSpace.closerThan(real, a, b, range)
                : a.closerThan(b, range);
    }

    /** Registered devices under {@code code}. */
    public static int size(LevelAccessor level, String code) {
        Set<CodeLinkable> network = networksIn(level).get(code);
        return network == null ? 0 : network.size();
    }

    /** Frees a level's map when it unloads. */
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Explicit removal on unload, rather than waiting for the weak key to clear.
        NETWORKS.remove(event.getLevel());
    }
}
