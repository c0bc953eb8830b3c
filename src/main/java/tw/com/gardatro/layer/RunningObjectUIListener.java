/*
 * Generic event callback taking a source object and any number of extra arguments.
 */
package tw.com.gardatro.layer;

public interface RunningObjectUIListener {
	
	public void handleEvent(Object source, Object... ar);
	
}
