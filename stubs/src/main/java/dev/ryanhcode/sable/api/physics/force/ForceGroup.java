// Stand-in for the host: Sable's kind of force applied to sub-levels.
package dev.ryanhcode.sable.api.physics.force;

public class ForceGroup {
}
