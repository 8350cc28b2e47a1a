/*
 * Decides whether a jigsaw-built ruin starts in a chunk and where, then hands the layout to
 * vanilla jigsaw placement. findGenerationPoint first checks the kind's config toggle and chance
 * roll. Unless the resolved slope limit is negative, it then samples five ground columns through
 * groundFits and rejects uneven or water-covered ground. Finally it samples the start height and
 * calls layout at the chunk's minimum corner. The codec reads the same eight values the
 * constructor stores, so each ruin is configured entirely from structure JSON.
 */
package org.solbenex.create_nuclearindustry.ruins;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

/**
 * A ruin grown from a jigsaw pool. One structure type serves all three kinds;
 * the JSON supplies the start pool, the size, the start height and the optional
 * heightmap projection.
 */
public class NuclearRuinStructure extends Structure {

    /**
     * Distance, in blocks, from the chunk middle to each corner sample of the
     * slope test.
     */
    static final int SLOPE_SAMPLE_RADIUS = 16;

    /**
     * Ranges are enforced on decode: size 0 to 20, max_distance_from_center 1 to 128, and
     * max_slope -1 to 256. An absent max_slope decodes to -1, which switches the ground test off
     * for every kind.
     */
    public static final MapCodec<NuclearRuinStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    settingsCodec(instance),
                    StructureTemplatePool.CODEC.fieldOf("start_pool").forGetter(s -> s.startPool),
                    Codec.intRange(0, 20).fieldOf("size").forGetter(s -> s.size),
                    HeightProvider.CODEC.fieldOf("start_height").forGetter(s -> s.startHeight),
                    Heightmap.Types.CODEC.optionalFieldOf("project_start_to_heightmap").forGetter(s -> s.projectStartToHeightmap),
                    Codec.intRange(1, 128).fieldOf("max_distance_from_center").forGetter(s -> s.maxDistanceFromCenter),
                    RuinKind.CODEC.fieldOf("kind").forGetter(s -> s.kind),
                    Codec.intRange(-1, 256).optionalFieldOf("max_slope", -1).forGetter(s -> s.maxSlope))
            .apply(instance, NuclearRuinStructure::new));

    private final Holder<StructureTemplatePool> startPool;
    private final int size;
    private final HeightProvider startHeight;
    private final Optional<Heightmap.Types> projectStartToHeightmap;
    private final int maxDistanceFromCenter;
    private final RuinKind kind;
    /**
     * Kept as read from JSON and resolved per call through kind.maxSlope. For a power plant only
     * its sign matters: a value of 10 still yields the configured limit, 4 by default.
     */
    private final int maxSlope;

    public NuclearRuinStructure(
            Structure.StructureSettings settings,
            Holder<StructureTemplatePool> startPool,
            int size,
            HeightProvider startHeight,
            Optional<Heightmap.Types> projectStartToHeightmap,
            int maxDistanceFromCenter,
            RuinKind kind,
            int maxSlope) {
        super(settings);
        this.startPool = startPool;
        this.size = size;
        this.startHeight = startHeight;
        this.projectStartToHeightmap = projectStartToHeightmap;
        this.maxDistanceFromCenter = maxDistanceFromCenter;
        this.kind = kind;
        this.maxSlope = maxSlope;
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        RandomSource random = context.random();
        // allowed may draw from the same random source that startHeight samples later, so moving
        // this check changes the heights produced for a given seed. A failed roll also skips the
        // ten height lookups below.
        if (!this.kind.allowed(random)) return Optional.empty();

        ChunkPos chunk = context.chunkPos();
        // With -1 the test is skipped entirely. Otherwise the result is the largest spread in
        // surface height that the five samples may show.
        int slope = this.kind.maxSlope(this.maxSlope);
        // The ground test is centred on the chunk middle, while the start position below uses the
        // chunk's minimum corner.
        if (slope >= 0 && !groundFits(context, chunk.getMiddleBlockX(), chunk.getMiddleBlockZ(), slope)) {
            return Optional.empty();
        }

        int y = this.startHeight.sample(random, new WorldGenerationContext(context.chunkGenerator(), context.heightAccessor()));
        // Only y comes from the height provider; x and z are the chunk's minimum block
        // coordinates.
        BlockPos startPos = new BlockPos(chunk.getMinBlockX(), y, chunk.getMinBlockZ());
        return this.layout(context, startPos, this.projectStartToHeightmap);
    }

    /**
     * Public and parameterised on the start position and projection, so a caller can grow the same
     * pool at any spot without the chance and ground checks.
     */
    public Optional<Structure.GenerationStub> layout(
            Structure.GenerationContext context,
            BlockPos startPos,
            Optional<Heightmap.Types> projectStartToHeightmap) {
        // No named start jigsaw is passed (the empty Optional), the expansion hack is off, and
        // size sets how many jigsaw steps the layout may grow.
        return JigsawPlacement.addPieces(
                context,
                this.startPool,
                Optional.empty(),
                this.size,
                startPos,
                false,
                projectStartToHeightmap,
                this.maxDistanceFromCenter,
                // no pool aliases or dimension padding
                PoolAliasLookup.EMPTY,
                DimensionPadding.ZERO,
                LiquidSettings.IGNORE_WATERLOGGING);
    }

    /**
     * Samples the center and four corners around a column to reject slopes and
     * standing water; water shows as a surface height above the ocean-floor height.
     */
    private static boolean groundFits(Structure.GenerationContext context, int x, int z, int slope) {
        int radius = SLOPE_SAMPLE_RADIUS;
        // For a chunk whose middle is x=8, z=8, the samples are (8,8), (-8,-8), (24,-8), (-8,24)
        // and (24,24), so they reach past the chunk on every side.
        int[][] columns = {
                {x, z},
                {x - radius, z - radius},
                {x + radius, z - radius},
                {x - radius, z + radius},
                {x + radius, z + radius}
        };
        int[] surface = new int[columns.length];
        int[] floor = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // WORLD_SURFACE_WG stops at the first non-air block, water included, while
            // OCEAN_FLOOR_WG skips fluids. A column with surface 64 and floor 60 therefore has
            // four blocks of water on it.
            surface[i] = context.chunkGenerator().getFirstOccupiedHeight(columns[i][0], columns[i][1],
                    Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
            floor[i] = context.chunkGenerator().getFirstOccupiedHeight(columns[i][0], columns[i][1],
                    Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
        }
        // Only surface heights feed the flatness test. Samples of 70, 72, 68, 71 and 69 spread by
        // 4, which passes a limit of 4 and fails a limit of 3.
        return Flatness.isFlat(slope, surface) && Flatness.isDry(surface, floor);
    }

    public RuinKind kind() {
        return this.kind;
    }

    public int size() {
        return this.size;
    }

    @Override
    public StructureType<?> type() {
        // Resolves the deferred holder, so it relies on RuinsRegistry.STRUCTURE_TYPES having been
        // attached to the mod bus and filled.
        return RuinsRegistry.NUCLEAR_RUIN.get();
    }
}
