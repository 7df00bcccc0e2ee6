/*
 * Stores three BLOB rows through a PreparedStatement: 10000 bytes from a stream, 3 bytes from
 * setBytes, and a NULL. It reads the first row back as a Blob, as a stream and as bytes. It then
 * writes through that Blob's locator and inserts the Blob as row 4. A fresh query shows that row 1
 * and row 4 both hold the changed 5 bytes.
 */
package tsql.jdbc3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.ref.Reference;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import tsql.ComMotor;

/** BLOBs gravados e lidos pelos locators. */
class BlobTest extends ComMotor {

	@Test
	void gravaLeAlteraECopiaBlobs() throws Exception {
		byte[] grande = new byte[10000];
		// i * 7 cut to a byte gives a repeating but position-dependent pattern, so a slice taken
		// from the wrong offset would not match.
		for (int i = 0; i < grande.length; i++)
			grande[i] = (byte) (i * 7);
		try (Connection c = conecta()) {
			c.createStatement().execute("create table b (id integer, dado blob)");
			PreparedStatement ps = c.prepareStatement("insert into b values (?, ?)");
			ps.setInt(1, 1);
			ps.setBinaryStream(2, new ByteArrayInputStream(grande), grande.length);
			assertEquals(1, ps.executeUpdate());
			ps.setInt(1, 2);
			ps.setBytes(2, "abc".getBytes());
			ps.executeUpdate();
			ps.setInt(1, 3);
			ps.setNull(2, Types.BLOB);
			ps.executeUpdate();

			ResultSet rs = c.createStatement().executeQuery("select id, dado from b order by id");
			assertTrue(rs.next());
			Blob blob = rs.getBlob(2);
			assertEquals(grande.length, blob.length());
			assertArrayEquals(grande, blob.getBytes(0, grande.length));
			// Positions are counted from 0 here: getBytes(100, 10) must equal bytes 100 to 109 of
			// the original array.
			assertArrayEquals(Arrays.copyOfRange(grande, 100, 110), blob.getBytes(100, 10));
			Blob outro = rs.getBlob(2);
			assertArrayEquals(grande, outro.getBinaryStream().readAllBytes());
			Reference.reachabilityFence(outro); // o finalize do Blob libera o locator do fluxo
			assertArrayEquals(grande, rs.getBinaryStream(2).readAllBytes());
			assertArrayEquals(grande, rs.getBytes(2));

			// "XY" overwrites positions 0 and 1, then truncate(5) keeps only the first five bytes.
			blob.setBytes(0, "XY".getBytes());
			blob.truncate(5);
			assertEquals(5, blob.length());
			ps.setInt(1, 4);
			ps.setBlob(2, blob);
			ps.executeUpdate();

			assertTrue(rs.next());
			assertEquals("abc", rs.getString(2));
			assertTrue(rs.next());
			// A NULL BLOB comes back as a null Blob and sets wasNull.
			assertNull(rs.getBlob(2));
			assertTrue(rs.wasNull());
			rs.close();

			// Row 1 also reads back as the changed bytes, so setBytes and truncate on the Blob
			// changed the stored value, not just a local copy.
			byte[] alterado = { 'X', 'Y', grande[2], grande[3], grande[4] };
			ResultSet novo = c.createStatement().executeQuery("select dado from b where id in (1, 4)");
			assertTrue(novo.next());
			assertArrayEquals(alterado, novo.getBytes(1));
			assertTrue(novo.next());
			assertArrayEquals(alterado, novo.getBytes(1));
		}
	}
}
