// Stand-in for the host: NeoForge's datagen provider of advancements; runs the generators and hands the advancements
// they save to the output (not written: that would need Minecraft's own codecs).
package net.neoforged.neoforge.common.data;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

public class AdvancementProvider implements DataProvider {
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final ExistingFileHelper existingFileHelper;
    private final List<AdvancementGenerator> subProviders;

    /**
     * The output argument is ignored in this stub, while NeoForge's provider derives its
     * advancement file paths from it.
     */
    public AdvancementProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
            ExistingFileHelper existingFileHelper, List<AdvancementGenerator> subProviders) {
        this.registries = registries;
        this.existingFileHelper = existingFileHelper;
        this.subProviders = List.copyOf(subProviders);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenAccept(provider -> {
            Set<ResourceLocation> seen = new HashSet<>();
            Consumer<AdvancementHolder> saver = holder -> {
                if (!seen.add(holder.id())) {
                    throw new IllegalStateException("Duplicate advancement " + holder.id());
                }
                output.keep(holder.id(), holder);
            };
            for (AdvancementGenerator generator : subProviders) {
                generator.generate(provider, saver, existingFileHelper);
            }
        });
    }

    @Override
    public String getName() {
        return "Advancements";
    }

    @FunctionalInterface
    public interface AdvancementGenerator {
        void generate(HolderLookup.Provider registries, Consumer<AdvancementHolder> saver, ExistingFileHelper existingFileHelper);
    }
}
