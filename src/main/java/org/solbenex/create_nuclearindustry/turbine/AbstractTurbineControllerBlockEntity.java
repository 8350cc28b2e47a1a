/*
 * Runs a multiblock steam turbine: it moves working fluid from a steam tank into a condensate
 * tank, either as condensate or as exhaust, and offers the result to the kinetic network as stress
 * capacity. On each server tick it revalidates the structure when flagged and its area is loaded,
 * expands up to the structure's throughput limit, wears the blades by the share of that limit
 * used, and smooths usage into speed and capacity. Every SYNC_INTERVAL ticks it sends a
 * TurbineDisplay snapshot if values moved enough. Formation goes through revalidate and
 * setStructure, which link ports, mark rotors formed, resize the tanks and reindex the registry.
 * Clients only animate the steam gauge and call the installed client hook; goggles and the render
 * box read the synced display.
 */
package org.solbenex.create_nuclearindustry.turbine;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.isotope.RadiographyTarget;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceConfig;
import org.solbenex.create_nuclearindustry.maintenance.PartWear;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.maintenance.physics.WearPart;
import org.solbenex.create_nuclearindustry.multiblock.BlockChange;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockMessenger;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.multiblock.StructureSnapshot;
import org.solbenex.create_nuclearindustry.turbine.block.TurbineRotorFormed;

