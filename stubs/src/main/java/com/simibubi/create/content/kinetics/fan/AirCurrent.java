// Stand-in for the host: Create's air current of a fan: how far it reaches and what processing it does along the way.
package com.simibubi.create.content.kinetics.fan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import com.simibubi.create.api.registry.CreateBuiltInRegistries;
import com.simibubi.create.content.kinetics.belt.behaviour.TransportedItemStackHandlerBehaviour;
import com.simibubi.create.content.kinetics.belt.behaviour.TransportedItemStackHandlerBehaviour.TransportedResult;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * The plain current: while the fan turns, it runs from the fan along its facing, one block per step, up to a
 * range that grows with the speed, and stops before a block whose collision shape fills the whole block (an
 * open frame, a fluid or air let it through). Along the way each block takes the processing type of the last
 * catalyst the air has passed, in the direction it flows; where several types are valid at one block the one
 * of highest priority counts. Each tick the type works on the entities in its blocks (items are processed after
 * {@link #PROCESSING_TICKS} ticks in it, other entities are affected every tick) and on the items held by the
 * transported-item handlers in or just below its blocks (depots, belts).
 */
public class AirCurrent {

	/** The farthest reach, at full speed. */
	public static final int MAX_RANGE = 20;
	/** Ticks an item spends in a treatment before it is processed. */
	public static final int PROCESSING_TICKS = 20;

	@Nullable
	public final EncasedFanBlockEntity source;
	public float maxDistance;
	@Nullable
	public Direction direction;
	public boolean pushing;
	public final List<Segment> segments = new ArrayList<>();

	/** Ticks each item (an item entity or a carried stack) has spent in its current treatment. */
	private final Map<Object, Integer> progress = new WeakHashMap<>();
	/**
	 * Progress is kept only in this current's weak maps, so an item that leaves this fan's reach
	 * starts again from zero; Create keeps the time and type on the item itself, so the count
	 * carries over.
	 */
	private final Map<Object, FanProcessingType> progressType = new WeakHashMap<>();

	public AirCurrent(@Nullable EncasedFanBlockEntity source) {
		this.source = source;
	}

	@Nullable
	public FanProcessingType getTypeAt(float offset) {
		for (Segment segment : segments)
			if (offset >= segment.startOffset && offset <= segment.endOffset)
				return segment.type;
		return null;
	}

	/** Works out the reach and the treatments anew from the blocks in front of the fan. */
	public void rebuild() {
		segments.clear();
		maxDistance = 0;
		direction = null;
		if (source == null || source.getLevel() == null)
			return;
		Level level = source.getLevel();
		Direction flow = source.getAirFlowDirection();
		if (flow == null)
			return;
		Direction facing = source.getBlockState().getValue(EncasedFanBlock.FACING);
		direction = flow;
		pushing = flow == facing;

		int range = Math.max(1, Math.min(MAX_RANGE, Math.round(Math.abs(source.getSpeed()) / 256f * MAX_RANGE)));
		BlockPos fanPos = source.getBlockPos();
		int reach = 0;
		for (int i = 1; i <= range; i++) {
			BlockPos pos = fanPos.relative(facing, i);
			if (level.getBlockState(pos).isCollisionShapeFullBlock(level, pos))
				break;
			reach = i;
		}
		maxDistance = reach;
		if (reach == 0)
			return;

		List<FanProcessingType> types = new ArrayList<>();
		CreateBuiltInRegistries.FAN_PROCESSING_TYPE.forEach(types::add);
		types.sort(Comparator.comparingInt(FanProcessingType::getPriority).reversed());

		// The type of each block, in the order the air passes them.
		FanProcessingType[] typeOf = new FanProcessingType[reach + 1];
		FanProcessingType current = null;
		for (int step = 0; step < reach; step++) {
			int offset = pushing ? step + 1 : reach - step;
			BlockPos pos = fanPos.relative(facing, offset);
			for (FanProcessingType type : types) {
				if (type.isValidAt(level, pos)) {
					current = type;
					break;
				}
			}
			typeOf[offset] = current;
		}
		Segment segment = null;
		for (int offset = 1; offset <= reach; offset++) {
			if (segment == null || segment.type != typeOf[offset]) {
				segment = new Segment();
				segment.type = typeOf[offset];
				segment.startOffset = offset;
				segments.add(segment);
			}
			segment.endOffset = offset;
		}
	}

	/** One tick of the current: rebuilt, then applied to what is in it. */
	public void tick() {
		// The current is rebuilt on every tick in this stub; Create's fan rebuilds its current
		// only on a configured interval or after a change.
		rebuild();
		if (source == null || direction == null || maxDistance <= 0)
			return;
		Level level = source.getLevel();
		if (level == null || level.isClientSide)
			return;
		Direction facing = source.getBlockState().getValue(EncasedFanBlock.FACING);
		BlockPos fanPos = source.getBlockPos();
		for (int offset = 1; offset <= maxDistance; offset++) {
			FanProcessingType type = getTypeAt(offset);
			if (type == null)
				continue;
			BlockPos pos = fanPos.relative(facing, offset);
			// Entities are only treated here and never moved; in Create the current also pushes or
			// pulls the entities in it.
			for (Entity entity : level.getEntitiesOfClass(Entity.class, new AABB(pos))) {
				if (entity instanceof ItemEntity item)
					processItemEntity(level, item, type);
				else
					type.affectEntity(entity, level);
			}
			processHandler(level, pos, type);
			processHandler(level, pos.below(), type);
		}
	}

	/** Counts the ticks an item has been in {@code type}; true once it is due for processing. */
	private boolean due(Object item, FanProcessingType type) {
		if (progressType.get(item) != type) {
			progressType.put(item, type);
			progress.put(item, 0);
		}
		int ticks = progress.merge(item, 1, Integer::sum);
		// The wait is a fixed 20 ticks for any stack in this stub; in Create the processing time
		// comes from its config and grows with the size of the stack.
		return ticks >= PROCESSING_TICKS;
	}

	private void processItemEntity(Level level, ItemEntity entity, FanProcessingType type) {
		ItemStack stack = entity.getItem();
		if (stack.isEmpty() || !type.canProcess(stack, level) || !due(entity, type))
			return;
		List<ItemStack> outputs = type.process(stack, level);
		progress.remove(entity);
		progressType.remove(entity);
		if (outputs == null)
			return;
		if (outputs.isEmpty()) {
			entity.discard();
			return;
		}
		entity.setItem(outputs.get(0));
		for (int i = 1; i < outputs.size(); i++)
			level.addFreshEntity(new ItemEntity(level, entity.getX(), entity.getY(), entity.getZ(), outputs.get(i)));
	}

	private void processHandler(Level level, BlockPos pos, FanProcessingType type) {
		if (!(level.getBlockEntity(pos) instanceof SmartBlockEntity be))
			return;
		TransportedItemStackHandlerBehaviour handler = be.getBehaviour(TransportedItemStackHandlerBehaviour.TYPE);
		if (handler == null)
			return;
		handler.handleCenteredProcessingOnAllItems(.51f, transported -> {
			ItemStack stack = transported.stack;
			if (stack.isEmpty() || !type.canProcess(stack, level) || !due(transported, type))
				return TransportedResult.doNothing();
			List<ItemStack> outputs = type.process(stack, level);
			progress.remove(transported);
			progressType.remove(transported);
			if (outputs == null)
				return TransportedResult.doNothing();
			List<TransportedItemStack> results = new ArrayList<>();
			for (ItemStack output : outputs) {
				TransportedItemStack result = transported.copy();
				result.stack = output;
				results.add(result);
			}
			return TransportedResult.convertTo(results);
		});
	}

	public static class Segment {
		@Nullable
		public FanProcessingType type;
		public int startOffset;
		public int endOffset;
	}
}
