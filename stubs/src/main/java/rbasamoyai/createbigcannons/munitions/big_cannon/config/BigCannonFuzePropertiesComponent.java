// Stand-in for the host: Create Big Cannons' fuze properties of a shell.
package rbasamoyai.createbigcannons.munitions.big_cannon.config;

public record BigCannonFuzePropertiesComponent() {
}
