/*
 * Holds what a pad that no longer launches was loaded with, so players can take it out, and brings
 * those contents in line with the current slot rules. The inventory handler sends validity and
 * stack-limit questions back to isItemValid and limit. Every change goes through changed(), which
 * saves the pad and pushes the full tag to clients so the renderer sees the missile. Loading
 * splits a save into the five slots plus an overflow list. The server tick then ejects the
 * overflow first, then anything invalid or over its limit.
 */
package org.solbenex.create_nuclearindustry.missile.blockentity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.explosive.DirtyWarheadStats;
import org.solbenex.create_nuclearindustry.explosive.FissileMaterial;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.item.TargetDesignatorItem;

/**
 * The retired launch pad's store. It keeps what was loaded in it (a missile, a designator and the
 * warhead slots) so that old pads can be emptied, and it never launches: redstone does nothing and
 * no countdown ever starts. Missiles fly from launch controllers now.
 *
 * <p>The warhead slots take weapons-grade cores, two to a slot, and radiological material: waste
 * alone makes a dirty warhead, waste beside cores salts a nuclear one. Anything an older pad held
 * that no longer fits, such as loose fissile metal, is ejected as items on the next tick, so
 * nothing is lost.</p>
 */
public class LaunchPadBlockEntity extends BlockEntity {

    /**
     * Slot layout: 0 holds the missile, 1 the designator, and 2, 3 and 4 are the three warhead
     * slots.
     */
    public static final int MISSILE_SLOT = 0;
    public static final int DESIGNATOR_SLOT = 1;
    /** Warhead slots are {@code [WARHEAD_FIRST, SLOTS)}. */
    public static final int WARHEAD_FIRST = 2;
    public static final int SLOTS = 5;
    /** Cores a warhead slot holds. */
    public static final int CORES_PER_SLOT = 2;

    /**
     * Every insert and extract is checked against the outer methods, so the slot rules live in one
     * place and the tick's re-check uses the same ones.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return LaunchPadBlockEntity.this.isItemValid(slot, stack);
        }

        @Override
        protected int getStackLimit(int slot, ItemStack stack) {
            // A core that stacks to 64 still stops at 2 in a warhead slot, and a missile or
            // designator stops at 1.
            return Math.min(stack.getMaxStackSize(), limit(slot, stack));
        }

        @Override
        protected void onContentsChanged(int slot) {
            // setStackInSlot also lands here, so ejections in tick mark the pad changed and, on a
            // server with a level, sync clients.
            changed();
        }
    };

    /** Items of an older, larger save that have no slot here; ejected once a level exists. */
    private final List<ItemStack> overflow = new ArrayList<>();

    public LaunchPadBlockEntity(BlockPos pos, BlockState state) {
        super(MissileRegistry.LAUNCH_PAD_ENTITY.get(), pos, state);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    /** What each slot accepts: the missile, a target designator, warhead cores or radiological material. */
    public boolean isItemValid(int slot, ItemStack stack) {
        // Empty stacks are rejected before the switch, so no slot branch ever sees one.
        if (stack.isEmpty()) return false;
        return switch (slot) {
            case MISSILE_SLOT -> stack.is(MissileRegistry.MISSILE_ITEM.get());
            case DESIGNATOR_SLOT -> stack.getItem() instanceof TargetDesignatorItem;
            // The bounds test keeps an index outside [2, 5) from falling into the warhead rule.
            default -> slot >= WARHEAD_FIRST && slot < SLOTS
                    && (isValidFissile(stack) || DirtyWarheadStats.isRadiological(stack));
        };
    }

    /** A fission charge: only weapons-grade cores, never loose metal or fuel-grade uranium. */
    public boolean isValidFissile(ItemStack stack) {
        return FissileMaterial.isWarheadCore(stack);
    }

    private int limit(int slot, ItemStack stack) {
        // Missile and designator hold one and cores hold CORES_PER_SLOT. Radiological material is
        // capped only by its own stack size, which getStackLimit applies again.
        if (slot == MISSILE_SLOT || slot == DESIGNATOR_SLOT) return 1;
        return isValidFissile(stack) ? CORES_PER_SLOT : stack.getMaxStackSize();
    }

    public boolean hasMissile() {
        // The renderer checks this before drawing, so an empty missile slot, or one holding
        // anything else, draws nothing.
        return inventory.getStackInSlot(MISSILE_SLOT).is(MissileRegistry.MISSILE_ITEM.get());
    }

    /** The retired pad never counts down; below zero means idle. */
    public int getCountdown() {
        return -1;
    }

    public int getCoreCount() {
        // Counts items, not stacks: slot 2 with two cores, slot 3 with waste and slot 4 with one
        // core gives 3.
        int cores = 0;
        for (int slot = WARHEAD_FIRST; slot < SLOTS; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (isValidFissile(stack)) cores += stack.getCount();
        }
        return cores;
    }

    /** The summed radiation rate of the radiological material in the warhead slots. */
    public float getRadiologicalLoad() {
        return DirtyWarheadStats.load(inventory, WARHEAD_FIRST, SLOTS);
    }

    /** Radiological material without a core: a dirty warhead. With a core it only salts a nuclear one. */
    public boolean isDirtyWarhead() {
        // With that same layout the count is 3, so the pad is not dirty even though the load is
        // above zero. Waste alone in all three slots gives 0 cores and a dirty warhead.
        return getCoreCount() == 0 && getRadiologicalLoad() > 0f;
    }

    /** The stored designator's target, or null. */
    @Nullable
    public BlockPos getTarget() {
        ItemStack designator = inventory.getStackInSlot(DESIGNATOR_SLOT);
        // An empty designator slot yields null without asking the item for a target.
        return designator.isEmpty() ? null : TargetDesignatorItem.getTarget(designator);
    }

    /** Server tick: ejects what an older pad held that no longer belongs in its slot. */
    public void tick() {
        // Runs only on the server, where ejected items can be spawned.
        if (level == null || level.isClientSide) return;
        // Overflow from loadAdditional goes first. setChanged runs only when something was
        // dropped, since an empty list is no longer written by saveAdditional.
        for (ItemStack stack : overflow) Block.popResource(level, worldPosition, stack);
        if (!overflow.isEmpty()) {
            overflow.clear();
            setChanged();
        }
        for (int slot = 0; slot < SLOTS; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.isEmpty()) continue;
            // An item the slot no longer accepts, such as loose fissile metal in a warhead slot,
            // is removed whole; the slot is emptied before a copy is dropped.
            if (!isItemValid(slot, stack)) {
                inventory.setStackInSlot(slot, ItemStack.EMPTY);
                Block.popResource(level, worldPosition, stack.copy());
                continue;
            }
            // Same cap as getStackLimit. Five cores left in a warhead slot by an older save give
            // keep = min(max stack, 2) = 2, so 3 are dropped and 2 stay.
            int keep = Math.min(stack.getMaxStackSize(), limit(slot, stack));
            if (stack.getCount() > keep) {
                Block.popResource(level, worldPosition, stack.copyWithCount(stack.getCount() - keep));
                inventory.setStackInSlot(slot, stack.copyWithCount(keep));
            }
        }
    }

