/*
 * Runs a multiblock cryogenic plant from its controller block: each server tick it validates the
 * structure when asked to, then turns tank contents into liquid helium or liquid air through
 * CryoplantModel and keeps smoothed rate and capacity figures. Validation goes through
 * CryoplantStructureValidator, and setStructure then swaps part links, a position snapshot and the
 * registry index together. Ports reach the four tanks through tankFor, and compressors supply the
 * speed factor. Server state reaches clients through write/read packets, which sendData sends
 * either at once after revalidation or every SYNC_INTERVAL ticks when the SyncThrottle reports the
 * values as due.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.plant;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoConfig;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.physics.CryoplantModel;
import org.solbenex.create_nuclearindustry.multiblock.BlockChange;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockMessenger;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.multiblock.StructureSnapshot;
import org.solbenex.create_nuclearindustry.multiblock.SyncThrottle;

/**
 * The Cryogenic Plant's controller: validates the structure, runs the liquefaction loop and
 * answers goggles.
 *
 * <p>Helium mode turns warm helium into liquid helium, with optional liquid nitrogen for
 * precooling; air mode fills the liquid air tank instead.</p>
 */
public class CryoplantControllerBlockEntity extends SmartBlockEntity implements MultiblockController, IHaveGoggleInformation {
    /**
     * Capacity in millibuckets of the warm helium, liquid helium and liquid air tanks.
     */
    public static final int TANK_CAPACITY = 8000;
    /** Capacity of the optional nitrogen tank. */
    public static final int NITROGEN_CAPACITY = 4000;

    /**
     * Ticks between throttle checks; a packet goes out only if the throttle also reports the
     * values as due.
     */
    private static final int SYNC_INTERVAL = 10;
    /** Smoothing factor for the displayed rate and capacity. */
    private static final double AVERAGE = 0.1;
    /**
     * Threshold on the smoothed rate that counts as running; it drives the RUNNING block state,
     * isRunning, the last sync value and the tooltip colours.
     */
    private static final double RUNNING_RATE = 0.05;
    /** Ticks between compressor rescans. */
    static final int COMPRESSOR_REFRESH = 20;

    // Per-value change thresholds for client syncs, in syncValues() order.
    private static final double[] SYNC_STEPS = {80.0, 80.0, 40.0, 80.0, 0.0, 0.0, 0.0, 0.0, 0.05, 0.05, 0.005, 0.005, 0.0};

    /**
     * Each tank accepts only fluids that pass its predicate, and tank() makes every content change
     * mark this block entity dirty.
     */
    private final FluidTank warmHeliumTank = tank(TANK_CAPACITY, NuclearFluidHelper::isHelium);
    private final FluidTank liquidHeliumTank = tank(TANK_CAPACITY, NuclearFluidHelper::isLiquidHelium);
    private final FluidTank nitrogenTank = tank(NITROGEN_CAPACITY, NuclearFluidHelper::isLiquidNitrogen);
    private final FluidTank liquidAirTank = tank(TANK_CAPACITY, NuclearFluidHelper::isLiquidAir);

    /**
     * Holds the player to notify; revalidate and requestStructureRevalidation set the owner before
     * any status message or advancement.
     */
    private final MultiblockMessenger messenger = new MultiblockMessenger("Cryogenic Plant");
    /**
     * Server-side truth: empty means unformed; clients read the synced formed flag instead.
     */
    private Optional<CryoplantStructure> structure = Optional.empty();
    /**
     * Null whenever structure is empty, so shouldReactToBlockChange checks it before use.
     */
    private StructureSnapshot snapshot;
    /**
     * Starts as an invalid result so getValidationMessage and the packet message have a key before
     * the first validation runs.
     */
    private MultiblockValidationResult<CryoplantStructure> lastValidation = MultiblockValidationResult.invalid(
            List.of("create_nuclearindustry.cryoplant.error.not_formed"), List.of());
    /**
     * True at construction, so the first server tick with loaded chunks validates the plant.
     */
    private boolean pendingRevalidation = true;
    private int syncTimer;
    private final SyncThrottle throttle = new SyncThrottle(SYNC_STEPS, new double[SYNC_STEPS.length]);
    /**
     * Counts every sendData call, throttled or forced by revalidation.
     */
    private int clientSyncs;

