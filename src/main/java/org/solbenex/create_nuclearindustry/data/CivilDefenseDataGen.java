/*
 * Generates the civil-defense area's resources through the overridable hooks of AreaDataGen,
 * reached via the single INSTANCE. lang registers English and Spanish strings for each block,
 * status line, compass point and death message. blockStates builds block and item models for the
 * sirens, seismic detector, blast-door parts and filtration unit, and picks rotations from axis
 * properties. blockTags and dataMaps give the blast-door blocks their tags and radiation
 * transmission factors. addProviders adds two providers, a recipe provider and a damage-type tag
 * provider, and both run only when server data is being gathered.
 */
package org.solbenex.create_nuclearindustry.data;

import com.simibubi.create.content.kinetics.base.HorizontalAxisKineticBlock;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.data.recipe.CivilDefenseRecipes;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockTags;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationTransmission;

/** The civil-defense area's data: siren, seismic detector and shelter models, blast-door kit, lang. */
final class CivilDefenseDataGen extends AreaDataGen {
    /**
     * The one instance of this class; the private constructor below keeps any other from being
     * made.
     */
    static final CivilDefenseDataGen INSTANCE = new CivilDefenseDataGen();

    /** Create's non_movable block tag. */
    private static final TagKey<Block> NON_MOVABLE =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", "non_movable"));

    /**
     * Private so that INSTANCE stays the only object of this class.
     */
    private CivilDefenseDataGen() {
    }

