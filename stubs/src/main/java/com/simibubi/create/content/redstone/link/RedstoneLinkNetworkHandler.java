// Stand-in for the host: Create's redstone link networks, grouped by level and frequency pair.
package com.simibubi.create.content.redstone.link;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.simibubi.create.infrastructure.config.AllConfigs;

import net.createmod.catnip.data.Couple;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class RedstoneLinkNetworkHandler {

	private final Map<LevelAccessor, Map<Couple<Frequency>, Set<IRedstoneLinkable>>> connections = new HashMap<>();

	public Set<IRedstoneLinkable> getNetworkOf(LevelAccessor level, IRedstoneLinkable actor) {
		return networksIn(level).computeIfAbsent(actor.getNetworkKey(), k -> new LinkedHashSet<>());
	}

	public Map<Couple<Frequency>, Set<IRedstoneLinkable>> networksIn(LevelAccessor level) {
		// Here a level gets its table on first use. Create's version expects the level to have
		// been set up when it loaded. Otherwise it logs a warning and returns a fresh map that is
		// not kept.
		return connections.computeIfAbsent(level, l -> new HashMap<>());
	}

	public void addToNetwork(LevelAccessor level, IRedstoneLinkable actor) {
		getNetworkOf(level, actor).add(actor);
		updateNetworkOf(level, actor);
	}

	public void removeFromNetwork(LevelAccessor level, IRedstoneLinkable actor) {
		Set<IRedstoneLinkable> network = getNetworkOf(level, actor);
		network.remove(actor);
		if (network.isEmpty()) {
			networksIn(level).remove(actor.getNetworkKey());
			return;
		}
		updateNetworkOf(level, actor);
	}

	/** Hands the strongest signal of the transmitters in range to every listener in range. */
	public void updateNetworkOf(LevelAccessor level, IRedstoneLinkable actor) {
		Set<IRedstoneLinkable> network = getNetworkOf(level, actor);
		network.removeIf(other -> !other.isAlive());
		int power = 0;
		for (IRedstoneLinkable other : network) {
			if (other.isListening() || !withinRange(actor, other))
				continue;
			power = Math.max(other.getTransmittedStrength(), power);
			if (power == 15)
				break;
		}
		if (actor.isListening())
			actor.setReceivedStrength(power);
		for (IRedstoneLinkable other : network) {
			if (other != actor && other.isListening() && withinRange(actor, other))
				other.setReceivedStrength(power);
		}
	}

	public static boolean withinRange(IRedstoneLinkable from, IRedstoneLinkable to) {
		if (from == to)
			return true;
		int range = AllConfigs.server().logistics.linkRange.get();
		return from.getLocation().closerThan(to.getLocation(), range);
	}

	/** One half of a link's key: the item (with its data) in a frequency slot. */
	public static class Frequency {

		public static final Frequency EMPTY = new Frequency(ItemStack.EMPTY);

		private final ItemStack stack;
		private final Item item;
		private final int hash;

		private Frequency(ItemStack stack) {
			this.stack = stack;
			this.item = stack.getItem();
			this.hash = stack.isEmpty() ? 0 : item.hashCode();
		}

		public static Frequency of(ItemStack stack) {
			if (stack.isEmpty())
				return EMPTY;
			return new Frequency(stack.copyWithCount(1));
		}

		@Override
		public int hashCode() {
			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			return obj instanceof Frequency other && item == other.item
					&& ItemStack.isSameItemSameComponents(stack, other.stack);
		}
	}
}
