// Stand-in for the host: Create's checks of which blocks move and which stick together.
package com.simibubi.create.api.contraption;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockMovementChecks {

	private static final List<AttachedCheck> ATTACHED_CHECKS = new ArrayList<>();

	private BlockMovementChecks() {
	}

	public static void registerAttachedCheck(AttachedCheck check) {
		ATTACHED_CHECKS.add(check);
	}

	/** Any block but bedrock moves. */
	public static boolean isMovementAllowed(BlockState state, Level world, BlockPos pos) {
		// Create also refuses other unbreakable and tagged blocks; this stub refuses only bedrock.
		return !state.is(Blocks.BEDROCK);
	}

	public static boolean isBlockAttachedTowards(BlockState state, Level world, BlockPos pos, Direction direction) {
		for (AttachedCheck check : ATTACHED_CHECKS) {
			CheckResult result = check.isBlockAttachedTowards(state, world, pos, direction);
			if (result != CheckResult.PASS)
				return result.toBoolean();
		}
		// Create falls back to built-in rules here; this stub just says false.
		return false;
	}

	@FunctionalInterface
	public interface AttachedCheck {
		CheckResult isBlockAttachedTowards(BlockState state, Level world, BlockPos pos, Direction direction);
	}

	public enum CheckResult {
		SUCCESS, FAIL, PASS;

		public boolean toBoolean() {
			if (this == PASS)
				throw new IllegalStateException("PASS does not have a boolean value");
			return this == SUCCESS;
		}

		public static CheckResult of(boolean b) {
			return b ? SUCCESS : FAIL;
		}
	}
}
