package org.solbenex.create_nuclearindustry.turbine.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;

import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineDisplay;

/**
 * Client-side audio for turbine controllers: a continuous machinery hum while a controller is
 * running, with a steam hiss layered over it that grows more frequent and louder with load.
 * Only acts on controllers in the client's current level.
 */
public final class TurbineClientEffects {

    private TurbineClientEffects() {}

    /** A turbine is running while it is formed and its current use is above zero. */
    static boolean isRunning(AbstractTurbineControllerBlockEntity turbine) {
        TurbineDisplay d = turbine.getDisplay();
        return d.formed() && d.currentUse() > 0;
    }

    /** Create's steam sound, played as the occasional hiss. */
    private static final ResourceLocation STEAM_HISS = ResourceLocation.fromNamespaceAndPath("create", "steam");

    /**
     * Keyed by controller position; an entry is removed only when that controller is seen stopped,
     * so the map holds at most one hum per position.
     */
    private static final Map<BlockPos, TurbineSoundInstance> HUMS = new HashMap<>();

    public static void tick(AbstractTurbineControllerBlockEntity turbine) {
        Minecraft mc = Minecraft.getInstance();
        // Controllers from any other level are ignored, so sounds never play for a world the
        // player has left.
        if (turbine.getLevel() != mc.level) {
            return;
        }

        BlockPos pos = turbine.getBlockPos();
        TurbineSoundInstance hum = HUMS.get(pos);

        if (!isRunning(turbine)) {
            if (hum != null) {
                hum.end();
                HUMS.remove(pos);
            }
            return;
        }

        // Sounds are anchored to the centre of the render bounding box.
        AABB box = turbine.getRenderBoundingBox();
        double cx = box.getCenter().x;
        double cy = box.getCenter().y;
        double cz = box.getCenter().z;

        // Keep a single live loop per controller; replace it if it was stopped or dropped for range.
        if (hum == null || hum.isStopped() || !mc.getSoundManager().isActive(hum)) {
            hum = new TurbineSoundInstance(turbine, cx, cy, cz);
            // The key is made immutable because a mutable position changed later would make the
            // entry unreachable.
            HUMS.put(pos.immutable(), hum);
            mc.getSoundManager().play(hum);
        }

        // Occasional steam hiss that grows busier and louder as the load climbs.
        float load = turbine.getDisplay().load();
        // Chance per tick rises linearly with load, e.g. 1% at load 0 and 4% at load 1.
        if (turbine.getLevel().random.nextFloat() < 0.01f + 0.03f * load) {
            SoundEvent hiss = BuiltInRegistries.SOUND_EVENT.get(STEAM_HISS);
            // The hiss sound belongs to Create's namespace, so a lookup that returns null is
            // skipped rather than played.
            if (hiss != null) {
                turbine.getLevel().playLocalSound(cx, cy, cz, hiss, SoundSource.BLOCKS,
                        0.3f + 0.3f * load, 0.8f + 0.2f * turbine.getLevel().random.nextFloat(), false);
            }
        }
    }
}
