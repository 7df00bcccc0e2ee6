/*
 * Covers plain statements, prepared statements with every column type, batches, and errors raised
 * by the server and by the driver, each against a new database from ComMotor. Update counts,
 * result values and exception messages are checked exactly. Several cases target branches of
 * Statement.execute, such as a select whose column count exceeds the initial descriptor size and
 * the check for a closed statement.
 */
package tsql.jdbc3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import tsql.ComMotor;

/** Statement, PreparedStatement, batch e erros. */
class ComandosTest extends ComMotor {

	@Test
	void statementExecutaDdlAtualizacoesEConsultas() throws Exception {
		try (Connection c = conecta(); Statement s = c.createStatement()) {
			// DDL produces no columns, so execute returns false.
			assertFalse(s.execute("create table t (a integer, b varchar(20))"));
			assertEquals(1, s.executeUpdate("insert into t values (1, 'um')"));
			assertEquals(1, s.executeUpdate("insert into t values (2, 'dois')"));
			// Both rows match, so the count read from the diagnostics is 2.
			assertEquals(2, s.executeUpdate("update t set b = 'x'"));
			assertEquals(1, s.executeUpdate("delete from t where a = 1"));
			assertTrue(s.execute("select a, b from t"));
			assertEquals(-1, s.getUpdateCount());
			ResultSet rs = s.getResultSet();
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			assertEquals("x", rs.getString(2));
			assertFalse(rs.next());

			// Twelve columns exceed the 10 occurrences the descriptor starts with, which forces
			// Statement.execute to describe the statement a second time; column 11 is a + 1 = 3.
			rs = s.executeQuery("select a, b, a, b, a, b, a, b, a, b, a + 1, b from t");
			assertEquals(12, rs.getMetaData().getColumnCount());
			assertTrue(rs.next());
			assertEquals(3, rs.getInt(11));
			assertEquals("x", rs.getString(12));

			// The fetch size is accepted, and the query still returns its row.
			s.setFetchSize(50);
			rs = s.executeQuery("select a from t");
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
		}
	}

