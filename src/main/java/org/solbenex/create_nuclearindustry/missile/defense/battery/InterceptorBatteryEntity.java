package org.solbenex.create_nuclearindustry.missile.defense.battery;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RangedWrapper;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseCommand;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseSettings;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementBoard;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementSource;
import org.solbenex.create_nuclearindustry.missile.defense.FireResult;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorDesigns;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorShooter;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.physics.BallisticModel;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptSolution;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptorEnvelope;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.radar.RadarNetwork;

/**
 * The point-defense battery: a kinetic 2x2x2 multi-block whose slew rate
 * scales with RPM.
 *
 * <p>Four interceptor tubes share one yaw/pitch barrel. Engagement orders are
 * queued on the battery; the barrel slews toward each target's intercept
 * point and launches a ready round once aligned.</p>
 */
public class InterceptorBatteryEntity extends KineticBlockEntity implements InterceptorShooter {

    public static final int TUBES = 4;

    public enum Status { UNPOWERED, IDLE, TRACKING, SLEWING, RELOADING, EMPTY, HOLD, ON_SHIP }

    /** Tube magazines, one interceptor per slot. */
    protected final ItemStackHandler tubes = new ItemStackHandler(TUBES) {
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(DefenseRegistry.INTERCEPTOR.get());
        }

        @Override public int getSlotLimit(int slot) {
            return 1;
        }

