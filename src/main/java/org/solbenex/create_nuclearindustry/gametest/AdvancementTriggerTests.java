/*
 * Game tests that the generated advancements load with the parents their entries declare, and that
 * the mod's custom trigger connects events to criteria. One test gathers every loaded criterion
 * built on NuclearEventTrigger, tries each NuclearEvent against it, and fails if any event is
 * matched by none. The two Sable advancements and events are counted only when SableCompat reports
 * Sable loaded. The rest build single-event trigger instances to show an event matches its own
 * criterion but not a neighbouring one, and confirm the antimatter and shutdown branches hang from
 * the expected parents.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.advancement.NuclearEventTrigger;
import org.solbenex.create_nuclearindustry.data.NuclearAdvancementProvider;
import org.solbenex.create_nuclearindustry.integration.sable.SableCompat;

/**
 * The generated advancement tree resolves, and every event reaches at least one
 * of its criteria.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class AdvancementTriggerTests {

    /**
     * A failed assertTrue throws and ends the test, so the parent check is reached only with a
     * loaded holder. Only the path of the parent id is compared. An entry with no declared parent
     * passes the second check at once.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void everyAdvancementIsLoaded(GameTestHelper helper) {
        for (NuclearAdvancementProvider.Entry entry : NuclearAdvancementProvider.ENTRIES) {
            AdvancementHolder holder = advancement(helper, entry.id());
            helper.assertTrue(holder != null,
                    "advancement " + entry.id() + " should be generated");
            helper.assertTrue(entry.parent() == null
                            || holder.value().parent()
                                    .map(parent -> parent.getPath().equals(entry.parent()))
                                    .orElse(false),
                    entry.id() + " should hang from " + entry.parent());
        }
        helper.succeed();
    }

    /**
     * The contract behind the machinery: every {@link NuclearEvent} is heard by
     * at least one criterion.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void everyEventHasAnAdvancementListeningForIt(GameTestHelper helper) {
        // Collects every event that at least one criterion matches. It is compared against the
        // full enum once all advancements have been scanned.
        Set<NuclearEvent> heard = EnumSet.noneOf(NuclearEvent.class);

        List<AdvancementHolder> advancements = new ArrayList<>();
        for (NuclearAdvancementProvider.Entry entry : NuclearAdvancementProvider.ENTRIES) {
            advancements.add(advancement(helper, entry.id()));
        }
        // Sable's advancements only exist when Sable does.
        for (String id : List.of("nuclear_flight", "antimatter_thrust")) {
            AdvancementHolder holder = advancement(helper, id);
            helper.assertTrue((holder != null) == SableCompat.isLoaded(),
                    id + " should load exactly when Sable is installed");
            if (holder != null) {
                advancements.add(holder);
            }
        }

        for (AdvancementHolder holder : advancements) {
            for (Criterion<?> criterion : holder.value().criteria().values()) {
                // Criteria built on other triggers are skipped. The pattern binding gives the
                // nuclear trigger instance for the matching below.
                if (!(criterion.triggerInstance() instanceof NuclearEventTrigger.TriggerInstance instance)) {
                    continue;
                }
                // The identity comparison requires each such criterion to use the very trigger
                // object in NuclearAdvancements.TRIGGER.
                helper.assertTrue(criterion.trigger() == NuclearAdvancements.TRIGGER.get(),
                        "criteria use the registered trigger");
                // Every event is tried against the instance, and each one it matches is recorded.
                for (NuclearEvent event : NuclearEvent.values()) {
                    if (instance.matches(event)) {
                        heard.add(event);
                    }
                }
            }
        }

        // Sable's events go unheard when Sable is absent.
        Set<NuclearEvent> missing = EnumSet.allOf(NuclearEvent.class);
        missing.removeAll(heard);
        if (!SableCompat.isLoaded()) {
            missing.removeAll(EnumSet.of(NuclearEvent.NUCLEAR_FLIGHT,
                    NuclearEvent.ANTIMATTER_THRUST));
        }

        helper.assertTrue(missing.isEmpty(),
                "every event earns something; missing " + missing);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void anEventOnlyMatchesItsOwnCriterion(GameTestHelper helper) {
        // TriggerInstance.of builds a criterion for one event, and its trigger instance is taken
        // out to call matches directly.
        NuclearEventTrigger.TriggerInstance formed =
                NuclearEventTrigger.TriggerInstance.of(NuclearEvent.REACTOR_FORMED).triggerInstance();
        helper.assertTrue(formed.matches(NuclearEvent.REACTOR_FORMED),
                "the reactor_formed event matches");
        helper.assertFalse(formed.matches(NuclearEvent.REACTOR_RUNNING),
                "another event does not");
        helper.succeed();
    }

    /** The antimatter branch is part of the generated tree. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theAntimatterAdvancementsAreLoaded(GameTestHelper helper) {
        // Each pair is {advancement id, expected parent path}.
        String[][] expected = {
                {"first_nanogram", "gev_beam"},
                {"quench", "first_nanogram"},
                {"annihilation_power", "first_nanogram"},
                {"annihilation_ignition", "first_nanogram"},
        };
        // The assertion at each step throws when the holder is null, so the parent lookup that
        // follows runs only on a loaded advancement.
        for (String[] pair : expected) {
            AdvancementHolder holder = advancement(helper, pair[0]);
            helper.assertTrue(holder != null, pair[0] + " should be loaded");
            helper.assertTrue(holder.value().parent()
                            .map(parent -> parent.getPath().equals(pair[1]))
                            .orElse(false),
                    pair[0] + " should hang from " + pair[1]);
        }

        // The quench is secret.
        AdvancementHolder quench = advancement(helper, "quench");
        // orElse(false) makes a missing display count as not hidden, so it fails this check too.
        helper.assertTrue(quench.value().display()
                        .map(display -> display.isHidden()).orElse(false),
                "the quench is secret");

        // The trigger sees an antiproton ignition, and not the tokamak's.
        NuclearEventTrigger.TriggerInstance ignition =
                NuclearEventTrigger.TriggerInstance.of(NuclearEvent.ANNIHILATION_IGNITION).triggerInstance();
        // ANNIHILATION_IGNITION and TOKAMAK_IGNITION are both ignitions; the instance must accept
        // the first and reject the second.
        helper.assertTrue(ignition.matches(NuclearEvent.ANNIHILATION_IGNITION)
                        && !ignition.matches(NuclearEvent.TOKAMAK_IGNITION),
                "an antiproton ignition is its own event, not the tokamak's");
        helper.succeed();
    }

    /**
     * The shutdown advancements: boric acid and the cold shutdown under the
     * scram, and the hydrogen explosion under the meltdown.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theShutdownAdvancementsAreLoaded(GameTestHelper helper) {
        // Each pair is {advancement id, expected parent path}: two sit under scram and one under
        // meltdown.
        String[][] expected = {
                {"boron_injected", "scram"},
                {"hydrogen_explosion", "meltdown"},
                {"cold_shutdown", "scram"},
        };
        for (String[] pair : expected) {
            AdvancementHolder holder = advancement(helper, pair[0]);
            helper.assertTrue(holder != null, pair[0] + " should be loaded");
            helper.assertTrue(holder.value().parent()
                            .map(parent -> parent.getPath().equals(pair[1]))
                            .orElse(false),
                    pair[0] + " should hang from " + pair[1]);
        }

        // The hydrogen explosion is secret.
        AdvancementHolder hydrogen = advancement(helper, "hydrogen_explosion");
        helper.assertTrue(hydrogen.value().display()
                        .map(display -> display.isHidden()).orElse(false),
                "the hydrogen explosion is secret");

        // Boric acid is not.
        AdvancementHolder boron = advancement(helper, "boron_injected");
        // orElse(true) makes a missing display fail this assertFalse, so boron_injected must have
        // a display and it must not be hidden.
        helper.assertFalse(boron.value().display()
                        .map(display -> display.isHidden()).orElse(true),
                "boric acid is not");

        // Each event matches only its own criterion.
        NuclearEventTrigger.TriggerInstance boronTrigger =
                NuclearEventTrigger.TriggerInstance.of(NuclearEvent.BORON_INJECTED).triggerInstance();
        // Two events from the same branch are paired so that each instance is shown to reject a
        // sibling event, not only an unrelated one.
        helper.assertTrue(boronTrigger.matches(NuclearEvent.BORON_INJECTED)
                        && !boronTrigger.matches(NuclearEvent.COLD_SHUTDOWN),
                "boric acid is its own event");

        NuclearEventTrigger.TriggerInstance hydrogenTrigger =
                NuclearEventTrigger.TriggerInstance.of(NuclearEvent.HYDROGEN_EXPLOSION).triggerInstance();
        helper.assertTrue(hydrogenTrigger.matches(NuclearEvent.HYDROGEN_EXPLOSION)
                        && !hydrogenTrigger.matches(NuclearEvent.MELTDOWN),
                "and so is the building's hydrogen explosion");
        helper.succeed();
    }

    /**
     * Same lookup as the tree tests: the id in the create_nuclearindustry namespace, or null when
     * that advancement is not loaded.
     */
    private static AdvancementHolder advancement(GameTestHelper helper, String id) {
        return helper.getLevel().getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", id));
    }
}
