// Stand-in for the host: Minecraft's ServerLevel (a world the server ticks).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.BooleanSupplier;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.capabilities.ICapabilityInvalidationListener;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;

/**
 * One {@link #tick} advances game and day time, runs the block ticks that are due (scheduleTick), ticks
 * every block entity through the ticker its block hands out ({@code EntityBlock.getTicker}), then ticks
 * every entity and drops the removed ones.
 */
public class ServerLevel extends Level implements net.minecraft.world.level.ServerLevelAccessor {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final ServerChunkCache chunkSource;
	private final DimensionDataStorage dataStorage = new DimensionDataStorage();
	private final LongSet forcedChunks = new LongOpenHashSet();
	private final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>();
	/** Position and block of every pending tick: one pending tick per pair, as in the game. */
	private final java.util.Set<java.util.Map.Entry<BlockPos, Block>> pendingTicks = new java.util.HashSet<>();
	/** Pending fluid ticks by position and fluid, with their due time; the stand-in has no flowing, so they only fall due. */
	private final java.util.Map<java.util.Map.Entry<BlockPos, net.minecraft.world.level.material.Fluid>, Long> fluidTicks = new java.util.HashMap<>();
	private final ServerLevelData levelData;
	private final DimensionType dimensionType = new DimensionType();
	/** NeoForge: the capability caches kept for each position, told when its capabilities may have changed. */
	private final java.util.Map<BlockPos, List<ICapabilityInvalidationListener>> capabilityListeners = new java.util.HashMap<>();
	private long seed;
	private long tickOrder;
	private BlockPos sharedSpawnPos = BlockPos.ZERO;

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
		super(dimension, server.registryAccess(), false);
		this.server = server;
		this.chunkSource = new ServerChunkCache(this);
		this.levelData = new ServerLevelData.Plain(this);
	}

	@Override
	public MinecraftServer getServer() {
		return server;
	}

	@Override
	public RecipeManager getRecipeManager() {
		return server.getRecipeManager();
	}

	/** The level's live player list: players added to the level as entities, or put in the list itself. */
	@Override
	public List<ServerPlayer> players() {
		synchronized (players) {
			players.removeIf(Entity::isRemoved);
		}
		return players;
	}

	@Override
	public boolean addFreshEntity(Entity entity) {
		boolean added = super.addFreshEntity(entity);
		if (added && entity instanceof ServerPlayer player) {
			synchronized (players) {
				if (!players.contains(player)) players.add(player);
			}
			updateChunkTracking(player);
		}
		return added;
	}

	@Override
	public void removeEntity(Entity entity) {
		super.removeEntity(entity);
		if (entity instanceof ServerPlayer player) {
			synchronized (players) {
				players.remove(entity);
			}
			player.chunkTrackingView = null;
		}
	}

	/** As the game's broadcast: every player of this level within the sound's range hears it, but {@code player}. */
	@Override
	public void playSound(net.minecraft.world.entity.player.Player player, double x, double y, double z,
			net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
		double range = volume > 1.0F ? 16.0 * volume : 16.0;
		for (ServerPlayer listener : players()) {
			if (listener != player && listener.distanceToSqr(x, y, z) < range * range) listener.heardSounds.add(sound);
		}
	}

	@Override
	public ServerChunkCache getChunkSource() {
		return chunkSource;
	}

	public DimensionDataStorage getDataStorage() {
		return dataStorage;
	}

	public StructureTemplateManager getStructureManager() {
		return server.getStructureManager();
	}

	/** NeoForge: has {@code listener} told of every invalidation of the capabilities at {@code pos} while it stays valid. */
	public void registerCapabilityListener(BlockPos pos, ICapabilityInvalidationListener listener) {
		capabilityListeners.computeIfAbsent(pos.immutable(), p -> new ArrayList<>()).add(listener);
	}

	@Override
	public void invalidateCapabilities(BlockPos pos) {
		List<ICapabilityInvalidationListener> at = capabilityListeners.get(pos);
		if (at == null) return;
		// A listener told may create caches of its own here, so a copy of the list is walked.
		for (ICapabilityInvalidationListener listener : List.copyOf(at)) {
			if (!listener.onInvalidate()) at.remove(listener);
		}
		if (at.isEmpty()) capabilityListeners.remove(pos);
	}

	public ServerLevelData getLevelData() {
		return levelData;
	}

	public DimensionType dimensionType() {
		return dimensionType;
	}

	public long getSeed() {
		// Never set in this stub, so always 0, unlike Minecraft, where it is the world's seed.
		return seed;
	}

	public BlockPos getSharedSpawnPos() {
		return sharedSpawnPos;
	}

	// --- forced chunks ---

	public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
		long key = ChunkPos.asLong(chunkX, chunkZ);
		boolean changed;
		synchronized (forcedChunks) {
			changed = forced ? forcedChunks.add(key) : forcedChunks.remove(key);
		}
		// Unforcing releases nothing here, while Minecraft removes the forced ticket so the chunks
		// may unload.
		if (forced) {
			// Forcing loads at once the chunks it makes count as loaded (each posting its load event),
			// not only when one is first read.
			markChunkActive(chunkX, chunkZ);
			for (int dx = -LOADED_RADIUS; dx <= LOADED_RADIUS; dx++) {
				for (int dz = -LOADED_RADIUS; dz <= LOADED_RADIUS; dz++) getChunk(chunkX + dx, chunkZ + dz);
			}
		}
		return changed;
	}

	public LongSet getForcedChunks() {
		synchronized (forcedChunks) {
			return new LongOpenHashSet(forcedChunks);
		}
	}

	// --- particles: nothing is drawn ---

	public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		// Always 0 here, while Minecraft returns how many players the particles were sent to.
		return 0;
	}

	// --- ticking ---

	@Override
	public void scheduleTick(BlockPos pos, Block block, int delay) {
		synchronized (scheduledTicks) {
			if (pendingTicks.add(java.util.Map.entry(pos.immutable(), block))) {
				scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + Math.max(delay, 0), tickOrder++));
			}
		}
	}

	@Override
	public void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) {
		synchronized (fluidTicks) {
			fluidTicks.putIfAbsent(java.util.Map.entry(pos.immutable(), fluid), gameTime + Math.max(delay, 0));
		}
	}

	public net.minecraft.world.ticks.LevelTickAccess<net.minecraft.world.level.material.Fluid> getFluidTicks() {
		return (pos, fluid) -> {
			synchronized (fluidTicks) {
				return fluidTicks.containsKey(java.util.Map.entry(pos.immutable(), fluid));
			}
		};
	}

	public void tick(BooleanSupplier hasTimeLeft) {
		for (ServerPlayer player : List.copyOf(players())) updateChunkTracking(player);
		gameTime++;
		// Advances even when the daylight cycle game rule is off, unlike Minecraft, which checks
		// that rule first.
		dayTime++;
		synchronized (fluidTicks) {
			fluidTicks.values().removeIf(time -> time <= gameTime);
		}
		runScheduledTicks();
		// Block entities tick before entities here, while Minecraft ticks entities first and block
		// entities after them.
		tickBlockEntities();
		tickEntities();
	}

	/**
	 * As ChunkMap's player tracking: the player's chunk is active, and each chunk coming into its view (the 7 by 7 chunks
	 * round its own that ChunkTrackingView gives the client's default view distance of 2) is loaded and posts
	 * ChunkWatchEvent.Watch (EventHooks.fireChunkWatch), once per entry into view.
	 */
	private void updateChunkTracking(ServerPlayer player) {
		ChunkPos from = player.chunkTrackingView, to = new ChunkPos(player.getBlockX() >> 4, player.getBlockZ() >> 4);
		markChunkActive(to.x, to.z);
		if (to.equals(from)) return;
		player.chunkTrackingView = to;
		for (int x = to.x - 3; x <= to.x + 3; x++) {
			for (int z = to.z - 3; z <= to.z + 3; z++) {
				if (from != null && Math.abs(x - from.x) <= 3 && Math.abs(z - from.z) <= 3) continue;
				NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Watch(player, getChunk(x, z), this));
			}
		}
	}

	private void runScheduledTicks() {
		List<ScheduledTick> due = new ArrayList<>();
		synchronized (scheduledTicks) {
			while (!scheduledTicks.isEmpty() && scheduledTicks.peek().time <= gameTime) {
				ScheduledTick t = scheduledTicks.poll();
				pendingTicks.remove(java.util.Map.entry(t.pos, t.block));
				due.add(t);
			}
		}
		for (ScheduledTick t : due) {
			BlockState state = getBlockState(t.pos);
			if (state.is(t.block)) state.tick(this, t.pos, random);
		}
	}

	@SuppressWarnings("unchecked")
	private void tickBlockEntities() {
		for (BlockEntity be : blockEntities()) {
			if (be.isRemoved() || be.getLevel() != this) continue;
			BlockState state = getBlockState(be.getBlockPos());
			if (!be.getType().isValid(state)) continue;
			BlockEntityTicker<BlockEntity> ticker = state.getTicker(this, (BlockEntityType<BlockEntity>) be.getType());
			if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
		}
	}

	private void tickEntities() {
		for (Entity entity : getAllEntities()) {
			if (!entity.isRemoved()) {
				entity.tickCount++;
				entity.tick();
			}
			if (entity.isRemoved()) removeEntity(entity);
		}
	}

	@Override
	public String toString() {
		return "ServerLevel[" + dimension().location() + "]";
	}

	private record ScheduledTick(BlockPos pos, Block block, long time, long order) implements Comparable<ScheduledTick> {
		@Override
		public int compareTo(ScheduledTick o) {
			int c = Long.compare(time, o.time);
			return c != 0 ? c : Long.compare(order, o.order);
		}
	}
}
