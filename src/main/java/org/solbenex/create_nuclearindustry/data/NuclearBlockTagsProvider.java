/*
 * Produces the block tag data for the mod's blocks: the three ores need an iron tool and are
 * grouped under common ore tags, the machines get pickaxe and wrench-pickup tags, and further tags
 * cover multiblock parts, impermeable glass, wither and dragon immunity, and two weight tags in
 * the "sable" namespace. addTags derives the machine list once from the block registry and reuses
 * it for both the pickaxe and wrench tags. The per-area generators in AreaDataGen.ALL run last,
 * through the public tagFor accessor, so their entries are appended to tags already filled here.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.common.data.BlockTagsProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

/**
 * Tags de bloques: menas con herramienta de hierro, máquinas minables con pico y
 * recogibles con llave, piezas de multibloque y pesos de Sable.
 */
public class NuclearBlockTagsProvider extends BlockTagsProvider {
    /**
     * Ids of cannon shells added with addOptional below, which writes them as non-required tag
     * entries, so the tag still loads when no block with one of these ids is registered.
     */
    private static final net.minecraft.resources.ResourceLocation NUCLEAR_CANNON_SHELL =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "nuclear_cannon_shell");
    private static final net.minecraft.resources.ResourceLocation THERMONUCLEAR_CANNON_SHELL =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "thermonuclear_cannon_shell");
    private static final net.minecraft.resources.ResourceLocation DEPLETED_URANIUM_AP_SHOT =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "depleted_uranium_ap_shot");

    /**
     * The existing-file helper may be null, as the annotation allows; the mod id passed to the
     * superclass sets the namespace of the generated tag files.
     */
    public NuclearBlockTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
                                    @Nullable ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider, "create_nuclearindustry", existingFileHelper);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        // One array of the ores serves three jobs: the iron-tool tag, the pickaxe tag, and the
        // filter that keeps ores out of the machine list.
        var minables = new net.minecraft.world.level.block.Block[]{
                AllNuclearBlocks.URANIUM_ORE.get(),
                AllNuclearBlocks.BORAX_ORE.get(),
                AllNuclearBlocks.SPODUMENE_ORE.get()
        };
        // The ores still need the pickaxe tag below to be mined with a pickaxe; this tag only sets
        // the minimum tool tier.
        tag(BlockTags.NEEDS_IRON_TOOL).add(minables);

        tag(AllNuclearTags.Blocks.GEOLOGICALLY_STORABLE)
                .add(AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get());
        // Each ore gets its own common sub-tag first, so the parent C_ORES tag can reference the
        // sub-tags instead of listing blocks.
        tag(AllNuclearTags.Blocks.C_ORES_URANIUM).add(AllNuclearBlocks.URANIUM_ORE.get());
        tag(AllNuclearTags.Blocks.C_ORES_LITHIUM).add(AllNuclearBlocks.SPODUMENE_ORE.get());
        tag(AllNuclearTags.Blocks.C_ORES_BORAX).add(AllNuclearBlocks.BORAX_ORE.get());
        // addTags writes tag references ("#" entries), so C_ORES also picks up anything another
        // source adds to the three sub-tags.
        tag(AllNuclearTags.Blocks.C_ORES).addTags(
                AllNuclearTags.Blocks.C_ORES_URANIUM,
                AllNuclearTags.Blocks.C_ORES_LITHIUM,
                AllNuclearTags.Blocks.C_ORES_BORAX);

        // Everything registered that is neither an ore nor terrain counts as a machine.
        var terrain = java.util.List.of(
                (net.minecraft.world.level.block.Block) ExplosiveRegistry.TRINITITE.get(),
                (net.minecraft.world.level.block.Block) ExplosiveRegistry.CHARRED_LOG.get()
        );
        // Any block registered in AllNuclearBlocks.BLOCKS that is neither one of the three ores
        // nor one of the two terrain blocks becomes a machine. That covers blocks such as the
        // spodumene ore's siblings and the glass. The ore list is rebuilt into a List for each
        // block checked, which is fine at datagen scale.
        var machines = AllNuclearBlocks.BLOCKS.getEntries().stream()
                .map(h -> (net.minecraft.world.level.block.Block) h.get())
                .filter(block -> !java.util.List.of(minables).contains(block) && !terrain.contains(block))
                .toList();
        // The ores are added on their own because the machine filter removed them, so each block
        // is listed once; the two terrain blocks get no pickaxe entry from this list.
        tag(BlockTags.MINEABLE_WITH_PICKAXE)
                .add(minables)
                .add(machines.toArray(net.minecraft.world.level.block.Block[]::new))
                .addOptional(NUCLEAR_CANNON_SHELL)
                .addOptional(THERMONUCLEAR_CANNON_SHELL)
                .addOptional(DEPLETED_URANIUM_AP_SHOT);

        // Wrench pickup covers the machines and shells but not the ores, nor molten corium, which
        // no survival tool may break.
        tag(AllNuclearTags.Blocks.WRENCH_PICKUP)
                .add(machines.stream().filter(block -> block != PwrRegistry.CORIUM.get())
                        .toArray(net.minecraft.world.level.block.Block[]::new))
                .addOptional(NUCLEAR_CANNON_SHELL)
                .addOptional(THERMONUCLEAR_CANNON_SHELL)
                .addOptional(DEPLETED_URANIUM_AP_SHOT);

        // Bloques que forman parte de multibloques.
        tag(org.solbenex.create_nuclearindustry.multiblock.MultiblockTags.MULTIBLOCK_PARTS)
                .add(AllNuclearBlocks.REACTOR_CASING.get())
                .add(AllNuclearBlocks.REACTOR_FLUID_PORT.get())
                .add(AllNuclearBlocks.REACTOR_FUEL_PORT.get())
                .add(AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR.get())
                .add(AllNuclearBlocks.REACTOR_REDSTONE_PORT.get())
                .add(AllNuclearBlocks.TURBINE_EXHAUST_PORT.get())
                .add(AllNuclearBlocks.COOLING_TOWER_CASING.get())
                .add(AllNuclearBlocks.COOLING_TOWER_CONTROLLER.get())
                .add(AllNuclearBlocks.COOLING_TOWER_FLUID_PORT.get())
                .add(AllNuclearBlocks.COOLING_TOWER_FAN.get())
                .add(AllNuclearBlocks.URANIUM_ROD.get())
                .add(AllNuclearBlocks.HEAT_EXCHANGER.get())
                .add(AllNuclearBlocks.GRAPHITE_MODERATOR.get())
                .add(AllNuclearBlocks.BERYLLIUM_REFLECTOR.get())
                .add(AllNuclearBlocks.CONTROL_ROD.get())
                // Bloques del multibloque de fusión.
                .add(AllNuclearBlocks.FUSION_ACCELERATOR_SEGMENT.get())
                .add(AllNuclearBlocks.FUSION_ACCELERATOR_CORNER.get())
                .add(AllNuclearBlocks.FUSION_ELECTROMAGNET.get())
                .add(AllNuclearBlocks.FUSION_CRYOSTAT_CASING.get())
                .add(AllNuclearBlocks.FUSION_MAGNET_INPUT.get())
                .add(AllNuclearBlocks.FUSION_FLUID_PORT.get())
                .add(AllNuclearBlocks.FUSION_FUEL_INJECTOR.get())
                .add(AllNuclearBlocks.FUSION_CENTRAL_SOLENOID.get())
                .add(AllNuclearBlocks.FUSION_BREEDING_BLANKET.get())
                .add(AllNuclearBlocks.FUSION_CONTROLLER.get())
                // Turbina de vapor.
                .add(AllNuclearBlocks.TURBINE_CASING.get())
                .add(AllNuclearBlocks.TURBINE_ROTOR.get())
                .add(AllNuclearBlocks.TURBINE_OUTPUT.get())
                .add(AllNuclearBlocks.TURBINE_FLUID_PORT.get())
                // Fusion turbine (turbina de plasma).
                .add(AllNuclearBlocks.FUSION_TURBINE_CASING.get())
                .add(AllNuclearBlocks.FUSION_TURBINE_ROTOR.get())
                .add(AllNuclearBlocks.FUSION_TURBINE_FLUID_PORT.get())
                .add(AllNuclearBlocks.FUSION_PLASMA_TURBINE.get())
                // Vidrio de turbina reforzado.
                .add(AllNuclearBlocks.REINFORCED_TURBINE_GLASS.get());

        // El vidrio de turbina reforzado es impermeable.
        tag(BlockTags.IMPERMEABLE).add(AllNuclearBlocks.REINFORCED_TURBINE_GLASS.get());

        // Unbreakable blocks (hardness -1): the wither and the ender dragon break all but these tags.
        for (String immune : new String[]{"wither_immune", "dragon_immune"}) {
            // withDefaultNamespace puts these keys in the "minecraft" namespace, so the entries
            // are appended to the vanilla wither_immune and dragon_immune tags and not to tags of
            // this mod. Both blocks go into each of the two tags.
            tag(BlockTags.create(net.minecraft.resources.ResourceLocation.withDefaultNamespace(immune)))
                    .add(PwrRegistry.CORIUM.get())
                    .add(EnergyRegistry.CREATIVE_RF_GENERATOR.get());
        }

        // tagFor returns the same appender that tag() would, so these calls behave like the other
        // tag() calls above. Reading the static keys here is fine even though they are declared
        // lower down, because static fields are set when the class loads, before any instance
        // method runs.
        tagFor(SABLE_SUPER_HEAVY)
                .add(AllNuclearBlocks.DEPLETED_URANIUM_BLOCK.get());
        tagFor(SABLE_HEAVY)
                .add(AllNuclearBlocks.REACTOR_CASING.get())
                .add(AllNuclearBlocks.TURBINE_CASING.get())
                .add(AllNuclearBlocks.FUSION_CRYOSTAT_CASING.get())
                .add(AllNuclearBlocks.FUSION_TURBINE_CASING.get())
                .add(AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get())
                .add(AllNuclearBlocks.NUCLEAR_BOMB.get());
        // Repeated tag() calls for one key add to the same builder, so an area can extend tags
        // filled above, such as MINEABLE_WITH_PICKAXE, without replacing them. This runs after
        // every entry above has been added.
        AreaDataGen.ALL.forEach(area -> area.blockTags(this, provider));
    }

    /**
     * Keys in another mod's "sable" namespace; declaring them does not require that mod, and its
     * tags only have an effect when it reads them.
     */
    public static final TagKey<net.minecraft.world.level.block.Block> SABLE_HEAVY =
            TagKey.create(Registries.BLOCK, net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("sable", "heavy"));
    public static final TagKey<net.minecraft.world.level.block.Block> SABLE_SUPER_HEAVY =
            TagKey.create(Registries.BLOCK, net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("sable", "super_heavy"));

    /**
     * tag() is protected in the tags provider, and this public wrapper lets AreaDataGen areas
     * outside this class add to any block tag during the area pass.
     */
    public IntrinsicHolderTagsProvider.IntrinsicTagAppender<net.minecraft.world.level.block.Block> tagFor(TagKey<net.minecraft.world.level.block.Block> tag) {
        return tag(tag);
    }
}
