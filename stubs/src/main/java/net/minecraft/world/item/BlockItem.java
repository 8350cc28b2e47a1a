// Stand-in for the host: Minecraft's BlockItem (an item that places its block).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Item.Properties properties) {
		super(properties);
		this.block = block;
		BY_BLOCK.put(block, this);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		return place(new BlockPlaceContext(context));
	}

	/** Places the block's placement state where the context says, if that spot can be replaced. */
	public InteractionResult place(BlockPlaceContext context) {
		if (!context.canPlace()) return InteractionResult.FAIL;
		BlockPlaceContext ctx = updatePlacementContext(context);
		if (ctx == null) return InteractionResult.FAIL;
		BlockState state = getPlacementState(ctx);
		if (state == null) return InteractionResult.FAIL;
		Level level = ctx.getLevel();
		BlockPos pos = ctx.getClickedPos();
		if (!placeBlock(ctx, state)) return InteractionResult.FAIL;
		Player player = ctx.getPlayer();
		ItemStack stack = ctx.getItemInHand();
		BlockState placed = level.getBlockState(pos);
		if (placed.is(state.getBlock())) {
			net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(pos);
			if (be != null) be.applyComponentsFromItemStack(stack);
			placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
		}
		// No place sound, game event or block-state component here; Minecraft's place does all
		// three before the item is used up.
		stack.consume(1, player);
		return InteractionResult.sidedSuccess(level.isClientSide());
	}

	public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
		return context;
	}

	protected BlockState getPlacementState(BlockPlaceContext context) {
		BlockState state = block.getStateForPlacement(context);
		// Only survival is checked; Minecraft also refuses a state whose shape would collide with
		// an entity there.
		return state != null && state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
	}

	protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
		return context.getLevel().setBlock(context.getClickedPos(), state, 11);
	}

	@Override
	public String getDescriptionId() {
		return block.getDescriptionId();
	}
}
