/*
 * Lays out a 240 px SourceView, sets a position with setBigDialDegrees, draws it on a Robolectric
 * shadow canvas and takes the last circle drawn as the knob, checking its centre within 0.1 px.
 */
package com.zalravo.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class SourceViewTest {

	/** On a 240 px dial (radius 100) the knob goes from lower left over the top to lower right. */
	@Test
	public void positionsRunOverTheArcAndStopAtItsEnds() {
		// 120 - 100·cos 30° ≈ 33.4 and 120 + 100·sin 30° = 170, so position 0 sits 30° below
		// horizontal; -5 and 601 must clamp to the two ends.
		assertKnob(0, 33.4f, 170f);
		assertKnob(151, 120f, 20f);
		assertKnob(302, 206.6f, 170f);
		assertKnob(-5, 33.4f, 170f);
		assertKnob(601, 206.6f, 170f);
	}

	private static void assertKnob(int position, float x, float y) {
		SourceView dial = new SourceView(RuntimeEnvironment.getApplication(), null);
		dial.layout(0, 0, 240, 240);
		dial.setBigDialDegrees(position);
		Canvas canvas = new Canvas();
		dial.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		ShadowCanvas.CirclePaintHistoryEvent knob = drawn.getDrawnCircle(drawn.getCirclePaintHistoryCount() - 1);
		assertEquals(x, knob.centerX, 0.1f);
		assertEquals(y, knob.centerY, 0.1f);
	}
}