    // Compressor block entities are cached and rescanned every COMPRESSOR_REFRESH ticks or when
    // the structure changes.
    private List<CryoplantCompressorBlockEntity> compressorCache = List.of();
    /**
     * Compared by reference in compressorSpeed, so any new structure object from revalidation
     * forces a rescan.
     */
    @Nullable
    private CryoplantStructure compressorsOf;
    /**
     * Ticks since the last rescan; reset to 0 on each rescan.
     */
    private int compressorCacheAge;
    private int compressorLookups; // number of rescans

    // Fractional amounts carried between ticks until a whole millibucket can be drained or filled.
    private double heliumDebt;
    private double nitrogenDebt;
    private double liquidCredit;
    private double airCredit;

    /**
     * Exponential moving average of liquid made per tick, updated in tick().
     */
    private double rate;
    /**
     * Moving average of the model's reported capacity.
     */
    private double capacity;
    /**
     * Average compressor speed factor from the latest liquefy call.
     */
    private double speed;
    /**
     * Unsmoothed precooling value from the latest model result.
     */
    private double precooling;
    /**
     * Cumulative totals as the model reports them, not as the tanks accepted them.
     */
    private double totalHelium;
    private double totalAir;
    private double totalLost;

    // Client-side copies of the structure state, filled from sync packets.
    private boolean formed;
    private int height;
    private int compressors;
    private boolean airMode;
    private BlockPos bottom = BlockPos.ZERO;
    private String message = "";

    public CryoplantControllerBlockEntity(BlockPos pos, BlockState state) {
        super(CryoRegistry.CRYOPLANT_CONTROLLER_ENTITY.get(), pos, state);
    }

    /**
     * Builds a tank whose onContentsChanged calls setChanged, so fills and drains from ports are
     * saved with the block entity.
     */
    private FluidTank tank(int capacity, Predicate<FluidStack> valid) {
        return new FluidTank(capacity, valid) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
    }

    /**
     * No Create behaviours are attached; all work happens in tick().
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        // Clients only run the client hook and return, so no simulation or revalidation happens
        // there.
        if (level.isClientSide) {
            CryoplantClientHooks.clientTick.accept(this);
            return;
        }
        if (pendingRevalidation) {
            BoundingBox reach = interestBounds();
            // If any chunk in the interest bounds is not loaded, the flag stays set and the check
            // repeats next tick.
            if (level.hasChunksAt(reach.minX(), reach.minZ(), reach.maxX(), reach.maxZ())) {
                revalidate(false, null);
            }
        }
        // An unformed plant yields IDLE, so the averages decay toward IDLE's values.
        var result = structure.map(this::liquefy).orElse(CryoplantModel.Result.IDLE);
        // Each tick moves 10% of the gap: from rate 0 with made 2.0, the rate becomes 0.2, then
        // 0.38, then 0.542.
        this.rate += (result.made() - rate) * AVERAGE;
        this.capacity += (result.capacity() - capacity) * AVERAGE;
        this.precooling = result.precooling();
        updateRunningState();
        // The throttle compares the current values with the last sent ones; forcedSyncTicks is
        // passed so it can also force a periodic send.
        if (++syncTimer >= SYNC_INTERVAL) {
            syncTimer = 0;
            if (throttle.due(level.getGameTime(), syncValues(), PerformanceConfig.forcedSyncTicks)) {
                sendData();
            }
        }
    }

    /**
     * The order must match SYNC_STEPS: four amounts, four fluid ids, rate, capacity, speed,
     * precooling, then a running flag of 1 or 0.
     */
    private double[] syncValues() {
        return new double[] {
                warmHeliumTank.getFluidAmount(), liquidHeliumTank.getFluidAmount(),
                nitrogenTank.getFluidAmount(), liquidAirTank.getFluidAmount(),
                fluidId(warmHeliumTank), fluidId(liquidHeliumTank),
                fluidId(nitrogenTank), fluidId(liquidAirTank),
                rate, capacity, speed, precooling,
                rate >= RUNNING_RATE ? 1 : 0};
    }

