// Stand-in for the host: JEI focus groups.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
