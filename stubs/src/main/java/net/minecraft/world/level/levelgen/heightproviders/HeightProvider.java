// Stand-in for the host: Minecraft's HeightProvider (draws a y for worldgen).
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

public abstract class HeightProvider {
	/** Written as {"type":"constant","value":y} or {"type":"uniform","min":a,"max":b} with absolute anchors. */
	public static final Codec<HeightProvider> CODEC = Codec.of(HeightProvider::write, HeightProvider::read);

	public abstract int sample(RandomSource random, WorldGenerationContext context);

	protected abstract Object write();

	/**
	 * Reads only these two map shapes, with plain numbers taken as absolute ys; Minecraft's codec
	 * reads anchor objects such as {"absolute": y}.
	 */
	private static DataResult<HeightProvider> read(Object plain) {
		if (plain instanceof java.util.Map<?, ?> map) {
			Object type = map.get("type");
			if ("constant".equals(type) && map.get("value") instanceof Number n) {
				return DataResult.success(ConstantHeight.of(VerticalAnchor.absolute(n.intValue())));
			}
			if ("uniform".equals(type) && map.get("min") instanceof Number a && map.get("max") instanceof Number b) {
				return DataResult.success(UniformHeight.of(VerticalAnchor.absolute(a.intValue()), VerticalAnchor.absolute(b.intValue())));
			}
		}
		return DataResult.error(() -> "Not a height provider: " + plain);
	}
}
