/*
 * Runs the centrifuge as a kinetic processing machine. The shared base class does the processing,
 * and this subclass sets the recipe type, minimum speed, stress impact and display name. When a
 * save is loaded on the server, it also moves items from an older layout into free slots of the
 * flat inventory. That older layout was a nested two-slot handler plus a separate in-process
 * stack.
 */
package org.solbenex.create_nuclearindustry.enrichment.blockentity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.processing.KineticProcessingBlockEntity;

/**
 * Centrifuge machine. Items from an older save's legacy handler are recovered once on load.
 */
public class CentrifugeBlockEntity extends KineticProcessingBlockEntity {
    public CentrifugeBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.CENTRIFUGE.get(), pos, state);
    }

    @Override
    protected AllNuclearRecipeTypes recipeType() {
        return AllNuclearRecipeTypes.CENTRIFUGING;
    }

    @Override
    protected float minimumSpeed() {
        return 32.0F;
    }

    @Override
    protected float stressImpact() {
        return 16.0F;
    }

    @Override
    protected Component machineName() {
        return Component.translatable("block.create_nuclearindustry.centrifuge");
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Client sync packets and saves without an "inventory" key skip the migration. The
        // migration runs after super.read has filled the flat inventory, so items already in slots
        // stay where they are.
        if (clientPacket || !tag.contains("inventory")) return;

        // One-time migration: older saves kept items in a nested 2-slot handler plus an
        // in-process stack. Move them into free slots of the flat inventory.
        ItemStackHandler old = new ItemStackHandler(2);
        old.deserializeNBT(registries, tag.getCompound("inventory"));
        List<ItemStack> saved = new ArrayList<>();
        for (int i = 0; i < old.getSlots(); i++) saved.add(old.getStackInSlot(i));
        if (tag.contains("processing")) saved.add(ItemStack.parseOptional(registries, tag.getCompound("processing")));
        // Each non-empty saved stack takes the next empty slot in the order 1, 2, 0. For example,
        // if slot 1 already holds items, the first old stack goes to slot 2 and the next one to
        // slot 0. Stacks that remain once all three slots are full are not placed.
        int[] targets = { 1, 2, 0 }; // slots filled in this order
        int cursor = 0;
        for (ItemStack stack : saved) {
            if (stack.isEmpty()) continue;
            while (cursor < targets.length && !items.getStackInSlot(targets[cursor]).isEmpty()) cursor++;
            if (cursor >= targets.length) break;
            items.setStackInSlot(targets[cursor], stack);
        }
    }
}
