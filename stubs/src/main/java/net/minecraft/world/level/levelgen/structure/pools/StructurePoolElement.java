// Stand-in for the host: Minecraft's StructurePoolElement (one template choice of a jigsaw pool).
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class StructurePoolElement {
	protected StructurePoolElement(StructureTemplatePool.Projection projection) {
	}

	public abstract Vec3i getSize(StructureTemplateManager manager, Rotation rotation);

	public abstract List<StructureTemplate.StructureBlockInfo> getShuffledJigsawBlocks(StructureTemplateManager manager, BlockPos pos, Rotation rotation, RandomSource random);

	/** A single template by id, placed with the processor list. */
	public static Function<StructureTemplatePool.Projection, SinglePoolElement> single(String id, Holder<StructureProcessorList> processors) {
		return projection -> new SinglePoolElement(ResourceLocation.parse(id), processors, projection);
	}

	/** One template, named by id. */
	public static class SinglePoolElement extends StructurePoolElement {
		private final ResourceLocation template;

		protected SinglePoolElement(ResourceLocation template, Holder<StructureProcessorList> processors, StructureTemplatePool.Projection projection) {
			super(projection);
			this.template = template;
		}

		@Override
		public Vec3i getSize(StructureTemplateManager manager, Rotation rotation) {
			// Rotation is ignored here, so the size is always the unrotated one; Minecraft's
			// element returns the size turned by the rotation.
			return manager.get(template).orElseGet(StructureTemplate::new).getSize();
		}

		@Override
		public List<StructureTemplate.StructureBlockInfo> getShuffledJigsawBlocks(StructureTemplateManager manager, BlockPos pos, Rotation rotation, RandomSource random) {
			List<StructureTemplate.StructureBlockInfo> list = new ArrayList<>(
					manager.get(template).orElseGet(StructureTemplate::new).filterBlocks(pos, new StructurePlaceSettings().setRotation(rotation), Blocks.JIGSAW));
			for (int i = list.size() - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				var t = list.get(i);
				list.set(i, list.get(j));
				list.set(j, t);
			}
			return list;
		}

		@Override
		public String toString() {
			return "Single[" + template + "]";
		}
	}
}
