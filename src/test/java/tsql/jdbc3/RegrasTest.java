/*
 * Checks rules of the driver that need no server: how descriptor items encode and decode decimal,
 * datetime, integer and floating values, how a URL maps to driver properties, and how error
 * messages and SQLStates are built from the SQLCA fields.
 */
package tsql.jdbc3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import tsql.jdbc3.handles.DescHandle;
import tsql.jdbc3.handles.DiagHandle;
import tsql.jdbc3.utl.Constantes;

/** Regras sem servidor: codificacao dos valores, URL e mensagens de erro. */
class RegrasTest {

	/**
	 * Builds a descriptor holding a single item, item 1, of the given type, which each test then
	 * fills and reads back.
	 */
	private static DescHandle descritor(byte tipo) throws SQLException {
		DescHandle d = new DescHandle(2, 30);
		d.setDescCount(1);
		d.setDescItemType(1, tipo);
		return d;
	}

	@Test
	void decimalGuardaSinalEEscala() throws SQLException {
		DescHandle d = descritor(Constantes.tpDECIMAL);
		// With precision 7 and scale 2, -123.456 is rounded to two places, giving -123.46 both as
		// a number and as text.
		d.setDescItemPrecision(1, (short) 7);
		d.setDescItemScale(1, (short) 2);
		d.setDescItemDataDecimal(1, new BigDecimal("-123.456"));
		assertEquals(new BigDecimal("-123.46"), d.getDescItemDataDecimal(1));
		assertEquals("-123.46", d.getDescItemDataString(1));
		d.setDescItemDataDecimal(1, new BigDecimal("0.05"));
		assertEquals(new BigDecimal("0.05"), d.getDescItemDataDecimal(1));
		// A null decimal reads back as zero at the item's scale, 0.00.
		d.setDescItemDataDecimal(1, null);
		assertEquals(new BigDecimal("0.00"), d.getDescItemDataDecimal(1));
		// 123456.78 needs 8 digits at scale 2, one more than precision 7, so it must fail with
		// error code -713.
		SQLException e = assertThrows(SQLException.class,
				() -> d.setDescItemDataDecimal(1, new BigDecimal("123456.78")));
		assertEquals(-713, e.getErrorCode());
	}

	@Test
	void datetimeNosDoisFormatosENasDuasPrecisoes() throws SQLException {
		DescHandle d = descritor(Constantes.tpDATETIME);
		// A date with time sets the item's precision to 66, while a date alone in dd/MM/yyyy sets
		// 80 and reads back as a Date; a yyyy/MM/dd date is rejected.
		d.setDescItemDataString(1, "2024-02-29 13:14:15");
		assertEquals(66, d.getDescItemPrecision(1));
		assertEquals(Timestamp.valueOf("2024-02-29 13:14:15"), d.getDescItemDataTimestamp(1));
		d.setDescItemDataString(1, "29/02/2024");
		assertEquals(80, d.getDescItemPrecision(1));
		assertEquals("29/02/2024", d.getDescItemDataString(1));
		assertEquals(Date.valueOf("2024-02-29"), d.getDescItemDataDate(1));
		assertThrows(SQLException.class, () -> d.setDescItemDataString(1, "2024/02/29"));
	}

	@Test
	void numerosNegativosEPontoFlutuante() throws SQLException {
		DescHandle d = descritor(Constantes.tpSMALLINT);
		d.setDescItemDataShort(1, (short) -2);
		assertEquals(-2, d.getDescItemDataShort(1));
		// 40000 does not fit a smallint and is expected to read back as Short.MAX_VALUE.
		d.setDescItemDataInt(1, 40000);
		assertEquals(Short.MAX_VALUE, d.getDescItemDataShort(1));
		// The same item is retyped for each case, and negative values must round trip in integer,
		// real and double.
		d.setDescItemType(1, Constantes.tpINTEGER);
		d.setDescItemDataInt(1, -70000);
		assertEquals(-70000, d.getDescItemDataInt(1));
		d.setDescItemType(1, Constantes.tpREAL);
		d.setDescItemDataFloat(1, -1.5f);
		assertEquals(-1.5f, d.getDescItemDataFloat(1));
		d.setDescItemType(1, Constantes.tpDOUBLE);
		// A value this small checks that the double is stored at full range and precision.
		d.setDescItemDataDouble(1, -2.5e-300);
		assertEquals(-2.5e-300, d.getDescItemDataDouble(1));
	}

	@Test
	void urlDoDriver() throws SQLException {
		// Only jdbc:tsql: URLs are accepted. PORT becomes TCP_PORT, and each name in the WDD list
		// becomes a Y flag, views to VIEW and checks to CHECK.
		Driver driver = new Driver();
		assertTrue(driver.acceptsURL("jdbc:tsql:DSN=x"));
		assertFalse(driver.acceptsURL("jdbc:h2:mem:x"));
		Properties p = driver.getProperties(
				"jdbc:tsql:DSN=/db/x;HST=h;PORT=7000;COM=manual;ISL=1;WDD=views,checks;CWD=/w",
				new Properties());
		assertEquals("/db/x", p.getProperty("DSN"));
		assertEquals("7000", p.getProperty("TCP_PORT"));
		assertEquals("manual", p.getProperty("COM"));
		assertEquals("Y", p.getProperty("VIEW"));
		assertEquals("Y", p.getProperty("CHECK"));
		// A URL without DSN gives null properties, and connect returns null instead of throwing.
		assertNull(driver.getProperties("jdbc:tsql:HST=h;PORT=1", new Properties()));
		assertNull(driver.connect("jdbc:tsql:HST=localhost;PORT=1", new Properties()));
	}

	@Test
	void mensagemDeErroMontadaDaSqlca() {
		DiagHandle d = new DiagHandle();
		// SQLERRML is 6 while only five characters are written; the sixth byte is the array's zero
		// fill, and the expected message ends at FROMM.
		byte[] mc = new byte[512];
		System.arraycopy("FROMM".getBytes(), 0, mc, 0, 5);
		d.putSQLERRMC(mc);
		d.putSQLERRML((short) 6);
		// Code -530 gives the syntax error text with the current symbol, state 42000 and the code
		// itself as error code.
		d.putSQLCODE(-530);
		SQLException e = d.getSQLException();
		assertEquals("Erro sintatico. Simbolo corrente = FROMM", e.getMessage());
		assertEquals("42000", e.getSQLState());
		assertEquals(-530, e.getErrorCode());
		// For -674 the fifth and sixth SQLERRD entries, 3 and 7, appear as the "<3,7>" prefix of
		// the message.
		d.putSQLERRD(new int[] { 0, 0, 0, 0, 3, 7 });
		d.putSQLCODE(-674);
		assertEquals("<3,7>Nao existe a tabela ou visao FROMM", d.getMessage());
		d.putSQLCODE(-6);
		assertEquals("OPEN. FROMM", d.getMessage());
		// The positive code 100 gives the no-row message with state 02000.
		d.putSQLCODE(100);
		assertEquals("SQLCODE = 100. Nenhuma linha selecionada", d.getMessage());
		assertEquals("02000", d.getSQLException().getSQLState());
	}
}
