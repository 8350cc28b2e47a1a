// Stand-in for the host: Minecraft's JigsawPlacement (grows a structure from pools; the stand-in generates no world).
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

public class JigsawPlacement {
	/**
	 * The start of the layout at startPos (moved to the heightmap when one is given). The pieces themselves
	 * are not laid out: the stand-in runs no world generation.
	 */
	public static Optional<Structure.GenerationStub> addPieces(Structure.GenerationContext context, Holder<StructureTemplatePool> startPool,
			Optional<ResourceLocation> startJigsawName, int maxDepth, BlockPos startPos, boolean useExpansionHack,
			Optional<Heightmap.Types> projectStartToHeightmap, int maxDistanceFromCenter, PoolAliasLookup aliasLookup,
			DimensionPadding dimensionPadding, LiquidSettings liquidSettings) {
		BlockPos pos = startPos;
		if (projectStartToHeightmap.isPresent()) {
			int surface = context.chunkGenerator().getFirstFreeHeight(startPos.getX(), startPos.getZ(), projectStartToHeightmap.get(),
					context.heightAccessor(), context.randomState());
			pos = new BlockPos(startPos.getX(), surface + startPos.getY(), startPos.getZ());
		}
		return Optional.of(new Structure.GenerationStub(pos));
	}
}
