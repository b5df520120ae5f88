import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Status line: paints IMG2 behind the last message, in red when it is an error.
 */
public class img2panel extends JPanel{

volatile boolean error;// message is an error
volatile String msg = "";// message shown

img2panel(int x, int y, Color bg, search hf){
	setBackground(bg);
	setSize(x,y);
}// constructor

void showMsg(String msg, boolean error){// called from search's polling thread
	this.error = error;
	this.msg = msg;
	repaint();
}// showMsg

Image img(){return search.IMG2;}// image behind the text

public void paintComponent(Graphics g){
	super.paintComponent(g);
	g.drawImage(img(),0,0,this);
	g.setColor(error ? Color.RED : getForeground());
	g.drawString(msg,8,20);
}// paintComponent

}// img2panel
