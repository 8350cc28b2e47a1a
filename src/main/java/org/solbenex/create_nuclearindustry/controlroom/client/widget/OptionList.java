/*
 * A scrollable list widget that keeps an immutable copy of its entries, the selected value
 * (matched by equality, not by index) and a pixel scroll offset held between zero and the content
 * height minus the widget height. Clicks, drags, wheel turns and Up/Down keys all end up in pick,
 * dragTo or a clamped scroll change. pick fires onSelect only when the selected value changes.
 * doRender draws only the rows inside the viewport, then a scrollbar when the content is taller
 * than the widget. It also records the mouse position that getToolTip later reads, so tooltips
 * stay empty until the first render.
 */
package org.solbenex.create_nuclearindustry.controlroom.client.widget;

import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Reusable scrollable option list: rows with zebra striping,
 * left-accent selection, optional icons with dimmed unavailable state,
 * ellipsized labels, right-aligned value text, and a scrollbar.
 */
public class OptionList<T> extends AbstractSimiWidget {

	/**
	 * Every row is this many pixels tall; scroll limits, hit-testing and the range of rows drawn
	 * all divide or multiply by it.
	 */
	public static final int ROW_HEIGHT = 12;
	public static final int SCROLLBAR_WIDTH = 4;

	/**
	 * Icons are drawn with a scale of ICON_SIZE/16, so a 16-pixel sprite comes out 10 pixels wide.
	 */
	private static final int ICON_SIZE = 10;

	/**
	 * Colors are ARGB ints with alpha in the top byte, passed straight to fill and drawString.
	 */
	public static final int COLOR_BACKGROUND = 0x90101614;
	public static final int COLOR_STRIPE = 0x0effffff;
	public static final int COLOR_HOVER = 0x22ffffff;
	public static final int COLOR_SELECTED = 0x386fbf4e;
	public static final int COLOR_SELECTED_EDGE = 0x806fbf4e;
	public static final int COLOR_ACCENT = 0xff6fbf4e;
	public static final int COLOR_TEXT = 0xffdde4d8;
	public static final int COLOR_TEXT_SELECTED = 0xffffffff;
	public static final int COLOR_VALUE = 0xffb8f0c4;
	public static final int COLOR_DIM = 0xff6c7771;
	public static final int COLOR_TRACK = 0xff202629;
	public static final int COLOR_THUMB = 0xff849087;
	public static final int COLOR_THUMB_ACTIVE = 0xffb5bfb0;

	/**
	 * A row's value identifies it for selection through Objects.equals, so with duplicate values
	 * indexOf only ever finds the first.
	 */
	public record Entry<T>(T value, Component name, @Nullable AllIcons icon, @Nullable Supplier<Component> valueText, boolean available, List<Component> tooltip) {

		/**
		 * name must be non-null; a null tooltip becomes an empty list, and List.copyOf rejects
		 * null lines.
		 */
		public Entry {
			Objects.requireNonNull(name, "name");
			tooltip = tooltip == null ? List.of() : List.copyOf(tooltip);
		}

		/**
		 * Builds an available row with no icon, value text or tooltip; each with* method returns a
		 * new copy rather than changing this one.
		 */
		public static <T> Entry<T> of(T value, Component name) {
			return new Entry<>(value, name, null, null, true, List.of());
		}

		public Entry<T> withIcon(@Nullable AllIcons icon) {
			return new Entry<>(value, name, icon, valueText, available, tooltip);
		}

		public Entry<T> withValueText(@Nullable Supplier<Component> valueText) {
			return new Entry<>(value, name, icon, valueText, available, tooltip);
		}

		public Entry<T> withAvailable(boolean available) {
			return new Entry<>(value, name, icon, valueText, available, tooltip);
		}

		public Entry<T> withTooltip(List<Component> tooltip) {
			return new Entry<>(value, name, icon, valueText, available, tooltip);
		}

		public Entry<T> withTooltip(Component... lines) {
			return withTooltip(Arrays.asList(lines));
		}

		public @Nullable AllIcons icon() {
			return icon;
		}

		public @Nullable Supplier<Component> valueText() {
			return valueText;
		}
	}

