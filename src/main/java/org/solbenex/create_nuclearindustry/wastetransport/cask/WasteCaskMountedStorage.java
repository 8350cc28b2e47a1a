/*
 * Holds one cask block's slots and the cask's breach value while the block rides on a Create
 * contraption, saves them with a codec, and writes both back to the block entity when it is placed
 * again. Any slot change or breach marks the storage dirty so Create's synced storage can resend
 * it, and markClean clears that after the sync. Activity is computed from the copied slots, so
 * breach and emission keep working while mounted.
 */
package org.solbenex.create_nuclearindustry.wastetransport.cask;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.simibubi.create.api.contraption.storage.SyncedMountedStorage;
import com.simibubi.create.api.contraption.storage.item.MountedItemStorageType;
import com.simibubi.create.api.contraption.storage.item.WrapperMountedItemStorage;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.foundation.codec.CreateCodecs;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.wastetransport.WasteCargo;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportRegistry;
import org.solbenex.create_nuclearindustry.wastetransport.breach.MountedWasteStorage;

public class WasteCaskMountedStorage extends WrapperMountedItemStorage<WasteCaskInventory>
        implements SyncedMountedStorage, MountedWasteStorage {

    /**
     * Saves the slots and the breach, reading a missing breach as 0; decoding copies the slots
     * into a new cask inventory.
     */
    public static final MapCodec<WasteCaskMountedStorage> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            CreateCodecs.ITEM_STACK_HANDLER.fieldOf("items").forGetter(storage -> (ItemStackHandler) storage.wrapped),
            Codec.FLOAT.optionalFieldOf("breach", 0F).forGetter(WasteCaskMountedStorage::breachDamage))
            .apply(instance, (items, breach) -> new WasteCaskMountedStorage(WasteCaskInventory.copyOf(items), breach)));

    private float breach;
    /**
     * Set by any change to the slots or breach, cleared by markClean.
     */
    private boolean dirty;

    public WasteCaskMountedStorage(WasteCaskInventory inventory, float breach) {
        this(WasteTransportRegistry.CASK_STORAGE.get(), inventory, breach);
    }

    protected WasteCaskMountedStorage(MountedItemStorageType<?> type,
            WasteCaskInventory inventory, float breach) {
        super(type, inventory);
        this.breach = breach;
        // Replaces the copy's callback so later slot changes mark the storage dirty.
        inventory.setOnChange(() -> dirty = true);
    }

    /**
     * Copies only this block's slots, but takes the breach through the block entity, which reads
     * the controller's value when known, so every mounted block carries the whole cask's damage.
     */
    public static WasteCaskMountedStorage fromCask(WasteCaskBlockEntity cask) {
        return new WasteCaskMountedStorage(WasteCaskInventory.copyOf(cask.getInventoryOfBlock()), cask.breachDamage());
    }

    @Override
    public void unmount(Level level, BlockState state, BlockPos pos, @Nullable BlockEntity be) {
        // A block entity that is not a cask receives nothing.
        if (be instanceof WasteCaskBlockEntity cask) {
            cask.applyMounted(wrapped, breach);
        }
    }

    @Override
    public boolean handleInteraction(ServerPlayer player, Contraption contraption,
            StructureTemplate.StructureBlockInfo info) {
        return false;
    }

    @Override
    public void afterSync(Contraption contraption, BlockPos localPos) {
    }

    @Override
    public void setStackInSlot(int slot, @NotNull ItemStack stack) {
        super.setStackInSlot(slot, stack);
        // A direct slot write also marks the storage dirty.
        dirty = true;
    }

    @Override
    public double activity() {
        return WasteCargo.activity(wrapped);
    }

    @Override
    public float breachDamage() {
        return breach;
    }

    @Override
    public boolean markBreached() {
        // Sets full breach and returns true only if the storage was sealed before.
        boolean wasSealed = breach <= 0;
        breach = 1;
        dirty = true;
        return wasSealed;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void markClean() {
        dirty = false;
    }
}
