/*
 * Lists the kinds a linked target can be, each with a translation key built from its lower-case
 * name. byName maps any unrecognised name to NONE instead of throwing.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import java.util.Locale;

/**
 * What a linked target is.
 */
public enum TargetKind {
	NONE,
	NO_SIGNAL,
	REACTOR,
	TURBINE,
	COOLING_TOWER,
	TOKAMAK,
	AREA,
	STEAM_GENERATOR,
	CONTAINMENT,
	ANTIMATTER_TRAP,
	ANNIHILATION_GENERATOR,
	THERMAL_ENGINE,
	ANTIMATTER_ENGINE,
	RADAR;

	public String translationKey() {
		return "create_nuclearindustry.control_room.kind." + name().toLowerCase(Locale.ROOT);
	}

	public static TargetKind byName(String name) {
		try {
			return TargetKind.valueOf(name);
		} catch (IllegalArgumentException ignored) {
			return NONE;
		}
	}
}
