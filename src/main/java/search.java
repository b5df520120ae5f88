import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class search extends JPanel implements Runnable{

private static final Font pf = new Font("SansSerif",Font.BOLD,14);
private static final Font bf = new Font("SansSerif",Font.BOLD,16);
private static final Color bg = new Color(0xF4F4F4);
private static final Color BG = new Color(0xEEEEEE);
static BufferedImage IMG0, IMG1, IMG2, IMG3;

private imgldr imageLoader;
private worldmap wm;

private boolean Init2started = false;// Init2() has started
private boolean Init2finished = false;// Init2() has finished

private int XE = 549;// default width
private int YE = 320;// default height
private int loadMode = 0;// program load mode (0=file) (1=resource) (2=web)
private int keywordCount;// number of keywords in index
private int keywordBase;// start of keyword text in INDEX[]
private int postingOffsets;// start of posting offset table in INDEX[]
private int postingBase;// start of postings in INDEX[]
private int fileOffsets;// start of file name offset table in INDEX[]
private int fileNameBase;// start of file names in INDEX[]
private int keywords = 0;// number of keywords from user
private int RANK[];// posting numbers of matching files in rank order
private int SIGF[];// significance ranking of files
private int fsp = 0;// file start position in postings
private int fse = 0;// number of files returned by search
private int fsi = 0;// current file index
private volatile int lp = 0;// loadstate of program (0=unavailable)
private int len = 0;// bytes to be read
private int suc = 0;// number of bytes successfully read
private int fontHeight;
private int space;
private int type = 0;

private byte INDEX[];// buffer for index.dat
private String result;
private String text = "";
private String Title = "";// name of doc
private String Descr = "";// description of doc
private String indexBase = "";// path to index.dat (url in web mode)
private String dataBase = "";// path to web pages
private String wp = "";// current web page being displayed
private String KeyWs = "";// selected keywords for search

private URL url;
private volatile Thread TH;// thread to start search
private InputStream in;

private JLabel KL;
private JTextField KF;

private JButton CB;// clear button
private JButton SB;// search button
private JButton NB;// next button
private JButton PB;// prev button
private JButton VB;// view button

private img1panel img1;// HTML title/description
private img2panel img2;// status messages
private img3panel img3;// file count

search(int x, int y, int loadMode, String indexBase, String dataBase){// Constructor
	XE = x;// set width
	YE = y;// set height
	setPreferredSize(new Dimension(XE,YE));// window size
	this.loadMode = loadMode;// choose loadMode of search (0, 1 or 2)
	this.indexBase = indexBase;// set path to index.dat
	this.dataBase = dataBase;// set path to web pages
	// With a null layout every child is placed by its setBounds call.
	setLayout(null);// allow components to be moved
	setFont(pf);

	KL = new JLabel("KEYWORDS:");
	KL.setFont(bf);
	KF = new JTextField();
	KF.setFont(pf);
	CB = new JButton();
	CB.setText("Clear");// Clear keywords entered
	SB = new JButton();
	SB.setText("Search");// Search inverted index
	NB = new JButton();
	NB.setText("Next");// Display next selected Web page
	PB = new JButton();
	PB.setText("Prev");// Display previous selected Web page
	VB = new JButton();
	VB.setText("View Document");// Open selected Web page in browser

	add(KL);KL.setBounds(12,12,117,30);
	add(KF);KF.setBounds(129,12,240,30);
	add(CB);CB.setBounds(463,12,70,30);
	add(SB);SB.setBounds(381,12,70,30);
	add(NB);NB.setBounds(264,253,60,30);
	add(PB);PB.setBounds(336,253,60,30);
	add(VB);VB.setBounds(408,253,125,30);

	CB.setMargin(new Insets(3,3,3,3));
	SB.setMargin(new Insets(3,3,3,3));
	NB.setMargin(new Insets(3,3,3,3));
	PB.setMargin(new Insets(3,3,3,3));
	VB.setMargin(new Insets(3,3,3,3));

	KF.addActionListener(new normlbut(0,this));
	CB.addActionListener(new normlbut(2,this));
	SB.addActionListener(new normlbut(1,this));
	NB.addActionListener(new normlbut(3,this));
	PB.addActionListener(new normlbut(4,this));
	VB.addActionListener(new normlbut(5,this));

	int x2 = 521;// width of status panel
	int y2 = 30;// height of status panel
	img2 = new img2panel(x2,y2,bg,this);
	add(img2);img2.setBounds(12,213,x2,y2);

	imageLoader = new imgldr(this,img2,loadMode,indexBase);// load images

	TH = new Thread(this);// Instantiate a Thread object;
	TH.start();// Start the thread;
}// Constructor

public static void main(String[] args){// start: loadMode indexBase dataBase
	JFrame f = new JFrame("search");
	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);// closing the window ends the program
	f.add(new search(549,320,args.length>0?Integer.parseInt(args[0]):0,args.length>1?args[1]:"",
		args.length>2?args[2]:new File("").getAbsoluteFile().toURI().toString()));// pages default to the working folder
	f.pack();
	f.setVisible(true);
}// main

