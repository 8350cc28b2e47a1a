/*
 * Runs one block of a multi-block waste cask, whose shape is formed by Create's connectivity
 * handler around a controller block that stores the shape (radius, length) and the whole cask's
 * breach damage. Each block keeps its own inventory; the controller wraps every part's inventory
 * into one handler that all faces expose, and caches the summed activity of all parts, marked
 * stale by any part's content change. The server controller refreshes that total once per lazy
 * tick, syncs it to clients when it moves enough, and leaks while breached. Breach damage is moved
 * onto the controller whenever a block joins, leaves or is unmounted, so it is not lost.
 */
package org.solbenex.create_nuclearindustry.wastetransport.cask;

import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.nbt.NBTHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Clearable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.wrapper.CombinedInvWrapper;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceKitItem;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.wastetransport.WasteCargo;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportConfig;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportText;
import org.solbenex.create_nuclearindustry.wastetransport.breach.BreachEffects;
import org.solbenex.create_nuclearindustry.wastetransport.breach.BreachModel;
import org.solbenex.create_nuclearindustry.wastetransport.breach.WasteContainer;

public class WasteCaskBlockEntity extends SmartBlockEntity implements IMultiBlockEntityContainer.Inventory,
        Clearable, WasteContainer, RadiationEmitter, IHaveGoggleInformation {

    /**
     * Lazy tick period in ticks: activity refresh, client sync and leaking run once every 20
     * ticks.
     */
    private static final int UPDATE_INTERVAL = 20;

    /**
     * This block's own slots, caskSlotsPerBlock of them; the clock gives the acceptance check the
     * game time, or -1 before a level is set, and every change runs onContentsChanged.
     */
    protected final WasteCaskInventory inventory = new WasteCaskInventory(
            WasteTransportConfig.caskSlotsPerBlock, () -> level == null ? -1 : level.getGameTime(),
            this::onContentsChanged);

    /**
     * Null or this block's own position marks the controller; any other value is the controller's
     * position.
     */
    protected BlockPos controller;
    /**
     * Position seen on the first tick; a later mismatch means the block entity moved, and the cask
     * is split apart in tick.
     */
    protected BlockPos lastKnownPos;
    /**
     * Asks the next tick to form the multi-block again; it is saved as "Uninitialized" so a loaded
     * block forms again too.
     */
    protected boolean updateConnectivity;
    /**
     * Side of the square cross-section in blocks, used as the connectivity width; only the
     * controller's value describes the cask.
     */
    protected int radius = 1;
    /**
     * Blocks along the cask axis, used as the connectivity height; only the controller's value
     * counts.
     */
    protected int length = 1;
    @Nullable
    private IItemHandler handler;
    /**
     * Breach damage of the whole cask, kept on the controller; any value above 0 means breached,
     * and markBreached sets it to 1.
     */
    private float breach;
    /**
     * Breach handed to a non-controller by applyMounted, held until tick can move it onto the
     * controller.
     */
    private float pendingBreach;
    /**
     * Cached total activity; on a client it is the value last received in a packet.
     */
    private double activity;
    /** The activity last sent to clients by the lazy tick. */
    private double sentActivity;
    /**
     * Starts true so the first read of the activity computes it.
     */
    private boolean contentsChanged = true;

    public WasteCaskBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        setLazyTickRate(UPDATE_INTERVAL);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /**
     * Marks the controller's cached activity stale, because any part's contents feed the
     * controller's total, and tells the comparators around the cask.
     */
    private void onContentsChanged() {
        if (level == null) {
            return;
        }

        // Marks this block's chunk as changed so the new contents are saved.
        level.blockEntityChanged(worldPosition);
        WasteCaskBlockEntity controllerBE = controllerCask();
        if (controllerBE != null) {
            controllerBE.contentsChanged = true;
        }
        // Every block reads the whole cask, so comparators beside each of them are told, as for a vault.
        for (WasteCaskBlockEntity part : parts()) {
            level.updateNeighbourForOutputSignal(part.getBlockPos(), getBlockState().getBlock());
        }
    }

    /**
     * Clears the flag first so the work runs once; non-controllers and clients just drop the
     * request, and only the server controller forms the shape.
     */
    protected void updateConnectivity() {
        updateConnectivity = false;
        if (level == null || level.isClientSide() || !isController()) {
            return;
        }

        ConnectivityHandler.formMulti(this);
    }

    @Override
    public void tick() {
        super.tick();

        // The first tick records the position; on a later tick a changed position splits the block
        // off and skips the rest of that tick.
        if (lastKnownPos == null) {
            lastKnownPos = getBlockPos();
        } else if (!lastKnownPos.equals(worldPosition) && worldPosition != null) {
            onPositionChanged();
            return;
        }

        if (updateConnectivity) {
            updateConnectivity();
        }

        // Breach damage carried by a non-controller part is handed over to the controller once it is known
        if (pendingBreach > 0 && level != null && !level.isClientSide) {
            // On the controller itself controllerCask returns this, so its own pending damage is
            // folded into its breach; while the controller is not loaded the value stays pending.
            WasteCaskBlockEntity controllerBE = controllerCask();
            if (controllerBE != null) {
                // Max keeps the worse of the two damages rather than adding them.
                controllerBE.breach = Math.max(controllerBE.breach, pendingBreach);
                pendingBreach = 0;
                controllerBE.notifyUpdate();
            }
        }
    }

    @Override
    public void lazyTick() {
        super.lazyTick();

        // Clients and non-controllers do nothing here, so each cask refreshes, syncs and leaks
        // once.
        if (!(level instanceof ServerLevel serverLevel) || !isController()) {
            return;
        }

        refreshActivity();
        // Syncs only on a change above 1% of the value last sent, with a floor of 0.01 so a
        // near-zero total still syncs; e.g. from 50.0 a move to 50.4 is not sent, but a move to
        // 50.6 is. The radiation scan refreshes the activity too, so the last computed value
        // would hide a change from this check.
        if (Math.abs(sentActivity - activity) > Math.max(0.01, sentActivity * 0.01)) {
            sentActivity = activity;
            sendData();
        }
        if (breach > 0) {
            // Leaks every lazy tick while breached, scaled by the current total activity.
            BreachEffects.leak(serverLevel, worldPosition, activity);
        }
    }

    /**
     * Sums the activity of every part that parts() finds, so the total covers the whole cask, and
     * clears the stale flag first.
     */
    public void refreshActivity() {
        contentsChanged = false;
        double total = 0;
        for (WasteCaskBlockEntity part : parts()) {
            total += WasteCargo.activity(part.inventory);
        }
        activity = total;
    }

    public BlockPos getLastKnownPos() {
        return lastKnownPos;
    }

    /**
     * A null controller counts as a controller, so a block not yet joined to any cask acts as a
     * one-block cask.
     */
    public boolean isController() {
        return controller == null
                || worldPosition.getX() == controller.getX()
                        && worldPosition.getY() == controller.getY()
                        && worldPosition.getZ() == controller.getZ();
    }

    /**
     * Drops this block out of its cask and adopts the new position, so the next tick with
     * updateConnectivity set forms it again.
     */
    private void onPositionChanged() {
        removeController(true);
        lastKnownPos = worldPosition;
    }

    @Override
    public WasteCaskBlockEntity getControllerBE() {
        // Returns null when the level is missing or the controller position holds no cask block
        // entity, such as when its chunk is unloaded.
        if (isController()) {
            return this;
        }

        BlockEntity blockEntity = level == null ? null : level.getBlockEntity(controller);
        return blockEntity instanceof WasteCaskBlockEntity cask ? cask : null;
    }

    @Nullable
    public WasteCaskBlockEntity controllerCask() {
        return getControllerBE();
    }

    /**
     * Splits this block off its cask: it first takes the old controller's breach so the damage
     * stays with it, then resets to a 1×1 shape and asks for a new connectivity pass.
     */
    public void removeController(boolean keepContents) {
        if (level == null || level.isClientSide()) {
            return;
        }

        if (controller != null && !isController()
                && level.getBlockEntity(controller) instanceof WasteCaskBlockEntity old) {
            breach = Math.max(breach, old.breach);
        }

        updateConnectivity = true;
        controller = null;
        radius = 1;
        length = 1;
        handler = null;
        contentsChanged = true;
        invalidateCapabilities();
        setChanged();
        sendData();
    }

    /**
     * Ignored on a client unless the block is virtual, and when the controller is unchanged.
     */
    public void setController(BlockPos controller) {
        if (level == null || level.isClientSide && !isVirtual() || controller.equals(this.controller)) {
            return;
        }

        // A breached block joining another controller hands its damage over with max and clears
        // its own, so only the controller holds breach.
        if (!level.isClientSide && breach > 0 && !controller.equals(worldPosition)
                && level.getBlockEntity(controller) instanceof WasteCaskBlockEntity target && target != this) {
            target.breach = Math.max(target.breach, breach);
            breach = 0;
            target.notifyUpdate();
        }
        this.controller = controller;
        // The cached wrapper and capabilities are dropped so faces of this block route to the new
        // controller.
        handler = null;
        invalidateCapabilities();
        setChanged();
        sendData();
    }

    public BlockPos getController() {
        return isController() ? worldPosition : controller;
    }

    public void preventConnectivityUpdate() {
        updateConnectivity = false;
    }

    /**
     * Run after the shape changes: the wrapper is rebuilt and the activity total recomputed on
     * next use, and clients are told.
     */
    public void notifyMultiUpdated() {
        handler = null;
        contentsChanged = true;
        invalidateCapabilities();
        setChanged();
        sendData();
    }

    @Override
    public Direction.Axis getMainConnectionAxis() {
        return getMainAxisOf(this);
    }

    @Override
    public int getMaxLength(Direction.Axis longAxis, int width) {
        return longAxis == Direction.Axis.Y ? getMaxWidth() : width * 3;
    }

    @Override
    public int getMaxWidth() {
        return 3;
    }

    /**
     * The connectivity height is the cask length and the width is its radius.
     */
    @Override
    public int getHeight() {
        return length;
    }

    @Override
    public void setHeight(int height) {
        length = height;
    }

    @Override
    public int getWidth() {
        return radius;
    }

    @Override
    public void setWidth(int width) {
        radius = width;
    }

    @Override
    public boolean hasInventory() {
        return true;
    }

    /**
     * Walks the controller's box, length blocks along the cask axis by radius × radius across,
     * e.g. radius 2 and length 3 give up to 12 positions; with no known controller only this block
     * is returned.
     */
    public List<WasteCaskBlockEntity> parts() {
        WasteCaskBlockEntity controllerBE = controllerCask();
        List<WasteCaskBlockEntity> parts = new ArrayList<>();
        if (controllerBE == null || level == null) {
            parts.add(this);
            return parts;
        }

        // For a Z-axis cask the along offset goes on Z; for any other axis it goes on X with width
        // on Y and height on Z.
        boolean alongZ = WasteCaskBlock.getCaskAxis(controllerBE.getBlockState()) == Direction.Axis.Z;
        for (int along = 0; along < controllerBE.length; along++) {
            for (int widthOffset = 0; widthOffset < controllerBE.radius; widthOffset++) {
                for (int heightOffset = 0; heightOffset < controllerBE.radius; heightOffset++) {
                    BlockPos pos = alongZ
                            ? controllerBE.worldPosition.offset(widthOffset, heightOffset, along)
                            : controllerBE.worldPosition.offset(along, widthOffset, heightOffset);
                    // Positions that hold no block entity of this type are skipped.
                    WasteCaskBlockEntity part = (WasteCaskBlockEntity) ConnectivityHandler.partAt(getType(), level, pos);
                    if (part != null) {
                        parts.add(part);
                    }
                }
            }
        }
        return parts;
    }

    /**
     * Non-controllers delegate to the controller so all faces expose one combined inventory; the
     * wrapper is cached until the shape or controller changes, or a part loads again.
     */
    @Nullable
    public IItemHandler itemHandler() {
        if (!isController()) {
            WasteCaskBlockEntity controllerBE = controllerCask();
            return controllerBE == null ? null : controllerBE.itemHandler();
        }
        // The wrapper follows parts() order, so slots run block by block: with 9 slots per block,
        // combined slot 20 is slot 2 of the third part.
        if (handler == null) {
            List<IItemHandlerModifiable> inventories = new ArrayList<>();
            for (WasteCaskBlockEntity part : parts()) {
                inventories.add(part.inventory);
            }
            handler = new CombinedInvWrapper(inventories.toArray(IItemHandlerModifiable[]::new));
        }
        return handler;
    }

    /**
     * Only this block's slots, not the combined cask.
     */
    public WasteCaskInventory getInventoryOfBlock() {
        return inventory;
    }

    /**
     * Restores one block after unmounting: slots are copied by index, extra target slots are
     * emptied and extra cargo slots dropped; a controller takes the breach directly, clamped at 0,
     * and any other block keeps it pending.
     */
    public void applyMounted(IItemHandler cargo, float mountedBreach) {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            inventory.setStackInSlot(slot, slot < cargo.getSlots()
                    ? cargo.getStackInSlot(slot).copy() : ItemStack.EMPTY);
        }
        if (isController()) {
            breach = Math.max(0, mountedBreach);
        } else {
            pendingBreach = Math.max(pendingBreach, mountedBreach);
        }
        setChanged();
    }

    @Override
    public void clearContent() {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            inventory.setStackInSlot(slot, ItemStack.EMPTY);
        }
    }

    @Override
    public double bareActivity() {
        WasteCaskBlockEntity controllerBE = controllerCask();
        if (controllerBE == null) {
            return WasteCargo.activity(inventory);
        }
        if (controllerBE.contentsChanged && level != null && !level.isClientSide) {
            controllerBE.refreshActivity();
        }
        return controllerBE.activity;
    }

    @Override
    public float breachDamage() {
        WasteCaskBlockEntity controllerBE = controllerCask();
        return controllerBE == null ? breach : controllerBE.breach;
    }

    @Override
    public boolean markBreached() {
        WasteCaskBlockEntity controllerBE = controllerCask();
        if (controllerBE == null) {
            return false;
        }
        boolean wasSealed = controllerBE.breach <= 0;
        controllerBE.breach = 1;
        controllerBE.notifyUpdate();
        return wasSealed;
    }

    @Override
    public MaintenanceKitItem.Outcome repair(double amount) {
        WasteCaskBlockEntity controllerBE = controllerCask();
        if (controllerBE == null) {
            return MaintenanceKitItem.Outcome.NO_MACHINE;
        }
        if (controllerBE.breach <= 0) {
            return MaintenanceKitItem.Outcome.NOTHING_TO_DO;
        }
        controllerBE.breach = BreachModel.repair(controllerBE.breach, amount);
        controllerBE.notifyUpdate();
        return MaintenanceKitItem.Outcome.MENDED;
    }

    @Override
    public void initialize() {
        super.initialize();
        if (level != null && !level.isClientSide) {
            // Every block registers as an emitter, but only the controller reports any strength.
            RadiationEmitters.register(this);
            // A block loaded again is a new block entity, so the controller's combined inventory is rebuilt around it, and
            // every block, which offers it, tells the capability cache (one in another chunk is not told otherwise); its
            // contents, read from the same save, are unchanged.
            WasteCaskBlockEntity controllerBE = controllerCask();
            if (controllerBE != null) {
                controllerBE.handler = null;
                for (WasteCaskBlockEntity part : parts()) part.invalidateCapabilities();
            }
        }
    }

    @Override
    public void invalidate() {
        if (level != null && !level.isClientSide) {
            RadiationEmitters.unregister(this);
        }
        super.invalidate();
    }

    @Override
    public Vec3 radiationOrigin() {
        Vec3 corner = Vec3.atLowerCornerOf(worldPosition);
        if (!isController()) {
            return ShipSpace.toWorld(level, corner.add(0.5, 0.5, 0.5));
        }

        boolean alongZ = WasteCaskBlock.getCaskAxis(getBlockState()) == Direction.Axis.Z;
        Vec3 centre = alongZ
                ? corner.add(radius / 2.0, radius / 2.0, length / 2.0)
                : corner.add(length / 2.0, radius / 2.0, radius / 2.0);
        return ShipSpace.toWorld(level, centre);
    }

    @Override
    public double radiationStrength() {
        if (!isController()) {
            return 0;
        }
        if (contentsChanged && level != null && !level.isClientSide) {
            refreshActivity();
        }
        return BreachModel.emission(activity, breach > 0, WasteTransportConfig.shieldedTransmission,
                WasteTransportConfig.breachedTransmission, WasteTransportConfig.maxEmission);
    }

    @Override
    @Nullable
    public BoundingBox radiationIgnoreBox() {
        if (!isController()) {
            return null;
        }

        boolean alongZ = WasteCaskBlock.getCaskAxis(getBlockState()) == Direction.Axis.Z;
        BlockPos far = alongZ
                ? worldPosition.offset(radius - 1, radius - 1, length - 1)
                : worldPosition.offset(length - 1, radius - 1, radius - 1);
        return BoundingBox.fromCorners(worldPosition, far);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        WasteCaskBlockEntity controllerBE = controllerCask();
        if (controllerBE == null) {
            return false;
        }

        tooltip.add(Component.literal("    ").append(getBlockState().getBlock().getName())
                .withStyle(ChatFormatting.GOLD));

        int blocks = controllerBE.radius * controllerBE.radius * controllerBE.length;
        tooltip.add(Component.literal("     ")
                .append(Component.translatable("create_nuclearindustry.waste_transport.goggles.cask_size",
                        blocks, blocks * inventory.getSlots()))
                .withStyle(ChatFormatting.GRAY));
        double emission = BreachModel.emission(controllerBE.activity, controllerBE.breach > 0,
                WasteTransportConfig.shieldedTransmission, WasteTransportConfig.breachedTransmission,
                WasteTransportConfig.maxEmission);
        WasteTransportText.addStatus(tooltip, controllerBE.breach, controllerBE.activity, emission);
        return true;
    }

    @Override
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(compound, registries, clientPacket);

        BlockPos controllerBefore = controller;
        int prevSize = radius;
        int prevLength = length;

        updateConnectivity = compound.contains("Uninitialized");
        lastKnownPos = compound.contains("LastKnownPos")
                ? NBTHelper.readBlockPos(compound, "LastKnownPos") : null;
        controller = compound.contains("Controller")
                ? NBTHelper.readBlockPos(compound, "Controller") : null;

        if (isController()) {
            radius = Math.max(1, compound.getInt("Size"));
            length = Math.max(1, compound.getInt("Length"));
        }
        breach = compound.getFloat("Breach");

        // A save load restores the slots and pending breach and marks the activity stale, then
        // stops, since the client-only fields follow.
        if (!clientPacket) {
            inventory.deserializeNBT(registries, compound.getCompound("Inventory"));
            pendingBreach = compound.getFloat("PendingBreach");
            contentsChanged = true;
            return;
        }

        activity = compound.getDouble("Activity");
        boolean changeOfController = controllerBefore == null ? controller != null
                : !controllerBefore.equals(controller);
        // Marks the blocks for redraw on a client when this block changed controller or shape.
        if (hasLevel() && (changeOfController || prevSize != radius || prevLength != length)) {
            level.setBlocksDirty(getBlockPos(), Blocks.AIR.defaultBlockState(), getBlockState());
        }
    }

    @Override
    protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        if (updateConnectivity) {
            compound.putBoolean("Uninitialized", true);
        }
        if (lastKnownPos != null) {
            compound.put("LastKnownPos", NbtUtils.writeBlockPos(lastKnownPos));
        }
        if (!isController()) {
            // A non-controller always has a non-null controller here, because a null one counts as
            // controller.
            compound.put("Controller", NbtUtils.writeBlockPos(controller));
        } else {
            compound.putInt("Size", radius);
            compound.putInt("Length", length);
        }
        if (breach > 0) {
            compound.putFloat("Breach", breach);
        }

        super.write(compound, registries, clientPacket);

        if (!clientPacket) {
            compound.put("Inventory", inventory.serializeNBT(registries));
            if (pendingBreach > 0) {
                compound.putFloat("PendingBreach", pendingBreach);
            }
        } else if (isController()) {
            compound.putDouble("Activity", activity);
        }
    }
}
