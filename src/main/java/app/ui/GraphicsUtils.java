/*
 * Static drawing helpers for MIDP Graphics: styled text, image regions with Sprite transforms,
 * rectangle outlines, full-screen fills and lines, and a shared clip stack. drawRegion hands
 * untransformed draws to Graphics and sends the rest to drawTransformedRegion. That method clips
 * to the destination box and draws the whole image flipped or rotated through Nokia
 * DirectGraphics, so only the source region shows. Text colour, shadow colour, style and the
 * current font are static and shared by every caller. setFont must run before fontHeight or
 * cjkCharWidth are read.
 */
package app.ui;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GraphicsUtils {
	private static int textColor;
	private static int shadowColor;
	private static int textStyle;

	public static Font smallFont;
	public static Font mediumFont;
	public static Font largeFont;

	/**
	 * Stays null until setFont is called; the static block only loads the three system fonts.
	 */
	private static Font currentFont;

	public static int cjkCharWidth;
	public static int fontHeight;

	/**
	 * Shared by pushClip and popClip across all callers, so each push needs a matching pop in
	 * reverse order.
	 */
	private static Vector clipStack = new Vector();

	static {
		loadFonts();
	}

	private GraphicsUtils() {
	}

	public static void setTextColor(int rgb) {
		GraphicsUtils.textColor = rgb;
	}

	public static void setShadowColor(int rgb) {
		GraphicsUtils.shadowColor = rgb;
	}

	public static void setTextStyle(int style) {
		GraphicsUtils.textStyle = style;
	}

	/**
	 * Method for drawing strings; recognises color and shadow
	 */
	public static void drawText(Graphics g, String str, int x, int y, int flags) {
		// Styles other than 0, 1 and 2 draw nothing.
		switch (textStyle) {
		case 0: // plain
			g.setColor(textColor);
			g.drawString(str, x, y, flags);
			break;
		case 1: // shadow
			drawShadowString(g, str, x, y, textColor, shadowColor, flags);
			break;
		case 2: // outline
			drawOutlineString(g, str, x, y, textColor, shadowColor, flags);
			break;
		}
	}

	public static void drawImage(Graphics g, Image img, int x, int y,
			int flags, int transform) {
		drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x,
				y, flags);
	}

	public static void drawRegion(Graphics g, Image img, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest,
			int anchor) {
		if (transform == Sprite.TRANS_NONE) {
			g.drawRegion(img, x_src, y_src, width, height, transform, x_dest,
					y_dest, anchor);
			return;
		} else {
			drawTransformedRegion(g, img, x_src, y_src, width, height,
					transform, x_dest, y_dest, anchor);
		}
	}

	/* drawRegion replacement that applies transforms through Nokia DirectGraphics */

	private static void drawTransformedRegion(Graphics g, Image src, int x_src,
			int y_src, int width, int height, int transform, int x_dest,
			int y_dest, int anchor) {
		// All arguments are checked before the clip is touched, so a rejected call leaves g
		// unchanged.
		if (g == null || src == null) {
			throw new NullPointerException();
		}

		// check anchors
		if (!isValidAnchor(anchor, Graphics.BASELINE)) {
			throw new IllegalArgumentException();
		}

		// check transform
		if (transform < 0 || transform > 7) {
			throw new IllegalArgumentException();
		}

		// check coordinates
		if (width < 0 || height < 0 || x_src < 0 || y_src < 0
				|| x_src + width > src.getWidth()
				|| y_src + height > src.getHeight()) {
			throw new IllegalArgumentException();
		}

		int x_start = 0, y_start = 0;
		final int currentClip_x = g.getClipX();
		final int currentClip_y = g.getClipY();
		final int currentClip_w = g.getClipWidth();
		final int currentClip_h = g.getClipHeight();

		// These four values describe the box that the transformed region will cover on screen.
		int x_clip = x_dest;
		int y_clip = y_dest;
		int w_clip = width;
		int h_clip = height;
		// transforms with bit 4 set swap width and height
		if ((4 & transform) != 0) {
			// For example, a 10x20 region with TRANS_ROT90 covers 20x10 on screen.
			w_clip = height;
			h_clip = width;
		}

		// apply the anchor to the destination position
		if (anchor != 0) {
			// An anchor of 0 behaves as top-left. Continuing the example, HCENTER|VCENTER at (50,
			// 50) gives x_clip 50 - 10 = 40 and y_clip 50 - 5 = 45. BASELINE never reaches here,
			// because isValidAnchor has already rejected it.
			if ((anchor & Graphics.BOTTOM) != 0) {
				y_clip -= h_clip;
			}
			if ((anchor & Graphics.RIGHT) != 0) {
				x_clip -= w_clip;
			}
			if ((anchor & Graphics.HCENTER) != 0) {
				x_clip -= w_clip / 2;
			}
			if ((anchor & Graphics.VCENTER) != 0) {
				y_clip -= h_clip / 2;
			}
		}

		// intersect the clip regions
		g.clipRect(x_clip, y_clip, w_clip, h_clip);

		// clipRect intersects rather than replaces the clip, so drawing stays inside both the
		// caller's clip and the destination box until the saved clip is restored.
		int transformConstant = 0;
		int imgMirrorX = 0, imgMirrorY = 0;

		// Each case picks the DirectGraphics flags and the offset of the source region's top-left
		// corner inside the whole transformed image. Subtracting that offset from the clip origin
		// lines the region up with the box. For example, TRANS_MIRROR on a 32-wide image with
		// x_src 8 and width 8 gives imgMirrorX 32 - 16 = 16, since columns 8..15 land at 16..23
		// after the flip.
		switch (transform) {
		case Sprite.TRANS_NONE:
			x_start = x_clip - x_src;
			y_start = y_clip - y_src;
			// Draws the whole image, shifted so the region's corner sits at the clip origin; the
			// clip hides the rest.
			g.drawImage(src, x_start, y_start, 0);

			// restore the clip region
			g.setClip(currentClip_x, currentClip_y, currentClip_w,
					currentClip_h);
			return;
		case Sprite.TRANS_MIRROR_ROT180:
			transformConstant = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
			imgMirrorX = x_src;
			imgMirrorY = src.getHeight() - (y_src + height);
			break;
		case Sprite.TRANS_MIRROR:
			transformConstant = DirectGraphics.FLIP_HORIZONTAL;
			imgMirrorX = src.getWidth() - (x_src + width);
			imgMirrorY = y_src;
			break;
		case Sprite.TRANS_ROT180:
			transformConstant = DirectGraphics.ROTATE_180;
			imgMirrorX = src.getWidth() - (x_src + width);
			imgMirrorY = src.getHeight() - (y_src + height);
			break;
		case Sprite.TRANS_MIRROR_ROT270:
			transformConstant = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
			imgMirrorX = y_src;
			imgMirrorY = x_src;
			break;
		case Sprite.TRANS_ROT90:
			// TRANS_ROT90 is paired with ROTATE_270 and TRANS_ROT270 with ROTATE_90, because the
			// two APIs turn in opposite directions.
			transformConstant = DirectGraphics.ROTATE_270;
			imgMirrorX = src.getHeight() - (y_src + height);
			imgMirrorY = x_src;
			break;
		case Sprite.TRANS_ROT270:
			transformConstant = DirectGraphics.ROTATE_90;
			imgMirrorX = y_src;
			imgMirrorY = src.getWidth() - (x_src + width);
			break;
		case Sprite.TRANS_MIRROR_ROT90:
			transformConstant = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
			imgMirrorX = src.getHeight() - (y_src + height);
			imgMirrorY = src.getWidth() - (x_src + width);
			break;
		}

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		dg.drawImage(src, x_clip - imgMirrorX, y_clip - imgMirrorY,
				0, transformConstant);

		// Restoring the saved clip undoes the intersection, so later draws are not confined to
		// this box.
		g.setClip(currentClip_x, currentClip_y, currentClip_w, currentClip_h);
	}

	/**
	 * Accepts 0; any other anchor may only use bits below 128, must avoid the bits in variousFlag,
	 * and needs exactly one vertical flag and exactly one horizontal flag.
	 */
	private static boolean isValidAnchor(int anchor, int variousFlag) {
		if (anchor == 0) {
			return true;
		}

		boolean isValidAnchor = (anchor > 0 && anchor < 128 && (anchor & variousFlag) == 0);
		if (isValidAnchor) {
			int check = anchor & (Graphics.TOP | Graphics.VCENTER
					| Graphics.BOTTOM | Graphics.BASELINE);
			// check - 1 & check clears the lowest set bit, so it is zero only when one flag is
			// set. For example, TOP|BOTTOM is 16|32 = 48, and 47 & 48 = 32, so it is rejected.
			isValidAnchor = (check != 0 && (check - 1 & check) == 0);
		}
		if (isValidAnchor) {
			int check = anchor
					& (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
			isValidAnchor = (check != 0 && (check - 1 & check) == 0);
		}
		return isValidAnchor;
	}

	/**
	 * Draws filled rectangles
	 */
	public static void fillRect(Graphics g, int x, int y, int w, int h, int rgb) {
		// Drops the top byte, so only the 24-bit colour reaches setColor.
		g.setColor(rgb & 0xFFFFFF);
		g.fillRect(x, y, w, h);
	}

	/**
	 * Draws rectangle outlines
	 */
	public static void drawRect(Graphics g, int x, int y, int w, int h, int rgb) {
		// Unlike fillRect, rgb is passed unmasked to drawPolygon, which takes it as an ARGB value
		// including the top byte.
		drawRectPolygon(g, x, y, w, h, rgb);
	}

	/**
	 * Draws rectangle outlines using drawPolygon.
	 */
	private static void drawRectPolygon(Graphics g, int x, int y, int w, int h,
			int rgb) {
		final int x1 = x;
		final int y1 = y;
		// The far corner is x + w, y + h, so the outline covers w + 1 by h + 1 pixels.
		final int x2 = x + w;
		final int y2 = y + h;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawPolygon(new int[] { x1, x2, x2, x1 }, 0, new int[] { y1, y1, y2,
				y2 }, 0, 4, rgb);
	}

	public static void drawHLine(Graphics g, int x1, int x2, int y, int rgb) {
		// A zero height collapses the four-point polygon onto one line from x1 to x2.
		drawRect(g, x1, y, x2 - x1, 0, rgb);
	}

	public static void drawVLine(Graphics g, int x, int y1, int y2, int rgb) {
		drawRect(g, x, y1, 0, y2 - y1, rgb);
	}

	public static void clearScreen(Graphics g, int rgb) {
		// Resets the clip to the full screen first and leaves it there, so any earlier clip no
		// longer limits later drawing.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(rgb);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	public static void clearScreen(Graphics g) {
		clearScreen(g, 0x000000);
	}

	public static void drawScreenHLine(Graphics g, int x, int y, int rgb) {
		g.setColor(rgb);
		// Always spans the whole screen width from column 0; x is not used.
		g.drawLine(0, y, GameConfig.screenWidth - 1, y);
	}

	public static void drawScreenVLine(Graphics g, int x, int y, int rgb) {
		g.setColor(rgb);
		// Always spans the whole screen height from row 0; y is not used.
		g.drawLine(x, 0, x, GameConfig.screenHeight - 1);
	}

	public static void drawShadowChar(Graphics g, char c, int x, int y,
			int color, int shadowColor, int anchor) {
		// The caller's colour is saved and restored, so drawing text does not change the colour
		// for later draws.
		final int oldColor = g.getColor();

		g.setColor(shadowColor);
		g.drawChar(c, x + 1, y + 1, anchor);

		g.setColor(color);
		g.drawChar(c, x, y, anchor);

		g.setColor(oldColor);
	}

	public static void drawOutlineChar(Graphics g, char c, int x, int y,
			int color, int olColor, int anchor) {
		final int oldColor = g.getColor();

		g.setColor(olColor);

		// Draws copies at all eight neighbouring offsets, then the main glyph on top in color.
		g.drawChar(c, x - 1, y - 1, anchor);
		g.drawChar(c, x, y - 1, anchor);
		g.drawChar(c, x + 1, y - 1, anchor);
		g.drawChar(c, x - 1, y, anchor);

		g.drawChar(c, x + 1, y, anchor);
		g.drawChar(c, x - 1, y + 1, anchor);
		g.drawChar(c, x, y + 1, anchor);
		g.drawChar(c, x + 1, y + 1, anchor);

		g.setColor(color);
		g.drawChar(c, x, y, anchor);

		g.setColor(oldColor);
	}

	public static void drawShadowString(Graphics g, String s, int x, int y,
			int color, int shadowColor, int anchor) {
		final int oldColor = g.getColor();
		g.setColor(shadowColor);
		g.drawString(s, x + 1, y + 1, anchor);

		g.setColor(color);
		g.drawString(s, x, y, anchor);
		g.setColor(oldColor);
	}

	public static void drawOutlineString(Graphics g, String s, int x, int y,
			int color, int olColor, int anchor) {
		final int oldColor = g.getColor();

		g.setColor(olColor);
		// Draws only the four diagonal neighbours, where drawOutlineChar draws eight.
		g.drawString(s, x - 1, y - 1, anchor);

		g.drawString(s, x + 1, y - 1, anchor);
		g.drawString(s, x - 1, y + 1, anchor);
		g.drawString(s, x + 1, y + 1, anchor);

		g.setColor(color);
		g.drawString(s, x, y, anchor);

		g.setColor(oldColor);
	}

	private static void loadFonts() {
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_LARGE);
	}

	public static void setFont(Font font) {
		GraphicsUtils.currentFont = font;
		// Measures one fixed wide character. font must be non-null, or this line throws.
		GraphicsUtils.cjkCharWidth = GraphicsUtils.currentFont.charWidth('\u8def');

		fontHeight = GraphicsUtils.currentFont.getHeight();
	}

	public static Font getFont() {
		return currentFont;
	}

	public static void setClip(Graphics g, Rect rect) {
		g.setClip(rect.x, rect.y, rect.width, rect.height);
	}

	public static void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public static void pushClip(Graphics g) {
		Rect rect = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(),
				g.getClipHeight());
		clipStack.addElement(rect);
	}

	/**
	 * An empty stack leaves the clip unchanged; otherwise the most recent push is restored and
	 * removed.
	 */
	public static void popClip(Graphics g) {
		int size = clipStack.size();
		if (size > 0) {
			int i = size - 1;
			Rect rect = (Rect) clipStack.elementAt(i);
			g.setClip(rect.x, rect.y, rect.width, rect.height);
			clipStack.removeElementAt(i);
		}
	}
}
