/*
 * Hooks the creative item picker's scrolling so that each scroll stores the row index now shown at
 * the top in NuclearTabBanners.topRow.
 */
package org.solbenex.create_nuclearindustry.mixin.client;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;

import org.solbenex.create_nuclearindustry.creativetab.client.NuclearTabBanners;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records the topmost row of the scrolled creative tab.
 */
@Mixin(CreativeModeInventoryScreen.ItemPickerMenu.class)
abstract class ItemPickerMenuMixin {

    @Shadow
    protected abstract int getRowIndexForScroll(float scrollOffset);

    /**
     * Injected at HEAD, so the row comes from the requested offset pos before scrollTo runs; the
     * shadowed method converts that offset to a row.
     */
    @Inject(method = "scrollTo", at = @At("HEAD"))
    private void create_nuclearindustry$topRow(float pos, CallbackInfo ci) {
        NuclearTabBanners.topRow = getRowIndexForScroll(pos);
    }
}
