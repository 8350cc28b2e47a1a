/*
 * Gives a Create display link one line of text about a rocket engine. The link's source block
 * entity is checked, and the engine's status key, thrust and throttle fill a translated template.
 * The line refreshes on a fixed tick period and can carry a label.
 */
package org.solbenex.create_nuclearindustry.propulsion;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.SingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.solbenex.create_nuclearindustry.propulsion.blockentity.RocketEngineBlockEntity;

/**
 * Shows a rocket engine's status, thrust and throttle percentage on one line; blank for any
 * other source.
 */
public class EngineDisplaySource extends SingleLineDisplaySource {

    @Override
    protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
        // A source block that is not a rocket engine gives Create's empty line instead of an
        // error.
        if (!(context.getSourceBlockEntity() instanceof RocketEngineBlockEntity engine)) {
            return DisplaySource.EMPTY_LINE;
        }
        // Both numbers are rounded to whole values under Locale.ROOT, so the decimal format does
        // not change with the player's locale. Throttle is scaled by 100, so 0.755 shows as 76.
        return Component.translatable("create_nuclearindustry.display_source.rocket_engine.line",
                Component.translatable(engine.statusKey()),
                String.format(Locale.ROOT, "%.0f", engine.thrust()),
                String.format(Locale.ROOT, "%.0f", engine.throttle() * 100.0));
    }

    @Override
    protected boolean allowsLabeling(DisplayLinkContext context) {
        return true;
    }

    @Override
    public int getPassiveRefreshTicks() {
        // The line is rebuilt every 10 ticks, which is half a second at 20 ticks per second.
        return 10;
    }
}
