package org.solbenex.create_nuclearindustry.waste;

import java.util.Locale;

/**
 * The physical form of a stored package. It feeds the repository scorer's form
 * factor, so a vitrified canister buries better than a raw package.
 */
public enum WasteForm {

    /**
     * The quality is the form factor of the repository score; compacted and cemented score the
     * same.
     */
    RAW(0.3),
    COMPACTED(0.7),
    CEMENTED(0.7),
    VITRIFIED(1.0);

    private final double quality;

    WasteForm(double quality) {
        this.quality = quality;
    }

    public double quality() {
        return quality;
    }

    /**
     * The lower-case name is the id used in data map JSON, so renaming a constant breaks existing
     * data.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static WasteForm byId(String id) {
        for (WasteForm form : values()) {
            if (form.id().equals(id)) return form;
        }
        // Null for an unknown id; the codec turns that into a decode error.
        return null;
    }
}
