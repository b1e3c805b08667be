/*
 * Draws one pressable UI element, plays a short press animation on it, then reports the press to a
 * listener. Depending on the constructor, it either wraps a TilePiece that shows a separate
 * pressed frame, or a TileSheet tile or Image that bounces vertically. handleEvent stores the
 * event and starts the animation, and each paint call draws and advances one frame. The last frame
 * calls finishAnimation, which restores the rest look and passes the stored event to the Handler.
 */
package game.carousel;

import app.ui.GraphicsUtils;
import app.ui.TilePiece;
import app.ui.TileSheet;
import game.CommandHandler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedElement {
	private static final byte KIND_TILEPIECE = 1;
	private static final byte KIND_TILESHEET = 2;
	private static final byte KIND_CAPTION = 3;
	private static final byte KIND_IMAGE = 4;

	private byte kind;
	private boolean pressed;
	private TilePiece element;
	private int restIndex;
	/**
	 * For tile pieces this holds the pressed frame index; for the other kinds it counts bounce
	 * frames from 0.
	 */
	private int step;
	private boolean mirrored;
	public Image image;
	private TileSheet sheet;
	private String caption;
	/**
	 * Vertical offsets, one applied on each paint call while pressed.
	 */
	private static final byte[] bounceOffsets = { 1, 3, -1, 0 };
	private Handler listener;
	private Slot event;
	

	public AnimatedElement(TilePiece element, int restIndex, int pressedIndex, boolean mirrored) {
		kind = KIND_TILEPIECE;
		// Works on its own TilePiece built from the given one and starts on the rest frame.
		this.element = new TilePiece(element);
		this.restIndex = restIndex;
		this.step = pressedIndex;
		this.element.setIndex(restIndex);
		this.mirrored = mirrored;
		if (mirrored) {
			this.element.setTileOrientation(Sprite.TRANS_MIRROR);
		}
	}

	public AnimatedElement(TileSheet sheet, int restIndex) {
		kind = KIND_TILESHEET;
		this.sheet = sheet;
		this.restIndex = restIndex;
	}

	public void setRestIndex(int index) {
		restIndex = index;
	}

	public AnimatedElement(Image icon) {
		kind = KIND_IMAGE;
		this.image = icon;
	}


	public void press(int commandId) {
		handleEvent(new Slot(commandId));
	}

	/**
	 * Ignored while an animation is playing, so a repeated press can neither restart it nor
	 * replace the event the listener will receive.
	 */
	public void handleEvent(Slot event) {
		if (pressed)	return;
		this.event = event;
		applyEvent();
	}

	private void applyEvent() {
		switch (kind) {
		case KIND_TILEPIECE:
			element.setIndex(step);
			if (mirrored) {
				element.setTileOrientation(Sprite.TRANS_MIRROR);
			}
			break;
		case KIND_TILESHEET:
		case KIND_CAPTION:
		case KIND_IMAGE:
			step = 0;
			break;
		default:
			break;
		}
		pressed = true;
		// Any event id other than 0x63 sets the shared CommandHandler busy flag; this class never
		// clears it.
		if (event.id != 0x63) {
			CommandHandler.getInstance().busy = true;
		}
	}
	
	private void finishAnimation() {
		switch (kind) {
		case KIND_TILEPIECE:
			element.setIndex(restIndex);
			break;
		case KIND_TILESHEET:
		case KIND_CAPTION:
		case KIND_IMAGE:
			step = 0;
			break;
		default:
			break;
		}
		pressed = false;
		notifyListener();
	}

	public void paint(Graphics graphics, int x, int y, int anchor) {
		switch (kind) {
		case KIND_TILEPIECE:
			paintElement(graphics, x, y);
			break;
		case KIND_TILESHEET:
			paintLabel(graphics, x, y, anchor);
			break;
		case KIND_CAPTION:
			paintCaption(graphics, x, y, anchor);
			break;
		case KIND_IMAGE:
			paintImage(graphics, x, y, anchor);
			break;
		default:
			break;
		}
	}

	/**
	 * The animation ends after a draw that leaves the piece on the pressed index at its last
	 * sub-index.
	 */
	private void paintElement(Graphics graphics, int x, int y) {
		element.draw(graphics, x, y);
		element.nextSubIndex();
		if (element.getIndex() == step) {
			if (element.isLastSubIndex()) {
				finishAnimation();
			}
		}
	}

	private void paintLabel(Graphics graphics, int x, int y, int anchor) {
		if (!pressed) {
			sheet.drawTile(graphics, restIndex, Sprite.TRANS_NONE, x, y, anchor);
		} else {
			// With four offsets, the element is drawn at y+1, y+3, y-1 and y+0 on four paint
			// calls. After the fourth, step reaches 4 and finishAnimation resets both step and
			// pressed.
			byte offset = bounceOffsets[step];
			sheet.drawTile(graphics, restIndex, Sprite.TRANS_NONE, x, y + offset, anchor);
			step++;
			if (step >= bounceOffsets.length) {
				finishAnimation();
			}
		}
	}

	private void paintImage(Graphics graphics, int x, int y, int anchor) {
		if (!pressed) {
			graphics.drawImage(image, x, y, anchor);
		} else {
			byte offset = bounceOffsets[step];
			graphics.drawImage(image, x, y + offset, anchor);
			step++;
			if (step >= bounceOffsets.length) {
				finishAnimation();
			}
		}
	}

	private void paintCaption(Graphics graphics, int x, int y, int anchor) {
		if (!pressed) {
			GraphicsUtils.drawText(graphics, caption, x, y, anchor);
		} else {
			byte offset = bounceOffsets[step];
			GraphicsUtils.drawText(graphics, caption, x, y + offset, anchor);
			step++;
			if (step >= bounceOffsets.length) {
				finishAnimation();
			}
		}
	}

	public void setListener(Handler listener) {
		this.listener = listener;
	}

	/**
	 * The listener gets the event stored by handleEvent; if no listener is set, the press ends
	 * silently.
	 */
	private void notifyListener() {
		if (listener != null) {
			listener.handle(event);
		}
	}

	public boolean isPressed() {
		return pressed;
	}
}