    /**
     * The fluid's numeric registry id, so a change of fluid type shows up as a change in a sync
     * value.
     */
    private static double fluidId(FluidTank tank) {
        return BuiltInRegistries.FLUID.getId(tank.getFluid().getFluid());
    }

    @Override
    public void sendData() {
        clientSyncs++;
        // Records what was sent so later throttle checks measure change from this packet; clients
        // skip this.
        if (level != null && !level.isClientSide) throttle.sent(level.getGameTime(), syncValues());
        super.sendData();
    }

    /**
     * Read-only counters exposing sync and rescan activity.
     */
    public int clientSyncCount() {
        return clientSyncs;
    }

    public int compressorLookups() {
        return compressorLookups;
    }

    // --- Simulation ----------------------------------------------------------------------------

    private CryoplantModel.Result liquefy(CryoplantStructure s) {
        // Speed is computed first so the model sees this tick's compressor state.
        this.speed = compressorSpeed(s);
        // Available amounts subtract debts and credits still pending, so the model never plans to
        // use helium already owed or space already promised; Math.max keeps them at or above zero.
        var result = CryoplantModel.tick(new CryoplantModel.Inputs(
                        s.mode(), s.height, speed,
                        Math.max(0, warmHeliumTank.getFluidAmount() - heliumDebt),
                        Math.max(0, liquidHeliumTank.getSpace() - liquidCredit),
                        Math.max(0, nitrogenTank.getFluidAmount() - nitrogenDebt),
                        Math.max(0, liquidAirTank.getSpace() - airCredit)),
                CryoConfig.plantParams());
        // Consume in the tank's own spendable unit; fractional remainders wait in the debt.
        heliumDebt += result.heliumTaken();
        nitrogenDebt += result.nitrogenUsed();
        liquidCredit += result.liquidHeliumMade();
        airCredit += result.liquidAirMade();
        // Drains the whole part of the debt and subtracts what actually came out: a debt of 2.7
        // drains 2 and leaves 0.7, and a short tank leaves the shortfall owed.
        heliumDebt -= warmHeliumTank.drain((int) Math.floor(heliumDebt), IFluidHandler.FluidAction.EXECUTE).getAmount();
        nitrogenDebt -= nitrogenTank.drain((int) Math.floor(nitrogenDebt), IFluidHandler.FluidAction.EXECUTE).getAmount();
        // Produce only in whole millibuckets; the sub-mB remainder waits in the credit.
        int liquid = (int) Math.floor(liquidCredit);
        // fill returns the amount accepted, so a full tank leaves the credit in place: a credit of
        // 3.4 fills 3 and keeps 0.4.
        if (liquid > 0) liquidCredit -= liquidHeliumTank.fill(
                new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), liquid), IFluidHandler.FluidAction.EXECUTE);
        int air = (int) Math.floor(airCredit);
        if (air > 0) airCredit -= liquidAirTank.fill(
                new FluidStack(AllNuclearFluids.LIQUID_AIR.get(), air), IFluidHandler.FluidAction.EXECUTE);
        // Totals add the model's fractional output directly, independent of tank acceptance.
        totalHelium += result.liquidHeliumMade();
        totalAir += result.liquidAirMade();
        totalLost += result.heliumLost();
        return result;
    }

    /** Average speed factor over the structure's compressor positions; missing or removed ones count as zero. */
    private double compressorSpeed(CryoplantStructure s) {
        // Short-circuiting means the age only advances while the structure is unchanged; a new
        // structure rebuilds at once.
        if (compressorsOf != s || ++compressorCacheAge >= COMPRESSOR_REFRESH) {
            compressorsOf = s;
            compressorCacheAge = 0;
            compressorLookups++;
            var found = new ArrayList<CryoplantCompressorBlockEntity>();
            for (BlockPos pos : s.compressorPositions()) {
                // Positions without a compressor block entity are left out of the cache.
                if (level.getBlockEntity(pos)
                        instanceof CryoplantCompressorBlockEntity compressor) found.add(compressor);
            }
            compressorCache = found;
        }
        double sum = 0;
        for (var compressor : compressorCache) {
            // A removed compressor contributes nothing until the next rescan drops it.
            if (!compressor.isRemoved()) sum += compressor.speedFactor();
        }
        int count = s.compressorPositions().size();
        // Divides by position count, not cache size: four positions with factors 1, 1, 0.5 and one
        // missing give 2.5 / 4 = 0.625.
        return count == 0 ? 0 : sum / count;
    }

    /**
     * Writes the RUNNING property only when it differs, avoiding redundant block updates;
     * UPDATE_CLIENTS sends the change to clients.
     */
    private void updateRunningState() {
        BlockState state = getBlockState();
        // States without the RUNNING property are left untouched.
        if (!state.hasProperty(CryoplantControllerBlock.RUNNING)) return;
        boolean nowRunning = structure.isPresent() && rate >= RUNNING_RATE;
        if (state.getValue(CryoplantControllerBlock.RUNNING) != nowRunning) {
            level.setBlock(getBlockPos(), state.setValue(CryoplantControllerBlock.RUNNING, nowRunning), Block.UPDATE_CLIENTS);
        }
    }

    /** Which tank a port of this mode talks to. */
    FluidTank tankFor(CryoplantPortMode mode) {
        // Exhaustive switch over the port modes, so each mode maps to exactly one tank.
        return switch (mode) {
            case HELIUM_IN -> warmHeliumTank;
            case LIQUID_HELIUM_OUT -> liquidHeliumTank;
            case NITROGEN_IN -> nitrogenTank;
            case LIQUID_AIR_OUT -> liquidAirTank;
        };
    }

    // --- Formation -----------------------------------------------------------------------------

    @Override
    public void initialize() {
        super.initialize();
        // Only the server registers with MultiblockRegistry, so block change tracking runs
        // server-side.
        if (level != null && !level.isClientSide) MultiblockRegistry.register(this);
    }

    @Override
    public void invalidate() {
        // Unregisters before the superclass invalidation, server-side only, matching initialize.
        if (level != null && !level.isClientSide) MultiblockRegistry.unregister(this);
        super.invalidate();
    }

    /** Re-validate immediately and report the result to the player. */
    public void attemptFormation(@Nullable Player player) {
        // Validates now instead of waiting for a tick, and reports the result to this player.
        revalidate(true, player);
    }

    @Override
    public void requestStructureRevalidation(@Nullable Player player) {
        // Only flags the request; tick() validates once the chunks in interestBounds are loaded.
        messenger.setOwner(player);
        pendingRevalidation = true;
    }

    @Override
    public BoundingBox interestBounds() {
        // A formed plant also watches the layer above and the one below it, where it can grow.
        if (structure.isPresent()) return structure.get().bounds().inflatedBy(0, 1, 0);
        // The unformed box spans 5 blocks in X and Z and 11 blocks vertically, centred on the
        // controller.
        BlockPos pos = getBlockPos();
        // Watch box around the controller while the plant is not formed.
        int reach = 5;
        return new BoundingBox(pos.getX() - 2, pos.getY() - reach, pos.getZ() - 2,
                pos.getX() + 2, pos.getY() + reach, pos.getZ() + 2);
    }

    @Override
    public boolean shouldReactToBlockChange(BlockChange change) {
        // A change at the controller itself only matters if it was removed or replaced.
        if (change.pos().equals(getBlockPos())) {
            return change.removed() || !change.state().is(CryoRegistry.CRYOPLANT_CONTROLLER.get());
        }
        // When formed, changes to the positions captured at validation matter, and a part placed
        // beyond them may add a layer. When unformed, any removal or any multiblock part placement
        // may complete the plant.
        if (structure.isPresent()) return snapshot != null && (snapshot.isAffectedBy(change)
                || !snapshot.contains(change.pos()) && change.isMultiblockPart());
        // Unformed: any removal or part placement inside the interest bounds may be relevant.
        return change.removed() || change.isMultiblockPart();
    }

    private void revalidate(boolean playerInitiated, @Nullable Player player) {
        messenger.setOwner(player);
        // The flag is cleared first, so a block change during validation can set it again for the
        // next tick.
        pendingRevalidation = false;
        if (level == null) return;
        boolean wasFormed = structure.isPresent();
        var result = CryoplantStructureValidator.validate(level, getBlockPos());
        lastValidation = result;
        String k = "create_nuclearindustry.cryoplant.";
        // Forms only when the result says formed and also carries a structure.
        if (result.formed() && result.structure().isPresent()) {
            var next = result.structure().get();
            setStructure(Optional.of(next));
            // Announces and awards only on a player request or a fresh formation, so silent
            // re-validation of a formed plant stays quiet.
            if (playerInitiated || !wasFormed) {
                NuclearAdvancements.awardMachine(level, getBlockPos(),
                        messenger.owner(level), NuclearEvent.CRYOPLANT_FORMED);
                messenger.status(level, playerInitiated ? player : null,
                        Component.translatable(k + "formed", next.height, next.compressorPositions().size())
                                .withStyle(ChatFormatting.AQUA));
            }
        } else {
            setStructure(Optional.empty());
            // Reports failure only on a player request or when a formed plant breaks; an
            // incomplete unformed plant stays silent otherwise.
            if (playerInitiated || wasFormed) {
                messenger.status(level, playerInitiated ? player : null,
                        Component.translatable(wasFormed ? k + "broken" : k + "incomplete",
                                CryoplantStructureValidator.describe(result.primaryMessage()))
                                .withStyle(ChatFormatting.RED));
            }
        }
        // Sends at once, outside the throttle, so clients see the new formed state and message
        // immediately.
        sendData();
        setChanged();
    }

    private void setStructure(Optional<CryoplantStructure> next) {
        // Compares the bounds as Optionals, so forming, breaking or resizing all count as changed.
        boolean boundsChanged = !structure.map(CryoplantStructure::bounds)
                .equals(next.map(CryoplantStructure::bounds));
        // Old parts are unlinked before the new structure links, so parts in both end up linked to
        // the new one.
        structure.ifPresent(this::unlinkParts);
        this.structure = next;
        // Snapshot of the validated positions, used to tell which later block changes affect the plant.
        this.snapshot = next.map(s -> StructureSnapshot.capture(level, s.allPositions())).orElse(null);
        next.ifPresent(this::linkParts);
        // The registry index is refreshed only when the watched area moves or changes size.
        if (boundsChanged) MultiblockRegistry.reindex(this);
    }

    private void linkParts(CryoplantStructure s) {
        // Each compressor gets an equal share of the plant's height.
        double share = (double) s.height / Math.max(1, s.compressorPositions().size());
        for (BlockPos pos : s.portPositions()) {
            if (level.getBlockEntity(pos) instanceof CryoplantPortBlockEntity port) port.link(getBlockPos());
        }
        for (BlockPos pos : s.compressorPositions()) {
            if (level.getBlockEntity(pos) instanceof CryoplantCompressorBlockEntity compressor) {
                compressor.link(getBlockPos(), share);
            }
        }
    }

    private void unlinkParts(CryoplantStructure s) {
        for (BlockPos pos : s.portPositions()) {
            if (level.getBlockEntity(pos) instanceof CryoplantPortBlockEntity port) port.unlink(getBlockPos());
        }
        for (BlockPos pos : s.compressorPositions()) {
            if (level.getBlockEntity(pos) instanceof CryoplantCompressorBlockEntity compressor) {
                compressor.unlink(getBlockPos());
            }
        }
    }

    // --- Read API --------------------------------------------------------------------------------

    public Optional<CryoplantStructure> getStructure() {
        return structure;
    }

    public String getValidationMessage() {
        // Empty while formed; otherwise the validator's primary message key.
        return lastValidation.formed() ? "" : lastValidation.primaryMessage();
    }

    public boolean isFormed() {
        // The client answers from the synced flag, the server from the structure itself.
        return level != null && level.isClientSide ? formed : structure.isPresent();
    }

    public boolean isRunning() {
        // On clients the rate comes from the last received packet.
        return isFormed() && rate >= RUNNING_RATE;
    }

    public boolean isAirMode() {
        return level != null && level.isClientSide ? airMode
                : structure.map(s -> s.mode() == CryoplantModel.Mode.AIR).orElse(false);
    }

    public int getHeight() {
        return level != null && level.isClientSide ? height : structure.map(s -> s.height).orElse(0);
    }

    public BlockPos getBottomCenter() {
        // An unformed plant on the client reports the controller's own position.
        if (level != null && level.isClientSide) return formed ? bottom : getBlockPos();
        return structure.map(s -> s.bottomCenter).orElse(getBlockPos());
    }

    public FluidTank getWarmHeliumTank() {
        return warmHeliumTank;
    }

    public FluidTank getLiquidHeliumTank() {
        return liquidHeliumTank;
    }

    public FluidTank getNitrogenTank() {
        return nitrogenTank;
    }

    public FluidTank getLiquidAirTank() {
        return liquidAirTank;
    }

    public double getRate() {
        return rate;
    }

    public double getSpeed() {
        return speed;
    }

    public double getTotalHelium() {
        return totalHelium;
    }

    public double getTotalAir() {
        return totalAir;
    }

    public double getTotalLost() {
        return totalLost;
    }

    // --- Goggles -------------------------------------------------------------------------------

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // The tooltip reads the client-side copies (height, compressors, airMode, message), which
        // only client packets fill.
        String k = "create_nuclearindustry.cryoplant.goggles.";
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.cryoplant_controller"))
                .withStyle(ChatFormatting.GOLD));
        if (!isFormed()) {
            tooltip.add(line(CryoplantStructureValidator.describe(message), ChatFormatting.RED));
            return true;
        }
        tooltip.add(line(Component.translatable(k + "size", height, compressors), ChatFormatting.GRAY));
        // The speed factor shown as a percentage: 0.625 rounds to 63.
        tooltip.add(line(Component.translatable(k + "compressors", Math.round(speed * 100)),
                speed > 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
        if (airMode) {
            tooltip.add(line(Component.translatable(k + "air_mode"), ChatFormatting.AQUA));
            tooltip.add(line(Component.translatable(k + "making_air", one(rate), one(capacity)),
                    rate >= RUNNING_RATE ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
            tooltip.add(line(Component.translatable(k + "air_tank",
                    liquidAirTank.getFluidAmount(), liquidAirTank.getCapacity()), ChatFormatting.GRAY));
            return true;
        }
        tooltip.add(line(Component.translatable(k + "helium_mode"), ChatFormatting.AQUA));
        tooltip.add(line(Component.translatable(k + "making_helium", one(rate), one(capacity)),
                rate >= RUNNING_RATE ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        tooltip.add(line(Component.translatable(k + "helium_tanks",
                warmHeliumTank.getFluidAmount(), liquidHeliumTank.getFluidAmount(),
                liquidHeliumTank.getCapacity()), ChatFormatting.GRAY));
        // The nitrogen line appears while the tank holds nitrogen or precooling is active; the
        // bonus is precooling times CryoConfig.nitrogenBonus as a percentage.
        if (nitrogenTank.getFluidAmount() > 0 || precooling > 0) {
            tooltip.add(line(Component.translatable(k + "nitrogen", nitrogenTank.getFluidAmount(),
                    Math.round((precooling * CryoConfig.nitrogenBonus) * 100)), ChatFormatting.AQUA));
        }
        // Both warnings require turning compressors, and an empty helium tank takes precedence
        // over a full output tank.
        if (speed > 0 && warmHeliumTank.isEmpty()) {
            tooltip.add(line(Component.translatable(k + "no_helium"), ChatFormatting.YELLOW));
        } else if (speed > 0 && liquidHeliumTank.getSpace() == 0) {
            tooltip.add(line(Component.translatable(k + "full"), ChatFormatting.YELLOW));
        }
        return true;
    }

    private static String one(double value) {
        // Locale.ROOT keeps a dot as the decimal mark; 0.384 formats as "0.4".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static Component line(Component text, ChatFormatting style) {
        // Indents each detail line one space deeper than the title line.
        return Component.literal("     ").append(text).withStyle(style);
    }

    // --- Persistence + sync ----------------------------------------------------------------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("WarmHelium", warmHeliumTank.writeToNBT(registries, new CompoundTag()));
        tag.put("LiquidHelium", liquidHeliumTank.writeToNBT(registries, new CompoundTag()));
        tag.put("Nitrogen", nitrogenTank.writeToNBT(registries, new CompoundTag()));
        tag.put("LiquidAir", liquidAirTank.writeToNBT(registries, new CompoundTag()));
        tag.putDouble("Rate", rate);
        tag.putDouble("Capacity", capacity);
        tag.putDouble("Speed", speed);
        tag.putDouble("Precooling", precooling);
        tag.putDouble("TotalHelium", totalHelium);
        tag.putDouble("TotalAir", totalAir);
        tag.putDouble("TotalLost", totalLost);
        // Debts and credits are saved so fractional remainders survive a reload.
        tag.putDouble("HeliumDebt", heliumDebt);
        tag.putDouble("NitrogenDebt", nitrogenDebt);
        tag.putDouble("LiquidCredit", liquidCredit);
        tag.putDouble("AirCredit", airCredit);
        // Structure facts go only into client packets; saved data holds none of the structure.
        if (clientPacket) {
            tag.putBoolean("Formed", structure.isPresent());
            tag.putInt("Height", structure.map(s -> s.height).orElse(0));
            tag.putInt("Compressors", structure.map(s -> s.compressorPositions().size()).orElse(0));
            tag.putBoolean("AirMode", structure.map(s -> s.mode() == CryoplantModel.Mode.AIR).orElse(false));
            // An unformed plant sends the controller's own position as the bottom.
            tag.putLong("Bottom", structure.map(s -> s.bottomCenter).orElse(getBlockPos()).asLong());
            tag.putString("Message", lastValidation.formed() ? "" : lastValidation.primaryMessage());
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        warmHeliumTank.readFromNBT(registries, tag.getCompound("WarmHelium"));
        liquidHeliumTank.readFromNBT(registries, tag.getCompound("LiquidHelium"));
        nitrogenTank.readFromNBT(registries, tag.getCompound("Nitrogen"));
        liquidAirTank.readFromNBT(registries, tag.getCompound("LiquidAir"));
        rate = tag.getDouble("Rate");
        capacity = tag.getDouble("Capacity");
        speed = tag.getDouble("Speed");
        precooling = tag.getDouble("Precooling");
        totalHelium = tag.getDouble("TotalHelium");
        totalAir = tag.getDouble("TotalAir");
        totalLost = tag.getDouble("TotalLost");
        heliumDebt = tag.getDouble("HeliumDebt");
        nitrogenDebt = tag.getDouble("NitrogenDebt");
        liquidCredit = tag.getDouble("LiquidCredit");
        airCredit = tag.getDouble("AirCredit");
        // Client packets fill the display copies that the read API and tooltip use on the client.
        if (clientPacket) {
            formed = tag.getBoolean("Formed");
            height = tag.getInt("Height");
            compressors = tag.getInt("Compressors");
            airMode = tag.getBoolean("AirMode");
            bottom = BlockPos.of(tag.getLong("Bottom"));
            message = tag.getString("Message");
        } else {
            // A world load restores no structure, so the next server tick must revalidate to
            // rebuild it and relink the parts.
            pendingRevalidation = true;
        }
    }
}
