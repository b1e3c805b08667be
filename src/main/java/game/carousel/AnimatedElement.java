package game.carousel;

import app.ui.GraphicsUtils;
import app.ui.TilePiece;
import app.ui.TileSheet;
import game.CommandHandler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedElement {
	private static final byte KIND_TILEPIECE = 1;
	private static final byte KIND_TILESHEET = 2;
	private static final byte KIND_CAPTION = 3;
	private static final byte KIND_IMAGE = 4;

	private byte kind;
	private boolean paused;
	private TilePiece element;
	private int offset;
	private int step;
	private boolean looping;
	public Image image;
	private TileSheet label;
	private String caption;
	private static final byte[] bounceOffsets = { 1, 3, -1, 0 };
	private Handler listener;
	private Slot event;
	

	public AnimatedElement(TilePiece element, int offset, int step, boolean looping) {
		kind = KIND_TILEPIECE;
		this.element = new TilePiece(element);
		this.offset = offset;
		this.step = step;
		this.element.setIndex(offset);
		this.looping = looping;
		if (looping) {
			this.element.setTileOrientation(2);
		}
	}

	public AnimatedElement(TileSheet label, int offset) {
		kind = KIND_TILESHEET;
		this.label = label;
		this.offset = offset;
	}

	public void setOffset(int i) {
		offset = i;
	}

	public AnimatedElement(Image icon) {
		kind = KIND_IMAGE;
		this.image = icon;
	}


	public void setValue(int value) {
		handleEvent(new Slot(value));
	}

	public void handleEvent(Slot event) {
		if (paused)	return;
		this.event = event;
		applyEvent();
	}

	private void applyEvent() {
		switch (kind) {
		case KIND_TILEPIECE:
			element.setIndex(step);
			if (looping) {
				element.setTileOrientation(2);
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
		paused = true;
		if (event.id != 0x63) {
			CommandHandler.getInstance().busy = true;
		}
	}
	
	private void finishAnimation() {
		switch (kind) {
		case KIND_TILEPIECE:
			element.setIndex(offset);
			break;
		case KIND_TILESHEET:
		case KIND_CAPTION:
		case KIND_IMAGE:
			step = 0;
			break;
		default:
			break;
		}
		paused = false;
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
		if (!paused) {
			label.drawTile(graphics, offset, 0, x, y, anchor);
		} else {
			byte offset = bounceOffsets[step];
			label.drawTile(graphics, this.offset, 0, x, y + offset, anchor);
			step++;
			if (step >= bounceOffsets.length) {
				finishAnimation();
			}
		}
	}

	private void paintImage(Graphics graphics, int x, int y, int anchor) {
		if (!paused) {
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
		if (!paused) {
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

	private void notifyListener() {
		if (listener != null) {
			listener.handle(event);
		}
	}

	public boolean isPaused() {
		return paused;
	}
}
