// Stand-in for the host: NeoForge's load condition for data (recipes etc.).
package net.neoforged.neoforge.common.conditions;

public interface ICondition {
    /** Whether the data it guards is loaded. */
    boolean test(IContext context);

    /** What a condition may look at while data loads (nothing that the mod's conditions need). */
    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }
}
