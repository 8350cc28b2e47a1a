/*
 * Counts waste packages in the cube around the block on a server-side lazy tick, tallies how many
 * pass the geological storage check, and keeps the lowest-scoring package's breakdown, position
 * and block. scan drives the work: for each position it first asks mayHoldPackages, which caches a
 * per-section verdict from sectionMayHoldPackages, then reads the block and passes any package to
 * RepositoryProbe for a score. The results live in fields that write and read serialise, so the
 * goggle tooltip, the Display Link summary and the analog signal all reflect the last scan. A scan
 * that changes anything pushes an update, plus a neighbour update when the signal level moves.
 */
package org.solbenex.create_nuclearindustry.waste.repository;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.radiation.contamination.GeologicalStorage;
import org.solbenex.create_nuclearindustry.waste.WasteConfig;
import org.solbenex.create_nuclearindustry.waste.WastePackage;

/**
 * The repository inspector: scans the surrounding volume for waste
 * packages and reports on them — the weakest package's breakdown under the
 * Create goggles, a stored/total summary through a Display Link, and an
 * analog signal proportional to how much of the stock counts as stored.
 *
 * <h2>Sweep cost bound</h2>
 * The scan walks the (2·RANGE+1)³ cube on the {@link #SCAN_INTERVAL}-tick
 * cadence and reads a block only after the section-level {@code maybeHas}
 * prefilter classifies its section as able to hold a package; sections that
 * cannot are skipped whole. Within a positive section the exact per-block
 * test decides.
 * @see #mayHoldPackages
 */
