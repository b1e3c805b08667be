/*
 * Lays out and draws a popup frame. setup stores the size and margins and calls moveTo, which
 * places frameRect by its corner or its centre and then puts pageRect inside it, inset by the
 * margins. paint fills the frame, then tiles its edges and draws its corners. setup must run
 * before moveTo or paint, since both use the sizes it sets.
 */
package game;

import app.ui.GraphicsUtils;
import app.ui.Rect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 弹出框：一块底色，上下边用边条图铺满，四角用角图（按角镜像）。
 * frameRect 是整个框，pageRect 是框里放内容的区域。
 */
public class PopupFrame {
	private Image edgeImage;
	private Image cornerImage;
	private boolean topLeft;
	private int marginX;
	private int marginY;
	public Rect frameRect = new Rect();
	public Rect pageRect = new Rect();

	public PopupFrame(Image edgeImage, Image cornerImage) {
		this.edgeImage = edgeImage;
		this.cornerImage = cornerImage;
	}

	/**
	 * @param x 框的位置：topLeft 时为左上角，否则为中心
	 * @param y 同上
	 * @param width 框宽
	 * @param height 框高
	 * @param marginX 内容区离左右边的距离（负数时内容区比框宽）
	 * @param marginY 内容区离上下边的距离
	 * @param topLeft x、y 是否为左上角
	 */
	public void setup(int x, int y, int width, int height, int marginX, int marginY, boolean topLeft) {
		this.topLeft = topLeft;
		this.marginX = marginX;
		this.marginY = marginY;
		frameRect.width = width;
		frameRect.height = height;
		// Margins are taken from both sides: width 100 with marginX 10 gives a page 80 wide, and
		// marginX -5 gives one 110 wide.
		pageRect.width = width - marginX * 2;
		pageRect.height = height - marginY * 2;
		moveTo(x, y);
	}

	public void moveTo(int x, int y) {
		if (topLeft) {
			frameRect.x = x;
			frameRect.y = y;
		} else {
			// Centred: x 120 with width 100 puts the frame's left edge at 70.
			frameRect.x = x - frameRect.width / 2;
			frameRect.y = y - frameRect.height / 2;
		}
		pageRect.x = frameRect.x + marginX;
		pageRect.y = frameRect.y + marginY;
	}

	public void paint(Graphics g, int color) {
		int left = frameRect.x;
		int top = frameRect.y;
		int right = frameRect.x + frameRect.width;
		int bottom = frameRect.y + frameRect.height;
		g.setColor(color);
		g.fillRect(left, top, frameRect.width, frameRect.height);
		int cornerWidth = cornerImage.getWidth();
		GraphicsUtils.pushClip(g);
		// The clip leaves out the corner widths, so the last edge tile, which may run past the
		// end, cannot draw over the corners.
		g.clipRect(left + cornerWidth, top, frameRect.width - cornerWidth * 2, frameRect.height);
		for (int x = left + cornerWidth; x < right - cornerWidth; x += edgeImage.getWidth()) {
			GraphicsUtils.drawImage(g, edgeImage, x, top, Graphics.LEFT | Graphics.TOP, Sprite.TRANS_NONE);
			GraphicsUtils.drawImage(g, edgeImage, x, bottom, Graphics.LEFT | Graphics.BOTTOM, Sprite.TRANS_MIRROR_ROT180);
		}
		GraphicsUtils.popClip(g);
		// Corners are drawn after the clip is restored and after the edges, so they sit on top.
		GraphicsUtils.drawImage(g, cornerImage, left, top, Graphics.LEFT | Graphics.TOP, Sprite.TRANS_NONE);
		GraphicsUtils.drawImage(g, cornerImage, right, top, Graphics.RIGHT | Graphics.TOP, Sprite.TRANS_MIRROR);
		GraphicsUtils.drawImage(g, cornerImage, left, bottom, Graphics.LEFT | Graphics.BOTTOM, Sprite.TRANS_MIRROR_ROT180);
		GraphicsUtils.drawImage(g, cornerImage, right, bottom, Graphics.RIGHT | Graphics.BOTTOM, Sprite.TRANS_ROT180);
	}
}
