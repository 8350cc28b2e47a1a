package org.solbenex.create_nuclearindustry.civildefense.shelter;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.multiblock.SealedVolume;

/**
 * The server-side register of certified shelters, consulted to (1) dampen the
 * radiation dose inside a filtering room and (2) scale blast damage inside any
 * certified room.
 *
 * <p>The shelter filtration unit owns its room's entry: it calls {@link #certify}
 * while its room is certified, passing whether it is currently filtering, and
 * {@link #revoke} once the room is no longer certified or the unit is removed.</p>
 *
 * <p>Shelters are kept per level and keyed by the unit's block position, so a
 * re-scan of the same unit replaces its previous entry.</p>
 */
public final class ShelterRegistry {
    /**
     * Every certified shelter, per {@link Level} (weak keys, so an unloaded level's
     * entry can be collected), keyed by the unit's position.
     */
    private static final Map<Level, Map<BlockPos, Shelter>> SHELTERS = new WeakHashMap<>();

    private ShelterRegistry() {}

    /**
     * One certified shelter: the unit's position, its sealed {@code room}, and whether
     * the unit is {@code filtering} — dose mitigation applies only then, blast
     * protection regardless.
     */
    public record Shelter(BlockPos unit, SealedVolume room, boolean filtering) {
        /** Whether the room's flood includes the block, with a bounds check first. */
        public boolean contains(BlockPos pos) {
            // The cheap bounding-box test rejects most positions before the per-cell lookup.
            return pos.getX() >= room.minX() && pos.getX() <= room.maxX()
                    && pos.getY() >= room.minY() && pos.getY() <= room.maxY()
                    && pos.getZ() >= room.minZ() && pos.getZ() <= room.maxZ()
                    && room.contains(pos.getX(), pos.getY(), pos.getZ());
        }
    }

    /** Registers or refreshes the room certified by the unit at {@code unit}; ignored
     * client-side. */
    public static void certify(Level level, BlockPos unit, SealedVolume room, boolean filtering) {
        if (level.isClientSide) return;
        // Positions are copied with immutable() so a mutable position passed in cannot later move
        // the key.
        SHELTERS.computeIfAbsent(level, l -> new HashMap<>())
                .put(unit.immutable(), new Shelter(unit.immutable(), room, filtering));
    }

    /** Removes the shelter of the unit at {@code pos}, if any (inverse of {@link #certify}). */
    public static void revoke(Level level, BlockPos pos) {
        Map<BlockPos, Shelter> levelShelters = SHELTERS.get(level);
        // Removal keys by position equality, so a mutable pos that matches a stored key still
        // removes it.
        if (levelShelters != null) levelShelters.remove(pos);
    }

    /**
     * The shelter whose room contains block {@code pos}, preferring a <em>filtering</em>
     * one when rooms overlap.
     */
    @Nullable
    public static Shelter at(Level level, BlockPos pos) {
        Map<BlockPos, Shelter> levelShelters = SHELTERS.get(level);
        if (levelShelters == null || levelShelters.isEmpty()) return null;
        Shelter fallback = null;
        for (Shelter s : levelShelters.values()) {
            if (!s.contains(pos)) continue;
            // A filtering shelter wins immediately; otherwise the last non-filtering match found
            // is returned, and with several that choice depends on map iteration order.
            if (s.filtering) return s;
            fallback = s;
        }
        return fallback;
    }

    /** Whether {@code point} lies in any registered shelter room, in world space or in
     * the local space of a nearby ship. */
    public static boolean isSheltered(Level level, Vec3 point) {
        return around(level, point) != null;
    }

    /** The shelter containing world {@code point}: first in world space, then in the
     * local space of any ship near it. */
    private static @Nullable Shelter around(Level level, Vec3 point) {
        Shelter inWorld = at(level, blockOf(point)); // world coordinates first
        // Ship-local lookup is tried only when ship support is enabled and the world lookup
        // missed.
        if (inWorld != null || !ShipSpace.enabled()) return inWorld;
        for (ShipSpace.Ship ship : ShipSpace.shipsIn(level,
                new AABB(point, point).inflate(0.5))) {
            Shelter local = at(level, blockOf(ship.toLocal(point)));
            if (local != null) return local;
        }
        return null;
    }

    private static BlockPos blockOf(Vec3 point) {
        return BlockPos.containing(point);
    }

    /**
     * Factor a radiation dose is multiplied by at {@code body} in {@code level}: the
     * configured filtration factor while a filtering shelter contains that point,
     * otherwise {@code 1.0}.
     */
    public static double doseFactor(Level level, Vec3 body) {
        Shelter s = around(level, body);
        // A non-filtering shelter gives no dose reduction even though it still counts for blasts.
        return (s != null && s.filtering) ? CivilDefenseConfig.shelterFilterFactor : 1.0;
    }

    /**
     * Factor a blast's damage is scaled by at {@code body}:
     * {@link CivilDefenseConfig#shelterBlastFactor} inside any registered shelter, else {@code 1.0}.
     */
    public static double blastFactor(Level level, Vec3 body) {
        // Any registered shelter counts, filtering or not.
        return isSheltered(level, body)
                ? CivilDefenseConfig.shelterBlastFactor : 1.0;
    }

    /** Drops all of a level's shelters. */
    public static void clear(Level level) {
        SHELTERS.remove(level);
    }
}