public class RepositoryInspectorBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    /** Cube radius the sweep samples around the block. */
    public static final int RANGE = 8;

    /** Ticks between re-scans (10 s). */
    public static final int SCAN_INTERVAL = 200;

    /** Sections per axis inside the scan cube: a 17-block cube straddles 2. */
    private static final int SECTIONS_PER_AXIS = 2;

    /**
     * Verdict codes for the per-scan section cache; UNKNOWN is 0 so a freshly allocated array
     * starts with every section unevaluated.
     */
    private static final byte UNKNOWN = 0;
    private static final byte MAY_HOLD = 1;
    private static final byte EMPTY = 2;

    /**
     * Results of the last scan, replaced together at its end and serialised by write so client
     * copies can show them.
     */
    private int packages;
    private int stored;
    private BlockPos weakestPos = BlockPos.ZERO;
    private Block weakestBlock = Blocks.AIR;
    private RepositoryQuality.Breakdown weakest = RepositoryQuality.Breakdown.NONE;

    /**
     * False until the first scan, which forces that scan to count as a change; it is not saved, so
     * the first scan after loading always notifies and may award the advancement again.
     */
    private boolean scanned;
    /** Scans performed over this block entity's lifetime. */
    private int scans;
    /** Blocks actually read during the most recent scan; 0 while section-level culling held. */
    private int blocksRead;

    public RepositoryInspectorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // Makes lazyTick, and so scan, fire every SCAN_INTERVAL ticks.
        setLazyTickRate(SCAN_INTERVAL);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // No behaviours needed.
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        // Scanning runs only on the server; clients receive the results through the update that
        // notifyUpdate sends.
        if (level == null || level.isClientSide) return;
        scan();
    }

    /**
     * Whether packages can possibly live in the section covering
     * {@code (x, y, z)}. Each section's verdict is computed once per scan
     * and cached in {@code verdicts}. Coordinates outside the build height
     * can never hold one.
     */
    private boolean mayHoldPackages(int x, int y, int z, byte[] verdicts) {
        // Section offsets are taken relative to the section holding the cube's minimum corner, so
        // each is 0 or 1. Example: with the inspector at x = 20 the cube starts at x = 12 (section
        // 0), and x = 16..28 gives sx = 1.
        int sx = SectionPos.blockToSectionCoord(x) - SectionPos.blockToSectionCoord(worldPosition.getX() - RANGE);
        int sy = SectionPos.blockToSectionCoord(y) - SectionPos.blockToSectionCoord(worldPosition.getY() - RANGE);
        int sz = SectionPos.blockToSectionCoord(z) - SectionPos.blockToSectionCoord(worldPosition.getZ() - RANGE);
        int index = (sx * SECTIONS_PER_AXIS + sy) * SECTIONS_PER_AXIS + sz;
        // The verdict is computed at most once per section per scan; scan allocates a new array
        // each time, so edits between scans are picked up.
        if (verdicts[index] == UNKNOWN) {
            verdicts[index] = sectionMayHoldPackages(x, y, z) ? MAY_HOLD : EMPTY;
        }
        return verdicts[index] == MAY_HOLD;
    }

    private boolean sectionMayHoldPackages(int x, int y, int z) {
        // Positions outside the build height are reported empty, so they are skipped without being
        // read.
        if (level.isOutsideBuildHeight(y)) return false;
        // getChunkNow never loads; a chunk not at hand is read block by block.
        LevelChunk chunk = level.getChunkSource()
                .getChunkNow(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
        // With no loaded chunk the section cannot be examined, so it is treated as possibly
        // holding packages and no culling happens.
        if (chunk == null) return true;
        LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
        // maybeHas asks the section's palette whether any state matches; a false answer rules out
        // packages for the whole section, while a true one still leaves the exact per-block test
        // to scan.
        return !section.hasOnlyAir()
                && section.maybeHas(state -> WastePackage.of(state) != null);
    }

    /** Scans performed over this block entity's lifetime. */
    public int getScans() {
        return scans;
    }

    /** Blocks read during the most recent scan; 0 means section culling held. */
    public int getBlocksRead() {
        return blocksRead;
    }

    public void scan() {
        if (level == null) return;
        int count = 0;
        int safe = 0;
        // Scores from RepositoryQuality.assess are clamped to 0..1, so the first package found
        // always becomes the weakest; with no packages the defaults below remain.
        double worst = Double.MAX_VALUE;
        BlockPos worstPos = BlockPos.ZERO;
        Block worstBlock = Blocks.AIR;
        RepositoryQuality.Breakdown worstBreakdown = RepositoryQuality.Breakdown.NONE;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        int read = 0;
        byte[] verdicts = new byte[SECTIONS_PER_AXIS * SECTIONS_PER_AXIS * SECTIONS_PER_AXIS];
        int minZ = worldPosition.getZ() - RANGE;
        int maxZ = worldPosition.getZ() + RANGE;
        for (int dx = -RANGE; dx <= RANGE; dx++) {
            for (int dy = -RANGE; dy <= RANGE; dy++) {
                for (int z = minZ; z <= maxZ; z++) {
                    int x = worldPosition.getX() + dx;
                    int y = worldPosition.getY() + dy;
                    if (!mayHoldPackages(x, y, z, verdicts)) {
                        // Skip the rest of this section along z.
                        z = Math.min(maxZ, SectionPos.sectionToBlockCoord(SectionPos.blockToSectionCoord(z)) + 15);
                        continue;
                    }
                    at.set(x, y, z);
                    read++;
                    BlockState state = level.getBlockState(at);
                    WastePackage pack = WastePackage.of(state);
                    if (pack == null) continue;
                    BlockPos pos = at.immutable();
                    count++;
                    // The stored count comes from GeologicalStorage, independently of the
                    // breakdown score used to pick the weakest package.
                    if (GeologicalStorage.isStored(level, state, pos)) {
                        safe++;
                    }
                    RepositoryQuality.Breakdown breakdown = RepositoryProbe.assess(level, pos, pack);
                    // The strict comparison keeps the first package in scan order (x, then y, then
                    // z ascending) when scores tie.
                    if (breakdown.score() < worst) {
                        worst = breakdown.score();
                        worstPos = pos;
                        worstBlock = state.getBlock();
                        worstBreakdown = breakdown;
                    }
                }
            }
        }
        scans++;
        blocksRead = read;
        // Taken before the fields change, so it is the previous scan's output level.
        int signalBefore = signal();
        // Breakdown is a record, so equals compares every term; blocks are compared by reference.
        boolean changed = !scanned || count != packages || safe != stored
                || !worstBreakdown.equals(weakest) || !worstPos.equals(weakestPos) || worstBlock != weakestBlock;
        packages = count;
        stored = safe;
        weakestPos = worstPos;
        weakestBlock = worstBlock;
        weakest = worstBreakdown;
        scanned = true;
        // The advancement fires only on a changed scan with at least eight packages all counted as
        // stored, for players within 24 blocks.
        if (changed && count >= 8 && safe == count) {
            NuclearAdvancements.awardNearby(level, worldPosition, 24.0,
                    NuclearEvent.REPOSITORY_SEALED);
        }
        if (changed) {
            notifyUpdate();
            // Neighbours are told only when the output level actually changes, not on every
            // changed scan.
            if (signal() != signalBefore) {
                level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            }
        }
    }

    public int packages() {
        return packages;
    }

    public int stored() {
        return stored;
    }

    public RepositoryQuality.Breakdown weakest() {
        return weakest;
    }

    public BlockPos weakestPos() {
        return weakestPos;
    }

    /** Proportional analog output: the share of packages counted as stored. */
    public int signal() {
        // The float product rounds to the nearest level. Example: 3 of 8 stored gives 15 × 3 / 8 =
        // 5.625, so 6; no packages gives 0.
        return packages == 0 ? 0 : Math.round(15.0f * stored / packages);
    }

    /** One-line status the Display Link shows; pure translated text. */
    public MutableComponent summary() {
        if (packages == 0) {
            return Component.translatable("create_nuclearindustry.repository_inspector.summary_none");
        }
        // The arguments are stored count, total packages and the weakest score as a whole
        // percentage.
        return Component.translatable("create_nuclearindustry.repository_inspector.summary",
                stored, packages, percent(weakest.score()));
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        String key = "create_nuclearindustry.repository_inspector.";
        tooltip.add(Component.literal("    ").append(getBlockState().getBlock().getName()).withStyle(ChatFormatting.GOLD));
        // With no packages the tooltip shows only the range line and skips the breakdown, whose
        // fields hold defaults.
        if (packages == 0) {
            tooltip.add(line(Component.translatable(key + "none", RANGE)).withStyle(ChatFormatting.GRAY));
            return true;
        }
        tooltip.add(line(Component.translatable(key + "stored", stored, packages))
                .withStyle(stored == packages ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        if (WasteConfig.legacyDepthRule) {
            tooltip.add(line(Component.translatable(key + "legacy")).withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(line(Component.translatable(key + "weakest", weakestBlock.getName(),
                        weakestPos.getX(), weakestPos.getY(), weakestPos.getZ()))
                .withStyle(ChatFormatting.GRAY));
        // Colours the score line by the same threshold test RepositoryQuality uses for leak and
        // emission.
        boolean safe = RepositoryQuality.isStored(weakest.score(),
                WasteConfig.minScore);
        tooltip.add(line(Component.translatable(key + "score", percent(weakest.score()),
                        percent(WasteConfig.minScore)))
                .withStyle(safe ? ChatFormatting.GREEN : ChatFormatting.RED));
        tooltip.add(term(key + "depth", weakest.depth(),
                WasteConfig.weights.depth()));
        tooltip.add(term(key + "host_rock", weakest.hostRock(),
                WasteConfig.weights.hostRock()));
        tooltip.add(term(key + "backfill", weakest.backfill(),
                WasteConfig.weights.backfill()));
        tooltip.add(term(key + "form", weakest.form(),
                WasteConfig.weights.form()));
        // The fluid line appears only when a penalty was applied.
        if (weakest.fluidPenalty() > 0.0) {
            tooltip.add(line(Component.translatable(key + "fluid", percent(weakest.fluidPenalty())))
                    .withStyle(ChatFormatting.RED));
        }
        return true;
    }

    private static Component term(String key, double value, double max) {
        // Green means the term reached its full weight, within a small tolerance for
        // floating-point error; yellow is partial and red is zero. Example: four backfilled faces
        // at weight 0.25 give about 0.167, shown yellow as 17 of 25.
        ChatFormatting colour = value >= max - 1e-6 ? ChatFormatting.GREEN
                : value > 0.0 ? ChatFormatting.YELLOW : ChatFormatting.RED;
        return line(Component.translatable(key, percent(value), percent(max))).withStyle(colour);
    }

    private static MutableComponent line(Component text) {
        return Component.literal("     ").append(text);
    }

    private static String percent(double fraction) {
        // Rounds to the nearest whole percent, so 0.347 becomes 35; Locale.ROOT keeps the digits
        // independent of the system locale.
        return String.format(Locale.ROOT, "%d", Math.round(fraction * 100.0));
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("Packages", packages);
        tag.putInt("Stored", stored);
        // The weakest block is saved by its registry id and the breakdown term by term, because
        // read rebuilds them from these keys.
        tag.putLong("WeakestPos", weakestPos.asLong());
        tag.putString("WeakestBlock", BuiltInRegistries.BLOCK.getKey(weakestBlock).toString());
        tag.putDouble("Depth", weakest.depth());
        tag.putDouble("HostRock", weakest.hostRock());
        tag.putDouble("Backfill", weakest.backfill());
        tag.putDouble("Form", weakest.form());
        tag.putDouble("Fluid", weakest.fluidPenalty());
        tag.putDouble("Score", weakest.score());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        packages = tag.getInt("Packages");
        stored = tag.getInt("Stored");
        weakestPos = BlockPos.of(tag.getLong("WeakestPos"));
        ResourceLocation block = ResourceLocation.tryParse(tag.getString("WeakestBlock"));
        // An id that fails to parse falls back to air.
        weakestBlock = block == null ? Blocks.AIR
                : BuiltInRegistries.BLOCK.get(block);
        weakest = new RepositoryQuality.Breakdown(tag.getDouble("Depth"), tag.getDouble("HostRock"),
                tag.getDouble("Backfill"), tag.getDouble("Form"), tag.getDouble("Fluid"), tag.getDouble("Score"));
    }
}
