// Stand-in for the host: NeoForge's condition that a mod is loaded.
package net.neoforged.neoforge.common.conditions;

public record ModLoadedCondition(String modid) implements ICondition {
}
