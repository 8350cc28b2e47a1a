// Stand-in for the host: Minecraft's DataGenerator (runs the data providers into an output folder).
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;

public class DataGenerator {
    private final PackOutput vanillaPackOutput;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path outputFolder) {
        this.vanillaPackOutput = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return vanillaPackOutput;
    }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) providers.add(provider);
        return provider;
    }

    /** Runs every added provider in order into the given output. */
    public void run(CachedOutput output) throws IOException {
        for (DataProvider provider : providers) {
            try {
                provider.run(output).join();
            } catch (CompletionException e) {
                if (e.getCause() instanceof java.io.UncheckedIOException io) throw io.getCause();
                throw e;
            }
        }
    }
}
