// Stand-in for the host: NeoForge's named tool action (e.g. "axe_strip").
package net.neoforged.neoforge.common;

public final class ItemAbility {

    private final String name;

    private ItemAbility(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ItemAbility[" + name + "]";
    }
}
