// Stand-in for the host: Create's air current of a fan: how far it reaches and what processing it does along the way.
package com.simibubi.create.content.kinetics.fan;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;

public class AirCurrent {

	public float maxDistance;
	public final List<Segment> segments = new ArrayList<>();

	@Nullable
	public FanProcessingType getTypeAt(float offset) {
		for (Segment segment : segments)
			if (offset >= segment.startOffset && offset <= segment.endOffset)
				return segment.type;
		return null;
	}

	public static class Segment {
		@Nullable
		public FanProcessingType type;
		public int startOffset;
		public int endOffset;
	}
}