        @Override protected void onContentsChanged(int slot) {
            if (level == null || level.isClientSide) return;
            // Filling a tube restarts its reload timer from the configured seconds times 20 ticks;
            // emptying it clears the timer. This only runs server-side, so clients keep whatever
            // timers arrive in synced data.
            loading[slot] = getStackInSlot(slot).isEmpty() ? 0 : DefenseConfig.batteryReloadSeconds * 20;
            changed();
        }
    };

    /** Input-only view of {@link #tubes} for external capabilities. */
    private final IItemHandler insertOnlyTubes = new RangedWrapper(tubes, 0, TUBES) {
        // Extraction always returns empty, so hoppers and pipes can fill tubes but never pull
        // rounds out; removal goes through takeReady or a fired launch.
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }
    };

    /** Per-tube reload timers in ticks, server-side. */
    protected final int[] loading = new int[TUBES];

    protected String code = "";
    protected DefenseSettings settings;
    protected @Nullable UUID owner;

    /** Barrel yaw / pitch in degrees, with last-tick and target values. */
    protected float yaw, pitch = 45f, lastYaw, lastPitch = 45f, targetYaw, targetPitch = 45f;
    protected long lastFired = Long.MIN_VALUE;
    protected Status status = Status.UNPOWERED;

    /** Pending engagement orders. */
    private final ArrayDeque<Order> orders = new ArrayDeque<>();
    private long lastSolve = Long.MIN_VALUE;
    private boolean aimed;

    private static final int RESOLVE_TICKS = 5, LAUNCH_SPACING = 4;
    private static final float ALIGNED = 2f;

    private record Order(UUID target, EngagementSource source, long expiry) {}

    public InterceptorBatteryEntity(BlockPos pos, BlockState state) {
        super(DefenseRegistry.BATTERY_ENTITY.get(), pos, state);
        settings = DefenseSettings.defaults(pos);
    }

    // -- ports ------------------------------------------------------------------

    public IItemHandler tubes() {
        return insertOnlyTubes;
    }

    public ItemStackHandler tubeInventory() {
        return tubes;
    }

    /** Loads one interceptor into the first empty tube (starts its reload
     *  cycle); {@code true} if a round was taken from {@code held}. */
    public boolean loadOne(ItemStack held) {
        if (!held.is(DefenseRegistry.INTERCEPTOR.get())) return false;
        for (int i = 0; i < TUBES; i++) {
            if (tubes.getStackInSlot(i).isEmpty()) {
                // The slot limit is 1, so exactly one round is copied in and the held stack loses
                // one. Setting the slot fires onContentsChanged, which starts the reload.
                tubes.setStackInSlot(i, held.copyWithCount(1));
                held.shrink(1);
                return true;
            }
        }
        return false;
    }

    /** Removes and returns the first ready round, or an empty stack. */
    public ItemStack takeReady() {
        for (int i = 0; i < TUBES; i++) {
            if (ready(i)) {
                ItemStack out = tubes.getStackInSlot(i);
                tubes.setStackInSlot(i, ItemStack.EMPTY);
                return out;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Rests the barrel pointing out the front. */
    public void restFacing(Direction facing) {
        // The rest yaw is the facing's rotation minus 180 degrees, wrapped. Current, last and
        // target yaw are all set together, so the barrel does not animate into place.
        float rest = TurretAim.wrap(facing.toYRot() - 180f);
        targetYaw = rest;
        lastYaw = rest;
        yaw = rest;
        changed();
    }

    private boolean ready(int tube) {
        return !tubes.getStackInSlot(tube).isEmpty() && loading[tube] == 0;
    }

    /** Ticks left reloading in a tube, {@code 0} when ready/empty. */
    public int loadingTicks(int tube) {
        return tube >= 0 && tube < TUBES ? loading[tube] : 0;
    }

    // -- config -----------------------------------------------------------------

    public String code() {
        return code;
    }

    public void setCode(String code) {
        this.code = LinkCode.sanitize(code);
        changed();
    }

    public DefenseSettings settings() {
        return settings;
    }

    public void setSettings(DefenseSettings settings) {
        this.settings = settings;
        changed();
    }

    @Nullable public UUID owner() {
        return owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        changed();
    }

    // -- animation state ---------------------------------------------------------

    /** Interpolated barrel yaw / pitch. */
    public float yaw(float partialTick) {
        return Mth.rotLerp(partialTick, lastYaw, yaw);
    }

    public float pitch(float partialTick) {
        return Mth.lerp(partialTick, lastPitch, pitch);
    }

    /** Yaw the barrel is slewing toward. */
    public float targetYaw() {
        return targetYaw;
    }

    /** Game time of the last launch. */
    public long lastFired() {
        return lastFired;
    }

    public Status status() {
        return status;
    }

    /** Engagement orders queued on the battery. */
    public int queuedOrders() {
        return orders.size();
    }

    // -- goggles ----------------------------------------------------------------

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        int ready = 0;
        int loadingCount = 0;
        for (int i = 0; i < TUBES; i++) {
            if (ready(i)) ready++;
            else if (loading[i] > 0) loadingCount++;
        }
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.interceptor_battery"))
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("     ")
                .append(Component.translatable("battery.create_nuclearindustry." + status.name().toLowerCase(Locale.ROOT)))
                .withStyle(status == Status.UNPOWERED || status == Status.ON_SHIP || status == Status.EMPTY
                        ? ChatFormatting.RED : status == Status.HOLD ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        tooltip.add(Component.literal("     ")
                .append(Component.translatable("battery.create_nuclearindustry.rounds", ready, loadingCount))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("     ")
                .append(LinkCode.complete(code)
                        ? Component.translatable("battery.create_nuclearindustry.network", code)
                        : Component.translatable("battery.create_nuclearindustry.no_network"))
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.literal("     ")
                .append(Component.translatable(
                        settings.auto() ? "battery.create_nuclearindustry.goggles.auto"
                                : "battery.create_nuclearindustry.goggles.manual",
                        Component.translatable("battery.create_nuclearindustry.doctrine."
                                + settings.doctrine().name().toLowerCase(Locale.ROOT))))
                .withStyle(settings.auto() ? ChatFormatting.AQUA : ChatFormatting.GRAY));
        tooltip.add(Component.literal("     ")
                .append(settings.zoneRadius() == 0
                        ? Component.translatable("battery.create_nuclearindustry.goggles.zone_default",
                                Math.round(DefenseConfig.batteryRange))
                        : Component.translatable("battery.create_nuclearindustry.goggles.zone",
                                settings.zoneRadius(), settings.zoneX(), settings.zoneZ()))
                .withStyle(ChatFormatting.GRAY));
        return true;
    }

    // -- sync ---------------------------------------------------------------------

    protected void changed() {
        setChanged();
        // A comparator may stand at any of the eight cells, so each one tells its neighbours.
        if (level != null) for (BlockPos cell : BlockPos.betweenClosed(worldPosition, worldPosition.offset(1, 1, 1)))
            level.updateNeighbourForOutputSignal(cell, getBlockState().getBlock());
        if (level instanceof ServerLevel) sendData();
    }

    // -- kinetics -------------------------------------------------------------------

    @Override
    public float calculateStressApplied() {
        return lastStressApplied = (float) DefenseConfig.batteryStressImpact;
    }

    private float slewRate() {
        return (float) (DefenseConfig.batterySlewDegreesPerRpm * Math.abs(getSpeed()));
    }

    @Override
    public void tick() {
        super.tick();
        lastYaw = yaw;
        lastPitch = pitch;
        if (level == null) return;
        if (level.isClientSide) {
            // Ease toward the last targeted angles (re-targeting is server-side).
            float rate = slewRate();
            yaw = TurretAim.yawStep(yaw, targetYaw, rate);
            pitch = TurretAim.pitchStep(pitch, targetPitch, rate);
            // The reload counts down here too: the server syncs a tube only when it turns ready.
            for (int i = 0; i < TUBES; i++) if (loading[i] > 0) loading[i]--;
            return;
        }
        ServerLevel sl = (ServerLevel) level;

        boolean changed = false;
        for (int i = 0; i < TUBES; i++) {
            // A timer counts down only while above zero; a sync is requested only on the tick a
            // tube becomes ready. The timers are saved, so a counting one marks the battery changed.
            if (loading[i] > 0) {
                setChanged();
                if (--loading[i] == 0) changed = true;
            }
        }

        Status next;
        if (!operational()) {
            next = onShip() ? Status.ON_SHIP : Status.UNPOWERED;
        } else {
            boolean hold = redstone();
            // Automatic engagement needs no redstone hold, auto mode, a complete link code and a
            // tick on the auto interval. Tracks whose owner matches this battery's owner are its
            // own, left alone unless engageOwnMissiles is on, and a null owner matches none.
            if (!hold && settings.auto() && LinkCode.complete(code)
                    && sl.getGameTime() % DefenseConfig.autoIntervalTicks == 0L) {
                DefenseCommand.autoEngage(sl, RadarNetwork.networkTracks(sl, code, worldPosition),
                        List.of(this), settings,
                        f -> owner != null && owner.equals(f.owner()), EngagementSource.AUTO_BATTERY);
            }
            // Stale orders are dropped before the queue head is engaged, so engage() normally sees
            // a live target.
            expire(sl);
            // A hold, or a turn to manual, also drops the automatic orders already queued; orders
            // from other sources stay.
            while ((hold || !settings.auto()) && !orders.isEmpty() && orders.peek().source == EngagementSource.AUTO_BATTERY) drop(sl);
            float beforeYaw = targetYaw;
            if (!orders.isEmpty()) next = engage(sl, orders.peek());
            else next = hold ? Status.HOLD
                    : readyRounds() > 0 ? Status.IDLE : hasLoading() ? Status.RELOADING : Status.EMPTY;
            // Turns of the target yaw under half a degree are not synced; clients keep easing
            // toward the last synced target.
            if (Math.abs(TurretAim.wrap(targetYaw - beforeYaw)) > 0.5f) changed = true;
            float rate = slewRate();
            yaw = TurretAim.yawStep(yaw, targetYaw, rate);
            pitch = TurretAim.pitchStep(pitch, targetPitch, rate);
        }
        if (next != status) {
            status = next;
            changed = true;
        }
        if (changed) changed();
    }

    /** Whether the battery sits on a ship; also true when there is no level. */
    private boolean onShip() {
        return level == null || ShipSpace.onShip(level, worldPosition);
    }

    /**
     * A signal on any of the 8 cells of the 2x2x2 footprint counts, measured from the master at
     * the min corner.
     */
    private boolean redstone() {
        if (level == null) return false;
        for (int dx = 0; dx < 2; dx++)
            for (int dy = 0; dy < 2; dy++)
                for (int dz = 0; dz < 2; dz++)
                    if (level.hasNeighborSignal(worldPosition.offset(dx, dy, dz))) return true;
        return false;
    }

    /** Whether a redstone signal on any part of the battery holds it. */
    public boolean held() {
        return redstone();
    }

    /** Drops every queued order, each releasing its claim on the board, as a table's CEASE does. */
    public void dropOrders() {
        if (level instanceof ServerLevel sl && !orders.isEmpty()) {
            while (!orders.isEmpty()) drop(sl);
            setChanged();
        }
    }

    private boolean hasLoading() {
        for (int t : loading) if (t > 0) return true;
        return false;
    }

    private void expire(ServerLevel level) {
        // Orders are dropped from the head once their expiry tick has come, the tick the board
        // counts their claim expired, or once their flight is no longer tracked. Each drop
        // releases the board claim for this battery.
        while (!orders.isEmpty()
                && (orders.peek().expiry <= level.getGameTime()
                        || FlightTracker.get(level).get(orders.peek().target) == null)) drop(level);
    }

    private void drop(ServerLevel level) {
        EngagementBoard.release(level, orders.remove().target, worldPosition);
        // The next order at the head must compute a fresh solution before aiming.
        aimed = false;
        // Its round is free again, which the comparators read.
        changed();
    }

    private Status engage(ServerLevel level, Order order) {
        Flight target = FlightTracker.get(level).get(order.target);
        if (target == null) {
            drop(level);
            return Status.TRACKING;
        }
        // A solution is recomputed when a new order is first aimed, then at most every
        // RESOLVE_TICKS ticks while slewing.
        if (!aimed || level.getGameTime() - lastSolve >= RESOLVE_TICKS) {
            lastSolve = level.getGameTime();
            Optional<InterceptSolution> sol = DefenseCommand.solve(level, target, this, 0);
            if (sol.isEmpty()) {
                drop(level);
                return Status.TRACKING;
            }
            TurretAim.Angles aim = TurretAim.fromDirection(sol.get().point().sub(launchPoint()));
            targetYaw = aim.yaw();
            targetPitch = aim.pitch();
            aimed = true;
        }
        if (!TurretAim.aligned(yaw, pitch, new TurretAim.Angles(targetYaw, targetPitch), ALIGNED)) {
            return Status.SLEWING;
        }
        // Launches are spaced at least LAUNCH_SPACING ticks apart. The solution is recomputed at
        // the moment of launch, because the cached aim may be up to RESOLVE_TICKS old.
        if (readyTube() >= 0 && level.getGameTime() >= lastFired + LAUNCH_SPACING) {
            Optional<InterceptSolution> sol = DefenseCommand.solve(level, target, this, 0);
            if (sol.isEmpty()) {
                drop(level);
                return Status.TRACKING;
            }
            int tube = readyTube();
            var round = DefenseCommand.launch(level, this, target, sol.get(),
                    envelope(MissileConfig.flightParams()).design(),
                    InterceptorDesigns.BATTERY_SHAPE, null);
            // If launch returns null, the order and the round stay in place and the launch is
            // tried again on a later tick.
            if (round != null) {
                orders.remove();
                aimed = false;
                tubes.setStackInSlot(tube, ItemStack.EMPTY); // one round per tube
                lastFired = level.getGameTime();
                changed();
            }
            return Status.TRACKING;
        }
        return Status.TRACKING;
    }

    private int readyTube() {
        for (int i = 0; i < TUBES; i++) {
            if (ready(i)) return i;
        }
        return -1;
    }

    // -- InterceptorShooter ---------------------------------------------------------

    @Override public BlockPos shooterPos() {
        return worldPosition;
    }

    @Override public ShooterType shooterType() {
        return ShooterType.BATTERY;
    }

    @Override @Nullable public UUID shooterOwner() {
        return owner;
    }

    @Override public boolean operational() {
        return !isRemoved() && !onShip() && Math.abs(getSpeed()) >= MissileConfig.minimumRpm
                && !isOverStressed();
    }

    @Override public int readyRounds() {
        int ready = 0;
        for (int i = 0; i < TUBES; i++) if (ready(i)) ready++;
        // Each queued order has a round reserved for it. With 3 ready tubes and 2 queued orders
        // this reports 1, which keeps order() from queueing more engagements than there are
        // rounds.
        return Math.max(0, ready - orders.size()); // rounds already promised are spent
    }

    @Override public int reactionTicks(V3 direction) {
        float slew = slewRate();
        // A stopped barrel cannot slew, so a very large reaction time is reported instead of
        // dividing by zero.
        if (slew <= 0f) return 100000;
        TurretAim.Angles need = TurretAim.fromDirection(direction);
        // The angular error divided by the per-tick slew, rounded up, plus a two-tick margin. For
        // example, 30 degrees at 4 degrees per tick gives ceil(7.5) + 2 = 10 ticks.
        return (int) Math.ceil(TurretAim.error(yaw, pitch, need) / slew) + 2;
    }

    @Override public V3 launchPoint() {
        // When no tube is ready, the first tube's offset is used so that a launch point can still
        // be computed.
        int tube = Math.max(0, readyTube());
        float[] off = BatteryGeometry.TUBE_OFFSETS[tube];
        // Muzzle just past the barrel tip, rotated by the current aim.
        V3 rel = TurretAim.rotate(new V3(off[0], off[1], -1.1f), yaw, pitch);
        float[] pivot = BatteryGeometry.CANISTER_PIVOT;
        return new V3(worldPosition.getX() + pivot[0], worldPosition.getY() + pivot[1], worldPosition.getZ() + pivot[2])
                .add(rel);
    }

    @Override public InterceptorEnvelope envelope(BallisticModel.Params serviceCeilingSource) {
        double y = worldPosition.getY();
        return new InterceptorEnvelope(
                InterceptorDesigns.battery(DefenseConfig.batteryDeltaV, DefenseConfig.batteryAcceleration),
                0.0, DefenseConfig.batteryEjectSpeed,
                DefenseConfig.batteryRange,
                y + DefenseConfig.batteryMinAltitude,
                Math.min(serviceCeilingSource.atmosphereTop(), y + DefenseConfig.batteryCeiling),
                false, DefenseConfig.batteryBasePk, 20.0, 600);
    }

    @Override public double seekerFactor() {
        return 1.0;
    }

    @Override public FireResult order(ServerLevel level, UUID target, EngagementSource source) {
        if (!operational()) return FireResult.OFFLINE;
        // Only auto-battery orders respect the redstone hold; other engagement sources can still
        // queue orders while the battery is held.
        if (source == EngagementSource.AUTO_BATTERY && redstone()) return FireResult.HOLD;
        if (readyRounds() <= 0) return FireResult.NO_AMMO;
        orders.add(new Order(target, source, level.getGameTime() + DefenseConfig.orderExpireTicks));
        changed();
        return FireResult.QUEUED;
    }

    // -- persistence ------------------------------------------------------------------

    /** The board, kept in memory only, holds the saved orders' reservations while the battery is
     *  loaded: it hands them back as it unloads and takes them again as it loads. */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) for (Order order : orders) EngagementBoard.reserve(sl, order.target, worldPosition, order.expiry);
        // The parts offer these tubes too, and a part in another chunk is not told that this one loaded again.
        if (level instanceof ServerLevel sl) for (BlockPos part : BlockPos.betweenClosed(worldPosition, worldPosition.offset(1, 1, 1))) sl.invalidateCapabilities(part);
    }

    @Override
    public void invalidate() {
        if (level instanceof ServerLevel sl) for (Order order : orders) EngagementBoard.release(sl, order.target, worldPosition);
        super.invalidate();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putString("Code", code);
        tag.put("Defense", settings.save());
        tag.put("Tubes", tubes.serializeNBT(registries));
        tag.putIntArray("Loading", loading);
        tag.putFloat("Yaw", yaw);
        tag.putFloat("Pitch", pitch);
        // Status, last fire time and target angles are sent only in client packets and are not
        // saved to disk. After a load, the target is reset to the saved angles.
        if (clientPacket) {
            tag.putString("Status", status.name().toLowerCase(Locale.ROOT));
            tag.putLong("LastFired", lastFired);
            tag.putFloat("TargetYaw", targetYaw);
            tag.putFloat("TargetPitch", targetPitch);
        } else {
            // Queued orders are saved, so an order still waiting for the barrel survives a chunk reload.
            ListTag queued = new ListTag();
            for (Order order : orders) {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("Target", order.target);
                entry.putString("Source", order.source.name());
                entry.putLong("Expiry", order.expiry);
                queued.add(entry);
            }
            tag.put("Orders", queued);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        code = LinkCode.sanitize(tag.getString("Code"));
        settings = DefenseSettings.load(tag.getCompound("Defense"),
                DefenseSettings.defaults(worldPosition));
        // Tubes are copied from a temporary handler, so a saved inventory of a different size is
        // cut or padded to TUBES slots. Missing or negative timers become 0.
        ItemStackHandler loaded = new ItemStackHandler(TUBES);
        loaded.deserializeNBT(registries, tag.getCompound("Tubes"));
        for (int i = 0; i < TUBES; i++) {
            tubes.setStackInSlot(i, i < loaded.getSlots() ? loaded.getStackInSlot(i) : ItemStack.EMPTY);
        }
        int[] saved = tag.getIntArray("Loading");
        for (int i = 0; i < TUBES; i++) loading[i] = i < saved.length ? Math.max(0, saved[i]) : 0;
        float syncYaw = tag.getFloat("Yaw");
        float syncPitch = tag.contains("Pitch") ? tag.getFloat("Pitch") : 45f;
        if (clientPacket) {
            try {
                // An unknown or missing status name falls back to UNPOWERED.
                status = Status.valueOf(tag.getString("Status").toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                status = Status.UNPOWERED;
            }
            lastFired = tag.getLong("LastFired");
            targetYaw = tag.getFloat("TargetYaw");
            targetPitch = tag.contains("TargetPitch") ? tag.getFloat("TargetPitch") : syncPitch;
            // Small drifts are left for the client's own easing, which avoids visible snapping.
            // Only a mismatch over 10 degrees snaps the barrel to the server angle.
            if (Math.abs(TurretAim.wrap(syncYaw - yaw)) > 10f || Math.abs(syncPitch - pitch) > 10f) {
                lastYaw = syncYaw;
                yaw = syncYaw;
                lastPitch = syncPitch;
                pitch = syncPitch;
            }
        } else {
            orders.clear();
            for (Tag entry : tag.getList("Orders", Tag.TAG_COMPOUND)) {
                CompoundTag order = (CompoundTag) entry;
                orders.add(new Order(order.getUUID("Target"), EngagementSource.valueOf(order.getString("Source")), order.getLong("Expiry")));
            }
            targetYaw = syncYaw;
            lastYaw = syncYaw;
            yaw = syncYaw;
            targetPitch = syncPitch;
            lastPitch = syncPitch;
            pitch = syncPitch;
        }
    }

}
