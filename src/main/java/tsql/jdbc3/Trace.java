package tsql.jdbc3;

import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Escreve o trace do driver no PrintWriter da conexao (TRACE_WRITER) ou,
 * na falta dele, no log writer do DriverManager.
 */
public abstract class Trace {

	public static void trace(String msg, long idConnection) {
		PrintWriter out = getWriter(idConnection);
		if (out != null) {
			out.println(msg);
			out.flush();
		}
	}

	public static void trace(SQLException e, long idConnection) {
		trace("SQLException: " + e.getMessage() + " SQLSTATE: " + e.getSQLState()
				+ " SQLCODE: " + e.getErrorCode(), idConnection);
	}

	private static PrintWriter getWriter(long idConnection) {
		Connection con = Connection.getConnection(idConnection);
		if (con != null && con._traceWriter != null)
			return con._traceWriter;
		return DriverManager.getLogWriter();
	}
}
