// Stand-in for the host: Minecraft's StructureTemplatePool (weighted pool elements with a fallback pool).
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;

public class StructureTemplatePool {
	/** A pool holder, written as the pool's id (reading one back is not done by the stand-in). */
	public static final Codec<Holder<StructureTemplatePool>> CODEC = Codec.of(
			holder -> holder.unwrapKey().map(k -> (Object) k.location().toString()).orElse(""),
			plain -> DataResult.error(() -> "Pool references are not read by the stand-in: " + plain));

	private final Holder<StructureTemplatePool> fallback;
	private final List<StructurePoolElement> templates = new ArrayList<>();
	private final List<Pair<StructurePoolElement, Integer>> rawTemplates = new ArrayList<>();

	public StructureTemplatePool(Holder<StructureTemplatePool> fallback, List<Pair<Function<Projection, ? extends StructurePoolElement>, Integer>> elements, Projection projection) {
		this.fallback = fallback;
		for (Pair<Function<Projection, ? extends StructurePoolElement>, Integer> pair : elements) {
			StructurePoolElement element = pair.getFirst().apply(projection);
			rawTemplates.add(Pair.of(element, pair.getSecond()));
			for (int i = 0; i < pair.getSecond(); i++) templates.add(element);
		}
	}

	public Holder<StructureTemplatePool> getFallback() {
		return fallback;
	}

	/** Every element, repeated by its weight, in a shuffled order. */
	public List<StructurePoolElement> getShuffledTemplates(RandomSource random) {
		List<StructurePoolElement> list = new ArrayList<>(templates);
		for (int i = list.size() - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			StructurePoolElement t = list.get(i);
			list.set(i, list.get(j));
			list.set(j, t);
		}
		return list;
	}

	public StructurePoolElement getRandomTemplate(RandomSource random) {
		// An empty pool gives null here, where Minecraft returns its empty pool element instead.
		return templates.isEmpty() ? null : templates.get(random.nextInt(templates.size()));
	}

	/**
	 * Only RIGID exists here; Minecraft also has TERRAIN_MATCHING.
	 */
	public enum Projection {
		RIGID
	}
}