private void scheduleInit2(){
	// This is set before dispatching so later polls never schedule a second init2. If
	// invokeAndWait fails it stays set, and init2 is not tried again.
	Init2started = true;
	try{// run on the event dispatch thread (once images obtained)
		// invokeAndWait blocks this polling thread until the components are added, so no load step
		// runs before img1 and img3 exist.
		SwingUtilities.invokeAndWait(
			new Runnable(){
			public void run(){
			init2();// create remaining panels/images
		}}
		);
	}
	catch(Exception e){System.out.println("createGUI phase 2 didn't successfully complete");}
}

private void init2(){// called after images are loaded

	int x = 521;// width of HTML title/description panel
	int y = 151;// height of HTML title/description panel
	img1 = new img1panel(x,y,bg,this);
	add(img1);img1.setBounds(12,52,x,y);

	int x3 = 100;// width of file count panel
	int y3 = 30;// height of file count panel
	img3 = new img3panel(x3,y3,bg,this);
	add(img3);img3.setBounds(12,253,x3,y3);
	
	wm = new worldmap(this);
    // Swing paints components added earlier on top, so the map, added last, lies beneath every
    // control as the background.
    add(wm);wm.setBounds(0,0,545,295);

	System.out.println("Images installed.");
	repaint();

	// lp=1 is set last, so index loading, and later fileLoad's use of img1 and img3, start only
	// after the panels exist.
	lp = 1; Init2finished = true;// loads index.dat (set LP)
}// Init2

/**
 * Polls the load state every 50 ms on its own thread for as long as TH is non-null.
 */
public void run(){
	while(TH != null){// main loop
	runloop();// main application loop
	try{Thread.sleep(50);}catch(InterruptedException e ){}// slow down main application
}}// run

private void runloop(){
	
	if(imageLoader.awaitingImages()){return;}// still waiting for images
	if(!imageLoader.imagesLoaded()){return;}// something is wrong
	if(!Init2finished){
		if(!Init2started){scheduleInit2();}
		return;
	}

	// lp is the load state: 0 stopped after an error, 1 and 2 open and read the index, 3 idle
	// awaiting a search, 4 and 5 open and read a page summary, 6 idle showing a result. States 0,
	// 3 and 6 do nothing here; the buttons move lp on.
	switch(lp){
	case 1:// open index.dat
		indexConnect();// Open connection to index.dat & create buffer
		break;
	case 2:// read index.dat
		indexLoad();// Read index.dat into buffer
		break;
	case 4:
		fileConnect();// Open connection to HTML file
		break;
	case 5:// read summary of HTML file
		fileLoad();// Read summary of HTML file
		break;
	}// select lp
}// runloop

