// Stand-in for the host: JEI slot views.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
}
