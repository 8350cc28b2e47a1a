package org.solbenex.create_nuclearindustry.creativetab;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps the real {@link CreativeModeTab.Output}: entries are buffered under the currently picked
 * section, and {@link #finish()} flushes the buffers downstream in section order while reporting
 * which section each item landed under. Accepting an entry with no section picked throws.
 */
public final class SectionedOutput implements CreativeModeTab.Output {
    private record Entry(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
    }

    private final CreativeModeTab.Output delegate;
    /**
     * EnumMap iterates in declaration order, which is what makes finish() emit sections in tab
     * order whatever order they were filled in.
     */
    private final Map<NuclearTabSection, List<Entry>> entries = new EnumMap<>(NuclearTabSection.class);
    @Nullable
    private NuclearTabSection current;

    public SectionedOutput(CreativeModeTab.Output delegate) {
        this.delegate = delegate;
    }

    /** Selects the section for the next accepted entries. */
    public SectionedOutput section(NuclearTabSection section) {
        this.current = section;
        return this;
    }

    public void clearSection() {
        this.current = null;
    }

    @Override
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        // Failing loudly here keeps any entry from going unsectioned; the message names the item's
        // registry key.
        if (this.current == null) {
            throw new IllegalStateException("No creative tab section picked for " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
        }
        this.entries.computeIfAbsent(this.current, s -> new ArrayList<>()).add(new Entry(stack, visibility));
    }

    /** Emits every buffered entry to the real output and returns the item-to-section mapping. */
    public Map<Item, NuclearTabSection> finish() {
        var sections = new HashMap<Item, NuclearTabSection>();
        this.entries.forEach((section, list) -> list.forEach(entry -> {
            this.delegate.accept(entry.stack(), entry.visibility());
            // An item accepted under more than one section keeps the first section in tab order,
            // even though every stack is still emitted.
            sections.putIfAbsent(entry.stack().getItem(), section);
        }));
        // The buffers are cleared so that a second finish() emits nothing twice.
        this.entries.clear();
        return sections;
    }
}
