package org.solbenex.create_nuclearindustry.spentfuel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.solbenex.create_nuclearindustry.multiblock.SealedVolume;
import org.solbenex.create_nuclearindustry.spentfuel.block.PoolCoolerBlockEntity;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlockEntity;

/**
 * A time-expiring cache of {@link SealedVolume} surveys of cooling pools,
 * shared by every rack and cooler of one pool.
 *
 * <p>A survey only reads positions that are within build height and loaded,
 * so scanning a pool never loads a chunk. A survey expires {@link #LIFETIME}
 * ticks after it was taken.
 *
 * <p>The cache is a plain level-keyed map; losing it costs nothing but a
 * re-scan.
 */
@EventBusSubscriber(modid = "create_nuclearindustry")
public final class SpentFuelPoolSurvey {
	/**
	 * How long a survey lasts, in game ticks. Entries are looked up by the
	 * water they cover.
	 */
	public static final int LIFETIME = 100;

	/**
	 * One flood of one pool: the measured water, plus the racks and cooling
	 * capacity found in it.
	 */
	public record Survey(
			SealedVolume volume,
			boolean sealed,
			int racks,
			double coolerCapacity,
			int topY,
			List<BlockPos> surface,
			long madeAt
	) {
		/** Whether {@code pos} is covered by this survey's water. */
		boolean covers(BlockPos pos) {
			// A position outside the flooded volume is never covered, so a survey only answers for
			// water it actually reached.
			return volume.contains(pos.getX(), pos.getY(), pos.getZ());
		}
	}

	/**
	 * Weak keys let an unloaded level be collected even if no unload event removes it; all access
	 * goes through the synchronized methods because the map is not thread-safe.
	 */
	private static final Map<Level, List<Survey>> SURVEYS = new WeakHashMap<>();
	/** Total floods performed. */
	private static int fills;

	private SpentFuelPoolSurvey() {
	}

	/**
	 * The fresh survey covering {@code start}, flooding to take one if no live
	 * entry covers it. Expired entries are dropped on the way.
	 */
	public static synchronized Survey of(Level level, BlockPos start) {
		// Expiry is measured against this level's own game time, so each dimension's surveys age
		// by their own clock.
		long now = level.getGameTime();
		List<Survey> surveys = SURVEYS.computeIfAbsent(level, ignored -> new ArrayList<>());
		Iterator<Survey> it = surveys.iterator();
		while (it.hasNext()) {
			Survey candidate = it.next();
			// Pruning happens only during lookups, so a level's list keeps dead entries until
			// something asks about it again.
			if (expired(candidate, now)) {
				it.remove();
			} else if (candidate.covers(start)) {
				// The first live match wins; overlapping surveys of one pool cannot both be
				// returned, and the later one stays unused until the earlier expires.
				return candidate;
			}
		}
		// No live entry covers the position, so this is a fresh flood; a position outside any pool
		// still records a survey of its own.
		Survey made = fill(level, start, now);
		surveys.add(made);
		return made;
	}

	/**
	 * Forces a re-flood of the pool containing {@code start}, regardless of
	 * the clock.
	 */
	public static synchronized Survey refresh(Level level, BlockPos start) {
		List<Survey> surveys = SURVEYS.computeIfAbsent(level, ignored -> new ArrayList<>());
		// Every survey covering the position is dropped, fresh or not, so the new flood replaces
		// rather than duplicates it.
		surveys.removeIf(candidate -> candidate.covers(start));
		Survey made = fill(level, start, level.getGameTime());
		surveys.add(made);
		return made;
	}

	/** Floods run so far. */
	public static synchronized int fills() {
		return fills;
	}

	/** Whether {@code level} has any surveys tracked at all. */
	public static synchronized boolean tracks(Level level) {
		// A level stays tracked after its last survey expires, because pruning leaves an empty
		// list in place.
		return SURVEYS.containsKey(level);
	}

	/** Drops every survey. */
	public static synchronized void clear() {
		SURVEYS.clear();
	}

