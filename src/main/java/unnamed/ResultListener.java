/*
 * Callback that receives one success or failure flag.
 */
package unnamed;

public interface ResultListener {
	
	public void onResult(boolean success);

}
