/*
 * Implements a JDBC prepared statement on top of native statement and descriptor handles that the
 * connection fills in. Construction prepares the SQL, or builds a positioned UPDATE or an INSERT
 * from result-set metadata, and sizes a column descriptor and a parameter descriptor. Scalar
 * setters write values straight into the parameter descriptor, while byte arrays, char arrays and
 * Blob objects are parked in a per-index array, with a hashtable recording how each index was
 * stored. Before execution insertIntoHandle turns parked CHAR/VARCHAR values into descriptor
 * strings, and after a non-query execution insertIntoBlob streams parked BLOB values through
 * locators. addBatch snapshots descriptor, map and array per command, and executeBatch replays
 * each snapshot through the same two steps.
 */
package tsql.jdbc3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tsql.jdbc3.handles.CursHandle;
import tsql.jdbc3.handles.DescHandle;
import tsql.jdbc3.utl.Locator;

public class PreparedStatement extends Statement implements
		java.sql.PreparedStatement {

	/**
	 * Result columns reported by the describe; zero marks a statement without rows, which
	 * executeQuery rejects and which executeUpdate, addBatch and executeBatch require.
	 */
	private int _columnsCount = 0;

	/**
	 * Number of parameter markers; valid indexes run from 1 to this value, as beforeSetValue
	 * enforces.
	 */
	private int _parCount = 0;

	/**
	 * Parameter descriptor that scalar setters write into and that every execute or open call
	 * passes to the connection.
	 */
	private DescHandle _descParHandle;

	private ResultSetMetaData _metaData = null;

	/**
	 * Consulted during binding for each parameter's SQL type, which decides whether parked values
	 * go through insertIntoHandle or insertIntoBlob.
	 */
	private ParameterMetaData _parMetaData = null;

	/**
	 * Stays null unless the first constructor finds an updatable request flagged by the
	 * diagnostics; whether it is null picks the cursor kind in createCursorHandle and it is handed
	 * to each ResultSet.
	 */
	private String _tabName = null;

	/**
	 * Created on the first addBatch; each element is a three-entry Vector holding a descriptor, a
	 * map copy and an array copy, in that order.
	 */
	private Vector batchedArgs = null;

	/**
	 * Indexed by 1-based parameter number, so slot 0 is never used and the length is the parameter
	 * count plus one.
	 */
	private Object[] _parColumns;

	/**
	 * Maps an Integer parameter index to one of the four kind codes below; an index absent from
	 * the map was not set since the last clear and is skipped by both binding steps.
	 */
	private Hashtable _hashParColumns;

	/**
	 * Kind code: a byte[] is parked in _parColumns for this index.
	 */
	final private static byte typeArrayBytes = 0x01;

	/**
	 * Kind code: a char[] is parked in _parColumns for this index.
	 */
	final private static byte typeArrayChar = 0x02;

	/**
	 * Kind code: the value already sits in the parameter descriptor and nothing parked is used.
	 */
	final private static byte typeHandle = 0x03;

	/**
	 * Kind code: a java.sql.Blob is parked in _parColumns for this index.
	 */
	final private static byte typeBlob = 0x04;

	protected PreparedStatement(Connection iCon, long idCon, String sql,
			int rsType, int rsConc, short traceLevel) throws SQLException {

		super(idCon, rsType, rsConc, traceLevel);

		tracePStmt("Construtor , sql= " + sql + " , " + "resultSetType= "
				+ rsType + " , " + "resultSetConcurrency= " + rsConc, 1);

		createStmtHandle('2', sql);

		_descParHandle = new DescHandle(2, 30);

		// Prepare fills both descriptors and the diagnostics area; the counts and the table-name
		// check below all read what this call left behind.
		iCon.j2iPrepare(_stmtHandle, _descParHandle, _descHandle, _hDiag);

		// The table name is taken from the diagnostics message only when updatable concurrency was
		// asked for and SQLWARN4 is 'Y'; otherwise cursors are opened without it.
		if (getResultSetConcurrency() == ResultSet.CONCUR_UPDATABLE
				&& _hDiag.getSQLWARN4() == 'Y')
			_tabName = getTabName(_hDiag.getSQLERRMC());

		/*
		 * Pega o numero de colunas do ResultSet
		 */
		_columnsCount = _descHandle.getDescCount();

		/*
		 * Pega o numero de Colunas (Parametros) do Statemet
		 */
		_parCount = _descParHandle.getDescCount();

		/*
		 * Segundo describe somente caso o primeiro tenha verificado que ha
		 * parametros ou colunas alem das ocorrencias alocadas
		 */
		if (_columnsCount > _descHandle.getDescOccurrences()
				|| _parCount > _descParHandle.getDescOccurrences()) {

			_descHandle.adjustDescHandle();
			_descParHandle.adjustDescHandle();
			iCon.j2iDescribe(_stmtHandle, _descParHandle, _descHandle, _hDiag);
		}

		/*
		 * Verifica se tem mais do que Max Ocurrences
		 */
		_descHandle.adjustDescHandle();
		_descParHandle.adjustDescHandle();

		// Both metadata objects wrap the descriptors after the final adjust, so they see the full
		// column and parameter lists.
		_metaData = new ResultSetMetaData(_descHandle, _columnsCount,
				traceLevel);

		_parMetaData = new ParameterMetaData(_descParHandle, _parCount,
				traceLevel);

		// With no parameters the map and array stay null; insertIntoHandle then returns at once,
		// and any setter fails the index check before touching them.
		if (_parCount > 0) {

			_parColumns = new Object[_parCount + 1];

			_hashParColumns = new Hashtable(_parCount + 1);

		}

	}

	/**
	 * Builds a positioned update over every column of a result set; for table T, cursor C and
	 * columns A, B the SQL becomes "UPDATE T SET A = ? ,B = ? WHERE CURRENT OF C".
	 */
	protected PreparedStatement(Connection iCon, long idCon, String tabName,
			String cursorName, ResultSetMetaData rsMD,
			DescHandle descParHandle, short traceLevel) throws SQLException {

		super(idCon, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, traceLevel);

		if (traceLevel >= 3) {

			tracePStmt("Construtor update cursor ,  tname=" + tabName
					+ " cursName=" + cursorName + " descParH:" + descParHandle,
					3);

		}
		
		StringBuffer sql = new StringBuffer("UPDATE " + tabName + " SET ");

		for (int i = 1; i <= rsMD.getColumnCount(); i++) {

			String colName = rsMD.getColumnName(i);

			// Every column but the last gets a trailing comma, so the SET list has no dangling
			// separator before WHERE.
			if (i < rsMD.getColumnCount()) {

				sql.append(colName + " = ? ,");

			} else {

				sql.append(colName + " = ? ");

			}

		}

		sql.append("WHERE CURRENT OF " + cursorName);

		createStmtHandle('0', sql.toString());

		_descParHandle = descParHandle;

		// Prepared with a null parameter descriptor, so the parameter layout comes solely from the
		// caller's descParHandle assigned above.
		iCon.j2iPrepare(_stmtHandle, null, _descHandle, _hDiag);

		// Forced to zero so this statement behaves as an update: executeQuery rejects it and
		// executeUpdate runs it.
		_columnsCount = 0;

		_parCount = _descParHandle.getDescCount();

		_metaData = new ResultSetMetaData(_descHandle, _columnsCount,
				traceLevel);

		_parMetaData = new ParameterMetaData(_descParHandle, _parCount,
				traceLevel);

		if (_parCount > 0) {

			_parColumns = new Object[_parCount + 1];

			_hashParColumns = new Hashtable(_parCount + 1);

		}

	}

	/**
	 * Builds an insert over every result-set column; for table T and columns A, B the SQL becomes
	 * "INSERT INTO T(A,B) VALUES (?,?) ".
	 */
	protected PreparedStatement(Connection iCon, long idCon, String tabName,
			ResultSetMetaData rsMD, DescHandle descParHandle, short traceLevel)
			throws SQLException {

		super(idCon, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, traceLevel);
		
		if (traceLevel >= 3) {

			tracePStmt(
					"Construtor insertRow ,  tname=" + tabName + " \n descParH:"
							+ descParHandle, 3);

		}

		StringBuffer sql = new StringBuffer("INSERT INTO " + tabName + "(");

		for (int i = 1; i <= rsMD.getColumnCount(); i++) {

			String colName = rsMD.getColumnName(i);

			if (i < rsMD.getColumnCount()) {

				sql.append(colName + ",");

			} else {

				sql.append(colName + ") VALUES (");

			}

		}

		// Emits one marker per column, so the marker count matches the column list built by the
		// loop above.
		for (int i = 1; i <= rsMD.getColumnCount(); i++) {

			if (i < rsMD.getColumnCount()) {

				sql.append("?,");

			} else {

				sql.append("?) ");

			}

		}

		createStmtHandle('0', sql.toString());

		_descParHandle = descParHandle;

		// As in the update-cursor constructor, the parameter descriptor is supplied by the caller
		// rather than described here.
		iCon.j2iPrepare(_stmtHandle, null, _descHandle, _hDiag);

		_columnsCount = 0;

		_parCount = _descParHandle.getDescCount();

		_metaData = new ResultSetMetaData(_descHandle, _columnsCount,
				traceLevel);

		_parMetaData = new ParameterMetaData(_descParHandle, _parCount,
				traceLevel);

		if (_parCount > 0) {

			_parColumns = new Object[_parCount + 1];

			_hashParColumns = new Hashtable(_parCount + 1);

		}

	}

	public synchronized java.sql.ResultSet executeQuery() throws SQLException {

		tracePStmt("executeQuery", 1);

		// Reset before any check so a call that throws leaves no stale update count.
		_updCount = -1;
		if (_isClosed)
			throw new SQLException("Statement ou PrepareStatement esta fechado");

		if (_columnsCount == 0)
			throw new SQLException("Comando Select esperado");

		Connection iCon = this.getPackageConnection();

		// A still-open result set from an earlier run is closed before the statement handle is
		// opened again.
		if (_resultSet != null) {

			_resultSet.close();

			_resultSet = null;

		}

		// Parked CHAR/VARCHAR values must be in the descriptor before the open call below reads
		// it.
		insertIntoHandle(_descParHandle, _hashParColumns, _parColumns);

		CursHandle cursHandle = createCursorHandle((_tabName != null),
				getResultSetType(), getResultSetConcurrency());

		// The cursor is allocated on the prepared statement first, and then opened with the bound
		// parameters.
		iCon.j2iAllocCursor(cursHandle, _stmtHandle, _hDiag);

		iCon.j2iOpen(cursHandle, _descParHandle, _hDiag);

		// The new result set shares this statement's column descriptor and metadata rather than
		// receiving copies of them.
		_resultSet = new ResultSet(this, cursHandle, _descHandle,
				_columnsCount, ResultSet.FETCH_FORWARD, getResultSetType(),
				this.getMaxRows(), getFetchSize(), _tabName, _hDiag,
				_metaData);

		return _resultSet;

	}

	public synchronized int executeUpdate() throws SQLException {

		tracePStmt("executeUpdate", 1);

		_updCount = -1;
		if (_isClosed)
			throw new SQLException("Statement ou PrepareStatement esta fechado");

		if (_columnsCount > 0)
			throw new SQLException("Comando Select não esperado");

		Connection iCon = this.getPackageConnection();

		if (_resultSet != null) {

			_resultSet.close();

			_resultSet = null;

		}

		insertIntoHandle(_descParHandle, _hashParColumns, _parColumns);

		iCon.j2iExecute(_stmtHandle, _descParHandle, _descHandle, _hDiag);

		// The third diagnostic error field is taken as the affected-row count returned to the
		// caller.
		_updCount = _hDiag.getSQLERRD(2);

		// BLOB contents are written only after the execute call, through locators the connection
		// creates on the statement handle.
		insertIntoBlob(iCon, _descParHandle, _hashParColumns, _parColumns);

		return _updCount;

	}

	public synchronized void close() throws SQLException {

		tracePStmt("close", 1);

		// A second close returns quietly without touching handles.
		if (_isClosed)
			return;

		super.close();

		// Cleared so that clearBatch below, which throws on a closed statement, can still run; the
		// flag is set for good at the end.
		_isClosed = false;

		// Libera Descricao dos Parametros
		if (_descParHandle != null) {

			_descParHandle.dropDescHandle();

			_descParHandle = null;

		}

		// Limpa o batch deste Statement
		clearBatch();

		_metaData = null;

		_parMetaData = null;

		_hashParColumns = null;

		_parColumns = null;

		_isClosed = true;

	}

	/**
	 * Marking the index as typeHandle makes both binding steps ignore any value parked earlier for
	 * it: insertIntoHandle skips it and insertIntoBlob has no case for that code.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {

		tracePStmt("setNull, parameterIndex=" + parameterIndex
				+ " , sqlType=" + sqlType, 3);

		beforeSetValue(parameterIndex);

		_hashParColumns.put(new Integer(parameterIndex), new Integer(
				typeHandle));

		_descParHandle.setDescItemDataNull(parameterIndex);

	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {

		tracePStmt("setBoolean, parameterIndex= " + parameterIndex
				+ ", value= " + x, 3);

		beforeSetValue(parameterIndex);

		// True is bound as short 1 and false as short 0, so the descriptor receives a small
		// integer rather than a boolean.
		if (x) {
			setShort(parameterIndex, (short) 0x0001);
		} else {
			setShort(parameterIndex, (short) 0x0000);
		}

	}

	public void setByte(int parameterIndex, byte x) throws SQLException {

		tracePStmt("setByte, parameterIndex= " + parameterIndex
				+ ", value= " + x, 3);

		// Widened to short; the index check happens inside setShort.
		setShort(parameterIndex, x);
	}

	/**
	 * The scalar setters below share this pattern: check the index, mark it typeHandle, write into
	 * the descriptor; a later call for the same index overwrites the earlier value.
	 */
	public void setShort(int parameterIndex, short x) throws SQLException {

		tracePStmt("setShort, parameterIndex=" + parameterIndex + ", value="
				+ x, 3);

		beforeSetValue(parameterIndex);

		_hashParColumns.put(new Integer(parameterIndex), new Integer(
				typeHandle));

		_descParHandle.setDescItemDataShort(parameterIndex, x);

	}

	public void setInt(int parameterIndex, int x) throws SQLException {

		tracePStmt(
				"setInt, parameterIndex= " + parameterIndex + ", value= " + x,
				3);

		beforeSetValue(parameterIndex);

		_hashParColumns.put(new Integer(parameterIndex), new Integer(
				typeHandle));

		_descParHandle.setDescItemDataInt(parameterIndex, x);

	}

	public void setLong(int parameterIndex, long x) throws SQLException {

		tracePStmt(
				"setLong, parameterIndex= " + parameterIndex + ", value= " + x,
				3);

		beforeSetValue(parameterIndex);

		_hashParColumns.put(new Integer(parameterIndex), new Integer(
				typeHandle));

		_descParHandle.setDescItemDataLong(parameterIndex, x);

	}

	public void setFloat(int parameterIndex, float x) throws SQLException {

		tracePStmt("setFloat, parameterIndex= " + parameterIndex + ", value= "
				+ x, 3);

		beforeSetValue(parameterIndex);

		_hashParColumns.put(new Integer(parameterIndex), new Integer(
				typeHandle));

		_descParHandle.setDescItemDataFloat(parameterIndex, x);

	}

	public void setDouble(int parameterIndex, double x) throws SQLException {

		tracePStmt("setDouble, parameterIndex= " + parameterIndex
				+ ", value= " + x, 3);

		beforeSetValue(parameterIndex);

		_hashParColumns.put(new Integer(parameterIndex), new Integer(
				typeHandle));

		_descParHandle.setDescItemDataDouble(parameterIndex, x);

	}

	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {

		tracePStmt(" setBigDecimal, parameterIndex= " + parameterIndex
				+ ", value= " + x, 3);

		beforeSetValue(parameterIndex);

		_hashParColumns.put(new Integer(parameterIndex), new Integer(
				typeHandle));

		_descParHandle.setDescItemDataDecimal(parameterIndex, x);

	}

	public void setString(int parameterIndex, String x) throws SQLException {

		tracePStmt(" setString, parameterIndex= " + parameterIndex
				+ ", value= " + x, 3);

		beforeSetValue(parameterIndex);

		_hashParColumns.put(new Integer(parameterIndex), new Integer(
				typeHandle));

		_descParHandle.setDescItemDataString(parameterIndex, x);

	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {

		tracePStmt("setBytes, parameterIndex= " + parameterIndex
				+ ", value= " + x, 3);

		beforeSetValue(parameterIndex);

		// Null maps to setNull; otherwise the array is parked as given, without copying, so
		// changes made to it before execution are what gets sent.
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
		} else {
			_hashParColumns.put(new Integer(parameterIndex), new Integer(
					PreparedStatement.typeArrayBytes));

			_parColumns[parameterIndex] = x;
		}

	}

	public void setDate(int parameterIndex, Date x) throws SQLException {

		tracePStmt("setDate, parameterIndex= " + parameterIndex + ", value= "
				+ x, 3);

		beforeSetValue(parameterIndex);

		_hashParColumns.put(new Integer(parameterIndex), new Integer(
				typeHandle));

		_descParHandle.setDescItemDataDate(parameterIndex, x);

	}

	public void setTime(int parameterIndex, Time x) throws SQLException {

		tracePStmt("setTime, parameterIndex= " + parameterIndex + ", value= "
				+ x, 3);

		beforeSetValue(parameterIndex);

		_hashParColumns.put(new Integer(parameterIndex), new Integer(
				typeHandle));

		_descParHandle.setDescItemDataTime(parameterIndex, x);

	}

	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {

		tracePStmt("setTimestamp, parameterIndex= " + parameterIndex
				+ ", value= " + x, 3);

		beforeSetValue(parameterIndex);

		_hashParColumns.put(new Integer(parameterIndex), new Integer(
				typeHandle));

		_descParHandle.setDescItemDataTimestamp(parameterIndex, x);

	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {

		tracePStmt("setAsciiStream, parameterIndex= " + parameterIndex
				+ ", length= " + length, 3);

		beforeSetValue(parameterIndex);

		if (x == null) {
			setNull(parameterIndex, Types.NULL);
		} else {
			_hashParColumns.put(new Integer(parameterIndex), new Integer(
					PreparedStatement.typeArrayBytes));

			// The buffer is exactly length bytes; readNBytes blocks until it has length bytes or
			// the stream ends, and an IOException is rethrown as SQLException with the same
			// message.
			byte bytes[] = new byte[length];

			try {
				x.readNBytes(bytes, 0, length);
			} catch (IOException ex) {
				throw (new SQLException(ex.getMessage()));
			}

			_parColumns[parameterIndex] = bytes;
		}

	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {

		tracePStmt("setUnicodeStream, parameterIndex= " + parameterIndex
				+ ", length= " + length, 3);

		// Delegates unchanged, so the bytes are parked as typeArrayBytes with no character
		// decoding.
		setAsciiStream(parameterIndex, x, length);

	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {

		tracePStmt("setBinaryStream, parameterIndex= " + parameterIndex
				+ ", length= " + length, 3);

		// Binary data takes the same path as ASCII data: read fully into a byte array and parked.
		setAsciiStream(parameterIndex, x, length);

	}

	public void clearParameters() throws SQLException {

		tracePStmt("clearParameters", 3);

		// Fresh map and array replace the old ones; snapshots already taken by addBatch hold their
		// own copies and stay intact.
		_hashParColumns = new Hashtable(_parCount + 1);

		_parColumns = new Object[_parCount + 1];

		_descParHandle.clearParameters();

	}

	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scale) throws SQLException {

		tracePStmt("setObject, parameterIndex= " + parameterIndex
				+ ", value= " + x + ", targetSqlType= " + targetSqlType
				+ ", scale= " + scale, 3);

		if (x == null) {

			setNull(parameterIndex, Types.NULL);

		} else if (x instanceof BigDecimal) {

			BigDecimal value = (BigDecimal) x;

			// Only a BigDecimal uses the scale, rounded half-down: 2.345 at scale 2 gives 2.34,
			// while 2.3451 gives 2.35.
			setBigDecimal(parameterIndex, value.setScale(scale,
					BigDecimal.ROUND_HALF_DOWN));
		} else {

			// For every other value the runtime class, not targetSqlType, chooses the setter.
			setObject(parameterIndex, x);
		}

	}

	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {

		tracePStmt(" setObject, parameterIndex= " + parameterIndex
				+ ", value= " + x + ", targetSqlType= " + targetSqlType, 3);

		// The target type is passed over; dispatch is by the value's class.
		setObject(parameterIndex, x);

	}

	public void setObject(int parameterIndex, Object x) throws SQLException {

		tracePStmt("setObject, parameterIndex= " + parameterIndex
				+ ", value= " + x, 3);

		beforeSetValue(parameterIndex);

		// Provisional kind; setBytes and setBlob overwrite it with their own code when the value
		// turns out to be parked.
		_hashParColumns.put(new Integer(parameterIndex), new Integer(
				typeHandle));

		if (x == null) {

			setNull(parameterIndex, Types.NULL);

		} else if (x instanceof String) {

			setString(parameterIndex, (String) x);

		} else if (x instanceof BigDecimal) {

			setBigDecimal(parameterIndex, (BigDecimal) x);

		} else if (x instanceof Boolean) {

			setBoolean(parameterIndex, ((Boolean) x).booleanValue());

		} else if (x instanceof Short) {

			setShort(parameterIndex, ((Short) x).shortValue());

		} else if (x instanceof Byte) {

			// A Byte is widened and bound through setShort, like setByte.
			setShort(parameterIndex, ((Byte) x).shortValue());

		} else if (x instanceof Integer) {

			setInt(parameterIndex, ((Integer) x).intValue());

		} else if (x instanceof Long) {

			setLong(parameterIndex, ((Long) x).longValue());

		} else if (x instanceof Float) {

			setFloat(parameterIndex, ((Float) x).floatValue());

		} else if (x instanceof Double) {

			setDouble(parameterIndex, ((Double) x).doubleValue());

		} else if (x instanceof byte[]) {

			setBytes(parameterIndex, (byte[]) x);

		} else if (x instanceof Time) {

			setTime(parameterIndex, (Time) x);

		} else if (x instanceof Timestamp) {

			setTimestamp(parameterIndex, (Timestamp) x);

		} else if (x instanceof java.sql.Date) {

			setDate(parameterIndex, (java.sql.Date) x);

		} else if (x instanceof java.sql.Blob) {

			setBlob(parameterIndex, (java.sql.Blob) x);

		} else if (x instanceof java.sql.Clob) {

			setClob(parameterIndex, (java.sql.Clob) x);

		} else {

			// Any class not listed above is refused with a message naming the Java class and the
			// parameter's SQL type name.
			ErrorConversaoTipo(x.getClass().getName(),
					_parMetaData.getParameterTypeName(parameterIndex));

		}

	}

	public synchronized boolean execute() throws SQLException {

		tracePStmt("execute", 1);

		_updCount = -1;
		if (_isClosed)
			throw new SQLException("Statement ou PrepareStatement esta fechado");

		Connection iCon = this.getPackageConnection();

		if (_resultSet != null) {

			_resultSet.close();

			_resultSet = null;

		}

		insertIntoHandle(_descParHandle, _hashParColumns, _parColumns);

		// The describe result decides the path: rows open a cursor and return true, otherwise the
		// statement runs as an update and returns false.
		if (_columnsCount > 0) {

			CursHandle cursHandle = createCursorHandle((_tabName != null),
					getResultSetType(), getResultSetConcurrency());

			iCon.j2iAllocCursor(cursHandle, _stmtHandle, _hDiag);

			iCon.j2iOpen(cursHandle, _descParHandle, _hDiag);

			_resultSet = new ResultSet(this, cursHandle, _descHandle,
					_columnsCount, ResultSet.FETCH_FORWARD,
					getResultSetType(), this.getMaxRows(), getFetchSize(),
					_tabName, _hDiag, _metaData);

			return true;

		} else {

			iCon.j2iExecute(_stmtHandle, _descParHandle, _descHandle, _hDiag);

			// The row count is kept for the caller even though this method returns only a boolean.
			_updCount = _hDiag.getSQLERRD(2);

			insertIntoBlob(iCon, _descParHandle, _hashParColumns, _parColumns);

		}

		return false;
	}

	public void addBatch() throws SQLException {

		tracePStmt("addBatch", 2);

		if (_isClosed)
			throw new SQLException("Statement ou PrepareStatement esta fechado");

		// Batches carry only update statements, since executeBatch records update counts and never
		// opens cursors.
		if (_columnsCount > 0)

			throw new SQLException("Nao é possivel utilizar comando select em Batch");

		if (this.batchedArgs == null) {

			this.batchedArgs = new Vector(10, 3);

		}

		Vector cmdArgs = new Vector(3);

		// Snapshot order matters: executeBatch reads entry 0 as the descriptor, 1 as the map and 2
		// as the array.
		cmdArgs.add(new DescHandle(_descParHandle));

		// The map copy is shallow, so later setter calls on the live map do not alter this
		// command's kinds.
		cmdArgs.add((_hashParColumns != null) ? new Hashtable(_hashParColumns)
				: null);

		Object[] parColumns = new Object[_parCount + 1];

		// System.arraycopy copies references, so parked arrays and Blobs are shared with the live
		// statement; with no parameters the copy is skipped and only the empty slot 0 exists.
		if (_parColumns != null)
			System.arraycopy(_parColumns, 0, parColumns, 0, _parCount + 1);

		cmdArgs.add(parColumns);

		this.batchedArgs.add(cmdArgs);

	}

	public synchronized int[] executeBatch() throws SQLException {

		tracePStmt("executeBatch", 1);

		if (_isClosed)
			throw new SQLException("Statement ou PrepareStatement esta fechado");

		if (_columnsCount > 0)
			throw new SQLException("Comando Select não esperado");

		int[] updateCounts = null;

		SQLException sqlEx = null;
		if (this.batchedArgs != null) {

			int nbrCommands = this.batchedArgs.size();

			updateCounts = new int[nbrCommands];

			Connection iCon = this.getPackageConnection();

			for (int i = 0; i < nbrCommands; i++) {

				// Every entry starts as EXECUTE_FAILED so a command that throws keeps that marker
				// in the returned counts.
				updateCounts[i] = Statement.EXECUTE_FAILED;

			}

			for (int i = 0; i < nbrCommands; i++) {

				Vector cmdArgs = (Vector) this.batchedArgs.elementAt(i);

				DescHandle descParHandle = (DescHandle) cmdArgs.get(0);

				Hashtable hashParColumns = (Hashtable) cmdArgs.get(1);

				Object[] parColumns = (Object[]) cmdArgs.get(2);

				// Each command runs on its own; a failure is recorded and the loop continues with
				// the next command.
				try {

					// Binding rewrites the snapshot's own map and array, leaving the live
					// parameters untouched.
					insertIntoHandle(descParHandle, hashParColumns, parColumns);

					iCon.j2iExecute(_stmtHandle, descParHandle, _descHandle,
							_hDiag);

					updateCounts[i] = _hDiag.getSQLERRD(2);

					insertIntoBlob(iCon, descParHandle, hashParColumns,
							parColumns);

				} catch (SQLException ex) {

					// Only the first failure is kept; its message, SQLState and error code go into
					// the BatchUpdateException.
					if (sqlEx == null)
						sqlEx = ex;

				}

			}

			// o batch executado fica vazio
			this.batchedArgs.setSize(0);

			if (sqlEx != null)
				throw new java.sql.BatchUpdateException(sqlEx.getMessage(),
						sqlEx.getSQLState(), sqlEx.getErrorCode(), updateCounts);

		}

		// With no batch ever created an empty array is returned; an emptied batch also yields a
		// zero-length array from the loop above.
		return (updateCounts != null) ? updateCounts : new int[0];

	}

	public void clearBatch() throws SQLException {

		tracePStmt("clearBatch", 2);

		if (_isClosed)
			throw new SQLException("Statement ou PrepareStatement esta fechado");

		if (this.batchedArgs != null) {

			// setSize(0) keeps the Vector for reuse instead of dropping it.
			this.batchedArgs.setSize(0);

		}

	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {

		tracePStmt("setCharacterStream, parameterIndex= " + parameterIndex
				+ ", length= " + length, 3);

		beforeSetValue(parameterIndex);

		if (reader == null) {

			setNull(parameterIndex, Types.NULL);

		} else {

			_hashParColumns.put(new Integer(parameterIndex), new Integer(
					PreparedStatement.typeArrayChar));

			// The buffer holds exactly length chars; the loop keeps reading until that many arrive
			// or read returns zero or less, e.g. length 10 filled by reads of 4 then 6.
			char[] chars = new char[length];

			try {
				int lidos = 0, n;
				while (lidos < length
						&& (n = reader.read(chars, lidos, length - lidos)) > 0)
					lidos += n;
			} catch (IOException ex) {
				throw (new SQLException(ex.getMessage()));
			}

			_parColumns[parameterIndex] = chars;
		}

	}

	public void setRef(int i, Ref x) throws SQLException {

		this.tracePStmt("setRef, parameter= " + i + ", Ref=" + x, 3);

		throw new SQLException("Metodo nao esta implementado");

	}

	/**
	 * A parked Blob is later read as text for CHAR/VARCHAR parameters, or copied into a locator
	 * for BLOB parameters.
	 */
	public void setBlob(int parameterIndex, java.sql.Blob x)
			throws SQLException {

		this.tracePStmt("setBlob, parameter= " + parameterIndex, 3);

		beforeSetValue(parameterIndex);

		if (x == null) {

			setNull(parameterIndex, Types.NULL);

		} else {

			_hashParColumns.put(new Integer(parameterIndex), new Integer(
					PreparedStatement.typeBlob));

			_parColumns[parameterIndex] = x;

		}

	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {

		this.tracePStmt("setClob, parameter= " + parameterIndex, 3);

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setArray(int i, Array x) throws SQLException {

		this.tracePStmt("setArray, parameter= " + i, 3);

		throw new SQLException("Metodo nao esta implementado");

	}

	public java.sql.ResultSetMetaData getMetaData() throws SQLException {

		// For the update and insert constructors this metadata has zero columns; after close it is
		// null.
		return this._metaData;

	}

	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {

		// The Calendar is not consulted; the value is bound exactly as by the two-argument setter,
		// and the same holds for the time and timestamp overloads below.
		setDate(parameterIndex, x);

	}

	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {

		setTime(parameterIndex, x);

	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {

		setTimestamp(parameterIndex, x);

	}

	public void setNull(int parameterIndex, int sqlType, String typeName)
			throws SQLException {

		this.tracePStmt("setNull, paramIndex= " + parameterIndex + ", sqlType= "
				+ sqlType + ", typeName= " + typeName, 3);

		// The type name is only traced; binding is the same as plain setNull.
		setNull(parameterIndex, sqlType);

	}

	private void beforeSetValue(int colIndex) throws SQLException {

		if (_isClosed)
			throw new SQLException("Statement ou PrepareStatement esta fechado");

		// Indexes are 1-based: with three parameters 1, 2 and 3 pass, while 0 and 4 throw.
		if (colIndex <= 0 || colIndex > _parCount)
			throw new SQLException("Indice de coluna invalido");

	}

	private void insertIntoHandle(DescHandle descParHandle,
			Hashtable hashParColumns, Object[] parColumns) throws SQLException {

		if (hashParColumns == null)
			return;

		Enumeration keys = hashParColumns.keys();

		while (keys.hasMoreElements()) {

			Integer parIndex = (Integer) keys.nextElement();

			int i = parIndex.intValue();

			// Only CHAR and VARCHAR parameters are converted here; parked values for other types,
			// such as BLOB, are left for insertIntoBlob.
			if (_parMetaData.getParameterType(i) == Types.CHAR
					|| _parMetaData.getParameterType(i) == Types.VARCHAR) {

				Integer moveType = (Integer) hashParColumns.get(parIndex);

				String paramAux = null;

				switch (moveType.intValue()) {

				case PreparedStatement.typeArrayBytes:
					// Bytes are decoded with the platform default charset.
					paramAux = new String((byte[]) parColumns[i]);
					break;

				case PreparedStatement.typeArrayChar:
					paramAux = new String((char[]) parColumns[i]);
					break;

				// continue skips the descriptor write and relabelling below, since nothing is
				// parked for this index.
				case PreparedStatement.typeHandle:
					// Valor ja esta no handle
					continue;

				case PreparedStatement.typeBlob:

					java.sql.Blob blob = (java.sql.Blob) parColumns[i];

					InputStream is = blob.getBinaryStream();

					try {

						// Only as many bytes as available() reports are read; when it reports zero
						// the descriptor receives a null string.
						int length = is.available();

						if (length > 0) {

							byte[] bytes = new byte[length];

							is.readNBytes(bytes, 0, length);

							paramAux = new String(bytes);

						}

					} catch (IOException ex) {

						throw new SQLException(ex.getMessage());

					}

					break;

				}

				descParHandle.setDescItemDataString(i, paramAux);

				// Relabelled and cleared so that a later execution binds from the descriptor
				// without converting again, and insertIntoBlob skips this index.
				hashParColumns.put(parIndex,
						new Integer(PreparedStatement.typeHandle));

				parColumns[i] = null;

			}

		}

	}

	private void insertIntoBlob(Connection iCon, DescHandle descParHandle,
			Hashtable hashParColumns, Object[] parColumns) throws SQLException {

		tracePStmt("InsertLob", 4);

		// Walks every parameter index and acts only on BLOB-typed ones that have a parked kind;
		// unset indexes and typeHandle entries fall through untouched.
		for (int i = 1; i <= _parCount; i++) {

			if (this._parMetaData.getParameterType(i) == Types.BLOB) {

				Integer moveType = (Integer) hashParColumns.get(new Integer(i));

				if (moveType == null)
					continue;

				switch (moveType.intValue()) {

				case PreparedStatement.typeArrayBytes: {

					// A locator is created for parameter i on the executed statement, written
					// through a BlobOutputStream, and dropped on both the normal and the
					// IOException path.
					Locator locator = iCon.j2iCreateLocator(_idConnection,
							_stmtHandle, i, _hDiag);

					byte[] bytes = (byte[]) parColumns[i];

					OutputStream os = new BlobOutputStream(_idConnection,
							locator, _hDiag);

					try {

						os.write(bytes);

						os.close();

					} catch (IOException ex) {

						iCon.j2iDropLocator(locator.getIdLocator(), _hDiag);

						throw new SQLException(ex.getMessage());

					}

					iCon.j2iDropLocator(locator.getIdLocator(), _hDiag);

					break;

				}

				case PreparedStatement.typeArrayChar: {

					Locator locator = iCon.j2iCreateLocator(_idConnection,
							_stmtHandle, i, _hDiag);

					char[] chars = (char[]) parColumns[i];

					OutputStream os = new BlobOutputStream(_idConnection,
							locator, _hDiag);

					// Characters are encoded with the platform default charset before being
					// streamed into the locator.
					Writer writer = new OutputStreamWriter(os);

					try {

						writer.write(chars);

						writer.close();

					} catch (IOException ex) {

						iCon.j2iDropLocator(locator.getIdLocator(), _hDiag);

						throw new SQLException(ex.getMessage());

					}

					iCon.j2iDropLocator(locator.getIdLocator(), _hDiag);

					break;

				}
				case PreparedStatement.typeBlob: {

					Locator locator = iCon.j2iCreateLocator(_idConnection,
							_stmtHandle, i, _hDiag);

					java.sql.Blob blob = (java.sql.Blob) parColumns[i];

					// Unqualified Blob here is this package's class, not java.sql.Blob; such a
					// Blob already has a locator, so its content is copied by locator, with the
					// length narrowed to int.
					if (blob instanceof Blob) {

						iCon.j2iCopyLob(locator.getIdLocator(), ((Blob) blob)
								.getLocator().getIdLocator(), (int) blob
								.length(), 0, 0, _hDiag);

					} else {

						InputStream is = blob.getBinaryStream();

						try {

							// Any other Blob is read fully into memory and streamed into the new
							// locator.
							byte[] bytes = is.readAllBytes();

							OutputStream os = new BlobOutputStream(
									_idConnection, locator, _hDiag);

							os.write(bytes);

							os.close();

						} catch (IOException ex) {

							iCon.j2iDropLocator(locator.getIdLocator(), _hDiag);

							throw new SQLException(ex.getMessage());

						}

					}

					iCon.j2iDropLocator(locator.getIdLocator(), _hDiag);

					break;

				}

				}

			}

		}

	}

	/**
	 * Execution entry points trace at level 1, batch management at 2, setters at 3 and LOB writes
	 * at 4; the base class receives the level unchanged.
	 */
	protected void tracePStmt(String desc, int level) {

		super.tracePStmt(desc, level);

	}

	private InputStream readerToInputStream(Reader reader, int length)
			throws IOException {

		// Encodes the reader's characters as UTF-8 into an in-memory buffer and returns a stream
		// over those bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		Writer writer = new OutputStreamWriter(baos, "UTF-8");

		int bufsize = 8192;

		int off = 0;

		this.tracePStmt("readerToInputStream , length = " + length, 3);

		while (length > 0) {

			// The chunk size is capped at the remaining length, so the last pass allocates only
			// what is left.
			bufsize = (length > bufsize) ? bufsize : length;

			char[] cbuf = new char[bufsize];

			// Le do reader para char[]

			reader.read(cbuf);

			writer.write(cbuf, off, length);

			writer.flush();

			off = off + bufsize;

			length = length - bufsize;

		}

		return new ByteArrayInputStream(baos.toByteArray()); // converte para
																// InputStream

	}

	protected void setHandleLstParameter(DescHandle lstParams)
			throws SQLException {

		// The descriptor is replaced only when its count equals the parameter metadata's count;
		// otherwise the current one is kept with no error.
		if (this._parMetaData.getColumnCount() == lstParams.getDescCount()) {

			this._descParHandle = lstParams;

		}

	}

	/**
	 * Parks a char array as given, like setCharacterStream does after reading, without copying it.
	 */
	protected void setChars(int index, char[] chars) throws SQLException {

		beforeSetValue(index);

		_hashParColumns.put(new Integer(index), new Integer(
				PreparedStatement.typeArrayChar));

		_parColumns[index] = chars;

	}

	private void ErrorConversaoTipo(String oldType, String newType)
			throws SQLException {

		// Always throws; the message names the source Java class and the target type name.
		throw (new SQLException("Não é possivel converter " + oldType + " para "
				+ newType));

	}

	public void setURL(int i, URL x) throws SQLException {

		this.tracePStmt("setURL, parameter= " + i, 3);

		// setRef, setClob, setArray and setURL all trace the call and then refuse it.
		throw new SQLException("Metodo nao esta implementado");

	}

	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {

		return this._parMetaData;

	}


	/**
	 * This and every remaining overload below throw at once, without tracing or checking the
	 * index.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setBinaryStream(int parameterIndex, InputStream x)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setCharacterStream(int parameterIndex, Reader reader)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setBlob(int parameterIndex, InputStream inputStream)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setClob(int parameterIndex, Reader reader)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setClob(int parameterIndex, Reader reader, long length)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setNCharacterStream(int parameterIndex, Reader value)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setNClob(int parameterIndex, java.sql.NClob value)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setNClob(int parameterIndex, Reader reader)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setNClob(int parameterIndex, Reader reader, long length)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setNString(int parameterIndex, String value)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setRowId(int parameterIndex, java.sql.RowId x)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

	public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject)
			throws SQLException {

		throw new SQLException("Metodo nao esta implementado");

	}

}
