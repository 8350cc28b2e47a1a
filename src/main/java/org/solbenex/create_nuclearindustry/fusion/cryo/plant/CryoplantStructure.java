/*
 * Describes a validated cryoplant: a 3×3 column 3 to 5 blocks tall, whose bounds and cells all
 * derive from bottomCenter and height. The validator fills in ports and compressors through the
 * package-private add methods while it walks each cell once. Controllers and ports then read mode
 * counts, ownership and the cooling mode from it.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.plant;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.solbenex.create_nuclearindustry.fusion.cryo.physics.CryoplantModel;

/**
 * The shape extracted by {@link CryoplantStructureValidator}.
 * {@code bottomCenter} is the middle of the bottom slice, in world space;
 * every other block is derived from it.
 */
public final class CryoplantStructure {
    public static final int MIN_HEIGHT = 3;
    public static final int MAX_HEIGHT = 5;

    public final BlockPos bottomCenter;
    public final BlockPos controller;
    public final int height;

    /**
     * Keyed by packed position; modeCounts is raised on each add, so each position is added only
     * once.
     */
    private final Map<Long, CryoplantPortMode> ports = new HashMap<>();
    private final Map<CryoplantPortMode, Integer> modeCounts = new EnumMap<>(CryoplantPortMode.class);
    /**
     * ownsCompressor scans this list linearly, comparing positions with equals.
     */
    private final List<BlockPos> compressors = new ArrayList<>();

    public CryoplantStructure(BlockPos bottomCenter, BlockPos controller, int height) {
        this.bottomCenter = bottomCenter.immutable();
        this.controller = controller.immutable();
        this.height = height;
    }

    void addPort(BlockPos pos, CryoplantPortMode mode) {
        ports.put(pos.asLong(), mode);
        modeCounts.merge(mode, 1, Integer::sum);
    }

    void addCompressor(BlockPos pos) {
        compressors.add(pos.immutable());
    }

    /**
     * A mode with no ports counts as zero.
     */
    public int ports(CryoplantPortMode mode) {
        return modeCounts.getOrDefault(mode, 0);
    }

    public boolean ownsPort(BlockPos pos) {
        return ports.containsKey(pos.asLong());
    }

    public boolean ownsCompressor(BlockPos pos) {
        return compressors.contains(pos);
    }

    public List<BlockPos> portPositions() {
        // Decodes the packed keys into new positions, in hash-map order.
        return ports.keySet().stream().map(BlockPos::of).toList();
    }

    public List<BlockPos> compressorPositions() {
        // Callers get a copy and cannot change the structure's list.
        return List.copyOf(compressors);
    }

    /**
     * Air mode whenever a liquid-air outlet is present, helium otherwise.
     */
    public CryoplantModel.Mode mode() {
        return ports(CryoplantPortMode.LIQUID_AIR_OUT) > 0 ? CryoplantModel.Mode.AIR : CryoplantModel.Mode.HELIUM;
    }

    public BoundingBox bounds() {
        // The bounds are inclusive: a bottomCenter of (10,64,10) with height 4 spans x 9–11, y
        // 64–67 and z 9–11.
        return new BoundingBox(bottomCenter.getX() - 1, bottomCenter.getY(), bottomCenter.getZ() - 1,
            bottomCenter.getX() + 1, bottomCenter.getY() + height - 1, bottomCenter.getZ() + 1);
    }

    public boolean contains(BlockPos pos) {
        return bounds().isInside(pos);
    }

    /**
     * Every block of the structure, including the middle column, in
     * y-major order.
     */
    public List<BlockPos> allPositions() {
        // Nine cells per slice, so a height-5 plant yields 45 positions.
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
}
