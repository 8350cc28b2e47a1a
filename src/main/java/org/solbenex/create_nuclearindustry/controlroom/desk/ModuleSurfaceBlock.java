package org.solbenex.create_nuclearindustry.controlroom.desk;

import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;

/**
 * Shared part for blocks that carry control modules on one face: finding the hit slot (see
 * {@link ModuleSurface}), inserting and removing modules, opening their config menu with a wrench,
 * pressing them, and emitting the desk's redstone signal. Each surface adds its own shape; by
 * default a surface has the facing and left/right props, joins the same block facing the same way
 * beside it, and uses the shared module surface block entity.
 */
public abstract class ModuleSurfaceBlock extends HorizontalDirectionalBlock implements IBE<ControlDeskBlockEntity>, IWrenchable {
	public static final BooleanProperty LEFT = BooleanProperty.create("left");
	public static final BooleanProperty RIGHT = BooleanProperty.create("right");

	/** Any wrench: opens a module's config menu (or takes the module out on shift). */
	private static final TagKey<Item> WRENCHES = TagKey.create(Registries.ITEM,
			ResourceLocation.fromNamespaceAndPath("c", "tools/wrench"));

	protected ModuleSurfaceBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LEFT, false).setValue(RIGHT, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, LEFT, RIGHT);
	}

	/** The face this block occupies. */
	public abstract ModuleSurface surface();

	@Override
	public Class<ControlDeskBlockEntity> getBlockEntityClass() {
		return ControlDeskBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends ControlDeskBlockEntity> getBlockEntityType() {
		return ControlRoom2Registry.MODULE_SURFACE_ENTITY.get();
	}

	/**
	 * Recomputes the {@code left}/{@code right} props against the neighbouring consoles; by default
	 * each side joins the same block facing the same way ({@link #sameRow}).
	 */
	public BlockState connect(BlockState state, BlockGetter level, BlockPos pos) {
		return state.setValue(LEFT, sameRow(state, level, pos, true)).setValue(RIGHT, sameRow(state, level, pos, false));
	}

	public static BlockState refresh(BlockState state, BlockGetter level, BlockPos pos) {
		// States of other blocks pass through unchanged, so callers may refresh any neighbour
		// without checking its type.
		return state.getBlock() instanceof ModuleSurfaceBlock block ? block.connect(state, level, pos) : state;
	}

	/**
	 * Whether two console faces belong to one panel across {@code face}: always for horizontal
	 * directions; vertically only when both are wall surfaces facing the same way.
	 */
	public static boolean sameConsole(BlockState a, BlockState b, Direction face) {
		if (!(a.getBlock() instanceof ModuleSurfaceBlock ba) || !(b.getBlock() instanceof ModuleSurfaceBlock bb)) return false;
		if (face.getAxis().isHorizontal()) return true;
		// Vertical joins need both blocks to be wall surfaces with equal FACING, so a desk under a
		// wall panel never joins it.
		return ba.surface() == ModuleSurface.WALL && bb.surface() == ModuleSurface.WALL && a.getValue(FACING) == b.getValue(FACING);
	}

	/** Whether the horizontal neighbour on that side is the same block facing the same way. */
	protected static boolean sameRow(BlockState state, BlockGetter level, BlockPos pos, boolean left) {
		Direction side = left ? ModuleSurface.leftOf(state) : ModuleSurface.rightOf(state);
		BlockState neighbour = level.getBlockState(pos.relative(side));
		// Same block type and same facing are both required; a different surface type beside it
		// breaks the row.
		return neighbour.getBlock() == state.getBlock() && neighbour.getValue(FACING) == state.getValue(FACING);
	}

	// --- shape -----------------------------------------------------------------------------

	/** Rotates a shape clockwise around the vertical axis by the given number of quarter turns. */
	public static VoxelShape rotateClockwise(VoxelShape shape, int rotations) {
		VoxelShape result = shape;
		// Zero or negative rotations return the shape unchanged; counts above 3 keep turning, so 5
		// equals 1.
		for (int i = 0; i < rotations; i++) {
			VoxelShape[] buffer = new VoxelShape[] { Shapes.empty() };
			// Each box (x, z) maps to (1 - z, x): a box spanning x 0–0.25, z 0–1 becomes x 0–1, z
			// 0–0.25. Boxes are unioned one by one into a fresh shape per quarter turn.
			result.forAllBoxes((x1, y1, z1, x2, y2, z2) -> buffer[0] = Shapes.or(buffer[0], Shapes.box(1 - z2, y1, x1, 1 - z1, y2, x2)));
			result = buffer[0];
		}
		return result;
	}

	// --- shared interaction -------------------------------------------------------------------

	/** The element a slot belongs to (its own, unless it is part of a merged screen). */
	public static LedGroups.Cell headOf(BlockGetter level, BlockPos pos, int slot) {
		if (level.getBlockEntity(pos) instanceof ControlDeskBlockEntity desk) {
			ControlModule own = desk.module(slot);
			// A merged screen routes every slot of a merging module to slot 0 of this desk;
			// otherwise the owner comes from LedGroups.
			if (own != null && own.type().mergesBlock() && desk.mergedScreen()) return new LedGroups.Cell(pos.immutable(), 0);
		}
		return LedGroups.headOf(level, pos, slot);
	}

	public static int slotAt(BlockState state, BlockPos pos, Vec3 hit) {
		ModuleSurface surface = ModuleSurface.of(state);
		// -1 means no slot: either the state has no surface or the hit missed every slot.
		return surface == null ? -1 : surface.slotAt(state, pos, hit);
	}

	/** Module items insert and the wrench configures; anything else passes on. */
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// Link card first, anywhere on the face, not only over a slot.
		ItemInteractionResult linker = ControlRoomBlocks.linkerFirst(stack);
		// The linker is checked before the slot lookup so a link card works anywhere on the face,
		// even off a slot.
		if (linker == ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION) return linker;
		int slot = slotAt(state, pos, hit.getLocation());
		if (slot < 0 || !(level.getBlockEntity(pos) instanceof ControlDeskBlockEntity desk)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		ControlModule installed = desk.module(slot);
		if (stack.getItem() instanceof ControlModuleItem moduleItem) {
			// An occupied slot passes on, so a module is never swapped or stacked over another.
			if (installed != null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
			// Only the server inserts; the item is consumed only when the desk accepts the insert.
			if (!level.isClientSide && desk.insert(slot, moduleItem.type())) {
				stack.consume(1, player);
				level.playSound(null, pos, SoundEvents.METAL_PLACE, SoundSource.BLOCKS, 0.6F, 1.4F);
			}
			return ItemInteractionResult.sidedSuccess(level.isClientSide);
		}
		// A wrench on an empty slot falls through to pass, leaving the click to other handling.
		if (stack.is(WRENCHES) && installed != null) {
			if (!level.isClientSide) {
				if (player.isShiftKeyDown()) {
					takeOut(level, pos, desk, slot, player);
				} else if (player instanceof ServerPlayer serverPlayer) {
					// The menu opens on the head cell so every slot of a merged screen edits the
					// same module.
					LedGroups.Cell head = headOf(level, pos, slot);
					ControlModuleMenu.open(serverPlayer, head.pos(), head.slot());
				}
			}
			return ItemInteractionResult.sidedSuccess(level.isClientSide);
		}
		return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
	}

	private static void takeOut(Level level, BlockPos pos, ControlDeskBlockEntity desk, int slot, Player player) {
		ModuleType type = desk.remove(slot);
		// A slot that was already empty gives nothing back and plays no sound.
		if (type == null) return;
		player.getInventory().placeItemBackInInventory(ControlModuleItem.stackOf(type));
		level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.4F, 1.0F);
	}

	/** Shift-wrenching a module takes it out instead of picking up the whole block. */
	@Override
	public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		Player player = context.getPlayer();
		int slot = slotAt(state, pos, context.getClickLocation());
		// Only a shift-wrench on an installed module is handled here; anything else falls back to
		// the default sneak-wrench behaviour.
		if (player != null && slot >= 0 && level.getBlockEntity(pos) instanceof ControlDeskBlockEntity desk && desk.module(slot) != null) {
			if (!level.isClientSide) takeOut(level, pos, desk, slot, player);
			return InteractionResult.sidedSuccess(level.isClientSide);
		}
		return IWrenchable.super.onSneakWrenched(state, context);
	}

	/** A plain wrench click does nothing here. */
	@Override
	public InteractionResult onWrenched(BlockState state, UseOnContext context) {
		return InteractionResult.PASS;
	}

	/** Presses the interactive module under the cursor (shift is passed on to the desk). */
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		int slot = slotAt(state, pos, hit.getLocation());
		if (slot < 0 || !(level.getBlockEntity(pos) instanceof ControlDeskBlockEntity desk)) return InteractionResult.PASS;
		ControlModule module = desk.module(slot);
		if (module == null || !module.type().interactive()) return InteractionResult.PASS;
		if (!level.isClientSide) {
			// The cover state is read before the press, because the press may toggle it.
			boolean coverWasClosed = !module.coverOpen();
			// The player pressing is the reactor's or tokamak's operator, as at its own control panel.
			if (desk.consoleTarget() instanceof LinkedTarget.Reactor target) target.reactor().messenger().setOwner(player);
			if (desk.consoleTarget() instanceof LinkedTarget.Tokamak target) target.tokamak().setOperator(player);
			boolean fired = desk.press(slot, player.isShiftKeyDown());
			if (fired) {
				// The trapdoor sound plays if the cover was closed before or is closed after,
				// meaning the press moved the cover rather than firing the button.
				if (module.type() == ModuleType.GUARDED_BUTTON && (coverWasClosed || !module.coverOpen())) {
					// The guard cover opened or closed: play a trapdoor sound instead of a click.
					level.playSound(null, pos, module.coverOpen() ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.4F, 1.6F);
				} else {
					level.playSound(null, pos, SoundEvents.STONE_BUTTON_CLICK_ON, SoundSource.BLOCKS, 0.4F, 1.2F);
				}
				// Show any feedback the desk produced for this press.
				Component feedback = desk.takeFeedback(slot);
				if (feedback != null) player.displayClientMessage(feedback, true);
			} else {
				// The press had no effect: tell the player the module is inactive.
				player.displayClientMessage(Component.translatable(
						"create_nuclearindustry.control_module.inactive").withStyle(ChatFormatting.RED), true);
			}
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	// --- redstone output -------------------------------------------------------------------

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos orientation, boolean movedByPiston) {
		// Any neighbour change asks the desk to re-evaluate its cluster.
		super.neighborChanged(state, level, pos, neighbor, orientation, movedByPiston);
		// Only the server queues the update; the client never touches cluster state.
		if (!level.isClientSide) withBlockEntityDo(level, pos, ControlDeskBlockEntity::requestClusterUpdate);
	}

	protected boolean isSignalSource(BlockState state) {
		return true;
	}

	/** The desk's output signal, emitted only upward and toward the facing direction. */
	protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		// Every other side reads 0, so wiring beside or behind the desk sees no signal.
		if (direction != Direction.UP && direction != state.getValue(FACING)) return 0;
		return level.getBlockEntity(pos) instanceof ControlDeskBlockEntity desk ? desk.belowSignal() : 0;
	}

	/** The same signal is also emitted as a direct (strong) signal. */
	protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		return getSignal(state, level, pos, direction);
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// Drops happen only when the block actually changes type, not on a state-only change such
		// as left/right updates.
		if (!state.is(newState.getBlock()) && !ShipAssembly.isMoving() && level.getBlockEntity(pos) instanceof ControlDeskBlockEntity desk) {
			for (ItemStack stack : desk.drops()) {
				Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, stack);
			}
		}
		// This runs in every case so the block entity is cleared after drops are taken.
		IBE.onRemove(state, level, pos, newState);
		// The blocks below and behind tell their own neighbours that the strong power the desk gave them is gone.
		if (!state.is(newState.getBlock())) {
			level.updateNeighborsAt(pos.below(), this);
			level.updateNeighborsAt(pos.relative(state.getValue(FACING).getOpposite()), this);
		}
	}
}
