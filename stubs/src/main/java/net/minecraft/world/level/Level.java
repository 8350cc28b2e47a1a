// Stand-in for the host: Minecraft's Level (a world: blocks, block entities and entities stored per position).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * Blocks live in {@link LevelChunk}s. A chunk is made (empty air) when a block in it is read or written, or
 * when it is asked for with loading. Loaded are the chunks made so far plus the area of
 * {@link #LOADED_RADIUS} chunks round every chunk that was written to, forced, given a ticket or holds a
 * player; a chunk outside all of that is not loaded (hasChunk, isLoaded and getChunkNow say so). {@link #setBlock} runs the old block's onRemove and the
 * new block's onPlace, makes the block entity of an {@link EntityBlock}, and tells the six neighbours
 * (neighborChanged) when flag 1 is set. Entities are kept in a list; the server level ticks them.
 */
public abstract class Level extends AttachmentHolder implements LevelAccessor, AutoCloseable {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

	public final boolean isClientSide;
	public final RandomSource random = RandomSource.create();
	private final ResourceKey<Level> dimension;
	private final RegistryAccess registryAccess;
	/** How many chunks round an active chunk count as loaded. */
	public static final int LOADED_RADIUS = 4;

	private final Map<Long, LevelChunk> chunks = new HashMap<>();
	private final it.unimi.dsi.fastutil.longs.LongSet loadedArea = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
	private final it.unimi.dsi.fastutil.longs.LongSet activeChunks = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
	protected final List<Entity> entities = new ArrayList<>();
	private final WorldBorder worldBorder = new WorldBorder();
	private final DamageSources damageSources;
	protected long gameTime;
	protected long dayTime;
	protected float rainLevel;
	protected float thunderLevel;
	/** NeoForge: while set (an item's use on the server), setBlock records each block it changes. */
	public boolean captureBlockSnapshots = false;
	public ArrayList<net.neoforged.neoforge.common.util.BlockSnapshot> capturedBlockSnapshots = new ArrayList<>();

	protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
		this.dimension = dimension;
		this.registryAccess = registryAccess;
		this.isClientSide = isClientSide;
		this.damageSources = new DamageSources(registryAccess);
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	@Override
	public RegistryAccess registryAccess() {
		return registryAccess;
	}

	@Override
	public boolean isClientSide() {
		return isClientSide;
	}

	public RandomSource getRandom() {
		return random;
	}

	public long getGameTime() {
		return gameTime;
	}

	public void setGameTime(long gameTime) {
		this.gameTime = gameTime;
	}

	public long getDayTime() {
		return dayTime;
	}

	/**
	 * This method and getThunderLevel ignore partialTick here; Minecraft blends the previous and
	 * current value by it.
	 */
	public float getRainLevel(float partialTick) {
		return rainLevel;
	}

	public float getThunderLevel(float partialTick) {
		return thunderLevel;
	}

	/**
	 * Every dimension gets the same curve here; Minecraft asks the dimension type, which may fix
	 * the time.
	 */
	public float getTimeOfDay(float partialTick) {
		double d = ((dayTime % 24000L) / 24000.0 - 0.25);
		d = d - Math.floor(d);
		double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
		return (float) (d * 2.0 + e) / 3.0F;
	}

	/**
	 * Always 0 in this stub; Minecraft's client level derives it from the time of day and rain.
	 */
	public float getStarBrightness(float partialTick) {
		return 0.0F;
	}

	public abstract MinecraftServer getServer();

	public abstract RecipeManager getRecipeManager();

	public abstract List<? extends Player> players();

	/** A player may interact with blocks inside the world border. */
	public boolean mayInteract(Player player, BlockPos pos) {
		// Only the border is checked here; Minecraft's server level also refuses spawn-protected
		// positions.
		return getWorldBorder().isWithinBounds(pos);
	}

	private net.minecraft.world.level.chunk.ChunkSource plainChunkSource;

	/** The chunks of this level as a chunk source (the server level has its own). */
	public net.minecraft.world.level.chunk.ChunkSource getChunkSource() {
		if (plainChunkSource == null) plainChunkSource = new net.minecraft.world.level.chunk.ChunkSource(this);
		return plainChunkSource;
	}

	public net.minecraft.world.flag.FeatureFlagSet enabledFeatures() {
		// Fixed to the default flags here; Minecraft's server level uses the features enabled for
		// the world.
		return net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS;
	}

	public DamageSources damageSources() {
		return damageSources;
	}

	public WorldBorder getWorldBorder() {
		return worldBorder;
	}

	public GameRules getGameRules() {
		MinecraftServer server = getServer();
		// With no server, each call makes a fresh GameRules at its defaults, so changes made to it
		// are lost; Minecraft keeps one set in the level data.
		return server != null ? server.getGameRules() : new GameRules();
	}

	// --- chunks ---

	public LevelChunk getChunk(int chunkX, int chunkZ) {
		LevelChunk chunk;
		synchronized (chunks) {
			chunk = chunks.get(ChunkPos.asLong(chunkX, chunkZ));
			if (chunk != null) return chunk;
			chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
			chunks.put(ChunkPos.asLong(chunkX, chunkZ), chunk);
		}
		if (!isClientSide) net.neoforged.neoforge.event.EventHooks.onChunkLoad(chunk, this, true);
		return chunk;
	}

	public net.minecraft.world.level.chunk.ChunkAccess getChunk(int chunkX, int chunkZ, net.minecraft.world.level.chunk.status.ChunkStatus status, boolean load) {
		return getChunkSource().getChunk(chunkX, chunkZ, load);
	}

	public LevelChunk getChunkAt(BlockPos pos) {
		return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

	/** The chunk if it is loaded, else null (nothing outside the loaded area is loaded by asking). */
	public LevelChunk getChunkIfLoaded(int chunkX, int chunkZ) {
		long key = ChunkPos.asLong(chunkX, chunkZ);
		synchronized (chunks) {
			LevelChunk chunk = chunks.get(key);
			if (chunk != null || !loadedArea.contains(key)) return chunk;
		}
		return getChunk(chunkX, chunkZ);
	}

	/** Marks a chunk as active: it and the chunks round it count as loaded from now on. */
	public void markChunkActive(int chunkX, int chunkZ) {
		synchronized (chunks) {
			if (!activeChunks.add(ChunkPos.asLong(chunkX, chunkZ))) return;
			for (int dx = -LOADED_RADIUS; dx <= LOADED_RADIUS; dx++) {
				for (int dz = -LOADED_RADIUS; dz <= LOADED_RADIUS; dz++) {
					loadedArea.add(ChunkPos.asLong(chunkX + dx, chunkZ + dz));
				}
			}
		}
	}

	/** The chunks made so far. */
	public Collection<LevelChunk> loadedChunks() {
		synchronized (chunks) {
			return new ArrayList<>(chunks.values());
		}
	}

	@Override
	public boolean hasChunk(int chunkX, int chunkZ) {
		long key = ChunkPos.asLong(chunkX, chunkZ);
		synchronized (chunks) {
			return chunks.containsKey(key) || loadedArea.contains(key);
		}
	}

	public boolean isLoaded(BlockPos pos) {
		return !isOutsideBuildHeight(pos) && hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

	public boolean hasChunksAt(int x1, int z1, int x2, int z2) {
		for (int cx = Math.min(x1, x2) >> 4; cx <= Math.max(x1, x2) >> 4; cx++) {
			for (int cz = Math.min(z1, z2) >> 4; cz <= Math.max(z1, z2) >> 4; cz++) {
				if (!hasChunk(cx, cz)) return false;
			}
		}
		return true;
	}

	public boolean areEntitiesLoaded(long chunkPos) {
		return hasChunk(ChunkPos.getX(chunkPos), ChunkPos.getZ(chunkPos));
	}

	public void setBlocksDirty(BlockPos pos, BlockState oldState, BlockState newState) {
	}

	@Override
	public int getHeight(Heightmap.Types type, int x, int z) {
		LevelChunk chunk = getChunk(x >> 4, z >> 4);
		return chunk.getHeight(type, x & 15, z & 15) + 1;
	}

	// --- blocks ---

	@Override
	public BlockState getBlockState(BlockPos pos) {
		if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
		return getChunkAt(pos).getBlockState(pos);
	}

	public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
		return setBlock(pos, state, 3);
	}

	@Override
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		return setBlock(pos, state, flags, 512);
	}

	public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
		if (isOutsideBuildHeight(pos)) return false;
		pos = pos.immutable();
		markChunkActive(pos.getX() >> 4, pos.getZ() >> 4);
		LevelChunk chunk = getChunkAt(pos);
		var snapshot = captureBlockSnapshots && !isClientSide ? net.neoforged.neoforge.common.util.BlockSnapshot.create(dimension, this, pos, flags) : null;
		BlockState old = chunk.setBlockState(pos, state);
		if (old == null) return false;
		if (snapshot != null) capturedBlockSnapshots.add(snapshot);
		Block oldBlock = old.getBlock();
		Block newBlock = state.getBlock();
		boolean movedByPiston = (flags & 64) != 0;
		if (!isClientSide) {
			old.onRemove(this, pos, state, movedByPiston);
		}
		if (oldBlock != newBlock) {
			invalidateCapabilities(pos);
			if (!(newBlock instanceof EntityBlock)) {
				chunk.removeBlockEntity(pos);
			} else {
				BlockEntity existing = chunk.getBlockEntity(pos);
				if (existing != null && !existing.getType().isValid(state)) {
					chunk.removeBlockEntity(pos);
				}
			}
		}
		if (newBlock instanceof EntityBlock entityBlock) {
			BlockEntity be = chunk.getBlockEntity(pos);
			// A block entity that does not fit the new state goes; the state may make another one.
			if (be != null && !be.isValidBlockState(state)) {
				chunk.removeBlockEntity(pos);
				be = null;
			}
			if (be == null) {
				be = entityBlock.newBlockEntity(pos, state);
				if (be != null) {
					setBlockEntity(be);
				}
			} else {
				be.setBlockState(state);
			}
		}
		if (!isClientSide) {
			// This runs even while snapshots are captured; NeoForge's chunk holds onPlace back
			// then and runs it once the captured change is kept.
			state.onPlace(this, pos, old, movedByPiston);
		}
		if ((flags & 1) != 0) {
			blockUpdated(pos, oldBlock);
			if (!isClientSide && state.hasAnalogOutputSignal()) {
				updateNeighbourForOutputSignal(pos, newBlock);
			}
		}
		if ((flags & 16) == 0 && recursionLeft > 0) {
			int neighbourFlags = flags & ~(1 | 32);
			for (Direction direction : Direction.values()) {
				BlockPos neighborPos = pos.relative(direction);
				BlockState neighbor = getBlockState(neighborPos);
				BlockState updated = neighbor.updateShape(direction.getOpposite(), state, this, neighborPos, pos);
				if (updated != neighbor) {
					if (updated.isAir()) {
						destroyBlock(neighborPos, true, null, recursionLeft - 1);
					} else {
						setBlock(neighborPos, updated, neighbourFlags, recursionLeft - 1);
					}
				}
			}
		}
		sendBlockUpdated(pos, old, state, flags);
		return true;
	}

	public boolean removeBlock(BlockPos pos, boolean isMoving) {
		FluidState fluid = getFluidState(pos);
		return setBlock(pos, fluid.createLegacyBlock(), 3 | (isMoving ? 64 : 0));
	}

	public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
		return destroyBlock(pos, dropBlock, null);
	}

	public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
		return destroyBlock(pos, dropBlock, entity, 512);
	}

	public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
		BlockState state = getBlockState(pos);
		if (state.isAir()) return false;
		if (dropBlock) {
			BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
			Block.dropResources(state, this, pos, be, entity, net.minecraft.world.item.ItemStack.EMPTY);
		}
		// No break effect and no block-destroy game event here; Minecraft sends both when a block
		// is destroyed.
		return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3, recursionLeft);
	}

	public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
	}

	public void blockUpdated(BlockPos pos, Block block) {
		updateNeighborsAt(pos, block);
	}

	/** Tells the six neighbours of pos that the block at pos changed. */
	public void updateNeighborsAt(BlockPos pos, Block block) {
		if (net.neoforged.neoforge.event.EventHooks.onNeighborNotify(this, pos, getBlockState(pos), java.util.EnumSet.allOf(Direction.class), false)) return;
		// Neighbours are told at once, in Direction.values() order (down, up, north, south, west,
		// east); Minecraft queues them through its neighbour updater in the order west, east,
		// down, up, north, south.
		for (Direction direction : Direction.values()) {
			neighborChanged(pos.relative(direction), block, pos);
		}
	}

	public void neighborChanged(BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
		if (isClientSide) return;
		getBlockState(pos).handleNeighborChanged(this, pos, neighborBlock, neighborPos, false);
	}

	/**
	 * Tells the horizontal neighbours of a block whose comparator output changed: each gets NeoForge's
	 * onNeighborChange, and comparators among them also get neighborChanged.
	 */
	public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
		// A comparator behind a solid neighbour is never told here; Minecraft passes the change
		// through a conductor to the block behind it when that block takes weak changes.
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			BlockPos neighborPos = pos.relative(direction);
			BlockState neighbor = getBlockState(neighborPos);
			neighbor.onNeighborChange(this, neighborPos, pos);
			if (neighbor.getBlock() instanceof net.minecraft.world.level.block.ComparatorBlock) {
				neighborChanged(neighborPos, block, pos);
			}
		}
	}

	/**
	 * Does nothing here, so no scheduled block tick ever runs; Minecraft's default puts the tick
	 * in the level's block tick list.
	 */
	public void scheduleTick(BlockPos pos, Block block, int delay) {
	}

	@Override
	public void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) {
	}

	@Override
	public void levelEvent(Player player, int type, BlockPos pos, int data) {
	}

	// --- block entities ---

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) {
		if (isOutsideBuildHeight(pos)) return null;
		return getChunkAt(pos).getBlockEntity(pos);
	}

	public void setBlockEntity(BlockEntity blockEntity) {
		BlockPos pos = blockEntity.getBlockPos();
		if (isOutsideBuildHeight(pos)) return;
		blockEntity.setLevel(this);
		getChunkAt(pos).addBlockEntity(blockEntity);
		blockEntity.onLoad();
	}

	public void removeBlockEntity(BlockPos pos) {
		getChunkAt(pos).removeBlockEntity(pos);
	}

	public void blockEntityChanged(BlockPos pos) {
		getChunkAt(pos).setUnsaved(true);
	}

	/** Every block entity in the chunks made so far, in the order they were added (the order they tick in). */
	public List<BlockEntity> blockEntities() {
		List<Map.Entry<Long, BlockEntity>> list = new ArrayList<>();
		for (LevelChunk chunk : loadedChunks())
			for (BlockEntity be : chunk.getBlockEntities().values()) list.add(Map.entry(chunk.addedAt(be), be));
		list.sort(Map.Entry.comparingByKey());
		List<BlockEntity> ordered = new ArrayList<>(list.size());
		for (Map.Entry<Long, BlockEntity> e : list) ordered.add(e.getValue());
		return ordered;
	}

	// --- redstone ---

	public int getSignal(BlockPos pos, Direction direction) {
		BlockState state = getBlockState(pos);
		int signal = state.getSignal(this, pos, direction);
		if (state.isRedstoneConductor(this, pos)) {
			signal = Math.max(signal, getDirectSignalTo(pos));
		}
		return signal;
	}

	public int getDirectSignal(BlockPos pos, Direction direction) {
		return getBlockState(pos).getDirectSignal(this, pos, direction);
	}

	public int getDirectSignalTo(BlockPos pos) {
		int best = 0;
		for (Direction direction : Direction.values()) {
			best = Math.max(best, getDirectSignal(pos.relative(direction), direction));
			if (best >= 15) return best;
		}
		return best;
	}

	public boolean hasNeighborSignal(BlockPos pos) {
		for (Direction direction : Direction.values()) {
			if (getSignal(pos.relative(direction), direction) > 0) return true;
		}
		return false;
	}

	public int getBestNeighborSignal(BlockPos pos) {
		int best = 0;
		for (Direction direction : Direction.values()) {
			best = Math.max(best, getSignal(pos.relative(direction), direction));
			if (best >= 15) return best;
		}
		return best;
	}

	// --- entities ---

	public boolean addFreshEntity(Entity entity) {
		// Only a duplicate is refused here and no join event fires; NeoForge fires
		// EntityJoinLevelEvent, which can cancel the add.
		synchronized (entities) {
			if (entities.contains(entity)) return false;
			entities.add(entity);
		}
		entity.setLevel(this);
		return true;
	}

	public void removeEntity(Entity entity) {
		synchronized (entities) {
			entities.remove(entity);
		}
	}

	/** Every entity in this level. */
	public List<Entity> getAllEntities() {
		synchronized (entities) {
			return new ArrayList<>(entities);
		}
	}

	public Entity getEntity(UUID uuid) {
		for (Entity e : getAllEntities()) if (e.getUUID().equals(uuid)) return e;
		return null;
	}

	public Player getPlayerByUUID(UUID uuid) {
		for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
		return null;
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		return getEntitiesOfClass(type, box, e -> true);
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
		List<T> list = new ArrayList<>();
		for (Entity e : getAllEntities()) {
			if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
				T t = type.cast(e);
				if (filter.test(t)) list.add(t);
			}
		}
		return list;
	}

	public List<Entity> getEntities(Entity except, AABB box) {
		return getEntities(except, box, e -> true);
	}

	public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
		List<Entity> list = new ArrayList<>();
		for (Entity e : getAllEntities()) {
			if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) list.add(e);
		}
		return list;
	}

	// --- sounds, particles, explosions: accepted, nothing is drawn; a server level delivers its sounds ---

	public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
		playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
	}

	public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
	}

	public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
	}

	public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
	}

	public void addAlwaysVisibleParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
	}

	public Explosion explode(Entity source, double x, double y, double z, float radius, Level.ExplosionInteraction interaction) {
		return explode(source, null, null, x, y, z, radius, false, interaction);
	}

	public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z, float radius, boolean fire, Level.ExplosionInteraction interaction) {
		return explode(source, damageSource, calculator, x, y, z, radius, fire, interaction, true);
	}

	public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z, float radius, boolean fire, Level.ExplosionInteraction interaction, boolean spawnParticles) {
		Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, interaction);
		if (!isClientSide) {
			if (net.neoforged.neoforge.event.EventHooks.onExplosionStart(this, explosion)) return explosion;
			explosion.explode();
			net.neoforged.neoforge.event.EventHooks.onExplosionDetonate(this, explosion);
			explosion.finalizeExplosion(spawnParticles);
			if (!explosion.interactsWithBlocks()) explosion.getToBlow().clear();
		}
		return explosion;
	}

	public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z,
			float radius, boolean fire, Level.ExplosionInteraction interaction, ParticleOptions smallParticle, ParticleOptions largeParticle,
			Holder<SoundEvent> sound) {
		// The particle and sound arguments are dropped here; Minecraft uses them for the
		// explosion's effects.
		return explode(source, damageSource, calculator, x, y, z, radius, fire, interaction, true);
	}

	// --- ray casts ---

	/** Walks the ray block by block and stops at the first block whose shape is not empty. */
	public BlockHitResult clip(ClipContext context) {
		Vec3 from = context.getFrom();
		Vec3 to = context.getTo();
		Vec3 delta = to.subtract(from);
		double length = delta.length();
		if (length > 1.0E-7) {
			// Sampling eight points per block of length can step past a corner the ray only
			// grazes, and the hit is the sample point in any block with a non-empty shape;
			// Minecraft visits every block the ray crosses and clips against the shape for the
			// exact point.
			int steps = (int) Math.ceil(length * 8.0);
			BlockPos last = null;
			for (int i = 0; i <= steps; i++) {
				Vec3 at = from.add(delta.scale((double) i / steps));
				BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
				if (pos.equals(last)) continue;
				BlockState state = getBlockState(pos);
				// Any fluid counts unless the mode is NONE; Minecraft's SOURCE_ONLY and WATER
				// modes match fewer fluids.
				boolean hitsFluid = context.fluid() != ClipContext.Fluid.NONE && !getFluidState(pos).isEmpty();
				if (hitsFluid || !context.getBlockShape(state, this, pos).isEmpty()) {
					Direction face = last == null ? Direction.getNearest(-delta.x, -delta.y, -delta.z) : faceBetween(pos, last);
					return new BlockHitResult(at, face, pos, false);
				}
				last = pos;
			}
		}
		Vec3 d = from.subtract(to);
		return BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(to.x, to.y, to.z));
	}

	private static Direction faceBetween(BlockPos pos, BlockPos from) {
		int dx = from.getX() - pos.getX(), dy = from.getY() - pos.getY(), dz = from.getZ() - pos.getZ();
		return Direction.getNearest(dx, dy, dz);
	}

	// --- capabilities (NeoForge's level extension) ---

	public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
		return capability.getCapability(this, pos, null, null, context);
	}

	/**
	 * Does nothing here; NeoForge's notifies the capability caches listening at pos.
	 */
	public void invalidateCapabilities(BlockPos pos) {
	}

	@Override
	public void close() {
	}

	/** What an explosion does to blocks. */
	public enum ExplosionInteraction {
		NONE, BLOCK, TNT
	}
}
