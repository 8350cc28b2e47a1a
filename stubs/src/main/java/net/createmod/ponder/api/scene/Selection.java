// Stand-in for the host: Ponder selections, a set of block positions.
package net.createmod.ponder.api.scene;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;

public interface Selection extends Iterable<BlockPos>, Predicate<BlockPos> {
	Selection add(Selection other);

	Selection substract(Selection other);

	Selection copy();

	Set<BlockPos> positions();

	static Selection of(Set<BlockPos> positions) {
		return new Simple(positions);
	}

	/** A selection held as a set of positions. */
	final class Simple implements Selection {
		private final Set<BlockPos> positions;

		Simple(Set<BlockPos> positions) {
			this.positions = new LinkedHashSet<>();
			for (BlockPos pos : positions)
				this.positions.add(pos.immutable());
		}

		@Override
		public Selection add(Selection other) {
			other.forEach(positions::add);
			return this;
		}

		@Override
		public Selection substract(Selection other) {
			other.forEach(positions::remove);
			return this;
		}

		@Override
		public Selection copy() {
			return new Simple(positions);
		}

		@Override
		public Set<BlockPos> positions() {
			return Collections.unmodifiableSet(positions);
		}

		@Override
		public boolean test(BlockPos pos) {
			return positions.contains(pos);
		}

		@Override
		public java.util.Iterator<BlockPos> iterator() {
			return positions.iterator();
		}
	}
}
