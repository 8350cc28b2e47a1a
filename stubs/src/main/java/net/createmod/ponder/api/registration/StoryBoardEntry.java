// Stand-in for the host: one registered Ponder storyboard.
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public class StoryBoardEntry {
	private final PonderStoryBoard board;
	private final String namespace;
	private final ResourceLocation schematicLocation;
	private final ResourceLocation component;
	private final List<ResourceLocation> tags = new ArrayList<>();

	public StoryBoardEntry(PonderStoryBoard board, String namespace, ResourceLocation schematicLocation,
			ResourceLocation component) {
		this.board = board;
		this.namespace = namespace;
		this.schematicLocation = schematicLocation;
		this.component = component;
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

	public PonderStoryBoard getBoard() {
		return board;
	}

	public String getNamespace() {
		return namespace;
	}

	public ResourceLocation getSchematicLocation() {
		return schematicLocation;
	}

	public ResourceLocation getComponent() {
		return component;
	}

	public List<ResourceLocation> getTags() {
		return List.copyOf(tags);
	}
}
