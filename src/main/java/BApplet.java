import java.applet.Applet;
import java.awt.Component;

/*------------------------------------------------------------------------
Class:			BApplet
Does:			Base applet of the mill applets: places their components
				on a null layout
------------------------------------------------------------------------*/
public class BApplet extends Applet
{
	/*------------------------------------------------------------------------
	Method:			@public addObject
	Does:			Adds the component to the applet at the bounds given
					(the layout is null)
	------------------------------------------------------------------------*/
	public void addObject(Component c, int x, int y, int width, int height)
	{
		add(c);
		// The bounds given here last only while the applet has no layout manager, since one would
		// reset them when it lays out.
		c.setBounds(x,y,width,height);
	}
}
