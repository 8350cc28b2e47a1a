/*
 * Registers a JEI recipe category that shows one recipe with no inputs: the target station's
 * antimatter yield plotted against beam energy. Yield.current reads the accelerator config and
 * asks TargetStationModel for a sampled curve of energy/yield pairs and for the yield at the
 * saturation energy. setRecipe places the station as catalyst and the antimatter items as output.
 * draw scales the curve into a fixed pixel box through the x and y helpers. draw, the helpers and
 * getTooltip all use the same plot-box constants, so the hover area and the scaling move together
 * when the box changes.
 */
package org.solbenex.create_nuclearindustry.integration.jei;

import java.util.List;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.physics.AntimatterModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TargetStationModel;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;

public class TargetStationJeiCategory implements IRecipeCategory<TargetStationJeiCategory.Yield> {

    public static final RecipeType<Yield> TYPE =
            RecipeType.create("create_nuclearindustry", "target_station", Yield.class);

    private static final String KEY = "jei.create_nuclearindustry.target_station.";
    private static final int WIDTH = 177;
    private static final int HEIGHT = 92;

    /**
     * The plot box is in category-local pixels. The axes sit on PLOT_LEFT and PLOT_BOTTOM, so data
     * is drawn from PLOT_LEFT + 1 to PLOT_RIGHT and from PLOT_TOP + 1 to PLOT_BOTTOM - 1.
     */
    private static final int PLOT_LEFT = 26;
    private static final int PLOT_RIGHT = 150;
    private static final int PLOT_TOP = 14;
    private static final int PLOT_BOTTOM = 62;

    /**
     * Colours are ARGB. The 0x40 alpha in GRID makes the reference line a faint overlay on the
     * curve.
     */
    private static final int AXIS = 0xFF8B8B8B;
    private static final int CURVE = 0xFF6BFF8A;
    private static final int THRESHOLD = 0xFFFFB23F;
    private static final int GRID = 0x40FFFFFF;

    /** One recipe instance holding the yield curve; it has no inputs. */
    public record Yield(double thresholdGev, double saturationGev, double[][] curve,
                        double referenceGev, double referenceYield) {

        /**
         * Builds a fresh snapshot from the config at call time. The reference point is the
         * saturation energy, and its yield comes from perMinutePerMw, not from the sampled curve.
         */
        public static Yield current() {
            TargetStationModel.Params p = AcceleratorConfig.targetStation();
            AntimatterModel.Params am = AcceleratorConfig.antimatter();
            double saturation = TargetStationModel.saturationGev(am);
            return new Yield(am.thresholdGev(), saturation,
                    TargetStationModel.yieldCurve(p, am, 48),
                    saturation, TargetStationModel.perMinutePerMw(p, am, saturation));
        }
    }

    private final IDrawable icon;

