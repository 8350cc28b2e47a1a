package org.solbenex.create_nuclearindustry.missile.defense;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Working out which launcher engages which missile. The interception solutions themselves are supplied
 * by the caller; this only orders the threats and hands out the launchers' ready interceptors.
 */
public final class EngagementPlanner {

    private EngagementPlanner() {
    }

    /**
     * A contact, with how many interceptors are already in flight at it and reserved against it.
     * Threats with the least {@code remaining} go first.
     */
    public record Threat(UUID id, double remaining, int inFlight, int reserved) {
    }

    /** A launcher with the number of interceptors it has ready. */
    public record Shooter(int index, int ready) {
    }

    /** One launch: which launcher goes at which threat, and when it would arrive. */
    public record Assignment(UUID threat, int shooter, int arrivalTicks) {
    }

    @FunctionalInterface
    public interface Solutions {

        /**
         * The earliest the given launcher can have its interceptor meet the threat, or a negative number
         * if it cannot.
         */
        int earliest(Threat threat, Shooter shooter);
    }

    /**
     * The launches for this tick.
     * <p>
     * Threats are taken least remaining first. Each threat not yet engaged gets up to the doctrine's
     * volley, each interceptor from the launcher with ready interceptors that meets it soonest. A threat
     * with anything in flight or reserved against it, or one already seen, gets nothing.
     */
    public static List<Assignment> plan(List<Threat> threats, List<Shooter> shooters,
            Doctrine doctrine, Solutions solutions) {

        Map<Integer, Integer> used = new HashMap<>();
        List<Assignment> result = new ArrayList<>();
        Set<UUID> served = new HashSet<>();

        // Ties in remaining keep their input order, since the sort is stable.
        for (Threat threat : threats.stream().sorted(Comparator.comparingDouble(Threat::remaining)).toList()) {
            // A duplicate id is skipped even when its first occurrence got nothing.
            if (!served.add(threat.id()) || threat.inFlight() + threat.reserved() != 0) {
                continue;
            }
            // Each slot picks again after the last one is counted, so a volley of two can come
            // from one launcher if it has two ready and stays soonest.
            for (int slot = 0; slot < doctrine.volley(); slot++) {
                Shooter best = null;
                int earliest = Integer.MAX_VALUE;
                for (Shooter shooter : shooters) {
                    // Ready counts apply across the whole plan, so an early threat can use up a
                    // launcher that a later one needed.
                    if (used.getOrDefault(shooter.index(), 0) >= shooter.ready()) {
                        continue;
                    }
                    int arrival = solutions.earliest(threat, shooter);
                    // Strict < keeps the first launcher in list order when arrivals tie; a
                    // negative value means no solution and is skipped.
                    if (arrival >= 0 && arrival < earliest) {
                        best = shooter;
                        earliest = arrival;
                    }
                }
                // If no launcher can reach this slot, later slots for this threat would fail too,
                // so the volley stops short.
                if (best == null) {
                    break;
                }
                result.add(new Assignment(threat.id(), best.index(), earliest));
                used.merge(best.index(), 1, Integer::sum);
            }
        }
        return List.copyOf(result);
    }
}
