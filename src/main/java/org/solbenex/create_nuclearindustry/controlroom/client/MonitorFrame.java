package org.solbenex.create_nuclearindustry.controlroom.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;

import org.solbenex.create_nuclearindustry.controlroom.ControlMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.MonitorConfig;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.MonitorRow;

/**
 * The per-frame state every {@link MonitorStyle} paints from.
 *
 * @param monitor the monitor being drawn
 * @param reading the values drawn from
 * @param config the resolved settings
 * @param lines the rows to show
 * @param palette the resolved palette; styles paint with these colours
 * @param width drawn width
 * @param blink the shared blink phase
 */
public record MonitorFrame(
        ControlMonitorBlockEntity monitor, MonitorReading reading, MonitorConfig config,
        List<MonitorRow.Line> lines, MonitorPalette palette, Font font,
        PoseStack ms, MultiBufferSource buffers,
        float width, float height, boolean single, int page, int pages,
        boolean detail, boolean blink) {}
