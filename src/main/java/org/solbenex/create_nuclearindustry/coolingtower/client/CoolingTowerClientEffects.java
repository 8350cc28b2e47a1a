/*
 * Plays one looping sound per running cooling tower on the client, tracked in a static map keyed
 * by controller position. Each client tick of a controller calls tick, which ends and forgets that
 * tower's sound once it stops running, and starts a new sound when none is playing. A sound that
 * stops itself is replaced here on the next tick.
 */
package org.solbenex.create_nuclearindustry.coolingtower.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.solbenex.create_nuclearindustry.coolingtower.CoolingTowerDisplay;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;

/**
 * Client-side effects of formed cooling towers: one looping sound per running tower.
 */
public final class CoolingTowerClientEffects {
    /**
     * An entry is removed only when tick sees its tower not running.
     */
    private static final Map<BlockPos, CoolingTowerSoundInstance> SOUNDS = new HashMap<>();

    private CoolingTowerClientEffects() {}

    /** Whether the tower is formed and currently in use. */
    static boolean isRunning(CoolingTowerControllerBlockEntity tower) {
        CoolingTowerDisplay display = tower.getDisplay();
        return display.formed() && display.currentUse() > 0;
    }

    /** One client tick: starts or stops the sound for this tower. */
    public static void tick(CoolingTowerControllerBlockEntity tower) {
        Minecraft minecraft = Minecraft.getInstance();
        // Towers in any level other than the one the client currently shows are skipped.
        if (tower.getLevel() != minecraft.level) {
            return;
        }

        BlockPos pos = tower.getBlockPos();
        CoolingTowerSoundInstance sound = SOUNDS.get(pos);
        if (!isRunning(tower)) {
            if (sound != null) {
                sound.end();
                SOUNDS.remove(pos);
            }
            return;
        }

        // A new sound is made if none is recorded, if it stopped itself, or if the sound manager
        // no longer has it active.
        if (sound == null || sound.isStopped() || !minecraft.getSoundManager().isActive(sound)) {
            BlockPos center = tower.getDisplay().center();
            // The sound is placed at the centre of the tower's centre block, 1.5 blocks above its
            // base.
            sound = new CoolingTowerSoundInstance(tower, center.getX() + 0.5, center.getY() + 1.5, center.getZ() + 0.5);
            // immutable() keeps a mutable position from changing the map key later.
            SOUNDS.put(pos.immutable(), sound);
            minecraft.getSoundManager().play(sound);
        }
    }
}
