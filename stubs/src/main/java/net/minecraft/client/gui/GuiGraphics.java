// Stand-in for the host: GUI drawing. It keeps the pose stack, scissor stack and colour; nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
	private final Minecraft minecraft;
	private final PoseStack pose = new PoseStack();
	private final MultiBufferSource.BufferSource bufferSource;
	private final Deque<int[]> scissors = new ArrayDeque<>();

	public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
		this.minecraft = minecraft;
		this.bufferSource = bufferSource;
	}

	public int guiWidth() {
		return minecraft.getWindow().getGuiScaledWidth();
	}

	public int guiHeight() {
		return minecraft.getWindow().getGuiScaledHeight();
	}

	public PoseStack pose() {
		return pose;
	}

	public void flush() {
		bufferSource.endBatch();
	}

	public void setColor(float red, float green, float blue, float alpha) {
	}

	public void enableScissor(int minX, int minY, int maxX, int maxY) {
		// This stub only stacks the raw rectangle. The real class intersects it with the rectangle
		// already active and applies the result to rendering.
		scissors.push(new int[] {minX, minY, maxX, maxY});
	}

	public void disableScissor() {
		scissors.pop();
	}

	public void fill(int minX, int minY, int maxX, int maxY, int color) {
	}

	public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
	}

	public void renderOutline(int x, int y, int width, int height, int color) {
	}

	public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
		return text == null ? 0 : x + font.width(text) + (dropShadow ? 1 : 0);
	}

	public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
		return x + font.width(text) + (dropShadow ? 1 : 0);
	}

	public int drawString(Font font, Component text, int x, int y, int color) {
		return drawString(font, text, x, y, color, true);
	}

	public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
		return x + font.width(text) + (dropShadow ? 1 : 0);
	}

	public void drawCenteredString(Font font, String text, int x, int y, int color) {
	}

	public void drawCenteredString(Font font, Component text, int x, int y, int color) {
	}

	public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
	}

	public void blit(ResourceLocation atlas, int x, int y, float uOffset, float vOffset, int width, int height,
			int textureWidth, int textureHeight) {
	}

	public void blit(ResourceLocation atlas, int x, int y, int width, int height, float uOffset, float vOffset,
			int uWidth, int vHeight, int textureWidth, int textureHeight) {
	}

	public void renderItem(ItemStack stack, int x, int y) {
	}

	public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
	}

	public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
	}

	public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, ItemStack stack,
			int mouseX, int mouseY) {
	}

	public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
	}
}
