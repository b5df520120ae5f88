import static org.junit.Assert.*;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives search headless on the sample site: keywords typed, buttons pressed, panels read back.
 */
public class searchtest{

static final String SITE = new File("site").toURI().toString();// sample site as a file: URL

@Rule public TemporaryFolder tmp = new TemporaryFolder();

search s;

void start(int loadMode, String indexBase, String dataBase) throws Exception{// wait for the index or an error
	s = new search(549,320,loadMode,indexBase,dataBase);
	settle();
}// start

<T> T part(Class<T> c){// first child of exactly class c
	for(Component p : s.getComponents()){if(p.getClass()==c){return c.cast(p);}}
	return null;
}// part

JButton button(String text){
	for(Component p : s.getComponents()){if(p instanceof JButton && ((JButton)p).getText().equals(text)){return (JButton)p;}}
	return null;
}// button

Object call(String name, Object... a) throws Exception{// a private member of search: field, or method taking a String
	if(a.length == 0){Field f = search.class.getDeclaredField(name); f.setAccessible(true); return f.get(s);}
	Method m = search.class.getDeclaredMethod(name,String.class); m.setAccessible(true);
	return m.invoke(s,a);
}// call

void settle() throws Exception{// until index loaded, result shown or error
	img2panel st = part(img2panel.class);
	for(int t=0;t<200;t++){
		int lp = (Integer)call("lp");
		if(st.error || lp==3 || lp==6){return;}
		Thread.sleep(50);
	}
	fail("search did not settle: "+st.msg);
}// settle

String seek(String keywords, String button) throws Exception{// type keywords, press a button, return the status line
	part(JTextField.class).setText(keywords);
	if(button == null){part(JTextField.class).postActionEvent();}// Enter
	else{button(button).doClick();}
	settle();
	return part(img2panel.class).msg;
}// seek

String serve(int cut) throws Exception{// the sample site over HTTP: each file cut after cut bytes, or no length sent if cut<0
	HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
	h.createContext("/",x -> {
		byte[] b = Files.readAllBytes(new File("site",x.getRequestURI().getPath()).toPath());
		x.sendResponseHeaders(200,cut<0 ? 0 : b.length);
		x.getResponseBody().write(b,0,cut<0 ? b.length : Math.min(cut,b.length));
		x.close();
	});
	h.start();
	return "http://127.0.0.1:"+h.getAddress().getPort()+"/";
}// serve

void shows(String title, String count){
	assertEquals(title,part(img1panel.class).msg);
	assertEquals(count,part(img3panel.class).msg);
}// shows

@Test public void loadsIndexAsResourceAndFromUrl() throws Exception{
	start(1,"",SITE);
	assertEquals("Index loaded.",part(img2panel.class).msg);
	start(2,SITE,"");
	assertEquals("Index loaded.",part(img2panel.class).msg);
	s = new search(549,320,1,"",SITE);
	while((Integer)call("lp")==0){Thread.sleep(1);}
	button("Search").doClick();// pressed while the index loads
	settle();
	assertEquals("Index loaded.",part(img2panel.class).msg);
}

@Test public void searchShowsFirstMatch() throws Exception{
	start(1,"",SITE);
	assertEquals(SITE+"quebec.html",seek("river","Search"));
	shows("Quebec City","1 of 4");
	assertEquals("An old walled city on the Saint Lawrence river in Canada.",part(img1panel.class).descr);
	assertFalse(part(img2panel.class).error);
	assertEquals(SITE+"nile.html",seek("delta",null));
	shows("The Nile","1 of 1");
	start(1,"",serve(-1));// pages sent with no length
	seek("delta",null);
	shows("The Nile","1 of 1");
	assertTrue(part(img1panel.class).descr.startsWith("The longest river"));
}

@Test public void pageHoldingBothKeywordsComesFirst() throws Exception{
	start(1,"",SITE);
	seek("river delta","Search");
	shows("The Nile","1 of 4");
}

@Test public void nextAndPrevWrapAround() throws Exception{
	start(1,"",SITE);
	seek("river","Search");
	List<String> seen = new ArrayList<>();
	String[] counts = {"4 of 4","1 of 4","2 of 4","3 of 4","4 of 4"};
	for(int i=0;i<counts.length;i++){
		seen.add(seek("river",i==0 ? "Prev" : "Next"));
		assertEquals(counts[i],part(img3panel.class).msg);
	}
	assertEquals(seen.get(0),seen.get(4));
	assertEquals(4,seen.stream().distinct().count());
}

@Test public void clearEmptiesKeywords() throws Exception{
	start(1,"",SITE);
	part(JTextField.class).setText("river");
	button("Clear").doClick();
	assertEquals("",part(JTextField.class).getText());
}

@Test public void viewDocumentWithoutDesktop() throws Exception{
	start(1,"",SITE);
	seek("nile","Search");
	button("View Document").doClick();
	assertEquals("The page should appear in a new browser tab.",part(img2panel.class).msg);
}

@Test public void noReferences() throws Exception{
	start(1,"",SITE);
	assertEquals("No references found for: xyzzy ",seek("xyzzy","Search"));
	assertEquals("No references found for:  ",seek("","Search"));
}

@Test public void errorsShowRed() throws Exception{
	String empty = tmp.newFolder().toURI().toString();
	start(2,empty,SITE);// no images
	assertTrue(part(img2panel.class).error);
	assertTrue(part(img2panel.class).msg.startsWith("imgldr() cannot load img0.png"));
	Thread.sleep(300);
	assertNull(part(img1panel.class));// search stopped before its panels and the index
	for(String n : new String[]{"img0.png","img1.png","img2.png","img3.png"}){
		Files.copy(new File("site",n).toPath(),new File(tmp.getRoot(),n).toPath());}
	start(2,tmp.getRoot().toURI().toString(),SITE);// images but no index.dat
	assertTrue(part(img2panel.class).error);
	assertTrue(part(img2panel.class).msg.startsWith("indexConnect() java.io.FileNotFoundException"));
	start(1,"",empty);// no pages
	assertTrue(seek("river","Search").startsWith("fileConnect() java.io.FileNotFoundException"));
	assertTrue(part(img2panel.class).error);
	start(1,"",serve(80));// pages cut short of their length
	assertEquals("This HTML file summary failed to load completely.",seek("delta","Search"));
	assertTrue(part(img2panel.class).error);
	start(2,serve(1000),SITE);// index.dat cut short, images whole
	assertTrue(part(img2panel.class).msg.startsWith("indexLoad() java.io.EOFException"));
	assertTrue(part(img2panel.class).error);
}

@Test public void findsEveryKeywordAndNothingBetween() throws Exception{
	start(1,"",SITE);
	int n = (Integer)call("keywordCount");
	Method kw = search.class.getDeclaredMethod("getKeyword",int.class); kw.setAccessible(true);
	List<String> words = new ArrayList<>();
	for(int k=0;k<n;k++){words.add((String)kw.invoke(s,k));}
	assertTrue(n > 30);
	List<String> tries = new ArrayList<>(List.of("","zzz"));// before the first and past the last
	for(String w : words){tries.add(w); tries.add(w+"0");}// each keyword and a word after it
	for(String w : tries){assertEquals(w,words.indexOf(w),call("find",w));}
}

@Test public void accentsCaseAndSeparators() throws Exception{
	start(1,"",SITE);
	seek("QUÉBEC","Search");
	shows("Quebec City","1 of 1");
	for(String sep : new String[]{",",";",":","."}){// space: pageHoldingBothKeywordsComesFirst
		assertEquals(SITE+"nile.html",seek("river"+sep+"delta","Search"));
		shows("The Nile","1 of 4");
	}
}

@Test public void pageWithoutDescription() throws Exception{
	start(1,"",SITE);
	seek("tokyo","Search");
	shows("Tokyo","1 of 1");
	assertEquals("[No Description]",part(img1panel.class).descr);
}

}// searchtest
