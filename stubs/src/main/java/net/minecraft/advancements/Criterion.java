// Stand-in for the host: Minecraft's Criterion (a trigger and its condition).
package net.minecraft.advancements;

public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
}
