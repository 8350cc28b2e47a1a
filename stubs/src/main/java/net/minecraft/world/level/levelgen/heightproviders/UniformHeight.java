// Stand-in for the host: Minecraft's UniformHeight (a y drawn evenly between two anchors).
package net.minecraft.world.level.levelgen.heightproviders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

public class UniformHeight extends HeightProvider {
	private final VerticalAnchor minInclusive;
	private final VerticalAnchor maxInclusive;

	private UniformHeight(VerticalAnchor minInclusive, VerticalAnchor maxInclusive) {
		this.minInclusive = minInclusive;
		this.maxInclusive = maxInclusive;
	}

	public static UniformHeight of(VerticalAnchor minInclusive, VerticalAnchor maxInclusive) {
		return new UniformHeight(minInclusive, maxInclusive);
	}

	@Override
	public int sample(RandomSource random, WorldGenerationContext context) {
		int a = minInclusive.resolveY(context), b = maxInclusive.resolveY(context);
		// A reversed range gives the lower end silently; the game also logs a warning.
		return b <= a ? a : a + random.nextInt(b - a + 1);
	}

	@Override
	protected Object write() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("type", "uniform");
		map.put("min", minInclusive.value());
		map.put("max", maxInclusive.value());
		return map;
	}
}
