// Stand-in for the host: Create's item storage mounted on a contraption.
package com.simibubi.create.api.contraption.storage.item;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.simibubi.create.api.contraption.storage.MountedStorageTypeCodecs;
import com.simibubi.create.api.registry.CreateBuiltInRegistries;
import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public abstract class MountedItemStorage implements IItemHandlerModifiable {

	public static final Codec<MountedItemStorage> CODEC = MountedStorageTypeCodecs.dispatch(
			CreateBuiltInRegistries.MOUNTED_ITEM_STORAGE_TYPE, storage -> storage.type, type -> type.codec);

	public final MountedItemStorageType<? extends MountedItemStorage> type;

	protected MountedItemStorage(MountedItemStorageType<?> type) {
		this.type = type;
	}

	public abstract void unmount(Level level, BlockState state, BlockPos pos, @Nullable BlockEntity be);

	public boolean handleInteraction(ServerPlayer player, Contraption contraption, StructureTemplate.StructureBlockInfo info) {
		// This stub always returns false; Create's default tries to open a generic menu for the
		// storage.
		return false;
	}
}
