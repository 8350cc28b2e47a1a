// Stand-in for the host: NeoForge's fluid handler of an item stack (a bucket, a tank item).
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
