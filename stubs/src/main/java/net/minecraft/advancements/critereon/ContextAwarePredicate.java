// Stand-in for the host: Minecraft's ContextAwarePredicate (a condition on the player a criterion is tested for).
package net.minecraft.advancements.critereon;

public class ContextAwarePredicate {
}
