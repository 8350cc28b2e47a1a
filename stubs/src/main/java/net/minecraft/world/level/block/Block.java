// Stand-in for the host: Minecraft's Block (a block kind with its states, default state and item).
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
	public static final int UPDATE_CLIENTS = 2;
	public static final int UPDATE_KNOWN_SHAPE = 16;
	public static final int UPDATE_SUPPRESS_DROPS = 32;
	public static final int UPDATE_ALL = 3;
	public static final int UPDATE_MOVE_BY_PISTON = 64;
	/** The id of every state of every block made so far, in the order made (see {@link #getId}). */
	private static final java.util.Map<BlockState, Integer> ID_OF_STATE = new java.util.IdentityHashMap<>();

	protected final StateDefinition<Block, BlockState> stateDefinition;
	private BlockState defaultBlockState;
	private String descriptionId;

	public Block(BlockBehaviour.Properties properties) {
		super(properties);
		StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
		createBlockStateDefinition(builder);
		this.stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
		registerDefaultState(stateDefinition.any());
		synchronized (ID_OF_STATE) {
			for (BlockState state : stateDefinition.getPossibleStates()) {
				ID_OF_STATE.put(state, ID_OF_STATE.size());
			}
		}
	}

	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
	}

	public StateDefinition<Block, BlockState> getStateDefinition() {
		return stateDefinition;
	}

	protected final void registerDefaultState(BlockState state) {
		this.defaultBlockState = state;
	}

	public final BlockState defaultBlockState() {
		return defaultBlockState;
	}

	public BlockState getStateForPlacement(BlockPlaceContext context) {
		return defaultBlockState();
	}

	/** This block's holder in the block registry; it exists once the block is registered. */
	public Holder.Reference<Block> builtInRegistryHolder() {
		// Looked up from the registry, so it throws until the block is registered; Minecraft
		// creates an intrusive holder in the constructor, so the call works before registration
		// too.
		var registry = net.minecraft.core.registries.BuiltInRegistries.BLOCK;
		return registry.getResourceKey(this).flatMap(registry::getHolder)
				.orElseThrow(() -> new IllegalStateException("Block is not registered: " + getClass().getName()));
	}

	@Override
	protected Block asBlock() {
		return this;
	}

	public Item asItem() {
		Item item = Item.byBlock(this);
		return item == null ? Items.AIR : item;
	}

	public static int getId(BlockState state) {
		if (state == null) return 0;
		synchronized (ID_OF_STATE) {
			Integer id = ID_OF_STATE.get(state);
			return id == null ? 0 : id;
		}
	}

	public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
		return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
	}

	public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
		BlockState result = state;
		// Visits sides in Direction.values() order (down, up, north, south, west, east); Minecraft
		// uses its fixed update order west, east, north, south, down, up, so results that depend
		// on order may differ.
		for (Direction direction : Direction.values()) {
			BlockPos neighborPos = pos.relative(direction);
			result = result.updateShape(direction, level.getBlockState(neighborPos), level, pos, neighborPos);
		}
		return result;
	}

	// --- placing and breaking ---

	public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
	}

	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
	}

	/** The key of this block's loot table (blocks/&lt;id&gt; in the block's namespace). */
	public net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getLootTable() {
		var id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this);
		return net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
				id == null ? net.minecraft.resources.ResourceLocation.withDefaultNamespace("empty") : id.withPrefix("blocks/"));
	}

	/** NeoForge: a neighbour's comparator output or block entity data changed. */
	public void onNeighborChange(BlockState state, LevelReader level, BlockPos pos, BlockPos neighbor) {
	}

	/** NeoForge: whether redstone dust next to this block connects to it. */
	public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		return state.isSignalSource() && direction != null;
	}

	/** NeoForge: the explosion resistance at this position. */
	public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.world.level.Explosion explosion) {
		return getExplosionResistance();
	}

	public float getExplosionResistance() {
		return properties.getExplosionResistance();
	}

	// --- drops ---

	/** What the block's loot table gives for this state, position, block entity, breaker and tool. */
	public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
		var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
				.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, net.minecraft.world.phys.Vec3.atCenterOf(pos))
				.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.TOOL, tool)
				.withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, entity)
				.withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_ENTITY, blockEntity);
		return state.getDrops(params);
	}

	public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
		// Only drops the items; Minecraft's dropResources also calls spawnAfterBreak on the state,
		// which this stub never does.
		if (level instanceof ServerLevel serverLevel) {
			for (ItemStack drop : getDrops(state, serverLevel, pos, blockEntity, entity, tool)) {
				popResource(level, pos, drop);
			}
		}
	}

	public static void popResource(Level level, BlockPos pos, ItemStack stack) {
		if (level.isClientSide() || stack.isEmpty()) return;
		// Spawns at the exact block centre with no check of the doTileDrops game rule; Minecraft
		// offsets the item randomly within the block and drops nothing when that rule is off.
		ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
		level.addFreshEntity(entity);
	}

	// --- names ---

	public String getDescriptionId() {
		if (descriptionId == null) {
			var key = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this);
			descriptionId = key == null ? "block.unregistered" : Util.makeDescriptionId("block", key);
		}
		return descriptionId;
	}

	public MutableComponent getName() {
		return Component.translatable(getDescriptionId());
	}

	@Override
	public String toString() {
		var key = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this);
		return "Block{" + (key == null ? getClass().getSimpleName() : key.toString()) + "}";
	}
}
