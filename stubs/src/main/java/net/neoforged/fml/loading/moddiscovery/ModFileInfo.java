// Stand-in for the host: FML's info about one mod file.
package net.neoforged.fml.loading.moddiscovery;

public class ModFileInfo {
    private final String modId;

    public ModFileInfo(String modId) {
        this.modId = modId;
    }

    public ModFile getFile() {
        // This builds a new ModFile on each call, where FML's info returns the one file it belongs
        // to.
        return new ModFile(modId);
    }
}
