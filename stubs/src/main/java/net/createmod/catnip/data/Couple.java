// Stand-in for the host: catnip's pair of two values of one type.
package net.createmod.catnip.data;

import java.util.Objects;

/**
 * Unlike catnip's, this Couple neither extends Pair nor has getters.
 */
public class Couple<T> {

	private T first;
	private T second;

	protected Couple(T first, T second) {
		this.first = first;
		this.second = second;
	}

	public static <T> Couple<T> create(T first, T second) {
		return new Couple<>(first, second);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Couple<?> other && Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
