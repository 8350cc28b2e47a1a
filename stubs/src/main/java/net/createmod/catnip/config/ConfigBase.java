// Stand-in for the host: catnip's base of config groups; values keep their defaults until set.
package net.createmod.catnip.config;

public abstract class ConfigBase {

	protected ConfigInt i(int current, int min, String name) {
		return new ConfigInt(name, current, min, Integer.MAX_VALUE);
	}

	public static class ConfigInt {

		private int value;

		/**
		 * Ignores name and bounds, unlike catnip's ranged config value.
		 */
		public ConfigInt(String name, int value, int min, int max) {
			this.value = value;
		}

		public Integer get() {
			return value;
		}
	}
}
