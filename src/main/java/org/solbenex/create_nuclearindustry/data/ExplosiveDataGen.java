/*
 * Gathers the data generation for the explosives. This covers English and Spanish texts for the
 * bombs, shells, parts, GUIs, launch pad and crater blocks, and loot tables that keep a bomb's
 * contents. It also adds block and item models, item and block tags, a radioactivity data-map
 * entry for trinitite, and the weapons recipe provider. Each hook overrides an AreaDataGen method,
 * receives the provider it fills and writes into it directly, so no fields are shared between
 * hooks. lang spreads its work across RocketFxLang.add, its own entries and the private
 * weaponsLang helper.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;
import net.minecraft.world.level.storage.loot.predicates.ExplosionCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.neoforge.client.model.generators.BlockModelBuilder;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.data.recipe.WeaponsRecipes;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;

/**
 * The explosive blocks, the thermonuclear warhead and shell, the nuclear
 * cannon shells and the incomplete parts, plus the crater's trinitite and
 * charred log.
 */
final class ExplosiveDataGen extends AreaDataGen {
    /**
     * The private constructor leaves this as the only instance.
     */
    static final ExplosiveDataGen INSTANCE = new ExplosiveDataGen();

    private ExplosiveDataGen() {
    }

    @Override
    void lang() {
        // The rocket effect texts come from RocketFxLang before this class's own entries.
        RocketFxLang.add();
        LangEntries.block("trinitite", "Trinitite", "Trinitita");
        LangEntries.block("charred_log", "Charred Log", "Tronco carbonizado");
        // The positional %1$s is the victim; the .player variant adds %2$s for the opponent.
        // Positional indices let a translation place names in any order.
        LangEntries.add("death.attack.create_nuclearindustry.nuclear_flash",
                "%1$s was burnt by a nuclear flash",
                "%1$s ardió con el destello de una explosión nuclear");
        LangEntries.add("death.attack.create_nuclearindustry.nuclear_flash.player",
                "%1$s was burnt by a nuclear flash while fighting %2$s",
                "%1$s ardió con el destello de una explosión nuclear mientras luchaba contra %2$s");
        // The designator's mode texts share this item key prefix.
        String designator = "item.create_nuclearindustry.target_designator.";
        LangEntries.add(designator + "ground_burst", "Ground burst: goes off on the target",
                "Explosión en superficie: estalla sobre el objetivo");
        LangEntries.add(designator + "airburst", "Airburst: goes off above the target",
                "Explosión aérea: estalla por encima del objetivo");
        LangEntries.add(designator + "mode_hint", "Sneak-use in the air to switch",
                "Úsalo agachado al aire para cambiar");
        // The first placeholder is the core count and the second is the reach in blocks.
        LangEntries.add("item.create_nuclearindustry.nuclear_cannon_shell.cores",
                "Warhead: %s cores, reaching %s blocks", "Cabeza: %s núcleos, alcance de %s bloques");

        // The weapon texts are added between the designator entries and the JEI info entry.
        weaponsLang();

        // Shown as a JEI info page; the string concatenation only splits the long text across
        // source lines.
        LangEntries.add("jei.create_nuclearindustry.info.nuclear_aftermath",
                "What a nuclear crater leaves. Trinitite is the sand and rock of the crater's "
                        + "floor fused into green glass by the fireball, among basalt, obsidian and, at "
                        + "the very centre, magma; it is faintly radioactive. Charred Logs are what the "
                        + "flash leaves of trees within its reach.",
                "Lo que deja un cráter nuclear. La trinitita es la arena y la roca del fondo del "
                        + "cráter fundidas en vidrio verde por la bola de fuego, entre basalto, obsidiana "
                        + "y, en el mismo centro, magma; es ligeramente radiactiva. Los Troncos "
                        + "carbonizados son lo que deja el destello de los árboles a su alcance.");
    }

