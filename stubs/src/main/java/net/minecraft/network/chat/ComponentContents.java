// Stand-in for the host: Minecraft's ComponentContents (the own text of a component).
package net.minecraft.network.chat;

/**
 * Here resolve gives plain text; Minecraft's resolve builds a MutableComponent from a command
 * source and entity.
 */
public interface ComponentContents {
    /** The text this part shows, without its siblings. */
    String resolve();
}
