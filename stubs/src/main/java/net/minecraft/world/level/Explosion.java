// Stand-in for the host: Minecraft's Explosion (what was asked to explode; the stand-in breaks nothing itself).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
	private final Level level;
	private final Entity source;
	private final DamageSource damageSource;
	private final ExplosionDamageCalculator damageCalculator;
	private final double x;
	private final double y;
	private final double z;
	private final float radius;
	private final BlockInteraction blockInteraction;
	private final List<BlockPos> toBlow = new ArrayList<>();

	public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
		this(level, source, null, null, x, y, z, radius, fire, blockInteraction);
	}

	public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
			double x, double y, double z, float radius, boolean fire, Level.ExplosionInteraction interaction) {
		// Every interaction but NONE becomes DESTROY, while Minecraft's Level.explode also weighs
		// the mob griefing rule and decay.
		this(level, source, damageSource, damageCalculator, x, y, z, radius, fire,
				interaction == Level.ExplosionInteraction.NONE ? BlockInteraction.KEEP : BlockInteraction.DESTROY);
	}

	public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
			double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
		this.level = level;
		this.source = source;
		this.damageSource = damageSource;
		this.damageCalculator = damageCalculator;
		this.x = x;
		this.y = y;
		this.z = z;
		this.radius = radius;
		this.blockInteraction = blockInteraction;
	}

	/**
	 * Works out which blocks the blast reaches: rays go out from the centre in every direction, each with a
	 * strength of about the radius that every block it passes lowers by that block's explosion resistance.
	 * Blocks a ray still reaches are collected; the dirt behind a strong wall stays.
	 */
	public void explode() {
		toBlow.clear();
		java.util.Set<BlockPos> hit = new java.util.LinkedHashSet<>();
		int n = 16;
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				for (int k = 0; k < n; k++) {
					if (i != 0 && i != n - 1 && j != 0 && j != n - 1 && k != 0 && k != n - 1) continue;
					double dx = i / (n - 1.0) * 2.0 - 1.0;
					double dy = j / (n - 1.0) * 2.0 - 1.0;
					double dz = k / (n - 1.0) * 2.0 - 1.0;
					double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
					dx /= len;
					dy /= len;
					dz /= len;
					float strength = radius * (0.7F + level.random.nextFloat() * 0.6F);
					double px = x, py = y, pz = z;
					for (float step = 0.3F; strength > 0.0F; strength -= 0.22500001F) {
						BlockPos pos = BlockPos.containing(px, py, pz);
						// Stops at blocks that are not loaded, while Minecraft stops at the
						// world's bounds.
						if (!level.isLoaded(pos)) break;
						var state = level.getBlockState(pos);
						if (!state.isAir()) {
							float resistance = state.getExplosionResistance(level, pos, this);
							strength -= (resistance + 0.3F) * 0.3F;
							// A null calculator lets every reached block go, while Minecraft puts
							// a default calculator in place of null.
							if (strength > 0.0F && (damageCalculator == null || damageCalculator.shouldBlockExplode(this, level, pos, state, strength))) {
								hit.add(pos);
							}
						}
						px += dx * step;
						py += dy * step;
						pz += dz * step;
					}
				}
			}
		}
		toBlow.addAll(hit);
	}

	/**
	 * Hands each reached block to its onExplosionHit (which clears it unless the block says otherwise). A blast
	 * that keeps blocks reaches them all the same (the detonate event lists them) but hands them nothing.
	 */
	public void finalizeExplosion(boolean spawnParticles) {
		// The fire flag and spawnParticles are ignored and each drop pops alone, while Minecraft
		// also sets fires, plays the sound and merges drops.
		for (BlockPos pos : interactsWithBlocks() ? new ArrayList<>(toBlow) : List.<BlockPos>of()) {
			var state = level.getBlockState(pos);
			if (!state.isAir()) state.onExplosionHit(level, pos, this, (stack, at) -> net.minecraft.world.level.block.Block.popResource(level, at, stack));
		}
		double reach = radius * 2.0;
		for (Entity entity : level.getEntities(source, new net.minecraft.world.phys.AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
			double distance = Math.sqrt(entity.distanceToSqr(x, y, z)) / reach;
			if (distance <= 1.0) {
				// No exposure factor or knockback, and the falloff is squared, while Minecraft
				// scales by how much of the entity the blast sees.
				float damage = (float) ((1.0 - distance) * (1.0 - distance) * 7.0 * reach + 1.0);
				entity.hurt(damageSource != null ? damageSource : level.damageSources().explosion(source, null), damage);
			}
		}
	}

	public Vec3 center() {
		return new Vec3(x, y, z);
	}

	public float radius() {
		return radius;
	}

	public List<BlockPos> getToBlow() {
		return toBlow;
	}

	public boolean interactsWithBlocks() {
		return blockInteraction != BlockInteraction.KEEP;
	}

	public enum BlockInteraction {
		KEEP, DESTROY
	}
}
