// Stand-in for the host: catnip's base of config groups; values keep their defaults until set.
package net.createmod.catnip.config;

public abstract class ConfigBase {

	protected ConfigInt i(int current, int min, String name) {
		return new ConfigInt(name, current, min, Integer.MAX_VALUE);
	}

	public static class ConfigInt {

		private final String name;
		private final int min;
		private final int max;
		private int value;

		public ConfigInt(String name, int value, int min, int max) {
			this.name = name;
			this.value = value;
			this.min = min;
			this.max = max;
		}

		public Integer get() {
			return value;
		}

		public void set(Integer value) {
			this.value = Math.max(min, Math.min(max, value));
		}

		public String getName() {
			return name;
		}
	}
}
