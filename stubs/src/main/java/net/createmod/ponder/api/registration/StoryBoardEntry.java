// Stand-in for the host: one registered Ponder storyboard.
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public class StoryBoardEntry {
	private final List<ResourceLocation> tags = new ArrayList<>();

	/**
	 * The constructor ignores all four arguments, while Ponder's StoryBoardEntry keeps the board,
	 * namespace, schematic location and component.
	 */
	public StoryBoardEntry(PonderStoryBoard board, String namespace, ResourceLocation schematicLocation,
			ResourceLocation component) {
	}

	public StoryBoardEntry highlightTag(ResourceLocation tag) {
		tags.add(tag);
		return this;
	}

	public StoryBoardEntry highlightTags(ResourceLocation... tags) {
		for (ResourceLocation tag : tags)
			highlightTag(tag);
		return this;
	}
}
