package org.solbenex.create_nuclearindustry.coolingtower.blockentity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.coolingtower.CoolingTowerClientHooks;
import org.solbenex.create_nuclearindustry.coolingtower.CoolingTowerDisplay;
import org.solbenex.create_nuclearindustry.coolingtower.CoolingTowerGeometry;
import org.solbenex.create_nuclearindustry.coolingtower.CoolingTowerStructure;
import org.solbenex.create_nuclearindustry.coolingtower.CoolingTowerStructureValidator;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.multiblock.BlockChange;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockMessenger;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.multiblock.StructureSnapshot;

/**
 * The cooling tower's brain: finds the geometry through interest-bounds-driven revalidation, advertises the passive
 * capacity, and runs the condensation step between the steam and water tanks. Every tick the tower condenses as much
 * of the steam tank as its capacity and the free water space allow, at a 1:1 rate, so the water out equals the steam
 * in. Steam that cannot be condensed stays in the tank and further steam is refused once it is full.
 */
public class CoolingTowerControllerBlockEntity extends SmartBlockEntity implements MultiblockController, IHaveGoggleInformation {
    /**
     * Ticks between display rebuilds. A packet is only sent when the rebuilt display differs from
     * the current one or a tank moved by 1% of its capacity.
     */
    private static final int SYNC_INTERVAL = 10;
    /** Fan scan period (ticks) — a fan's speed can change without touching any tower block. */
    private static final int FAN_SCAN_INTERVAL = 20;
    /**
     * Base tank depth (mB) — the tanks never hold less than this. A formed tower raises them to its own tank capacity;
     * the tank size never caps condensation, which follows the tower's capacity instead.
     */
    private static final int BASE_TANK = 16_000;

