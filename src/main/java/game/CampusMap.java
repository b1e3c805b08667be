/*
 * Draws a scrollable overview map of the game world: a background grid, yellow road polylines,
 * labelled place rectangles, a marker for where the player is and a marker with a name tag for the
 * next destination, plus a legend bar. open() must run before paint() or update(), because it
 * builds the grid, fills the place table, picks the current and target place ids from game
 * progress, and centres the view on the current place. Each frame, update() scrolls the shared
 * offsetX/offsetY and advances animFrame, and paint() draws every layer shifted by those offsets.
 */
package game;

import app.input.KeyMap;
import app.ui.GameCanvas;
import app.ui.GameConfig;
import app.ui.GraphicsUtils;
import game.task.TaskRegistry;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class CampusMap {

	private static CampusMap instance;
	/**
	 * Place objects keyed by Integer id; findPlace returns null for any id not added here,
	 * including the 0 that the resolve methods return for unknown states.
	 */
	private Hashtable places;
	private int columnCount;
	private int rowCount;
	private int[] columnOffsets;
	private int[] rowOffsets;
	/**
	 * Map-to-screen translation added to every road point and place corner; larger values move the
	 * drawing right or down.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Each road array lists {x, y} map points that drawPolyline joins in order, so consecutive
	 * points form one segment and a road needs at least two points to draw anything.
	 */
	private static int[][] roadNorthWest = {
			{ 95, 370 }, { 95, 379 }, { 130, 379 }, { 130, 400 },
			{ 146, 400 }, { 146, 410 } };
	private static int[][] roadNorth = { {163,404}, {163,410},};
	private static int[][] roadWestAve = { { 62, 420 }, { 132, 420 }, };
	private static int[][] roadCentral = { { 124, 244 }, { 83, 244 }, { 83, 280 },
			{ 96, 280 }, { 96, 307 }, { 108, 307 }, { 108, 315 }, { 113, 315 },
			{ 113, 322 }, { 150, 322 }, { 150, 338 }, { 162, 338 },
			{ 162, 347 }, { 168, 347 }, { 168, 339 }, { 177, 339 },
			{ 177, 345 }, { 191, 345 }, { 191, 355 }, { 205, 355 },
			{ 205, 359 }, { 213, 359 }, { 213, 384 }, { 210, 384 },
			{ 210, 393 }, { 213, 393 }, { 213, 397 }, { 206, 397 },
			{ 206, 402 }, { 200, 402 }, { 200, 418 }, { 191, 418 },
			{ 191, 414 }, { 185, 414 }, { 185, 420 }, { 173, 420 } };
	private static int[][] roadEast = { { 218, 185 }, { 211, 185 }, { 211, 188 },
			{ 184, 188 }, { 184, 181 }, { 178, 181 }, { 178, 184 },
			{ 172, 184 }, { 172, 177 }, { 162, 177 }, { 162, 183 },
			{ 154, 183 }, { 154, 194 }, { 163, 194 }, { 163, 206 },
			{ 154, 206 }, { 154, 221 }, { 176, 221 }, { 176, 245 },
			{ 163, 245 } };
	private static int[][] roadStub = { { 254, 150 }, { 254, 174 }, };
	private static int[][] roadSouth = { { 259, 185 }, { 284, 185 }, { 284, 180 },
			{ 290, 180 }, { 290, 185 }, { 312, 185 }, { 312, 194 },
			{ 315, 194 }, { 315, 200 }, { 312, 200 }, { 312, 207 },
			{ 314, 207 }, { 320, 207 }, { 320, 244 }, { 313, 244 },
			{ 313, 248 }, { 260, 248 }, { 260, 253 }, { 255, 253 },
			{ 255, 248 }, { 244, 248 }, { 244, 255 }, { 226, 255 },
			{ 226, 261 }, { 240, 261 }, { 240, 265 }, { 209, 265 },
			{ 209, 270 }, { 214, 270 }, { 214, 289 }, { 208, 289 },
			{ 208, 300 }, { 215, 300 }, { 215, 314 }, { 229, 314 }, };

	private static int[][] roadSouthEast = { { 268, 313 }, { 300, 313 }, { 300, 323 },
			{ 308, 323 }, { 308, 331 }, { 301, 331 }, { 301, 348 },
			{ 298, 348 }, { 298, 357 }, { 301, 357 }, { 301, 366 },
			{ 295, 366 }, { 295, 395 }, { 305, 395 }, { 305, 398 },
			{ 320, 398 }, };

	private static int[][] roadFar = { { 326, 389 }, { 326, 377 }, { 354, 377 },
			{ 354, 371 }, { 387, 371 }, { 387, 361 }, };
	private int currentPlaceId;
	private int targetPlaceId;
	/**
	 * Frame counter shared by both markers; update() increments it and drawMarker folds it back
	 * into 0..3 to pick the pulse ring size.
	 */
	private int animFrame;
	/**
	 * Name shown in the target's tag; only resolveTargetPlace sets it, so it keeps its previous
	 * value when no case matches.
	 */
	private String targetName;

	public static CampusMap getInstance() {
		if (instance == null) {
			instance = new CampusMap();
		}
		return instance;
	}

	private CampusMap() {
	}

	/**
	 * Order matters here: the grid and places must exist before findPlace, and the current chapter
	 * must map to a place built in buildPlaces, because place is read without a null check.
	 */
	public void open(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
		initGrid();
		buildPlaces();
		currentPlaceId = resolveCurrentPlace();
		Place place = findPlace(currentPlaceId);
		int placeX = place.x;
		int placeY = place.y;
		// Puts the place's top-left corner, not its centre, at the screen centre; e.g. with
		// halfWidth 120 and place 11 at map x 219, offsetX becomes -99 and the rectangle starts at
		// screen x 120.
		this.offsetX = GameConfig.halfWidth - placeX;
		this.offsetY = GameConfig.halfHeight - placeY;
		targetPlaceId = resolveTargetPlace();
	}

	/**
	 * Precomputes line positions every 16 pixels; integer division drops a partial cell, so a
	 * 240-pixel width gives 15 columns at 0, 16, ..., 224.
	 */
	private void initGrid() {
		int scale = 16;
		columnCount = GameConfig.screenWidth / scale;
		columnOffsets = new int[columnCount];
		for (int col = 0; col < columnCount; ++col) {
			columnOffsets[col] = col * scale;
		}

		rowCount = GameConfig.screenHeight / scale;
		rowOffsets = new int[rowCount];
		for (int row = 0; row < rowCount; ++row) {
			rowOffsets[row] = row * scale;
		}

	}
	/**
	 * A second place with the same id replaces the first in the table.
	 */
	private void addPlace(Place place) {
		places.put(new Integer(place.id), place);
	}

	private Place findPlace(int id) {
		return (Place) places.get(new Integer(id));
	}

	/**
	 * Rebuilt on every open(); setBounds takes map x, y, width and height, setColors takes the
	 * text colour before the fill colour, and the byte passed to setLabel picks the label side
	 * handled in Place.paint.
	 */
	private void buildPlaces() {
		places = new Hashtable();

		Place seattleStreet = new Place(11);
		seattleStreet.setLabel("西雅图大街", (byte) 2);
		seattleStreet.setColors(0xFFF1CD, 0x3F5FA7);//文字颜色，格子颜色
		seattleStreet.setBounds(219, 175, 40, 20);
		addPlace(seattleStreet);//添加到地图中
		
		Place japanStreet = new Place(21);
		japanStreet.setLabel("日本风行街", (byte) 2);
		japanStreet.setColors(0xFFF1CD, 0x3F5FA7);
		japanStreet.setBounds(321, 390, 40, 20);
		addPlace(japanStreet);
		
		Place university = new Place(31);
		university.setLabel("州立大学", (byte) 2);
		university.setColors(0xFFF1CD, 0x3F5FA7);
		university.setBounds(133, 411, 40, 20);
		addPlace(university);
		
		Place outerStreet = new Place(41);
		outerStreet.setLabel("外部街道", (byte) 2);
		outerStreet.setColors(0xFFF1CD, 0xF0531C);
		outerStreet.setBounds(229, 305, 40, 20);
		addPlace(outerStreet);
		
		Place outerStreet2 = new Place(51);
		outerStreet2.setLabel("外部街道", (byte) 2);
		outerStreet2.setColors(0xFFF1CD, 0xF0531C);
		outerStreet2.setBounds(125, 235, 40, 20);
		addPlace(outerStreet2);
		
		Place jujitsuHall = new Place(101);
		jujitsuHall.setLabel("柔术馆", (byte) 1);
		jujitsuHall.setColors(0xB8D490, 0x508030);
		jujitsuHall.setBounds(88, 355, 16, 16);
		addPlace(jujitsuHall);
		
		Place auditorium = new Place(32);
		auditorium.setLabel("学校礼堂", (byte) 1);
		auditorium.setColors(0xB8D490, 0x508030);
		auditorium.setBounds(156, 388, 16, 16);
		addPlace(auditorium);
		
		Place kungfuHall = new Place(12);
		kungfuHall.setLabel("振藩国术馆", (byte) 1);
		kungfuHall.setColors(0xB8D490, 0x508030);
		kungfuHall.setBounds(247, 135, 16, 16);
		addPlace(kungfuHall);
		
		Place dojo = new Place(91);
		dojo.setLabel("日本道馆", (byte) 4);
		dojo.setColors(0xB8D490, 0x508030);
		dojo.setBounds(380, 345, 16, 16);
		addPlace(dojo);
		
		Place playground = new Place(106);
		playground.setLabel("学校操场", (byte) 1);
		playground.setColors(0xB8D490, 0x508030);
		playground.setBounds(46, 411, 16, 16);
		addPlace(playground);
		
		Place oakland = new Place(121);
		oakland.setLabel("奥克兰", (byte) 2);
		oakland.setColors(0xFFF1CD, 0x3F5FA7);
		oakland.setBounds(170, 100, 40, 20);
		addPlace(oakland);
	}



	/**
	 * Only one direction applies per frame because of the else-if chain; holding up adds 3 to
	 * offsetY, which slides the map down so the view moves up.
	 */
	public void update() {
		// scroll the map with the direction keys
		if (GameCanvas.keyState.wasHeld(KeyMap.upCombo)) {
			offsetY += 3;
		} else if (GameCanvas.keyState.wasHeld(KeyMap.downCombo)) {
			offsetY -= 3;
		} else if (GameCanvas.keyState.wasHeld(KeyMap.leftCombo)) {
			offsetX += 3;
		} else if (GameCanvas.keyState.wasHeld(KeyMap.rightCombo)) {
			offsetX -= 3;
		}
		++animFrame;
	}

	/**
	 * Layers are painted back to front: the grid also clears the screen so it must come first,
	 * roads come before places so rectangles cover road ends, and the status bar comes last so it
	 * covers map content beneath it.
	 */
	public void paint(Graphics graphics) {
		
		//绘制网格
		paintGrid(graphics);
		
		//边界绘制
		paintBorder(graphics);
		
		//draw all places and roads
		paintMap(graphics);

		//draw current location
		paintCurrent(graphics);
		
		//绘制目标
		paintTarget(graphics);
		
		//绘制底栏
		paintStatusBar(graphics);
		
		
	}

	/**
	 * Draws one corner image eight times as mirrored or rotated pairs meeting at the middle of the
	 * top edge, the bottom edge just above the status bar, and the left and right edges, each 5
	 * pixels in from the screen side.
	 */
	private void paintBorder(Graphics graphics) {
		int marginX = 5;
		int marginY = 5;
		GraphicsUtils.drawImage(graphics, HudOverlay.getInstance().cornerImage,
				GameConfig.halfWidth, marginY, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
		GraphicsUtils.drawImage(graphics, HudOverlay.getInstance().cornerImage,
				GameConfig.halfWidth, marginY, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
		GraphicsUtils.drawImage(graphics, HudOverlay.getInstance().cornerImage,
				GameConfig.halfWidth, GameConfig.screenHeight
						- GraphicsUtils.fontHeight - 4 - marginY, Graphics.BOTTOM | Graphics.RIGHT, Sprite.TRANS_ROT180);
		GraphicsUtils.drawImage(graphics, HudOverlay.getInstance().cornerImage,
				GameConfig.halfWidth, GameConfig.screenHeight
						- GraphicsUtils.fontHeight - 4 - marginY, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_MIRROR_ROT180);
		GraphicsUtils.drawImage(graphics, HudOverlay.getInstance().cornerImage, marginX,
				GameConfig.halfHeight, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_ROT270);
		GraphicsUtils.drawImage(graphics, HudOverlay.getInstance().cornerImage, marginX,
				GameConfig.halfHeight, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_MIRROR_ROT270);
		GraphicsUtils.drawImage(graphics, HudOverlay.getInstance().cornerImage,
				GameConfig.screenWidth - marginX, GameConfig.halfHeight, Graphics.BOTTOM | Graphics.RIGHT, Sprite.TRANS_MIRROR_ROT90);
		GraphicsUtils.drawImage(graphics, HudOverlay.getInstance().cornerImage,
				GameConfig.screenWidth - marginX, GameConfig.halfHeight, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_ROT90);

	}

	/**
	 * Legend bar along the bottom, one font height plus 4 pixels tall; its two dot colours match
	 * the colours paintCurrent and paintTarget pass to drawMarker.
	 */
	private void paintStatusBar(Graphics graphics) {
		int barY = GameConfig.screenHeight - 4 - GraphicsUtils.fontHeight;
		graphics.setColor(0);
		graphics.fillRect(0, barY, GameConfig.screenWidth, 4
				+ GraphicsUtils.fontHeight);
		graphics.setColor(0x5BFCDF);
		graphics.drawString("玩家", 10, barY + 2, Graphics.TOP | Graphics.LEFT);
		// Places the first dot 5 pixels after the two-character label that starts at x 10.
		int dotX = 10 + GraphicsUtils.cjkCharWidth * 2 + 5;
		graphics.fillArc(dotX, barY + 6, 8, 8, 0, 360);
		graphics.setColor(0xFFE952);
		graphics.drawString("任务", dotX + 20, barY + 2, Graphics.TOP | Graphics.LEFT);
		graphics.fillArc(dotX + 20 + 5 + GraphicsUtils.cjkCharWidth * 2, barY + 6, 8, 8,
				0, 360);
	}

	private void paintMap(Graphics graphics) {
		paintRoads(graphics);
		paintPlaces(graphics);
	}

	private void paintRoads(Graphics graphics) {
		drawPolyline(graphics, roadNorthWest, offsetX, offsetY, 0xFFFF00);
		drawPolyline(graphics, roadNorth, offsetX, offsetY, 0xFFFF00);
		
		drawPolyline(graphics, roadWestAve, offsetX, offsetY, 0xFFFF00);
		drawPolyline(graphics, roadCentral, offsetX, offsetY, 0xFFFF00);
		drawPolyline(graphics, roadEast, offsetX, offsetY, 0xFFFF00);
		drawPolyline(graphics, roadStub, offsetX, offsetY, 0xFFFF00);
		drawPolyline(graphics, roadSouth, offsetX, offsetY, 0xFFFF00);
		drawPolyline(graphics, roadSouthEast, offsetX, offsetY, 0xFFFF00);
		drawPolyline(graphics, roadFar, offsetX, offsetY, 0xFFFF00);
	}

	/**
	 * Hashtable enumeration order is unspecified, so where rectangles overlap, which one ends up
	 * on top is not fixed.
	 */
	private void paintPlaces(Graphics graphics) {
		Enumeration elements = places.elements();
		while (elements.hasMoreElements()) {
			((Place) elements.nextElement())
					.paint(graphics, offsetX, offsetY);
		}
	}

	/**
	 * Grid lines use the precomputed offsets and ignore offsetX/offsetY, so they stay still while
	 * the map scrolls.
	 */
	private void paintGrid(Graphics graphics) {
		GraphicsUtils.clearScreen(graphics);
		int i;
		for (i = 0; i < columnCount; ++i) {
			GraphicsUtils.drawScreenVLine(graphics, columnOffsets[i], 0, 0x641F);
		}

		for (i = 0; i < rowCount; ++i) {
			GraphicsUtils.drawScreenHLine(graphics, 0, rowOffsets[i], 0x641F);
		}

	}

	/**
	 * Each segment is drawn three times, shifted one pixel to either side, to get a 3-pixel-wide
	 * road; e.g. roadNorth runs from (163,404) to (163,410), which is vertical, so lines are drawn
	 * at map x 162, 163 and 164.
	 */
	private void drawPolyline(Graphics graphics, int[][] points, int offX, int offY,
			int color) {
		graphics.setColor(color);
		for (int i = 0; i < points.length - 1; ++i) {
			int x0 = points[i][0] + offX;
			int y0 = points[i][1] + offY;
			int x1 = points[i + 1][0] + offX;
			int y1 = points[i + 1][1] + offY;
			if (x0 == x1) {
				graphics.drawLine(x0 - 1, y0, x1 - 1, y1);
				graphics.drawLine(x0, y0, x1, y1);
				graphics.drawLine(x0 + 1, y0, x1 + 1, y1);
			} else if (y0 == y1) {
				graphics.drawLine(x0, y0 - 1, x1, y1 - 1);
				graphics.drawLine(x0, y0, x1, y1);
				graphics.drawLine(x0, y0 + 1, x1, y1 + 1);
			} else {
				// Diagonal segments are shifted along both axes at once.
				graphics.drawLine(x0 - 1, y0 - 1, x1 - 1, y1 - 1);
				graphics.drawLine(x0, y0, x1, y1);
				graphics.drawLine(x0 + 1, y0 + 1, x1 + 1, y1 + 1);
			}
		}
	}

	private void paintCurrent(Graphics graphics) {
		Place place = findPlace(currentPlaceId);
		if (place != null) {
			// Marks the centre of the place; for place 11 at (219,175) sized 40x20 that is map
			// point (239,185).
			this.drawMarker(graphics, place.x + offsetX + (place.width >> 1),
					place.y + offsetY + (place.height >> 1), 0x5BFCDF);
		}

	}

	/**
	 * A filled 6-pixel dot plus a ring whose diameter grows 8, 10, 12, 14 as animFrame steps from
	 * 0 to 3, giving a pulse across frames.
	 */
	private void drawMarker(Graphics graphics, int x, int y, int color) {
		graphics.setColor(color);
		graphics.fillArc(x - 3, y - 3, 6, 6, 0, 360);
		// Reducing animFrame here keeps it bounded even though update() only increments it.
		animFrame %= 4;
		switch (animFrame) {
		case 0:
			graphics.drawArc(x - 4, y - 4, 8, 8, 0, 360);
			break;
		case 1:
			graphics.drawArc(x - 5, y - 5, 10, 10, 0, 360);
			break;
		case 2:
			graphics.drawArc(x - 6, y - 6, 12, 12, 0, 360);
			break;
		case 3:
			graphics.drawArc(x - 7, y - 7, 14, 14, 0, 360);
		default:
		}

	}

	/**
	 * Maps the controller's chapter, and for chapters 1, 3 and 10 also its stage index, to a place
	 * id; several chapters share a place, e.g. 4, 6 and 8 all give 41, and a chapter outside 1..12
	 * leaves 0.
	 */
	private int resolveCurrentPlace() {
		int placeId = 0;
		int chapter = GameplayController.getInstance().chapter;
		int stage = GameplayController.getInstance().stageIndex;
		
		switch (chapter) {
		case 1:
			if (stage == 1) {
				placeId = 11;
			} else {
				placeId = 12;
			}
			break;
		case 2:
			placeId = 21;
			break;
		case 3:
			if (stage == 1) {
				placeId = 31;
			} else {
				placeId = 32;
			}
			break;
		case 4:
			placeId = 41;
			break;
		case 5:
			placeId = 51;
			break;
		case 6:
			placeId = 41;
			break;
		case 7:
			placeId = 51;
			break;
		case 8:
			placeId = 41;
			break;
		case 9:
			placeId = 91;
			break;
		case 10:
			if (stage == 6) {
				placeId = 106;
			} else {
				placeId = 101;
			}
			break;
		case 11:
			placeId = 91;
			break;
		case 12:
			placeId = 121;
		}
		return placeId;
	}

	private void paintTarget(Graphics graphics) {
		// draw target location
		Place place = this.findPlace(this.targetPlaceId);
		if (place != null) {
			int markerX = place.x + this.offsetX + (place.width >> 1);
			int markerY = place.y + this.offsetY + (place.height >> 1);
			// When the target is also the current place, the target marker moves 10 pixels right
			// so the two markers do not sit on top of each other.
			if (this.currentPlaceId == this.targetPlaceId) {
				markerX += 10;
			}
			
			this.drawMarker(graphics, markerX, markerY, 0xFFE952);
			graphics.setColor(0xFF0000);
			// Draws a leader line to the middle of the left edge of a 60x30 tag box centred 30
			// pixels above the marker, then centres the name in that box by putting the text top
			// half a font height above the box middle.
			graphics.drawLine(markerX, markerY, markerX - 30, markerY - 30);
			graphics.setColor(0x0000FF);
			graphics.fillRect(markerX - 30, markerY - 45, 60, 30);
			graphics.setColor(0xFFD700);
			graphics.drawString(this.targetName, markerX,
					markerY - 30 - (GraphicsUtils.fontHeight >> 1), Graphics.TOP | Graphics.HCENTER);

		}

	}

	/**
	 * Reads the progress of task 1000 and maps it to a place id and a tag name; several progress
	 * values lead to the same place, and a value with no case returns 0, which paintTarget skips
	 * because no place has that id.
	 */
	private int resolveTargetPlace() {
		int placeId = 0;
		int progress = TaskRegistry.getInstance().getTask(1000).progress;
		switch (progress) {
		case 1:
		case 55:
			placeId = 11;//位置
			this.targetName = "徐迪雅";//头顶显示的名称
			break;
		case 2:
			placeId = 41;
			this.targetName = "杰西";
			break;
		case 3:
			placeId = 91;
			this.targetName = "木村";
			break;
		case 4:
			placeId = 32;
			this.targetName = "礼堂";
			break;
		case 5:
			placeId = 91;
			this.targetName = "木村武之";
			break;
		case 6:
			placeId = 12;
			this.targetName = "木村武之";
			break;
		case 7:
			placeId = 12;
			this.targetName = "木村武之";
			break;
		case 8:
			placeId = 91;
			this.targetName = "山本冈夫";
			break;
		case 9:
			placeId = 12;
			this.targetName = "木村武之";
			break;
		case 10:
			placeId = 101;
			this.targetName = "威利杰伊";
			break;
		case 11:
			placeId = 106;
			this.targetName = "伊诺山度";
			break;
		case 12:
			placeId = 101;
			this.targetName = "威利杰伊";
			break;
		case 13:
			placeId = 12;
			this.targetName = "木村武之";
			break;
		case 14:
			placeId = 101;
			this.targetName = "威利杰伊";
			break;
		case 15:
			placeId = 106;
			this.targetName = "伊诺山度";
			break;
		case 16:
			placeId = 91;
			this.targetName = "山本冈夫";
			break;
		case 17:
			placeId = 91;
			this.targetName = "山本冈夫";
			break;
		case 18:
			placeId = 91;
			this.targetName = "艾迪帕克";
			break;
		case 19:
			placeId = 106;
			this.targetName = "伊诺山度";
			break;
		case 20:
			placeId = 91;
			this.targetName = "艾迪帕克";
			break;
		case 21:
			placeId = 12;
			this.targetName = "木村武之";
			break;		case 22:
			placeId = 121;
			this.targetName = "劳力士";
			break;
		case 50:
			placeId = 12;
			this.targetName = "木村武之";
			break;
		case 51:
			placeId = 101;
			this.targetName = "威利杰伊";
			break;
		case 52:
			placeId = 106;
			this.targetName = "伊诺山度";
			break;
		case 53:
			placeId = 91;
			this.targetName = "山本冈夫";
			break;
		case 54:
			placeId = 91;
			this.targetName = "艾迪帕克";
			break;
		}

		return placeId;
	}

	/**
	 * Labelled rectangle kept in unscrolled map coordinates; only CampusMap builds and draws
	 * these.
	 */
	private class Place {
		private int x;
		private int y;
		private int width;
		private int height;
		private String label;
		private int fillColor;
		private int textColor;
		private byte labelAlign;//文字显示方向
		private int id;

		private Place(int id) {
			this.id = id;
		}

		private void setLabel(String label, byte align) {
			this.label = label;
			this.labelAlign = align;
		}

		private void setBounds(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.height = h;
			this.width = w;
		}

		private void setColors(int textColor, int fillColor) {
			this.fillColor = fillColor;//格子颜色
			this.textColor = textColor;//文字颜色
		}

		/**
		 * Fills the rectangle at its scrolled position, then draws the label on the side chosen by
		 * labelAlign: 1 above, 2 below, 3 to the left, 4 to the right; any other value draws no
		 * label.
		 */
		private void paint(Graphics graphics, int offX, int offY) {
			int px = this.x + offX;
			int py = this.y + offY;
			graphics.setColor(fillColor);
			graphics.fillRect(px, py, this.width, this.height);
			graphics.setColor(this.textColor);
			int labelX = 0;
			int labelY = 0;
			switch (this.labelAlign) {
			case 1:
				labelX = (px + (this.width >> 1));
				graphics.drawString(this.label, labelX, py - 4, Graphics.BASELINE | Graphics.HCENTER);
				break;
			case 2:
				labelX = (px + (this.width >> 1));
				labelY = (py + this.height + 2);
				graphics.drawString(this.label, labelX, labelY, Graphics.TOP | Graphics.HCENTER);
				break;
			case 3:
				labelX = (px - 2);
				// The shift binds after the subtraction, so this is (height - fontHeight) / 2,
				// centring the text vertically; e.g. height 16 with a 12-pixel font gives 2.
				labelY = (py + (this.height - GraphicsUtils.fontHeight >> 1));
				graphics.drawString(this.label, labelX, labelY, Graphics.TOP | Graphics.RIGHT);
				break;
			case 4:
				labelX = (px + this.width + 2);
				labelY = (py + (this.height - GraphicsUtils.fontHeight >> 1));
				graphics.drawString(this.label, labelX, labelY, Graphics.TOP | Graphics.LEFT);
			default:
			}

		}
	}
}
