/*
 * Draws the vitrification melter item as a JEI drawable that bobs up and down. Each frame it
 * builds a fresh stack, turns Create's render time into a sine phase, and renders the item doubled
 * in size and centred on the given point.
 */
package org.solbenex.create_nuclearindustry.integration.jei;

import com.mojang.blaze3d.vertex.PoseStack;

import mezz.jei.api.gui.drawable.IDrawable;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

/**
 * The vitrification melter drawn in the JEI category, in the manner of Create's animated
 * blaze burner: the block sits above the heater and bobs gently while it melts.
 */
public class AnimatedMelter implements IDrawable {

    /** Drawn at twice item size, so the melter reads as a block next to the burner. */
    private static final float SCALE = 2.0F;

    /** Height of the bob in pixels, and its period in ticks. */
    private static final float BOB = 0.75F;
    private static final float PERIOD = 40.0F;

    @Override
    public int getWidth() {
        // Like Create's animated elements this takes no room of its own in the layout.
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    /** (x, y) is the centre of the block's top face, as for the blaze burner below it. */
    @Override
    public void draw(GuiGraphics graphics, int xOffset, int yOffset) {
        ItemStack melter = new ItemStack(WasteRegistry.VITRIFICATION_MELTER.get());
        // One sine cycle spans 40 ticks of render time. At render time 10 the phase is π/2 and sin
        // is 1, so the block sits 0.75 px lower, since screen y grows downward.
        float phase = AnimationTickHolder.getRenderTime() / PERIOD * Mth.TWO_PI;

        PoseStack pose = graphics.pose();
        pose.pushPose();
        // Drawn in front of the background slots, then centred on the offset.
        pose.translate(xOffset, yOffset + Mth.sin(phase) * BOB, 100.0F);
        pose.scale(SCALE, SCALE, SCALE);
        // The item is 16 px square, so drawing from (-8, -8) centres it on the translated point.
        // After the ×2 scale it covers 32 px around that point.
        graphics.renderItem(melter, -8, -8);
        // Restoring the pose keeps the translate and scale from leaking into later drawing.
        pose.popPose();
    }
}
