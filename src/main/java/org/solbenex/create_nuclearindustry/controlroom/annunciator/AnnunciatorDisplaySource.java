package org.solbenex.create_nuclearindustry.controlroom.annunciator;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Create Display Link source: "what is lit on this panel". Reads the linked
 * {@link AnnunciatorPanelBlockEntity} and lists a summary line, the first-out
 * window and every lit window of its board.
 * A source that is not a panel yields a single line instead.
 */
public class AnnunciatorDisplaySource extends DisplaySource {

    public static final String KEY = "create_nuclearindustry.display_source.annunciator.";

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        if (context.getSourceBlockEntity() instanceof AnnunciatorPanelBlockEntity panel)
            return lines(panel);
        return List.of(Component.translatable(KEY + "none"));
    }

    /** One lit window, flattened out of all the members of the board. */
    private record Lit(AnnunciatorSeverity severity, AnnunciatorLogic.State state,
                       Component label, boolean firstOut) {
    }

    /** The display lines for {@code panel}, board members included. */
    public static List<MutableComponent> lines(AnnunciatorPanelBlockEntity panel) {
        List<Lit> lit = new ArrayList<>();
        int waiting = 0;
        for (AnnunciatorPanelBlockEntity member : panel.boardMembers())
            for (int i = 0; i < AnnunciatorPanelBlockEntity.WINDOWS; i++) {
                AnnunciatorLogic.State state = member.logic().state(i);
                if (state == AnnunciatorLogic.State.NORMAL)
                    continue;
                if (state == AnnunciatorLogic.State.ALERT)
                    waiting++;
                lit.add(new Lit(member.window(i).severity(), state,
                    label(member.window(i)), member.isFirstOut(i)));
            }

        List<MutableComponent> lines = new ArrayList<>();
        if (lit.isEmpty()) {
            lines.add(Component.translatable(KEY + "normal"));
            return lines;
        }

        lines.add(Component.translatable(
            panel.silenced() ? KEY + "summary.silenced" : KEY + "summary",
            lit.size(), waiting));

        // Taken in board-member order before sorting, so the first-out flag decides the line and
        // severity order does not.
        lit.stream().filter(Lit::firstOut).findFirst().ifPresent(first ->
            lines.add(Component.translatable(KEY + "first_out", first.label())));

        // Sorts by enum declaration order of severity, then by state, so later declared constants
        // list later.
        lit.sort(Comparator.comparing(Lit::severity).thenComparing(Lit::state));
        for (Lit window : lit)
            lines.add(Component.translatable(KEY + "window",
                Component.translatable(window.severity().translationKey()),
                window.label(),
                Component.translatable("create_nuclearindustry.annunciator.state."
                    + window.state().name().toLowerCase(Locale.ROOT))));
        return lines;
    }

    /** A user-named window shows its name; an unnamed one its metric. */
    private static Component label(AnnunciatorPanelBlockEntity.Window window) {
        return window.label().isEmpty()
            ? Component.translatable("create_nuclearindustry.annunciator.short."
                + window.metric().name().toLowerCase(Locale.ROOT))
            : Component.literal(window.label());
    }

    @Override
    public int getPassiveRefreshTicks() {
        // Refresh once per second, at 20 ticks per second.
        return 20;
    }
}
