// Stand-in for the host: Minecraft's StructureTemplate (a saved box of blocks that can be placed).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Keeps its blocks as a list of relative positions with states and block-entity data. */
public class StructureTemplate {
	private final List<StructureBlockInfo> blocks = new ArrayList<>();
	private Vec3i size = Vec3i.ZERO;

	public Vec3i getSize() {
		return size;
	}

	/** Sets each block at offset + its position and loads its block entity data; flags go to setBlock. */
	public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
		if (blocks.isEmpty()) return false;
		HolderLookup.Provider registries = level.registryAccess();
		if (random != null && !settings.hasRandom()) settings.setRandom(random);
		for (StructureBlockInfo original : blocks) {
			// Blocks are only shifted by offset; the pivot, rotation and mirror are never applied,
			// unlike Minecraft, which transforms each block.
			StructureBlockInfo info = new StructureBlockInfo(offset.offset(original.pos()), original.state(), original.nbt());
			for (StructureProcessor processor : settings.getProcessors()) {
				if (info == null) break;
				info = processor.processBlock(level, offset, pivot, original, info, settings);
			}
			if (info == null) continue;
			BlockPos pos = info.pos();
			level.setBlock(pos, info.state(), flags);
			if (info.nbt() != null) {
				BlockEntity be = level.getBlockEntity(pos);
				if (be != null) be.loadWithComponents(info.nbt(), registries);
			}
		}
		return true;
	}

	/** Reads the template from structure NBT (size, palette, blocks). */
	public void load(HolderLookup.Provider blocks, CompoundTag tag) {
		this.blocks.clear();
		// Only size, a single palette and blocks are read; Minecraft also reads the palettes list
		// and entities.
		ListTag sizeTag = tag.getList("size", 3);
		size = sizeTag.size() == 3 ? new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2)) : Vec3i.ZERO;
		ListTag paletteTag = tag.getList("palette", 10);
		List<BlockState> palette = new ArrayList<>();
		for (int i = 0; i < paletteTag.size(); i++) {
			palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), paletteTag.getCompound(i)));
		}
		ListTag blocksTag = tag.getList("blocks", 10);
		for (int i = 0; i < blocksTag.size(); i++) {
			CompoundTag b = blocksTag.getCompound(i);
			ListTag p = b.getList("pos", 3);
			BlockPos pos = new BlockPos(p.getInt(0), p.getInt(1), p.getInt(2));
			BlockState state = palette.get(b.getInt("state"));
			this.blocks.add(new StructureBlockInfo(pos, state, b.contains("nbt") ? b.getCompound("nbt") : null));
		}
	}

	/** Reads "namespace:block[prop=value,...]" against the block registry; air when the block is unknown. */
	public static BlockState parseBlockState(String text) {
		String name = text;
		String props = "";
		int bracket = text.indexOf('[');
		if (bracket >= 0 && text.endsWith("]")) {
			name = text.substring(0, bracket);
			props = text.substring(bracket + 1, text.length() - 1);
		}
		CompoundTag tag = new CompoundTag();
		tag.putString("Name", name);
		CompoundTag properties = new CompoundTag();
		for (String pair : props.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) properties.putString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		tag.put("Properties", properties);
		return NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag);
	}

	/** The jigsaw blocks of this template at pos (no rotation is applied). */
	public List<StructureBlockInfo> filterBlocks(BlockPos pos, StructurePlaceSettings settings, Block block) {
		List<StructureBlockInfo> list = new ArrayList<>();
		for (StructureBlockInfo info : blocks) {
			if (info.state().is(block)) list.add(new StructureBlockInfo(pos.offset(info.pos()), info.state(), info.nbt()));
		}
		return list;
	}

	/** One block of a template: relative position, state and block-entity data (or null). */
	public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
	}
}
