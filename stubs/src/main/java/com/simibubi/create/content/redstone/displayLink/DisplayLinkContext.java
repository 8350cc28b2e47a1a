// Stand-in for the host: Create's context of one Display Link update.
package com.simibubi.create.content.redstone.displayLink;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DisplayLinkContext {

	private final Level level;
	private final BlockPos sourcePos;

	public DisplayLinkContext(Level level, BlockPos sourcePos, BlockPos targetPos) {
		this(level, sourcePos, targetPos, new CompoundTag());
	}

	public DisplayLinkContext(Level level, BlockPos sourcePos, BlockPos targetPos, CompoundTag sourceConfig) {
		// The target position and source config are dropped here, while Create's context keeps
		// both for its sources to read.
		this.level = level;
		this.sourcePos = sourcePos;
	}

	public Level level() {
		return level;
	}

	public BlockPos getSourcePos() {
		return sourcePos;
	}

	public BlockEntity getSourceBlockEntity() {
		return level.getBlockEntity(sourcePos);
	}
}
