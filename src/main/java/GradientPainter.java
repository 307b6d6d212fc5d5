/*
 * Fills a rectangle with a vertical gradient, using color1 at the top and bottom edges and color2
 * in the middle. Each channel is blended separately, and the clip is restored afterwards.
 */
import javax.microedition.lcdui.Graphics;

public class GradientPainter extends AreaPainter {
private int color1;
private int color2;

public GradientPainter(int c1,int c2) {
	color1=c1;
	color2=c2;
}

private int interpolate(int v1,int v2,int n,int max) {
	if(v1==v2) return v1;
	if(v1<v2) return v1+n*(v2-v1)/max;
	else return v1-n*(v1-v2)/max;
}

// draws the gradient from both edges towards the middle
public void draw(int x,int y,int w,int h,Graphics g) {
	int ox=g.getClipX();
	int oy=g.getClipY();
	int ow=g.getClipWidth();
	int oh=g.getClipHeight();
	// The size grows by one so the far row and column are covered. Row i blends by i/(h/2) and is
	// drawn mirrored at both edges.
	w++;
	h++;
	g.clipRect(x,y,w,h);
	int r1=(color1>>>16)&0xFF;
	int g1=(color1>>>8)&0xFF;
	int b1=color1&0xFF;
	int r2=(color2>>>16)&0xFF;
	int g2=(color2>>>8)&0xFF;
	int b2=color2&0xFF;
	for(int i=0;i<h/2+1;i++) {
		g.setColor(ColorInterpolator.interpolate(r1,r2,i,h/2),ColorInterpolator.interpolate(g1,g2,i,h/2),ColorInterpolator.interpolate(b1,b2,i,h/2));
		g.drawLine(x,y+i,x+w,y+i);
		g.drawLine(x,y+h-i,x+w,y+h-i);
	}
	g.setColor(color2);
	g.setClip(ox,oy,ow,oh);
}
}
