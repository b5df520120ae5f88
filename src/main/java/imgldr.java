import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads search.IMG0..IMG3 on its own thread from where index.dat comes from in each load mode.
 */
public class imgldr implements Runnable{

private search s;
private img2panel msg;// status line
private int loadMode;// 0=file 1=resource 2=web
private String indexBase;// url of the images in web mode
private volatile boolean waiting = true;// loading has not ended
private volatile boolean loaded = false;// all four images loaded

imgldr(search s, img2panel msg, int loadMode, String indexBase){
	this.s = s;
	this.msg = msg;
	this.loadMode = loadMode;
	this.indexBase = indexBase;
	new Thread(this).start();
}// constructor

boolean awaitingImages(){return waiting;}

boolean imagesLoaded(){return loaded;}

public void run(){
	String name = "";// image being loaded
	try{
	search.IMG0 = load(name = "img0.png");// world map
	search.IMG1 = load(name = "img1.png");// title/description
	search.IMG2 = load(name = "img2.png");// status
	search.IMG3 = load(name = "img3.png");// file count
	loaded = true;
	msg.showMsg("Images loaded.",false);
	}catch(Exception e){msg.showMsg("imgldr() cannot load "+name+" "+e,true);}
	waiting = false;
}// run

private BufferedImage load(String name) throws Exception{
	msg.showMsg("Loading "+name+"...",false);
	URL u = null;
	switch(loadMode){
	case 0: u = new File(name).toURI().toURL(); break;// file in working folder
	case 1: u = s.getClass().getResource(name); break;// class resource
	case 2: u = new URL(indexBase+name); break;// web
	}// select loadMode
	BufferedImage b = ImageIO.read(u);
	if(b == null){throw new Exception("not an image");}
	return b;
}// load

}// imgldr
