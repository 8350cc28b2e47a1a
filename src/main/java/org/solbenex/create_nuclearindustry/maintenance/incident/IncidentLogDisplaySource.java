/*
 * Feeds a Create Display Link with the server's incident log, one text row per incident, trimmed
 * to the target's row count. An empty log shows a single translated "none" row instead.
 */
package org.solbenex.create_nuclearindustry.maintenance.incident;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;

/** Display Link source re-rendering the incident log every two seconds. */
public class IncidentLogDisplaySource extends DisplaySource {

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        // The log is fetched through the server, so a client-side level yields no rows.
        if (!(context.level() instanceof ServerLevel level)) {
            return EMPTY;
        }
        List<Incident> incidents = IncidentLog.get(level.getServer()).incidents();
        if (incidents.isEmpty()) {
            return List.of(Component.translatable("create_nuclearindustry.incident.none"));
        }
        // A target reporting zero rows still receives one line, because the limit is clamped to at
        // least 1.
        return incidents.stream()
                .limit(Math.max(1, stats.maxRows()))
                .map(Incident::line)
                .toList();
    }

    /** Poll every 2 seconds. */
    @Override
    public int getPassiveRefreshTicks() {
        return 40;
    }
}
