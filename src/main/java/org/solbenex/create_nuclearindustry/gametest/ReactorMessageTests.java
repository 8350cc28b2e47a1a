/*
 * Game tests that check the reactor's player-facing text: validation errors, chat messages, panel
 * cards, status readouts and goggle tooltips. Each of these must be built from translation keys
 * that both the English and the Spanish lang files define. assertTranslated is the shared check.
 * It loads the key sets of both lang files into static fields on first use, walks a Component tree
 * through collect, and fails on a missing key or on literal text that contains letters.
 * assertCardTranslated runs that check over each text of a PanelCard and skips bare numeric
 * readings. Each test builds the core with FissionTestBuilder, changes it, and passes the text it
 * produces through these checks.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.panel.PanelCard;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorReadout;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator;

/**
 * The reactor's messages, its own and the panel's, are translation keys, never
 * raw text. These tests check that every key has English and Spanish text.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ReactorMessageTests {

    /**
     * Cached key sets, shared by all tests in this class. Both stay null until the first
     * assertTranslated call, which fills them together.
     */
    private static Set<String> english;
    private static Set<String> spanish;

    /** The translation keys a lang file defines. */
    private static Set<String> keys(String file) {
        // Finds the lang file inside this mod's own file through ModList, parses it as a JSON
        // object and returns its top-level keys.
        try {
            Path path = ModList.get().getModFileById("create_nuclearindustry")
                .getFile().findResource("assets", "create_nuclearindustry", "lang", file);
            JsonObject json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            return json.keySet();
        } catch (Exception e) {
            // Any failure, such as a missing resource or malformed JSON, gives an empty set.
            // assertTranslated then reports unreadable lang files instead of failing once per
            // missing key.
            return Set.of();
        }
    }

    /**
     * Passes only if the component carries at least one translation key, every key exists in both
     * languages, and no literal piece contains a letter. For example, a translatable component
     * whose key is in both files passes, while a literal "Formed" fails: it has no key.
     */
    private static void assertTranslated(GameTestHelper helper, Component component, String what) {
        // Both sets are assigned together, so testing one for null is enough. After that they are
        // never reloaded.
        if (english == null) {
            english = keys("en_us.json");
            spanish = keys("es_es.json");
        }
        // This also fails when a lang file parses but defines no keys at all.
        helper.assertFalse(english.isEmpty() || spanish.isEmpty(), "the lang files could not be read");

        List<String> keys = new ArrayList<>();
        List<String> literals = new ArrayList<>();
        collect(component, keys, literals);

        // A component with no translatable part, such as a literal message, fails here before the
        // literal check is reached.
        helper.assertFalse(keys.isEmpty(), what + " is not translatable: " + component.getString());
        for (String key : keys) {
            helper.assertTrue(english.contains(key), "no English text for " + key + " (" + what + ")");
            helper.assertTrue(spanish.contains(key), "no Spanish text for " + key + " (" + what + ")");
        }
        // A component built by hand from strings cannot be translated. Literals
        // without letters, such as numbers, are allowed through.
        for (String literal : literals) {
            // A literal such as "12.5" or "42%" passes because it has no letters, while "12.5 MW"
            // fails.
            helper.assertFalse(literal.chars().anyMatch(Character::isLetter),
                "%s has untranslated text: '%s'".formatted(what, literal));
        }
    }

    /**
     * Applies assertTranslated to each text of a card, with one exception. A plain-text component
     * that has no siblings and no letters, such as "350", is skipped. A text like "350 MW", or a
     * number with a translatable sibling, is still checked in full.
     */
    static void assertCardTranslated(GameTestHelper helper, PanelCard card, String what) {
        for (Component text : card.texts()) {
            // A bare number is a live reading, not a message.
            if (text.getContents() instanceof PlainTextContents
                && text.getSiblings().isEmpty()
                && text.getString().chars().noneMatch(Character::isLetter)) {
                continue;
            }
            assertTranslated(helper, text, what);
        }
    }

    /**
     * Walks the component tree. Translatable contents add their key, and any Component arguments
     * are searched for keys. Plain-text contents add their text as a literal. Every sibling is
     * then walked the same way. Other content types add nothing.
     */
    private static void collect(Component component, List<String> keys, List<String> literals) {
        if (component.getContents() instanceof TranslatableContents translatable) {
            keys.add(translatable.getKey());
            for (Object arg : translatable.getArgs()) {
                // Arguments that are not Components, such as numbers or strings substituted into a
                // message, are ignored.
                if (arg instanceof Component child) collectArgument(child, keys);
            }
        } else if (component.getContents() instanceof PlainTextContents plain) {
            literals.add(plain.text());
        }
        for (Component sibling : component.getSiblings()) collect(sibling, keys, literals);
    }

    /**
     * Keys inside an argument are still checked, but its literals go into a throwaway list.
     * Literal values passed as message arguments therefore never fail the letter check.
     */
    private static void collectArgument(Component component, List<String> keys) {
        collect(component, keys, new ArrayList<>());
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void validationErrorsAreLangKeys(GameTestHelper helper) {
        // Two faults at once: the steam port is replaced by casing, and a wall casing is replaced
        // by stone. Both must be reported.
        FissionTestBuilder.build(helper);
        helper.setBlock(FissionTestBuilder.STEAM_PORT, AllNuclearBlocks.REACTOR_CASING.get());
        helper.setBlock(FissionTestBuilder.WALL_CASING, Blocks.STONE);

        MultiblockValidationResult<ReactorStructureValidator.ReactorStructure> result =
            ReactorStructureValidator.validate(
                helper.getLevel(), helper.absolutePos(FissionTestBuilder.CONTROLLER));

        helper.assertFalse(result.formed(), "the broken reactor must not form");
        // The errors are strings. MultiblockText::key turns each into the key that is compared
        // against the expected validation keys.
        Set<String> found = result.errors().stream()
            .map(MultiblockText::key).collect(Collectors.toSet());
        helper.assertTrue(found.contains("create_nuclearindustry.reactor.validation.casing_missing"),
            "the missing casing is reported, got " + found);
        helper.assertTrue(found.contains("create_nuclearindustry.reactor.validation.no_steam_port"),
            "the missing steam port is reported, got " + found);

        // Each raw error string must carry the validation prefix. It must also pass the full
        // translation check once MultiblockText.text turns it into a Component.
        for (String error : result.errors()) {
            helper.assertTrue(error.startsWith("create_nuclearindustry.reactor.validation."),
                "not a lang key: " + error);
            assertTranslated(helper, MultiblockText.text(error), "validation error");
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void chatMessagesAreTranslatable(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        // These checks run once, five ticks after the build, and are not retried. Any failed
        // assertion inside the callback fails the test.
        helper.runAfterDelay(5, () -> {
            // Forming says so.
            reactor.attemptFormation(null);
            assertTranslated(helper, reactor.getLastMessage(), "the formed message");
            // This goes beyond being translatable: the top-level key must be exactly the formed
            // message, so any other valid message fails.
            helper.assertTrue(reactor.getLastMessage().getContents() instanceof TranslatableContents t
                && t.getKey().equals("create_nuclearindustry.reactor.message.formed"),
                "forming says so, got " + reactor.getLastMessage().getString());

            // A SCRAM says why, and so does its release.
            reactor.setManualScram(true);
            // Each toggle replaces the last message, so each one is checked right after the call
            // that produces it.
            assertTranslated(helper, reactor.getLastMessage(), "the manual SCRAM message");
            reactor.setManualScram(false);
            assertTranslated(helper, reactor.getLastMessage(), "the SCRAM release message");

            // So does losing the core.
            helper.setBlock(FissionTestBuilder.STEAM_PORT, AllNuclearBlocks.REACTOR_CASING.get());
            // With the steam port now casing, the structure is broken, and running formation again
            // must leave a translatable message about it.
            reactor.attemptFormation(null);
            assertTranslated(helper, reactor.getLastMessage(), "the scrammed message");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void panelAndReadoutsAreTranslatable(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        // Before it forms, the status is translatable.
        helper.assertTrue(ReactorReadout.STATUS.read(reactor).getContents() instanceof TranslatableContents,
            "an unformed status is translatable");

        // succeedWhen retries this block every tick until all its assertions pass or the test
        // times out, so the reactor may take a few ticks to form.
        helper.succeedWhen(() -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");

            // The boolean selects the card. The test's own messages treat false as the summary and
            // true as the sneaking view with more detail.
            PanelCard summary = reactor.panelCard(net.minecraft.world.phys.Vec3.ZERO, false);
            helper.assertTrue(summary.elements.stream().anyMatch(e -> e instanceof PanelCard.BigValue),
                "the panel shows the core temperature");
            // More than six elements must be on the summary card.
            helper.assertTrue(summary.elements.size() > 6,
                "the panel shows the reactor, got " + summary.elements.size());
            assertCardTranslated(helper, summary, "panel summary");

            PanelCard details = reactor.panelCard(net.minecraft.world.phys.Vec3.ZERO, true);
            // At least three Section elements must be on the detailed card.
            helper.assertTrue(details.elements.stream().filter(e -> e instanceof PanelCard.Section).count() >= 3,
                "sneaking shows the structure, ports, reactivity and fuel");
            assertCardTranslated(helper, details, "panel details");

            assertTranslated(helper, ReactorReadout.STATUS.read(reactor), "the status readout");

            // The multiblock parts explain themselves under the goggles as well.
            List<Component> port = new ArrayList<>();
            // If the block entity at the steam port does not provide goggle information, the list
            // stays empty and the next assertion fails.
            BlockEntity blockEntity = helper.getLevel().getBlockEntity(
                helper.absolutePos(FissionTestBuilder.STEAM_PORT));
            if (blockEntity instanceof IHaveGoggleInformation info) info.addToGoggleTooltip(port, false);
            helper.assertFalse(port.isEmpty(), "the steam port has goggle lines");
            for (Component line : port) assertTranslated(helper, line, "port goggle line");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void unformedPanelIsTranslatable(GameTestHelper helper) {
        // No steam output port: the core never assembles.
        FissionTestBuilder.build(helper);
        // The casing takes the steam port's place, so the core never forms.
        helper.setBlock(FissionTestBuilder.STEAM_PORT, AllNuclearBlocks.REACTOR_CASING.get());
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(5, () -> {
            helper.assertFalse(reactor.isFormed(), "no steam port, no reactor");
            PanelCard card = reactor.panelCard(net.minecraft.world.phys.Vec3.ZERO, false);
            assertCardTranslated(helper, card, "unformed panel");
            // And it says what is missing.
            String missing = card.elements.stream()
                .filter(e -> e instanceof PanelCard.Alert)
                .map(e -> ((PanelCard.Alert) e).text().getString())
                .findFirst().orElse("");
            // getString resolves the alert's key through the loaded language, so this matches the
            // English text of the alert. If no Alert exists, the empty default fails here.
            helper.assertTrue(missing.contains("steam output port"),
                "the panel says what is missing, got " + missing);
            helper.succeed();
        });
    }
}
