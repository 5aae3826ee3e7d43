/*
 * An applet that lets a user choose and order the tables shown in a display, using an available
 * list and a selected list side by side. At start it reads the table catalogue from a server URL
 * into parallel name and description arrays, decodes the saved display string into the selected
 * list, and puts every other table in the available list. The buttons and double-clicks then move
 * names between the two lists and reorder them, and the flag column of m_nAI tracks which tables
 * are selected. Ok encodes the selected list back into a display string and sends it out, while
 * Cancel sends the original string. InitArrays must run before either Load method, because both
 * read the arrays it fills.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DefineDisplay extends BApplet
{
private static final long serialVersionUID = -3089807955156211696L;

	/**
	 * Sets the size of every table array, and also acts as the two-digit end marker in display
	 * strings, so a table number can never be 98.
	 */
	private final int m_nNumberofRows=98;
	private final Font labelFont = new Font("SansSerif", Font.PLAIN, 12);
	private String m_sTN[] = new String [m_nNumberofRows];	// Mill Table Names
	private String m_sDN[] = new String [m_nNumberofRows];	// Mill Table Descriptions
	private int m_nAI[][]  = new int [m_nNumberofRows][2];	// Mill Table Defined Flag Array
	/**
	 * Maps each row position in m_sTN and m_sDN back to its table number, the reverse of
	 * m_nAI[n][0].
	 */
	private int m_nNI[]    = new int [m_nNumberofRows];		// Mill Table Name Index
	private int iTableCount = 0;							// Number of Regular Tables (Not Secondary Tables)

	private String	m_stringUser = "";					// user login
	/**
	 * Holds two-digit table numbers ending with the marker 98, so the default selects tables 00
	 * and 01.
	 */
	private String	m_stringDisplay = "000198";			// Defined Display Table Number String
	private String	m_stringOriginalDisplay = "000198";	// Used for Cancel restore

	boolean bWindows = true; // Set through parameter on initiation

	private final String	PARAM_stringUser = "stringUser";
	private final String	PARAM_stringDisplay = "stringDisplay";

	private Label m_labelMessage1 = new Label("");
	private Label m_labelMessage2 = new Label("");

	private Button m_buttonIn		= new Button("Add >>");
	private Button m_buttonOut		= new Button("<< Remove");
	private Button m_buttonAddAll 	= new Button("Add All >>");
	private Button m_buttonClearAll = new Button("<< Clear All");
	private Button m_buttonMoveUp 	= new Button("Move Up >>");
	private Button m_buttonMoveDown = new Button("Move Down >>");
	private Button m_buttonOk 		= new Button("Ok");
	private Button m_buttonCancel 	= new Button("Cancel");

	private List	m_listIn			= new List(20,false);
	private List	m_listOut			= new List(20,false);

	public DefineDisplay() {}

	public String getAppletInfo()
	    {
		return "Name: DefineDisplay\r\n" + "Author: Pat Example\r\n" + "Created with Microsoft Visual J++ Version 1.0";
	    }

	public String[][] getParameterInfo()
	    {
		String[][] info =
		{
		    	{	"stringUser",		"String",	"User Login"},
		    	{	"stringDisplay",	"String",	"Defined Display Table Number String "},
		};
		return info;
	    }

	public void init()
	    {
		setLayout(null);
		super.init();
		String s = getParameter(PARAM_stringUser);       if(s!=null) m_stringUser = s;
		// The original string is kept apart from the working one so that Cancel can put it back
		// after Ok-style edits.
		s = getParameter(PARAM_stringDisplay); if(s!=null) {m_stringDisplay=s; m_stringOriginalDisplay=m_stringDisplay;}
		
		s=getParameter("Win");
		if (s.compareTo("1")==0) bWindows=true;
		else bWindows=false;

		addObject(m_listIn,5,5,150,270);
		addObject(m_listOut,265,3,150,270);
		addObject(m_buttonIn,160,7,100,20);
		addObject(m_buttonOut,160,32,100,20);
		addObject(m_buttonMoveUp,160,57,100,20);
		addObject(m_buttonMoveDown,160,82,100,20);
		addObject(m_buttonAddAll,160,140,100,20);
		addObject(m_buttonClearAll,160,165,100,20);
		addObject(m_buttonOk,160,225,100,20);
		addObject(m_buttonCancel,160,250,100,20);
		addObject(m_labelMessage1,5,273,405,16);
		addObject(m_labelMessage2,5,287,405,16);

		m_labelMessage1.setFont(labelFont);		m_labelMessage2.setFont(labelFont);
		m_labelMessage1.setAlignment(Label.CENTER);m_labelMessage2.setAlignment(Label.CENTER);
		m_labelMessage1.setText("Use the buttons, or double-click to add and remove Tables.");
		m_labelMessage2.setText("Click Ok to save the list, or Cancel to exit without changes.");

		// Records the load stage that failed for the error message: 0 for the catalogue, 1 for the
		// selected list, 2 for the available list.
		int iStep=0;
		try
		{
			InitArrays(); iStep=1;
			LoadSelectedList(); iStep=2;	
			LoadAvailableList();
			m_listIn.requestFocus();
			m_listOut.requestFocus();
		}
		catch (Exception e)
		{
			getAppletContext().showStatus("Init and Load error at: "+iStep+"=="+e);
			System.out.println("Init and Load error: "+iStep+"=="+e);
			stop();
		}
	}

	public void destroy(){}

	public void paint(Graphics g)
	    {
		super.paint(g);
		g.setColor(Color.black);
		Rectangle bounds = getBounds();
		g.drawRect(bounds.x,bounds.y,bounds.width-2,bounds.height-2);
	    }

	public void start(){}
	public void stop(){}

	public void PublicInit()
	{
		InitArrays();
	}

	public int PublicTest()
	{
		return 99;
	}

	/**
	 * Returns the table number for a name, not its row position.
	 */
	public int PublicLocate(String table)
	{
		return m_nNI[LocateTableName(table)];
	}

	/**
	 * Unlike PublicLocate, returns the row position of the description, or -1 when no row matches.
	 */
	public int PublicLocateD(String description)
	{
		return LocateDTableName(description);
	}

	private void InitArrays()
	{
		// Clears the counters and flags so a second call, such as through PublicInit, starts from
		// empty arrays.
		iTableCount=0;
		for (int i=0;i<m_nNumberofRows;i++)
			{m_nNI[i]=m_nAI[i][1]=m_nAI[i][0]=0;}

		String sUrl=getCodeBase().toString()+"../../scripts/mill/MillMoon.dll?GetTables?SecondaryTables=0";
		URL url;
		try
		{
			url = new URL(sUrl);
		}
		catch (MalformedURLException a)
		{
			System.out.println("URL Error: "+a);
			return;
		}

		URLConnection urlConnection ;
		try 
		{
			urlConnection = url.openConnection();
		} catch (IOException b) 
		{
			System.out.println("Connection Error: "+b);
			return;
		}
		urlConnection.setUseCaches(false);

		BufferedReader d;
		try
		{
			d= new BufferedReader(new InputStreamReader(url.openStream()));
		} catch (IOException e)
		{
			System.out.println("Open Error: "+e);
			return;
		}
		
		String s;
		do
		{
			try
			{
				s=d.readLine();
			} catch (IOException f) 
			{
				System.out.println("Read Error: "+f);
				return;
			}

			if (s!=null)
			{
				// An error reply ends loading early, leaving only the rows read so far.
				if (s.substring(0,6).equals("Error:"))
				{
					System.out.println(s);
					return;
				}
				// Each line is fixed width: chars 0–2 hold the table number, 2–27 the name and
				// 27–52 the description. Shorter lines make substring throw, and init catches
				// that.
				int j = Integer.parseInt(s.substring(0,2).trim());
				// Cross-links the two indexes, so a table number finds its row and a row finds its
				// table number.
				m_nAI[j][0] = iTableCount;
				m_nNI[iTableCount] = j;
				m_sTN[iTableCount] = s.substring(2,27).trim();
				m_sDN[iTableCount] = s.substring(27,52).trim();
				iTableCount++;
			}
		}while (s!=null);
		
	}	
	
	/*------------------------------------------------------------------------
	Method:			@private LoadAvailableList
	Does:			Loads the Available Table Name list with every
						table not yet in the Defined Display
	Assumptiones:	m_nAI[] is loaded
	------------------------------------------------------------------------*/
	private void LoadAvailableList()
	{
		for (int i=0;i<=iTableCount;i++) 
			if (m_nAI[m_nNI[i]][1]==0) m_listIn.add(m_sTN[i],-1);	
	}

	/*------------------------------------------------------------------------
	Method:			@private LoadSelectedList
	Does:			Loads the Table Names in the order they
						appear in the string	
	Assumptiones:	m_nAI[] is loaded
					m_stringDisplay is loaded
	------------------------------------------------------------------------*/
	private void LoadSelectedList()
	{
		boolean bStayInLoop=true;
		int i;
		int j=0;
		while (bStayInLoop)
		{
			// Reads two digits at a time. For "030798" it selects table 3, then table 7, and stops
			// at 98. If the string has no 98 pair, charAt runs past the end and throws.
			i=Character.digit(m_stringDisplay.charAt(j),10)*10+Character.digit(m_stringDisplay.charAt(j+1),10);
			if (i==m_nNumberofRows) bStayInLoop=false;
			else
			{
				m_nAI[i][1]=1;
				// Gets the name through the table's row position, so the selected list keeps the
				// order of the saved string.
				m_listOut.add(m_sTN[m_nAI[i][0]],-1);
			}
			j+=2;
		}
	}

	/*------------------------------------------------------------------------
	Method:			@private BuildOutputString
	Does:			Puts the table numbers in the output list box order
					into m_stringDisplay
	------------------------------------------------------------------------*/
	private boolean BuildOutputString()
	{
		int iCount=m_listOut.getItemCount();
		int i;
		String sTemp = new String("");
		for (i=0;i<iCount;i++)
		{
			System.out.println(i);
			int j = m_nNI[LocateTableName(m_listOut.getItem(i))]; // Get Table Number
			// Pads to two digits so the string stays fixed width. Tables 3 and 12 give "0312", and
			// the end marker then makes "031298".
			if (j<10) sTemp+="0"+j; // format table number
			else sTemp+=j;
		}	
		m_stringDisplay = sTemp + m_nNumberofRows;
		return true;
	}

	/*------------------------------------------------------------------------
	Method:			@private LocateTableName
	Does:			Finds and returns the index in the Table Name 
					Array of the Name string passed in 
	Assumptiones:	Arrays are loaded
	------------------------------------------------------------------------*/
	private int LocateTableName(String TabName)
	{
		boolean bStayInLoop=true;
		// Scans from the top row down and stops at the first name that matches, so a name that
		// appears twice resolves to its higher row.
		int i=iTableCount;
		while (bStayInLoop==true) 
		{
			if (TabName.equals(m_sTN[i])) bStayInLoop=false;
			else i--;
		}
		if (!bStayInLoop) return i;
		else return -1;
	}
	
	/*------------------------------------------------------------------------
	Method:			@private LocateDTableName
	Does:			Finds and returns the index in the Table Description 
					Array of the Description string passed in 
	Assumptiones:	Arrays are loaded
	------------------------------------------------------------------------*/
	private int LocateDTableName(String description)
	{
		boolean bStayInLoop=true;
		int i=iTableCount;
		String s = new String("");
		// Stops at row 0 and skips empty rows, and the stored description is trimmed before it is
		// compared.
		while (bStayInLoop==true && i>=0) 
		{
			s = m_sDN[i];
			if (s!=null && description.compareTo(s.trim())==0) bStayInLoop=false;
			else i--;
		}
		if (!bStayInLoop) return i;
		else return -1;
	}

	/*
	m_stringDisplay - user last defined display, 000198 default
	m_stringOriginalDisplay - defined display when applet is invoked
	m_sTN[] - Array of Table Names
	m_sDN[] - Array of Table Descriptions
	m_nAI[][] - Table data - [n][0]-Name Index;[n][1]-Defined Display Flag

	*/
	private boolean InsertInList(String s,boolean bDelete)
	{
		int iC;
		boolean bDone = false;
		iC=m_listIn.getItemCount();
		int i=0;
		// Inserts before the first entry that sorts after s, which keeps the available list
		// alphabetical. Inserting "Beta" into [Alpha, Gamma] places it at index 1. It returns
		// false when the name is appended at the end.
		while (!bDone && i<iC)
		{
			if (m_listIn.getItem(i).compareTo(s)>0) 
			{
				m_listIn.add(s,i);
				if (bDelete) m_listIn.select(i);
				bDone=true;
			}
			i++;
		}
		if (!bDone) m_listIn.add(s,-1);
		return bDone;
	}
	
	private boolean AddRow()
	{
	   // Any failure while moving the selection, for example with nothing selected, makes the
	   // method return false instead of throwing.
	   try
		{
			String s = m_listIn.getSelectedItem();
			m_listIn.remove(m_listIn.getSelectedIndex());
			m_listOut.add(s,-1);
			m_nAI[LocateTableName(s)][1]=1;
			// Selects the newly added last row so the user can see where the table went.
			m_listOut.select(m_listOut.getItemCount()-1);
			return true;
		} catch (Exception e) {return false;}
	}

	private boolean RemoveRow()
	{
		int i=m_listOut.getSelectedIndex();
		if (i>=0)
		{
			String s = m_listOut.getSelectedItem();
			m_listOut.remove(i);
			m_nAI[LocateTableName(s)][1]=0;
	
			// Returns the table to its sorted place in the available list and selects it there.
			InsertInList(s,true);
		}
		else return false;
		return true;
	}

	private boolean MoveRow(Object objectButton)
	{
		int i = m_listOut.getSelectedIndex();
		int iC = m_listOut.getItemCount();
		String s = new String("");
		// Any button other than Move Up moves the row down by one.
		int iMove = (objectButton==m_buttonMoveUp)?-1:1; 

		// Refuses to move past either end. Moving index 0 up gives -1 and is rejected.
		if (i==-1 || (i+iMove)<0 || (i+iMove)>iC-1) return false; 

		s = m_listOut.getSelectedItem();
		// After the remove, inserting at i+iMove puts the row one place past its old neighbour.
		// Moving index 2 down in five rows lands it at index 3.
		m_listOut.remove(i);
		m_listOut.add(s,i+iMove);
		m_listOut.select(i+iMove);
		return true;
	}

	private boolean ClearList(Object objectButton)
	{
		// Clear All moves names from the selected list to the available one and sets their flag to
		// 0. Add All moves them the other way and sets the flag to 1.
		List ListFrom=(objectButton==m_buttonClearAll) ? m_listOut : m_listIn;
		List ListTo=(ListFrom==m_listIn) ? m_listOut : m_listIn;
		int n=(objectButton==m_buttonClearAll) ? 0 : 1;
		int iC = ListFrom.getItemCount();
		for (int i=0;i<iC;i++) 
		{
			String s = ListFrom.getItem(i);
			// Blank entries are skipped and are not moved.
			if (s.trim().length()>0)
			{
				m_nAI[LocateTableName(s)][1]=n;
				if (ListFrom==m_listOut) InsertInList(s,false);
				else ListTo.add(s,-1);
			}
		}
		// Items are removed only after the loop so that the indexes read inside the loop stay
		// valid.
		ListFrom.removeAll();
		return true;
	}

	private boolean LeaveApplet(Event event)
	{
		URL url;
		URLConnection urlConnection;
		String sUrl = new String("");
		String sTarget = new String("");
		String codebase = new String(getCodeBase().toString());
System.out.println("A");
		if (event.target==m_buttonAddAll)
		{
			sUrl = codebase+"../../scripts/mill/millinet.dll?Data?User="+m_stringUser+"&File=gif";
			sTarget = "test";
		}
		else if (event.target==m_buttonOk || event.target==m_buttonCancel)
		{
			// An Ok with an empty selection is refused and no URL is built, so a saved display
			// always has at least one table.
			if (m_listOut.getItemCount()==0 && event.target==m_buttonOk)
			{
				m_labelMessage1.setText("Define Display cannot be empty.  Add a table and click Ok.");
				m_labelMessage1.setAlignment(Label.CENTER);				
				m_labelMessage2.setText("");
				m_listIn.requestFocus();
				return false;
			}
			if (event.target==m_buttonOk) BuildOutputString(); else m_stringDisplay=m_stringOriginalDisplay;  
	    	if (event.target==m_buttonOk) sUrl = codebase+"../../scripts/mill/millctrl.dll?DD?User="+m_stringUser+"&DString="+m_stringDisplay;
	    	else sUrl = codebase+"../../scripts/mill/millctrl.dll?Control?User="+m_stringUser+"&OPEN=RESTORE";
			sTarget = "control";
		}
		
		// In Windows mode the result goes out as a "DD|user|display" status string rather than by
		// opening a URL.
		if (bWindows)
		{
			getAppletContext().showStatus("DD|"+m_stringUser+"|"+m_stringDisplay);
			return true;
		}

		
		try {url = new URL(sUrl);}
		catch(IOException f)
		{
			getAppletContext().showStatus("new URL error: "+f);
			return false;
		}
		try {urlConnection = url.openConnection();}
		catch(IOException f)
		{
			getAppletContext().showStatus("connection:"+f);
			return false;
		}
		urlConnection.setUseCaches(false);
		// Opens the server response in the "control" frame, which carries the new display string
		// on Ok or a restore request on Cancel.
		getAppletContext().showDocument(url,sTarget);
		return true;
	}
	
	public boolean action(Event event, Object arg)
	{
System.out.println("Start Action");
		if (event.target==m_buttonOk || event.target==m_buttonCancel) LeaveApplet(event);
		// An AWT List sends an action event on a double-click, so double-clicking an available
		// name adds it and double-clicking a selected name removes it.
		if (event.target==m_buttonIn || event.target==m_listIn) AddRow();
		if (event.target==m_buttonOut || event.target==m_listOut) RemoveRow();
		if (event.target==m_buttonMoveUp || event.target==m_buttonMoveDown) MoveRow(event.target);
		if (event.target==m_buttonClearAll || event.target==m_buttonAddAll) ClearList(event.target);
System.out.println("End Action");
		// Returns true to mark the event as handled whichever control sent it.
		return true;
	}
}