    @Override
    void lang() {
        // LangEntries.block takes a block id plus English and Spanish names, while LangEntries.add
        // takes a full translation key; every entry below is given in both languages.
        LangEntries.block("air_raid_siren", "Air Raid Siren", "Sirena antiaérea");
        LangEntries.block("hand_crank_siren", "Hand-Crank Siren", "Sirena de manivela");
        LangEntries.block("seismic_detector", "Seismic Detector", "Detector sísmico");
        LangEntries.block("blast_door_frame", "Blast Door Frame", "Marco de puerta blindada");
        LangEntries.block("steel_blast_door", "Steel Blast Door", "Puerta blindada de acero");
        LangEntries.block("lead_blast_door", "Lead Blast Door", "Puerta blindada de plomo");
        LangEntries.block("blast_door_controller", "Blast Door Controller", "Controlador de puerta blindada");
        // Subtitle key shown for the siren's sound event.
        LangEntries.add("subtitle.create_nuclearindustry.air_raid_siren", "Siren wails",
                "Sirena aúlla");
        // Label under which the seismic detector appears as a display source.
        LangEntries.add("create_nuclearindustry.display_source.seismic_detector", "Latest Detonation",
                "Última detonación");
        LangEntries.add("create_nuclearindustry.siren.silent", "Silent", "En silencio");
        LangEntries.add("create_nuclearindustry.siren.alert", "Sounding: alert", "Sonando: alerta");
        LangEntries.add("create_nuclearindustry.siren.attack", "Sounding: attack warning",
                "Sonando: aviso de ataque");
        // Each %s is filled in order by the arguments given when the text is shown, so "Impact in
        // %s s" with 12 reads "Impact in 12 s".
        LangEntries.add("create_nuclearindustry.siren.impact_in", "Impact in %s s", "Impacto en %s s");
        LangEntries.add("create_nuclearindustry.siren.hazard", "Hazard under way nearby",
                "Peligro en curso cerca");
        LangEntries.add("create_nuclearindustry.siren.reach", "Listens for threats %s blocks around",
                "Vigila amenazas a %s bloques");
        LangEntries.add("create_nuclearindustry.siren.needs_speed", "Silent: turn it at %s RPM or more",
                "En silencio: gírala a %s RPM o más");
        // Each row holds a key suffix, the English label and the Spanish label, running clockwise
        // from north; Spanish uses O for west, so {"sw", "SW", "SO"} yields key
        // create_nuclearindustry.compass.sw with "SW" and "SO".
        var compass = new String[][]{
                {"n", "N", "N"}, {"ne", "NE", "NE"}, {"e", "E", "E"}, {"se", "SE", "SE"},
                {"s", "S", "S"}, {"sw", "SW", "SO"}, {"w", "W", "O"}, {"nw", "NW", "NO"}};
        // Builds the eight compass keys from the table's first column.
        for (var point : compass)
            LangEntries.add("create_nuclearindustry.compass." + point[0], point[1], point[2]);
        // Takes three arguments in order: a power figure, a distance in metres, then a third
        // value.
        LangEntries.add("create_nuclearindustry.seismic.event", "Power %s, %s m %s",
                "Potencia %s, %s m %s");
        LangEntries.add("create_nuclearindustry.seismic.quiet", "No detonations felt",
                "Sin detonaciones");
        LangEntries.add("create_nuclearindustry.seismic.ago", "%s s ago", "hace %s s");
        LangEntries.add("create_nuclearindustry.seismic.dirty_ago", "Dirty bomb, %s s ago",
                "Bomba sucia, hace %s s");
        // The leading %s is a count, so 3 reads "3 more: sneak to see them".
        LangEntries.add("create_nuclearindustry.seismic.more", "%s more: sneak to see them",
                "%s más: agáchate para verlas");
        LangEntries.add("create_nuclearindustry.blast_door.no_door", "No door", "Sin puerta");
        // The 2x2 to 4x4 range here is only hint text; the size check lives in the door logic, and
        // this string must be edited to match it.
        LangEntries.add("create_nuclearindustry.blast_door.no_door_hint",
                "Frame a 2x2 to 4x4 opening filled with blast door leaves",
                "Rodea de marco un hueco de 2x2 a 4x4 lleno de hojas de puerta blindada");
        LangEntries.add("create_nuclearindustry.blast_door.size", "Door %sx%s", "Puerta de %sx%s");
        // %% is an escaped literal percent sign, so "Opening: %s%%" with 40 reads "Opening: 40%".
        LangEntries.add("create_nuclearindustry.blast_door.opening", "Opening: %s%%", "Abriendo: %s%%");
        LangEntries.add("create_nuclearindustry.blast_door.closing", "Closing: %s%%", "Cerrando: %s%%");
        LangEntries.add("create_nuclearindustry.blast_door.shut", "Shut", "Cerrada");
        LangEntries.add("create_nuclearindustry.blast_door.open", "Open", "Abierta");
        LangEntries.add("create_nuclearindustry.blast_door.stopped", "Stopped at %s%% open",
                "Detenida al %s%% abierta");
        LangEntries.block("shelter_filtration_unit", "Shelter Filtration Unit", "Unidad de filtración de refugio");
        // Death messages follow the death.attack.<id> key form; %1$s is the victim.
        LangEntries.add("death.attack.create_nuclearindustry.blast_wave", "%1$s was flattened by a blast wave",
                "%1$s fue aplastado por una onda expansiva");
        // The .player variant names the attacker as %2$s.
        LangEntries.add("death.attack.create_nuclearindustry.blast_wave.player",
                "%1$s was flattened by a blast wave while fighting %2$s",
                "%1$s fue aplastado por una onda expansiva mientras luchaba contra %2$s");
        LangEntries.add("create_nuclearindustry.shelter.scanning", "Surveying the room...",
                "Inspeccionando la sala...");
        LangEntries.add("create_nuclearindustry.shelter.no_room",
                "No air next to it: place it inside the shelter",
                "Sin aire al lado: colócala dentro del refugio");
        LangEntries.add("create_nuclearindustry.shelter.open", "Not sealed: the air gets out",
                "Sin sellar: el aire se escapa");
        // The %s is the largest air volume counted as sealed.
        LangEntries.add("create_nuclearindustry.shelter.too_big",
                "Not sealed: open, or over %s blocks of air",
                "Sin sellar: abierta o con más de %s bloques de aire");
        LangEntries.add("create_nuclearindustry.shelter.weak_wall",
                "Weak wall at %s: blast resistance %s, needs %s",
                "Pared débil en %s: resistencia %s, necesita %s");
        // Takes three arguments: the wall position, its transmission percentage and the allowed
        // maximum.
        LangEntries.add("create_nuclearindustry.shelter.leaky_wall",
                "Wall at %s lets %s%% of radiation through, at most %s%%",
                "La pared en %s deja pasar el %s%% de la radiación, máximo %s%%");
        LangEntries.add("create_nuclearindustry.shelter.certified", "Certified shelter: %s blocks of air",
                "Refugio certificado: %s bloques de aire");
        LangEntries.add("create_nuclearindustry.shelter.filtering",
                "Filtering: %s%% of fallout and ground dose gets in",
                "Filtrando: entra el %s%% de la dosis de lluvia radiactiva y del suelo");
        LangEntries.add("create_nuclearindustry.shelter.not_filtering",
                "Not filtering: turn it at %s RPM or more",
                "Sin filtrar: gírala a %s RPM o más");
        LangEntries.add("create_nuclearindustry.shelter.blast",
                "Blast waves inside: %s%% of the overpressure",
                "Ondas expansivas dentro: %s%% de la sobrepresión");
    }

