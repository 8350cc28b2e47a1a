/*
 * Feeds Create Display Links the text for a silo controller and refreshes it every 20 ticks.
 * provideText shows an offline line when the linked block entity is not a SiloControllerEntity,
 * and otherwise hands off to read. read picks one of three layouts: satellite mode (status plus a
 * controlled line), interceptor mode (state plus standby or engaging line), or the launch readout
 * of state, countdown, reach and target.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.solbenex.create_nuclearindustry.missile.radar.RadarModel;

/**
 * The Display Link data source for the launch controller.
 */
public class LaunchControllerDisplaySource extends DisplaySource {

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        // Covers a link whose source block was replaced or never was a controller.
        if (!(context.getSourceBlockEntity() instanceof SiloControllerEntity controller)) {
            return List.of(Component.translatable("silo.create_nuclearindustry.display.offline"));
        }
        return read(controller);
    }

    /** The display lines for the given controller. */
    public List<MutableComponent> read(SiloControllerEntity controller) {
        List<MutableComponent> lines = new ArrayList<>();
        // Satellite and interceptor modes show their own lines instead of the launch readout.
        if (controller.satelliteMode()) {
            // copy() turns the status into a MutableComponent for the list, leaving the
            // controller's own component unchanged.
            lines.add(controller.status().copy());
            lines.add(Component.translatable("silo.create_nuclearindustry.satellite.controlled"));
            return lines;
        }
        if (controller.interceptorMode()) {
            lines.add(Component.translatable("silo.create_nuclearindustry.display.state",
                    Component.translatable("silo.create_nuclearindustry.state."
                            + controller.state().name().toLowerCase(Locale.ROOT))));
            // With no pending target the interceptor shows standby, and otherwise it shows the
            // radar designation of the target it is engaging.
            lines.add(controller.pendingTarget() == null
                    ? Component.translatable("silo.create_nuclearindustry.display.interceptor_standby")
                    : Component.translatable("silo.create_nuclearindustry.display.engaging",
                            RadarModel.designation(controller.pendingTarget())));
            return lines;
        }
        // The state key comes from the enum name in lower case, so COUNTDOWN reads the key ending
        // in state.countdown.
        lines.add(Component.translatable("silo.create_nuclearindustry.display.state",
                Component.translatable("silo.create_nuclearindustry.state." + controller.state().name().toLowerCase(Locale.ROOT))));
        // Both values are tick counts: 21 ticks gives (21+19)/20 = 2 seconds, 20 gives 1, and 0
        // gives 0.
        if (controller.state() == SiloControllerEntity.State.COUNTDOWN) {
            // Ticks rounded up to whole seconds.
            lines.add(Component.translatable("silo.create_nuclearindustry.display.countdown",
                    (controller.countdown() + 19) / 20,
                    (controller.launchDelay() + 19) / 20));
        } else {
            lines.add(Component.translatable("silo.create_nuclearindustry.display.idle"));
        }
        // Reach is rounded to the nearest whole number before it is shown.
        lines.add(Component.translatable("silo.create_nuclearindustry.display.reach",
                Math.round(controller.reach())));
        BlockPos target = controller.target();
        // A null target shows the no-target line instead of coordinates.
        lines.add(target == null
                ? Component.translatable("silo.create_nuclearindustry.display.no_target")
                : Component.translatable("silo.create_nuclearindustry.display.target",
                        target.getX(), target.getY(), target.getZ()));
        return lines;
    }

    @Override
    public int getPassiveRefreshTicks() {
        // 20 ticks is one second at the normal tick rate.
        return 20;
    }
}
