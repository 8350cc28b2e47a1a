/*
 * A single test that starts the shared host and then checks what the start did. Every deferred
 * block and item resolves to the very object in the built-in registry, the server config defaults
 * are baked into Config, and the console reaches the /nuclear command tree.
 */
package org.solbenex.create_nuclearindustry;

import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod starts in the host as NeoForge would start it, and the start does its work. */
class ModStartTest {

    @Test
    void startAttachesRegistersConfigsAndCommands() throws Exception {
        // level() starts the host on first use in this JVM; later tests reuse the same server.
        NuclearTestHost.level();
        assertFalse(AllNuclearBlocks.BLOCKS.getEntries().isEmpty());
        for (var block : AllNuclearBlocks.BLOCKS.getEntries()) {
            // assertSame, not assertEquals: the registry must hold the registered instance itself.
            assertSame(block.get(), BuiltInRegistries.BLOCK.get(block.getId()), block.getId() + " resolves");
        }
        for (var item : AllNuclearItems.ITEMS.getEntries()) {
            assertSame(item.get(), BuiltInRegistries.ITEM.get(item.getId()), item.getId() + " resolves");
        }
        assertTrue(BuiltInRegistries.BLOCK.containsKey(AllNuclearBlocks.REACTOR_CONTROLLER.getId()));
        // The server config is loaded and baked into the static fields, with its defaults.
        assertEquals(32768.0, Config.steamCapacityPerPort);
        assertTrue(Config.xenonPoisoning);
        // A console command reaches the mod's /nuclear tree.
        assertTrue(NuclearTestHost.command("nuclear incident list") >= 0);
    }
}
