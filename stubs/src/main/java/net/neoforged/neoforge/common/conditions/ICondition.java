// Stand-in for the host: NeoForge's load condition for data (recipes etc.).
package net.neoforged.neoforge.common.conditions;

public interface ICondition {
}