    @Override
    void blockStates(NuclearBlockStateProvider p) {
        // The siren models come from their own helpers below.
        sirens(p);
        // cubeBottomTop takes side, bottom and top textures in that order, so the detector's
        // underside reuses the blast door frame texture.
        var seismic = p.models().cubeBottomTop("seismic_detector",
                p.modLoc("block/seismic_detector_side"),
                p.modLoc("block/blast_door_frame"),
                p.modLoc("block/seismic_detector_top"));
        p.simpleBlockWithItem(CivilDefenseRegistry.SEISMIC_DETECTOR.get(), seismic);
        p.simpleBlockWithItem(CivilDefenseRegistry.BLAST_DOOR_FRAME.get(),
                p.models().cubeAll("blast_door_frame", p.modLoc("block/blast_door_frame")));
        leaf(p, CivilDefenseRegistry.STEEL_BLAST_DOOR.get(), "steel_blast_door");
        leaf(p, CivilDefenseRegistry.LEAD_BLAST_DOOR.get(), "lead_blast_door");
        var side = p.modLoc("block/blast_door_controller");
        var shaft = p.modLoc("block/blast_door_controller_shaft");
        // cube takes down, up, north, south, east and west textures, so the shaft texture faces
        // north and south and the model's shaft runs along Z. The particle texture has to be set
        // separately here.
        var controller = p.models().cube("blast_door_controller",
                        side, side, shaft, shaft, side, side)
                .texture("particle", side);
        // The model is unrotated when HORIZONTAL_AXIS is Z; for X it turns 90° about Y, moving the
        // shaft faces to east and west.
        p.getVariantBuilder(CivilDefenseRegistry.BLAST_DOOR_CONTROLLER.get())
                .forAllStates(state -> ConfiguredModel.builder().modelFile(controller)
                        .rotationY(state.getValue(HorizontalAxisKineticBlock.HORIZONTAL_AXIS)
                                == Direction.Axis.X ? 90 : 0)
                        .build());
        // The item uses the unrotated model, with the shaft along Z.
        p.simpleBlockItem(CivilDefenseRegistry.BLAST_DOOR_CONTROLLER.get(), controller);
        // cubeColumn puts the end texture on top and bottom, so the unrotated model runs along Y.
        var unit = p.models().cubeColumn("shelter_filtration_unit",
                p.modLoc("block/shelter_filtration_unit_side"),
                p.modLoc("block/shelter_filtration_unit_end"));
        p.getVariantBuilder(CivilDefenseRegistry.SHELTER_FILTRATION_UNIT.get()).forAllStates(state -> {
            // Y keeps the model upright. Z tips it 90° about X so the ends face north and south. X
            // tips it the same way and then turns it 90° about Y, so the ends face east and west.
            var axis = state.getValue(RotatedPillarKineticBlock.AXIS);
            return ConfiguredModel.builder().modelFile(unit)
                    .rotationX(axis == Direction.Axis.Y ? 0 : 90)
                    .rotationY(axis == Direction.Axis.X ? 90 : 0)
                    .build();
        });
        // The item shows the upright, Y-axis model.
        p.simpleBlockItem(CivilDefenseRegistry.SHELTER_FILTRATION_UNIT.get(), unit);
    }

