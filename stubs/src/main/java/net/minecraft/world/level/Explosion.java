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
	private final boolean fire;
	private final BlockInteraction blockInteraction;
	private final List<BlockPos> toBlow = new ArrayList<>();

	public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
			double x, double y, double z, float radius, boolean fire, Level.ExplosionInteraction interaction) {
		this.level = level;
		this.source = source;
		this.damageSource = damageSource;
		this.damageCalculator = damageCalculator;
		this.x = x;
		this.y = y;
		this.z = z;
		this.radius = radius;
		this.fire = fire;
		this.blockInteraction = interaction == Level.ExplosionInteraction.NONE ? BlockInteraction.KEEP : BlockInteraction.DESTROY;
	}

	public Level level() {
		return level;
	}

	public Vec3 center() {
		return new Vec3(x, y, z);
	}

	public float radius() {
		return radius;
	}

	public boolean fire() {
		return fire;
	}

	public Entity getDirectSourceEntity() {
		return source;
	}

	public DamageSource getDamageSource() {
		return damageSource;
	}

	public ExplosionDamageCalculator getDamageCalculator() {
		return damageCalculator;
	}

	public BlockInteraction getBlockInteraction() {
		return blockInteraction;
	}

	public List<BlockPos> getToBlow() {
		return toBlow;
	}

	public void clearToBlow() {
		toBlow.clear();
	}

	public boolean interactsWithBlocks() {
		return blockInteraction != BlockInteraction.KEEP;
	}

	public enum BlockInteraction {
		KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
	}
}
