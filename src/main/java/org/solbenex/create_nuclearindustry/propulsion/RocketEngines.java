package org.solbenex.create_nuclearindustry.propulsion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.solbenex.create_nuclearindustry.propulsion.blockentity.RocketEngineBlockEntity;

/**
 * Index of the rocket engines currently loaded. The set is weakly referenced so a missed removal
 * cannot leak an engine, and {@link #firing} still verifies each engine is the live block entity at
 * its position.
 */
public final class RocketEngines {
	/**
	 * Weak keys let an unloaded engine drop out of the set once it is otherwise unreachable, even
	 * if remove was never called.
	 */
	private static final Set<RocketEngineBlockEntity> LOADED =
			Collections.newSetFromMap(new WeakHashMap<>());

	private RocketEngines() {
	}

	/**
	 * Every access is synchronized on the class, since the plain weak set is not thread safe.
	 */
	public static synchronized void add(final RocketEngineBlockEntity engine) {
		LOADED.add(engine);
	}

	public static synchronized void remove(final RocketEngineBlockEntity engine) {
		LOADED.remove(engine);
	}

	/**
	 * The loaded engines with a positive thrust whose blocks are still the live entities at their positions.
	 */
	public static synchronized List<RocketEngineBlockEntity> firing() {
		// A fresh list is returned, so callers may keep or change it without touching the index.
		List<RocketEngineBlockEntity> firing = new ArrayList<>();
		for (RocketEngineBlockEntity engine : LOADED) {
			// Removed engines, engines without a level, and entries replaced by another block
			// entity at the same position are skipped, as is any engine with zero or negative
			// thrust.
			if (!engine.isRemoved()
					&& engine.thrust() > 0.0
					&& engine.getLevel() != null
					&& engine.getLevel().getBlockEntity(engine.getBlockPos()) == engine) {
				firing.add(engine);
			}
		}
		return firing;
	}
}
