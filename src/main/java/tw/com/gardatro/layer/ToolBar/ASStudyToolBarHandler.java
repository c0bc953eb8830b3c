/*
 * Study toolbar handler type adding nothing to the general toolbar callbacks.
 */
package tw.com.gardatro.layer.ToolBar;

public interface ASStudyToolBarHandler extends ASToolbarHandler
{
}
