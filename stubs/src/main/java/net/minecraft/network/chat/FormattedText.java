// Stand-in for the host: Minecraft's FormattedText (text with styles).
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

/**
 * Only the styled visit is declared in this stub, while Minecraft's FormattedText also has a visit
 * without a style, through its ContentConsumer, and an EMPTY constant.
 */
public interface FormattedText {
    /** Visits each styled piece; stops when the visitor returns a value. */
    <T> Optional<T> visit(StyledContentConsumer<T> visitor, Style style);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((s, text) -> {
            sb.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return sb.toString();
    }

    static FormattedText of(String text) {
        return of(text, Style.EMPTY);
    }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> visitor, Style parent) {
                return visitor.accept(style.applyTo(parent), text);
            }
        };
    }

    static FormattedText composite(FormattedText... parts) {
        return composite(List.of(parts));
    }

    static FormattedText composite(List<? extends FormattedText> parts) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> visitor, Style style) {
                for (FormattedText part : parts) {
                    Optional<T> r = part.visit(visitor, style);
                    if (r.isPresent()) return r;
                }
                return Optional.empty();
            }
        };
    }

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