	@Test
	void preparedStatementComParametrosDeCadaTipo() throws Exception {
		try (Connection c = conecta()) {
			c.createStatement().execute("create table p (i integer, s smallint, d decimal(9,3), "
					+ "r real, f double, c char(5), v varchar(8000), dt date, ts timestamp)");
			PreparedStatement ps = c.prepareStatement("insert into p values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
			ParameterMetaData pm = ps.getParameterMetaData();
			assertEquals(9, pm.getParameterCount());
			assertEquals(Types.DECIMAL, pm.getParameterType(3));
			assertEquals(9, pm.getPrecision(3));
			assertEquals(3, pm.getScale(3));
			assertEquals(Types.DATE, pm.getParameterType(8));
			assertEquals(Types.TIMESTAMP, pm.getParameterType(9));

			// 7000 characters, well above the descriptor's initial data area, into a
			// varchar(8000).
			String longa = "abcdefghij".repeat(700);
			ps.setInt(1, 1);
			ps.setShort(2, (short) -7);
			ps.setBigDecimal(3, new BigDecimal("-12.345"));
			ps.setFloat(4, 1.5f);
			ps.setDouble(5, 2.25);
			ps.setString(6, "ab");
			ps.setString(7, longa);
			ps.setDate(8, Date.valueOf("2024-03-01"));
			ps.setTimestamp(9, Timestamp.valueOf("2024-03-01 10:20:30"));
			assertEquals(1, ps.executeUpdate());

			// Row 2 uses other setters: true in a smallint reads back as 1, and BigDecimal 1.5
			// reads back as 1.500 because of scale 3. A null REAL reads as 0 with wasNull set,
			// "xy" in char(5) is padded to "xy   ", and a Time in a timestamp reads back dated
			// 1970-01-01.
			ps.setLong(1, 2L);
			ps.setBoolean(2, true);
			ps.setObject(3, new BigDecimal("1.5"));
			ps.setNull(4, Types.REAL);
			ps.setObject(5, Double.valueOf(3.5));
			ps.setAsciiStream(6, new ByteArrayInputStream("xy".getBytes()), 2);
			ps.setCharacterStream(7, new StringReader("leitor"), 6);
			ps.setNull(8, Types.DATE);
			ps.setTime(9, Time.valueOf("11:12:13"));
			assertEquals(1, ps.executeUpdate());

			// After clearParameters only column i is set, so columns 2 to 9 of row 3 are stored as
			// NULL, which the loop below checks.
			ps.clearParameters();
			ps.setInt(1, 3);
			assertEquals(1, ps.executeUpdate());
			// fluxos que entregam menos do que o pedido a cada leitura; tipo sem conversao
			ps.setInt(1, 4);
			ps.setAsciiStream(6, new SequenceInputStream(new ByteArrayInputStream("x".getBytes()),
					new ByteArrayInputStream("y".getBytes())), 2);
			ps.setCharacterStream(7, new FilterReader(new StringReader("leitor")) {
				public int read(char[] b, int o, int n) throws IOException {
					return super.read(b, o, Math.min(n, 2));
				}
			}, 6);
			assertEquals(1, ps.executeUpdate());
			// A StringBuilder has no conversion, so setObject throws.
			assertThrows(SQLException.class, () -> ps.setObject(1, new StringBuilder("5")));

			// d + 1 on -12.345 gives -11.345 in column 12.
			PreparedStatement q = c.prepareStatement(
					"select i, s, d, r, f, c, v, dt, ts, i + 1, s + 1, d + 1 from p where i >= ? order by i");
			assertEquals(12, q.getMetaData().getColumnCount());
			q.setInt(1, 1);
			ResultSet rs = q.executeQuery();
			assertTrue(rs.next());
			assertEquals(-7, rs.getShort(2));
			assertEquals(new BigDecimal("-12.345"), rs.getBigDecimal(3));
			assertEquals(1.5f, rs.getFloat(4));
			assertEquals(2.25, rs.getDouble(5));
			assertEquals("ab   ", rs.getString(6));
			assertEquals(longa, rs.getString(7));
			assertEquals(Date.valueOf("2024-03-01"), rs.getDate(8));
			assertEquals(Timestamp.valueOf("2024-03-01 10:20:30"), rs.getTimestamp(9));
			assertEquals(new BigDecimal("-11.345"), rs.getBigDecimal(12));
			assertTrue(rs.next());
			assertEquals(1, rs.getShort(2));
			assertEquals(new BigDecimal("1.500"), rs.getBigDecimal(3));
			assertEquals(0f, rs.getFloat(4));
			assertTrue(rs.wasNull());
			assertEquals("xy   ", rs.getString(6));
			assertEquals("leitor", rs.getString(7));
			assertNull(rs.getDate(8));
			assertEquals(Timestamp.valueOf("1970-01-01 11:12:13"), rs.getTimestamp(9));
			assertTrue(rs.next());
			for (int i = 2; i <= 9; i++)
				assertNull(rs.getObject(i));
			assertTrue(rs.next());
			assertEquals("xy   ", rs.getString(6));
			assertEquals("leitor", rs.getString(7));
			assertFalse(rs.next());
		}
	}

	@Test
	void batchDevolveAsContagensDeCadaExecucao() throws Exception {
		try (Connection c = conecta()) {
			c.createStatement().execute("create table t (a integer, b char(2))");
			PreparedStatement ps = c.prepareStatement("insert into t values (?, ?)");
			for (int i = 1; i <= 3; i++) {
				ps.setInt(1, i);
				// Bytes set into a char(2) read back as the text "v1", "v2", "v3".
				ps.setBytes(2, ("v" + i).getBytes());
				ps.addBatch();
			}
			assertArrayEquals(new int[] { 1, 1, 1 }, ps.executeBatch());
			ps.clearBatch();
			assertArrayEquals(new int[0], ps.executeBatch());

			PreparedStatement upd = c.prepareStatement("update t set a = a * 10 where a >= ?");
			upd.setInt(1, 2);
			upd.addBatch();
			upd.setInt(1, 30);
			upd.addBatch();
			assertArrayEquals(new int[] { 2, 1 }, upd.executeBatch());
			assertArrayEquals(new int[0], upd.executeBatch());

			ResultSet rs = c.createStatement().executeQuery("select a, b from t order by a");
			for (String esperado : new String[] { "1 v1", "20 v2", "300 v3" }) {
				assertTrue(rs.next());
				assertEquals(esperado, rs.getInt(1) + " " + rs.getString(2));
			}
		}
	}

	@Test
	void errosDoServidorTrazemMensagemSqlstateECodigo() throws Exception {
		try (Connection c = conecta()) {
			Statement s = c.createStatement();
			s.execute("create table t (a integer not null)");
			SQLException e = assertThrows(SQLException.class, () -> s.execute("selec * from t"));
			assertEquals("Erro sintatico. Simbolo corrente = selec", e.getMessage());
			assertEquals("42000", e.getSQLState());
			assertEquals(-530, e.getErrorCode());

			e = assertThrows(SQLException.class, () -> c.prepareStatement("select * from nada"));
			assertEquals("Nao existe a tabela ou visao NADA", e.getMessage());
			assertEquals(-674, e.getErrorCode());

			PreparedStatement ps = c.prepareStatement("insert into t values (?)");
			ps.setNull(1, Types.INTEGER);
			e = assertThrows(SQLException.class, ps::executeUpdate);
			assertEquals("Coluna A restrita a valores nao nulos", e.getMessage());
			assertEquals("22004", e.getSQLState());
		}
	}

	@Test
	void errosVerificadosPeloDriver() throws Exception {
		try (Connection c = conecta()) {
			Statement s = c.createStatement();
			s.execute("create table t (a integer)");
			s.execute("insert into t values (1)");
			ResultSet rs = s.executeQuery("select a from t");
			SQLException e = assertThrows(SQLException.class, () -> rs.getInt(1));
			assertEquals("Cursor nao esta posicionado em uma tupla", e.getMessage());
			assertTrue(rs.next());
			e = assertThrows(SQLException.class, () -> rs.getInt(0));
			assertEquals("Indice de coluna invalido", e.getMessage());
			assertThrows(SQLException.class, () -> rs.getInt("b"));
			e = assertThrows(SQLException.class, () -> rs.getDate(1));
			assertTrue(e.getMessage().contains("conversao tipo: INTEGER"));
			assertFalse(rs.next());
			assertThrows(SQLException.class, () -> rs.getInt(1));

			PreparedStatement ps = c.prepareStatement("select a from t where a = ?");
			assertThrows(SQLException.class, () -> ps.setInt(2, 1));
			assertThrows(SQLException.class, ps::executeUpdate);
			ps.close();
			e = assertThrows(SQLException.class, ps::executeQuery);
			// This is the message Statement.execute throws once the closed flag is set.
			assertEquals("Statement ou PrepareStatement esta fechado", e.getMessage());
			s.close();
			assertThrows(SQLException.class, () -> s.executeQuery("select a from t"));
		}
	}
}
