package org.solbenex.create_nuclearindustry.controlroom.desk;

import java.util.List;
import java.util.Locale;

/**
 * The kinds of module that can be installed on a control desk.
 *
 * <p>The type fixes the hardware (which roles it accepts, whether it can be pressed); the
 * assigned {@link ModuleFunction} decides what it does.</p>
 */
public enum ModuleType {
	PUSH_BUTTON("push_button_module",
			List.of(ModuleFunction.SCRAM, ModuleFunction.PULSE, ModuleFunction.TOKAMAK_START, ModuleFunction.TOKAMAK_SHUTDOWN)),
	LEVER("lever_module",
			List.of(ModuleFunction.AUTO_SCRAM, ModuleFunction.TOKAMAK_FUEL, ModuleFunction.TOGGLE,
					ModuleFunction.PZR_HEATERS, ModuleFunction.PZR_SPRAY,
					ModuleFunction.TOKAMAK_START, ModuleFunction.TOKAMAK_SHUTDOWN, ModuleFunction.TOKAMAK_HEATING)),
	DIAL("dial_module", List.of(ModuleFunction.ROD_TARGET, ModuleFunction.SCRAM_THRESHOLD, ModuleFunction.SIGNAL_LEVEL)),
	LAMP("lamp_module", List.of(ModuleFunction.LAMP_SCRAM, ModuleFunction.LAMP_RUNNING,
			ModuleFunction.LAMP_NO_SIGNAL, ModuleFunction.LAMP_ALARM,
			ModuleFunction.LAMP_RELIEF_OPEN, ModuleFunction.LAMP_COLD_SHUTDOWN)),
	GAUGE("gauge_module", List.of(ModuleFunction.READING)),
	KEY_SWITCH("key_switch_module", List.of(ModuleFunction.TOGGLE)),
	/** Automatic controller driving power, temperature, pressure or fusion power. */
	CONTROLLER("controller_module", List.of(
			ModuleFunction.AUTO_POWER, ModuleFunction.AUTO_TEMPERATURE,
			ModuleFunction.AUTO_PRESSURE, ModuleFunction.AUTO_FUSION_POWER)),
	LED_DISPLAY("led_display_module", List.of(ModuleFunction.READING)),
	/** A button behind a protective cover. */
	GUARDED_BUTTON("guarded_button_module", List.of(ModuleFunction.SCRAM, ModuleFunction.TOKAMAK_SHUTDOWN, ModuleFunction.PULSE)),
	BAR_GRAPH("bar_graph_module", List.of(ModuleFunction.READING)),
	TREND_RECORDER("trend_recorder_module", List.of(ModuleFunction.READING)),
	/** Live view of the reactor core; can merge into a larger screen. */
	CORE_MAP("core_map_module", List.of(ModuleFunction.CORE_VIEW)),
	/** Live view of the tokamak plasma; can merge into a larger screen. */
	PLASMA_SECTION("plasma_section_module", List.of(ModuleFunction.PLASMA_VIEW));

	private final String itemId;
	private final List<ModuleFunction> functions;

	ModuleType(String itemId, List<ModuleFunction> functions) {
		this.itemId = itemId;
		this.functions = functions;
	}

	/** Registry path of the item for this module. */
	public String itemId() {
		return itemId;
	}

	/** Roles this hardware accepts, in order of display. */
	public List<ModuleFunction> functions() {
		return functions;
	}

	public ModuleFunction defaultFunction() {
		// Every constant lists at least one function, so this never fails; the first entry is the
		// default.
		return functions.get(0);
	}

	public boolean allows(ModuleFunction function) {
		return functions.contains(function);
	}

	/** Whether the module reacts to being clicked; displays and lamps do not. */
	public boolean interactive() {
		return switch (this) {
			// Every type not listed here, including any new constant, counts as clickable unless
			// it is added to this list.
			case LAMP, GAUGE, LED_DISPLAY, BAR_GRAPH, TREND_RECORDER, CORE_MAP, PLASMA_SECTION -> false;
			default -> true;
		};
	}

	/** The screen modules that can merge with their neighbours into one surface (see {@link LedGroups}). */
	public boolean mergesBlock() {
		return this == CORE_MAP || this == PLASMA_SECTION;
	}

	/** Whether the hardware is a button. */
	public boolean isButton() {
		return this == PUSH_BUTTON || this == GUARDED_BUTTON;
	}

	/** Translation key of the type's name. */
	public String translationKey() {
		return "create_nuclearindustry.control_module.type." + name().toLowerCase(Locale.ROOT);
	}

	public static ModuleType byName(String name) {
		try {
			// Unknown or renamed names give null instead of throwing, so callers must check for
			// null.
			return ModuleType.valueOf(name);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}
}
