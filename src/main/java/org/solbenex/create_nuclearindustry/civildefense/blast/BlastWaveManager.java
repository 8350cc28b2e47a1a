package org.solbenex.create_nuclearindustry.civildefense.blast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorBlock;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterRegistry;
import org.solbenex.create_nuclearindustry.explosive.ShipBlastManager;
import org.solbenex.create_nuclearindustry.explosive.blast.ShipImpulseModel;
import org.solbenex.create_nuclearindustry.integration.sable.AeronauticsConfig;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.radiation.RadiationRay;

/**
 * Runs expanding blast waves: each front strikes every entity and ship it crosses exactly once
 * and, when enabled, breaks fragile blocks in the ring it passed this tick.
 *
 * The fragile-block pass is the only work that grows with the radius; it is limited by the
 * number of columns and blocks handled per tick.
 */
public final class BlastWaveManager
{
	/** Disc columns the fragile-block pass may visit each tick; see {@link Wave#shatter}. */
	private static final int FRAGILE_COLUMNS_PER_TICK = 8192;

	/** Blocks checked downwards from the top of each column. */
	private static final int FRAGILE_DEPTH = 16;

	/** Broken blocks per tick that show break particles. */
	private static final int EFFECTS_PER_TICK = 24;

	/** Cover traces allowed per tick for fragile blocks that lie under cover. */
	private static final int COVERED_TRACES_PER_TICK = 256;

	/** Knockback below this strength is skipped. */
	private static final double MIN_PUSH = 0.01;

	/** Expanding fronts in flight, globally. Each entry remembers the level it belongs to. */
	private static final List<Wave> WAVES = new ArrayList<>();

	private BlastWaveManager()
	{
	}

	/**
	 * Opens a front from an explosion's own strength; the reach derives from the size of its crater.
	 */
	public static void start(ServerLevel level, Vec3 centre, float power, int craterRadius)
	{
		// A crater radius of 10 allows a reach of 40 blocks unless the configured cap is lower.
		double radius = BlastWaveModel.maxRadius(craterRadius, CivilDefenseConfig.blastWaveMaxRadius);

		start(level, centre, BlastWaveModel.yieldKgFor(power, CivilDefenseConfig.blastWaveYieldPerPower), radius);
	}

	/**
	 * Opens a front with an explicit yield and reach. Non-positive values open nothing.
	 */
	public static void start(ServerLevel level, Vec3 centre, double yieldKg, double maxRadius)
	{
		if(yieldKg <= 0.0 || maxRadius <= 0.0)
			return;

		WAVES.add(new Wave(level, centre, yieldKg, maxRadius));
	}

	/** Fronts still expanding in {@code level}. */
	public static int active(ServerLevel level)
	{
		// Waves of every level share one list, so each has to be filtered by its level.
		return (int) WAVES.stream().filter(wave -> wave.level == level).count();
	}

	public static void onLevelTick(LevelTickEvent.Post event)
	{
		// Each level's tick advances only its own waves; a wave in an unloaded or idle level does
		// not move.
		if(!(event.getLevel() instanceof ServerLevel level) || WAVES.isEmpty())
			return;

		Iterator<Wave> iterator = WAVES.iterator();

		while(iterator.hasNext())
		{
			Wave wave = iterator.next();

			// Removal goes through the iterator so the list can shrink while it is being walked.
			if(wave.level == level && wave.tick())
				iterator.remove();
		}
	}

	/** A front must not outlive the world that started it. */
	public static void onServerStopping(ServerStoppingEvent event)
	{
		WAVES.clear();
	}

	/**
	 * Fraction of the blast one block lets through, from its explosion resistance and the
	 * configured scale. Air and an open blast door let everything through.
	 */
	public static double blockTransmission(BlockState state)
	{
		if(state.isAir() || BlastDoorBlock.isOpen(state))
			return 1.0;

		return BlastWaveModel.blockTransmission(
				state.getBlock().getExplosionResistance(),
				CivilDefenseConfig.blastWaveResistanceScale);
	}

