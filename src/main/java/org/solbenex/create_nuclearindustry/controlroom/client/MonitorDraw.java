package org.solbenex.create_nuclearindustry.controlroom.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.solbenex.create_nuclearindustry.controlroom.ControlMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.MonitorConfig;
import org.solbenex.create_nuclearindustry.controlroom.MonitorPaging;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.MonitorRow;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;

/**
 * Drawing helpers for the control monitor's face.
 *
 * <p>Pure vertex submission through {@link ScreenDraw}.
 */
final class MonitorDraw {
    private MonitorDraw() {
    }

    /** Lang prefix of the monitor's labels. */
    static final String KEY = "create_nuclearindustry.monitor.";

    /** Text fitted to a space, with the scale to draw it at and its drawn width. */
    record Fitted(Component text, float scale, float width) {
    }

    /**
     * {@code text} fitted to {@code room} pixels: shrunk down to a scale of {@code 0.6} when it
     * is too wide, and cut with a ".." marker only past that.
     */
    static Fitted fit(Font font, Component text, float room) {
        float textWidth = font.width(text);
        if (textWidth <= room) {
            return new Fitted(text, 1.0F, textWidth);
        }
        // The scale never goes below 0.6; for example a 200 px text in 100 px room gets 0.6, not
        // 0.5, and is then cut.
        float scale = Math.max(0.6F, room / textWidth);
        // At the minimum scale the text can still be too wide, and is cut.
        Component shown = text;
        if (textWidth * scale > room) {
            shown = Component.literal(font.plainSubstrByWidth(text.getString(),
                    (int) (room / scale) - font.width("..")) + "..");
        }
        return new Fitted(shown, scale, font.width(shown) * scale);
    }

    /**
     * Draws {@link #fit fitted} text left aligned at {@code x}, or on its right edge when
     * {@code right} is set, and answers how many pixels it took.
     */
    static float fitted(PoseStack ms, MultiBufferSource buffers, Font font, Component text,
                        float x, float y, float room, int color, boolean right) {
        // Spaces of 4 px or less draw nothing and report zero width.
        if (room <= 4.0F) {
            return 0F;
        }
        Fitted fitted = fit(font, text, room);
        // At full scale the original text is drawn untouched, keeping its styling.
        if (fitted.scale() == 1.0F) {
            if (right) {
                ScreenDraw.textRight(ms, buffers, font, text, x, y, color);
            } else {
                ScreenDraw.text(ms, buffers, font, text, x, y, color);
            }
            return fitted.width();
        }
        // Dropped so the smaller text stays vertically centred on the line.
        ms.pushPose();
        // Glyph height is about 8 px, so shifting by half of the lost height keeps it centred: at
        // scale 0.6 the text moves down 1.6 px.
        ms.translate(x, y + (1.0F - fitted.scale()) * 4.0F, 0.0F);
        ms.scale(fitted.scale(), fitted.scale(), 1.0F);
        if (right) {
            ScreenDraw.textRight(ms, buffers, font, fitted.text(), 0, 0, color);
        } else {
            ScreenDraw.text(ms, buffers, font, fitted.text(), 0, 0, color);
        }
        ms.popPose();
        return fitted.width();
    }

    /** Text centred on {@code center}, shrunk to fit {@code room} and never past natural size. */
    static void centred(PoseStack ms, MultiBufferSource buffers, Font font, Component text,
                        float center, float y, float room, int color) {
        // Width is at least 1, so empty text does not divide by zero.
        float scale = Math.min(1.0F, room / Math.max(1, font.width(text)));
        ms.pushPose();
        ms.translate(center, y + (1.0F - scale) * 4.0F, 0.0F);
        ms.scale(scale, scale, 1.0F);
        ScreenDraw.textCentered(ms, buffers, font, text, 0, 0, color);
        ms.popPose();
    }

    /**
     * The three trends over the recorded history, newest at the right edge. A series whose colour
     * is zero is skipped, and missing (NaN) samples are not drawn.
     */
    static void lines(PoseStack ms, MultiBufferSource buffers, ControlMonitorBlockEntity monitor,
                      float x, float gy, float width, float gh, int[] colors, float[] z,
                      float thickness) {
        int size = monitor.historySize();
        // The 119 divisor spaces steps for 120 samples across the width; shorter histories start
        // further right so the newest sample always ends on the right edge.
        float step = width / 119.0F;
        float start = x + width - (size - 1) * step;
        // Back to front, so series A is drawn last, on top.
        for (int line = 2; line >= 0; line--) {
            if (colors[line] == 0) {
                continue;
            }
            for (int i = 0; i < size; i++) {
                float value = sample(monitor, line, i);
                float previous = i == 0 ? Float.NaN : sample(monitor, line, i - 1);
                plot(ms, buffers, start + i * step, step, gy, gh,
                        value, previous, colors[line], z[line], thickness);
            }
        }
    }

    static float sample(ControlMonitorBlockEntity monitor, int line, int index) {
        return switch (line) {
            case 0 -> monitor.historyA(index);
            case 1 -> monitor.historyB(index);
            default -> monitor.historyC(index);
        };
    }

