package org.solbenex.create_nuclearindustry.missile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player launch timestamps on the overworld clock.
 */
public final class LaunchCooldowns extends SavedData {

    private static final String NAME = "create_nuclearindustry_launch_cooldowns";

    private final Map<UUID, Long> lastLaunch = new HashMap<>();

    /** Fetches (or creates) the store. */
    public static LaunchCooldowns get(MinecraftServer server) {
        // Always stored in the overworld's data storage, so every dimension shares one cooldown
        // table.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(LaunchCooldowns::new, LaunchCooldowns::load, null), NAME);
    }

    /** The cooldown clock: the overworld's game time. */
    public static long now(MinecraftServer server) {
        // The overworld clock is used for every dimension, so recorded times and the current time
        // stay comparable.
        return server.overworld().getGameTime();
    }

    /** Game time of the player's last launch, or -1 when none. */
    public long lastLaunch(UUID player) {
        // -1 is the "never launched" sentinel that cooldownTicksLeft treats as no cooldown.
        return lastLaunch.getOrDefault(player, -1L);
    }

    /** Stamps a launch at the given game time. */
    public void record(UUID player, long gameTime) {
        // Only the latest launch is kept; each call overwrites the earlier time.
        lastLaunch.put(player, gameTime);
        setDirty();
    }

    /** Lifts the restriction for the player. */
    public void clear(UUID player) {
        // The store is only marked dirty when an entry was actually removed.
        if (lastLaunch.remove(player) != null) {
            setDirty();
        }
    }

    /** Remaining cooldown for the player, using the live config. */
    public long ticksLeft(MinecraftServer server, UUID player) {
        // The live config is read on every call, so a changed cooldown also applies to launches
        // already recorded.
        return LaunchRules.cooldownTicksLeft(lastLaunch(player), now(server), MissileConfig.launchCooldownSeconds);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        lastLaunch.forEach((player, time) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Player", player);
            entry.putLong("Time", time);
            list.add(entry);
        });
        tag.put("Launches", list);
        return tag;
    }

    static LaunchCooldowns load(CompoundTag tag, HolderLookup.Provider registries) {
        LaunchCooldowns cooldowns = new LaunchCooldowns();
        for (Tag t : tag.getList("Launches", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) t;
            // Entries without a player UUID are skipped; a missing Time reads as 0.
            if (entry.hasUUID("Player")) {
                cooldowns.lastLaunch.put(entry.getUUID("Player"), entry.getLong("Time"));
            }
        }
        return cooldowns;
    }
}
