import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Background panel that paints only the shared image IMG0; search sizes and places it.
 */
public class worldmap extends JPanel{

search hf;// owning search panel

worldmap(search hf){
	this.hf = hf;
}// constructor

public void paint(Graphics g){
	g.drawImage(search.IMG0,0,0,this);
}// paint

}// worldmap
