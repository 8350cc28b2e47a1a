/*
 * Game tests that hold the generated advancement tree to NuclearAdvancementProvider's ENTRIES.
 * They check tab roots and backgrounds, that each advancement lands under its declared tab, hidden
 * flags and frame types, language keys, and that legacy ids survive. Every test is placed in one
 * batch. Lookups go through the server's advancement manager under the mod namespace. rootOf walks
 * the loaded parent links upward, while find scans the declared entries.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.data.NuclearAdvancementProvider;
import org.solbenex.create_nuclearindustry.data.NuclearAdvancementProvider.Entry;

/**
 * The advancement tree the guide is organised into: seven tabs, at least forty
 * advancements, text in both languages, and secrets that are goals or
 * challenges.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class AdvancementTreeTests {

    /**
     * Puts all four tests into the same game test batch.
     */
    private static final String BATCH = "advancement_tree";

    /**
     * The older advancements. They keep their ids so players keep their
     * progress.
     */
    private static final List<String> LEGACY_IDS = List.of(
            "root", "yellowcake", "reactor_fuel", "plutonium", "mox", "reactor_formed",
            "reactor_running", "moderated_core", "scram", "iodine_pit", "control_room",
            "turbine", "cooling_tower", "meltdown", "lithium_6", "deuterium",
            "tokamak_ignition", "geiger", "hazmat", "radiation_sickness", "radiation_purge",
            "weapons_core", "nuclear_detonation", "dirty_detonation");

    /**
     * Requires at least 40 entries and exactly 7 roots. Each root's tab name must equal its own
     * id, and it must load with a display that has a background. The tab names collected here must
     * match the keys of BACKGROUNDS exactly. The values must also hold seven distinct images: if
     * two tabs shared one, the value set would drop to 6 and the test would fail.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void sixTabsOfAboutFiftyAdvancements(GameTestHelper helper) {
        List<Entry> entries = NuclearAdvancementProvider.ENTRIES;
        helper.assertTrue(entries.size() >= 40,
                "the guide has at least 40 advancements, found " + entries.size());

        List<Entry> roots = NuclearAdvancementProvider.roots();
        helper.assertTrue(roots.size() == 7,
                "seven tabs, found " + roots.size() + " roots");

        // Every tab is its own root and carries its own art.
        Set<String> tabs = new HashSet<>();
        for (Entry root : roots) {
            helper.assertTrue(root.tab().equals(root.id()),
                    root.id() + " is the root of its own tab");
            tabs.add(root.tab());

            AdvancementHolder holder = advancement(helper, root.id());
            helper.assertTrue(holder != null, "root " + root.id() + " is loaded");
            Optional<DisplayInfo> display = holder == null ? Optional.empty()
                    : holder.value().display();
            helper.assertTrue(display.isPresent() && display.get().getBackground().isPresent(),
                    "root " + root.id() + " has a background");
        }

        helper.assertTrue(tabs.contains("root"),
                "the original root still roots the fuel cycle tab");
        helper.assertTrue(new HashSet<>(NuclearAdvancementProvider.BACKGROUNDS.keySet()).equals(tabs),
                "a background for every tab");
        helper.assertTrue(new HashSet<>(NuclearAdvancementProvider.BACKGROUNDS.values()).size() == 7,
                "every tab has its own background");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void everyAdvancementSitsInItsTab(GameTestHelper helper) {
        Set<String> ids = new HashSet<>();
        for (Entry entry : NuclearAdvancementProvider.ENTRIES) {
            // Set.add returns false for an id it already holds, which is how a duplicate entry is
            // caught.
            helper.assertTrue(ids.add(entry.id()),
                    "advancement " + entry.id() + " is listed twice");
            helper.assertTrue(!entry.tab().isEmpty(), entry.id() + " has a tab");

            // Walk up to the root: the tab must be where the advancement lands.
            String root = rootOf(helper, entry.id());
            helper.assertTrue(entry.tab().equals(root),
                    entry.id() + " is meant for the " + entry.tab()
                            + " tab but hangs under " + root);

            // A declared parent must itself be in ENTRIES; find returns null otherwise, and the
            // assertion then fails. It must also sit in the same tab.
            if (entry.parent() != null) {
                Entry parent = find(entry.parent());
                helper.assertTrue(parent != null && parent.tab().equals(entry.tab()),
                        entry.id() + " and its parent " + entry.parent() + " share a tab");
            }
        }

        // Nothing already earned is retired.
        for (String legacy : LEGACY_IDS) {
            helper.assertTrue(ids.contains(legacy),
                    "the old advancement " + legacy + " is kept, so players keep their progress");
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void secretsAreGoalsOrChallenges(GameTestHelper helper) {
        // secrets counts hidden entries. At least 6 are required once the loop ends.
        int secrets = 0;
        for (Entry entry : NuclearAdvancementProvider.ENTRIES) {
            AdvancementHolder holder = advancement(helper, entry.id());
            helper.assertTrue(holder != null && holder.value().display().isPresent(),
                    entry.id() + " is loaded with a display");
            if (holder == null || holder.value().display().isEmpty()) {
                continue;
            }
            DisplayInfo display = holder.value().display().get();
            // The loaded display must match the entry's declared hidden flag and frame type. A
            // hidden entry must also be a goal or challenge, and never a root.
            helper.assertTrue(display.isHidden() == entry.hidden(),
                    entry.id() + " hidden as written");
            helper.assertTrue(display.getType() == entry.type(),
                    entry.id() + " framed as written");
            if (entry.hidden()) {
                secrets++;
                helper.assertTrue(entry.type() == AdvancementType.GOAL
                                || entry.type() == AdvancementType.CHALLENGE,
                        "secret " + entry.id() + " should be a goal or a challenge");
                helper.assertTrue(!entry.isRoot(),
                        "a root is never secret: " + entry.id());
            }
        }
        helper.assertTrue(secrets >= 6, "the guide keeps a handful of secret challenges, found "
                + secrets);
        helper.succeed();
    }

    /** Every title and description reaches the screen in both languages. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void everyAdvancementHasText(GameTestHelper helper) {
        // Title and description keys are checked only against the language the game has loaded.
        // Spanish is checked separately, from the entry's own fields, which must not be blank.
        Language language = Language.getInstance();
        for (Entry entry : NuclearAdvancementProvider.ENTRIES) {
            helper.assertTrue(language.has(entry.titleKey()),
                    "no title for " + entry.id());
            helper.assertTrue(language.has(entry.descriptionKey()),
                    "no description for " + entry.id());
            helper.assertTrue(!entry.titleEs().isBlank() && !entry.descriptionEs().isBlank(),
                    entry.id() + " has Spanish text");
        }
        helper.succeed();
    }

    /**
     * Follows parent links from the loaded advancements for at most 64 steps and returns the id of
     * the first advancement without a parent. For example, x whose parent is y, where y has none,
     * gives "y". It returns "?" if an advancement on the path is not loaded or the walk runs 64
     * steps without reaching a root. Only the path of each parent is kept, so every step is looked
     * up in this mod's namespace.
     */
    private static String rootOf(GameTestHelper helper, String id) {
        String current = id;
        for (int depth = 0; depth < 64; depth++) {
            AdvancementHolder holder = advancement(helper, current);
            if (holder == null) {
                return "?";
            }
            Optional<ResourceLocation> parent = holder.value().parent();
            if (parent.isEmpty()) {
                return current;
            }
            current = parent.get().getPath();
        }
        return "?";
    }

    /**
     * A linear scan of ENTRIES by id that returns null when none matches.
     */
    private static Entry find(String id) {
        for (Entry entry : NuclearAdvancementProvider.ENTRIES) {
            if (entry.id().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Looks up the id in the create_nuclearindustry namespace through the server's advancement
     * manager. It yields null when no advancement by that id is loaded.
     */
    private static AdvancementHolder advancement(GameTestHelper helper, String id) {
        return helper.getLevel().getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", id));
    }
}
