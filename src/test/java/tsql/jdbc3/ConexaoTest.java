/*
 * Tests connection handling of the driver against the engine reached through the inherited conecta
 * and conexao helpers and the temporary folder pasta. They cover URL options and property info,
 * the SQLState reported when no server answers or the handshake fails, commit and rollback as seen
 * from a second connection, and the trace file written for the calls of one connection.
 */
package tsql.jdbc3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import tsql.ComMotor;

/** Conexao, transacoes e trace. */
class ConexaoTest extends ComMotor {

	@Test
	void conectaComAsOpcoesDaUrlEFecha() throws Exception {
		// COM=manual and ISL=2 in the URL are expected to turn autocommit off and select
		// serializable isolation, as the next asserts check.
		Connection c = conecta("COM=manual;ISL=2;");
		Statement s = c.createStatement();
		assertFalse(c.getAutoCommit());
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
		c.close();
		assertTrue(c.isClosed());
		// Closing the statement after its connection must not throw, while creating a new
		// statement on the closed connection must.
		s.close();
		assertThrows(SQLException.class, c::createStatement);

		String url = "jdbc:tsql:" + conexao("");
		// The property info is positional: item 0 carries the host and item 7 is TCP_PORT, whose
		// value must equal the PORT written into the URL.
		DriverPropertyInfo[] info = DriverManager.getDriver(url).getPropertyInfo(url, new Properties());
		assertEquals("localhost", info[0].value);
		assertEquals("TCP_PORT", info[7].name);
		assertTrue(url.contains("PORT=" + info[7].value + ";"));

		// senhas longas: o pedido de CONNECT chega ao fim do buffer de 6144 bytes
		int l = new File(pasta.toFile(), "banco").toString().length();
		// The sweep is shifted by the length l of the database path, so the request hits the same
		// window of 20 sizes whatever folder pasta is; with l = 40 the passwords run from 5400 to
		// 5419 characters.
		for (int n = 5440 - l; n < 5460 - l; n++)
			DriverManager.getConnection(url, null, "x".repeat(n)).close();
	}

	@Test
	void semServidorDaErroDeComunicacao() throws Exception {
		int porta;
		// Binding port 0 and closing the socket at once yields a port with no listener, so the
		// connect must fail with SQLState 08006.
		try (ServerSocket s = new ServerSocket(0)) {
			porta = s.getLocalPort();
		}
		SQLException e = assertThrows(SQLException.class, () -> DriverManager
				.getConnection("jdbc:tsql:DSN=x;HST=localhost;PORT=" + porta + ";"));
		assertEquals("08006", e.getSQLState());

		try (ServerSocket s = new ServerSocket(0)) {
			// The fake server reads 16 bytes and answers 16 zero bytes; the driver must reject
			// that reply with 08006 and "Erro ao conectar". The IOException is ignored because the
			// client may close first.
			new Thread(() -> {
				try (Socket a = s.accept()) {
					a.getInputStream().readNBytes(16);
					a.getOutputStream().write(new byte[16]);
				} catch (IOException x) {
				}
			}).start();
			e = assertThrows(SQLException.class, () -> DriverManager
					.getConnection("jdbc:tsql:DSN=x;HST=localhost;PORT=" + s.getLocalPort() + ";"));
			assertEquals("08006", e.getSQLState());
			assertEquals("Erro ao conectar", e.getMessage());
		}
	}

	/**
	 * Counts the rows of t through the given connection, so the test can compare what each
	 * connection sees.
	 */
	private static int conta(Connection c) throws SQLException {
		ResultSet rs = c.createStatement().executeQuery("select count(*) from t");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	void rollbackDesfazECommitGrava() throws Exception {
		try (Connection c1 = conecta(); Connection c2 = conecta()) {
			c1.createStatement().execute("create table t (a integer)");
			assertTrue(c1.getAutoCommit());
			c1.setAutoCommit(false);
			assertFalse(c1.getAutoCommit());
			c1.createStatement().executeUpdate("insert into t values (1)");
			assertEquals(1, conta(c1));
			// c2 sees no row while c1's insert is still uncommitted.
			assertEquals(0, conta(c2));
			c1.rollback();
			assertEquals(0, conta(c1));
			c1.createStatement().executeUpdate("insert into t values (2)");
			c1.commit();
			// After the commit c2 sees exactly one row, the 2, since the 1 was rolled back.
			assertEquals(1, conta(c2));

			c1.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			assertEquals(Connection.TRANSACTION_READ_UNCOMMITTED, c1.getTransactionIsolation());
			// READ_UNCOMMITTED is accepted and kept, but REPEATABLE_READ must be refused with
			// SQLException.
			assertThrows(SQLException.class,
					() -> c1.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ));
		}
	}

	@Test
	void traceGravaAsChamadasNoArquivo() throws Exception {
		File log = new File(pasta.toFile(), "trace.txt");
		// TRACE=4 writes to the given file; the try closes the connection before the file is read,
		// so the disconnect entry is already there.
		try (Connection c = conecta("TRACE=4;TRACE_WRITER=" + log + ";")) {
			c.createStatement().execute("create table t (a integer)");
		}
		String trace = Files.readString(log.toPath());
		assertTrue(trace.contains("j2iConnect"));
		assertTrue(trace.contains("j2iImmediate"));
		assertTrue(trace.contains("create table t (a integer)"));
		// The statement text must also appear on its own "Source       = " line ending in a
		// newline.
		assertTrue(trace.contains("Source       = create table t (a integer)\n"));
		assertTrue(trace.contains("j2iDisconnect"));
	}
}
