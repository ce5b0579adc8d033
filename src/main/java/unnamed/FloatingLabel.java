/*
 * Moves a point up 16 pixels per call until it passes the top edge.
 */
package unnamed;

public class FloatingLabel {
	
	public int x,y;
	
	public boolean alive=true;
	
	public void moveUp() {
		y-=16;
		if(y<0) alive=false;
	}

}