    /** One sample: a horizontal step, plus a vertical joint to the previous sample. */
    static void plot(PoseStack ms, MultiBufferSource buffers, float x, float step, float gy,
                     float gh, float value, float previous, int color, float z, float thickness) {
        if (Float.isNaN(value)) {
            return;
        }
        // Values are clamped to 0..1; 1 maps to gy + 1 and 0 to the bottom, gy + gh.
        float y = gy + gh - Math.max(0, Math.min(1, value)) * (gh - 1);
        ScreenDraw.rect(ms, buffers, x - step, y - thickness, x, y, z, color);
        if (!Float.isNaN(previous)) {
            float py = gy + gh - Math.max(0, Math.min(1, previous)) * (gh - 1);
            float half = thickness / 2.0F;
            // The joint spans both levels plus the thickness, so line segments meet without gaps.
            ScreenDraw.rect(ms, buffers, x - step - half, Math.min(y, py) - thickness,
                    x - step + half, Math.max(y, py), z, color);
        }
    }

    /** A row's value as text, translated where the line only carries a key. */
    static Component value(MonitorRow.Line line) {
        return line.translated()
                ? Component.translatable(line.value())
                : Component.literal(line.value());
    }

    /** The status word of {@code reading}, translated from its key where it has one. */
    static Component status(MonitorReading reading) {
        String status = reading.status();
        // Statuses carrying the mod's key prefix are translated; any other text is shown as given.
        return status.startsWith("create_nuclearindustry.")
                ? Component.translatable(status) : Component.literal(status);
    }

    /** The name put on {@code config}'s monitors, or the machine's own where none was given. */
    static Component title(MonitorReading reading, MonitorConfig config) {
        return config.title().isEmpty()
                ? Component.translatable(reading.kind().translationKey())
                : Component.literal(config.title());
    }

    /**
     * The series shown in the trend-graph legend, in line order: series A, series B, then the
     * third series only where it belongs to the live machine. A series left at its default gets
     * the machine's usual label.
     */
    static List<Component> legend(MonitorReading reading, MonitorConfig config) {
        Component[] usual = usual(reading.kind());
        List<Component> legend = new ArrayList<>(3);
        legend.add(series(config.seriesA(), reading.kind(), usual[0]));
        legend.add(series(config.seriesB(), reading.kind(), usual[1]));
        // Series C has no default label, so it appears only when set and matching the live
        // machine.
        if (config.seriesC() != null && config.seriesC().kind() == reading.kind()) {
            legend.add(Component.translatable(config.seriesC().translationKey()));
        }
        return legend;
    }

    private static Component series(GaugeReading chosen, TargetKind kind, Component usual) {
        // A series chosen for another machine kind falls back to the usual label instead of naming
        // a reading this machine does not have.
        return chosen != null && chosen.kind() == kind
                ? Component.translatable(chosen.translationKey()) : usual;
    }

    /** The labels of the default two series for each kind of machine. */
    private static Component[] usual(TargetKind kind) {
        String[] keys = switch (kind) {
            case REACTOR -> new String[]{"temperature", "power"};
            case TURBINE -> new String[]{"steam_use", "speed"};
            case COOLING_TOWER -> new String[]{"condensing", "water"};
            case TOKAMAK -> new String[]{"plasma", "power"};
            case STEAM_GENERATOR -> new String[]{"level", "steam_made"};
            case CONTAINMENT -> new String[]{"pressure", "hydrogen"};
            case ANTIMATTER_TRAP -> new String[]{"antimatter", "trap_buffer"};
            case ANNIHILATION_GENERATOR -> new String[]{"gen_output", "antimatter"};
            case THERMAL_ENGINE -> new String[]{"eng_throttle", "eng_nozzle"};
            case ANTIMATTER_ENGINE -> new String[]{"eng_throttle", "antimatter"};
            case RADAR -> new String[]{"radar_tracks", "radar_threats"};
            // Any kind without its own case, including NONE and NO_SIGNAL, uses these labels.
            default -> new String[]{"exposure", "ground"};
        };
        return new Component[]{label(keys[0]), label(keys[1])};
    }

    /** A monitor lang label. */
    static MutableComponent label(String key) {
        return Component.translatable(KEY + key);
    }

    /** A gauge row split into the pieces the cells arrange. */
    record Reading(String label, String number, String unit, float gauge, MonitorRow.Tone tone) {
    }

    /** {@code rows} split into upper-case label, number and unit. */
    static List<Reading> readings(List<MonitorRow.Line> rows) {
        List<Reading> out = new ArrayList<>(rows.size());
        for (MonitorRow.Line row : rows) {
            String value = row.translated() ? upper(Component.translatable(row.value())) : row.value();
            // splitUnit is expected to return two parts, number then unit; both are read by index.
            String[] split = MonitorPaging.splitUnit(value);
            out.add(new Reading(upper(Component.translatable(row.labelKey())), split[0], split[1],
                    row.gauge(), row.tone()));
        }
        return out;
    }

    static String upper(Component text) {
        return text.getString().toUpperCase(Locale.ROOT);
    }

    /** A machine's short instrument-panel code. */
    static String code(TargetKind kind) {
        return switch (kind) {
            case REACTOR -> "RX";
            case TURBINE -> "TG";
            case COOLING_TOWER -> "CT";
            case TOKAMAK -> "TK";
            case STEAM_GENERATOR -> "SG";
            case CONTAINMENT -> "CNT";
            case ANTIMATTER_TRAP -> "PT";
            case ANNIHILATION_GENERATOR -> "AG";
            case THERMAL_ENGINE -> "NTR";
            case ANTIMATTER_ENGINE -> "AMR";
            case RADAR -> "RDR";
            default -> "RAD";
        };
    }

    /** The three series colours for the current {@code count}, unused ones as zero. */
    static int[] lineColors(int[] palette, int count) {
        // A colour of zero makes lines() skip series C when fewer than three series are shown.
        return new int[]{palette[0], palette[1], count > 2 ? palette[2] : 0};
    }
}