	/**
	 * Overpressure reaching {@code body} from {@code centre}: the free-field value, weakened by
	 * the blocks along the ray between the two points and scaled by the shelter factor at
	 * {@code body}.
	 */
	public static double overpressureAt(ServerLevel level, Vec3 centre, double yieldKg, Vec3 body)
	{
		double free = BlastWaveModel.overpressure(body.distanceTo(centre), yieldKg);

		if(free <= 0.0)
			return 0.0;

		double blocked = RadiationRay.walk(level, centre, body, null, BlastWaveManager::blockTransmission);

		return free * blocked * ShelterRegistry.blastFactor(level, body);
	}

	private static final class Wave
	{
		private final ServerLevel level;
		private final Vec3 centre;
		private final double yieldKg, maxRadius;
		/**
		 * Entities and ships share this one set of UUIDs; an id in it is never struck again by
		 * this wave.
		 */
		private final Set<UUID> struck = new HashSet<>();
		private double radius;

		/** Cover traces still allowed this tick. Reset in {@link #shatter}. */
		private int tracesLeft;

		private Wave(ServerLevel level, Vec3 centre, double yieldKg, double maxRadius)
		{
			this.level = level;
			this.centre = centre;
			this.yieldKg = yieldKg;
			this.maxRadius = maxRadius;
		}

		/**
		 * Advances the front by one tick.
		 *
		 * @return {@code true} once it has reached its maximum radius
		 */
		private boolean tick()
		{
			double previous = this.radius;
			// The front advances by the configured speed each tick and never passes maxRadius, so
			// the last step may be shorter.
			this.radius = Math.min(this.maxRadius, this.radius + CivilDefenseConfig.blastWaveSpeed);

			// Entities and ships are struck before blocks break in the same tick, so their cover
			// is measured against the blocks still standing.
			this.strike(previous);
			this.throwShips(previous);

			if(CivilDefenseConfig.blastWaveBreakFragileBlocks && CivilDefenseConfig.blastWaveFragileBlocksPerTick > 0)
				this.shatter(previous);

			// The tick that reaches maxRadius still strikes its shell before the wave is removed.
			return this.radius >= this.maxRadius;
		}

	/**
		 * Hits every ship the front reached this tick: shatters it by the overpressure at its
		 * nearest point and, when blast pushes are enabled, pushes it away from the centre.
		 *
		 * Without ship support there is nothing to do.
		 */
		private void throwShips(double previous)
		{
			if(!ShipSpace.enabled())
				return;

			for(ShipSpace.Ship ship : ShipSpace.shipsIn(this.level, new AABB(this.centre, this.centre).inflate(this.radius)))
			{
				if(this.struck.contains(ship.id()))
					continue;

				// The point of the ship's bounds nearest the centre decides when the front reaches it.
				AABB bounds = ship.worldBounds();
				Vec3 nearest = new Vec3(
						Math.clamp(this.centre.x, bounds.minX, bounds.maxX),
						Math.clamp(this.centre.y, bounds.minY, bounds.maxY),
						Math.clamp(this.centre.z, bounds.minZ, bounds.maxZ));

				double distance = nearest.distanceTo(this.centre);

				// On the first tick previous is 0, so anything at distance 0 is struck instead of
				// being skipped as already covered.
				if(distance > this.radius || (distance <= previous && previous != 0.0))
					continue;

				// The ship is marked struck even when the overpressure there is zero, so it is not
				// checked again on later ticks.
				this.struck.add(ship.id());

				double kPa = BlastWaveModel.overpressure(distance, this.yieldKg);

				if(kPa <= 0.0)
					continue;

				ShipBlastManager.shatter(this.level, ship, this.centre, this.yieldKg);

				// Push away from the centre, scaled by the area the ship shows to the blast.
				if(!AeronauticsConfig.blastPushOn())
					continue;

				Vec3 away = nearest.subtract(this.centre);
				// A ship or entity right at the centre has no direction away from it and is pushed
				// straight up instead.
				Vec3 direction = away.lengthSqr() < 1.0E-6 ? new Vec3(0, 1, 0) : away.normalize();

				Vec3 local = ship.toLocalDirection(direction);
				BoundingBox box = ship.localBounds();

				double area = ShipImpulseModel.exposedArea(box.getXSpan(), box.getYSpan(), box.getZSpan(), local.x, local.y, local.z);
				double impulse = ShipImpulseModel.impulse(kPa, area, ship.mass(), AeronauticsConfig.blastImpulseScale);

				if(impulse > 0.0)
					ship.impulse(nearest, direction.scale(impulse));
			}
		}

