// Stand-in for the host: Create's contraption: blocks lifted out of the world, with their storages.
package com.simibubi.create.content.contraptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.MutablePair;

import com.simibubi.create.api.contraption.BlockMovementChecks;
import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.api.registry.CreateBuiltInRegistries;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Contraption {

	/**
	 * Fixed here, unlike Create, which reads from its server config the most blocks one
	 * contraption may move.
	 */
	private static final int MAX_BLOCKS = 2048;

	public AbstractContraptionEntity entity;
	public AABB bounds;
	public BlockPos anchor;
	public boolean stalled;

	protected Map<BlockPos, StructureBlockInfo> blocks = new HashMap<>();
	protected List<MutablePair<StructureBlockInfo, MovementContext>> actors = new ArrayList<>();
	protected Map<BlockPos, Object> interactors = new HashMap<>();
	protected List<BlockPos> seats = new ArrayList<>();
	public Map<BlockPos, CompoundTag> updateTags = new HashMap<>();
	protected MountedStorageManager storage = new MountedStorageManager();
	private final Map<BlockPos, BlockEntity> presentBlockEntities = new HashMap<>();
	/** Glue joining lifted blocks; it leaves the world with them. */
	private final Set<SuperGlueEntity> glueToRemove = new HashSet<>();

	public abstract boolean assemble(Level world, BlockPos pos) throws AssemblyException;

	public abstract boolean canBeStabilized(Direction facing, BlockPos localPos);

	public abstract ContraptionType getType();

	public static Contraption fromNBT(Level world, CompoundTag nbt, boolean spawnData) {
		ResourceLocation typeId = ResourceLocation.parse(nbt.getString("Type"));
		ContraptionType type = CreateBuiltInRegistries.CONTRAPTION_TYPE.get(typeId);
		if (type == null)
			throw new IllegalArgumentException("Unknown contraption type " + typeId);
		Contraption contraption = type.factory.get();
		contraption.readNBT(world, nbt, spawnData);
		return contraption;
	}

	/** Lifts the frontier and everything glued or attached to it. */
	protected boolean searchMovedStructure(Level world, BlockPos pos, @Nullable Direction forcedDirection) throws AssemblyException {
		Queue<BlockPos> frontier = new LinkedList<>();
		Set<BlockPos> visited = new HashSet<>();
		anchor = pos;
		if (bounds == null)
			bounds = new AABB(BlockPos.ZERO);
		if (!addToInitialFrontier(world, pos, forcedDirection, frontier))
			return false;
		for (int limit = 100000; limit > 0; limit--) {
			if (frontier.isEmpty())
				return true;
			if (!moveBlock(world, forcedDirection, frontier, visited))
				return false;
		}
		throw new AssemblyException("structureTooLarge");
	}

	protected boolean addToInitialFrontier(Level world, BlockPos pos, Direction forcedDirection, Queue<BlockPos> frontier)
			throws AssemblyException {
		return true;
	}

	protected boolean moveBlock(Level world, @Nullable Direction forcedDirection, Queue<BlockPos> frontier, Set<BlockPos> visited)
			throws AssemblyException {
		// Follows only glue and attachment from each face; Create also handles unloaded chunks,
		// chassis and sticky faces while searching.
		BlockPos pos = frontier.poll();
		if (pos == null)
			return false;
		visited.add(pos);
		if (world.isOutsideBuildHeight(pos))
			return true;
		BlockState state = world.getBlockState(pos);
		if (state.isAir())
			return true;
		if (!movementAllowed(state, world, pos))
			throw AssemblyException.unmovableBlock(pos);
		for (Direction offset : Direction.values()) {
			BlockPos offsetPos = pos.relative(offset);
			if (visited.contains(offsetPos) || frontier.contains(offsetPos))
				continue;
			BlockState neighbour = world.getBlockState(offsetPos);
			if (neighbour.isAir() || !movementAllowed(neighbour, world, offsetPos))
				continue;
			boolean faceHasGlue = SuperGlueEntity.isGlued(world, pos, offset, null);
			boolean attached = BlockMovementChecks.isBlockAttachedTowards(state, world, pos, offset);
			if (faceHasGlue)
				collectGlue(world, pos, offsetPos);
			if (faceHasGlue || attached)
				frontier.add(offsetPos);
		}
		addBlock(world, pos);
		if (blocks.size() > MAX_BLOCKS)
			throw new AssemblyException("structureTooLarge");
		return true;
	}

	private void collectGlue(Level world, BlockPos from, BlockPos to) {
		Vec3 a = Vec3.atCenterOf(from);
		Vec3 b = Vec3.atCenterOf(to);
		for (SuperGlueEntity glue : world.getEntitiesOfClass(SuperGlueEntity.class, new AABB(a, b).inflate(0.5)))
			if (glue.getBoundingBox().contains(a) && glue.getBoundingBox().contains(b))
				glueToRemove.add(glue);
	}

	protected void addBlock(Level level, BlockPos pos) {
		BlockPos localPos = pos.subtract(anchor);
		BlockState state = level.getBlockState(pos);
		BlockEntity be = level.getBlockEntity(pos);
		CompoundTag nbt = be == null ? null : be.saveWithFullMetadata(level.registryAccess());
		if (nbt != null) {
			nbt.remove("x");
			nbt.remove("y");
			nbt.remove("z");
		}
		blocks.put(localPos, new StructureBlockInfo(localPos, state, nbt));
		// Stores only the block and its storage; Create also records movement actors, interactors
		// and seats when a block is added.
		storage.addBlock(level, state, pos, localPos, be);
		bounds = bounds.minmax(new AABB(localPos));
	}

	protected boolean movementAllowed(BlockState state, Level world, BlockPos pos) {
		return BlockMovementChecks.isMovementAllowed(state, world, pos);
	}

	public void onEntityCreated(AbstractContraptionEntity entity) {
		this.entity = entity;
	}

	public void onEntityInitialize(Level world, AbstractContraptionEntity contraptionEntity) {
	}

	/** Takes the lifted blocks out of the world without drops, and the glue that held them together. */
	public void removeBlocksFromWorld(Level world, BlockPos offset) {
		glueToRemove.forEach(SuperGlueEntity::discard);
		glueToRemove.clear();
		for (StructureBlockInfo block : blocks.values()) {
			BlockPos add = block.pos().offset(anchor).offset(offset);
			world.setBlock(add, Blocks.AIR.defaultBlockState(), 2 | 16 | 32);
		}
	}

	/** Places the blocks back, moved by the transform, with their block entity data. */
	public void addBlocksToWorld(Level world, StructureTransform transform) {
		for (StructureBlockInfo block : blocks.values()) {
			BlockPos targetPos = transform.apply(block.pos());
			// The state is placed unrotated here, unlike Create, which also turns each block state
			// by the transform.
			world.setBlock(targetPos, block.state(), 3);
			BlockEntity be = world.getBlockEntity(targetPos);
			if (be != null && block.nbt() != null) {
				CompoundTag tag = block.nbt().copy();
				tag.putInt("x", targetPos.getX());
				tag.putInt("y", targetPos.getY());
				tag.putInt("z", targetPos.getZ());
				be.loadWithComponents(tag, world.registryAccess());
			}
		}
	}

	/**
	 * Saves only blocks, update tags, anchor and stall flag; Create also saves actors,
	 * interactors, seats, storage and bounds.
	 */
	public CompoundTag writeNBT(HolderLookup.Provider registries, boolean spawnPacket) {
		CompoundTag nbt = new CompoundTag();
		nbt.putString("Type", CreateBuiltInRegistries.CONTRAPTION_TYPE.getKey(getType()).toString());
		ListTag blocksNBT = new ListTag();
		for (StructureBlockInfo block : blocks.values()) {
			CompoundTag c = new CompoundTag();
			c.putLong("Pos", block.pos().asLong());
			c.put("State", NbtUtils.writeBlockState(block.state()));
			if (block.nbt() != null)
				c.put("Data", block.nbt());
			blocksNBT.add(c);
		}
		nbt.put("Blocks", blocksNBT);
		ListTag updates = new ListTag();
		updateTags.forEach((pos, tag) -> {
			CompoundTag c = new CompoundTag();
			c.putLong("Pos", pos.asLong());
			c.put("Data", tag);
			updates.add(c);
		});
		nbt.put("UpdateTags", updates);
		if (anchor != null)
			nbt.putLong("Anchor", anchor.asLong());
		nbt.putBoolean("Stalled", stalled);
		return nbt;
	}

	public void readNBT(Level world, CompoundTag nbt, boolean spawnData) {
		blocks.clear();
		updateTags.clear();
		presentBlockEntities.clear();
		for (Tag t : nbt.getList("Blocks", Tag.TAG_COMPOUND)) {
			CompoundTag c = (CompoundTag) t;
			BlockPos pos = BlockPos.of(c.getLong("Pos"));
			BlockState state = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), c.getCompound("State"));
			CompoundTag data = c.contains("Data") ? c.getCompound("Data") : null;
			blocks.put(pos, new StructureBlockInfo(pos, state, data));
		}
		for (Tag t : nbt.getList("UpdateTags", Tag.TAG_COMPOUND)) {
			CompoundTag c = (CompoundTag) t;
			updateTags.put(BlockPos.of(c.getLong("Pos")), c.getCompound("Data"));
		}
		anchor = nbt.contains("Anchor") ? BlockPos.of(nbt.getLong("Anchor")) : null;
		stalled = nbt.getBoolean("Stalled");
	}

	public Map<BlockPos, StructureBlockInfo> getBlocks() {
		return blocks;
	}

	public List<MutablePair<StructureBlockInfo, MovementContext>> getActors() {
		return actors;
	}

	public Map<BlockPos, Object> getInteractors() {
		return interactors;
	}

	public List<BlockPos> getSeats() {
		return seats;
	}

	public MountedStorageManager getStorage() {
		return storage;
	}

	/** A block entity made from the stored data of the block at a local position, kept for reuse. */
	@Nullable
	public BlockEntity getBlockEntityClientSide(BlockPos localPos) {
		if (presentBlockEntities.containsKey(localPos))
			return presentBlockEntities.get(localPos);
		StructureBlockInfo info = blocks.get(localPos);
		BlockEntity be = null;
		if (info != null && info.state().getBlock() instanceof EntityBlock entityBlock) {
			be = entityBlock.newBlockEntity(localPos, info.state());
			if (be != null && info.nbt() != null && entity != null)
				be.loadWithComponents(info.nbt(), entity.level().registryAccess());
		}
		presentBlockEntities.put(localPos, be);
		return be;
	}
}
