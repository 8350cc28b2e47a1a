// Stand-in for the host: the Ponder screen; it shows one scene and draws nothing.
package net.createmod.ponder.foundation.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PonderUI extends Screen {
	private final PonderScene scene;

	public PonderUI(PonderScene scene) {
		super(Component.empty());
		this.scene = scene;
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
		super.render(graphics, mouseX, mouseY, partialTicks);
		renderScene(graphics, mouseX, mouseY, 0, partialTicks);
	}

	/**
	 * Pushes, applies and pops the transform with nothing drawn between, while Ponder's screen
	 * renders the scene's world here.
	 */
	protected void renderScene(GuiGraphics graphics, int mouseX, int mouseY, int index, float partialTicks) {
		PonderScene.SceneTransform transform = scene.getTransform();
		PoseStack poseStack = graphics.pose();
		poseStack.pushPose();
		transform.apply(poseStack, partialTicks);
		poseStack.popPose();
	}
}