    /**
     * Adds the texts for the thermonuclear bomb and shell, lithium deuteride, the bomb components
     * and their incomplete forms, the bomb and launch pad GUIs, and the launch chat messages.
     */
    private static void weaponsLang() {
        LangEntries.block("thermonuclear_bomb", "Thermonuclear Bomb", "Bomba termonuclear");
        // The shell is named three times (block, item and entity) with the same words, so it reads
        // alike wherever it appears.
        LangEntries.block("thermonuclear_cannon_shell", "Thermonuclear Cannon Shell",
                "Proyectil termonuclear de cañón");
        LangEntries.item("thermonuclear_cannon_shell", "Thermonuclear Cannon Shell",
                "Proyectil termonuclear de cañón");
        LangEntries.add("entity.create_nuclearindustry.thermonuclear_cannon_shell", "Thermonuclear Cannon Shell",
                "Proyectil termonuclear de cañón");
        // The three placeholders are the deuteride amount, the tamper amount and the reach in
        // blocks.
        LangEntries.add("item.create_nuclearindustry.thermonuclear_cannon_shell.load",
                "Warhead: %s lithium deuteride, %s tamper, reaching %s blocks",
                "Cabeza: %s de deuteruro de litio, %s de camisa, alcance de %s bloques");
        LangEntries.item("lithium_deuteride", "Lithium-6 Deuteride", "Deuteruro de litio-6");

        LangEntries.item("explosive_lens", "Explosive Lens", "Lente explosiva");
        LangEntries.item("neutron_initiator", "Neutron Initiator", "Iniciador de neutrones");
        LangEntries.item("firing_set", "Firing Set", "Conjunto de disparo");
        LangEntries.item("implosion_assembly", "Implosion Assembly", "Conjunto de implosión");
        LangEntries.item("bomb_casing", "Bomb Casing", "Carcasa de bomba");
        LangEntries.item("thermonuclear_casing", "Thermonuclear Casing", "Carcasa termonuclear");
        LangEntries.item("incomplete_explosive_lens", "Incomplete Explosive Lens", "Lente explosiva incompleta");
        LangEntries.item("incomplete_firing_set", "Incomplete Firing Set", "Conjunto de disparo incompleto");
        LangEntries.item("incomplete_implosion_assembly", "Incomplete Implosion Assembly",
                "Conjunto de implosión incompleto");
        LangEntries.item("incomplete_nuclear_bomb", "Incomplete Nuclear Bomb", "Bomba nuclear incompleta");
        LangEntries.item("incomplete_thermonuclear_bomb", "Incomplete Thermonuclear Bomb",
                "Bomba termonuclear incompleta");

        String gui = "gui.create_nuclearindustry.";
        // "%ss" prints the number directly followed by s, for example "Armed: 10s"; the Spanish
        // puts a space before the unit.
        LangEntries.add(gui + "bomb.armed", "Armed: %ss", "Armada: %s s");
        LangEntries.add(gui + "bomb.waiting", "Waiting for redstone", "Esperando redstone");
        LangEntries.add(gui + "nuclear_bomb.cores", "Cores: %s/%s", "Núcleos: %s/%s");
        // %% is a literal percent sign, so 42.5 shows as "Avg enrichment: 42.5%".
        LangEntries.add(gui + "nuclear_bomb.enrichment", "Avg enrichment: %s%%", "Enriquecimiento medio: %s%%");
        LangEntries.add(gui + "nuclear_bomb.power", "Power: %s", "Potencia: %s");
        // Two values share one line: the blast radius first, then the crater size.
        LangEntries.add(gui + "nuclear_bomb.radius", "Radius/crater: %s/%s", "Radio/cráter: %s/%s");
        LangEntries.add(gui + "nuclear_bomb.hint", "Two cores per slot", "Dos núcleos por hueco");

        String thermo = gui + "thermonuclear_bomb.";
        LangEntries.add(thermo + "primary", "Primary: %s", "Primario: %s");
        LangEntries.add(thermo + "primary.uranium", "uranium core", "núcleo de U");
        LangEntries.add(thermo + "primary.plutonium", "plutonium core", "núcleo de Pu");
        // Shown in capitals when the primary slot is empty.
        LangEntries.add(thermo + "no_primary", "NO PRIMARY: no detonation", "SIN PRIMARIO: no detona");
        // Filled amount over capacity, for both the secondary and the tamper.
        LangEntries.add(thermo + "secondary", "Secondary: %s/%s deuteride", "Secundario: %s/%s deuteruro");
        LangEntries.add(thermo + "tamper", "Tamper: %s/%s depleted U", "Camisa: %s/%s de uranio");
        LangEntries.add(thermo + "fizzle", "Fizzle: primary only", "Fizzle: solo el primario");
        LangEntries.add(thermo + "fallout", "Fallout: %s blocks", "Lluvia: %s bloques");
        LangEntries.add(thermo + "slot.primary", "Primary", "Primario");
        LangEntries.add(thermo + "slot.secondary", "Secondary", "Secundario");
        LangEntries.add(thermo + "slot.tamper", "Tamper", "Camisa");

        String pad = gui + "launch_pad.";
        LangEntries.add(pad + "missile_ready", "Missile: ready", "Misil: listo");
        LangEntries.add(pad + "missile_missing", "Missile: missing", "Misil: falta");
        LangEntries.add(pad + "dirty", "Dirty: %s rad/s", "Sucia: %s rad/s");
        LangEntries.add(pad + "cores", "Cores: %s", "Núcleos: %s");
        // A variant of the cores line used for a salted load.
        LangEntries.add(pad + "cores_salted", "Cores: %s, salted", "Núcleos: %s, salada");
        // The three placeholders are the target's coordinates.
        LangEntries.add(pad + "target", "Target: %s %s %s", "Objetivo: %s %s %s");
        LangEntries.add(pad + "distance", "Distance: %s m", "Distancia: %s m");
        LangEntries.add(pad + "no_target", "No target set", "Sin objetivo");
        LangEntries.add(pad + "launching", "Launching: %ss", "Lanzamiento: %s s");
        LangEntries.add(pad + "not_ready", "Not ready", "No está listo");
        // The bare refused text has no reason; the refused.* keys each name one, and the cooldown
        // one has a plain form and a form with the seconds left.
        LangEntries.add(pad + "refused", "Launch refused", "Lanzamiento denegado");
        LangEntries.add(pad + "refused.dimension", "No launches in this dimension",
                "No se lanza en esta dimensión");
        LangEntries.add(pad + "refused.out_of_range", "Target beyond maximum range", "Fuera del alcance máximo");
        LangEntries.add(pad + "refused.spawn_protected", "Target too close to spawn", "Objetivo muy cerca del spawn");
        LangEntries.add(pad + "refused.no_permission", "Its player lacks permission", "Su jugador no tiene permiso");
        LangEntries.add(pad + "refused.cooldown", "Its player launched recently", "Su jugador lanzó hace poco");
        LangEntries.add(pad + "refused.cooldown.seconds", "Its player launched recently: %s s left",
                "Su jugador lanzó hace poco: faltan %s s");

        // The first three placeholders are the pad's coordinates and the last is the refusal text.
        LangEntries.add("message.create_nuclearindustry.launch_refused",
                "Launch pad at %s %s %s will not launch: %s",
                "La plataforma de %s %s %s no lanza: %s");
        // Two coordinates and a countdown in seconds; the server variant adds a third value in
        // parentheses before the seconds.
        LangEntries.add("message.create_nuclearindustry.missile_launch.area",
                "Incoming missile! It comes down near %s, %s in %s s",
                "¡Misil en camino! Cae cerca de %s, %s dentro de %s s");
        LangEntries.add("message.create_nuclearindustry.missile_launch.server",
                "Missile launched: it comes down near %s, %s (%s) in %s s",
                "Misil lanzado: cae cerca de %s, %s (%s) dentro de %s s");
    }

