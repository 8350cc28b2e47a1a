/*
 * Gives a Create display link one line for a seismic detector: its newest event, or a quiet
 * message when the log is empty.
 */
package org.solbenex.create_nuclearindustry.civildefense.seismic;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.SingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Reports the latest seismic event on a display link; a station with no events reports quiet.
 */
public class SeismicDisplaySource extends SingleLineDisplaySource {

    @Override
    protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
        // Any other source block entity, or none, yields an empty line.
        if (!(context.getSourceBlockEntity() instanceof SeismicDetectorBlockEntity detector)) {
            return EMPTY_LINE;
        }
        // The newest event is shown, not the strongest, so a weak recent shock hides a bigger
        // older one.
        return detector.latest()
                .map(SeismicEvent::describe)
                .orElseGet(() -> Component.translatable("create_nuclearindustry.seismic.quiet"));
    }

    @Override
    protected boolean allowsLabeling(DisplayLinkContext context) {
        return true;
    }

    /**
     * Refreshes every 20 ticks, the same period as the detector's own signal check.
     */
    @Override
    public int getPassiveRefreshTicks() {
        return 20;
    }
}
