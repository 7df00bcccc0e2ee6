/*
 * Tests result sets from the engine reached through the inherited conecta helper. They cover type
 * conversions and null handling in the getters, column metadata, positioning of scroll cursors,
 * and updatable result sets on a table with no key, including inserts, deletes, refreshes and
 * stream updates that arrive in several reads.
 */
package tsql.jdbc3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import tsql.ComMotor;

/** Leitura, cursores scroll e result sets atualizaveis. */
class ResultSetTest extends ComMotor {

	@Test
	void getters() throws Exception {
		try (Connection c = conecta()) {
			Statement s = c.createStatement();
			// One column per type; the second row sets only i, so every other column in it is
			// null.
			s.execute("create table g (i integer, s smallint, d decimal(6,2), r real, f double, "
					+ "c char(4), v varchar(10), dt date, ts timestamp, h time)");
			s.execute("insert into g values (7, 1, 12.5, 0.5, -1.25, 'ab', 'texto', "
					+ "'2024-05-06', '2024-05-06 07:08:09', '10:11:12')");
			s.execute("insert into g (i) values (8)");
			ResultSet rs = s.executeQuery("select i, s, d, r, f, c, v, dt, ts, h from g order by i");

			ResultSetMetaData md = rs.getMetaData();
			assertEquals(10, md.getColumnCount());
			// Column names come back upper-case although they were declared lower-case, and
			// findColumn("v") still finds column 7.
			assertEquals("I", md.getColumnName(1));
			assertEquals(Types.DECIMAL, md.getColumnType(3));
			assertEquals(6, md.getPrecision(3));
			assertEquals(2, md.getScale(3));
			assertEquals(Types.CHAR, md.getColumnType(6));
			assertEquals(Types.VARCHAR, md.getColumnType(7));
			assertEquals(Types.DATE, md.getColumnType(8));
			assertEquals(Types.TIMESTAMP, md.getColumnType(9));
			assertEquals(7, rs.findColumn("v"));

			assertTrue(rs.next());
			assertEquals(7, rs.getInt("I"));
			assertEquals(7L, rs.getLong(1));
			// Smallint 1 reads as byte 1 and as true.
			assertEquals((byte) 1, rs.getByte("s"));
			assertTrue(rs.getBoolean("s"));
			// getBigDecimal keeps the declared scale 2 (12.50), while getInt on the same value
			// drops the fraction, giving 12.
			assertEquals(new BigDecimal("12.50"), rs.getBigDecimal("d"));
			assertEquals(12, rs.getInt("d"));
			assertEquals(0.5f, rs.getFloat("r"));
			assertEquals(-1.25, rs.getDouble("f"));
			// char(4) is padded with blanks to its length, in the string and in the bytes alike.
			assertEquals("ab  ", rs.getString("c"));
			assertArrayEquals("ab  ".getBytes(), rs.getBytes("c"));
			assertEquals("texto", rs.getString("v"));
			assertEquals(Date.valueOf("2024-05-06"), rs.getDate("dt"));
			assertEquals(Timestamp.valueOf("2024-05-06 07:08:09"), rs.getTimestamp("ts"));
			// getTime on a timestamp column gives its time part; comparing through toString leaves
			// out the date.
			assertEquals(Time.valueOf("07:08:09").toString(), rs.getTime("ts").toString());
			assertEquals(Time.valueOf("10:11:12").toString(), rs.getTime("h").toString());
			// getObject gives an Integer for the integer column and a String for the varchar
			// column.
			assertEquals(Integer.valueOf(7), rs.getObject(1));
			assertEquals("texto", rs.getObject("v"));
			assertFalse(rs.wasNull());

			assertTrue(rs.next());
			// A null smallint reads as 0 with wasNull true, while the object getters return null.
			assertEquals(0, rs.getShort("s"));
			assertTrue(rs.wasNull());
			assertNull(rs.getBigDecimal("d", 1));
			assertNull(rs.getString("v"));
			assertNull(rs.getTimestamp("ts"));
			assertNull(rs.getTime("h"));
			// wasNull reports only the last getter called, here the one for h.
			assertTrue(rs.wasNull());
			assertFalse(rs.next());
		}
	}

