// Stand-in for the host: Create's Display Link source, with its per-block and per-block-entity tables.
package com.simibubi.create.api.behaviour.display;

import java.util.List;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public abstract class DisplaySource {

	public static final SimpleRegistry.Multi<Block, DisplaySource> BY_BLOCK = SimpleRegistry.Multi.create();
	public static final SimpleRegistry.Multi<BlockEntityType<?>, DisplaySource> BY_BLOCK_ENTITY = SimpleRegistry.Multi.create();

	public static final MutableComponent EMPTY_LINE = Component.empty();
	public static final List<MutableComponent> EMPTY = List.of(EMPTY_LINE);

	/** The sources offered by the block at a position: those of its block, then those of its block entity. */
	public static List<DisplaySource> getAll(LevelAccessor level, BlockPos pos) {
		List<DisplaySource> sources = new ArrayList<>(BY_BLOCK.get(level.getBlockState(pos).getBlock()));
		BlockEntity be = level.getBlockEntity(pos);
		if (be != null)
			sources.addAll(BY_BLOCK_ENTITY.get(be.getType()));
		return sources;
	}

	public abstract List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats);

	public int getPassiveRefreshTicks() {
		return 100;
	}
}
