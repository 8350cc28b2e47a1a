/*
 * Writes one language file per locale from the shared LangEntries table. english and spanish each
 * build a provider whose text function picks that locale's column, and addTranslations writes
 * every entry's key with that text. Only entries already in LangEntries when addTranslations runs
 * are written.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.function.Function;

import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.LanguageProvider;

/**
 * Language provider: one instance per locale reading off the same
 * {@link LangEntries} table.
 */
public class NuclearLangProvider extends LanguageProvider {

    /**
     * Chooses which text of an entry becomes the value for this locale.
     */
    private final Function<LangEntries.Entry, String> text;

    private NuclearLangProvider(PackOutput output, String locale,
                                Function<LangEntries.Entry, String> text) {
        super(output, "create_nuclearindustry", locale);
        this.text = text;
    }

    public static NuclearLangProvider english(PackOutput output) {
        return new NuclearLangProvider(output, "en_us", LangEntries.Entry::english);
    }

    public static NuclearLangProvider spanish(PackOutput output) {
        return new NuclearLangProvider(output, "es_es", LangEntries.Entry::spanish);
    }

    @Override
    protected void addTranslations() {
        for (LangEntries.Entry entry : LangEntries.all()) {
            add(entry.key(), text.apply(entry));
        }
    }
}