	/**
	 * Always an immutable copy, replaced as a whole by setEntries.
	 */
	private List<Entry<T>> entries = List.of();
	/**
	 * May name a value that is absent from entries, in which case no row is highlighted.
	 */
	private @Nullable T selected;
	/**
	 * Never null; a null callback becomes a no-op.
	 */
	private Consumer<T> onSelect = value -> {};

	private boolean allowUnavailableSelection;
	private Component emptyText = CommonComponents.EMPTY;
	/**
	 * Pixels scrolled from the top of the content, kept in 0..maxScroll().
	 */
	private int scroll;

	private boolean draggingBar;
	/**
	 * Distance from the thumb's top to the grab point, so the thumb does not jump under the cursor
	 * while dragging.
	 */
	private int dragGrabOffset;
	/**
	 * Integer.MIN_VALUE marks that no render has happened yet.
	 */
	private int lastMouseX = Integer.MIN_VALUE;
	private int lastMouseY = Integer.MIN_VALUE;

	public OptionList(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	public OptionList<T> onSelect(Consumer<T> callback) {
		onSelect = callback == null ? value -> {} : callback;
		return this;
	}

	public OptionList<T> allowUnavailableSelection(boolean allow) {
		allowUnavailableSelection = allow;
		return this;
	}

	public OptionList<T> withEmptyText(Component text) {
		emptyText = text == null ? CommonComponents.EMPTY : text;
		return this;
	}

	public void setEntries(List<Entry<T>> entries) {
		this.entries = entries == null ? List.of() : List.copyOf(entries);
		// Clamping keeps scroll valid when the list shrinks: 20 rows (240px) in a 60px widget
		// scrolled to 180, then 5 rows, gives maxScroll 0 and so scroll 0.
		scroll = Mth.clamp(scroll, 0, maxScroll());
	}

	public void setEntries(List<Entry<T>> entries, boolean resetScroll) {
		setEntries(entries);
		// The reset is applied after setEntries has already clamped.
		if (resetScroll)
			scroll = 0;
	}

	public List<Entry<T>> entries() {
		return entries;
	}

	public @Nullable T selected() {
		return selected;
	}

	public @Nullable Entry<T> selectedEntry() {
		int index = indexOf(selected);
		return index < 0 ? null : entries.get(index);
	}

	/** Moves the selection highlight without firing the callback. */
	public void setSelected(@Nullable T value) {
		// Also scrolls the row into view; a value not in the list leaves scroll unchanged.
		selected = value;
		ensureVisible(value);
	}

	public void ensureVisible(@Nullable T value) {
		int index = indexOf(value);
		if (index < 0)
			return;
		// Example: row 10 has top 120; with height 60 and scroll 0, its bottom 132 passes 60, so
		// scroll becomes 72, showing rows 6 to 10.
		int top = index * ROW_HEIGHT;
		if (top < scroll)
			scroll = top;
		else if (top + ROW_HEIGHT > scroll + height)
			scroll = top + ROW_HEIGHT - height;
		scroll = Mth.clamp(scroll, 0, maxScroll());
	}

	public void ensureSelectedVisible() {
		ensureVisible(selected);
	}

	public int scrollOffset() {
		return scroll;
	}

	public void setScrollOffset(int pixels) {
		scroll = Mth.clamp(pixels, 0, maxScroll());
	}

	public int visibleRows() {
		// Counts whole rows only, and is at least 1 even when height is below ROW_HEIGHT.
		return Math.max(1, height / ROW_HEIGHT);
	}

	/** Row under the given screen point, or null when outside the list. */
	public @Nullable Entry<T> entryAt(double mouseX, double mouseY) {
		int index = rowAt(mouseX, mouseY);
		return index < 0 ? null : entries.get(index);
	}

	private int indexOf(@Nullable T value) {
		// A null value never matches, so a null selection means nothing is selected.
		if (value == null)
			return -1;
		for (int i = 0; i < entries.size(); i++) {
			if (Objects.equals(entries.get(i).value(), value))
				return i;
		}
		return -1;
	}

	private int rowAt(double mouseX, double mouseY) {
		// The right bound uses contentWidth, so the scrollbar strip and its 1px gap never hit a
		// row.
		if (mouseX < getX() || mouseX >= getX() + contentWidth() || mouseY < getY() || mouseY >= getY() + height)
			return -1;
		// Example: 25px below the top with scroll 30 gives floor(55 / 12) = row 4; rows past the
		// end return -1.
		int index = (int) Math.floor((mouseY - getY() + scroll) / ROW_HEIGHT);
		return index < 0 || index >= entries.size() ? -1 : index;
	}

	private boolean selectable(Entry<T> entry) {
		return entry.available() || allowUnavailableSelection;
	}

	private int contentHeight() {
		return entries.size() * ROW_HEIGHT;
	}

	private int maxScroll() {
		return Math.max(0, contentHeight() - height);
	}

	private boolean hasScrollbar() {
		return maxScroll() > 0;
	}

	/** Row width, narrowed when the scrollbar is shown. */
	private int contentWidth() {
		return hasScrollbar() ? width - SCROLLBAR_WIDTH - 1 : width;
	}

	private int thumbHeight() {
		// The thumb is proportional: height 60 and content 240 give 60*60/240 = 15, with a minimum
		// of 8. Math.max(1, ...) avoids dividing by zero on an empty list.
		return Mth.clamp(height * height / Math.max(1, contentHeight()), 8, height);
	}

	private int thumbY() {
		int max = maxScroll();
		// The thumb travels height minus thumbHeight. Example: scroll 90 of max 180 with a 15px
		// thumb gives 45*90/180 = 22 pixels below the top. Multiplying before dividing keeps
		// integer precision.
		return getY() + (max == 0 ? 0 : (height - thumbHeight()) * scroll / max);
	}

	private boolean overScrollbar(double mouseX, double mouseY) {
		return hasScrollbar() && mouseX >= getX() + width - SCROLLBAR_WIDTH && mouseX < getX() + width
				&& mouseY >= getY() && mouseY < getY() + height;
	}

	private void dragTo(double mouseY) {
		int travel = height - thumbHeight();
		if (travel <= 0)
			return;
		// Reverses thumbY; subtracting the grab offset makes the grabbed point, not the thumb's
		// top, follow the cursor.
		double fraction = (mouseY - dragGrabOffset - getY()) / travel;
		// Rounding and then clamping absorbs drags past either end of the track.
		scroll = Mth.clamp((int) Math.round(fraction * maxScroll()), 0, maxScroll());
	}

	private void pick(int index) {
		Entry<T> entry = entries.get(index);
		// Comparing before assigning means re-clicking the selected row plays the sound but fires
		// no callback.
		boolean changed = !Objects.equals(selected, entry.value());
		selected = entry.value();
		ensureVisible(selected);
		if (changed)
			onSelect.accept(selected);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Only the left button is handled.
		if (!active || !visible || button != 0 || !isMouseOver(mouseX, mouseY))
			return false;
		if (overScrollbar(mouseX, mouseY)) {
			int thumb = thumbY();
			if (mouseY >= thumb && mouseY < thumb + thumbHeight()) {
				dragGrabOffset = (int) mouseY - thumb;
			} else {
				// Track click: jump the thumb so its center lands on the click
				dragGrabOffset = thumbHeight() / 2;
				dragTo(mouseY);
			}
			// Both branches start a drag; it ends in mouseReleased, or in doRender once the button
			// is up.
			draggingBar = true;
			return true;
		}
		int index = rowAt(mouseX, mouseY);
		// Clicks on empty space or unselectable rows return false without playing a sound.
		if (index < 0 || !selectable(entries.get(index)))
			return false;
		playDownSound(Minecraft.getInstance().getSoundManager());
		pick(index);
		return true;
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (draggingBar && button == 0) {
			dragTo(mouseY);
			return true;
		}
		return false;
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		if (draggingBar && button == 0) {
			draggingBar = false;
			return true;
		}
		return false;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (!active || !visible || !isMouseOver(mouseX, mouseY) || !hasScrollbar() || scrollY == 0)
			return false;
		int before = scroll;
		// Moves one row per wheel event whatever the magnitude, and returns true only if scroll
		// moved, so nothing is consumed at the ends.
		scroll = Mth.clamp(scroll - (int) Math.signum(scrollY) * ROW_HEIGHT, 0, maxScroll());
		return scroll != before;
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Arrow keys act only while the widget has focus.
		if (!active || !visible || !isFocused() || entries.isEmpty())
			return false;
		int step = keyCode == GLFW.GLFW_KEY_UP ? -1 : keyCode == GLFW.GLFW_KEY_DOWN ? 1 : 0;
		if (step == 0)
			return false;
		int index = indexOf(selected);
		// With no selection, the search starts one step outside the list, so Down finds the first
		// selectable row and Up finds the last.
		if (index < 0)
			index = step > 0 ? -1 : entries.size();
		// Skips unselectable rows and stops at either end without wrapping.
		for (int i = index + step; i >= 0 && i < entries.size(); i += step) {
			if (selectable(entries.get(i))) {
				pick(i);
				return true;
			}
		}
		return false;
	}

	@Override
	protected void doRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
		lastMouseX = mouseX;
		lastMouseY = mouseY;

		// Polling the left button here advances the drag each frame and ends it whenever the
		// button is up, whether or not mouseReleased ran.
		if (draggingBar) {
			long window = Minecraft.getInstance().getWindow().getWindow();
			if (GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS)
				dragTo(mouseY);
			else
				draggingBar = false;
		}
		// Re-clamped each frame in case entries or height changed since the last call.
		scroll = Mth.clamp(scroll, 0, maxScroll());

		Font font = Minecraft.getInstance().font;
		int x = getX();
		int y = getY();
		int right = x + contentWidth();

		graphics.fill(x, y, x + width, y + height, COLOR_BACKGROUND);

		if (entries.isEmpty()) {
			if (!emptyText.getString().isEmpty())
				graphics.drawCenteredString(font, emptyText, x + width / 2, y + (height - font.lineHeight) / 2 + 1, COLOR_DIM);
			return;
		}

		// Rows
		int hovered = draggingBar ? -1 : rowAt(mouseX, mouseY);
		// The scissor clips part-visible rows at the top and bottom and keeps rows out of the
		// scrollbar column.
		graphics.enableScissor(x, y, right, y + height);
		// Example: scroll 30 and height 60 give first 2 and last 89 / 12 = 7.
		int first = scroll / ROW_HEIGHT;
		int last = Math.min(entries.size() - 1, (scroll + height - 1) / ROW_HEIGHT);
		for (int i = first; i <= last; i++) {
			Entry<T> entry = entries.get(i);
			renderRow(graphics, font, entry, i, x, y + i * ROW_HEIGHT - scroll, right, i == hovered);
		}
		graphics.disableScissor();

		if (hasScrollbar()) {
			int barX = x + width - SCROLLBAR_WIDTH;
			graphics.fill(barX, y, x + width, y + height, COLOR_TRACK);
			int thumb = thumbY();
			boolean engaged = draggingBar || overScrollbar(mouseX, mouseY);
			graphics.fill(barX, thumb, x + width, thumb + thumbHeight(), engaged ? COLOR_THUMB_ACTIVE : COLOR_THUMB);
			// 1px highlight on the thumb's left edge
			graphics.fill(barX, thumb, barX + 1, thumb + thumbHeight(), 0x40ffffff);
		}
	}

