package org.solbenex.create_nuclearindustry.integration.sable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.radiation.contamination.ChunkContamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;

/**
 * A ship's contamination, saved in the ship's own data and decaying like the
 * ground's. A ship picks it up from the contaminated air around it, from
 * fallout and through {@link #add}.
 */
public final class ShipContamination {

    /** Key of the ship data holding its contamination. */
    public static final String KEY = "contamination";

    /** Ticks between checks of every ship's uptake. */
    static final int CHECK_INTERVAL = 100;

    private ShipContamination() {
    }

    /** What the ship carries now, decay applied for the time that passed. */
    public static float get(ShipSpace.Ship ship) {
        // Stored as the level at the time of last change plus that game time, and decay is worked
        // out on read.
        CompoundTag state = ship.data(KEY);
        if (state.isEmpty()) return 0f;
        float level = ChunkContamination.decay(state.getFloat("Level"),
                ship.level().getGameTime() - state.getLong("Updated"),
                Config.contaminationHalfLifeTicks);
        // Below 0.01 counts as clean.
        return level < 0.01f ? 0f : level;
    }

    public static void set(ShipSpace.Ship ship, float contamination) {
        // Clamped to 0 up to Config.contaminationMax; anything below 0.01 is saved as an empty
        // tag, which removes it.
        contamination = Mth.clamp(contamination, 0f, (float) Config.contaminationMax);
        CompoundTag state = new CompoundTag();
        if (contamination >= 0.01f) {
            state.putFloat("Level", contamination);
            state.putLong("Updated", ship.level().getGameTime());
        }
        ship.setData(KEY, state);
        showSeverity(ship, contamination);
    }

    /** Send the ship's severity to clients. */
    private static void showSeverity(ShipSpace.Ship ship, float contamination) {
        if (ship.level() instanceof ServerLevel server) {
            ShipSeverityPayload.send(server, ship, ChunkContamination.severity(contamination));
        }
    }

    /** Add {@code amount} to the ship's contamination and return the new level. */
    public static float add(ShipSpace.Ship ship, float amount) {
        // get first applies decay for the time since the last change, so the amount adds onto the
        // decayed level.
        float total = Mth.clamp(get(ship) + amount, 0f, (float) Config.contaminationMax);
        // set() also sends the new severity right away.
        set(ship, total);
        return total < 0.01f ? 0f : total;
    }

    /**
     * The ship at the middle of a chunk, if any.
     */
    @Nullable
    public static ShipSpace.Ship shipOf(Level level, ChunkPos chunk) {
        if (!ShipSpace.enabled()) return null;
        // Y is 0 because the lookup is taken at the chunk's middle column.
        return ShipSpace.shipAt(level, new Vec3(chunk.getMiddleBlockX() + 0.5, 0,
                chunk.getMiddleBlockZ() + 0.5));
    }

    /**
     * Add a fallout event's deposit, taken at each ship's centre, to every ship
     * within its reach.
     */
    public static void fallout(ServerLevel level, ContaminationData.FalloutEvent event) {
        if (!AeronauticsConfig.contaminationOn() || !ShipSpace.enabled()) return;
        double reach = event.reach();
        // The box spans the full build height, so ships at any altitude within reach count.
        AABB around = new AABB(event.x() - reach, level.getMinBuildHeight(), event.z() - reach,
                event.x() + reach, level.getMaxBuildHeight(), event.z() + reach);
        for (ShipSpace.Ship ship : ShipSpace.shipsIn(level, around)) {
            Vec3 centre = ship.worldBounds().getCenter();
            // The deposit is taken at the ship's centre column only, whatever its size.
            float boost = event.at(centre.x, centre.z);
            if (boost > 0f) add(ship, boost);
        }
    }

    /**
     * Every {@link #CHECK_INTERVAL} ticks, let every ship take up contamination
     * from around it and resend its severity.
     */
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // A check every 100 ticks, about 5 seconds.
        if (level.getGameTime() % CHECK_INTERVAL != 0) return;
        if (!AeronauticsConfig.contaminationOn() || !Config.contaminationEnabled) return;

        for (ShipSpace.Ship ship : ShipSpace.all(level)) {
            uptake(level, ship);
            // Resent so the shown severity follows decay too.
            showSeverity(ship, get(ship));
        }
    }

    /**
     * Raise a ship's contamination toward what the air around it carries.
     */
    public static void uptake(ServerLevel level, ShipSpace.Ship ship) {
        // The ground contamination under the ship's centre.
        AABB bounds = ship.worldBounds();
        Vec3 centre = bounds.getCenter();
        BlockPos under = BlockPos.containing(centre);
        // An unloaded chunk is skipped, so a ship over it gains nothing.
        if (!level.isLoaded(under)) return;
        float ambient = Contamination.get(level, new ChunkPos(under));
        if (ambient <= 0f) return;

        // Height of the hull's lowest point above the ground under its centre.
        double height = bounds.minY - level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                under.getX(), under.getZ());
        // The air carries less of the ground's contamination the higher it is.
        double inAir = ambient * ShipContaminationModel.heightFactor(height);

        float ship_level = get(ship);
        // Uptake only ever raises it; lowering is left to decay.
        float next = ShipContaminationModel.uptake(ship_level, inAir,
                AeronauticsConfig.contaminationUptake);
        // Only written when it rises, so a ship that is not gaining keeps its stored time and
        // decay.
        if (next > ship_level) set(ship, next);
    }
}
