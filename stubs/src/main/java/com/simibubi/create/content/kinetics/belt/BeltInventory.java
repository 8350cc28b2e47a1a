// Stand-in for the host: Create's list of items carried by a belt.
package com.simibubi.create.content.kinetics.belt;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;

/**
 * This stub only keeps a list. Create's belt inventory also moves its items along the belt every
 * tick.
 */
public class BeltInventory {

	private final List<TransportedItemStack> items = new ArrayList<>();

	public List<TransportedItemStack> getTransportedItems() {
		return items;
	}
}