	private void renderRow(GuiGraphics graphics, Font font, Entry<T> entry, int index, int x, int rowY, int right, boolean hovered) {
		boolean isSelected = selected != null && Objects.equals(selected, entry.value());

		// Stripes follow the absolute index, so they don't shift while scrolling.
		if ((index & 1) == 1)
			graphics.fill(x, rowY, right, rowY + ROW_HEIGHT, COLOR_STRIPE);
		// The selected style wins over hover, and hover is shown only on rows that can be picked.
		if (isSelected) {
			graphics.fill(x, rowY, right, rowY + ROW_HEIGHT, COLOR_SELECTED);
			graphics.fill(x, rowY, right, rowY + 1, COLOR_SELECTED_EDGE);
			graphics.fill(x, rowY + ROW_HEIGHT - 1, right, rowY + ROW_HEIGHT, COLOR_SELECTED_EDGE);
			graphics.fill(x, rowY, x + 1, rowY + ROW_HEIGHT, COLOR_ACCENT);
		} else if (hovered && selectable(entry)) {
			graphics.fill(x, rowY, right, rowY + ROW_HEIGHT, COLOR_HOVER);
		}

		int textX = x + 3;
		if (entry.icon() != null) {
			graphics.pose().pushPose();
			graphics.pose().translate(x + 2, rowY + 1f, 0);
			graphics.pose().scale(ICON_SIZE / 16f, ICON_SIZE / 16f, 1);
			if (!entry.available())
				graphics.setColor(0.45f, 0.45f, 0.45f, 1);
			entry.icon().render(graphics, 0, 0);
			// Resets the tint so that later draws are not dimmed.
			graphics.setColor(1, 1, 1, 1);
			graphics.pose().popPose();
			// The name starts after the icon plus a 2px gap on each side.
			textX = x + 2 + ICON_SIZE + 2;
		}

		int textY = rowY + (ROW_HEIGHT - font.lineHeight) / 2 + 1;
		int valueRight = right - 2;
		Component value = valueText(entry);
		if (value != null) {
			int valueWidth = font.width(value);
			// The value is right-aligned 2px from the edge, and the name must end 4px before it.
			valueRight = right - 2 - valueWidth;
			graphics.drawString(font, value, valueRight, textY, entry.available() ? COLOR_VALUE : COLOR_DIM, false);
			valueRight -= 4;
		}

		int nameMax = valueRight - textX;
		int nameColor = !entry.available() ? COLOR_DIM : isSelected ? COLOR_TEXT_SELECTED : COLOR_TEXT;
		// When nameMax is zero or less, the name is not drawn at all.
		if (font.width(entry.name()) <= nameMax)
			graphics.drawString(font, entry.name(), textX, textY, nameColor, false);
		else if (nameMax > 0)
			graphics.drawString(font, ellipsize(font, entry.name(), nameMax), textX, textY, nameColor, false);
	}

