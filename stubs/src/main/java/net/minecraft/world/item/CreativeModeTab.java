// Stand-in for the host: Minecraft's CreativeModeTab (a titled list of items; the host builds its contents).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

/**
 * {@link #buildContents} runs the tab's display-items generator (and whatever the host adds) and keeps the
 * result: {@link #getDisplayItems} and {@link #getSearchTabDisplayItems} hand it back.
 */
public class CreativeModeTab {
	private final DisplayItemsGenerator displayItemsGenerator;
	private Collection<ItemStack> displayItems = List.of();
	private Collection<ItemStack> displaySearch = List.of();

	protected CreativeModeTab(Builder builder) {
		this.displayItemsGenerator = builder.displayItemsGenerator;
	}

	public static Builder builder() {
		return new Builder();
	}

	public Collection<ItemStack> getDisplayItems() {
		return displayItems;
	}

	public Collection<ItemStack> getSearchTabDisplayItems() {
		return displaySearch;
	}

	/** Runs the generator; extra is handed the same output afterwards (the host's place for BuildCreativeModeTabContentsEvent). */
	public void buildContents(ItemDisplayParameters parameters, java.util.function.Consumer<Output> extra) {
		List<ItemStack> tab = new ArrayList<>();
		List<ItemStack> search = new ArrayList<>();
		Output output = (stack, visibility) -> {
			if (visibility != TabVisibility.SEARCH_TAB_ONLY) tab.add(stack);
			if (visibility != TabVisibility.PARENT_TAB_ONLY) search.add(stack);
		};
		if (displayItemsGenerator != null) displayItemsGenerator.accept(parameters, output);
		if (extra != null) extra.accept(output);
		// No duplicate check runs here, and ItemStack does not override equals, so repeated stacks
		// are all kept. Minecraft's tab throws when the same stack is added twice.
		this.displayItems = new LinkedHashSet<>(tab);
		this.displaySearch = new LinkedHashSet<>(search);
	}

	public void buildContents(ItemDisplayParameters parameters) {
		buildContents(parameters, null);
	}

	public enum TabVisibility {
		PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY
	}

	/** What a display-items generator gets: enabled features, operator tab flag and registries. */
	public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {
	}

	@FunctionalInterface
	public interface DisplayItemsGenerator {
		void accept(ItemDisplayParameters parameters, Output output);
	}

	/** Takes the tab's items. */
	@FunctionalInterface
	public interface Output {
		void accept(ItemStack stack, TabVisibility visibility);

		default void accept(ItemStack stack) {
			accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
		}

		default void accept(ItemLike item) {
			accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
		}
	}

	public static class Builder {
		DisplayItemsGenerator displayItemsGenerator = (p, o) -> {
		};
		private Function<Builder, CreativeModeTab> tabFactory = CreativeModeTab::new;

		public Builder title(Component title) {
			// The title is ignored in this stub. Minecraft keeps it as the tab's display name.
			return this;
		}

		public Builder icon(Supplier<ItemStack> icon) {
			// The icon supplier is ignored in this stub. Minecraft stores it for the tab button.
			return this;
		}

		public Builder displayItems(DisplayItemsGenerator generator) {
			this.displayItemsGenerator = generator;
			return this;
		}

		/** NeoForge: makes the tab through this factory instead of the plain constructor. */
		public Builder withTabFactory(Function<Builder, CreativeModeTab> factory) {
			this.tabFactory = factory;
			return this;
		}

		public CreativeModeTab build() {
			return tabFactory.apply(this);
		}
	}
}
