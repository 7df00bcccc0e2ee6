/*
 * Registers one instance of itself with DriverManager when the class loads, and opens connections
 * for URLs that start with "jdbc:tsql:". The text after the subprotocol is read as
 * semicolon-separated KEY=value pairs. These go into a Properties object that uses the caller's
 * info as defaults, so both connect and getPropertyInfo work from the same merged settings.
 * connect reads a trace level and an optional trace file from those settings, then hands
 * everything to Connection. A static flag makes the JVM system properties print only on the first
 * traced connect after loading.
 */
package tsql.jdbc3;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

public class Driver implements java.sql.Driver 
{
	/**
	 * Shared by all instances; set true in the static block and cleared after the first
	 * system-property dump, so later traced connects skip the dump.
	 */
	private static boolean printSystem;

	static {
		try{
			// Registering during class initialization makes the driver visible once the class is
			// loaded; a failure becomes a RuntimeException, so the class fails to initialize.
			java.sql.DriverManager.registerDriver (new Driver ());
		}catch (SQLException e){
			throw new RuntimeException ("Can't register driver!");
		}
		printSystem = true;
	}

	protected static final int _MAJORVERSION = 2;
	protected static final int _MINORVERSION = 0;  
	/**
	 * Must match the second colon-separated URL token exactly, case included.
	 */
	private  static final String _subProtocolo = "tsql";

	public java.sql.Connection connect(String url, Properties info) throws SQLException
	{		
		Properties props;
		try{
			// A null from getProperties means the URL is not for this driver or has no DSN;
			// returning null lets DriverManager try other drivers.
			if((props=getProperties(url, info))==null)
				return null;
			short trace = 0;
			String _trace;
			if ((_trace = props.getProperty ("TRACE")) != null){
				try {
					// TRACE is clamped to 0..4, so "7" gives 4 and "-2" gives 0; text that is not
					// a number, or out of short range such as "70000", leaves the level at 0.
					trace = Short.parseShort (_trace);
					if (trace > 4)
						trace = 4;
					else if (trace < 0)
						trace = 0;
				}
				catch (NumberFormatException e) {
					// nothing
				}
			}
			String traceWriterPath = null;
			PrintWriter traceWriter;
			// A TRACE_WRITER path is opened in append mode; otherwise the DriverManager log writer
			// is used, which may be null.
			if ((traceWriterPath = props.getProperty ("TRACE_WRITER")) != null){
				File file;
				if((file = new File(traceWriterPath))!=null)
					traceWriter = new PrintWriter(new FileWriter (file, true));
				else
					traceWriter = DriverManager.getLogWriter();
			}
			else
				traceWriter = DriverManager.getLogWriter();
			// The dump needs a trace level above 0, the unset flag and a non-null writer; the
			// blank lines go through DriverManager's own log writer.
			if ((trace > 0) && printSystem && (traceWriter != null)){
				DriverManager.println ("");
				System.getProperties().list(traceWriter);
				DriverManager.println ("");
				printSystem = false;
			}
			try{
				return new Connection(props, traceWriter, trace);
			}catch (Exception e){
				// Only a writer this method opened from TRACE_WRITER is closed; DriverManager's
				// shared writer is left open.
				if (traceWriterPath != null)
					traceWriter.close();
				throw e;
			}
		}catch(SQLException sql){
			// SQLExceptions pass through unchanged, while others, such as an IOException from
			// opening the trace file, are wrapped with only their message kept.
			throw sql;
		}catch (Exception e){
			throw new SQLException (e.getMessage ());
		}
	}
	
	/**
	 * Checks only the first two tokens, so "jdbc:tsql" with nothing after it is accepted here,
	 * although getProperties returns null for it.
	 */
	public boolean acceptsURL(String url) throws SQLException {
		StringTokenizer options = new StringTokenizer(url,":",false);
		if(options.hasMoreTokens()){
			if(options.nextToken().equals("jdbc") && options.hasMoreTokens()){
				if(options.nextToken().equals(_subProtocolo)){
					return true;
				}
			}
		}
		return false; 
	}


	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		Properties props;
		// Returns null rather than an empty array when the URL is not usable, as in connect.
		if((props=getProperties(url, info))==null)
			return null;

		DriverPropertyInfo hst= new DriverPropertyInfo("HST",props.getProperty("HST"));
		hst.required = false;
		hst.description = "Host do Servidor TSQL";

		DriverPropertyInfo col = new DriverPropertyInfo("COL",props.getProperty("COL","atomic"));
		col.required = false;
		col.description = "Modo de visualizacao de colunas";
		col.choices = new String[] {"atomic", "all"};

		DriverPropertyInfo isl = new DriverPropertyInfo("ISL",props.getProperty("ISL","0"));
		isl.required = false;
		isl.description = "Isolation Level";
		isl.choices = new String[] {"0", "1" ,"2"};
		
		DriverPropertyInfo trace = new DriverPropertyInfo("TRACE",props.getProperty("TRACE","0"));
		trace.required = false;
		trace.description = "Niveis de debug do driver: 0 - desativado , 1-4 - ativado";
		trace.choices = new String[] {"0", "1", "2", "3", "4"};