	private static @Nullable Component valueText(Entry<?> entry) {
		if (entry.valueText() == null)
			return null;
		Component value = entry.valueText().get();
		// The supplier runs on every render and in truncated; an empty result counts as no value.
		return value == null || value.getString().isEmpty() ? null : value;
	}

	private static FormattedCharSequence ellipsize(Font font, Component text, int maxWidth) {
		String ellipsis = "...";
		// Room is kept for the ellipsis, which takes the text's style.
		FormattedText trimmed = font.substrByWidth(text, Math.max(0, maxWidth - font.width(ellipsis)));
		return Language.getInstance().getVisualOrder(FormattedText.composite(trimmed, FormattedText.of(ellipsis, text.getStyle())));
	}

	// --- Tooltips ---

	private boolean truncated(Entry<T> entry) {
		Font font = Minecraft.getInstance().font;
		// Repeats renderRow's layout without drawing: the name starts 14px into the row with an
		// icon and 3px without, and a value reserves its width plus 6px (a 2px margin and a 4px
		// gap).
		int textX = 3 + (entry.icon() != null ? ICON_SIZE + 1 : 0);
		Component value = valueText(entry);
		int valueRight = value == null ? 2 : font.width(value) + 6;
		return font.width(entry.name()) > contentWidth() - textX - valueRight;
	}

