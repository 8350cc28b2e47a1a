// Stand-in for the host: Create's size of a Display Link target.
package com.simibubi.create.content.redstone.displayLink.target;

public record DisplayTargetStats(int maxRows, int maxColumns, Object type) {
}
