// Stand-in for the host: GUI layer registration; keeps the layers in drawing order.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
	private final List<ResourceLocation> order = new ArrayList<>();
	/**
	 * Layers stay in this event and are never drawn; NeoForge's GUI draws the registered layers in
	 * this order.
	 */
	private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

	public RegisterGuiLayersEvent() {
		order.addAll(VanillaGuiLayers.ALL);
	}

	public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
		add(order.size(), id, layer);
	}

	public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
		add(indexOf(other) + 1, id, layer);
	}

	private int indexOf(ResourceLocation other) {
		int index = order.indexOf(other);
		if (index < 0)
			throw new IllegalArgumentException("Attempted to order against an unregistered layer: " + other);
		return index;
	}

	private void add(int index, ResourceLocation id, LayeredDraw.Layer layer) {
		if (layers.containsKey(id) || order.contains(id))
			throw new IllegalArgumentException("Layer already registered: " + id);
		order.add(index, id);
		layers.put(id, layer);
	}

	/** Every layer id, vanilla and registered, from bottom to top. */
	public List<ResourceLocation> getOrder() {
		return List.copyOf(order);
	}
}