private void indexConnect(){
	img2.showMsg("Opening connection to index...",false);
	String name = "index.dat";// what to load

	try{
	switch(loadMode){
	case 0:// "normal mode" (from file on disk)
		File f = new File(name);
		len = (int)f.length();
		in = new FileInputStream(name);
		break;
	case 1:// from class resource
		// A resource stream gives no length, so a fixed 128 KiB buffer is used; a larger index
		// overflows it and the load stops with lp=0.
		len = 0x20000;// buffer size for index.dat
		in = this.getClass().getResourceAsStream(name);
		break;
	case 2:// "web mode" (from server)
		URLConnection connection = new URL(indexBase+name).openConnection();
		in = connection.getInputStream();
		// getContentLength() is -1 when the server sends no length; the allocation below then
		// throws and the load stops with lp=0.
		len = connection.getContentLength();
		break;
	}// select loadMode

	INDEX = new byte[len];// allocate buffer to hold index.dat
	suc = 0;// prepare to read full index.dat
	lp = 2;// read index to buffer
	}catch(Exception e ){
		try{in.close();}catch(Exception x){}// release the stream, if open
		lp=0;
		img2.showMsg("indexConnect() "+e,true);
	}
}// indexConnect

private void indexLoad(){
	img2.showMsg("Loading index from server...",false);

	try{
	if(loadMode == 1){
		int i;// read index byte by byte
		while((i=in.read()) != -1){
		INDEX[suc++]=(byte)i;}// copy from stream
		// len becomes the number of bytes actually read, so the check below treats the index as
		// complete.
		len = suc;
	}else{
		int i;// read index byte by byte
		while(suc<len && (i=in.read()) != -1){
		INDEX[suc++]=(byte)i;}// copy from stream
	}
	// In web mode a stream that ends before len stops the load with an error. File and resource
	// modes parse whatever was read.
	if(loadMode<2 || suc>=len){

		// The header is five big-endian ints at bytes 0 to 19, each an offset counted from byte
		// 20. The keyword offset table holds one entry more than there are keywords, the last
		// marking the end of the final keyword. A first value of 400 means 100 offsets, 99
		// keywords, and keyword text starting at byte 420.
		keywordBase = getInt(0<<2);// size of keyword offset table
		keywordCount = (keywordBase>>2)-1;// number of keywords
		keywordBase += 20;// skip 20-byte header

		postingOffsets = getInt(1<<2) + 20;// start of posting offset table
		postingBase = getInt(2<<2) + 20;// start of postings

	fileOffsets =  getInt(3<<2)+20;// start of file name offset table
	fileNameBase =  getInt(4<<2)+20;// start of file names

	in.close();// close connection to index.dat
	lp = 3;// wait here for file search
	img2.showMsg("Index loaded.",false);
	KF.requestFocus();// go to keyword entry field
	}else{throw new EOFException();}// web stream ended before len
	}catch(Exception e ){
		try{in.close();}catch(Exception x){}// release the stream, if open
		img2.showMsg("indexLoad() "+e+" "+len+" "+suc,true);
		lp=0;// abort connection attempt
	}
}// indexLoad

private void fileConnect(){
	img2.showMsg("Opening connection to HTML file...",false);

	try{
	wp = dataBase+getFS(fsi);
	System.out.println(wp);
	URLConnection connection = new URL(wp).openConnection();
	in = connection.getInputStream();
	len = connection.getContentLength();
	suc = 0;// prepare to read HTML file
	lp = 5;// read file summary
	}catch(Exception e ){
		img2.showMsg("fileConnect() "+e,true);
		lp=0;// abort connection attempt
	}
}// fileConnect

private void checkTitle(){
	if(!Title.equals("")){
	// Only one leading and one trailing '\n' are removed; '\r' and spaces stay.
	if(Title.indexOf('\n')==0){// strip leading (and trailing) newline
		Title = Title.substring(1,Title.length());}
	if(Title.endsWith("\n")){
		Title = Title.substring(0,Title.length()-1);}
	}
}// checkTitle

/**
 * Sets Descr as a side effect. The parts must appear in the order meta, name, =, description,
 * content, =, then a double-quoted value: meta name="description" content="Maps" gives Maps.
 * Matching ignores case, but the value keeps the case it has in tag.
 */
