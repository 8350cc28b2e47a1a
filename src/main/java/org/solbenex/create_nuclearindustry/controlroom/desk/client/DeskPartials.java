/*
 * Declares the desk module models as Flywheel partial models, each at block/desk_module/<name> in
 * the mod namespace. Each static field is created by of() when the class is initialised, and
 * init() exists only to trigger that initialisation. base() maps a ModuleType to its base partial,
 * and only the gauge chooses between a desk variant and a wall-mounted variant.
 */
package org.solbenex.create_nuclearindustry.controlroom.desk.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;

public final class DeskPartials {
    public static final PartialModel BUTTON_BASE = of("push_button_base");
    public static final PartialModel BUTTON_CAP = of("push_button_cap");

    public static final PartialModel LEVER_BASE = of("lever_base");
    public static final PartialModel LEVER_HANDLE = of("lever_handle");

    public static final PartialModel DIAL_BASE = of("dial_base");
    public static final PartialModel DIAL_KNOB = of("dial_knob");

    public static final PartialModel LAMP_BASE = of("lamp_base");
    public static final PartialModel LAMP_LENS = of("lamp_lens");
    /**
     * The lamp has separate lens models for its lit and unlit states, and the controller below
     * does the same for its lamp.
     */
    public static final PartialModel LAMP_LENS_LIT = of("lamp_lens_lit");

    public static final PartialModel GAUGE_BASE = of("gauge_base");
    public static final PartialModel GAUGE_NEEDLE = of("gauge_needle");
    // The wall-mounted gauge variant.
    public static final PartialModel GAUGE_WALL_BASE = of("gauge_wall_base");
    public static final PartialModel GAUGE_WALL_NEEDLE = of("gauge_wall_needle");

    public static final PartialModel KEY_SWITCH_BASE = of("key_switch_base");
    public static final PartialModel KEY_SWITCH_BAT = of("key_switch_bat");

    public static final PartialModel CONTROLLER_BASE = of("controller_base");
    public static final PartialModel CONTROLLER_KNOB = of("controller_knob");
    public static final PartialModel CONTROLLER_LAMP = of("controller_lamp");
    public static final PartialModel CONTROLLER_LAMP_LIT = of("controller_lamp_lit");

    /**
     * From here on, most types list only a base partial in this class, with GUARDED_BUTTON also
     * adding a cover.
     */
    public static final PartialModel LED_DISPLAY_BASE = of("led_display_base");

    public static final PartialModel GUARDED_BUTTON_BASE = of("guarded_button_base");
    public static final PartialModel GUARDED_BUTTON_COVER = of("guarded_button_cover");

    public static final PartialModel BAR_GRAPH_BASE = of("bar_graph_base");
    public static final PartialModel TREND_RECORDER_BASE = of("trend_recorder_base");
    public static final PartialModel CORE_MAP_BASE = of("core_map_base");
    public static final PartialModel PLASMA_SECTION_BASE = of("plasma_section_base");

    private DeskPartials() {}

    /**
     * This is a switch expression over an enum with no default, so every ModuleType constant needs
     * a case here. A new constant without one stops compilation.
     */
    public static PartialModel base(ModuleType type, boolean wallMounted) {
        return switch (type) {
            case PUSH_BUTTON -> BUTTON_BASE;
            case LEVER -> LEVER_BASE;
            case DIAL -> DIAL_BASE;
            case LAMP -> LAMP_BASE;
            // wallMounted matters only for GAUGE, and every other type ignores the flag.
            case GAUGE -> wallMounted ? GAUGE_WALL_BASE : GAUGE_BASE;
            case KEY_SWITCH -> KEY_SWITCH_BASE;
            case CONTROLLER -> CONTROLLER_BASE;
            case LED_DISPLAY -> LED_DISPLAY_BASE;
            case GUARDED_BUTTON -> GUARDED_BUTTON_BASE;
            case BAR_GRAPH -> BAR_GRAPH_BASE;
            case TREND_RECORDER -> TREND_RECORDER_BASE;
            case CORE_MAP -> CORE_MAP_BASE;
            case PLASMA_SECTION -> PLASMA_SECTION_BASE;
        };
    }

    /**
     * For example, of("lever_base") names create_nuclearindustry:block/desk_module/lever_base.
     */
    private static PartialModel of(String path) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath(
                "create_nuclearindustry", "block/desk_module/" + path));
    }

    /** Forces class initialisation, so the partial models are created. */
    public static void init() {}
}
