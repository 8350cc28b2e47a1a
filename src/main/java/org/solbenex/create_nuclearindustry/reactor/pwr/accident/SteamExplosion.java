package org.solbenex.create_nuclearindustry.reactor.pwr.accident;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentRegistry;

/**
 * Steam explosions: hot fuel or molten corium meeting water.
 *
 * <p>The blast is a vanilla {@code level.explode}, capped at power 6, that breaks blocks only when
 * {@link PwrConfig#blockDestruction} is on.
 */
public final class SteamExplosion {

    /** Blast power of a reflood. */
    public static final float REFLOOD_POWER = 4.0F;
    /** A smaller blast when corium touches water. */
    public static final float CORIUM_POWER  = 2.5F;

    /** Steam, in moles, added to the containment when corium is quenched. */
    private static final double QUENCH_STEAM = 600.0;
    /** Temperature of that steam (K). */
    private static final double STEAM_TEMPERATURE = 600.0;

    private SteamExplosion() {}

    /** A steam explosion at {@code at}; raises the plant alarm. */
    public static void explode(Level level, Vec3 at, float power) {
        PlantAlarm.raise(level, BlockPos.containing(at));
        // Power is capped at 6 whatever callers pass in.
        level.explode(null, at.x, at.y, at.z, Math.min(6.0F, power),
                PwrConfig.blockDestruction ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE);
    }

    /**
     * Molten corium touching water: every non-lava fluid in the surrounding 3×3×3 boils off
     * (liquid blocks become air, waterlogged blocks are drained), a steam cloud rises, steam is
     * added to the containment and, if {@link PwrConfig#steamExplosions} is on, a steam explosion
     * follows.
     */
    public static void quenchCorium(ServerLevel level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    cursor.setWithOffset(pos, dx, dy, dz);
                    BlockState state = level.getBlockState(cursor);
                    // Lava and dry blocks are left alone; any other fluid boils off.
                    if (state.getFluidState().isEmpty() || state.getFluidState().is(FluidTags.LAVA)) continue;
                    // Liquid blocks disappear; waterlogged blocks are drained.
                    if (state.getBlock() instanceof LiquidBlock) {
                        level.setBlock(cursor, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    } else if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
                        level.setBlock(cursor, state.setValue(BlockStateProperties.WATERLOGGED, false),
                                Block.UPDATE_ALL);
                    }
                }
            }
        }

        Vec3 at = Vec3.atCenterOf(pos);
        // Clouds of steam.
        level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 0.5, at.z, 30, 1.0, 0.8, 1.0, 0.1);

        // The steam goes into the containment around this position, if there is one.
        ContainmentMonitorBlockEntity monitor = ContainmentRegistry.at(level, pos);
        // With no monitor registered at this position, the steam is not added anywhere.
        if (monitor != null) monitor.addSteam(QUENCH_STEAM, STEAM_TEMPERATURE);

        // The water boils off and steam is added even when steam explosions are off.
        if (PwrConfig.steamExplosions) explode(level, at, CORIUM_POWER);
    }
}
