/*
 * Client cache of launch diagrams keyed by block position, kept only for the silo menu that is
 * currently open. Every read and write first compares the current level and the open container
 * menu with the stored ones and clears the map when either has changed.
 */
package org.solbenex.create_nuclearindustry.missile.silo.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

import org.solbenex.create_nuclearindustry.missile.silo.LaunchDiagram;
import org.solbenex.create_nuclearindustry.missile.silo.SiloDiagramPayload;
import org.solbenex.create_nuclearindustry.missile.silo.SiloMenu;

/**
 * Cachés de diagramas recibidos por cada pantalla abierta, y ninguna más. Se vacían al abrir
 * otro contenedor o cambiar de nivel.
 */
public final class ClientLaunchDiagrams {
    private static final Map<BlockPos, LaunchDiagram> diagrams = new HashMap<>();
    private static ClientLevel level;
    /**
     * The menu is held as a plain Object and compared by identity, so reopening the same silo
     * starts a fresh cache.
     */
    private static Object menu;

    private ClientLaunchDiagrams() {
    }

    private static void checkSession() {
        var minecraft = Minecraft.getInstance();
        Object current = minecraft.player == null ? null : minecraft.player.containerMenu;
        if (level != minecraft.level || menu != current) {
            diagrams.clear();
            level = minecraft.level;
            menu = current;
        }
    }

    public static void accept(SiloDiagramPayload payload) {
        checkSession();
        // Diagrams for any position other than the open silo are dropped. The key is made
        // immutable so that a mutable position cannot change it inside the map.
        if (menu instanceof SiloMenu silo && silo.pos.equals(payload.pos())) {
            diagrams.put(payload.pos().immutable(), payload.diagram());
        }
    }

    public static LaunchDiagram at(BlockPos pos) {
        checkSession();
        // An unknown position yields LaunchDiagram.EMPTY, never null.
        return diagrams.getOrDefault(pos, LaunchDiagram.EMPTY);
    }
}