    /**
     * Gives one block a single cube model with the texture of the same name, for every state, so
     * no block-state property changes its look; the item shares the same model.
     */
    private static void leaf(NuclearBlockStateProvider p, Block block, String name) {
        var model = p.models().cubeAll(name, p.modLoc("block/" + name));
        p.getVariantBuilder(block).forAllStates(state -> ConfiguredModel.builder()
                .modelFile(model).build());
        p.simpleBlockItem(block, model);
    }

    /**
     * Both sirens share one shape: a base section plus a housing stack topped by a cap. Only the base
     * differs: the electric siren's is narrower, the hand-crank's wider.
     */
    private static void sirens(NuclearBlockStateProvider p) {
        // Coordinates are in pixels on a 0 to 16 grid, and each base is 4 pixels tall. The
        // electric base spans 6 to 10 (4 pixels wide), the crank base 3 to 13 (10 wide).
        var electric = siren(p, "air_raid_siren", "block/air_raid_siren_base",
                6, 0, 6, 10, 4, 10);
        var crank = siren(p, "hand_crank_siren", "block/hand_crank_siren_base",
                3, 0, 3, 13, 4, 13);
        // Both sirens go through the same steps, and each gets the model built for it.
        for (var block : new Block[]{
                CivilDefenseRegistry.AIR_RAID_SIREN.get(),
                CivilDefenseRegistry.HAND_CRANK_SIREN.get()}) {
            // Chooses the model by block identity: the air raid siren gets the electric model and
            // the other block gets the crank model.
            var model = block == CivilDefenseRegistry.AIR_RAID_SIREN.get() ? electric : crank;
            // Every state maps to the same model, so no block-state property changes the siren's
            // look.
            p.getVariantBuilder(block).forAllStates(state -> ConfiguredModel.builder()
                    .modelFile(model).build());
            p.simpleBlockItem(block, model);
        }
    }

    /**
     * Builds a model on the vanilla block/block parent from four boxes: the given base box, then
     * fixed housing, cap and top boxes. Only the base bounds and texture vary between callers.
     * Housing, cap and particle textures are shared by both sirens.
     */
    private static ModelFile siren(NuclearBlockStateProvider prov, String name, String baseTexture,
                                   float bx0, float by0, float bz0, float bx1, float by1, float bz1) {
        var model = prov.models().withExistingParent(name, prov.mcLoc("block/block"))
                .texture("particle", prov.modLoc("block/air_raid_siren_housing"))
                .texture("base", prov.modLoc(baseTexture))
                .texture("housing", prov.modLoc("block/air_raid_siren_housing"))
                .texture("cap", prov.modLoc("block/air_raid_siren_cap"));
        // The base, flush against the floor.
        model.element().from(bx0, by0, bz0).to(bx1, by1, bz1)
                .allFaces((dir, face) -> face.texture("#base")
                        .cullface(dir == Direction.DOWN ? Direction.DOWN : null));
        // The housing, then the cap layers on top of it.
        model.element().from(3, 4, 3).to(13, 12, 13)
                .allFaces((dir, face) -> face.texture(dir.getAxis() == Direction.Axis.Y
                        ? "#cap" : "#housing"));
        // The cap layer spans 2 to 14, so it overhangs the 3-to-13 housing by one pixel on every
        // side.
        model.element().from(2, 12, 2).to(14, 14, 14).allFaces((dir, face) -> face.texture("#cap"));
        // The 4x4 top piece reaches y=16; only its upper face is culled, and that happens when the
        // block above covers it.
        model.element().from(6, 14, 6).to(10, 16, 10)
                .allFaces((dir, face) -> face.texture("#cap")
                        .cullface(dir == Direction.UP ? Direction.UP : null));
        return model;
    }