    /** Spills everything at the pad, then clears it. */
    public void dropContents() {
        // Drops happen only on the server.
        if (level == null || level.isClientSide) return;
        for (int slot = 0; slot < SLOTS; slot++) {
            // Each slot's stack is dropped before the slot is cleared. Overflow that no tick has
            // ejected yet is dropped as well, so it does not stay in the list.
            Block.popResource(level, worldPosition, inventory.getStackInSlot(slot));
            inventory.setStackInSlot(slot, ItemStack.EMPTY);
        }
        for (ItemStack stack : overflow) Block.popResource(level, worldPosition, stack);
        overflow.clear();
    }

    private void changed() {
        // setChanged marks the pad for saving. The update below makes the level send
        // getUpdatePacket, whose tag is the full save from getUpdateTag.
        setChanged();
        if (level != null && !level.isClientSide) {
            // Clients draw the loaded missile, so they get the contents too.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // "Overflow" is written only while items wait to be ejected, through a temporary handler
        // with one slot per stack, so a pad saved before its next tick keeps them.
        tag.put("Inventory", inventory.serializeNBT(provider));
        if (!overflow.isEmpty()) {
            ItemStackHandler pending = new ItemStackHandler(overflow.size());
            for (int i = 0; i < overflow.size(); i++) pending.setStackInSlot(i, overflow.get(i));
            tag.put("Overflow", pending.serializeNBT(provider));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Read into a handler sized by the save, so an older pad with more slots loads in full;
        // whatever has no slot here is ejected on the next tick.
        ItemStackHandler saved = new ItemStackHandler();
        // An older save with seven slots fills the inventory from slots 0 to 4 and puts 5 and 6 in
        // overflow. A save with fewer slots leaves the missing ones empty.
        saved.deserializeNBT(provider, tag.getCompound("Inventory"));
        // Cleared first because load can run again on an existing pad, as with client update tags,
        // and refilling would otherwise add each stack twice.
        overflow.clear();
        for (int slot = 0; slot < SLOTS; slot++) {
            // setStackInSlot skips isItemValid, so stacks that no longer fit are kept here as they
            // are and sorted out by the next tick.
            inventory.setStackInSlot(slot, slot < saved.getSlots() ? saved.getStackInSlot(slot).copy() : ItemStack.EMPTY);
        }
        for (int slot = SLOTS; slot < saved.getSlots(); slot++) {
            if (!saved.getStackInSlot(slot).isEmpty()) overflow.add(saved.getStackInSlot(slot).copy());
        }
        if (tag.contains("Overflow")) {
            // Overflow written by saveAdditional is appended after any extra slots.
            ItemStackHandler pending = new ItemStackHandler();
            pending.deserializeNBT(provider, tag.getCompound("Overflow"));
            for (int i = 0; i < pending.getSlots(); i++) {
                if (!pending.getStackInSlot(i).isEmpty()) overflow.add(pending.getStackInSlot(i).copy());
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // Clients get the full save tag, including the inventory the renderer reads.
        return saveWithoutMetadata(provider);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's tag, which clients load through loadAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
