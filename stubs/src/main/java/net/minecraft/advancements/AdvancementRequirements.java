// Stand-in for the host: Minecraft's AdvancementRequirements (which criteria complete an advancement).
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public record AdvancementRequirements(List<List<String>> requirements) {
    public static final AdvancementRequirements EMPTY = new AdvancementRequirements(List.of());

    public static AdvancementRequirements allOf(Collection<String> criteria) {
        List<List<String>> out = new ArrayList<>();
        for (String c : criteria) out.add(List.of(c));
        return new AdvancementRequirements(out);
    }

    public static AdvancementRequirements anyOf(Collection<String> criteria) {
        return new AdvancementRequirements(List.of(List.copyOf(criteria)));
    }

    /** Whether every group has at least one done criterion. */
    public boolean test(Predicate<String> done) {
        for (List<String> group : requirements) {
            boolean any = false;
            for (String c : group) any |= done.test(c);
            if (!any) return false;
        }
        return true;
    }

    public int size() {
        return requirements.size();
    }

    /** How the criteria of an advancement combine. */
    public interface Strategy {
        Strategy AND = AdvancementRequirements::allOf;
        Strategy OR = AdvancementRequirements::anyOf;

        AdvancementRequirements create(Collection<String> criteria);
    }
}
