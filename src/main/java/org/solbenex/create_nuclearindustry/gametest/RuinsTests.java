/*
 * Game tests that check the ruins against the running server: template files loaded by the
 * structure manager and also read raw from resources, the ruins template pools walked jigsaw by
 * jigsaw, layout run through NuclearRuinStructure, loot tables rolled in the chest context, and
 * one template placed into the level with its processors. The only shared mutable state the tests
 * touch is the static RuinsConfig fields, which disabledRuinNeverGenerates changes and restores in
 * a finally block. Private helpers at the end build generation contexts, read template NBT, decode
 * palettes and decide whether a block's entity is a multiblock controller. Each test calls
 * helper.succeed once its assertions pass; the placement test does so inside a delayed callback.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.Pools;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.JigsawReplacementProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.data.RuinsWorldgen;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.ruins.NuclearRuinStructure;
import org.solbenex.create_nuclearindustry.ruins.RuinKind;
import org.solbenex.create_nuclearindustry.ruins.RuinsConfig;
import org.solbenex.create_nuclearindustry.ruins.RuinsLoot;
import org.solbenex.create_nuclearindustry.ruins.RuinsTags;

/**
 * Everything the ruins promise, checked where it can actually break: the real
 * jigsaw engine placing the templates, the real structure classes looked up in
 * the registry, the loot tables through the vanilla generation path.
 */
@GameTestHolder(RuinsTests.MODID)
@PrefixGameTestTemplate(false)
public class RuinsTests {

    /**
     * A jigsaw whose pool field holds this id grows nothing, so jigsawsPointAtPoolsThatAnswer
     * skips it instead of looking it up as a pool.
     */
    private static final String EMPTY = "minecraft:empty";

    // ---- templates, pools and the structures around them ----

    @GameTest(template = "gametest/empty_13x16x13")
    public static void everyTemplateLoads(GameTestHelper helper) {
        // Templates come through the level's structure manager, so a file that is missing or fails
        // to load shows up as an empty Optional rather than an exception.
        StructureTemplateManager manager = helper.getLevel().getStructureManager();
        for (String piece : RuinsLoot.PIECES) {
            Optional<StructureTemplate> template = manager.get(RuinsLoot.template(piece));
            helper.assertTrue(template.isPresent(), "template " + piece + " is missing");
            Vec3i size = template.get().getSize();
            // A template with any dimension of zero counts as empty, even if the other two are
            // positive.
            helper.assertTrue(size.getX() > 0 && size.getY() > 0 && size.getZ() > 0,
                    "template " + piece + " is empty");
        }
        // Read the folder itself and hold the other side: the files are exactly the list.
        String folder = "structure/ruins/";
        // Resource ids look like
        // create_nuclearindustry:structure/ruins/abandoned_power_plant/reactor_hall.nbt. Dropping
        // the folder prefix and the .nbt suffix leaves abandoned_power_plant/reactor_hall, the
        // same form as the entries of RuinsLoot.PIECES. Other namespaces are filtered out because
        // any pack may use the same folder.
        Set<String> files = helper.getLevel().getServer().getResourceManager()
                .listResources("structure/ruins", id -> id.getPath().endsWith(".nbt")).keySet().stream()
                .filter(id -> id.getNamespace().equals(MODID))
                .map(id -> id.getPath().substring(folder.length(), id.getPath().length() - ".nbt".length()))
                .collect(Collectors.toSet());
        // Set equality fails in both directions: on a file missing from the list and on a listed
        // name with no file. Duplicate entries in PIECES collapse here and go unnoticed.
        helper.assertTrue(files.equals(new HashSet<>(RuinsLoot.PIECES)),
                "RuinsLoot.PIECES must list exactly the templates under structure/ruins"
                        + ", files are " + files);
        helper.succeed();
    }