	public List<Component> getToolTip() {
		// No tooltip during a scrollbar drag or before the first render.
		if (!visible || draggingBar || lastMouseX == Integer.MIN_VALUE)
			return List.of();
		Entry<T> entry = entryAt(lastMouseX, lastMouseY);
		if (entry == null)
			return List.of();
		if (!truncated(entry))
			return entry.tooltip();
		List<Component> tooltip = new ArrayList<>(entry.tooltip().size() + 1);
		tooltip.add(entry.name());
		tooltip.addAll(entry.tooltip());
		return tooltip;
	}

	// Nothing is drawn here inside container screens; otherwise the tooltip is
	// deferred to the current screen, or drawn directly when there is none.
	protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
		Screen screen = Minecraft.getInstance().screen;
		if (screen instanceof AbstractSimiContainerScreen)
			return;

		List<Component> tooltip = getToolTip();
		if (tooltip.isEmpty())
			return;

		// Deferred lines are converted to visual order, as setTooltipForNextRenderPass expects.
		if (screen != null)
			screen.setTooltipForNextRenderPass(tooltip.stream().map(Component::getVisualOrderText).toList());
		else
			graphics.renderComponentTooltip(Minecraft.getInstance().font, tooltip, mouseX, mouseY);
	}

	// --- Narration ---

	@Override
	public void updateWidgetNarration(NarrationElementOutput output) {
		Entry<T> entry = selectedEntry();
		// Narrates the selected row's name, or the widget message when nothing selected is in the
		// list.
		output.add(NarratedElementType.TITLE, entry != null ? entry.name() : getMessage());
	}
}
