/*
 * Holds the bomb's charge inventory, its redstone state and its countdown. `setPowered` starts the
 * countdown when the bomb has a charge and cancels it when the signal drops. `serverTick` cleans
 * the inventory after any change, reports the threat every second and sets off the detonation at
 * zero. Whether the bomb is nuclear or dirty is read from the block it sits in on every call, so
 * validity, limits and the resulting burst all follow the block. The inventory is saved, synced to
 * clients and copied to and from the item's container component.
 */
package org.solbenex.create_nuclearindustry.explosive.blockentity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Clearable;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.explosive.DirtyWarheadStats;
import org.solbenex.create_nuclearindustry.explosive.FissileMaterial;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonation;
import org.solbenex.create_nuclearindustry.explosive.WarheadStats;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;

/**
 * A bomb's charge and countdown. The nuclear bomb takes warhead cores, two to a slot; the dirty
 * bomb, the same block entity in the dirty bomb block, takes radiological material. A redstone
 * signal starts the countdown, reported to the sirens as a threat aimed at the bomb itself;
 * losing the signal stops it. The charge travels with the item when the bomb is broken.
 */
public class NuclearBombBlockEntity extends BlockEntity implements Clearable {
    /** Charge slots of the nuclear and the dirty bomb. */
    public static final int SLOTS = 3;
    /** Warhead cores a slot of the nuclear bomb holds. */
    public static final int CORES_PER_SLOT = 2;
    /** The ten-second countdown. */
    public static final int COUNTDOWN_TICKS = 200;
    /** How often a counting bomb re-reports its threat, so the radius follows its contents. */
    private static final int REPORT_INTERVAL = 20;

    /**
     * Every change to this handler flags `checkContents`, and the next server tick then ejects
     * anything that does not belong.
     */
    protected final ItemStackHandler inventory;
    /** Ticks left, or -1 while waiting. */
    private int countdown = -1;
    /**
     * Stores the last redstone state seen, so that only a rising or falling edge acts.
     */
    private boolean powered;
    /** Set whenever the contents change or are loaded; the next tick ejects what does not belong. */
    private boolean checkContents = true;

    /**
     * The dirty bomb uses this same entity type. Only the block state distinguishes the two.
     */
    public NuclearBombBlockEntity(BlockPos pos, BlockState state) {
        this(AllNuclearEntities.NUCLEAR_BOMB.get(), pos, state, SLOTS);
    }

