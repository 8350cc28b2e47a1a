// Stand-in for the host: Minecraft's BlockState (a block with one value for each of its properties).
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
	private final Block owner;
	private final BlockBehaviour behaviour;
	private final Map<Property<?>, Comparable<?>> values;
	private final StateDefinition<Block, BlockState> definition;

	public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
		this.owner = owner;
		this.behaviour = owner;
		this.values = values;
		this.definition = definition;
	}

	public Block getBlock() {
		return owner;
	}

	public Holder<Block> getBlockHolder() {
		return owner.builtInRegistryHolder();
	}

	public boolean is(Block block) {
		return owner == block;
	}

	public boolean is(TagKey<Block> tag) {
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(owner);
		return id != null && BuiltInRegistries.BLOCK.isInTag(id, tag);
	}

	public boolean isAir() {
		return behaviour.getProperties().isAir();
	}

	// --- property values ---

	public Collection<Property<?>> getProperties() {
		return Collections.unmodifiableCollection(values.keySet());
	}

	public Map<Property<?>, Comparable<?>> getValues() {
		return values;
	}

	public <T extends Comparable<T>> boolean hasProperty(Property<T> property) {
		return values.containsKey(property);
	}

	public <T extends Comparable<T>> T getValue(Property<T> property) {
		Comparable<?> value = values.get(property);
		if (value == null) {
			throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
		}
		return property.getValueClass().cast(value);
	}

	public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
		Comparable<?> current = values.get(property);
		if (current == null) {
			throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
		}
		if (current.equals(value)) return this;
		Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
		next.put(property, value);
		BlockState state = definition.getState(next);
		if (state == null) {
			throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
		}
		return state;
	}

	public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> property, V value) {
		return hasProperty(property) ? setValue(property, value) : this;
	}

	public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
		T current = getValue(property);
		Iterator<T> it = property.getPossibleValues().iterator();
		T first = null;
		while (it.hasNext()) {
			T v = it.next();
			if (first == null) first = v;
			if (v.equals(current)) {
				return setValue(property, it.hasNext() ? it.next() : first);
			}
		}
		return this;
	}

	// --- behaviour, handed to the block ---

	public boolean hasBlockEntity() {
		return owner instanceof EntityBlock;
	}

	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) {
		return owner instanceof EntityBlock entityBlock ? entityBlock.getTicker(level, this, type) : null;
	}

	public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		behaviour.onPlace(this, level, pos, oldState, movedByPiston);
	}

	public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		behaviour.onRemove(this, level, pos, newState, movedByPiston);
	}

	public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
		behaviour.neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston);
	}

	public void onNeighborChange(LevelReader level, BlockPos pos, BlockPos neighbor) {
		owner.onNeighborChange(this, level, pos, neighbor);
	}

	public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		return behaviour.updateShape(this, direction, neighborState, level, pos, neighborPos);
	}

	public BlockState rotate(net.minecraft.world.level.block.Rotation rotation) {
		return behaviour.rotate(this, rotation);
	}

	public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
		behaviour.tick(this, level, pos, random);
	}

	public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
		behaviour.randomTick(this, level, pos, random);
	}

	public boolean isRandomlyTicking() {
		return behaviour.isRandomlyTicking(this);
	}

	public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
		return behaviour.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
	}

	public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
		return behaviour.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
	}

	public java.util.List<ItemStack> getDrops(net.minecraft.world.level.storage.loot.LootParams.Builder params) {
		return behaviour.getDrops(this, params);
	}

	public boolean canSurvive(LevelReader level, BlockPos pos) {
		return behaviour.canSurvive(this, level, pos);
	}

	public boolean canBeReplaced(net.minecraft.world.item.context.BlockPlaceContext context) {
		// Checks the replaceable flag and the item in hand directly, so a block's own
		// canBeReplaced(state, context) is never asked; in Minecraft the state hands this to the
		// block, which lets slabs, snow layers and the like decide.
		return canBeReplaced() && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(owner.asItem()));
	}

	public boolean canBeReplaced() {
		return behaviour.getProperties().isReplaceable();
	}

	// --- redstone ---

	public boolean isSignalSource() {
		return behaviour.isSignalSource(this);
	}

	public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
		return behaviour.getSignal(this, level, pos, direction);
	}

	public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {
		return behaviour.getDirectSignal(this, level, pos, direction);
	}

	public boolean hasAnalogOutputSignal() {
		return behaviour.hasAnalogOutputSignal(this);
	}

	public int getAnalogOutputSignal(Level level, BlockPos pos) {
		return behaviour.getAnalogOutputSignal(this, level, pos);
	}

	public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
		return behaviour.getProperties().isRedstoneConductor(this, level, pos);
	}

	// --- shape and looks ---

	public VoxelShape getShape(BlockGetter level, BlockPos pos) {
		return getShape(level, pos, CollisionContext.empty());
	}

	public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
		return behaviour.getShape(this, level, pos, context);
	}

	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
		return getCollisionShape(level, pos, CollisionContext.empty());
	}

	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
		return behaviour.getCollisionShape(this, level, pos, context);
	}

	public RenderShape getRenderShape() {
		return behaviour.getRenderShape(this);
	}

	public FluidState getFluidState() {
		return behaviour.getFluidState(this);
	}

	public boolean isSolid() {
		// Built from the collision and replaceable flags alone; Minecraft decides this from the
		// size of the block's collision shape unless the block forces solid on or off.
		return !isAir() && behaviour.getProperties().hasCollision() && !behaviour.getProperties().isReplaceable();
	}

	public boolean blocksMotion() {
		// The same as isSolid here; Minecraft also answers false for cobwebs and bamboo saplings.
		return isSolid();
	}

	public int getLightEmission() {
		return behaviour.getProperties().lightEmission(this);
	}

	public float getDestroySpeed(BlockGetter level, BlockPos pos) {
		return behaviour.getProperties().getDestroyTime();
	}

	public boolean canOcclude() {
		return behaviour.getProperties().canOcclude();
	}

	public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
		VoxelShape shape = getCollisionShape(level, pos);
		return shape.toAabbs().size() == 1 && shape.bounds().equals(new net.minecraft.world.phys.AABB(0, 0, 0, 1, 1, 1));
	}

	public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
		// The direction is ignored and only a full-cube collision shape counts, whereas Minecraft
		// checks each face on its own, so a top slab's top face is sturdy there but not here.
		return isCollisionShapeFullBlock(level, pos);
	}

	/** NeoForge: the block's explosion resistance at this position. */
	public float getExplosionResistance(BlockGetter level, BlockPos pos, net.minecraft.world.level.Explosion explosion) {
		return owner.getExplosionResistance(this, level, pos, explosion);
	}

	/** How a piston treats this block (the game refuses blocks with block entities on its own). */
	public net.minecraft.world.level.material.PushReaction getPistonPushReaction() {
		return behaviour.getProperties().getPushReaction();
	}

	/** NeoForge: whether fire can burn this block from that side (blocks made with ignitedByLava). */
	public boolean isFlammable(BlockGetter level, BlockPos pos, Direction direction) {
		// Reads the ignitedByLava flag; in NeoForge the answer is whether the block's flammability
		// at that side is above zero.
		return behaviour.getProperties().isIgnitedByLava();
	}

	public void onExplosionHit(Level level, BlockPos pos, net.minecraft.world.level.Explosion explosion, java.util.function.BiConsumer<ItemStack, BlockPos> dropConsumer) {
		behaviour.onExplosionHit(this, level, pos, explosion, dropConsumer);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(String.valueOf(owner));
		if (!values.isEmpty()) {
			sb.append('[');
			boolean first = true;
			for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
				if (!first) sb.append(',');
				first = false;
				sb.append(e.getKey().getName()).append('=').append(e.getKey().getValueName(e.getValue()));
			}
			sb.append(']');
		}
		return sb.toString();
	}
}
