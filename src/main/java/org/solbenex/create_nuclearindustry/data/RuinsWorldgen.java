/*
 * Builds the ruins' worldgen data in four bootstrap steps that each reach back for entries of an
 * earlier one by key: processor lists, template pools that attach those lists to every piece,
 * structures that start from a pool and take their biomes from a tag, and structure sets that
 * place those structures. The keys below are shared by registration and lookup, so renaming one
 * changes both sides at once. Each pool names a fallback pool, and these chain so every open
 * jigsaw connection can end in a closing piece or the empty pool. Every key lives in the mod's
 * namespace through key().
 */
package org.solbenex.create_nuclearindustry.data;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.data.worldgen.Pools;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.heightproviders.ConstantHeight;
import net.minecraft.world.level.levelgen.structure.BuiltinStructureSets;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.AlwaysTrueTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockAgeProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockRotProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.GravityProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.ProcessorRule;
import net.minecraft.world.level.levelgen.structure.templatesystem.RandomBlockMatchTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.ruins.NuclearRuinStructure;
import org.solbenex.create_nuclearindustry.ruins.RuinKind;
import org.solbenex.create_nuclearindustry.ruins.RuinsLoot;
import org.solbenex.create_nuclearindustry.ruins.RuinsTags;

/**
 * All ruins worldgen data: the processor lists, the template pools, the three
 * structures and their structure sets.
 */
public final class RuinsWorldgen {

    private RuinsWorldgen() {}

    // --- Processor lists -------------------------------------------------

    public static final ResourceKey<StructureProcessorList> RUIN_DECAY =
            key(Registries.PROCESSOR_LIST, "ruin_decay");
    /**
     * Used by every civil shelter and military bunker pool.
     */
    public static final ResourceKey<StructureProcessorList> BUNKER_DECAY =
            key(Registries.PROCESSOR_LIST, "bunker_decay");
    /**
     * Used only by the power plant's road and road-end pools.
     */
    public static final ResourceKey<StructureProcessorList> ROAD_GRAVITY =
            key(Registries.PROCESSOR_LIST, "road_gravity");

    // --- Structures ------------------------------------------------------

    public static final ResourceKey<Structure> ABANDONED_POWER_PLANT =
            key(Registries.STRUCTURE, "abandoned_power_plant");
    public static final ResourceKey<Structure> CIVIL_SHELTER =
            key(Registries.STRUCTURE, "civil_shelter");
    public static final ResourceKey<Structure> MILITARY_BUNKER =
            key(Registries.STRUCTURE, "military_bunker");

    /** The three structures. */
    public static final List<ResourceKey<Structure>> STRUCTURES =
            List.of(ABANDONED_POWER_PLANT, CIVIL_SHELTER, MILITARY_BUNKER);

    // --- Structure sets (spacing/separation/salt per structure) ----------

    public static final ResourceKey<StructureSet> ABANDONED_POWER_PLANTS =
            key(Registries.STRUCTURE_SET, "abandoned_power_plants");
    /**
     * Each set key pairs with one structure key above, in the same order as STRUCTURES.
     */
    public static final ResourceKey<StructureSet> CIVIL_SHELTERS =
            key(Registries.STRUCTURE_SET, "civil_shelters");
    public static final ResourceKey<StructureSet> MILITARY_BUNKERS =
            key(Registries.STRUCTURE_SET, "military_bunkers");

    /** The three structure sets. */
    public static final List<ResourceKey<StructureSet>> SETS =
            List.of(ABANDONED_POWER_PLANTS, CIVIL_SHELTERS, MILITARY_BUNKERS);