    /** Condensable steam in; water out the other side. Raised to the tower's tank capacity in {@link #setStructure}. */
    private final FluidTank steamTank = new FluidTank(BASE_TANK, NuclearFluidHelper::isCondensable) {
        @Override
        protected void onContentsChanged() {
            // Marks the block entity dirty so changed tank contents get saved.
            setChanged();
        }
    };
    private final FluidTank waterTank = new FluidTank(BASE_TANK, NuclearFluidHelper::isCoolant) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };

    private static final String KEY = "create_nuclearindustry.cooling_tower.";
    private final MultiblockMessenger messenger = new MultiblockMessenger("Cooling Tower");
    private Optional<CoolingTowerStructure> structure = Optional.empty();
    private StructureSnapshot snapshot;
    private MultiblockValidationResult<CoolingTowerStructure> lastValidation =
            MultiblockValidationResult.invalid(List.of("Not formed"), List.of());
    /**
     * Starts true so the first server tick after placement or load checks formation.
     */
    private boolean pendingRevalidation = true;
    /** Cached bounding box while unformed, so the hot per-change filter allocates nothing; reset by {@link #updateUnformedBounds}. */
    private BoundingBox unformedBounds;
    /**
     * The facing that unformedBounds was computed for. A mismatch forces interestBounds to
     * recompute the box.
     */
    private Direction unformedFacing;

    private int currentUse;     // mB/t condensed last tick
    private float recentUse;    // smoothed
    /** Sum of the formed tower's fan draught bonuses (fraction added to the passive capacity). */
    private double fanBoost;
    private int fanScanTimer;
    private int syncTimer;
    /** The tank contents last sent, which the goggles read. */
    private int lastSyncedSteam = -1;
    private int lastSyncedWater = -1;
    private CoolingTowerDisplay display = CoolingTowerDisplay.EMPTY;

    public CoolingTowerControllerBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.COOLING_TOWER_CONTROLLER.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) {
            return;
        }
        if (level.isClientSide) {
            clientTick();
            return;
        }

        if (pendingRevalidation) {
            // pendingRevalidation stays set while the area is unloaded, so the check is retried
            // every tick until the chunks are present.
            BoundingBox reach = interestBounds();
            // Defer until the search bounds are loaded.
            if (level.hasChunksAt(reach.minX(), reach.minZ(), reach.maxX(), reach.maxZ())) {
                revalidate(false, null);
            }
        }

        // The timer only advances while formed. Between scans the tower uses the last fanBoost.
        if (structure.isPresent() && ++fanScanTimer >= FAN_SCAN_INTERVAL) {
            fanScanTimer = 0;
            fanBoost = scanFans(structure.get());
        }

        // Condense up to the tower's capacity from what the steam tank holds.
        int used = structure.isPresent() ? condense(getCapacity()) : 0;
        currentUse = used;
        // Exponential average with weight 1/8. From 0 with 80 mB condensed it becomes 10, and a
        // steady 80 keeps closing in on 80.
        recentUse = (recentUse * 7.0F + used) / 8.0F;
        // Snaps to zero so that after condensing stops the value actually reaches 0 instead of
        // shrinking by 7/8 forever.
        if (used == 0 && recentUse < 0.5F) {
            recentUse = 0.0F;
        }

        // The timer runs whether formed or not. Unchanged displays and tanks send no packets.
        if (++syncTimer >= SYNC_INTERVAL) {
            syncTimer = 0;
            CoolingTowerDisplay next = buildDisplay();
            // A tank moving by 1% of its capacity (min 1 mB) is sent too, as the turbine does.
            int step = Math.max(1, steamTank.getCapacity() / 100);
            if (!next.equals(display) || Math.abs(steamTank.getFluidAmount() - lastSyncedSteam) >= step
                    || Math.abs(waterTank.getFluidAmount() - lastSyncedWater) >= step) {
                display = next;
                lastSyncedSteam = steamTank.getFluidAmount();
                lastSyncedWater = waterTank.getFluidAmount();
                sendData();
            }
        }
    }

    private void clientTick() {
        // Particles only while the synced display shows a formed tower that condensed something.
        if (!display.formed() || display.currentUse() <= 0) {
            return;
        }
        CoolingTowerGeometry geometry = CoolingTowerGeometry.of(display.baseRadius(), display.height());
        // The top layer sits height - 1 blocks above the centre's Y.
        int top = display.height() - 1;
        // Half a block inside the top radius, never less than 1.
        double radius = Math.max(1, geometry.radius(top) - 0.5);
        // For example, a load of 0.5 gives 1 + 3 = 4 particles per tick.
        int count = 1 + Math.round(display.load() * 6);
        for (int i = 0; i < count; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            // The square root spreads points evenly over the disc's area instead of bunching them
            // at the centre.
            double distance = Math.sqrt(level.random.nextDouble()) * radius;
            double x = display.center().getX() + 0.5 + Math.cos(angle) * distance;
            double z = display.center().getZ() + 0.5 + Math.sin(angle) * distance;
            double y = display.center().getY() + top + 0.5;
            level.addAlwaysVisibleParticle(
                    i % 2 == 0 ? ParticleTypes.CAMPFIRE_COSY_SMOKE : ParticleTypes.CLOUD, true,
                    x, y, z, 0.0D, 0.08D + level.random.nextDouble() * 0.17D, 0.0D);
        }
        // Reached only while the tower is visibly condensing, because of the early return above.
        CoolingTowerClientHooks.tick(this);
    }

    /**
     * Condenses up to {@code capacity} mB of steam this tick into water (heavy water for heavy vapour), limited by the
     * steam held and the free space in the water tank. Returns the amount condensed.
     */
    private int condense(int capacity) {
        FluidStack steam = steamTank.getFluid();
        // Nothing is condensed when the steam tank is empty or the capacity is zero or negative.
        if (steam.isEmpty() || capacity <= 0) {
            return 0;
        }
        FluidStack water = new FluidStack(
                NuclearFluidHelper.isHeavyVapour(steam) ? AllNuclearFluids.HEAVY_WATER.get() : Fluids.WATER, 1);
        // Simulating a fill of a full tank's worth measures the free space. For example, 16000
        // capacity holding 15000 gives 1000. A tank holding a different fluid accepts nothing, so
        // condensation waits until it is drained.
        int space = waterTank.fill(water.copyWithAmount(waterTank.getCapacity()), IFluidHandler.FluidAction.SIMULATE);
        // For example, capacity 200, steam 500 and space 120 give 120 mB this tick.
        int amount = Math.min(capacity, Math.min(steam.getAmount(), space));
        if (amount <= 0) {
            return 0;
        }
        // The same amount is drained and filled, so the tanks stay 1:1.
        steamTank.drain(amount, IFluidHandler.FluidAction.EXECUTE);
        waterTank.fill(water.copyWithAmount(amount), IFluidHandler.FluidAction.EXECUTE);
        return amount;
    }

    /** Sums the boost of every {@link CoolingTowerFanBlockEntity} on the tower, capped at
     * {@link org.solbenex.create_nuclearindustry.Config#coolingTowerMaxFanBoost}. */
    private double scanFans(CoolingTowerStructure structure) {
        double boost = 0.0D;
        for (BlockPos pos : structure.fans) {
            if (level.getBlockEntity(pos) instanceof CoolingTowerFanBlockEntity fan) {
                // Each fan adds the configured boost scaled by its 0–1 contribution. For example,
                // 0.25 × 1.0 from two full-speed fans sums to 0.5.
                boost += Config.coolingTowerFanBoost * fan.boostContribution();
            }
        }
        // The sum is capped so adding more fans cannot raise capacity past the configured maximum.
        return Math.min(Config.coolingTowerMaxFanBoost, boost);
    }

    // --- Capacity -------------------------------------------------------------------------------------------------

    /** mB/t of steam this tower can condense: the passive geometry capacity, raised by any induced-draught fans. */
    public int getCapacity() {
        // For example, a passive capacity of 100 with fanBoost 0.5 rounds to 150 mB/t. The result
        // is 0 while unformed.
        return structure.map(s -> (int) Math.round(
                s.geometry.passiveCapacity(Config.coolingTowerPassivePerBlock) * (1.0D + fanBoost))).orElse(0);
    }

    /** Re-scans the fans immediately. */
    public void refreshFans() {
        // Does nothing while unformed.
        structure.ifPresent(s -> fanBoost = scanFans(s));
    }

    // --- Multiblock identity --------------------------------------------------------------------------------------

    @Override
    public void initialize() {
        super.initialize();
        if (level != null && !level.isClientSide) {
            // Registry membership is server-only. invalidate mirrors it.
            MultiblockRegistry.register(this);
        }
    }

    @Override
    public void invalidate() {
        if (level != null && !level.isClientSide) {
            // Unregistered before super.invalidate so the registry drops this controller while it
            // is still intact.
            MultiblockRegistry.unregister(this);
        }
        super.invalidate();
    }

    public void attemptFormation(@Nullable Player player) {
        // Runs at once and skips the chunk-loaded check that the tick path applies.
        revalidate(true, player);
    }

    @Override
    public void requestStructureRevalidation(@Nullable Player player) {
        messenger.setOwner(player);
        // The actual check happens on a later server tick, once the interest bounds are loaded.
        pendingRevalidation = true;
    }

    @Override
    public BoundingBox interestBounds() {
        if (structure.isPresent()) {
            BoundingBox box = structure.get().bounds();
            // Two extra layers above the rim are included in the watched area.
            return new BoundingBox(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY() + 2, box.maxZ());
        }
        Direction out = facing();
        // Reuses the cached box. It is rebuilt only when none exists yet or the facing has
        // changed.
        if (unformedBounds == null || unformedFacing != out) {
            unformedFacing = out;
            unformedBounds = searchBounds(out);
        }
        return unformedBounds;
    }

    private Direction facing() {
        BlockState state = getBlockState();
        // Falls back to north when the state has no horizontal facing.
        return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
    }

    /** Axis-aligned box covering every footprint this controller could validate (depth x breadth around it). */
    private BoundingBox searchBounds(Direction out) {
        BlockPos pos = getBlockPos();
        // For a controller at z=0 facing north, the box runs from z=-1 (one in front) to z=34
        // (behind), 35 blocks wide across X, and from y-1 to y+64.
        int depth = 34;
        int side = 17;
        BlockPos far = pos.relative(out.getOpposite(), depth);
        BlockPos near = pos.relative(out);
        // The sideways spread is applied on the axis perpendicular to the facing.
        Direction.Axis across = out.getClockWise().getAxis();
        int sideX = across == Direction.Axis.X ? side : 0;
        int sideZ = across == Direction.Axis.Z ? side : 0;
        return new BoundingBox(
                Math.min(far.getX(), near.getX()) - sideX, pos.getY() - 1, Math.min(far.getZ(), near.getZ()) - sideZ,
                Math.max(far.getX(), near.getX()) + sideX, pos.getY() + 64, Math.max(far.getZ(), near.getZ()) + sideZ);
    }

    /** Recomputes {@link #unformedBounds} (from a discovered footprint when possible); returns whether it changed. */
    private boolean updateUnformedBounds() {
        Direction out = facing();
        // Narrows to a located footprint when one exists, otherwise uses the wide search box.
        BoundingBox next = CoolingTowerStructureValidator.locateFootprint(level, getBlockPos()).orElseGet(() -> searchBounds(out));
        // Always true on the first call, when unformedBounds is still null.
        boolean changed = !next.equals(unformedBounds);
        unformedBounds = next;
        unformedFacing = out;
        return changed;
    }

    @Override
    public boolean shouldReactToBlockChange(BlockChange change) {
        // A change at the controller's own position always triggers a re-check.
        if (change.pos().equals(getBlockPos())) {
            return true;
        }
        if (structure.isPresent()) {
            // The snapshot covers every position in the formed structure; a fan also counts when
            // only its facing changed (a wrench), since a fan must face out of the tower.
            if (snapshot != null && snapshot.isAffectedBy(change) || structure.get().fans.contains(change.pos())) {
                return true;
            }
            // Also react to any change in the column above the rim of the tower.
            BoundingBox box = structure.get().bounds();
            // A change counts if it lies above the top layer and its X/Z falls inside the tower's
            // bounds, however high it is.
            return change.pos().getY() > box.maxY() && box.isInside(change.pos().atY(box.maxY()));
        }
        // While unformed, only removals and multiblock parts can complete or alter a footprint.
        return change.removed() || change.isMultiblockPart();
    }

    // --- Formation ------------------------------------------------------------------------------------------------

    private void revalidate(boolean playerInitiated, @Nullable Player player) {
        messenger.setOwner(player);
        // Cleared up front so a failed check isn't repeated every tick. A later block change sets
        // it again.
        pendingRevalidation = false;
        if (level == null) {
            return;
        }
        boolean wasFormed = structure.isPresent();
        MultiblockValidationResult<CoolingTowerStructure> result = CoolingTowerStructureValidator.validate(level, getBlockPos());
        lastValidation = result;

        if (result.formed() && result.structure().isPresent()) {
            CoolingTowerStructure next = result.structure().get();
            setStructure(Optional.of(next));
            // Routine re-validation of an already formed tower stays silent. Only a player request
            // or a fresh formation announces it.
            if (playerInitiated || !wasFormed) {
                // Award after the structure is live so the advertised capacity is the real, fan-boosted one.
                NuclearAdvancements.awardMachine(level, getBlockPos(), messenger.owner(level), NuclearEvent.COOLING_TOWER_FORMED);
                // The player is passed only for a player request, otherwise null.
                messenger.status(level, playerInitiated ? player : null,
                        Component.translatable(KEY + "message.formed",
                                Component.literal("[" + next.dimensionsText() + ", " + getCapacity() + " mB/t]")
                                        .withStyle(ChatFormatting.DARK_GRAY))
                                .withStyle(ChatFormatting.AQUA));
            }
        } else {
            setStructure(Optional.empty());
            // The registry is reindexed only when the box this controller watches actually
            // changed.
            if (updateUnformedBounds()) {
                MultiblockRegistry.reindex(this);
            }
            // Reports when a player asked or a formed tower just broke. A player request on a
            // never-formed tower reads as incomplete.
            if (playerInitiated || wasFormed) {
                messenger.status(level, playerInitiated ? player : null,
                        Component.translatable(KEY + (wasFormed ? "message.broken" : "message.incomplete"),
                                MultiblockText.text(result.primaryMessage())).withStyle(ChatFormatting.RED));
            }
        }
        // Rebuilt and sent at once instead of waiting for the periodic sync.
        display = buildDisplay();
        sendData();
        setChanged();
    }

    private void setStructure(Optional<CoolingTowerStructure> next) {
        Optional<CoolingTowerStructure> previous = structure;
        // Compares bounds as Optionals, so going from unformed to unformed counts as unchanged.
        boolean boundsChanged = !previous.map(CoolingTowerStructure::bounds)
                .equals(next.map(CoolingTowerStructure::bounds));
        // Old ports are unlinked before the new ones are linked, so a port in both structures ends
        // up linked.
        previous.ifPresent(s -> forEachPort(s, port -> port.unlink(getBlockPos())));
        structure = next;
        // Null while unformed. shouldReactToBlockChange checks for that.
        snapshot = next.map(s -> StructureSnapshot.capture(level, s.allPositions())).orElse(null);
        // Zero while unformed.
        fanBoost = next.map(this::scanFans).orElse(0.0D);
        next.ifPresent(s -> {
            forEachPort(s, port -> port.link(getBlockPos()));
            // Size both tanks to the tower, raising only so a smaller re-formation never strands fluid.
            int capacity = s.tankCapacity();
            // For example, a tower capacity of 8000 with 12000 mB of steam held keeps 12000.
            // Breaking the tower leaves the capacities as they are.
            steamTank.setCapacity(Math.max(capacity, steamTank.getFluidAmount()));
            waterTank.setCapacity(Math.max(capacity, waterTank.getFluidAmount()));
        });
        if (boundsChanged) {
            MultiblockRegistry.reindex(this);
        }
    }

    private void forEachPort(CoolingTowerStructure s, Consumer<CoolingTowerPortBlockEntity> action) {
        for (long l : s.ports) {
            // Positions without a port block entity are skipped.
            if (level.getBlockEntity(BlockPos.of(l)) instanceof CoolingTowerPortBlockEntity port) {
                action.accept(port);
            }
        }
    }

    private CoolingTowerDisplay buildDisplay() {
        // An unformed display carries the validator's message for goggles and clients.
        return structure.map(s -> new CoolingTowerDisplay(true, s.center, s.baseRadius(), s.height(),
                        currentUse, getCapacity(), s.fans.size(), ""))
                .orElseGet(() -> new CoolingTowerDisplay(false, BlockPos.ZERO, 0, 0, 0, 0, 0,
                        lastValidation.primaryMessage()));
    }

    // --- Accessors ------------------------------------------------------------------------------------------------

    public Optional<CoolingTowerStructure> getStructure() { return structure; }

    public CoolingTowerDisplay getDisplay() { return display; }

    public int getCurrentUse() { return currentUse; }

    public float getRecentUse() { return recentUse; }

    public FluidTank getSteamTank() { return steamTank; }

    public FluidTank getWaterTank() { return waterTank; }

    /** The validator's plain reason for a failed formation, or empty when formed. */
    public String getValidationMessage() {
        return lastValidation.formed() ? "" : lastValidation.primaryMessage();
    }

    /** Accepts condensable steam; returns how much was filled. */
    public int fillSteam(FluidStack resource, IFluidHandler.FluidAction action) {
        // The steam tank's own filter applies the same test.
        if (!NuclearFluidHelper.isCondensable(resource)) {
            return 0;
        }
        return steamTank.fill(resource, action);
    }

    public FluidStack drainWater(int maxDrain, IFluidHandler.FluidAction action) {
        return waterTank.drain(maxDrain, action);
    }

    // --- Goggles --------------------------------------------------------------------------------------------------

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ").append(Component.translatable(KEY + "goggles.title"))
                .withStyle(ChatFormatting.GOLD));
        if (!display.formed()) {
            tooltip.add(line(MultiblockText.text(display.message()), ChatFormatting.RED));
        } else {
            tooltip.add(line(Component.translatable(KEY + "goggles.size", display.baseRadius(), display.height(),
                    display.fans()), ChatFormatting.GRAY));
            tooltip.add(line(Component.translatable(KEY + "goggles.condensing",
                            display.currentUse(), display.capacity()),
                    display.currentUse() > 0 ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        }
        tooltip.add(line(Component.translatable(KEY + "goggles.steam", steamTank.getFluidAmount(), steamTank.getCapacity()),
                ChatFormatting.GRAY));
        tooltip.add(line(Component.translatable(KEY + "goggles.water", waterTank.getFluidAmount(), waterTank.getCapacity()),
                ChatFormatting.GRAY));
        return true;
    }

    private static Component line(Component text, ChatFormatting style) {
        return Component.literal("     ").append(text).withStyle(style);
    }

    // --- Persistence ----------------------------------------------------------------------------------------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // One capacity is saved, taken from the steam tank. read applies it to both tanks.
        tag.putInt("TankCapacity", steamTank.getCapacity());
        tag.put("Steam", steamTank.writeToNBT(registries, new CompoundTag()));
        tag.put("Water", waterTank.writeToNBT(registries, new CompoundTag()));
        tag.putFloat("RecentUse", recentUse);
        tag.put("Tower", display.write());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Never below BASE_TANK. It is set before the contents are read back.
        int capacity = Math.max(BASE_TANK, tag.getInt("TankCapacity"));
        steamTank.setCapacity(capacity);
        waterTank.setCapacity(capacity);
        steamTank.readFromNBT(registries, tag.getCompound("Steam"));
        waterTank.readFromNBT(registries, tag.getCompound("Water"));
        recentUse = tag.getFloat("RecentUse");
        CoolingTowerDisplay previous = display;
        display = CoolingTowerDisplay.read(tag.getCompound("Tower"));
        // The render box depends on the display, so it is refreshed when a synced display changes.
        if (clientPacket && !display.equals(previous)) {
            invalidateRenderBoundingBox();
        }
        // The structure itself isn't saved, so a server load forms it again from the world.
        if (!clientPacket) {
            // Re-check our formation the next time tick() runs.
            pendingRevalidation = true;
        }
    }

    /** Covers the whole tower while formed, otherwise the default bound. */
    @Override
    protected AABB createRenderBoundingBox() {
        if (!display.formed()) {
            return super.createRenderBoundingBox();
        }
        int r = display.baseRadius();
        BlockPos c = display.center();
        // For example, radius 5, centre (0,64,0) and height 20 give X and Z from -5 to 6 and Y
        // from 64 to 85.
        return new AABB(c.getX() - r, c.getY(), c.getZ() - r, c.getX() + r + 1, c.getY() + display.height() + 1, c.getZ() + r + 1);
    }
}
