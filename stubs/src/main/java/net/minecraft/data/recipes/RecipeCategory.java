// Stand-in for the host: Minecraft's RecipeCategory (the recipe book tab of a generated recipe).
package net.minecraft.data.recipes;

/**
 * Lacks Minecraft's DECORATIONS, FOOD and BREWING categories.
 */
public enum RecipeCategory {
    BUILDING_BLOCKS("building_blocks"),
    REDSTONE("redstone"),
    TRANSPORTATION("transportation"),
    TOOLS("tools"),
    COMBAT("combat"),
    MISC("misc");

    private final String recipeFolderName;

    RecipeCategory(String recipeFolderName) {
        this.recipeFolderName = recipeFolderName;
    }

    public String getFolderName() {
        return recipeFolderName;
    }
}
