/*
 * Runs datagen in a forked JVM into a temporary directory. It then checks the generated lang,
 * block state, model and tag JSON, and compares every written file against the mod's shipped
 * generated resources. The other tests read resources from the test classpath. They check that
 * every mod block has a block state and every mod item a model. They resolve each partial model
 * field's location through PartialModel's static "ALL" registry, matching by identity, and check
 * that a model file exists for it. The last test works out, from each block state's x and y
 * rotations, where a cube's north face ends up.
 */
package org.solbenex.create_nuclearindustry.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.antimatter.client.AntimatterPartials;
import org.solbenex.create_nuclearindustry.controlroom.desk.client.DeskPartials;
import org.solbenex.create_nuclearindustry.fusion.cryo.client.CryoPartials;
import org.solbenex.create_nuclearindustry.isotope.client.IsotopePartials;
import org.solbenex.create_nuclearindustry.missile.defense.client.DefensePartials;
import org.solbenex.create_nuclearindustry.missile.orbit.client.OrbitPartials;
import org.solbenex.create_nuclearindustry.missile.radar.RadarClient;
import org.solbenex.create_nuclearindustry.missile.silo.client.SiloPartials;
import org.solbenex.create_nuclearindustry.turbine.client.NuclearPartialModels;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Datagen as a datagen run does it: the host starts in a JVM of its own with --datagen (the host loads once
 * per JVM, and the tests' JVM already runs a server), and the mod writes lang, tags, block states and models.
 */
class DatagenTest {

    private static JsonObject json(Path file) throws IOException {
        // The existence check comes first so a missing file fails with its path, not with a parse
        // error.
        assertTrue(Files.isRegularFile(file), file + " is written");
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void datagenWritesLangTagsBlockStatesAndModels(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("generated");
        // The forked host writes into the temporary output, reads existing assets from
        // src/main/resources, and keeps its game directory inside the temporary directory.
        NuclearTestHost.fork(dir.resolve("datagen.log"), "net.neoforged.fml.HostLauncher",
                "--datagen", out.toString(), "--existing", Path.of("src", "main", "resources").toAbsolutePath().toString(),
                "--gameDir", dir.resolve("game").toString());

        Path assets = out.resolve("assets/create_nuclearindustry");
        JsonObject english = json(assets.resolve("lang/en_us.json"));
        JsonObject spanish = json(assets.resolve("lang/es_es.json"));
        assertEquals("Reactor Controller", english.get("block.create_nuclearindustry.reactor_controller").getAsString());
        assertEquals("Controlador de reactor", spanish.get("block.create_nuclearindustry.reactor_controller").getAsString());
        // Identical key sets mean no key is translated in one language and missing from the other.
        assertEquals(english.keySet(), spanish.keySet(), "every key in both languages");

        // A block with no state properties has a single variant under the empty key "".
        assertEquals("create_nuclearindustry:block/spodumene_ore",
                json(assets.resolve("blockstates/spodumene_ore.json")).getAsJsonObject("variants").getAsJsonObject("")
                        .get("model").getAsString());
        assertEquals("minecraft:block/cube_all", json(assets.resolve("models/block/spodumene_ore.json")).get("parent").getAsString(),
                "a model on the host's own parent");
        assertEquals("neoforge:item/bucket", json(assets.resolve("models/item/contaminated_water_bucket.json")).get("parent").getAsString());

        assertTrue(json(out.resolve("data/minecraft/tags/block/mineable/pickaxe.json")).getAsJsonArray("values").toString()
                .contains("\"create_nuclearindustry:reactor_casing\""), "machines are mined with a pickaxe");
        assertTrue(json(out.resolve("data/create_nuclearindustry/tags/item/uranium.json")).getAsJsonArray("values").toString()
                .contains("create_nuclearindustry:uranium"));
        Map<String, String> shipped = files(Path.of("src", "generated", "resources"));
        Map<String, String> written = files(out);
        java.util.Set<String> paths = new java.util.TreeSet<>(shipped.keySet());
        paths.addAll(written.keySet());
        // Paths are the union of both sides; a file on only one side compares text to null, so
        // files missing from either side are reported as well as changed ones. An empty list means
        // an exact match.
        assertEquals(List.of(), paths.stream().filter(p -> !java.util.Objects.equals(shipped.get(p), written.get(p))).toList(),
                "what it writes is what the mod ships, file for file");
    }

    /** Every file under {@code root}, by its path below it, with its text. */
    private static Map<String, String> files(Path root) throws IOException {
        // Files.walk holds directory handles open, so the stream is closed by try-with-resources.
        try (var walk = Files.walk(root)) {
            Map<String, String> files = new java.util.HashMap<>();
            for (Path file : walk.filter(Files::isRegularFile).toList())
                files.put(root.relativize(file).toString(), Files.readString(file));
            return files;
        }
    }

    @Test
    void everyBlockHasABlockStateAndEveryItemAModel() {
        NuclearTestHost.level();
        // What datagen writes and the placeholders beside it, as a client loads them from the mod's resources.
        for (ResourceLocation block : BuiltInRegistries.BLOCK.keySet()) {
            // Only blocks in this mod's namespace need a block state file on the classpath.
            if (block.getNamespace().equals("create_nuclearindustry"))
                assertNotNull(getClass().getResource("/assets/create_nuclearindustry/blockstates/" + block.getPath() + ".json"), block + " has a block state");
        }
        for (ResourceLocation item : BuiltInRegistries.ITEM.keySet()) {
            if (item.getNamespace().equals("create_nuclearindustry"))
                assertNotNull(getClass().getResource("/assets/create_nuclearindustry/models/item/" + item.getPath() + ".json"), item + " has a model");
        }
    }

    @Test
    void everyPartialModelHasAModel() throws Exception {
        // The stand-in keeps a partial's model location only in its registry of partials.
        Map<?, ?> all = NuclearTestHost.staticMap(PartialModel.class, "ALL");
        for (Class<?> holder : List.of(DeskPartials.class, NuclearPartialModels.class, OrbitPartials.class, DefensePartials.class,
                SiloPartials.class, AntimatterPartials.class, CryoPartials.class, IsotopePartials.class, RadarClient.class)) {
            for (Field field : holder.getDeclaredFields()) {
                // Only static fields holding one PartialModel or an array of them are checked;
                // field.get(null) reads them without an instance.
                if (field.getType() != PartialModel.class && field.getType() != PartialModel[].class)
                    continue;
                Object value = field.get(null);
                // A single partial is wrapped in a one-element array so both field shapes go
                // through the same loop.
                for (Object partial : value instanceof PartialModel[] array ? array : new Object[] {value}) {
                    // Partials are matched by identity, and orElseThrow fails the test if a
                    // field's partial is not in the registry.
                    ResourceLocation model = (ResourceLocation) all.entrySet().stream()
                            .filter(entry -> entry.getValue() == partial).findFirst().orElseThrow().getKey();
                    assertNotNull(getClass().getResource("/assets/" + model.getNamespace() + "/models/" + model.getPath() + ".json"),
                            holder.getSimpleName() + "." + field.getName() + ": " + model + " has a model");
                }
            }
        }
    }

    @Test
    void aTurnedCubeShowsItsNorthFaceWhereItsBlockFaces() throws Exception {
        // The exhaust port's front and the engines' back sit on their cube's north face; a block state turns it by x, then y.
        for (String block : List.of("turbine_exhaust_port", "nuclear_thermal_engine", "antimatter_engine")) {
            JsonObject variants;
            try (var in = getClass().getResourceAsStream("/assets/create_nuclearindustry/blockstates/" + block + ".json")) {
                variants = JsonParser.parseString(new String(in.readAllBytes())).getAsJsonObject().getAsJsonObject("variants");
            }
            for (Direction facing : Direction.values()) {
                JsonObject variant = variants.getAsJsonObject("facing=" + facing.getName());
                // Start from the north face's outward normal (0, 0, -1).
                int[] north = {0, 0, -1};
                for (int x = variant.has("x") ? variant.get("x").getAsInt() : 0; x > 0; x -= 90)
                    north = new int[] {north[0], north[2], -north[1]};
                for (int y = variant.has("y") ? variant.get("y").getAsInt() : 0; y > 0; y -= 90)
                    north = new int[] {-north[2], north[1], north[0]};
                // getNearest turns the rotated vector back into a direction, which must be the
                // variant's own facing.
                assertEquals(facing, Direction.getNearest(north[0], north[1], north[2]), block + " facing " + facing);
            }
        }
    }
}
