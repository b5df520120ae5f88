import java.awt.Color;
import java.awt.Image;

/**
 * File count panel: paints IMG3 behind the match count, e.g. "2 of 5".
 */
public class img3panel extends img2panel{

img3panel(int x, int y, Color bg, search hf){
	super(x,y,bg,hf);
}// constructor

void showNumber(String s){
	showMsg(s,false);
}// showNumber

Image img(){return search.IMG3;}// image behind the text

}// img3panel
