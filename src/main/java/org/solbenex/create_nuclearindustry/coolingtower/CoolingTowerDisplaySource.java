/*
 * Supplies a Create display link with one line: the controller's recent use rounded to whole mB/t.
 * It shows "-" when the source is not a tower controller or has no structure. Labels are allowed,
 * and the line refreshes every 20 ticks.
 */
package org.solbenex.create_nuclearindustry.coolingtower;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.NumericSingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;

public class CoolingTowerDisplaySource extends NumericSingleLineDisplaySource {

    @Override
    protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
        if (!(context.getSourceBlockEntity() instanceof CoolingTowerControllerBlockEntity tower)) {
            return Component.literal("-");
        }
        if (tower.getStructure().isEmpty()) {
            return Component.literal("-");
        }
        // Rounds to the nearest whole number, so a recent use of 12.6 shows as "13 mB/t".
        return Component.literal(Math.round(tower.getRecentUse()) + " mB/t");
    }

    @Override
    protected boolean allowsLabeling(DisplayLinkContext context) {
        return true;
    }

    @Override
    public int getPassiveRefreshTicks() {
        return 20;
    }
}
