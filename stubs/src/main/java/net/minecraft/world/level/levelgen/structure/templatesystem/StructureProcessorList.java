// Stand-in for the host: Minecraft's StructureProcessorList (processors run in order).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

public class StructureProcessorList {
	private final List<StructureProcessor> list;

	public StructureProcessorList(List<? extends StructureProcessor> list) {
		this.list = List.copyOf(list);
	}

	public List<StructureProcessor> list() {
		return list;
	}
}
