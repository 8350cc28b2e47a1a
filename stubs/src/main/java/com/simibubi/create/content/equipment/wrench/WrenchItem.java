// Stand-in for the host: Create's wrench: used on a wrenchable block it turns it, or with sneaking picks it up.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class WrenchItem extends Item {

	public WrenchItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Player player = context.getPlayer();
		BlockState state = context.getLevel().getBlockState(context.getClickedPos());
		// Here any other block gives PASS; Create lets sneaking players pick up blocks in its
		// wrench-pickup tag.
		if (!(state.getBlock() instanceof IWrenchable actor))
			return InteractionResult.PASS;
		if (player != null && player.isShiftKeyDown())
			return actor.onSneakWrenched(state, context);
		return actor.onWrenched(state, context);
	}
}
