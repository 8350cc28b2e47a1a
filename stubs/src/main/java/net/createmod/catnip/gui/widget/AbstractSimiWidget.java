// Stand-in for the host: catnip's base GUI widget with a tooltip list.
package net.createmod.catnip.gui.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.createmod.catnip.theme.Color;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSimiWidget extends AbstractWidget {

	public static final Color HEADER_RGB = new Color(0x5391e1);

	protected List<Component> toolTip = new ArrayList<>();
	protected BiConsumer<Integer, Integer> onClick = (_$, _$$) -> {
	};

	protected AbstractSimiWidget(int x, int y, int width, int height) {
		this(x, y, width, height, Component.empty());
	}

	protected AbstractSimiWidget(int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractSimiWidget> T withCallback(BiConsumer<Integer, Integer> cb) {
		this.onClick = cb;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractSimiWidget> T withCallback(Runnable cb) {
		return withCallback((_$, _$$) -> cb.run());
	}

	public List<Component> getToolTip() {
		return toolTip;
	}

	public void setToolTip(Component text) {
		toolTip.clear();
		toolTip.add(text);
	}

	/** Drawing does nothing here; the steps are still called in order. */
	protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
		beforeRender(graphics, mouseX, mouseY, partialTicks);
		doRender(graphics, mouseX, mouseY, partialTicks);
		afterRender(graphics, mouseX, mouseY, partialTicks);
	}

	/**
	 * Empty in this stub, while catnip's version pushes the graphics pose stack here and its
	 * afterRender pops it again.
	 */
	protected void beforeRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
	}

	protected void doRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
	}

	protected void afterRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
	}

	public void runCallback(double mouseX, double mouseY) {
		onClick.accept((int) mouseX, (int) mouseY);
	}

	@Override
	public void onClick(double mouseX, double mouseY) {
		runCallback(mouseX, mouseY);
	}

	@Override
	public void updateWidgetNarration(NarrationElementOutput output) {
	}
}
