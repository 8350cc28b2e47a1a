/*
 * Checks the lang table built by LangEntries against the item registry and against the Language
 * the game has loaded. The registry tests call NuclearTestHost.level() before any lookup. Every
 * test reads LangEntries.all() afresh. The last test depends on a refused add leaving that shared
 * list exactly as it was.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.integration.cbc.CBCNuclearContent;

import static org.junit.jupiter.api.Assertions.*;

/** The lang table the datagen writes: one text per key, in both languages, for everything the mod registers. */
class LangEntriesTest {

    @Test
    void everyRegisteredItemHasAName() {
        NuclearTestHost.level();
        // Only the keys matter for the naming check, so they go into a set for quick lookup; a
        // repeated key would merge here, which is why the refusal of repeats gets its own test.
        Set<String> keys = LangEntries.all().stream().map(LangEntries.Entry::key).collect(Collectors.toSet());
        List<String> unnamed = BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals("create_nuclearindustry"))
                .filter(id -> {
                    Item item = BuiltInRegistries.ITEM.get(id);
                    // A block item is expected under "block." and any other item under "item.";
                    // for example, a block item at create_nuclearindustry:foo needs
                    // block.create_nuclearindustry.foo.
                    String key = (item instanceof BlockItem ? "block." : "item.") + id.getNamespace() + "." + id.getPath();
                    // The "item." form is also accepted for block items, so a block item named
                    // under item. still counts as named.
                    return !keys.contains(key) && !keys.contains("item." + id.getNamespace() + "." + id.getPath());
                })
                .map(ResourceLocation::toString).sorted().toList();
        // Comparing with an empty list rather than asserting emptiness makes a failure print the
        // sorted ids that lack a name.
        assertEquals(List.of(), unnamed, "items without a name");
        // isBlank also rejects whitespace-only text, in either language.
        assertTrue(LangEntries.all().stream().noneMatch(e -> e.english().isBlank() || e.spanish().isBlank()), "no blank text");
    }

    @Test
    void theCannonShotsAreNamed() {
        // The check below asks Language.getInstance(), the table the game actually loaded, rather
        // than LangEntries itself.
        NuclearTestHost.level();
        // Fired from a Create Big Cannons cannon they are entities, named by /kill or a look-at
        // overlay; without that mod (as here) the types are not registered, so their ids come
        // from their holders.
        for (ResourceLocation id : List.of(CBCNuclearContent.NUCLEAR_CANNON_SHELL_PROJECTILE.getId(),
                CBCNuclearContent.THERMONUCLEAR_CANNON_SHELL_PROJECTILE.getId(),
                CBCNuclearContent.DEPLETED_URANIUM_AP_SHOT_PROJECTILE.getId()))
            assertTrue(Language.getInstance().has("entity." + id.getNamespace() + "." + id.getPath()), id.toString());
    }

    @Test
    void aRepeatedKeyIsRefused() {
        LangEntries.Entry first = LangEntries.all().getFirst();
        int size = LangEntries.all().size();
        // A repeated key is refused with an IllegalStateException.
        assertThrows(IllegalStateException.class, () -> LangEntries.add(first.key(), "Other", "Otro"));
        // The size and first-entry checks show the refusal comes before anything is stored, so the
        // earlier text is neither duplicated nor overwritten.
        assertEquals(size, LangEntries.all().size(), "the repeat is not kept");
        assertEquals(first, LangEntries.all().getFirst());
    }
}
