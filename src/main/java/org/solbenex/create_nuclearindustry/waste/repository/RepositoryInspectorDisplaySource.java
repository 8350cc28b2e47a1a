package org.solbenex.create_nuclearindustry.waste.repository;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.SingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Display Link source exposing the inspector's scanned summary — how many
 * packages count as stored and what the weakest one scores. The line reads
 * {@code -} when the source is not a repository inspector.
 */
public class RepositoryInspectorDisplaySource extends SingleLineDisplaySource {
    @Override
    protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
        if (context.getSourceBlockEntity() instanceof RepositoryInspectorBlockEntity inspector) {
            return inspector.summary();
        }
        // A source that is not an inspector shows a dash instead of an empty line.
        return Component.literal("-");
    }

    @Override
    protected boolean allowsLabeling(DisplayLinkContext context) {
        return true;
    }

    @Override
    public int getPassiveRefreshTicks() {
        // Refreshed every 40 ticks (2 s); the inspector itself rescans only every 200 ticks, so
        // most refreshes show unchanged values.
        return 40;
    }
}