    /**
     * Subclasses can pass their own entity type and slot count.
     */
    protected NuclearBombBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state);
        this.inventory = new ItemStackHandler(slots) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // Validation goes through the overridable `isValidInSlot`, so a subclass changes
                // what both the handler and the menu accept.
                return isValidInSlot(slot, stack);
            }

            @Override
            protected int getStackLimit(int slot, ItemStack stack) {
                // The limit is the smaller of the bomb's rule and the item's own maximum stack
                // size. For a nuclear bomb this is 2 unless the core stacks lower than 2.
                return Math.min(stackLimit(slot, stack), stack.getMaxStackSize());
            }

            @Override
            protected void onContentsChanged(int slot) {
                // Any insertion or extraction flags the contents for checking and marks the entity
                // for saving.
                checkContents = true;
                setChanged();
            }
        };
    }

    public IItemHandlerModifiable getInventory() {
        return inventory;
    }

    // --- what goes in ------------------------------------------------------------------------

    /** The placed block alone decides: the dirty bomb block makes a dirty bomb. */
    public boolean isDirty() {
        // This is read from the block state on every call, so the same inventory is judged
        // differently in the two blocks.
        return getBlockState().is(AllNuclearBlocks.DIRTY_BOMB.get());
    }

    /** Warhead cores for the nuclear bomb, radiological material for the dirty one. */
    public boolean isValidCharge(ItemStack stack) {
        return isDirty() ? DirtyWarheadStats.isRadiological(stack) : FissileMaterial.isWarheadCore(stack);
    }

    public boolean isValidInSlot(int slot, ItemStack stack) {
        return isValidCharge(stack);
    }

    /** How many of {@code stack} a slot holds: two cores, or a full stack of radiological material. */
    public int stackLimit(int slot, ItemStack stack) {
        // For a nuclear bomb the limit is two no matter which core it is, and for a dirty bomb it
        // is a full stack.
        return isDirty() ? stack.getMaxStackSize() : CORES_PER_SLOT;
    }

    /** Only cast cores count as fissile fill; loose metal does not. */
    public boolean isValidUranium(ItemStack stack) {
        return FissileMaterial.isWarheadCore(stack);
    }

    // --- what it holds -----------------------------------------------------------------------

    public boolean hasCharge() {
        // A nuclear bomb needs at least one fissile unit, and a dirty bomb needs a positive load.
        return isDirty() ? getRadiologicalLoad() > 0f : getValidUraniumCount() > 0;
    }

    /** Fissile units: eight for each core, uranium or plutonium. */
    public int getValidUraniumCount() {
        // The unit count covers every slot of the handler.
        return FissileMaterial.units(inventory, 0, inventory.getSlots());
    }

    public int getCoreCount() {
        int cores = 0;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            // Counts items, not stacks. Two slots holding two cores each give 4.
            if (FissileMaterial.isWarheadCore(stack)) cores += stack.getCount();
        }
        return cores;
    }

    public float getAverageEnrichment() {
        return FissileMaterial.averageEnrichment(inventory, 0, inventory.getSlots());
    }

    /** Summed radiation rate of the radiological contents. */
    public float getRadiologicalLoad() {
        return DirtyWarheadStats.load(inventory, 0, inventory.getSlots());
    }

    public float getEstimatedPower() {
        // The estimate uses the same figures that `explode` later hands to the detonation.
        return isDirty() ? DirtyWarheadStats.blastPower(getRadiologicalLoad())
                : WarheadStats.power(getValidUraniumCount(), getAverageEnrichment());
    }

    /** The blast radius; a dirty bomb has none to speak of. */
    public int getEstimatedRadius() {
        return isDirty() ? 0 : WarheadStats.horizontalRadius(getValidUraniumCount(), getAverageEnrichment());
    }

    /** A ground burst digs a crater about 30% of the blast radius. */
    public int getEstimatedCraterRadius() {
        // Example: a radius of 250 gives round(75.0) = 75.
        return (int) Math.round(getEstimatedRadius() * 0.3);
    }

    /**
     * The warhead a set of three charge slots makes: a dirty one from radiological material, or a
     * fission one from cores, salted by any radiological material beside them. Without cores a
     * non-dirty charge still goes dirty if it holds radioactive material, and is inert otherwise.
     */
    public static Warhead charge(IItemHandler charges, boolean dirty) {
        // This method is static and works on any handler, independent of a placed bomb. The load
        // is computed first because both the fission and the dirty branches use it.
        int slots = charges.getSlots();
        float load = DirtyWarheadStats.load(charges, 0, slots);
        if (!dirty) {
            int units = FissileMaterial.units(charges, 0, slots);
            // Cores take precedence: any fissile units make a fission warhead, with the
            // radiological load passed along beside them.
            if (units > 0) {
                float enrichment = FissileMaterial.averageEnrichment(charges, 0, slots);
                return Warhead.fission(WarheadStats.power(units, enrichment),
                        WarheadStats.horizontalRadius(units, enrichment),
                        WarheadStats.intensity(enrichment), load);
            }
        }
        // Reached for a dirty charge, or for a non-dirty charge without cores. A positive load
        // makes the warhead dirty, and otherwise it is inert.
        return load > 0f ? Warhead.dirty(load) : Warhead.INERT;
    }

    // --- countdown ---------------------------------------------------------------------------

    protected int countdownTicks() {
        // Subclasses can override this to change the countdown length. The threat report and the
        // duration shown both go through this method.
        return COUNTDOWN_TICKS;
    }

    /** How far the bomb's threat reaches: its fallout. */
    protected int threatRadius() {
        // The threat radius follows the current contents, which is why `serverTick` reports again
        // periodically.
        return isDirty() ? DirtyWarheadStats.falloutRadius(getRadiologicalLoad())
                : NuclearDetonation.falloutRadius(getEstimatedRadius());
    }

    public int getCountdown() {
        return countdown;
    }

    public int getCountdownDuration() {
        return countdownTicks();
    }

    /** Redstone: a rising signal arms a charged bomb, a falling one disarms it. */
    public void setPowered(boolean powered) {
        // An unchanged signal does nothing, so a running countdown is never restarted by a
        // repeated update.
        if (this.powered == powered) return;
        this.powered = powered;
        // The powered state is saved, so it is marked changed even when the countdown does not
        // move.
        setChanged();
        if (powered) startCountdown();
        else cancelCountdown();
    }

    private void startCountdown() {
        // Does nothing without a level, while already counting, or without a charge. An uncharged
        // powered bomb is retried by `serverTick` once its contents change.
        if (level == null || countdown >= 0 || !hasCharge()) return;
        countdown = countdownTicks();
        reportThreat();
        // The sync sends the new countdown to clients, which then count down on their own.
        sync();
    }

    /** Stops a running countdown and withdraws its threat. */
    private void cancelCountdown() {
        // A bomb that is waiting has nothing to cancel, so the threat registry is left alone.
        if (countdown < 0) return;
        countdown = -1;
        if (level != null) ThreatRegistry.withdraw(level, worldPosition);
        // The sync tells clients the countdown stopped, since they would otherwise keep counting.
        sync();
    }

    private void reportThreat() {
        // Keyed on the bomb's own position, and aimed at it.
        ThreatRegistry.report(level, worldPosition, worldPosition, threatRadius(), countdown);
    }

    public void serverTick() {
        // Only a server level can detonate, and the pattern gives the `ServerLevel` that `explode`
        // needs.
        if (!(level instanceof ServerLevel server)) return;
        if (checkContents) {
            // Ejecting runs before the charge test below, so cores beyond a slot's limit or
            // foreign items never count toward the blast.
            ejectInvalid();
            // Powered before its charge arrived (placed from an item, or loaded on power): it starts now.
            if (powered) startCountdown();
        }
        // A bomb that is waiting does no more work this tick.
        if (countdown < 0) return;
        // Emptied mid-countdown: nothing left to set off.
        if (!hasCharge()) {
            cancelCountdown();
            return;
        }
        // The countdown is saved, so it is marked changed each tick.
        setChanged();
        // The pre-decrement means a countdown of 200 reaches 0 on the 200th tick. Threats are
        // reported again at 180, 160, …, 20, and none is sent at 0.
        if (--countdown > 0) {
            if (countdown % REPORT_INTERVAL == 0) reportThreat();
            return;
        }
        // The countdown is reset and the threat withdrawn before exploding, so `setRemoved` does
        // not withdraw it a second time.
        countdown = -1;
        ThreatRegistry.withdraw(level, worldPosition);
        explode(server, worldPosition);
    }

    /** Client: runs the shown countdown on between server updates. */
    public void clientTick() {
        // Stops at 0. Detonation and cancelling come from the server.
        if (countdown > 0) countdown--;
    }

    /**
     * Drops whatever a slot may not hold: loose metal left from before cores existed, or the
     * cores past a slot's limit.
     */
    private void ejectInvalid() {
        // Each slot is checked against the same rules the handler enforces on insertion, applied
        // to whatever the slot already holds.
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.isEmpty()) continue;
            // An invalid item keeps 0. A valid one keeps up to the slot limit, so three cores in a
            // nuclear slot keep 2 and eject 1.
            int keep = isValidInSlot(slot, stack) ? Math.min(stack.getCount(), stackLimit(slot, stack)) : 0;
            if (keep == stack.getCount()) continue;
            ItemStack ejected = stack.copyWithCount(stack.getCount() - keep);
            // The excess is split off into a copy before the slot is replaced, so the dropped
            // stack and the kept stack never share an instance.
            inventory.setStackInSlot(slot, keep == 0 ? ItemStack.EMPTY : stack.copyWithCount(keep));
            // The excess drops at the centre of the block's top face.
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0,
                    worldPosition.getZ() + 0.5, ejected);
        }
        // Setting the slots above flagged the contents again; they are clean now.
        checkContents = false;
    }

    /** Sets the bomb off: the block goes, then the burst its contents make. */
    protected void explode(ServerLevel level, BlockPos center) {
        // Every reading is taken before clearing, because an empty inventory would give zero units
        // and zero load.
        boolean dirty = isDirty();
        float load = getRadiologicalLoad();
        int units = getValidUraniumCount();
        float enrichment = getAverageEnrichment();
        // The charge is emptied before the block is removed.
        this.clearContent();
        level.removeBlock(center, false);
        if (dirty) {
            // The dirty bomb passes only its load, and the fission bomb passes units and
            // enrichment. Both detonate at the block's centre.
            NuclearDetonation.detonateDirty(level, center.getCenter(), load);
        } else {
            NuclearDetonation.detonate(level, center.getCenter(), units, enrichment);
        }
    }

    @Override
    public void clearContent() {
        // Each `setStackInSlot` goes through the handler and flags `checkContents` again.
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            inventory.setStackInSlot(slot, ItemStack.EMPTY);
        }
    }

    private void sync() {
        setChanged();
        // Flag 3 notifies neighbours and sends the update to clients. The update carries the full
        // tag from `getUpdateTag`.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    public void setRemoved() {
        // A bomb that is broken or unloaded mid-countdown no longer warns anyone; a reloaded one
        // reports again within a second.
        if (level != null && countdown >= 0) ThreatRegistry.withdraw(level, worldPosition);
        super.setRemoved();
    }

    // --- saving, syncing and the item --------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // These three keys are what `loadAdditional` reads back.
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.putInt("Countdown", countdown);
        tag.putBoolean("Powered", powered);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Inventory")) inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        // Data without a countdown loads as waiting.
        countdown = tag.contains("Countdown") ? tag.getInt("Countdown") : -1;
        powered = tag.getBoolean("Powered");
        // The next tick cleans the loaded inventory. A loaded countdown of 0 or more is not
        // restarted, because `startCountdown` skips a bomb that is already counting.
        checkContents = true;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the full save, including the inventory, countdown and powered state,
        // which the menu and the countdown display read.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput components) {
        super.applyImplicitComponents(components);
        // An item with no container component empties every slot. Slots beyond the component's
        // size are also emptied.
        ItemContainerContents contents = components.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            // Each stack is copied so the inventory never shares stacks with the item component.
            inventory.setStackInSlot(slot, slot < contents.getSlots() ? contents.getStackInSlot(slot).copy() : ItemStack.EMPTY);
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Copies are taken so the component does not hold the live inventory stacks.
        List<ItemStack> stacks = new ArrayList<>(inventory.getSlots());
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            stacks.add(inventory.getStackInSlot(slot).copy());
        }
        ItemContainerContents contents = ItemContainerContents.fromItems(stacks);
        // An empty bomb carries no contents, so it stacks with a new one.
        if (!contents.equals(ItemContainerContents.EMPTY)) components.set(DataComponents.CONTAINER, contents);
    }
}
