// Stand-in for the host: JEI static drawables.
package mezz.jei.api.gui.drawable;

public interface IDrawableStatic extends IDrawable {
}
