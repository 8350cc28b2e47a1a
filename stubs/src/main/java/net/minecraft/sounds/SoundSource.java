// Stand-in for the host: Minecraft's SoundSource (the volume channel of a sound).
package net.minecraft.sounds;

/**
 * Only four of Minecraft's channels, so ordinals differ from the real enum.
 */
public enum SoundSource {
    MASTER,
    BLOCKS,
    PLAYERS,
    AMBIENT;
}
