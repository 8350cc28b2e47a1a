// Stand-in for the host: Create's GUI icons; drawing does nothing here.
package com.simibubi.create.foundation.gui;

import net.minecraft.client.gui.GuiGraphics;

public class AllIcons {

	public static final AllIcons I_ACTIVE = new AllIcons("i_active");
	public static final AllIcons I_CONFIG_DISCARD = new AllIcons("i_config_discard");
	public static final AllIcons I_CONFIG_LOCKED = new AllIcons("i_config_locked");
	public static final AllIcons I_CONFIG_RESET = new AllIcons("i_config_reset");
	public static final AllIcons I_CONFIRM = new AllIcons("i_confirm");
	public static final AllIcons I_DICE = new AllIcons("i_dice");
	public static final AllIcons I_DISABLE = new AllIcons("i_disable");
	public static final AllIcons I_FILL = new AllIcons("i_fill");
	public static final AllIcons I_FLATTEN = new AllIcons("i_flatten");
	public static final AllIcons I_FX_BLEND = new AllIcons("i_fx_blend");
	public static final AllIcons I_FX_BLEND_OFF = new AllIcons("i_fx_blend_off");
	public static final AllIcons I_FX_FIELD_OFF = new AllIcons("i_fx_field_off");
	public static final AllIcons I_FX_FIELD_ON = new AllIcons("i_fx_field_on");
	public static final AllIcons I_FX_SURFACE_OFF = new AllIcons("i_fx_surface_off");
	public static final AllIcons I_FX_SURFACE_ON = new AllIcons("i_fx_surface_on");
	public static final AllIcons I_MOVE_GAUGE = new AllIcons("i_move_gauge");
	public static final AllIcons I_NONE = new AllIcons("i_none");
	public static final AllIcons I_OVERLAY = new AllIcons("i_overlay");
	public static final AllIcons I_PATTERN_CHANCE_25 = new AllIcons("i_pattern_chance_25");
	public static final AllIcons I_PATTERN_CHANCE_50 = new AllIcons("i_pattern_chance_50");
	public static final AllIcons I_PATTERN_CHANCE_75 = new AllIcons("i_pattern_chance_75");
	public static final AllIcons I_PATTERN_CHECKERED = new AllIcons("i_pattern_checkered");
	public static final AllIcons I_PATTERN_SOLID = new AllIcons("i_pattern_solid");
	public static final AllIcons I_PAUSE = new AllIcons("i_pause");
	public static final AllIcons I_PLAY = new AllIcons("i_play");
	public static final AllIcons I_PRIORITY_HIGH = new AllIcons("i_priority_high");
	public static final AllIcons I_PRIORITY_LOW = new AllIcons("i_priority_low");
	public static final AllIcons I_PRIORITY_VERY_HIGH = new AllIcons("i_priority_very_high");
	public static final AllIcons I_PRIORITY_VERY_LOW = new AllIcons("i_priority_very_low");
	public static final AllIcons I_REFRESH = new AllIcons("i_refresh");
	public static final AllIcons I_ROTATE_CCW = new AllIcons("i_rotate_ccw");
	public static final AllIcons I_SCROLL = new AllIcons("i_scroll");
	public static final AllIcons I_SEND_AND_RECEIVE = new AllIcons("i_send_and_receive");
	public static final AllIcons I_SEND_ONLY = new AllIcons("i_send_only");
	public static final AllIcons I_STOP = new AllIcons("i_stop");
	public static final AllIcons I_TARGET = new AllIcons("i_target");
	public static final AllIcons I_TUNNEL_SPLIT = new AllIcons("i_tunnel_split");
	public static final AllIcons I_VIEW_SCHEDULE = new AllIcons("i_view_schedule");

	/**
	 * The name is not stored in this stub, so icons differ only by identity. In Create, each icon
	 * points to its picture in the icon sheet.
	 */
	public AllIcons(String name) {
	}

	/**
	 * Draws nothing here, unlike Create, which draws the icon at x, y.
	 */
	public void render(GuiGraphics graphics, int x, int y) {
	}
}
