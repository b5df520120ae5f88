import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Page summary: paints IMG1 behind the page's title and, below it, its description, wrapped.
 */
public class img1panel extends img2panel{

volatile String descr = "";// page description

img1panel(int x, int y, Color bg, search hf){
	super(x,y,bg,hf);
}// constructor

void showSummary(String title, String descr){// called from search's polling thread
	this.descr = descr;
	showMsg(title,false);// title on the first line
}// showSummary

Image img(){return search.IMG1;}// image behind the text

public void paintComponent(Graphics g){
	super.paintComponent(g);
	FontMetrics fm = g.getFontMetrics();
	int y = 28+fm.getHeight();// description starts below the title
	String line = "";
	for(String w : descr.split(" ")){
		if(!line.isEmpty() && fm.stringWidth(line+w) > getWidth()-16){
		g.drawString(line,8,y);
		y += fm.getHeight();
		line = "";}// line full: draw it
		line += w+" ";
	}
	g.drawString(line,8,y);
}// paintComponent

}// img1panel
