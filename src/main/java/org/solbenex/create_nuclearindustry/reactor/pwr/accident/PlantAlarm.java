package org.solbenex.create_nuclearindustry.reactor.pwr.accident;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;

/**
 * Plant alarm for an in-progress meltdown: a tier-0 threat raise that lasts
 * {@code plantAlarmSeconds} seconds; a non-positive setting disables it.
 */
public final class PlantAlarm {
    private PlantAlarm() {}

    public static void raise(Level level, BlockPos at) {
        // Only the server raises the alarm; seconds are turned into ticks at 20 per second.
        if (!level.isClientSide && CivilDefenseConfig.plantAlarmSeconds > 0)
            ThreatRegistry.raise(level, at, 0, CivilDefenseConfig.plantAlarmSeconds * 20);
    }
}
