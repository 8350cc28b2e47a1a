// Stand-in for the host: Create's Display Link source that gives one numeric line.
package com.simibubi.create.content.redstone.displayLink.source;

public abstract class NumericSingleLineDisplaySource extends SingleLineDisplaySource {
}