    /**
     * How each kind of piece decays.
     *
     * <ul>
     *   <li><b>Ruin</b>: forbidden blocks are replaced first; containment
     *       concrete crumbles to cobblestone, gravel or air, glass breaks out,
     *       and a {@link BlockRotProcessor} removes about 15% of the
     *       {@code #ruin_rottable} blocks.</li>
     *   <li><b>Bunker</b>: deepslate cracks, concrete turns to gravel and
     *       cobwebs appear where the piece's air meets overworld stone;
     *       {@link BlockAgeProcessor} weathers the rest.</li>
     *   <li><b>Road</b>: the concrete breaks up and the yellow stripes fade,
     *       and a {@link GravityProcessor} lays the pieces on the surface.</li>
     * </ul>
     */
    static void processors(BootstrapContext<StructureProcessorList> context) {
        // Needed only to resolve the #ruin_rottable tag into the holder set the rot processor
        // below takes.
        HolderGetter<Block> blocks = context.lookup(Registries.BLOCK);
        // The containment concrete comes from the reactor registry as a Block, since rule()
        // matches exact blocks.
        Block concrete = PwrRegistry.CONTAINMENT_CONCRETE.get();
        // A RuleProcessor takes the first rule whose tests match, so forbidden() goes first and
        // its casing is never turned into something else. The three concrete rules are tried in
        // turn with their own draws: cobblestone at 0.12, then gravel at 0.88 × 0.06 ≈ 0.053, then
        // air at about 0.88 × 0.94 × 0.05 ≈ 0.041, leaving roughly 78% of the concrete intact. The
        // rot processor keeps each #ruin_rottable block with probability 0.85 and leaves blocks
        // outside the tag alone.
        context.register(RUIN_DECAY, new StructureProcessorList(List.of(
                new RuleProcessor(List.of(
                        forbidden(),
                        // Crumbling concrete.
                        rule(concrete, 0.12f, Blocks.COBBLESTONE),
                        rule(concrete, 0.06f, Blocks.GRAVEL),
                        rule(concrete, 0.05f, Blocks.AIR),
                        // Broken glass.
                        rule(AllNuclearBlocks.REINFORCED_TURBINE_GLASS.get(), 0.4f, Blocks.AIR),
                        rule(Blocks.GLASS_PANE, 0.5f, Blocks.AIR))),
                new BlockRotProcessor(blocks.getOrThrow(RuinsTags.RUIN_ROTTABLE), 0.85f))));
        // The cobweb rule tests two blocks: the piece's own block must be air (taken 1.2% of the
        // time) and the block already in the world at that spot must be overworld base stone, so
        // cobwebs appear only where the piece's air cuts into rock. The age processor then runs on
        // whatever the rules produced, with 0.35 as its mossiness.
        context.register(BUNKER_DECAY, new StructureProcessorList(List.of(
                new RuleProcessor(List.of(
                        forbidden(),
                        rule(Blocks.POLISHED_DEEPSLATE, 0.05f, Blocks.COBBLED_DEEPSLATE),
                        rule(Blocks.DEEPSLATE_TILES, 0.12f, Blocks.CRACKED_DEEPSLATE_TILES),
                        rule(Blocks.GRAY_CONCRETE, 0.04f, Blocks.GRAVEL),
                        rule(Blocks.LIGHT_GRAY_CONCRETE, 0.04f, Blocks.GRAVEL),
                        new ProcessorRule(
                                new RandomBlockMatchTest(Blocks.AIR, 0.012f),
                                new TagMatchTest(BlockTags.BASE_STONE_OVERWORLD),
                                Blocks.COBWEB.defaultBlockState()))),
                new BlockAgeProcessor(0.35f))));
        // Both gray concrete rules test the same block, so coarse dirt can only follow a failed
        // gravel draw: 0.12 gravel, then 0.88 × 0.08 ≈ 0.07 coarse dirt. Yellow stripes that fade
        // to gray are not tested again by the gray rules, since the first match ends the list. The
        // gravity processor moves each block to the world-surface heightmap of its column, one
        // block lower, keeping its height within the piece.
        context.register(ROAD_GRAVITY, new StructureProcessorList(List.of(
                new RuleProcessor(List.of(
                        forbidden(),
                        rule(Blocks.GRAY_CONCRETE, 0.12f, Blocks.GRAVEL),
                        rule(Blocks.GRAY_CONCRETE, 0.08f, Blocks.COARSE_DIRT),
                        rule(Blocks.YELLOW_CONCRETE, 0.3f, Blocks.GRAY_CONCRETE))),
                new GravityProcessor(Heightmap.Types.WORLD_SURFACE_WG, -1))));
    }