	@Test
	void cursorScroll() throws Exception {
		try (Connection c = conecta()) {
			Statement s = c.createStatement();
			s.execute("create table t (a integer)");
			for (int i = 1; i <= 5; i++)
				s.execute("insert into t values (" + i + ")");
			ResultSet rs = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
					.executeQuery("select a from t order by a");
			// With rows 1 to 5: last is row 5; absolute(3) then relative(-1) reaches row 2;
			// previous moves to row 1, and a second previous leaves the cursor before the first
			// row and returns false.
			assertTrue(rs.last());
			assertEquals(5, rs.getInt(1));
			assertEquals(5, rs.getRow());
			assertTrue(rs.first());
			assertEquals(1, rs.getInt(1));
			assertTrue(rs.absolute(3));
			assertEquals(3, rs.getRow());
			assertTrue(rs.relative(-1));
			assertEquals(2, rs.getInt(1));
			assertTrue(rs.previous());
			assertFalse(rs.previous());
			assertTrue(rs.isBeforeFirst());
			// absolute(-2) counts from the end, so it reaches the 4th of 5 rows.
			assertTrue(rs.absolute(-2));
			assertEquals(4, rs.getInt(1));
			rs.afterLast();
			assertTrue(rs.isAfterLast());
			// After the last row getRow is 0, and previous goes back to row 5.
			assertEquals(0, rs.getRow());
			assertTrue(rs.previous());
			assertEquals(5, rs.getInt(1));
			// Position 9 lies past the 5 rows, so absolute returns false.
			assertFalse(rs.absolute(9));

			// isLast sem saber o total de linhas nao tira o cursor da linha
			rs = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
					.executeQuery("select a from t order by a");
			assertTrue(rs.next());
			// Row 1 of 5 is not the last, and after the call getInt and getRow must still answer
			// for row 1.
			assertFalse(rs.isLast());
			assertEquals(1, rs.getInt(1));
			assertEquals(1, rs.getRow());
		}
	}

	@Test
	void resultSetAtualizavelNumaTabelaSemChave() throws Exception {
		try (Connection c = conecta()) {
			Statement s = c.createStatement();
			s.execute("create table u (a integer, b varchar(10))");
			s.execute("insert into u values (1, 'um')");
			s.execute("insert into u values (2, 'dois')");
			s.execute("insert into u values (3, 'tres')");

			// Table u has no key, yet the result set must report CONCUR_UPDATABLE and accept
			// updates.
			ResultSet rs = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)
					.executeQuery("select a, b from u order by a");
			assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
			assertTrue(rs.next());
			rs.updateString("b", "UM");
			rs.updateInt(1, 10);
			// Pending updates are visible to the getters before updateRow sends them.
			assertEquals("UM", rs.getString(2));
			rs.updateRow();
			assertEquals(10, rs.getInt(1));
			assertTrue(rs.next());
			// Deletes row 2, 'dois', so the next call to next reaches 3.
			rs.deleteRow();
			assertTrue(rs.next());
			rs.updateString(2, "x");
			// cancelRowUpdates drops the pending "x", and refreshRow reloads the stored 'tres'.
			rs.cancelRowUpdates();
			assertEquals("tres", rs.getString(2));
			rs.refreshRow();
			assertEquals("tres", rs.getString(2));
			// The insert row is filled and sent with insertRow; moveToCurrentRow then returns the
			// cursor to row 3.
			rs.moveToInsertRow();
			rs.updateInt(1, 4);
			rs.updateString(2, "quatro");
			rs.insertRow();
			rs.moveToCurrentRow();
			rs.close();

			ResultSet novo = s.executeQuery("select a, b from u order by a");
			// Row 1 became 10 UM, row 2 is gone and row 4 was added, so the order is 3, 4, 10.
			for (String esperado : new String[] { "3 tres", "4 quatro", "10 UM" }) {
				assertTrue(novo.next());
				assertEquals(esperado, novo.getInt(1) + " " + novo.getString(2));
			}
			assertFalse(novo.next());

			// A forward-only updatable cursor adds 1 to each of the three rows; getRow must count
			// 1, 2, 3 along the way.
			rs = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)
					.executeQuery("select a from u");
			int linhas = 0;
			while (rs.next()) {
				rs.updateBigDecimal(1, rs.getBigDecimal(1).add(BigDecimal.ONE));
				rs.updateRow();
				assertEquals(++linhas, rs.getRow());
			}
			assertEquals(3, linhas);
			novo = s.executeQuery("select sum(a) from u");
			assertTrue(novo.next());
			// 3 + 4 + 10 is 17, and one more per row gives 20.
			assertEquals(20, novo.getInt(1));

			// escala do updateObject e fluxos que entregam os dados em mais de uma leitura
			rs = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)
					.executeQuery("select a, b from u where a = 5");
			assertTrue(rs.next());
			// The row selected is the former 4, now 5; 4.6 at scale 0 is expected to round to 5,
			// so getObject still gives Integer 5.
			rs.updateObject(1, new BigDecimal("4.6"), 0);
			assertEquals(Integer.valueOf(5), rs.getObject(1));
			// SequenceInputStream returns "ab" and "cd" in separate reads, so the driver must keep
			// reading until all 4 bytes arrive.
			rs.updateBinaryStream(2, new SequenceInputStream(new ByteArrayInputStream("ab".getBytes()),
					new ByteArrayInputStream("cd".getBytes())), 4);
			rs.updateRow();
			assertEquals("abcd", rs.getString(2));
			// The same two-part input goes through a reader, so the characters also arrive in more
			// than one read.
			rs.updateCharacterStream(2, new InputStreamReader(new SequenceInputStream(
					new ByteArrayInputStream("wx".getBytes()), new ByteArrayInputStream("yz".getBytes()))), 4);
			rs.updateRow();
			// After both updates the row must read 5 with wxyz.
			assertEquals("5 wxyz", rs.getInt(1) + " " + rs.getString(2));
		}
	}
}
