import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the keyword field and the five buttons; n picks the search action it calls.
 */
public class normlbut implements ActionListener{

private int n;// 0 Enter, 1 Search, 2 Clear, 3 Next, 4 Prev, 5 View Document
private search s;// search panel acted on

normlbut(int n, search s){
	this.n = n;
	this.s = s;
}// constructor

public void actionPerformed(ActionEvent e){
	switch(n){
	case 0:// Enter in keyword field
	case 1: s.seek(); break;// Search
	case 2: s.wipe(); break;// Clear
	case 3: s.next(); break;// Next
	case 4: s.prev(); break;// Prev
	case 5: s.view(); break;// View Document
	}// select n
}// actionPerformed

}// normlbut
