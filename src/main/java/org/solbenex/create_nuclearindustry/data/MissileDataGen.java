/*
 * Supplies the missile area's generated data: translation entries, holo table blockstates, flat
 * item models, block tags and item tags. The class is a single shared instance that overrides the
 * AreaDataGen hooks, and each hook writes only into the provider it is given. The block tags are
 * nested so that silo walls count as launch bases, and launch bases count as launch structure.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.List;

import net.minecraft.tags.BlockTags;

import org.solbenex.create_nuclearindustry.missile.holo.HoloRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockTags;

final class MissileDataGen extends AreaDataGen {

    /**
     * Single shared instance; the private constructor below keeps it the only one.
     */
    static final MissileDataGen INSTANCE = new MissileDataGen();

    private MissileDataGen() {
    }

    @Override
    void lang() {
        // Each helper adds its own group of entries before the standalone entries below.
        RadarLang.add();
        SiloLang.add();
        LaunchSiteLang.add();
        WarheadLang.add();
        LaunchScreenLang.add();
        TacticalLang.add();
        LaunchPolishLang.add();

        // Each call gives one key its English text followed by its Spanish text.
        LangEntries.block("rocket_engine", "Rocket Engine", "Motor de cohete");
        LangEntries.block("rocket_tank", "Rocket Propellant Tank", "Depósito de propelente");
        LangEntries.block("rocket_guidance", "Rocket Guidance Module", "Módulo de guiado");
        LangEntries.block("rocket_warhead", "Rocket Warhead", "Ojiva de cohete");
        LangEntries.block("silo_controller", "Launch Controller", "Controlador de lanzamiento");
        LangEntries.block("silo_wall", "Silo Concrete", "Hormigón de silo");
        LangEntries.block("launch_base", "Launch Base", "Base de lanzamiento");
        LangEntries.item("tactical_linker", "Tactical Linker", "Enlazador táctico");
        LangEntries.block("silo_fuel_port", "Silo Fuel Port", "Puerto de combustible de silo");
        LangEntries.fluid("rocket_fuel", "Rocket Fuel", "Combustible de cohete");
        LangEntries.fluid("liquid_oxygen", "Liquid Oxygen", "Oxígeno líquido");
        LangEntries.item("propellant_cartridge", "Propellant Cartridge", "Cartucho de propelente");
        LangEntries.item("star_tracker", "Star Tracker", "Rastreador estelar");
        LangEntries.block("radar_scope", "Radar Scope", "Pantalla de radar");
        HoloLang.add();
    }

    @Override
    void blockStates(NuclearBlockStateProvider provider) {
        // Holograma táctico: modelo por PART (single/corner/edge/center) rotado.
        net.neoforged.neoforge.client.model.generators.ModelFile single =
                provider.models().getExistingFile(provider.modLoc("block/holo_table"));
        net.neoforged.neoforge.client.model.generators.ModelFile corner =
                provider.models().getExistingFile(provider.modLoc("block/holo_table_corner"));
        net.neoforged.neoforge.client.model.generators.ModelFile edge =
                provider.models().getExistingFile(provider.modLoc("block/holo_table_edge"));
        net.neoforged.neoforge.client.model.generators.ModelFile centre =
                provider.models().getExistingFile(provider.modLoc("block/holo_table_center"));
        // Maps every state of the table, but only PART is read, so states that differ in any other
        // property share a model. The switch expression has no default, so a new HoloPart constant
        // will not compile until it gets a case here.
        provider.getVariantBuilder(org.solbenex.create_nuclearindustry.missile.holo.HoloRegistry.TABLE.get()).forAllStates(state -> {
            org.solbenex.create_nuclearindustry.missile.holo.HoloPart part =
                    state.getValue(org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlock.PART);
            net.neoforged.neoforge.client.model.generators.ConfiguredModel.Builder<?> b =
                    net.neoforged.neoforge.client.model.generators.ConfiguredModel.builder();
            return switch (part) {
                case SINGLE -> b.modelFile(single).build();
                case CENTER -> b.modelFile(centre).build();
                // The corner model is oriented as the NW piece and the others are clockwise turns
                // of it. For example, NE is the NW corner turned 90 degrees about Y, and SW is the
                // same corner turned 270 degrees.
                case NW -> b.modelFile(corner).build();
                case NE -> b.modelFile(corner).rotationY(90).build();
                case SE -> b.modelFile(corner).rotationY(180).build();
                case SW -> b.modelFile(corner).rotationY(270).build();
                // Edges follow the same pattern as corners, with N unrotated and E, S and W turned
                // by 90, 180 and 270 degrees.
                case N -> b.modelFile(edge).build();
                case E -> b.modelFile(edge).rotationY(90).build();
                case S -> b.modelFile(edge).rotationY(180).build();
                case W -> b.modelFile(edge).rotationY(270).build();
            };
        });
        // Adds the remaining missile-area blockstates through the same provider.
        org.solbenex.create_nuclearindustry.data.MissileArtData.blockStates(provider);
    }

    @Override
    void itemModels(NuclearItemModelProvider provider) {
        // basicItem gives each item a flat generated model that uses the item's own texture.
        provider.basicItem(SiloRegistry.STAR_TRACKER.get());
        provider.basicItem(SiloRegistry.TACTICAL_LINKER.get());
    }

    @Override
    void blockTags(NuclearBlockTagsProvider provider, net.minecraft.core.HolderLookup.Provider p) {
        // Two appenders are shared across the steps below, one for pickaxe mining and one for
        // multiblock parts.
        net.minecraft.data.tags.IntrinsicHolderTagsProvider.IntrinsicTagAppender<net.minecraft.world.level.block.Block> pick =
                provider.tagFor(BlockTags.MINEABLE_WITH_PICKAXE);
        net.minecraft.data.tags.IntrinsicHolderTagsProvider.IntrinsicTagAppender<net.minecraft.world.level.block.Block> parts =
                provider.tagFor(MultiblockTags.MULTIBLOCK_PARTS);
        // The radar, the scope and the holo table can be mined with a pickaxe but are not tagged
        // as multiblock parts.
        pick.add(RadarRegistry.RADAR.get());
        pick.add(RadarRegistry.SCOPE.get());
        pick.add(HoloRegistry.TABLE.get());
        // Each of these eight silo blocks gets both the pickaxe tag and the multiblock-part tag.
        for (net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.level.block.Block,
                ? extends net.minecraft.world.level.block.Block> h : List.of(
                SiloRegistry.ENGINE, SiloRegistry.TANK, SiloRegistry.GUIDANCE,
                SiloRegistry.WARHEAD, SiloRegistry.CONTROLLER, SiloRegistry.WALL,
                SiloRegistry.FUEL_PORT, SiloRegistry.LAUNCH_BASE)) {
            pick.add(h.get());
            parts.add(h.get());
        }
        // addTag nests these tags. WALL sits in SILO_WALLS, so it also matches LAUNCH_BASES and
        // LAUNCH_STRUCTURE. CONTROLLER matches only LAUNCH_STRUCTURE.
        provider.tagFor(SiloRegistry.SILO_WALLS)
                .add(SiloRegistry.WALL.get(), SiloRegistry.FUEL_PORT.get());
        provider.tagFor(SiloRegistry.LAUNCH_BASES)
                .addTag(SiloRegistry.SILO_WALLS)
                .add(SiloRegistry.LAUNCH_BASE.get());
        provider.tagFor(SiloRegistry.LAUNCH_STRUCTURE)
                .addTag(SiloRegistry.LAUNCH_BASES)
                .add(SiloRegistry.CONTROLLER.get());
    }

    @Override
    void itemTags(NuclearItemTagsProvider provider, net.minecraft.core.HolderLookup.Provider p) {
        // Vanilla TNT is the only entry this method adds to the explosives tag.
        provider.tagFor(SiloRegistry.CONVENTIONAL_EXPLOSIVES).add(net.minecraft.world.item.Items.TNT);
    }
}
