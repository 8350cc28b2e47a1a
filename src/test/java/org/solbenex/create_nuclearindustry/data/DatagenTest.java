package org.solbenex.create_nuclearindustry.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solbenex.create_nuclearindustry.NuclearTestHost;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Datagen as a datagen run does it: the host starts in a JVM of its own with --datagen (the host loads once
 * per JVM, and the tests' JVM already runs a server), and the mod writes lang, tags, block states and models.
 */
class DatagenTest {

    private static JsonObject json(Path file) throws IOException {
        assertTrue(Files.isRegularFile(file), file + " is written");
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void datagenWritesLangTagsBlockStatesAndModels(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("generated");
        NuclearTestHost.fork(dir.resolve("datagen.log"), "net.neoforged.fml.HostLauncher",
                "--datagen", out.toString(), "--existing", Path.of("src", "main", "resources").toAbsolutePath().toString(),
                "--gameDir", dir.resolve("game").toString());

        Path assets = out.resolve("assets/create_nuclearindustry");
        JsonObject english = json(assets.resolve("lang/en_us.json"));
        JsonObject spanish = json(assets.resolve("lang/es_es.json"));
        assertEquals("Reactor Controller", english.get("block.create_nuclearindustry.reactor_controller").getAsString());
        assertEquals("Controlador de reactor", spanish.get("block.create_nuclearindustry.reactor_controller").getAsString());
        assertEquals(english.keySet(), spanish.keySet(), "every key in both languages");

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
    }

    @Test
    void everyBlockHasABlockStateAndEveryItemAModel() {
        NuclearTestHost.level();
        // What datagen writes and the placeholders beside it, as a client loads them from the mod's resources.
        for (ResourceLocation block : BuiltInRegistries.BLOCK.keySet()) {
            if (block.getNamespace().equals("create_nuclearindustry"))
                assertNotNull(getClass().getResource("/assets/create_nuclearindustry/blockstates/" + block.getPath() + ".json"), block + " has a block state");
        }
        for (ResourceLocation item : BuiltInRegistries.ITEM.keySet()) {
            if (item.getNamespace().equals("create_nuclearindustry"))
                assertNotNull(getClass().getResource("/assets/create_nuclearindustry/models/item/" + item.getPath() + ".json"), item + " has a model");
        }
    }
}
