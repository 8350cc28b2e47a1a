/*
 * Turns radar state into text lines for Create display links. Each factory wraps a different
 * line-building function in the same class. provideText applies that function only when the linked
 * block is an operational radar; otherwise the board gets one offline line. Boards are refreshed
 * passively every 20 ticks.
 */
package org.solbenex.create_nuclearindustry.missile.radar;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Feeds Create display boards from the radar: read-only data pushed to any board
 * linked to the radar block. No configuration and no acknowledge happen through here.
 */
public class RadarDisplaySource extends DisplaySource {

    /**
     * Builds the board lines from the radar. It is chosen by the factory that created this source.
     */
    private final Function<RadarBlockEntity, List<MutableComponent>> lines;

    private RadarDisplaySource(Function<RadarBlockEntity, List<MutableComponent>> lines) {
        this.lines = lines;
    }

    /** Summary board: contact count and impact warnings. */
    public static RadarDisplaySource summary() {
        return new RadarDisplaySource(radar -> List.of(
                Component.translatable("radar.create_nuclearindustry.contacts", radar.trackCount()),
                Component.translatable("radar.create_nuclearindustry.threats",
                        radar.threatCount(), radar.soonestSeconds())));
    }

    /** Track list board: one line per track, threats flagged. */
    public static RadarDisplaySource tracks() {
        return new RadarDisplaySource(radar -> listing(radar.tracks(), radar));
    }

    /** Threat list board. */
    public static RadarDisplaySource threats() {
        return new RadarDisplaySource(radar -> listing(radar.threats(), radar));
    }

    private static List<MutableComponent> listing(List<RadarTrack> tracks, RadarBlockEntity radar) {
        // An empty list still yields one "clear" line, so the board never goes blank.
        if (tracks.isEmpty()) {
            return List.of(Component.translatable("radar.create_nuclearindustry.clear"));
        }
        List<MutableComponent> lines = new ArrayList<>();
        for (var track : tracks) {
            // The membership test against the radar's threat list decides whether the line carries
            // the "!" flag.
            boolean threat = radar.threats().contains(track);
            // For whole tick counts, adding 19 before dividing by 20 rounds up to seconds. For
            // example, 21 ticks shows 2 and 20 ticks shows 1.
            lines.add(Component.translatable("radar.create_nuclearindustry.track_line",
                    track.designation(), (track.eta() + 19) / 20,
                    Component.translatable("radar.create_nuclearindustry.phase."
                            + track.phase().name().toLowerCase(Locale.ROOT)),
                    threat ? "!" : ""));
        }
        return lines;
    }

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        // A block that is not a radar, or a radar that is not operational, gets the offline line
        // instead of data.
        if (!(context.getSourceBlockEntity() instanceof RadarBlockEntity radar) || !radar.operational()) {
            return List.of(Component.translatable("radar.create_nuclearindustry.offline"));
        }
        return lines.apply(radar);
    }

    /** Refresh once a second. */
    @Override
    public int getPassiveRefreshTicks() {
        return 20;
    }
}
