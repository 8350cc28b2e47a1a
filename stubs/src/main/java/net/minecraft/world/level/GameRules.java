// Stand-in for the host: Minecraft's GameRules (named rule values, kept as set).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
	public static final Key<IntegerValue> RULE_RANDOMTICKING = new Key<>("randomTickSpeed", 3);

	private final Map<Key<?>, Value<?>> values = new HashMap<>();

	@SuppressWarnings("unchecked")
	public <T extends Value<T>> T getRule(Key<T> key) {
		return (T) values.computeIfAbsent(key, Key::create);
	}

	/** A rule name with its default. */
	public static final class Key<T extends Value<T>> {
		private final String id;
		private final Object defaultValue;

		Key(String id, Object defaultValue) {
			this.id = id;
			this.defaultValue = defaultValue;
		}

		Value<?> create() {
			return defaultValue instanceof Boolean b ? new BooleanValue(b) : new IntegerValue((Integer) defaultValue);
		}

		@Override
		public String toString() {
			return id;
		}
	}

	public abstract static class Value<T extends Value<T>> {
	}

	public static class BooleanValue extends Value<BooleanValue> {
		/**
		 * The value is dropped here; Minecraft's BooleanValue keeps it.
		 */
		public BooleanValue(boolean value) {
		}
	}

	public static class IntegerValue extends Value<IntegerValue> {
		private int value;

		public IntegerValue(int value) {
			this.value = value;
		}

		public int get() {
			return value;
		}

		/**
		 * The server is ignored here, so no change callback runs; Minecraft's set also calls
		 * onChanged with it.
		 */
		public void set(int value, net.minecraft.server.MinecraftServer server) {
			this.value = value;
		}
	}
}