private boolean isDescriptionTag(String tag){
	String s = tag.toLowerCase();
	int meta, name, eq, desc, content, valueEq, open, close;
	if((meta=s.indexOf("meta"))!=-1){
	if((name=s.indexOf("name",meta+4))!=-1){
	if((eq=s.indexOf('=',name+4))!=-1){
	if((desc=s.indexOf("description",eq+1))!=-1){
	// look for description content
	if((content=s.indexOf("content",desc+8))!=-1){
	if((valueEq=s.indexOf('=',content+7))!=-1){
	if((open=s.indexOf('"',valueEq+1))!=-1){
	if((close=s.indexOf('"',open+1))!=-1){
		Descr = tag.substring(open+1,close);
		return true;
	}}}}}}}}
	return false;
}// isDescriptionTag

private void fileLoad(){
	img2.showMsg("Loading HTML file summary...",false);
	int done = 0;// loop flag: 1=summary complete
	int t = 0;// copy to Title: 1=yes, 0=no
	int in_tag = 0;
	String tag = "";
	Title = "";// cumulative copied characters
	Descr = "";// description of HTML file

	try{
	char c; int i;// character and byte read
	while( (suc<len || len<0) && (i=in.read()) != -1){// len is -1 when the server sends none
		c = (char)i;
		suc++;
		// A tag's text is gathered between '<' and '>'. Only bare <title> and </title> match, so a
		// title tag with attributes is not recognised.
		if(c == '<'){in_tag = 1; continue;}
		if(c == '>'){
			String s = tag.toLowerCase();

			if(s.equals("title")){t=1;}
			else if(s.equals("/title")){t=0;}
			else if(isDescriptionTag(tag)){done = 1; break;}
			else if(s.equals("/head")){Descr="[No Description]"; done=1; break;}
			tag = "";
			in_tag=0;
			continue;
		}
		if(in_tag!=0){tag += c;}
		else{
		if(t!=0){Title += c;}// accumulate Title characters
		}
	}// copy Title & Description from the HTML document file
	// The summary counts as incomplete only if fewer than len bytes were read and neither a
	// description nor </head> was met. A page read in full without either keeps an empty
	// description.
	if(done == 0 && suc<len){// summary incomplete in file
		img1.showSummary("","");
		img2.showMsg("This HTML file summary failed to load completely.",true);
		img3.showNumber("");
		lp=0;// abort connection attempt
		return;
	}
	in.close();// close connection to HTML file
	checkTitle();// check & strip "\n" from Title
	img1.showSummary(Title,Descr);
	img2.showMsg(wp,false);
	img3.showNumber(""+(fsi+1)+" of "+fse);
	lp = 6;// ready to read next document
	}catch(Exception e ){
		try{in.close();}catch(Exception x){}// release the stream
		img2.showMsg("fileLoad() "+e+len+" "+suc,true);
		lp=0;// abort connection attempt
	}
}// fileLoad

/**
 * Keywords must be stored in ascending String.compareTo order. A search with a halving step
 * narrows pos, then a linear walk finishes. Once the walk has moved both up and down it has passed
 * where the word would sit, so the word is absent.
 */
private int find(String s){// binary search for keyword in index

	int ptr, pos;// step and position for coarse search of index
	pos = keywordCount>>1;// check root of search tree first
	ptr = pos;
	while((ptr=ptr>>1)>0){
	int cmp = s.compareTo(getKeyword(pos));
	if(cmp>0){pos+=ptr;}
	else if(cmp>=0){return pos;}// fast return
	else{pos-=ptr;}
	}
	// pos=record where search has skipped to...

	boolean up=false,dn=false;// directions already searched

	while(up==false || dn==false){// look up, down for a match
	if(s.compareTo(getKeyword(pos))>0){
		pos=pos+1;// step up
		if(pos>=keywordCount){return -1;}// past end of index
		up=true;}
	else if(s.compareTo(getKeyword(pos))>=0){// if match
		return pos;}
	else{
		pos=pos-1;// step down
		if(pos<0){return -1;}// before start of index
		dn=true;}
	}// stop once both directions have been tried

	return -1;// not in index
}// find

