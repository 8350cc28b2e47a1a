// Stand-in for the host: Ponder's index of plugins, storyboards and tags.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.createmod.ponder.api.registration.MultiTagBuilder;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.StoryBoardEntry;
import net.createmod.ponder.api.registration.TagBuilder;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class PonderIndex {
	private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
	private static final Map<ResourceLocation, List<StoryBoardEntry>> SCENES = new LinkedHashMap<>();
	private static final Map<ResourceLocation, Tag> TAGS = new LinkedHashMap<>();

	public static void addPlugin(PonderPlugin plugin) {
		PLUGINS.add(plugin);
	}

	public static List<PonderPlugin> getPlugins() {
		return Collections.unmodifiableList(PLUGINS);
	}

	/** Runs every plugin's scene and tag registration into the index. */
	public static void registerAll() {
		SCENES.clear();
		TAGS.clear();
		for (PonderPlugin plugin : PLUGINS) {
			plugin.registerTags(new TagHelper());
			plugin.registerScenes(new SceneHelper(plugin.getModId()));
		}
	}

	public static Map<ResourceLocation, List<StoryBoardEntry>> getScenes() {
		return Collections.unmodifiableMap(SCENES);
	}

	public static Map<ResourceLocation, Tag> getTags() {
		return Collections.unmodifiableMap(TAGS);
	}

	/** A registered tag: the components added to it. */
	public static final class Tag {
		public final Set<ResourceLocation> components = new LinkedHashSet<>();
	}

	private static final class SceneHelper implements PonderSceneRegistrationHelper<ResourceLocation> {
		private final String namespace;

		SceneHelper(String namespace) {
			this.namespace = namespace;
		}

		@Override
		public StoryBoardEntry addStoryBoard(ResourceLocation component, ResourceLocation schematicLocation,
				PonderStoryBoard storyBoard, ResourceLocation... tags) {
			StoryBoardEntry entry = new StoryBoardEntry(storyBoard, namespace, schematicLocation, component);
			entry.highlightTags(tags);
			SCENES.computeIfAbsent(component, c -> new ArrayList<>()).add(entry);
			return entry;
		}

		@Override
		public StoryBoardEntry addStoryBoard(ResourceLocation component, String schematicPath,
				PonderStoryBoard storyBoard, ResourceLocation... tags) {
			return addStoryBoard(component, asLocation(schematicPath), storyBoard, tags);
		}

		@Override
		public ResourceLocation asLocation(String path) {
			return ResourceLocation.fromNamespaceAndPath(namespace, path);
		}
	}

	private static final class TagHelper implements PonderTagRegistrationHelper<ResourceLocation> {

		@Override
		public TagBuilder registerTag(ResourceLocation location) {
			Tag tag = new Tag();
			// Every method here except register ignores its arguments and returns this, while
			// Ponder's tag builder records the title, description and items it is given.
			return new TagBuilder() {
				@Override
				public TagBuilder title(String title) {
					return this;
				}

				@Override
				public TagBuilder description(String description) {
					return this;
				}

				@Override
				public TagBuilder addToIndex() {
					return this;
				}

				@Override
				public TagBuilder item(ItemLike item, boolean useAsIcon, boolean useAsMainItem) {
					return this;
				}

				@Override
				public void register() {
					TAGS.put(location, tag);
				}
			};
		}

		@Override
		public MultiTagBuilder.Tag<ResourceLocation> addToTag(ResourceLocation tag) {
			return addToTag(new ResourceLocation[] {tag});
		}

		@Override
		public MultiTagBuilder.Tag<ResourceLocation> addToTag(ResourceLocation... tags) {
			return new MultiTagBuilder.Tag<>() {
				@Override
				public MultiTagBuilder.Tag<ResourceLocation> add(ResourceLocation component) {
					for (ResourceLocation id : tags)
						TAGS.computeIfAbsent(id, k -> new Tag()).components.add(component);
					return this;
				}
			};
		}
	}
}
