package org.solbenex.create_nuclearindustry.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.ruins.RuinsTags;

/**
 * Data for the ruins: the sign texts, the blocks that must never appear in a
 * ruin, the blocks that may rot away, and the biome tags provider.
 */
final class RuinsDataGen extends AreaDataGen {

    /**
     * The single instance; the constructor is private, so this is the only one.
     */
    static final RuinsDataGen INSTANCE = new RuinsDataGen();

    /** Block ids of this mod that no ruin may contain; resolved by name when
     *  the tags are generated. */
    static final List<String> FORBIDDEN = List.of(
            "reactor_controller",
            "cooling_tower_controller",
            "turbine_output",
            "fusion_controller",
            "fusion_plasma_turbine",
            "cryoplant_controller",
            "steam_generator_controller",
            "containment_monitor",
            "particle_accelerator_controller",
            "shelter_filtration_unit",
            "blast_door_controller",
            "nuclear_bomb",
            "dirty_bomb",
            "thermonuclear_bomb",
            "silo_controller");

    /**
     * Private so nothing but INSTANCE exists.
     */
    private RuinsDataGen() {}

    /** Sign texts of the ruins, in English and Spanish. */
    @Override
    void lang() {
        // Prefix shared by every sign key; sign adds ".1" and ".2" under it, e.g.
        // "create_nuclearindustry.ruins.sign.shelter.1".
        String k = "create_nuclearindustry.ruins.sign.";
        sign(k + "shelter", "FALLOUT", "SHELTER", "REFUGIO", "NUCLEAR");
        sign(k + "restricted", "RESTRICTED", "AREA", "ZONA", "RESTRINGIDA");
        sign(k + "radiation", "DANGER", "RADIATION", "PELIGRO", "RADIACIÓN");
        sign(k + "checkpoint", "PLANT ACCESS", "SHOW PASS", "ACCESO PLANTA", "MUESTRE PASE");
        sign(k + "control", "MAIN CONTROL", "ROOM", "SALA DE", "CONTROL");
        sign(k + "waste", "RADIOACTIVE", "WASTE", "RESIDUOS", "RADIACTIVOS");
        sign(k + "blast_door", "KEEP CLEAR", "BLAST DOOR", "NO OBSTRUIR", "PUERTA BLINDADA");
    }

    /** The two text lines of a sign, each in English and Spanish. */
    private static void sign(String base, String en1, String en2, String es1, String es2) {
        // Each line key gets its English and Spanish text together, so both languages always carry
        // the same keys.
        LangEntries.add(base + ".1", en1, es1);
        LangEntries.add(base + ".2", en2, es2);
    }

    /**
     * Only the forbidden tag is built from names; the rottable tag lists vanilla blocks directly,
     * so a typo there fails at compile time.
     */
    @Override
    void blockTags(NuclearBlockTagsProvider provider, HolderLookup.Provider lookup) {
        // Resolve the IDs by name now, so a renamed/removed block fails
        // here instead of silently leaving a hole in the rule.
        provider.tagFor(RuinsTags.RUIN_FORBIDDEN)
                .add(FORBIDDEN.stream().map(RuinsDataGen::block).toArray(Block[]::new));
        // Blocks the rot processor may take out of a ruin.
        provider.tagFor(RuinsTags.RUIN_ROTTABLE)
                .add(Blocks.LIGHT_GRAY_CONCRETE,
                        Blocks.GRAY_CONCRETE,
                        Blocks.WHITE_CONCRETE,
                        Blocks.SMOOTH_STONE,
                        Blocks.SMOOTH_STONE_SLAB,
                        Blocks.STONE_BRICKS,
                        Blocks.CRACKED_STONE_BRICKS,
                        Blocks.POLISHED_ANDESITE,
                        Blocks.ANDESITE,
                        Blocks.BRICKS,
                        Blocks.IRON_BARS,
                        Blocks.GLASS_PANE,
                        Blocks.OAK_PLANKS,
                        Blocks.SPRUCE_PLANKS,
                        Blocks.SPRUCE_SLAB,
                        Blocks.STONE_BRICK_SLAB,
                        Blocks.CHAIN);
    }

    /**
     * Registered only when server data is being generated.
     */
    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator, PackOutput output,
                      CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper existingFiles) {
        // Biome tags that decide where each ruin may generate.
        generator.addProvider(event.includeServer(),
                new RuinsBiomeTagsProvider(output, lookup, existingFiles));
    }

    /**
     * Looks up a block of this mod by path. The registry lookup falls back to air for an unknown
     * id, so air is treated as "missing" and generation stops with the offending path.
     */
    private static Block block(String path) {
        Block block = BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path));
        if (block == Blocks.AIR) {
            throw new IllegalStateException(
                    "ruin_forbidden names a missing block: " + path);
        }
        // Never air here, so the forbidden tag cannot silently include air.
        return block;
    }
}
