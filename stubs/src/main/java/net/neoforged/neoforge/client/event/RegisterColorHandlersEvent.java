// Stand-in for the host: colour handler registration; keeps the colour handler of each item and block.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
	protected RegisterColorHandlersEvent() {
	}

	public static class Item extends RegisterColorHandlersEvent {
		private final Map<net.minecraft.world.item.Item, ItemColor> colors = new LinkedHashMap<>();

		public Item() {
		}

		/**
		 * Only keeps the handler in this event's map; NeoForge registers it with the game's item
		 * colours.
		 */
		public void register(ItemColor color, ItemLike... items) {
			for (ItemLike item : items)
				colors.put(item.asItem(), color);
		}

		public Map<net.minecraft.world.item.Item, ItemColor> getColors() {
			return Collections.unmodifiableMap(colors);
		}
	}

	public static class Block extends RegisterColorHandlersEvent {

		public Block() {
		}
	}
}
