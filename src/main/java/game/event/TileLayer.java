/*
 * An actor that repeats its view's image across a gridWidth-by-gridHeight TileGrid, clipped to
 * width by height pixels. The grid drifts by a fixed amount each update. Through a Position that
 * can be tied to the map camera, it can also follow the camera on each axis using the parallax
 * divisors. init must run in its order: sizes become pixels first, because adjustPosition and
 * createClip use the final height and width. When the layer is not fixed, draw converts world
 * points to screen coordinates through the map camera.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import layout.Position;
import app.layout.TileGrid;
import app.ui.GraphicsUtils;
import app.ui.Rect;

public class TileLayer extends Actor {
    
    /** 网格列数 */
    private short gridWidth;
    
    /** 网格行数 */
    private short gridHeight;
    
    /** 每帧水平漂移 */
    private short driftX;
    
    /** 每帧垂直漂移 */
    private short driftY;
    
    /** 跟随摄像机水平移动的除数 */
    private short parallaxX;
    
    /** 跟随摄像机垂直移动的除数 */
    private short parallaxY;
    
    /** 水平跟随摄像机 */
    private boolean followX;
    
    /** 垂直跟随摄像机 */
    private boolean followY;
    
    /** 固定位置（true=固定，false=跟随摄像机） */
    private boolean fixed;
    
    /** 宽度（负数表示取图片宽度） */
    private short width;
    
    /** 高度（负数表示取图片高度） */
    private short height;
    
    /** 动画位置对象 */
    private Position layer;
    
    /** 瓦片网格对象 */
    private TileGrid tiles;
    
    /** 构造函数 */
    public TileLayer() { 
        this.objectKind = 0x2D; 
        this.type = 0; 
    }
    
    /** 读取数据 */
    public void load(DataInputStream dis) throws IOException {
        super.load(dis);
        this.gridWidth = dis.readShort();
        this.gridHeight = dis.readShort();
        this.driftX = dis.readShort();
        this.driftY = dis.readShort();
        this.parallaxX = dis.readShort();
        this.parallaxY = dis.readShort();
        this.followX = dis.readBoolean();
        this.followY = dis.readBoolean();
        this.fixed = dis.readBoolean();
        this.width = dis.readShort();
        this.height = dis.readShort();
    }
    
    /** 初始化 */
    public void init() {
        resizeToImage();
        alignTo(Graphics.BOTTOM | Graphics.LEFT);
        adjustPosition();
        focusOnPoint();
        createClip();
        buildLayer();
    }
    
    /** 根据图片大小调整尺寸 */
    private void resizeToImage() {
        // A negative size takes the image's size. Otherwise, unless absolute is set, the size is
        // converted from map units to pixels.
        if (this.width < 0) {
            this.width = (short)this.view.image.getWidth();
        } else if (!this.absolute) {
            this.width = (short)game.combat.Entity.map.toPixelX(this.width);
        }
        if (this.height < 0) {
            this.height = (short)this.view.image.getHeight();
        } else if (!this.absolute) {
            this.height = (short)game.combat.Entity.map.toPixelY(this.height);
        }
    }
    
    /** 调整位置 */
    private void adjustPosition() { 
        // Moves the stored y up by the pixel height, so a y of 200 with height 48 becomes 152, the
        // top edge.
        this.points[0][1] -= this.height; 
    }
    
    /** 创建裁剪区域 */
    private void createClip() { 
        // The body is sized from its own origin to the layer's pixel size.
        Rect bounds = new Rect(0, 0, this.width, this.height);
        this.body.setRectTo(bounds);
    }
    
    /** 构建平铺层 */
    private void buildLayer() {
        // 创建动画位置
        this.layer = new Position(0, 0, this.width, this.height);
        // The parallax divisors are passed as the Position's smoothing values for each axis.
        this.layer.setSmoothingX(this.parallaxX);
        this.layer.setSmoothingY(this.parallaxY);
        this.layer.setTrackingX(this.followX);
        this.layer.setTrackingY(this.followY);
        
        // 获取图片
        Image tileImage = this.view.image;
        
        // 创建瓦片网格
        this.tiles = new TileGrid();
        this.tiles.setTileWidth(tileImage.getWidth());
        this.tiles.setTileHeight(tileImage.getHeight());
        
        // 填充网格数据
        short[][] gridData = new short[this.gridWidth][this.gridHeight];
        for (int col = 0; col < this.gridWidth; ++col) {
            for (int row = 0; row < this.gridHeight; ++row) {
                gridData[col][row] = 1;
            }
        }
        
        // 设置图片和数据
        Image[] images = new Image[1];
        images[0] = tileImage;
        this.tiles.setTiles(images, gridData);
        this.tiles.setView(this.layer);
        
        // 水平或垂直跟随时，挂到地图摄像机上
        if (this.followX || this.followY) {
            game.combat.Entity.map.getPosition().addListener(this.layer);
        }
    }
    
    /** 更新逻辑 */
    protected void updateLogic() {
        // 水平漂移
        if (this.driftX != 0) {
            // Drift moves the tiled layer's Position, not the actor, so the texture scrolls inside
            // a clip that stays put.
            this.layer.moveX(this.driftX);
        }
        // 垂直漂移
        if (this.driftY != 0) {
            this.layer.moveY(this.driftY);
        }
    }
    
    /** 绘制 */
    public void draw(Graphics g) {
        // The tile grid is updated from draw, once per frame drawn.
        this.tiles.update();
        
        int drawX = this.points[0][0];
        int drawY = this.points[0][1];
        
        // A fixed layer draws at its stored point as screen coordinates, while a non-fixed one
        // converts through the map camera.
        if (!this.fixed) {
            Position mapPos = game.combat.Entity.map.getPosition();
            drawX = mapPos.toLocalX(this.points[0][0]);
            drawY = mapPos.toLocalY(this.points[0][1]);
        }
        
        // Pushing and popping the clip restores the previous clip, so clipRect only narrows it for
        // this layer.
        GraphicsUtils.pushClip(g);
        g.clipRect(drawX, drawY, this.width, this.height);
        this.tiles.draw(g, drawX, drawY);
        GraphicsUtils.popClip(g);
    }
    
    /** 获取是否固定 */
    public boolean isFixed() { 
        return this.fixed; 
    }
}