    @Override
    void blockTags(NuclearBlockTagsProvider p, HolderLookup.Provider lookup) {
        // The four blast-door blocks share the three tags below.
        var door = new Block[]{
                CivilDefenseRegistry.BLAST_DOOR_FRAME.get(),
                CivilDefenseRegistry.STEEL_BLAST_DOOR.get(),
                CivilDefenseRegistry.LEAD_BLAST_DOOR.get(),
                CivilDefenseRegistry.BLAST_DOOR_CONTROLLER.get()};
        // Marks the door blocks as parts for the mod's multiblock code.
        p.tagFor(MultiblockTags.MULTIBLOCK_PARTS).add(door);
        // Create's non_movable tag stops its contraptions from moving these blocks.
        p.tagFor(NON_MOVABLE).add(door);
        // Without at least an iron tool, these blocks drop nothing.
        p.tagFor(BlockTags.NEEDS_IRON_TOOL).add(door);
        // Whole tags are added by reference, so any block in the leaves, glass block or glass pane
        // tags counts as blast-fragile.
        p.tagFor(CivilDefenseRegistry.BLAST_FRAGILE)
                .addTags(BlockTags.LEAVES, Tags.Blocks.GLASS_BLOCKS, Tags.Blocks.GLASS_PANES);
    }

    @Override
    void dataMaps(NuclearDataMapProvider provider) {
        // Lead gets the lowest factor, 0.02; steel and the frame get 0.15; the controller gets
        // 0.35. The false argument leaves each entry's replace flag off.
        var transmission = provider.builderFor(AllNuclearRadiation.TRANSMISSION);
        transmission.add(CivilDefenseRegistry.LEAD_BLAST_DOOR.get().builtInRegistryHolder(),
                new RadiationTransmission(0.02f), false);
        transmission.add(CivilDefenseRegistry.STEEL_BLAST_DOOR.get().builtInRegistryHolder(),
                new RadiationTransmission(0.15f), false);
        transmission.add(CivilDefenseRegistry.BLAST_DOOR_FRAME.get().builtInRegistryHolder(),
                new RadiationTransmission(0.15f), false);
        // The controller lets through more than the frame around it.
        transmission.add(CivilDefenseRegistry.BLAST_DOOR_CONTROLLER.get().builtInRegistryHolder(),
                new RadiationTransmission(0.35f), false);
    }

    /**
     * Each provider is added with event.includeServer() as its flag, so neither runs on
     * client-only data runs.
     */
    @Override
    void addProviders(GatherDataEvent event, DataGenerator gen,
                      PackOutput output,
                      CompletableFuture<HolderLookup.Provider> lookup,
                      ExistingFileHelper existingFiles) {
        // Renamed gives the recipe provider a name of its own.
        gen.addProvider(event.includeServer(),
                new Renamed("Civil defense recipes", new CivilDefenseRecipes(output, lookup)));
        // Writes the damage-type tags from the nested class below.
        gen.addProvider(event.includeServer(),
                new DamageTypeTags(output, lookup, existingFiles));
    }

    /**
     * Appends this mod's damage types to vanilla damage-type tags. The class name hides vanilla's
     * DamageTypeTags, so vanilla's class must be written with its full package name.
     */
    private static final class DamageTypeTags extends TagsProvider<DamageType> {
        private DamageTypeTags(PackOutput output,
                               CompletableFuture<HolderLookup.Provider> lookup,
                               ExistingFileHelper existingFiles) {
            // Uses the mod's namespace as the mod id for these tags.
            super(output, Registries.DAMAGE_TYPE, lookup, "create_nuclearindustry", existingFiles);
        }

        @Override
        protected void addTags(HolderLookup.Provider provider) {
            // The blast wave counts as an explosion, the nuclear flash as fire.
            tag(net.minecraft.tags.DamageTypeTags.IS_EXPLOSION)
                    .add(CivilDefenseRegistry.BLAST_WAVE_DAMAGE);
            // Written with the full package name, because inside this class the short name
            // DamageTypeTags means the class itself.
            tag(net.minecraft.tags.DamageTypeTags.IS_FIRE).add(ExplosiveRegistry.NUCLEAR_FLASH);
        }

        @Override
        public String getName() {
            // The label the data generator reports for this provider.
            return "Civil defense damage type tags";
        }
    }

    /** Runs the wrapped provider under another name. */
    private record Renamed(String name, DataProvider provider)
            implements DataProvider {
        @Override
        public CompletableFuture<?> run(CachedOutput output) {
            // Passes the output straight to the wrapped provider and returns its future, so the
            // files written are exactly that provider's; only the name differs.
            return provider.run(output);
        }

        @Override
        public String getName() {
            // Returns the name given at construction, not the wrapped provider's name.
            return name;
        }
    }
}
