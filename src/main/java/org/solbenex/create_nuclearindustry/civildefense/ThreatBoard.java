package org.solbenex.create_nuclearindustry.civildefense;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The live set of threats for one level.
 *
 * <p>Keyed by source, so a threat reported again under the same source replaces its earlier entry
 * instead of adding a second one.
 */
public final class ThreatBoard {

	/** A reported threat: impact point, blast radius, and impact and expiry times in game ticks. */
	public record Threat(int x, int y, int z, int radius, long impactAt, long expiresAt) {

		/**
		 * True if this threat's radius and a listener's radius around {@code (x,z)} overlap,
		 * measured horizontally.
		 */
		public boolean reaches(int x, int z, int radius) {
			// Widening to long before subtracting avoids int overflow for coordinates far apart.
			long dx = (long) this.x - x;
			long dz = (long) this.z - z;
			// Negative radii count as zero. For example, radii 10 and 5 reach 15 blocks, compared
			// squared as 225.
			long reach = (long) Math.max(0, radius) + Math.max(0, this.radius);
			// Comparing squared distances avoids a square root; the y coordinate is ignored.
			return dx * dx + dz * dz <= reach * reach;
		}

		/** Ticks until this lands. Zero means it already has. */
		public long ticksToImpact(long now) {
			// Clamped so a threat that has already landed reports 0 rather than a negative count.
			return Math.max(0, impactAt - now);
		}
	}

	/**
	 * Insertion order is kept, so among equal impact times the earliest-reported threat wins.
	 */
	private final Map<Object, Threat> threats = new LinkedHashMap<>();

	public void put(Object source, Threat threat) {
		threats.put(source, threat);
	}

	public void remove(Object source) {
		threats.remove(source);
	}

	public Threat get(Object source) {
		return threats.get(source);
	}

	/** Drops everything whose report has lapsed. {@code now} is the level's game time, in ticks. */
	public void prune(long now) {
		// Uses a strict comparison, so a threat is still present on its own expiry tick.
		threats.values().removeIf(threat -> threat.expiresAt() < now);
	}

	/** The soonest threat that reaches this area, or null. Prunes as a side effect. */
	@Nullable
	public Threat soonestReaching(int x, int z, int radius, long now) {
		prune(now);
		Threat soonest = null;
		for (Threat threat : threats.values()) {
			if (!threat.reaches(x, z, radius)) {
				continue;
			}
			// The strict less-than keeps the first of several threats with the same impact time.
			if (soonest == null || threat.impactAt() < soonest.impactAt()) {
				soonest = threat;
			}
		}
		return soonest;
	}

	public Collection<Threat> all() {
		// A read-only live view; later puts and prunes show through it.
		return Collections.unmodifiableCollection(threats.values());
	}

	public int size() {
		return threats.size();
	}

	public void clear() {
		threats.clear();
	}
}
