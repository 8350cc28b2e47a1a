/*
 * Builds TagKeys, which are only names: each pairs a registry with a namespace and a path. Tag
 * members come from data, so creating a key here neither checks nor fills the tag. Blocks and
 * Items repeat the same three helpers because a TagKey is typed by its registry. common puts the
 * path in the c namespace, own puts it in create_nuclearindustry, and tag builds the key. For
 * example, common("ores/uranium") in Blocks gives the block tag c:ores/uranium, while the same
 * path in Items would name a separate item tag. All keys are created when the nested class
 * initialises.
 */
package org.solbenex.create_nuclearindustry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * The mod's own tags and the common (c:) and Create tags it fills or reads. C_ names are common
 * tags that other mods share.
 */
public final class AllNuclearTags {

    private AllNuclearTags() {
    }

    public static final class Blocks {
        /**
         * C_ORES is the group tag, and the per-ore keys below use paths under ores/, a group tag
         * with one sub-tag per ore.
         */
        public static final TagKey<Block> C_ORES = common("ores");
        public static final TagKey<Block> C_ORES_URANIUM = common("ores/uranium");
        public static final TagKey<Block> C_ORES_LITHIUM = common("ores/lithium");
        public static final TagKey<Block> C_ORES_BORAX = common("ores/borax");

        /** Blocks that may be buried in a geological repository. */
        public static final TagKey<Block> GEOLOGICALLY_STORABLE = own("geologically_storable");

        /** Create's tag of blocks a wrench picks up when sneaking. */
        public static final TagKey<Block> WRENCH_PICKUP = tag("create", "wrench_pickup");

        private Blocks() {
        }

        private static TagKey<Block> common(String path) {
            return tag("c", path);
        }

        private static TagKey<Block> own(String path) {
            return tag("create_nuclearindustry", path);
        }

        /**
         * fromNamespaceAndPath rejects characters outside the resource location set. A bad
         * namespace or path therefore fails when Blocks initialises, not when the tag is first
         * used.
         */
        private static TagKey<Block> tag(String namespace, String path) {
            return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(namespace, path));
        }
    }

    public static final class Items {
        /** Fissile cores that arm a nuclear warhead. */
        public static final TagKey<Item> NUCLEAR_WARHEAD_CORES = own("nuclear_warhead_cores");
        /** The tamper around a thermonuclear secondary stage. */
        public static final TagKey<Item> THERMONUCLEAR_TAMPERS = own("thermonuclear_tampers");
        public static final TagKey<Item> THERMONUCLEAR_COMPONENTS = own("thermonuclear_components");
        public static final TagKey<Item> RAW_URANIUM = own("raw_uranium");
        public static final TagKey<Item> URANIUM_INGOTS = own("uranium_ingots");

        /**
         * The item-side common tags mirror the block ones: raw_materials is the group, with
         * uranium and lithium sub-tags. C_RAW_URANIUM is a different key from the mod's own
         * RAW_URANIUM, even though both hold raw uranium by name.
         */
        public static final TagKey<Item> C_RAW_MATERIALS = common("raw_materials");
        public static final TagKey<Item> C_RAW_URANIUM = common("raw_materials/uranium");
        public static final TagKey<Item> C_RAW_LITHIUM = common("raw_materials/lithium");
        public static final TagKey<Item> C_GEMS_FLUORITE = common("gems/fluorite");
        public static final TagKey<Item> C_INGOTS_URANIUM = common("ingots/uranium");
        /** Filled by other mods only; no provider here adds to it. */
        public static final TagKey<Item> SALTPETER_DUSTS = common("dusts/saltpeter");

        private Items() {
        }

        private static TagKey<Item> common(String path) {
            return tag("c", path);
        }

        private static TagKey<Item> own(String path) {
            return tag("create_nuclearindustry", path);
        }

        /**
         * Same as the block helper but keyed to the item registry, so an item key and a block key
         * with equal namespace and path are still distinct tags.
         */
        private static TagKey<Item> tag(String namespace, String path) {
            return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(namespace, path));
        }
    }
}
