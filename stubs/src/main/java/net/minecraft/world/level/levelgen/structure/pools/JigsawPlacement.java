// Stand-in for the host: Minecraft's JigsawPlacement (grows a structure from jigsaw pools).
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * A plain layout: a random start element, then breadth first, for each jigsaw of a placed piece, the first
 * element of its target pool (or that pool's fallback) that has a jigsaw named as the target; the new piece
 * is put so that its jigsaw sits on the parent's. Rotation and overlap are not worked out, and pieces stay
 * within maxDistanceFromCenter horizontally and maxDepth steps from the start.
 */
public class JigsawPlacement {
	/**
	 * startJigsawName, useExpansionHack, dimensionPadding and liquidSettings are ignored here,
	 * while Minecraft's version uses each.
	 */
	public static Optional<Structure.GenerationStub> addPieces(Structure.GenerationContext context, Holder<StructureTemplatePool> startPool,
			Optional<ResourceLocation> startJigsawName, int maxDepth, BlockPos startPos, boolean useExpansionHack,
			Optional<Heightmap.Types> projectStartToHeightmap, int maxDistanceFromCenter, PoolAliasLookup aliasLookup,
			DimensionPadding dimensionPadding, LiquidSettings liquidSettings) {
		RandomSource random = context.random();
		StructureTemplateManager manager = context.structureTemplateManager();
		StructurePoolElement start = startPool.value().getRandomTemplate(random);
		if (start == null) return Optional.empty();
		BlockPos pos = startPos;
		if (projectStartToHeightmap.isPresent()) {
			int surface = context.chunkGenerator().getFirstFreeHeight(startPos.getX(), startPos.getZ(), projectStartToHeightmap.get(),
					context.heightAccessor(), context.randomState());
			pos = new BlockPos(startPos.getX(), surface + startPos.getY(), startPos.getZ());
		}
		StructurePiecesBuilder builder = new StructurePiecesBuilder();
		PoolElementStructurePiece first = piece(manager, start, pos, 0);
		builder.addPiece(first);
		Registry<StructureTemplatePool> pools = context.registryAccess().<StructureTemplatePool>registry(Registries.TEMPLATE_POOL).orElse(null);
		if (pools != null && maxDepth > 0) {
			Deque<PoolElementStructurePiece> queue = new ArrayDeque<>();
			queue.add(first);
			while (!queue.isEmpty()) {
				PoolElementStructurePiece parent = queue.poll();
				if (parent.getGenDepth() >= maxDepth) continue;
				for (StructureTemplate.StructureBlockInfo jigsaw : parent.getElement().getShuffledJigsawBlocks(manager, parent.getPosition(), Rotation.NONE, random)) {
					CompoundTag nbt = jigsaw.nbt();
					if (nbt == null) continue;
					ResourceLocation poolId = ResourceLocation.tryParse(nbt.getString("pool"));
					String target = nbt.getString("target");
					if (poolId == null || poolId.equals(ResourceLocation.withDefaultNamespace("empty"))) continue;
					StructureTemplatePool pool = pools.get(aliasLookup.lookup(PoolAliasLookup.key(poolId)));
					if (pool == null) continue;
					PoolElementStructurePiece child = attach(manager, pool, target, jigsaw.pos(), parent.getGenDepth() + 1, random);
					if (child == null && pool.getFallback() != null && pool.getFallback().isBound()) {
						child = attach(manager, pool.getFallback().value(), target, jigsaw.pos(), parent.getGenDepth() + 1, random);
					}
					if (child == null) continue;
					BlockPos c = child.getPosition();
					// Only the child's corner is measured; Minecraft's keeps whole piece boxes
					// inside the box around the centre.
					if (Math.abs(c.getX() - pos.getX()) > maxDistanceFromCenter || Math.abs(c.getZ() - pos.getZ()) > maxDistanceFromCenter) continue;
					builder.addPiece(child);
					queue.add(child);
				}
			}
		}
		return Optional.of(new Structure.GenerationStub(pos, builder));
	}

	private static PoolElementStructurePiece attach(StructureTemplateManager manager, StructureTemplatePool pool, String target, BlockPos at, int depth, RandomSource random) {
		for (StructurePoolElement element : pool.getShuffledTemplates(random)) {
			List<StructureTemplate.StructureBlockInfo> jigsaws = element.getShuffledJigsawBlocks(manager, BlockPos.ZERO, Rotation.NONE, random);
			for (StructureTemplate.StructureBlockInfo j : jigsaws) {
				// Only the name is compared; Minecraft's also requires the two jigsaws to face
				// each other.
				if (j.nbt() != null && j.nbt().getString("name").equals(target)) {
					// The child's jigsaw lands on the parent's jigsaw block itself; Minecraft's
					// puts it on the block that jigsaw faces.
					return piece(manager, element, at.subtract(j.pos()), depth);
				}
			}
		}
		return null;
	}

	private static PoolElementStructurePiece piece(StructureTemplateManager manager, StructurePoolElement element, BlockPos pos, int depth) {
		Vec3i size = element.getSize(manager, Rotation.NONE);
		BoundingBox box = new BoundingBox(pos.getX(), pos.getY(), pos.getZ(),
				pos.getX() + Math.max(0, size.getX() - 1), pos.getY() + Math.max(0, size.getY() - 1), pos.getZ() + Math.max(0, size.getZ() - 1));
		return new PoolElementStructurePiece(element, pos, Rotation.NONE, depth, box);
	}
}
