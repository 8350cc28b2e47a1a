// Stand-in for the host: text boxes. The text, its limits and its filter are kept; drawing does nothing.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private String value = "";
	private int maxLength = 32;
	private boolean bordered = true;
	private boolean isEditable = true;
	private int cursorPos;
	private Consumer<String> responder;
	private Predicate<String> filter = Objects::nonNull;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		this(font, x, y, width, height, null, message);
	}

	public EditBox(Font font, int x, int y, int width, int height, EditBox editBox, Component message) {
		super(x, y, width, height, message);
		if (editBox != null)
			setValue(editBox.getValue());
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	public void setFilter(Predicate<String> filter) {
		this.filter = filter;
	}

	public void setValue(String text) {
		if (filter.test(text)) {
			value = text.length() > maxLength ? text.substring(0, maxLength) : text;
			moveCursorToEnd(false);
			onValueChange(value);
		}
	}

	public String getValue() {
		return value;
	}

	private void onValueChange(String text) {
		if (responder != null)
			responder.accept(text);
	}

	public void deleteChars(int count) {
		if (value.isEmpty())
			return;
		int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
		int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
		String next = value.substring(0, from) + value.substring(to);
		if (filter.test(next)) {
			value = next;
			cursorPos = from;
			onValueChange(value);
		}
	}

	public void moveCursorToEnd(boolean select) {
		cursorPos = value.length();
	}

	public void moveCursorToStart(boolean select) {
		cursorPos = 0;
	}

	public void setCursorPosition(int pos) {
		cursorPos = Math.max(0, Math.min(value.length(), pos));
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!canConsumeInput())
			return false;
		// This stub handles only backspace, delete, the arrows, home and end. The real box also
		// handles selection with shift, word moves, select-all, copy, cut and paste.
		switch (keyCode) {
			case 259 -> {
				deleteChars(-1);
				return true;
			}
			case 261 -> {
				deleteChars(1);
				return true;
			}
			case 262 -> {
				setCursorPosition(cursorPos + 1);
				return true;
			}
			case 263 -> {
				setCursorPosition(cursorPos - 1);
				return true;
			}
			case 268 -> {
				moveCursorToStart(false);
				return true;
			}
			case 269 -> {
				moveCursorToEnd(false);
				return true;
			}
			default -> {
				return false;
			}
		}
	}

	public boolean canConsumeInput() {
		return isVisible() && isFocused() && isEditable;
	}

	@Override
	public void onClick(double mouseX, double mouseY) {
		// The index comes from a fixed cell width and ignores how far the text is scrolled. The
		// real box measures the visible text with the font.
		setCursorPosition((int) ((mouseX - getX() - (bordered ? 4 : 0)) / Font.CHAR_WIDTH));
	}

	@Override
	protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
	}

	public void setMaxLength(int length) {
		maxLength = length;
		if (value.length() > length) {
			value = value.substring(0, length);
			onValueChange(value);
		}
	}

	public void setBordered(boolean bordered) {
		this.bordered = bordered;
	}

	public void setTextColor(int color) {
	}

	public void setEditable(boolean enabled) {
		isEditable = enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setHint(Component hint) {
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		output.add(NarratedElementType.TITLE, Component.translatable("narration.edit_box", getValue()));
	}
}