    @Override
    void blockLoot(NuclearBlockLoot provider) {
        // The nuclear, dirty and thermonuclear bombs each get the same table, built around their
        // own item.
        for (Block block : List.of(AllNuclearBlocks.NUCLEAR_BOMB.get(),
                AllNuclearBlocks.DIRTY_BOMB.get(), ExplosiveRegistry.THERMONUCLEAR_BOMB.get())) {
            // Each table has one roll that drops only if the block survives the explosion
            // condition. It copies the block entity's CONTAINER component onto the dropped item,
            // so a broken bomb keeps its loaded contents.
            provider.addTable(block, LootTable.lootTable().withPool(LootPool.lootPool()
                    .setRolls(ConstantValue.exactly(1)).when(ExplosionCondition.survivesExplosion())
                    .add(LootItem.lootTableItem(block).apply(CopyComponentsFunction
                            .copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                            .include(DataComponents.CONTAINER)))));
        }
    }

    @Override
    void blockStates(NuclearBlockStateProvider provider) {
        // The nuclear bomb's model with the thermonuclear body, top and panel textures.
        BlockModelBuilder thermonuclear = provider.models()
                .withExistingParent("thermonuclear_bomb", provider.modLoc("block/nuclear_bomb"))
                .texture("body", provider.modLoc("block/thermonuclear_bomb_body"))
                .texture("top", provider.modLoc("block/thermonuclear_bomb_top"))
                .texture("panel", provider.modLoc("block/thermonuclear_bomb_panel"))
                .texture("particle", provider.modLoc("block/thermonuclear_bomb_body"));
        // Every state of the block maps to the single thermonuclear model, so no block property
        // changes its look or rotation.
        provider.getVariantBuilder(ExplosiveRegistry.THERMONUCLEAR_BOMB.get())
                .forAllStates(state -> ConfiguredModel.builder().modelFile(thermonuclear).build());
        // The block item reuses the same model.
        provider.simpleBlockItem(ExplosiveRegistry.THERMONUCLEAR_BOMB.get(), thermonuclear);

        // cubeAll puts block/trinitite on all six faces; simpleBlockWithItem uses that model for
        // both the block and its item.
        provider.simpleBlockWithItem(ExplosiveRegistry.TRINITITE.get(), provider.models()
                .cubeAll("trinitite", provider.modLoc("block/trinitite")));

        // axisBlock takes the bark texture for the sides and the top texture for the ends, and
        // gives each axis state its own rotation.
        provider.axisBlock(ExplosiveRegistry.CHARRED_LOG.get(),
                provider.modLoc("block/charred_log"),
                provider.modLoc("block/charred_log_top"));
        // UncheckedModelFile refers to block/charred_log by location alone, with no existence
        // check; that is the model axisBlock writes just above under the block's name.
        provider.simpleBlockItem(ExplosiveRegistry.CHARRED_LOG.get(),
                new ModelFile.UncheckedModelFile(
                        provider.modLoc("block/charred_log")));
    }

