package org.solbenex.create_nuclearindustry.spentfuel;

/**
 * Lifecycle grade of spent fuel: how much decay heat and dose a stored assembly still carries.
 *
 * <p>An assembly is stamped {@link #HOT} at discharge and cools through the grades as it ages,
 * following {@link SpentFuelDecay}.
 *
 * <p>The order of {@link #values()} is decay order (hottest first) and fixes every compare and
 * {@link SpentFuelGradeIngredient min/max grade} ranking; never reorder it.
 */
public enum CoolingGrade {
    HOT("hot"),
    WARM("warm"),
    COOLED("cooled"),
    AGED("aged");

    private final String id;

    CoolingGrade(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** {@code true} when this grade still emits more heat than {@code other}. */
    public boolean isHotterThan(CoolingGrade other) {
        // Lower ordinal is hotter, so this relies on the declaration order being decay order.
        return ordinal() < other.ordinal();
    }

    /** The cooler (more advanced in decay) of two grades. */
    public static CoolingGrade cooler(CoolingGrade a, CoolingGrade b) {
        // Ties return a; with equal grades either operand is the same constant.
        return a.ordinal() >= b.ordinal() ? a : b;
    }

    /**
     * Returns null for an unknown id rather than throwing; GRADE_CODEC turns that null into a
     * decode error.
     */
    public static CoolingGrade fromId(String id) {
        for (CoolingGrade grade : values()) {
            if (grade.id.equals(id)) {
                return grade;
            }
        }
        return null;
    }
}
