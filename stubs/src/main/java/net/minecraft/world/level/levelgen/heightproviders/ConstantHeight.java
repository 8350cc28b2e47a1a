// Stand-in for the host: Minecraft's ConstantHeight (always the same y).
package net.minecraft.world.level.levelgen.heightproviders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

public class ConstantHeight extends HeightProvider {
	private final VerticalAnchor value;

	private ConstantHeight(VerticalAnchor value) {
		this.value = value;
	}

	public static ConstantHeight of(VerticalAnchor value) {
		return new ConstantHeight(value);
	}

	@Override
	public int sample(RandomSource random, WorldGenerationContext context) {
		return value.resolveY(context);
	}

	@Override
	protected Object write() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("type", "constant");
		// Writes the bare number, losing the anchor's kind, which the game's codec keeps.
		map.put("value", value.value());
		return map;
	}
}
