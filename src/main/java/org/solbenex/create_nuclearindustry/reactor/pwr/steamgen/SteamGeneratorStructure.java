package org.solbenex.create_nuclearindustry.reactor.pwr.steamgen;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A structurally valid vertical steam generator: a {@code 3x3xH} column whose center,
 * between the top and bottom layers, holds tube bundles, plus every port position
 * owned by its shell.
 */
public final class SteamGeneratorStructure {
    /**
     * With two end layers plus at least one tube, 4 is the shortest generator the validator
     * accepts; 8 caps the tube scan.
     */
    public static final int MIN_HEIGHT = 4;
    public static final int MAX_HEIGHT = 8;

    /** The center of the bottom layer (the lowest block of the generator). */
    public final BlockPos bottomCenter;
    /** The controller block of the structure. */
    public final BlockPos controller;
    /** Block count from the bottom layer to the top layer, both included. */
    public final int height;

    /** Number of tube bundles counted during validation. */
    public int tubes;

    /** Shell ports of this generator: position -> role. */
    private final Map<Long, SteamGeneratorPortRole> ports = new HashMap<>();
    /**
     * Counts are kept alongside the map; re-adding the same position overwrites its role but still
     * increments the count, so each port should be added once per structure.
     */
    private final Map<SteamGeneratorPortRole, Integer> roleCounts = new EnumMap<>(SteamGeneratorPortRole.class);

    public SteamGeneratorStructure(BlockPos bottomCenter, BlockPos controller, int height) {
        this.bottomCenter = bottomCenter;
        this.controller = controller;
        this.height = height;
    }

    void addPort(BlockPos pos, SteamGeneratorPortRole role) {
        // Positions are keyed by their packed long so lookups don't depend on BlockPos identity.
        ports.put(pos.asLong(), role);
        roleCounts.merge(role, 1, Integer::sum);
    }

    /** Number of ports with the given role. */
    public int ports(SteamGeneratorPortRole role) {
        return roleCounts.getOrDefault(role, 0);
    }

    /** Whether a port at this position is part of this generator's shell. */
    public boolean ownsPort(BlockPos pos) {
        return ports.containsKey(pos.asLong());
    }

    /** Positions of every shell port (immutable). */
    public List<BlockPos> portPositions() {
        // Rebuilt from the packed keys on each call; order follows the HashMap and isn't stable.
        return ports.keySet().stream().map(BlockPos::of).toList();
    }

    /** Inclusive bounds of the whole 3x3xH structure. */
    public BoundingBox bounds() {
        return new BoundingBox(
            bottomCenter.getX() - 1, bottomCenter.getY(), bottomCenter.getZ() - 1,
            bottomCenter.getX() + 1, bottomCenter.getY() + height - 1, bottomCenter.getZ() + 1
        );
    }

    /** Every block position the structure occupies. */
    public List<BlockPos> allPositions() {
        // Nine cells per layer, e.g. 54 positions for height 6.
        List<BlockPos> positions = new ArrayList<>(9 * height);
        for (int y = 0; y < height; y++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    positions.add(bottomCenter.offset(dx, y, dz));
                }
            }
        }
        return positions;
    }

    /** Human-readable footprint, e.g. "3x3x6". */
    public String dimensionsText() {
        return "3x3x" + height;
    }
}