	/** Dimension unload: surveys of a world that is gone serve no one. */
	@SubscribeEvent
	public static synchronized void onLevelUnload(LevelEvent.Unload event) {
		// Unload events also fire for levels that are not a Level; those never had surveys, so
		// they are skipped.
		if (event.getLevel() instanceof Level level) {
			SURVEYS.remove(level);
		}
	}

	/** Server shutdown: no world survives to read a survey of. */
	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event) {
		// Goes through clear() to take the class lock; this handler is not synchronized itself.
		clear();
	}

	// A survey from the future (clock went backwards) counts as expired too.
	private static boolean expired(Survey survey, long now) {
		// With LIFETIME 100, a survey made at tick 1000 is live through tick 1099 and expired from
		// 1100 on.
		return now - survey.madeAt() >= LIFETIME || now < survey.madeAt();
	}

	private static Survey fill(Level level, BlockPos start, long now) {
		// Counted before flooding, so a flood that throws still counts.
		fills++;
		// One-element arrays let the anonymous World below add to these totals, since captured
		// locals must be effectively final.
		int[] racks = new int[1];
		double[] coolers = new double[1];
		// One mutable cursor is reused for every probe to avoid allocating a position per block;
		// it is not safe if the flood runs on several threads.
		var cursor = new BlockPos.MutableBlockPos();
		SealedVolume.World water = new SealedVolume.World() {
			@Override
			public boolean known(int x, int y, int z) {
				// The height check comes first, so positions above or below the world are rejected
				// without asking whether they are loaded.
				return !level.isOutsideBuildHeight(y) && level.isLoaded(cursor.set(x, y, z));
			}

			@Override
			public boolean passable(int x, int y, int z) {
				cursor.set(x, y, z);
				// Only water sources let the flood through, so flowing water and solid blocks
				// bound the pool.
				if (!isWaterSource(level, cursor)) {
					return false;
				}
				// A dry rack right under the water reads this pool too, so it is counted with it.
				if (level.getBlockEntity(cursor.move(0, -1, 0)) instanceof SpentFuelRackBlockEntity
						&& !isWaterSource(level, cursor)) {
					racks[0]++;
				}
				cursor.set(x, y, z);
				// Checking the block state first skips the block entity lookup for plain water.
				if (level.getBlockState(cursor).hasBlockEntity()) {
					BlockEntity blockEntity = level.getBlockEntity(cursor);
					if (blockEntity instanceof SpentFuelRackBlockEntity) {
						// A block is counted each time passable is called on it, so these totals
						// assume the flood visits each block once.
						racks[0]++;
					} else if (blockEntity instanceof PoolCoolerBlockEntity cooler) {
						coolers[0] += cooler.coolingCapacity();
					}
				}
				return true;
			}

			@Override
			public double wallRating(int x, int y, int z) {
				// Every bounding block rates zero; the pool's walls carry no weight here.
				return 0.0;
			}
		};
		SealedVolume volume = SealedVolume.fill(
				water, start.getX(), start.getY(), start.getZ(), SpentFuelConfig.poolScanLimit);
		boolean sealed = volume.state() == SealedVolume.State.SEALED;
		List<BlockPos> surface = new ArrayList<>();
		// An unsealed pool gets an empty surface, since its top layer is not a closed water
		// surface.
		if (sealed) {
			for (int x = volume.minX(); x <= volume.maxX(); x++) {
				for (int z = volume.minZ(); z <= volume.maxZ(); z++) {
					// Only positions of the top layer that belong to the volume count, so an
					// uneven pool yields a partial rectangle.
					if (volume.contains(x, volume.maxY(), z)) {
						surface.add(new BlockPos(x, volume.maxY(), z));
					}
				}
			}
		}
		// topY is maxY even for an unsealed flood, whose surface stays empty.
		return new Survey(volume, sealed, racks[0], coolers[0], volume.maxY(), List.copyOf(surface), now);
	}

	/**
	 * Whether a position holds a water source block. Flowing water does not
	 * count as pool water.
	 */
	public static boolean isWaterSource(Level level, BlockPos pos) {
		FluidState fluid = level.getFluidState(pos);
		return fluid.is(FluidTags.WATER) && fluid.isSource();
	}
}