public abstract class AbstractTurbineControllerBlockEntity extends GeneratingKineticBlockEntity implements MultiblockController,
        RadiographyTarget {

    /**
     * Ticked each server tick with the fraction of throughput used; once it has failed, expansion
     * stops until a repair.
     */
    private final PartWear bladeWear = new PartWear(WearPart.TURBINE_BLADES);

    /**
     * Fixed rotor speed used whenever any smoothed usage remains; signedRpm takes its sign from
     * the facing.
     */
    public static final float ACTIVE_RPM = 64.0f;
    /**
     * Applied to capacity while the formed structure reports exhausting.
     */
    public static final float EXHAUST_POWER_MULTIPLIER = 2.0f;

    /**
     * Written as TurbineVersion; read sends any tag without that key down the legacy path.
     */
    private static final int VERSION = 2;
    private static final int SYNC_INTERVAL = 10;

    /**
     * Accepts only the tier's working fluid. Both tanks start at tier.baseTank and are resized by
     * setStructure and read.
     */
    private final FluidTank steamTank;
    /**
     * Accepts coolant or exhaust steam, so it can hold either output of expand.
     */
    private final FluidTank condensateTank;

    public static final String KEY = "create_nuclearindustry.turbine.";
    private final MultiblockMessenger messenger = new MultiblockMessenger("Turbine");

    /**
     * Present only while formed; its bounds drive interestBounds, the loaded-chunk check and
     * registry reindexing.
     */
    private Optional<TurbineStructure> structure = Optional.empty();
    /**
     * Block states of every structure position captured at formation, used to tell whether a block
     * change touches the structure; null while unformed.
     */
    private StructureSnapshot snapshot;
    private MultiblockValidationResult<TurbineStructure> lastValidation = MultiblockValidationResult.invalid(List.of("Not formed"), List.of());
    /**
     * Starts true so the first server tick validates once the area's chunks are loaded.
     */
    private boolean pendingRevalidation = true;
    /**
     * Set by readLegacy so the next tick recomputes rotation.
     */
    private boolean needsKineticRefresh;
    /**
     * True while formed but with unloaded chunks inside its bounds; nothing is expanded then.
     */
    private boolean suspended;

    @Nullable
    private Direction lastFacing;
    @Nullable
    private BoundingBox unformedBounds;
    @Nullable
    private Direction unformedBoundsFacing;

    /**
     * mB expanded on the last server tick; zero also gates repairs.
     */
    private int currentUse;

    /**
     * Weighted average of usage that drives both speed and capacity.
     */
    private float recentUse;

    private float generatedSpeed;
    private float generatedCapacity;

    private int syncTimer;
    /**
     * Values as of the last send, compared with the current ones to decide whether another send is
     * needed.
     */
    private int lastSyncedSteam = -1;
    /** The condensate last sent, which the goggles read. */
    private int lastSyncedCondensate = -1;
    /** The blades' health last sent, which the goggles read. */
    private double lastSyncedBlades = -1;

    /**
     * Server-built snapshot of the structure and usage; on clients it is replaced by read.
     */
    private TurbineDisplay display = TurbineDisplay.EMPTY;

    /**
     * Client-side fill fraction from 0 to 1, eased toward the steam tank's fill each client tick.
     */
    public final LerpedFloat steamLevel = LerpedFloat.linear();

    /**
     * tier() runs here inside the superclass constructor, so a subclass must answer it without
     * relying on its own instance fields, which are not yet set. Each tank's onContentsChanged
     * marks the block entity changed so contents get saved.
     */
    protected AbstractTurbineControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        TurbineTier tier = tier();
        steamTank = new FluidTank(tier.baseTank, tier::isWorkingFluid) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
        condensateTank = new FluidTank(tier.baseTank,
                stack -> NuclearFluidHelper.isCoolant(stack) || NuclearFluidHelper.isExhaustSteam(stack)) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
    }

    public abstract TurbineTier tier();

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

        // A change of facing moves the interest area, so the registry index and the structure are
        // both refreshed.
        Direction facing = facing();
        if (facing != lastFacing) {
            lastFacing = facing;
            MultiblockRegistry.reindex(this);
            pendingRevalidation = true;
        }

        if (pendingRevalidation) {
            BoundingBox reach = interestBounds();
            // Only the x/z columns of the interest bounds are checked; validation waits until they
            // are loaded and stays pending until then.
            if (level.hasChunksAt(reach.minX(), reach.minZ(), reach.maxX(), reach.maxZ())) {
                revalidate(false, null);
            }
        }

        if (needsKineticRefresh) {
            needsKineticRefresh = false;
            updateGeneratedRotation();
        }

        // Recomputed every tick, so the turbine resumes as soon as the chunks load again.
        suspended = structure.isPresent() && !isLoaded(structure.get().bounds());
        int used = structure.isPresent() && !suspended && !bladeWear.failed() ? expand(structure.get()) : 0;

        // Wear gets the used share of the limit: 50 mB with a limit of 200 gives 0.25. Math.max
        // avoids dividing by a zero limit. When the wear reports failure, trip stops further
        // expansion.
        if (structure.isPresent() && bladeWear.tick(level, (double) used / Math.max(1, structure.get().throughputLimit()))) {
            trip();
        }

        // currentUse keeps the raw tick amount. recentUse weights the old value seven to one:
        // starting at 0 with 80 mB per tick it goes to 10, then 18.75.
        currentUse = used;
        // Smoothed usage so the generated speed does not flicker between ticks
        recentUse = (recentUse * 7f + used) / 8f;
        // The average decays slowly toward zero, so once no steam is expanded it is clamped below
        // half a unit to let the turbine stop.
        if (used == 0 && recentUse < 0.5f) {
            recentUse = 0;
        }

        // Speed is the full signed RPM whenever the average is positive. Capacity follows the
        // tier's curve on the average.
        float speed = recentUse > 0 ? signedRpm() : 0;
        float capacity = tier().capacityFor(recentUse)
                * (structure.map(TurbineStructure::exhausting).orElse(false) ? EXHAUST_POWER_MULTIPLIER : 1);
        // The network is updated only past these thresholds, so small drifts of the average do not
        // refresh rotation every tick.
        if (Math.abs(speed - generatedSpeed) > 0.25f || Math.abs(capacity - generatedCapacity) > 1) {
            generatedSpeed = speed;
            generatedCapacity = capacity;
            updateGeneratedRotation();
            if (hasNetwork()) {
                notifyStressCapacityChange(generatedCapacity);
            }
        }

        // With an 8000 mB tank, the fluid must move by 80 mB to count; a tank under 100 mB still
        // needs 1 mB. refreshDisplay runs before sendData so the packet carries the new snapshot.
        if (++syncTimer >= SYNC_INTERVAL) {
            syncTimer = 0;
            // Sends only when steam or condensate moved by at least 1% of its capacity (min 1 mB),
            // the blades' health by 1% or usage changed, checked every SYNC_INTERVAL ticks.
            if (Math.abs(steamTank.getFluidAmount() - lastSyncedSteam) >= Math.max(1, steamTank.getCapacity() / 100)
                    || Math.abs(condensateTank.getFluidAmount() - lastSyncedCondensate) >= Math.max(1, condensateTank.getCapacity() / 100)
                    || Math.abs(bladeWear.health() - lastSyncedBlades) >= 0.01
                    || display.currentUse() != currentUse) {
                lastSyncedSteam = steamTank.getFluidAmount();
                lastSyncedCondensate = condensateTank.getFluidAmount();
                lastSyncedBlades = bladeWear.health();
                refreshDisplay();
                sendData();
            }
        }
    }

    /**
     * After the blades fail, the next tick expands nothing, recentUse decays to zero and the rotor
     * stops. The incident, sound, save and sync happen at once.
     */
    public void trip() {
        bladeWear.fail();
        IncidentLog.record(level, worldPosition, IncidentType.TURBINE_TRIP);
        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.8f, 0.5f);
        }
        setChanged();
        sendData();
    }

    public PartWear bladeWear() {
        return bladeWear;
    }

    /**
     * Repair is allowed after a trip or while nothing was expanded on the last tick.
     */
    public boolean idleForRepair() {
        return bladeWear.failed() || currentUse == 0;
    }

    /**
     * Returns false and leaves wear untouched while running; otherwise returns PartWear.repair's
     * answer and syncs the new health.
     */
    public boolean repair(double amount) {
        if (!idleForRepair()) {
            return false;
        }
        boolean mended = bladeWear.repair(amount);
        setChanged();
        sendData();
        return mended;
    }

    protected void clientTick() {
        // A zero-capacity tank gives a target of 0 instead of dividing by zero.
        float target = steamTank.getCapacity() <= 0 ? 0 : (float) steamTank.getFluidAmount() / steamTank.getCapacity();
        steamLevel.chase(target, 0.25, LerpedFloat.Chaser.EXP);
        steamLevel.tickChaser();
        TurbineClientHooks.tick(this);
    }

    /**
     * Checks only the x/z chunk columns covered by the box.
     */
    private boolean isLoaded(BoundingBox box) {
        return level.hasChunksAt(box.minX(), box.minZ(), box.maxX(), box.maxZ());
    }

    /**
     * Moves steam 1:1 into the condensate tank as the tier's condensate, or as exhaust when the
     * structure is exhausting. Space is found by simulating a fill of a full tank's worth; a
     * FluidTank already holding another fluid gives 0. Example: limit 200, steam 150, space 1000
     * gives 150.
     */
    private int expand(TurbineStructure s) {
        FluidStack working = steamTank.getFluid();
        if (working.isEmpty()) {
            return 0;
        }

        FluidStack condensate = new FluidStack(s.exhausting() ? tier().exhaust(working) : tier().condensate(working),
                Integer.MAX_VALUE);
        int space = condensateTank.fill(condensate.copyWithAmount(condensateTank.getCapacity()),
                IFluidHandler.FluidAction.SIMULATE);

        int amount = Math.min(s.throughputLimit(), Math.min(working.getAmount(), space));
        if (amount <= 0) {
            return 0;
        }

        // The amount never exceeds the simulated space, so the fill takes all that was drained.
        steamTank.drain(amount, IFluidHandler.FluidAction.EXECUTE);
        condensateTank.fill(condensate.copyWithAmount(amount), IFluidHandler.FluidAction.EXECUTE);
        return amount;
    }

    private float signedRpm() {
        return facing().getAxisDirection() == Direction.AxisDirection.NEGATIVE ? -ACTIVE_RPM : ACTIVE_RPM;
    }

    public float getGeneratedSpeed() {
        return generatedSpeed;
    }

    @Override
    public float calculateAddedStressCapacity() {
        // Records the value in Create's lastCapacityProvided so the network sees the same capacity
        // that tick returned.
        lastCapacityProvided = generatedCapacity;
        return generatedCapacity;
    }

    protected Direction facing() {
        return getBlockState().getValue(BlockStateProperties.FACING);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The server registers for block-change notices. Clients, and a null level, start the
        // gauge at the synced fill instead.
        if (level != null && !level.isClientSide) {
            MultiblockRegistry.register(this);
        } else {
            // A client starts the steam at the fill it was given, so a turbine coming into view
            // is not drawn filling up from empty.
            steamLevel.startWithValue(steamTank.getCapacity() <= 0 ? 0 : (float) steamTank.getFluidAmount() / steamTank.getCapacity());
        }
    }

    @Override
    public void invalidate() {
        if (level != null && !level.isClientSide) {
            // Unregisters before the superclass tears the entity down, so no later block change
            // reaches it.
            MultiblockRegistry.unregister(this);
        }
        super.invalidate();
    }

    /**
     * Validates immediately as player-initiated, unlike requestStructureRevalidation, which waits
     * for the next tick.
     */
    public void attemptFormation(@Nullable Player player) {
        revalidate(true, player);
    }

    @Override
    public void requestStructureRevalidation(@Nullable Player player) {
        // Only flags the work; the stored owner is used for messages when tick runs revalidate.
        messenger.setOwner(player);
        pendingRevalidation = true;
    }

    /**
     * When unformed, a hypothetical structure with sizes 3, 3 and 16 (the order used for hu, hv
     * and length in createRenderBoundingBox) sets the area watched for changes.
     */
    @Override
    public BoundingBox interestBounds() {
        if (structure.isPresent()) {
            return structure.get().bounds();
        }
        Direction facing = facing();
        if (unformedBounds == null || unformedBoundsFacing != facing) {
            unformedBoundsFacing = facing;
            unformedBounds = new TurbineStructure(tier(), getBlockPos(), facing, 3, 3, 16).bounds();
        }
        return unformedBounds;
    }

    /**
     * The controller's own position always matters. A formed turbine reacts only to changes its
     * snapshot covers. An unformed one reacts to any removal or multiblock part.
     */
    @Override
    public boolean shouldReactToBlockChange(BlockChange change) {
        if (change.pos().equals(getBlockPos())) {
            return true;
        }
        if (structure.isPresent()) {
            return snapshot != null && snapshot.isAffectedBy(change);
        }
        return change.removed() || change.isMultiblockPart();
    }

    /**
     * The pending flag is cleared first, so a request made during validation still schedules
     * another pass. Messages and the advancement go out only when a player asked, or when the
     * formed state flips. Without a player the messenger receives null.
     */
    private void revalidate(boolean playerInitiated, @Nullable Player player) {
        messenger.setOwner(player);
        pendingRevalidation = false;
        if (level == null) {
            return;
        }

        boolean wasFormed = structure.isPresent();
        MultiblockValidationResult<TurbineStructure> result = TurbineStructureValidator.validate(level, getBlockPos(), tier());
        lastValidation = result;

        if (result.formed() && result.structure().isPresent()) {
            TurbineStructure next = result.structure().get();
            setStructure(Optional.of(next));
            if (playerInitiated || !wasFormed) {
                NuclearAdvancements.awardMachine(level, getBlockPos(), messenger.owner(level),
                        NuclearEvent.TURBINE_FORMED);
                messenger.status(level, playerInitiated ? player : null,
                        Component.translatable(KEY + "message.formed." + tierId(),
                                        Component.translatable(KEY + "message.details", next.dimensionsText(),
                                                next.rotorCount(), next.throughputLimit()).withStyle(ChatFormatting.DARK_GRAY))
                                .withStyle(ChatFormatting.AQUA));
            }
        } else {
            setStructure(Optional.empty());
            if (playerInitiated || wasFormed) {
                messenger.status(level, playerInitiated ? player : null,
                        Component.translatable(KEY + (wasFormed ? "message.broken" : "message.incomplete"),
                                describe(result.primaryMessage())).withStyle(ChatFormatting.RED));
            }
        }

        refreshDisplay();
        sendData();
        setChanged();
    }

    /**
     * Maps one stored message id to a translation key; every other message passes through
     * unchanged.
     */
    private static String storedMessage(String message) {
        return "legacy_turbine_line".equals(message) ? KEY + "legacy_line" : message;
    }

    private static Component describe(String message) {
        return MultiblockText.text(storedMessage(message));
    }

    private String tierId() {
        return tier().name().toLowerCase(Locale.ROOT);
    }

    /**
     * Indents a line by five spaces under the goggle title.
     */
    private static Component line(Component text, ChatFormatting style) {
        return Component.literal("     ").append(text).withStyle(style);
    }

    /**
     * The old ports are unlinked and the old rotors reset before the new structure applies, so
     * reforming in place relinks cleanly. Tank capacity never drops below the contents: a new
     * capacity of 4000 with 5000 mB stored stays 5000. Reindexing happens only when the bounds
     * differ, including a switch between formed and unformed.
     */
    private void setStructure(Optional<TurbineStructure> next) {
        Optional<TurbineStructure> previous = structure;
        boolean boundsChanged = !previous.map(TurbineStructure::bounds)
                .equals(next.map(TurbineStructure::bounds));

        previous.ifPresent(s -> forEachPort(s, port -> port.unlink(getBlockPos())));
        previous.ifPresent(s -> TurbineRotorFormed.apply(level, s, false));

        structure = next;
        snapshot = next.map(s -> StructureSnapshot.capture(level, s.allPositions())).orElse(null);
        next.ifPresent(s -> {
            TurbineRotorFormed.apply(level, s, true);
            forEachPort(s, port -> port.link(getBlockPos()));
            int capacity = s.tankCapacity();
            steamTank.setCapacity(Math.max(capacity, steamTank.getFluidAmount()));
            condensateTank.setCapacity(Math.max(capacity, condensateTank.getFluidAmount()));
        });

        if (boundsChanged) {
            MultiblockRegistry.reindex(this);
        }
    }

    public void onControllerRemoved() {
        // Resets the rotor blocks of the current structure.
        structure.ifPresent(s -> TurbineRotorFormed.apply(level, s, false));
    }

    private void forEachPort(TurbineStructure s, Consumer<TurbinePortBlockEntity> action) {
        // Ports are packed BlockPos longs read through an iterator; positions without a port block
        // entity are skipped.
        for (long packed : (Iterable<Long>) s.ports::iterator) {
            if (level.getBlockEntity(BlockPos.of(packed)) instanceof TurbinePortBlockEntity port) {
                action.accept(port);
            }
        }
    }

    private void refreshDisplay() {
        int capacity = steamTank.getCapacity();
        // When unformed, the display carries the last validation message so goggles can show why.
        display = structure.map(s -> TurbineDisplay.of(s, currentUse, capacity))
                .orElseGet(() -> TurbineDisplay.unformed(storedMessage(lastValidation.primaryMessage()), capacity));
    }

    public Optional<TurbineStructure> getStructure() {
        return structure;
    }

    public TurbineDisplay getDisplay() {
        return display;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public int getCurrentUse() {
        return currentUse;
    }

    public FluidTank getSteamTank() {
        return steamTank;
    }

    public FluidTank getCondensateTank() {
        return condensateTank;
    }

    public String getValidationMessage() {
        // Empty while formed.
        return display.formed() ? "" : display.message();
    }

    /** The radiography camera shows the blades' wear, and a trip on vibration. */
    @Override
    public List<Component> radiograph() {
        return bladeWear.failed() ? List.of(bladeWear.line(), line(Component.translatable(KEY + "goggles.tripped"), ChatFormatting.RED))
                : List.of(bladeWear.line());
    }

    /**
     * Structure lines come from the synced display, while tank lines read the tanks directly. The
     * full-tank warning shows only when nothing is being expanded and the condensate tank has no
     * space. The boolean passed to dimensionsText is true for a horizontal facing.
     */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(Component.translatable(KEY + "title." + tierId()))
                .withStyle(ChatFormatting.GOLD));

        if (!display.formed()) {
            tooltip.add(line(describe(display.message()), ChatFormatting.RED));
        } else {
            tooltip.add(line(Component.translatable(KEY + "goggles.size",
                    display.dimensionsText(facing().getAxis() != Direction.Axis.Y),
                    display.rotors(), display.inputPorts(), display.outputPorts()), ChatFormatting.GRAY));
            tooltip.add(line(Component.translatable(KEY + "goggles.expanding",
                            display.currentUse(), display.limit()),
                    display.currentUse() > 0 ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
            if (display.exhausting()) {
                tooltip.add(line(Component.translatable(KEY + "goggles.exhausting"), ChatFormatting.AQUA));
            }
            if (display.currentUse() == 0 && condensateTank.getSpace() == 0) {
                tooltip.add(line(Component.translatable(KEY + (display.exhausting()
                        ? "goggles.exhaust_full" : "goggles.condensate_full")), ChatFormatting.RED));
            }
        }

        tooltip.add(line(Component.translatable(KEY + "goggles.tank." + tierId(),
                steamTank.getFluidAmount(), steamTank.getCapacity()), ChatFormatting.GRAY));
        tooltip.add(line(Component.translatable(KEY + (NuclearFluidHelper.isExhaustSteam(condensateTank.getFluid())
                        ? "goggles.exhaust" : "goggles.condensate"),
                condensateTank.getFluidAmount(), condensateTank.getCapacity()), ChatFormatting.GRAY));
        if (MaintenanceConfig.wearOn()) {
            tooltip.add(line(bladeWear.line(), ChatFormatting.GRAY));
        }
        if (bladeWear.failed()) {
            tooltip.add(line(Component.translatable(KEY + "goggles.tripped"), ChatFormatting.RED));
        }
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Capacity is stored next to the tank contents so read can size the tanks before loading
        // them.
        super.write(tag, registries, clientPacket);
        tag.putInt("TurbineVersion", VERSION);
        tag.putInt("TankCapacity", steamTank.getCapacity());
        tag.put("Steam", steamTank.writeToNBT(registries, new CompoundTag()));
        tag.put("Condensate", condensateTank.writeToNBT(registries, new CompoundTag()));
        tag.putFloat("RecentUse", recentUse);
        // Kept so that getGeneratedSpeed matches on load and the shaft line does not stop for it.
        tag.putFloat("GenSpeed", generatedSpeed);
        tag.putFloat("GenCapacity", generatedCapacity);
        tag.put("Turbine", display.write());
        bladeWear.save(tag, "Blades");
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);

        // Data saved before versioning uses the old tank keys
        if (!tag.contains("TurbineVersion")) {
            readLegacy(tag, registries);
            return;
        }

        // Capacity never falls below the tier's base and is set before the contents are read.
        int capacity = Math.max(tier().baseTank, tag.getInt("TankCapacity"));
        steamTank.setCapacity(capacity);
        condensateTank.setCapacity(capacity);
        steamTank.readFromNBT(registries, tag.getCompound("Steam"));
        condensateTank.readFromNBT(registries, tag.getCompound("Condensate"));
        recentUse = tag.getFloat("RecentUse");
        generatedSpeed = tag.getFloat("GenSpeed");
        generatedCapacity = tag.getFloat("GenCapacity");
        bladeWear.load(tag, "Blades");

        TurbineDisplay previous = display;
        display = TurbineDisplay.read(tag.getCompound("Turbine"));
        // Only a changed display on a client packet refreshes the render box, which depends on the
        // formed size.
        if (clientPacket && !display.equals(previous)) {
            invalidateRenderBoundingBox();
        }

        // A world load re-checks the structure on the next tick; client packets never do.
        if (!clientPacket) {
            pendingRevalidation = true;
        }
    }

    /**
     * Reads older data, using plasmaSteam if present and steam otherwise. Capacity is at least the
     * base tank size or the stored amount. With no stored speed, usage restarts at zero and the
     * kinetic refresh flag recomputes rotation on the next tick.
     */
    private void readLegacy(CompoundTag tag, HolderLookup.Provider registries) {
        String steamKey = tag.contains("plasmaSteam") ? "plasmaSteam" : "steam";
        steamTank.readFromNBT(registries, tag.getCompound(steamKey));
        condensateTank.readFromNBT(registries, tag.getCompound("condensate"));
        steamTank.setCapacity(Math.max(tier().baseTank, steamTank.getFluidAmount()));
        condensateTank.setCapacity(Math.max(tier().baseTank, condensateTank.getFluidAmount()));
        recentUse = 0;
        pendingRevalidation = true;
        needsKineticRefresh = true;
    }

    @Override
    protected AABB createRenderBoundingBox() {
        // The formed box is rebuilt from the display's sizes, so it works on clients, which hold
        // no TurbineStructure, and is widened by one block.
        if (!display.formed()) {
            return super.createRenderBoundingBox();
        }
        TurbineStructure shape = new TurbineStructure(tier(), getBlockPos(), facing(),
                display.hu(), display.hv(), display.length());
        return AABB.of(shape.bounds()).inflate(1);
    }

    public int fillSteam(FluidStack resource, IFluidHandler.FluidAction action) {
        // Fluid other than the tier's working fluid gets 0 without touching the tank.
        return tier().isWorkingFluid(resource) ? steamTank.fill(resource, action) : 0;
    }

    public FluidStack drainCondensate(int maxDrain, IFluidHandler.FluidAction action) {
        return condensateTank.drain(maxDrain, action);
    }
}
