// Stand-in for the host: NeoForge's datagen provider writing particle descriptions
// (assets/<ns>/particles/<name>.json, the particle's texture list); each texture must exist.
package net.neoforged.neoforge.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

public abstract class ParticleDescriptionProvider implements DataProvider {
    /**
     * The boolean true here takes the place of the PackType.CLIENT_RESOURCES argument that
     * NeoForge's ResourceType constructor takes; either way the texture is looked up under assets.
     */
    private static final ExistingFileHelper.ResourceType TEXTURE = new ExistingFileHelper.ResourceType(true, ".png", "textures/particle");

    private final PackOutput.PathProvider particlesPath;
    protected final ExistingFileHelper fileHelper;
    private final Map<ResourceLocation, List<String>> descriptions = new LinkedHashMap<>();

    protected ParticleDescriptionProvider(PackOutput output, ExistingFileHelper fileHelper) {
        this.particlesPath = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "particles");
        this.fileHelper = fileHelper;
    }

    protected abstract void addDescriptions();

    /** Textures baseName_0 .. baseName_(n-1), in reverse order when reverse. */
    protected void spriteSet(ParticleType<?> type, ResourceLocation baseName, int numOfTextures, boolean reverse) {
        if (numOfTextures <= 0) {
            throw new IllegalArgumentException("The number of textures to generate must be positive");
        }
        List<ResourceLocation> textures = new ArrayList<>();
        for (int i = 0; i < numOfTextures; i++) {
            int index = reverse ? numOfTextures - 1 - i : i;
            textures.add(ResourceLocation.fromNamespaceAndPath(baseName.getNamespace(), baseName.getPath() + "_" + index));
        }
        spriteSet(type, textures);
    }

    protected void spriteSet(ParticleType<?> type, Iterable<ResourceLocation> textures) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id == null) {
            throw new IllegalArgumentException("Particle type is not registered");
        }
        List<String> names = new ArrayList<>();
        for (ResourceLocation texture : textures) {
            if (!fileHelper.exists(texture, TEXTURE)) {
                throw new IllegalArgumentException("Texture '" + texture + "' does not exist in any known resource pack");
            }
            names.add(texture.toString());
        }
        if (descriptions.putIfAbsent(id, names) != null) {
            throw new IllegalArgumentException(id + " already has a particle description");
        }
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        descriptions.clear();
        addDescriptions();
        List<CompletableFuture<?>> writes = new ArrayList<>();
        descriptions.forEach((id, textures) -> {
            JsonObject json = new JsonObject();
            JsonArray list = new JsonArray();
            textures.forEach(list::add);
            json.add("textures", list);
            writes.add(DataProvider.saveStable(output, json, particlesPath.json(id)));
        });
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() {
        return "Particle Descriptions";
    }
}
