// Stand-in for the host: Minecraft's chunk ticket type (a named kind of chunk ticket).
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
	private final String name;

	protected TicketType(String name, Comparator<T> comparator, long timeout) {
		// The comparator and timeout are dropped here, unlike Minecraft, which keeps them.
		this.name = name;
	}

	public static <T> TicketType<T> create(String name, Comparator<T> comparator) {
		return new TicketType<>(name, comparator, 0L);
	}

	@Override
	public String toString() {
		return name;
	}
}
