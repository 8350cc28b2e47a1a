package org.solbenex.create_nuclearindustry.civildefense.shelter;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.multiblock.BlockChange;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.SealedVolume;
import org.solbenex.create_nuclearindustry.radiation.RadiationTransmission;

/**
 * The filtration unit: it certifies the space around it server-side, feeds the goggle
 * overlay, and registers a certified room in {@link ShelterRegistry} together with
 * whether it is currently filtering.
 *
 * <p>This block entity is its own {@link MultiblockController}: {@link #initialize()}
 * registers it with the {@link MultiblockRegistry} and {@link #invalidate()} revokes its
 * shelter and unregisters it. The status shown to clients is written into client
 * packets only.</p>
 *
 * <p>The survey is a bounded flood across the room. {@link #tick} advances it
 * incrementally: at most {@link CivilDefenseConfig#shelterCellsPerTick} cells per tick,
 * resuming the same {@link Survey} next tick until the room seals or leaks, then judges
 * it. Surveys are scheduled by a timer based on
 * {@link CivilDefenseConfig#shelterRescanTicks}: when no sealed room was found and nothing
 * changed, the interval doubles up to {@link #MAX_OPEN_BACKOFF} times the rescan. While a
 * sealed room is known and no block change was reported, timer expiries are skipped
 * until {@link #MAX_QUIET_RESCANS} is reached. A unit that is over-stressed or too slow
 * still certifies but does not filter.</p>
 */
public class ShelterFiltrationUnitBlockEntity extends KineticBlockEntity implements MultiblockController {
    /** Order in which the neighbours are tried as the flood's starting cell. */
    private static final Direction[] START_ORDER = {
            Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN
    };

    /** Interest radius around the unit while no sealed room is known. */
    private static final int OPEN_REACH = 16;

    /** Maximum open-survey backoff multiplier: open intervals top out at {@code MAX_OPEN_BACKOFF × rescan}. */
    public static final int MAX_OPEN_BACKOFF = 4;

    /** Quiet timer expiries after which a known sealed room is surveyed again anyway. */
    public static final int MAX_QUIET_RESCANS = 8;

    /** The in-progress scan, advanced a few cells per tick; {@code null} while idle. Server-only. */
    @Nullable
    private Survey survey;
    /** Ticks until the next survey starts. Normally {@code shelterRescanTicks}; after an
     * unchanged survey without a sealed room it backs off up to
     * {@code MAX_OPEN_BACKOFF × shelterRescanTicks}. Server-only. */
    private int surveyTimer;
    /** The certified room being protected. Server-only. */
    @Nullable
    private SealedVolume certifiedRoom;
    /** Last filtering state pushed to {@link ShelterRegistry} for {@link #certifiedRoom}. */
    private boolean registeredFiltering;

    /*
     * Display state synced to the client: written into client packets in write(),
     * read back in read().
     */
    private ShelterCertification.Status status = ShelterCertification.Status.SCANNING;
    /**
     * Flood cell count of the last verdict; zero for NO_ROOM.
     */
    private int volume;
    /** Worst-wall sample block for a {@code WEAK_WALL}/{@code LEAKY_WALL} diagnosis;
     * {@code null} otherwise. */
    @Nullable
    private BlockPos weakWall;
    /** Measured value behind that diagnosis (wall resistance or wall radiation
     * transmission); shown by the overlay. */
    private double weakValue;
    /** Threshold that diagnosis falls short of, paired with {@link #weakValue}. */
    private double needed;

    /** Inflated bounds of the last sealed room, used as this controller's interest
     * bounds; {@code null} when no sealed room is known. Server-only. */
    @Nullable
    private BoundingBox roomBounds;
    /** Server-only dirty flag maintained by {@link #shouldReactToBlockChange}. */
    private boolean changedSinceSurvey;
    /** Last scheduled survey delay. Used to back off open scans exponentially. */
    private int openInterval;
    /** Consecutive timer expiries skipped while a sealed room was known and unchanged. */
    private int quietRescans;

    /** Lifetime survey starts. Server-only. */
    private int surveysStarted;

    public ShelterFiltrationUnitBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // ── Tick / scanning ───────────────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return; // the structure half lives server-side only

        // The timer only counts down while idle, so a long survey never overlaps a new one.
        if (survey == null && --surveyTimer <= 0) {
            // With a known sealed room and no reported change, up to seven expiries in a row just
            // rearm the timer; the eighth falls through and surveys anyway, because quietRescans
            // is pre-incremented before the comparison.
            if (roomBounds != null && !changedSinceSurvey
                    && ++quietRescans < MAX_QUIET_RESCANS) {
                surveyTimer = CivilDefenseConfig.shelterRescanTicks;
            } else {
                startSurvey();
            }
        }

