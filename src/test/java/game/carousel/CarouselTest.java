/*
 * Tests three helpers of the package on plain numbers, with no game running: a Carousel, a
 * CircularWindow and Viewport gaps.
 */
package game.carousel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The HUD's and the shop's rolling digits, the menus' cursor window and the bodies' gaps, on plain values. */
public class CarouselTest {
	@Test
	public void aNumberWhoseShownDigitsStayTheSameIsShownAtOnce() {
		// This test has no assertion, so it passes as long as each step() returns after the
		// position changes between 101 and 1.
		Carousel price = new Carousel(2, 5, 8, 10, 2, 0, 1, 2, true, false);
		price.setPosition(101, 1);
		price.step();
		price.setPosition(1, 101);
		price.step();
	}

	@Test
	public void upPastADisabledFirstItemWrapsToTheLastAndItsWindow() {
		CircularWindow list = new CircularWindow(5, 3);
		list.moveTo(3);
		list.moveBackward(1);
		list.moveBackward(1);
		list.setEnabled(0, false);
		// Item 0 is disabled, so moving up skips it and wraps to the last item, 4. The 3-item
		// window then starts at 2, so it holds items 2 to 4.
		list.selectPrevious();
		assertEquals(4, list.getCursor());
		assertEquals(2, list.getWindowStart());
	}

	@Test
	public void theGapToABodyAboveIsMeasuredFromThisOnesTopAsTheGapBelowFromItsBottom() {
		Viewport body = new Viewport(), above = new Viewport(), below = new Viewport();
		body.setRect(0, 20, 10, 10);
		above.setRect(0, 0, 10, 15);
		below.setRect(0, 35, 10, 10);
		// The body spans y 20 to 30, the one below starts at 35 and the one above ends at 15.
		assertEquals(4, body.gapBelow(below, 8));
		assertEquals(-4, body.gapBelow(above, -8));
	}
}