	/**
		 * Strikes every living entity inside the sphere that was not inside it last tick.
		 */
		private void strike(double previous)
		{
			// Only entities in the newly covered shell that have not been struck yet.
			Predicate<LivingEntity> inShell = candidate ->
			{
				if(!candidate.isAlive() || candidate.isSpectator() || this.struck.contains(candidate.getUUID()))
					return false;

				double distance = body(candidate).distanceTo(this.centre);

				// The same first-tick rule as for ships lets an entity sitting exactly on the
				// centre be struck.
				return distance <= this.radius && (distance > previous || previous == 0.0);
			};

			// The box around the whole sphere; the predicate narrows it to the shell.
			AABB box = new AABB(this.centre, this.centre).inflate(this.radius);

			// The predicate is applied to every entity in the whole sphere's box, so this lookup
			// grows with the radius.
			List<LivingEntity> targets = this.level.getEntitiesOfClass(LivingEntity.class, box, inShell);

			DamageSource source = new DamageSource(
					this.level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
							.getHolderOrThrow(CivilDefenseRegistry.BLAST_WAVE_DAMAGE),
					this.centre);

			for(LivingEntity entity : targets)
			{
				// The entity is marked before it is hurt, so an entity that dies from the hit is
				// still not struck twice.
				this.struck.add(entity.getUUID());

				// Damage follows the overpressure after cover and shelter, not the free field.
				Vec3 body = body(entity);
				double kPa = overpressureAt(this.level, this.centre, this.yieldKg, body);

				float damage = (float) BlastWaveModel.damage(kPa, CivilDefenseConfig.blastWaveDamageThreshold, CivilDefenseConfig.blastWaveDamagePerKPa);

				if(damage > 0)
					entity.hurt(source, damage);

				// Reached by the blast but not hurt, and in a shelter: the shelter did its job. The
				// free-field value tells it reached here, as walls thick enough take kPa to zero.
				if(damage <= 0 && BlastWaveModel.overpressure(body.distanceTo(this.centre), this.yieldKg) > 0.0
						&& entity instanceof Player player
						&& ShelterRegistry.isSheltered(this.level, body))
					NuclearAdvancements.award(player, NuclearEvent.SHELTERED_FROM_BLAST);

				// The push uses the overpressure after cover and shelter, the same value as the
				// damage.
				this.push(entity, body, kPa);
			}
		}

		/** Pushes {@code entity} away from the centre with a strength given by {@code kPa}. */
		private void push(LivingEntity entity, Vec3 body, double kPa)
		{
			// A creative player flying is exempt from air pushes; do not disturb them.
			if(entity instanceof Player player && player.isCreative() && player.getAbilities().flying)
				return;

			// Knockback resistance of 1 or above cancels the push entirely; the max keeps values
			// above 1 from reversing it.
			double speed = BlastWaveModel.knockback(kPa, CivilDefenseConfig.blastWaveKnockbackPerKPa)
					* Math.max(0.0, 1.0 - entity.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));

			if(speed < MIN_PUSH)
				return;

			Vec3 away = body.subtract(this.centre);
			Vec3 direction = away.lengthSqr() < 1.0E-6 ? new Vec3(0, 1, 0) : away.normalize();

			// A little lift on top of the push away from the centre.
			entity.push(direction.x * speed, direction.y * speed + speed * 0.3, direction.z * speed);

			// Makes the server send the new velocity to the client.
			entity.hurtMarked = true;
		}

