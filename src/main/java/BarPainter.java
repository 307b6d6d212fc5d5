/*
 * Draws a horizontal bar from a left end image, a repeated middle tile and a right end image, all
 * aligned to the bottom edge of the area. The images are loaded once in the constructor, and any
 * that fails to load stays null and is skipped when drawing. The graphics translation and clip are
 * restored afterwards.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BarPainter extends AreaPainter {
private Image leftImage;
private Image rightImage;
private Image tileImage;

public BarPainter(String left,String right,String tile) {
	try {
	leftImage=App.loadImage(left,this,false);
	} catch(IOException ioex) {}
	try {
	rightImage=App.loadImage(right,this,false);
	} catch(IOException ioex) {}
	try {
	tileImage=App.loadImage(tile,this,false);
	} catch(IOException ioex) {}
}

public void draw(int x,int y,int width,int height,Graphics g) {
	int originalClipX=g.getClipX();
	int originalClipY=g.getClipY();
	int originalClipWidth=g.getClipWidth();
	int originalClipHeight=g.getClipHeight();
	int originalTranslateX=g.getTranslateX();
	int originalTranslateY=g.getTranslateY();
	// Translation is relative, so it is undone below by the difference from the saved origin.
	g.translate(x,y);

	int leftWidth=0;
	int rightWidth=0;
	if(leftImage!=null) {
		leftWidth=leftImage.getWidth();
		g.drawImage(leftImage,0,height,Graphics.BOTTOM|Graphics.LEFT);
	}
	if(rightImage!=null) {
		rightWidth=rightImage.getWidth();
	}
	// fill the space between the end images with the tile image
	if(tileImage!=null) {
		int tileWidth=tileImage.getWidth();
		// Tiles continue while their start is at most width-rightWidth. For example, width 100,
		// ends of 10 and a tile of 16 give tiles at 10, 26, 42, 58, 74 and 90, and the right end
		// drawn afterwards covers the overlap.
		for(int tx=leftWidth;tx<(width-rightWidth)+1;tx+=tileWidth) {
			g.drawImage(tileImage,tx,height,Graphics.BOTTOM|Graphics.LEFT);
		}
	}
	if(rightImage!=null) {
		g.drawImage(rightImage,width,height,Graphics.BOTTOM|Graphics.RIGHT);
	}
	g.translate(originalTranslateX-g.getTranslateX(),originalTranslateY-g.getTranslateY());
	g.setClip(originalClipX,originalClipY,originalClipWidth,originalClipHeight);
}
}
