package org.solbenex.create_nuclearindustry.missile.orbit;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A satellite in item form, carrying the kind it provides in space.
 */
public class SatelliteItem extends Item {
    private final SatelliteKind kind;

    public SatelliteItem(SatelliteKind kind, Item.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public SatelliteKind kind() {
        return kind;
    }

    /** The kind held in a stack, or null for anything that is not a satellite. */
    @Nullable
    public static SatelliteKind kindOf(ItemStack stack) {
        // Any item that is not a SatelliteItem gives null, including the incomplete satellite and
        // an empty stack.
        return stack.getItem() instanceof SatelliteItem item ? item.kind : null;
    }
}
