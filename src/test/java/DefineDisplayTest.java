/*
 * Tests DefineDisplay by giving it a host built from one dynamic proxy: parameters come from
 * m_params, the code base points at a local HTTP server started once for the class, and status
 * text and shown documents are recorded in lists. Each test calls open with a display string and a
 * Win flag, then works the applet by sending ACTION_EVENTs to action(). It then checks the items
 * of the two List components and what the applet reported. With Win "1" the results are expected
 * through showStatus; with "0" they are expected as documents shown in the "control" target.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.Label;
import java.awt.List;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*------------------------------------------------------------------------
Drives DefineDisplay as its host does, against the mill server stand-in
(stubs/MillServer.java, whose tables are in stubs/tables.txt)
------------------------------------------------------------------------*/
public class DefineDisplayTest
{
	private static HttpServer m_server;
	private final Map<String,String> m_params = new HashMap<>();
	private final java.util.List<String> m_status = new ArrayList<>();
	private final java.util.List<String> m_documents = new ArrayList<>();
	private DefineDisplay m_applet;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 makes the system pick a free port; codebase() reads the real port back from the
		// server.
		m_server = MillServer.start(0);
	}

	@AfterClass
	public static void stopServer()
	{
		m_server.stop(0);
	}

	private String codebase()
	{
		// The expected document URLs in the tests are this code base followed by
		// "../../scripts/mill/...", so they depend on it ending in /mill/applets/.
		return "http://localhost:"+m_server.getAddress().getPort()+"/mill/applets/";
	}

	// The host's part: parameters, code base, status text and documents
	private void open(String display, String win)
	{
		m_params.put("stringUser","pat");
		m_params.put("stringDisplay",display);
		m_params.put("Win",win);
		// The proxy implements both interfaces, and getAppletContext returns the proxy itself, so
		// one object is both stub and context. Any other method gets null.
		Object host = Proxy.newProxyInstance(getClass().getClassLoader(),new Class<?>[] {AppletStub.class,AppletContext.class},(proxy,method,args) ->
		{
			switch (method.getName())
			{
				case "getParameter":		return m_params.get(args[0]);
				case "getCodeBase":			return new URL(codebase());
				case "getAppletContext":	return proxy;
				case "showStatus":			m_status.add((String)args[0]); break;
				case "showDocument":		m_documents.add(args[0]+" "+args[1]);
			}
			return null;
		});
		// A second open in the same test builds a new applet but keeps m_status and m_documents,
		// so entries from earlier opens stay in the lists.
		m_applet = new DefineDisplay();
		m_applet.setStub((AppletStub)host);
		m_applet.init();
	}

	/**
	 * Only direct children of the applet are searched, in the order they were added; available()
	 * and selected() rely on that order.
	 */
	private <T extends Component> java.util.List<T> components(Class<T> type)
	{
		java.util.List<T> found = new ArrayList<>();
		for (Component c : m_applet.getComponents()) if (type.isInstance(c)) found.add(type.cast(c));
		return found;
	}

	private void press(String label)
	{
		// Every button with the label is pressed, and a label that matches none does nothing.
		for (Button b : components(Button.class)) if (b.getLabel().equals(label)) press(b);
	}

	private void press(Object target)
	{
		// In the AWT 1.0 event model a double-click on a List posts an ACTION_EVENT with the List
		// as target, so passing a List here imitates a double-click.
		m_applet.action(new Event(target,Event.ACTION_EVENT,null),null);
	}

	private List available()	{ return components(List.class).get(0); }
	private List selected()		{ return components(List.class).get(1); }

	@Test
	public void openFillsSelectedInDisplayOrderAndAvailableWithTheRest()
	{
		open("030198","0");
		assertArrayEquals(new String[] {"Reels","Downtime"},selected().getItems());
		assertArrayEquals(new String[] {"Production","Grades","Rolls","Shipping","Quality","Steam",""},available().getItems());

		// No status is expected from the first open, so the load error must be the first entry
		// recorded.
		open("0301","0");
		assertTrue(m_status.get(0),m_status.get(0).startsWith("Init and Load error at: 1=="));
	}

	@Test
	public void addByButtonAndDoubleClickMovesToTheEnd()
	{
		open("030198","0");
		available().select(1);
		press("Add >>");
		available().select(0);
		press(available());
		// Grades at index 1 is appended first; Production, which is now at index 0, is then
		// appended after it.
		assertArrayEquals(new String[] {"Reels","Downtime","Grades","Production"},selected().getItems());
		assertArrayEquals(new String[] {"Rolls","Shipping","Quality","Steam",""},available().getItems());
	}

	@Test
	public void removeInsertsBeforeTheFirstNameSortingAfterIt()
	{
		open("030198","0");
		selected().select(0);
		press("<< Remove");
		selected().select(0);
		press(selected());
		assertEquals(0,selected().getItemCount());
		// Reels goes in before Rolls, the first item sorting after it; Downtime goes before
		// Production, so it lands at index 0.
		assertArrayEquals(new String[] {"Downtime","Production","Grades","Reels","Rolls","Shipping","Quality","Steam",""},available().getItems());
	}

	@Test
	public void moveUpAndDownStopAtEitherEnd()
	{
		open("03000198","0");
		selected().select(0);
		press("Move Up >>");
		press("Move Down >>");
		press("Move Down >>");
		press("Move Down >>");
		// Move Up at index 0 changes nothing; two Move Downs take the first item to index 2, and
		// the third stops at the end.
		assertArrayEquals(new String[] {"Production","Downtime","Reels"},selected().getItems());
		assertEquals(2,selected().getSelectedIndex());
	}

	@Test
	public void addAllThenClearAll()
	{
		open("030198","0");
		press("Add All >>");
		assertArrayEquals(new String[] {"Reels","Downtime","Production","Grades","Rolls","Shipping","Quality","Steam"},selected().getItems());
		assertEquals(0,available().getItemCount());
		press("<< Clear All");
		assertEquals(0,selected().getItemCount());
		// Add All does not carry the blank item across, and Clear All leaves available sorted
		// alphabetically.
		assertArrayEquals(new String[] {"Downtime","Grades","Production","Quality","Reels","Rolls","Shipping","Steam"},available().getItems());
	}

	@Test
	public void okRefusesAnEmptyListAndSavesTheListAsOrdered()
	{
		open("030198","1");
		press("<< Clear All");
		press("Ok");
		assertEquals("Define Display cannot be empty.  Add a table and click Ok.",components(Label.class).get(0).getText());
		assertEquals(0,m_status.size());

		open("03001298","1");
		selected().select(2);
		press("Move Up >>");
		press("Ok");
		// The third two-character code of the display string is expected to have moved ahead of
		// the second.
		assertEquals("[DD|pat|03120098]",m_status.toString());

		open("030198","0");
		press("Ok");
		assertEquals("["+codebase()+"../../scripts/mill/millctrl.dll?DD?User=pat&DString=030198 control]",m_documents.toString());
	}

	@Test
	public void cancelRestoresTheOriginalDisplay()
	{
		open("030198","1");
		press("<< Clear All");
		press("Cancel");
		assertEquals("[DD|pat|030198]",m_status.toString());

		open("030198","0");
		press("Cancel");
		assertEquals("["+codebase()+"../../scripts/mill/millctrl.dll?Control?User=pat&OPEN=RESTORE control]",m_documents.toString());
	}

	@Test
	public void pageScriptLocatesTablesByNameAndDescription()
	{
		open("030198","0");
		assertEquals(12,m_applet.PublicLocate("Steam"));
		m_applet.PublicInit();
		// PublicInit is called before PublicLocateD; a description that is not found gives -1.
		assertEquals(6,m_applet.PublicLocateD("Lab tests by reel"));
		assertEquals(-1,m_applet.PublicLocateD("No such table"));
	}
}
