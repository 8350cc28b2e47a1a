// Stand-in for the host: JEI animated drawables.
package mezz.jei.api.gui.drawable;

public interface IDrawableAnimated extends IDrawable {
}
