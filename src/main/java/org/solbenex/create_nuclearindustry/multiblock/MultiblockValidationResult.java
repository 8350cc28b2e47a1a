/*
 * Holds the result of checking a multiblock: a structure that is present only when it formed, plus
 * lists of error and warning keys. Instances are built only through valid or invalid, so a formed
 * result never carries errors. Both lists are held as immutable copies, so later changes to the
 * caller's lists do not show through. formed, structure and primaryMessage all read the same
 * nullable field, and primaryMessage picks one key to display.
 */
package org.solbenex.create_nuclearindustry.multiblock;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * The outcome of validating a multiblock: the structure when it formed, and the messages found on
 * the way. Messages are {@link MultiblockText}-encoded keys.
 */
public final class MultiblockValidationResult<T> {

    @Nullable
    private final T structure;
    private final List<String> errors;
    private final List<String> warnings;

    private MultiblockValidationResult(@Nullable T structure, List<String> errors, List<String> warnings) {
        this.structure = structure;
        // List.copyOf gives unmodifiable lists, so callers cannot change the result, and it throws
        // on a null element.
        this.errors = List.copyOf(errors);
        this.warnings = List.copyOf(warnings);
    }

    /** A formed structure, possibly with warnings. */
    public static <T> MultiblockValidationResult<T> valid(T structure, List<String> warnings) {
        // A formed result always gets an empty error list, so primaryMessage falls through to the
        // warnings.
        return new MultiblockValidationResult<>(structure, List.of(), warnings);
    }

    /** A structure that did not form, with the reasons why. */
    public static <T> MultiblockValidationResult<T> invalid(List<String> errors, List<String> warnings) {
        return new MultiblockValidationResult<>(null, errors, warnings);
    }

    public boolean formed() {
        // Formation is judged only by the structure being present. The lists play no part here.
        return structure != null;
    }

    public Optional<T> structure() {
        return Optional.ofNullable(structure);
    }

    public List<String> errors() {
        return errors;
    }

    public List<String> warnings() {
        return warnings;
    }

    /**
     * The message to show: the first error, else the first warning, else "". Never null, since it
     * is stored in NBT and update tags.
     */
    public String primaryMessage() {
        if (!errors.isEmpty()) {
            return errors.getFirst();
        }
        // For example, errors [] and warnings [a, b] give a. Errors [e] and warnings [a] give e.
        // Both empty give "".
        return warnings.isEmpty() ? "" : warnings.getFirst();
    }

    @Override
    public String toString() {
        return formed() ? "formed " + structure + " " + warnings : "invalid " + errors + " " + warnings;
    }
}
