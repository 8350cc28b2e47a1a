// Stand-in for the host: the GUI font. Glyphs are not loaded; every character counts as one fixed-width cell, so widths, splits and cuts are plain and repeatable. Nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
	/** Width of one character cell, spacing included. */
	public static final int CHAR_WIDTH = 6;

	public final int lineHeight = 9;

	public int width(String text) {
		return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
	}

	public int width(FormattedText text) {
		return width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		int[] count = {0};
		text.accept((index, style, codePoint) -> {
			count[0]++;
			return true;
		});
		return count[0] * CHAR_WIDTH;
	}

	public String plainSubstrByWidth(String text, int maxWidth) {
		int chars = Math.max(0, maxWidth / CHAR_WIDTH);
		if (text.codePointCount(0, text.length()) <= chars)
			return text;
		return text.substring(0, text.offsetByCodePoints(0, chars));
	}

	public FormattedText substrByWidth(FormattedText text, int maxWidth) {
		// This stub returns plain text without style, while the real font keeps the styles of the
		// part it cuts.
		return FormattedText.of(plainSubstrByWidth(text.getString(), maxWidth));
	}

	public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (String line : wrap(text.getString(), maxWidth))
			lines.add(FormattedCharSequence.forward(line, Style.EMPTY));
		return lines;
	}

	/** Greedy wrap at spaces and line breaks; a word longer than a line is cut. */
	private List<String> wrap(String text, int maxWidth) {
		int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
		List<String> lines = new ArrayList<>();
		for (String paragraph : text.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ", -1)) {
				while (word.length() > perLine) {
					if (line.length() > 0) {
						lines.add(line.toString());
						line.setLength(0);
					}
					lines.add(word.substring(0, perLine));
					word = word.substring(perLine);
				}
				int needed = line.length() == 0 ? word.length() : line.length() + 1 + word.length();
				if (needed > perLine && line.length() > 0) {
					lines.add(line.toString());
					line.setLength(0);
				}
				if (line.length() > 0)
					line.append(' ');
				line.append(word);
			}
			lines.add(line.toString());
		}
		return lines;
	}

	public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
			MultiBufferSource bufferSource, DisplayMode mode, int backgroundColor, int packedLight) {
		return (int) x + width(text);
	}

	public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
			MultiBufferSource bufferSource, DisplayMode mode, int backgroundColor, int packedLight) {
		return (int) x + width(text);
	}

	public enum DisplayMode {
		NORMAL,
		SEE_THROUGH,
		POLYGON_OFFSET
	}
}
