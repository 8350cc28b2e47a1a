/*
 * Supplies JEI with three recipe types that share one layout: one input slot, an arrow, one output
 * slot and a line of note text beneath. Each IsotopeJeiCategory instance is bound to the
 * RecipeType, title key and icon given to its constructor. The static builders targets(),
 * reactor() and sterilisation() turn recipes, configuration and the item registry into Conversion
 * records. setRecipe() places the stacks of each record, and draw() renders the arrow and the
 * note. Notes are computed when the builders run, so they reflect configuration values at that
 * moment.
 */
package org.solbenex.create_nuclearindustry.integration.jei;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.ItemLike;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.isotope.IsotopeConfig;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.isotope.SterileFood;
import org.solbenex.create_nuclearindustry.isotope.physics.GammaIrradiation;
import org.solbenex.create_nuclearindustry.isotope.physics.NeutronActivation;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.processing.recipe.TargetIrradiationRecipe;

/**
 * A single reusable layout for production by accelerator irradiation, reactor
 * activation, and gamma sterilisation. The category recipe type provides its
 * meaning.
 */
public class IsotopeJeiCategory implements IRecipeCategory<IsotopeJeiCategory.Conversion> {

    /**
     * One of three types that all carry Conversion; an instance reports from getRecipeType()
     * whichever one it was constructed with.
     */
    public static final RecipeType<Conversion> TARGET = RecipeType.create(
            "create_nuclearindustry", "target_irradiation", Conversion.class);
    public static final RecipeType<Conversion> REACTOR = RecipeType.create(
            "create_nuclearindustry", "reactor_irradiation", Conversion.class);
    public static final RecipeType<Conversion> STERILISATION = RecipeType.create(
            "create_nuclearindustry", "gamma_sterilisation", Conversion.class);

    /**
     * All inputs go into the single input slot, which JEI cycles through when there are several.
     * note is the one line of text drawn under the arrow.
     */
    public record Conversion(List<ItemStack> inputs, ItemStack output, Component note) {}

    /**
     * The slot and text coordinates in setRecipe() and draw() lie within this 176 by 44 area, and
     * the note is centred against WIDTH.
     */
    private static final int WIDTH = 176;
    private static final int HEIGHT = 44;

    private final RecipeType<Conversion> type;
    private final Component title;
    private final IDrawable icon;
    private final IDrawable arrow;
    private final IDrawableAnimated animatedArrow;

    public IsotopeJeiCategory(IGuiHelper gui, RecipeType<Conversion> type, String titleKey, ItemLike icon) {
        this.type = type;
        this.title = Component.translatable(titleKey);
        this.icon = gui.createDrawableItemLike(icon);
        this.arrow = gui.getRecipeArrow();
        // 60 is the ticks per cycle of the arrow's fill animation.
        this.animatedArrow = gui.createAnimatedRecipeArrow(60);
    }

    /**
     * The antimatter threshold from the accelerator config is shown as the upper end of the energy
     * range, with IsotopeConfig.targetMinEnergyGev as the lower end.
     */
    public static List<Conversion> targets(RecipeManager recipes) {
        double max = AcceleratorConfig.antimatter().thresholdGev();
        return recipes.getAllRecipesFor(AllNuclearRecipeTypes.TARGET_IRRADIATION.<SingleRecipeInput, TargetIrradiationRecipe>getType()).stream()
                .map(RecipeHolder::value)
                .filter(recipe -> !recipe.getIngredients().isEmpty() && !recipe.getRollableResults().isEmpty())
                .map(recipe -> new Conversion(
                        Arrays.asList(recipe.getIngredients().get(0).getItems()),
                        recipe.getRollableResults().get(0).getStack(),
                        Component.translatable(
                                "jei.create_nuclearindustry.target_irradiation.energy",
                                Math.round(recipe.nominalKj() / 1000.0),
                                fmt(IsotopeConfig.targetMinEnergyGev),
                                fmt(max))))
                .toList();
    }

    /**
     * Always returns exactly one conversion, cobalt ingot to cobalt-60, whose note gives the
     * irradiation time.
     */
    public static List<Conversion> reactor() {
        // Example: a required fluence of 1,200,000 gives 1,200,000 / 1000 / 20 = 60, shown as 60
        // after rounding.
        double seconds = NeutronActivation.requiredFluence(IsotopeConfig.channel())
                / 1000.0 / 20.0;
        return List.of(new Conversion(
                List.of(new ItemStack(IsotopeRegistry.COBALT_INGOT.get())),
                new ItemStack(IsotopeRegistry.COBALT_60.get()),
                Component.translatable("jei.create_nuclearindustry.reactor_irradiation.time",
                        Math.round(seconds))));
    }

    public static List<Conversion> sterilisation() {
        // The tick count is computed once, with 1.0 as the second argument, and the same note is
        // shared by every food conversion.
        int ticks = GammaIrradiation.processingTicks(IsotopeConfig.irradiator(), 1.0);
        // Ticks are shown divided by 20, so 50 ticks appear as 2.5 and 60 ticks as 3.
        Component note = Component.translatable(
                "jei.create_nuclearindustry.gamma_sterilisation.time", fmt(ticks / 20.0));
        // Walks every registered item, builds its default stack and keeps those that have a food
        // component and that SterileFood accepts. Each kept stack becomes its own conversion,
        // whose output is SterileFood.sterilise of that stack.
        return BuiltInRegistries.ITEM.stream()
                .map(ItemStack::new)
                .filter(stack -> stack.has(DataComponents.FOOD) && SterileFood.sterilisable(stack))
                .map(stack -> new Conversion(List.of(stack), SterileFood.sterilise(stack), note))
                .toList();
    }

    /**
     * Whole values print with no decimals and others with one: 40.0 gives "40" and 2.5 gives
     * "2.5". Locale.ROOT keeps a dot as the decimal separator whatever the default locale is.
     */
    private static String fmt(double value) {
        return String.format(Locale.ROOT, value == Math.rint(value) ? "%.0f" : "%.1f", value);
    }

    @Override
    public RecipeType<Conversion> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        return title;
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
    public void setRecipe(IRecipeLayoutBuilder builder, Conversion recipe, IFocusGroup focuses) {
        // The input slot at x 42 and the output slot at x 116 sit on either side of the arrow that
        // draw() places at x 75.
        builder.addSlot(RecipeIngredientRole.INPUT, 42, 6)
                .setStandardSlotBackground()
                .addItemStacks(recipe.inputs());
        builder.addSlot(RecipeIngredientRole.OUTPUT, 116, 6)
                .setOutputSlotBackground()
                .addItemStack(recipe.output());
    }

    @Override
    public void draw(Conversion recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        // The static arrow is drawn first and the animated one on top at the same position, so the
        // animation shows over it.
        arrow.draw(graphics, 75, 6);
        animatedArrow.draw(graphics, 75, 6);
        Font font = Minecraft.getInstance().font;
        // Centred by halving the leftover width, so a 100-pixel note starts at (176 - 100) / 2 =
        // 38. It is drawn at y 32, below the slots, in opaque grey with no shadow.
        graphics.drawString(font, recipe.note(), (WIDTH - font.width(recipe.note())) / 2, 32,
                0xFF808080, false);
    }
}