        // Advance the in-progress scan a fixed slice per tick; judge it on the tick it concludes.
        if (survey != null && survey.room.step(survey, CivilDefenseConfig.shelterCellsPerTick)
                != SealedVolume.State.FILLING) {
            // Called on the tick the flood stops being FILLING, so the verdict lands the same tick
            // the last cell is stepped.
            finishSurvey(survey);
        }

        // Filtering is re-evaluated every tick but pushed to the registry only on a change, so
        // spinning up or becoming over-stressed updates dose mitigation without a rescan.
        boolean filtering = certifiedRoom != null && isRunning();
        if (certifiedRoom != null && filtering != registeredFiltering) {
            registeredFiltering = filtering;
            ShelterRegistry.certify(level, worldPosition, certifiedRoom, filtering);
        }
    }

    /** Running means not over-stressed and spinning at least the configured minimum
     * speed; certification does not depend on it. */
    public boolean isRunning() {
        return !isOverStressed() && Math.abs(getSpeed()) >= CivilDefenseConfig.shelterMinSpeed;
    }

    /** Config-driven stress impact. */
    @Override
    public float calculateStressApplied() {
        // The config value is also stored as lastStressApplied so the kinetic network sees the
        // same impact it was told.
        float impact = (float) CivilDefenseConfig.shelterStress;
        this.lastStressApplied = impact;
        return impact;
    }

    private void startSurvey() {
        // Clamped to at least 1 so a zero or negative config cannot make the timer expire every
        // tick or make the backoff stay at zero.
        int rescan = Math.max(1, CivilDefenseConfig.shelterRescanTicks);
        // Backoff only grows after a previous survey found no sealed room and nothing changed
        // since. Example with rescan 20: 20, 40, 80, 80; any change or a sealed room resets it to
        // 20.
        openInterval = roomBounds == null && surveysStarted > 0 && !changedSinceSurvey
                ? Math.min(rescan * MAX_OPEN_BACKOFF, Math.max(rescan, openInterval) * 2)
                : rescan;
        surveyTimer = openInterval;
        // Cleared before the flood starts, so a block change reported while the survey is running
        // marks the next one as changed.
        changedSinceSurvey = false;
        quietRescans = 0;
        surveysStarted++;

        for (Direction direction : START_ORDER) {
            BlockPos start = worldPosition.relative(direction);
            // Unloaded neighbours are skipped rather than loaded; the first passable neighbour in
            // START_ORDER seeds the flood, so the ceiling side is tried first.
            if (level.isLoaded(start) && Survey.isAir(level, start)) {
                survey = new Survey(level, start, CivilDefenseConfig.shelterMaxVolume);
                return; // judged as its cells stream in over the following ticks
            }
        }

        // Buried unit, or no loaded air at all — nothing to shelter.
        setRoomBounds(null);
        conclude(ShelterCertification.Status.NO_ROOM, null, 0, null, 0.0, 0.0);
    }

    /** Judges a completed (non-{@code FILLING}) scan: sets or clears the room's
     * bounds, then applies the wall thresholds and stores the final verdict. */
    private void finishSurvey(Survey done) {
        // Cleared first so tick starts counting down the timer again from the next tick.
        survey = null;

        SealedVolume room = done.room;
        // Only a sealed room narrows interest to its box inflated by one block, which covers the
        // enclosing walls; a leaked or oversized flood reverts to the open radius.
        setRoomBounds(room.state() == SealedVolume.State.SEALED
                ? new BoundingBox(room.minX(), room.minY(), room.minZ(),
                        room.maxX(), room.maxY(), room.maxZ()).inflatedBy(1)
                : null);

        ShelterCertification.Status result = ShelterCertification.evaluate(
                room.state(), room.volume(), CivilDefenseConfig.shelterMaxVolume,
                done.minResistance, done.maxTransmission,
                CivilDefenseConfig.shelterMinWallResistance, CivilDefenseConfig.shelterMaxWallTransmission);
        // Each failing verdict stores its own worst-wall position and the threshold it missed,
        // which the overlay reads back as weakWall, weakValue and needed.
        switch (result) {
            case WEAK_WALL -> conclude(result, room, room.volume(), done.weakest,
                    done.minResistance, CivilDefenseConfig.shelterMinWallResistance);
            case LEAKY_WALL -> conclude(result, room, room.volume(), done.leakiest,
                    done.maxTransmission, CivilDefenseConfig.shelterMaxWallTransmission);
            // The cap is carried in the needed slot so the TOO_BIG tooltip can show it as an
            // integer.
            case TOO_BIG -> conclude(result, room, room.volume(), null, 0.0,
                    CivilDefenseConfig.shelterMaxVolume);
            default -> conclude(result, room, room.volume(), null, 0.0, 0.0);
        }
    }

    private void setRoomBounds(@Nullable BoundingBox bounds) {
        // Reindexing only on a real bounds change avoids churn in the multiblock registry on
        // repeated identical surveys.
        if (!Objects.equals(bounds, roomBounds)) {
            roomBounds = bounds;
            MultiblockRegistry.reindex(this);
        }
    }

    /** Stores the verdict, reconciles the registry (a {@code CERTIFIED} room registers,
     * anything else revokes), and re-syncs only when something the client can see
     * actually changed (including the weak-wall coordinates). */
    private void conclude(ShelterCertification.Status result, @Nullable SealedVolume room,
                          int cells, @Nullable BlockPos wall, double value, double need) {
        // Compared before assignment so the packet goes out only when a client-visible field
        // differs; a resurvey giving the same verdict sends nothing.
        boolean changed = result != status || cells != volume
                || !Objects.equals(wall, weakWall) || value != weakValue || need != needed;
        status = result;
        volume = cells;
        weakWall = wall;
        weakValue = value;
        needed = need;

        // A re-certification replaces the registry entry, so a room whose flood changed shape
        // swaps in its new volume.
        if (result.certified() && room != null) {
            certifiedRoom = room;
            registeredFiltering = isRunning();
            ShelterRegistry.certify(level, worldPosition, room, registeredFiltering);
        } else {
            certifiedRoom = null;
            registeredFiltering = false;
            // Revoking is done for every non-certified verdict, including a room that was never
            // registered, so a lost seal stops protection at once.
            ShelterRegistry.revoke(level, worldPosition);
        }
        if (changed) sendData();
    }

    public ShelterCertification.Status getStatus() {
        return status;
    }

    public int getVolume() {
        return volume;
    }

    // ── MultiblockController ──────────────────────────────────────────────────

    @Override
    public void initialize() {
        super.initialize();
        // Registration is server-only, matching the server-only unregister in invalidate.
        if (level != null && !level.isClientSide) MultiblockRegistry.register(this);
    }

    @Override
    public void invalidate() {
        if (level != null) {
            // Revoke runs on both sides; certify ignores clients, so on the client this finds
            // nothing to remove.
            ShelterRegistry.revoke(level, worldPosition); // a removed unit stops protecting now
            if (!level.isClientSide) MultiblockRegistry.unregister(this);
        }
        super.invalidate();
    }

    @Override
    public BoundingBox interestBounds() {
        // Without a sealed room the unit watches a cube reaching OPEN_REACH blocks from itself, so
        // nearby building can still count as a change.
        return roomBounds != null ? roomBounds
                : new BoundingBox(worldPosition).inflatedBy(OPEN_REACH);
    }

    /** Marks the room dirty so the next timer expiry surveys again; never reacts immediately. */
    @Override
    public boolean shouldReactToBlockChange(BlockChange change) {
        changedSinceSurvey = true;
        // Returning false leaves the timer in charge, so a burst of block edits causes at most one
        // survey.
        return false;
    }

    /** Marks the room dirty and pulls the next survey forward to at most one rescan interval. */
    @Override
    public void requestStructureRevalidation(@Nullable Player player) {
        changedSinceSurvey = true;
        // Never lengthens a shorter pending delay; a backed-off open interval is cut to one
        // rescan.
        surveyTimer = Math.min(surveyTimer, Math.max(1, CivilDefenseConfig.shelterRescanTicks));
    }

    // ── Survey state accessors ───────────────────────────────────────────────

    public int getSurveysStarted() {
        return surveysStarted;
    }

    public int getOpenInterval() {
        return openInterval;
    }

    public void expireSurveyTimer() {
        surveyTimer = 0;
    }

    // ── Goggles / overlay ─────────────────────────────────────────────────────

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);

        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.shelter_filtration_unit"))
                .withStyle(ChatFormatting.GOLD));

        // The lower-cased enum name doubles as the translation key suffix, so renaming a Status
        // needs a matching language entry.
        String key = "create_nuclearindustry.shelter." + status.name().toLowerCase(Locale.ROOT);
        Component line = switch (status) {
            case WEAK_WALL ->
                    Component.translatable(key, coordinates(), format(weakValue), format(needed)).withStyle(ChatFormatting.RED);
            case LEAKY_WALL ->
                    Component.translatable(key, coordinates(), percent(weakValue), percent(needed)).withStyle(ChatFormatting.RED);
            case TOO_BIG ->
                    Component.translatable(key, (int) needed).withStyle(ChatFormatting.RED);
            case CERTIFIED ->
                    Component.translatable(key, volume).withStyle(ChatFormatting.GREEN);
            case SCANNING ->
                    Component.translatable(key).withStyle(ChatFormatting.GRAY);
            default ->
                    Component.translatable(key).withStyle(ChatFormatting.RED);
        };
        tooltip.add(indent(line));

        if (status.certified()) {
            Component effect = isRunning()
                    ? Component.translatable("create_nuclearindustry.shelter.filtering",
                            percent(CivilDefenseConfig.shelterFilterFactor)).withStyle(ChatFormatting.GREEN)
                    : Component.translatable("create_nuclearindustry.shelter.not_filtering",
                            CivilDefenseConfig.shelterMinSpeed).withStyle(ChatFormatting.YELLOW);
            tooltip.add(indent(effect));
            tooltip.add(indent(Component.translatable("create_nuclearindustry.shelter.blast",
                    percent(CivilDefenseConfig.shelterBlastFactor)).withStyle(ChatFormatting.GRAY)));
        }
        return true;
    }

    private String coordinates() {
        return weakWall == null ? "?" : weakWall.getX() + " " + weakWall.getY() + " " + weakWall.getZ();
    }

    private static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String percent(double fraction) {
        return String.format(Locale.ROOT, "%.0f", fraction * 100.0);
    }

    private static Component indent(Component line) {
        return Component.literal("     ").append(line);
    }

    // ── Sync ──────────────────────────────────────────────────────────────────

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Server saves carry none of this, so after a reload the unit starts at SCANNING and must
        // rescan before protecting.
        if (!clientPacket) return; // display state is only sent to clients
        tag.putString("Status", status.name());
        tag.putInt("Volume", volume);
        // Absent tag means no wall position; read turns it back into null.
        if (weakWall != null) tag.putLong("WeakWall", weakWall.asLong());
        tag.putDouble("WeakValue", weakValue);
        tag.putDouble("Needed", needed);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (!clientPacket) return;
        try {
            // An unknown name falls back to SCANNING instead of failing the packet.
            status = ShelterCertification.Status.valueOf(tag.getString("Status"));
        } catch (IllegalArgumentException ignored) {
            status = ShelterCertification.Status.SCANNING;
        }
        volume = tag.getInt("Volume");
        weakWall = tag.contains("WeakWall") ? BlockPos.of(tag.getLong("WeakWall")) : null;
        weakValue = tag.getDouble("WeakValue");
        needed = tag.getDouble("Needed");
    }

    /**
     * Server-only scan-in-progress state: the {@link SealedVolume} flood being advanced
     * a few cells per tick by {@link #tick}, plus the running wall extremes it
     * accumulates as the walls are rated. Implements {@link SealedVolume.World}
     * directly; a reused {@link BlockPos.MutableBlockPos} cursor avoids allocation on
     * the hot path.
     */
    private static final class Survey implements SealedVolume.World {
        private final Level level;
        private final SealedVolume room;
        private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        /**
         * Starts at positive infinity so the first rated wall always becomes the weakest.
         */
        private double minResistance = Double.POSITIVE_INFINITY;
        private double maxTransmission;
        @Nullable
        private BlockPos weakest;
        @Nullable
        private BlockPos leakiest;

        private Survey(Level level, BlockPos start, int maxVolume) {
            this.level = level;
            this.room = new SealedVolume(start.getX(), start.getY(), start.getZ(), maxVolume);
        }

        /** A position is passable when its block's collision shape is not a full block. */
        static boolean isAir(Level level, BlockPos pos) {
            // Any block without a full collision cube counts as passable, so slabs, doors and
            // similar blocks let the flood through.
            return !level.getBlockState(pos).isCollisionShapeFullBlock(level, pos);
        }

        @Override
        public boolean known(int x, int y, int z) {
            cursor.set(x, y, z);
            // Cells above or below the build height, or in unloaded chunks, are reported as
            // unknown.
            return !level.isOutsideBuildHeight(y) && level.isLoaded(cursor);
        }

        @Override
        public boolean passable(int x, int y, int z) {
            return isAir(level, cursor.set(x, y, z));
        }

        @Override
        public double wallRating(int x, int y, int z) {
            BlockState state = level.getBlockState(cursor.set(x, y, z));
            double resistance = state.getBlock().getExplosionResistance();
            double transmission = RadiationTransmission.of(state);
            // Track the two extremes independently (the weakest wall for blasts, the most
            // transmissive for radiation), so each verdict can report its own position.
            if (resistance < minResistance) { minResistance = resistance; weakest = cursor.immutable(); }
            if (transmission > maxTransmission) { maxTransmission = transmission; leakiest = cursor.immutable(); }
            // Only resistance is returned to the flood; transmission is recorded here on the side.
            return resistance;
        }
    }
}
