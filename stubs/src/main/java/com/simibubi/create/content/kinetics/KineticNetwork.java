// Stand-in for the host: Create's kinetic network; it keeps the stress and capacity its members report and tells them the totals.
package com.simibubi.create.content.kinetics;

import java.util.HashMap;
import java.util.Map;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

/**
 * The blocks turned by one source line. Capacity and stress are per RPM, so each counts times the
 * speed its block turns at; a network whose stress is above its capacity is overstressed.
 */
public class KineticNetwork {

	private final Map<KineticBlockEntity, Float> sources = new HashMap<>();
	private final Map<KineticBlockEntity, Float> members = new HashMap<>();

	public void add(KineticBlockEntity be) {
		be.setNetwork(this);
		if (be.isSource())
			sources.put(be, be.calculateAddedStressCapacity());
		members.put(be, be.calculateStressApplied());
		sync();
	}

	public void remove(KineticBlockEntity be) {
		forget(be);
		sync();
	}

	/** Drops a block that moved to another network, without telling the rest. */
	public void forget(KineticBlockEntity be) {
		sources.remove(be);
		members.remove(be);
	}

	public void updateStressFor(KineticBlockEntity be, float stress) {
		members.put(be, stress);
		sync();
	}

	public void updateCapacityFor(KineticBlockEntity be, float capacity) {
		sources.put(be, capacity);
		sync();
	}

	public float calculateCapacity() {
		float total = 0;
		for (Map.Entry<KineticBlockEntity, Float> entry : sources.entrySet())
			total += entry.getValue() * Math.abs(entry.getKey().getTheoreticalSpeed());
		return total;
	}

	public float calculateStress() {
		float total = 0;
		for (Map.Entry<KineticBlockEntity, Float> entry : members.entrySet())
			total += entry.getValue() * Math.abs(entry.getKey().getTheoreticalSpeed());
		return total;
	}

	/** Hands the totals to every member; a network that has no source yet has no totals to hand. */
	public void sync() {
		if (sources.isEmpty())
			return;
		float capacity = calculateCapacity();
		float stress = calculateStress();
		for (KineticBlockEntity be : members.keySet())
			be.updateFromNetwork(capacity, stress, members.size());
	}
}
