/*
 * Supplies Create display-link text from a turbine controller block entity. A source that is not a
 * turbine controller gets one error line. An unformed turbine gets two lines: a notice and the
 * controller's validation message. A formed turbine gets five lines: speed, steam use against
 * limit, stress capacity, steam in the tank, and exhaust mode. Text is refreshed passively every
 * 20 ticks.
 */
package org.solbenex.create_nuclearindustry.turbine;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;

public class TurbineDisplaySource extends DisplaySource {

    /**
     * Translation key prefix; each line appends its own suffix.
     */
    private static final String KEY = "create_nuclearindustry.turbine.display.";

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        if (!(context.getSourceBlockEntity() instanceof
                AbstractTurbineControllerBlockEntity turbine)) {
            return List.of(Component.translatable(KEY + "no_turbine"));
        }
        TurbineDisplay display = turbine.getDisplay();
        if (!display.formed()) {
            return List.of(
                    Component.translatable(KEY + "not_formed"),
                    MultiblockText.text(turbine.getValidationMessage()).copy());
        }

        // Speed can be negative depending on rotation direction, so its absolute value is used
        // both for the speed line and for the capacity product.
        float speed = Math.abs(turbine.getSpeed());
        return List.of(
                Component.translatable(KEY + "speed",
                        Math.round(speed)),
                Component.translatable(KEY + "steam", display.currentUse(), display.limit()),
                Component.translatable(KEY + "capacity",
                        Math.round(turbine.calculateAddedStressCapacity() * speed)),
                Component.translatable(KEY + "tank", turbine.getSteamTank().getFluidAmount()),
                Component.translatable(KEY + (display.exhausting()
                        ? "exhaust_tower" : "exhaust_condensing")));
    }

    @Override
    public int getPassiveRefreshTicks() {
        // 20 ticks is one second at the normal server tick rate.
        return 20;
    }
}