    public TargetStationJeiCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemLike(AcceleratorRegistry.TARGET_STATION.get());
    }

    @Override
    public RecipeType<Yield> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.create_nuclearindustry.category.target_station");
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Yield recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.CATALYST, 4, 30)
                .addItemStack(new ItemStack(AcceleratorRegistry.TARGET_STATION_ITEM.get()));

        // One output slot cycling through the vial and the trap.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 157, 30)
                .addItemStacks(List.of(
                        new ItemStack(AntimatterRegistry.ANTIMATTER_VIAL.get()),
                        new ItemStack(AntimatterRegistry.SMALL_PENNING_TRAP_ITEM.get())))
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable(
                        KEY + "output").withStyle(ChatFormatting.GOLD)));
    }

    @Override
    public void draw(Yield recipe, IRecipeSlotsView slots, GuiGraphics g, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        double[][] curve = recipe.curve();
        // The last sample's energy sets the horizontal span, so the curve must be in ascending
        // energy order. An empty curve falls back to a span of 1.0 and draws no columns.
        double maxGev = curve.length == 0 ? 1.0 : curve[curve.length - 1][0];
        double maxYield = 0.0;
        for (double[] pt : curve) {
            maxYield = Math.max(maxYield, pt[1]);
        }
        // This floor keeps y() from dividing by zero when every sample is zero or the curve is
        // empty.
        maxYield = Math.max(maxYield, 1e-9);

        // Axes.
        g.fill(PLOT_LEFT, PLOT_TOP, PLOT_LEFT + 1, PLOT_BOTTOM + 1, AXIS);
        g.fill(PLOT_LEFT, PLOT_BOTTOM, PLOT_RIGHT + 1, PLOT_BOTTOM + 1, AXIS);

        // Reference line: the yield at the saturation energy.
        int refY = y(recipe.referenceYield(), maxYield);
        g.fill(PLOT_LEFT + 1, refY, PLOT_RIGHT + 1, refY + 1, GRID);

        // Dashed threshold line.
        int tx = x(recipe.thresholdGev(), maxGev);
        // Two-pixel dashes every three pixels leave one-pixel gaps, running from PLOT_TOP down to
        // PLOT_BOTTOM - 1.
        for (int dashY = PLOT_TOP; dashY < PLOT_BOTTOM; dashY += 3) {
            g.fill(tx, dashY, tx + 1, dashY + 2, THRESHOLD);
        }

        // The curve itself, drawn as columns so it reads as a filled profile.
        for (int i = 1; i < curve.length; i++) {
            // Each segment spans from the previous sample's x to the current one, at the current
            // sample's height, which gives a step plot. The width is at least one pixel even when
            // two samples round to the same column.
            int xa = x(curve[i - 1][0], maxGev);
            int xb = x(curve[i][0], maxGev);
            int yb = y(curve[i][1], maxYield);
            // A translucent fill in the curve's hue shades the area from just under the top edge
            // down to the axis.
            g.fill(xa, yb + 1, Math.max(xa + 1, xb), PLOT_BOTTOM, 0x306BFF8A);
            g.fill(xa, yb, Math.max(xa + 1, xb), yb + 1, CURVE);
        }

        g.drawString(font, "0", PLOT_LEFT - 2, PLOT_BOTTOM + 2, AXIS, false);
        String span = fmt(maxGev, 0) + " GeV";
        // The span label is right-aligned so it ends at PLOT_RIGHT under the last sample.
        g.drawString(font, span, PLOT_RIGHT - font.width(span), PLOT_BOTTOM + 2, AXIS, false);

        g.drawString(font, Component.translatable(KEY + "yield",
                fmt(recipe.referenceYield(), 2), fmt(recipe.referenceGev(), 0)),
                PLOT_LEFT, 2, CURVE, false);
        // PLOT_LEFT - 22 places these labels at x = 4, left of the vertical axis.
        g.drawString(font, Component.translatable(KEY + "threshold", fmt(recipe.thresholdGev(), 0)),
                PLOT_LEFT - 22, PLOT_BOTTOM + 10, THRESHOLD, false);
        g.drawString(font, Component.translatable(KEY + "saturation", fmt(recipe.saturationGev(), 0)),
                PLOT_LEFT - 22, PLOT_BOTTOM + 20, 0xFF808080, false);
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, Yield recipe, IRecipeSlotsView slots,
                           double mouseX, double mouseY) {
        // The bounds are inclusive and match the plot box, axes included.
        if (mouseX >= PLOT_LEFT && mouseX <= PLOT_RIGHT && mouseY >= PLOT_TOP && mouseY <= PLOT_BOTTOM) {
            tooltip.add(Component.translatable(KEY + "curve"));
        }
    }

    private static int x(double gev, double maxGev) {
        // Clamping the fraction to [0, 1] pins out-of-range energies to the plot edges. Example:
        // an energy at half of maxGev gives t = 0.5, so x = 27 + round(61.5) = 89.
        double t = maxGev <= 0 ? 0 : Math.max(0.0, Math.min(1.0, gev / maxGev));
        return PLOT_LEFT + 1 + (int) Math.round(t * (PLOT_RIGHT - PLOT_LEFT - 1));
    }

    private static int y(double yieldValue, double maxYield) {
        double t = Math.max(0.0, Math.min(1.0, yieldValue / maxYield));
        // The value is inverted because screen y grows downward. A yield of 0 maps to 61, and
        // maxYield maps to 61 - round(46) = 15, just inside the top.
        return (PLOT_BOTTOM - 1) - (int) Math.round(t * (PLOT_BOTTOM - PLOT_TOP - 2));
    }

    private static String fmt(double value, int decimals) {
        // Locale.ROOT keeps '.' as the decimal separator whatever the player's locale is.
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }
}