    @Override
    void itemModels(NuclearItemModelProvider provider) {
        // The bomb's model is the block item's; trinitite and the log are too.
        ExplosiveRegistry.items().stream()
                .filter(item -> item != ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM
                        && item != ExplosiveRegistry.TRINITITE_ITEM
                        && item != ExplosiveRegistry.CHARRED_LOG_ITEM)
                .forEach(item -> provider.basicItem(item.get()));
        // Each incomplete part gets a flat basic item model from its own texture.
        ExplosiveRegistry.incompleteItems().forEach(item -> provider.basicItem(item.get()));
    }

    @Override
    void itemTags(NuclearItemTagsProvider provider, HolderLookup.Provider lookup) {
        // Only the depleted uranium block is tagged as a thermonuclear tamper here.
        provider.tagFor(AllNuclearTags.Items.THERMONUCLEAR_TAMPERS)
                .add(AllNuclearItems.DEPLETED_URANIUM_BLOCK.get());
        // The components tag holds lithium deuteride, the thermonuclear bomb item and the shell.
        provider.tagFor(AllNuclearTags.Items.THERMONUCLEAR_COMPONENTS)
                .add(ExplosiveRegistry.LITHIUM_DEUTERIDE.get(),
                        ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM.get())
                // Optional entry: skipped if the shell item is not registered.
                .addOptional(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry",
                        "thermonuclear_cannon_shell"));
    }

    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator,
            PackOutput output, CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper fileHelper) {
        // The weapon recipes are generated only when the event includes server data.
        generator.addProvider(event.includeServer(), new WeaponsRecipes(output, lookup));
    }

    @Override
    void blockTags(NuclearBlockTagsProvider provider, HolderLookup.Provider lookup) {
        // Trinitite is marked for the pickaxe and the charred log for the axe.
        provider.tagFor(BlockTags.MINEABLE_WITH_PICKAXE).add(ExplosiveRegistry.TRINITITE.get());
        provider.tagFor(BlockTags.MINEABLE_WITH_AXE).add(ExplosiveRegistry.CHARRED_LOG.get());
    }

    @Override
    void dataMaps(NuclearDataMapProvider provider) {
        // Only trinitite gets a radioactivity entry here, which fits the JEI text calling it
        // faintly radioactive. The entry is keyed on the item holder rather than the block.
        NuclearDataMapProvider.add(provider.builderFor(AllNuclearRadiation.RADIOACTIVITY),
                ExplosiveRegistry.TRINITITE_ITEM, 0.03f, false);
    }
}