private int getInt(int i){
	return 	(INDEX[i]&0xFF)<<24 |
		(INDEX[i+1]&0xFF)<<16 |
		(INDEX[i+2]&0xFF)<<8 |
		(INDEX[i+3]&0xFF);
}// getInt

private String getKeyword(int k){
	int s = getInt(20+(k<<2));// get start of Keyword
	int e = getInt(20+((k+1)<<2));// get end of Keyword
	String l = "";// Keyword is empty
	while(s<e){l+=(char)(INDEX[keywordBase+s++]);}// get next character from buffer
	return l;
}// getKeyword

/**
 * qs sorts ascending, so reading RANK from its end shows the most significant file first: with
 * fse=5 and i=0 this reads RANK[4].
 */
private String getFS(int i){// return wp[i] from sorted ranks
	i = fsp+(RANK[fse-i-1]<<1);// reverse order
	// Each posting is a 2-byte big-endian file id, which limits the index to 65536 files. The file
	// name offset table entry at fileID+1 marks the end of the name.
	int fileID = ((INDEX[i++]&0xFF)<<8)|(INDEX[i]&0xFF);
	i = fileNameBase+getInt(fileOffsets+(fileID<<2));// get start of web page name
	int e = fileNameBase+getInt(fileOffsets+((fileID+1)<<2));// get end of web page name
	String l = "";// web page name is empty
	while(i<e){l+=(char)(INDEX[i++]);}// get next character from buffer
	return l;
}// getFS

void wipe(){
	KF.setText(""); KF.requestFocus();
}// wipe

void seek(){
	if(lp==2 || keywordBase==0){return;}// index not loaded yet
	if((keywords=getKeyWords())>0){
	fsi=0;// display first file
	lp = 4;// read file to buffer
	}// process keywords if given
	else{
		fse=0;
		lp = 6;// display nothing
		img2.showMsg("No references found for: "+KeyWs,false);
	}// no keywords
}// seek

void next(){
	if(fse>0){// don't count zero matches
	// Next and Prev wrap around; fsi stays in 0..fse-1 and is shown as fsi+1.
	if(fsi<fse-1){fsi++;}
	else{fsi=0;}
	lp = 4;// read file to buffer
	}// fse>0
}// next

void prev(){
	if(fse>0){// don't count zero matches
	if(fsi>0){fsi--;}
	else{fsi=fse-1;}
	lp = 4;// read file to buffer
	}// fse>0
}// previous

void view(){
	img2.showMsg("The page should appear in a new browser tab." ,false);
	try{// make file appear in default web browser
		// When the desktop is not supported nothing opens, though the message above is still
		// shown.
		if (Desktop.isDesktopSupported()){Desktop.getDesktop().browse(new URI(wp));}
	}catch(Exception e){System.out.println(""+e);img2.showMsg(""+e ,false);}
}// view

