// Stand-in for the host: Minecraft's CriterionTriggerInstance (the condition of one criterion).
package net.minecraft.advancements;

public interface CriterionTriggerInstance {
}
