/*
 * Queues four menu types into one register. Each factory method reference receives the container
 * id, the player's inventory and a buffer holding the block's extra data, and must read that data
 * in the order the block wrote it.
 */
package org.solbenex.create_nuclearindustry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModuleMenu;
import org.solbenex.create_nuclearindustry.explosive.gui.NuclearBombMenu;
import org.solbenex.create_nuclearindustry.fusion.gui.TokamakMenu;
import org.solbenex.create_nuclearindustry.reactor.gui.ReactorControlMenu;

/**
 * The shared menu register and the menus of the base blocks. Each menu is rebuilt on the client
 * from the extra data its block writes when it opens.
 */
public final class AllNuclearGUIs {

    /**
     * Menu ids take the form create_nuclearindustry:<name>, for example
     * create_nuclearindustry:tokamak.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "create_nuclearindustry");

    /** The reactor's control screen, opened from its controller. */
    public static final DeferredHolder<MenuType<?>, MenuType<ReactorControlMenu>> REACTOR_CONTROL =
            MENUS.register("reactor_control", () -> IMenuTypeExtension.create(ReactorControlMenu::fromNetwork));

    public static final DeferredHolder<MenuType<?>, MenuType<ControlModuleMenu>> CONTROL_MODULE_MENU =
            MENUS.register("control_module", () -> IMenuTypeExtension.create(ControlModuleMenu::fromNetwork));

    /**
     * This menu reads through a method named read rather than fromNetwork; any static method with
     * the container-factory signature works.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<TokamakMenu>> TOKAMAK_MENU =
            MENUS.register("tokamak", () -> IMenuTypeExtension.create(TokamakMenu::read));

    /** The extra data is the bomb's position, so each menu keeps its own bomb. */
    public static final DeferredHolder<MenuType<?>, MenuType<NuclearBombMenu>> NUCLEAR_BOMB_MENU =
            MENUS.register("nuclear_bomb", () -> IMenuTypeExtension.create(NuclearBombMenu::fromNetwork));

    /**
     * The class has no instances, and its holders become usable only after the menu registry
     * event.
     */
    private AllNuclearGUIs() {
    }
}
