// Stand-in for the host: Minecraft's BlockPlaceContext (where and how a block is being placed).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
	private final BlockPos relativePos;
	protected boolean replaceClicked = true;

	public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
		this(player.level(), player, hand, stack, hitResult);
	}

	public BlockPlaceContext(UseOnContext context) {
		this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
	}

	public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
		super(level, player, hand, stack, hitResult);
		this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
		this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced();
	}

	@Override
	public BlockPos getClickedPos() {
		return replaceClicked ? super.getClickedPos() : relativePos;
	}

	public boolean canPlace() {
		return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced();
	}

	public Direction getNearestLookingDirection() {
		return getNearestLookingDirections()[0];
	}

	/** The six directions, nearest to where the player looks first. */
	public Direction[] getNearestLookingDirections() {
		// Only sorts by the look vector, while Minecraft also moves the face opposite the clicked
		// one to the front when the clicked block is not replaced.
		Player player = getPlayer();
		if (player == null) return new Direction[] {Direction.DOWN, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP};
		var look = player.getViewVector(1.0F);
		Direction[] all = Direction.values().clone();
		java.util.Arrays.sort(all, (a, b) -> Double.compare(
				look.x * b.getStepX() + look.y * b.getStepY() + look.z * b.getStepZ(),
				look.x * a.getStepX() + look.y * a.getStepY() + look.z * a.getStepZ()));
		return all;
	}
}
