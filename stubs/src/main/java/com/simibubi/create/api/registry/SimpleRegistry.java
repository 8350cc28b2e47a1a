// Stand-in for the host: Create's simple table keyed by blocks, block entity types and the like.
package com.simibubi.create.api.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public interface SimpleRegistry<K, V> {

	void register(K object, V value);

	@Nullable
	V get(K object);

	static <K, V> SimpleRegistry<K, V> create() {
		return new Impl<>();
	}

	class Impl<K, V> implements SimpleRegistry<K, V> {

		private final Map<K, V> values = new HashMap<>();

		@Override
		public void register(K object, V value) {
			// A later value for the same key replaces the earlier one here, unlike Create, which
			// throws on a duplicate registration.
			values.put(object, value);
		}

		@Override
		public @Nullable V get(K object) {
			return values.get(object);
		}
	}

	/** A table that keeps several values per key. */
	interface Multi<K, V> {

		void add(K object, V value);

		List<V> get(K object);

		static <K, V> Multi<K, V> create() {
			return new MultiImpl<>();
		}
	}

	class MultiImpl<K, V> implements Multi<K, V> {

		private final Map<K, List<V>> values = new HashMap<>();

		@Override
		public void add(K object, V value) {
			values.computeIfAbsent(object, k -> new ArrayList<>()).add(value);
		}

		@Override
		public List<V> get(K object) {
			List<V> list = values.get(object);
			return list == null ? List.of() : List.copyOf(list);
		}
	}
}
