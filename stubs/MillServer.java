/*------------------------------------------------------------------------
Stand-in for the mill server (the IIS site whose scripts are MillMoon.dll
and millctrl.dll), which can't be had here. Run from the project's root:
	java stubs/MillServer.java [port]		(port 8080 when none is given)
Serves:
	/scripts/mill/MillMoon.dll?GetTables?SecondaryTables=N	tables of stubs/tables.txt
	/scripts/mill/millctrl.dll?DD?User=U&DString=D			saves U's defined display
	/scripts/mill/millctrl.dll?Control?User=U&OPEN=RESTORE	U's control page
	/mill/applets/DefineDisplay.jar, DefineDisplay.jnlp		the applet's files
------------------------------------------------------------------------*/
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MillServer
{
	private static final Map<String,String> m_displays = new ConcurrentHashMap<>();	// user -> defined display

	public static void main(String[] args) throws IOException
	{
		int port = args.length>0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("Mill server stand-in on port "+port);
	}

	static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(port),0);
		server.createContext("/",MillServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange x) throws IOException
	{
		URI uri = x.getRequestURI().normalize();
		String path = uri.getPath();
		int code = 200;
		String type = "text/plain";
		byte[] body;
		if (path.startsWith("/scripts/mill/"))
			body = script(path.substring(14),uri.getQuery()).getBytes(StandardCharsets.UTF_8);
		else
		{
			String name = path.startsWith("/mill/applets/") ? path.substring(14) : "";
			Path file = name.equals("DefineDisplay.jar") ? Path.of("target",name)
				: name.equals("DefineDisplay.jnlp") ? Path.of("stubs",name) : null;
			if (file!=null && Files.exists(file))
			{
				body = Files.readAllBytes(file);
				type = name.endsWith(".jar") ? "application/java-archive" : "application/x-java-jnlp-file";
			}
			else
			{
				code = 404;
				body = ("Not found: "+path+"\n").getBytes(StandardCharsets.UTF_8);
			}
		}
		x.getResponseHeaders().set("Content-Type",type);
		boolean bHead = x.getRequestMethod().equals("HEAD");
		x.sendResponseHeaders(code,bHead ? -1 : body.length);
		try (OutputStream out = x.getResponseBody())
		{
			if (!bHead) out.write(body);
		}
	}

	/*------------------------------------------------------------------------
	Does:	Answers a script call: the query is Command?name=value&name=value
	------------------------------------------------------------------------*/
	private static String script(String dll, String query) throws IOException
	{
		String q = query==null ? "" : query;
		int k = q.indexOf('?');
		String command = k<0 ? q : q.substring(0,k);
		Map<String,String> p = new HashMap<>();
		for (String pair : q.substring(k+1).split("&"))
		{
			int e = pair.indexOf('=');
			if (e>0) p.put(pair.substring(0,e),pair.substring(e+1));
		}
		String user = p.getOrDefault("User","");
		switch (dll+"?"+command)
		{
			case "MillMoon.dll?GetTables":
				StringBuilder s = new StringBuilder();
				for (String line : Files.readAllLines(Path.of("stubs","tables.txt")))
				{
					String[] t = line.split("\\|");
					if (t.length==4 && (t[3].equals("0") || !"0".equals(p.get("SecondaryTables"))))
						s.append(String.format("%2d%-25s%-25s\n",Integer.parseInt(t[0]),t[1],t[2]));
				}
				return s.toString();
			case "millctrl.dll?DD":
				m_displays.put(user,p.getOrDefault("DString",""));
				System.out.println("DD "+user+" "+m_displays.get(user));
				return "Defined display of "+user+" saved: "+m_displays.get(user)+"\n";
			case "millctrl.dll?Control":
				return "Control page of "+user+": defined display "+m_displays.getOrDefault(user,"000198")+"\n";
			default:
				return "Error: unknown command "+dll+"?"+command+"\n";
		}
	}
}
