/*
 * Schedules and plays delayed explosion sounds, one per listener, from a static map of per-level
 * queues. The map is shared by the three entry points. playDelayedForWorld adds entries with a due
 * tick, onLevelTick plays and removes the entries that are due, and onServerStopping clears
 * everything. Each entry stores the player's UUID rather than the player, so a player who has gone
 * is simply skipped when the entry comes due.
 */
package org.solbenex.create_nuclearindustry.explosive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationStyle;
import org.solbenex.create_nuclearindustry.missile.fx.RocketAcoustics;

/**
 * The report of a detonation, heard by each player only once the sound has travelled to them.
 *
 * <p>Every player in range gets their own entry, due after the distance divided by the speed of
 * sound ({@link RocketAcoustics#delayTicks}); the level's tick plays the entries that are due.
 * The queues are dropped when the server stops, so no sound outlives it.</p>
 */
@EventBusSubscriber(modid = "create_nuclearindustry")
public final class NuclearExplosionSoundManager {

    /** Players further away than this hear nothing. */
    public static final double HEARING_RANGE = 2048.0;

    /** One player's pending report. */
    private record Pending(UUID player, long dueTick, float volume, float pitch) {
    }

    /** Weak keys let an unloaded level and its queue be collected. */
    private static final Map<ServerLevel, List<Pending>> PENDING = new WeakHashMap<>();

    private NuclearExplosionSoundManager() {
    }

    /** Queues the report of a burst at {@code centre} for every player of the level in earshot. */
    public static void playDelayedForWorld(ServerLevel level, Vec3 centre, DetonationStyle style) {
        // Due ticks use the level's game time, the same clock onLevelTick compares against, so
        // delays are counted in level ticks.
        long now = level.getGameTime();
        List<Pending> queue = null;
        // Only players in this level are considered; other dimensions never hear the report.
        for (ServerPlayer player : level.players()) {
            double distance = player.position().distanceTo(centre);
            // A player exactly at HEARING_RANGE still hears it; only greater distances are
            // skipped.
            if (distance > HEARING_RANGE) continue;
            // The queue is only created once someone is in range, so a burst nobody hears leaves
            // no map entry.
            if (queue == null) queue = PENDING.computeIfAbsent(level, l -> new ArrayList<>());
            // Far away the report is quieter and deeper; it never drops below a distant rumble.
            float volume = (float) Math.max(0.2, 1.0 - distance / HEARING_RANGE);
            // Pitch drops linearly to 70% of the style's base at the edge of range. A FISSION
            // burst at 1024 blocks gives 0.8 × 0.85 = 0.68.
            float pitch = (float) (basePitch(style) * (1.0 - 0.3 * distance / HEARING_RANGE));
            // The delay comes from RocketAcoustics.delayTicks for the distance, added to the
            // current game time.
            queue.add(new Pending(player.getUUID(), now + RocketAcoustics.delayTicks(distance), volume, pitch));
        }
    }

    /** A bigger burst has a deeper report. */
    private static float basePitch(DetonationStyle style) {
        // The switch has no default, so a new DetonationStyle constant without a case here stops
        // the code from compiling.
        return switch (style) {
            case THERMONUCLEAR -> 0.6f;
            case FISSION -> 0.8f;
            case ANTIMATTER -> 0.9f;
            case DIRTY -> 1.1f;
        };
    }

    /** Reports still on their way in {@code level}. */
    public static int pending(ServerLevel level) {
        // Only counts entries; a level with no map entry counts as 0.
        List<Pending> queue = PENDING.get(level);
        return queue == null ? 0 : queue.size();
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels have no queues, so their ticks are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        List<Pending> queue = PENDING.get(level);
        // A level without pending reports returns here without reading the game time.
        if (queue == null) return;
        long now = level.getGameTime();
        Iterator<Pending> iterator = queue.iterator();
        while (iterator.hasNext()) {
            Pending entry = iterator.next();
            // Entries that are not yet due stay queued. Every entry is checked on every tick, so
            // the order of the queue does not matter.
            if (entry.dueTick() > now) continue;
            // The entry is removed before anything is played, so each report is handled at most
            // once, even if its player is gone.
            iterator.remove();
            // A player who left or changed dimension in the meantime misses the report.
            if (level.getPlayerByUUID(entry.player()) instanceof ServerPlayer player) {
                player.playNotifySound(AllNuclearSounds.NUCLEAR_EXPLOSION.get(), SoundSource.BLOCKS,
                        entry.volume(), entry.pitch());
            }
        }
        // Empty queues are dropped, so the map only holds levels that still have reports on the
        // way.
        if (queue.isEmpty()) PENDING.remove(level);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Pending reports are thrown away, not played, when the server shuts down.
        PENDING.clear();
    }
}
