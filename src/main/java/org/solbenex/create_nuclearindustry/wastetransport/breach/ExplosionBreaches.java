package org.solbenex.create_nuclearindustry.wastetransport.breach;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationStyle;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportConfig;

/**
 * Detonations do not spare transport: any container or wagon caught in the blast breaks open and
 * spills out its contents.
 *
 * <p>Any {@link ExplosionEvent.Detonate} is handled; the nuclear reaction itself is covered by the
 * specific {@link NuclearDetonationEvent}.</p>
 */
public final class ExplosionBreaches {

    /** Reference radius when the blast declares none. */
    static final float DEFAULT_RADIUS = 4f;
    /** Upper bound on the reach so an enormous explosion cannot cause unbounded damage. */
    static final double MAX_REACH = 48.0;

    private ExplosionBreaches() {
    }

    /** Any blast breaches the containers within its radius, except those it destroyed itself. */
    public static void onDetonate(ExplosionEvent.Detonate event) {
        if (!WasteTransportConfig.breachOnExplosion || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        float radius = event.getExplosion().radius();
        // A blast reporting no positive radius is treated as radius 4. One that keeps blocks (mob
        // griefing off, an annihilation that breaks none) still lists those it reaches, but
        // destroys none of them.
        breachAround(level, event.getExplosion().center(), radius > 0 ? radius : DEFAULT_RADIUS,
                event.getExplosion().interactsWithBlocks() ? event.getAffectedBlocks() : List.of());
    }

    /** Nuclear detonation: all cargo caught in the blast spills. */
    public static void onNuclearDetonation(NuclearDetonationEvent event) {
        // A dirty bomb's radius is its fallout and an annihilation's its gamma pulse, not a blast;
        // their own explosion breaches what it reaches through onDetonate.
        if (!WasteTransportConfig.breachOnExplosion || event.isDirty()
                || event.getStyle() == DetonationStyle.ANTIMATTER) {
            return;
        }
        // Nuclear detonations pass no destroyed blocks, so every container in reach is breached.
        breachAround(event.getLevel(), event.getCenter(), event.getRadius(), List.of());
    }

    /**
     * Breaks containers and spills train cargo within {@code radius} of {@code center}, skipping
     * containers at the {@code destroyed} blocks. Returns how many broke.
     */
    public static int breachAround(ServerLevel level, Vec3 center, double radius, Collection<BlockPos> destroyed) {
        // The cap bounds both the chunk scan and the entity search, whatever radius the event
        // declares.
        double reach = Math.min(radius, MAX_REACH);
        double reachSqr = reach * reach;
        // Copied into a hash set so each contains check is constant time.
        Set<BlockPos> skip = destroyed.isEmpty() ? Set.of() : new HashSet<>(destroyed);
        Set<BlockPos> controllers = new HashSet<>();
        List<WasteContainer> found = new ArrayList<>();

        // Scan only the block entities of the chunks that overlap the sphere, so as not to go through
        // the whole level. Multiblocks are counted once, by their controller.
        int minX = ((int) Math.floor(center.x - reach)) >> 4;
        int maxX = ((int) Math.floor(center.x + reach)) >> 4;
        int minZ = ((int) Math.floor(center.z - reach)) >> 4;
        int maxZ = ((int) Math.floor(center.z + reach)) >> 4;
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                LevelChunk chunk = Contamination.loaded(level, cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof WasteContainer container) || be.isRemoved()) {
                        continue;
                    }
                    BlockPos pos = be.getBlockPos();
                    if (skip.contains(pos)) {
                        continue; // already destroyed by the blast
                    }
                    // Only containers centred within the reach.
                    boolean nearSurface = Vec3.atCenterOf(pos).distanceToSqr(center) <= reachSqr;
                    BlockPos key = controllerOf(be);
                    // The distance test comes first so an out-of-reach part cannot claim its
                    // controller and block a nearer part of the same multiblock.
                    if (nearSurface && controllers.add(key)) {
                        found.add(container);
                    }
                }
            }
        }

        int breached = 0;
        for (WasteContainer container : found) {
            // Breached after the scan, so spills and state changes never alter block entities
            // while they are being iterated.
            if (container.breach(level, ((BlockEntity) container).getBlockPos())) {
                breached++;
            }
        }

        // Waste transport on contraptions near the blast.
        AABB box = new AABB(center, center).inflate(reach);
        for (AbstractContraptionEntity entity : level.getEntitiesOfClass(AbstractContraptionEntity.class, box)) {
            var contraption = entity.getContraption();
            // Squared reach times 4 means contraptions count out to twice the reach, although the
            // box only searches out to reach itself.
            if (contraption != null && entity.position().distanceToSqr(center) <= reachSqr * 4) {
                breached += TrainBreachMonitor.breachCargo(level, entity.position(), contraption.getStorage());
            }
        }
        return breached;
    }

    private static BlockPos controllerOf(BlockEntity be) {
        // A multiblock whose controller is not known yet is keyed by its own position.
        if (be instanceof IMultiBlockEntityContainer multi && multi.getController() != null) {
            return multi.getController();
        }
        return be.getBlockPos();
    }
}
