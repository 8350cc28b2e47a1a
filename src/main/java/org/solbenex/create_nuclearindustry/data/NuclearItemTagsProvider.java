/*
 * Generates the mod's item tags during data generation. It writes fixed item lists for the warhead
 * cores, the raw materials, fluorite, the uranium ingot alias and the game's armour-slot tags. It
 * also writes item copies of the block ore tags, plus alias tags that pull in "c" and "forge" tags
 * as optional references. After its own tags, addTags hands this provider to every AreaDataGen
 * entry, which reach the protected tag and copy methods through the public tagFor and copyTag
 * wrappers.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.data.tags.ItemTagsProvider;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearTags;

/**
 * Item tags: warhead cores, common-tag mirrors and the uranium material tags.
 */
public class NuclearItemTagsProvider extends ItemTagsProvider {

    /**
     * The block-tag lookup is what copy() reads the mirrored block tags from.
     */
    public NuclearItemTagsProvider(PackOutput output,
                                   CompletableFuture<HolderLookup.Provider> lookupProvider,
                                   CompletableFuture<TagsProvider.TagLookup<Block>> blockTags,
                                   @Nullable ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider, blockTags, "create_nuclearindustry", existingFileHelper);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        tag(AllNuclearTags.Items.NUCLEAR_WARHEAD_CORES).add(
                AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get(),
                AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get()
        );

        // --- Ores (item-form copies of the block tags) ---
        copy(AllNuclearTags.Blocks.C_ORES_URANIUM, itemTag(AllNuclearTags.Blocks.C_ORES_URANIUM));
        // Each copy fills an item tag from the block tag's contents, and itemTag gives that item
        // tag the same id as the block tag.
        copy(AllNuclearTags.Blocks.C_ORES_LITHIUM, itemTag(AllNuclearTags.Blocks.C_ORES_LITHIUM));
        copy(AllNuclearTags.Blocks.C_ORES_BORAX, itemTag(AllNuclearTags.Blocks.C_ORES_BORAX));
        copy(AllNuclearTags.Blocks.C_ORES, itemTag(AllNuclearTags.Blocks.C_ORES));

        // --- Raw materials & gems
        tag(AllNuclearTags.Items.C_RAW_URANIUM).add(AllNuclearItems.RAW_URANIUM.get());
        tag(AllNuclearTags.Items.C_RAW_LITHIUM).add(AllNuclearItems.RAW_SPODUMENE.get());
        // addTags adds references to the two raw tags rather than their items, so whatever either
        // tag holds also lands here; both are defined just above.
        tag(AllNuclearTags.Items.C_RAW_MATERIALS)
                .addTags(AllNuclearTags.Items.C_RAW_URANIUM, AllNuclearTags.Items.C_RAW_LITHIUM);
        tag(AllNuclearTags.Items.C_GEMS_FLUORITE).add(AllNuclearItems.FLUORITE.get());

        // --- Uranium family ---
        tag(AllNuclearTags.Items.RAW_URANIUM)
                .add(AllNuclearItems.RAW_URANIUM.get())
                .addOptionalTag(AllNuclearTags.Items.C_RAW_URANIUM)
                .addOptionalTag(common("raw_ores/uranium"))
                .addOptionalTag(forge("raw_materials/uranium"))
                .addOptionalTag(forge("raw_ores/uranium"));

        // Like the raw uranium alias above, this holds the mod's own ingot plus optional
        // references, so the tag still loads when the common or forge ingot tag does not exist.
        tag(AllNuclearTags.Items.URANIUM_INGOTS)
                .add(AllNuclearItems.URANIUM.get())
                .addOptionalTag(AllNuclearTags.Items.C_INGOTS_URANIUM)
                .addOptionalTag(forge("ingots/uranium"));

        // --- Material alias: #create_nuclearindustry:uranium ---
        tag(TagKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "uranium")))
                .add(AllNuclearItems.URANIUM.get());

        // The game's armour tags: its armour enchantments take only the items in them.
        tag(vanilla("head_armor")).add(AllNuclearItems.HAZMAT_HELMET.get(), AllNuclearItems.DEPLETED_URANIUM_HELMET.get());
        tag(vanilla("chest_armor")).add(AllNuclearItems.HAZMAT_CHESTPLATE.get(), AllNuclearItems.DEPLETED_URANIUM_CHESTPLATE.get());
        tag(vanilla("leg_armor")).add(AllNuclearItems.HAZMAT_LEGGINGS.get(), AllNuclearItems.DEPLETED_URANIUM_LEGGINGS.get());
        tag(vanilla("foot_armor")).add(AllNuclearItems.HAZMAT_BOOTS.get(), AllNuclearItems.DEPLETED_URANIUM_BOOTS.get());

        // Area aggregates add their item tags after the mod-wide ones, using this provider and the
        // same registry lookup.
        AreaDataGen.ALL.forEach(area -> area.itemTags(this, provider));
    }

    /**
     * Public wrapper over the protected tag(), so area data code can add item entries.
     */
    public IntrinsicHolderTagsProvider.IntrinsicTagAppender<Item> tagFor(TagKey<Item> tag) {
        return tag(tag);
    }

    public void copyTag(TagKey<Block> blockTag, TagKey<Item> itemTag) {
        copy(blockTag, itemTag);
    }

    /**
     * Reuses the block tag's namespace and path under the item registry.
     */
    private static TagKey<Item> itemTag(TagKey<Block> blockTag) {
        return TagKey.create(Registries.ITEM, blockTag.location());
    }

    /** Builds a tag in the game's own namespace. */
    private static TagKey<Item> vanilla(String path) {
        // withDefaultNamespace puts the path under minecraft, so "head_armor" gives
        // minecraft:head_armor.
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(path));
    }

    /**
     * A path such as "raw_ores/uranium" gives c:raw_ores/uranium; here it is used only in optional
     * references.
     */
    private static TagKey<Item> common(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", path));
    }

    private static TagKey<Item> forge(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("forge", path));
    }
}
