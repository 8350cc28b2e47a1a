// Stand-in for the host: Create's codecs; the item handler codec keeps the slots with their stacks.
package com.simibubi.create.foundation.codec;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class CreateCodecs {

	/** A stack as Minecraft saves it (id, count and components), read back the same way. */
	private static final Codec<ItemStack> ITEM_STACK = Codec.of(
			stack -> NbtOps.INSTANCE.toJava(stack.saveOptional(RegistryAccess.EMPTY)),
			plain -> NbtOps.INSTANCE.fromJava(plain) instanceof CompoundTag tag
					? DataResult.success(ItemStack.parseOptional(RegistryAccess.EMPTY, tag))
					: DataResult.error(() -> "Not an item stack: " + plain));

	private record ItemSlot(int slot, ItemStack stack) {
		static final Codec<ItemSlot> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.INT.fieldOf("slot").forGetter(ItemSlot::slot),
				ITEM_STACK.fieldOf("item").forGetter(ItemSlot::stack)).apply(i, ItemSlot::new));
	}

	private record Slots(int size, List<ItemSlot> items) {
		static final Codec<Slots> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.INT.fieldOf("size").forGetter(Slots::size),
				ItemSlot.CODEC.listOf().fieldOf("items").forGetter(Slots::items)).apply(i, Slots::new));
	}

	public static final Codec<ItemStackHandler> ITEM_STACK_HANDLER = Slots.CODEC.xmap(slots -> {
		ItemStackHandler handler = new ItemStackHandler(slots.size());
		for (ItemSlot slot : slots.items())
			handler.setStackInSlot(slot.slot(), slot.stack());
		return handler;
	}, handler -> {
		List<ItemSlot> items = new ArrayList<>();
		for (int i = 0; i < handler.getSlots(); i++) {
			ItemStack stack = handler.getStackInSlot(i);
			if (!stack.isEmpty())
				items.add(new ItemSlot(i, stack));
		}
		return new Slots(handler.getSlots(), items);
	});

	private CreateCodecs() {
	}
}