private int getKeyWords(){// look up keywords, return number found in index
	KeyWs = removeAccents(KF.getText().trim().toLowerCase());// string entered by user
	// The trailing space ends the last word, so length is never below 1 and the check below never
	// returns.
	KeyWs += (' ');// so last keyword is auto-detected
	int length = KeyWs.length();// number of characters entered +1
	if(length<1){return 0;}// no keywords
	int i,r,w=0;// character, file and rank counters
	int hr;// keyword found in index
	int[] KWs = new int[length];// start of postings per keyword
	int[] nof = new int[length];// number of files per keyword
	int NK=0;// number of keywords found (16 max)
	char c;// character read while parsing KeyWs
	String word = "";// keyword to search index for
	boolean skip=false,found=false;// word separation flags

	for(i=0;i<length;i++){
		c = KeyWs.charAt(i);// get next character
		if((c==' '||
	 	    c == ':'||
	 	    c == ','||
	 	    c == ';'||
	 	    c == '.')&&found && !skip){// start new word
		if((hr=find(word))!=-1){// if word is in index
		KWs[NK]=postingBase+getInt(postingOffsets+(hr<<2));// get start of postings table
		// NK++ takes effect once the index is evaluated and before the right side runs, so
		// KWs[NK-1] is the start just stored. Postings are 2 bytes each, so a 40-byte span gives
		// 20 files.
		nof[NK++]=((postingBase+getInt(postingOffsets+((hr+1)<<2)))-KWs[NK-1])>>1;// get number of postings
		if(NK>15){break;}// at most 16 keywords
		}
		word= "";// clear for next keyword
		skip=true;
		}else if((c>='0' && c<='9') || (c>='A' && c<='Z') || (c>='a' && c<='z')){
		word += c;// append to end of word
		found=true;
		skip=false;
	}}// end while getting words

	// Words not in the index are dropped, so the first word that is found decides alone which
	// files are returned; the others only rank them. If no word is found, KWs[0] and nof[0] are 0
	// and the result is empty.
	fsp = KWs[0];// start of postings for keyword[0]
	fse = nof[0];// number of postings for keyword[0]
	RANK = new int[fse];// posting numbers in sorted rank order

	for(w=0;w<fse;w++){RANK[w]=w;}// postings to be sorted by rank

	if(NK<2){// no need to sort outputs
		return NK;// one keyword input
	}

	SIGF = new int[fse];// significance per file

	// A file listed under the first keyword gains 1 for each other keyword that also lists it.
	// With three keywords, a file found under all three scores 2. Files are compared by name
	// address, which matches comparing ids.
	for(i=1;i<NK;i++){
		w = KWs[i];// start of postings[new keyword]
		int n = nof[i];// number of postings[new keyword]
		for(r=0;r<fse;r++){
			hr = getFSref(fsp,r);// file address from keyword[0]

			for(int t=0;t<n;t++){
				if(hr==getFSref(w,t)){
				SIGF[r]++;// => doc exists
	}}}}// significance = co-occurrence of keywords in a file

	qs(0,fse-1);// sort files by significance
	return NK;
}// index keywords

/**
 * Input is lowercased before this call, so only lowercase accented letters need mapping.
 */
private static String removeAccents(String text) {
    return text.replaceAll("[èéêë]", "e")
               .replaceAll("[ûùúü]", "u")
               .replaceAll("[ïîíì]", "i")
               .replaceAll("[àáâã]", "a")
               .replaceAll("[ôóòõ]", "o")
               .replaceAll("[ç]", "c");
} 

private int getFSref(int i, int t){// get address of file name for posting[t] // limited to 64K web pages
	t=i+(t<<1);// 2 bytes per posting
	int o=((INDEX[t++]&0xFF)<<8)|(INDEX[t]&0xFF);// get file id of posting[t]
	return fileNameBase+getInt(fileOffsets+(o<<2));// get address of file name
}// get local file

/**
 * Each swap moves the RANK entry along with its SIGF entry so the pair stays matched.
 */
private void qs(int lo0, int hi0){// quicksort SIGF[] ascending, moving RANK[] along
	int lo = lo0, hi = hi0;
	if(hi0 > lo0){
	int mid=SIGF[(lo0+hi0)>>1],d1,d2;

	while(lo<=hi){
		for(;lo<hi0&&SIGF[lo]<mid;lo++);
		for(;hi>lo0&&SIGF[hi]>mid;hi--);
		if(lo<=hi){
		d1=SIGF[lo];d2=RANK[lo];
		SIGF[lo]=SIGF[hi];RANK[lo]=RANK[hi];
		SIGF[hi]=d1;RANK[hi]=d2;
		lo++;hi--;
	}}// partition around mid

	if(lo0<hi) qs(lo0,hi);// sort lower part
	if(lo<hi0) qs(lo,hi0);// sort upper part
}}// qs


}// search
