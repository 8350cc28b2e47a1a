package org.solbenex.create_nuclearindustry.controlroom.desk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TokamakScales;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;
import org.solbenex.create_nuclearindustry.reactor.visual.RodVisualSync;
import org.solbenex.create_nuclearindustry.reactor.visual.RodVisuals;

/** What a display module shows, computed from its bound reactor or tokamak. */
final class ModuleDisplays {

    private ModuleDisplays() {}

    private static final byte[] NONE = new byte[0];

    /** A map of the bound reactor's core; an empty array when it has no level, no structure or
     *  is not formed. */
    static byte[] coreMap(ReactorBlockEntity reactor) {
        Level level = reactor.getLevel();
        Optional<ReactorStructureValidator.ReactorStructure> found = reactor.getStructure();
        if (level == null || found.isEmpty() || !reactor.isFormed()) return NONE;
        ReactorStructureValidator.ReactorStructure structure = found.get();
        // The interior excludes the two walls and is capped at 7; for example, width 9 gives a
        // side of 7.
        int side = Math.min(7, structure.width - 2);
        // Puts the origin at the first interior column, taking the controller as centred on the
        // width.
        int origin = structure.controllerPos.getX() - structure.width / 2 + 1;
        int originZ = structure.controllerPos.getZ() - structure.width / 2 + 1;
        byte[] data = CoreMap.blank(side);
        for (int j = 0; j < side; j++) {
            for (int i = 0; i < side; i++) {
                // Lowest internal layer.
                BlockPos bottom = new BlockPos(origin + i, structure.bottomY + 1, originZ + j);
                CoreMap.Kind kind = structure.moderatorColumns.contains(bottom) ? CoreMap.Kind.MODERATOR
                        : structure.reflectorColumns.contains(bottom) ? CoreMap.Kind.REFLECTOR
                        : level.getBlockState(bottom).isAir() ? CoreMap.Kind.EMPTY : CoreMap.Kind.EXCHANGER;
                CoreMap.set(data, i, j, kind, Float.NaN);
            }
        }
        // Control channels take the scanned insertions in order; channels without one stay NaN.
        double[] insertions = reactor.getControlRodScan().channelInsertions();
        int index = 0;
        for (BlockPos channel : structure.controlChannels) {
            // If there are fewer scanned insertions than channels, the remaining channels show
            // NaN.
            float inserted = index < insertions.length ? (float) insertions[index] : Float.NaN;
            index++;
            CoreMap.set(data, channel.getX() - origin, channel.getZ() - originZ,
                    CoreMap.Kind.CONTROL, inserted);
        }
        // Burn per fuel column: a column takes the average of its assemblies' burn.
        Map<Long, float[]> burns = columnBurns(structure, reactor.fuelAssemblies());
        for (BlockPos column : structure.fuelColumns) {
            // Keys use y = 0, so every height of a column adds to one entry.
            float[] burn = burns.get(BlockPos.asLong(column.getX(), 0, column.getZ()));
            CoreMap.set(data, column.getX() - origin, column.getZ() - originZ,
                    CoreMap.Kind.FUEL, burn == null || burn[1] == 0f ? Float.NaN : burn[0] / burn[1]);
        }
        return data;
    }

    /** Pairs the rods in visual order with the assemblies by index and sums each assembly's burn
     *  onto the column its rod sits on. */
    private static Map<Long, float[]> columnBurns(ReactorStructureValidator.ReactorStructure structure,
                                                  List<ReactorPhysicsSimulator.AssemblyView> assemblies) {
        // Rods and assemblies are paired by index; the shorter list sets how many pairs are made.
        List<BlockPos> rods = RodVisuals.order(RodVisualSync.rodsOf(structure),
                Vec3i::getX, Vec3i::getY, Vec3i::getZ);
        // A per-column [sum, count] accumulator.
        Map<Long, float[]> burns = new HashMap<>();
        for (int i = 0; i < Math.min(rods.size(), assemblies.size()); i++) {
            BlockPos rod = rods.get(i);
            // The key drops y so that rods stacked in one column share a single accumulator.
            float[] sum = burns.computeIfAbsent(BlockPos.asLong(rod.getX(), 0, rod.getZ()), k -> new float[2]);
            sum[0] += (float) assemblies.get(i).burnFraction();
            sum[1] += 1f;
        }
        return burns;
    }

    /** The tokamak's plasma section, encoded from a reading sample. */
    static byte[] plasma(MonitorReading sample) {
        return PlasmaSection.encode(
                TokamakScales.phase(sample.value(8)),
                sample.value(0) / TokamakScales.MAX_TEMPERATURE,
                sample.value(10) / TokamakScales.DENSITY_MAX,
                sample.value(3) / TokamakScales.DISRUPTION_INSTABILITY,
                sample.value(13),
                sample.value(2),
                sample.flag(22));
    }
}