		/**
		 * Breaks the fragile blocks in the ring the front crossed this tick.
		 */
		private void shatter(double previous)
		{
			int cx = (int) Math.floor(this.centre.x);
			int cz = (int) Math.floor(this.centre.z);

			double inner2 = previous * previous;
			double outer2 = this.radius * this.radius;

			// The ring's area, computed once, gives the stride that keeps the visited
			// columns within the per-tick limit.
			int area = (int) Math.ceil(Math.PI * (outer2 - inner2)) + 1;

			// A ceiling division: an area of 20000 gives a stride of 3, visiting about 6667
			// columns out of 20000.
			int stride = Math.max(1, (area + FRAGILE_COLUMNS_PER_TICK - 1) / FRAGILE_COLUMNS_PER_TICK);
			int budget = CivilDefenseConfig.blastWaveFragileBlocksPerTick;

			// The trace allowance is shared by every column of this tick, not given per column.
			this.tracesLeft = COVERED_TRACES_PER_TICK;

			int[] broken = {0};
			int[] index = {0};

			BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

			BlastShell.ringColumns(previous, this.radius, (dx, dz) ->
			{
				// Only every stride-th column of the ring is handled; the rest of the ring is
				// skipped for good, because this ring is never walked again.
				if(index[0]++ % stride != 0)
					return true;

				broken[0] += this.shatterColumn(pos, cx + dx, cz + dz, budget - broken[0], broken[0]);

				// Stops the ring walk once the per-tick block budget is used up.
				return broken[0] < budget;
			});
		}

	/**
	 * Breaks the reachable fragile blocks in one column, from the top down.
	 *
	 * @return the number of blocks broken; the budget bounds the sweep
	 */
	private int shatterColumn(net.minecraft.core.BlockPos.MutableBlockPos pos, int x, int z, int budget, int alreadyBroken)
	{
		// Loaded is checked at the bottom of the column; the check is per chunk, so any height in
		// that column gives the same answer.
		pos.set(x, this.level.getMinBuildHeight(), z);

		if(!this.level.isLoaded(pos))
			return 0;

		// The heightmap gives the first free height, so the top block lies one below it.
		int top = this.level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
		int broken = 0;

		// Set once a solid non-fragile block lies above; fragile blocks below it need a cover trace.
		boolean covered = false;

		for(int y = top; y > top - FRAGILE_DEPTH && y >= this.level.getMinBuildHeight() && broken < budget; y--)
		{
			pos.set(x, y, z);

			BlockState state = this.level.getBlockState(pos);

			if(state.isAir())
				continue;

			if(!state.is(CivilDefenseRegistry.BLAST_FRAGILE))
			{
				// Only a block that blocks motion counts as cover; once covered is set it stays
				// set for the rest of the column.
				covered |= state.blocksMotion();

				continue;
			}

			Vec3 at = Vec3.atCenterOf(pos);

			double kPa = BlastWaveModel.overpressure(at.distanceTo(this.centre), this.yieldKg);

			// The free-field check comes first, so a cover trace is only spent on blocks that
			// could break.
			if(kPa < CivilDefenseConfig.blastWaveFragileOverpressure)
				continue;

			if(covered)
			{
				// Covered blocks are weakened by the blocks along the ray; these traces are
				// limited per tick, and a block without one is left standing.
				if(this.tracesLeft <= 0)
					continue;

				this.tracesLeft--;

				// The ray's transmission can only lower the pressure, so a block that passes this
				// second check also passed the first.
				kPa *= RadiationRay.walk(this.level, this.centre, at, null, BlastWaveManager::blockTransmission);

				if(kPa < CivilDefenseConfig.blastWaveFragileOverpressure)
					continue;
			}

			// Only the first few blocks broken each tick show break particles.
			if(alreadyBroken + broken < EFFECTS_PER_TICK)
				this.level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));

			// 18: send the change to clients without neighbour shape updates.
			this.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 18);

			broken++;
		}

		// The quiet writes tell no neighbour, so the machines and rooms the column crosses are told
		// here, as the crater tells them of what it digs.
		if(broken > 0)
			MultiblockRegistry.areaChanged(this.level, new BoundingBox(x, top - FRAGILE_DEPTH + 1, z, x, top, z));

		return broken;
	}

		/** The point of an entity to measure distance from: the middle of its bounding box, not the feet. */

		private static Vec3 body(LivingEntity entity)
		{
			return entity.position().add(0, entity.getBbHeight() / 2.0f, 0);
		}
	}
}