    /**
     * Replaces every {@code #ruin_forbidden} block with plain reactor casing,
     * so no ruin contains a working controller or bomb.
     */
    private static ProcessorRule forbidden() {
        // The location test always passes, so a forbidden block is replaced wherever it lands,
        // whatever is in the world there.
        return new ProcessorRule(
                new TagMatchTest(RuinsTags.RUIN_FORBIDDEN),
                AlwaysTrueTest.INSTANCE,
                AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState());
    }

    /**
     * The match test is the exact block with the given chance, and the output is the target's
     * default state, so properties of the source block such as facing or slab half are not carried
     * over.
     */
    private static ProcessorRule rule(Block from, float chance, Block to) {
        return new ProcessorRule(
                new RandomBlockMatchTest(from, chance),
                AlwaysTrueTest.INSTANCE,
                to.defaultBlockState());
    }

    // --- Pools: road network + three buildings ---------------------------

    /**
     * Registers all template pools; each one falls back to {@code fallback}
     * (the empty pool or a closing piece), which is how dead ends get sealed.
     */
    static void pools(BootstrapContext<StructureTemplatePool> context) {
        // Pools attach these lists by holder, so the processor keys must be the ones processors()
        // registers.
        HolderGetter<StructureProcessorList> lists = context.lookup(Registries.PROCESSOR_LIST);
        HolderGetter<StructureTemplatePool> pools = context.lookup(Registries.TEMPLATE_POOL);
        Holder<StructureProcessorList> ruinDecay = lists.getOrThrow(RUIN_DECAY);
        Holder<StructureProcessorList> bunkerDecay = lists.getOrThrow(BUNKER_DECAY);
        Holder<StructureProcessorList> roadGravity = lists.getOrThrow(ROAD_GRAVITY);
        // The vanilla empty pool closes each fallback chain below.
        Holder<StructureTemplatePool> empty = pools.getOrThrow(Pools.EMPTY);

        // Power plant: road ends close the network; the roads and the
        // buildings fall back to them.
        String plant = "abandoned_power_plant";
        // Road ends are the plant's last piece before the empty pool; the roads and all four
        // building pools fall back to them.
        pool(context, empty, plant, "road_ends", Map.of("road_end", 1), roadGravity);
        // With weights 4 and 1, a road connection picks a straight piece four times in five.
        pool(context, pools.getOrThrow(poolKey(plant, "road_ends")), plant, "roads",
                Map.of("road_straight", 4, "road_checkpoint", 1), roadGravity);

        Holder<StructureTemplatePool> roadEnds = pools.getOrThrow(poolKey(plant, "road_ends"));
        // The start pool has one piece, so every power plant begins with the reactor hall.
        pool(context, roadEnds, plant, "start", Map.of("reactor_hall", 1), ruinDecay);
        pool(context, roadEnds, plant, "turbine_hall", Map.of("turbine_hall", 1), ruinDecay);
        pool(context, roadEnds, plant, "control_building", Map.of("control_building", 1), ruinDecay);
        // Equal weights: each yard connection is the waste yard or the cooling tower stub half the
        // time.
        pool(context, roadEnds, plant, "yard",
                Map.of("waste_yard", 1, "cooling_tower_stub", 1), ruinDecay);

        // Civil shelter: entrance, stairs and rooms, all sealed by an end wall.
        String shelter = "civil_shelter";
        // The end wall is the shelter's only closing piece and falls back to the empty pool.
        pool(context, empty, shelter, "end_wall", Map.of("end_wall", 1), bunkerDecay);
        Holder<StructureTemplatePool> shelterEnd = pools.getOrThrow(poolKey(shelter, "end_wall"));
        pool(context, shelterEnd, shelter, "start", Map.of("entrance", 1), bunkerDecay);
        pool(context, shelterEnd, shelter, "stairs", Map.of("stair_corridor", 1), bunkerDecay);
        // Total weight 5: dormitory 40%, supplies 40%, vent room 20%.
        pool(context, shelterEnd, shelter, "rooms",
                Map.of("dormitory", 2, "supplies", 2, "vent_room", 1), bunkerDecay);

        // Military bunker: the guard house and shaft fall back to the shaft
        // bottom, the corridors and rooms to a collapsed end.
        String mil = "military_bunker";
        pool(context, empty, mil, "collapsed_end", Map.of("collapsed_end", 1), bunkerDecay);
        Holder<StructureTemplatePool> collapsed = pools.getOrThrow(poolKey(mil, "collapsed_end"));
        // The chain runs guard house or shaft, then shaft bottom, then collapsed end, then the
        // empty pool.
        pool(context, collapsed, mil, "shaft_bottom", Map.of("shaft_bottom", 1), bunkerDecay);
        Holder<StructureTemplatePool> shaftBottom = pools.getOrThrow(poolKey(mil, "shaft_bottom"));
        pool(context, shaftBottom, mil, "start", Map.of("guard_house", 1), bunkerDecay);
        pool(context, shaftBottom, mil, "shaft", Map.of("shaft_segment", 1), bunkerDecay);
        // Equal weights, so a lower shaft connection goes on with another segment or closes with
        // the bottom piece half the time each.
        pool(context, shaftBottom, mil, "shaft_lower",
                Map.of("shaft_segment", 1, "shaft_bottom", 1), bunkerDecay);
        // Total weight 12: straight corridors 5/12 ≈ 42%, crossings 1/12 ≈ 8%, each other kind
        // 2/12.
        pool(context, collapsed, mil, "corridors",
                Map.of("corridor_straight", 5, "corridor_cross", 1, "corridor_tee", 2,
                        "corridor_corner", 2, "corridor_blast_door", 2),
                bunkerDecay);
        // Total weight 13: dormitories 3/13 ≈ 23%, each other room 2/13 ≈ 15%.
        pool(context, collapsed, mil, "rooms",
                Map.of("command", 2, "dormitory", 3, "armory", 2,
                        "filtration", 2, "waste_store", 2, "lab", 2),
                bunkerDecay);
    }

