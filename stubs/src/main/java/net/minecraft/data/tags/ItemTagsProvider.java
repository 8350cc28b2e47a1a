// Stand-in for the host: Minecraft's ItemTagsProvider (item tags, with copies of block tags).
package net.minecraft.data.tags;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class ItemTagsProvider extends IntrinsicHolderTagsProvider<Item> {
    private final CompletableFuture<TagsProvider.TagLookup<Block>> blockTags;
    private final Map<TagKey<Block>, TagKey<Item>> tagsToCopy = new LinkedHashMap<>();
    private TagsProvider.TagLookup<Block> blockLookup;

    public ItemTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
                            CompletableFuture<TagsProvider.TagLookup<Block>> blockTags, String modId, ExistingFileHelper existingFileHelper) {
        super(output, Registries.ITEM, lookupProvider, item -> BuiltInRegistries.ITEM.getResourceKey(item).orElseThrow(), modId, existingFileHelper);
        this.blockTags = blockTags;
    }

    /** The item tag gets the entries of the block tag (blocks and their items share ids). */
    protected void copy(TagKey<Block> blockTag, TagKey<Item> itemTag) {
        tagsToCopy.put(blockTag, itemTag);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return blockTags.thenCompose(lookup -> {
            blockLookup = lookup;
            return super.run(output);
        });
    }

    @Override
    void beforeWrite() {
        // A block tag the block provider never made is skipped without a word, while Minecraft's
        // ItemTagsProvider throws an IllegalStateException for it.
        tagsToCopy.forEach((blockTag, itemTag) -> blockLookup.apply(blockTag).ifPresent(blockBuilder -> {
            TagBuilder target = getOrCreateRawBuilder(itemTag);
            for (TagEntry entry : blockBuilder.build()) target.add(entry);
        }));
    }
}