		DriverPropertyInfo lev = new DriverPropertyInfo("LEV",props.getProperty("LEV"));
		lev.required = false;
		lev.description = "Palavra de nivel - Openbase";
		
		DriverPropertyInfo sec = new DriverPropertyInfo("SEC",props.getProperty("SEC"));
		sec.required = false;
		sec.description = "Chave de Seguranca - Openbase";

		DriverPropertyInfo traceWriter = new DriverPropertyInfo("TRACE_WRITER",props.getProperty("TRACE_WRITER"));
		traceWriter.required = false;
		traceWriter.description = "Stream para debug dos drivers cadastrados no driver manager";

		DriverPropertyInfo view = new DriverPropertyInfo("VIEW",props.getProperty("VIEW","N"));
		view.required = false;
		view.description = "Ativa Visao";
		view.choices = new String[] {"Y", "N" };

		DriverPropertyInfo check = new DriverPropertyInfo("CHECK",props.getProperty("CHECK","N"));
		check.required = false;
		check.description = "Ativa Check";
		check.choices = new String[] {"Y", "N" };
		
		// Defaults shown here, such as port 6010, are only reported to tools; connect does not
		// fill them in.
		DriverPropertyInfo tcp_porta = new DriverPropertyInfo("TCP_PORT",props.getProperty("TCP_PORT","6010"));
		tcp_porta.required = false;
		tcp_porta.description = "Porta tcp do servidor Tsql";
		
		return new DriverPropertyInfo[] {
			hst,
			col,
			isl,
			trace,
			traceWriter,
			view,
			check,
			tcp_porta,
			lev,
			sec
		};
	}

	public int getMajorVersion(){
		return _MAJORVERSION;
	}

	public int getMinorVersion(){
		return _MINORVERSION;
	}

	public boolean jdbcCompliant(){
		return false;
	}

	public Properties getProperties(String url, Properties info) throws SQLException {
		// Using info as defaults means URL values override it without changing the caller's
		// object, and getProperty still falls back to info.
		Properties props = new Properties(info);
		StringTokenizer options = new StringTokenizer(url,":",false);
		if(options.hasMoreTokens()){
			if(options.nextToken().equals("jdbc") && options.hasMoreTokens()){
				if(options.nextToken().equals(_subProtocolo) && options.hasMoreTokens()){
					// Tokens after the subprotocol are joined back with ':' so values containing
					// colons survive; for example "jdbc:tsql:DSN=a;HST=h:x" gives DSN "a" and HST
					// "h:x".
					StringBuffer sb = new StringBuffer(options.nextToken());
					while(options.hasMoreTokens()){
						sb.append(":"+options.nextToken());
					}
					StringTokenizer pairs = new StringTokenizer(sb.toString(),";",false);
					while(pairs.hasMoreTokens()){
						String pair = pairs.nextToken();
						// The value is the text after the first '='. A pair with no recognized
						// prefix, including one without '=', is ignored.
						String value = pair.substring(pair.indexOf('=')+1);
						// Prefixes are case-sensitive, and "PORT=" is stored under TCP_PORT.
						if(pair.startsWith("DSN=")){
							props.setProperty("DSN", value);
						}else if(pair.startsWith("SEC=")){
							props.setProperty("SEC", value);
						}
						else if(pair.startsWith("LEV=")){
							props.setProperty("LEV", value);
						}
						else if(pair.startsWith("HST=")){
							props.setProperty("HST", value);
						}else if(pair.startsWith("PORT=")){
							props.setProperty("TCP_PORT", value);
						}else if(pair.startsWith("WDD=")){
							// Items are split on commas and spaces, so "views, checks" sets VIEW
							// and CHECK to "Y"; other items are ignored, and nothing here sets
							// "N".
							StringTokenizer wdd = new StringTokenizer(value,", ",false);
							while(wdd.hasMoreTokens()){
								String item = wdd.nextToken();
								if(item.equalsIgnoreCase("views"))
									props.setProperty("VIEW","Y");
								else if(item.equalsIgnoreCase("checks"))
									props.setProperty("CHECK","Y");

							}
						}else if(pair.startsWith("ISL=")){
							props.setProperty("ISL", value);
						}else if(pair.startsWith("COM=")){
							props.setProperty("COM", value);
						}else if(pair.startsWith("COL=")){
							props.setProperty("COL", value);
						}else if (pair.startsWith("CWD=")){
							props.setProperty("CWD", value);
						}else if (pair.startsWith("TRACE=")){
							props.setProperty("TRACE", value);
						}else if (pair.startsWith("TRACE_WRITER=")){
							props.setProperty("TRACE_WRITER", value);
						}
					}
					// DSN can also come from info, because getProperty consults the defaults.
					if(props.getProperty("DSN")==null)
						return null;
					return props;
				}
			}
		}
		return null;
	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException("Metodo nao esta implementado");
	}
}

/* EOF */