    /** Registers {@code ruins/<structure>/<pool>} with its weighted pieces,
     *  falling back to {@code fallback}. */
    private static void pool(BootstrapContext<StructureTemplatePool> context,
                             Holder<StructureTemplatePool> fallback, String structureDir,
                             String pool, Map<String, Integer> pieces,
                             Holder<StructureProcessorList> processors) {
        // Each element pairs a single-template factory, carrying the location RuinsLoot.template
        // gives for structureDir/piece and the pool's processor list, with its weight from the
        // map.
        List<Pair<Function<StructureTemplatePool.Projection, ? extends StructurePoolElement>, Integer>> elements
                = new ArrayList<>();
        // Sorted so the element order doesn't depend on the map's iteration order.
        pieces.keySet().stream().sorted().forEach(piece -> elements.add(Pair.of(
                StructurePoolElement.single(
                        RuinsLoot.template(structureDir + "/" + piece).toString(), processors),
                pieces.get(piece))));
        // RIGID projection keeps each piece in its template shape instead of bending it to the
        // terrain.
        context.register(poolKey(structureDir, pool), new StructureTemplatePool(
                fallback, elements, StructureTemplatePool.Projection.RIGID));
    }

    /** The pool key {@code ruins/<structureDir>/<pool>}. */
    public static ResourceKey<StructureTemplatePool> poolKey(String structureDir, String pool) {
        // For example, poolKey("civil_shelter", "rooms") gives
        // create_nuclearindustry:ruins/civil_shelter/rooms, the key pool() registers under.
        return key(Registries.TEMPLATE_POOL, "ruins/" + structureDir + "/" + pool);
    }

    // --- The three structures --------------------------------------------