    /**
     * No template's palette may hold a block in {@code ruin_forbidden} or a block
     * whose entity is a {@code MultiblockController}, and no template may hold
     * more than six waste barrels.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void noTemplateHoldsAMachine(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        Block barrel = AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get();
        for (String piece : RuinsLoot.PIECES) {
            // The raw NBT is read because the test needs the palette and the per-block state
            // indices directly. A null result means the resource could not be opened or parsed.
            CompoundTag nbt = read(server, piece);
            helper.assertTrue(nbt != null, "cannot read template " + piece);
            // Palette order matters: each entry of the blocks list refers to its block by its
            // index in this list.
            List<Block> palette = palette(nbt);
            for (Block block : palette) {
                // Tag membership is checked on the default state, so the test treats the forbidden
                // tag as a property of the block, whatever its state.
                helper.assertFalse(block.defaultBlockState().is(RuinsTags.RUIN_FORBIDDEN),
                        piece + " holds " + BuiltInRegistries.BLOCK.getKey(block)
                                + ", which no ruin may hold");
                // ownsMultiblock builds a throwaway block entity to decide this, so blocks that
                // are not tagged but still carry a controller are caught too.
                helper.assertFalse(ownsMultiblock(block),
                        piece + " holds a multiblock controller, "
                                + BuiltInRegistries.BLOCK.getKey(block));
            }
            // At most six waste barrels per template.
            long barrels = nbt.getList("blocks", Tag.TAG_COMPOUND).stream()
                    .filter(entry -> palette.get(((CompoundTag) entry).getInt("state")) == barrel)
                    .count();
            // The count above maps each block entry's state index through the palette. With the
            // palette [air, barrel], every entry with state 1 counts as a barrel.
            helper.assertTrue(barrels <= 6,
                    piece + " has " + barrels + " leaking barrels, at most 6");
        }
        helper.succeed();
    }

    /**
     * The other side of {@link #noTemplateHoldsAMachine}: every block of the mod
     * that owns a multiblock belongs in the tag.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void forbiddenTagCoversEveryController(GameTestHelper helper) {
        // The whole block registry is walked and filtered to this mod's namespace, so a newly
        // added controller block is checked without being listed anywhere.
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (!id.getNamespace().equals(MODID)) continue;
            if (ownsMultiblock(block)) {
                helper.assertTrue(block.defaultBlockState().is(RuinsTags.RUIN_FORBIDDEN),
                        id + " owns a multiblock: it belongs in the ruin_forbidden tag");
            }
        }
        helper.succeed();
    }

    /**
     * Every jigsaw in a ruins pool must name an existing pool with a piece that
     * answers to its target, and a pool falling back on the empty pool must be a
     * terminator itself.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void jigsawsPointAtPoolsThatAnswer(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        StructureTemplateManager manager = level.getStructureManager();
        // Only pools of this mod whose path starts with ruins/ are checked below; vanilla and
        // other pools in the same registry are skipped.
        Registry<StructureTemplatePool> pools = level.registryAccess().registryOrThrow(Registries.TEMPLATE_POOL);
        // The fixed seed makes every shuffle below repeatable. Shuffling only reorders, so every
        // element and every jigsaw is still visited.
        RandomSource random = RandomSource.create(42L);
        int checked = 0;
        for (Map.Entry<ResourceKey<StructureTemplatePool>, StructureTemplatePool> entry : pools.entrySet()) {
            ResourceLocation poolId = entry.getKey().location();
            if (!poolId.getNamespace().equals(MODID)
                    || !poolId.getPath().startsWith("ruins/")) continue;

            // The assertion passes when the fallback is not the empty pool, or when this pool is
            // itself a terminator. A pool that falls back on nothing must therefore be unable to
            // grow any further.
            helper.assertTrue(!entry.getValue().getFallback().is(Pools.EMPTY)
                            || isTerminator(entry.getValue(), manager, random),
                    poolId + " needs a terminator to fall back on");

            // In vanilla pools an element appears once per unit of weight, so a heavily weighted
            // element is visited several times and its jigsaws add to the count each time.
            for (StructurePoolElement element : entry.getValue().getShuffledTemplates(random)) {
                // Any element whose size is zero along an axis fails, which catches an element
                // pointing at a template that is missing or empty.
                Vec3i size = element.getSize(manager, Rotation.NONE);
                helper.assertTrue(size.getX() > 0 && size.getY() > 0 && size.getZ() > 0,
                        poolId + " has an empty element " + element);

                for (StructureTemplate.StructureBlockInfo jigsaw :
                        element.getShuffledJigsawBlocks(manager, BlockPos.ZERO, Rotation.NONE, random)) {
                    // A jigsaw's data carries the pool, target and name strings that the check
                    // below compares.
                    CompoundTag nbt = jigsaw.nbt();
                    helper.assertTrue(nbt != null, poolId + ": a jigsaw without data in " + element);
                    String pool = nbt.getString("pool");
                    String target = nbt.getString("target");
                    if (pool.equals(EMPTY)) continue;
                    // parse throws on a malformed id, which ends the test with that exception
                    // instead of an assertion message.
                    ResourceLocation targetPool = ResourceLocation.parse(pool);
                    helper.assertTrue(pools.containsKey(targetPool),
                            element + " grows from missing pool " + pool);
                    // The target must appear among the names of the target pool or its fallback.
                    // names() gathers both, because the engine can draw pieces from either one.
                    helper.assertTrue(names(pools.get(targetPool), manager, random).contains(target),
                            element + " targets " + target + ", which no piece of " + pool + " answers to");
                    // Only connections that name a real pool are counted; jigsaws pointing at the
                    // empty pool add nothing.
                    checked++;
                }
            }
        }
        // The floor of 20 keeps the test from passing without checking anything, for example if no
        // ruins pool was found at all.
        helper.assertTrue(checked > 20, "only " + checked + " jigsaws checked");
        helper.succeed();
    }

    // ---- the three ruins ----

    @GameTest(template = "gametest/empty_13x16x13")
    public static void structuresAndSetsAreRegistered(GameTestHelper helper) {
        RegistryAccess access = helper.getLevel().registryAccess();
        Registry<Structure> structures = access.registryOrThrow(Registries.STRUCTURE);
        Registry<StructureSet> sets = access.registryOrThrow(Registries.STRUCTURE_SET);
        // The registry entry must be an instance of NuclearRuinStructure, not just present, so a
        // structure registered under another type fails here.
        for (ResourceKey<Structure> key : RuinsWorldgen.STRUCTURES) {
            helper.assertTrue(structures.get(key) instanceof NuclearRuinStructure,
                    key.location() + " is not registered as a nuclear ruin");
        }
        for (ResourceKey<StructureSet> key : RuinsWorldgen.SETS) {
            helper.assertTrue(sets.containsKey(key), "structure set " + key.location() + " is missing");
        }
        helper.succeed();
    }

    /**
     * Each ruin lays out at least its expected number of pieces, tried in four
     * chunks spread far apart.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void ruinsLayOutTheirPieces(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The minimum number of pieces each ruin must lay out. Any count at or above it passes.
        Map<ResourceKey<Structure>, Integer> least = Map.of(
                RuinsWorldgen.ABANDONED_POWER_PLANT, 5,
                RuinsWorldgen.CIVIL_SHELTER, 3,
                RuinsWorldgen.MILITARY_BUNKER, 5);
        for (Map.Entry<ResourceKey<Structure>, Integer> entry : least.entrySet()) {
            Structure structure = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(entry.getKey());
            helper.assertTrue(structure instanceof NuclearRuinStructure, entry.getKey().location() + " is missing");
            NuclearRuinStructure ruin = (NuclearRuinStructure) structure;

            for (int i = 0; i < 4; i++) {
                // Four chunks spaced far apart, with a different seed for each (1000 + i). For
                // example, i = 0 gives chunk (1000, -800) and i = 3 gives chunk (1111, -641).
                ChunkPos chunk = new ChunkPos(1000 + 37 * i, -800 + 53 * i);
                // layout is called directly with a start at the chunk's minimum corner and block
                // height 200, so the check covers the jigsaw assembly of the ruin.
                Optional<Structure.GenerationStub> stub = ruin.layout(
                        context(level, chunk, 1000 + i), new BlockPos(chunk.getMinBlockX(), 200, chunk.getMinBlockZ()),
                        Optional.empty());
                helper.assertTrue(stub.isPresent(), entry.getKey().location() + " laid nothing out");
                // The pieces builder is built here only to count what the stub assembled.
                int pieces = stub.get().getPiecesBuilder().build().pieces().size();
                helper.assertTrue(pieces >= entry.getValue(), entry.getKey().location()
                        + " laid out " + pieces + " pieces, expected at least " + entry.getValue());
            }
        }
        helper.succeed();
    }

    // ---- loot ----

    /**
     * Every ruin loot table is rolled 100 times: it must never give nothing, nor
     * an enriched item or one of the weapons line.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void chestLootIsNeverEmptyNorDangerous(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // absoluteVec turns the test-relative point, near the middle of the 13-by-13 floor, into
        // world coordinates, which the chest loot context expects as its origin.
        Vec3 origin = helper.absoluteVec(new Vec3(6.5, 2.0, 6.5));
        for (ResourceKey<LootTable> key : RuinsLoot.TABLES) {
            // A table that does not resolve comes back as LootTable.EMPTY, which is why identity
            // with EMPTY is the missing-table test.
            LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
            helper.assertTrue(table != LootTable.EMPTY, "loot table " + key.location() + " is missing");
            for (int roll = 0; roll < 100; roll++) {
                // Fresh parameters on each of the 100 rolls. No random seed is set, so the rolls
                // vary from one to the next.
                LootParams params = new LootParams.Builder(level)
                        .withParameter(LootContextParams.ORIGIN, origin)
                        .create(LootContextParamSets.CHEST);
                List<ItemStack> items = table.getRandomItems(params);
                helper.assertTrue(!items.isEmpty(), key.location() + " gave nothing");
                for (ItemStack stack : items) {
                    ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                    helper.assertFalse(stack.has(AllNuclearDataComponents.ENRICHMENT.get()),
                            key.location() + " gave enriched " + id);
                    // The weapons line by name fragment, not item by item.
                    boolean forbidden = id.getNamespace().equals(MODID)
                            && FORBIDDEN_LOOT.stream().anyMatch(id.getPath()::contains);
                    helper.assertFalse(forbidden, key.location() + " gave " + id + ", which no ruin may hold");
                }
            }
        }
        helper.succeed();
    }

    // ---- the templates under the placement engine ----

    /**
     * The reactor hall placed with the jigsaw replacement and {@code ruin_decay}
     * processors: once it has settled, no forbidden block, jigsaw or multiblock
     * controller remains, and it holds 1 to 6 waste barrels.
     */
    @GameTest(template = "gametest/empty_25x18x25", timeoutTicks = 120)
    public static void reactorHallPlacesWithoutFormingMachines(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Optional<StructureTemplate> template = level.getStructureManager()
                .get(RuinsLoot.template("abandoned_power_plant/reactor_hall"));
        helper.assertTrue(template.isPresent(), "the reactor hall template is missing");

        Holder<StructureProcessorList> decay = level.registryAccess()
                .registryOrThrow(Registries.PROCESSOR_LIST)
                .getHolderOrThrow(RuinsWorldgen.RUIN_DECAY);
        // The jigsaw replacement processor is added first and the ruin_decay processors are
        // appended after it. Processors run in the order they were added, so decay sees the blocks
        // that replaced the jigsaws.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setKnownShape(true)
                .addProcessor(JigsawReplacementProcessor.INSTANCE);
        decay.value().list().forEach(settings::addProcessor);

        // One block in from each wall.
        BlockPos origin = helper.absolutePos(new BlockPos(1, 1, 1));
        // The fixed random seed 7 makes the decay pattern, and so the barrel count, repeatable
        // from run to run.
        template.get().placeInWorld(level, origin, origin, settings, RandomSource.create(7L), Block.UPDATE_CLIENTS);

        Vec3i size = template.get().getSize();
        // The corners are inclusive, so the size is reduced by one on each axis. A size of 23
        // along x, starting at origin x, covers x through x + 22.
        BoundingBox box = BoundingBox.fromCorners(origin, origin.offset(size).offset(-1, -1, -1));
        // The 60-tick wait lets placed blocks and block entities tick, so any machine that forms
        // by itself has had time to do so before the checks. The test timeout of 120 ticks leaves
        // room for the callback.
        helper.runAfterDelay(60L, () -> {
            int barrels = 0;
            // The loop walks exactly the box above, checking block state, block entity and barrel
            // count at each position.
            for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(size).offset(-1, -1, -1))) {
                BlockState state = level.getBlockState(pos);
                helper.assertFalse(state.is(RuinsTags.RUIN_FORBIDDEN), "a forbidden block at " + pos);
                helper.assertFalse(state.is(Blocks.JIGSAW), "a jigsaw block left at " + pos);
                // The block entity itself must not be a controller either.
                BlockEntity entity = level.getBlockEntity(pos);
                helper.assertFalse(entity instanceof MultiblockController,
                        "a multiblock controller at " + pos);
                if (state.is(AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get())) barrels++;
            }
            // No multiblock may be registered inside the hall.
            List<MultiblockController> controllers = new ArrayList<>(
                    MultiblockRegistry.all(level, MultiblockController.class));
            // Controllers anywhere in the level are gathered first; only those whose position lies
            // inside the hall's box are kept, so machines from other tests do not count.
            controllers.removeIf(c -> !box.isInside(c.getBlockPos()));
            helper.assertTrue(controllers.isEmpty(), "multiblocks registered in the ruin: " + controllers);
            // At least one barrel must survive decay, and no more than the six the templates may
            // hold.
            helper.assertTrue(barrels >= 1 && barrels <= 6,
                    "the hall holds 1 to 6 leaking barrels, found " + barrels);
            helper.succeed();
        });
    }

    // ---- the switches ----

    /**
     * With the power plant toggle off, or its chance at 0, no position tried
     * generates one; with its chance at 1 at least one does. The config fields
     * are restored afterwards.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void disabledRuinNeverGenerates(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        NuclearRuinStructure plant = (NuclearRuinStructure) level.registryAccess()
                .registryOrThrow(Registries.STRUCTURE).get(RuinsWorldgen.ABANDONED_POWER_PLANT);
        // The null check comes first in the condition, so a missing registry entry fails the
        // assertion instead of throwing on kind().
        helper.assertTrue(plant != null && plant.kind() == RuinKind.POWER_PLANT, "the abandoned power plant is missing");

        // The slope limit is opened up so only the toggle and the chance decide.
        boolean enabled = RuinsConfig.powerPlants;
        double chance = RuinsConfig.powerPlantChance;
        int slope = RuinsConfig.powerPlantMaxSlope;
        try {
            // A slope limit of 256 takes terrain out of the decision, leaving only the toggle and
            // the chance.
            RuinsConfig.powerPlantMaxSlope = 256;
            RuinsConfig.powerPlants = false;
            // Each phase tries the same twelve chunks with seeds 0 to 11, so the three phases
            // differ only in the config values.
            for (int i = 0; i < 12; i++) {
                ChunkPos chunk = new ChunkPos(2000 + 17 * i, 3000 - 23 * i);
                helper.assertTrue(plant.findValidGenerationPoint(context(level, chunk, i)).isEmpty(),
                        "a disabled plant generated in " + chunk);
            }

            RuinsConfig.powerPlants = true;
            RuinsConfig.powerPlantChance = 0.0;
            for (int i = 0; i < 12; i++) {
                ChunkPos chunk = new ChunkPos(2000 + 17 * i, 3000 - 23 * i);
                helper.assertTrue(plant.findValidGenerationPoint(context(level, chunk, i)).isEmpty(),
                        "a plant with no chance generated in " + chunk);
            }

            RuinsConfig.powerPlantChance = 1.0;
            boolean any = false;
            // The loop stops at the first chunk that generates; a single success out of the twelve
            // is enough.
            for (int i = 0; i < 12 && !any; i++) {
                ChunkPos chunk = new ChunkPos(2000 + 17 * i, 3000 - 23 * i);
                any = plant.findValidGenerationPoint(context(level, chunk, i)).isPresent();
            }
            helper.assertTrue(any, "an enabled plant on flat ground never generated");
        } finally {
            RuinsConfig.powerPlants = enabled;
            RuinsConfig.powerPlantChance = chance;
            RuinsConfig.powerPlantMaxSlope = slope;
        }
        helper.succeed();
    }

    // ---- helpers ----

    private static Structure.GenerationContext context(ServerLevel level, ChunkPos chunk, long seed) {
        // The context takes the seed given by the caller, and its biome predicate accepts every
        // biome, so the biome never decides whether a ruin may start.
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        return new Structure.GenerationContext(level.registryAccess(), generator,
                generator.getBiomeSource(), level.getChunkSource().randomState(),
                level.getStructureManager(), seed, chunk, level, biome -> true);
    }

    /**
     * Whether the block's entity is a {@code MultiblockController}. A block whose
     * entity cannot be built here counts as owning none.
     */
    private static boolean ownsMultiblock(Block block) {
        // Blocks without an entity cannot hold a controller, so they return early.
        if (!(block instanceof EntityBlock entityBlock)) return false;
        try {
            // The entity is built at the origin from the default state only to test its type; it
            // is never added to a level.
            BlockEntity entity = entityBlock.newBlockEntity(BlockPos.ZERO, block.defaultBlockState());
            return entity instanceof MultiblockController;
        } catch (RuntimeException e) {
            // A constructor that throws a RuntimeException without a real level counts as no
            // controller, which keeps one bad block from failing the whole scan.
            return false;
        }
    }

    /** Every name a pool answers to, its own jigsaws and its fallback's. */
    private static Set<String> names(StructureTemplatePool pool, StructureTemplateManager manager, RandomSource random) {
        Set<String> names = new HashSet<>();
        // The fallback pool is searched too, because the engine can take pieces from it when the
        // main pool cannot fit.
        for (StructureTemplatePool p : List.of(pool, pool.getFallback().value())) {
            for (StructurePoolElement element : p.getShuffledTemplates(random)) {
                for (StructureTemplate.StructureBlockInfo jigsaw :
                        element.getShuffledJigsawBlocks(manager, BlockPos.ZERO, Rotation.NONE, random)) {
                    // Jigsaw infos without data are skipped instead of adding an empty name.
                    if (jigsaw.nbt() != null) names.add(jigsaw.nbt().getString("name"));
                }
            }
        }
        return names;
    }

    /**
     * A terminator pool is one where every element has exactly one jigsaw, the one it attaches by,
     * so nothing grows from it. An empty pool also passes, since allMatch is true on no elements.
     */
    private static boolean isTerminator(StructureTemplatePool pool, StructureTemplateManager manager, RandomSource random) {
        return pool.getShuffledTemplates(random).stream()
                .allMatch(element -> element.getShuffledJigsawBlocks(manager, BlockPos.ZERO, Rotation.NONE, random).size() == 1);
    }

    /**
     * Package-private because the GameTestHolder annotation on the class reads it as its
     * namespace.
     */
    static final String MODID = "create_nuclearindustry";

    /**
     * Fragments of item paths; any item of this mod whose path contains one of them fails the loot
     * test.
     */
    private static final List<String> FORBIDDEN_LOOT = List.of("plutonium", "weapons_grade", "enriched",
            "lens", "firing_set", "implosion", "initiator", "bomb", "thermonuclear", "deuteride", "antimatter",
            "missile", "cannon_shell", "tritium", "uranium_233", "mox");

    private static CompoundTag read(MinecraftServer server, String piece) {
        // The path mirrors the folder scanned in everyTemplateLoads, so a piece name like
        // abandoned_power_plant/reactor_hall maps to its .nbt file.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MODID, "structure/ruins/" + piece + ".nbt");
        try (InputStream in = server.getResourceManager().open(id)) {
            // Structure files are gzip-compressed NBT. The unlimited heap accounter puts no size
            // limit on reading large templates.
            return NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
        } catch (Exception e) {
            // Any failure, whether opening or parsing, becomes null, and the caller reports it as
            // a template it cannot read.
            return null;
        }
    }

    /** The blocks of a template's palette, in palette order. */
    private static List<Block> palette(CompoundTag nbt) {
        List<Block> blocks = new ArrayList<>();
        ListTag palette = nbt.getList("palette", Tag.TAG_COMPOUND);
        for (int i = 0; i < palette.size(); i++) {
            // Entries are added in palette order, so index i here is the same index the block
            // entries' state field refers to.
            blocks.add(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(palette.getCompound(i).getString("Name"))));
        }
        return blocks;
    }
}
