package org.solbenex.create_nuclearindustry.controlroom.client;

import org.solbenex.create_nuclearindustry.controlroom.MonitorTheme;

/**
 * How a monitor face lays out its content.
 *
 * <p>Styles are singletons that keep no per-frame state: every paint takes its colours from
 * {@link MonitorFrame#palette()}.
 */
public interface MonitorStyle {

    /**
     * Paints one frame; the styles keep no state, so one instance can paint every monitor of its
     * theme.
     */
    void draw(MonitorFrame frame);

    /**
     * Themes without their own case get the standard layout, matching MonitorPalette.of.
     */
    static MonitorStyle of(MonitorTheme theme) {
        return switch (theme) {
            case PROCESS_COMPUTER -> ProcessComputerStyle.INSTANCE;
            case MIMIC_BOARD -> MimicBoardStyle.INSTANCE;
            default -> StandardStyle.INSTANCE;
        };
    }
}