    /**
     * Power plants and shelters generate in the surface step, bunkers in the
     * underground step; all three place their start relative to the
     * world-surface heightmap.
     */
    static void structures(BootstrapContext<Structure> context) {
        HolderGetter<Biome> biomes = context.lookup(Registries.BIOME);
        HolderGetter<StructureTemplatePool> pools = context.lookup(Registries.TEMPLATE_POOL);

        // The biome tag decides where a plant may generate, and the empty map leaves spawn
        // overrides out. The remaining arguments go unchanged to NuclearRuinStructure, and the
        // three structures differ in them as 4, 80, 4 for the plant, 3, 40, -1 for the shelter and
        // 9, 96, -1 for the bunker.
        context.register(ABANDONED_POWER_PLANT, new NuclearRuinStructure(
                new Structure.StructureSettings(
                        biomes.getOrThrow(RuinsTags.HAS_ABANDONED_POWER_PLANT),
                        Map.of(),
                        GenerationStep.Decoration.SURFACE_STRUCTURES,
                        TerrainAdjustment.BEARD_THIN),
                pools.getOrThrow(poolKey("abandoned_power_plant", "start")),
                4,
                ConstantHeight.of(VerticalAnchor.absolute(0)),
                Optional.of(Heightmap.Types.WORLD_SURFACE_WG),
                80,
                RuinKind.POWER_PLANT,
                4));

        context.register(CIVIL_SHELTER, new NuclearRuinStructure(
                new Structure.StructureSettings(
                        biomes.getOrThrow(RuinsTags.HAS_CIVIL_SHELTER),
                        Map.of(),
                        GenerationStep.Decoration.SURFACE_STRUCTURES,
                        TerrainAdjustment.BEARD_THIN),
                pools.getOrThrow(poolKey("civil_shelter", "start")),
                3,
                ConstantHeight.of(VerticalAnchor.absolute(0)),
                Optional.of(Heightmap.Types.WORLD_SURFACE_WG),
                40,
                RuinKind.CIVIL_SHELTER,
                -1));

        // Unlike the two surface ruins, the bunker runs in the underground step and uses BEARD_BOX
        // terrain adjustment instead of BEARD_THIN.
        context.register(MILITARY_BUNKER, new NuclearRuinStructure(
                new Structure.StructureSettings(
                        biomes.getOrThrow(RuinsTags.HAS_MILITARY_BUNKER),
                        Map.of(),
                        GenerationStep.Decoration.UNDERGROUND_STRUCTURES,
                        TerrainAdjustment.BEARD_BOX),
                pools.getOrThrow(poolKey("military_bunker", "start")),
                9,
                ConstantHeight.of(VerticalAnchor.absolute(0)),
                Optional.of(Heightmap.Types.WORLD_SURFACE_WG),
                96,
                RuinKind.MILITARY_BUNKER,
                -1));
    }

    // --- Structure sets ----------------------------------------------------

    static void structureSets(BootstrapContext<StructureSet> context) {
        HolderGetter<Structure> structures = context.lookup(Registries.STRUCTURE);
        HolderGetter<StructureSet> sets = context.lookup(Registries.STRUCTURE_SET);

        // Power plants keep at least 8 chunks away from villages.
        context.register(ABANDONED_POWER_PLANTS, new StructureSet(
                structures.getOrThrow(ABANDONED_POWER_PLANT),
                new RandomSpreadStructurePlacement(
                        Vec3i.ZERO,
                        StructurePlacement.FrequencyReductionMethod.DEFAULT,
                        1.0f,
                        1418367213,
                        Optional.of(new StructurePlacement.ExclusionZone(
                                sets.getOrThrow(BuiltinStructureSets.VILLAGES), 8)),
                        64,
                        28,
                        RandomSpreadType.LINEAR)));

        // Spacing 36 and separation 14 mean one shelter attempt per 36×36-chunk cell, placed at a
        // linear offset from 0 to 21 chunks within it, so two shelters are at least 14 chunks
        // apart. Each set has its own salt, so the three grids don't pick the same cells.
        context.register(CIVIL_SHELTERS, new StructureSet(
                structures.getOrThrow(CIVIL_SHELTER),
                new RandomSpreadStructurePlacement(
                        36,
                        14,
                        RandomSpreadType.LINEAR,
                        77109313)));

        // Spacing 56 and separation 22 give one bunker attempt per 56×56-chunk cell, at an offset
        // from 0 to 33 chunks.
        context.register(MILITARY_BUNKERS, new StructureSet(
                structures.getOrThrow(MILITARY_BUNKER),
                new RandomSpreadStructurePlacement(
                        56,
                        22,
                        RandomSpreadType.LINEAR,
                        552013901)));
    }

    /**
     * Every key in this class is built here, so all of them share the create_nuclearindustry
     * namespace.
     */
    private static <T> ResourceKey<T> key(ResourceKey<? extends Registry<T>> registry, String path) {
        return ResourceKey.create(registry, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path));
    }
}
