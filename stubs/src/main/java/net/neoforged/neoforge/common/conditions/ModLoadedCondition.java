// Stand-in for the host: NeoForge's condition that a mod is loaded.
package net.neoforged.neoforge.common.conditions;

import net.neoforged.fml.ModList;

public record ModLoadedCondition(String modid) implements ICondition {
    @Override
    public boolean test(IContext context) {
        return ModList.get().isLoaded(modid);
    }
}
