/*
 * Runs SQL text on the server in one step and, when the text is a query, opens a cursor and hands
 * it to a ResultSet. Each execute first closes the previous ResultSet and releases the previous
 * statement and descriptor handles. It then builds new handles and calls the connection's
 * j2iImmediate. Afterwards it reads the column count from the descriptor: zero means no result
 * set, and the update count comes from the diagnostics. The handle and cursor names come from one
 * statement number, which a synchronized static counter hands out. close releases the same
 * resources as execute, and calling it again does nothing.
 */
package tsql.jdbc3;

import java.sql.SQLException;
import java.sql.SQLWarning;

import tsql.jdbc3.format.Tipos;
import tsql.jdbc3.handles.CursHandle;
import tsql.jdbc3.handles.DescHandle;
import tsql.jdbc3.handles.DiagHandle;
import tsql.jdbc3.handles.StmtHandle;

/**
 * Statement JDBC: executa o texto SQL no servidor (execute immediate) e,
 * para consultas, abre o cursor lido pelo <code>ResultSet</code>.
 */
public class Statement implements java.sql.Statement {

	/** Ocorrencias e area de dados iniciais do descritor de saida. */
	private static final int _descOccurrences = 10;
	private static final int _descDataLength = 256;

	/**
	 * Shared by every statement of every connection and only changed inside newIdStmt, so the
	 * first statement gets 1 and no two statements get the same number.
	 */
	private static long _contStmt = 0;

	protected StmtHandle _stmtHandle;
	protected DescHandle _descHandle;
	protected DiagHandle _hDiag;
	protected ResultSet _resultSet;
	/**
	 * Starts true and only becomes false as the constructor's last step.
	 */
	protected boolean _isClosed = true;
	/**
	 * -1 means no count: a query ran, nothing has run yet, or the last execute failed after its
	 * first step reset the value.
	 */
	protected int _updCount = -1;
	/**
	 * Kept as a number, not a reference; every use looks the connection up again, and close treats
	 * a null lookup as a connection already gone.
	 */
	protected long _idConnection;
	protected long _idStmt;
	/**
	 * Compared with the level of each message in tracePStmt; a message is written only when this
	 * value is at least that level.
	 */
	protected short trace;

	private int _resultSetType;
	private int _resultSetConcurrency;
	private int _maxRows = 0;
	/**
	 * When null, cursors are named "C" plus the statement number, for example "C7".
	 */
	private String _cursorName = null;

	/**
	 * No server handle is created here; the handles only appear on the first execute.
	 */
	protected Statement(long idCon, int rsType, int rsConc, short traceLevel) throws SQLException {
		_idConnection = idCon;
		_resultSetType = rsType;
		_resultSetConcurrency = rsConc;
		trace = traceLevel;
		_idStmt = newIdStmt();
		_hDiag = new DiagHandle();
		_isClosed = false;
	}

	/**
	 * The class lock makes the pre-increment atomic, so statements created on different threads
	 * never share a number.
	 */
	private static synchronized long newIdStmt() {
		return ++_contStmt;
	}

	/**
	 * The statement handle is named "S" plus the statement number, so statement 7 gets "S7". Each
	 * call also makes a new output descriptor with the initial occurrences and data size.
	 */
	protected void createStmtHandle(char sourceType, String sql) throws SQLException {
		_stmtHandle = new StmtHandle("S" + _idStmt, (byte) sourceType, sql);
		_descHandle = new DescHandle(_descOccurrences, _descDataLength);
	}

	/**
	 * Forward-only gives scroll 'N' and every other type gives 'Y'. The cursor is insensitive only
	 * for a read-only scroll-insensitive request, so an updatable TYPE_SCROLL_INSENSITIVE cursor
	 * still gets 'N'.
	 */
	protected CursHandle createCursorHandle(boolean forUpdate, int rsType, int rsConc)
			throws SQLException {
		String name = (_cursorName != null) ? _cursorName : "C" + _idStmt;
		char scroll = (rsType == ResultSet.TYPE_FORWARD_ONLY) ? 'N' : 'Y';
		char insensitive = (!forUpdate && rsType == ResultSet.TYPE_SCROLL_INSENSITIVE) ? 'Y' : 'N';
		return new CursHandle(name, scroll, insensitive);
	}

	/** Nome da tabela (terminado por NUL) de uma consulta atualizavel. */
	protected String getTabName(byte[] sqlerrmc) {
		// Reads from offset 0 up to the first zero byte, or to the end of the array if there is
		// none.
		return Tipos.chToStr(sqlerrmc, 0);
	}

	protected Connection getPackageConnection() {
		return Connection.getConnection(_idConnection);
	}

	/**
	 * Every line is prefixed with "STATEMENT" and the statement number, so lines from several
	 * statements on one connection can be told apart.
	 */
	protected void tracePStmt(String desc, int level) {
		if (trace >= level)
			Trace.trace("STATEMENT " + _idStmt + " " + desc, _idConnection);
	}

	/**
	 * Synchronized so two threads cannot interleave closing, releasing and replacing the handles
	 * of the same statement.
	 */
	public synchronized boolean execute(String sql) throws SQLException {

		tracePStmt("execute, sql= " + sql, 1);

		// Reset before the closed check, so even a failed or rejected call leaves getUpdateCount
		// at -1.
		_updCount = -1;
		if (_isClosed)
			throw new SQLException("Statement ou PrepareStatement esta fechado");

		Connection iCon = getPackageConnection();

		// The old ResultSet is closed before liberaHandles drops the handles it was built on.
		if (_resultSet != null) {
			_resultSet.close();
			_resultSet = null;
		}

		// libera os handles da execucao anterior antes de criar os novos
		liberaHandles(iCon);

		createStmtHandle('1', sql);

		boolean forUpdate = getResultSetConcurrency() == ResultSet.CONCUR_UPDATABLE;
		CursHandle cursHandle = createCursorHandle(forUpdate, getResultSetType(),
				getResultSetConcurrency());

		// Server errors surface here as SQLException, carrying the server's message, SQLSTATE and
		// code, as ComandosTest checks.
		iCon.j2iImmediate(_stmtHandle, null, null, cursHandle, null, _descHandle, _hDiag);

		// Zero columns means DDL or a data change. For example, an update that touches two rows
		// leaves 2 in SQLERRD(2), and executeUpdate returns that value.
		int columnsCount = _descHandle.getDescCount();
		if (columnsCount == 0) {
			_updCount = _hDiag.getSQLERRD(2);
			return false;
		}

		String tabName = null;
		// A table name is only looked for on an updatable cursor whose warning flag 4 is 'Y'; in
		// every other case it stays null.
		if (forUpdate && _hDiag.getSQLWARN4() == 'Y')
			tabName = getTabName(_hDiag.getSQLERRMC());

		// mais colunas do que as ocorrencias alocadas: segundo describe
		if (columnsCount > _descHandle.getDescOccurrences()) {
			_descHandle.adjustDescHandle();
			iCon.j2iDescribe(_stmtHandle, null, _descHandle, _hDiag);
		}
		// Runs on both paths, after any second describe, before the descriptor is handed to the
		// ResultSet.
		_descHandle.adjustDescHandle();

		// The new ResultSet takes the statement, the cursor, the descriptor and the current
		// max-rows and fetch-size values. _updCount stays -1.
		_resultSet = new ResultSet(this, cursHandle, _descHandle, columnsCount,
				ResultSet.FETCH_FORWARD, getResultSetType(), getMaxRows(), getFetchSize(),
				tabName, _hDiag);
		return true;
	}

	/**
	 * The text has already run on the server before this check, so an insert passed here is
	 * applied and then "Comando Select esperado" is thrown.
	 */
	public java.sql.ResultSet executeQuery(String sql) throws SQLException {
		if (!execute(sql))
			throw new SQLException("Comando Select esperado");
		return _resultSet;
	}

	/**
	 * A select passed here has already opened its cursor when the exception is thrown; that
	 * ResultSet stays in _resultSet until the next execute or close.
	 */
	public int executeUpdate(String sql) throws SQLException {
		if (execute(sql))
			throw new SQLException("Comando Select não esperado");
		return _updCount;
	}

	/**
	 * Null before any query and after any execute that produced no result set, because execute
	 * discards the old one first.
	 */
	public java.sql.ResultSet getResultSet() throws SQLException {
		return _resultSet;
	}

	public int getUpdateCount() throws SQLException {
		return _updCount;
	}

	/**
	 * Returns at once on a closed statement, so closing twice or closing after the connection has
	 * gone does not fail.
	 */
	public synchronized void close() throws SQLException {

		tracePStmt("close", 1);

		if (_isClosed)
			return;

		// com a conexao ja fechada nada resta no servidor
		Connection iCon = getPackageConnection();

		// The ResultSet is only closed while the connection can still be found, but the reference
		// is dropped either way.
		if (_resultSet != null) {
			if (iCon != null)
				_resultSet.close();
			_resultSet = null;
		}

		liberaHandles(iCon);

		_isClosed = true;
	}

	/** Libera o comando no servidor (se a conexao esta aberta) e os seus handles. */
	private void liberaHandles(Connection iCon) throws SQLException {
		if (_stmtHandle != null) {
			if (iCon != null)
				iCon.j2iDeallocPrepare(_stmtHandle, _hDiag);
			_stmtHandle.dropStmtHandle();
			_stmtHandle = null;
		}

		if (_descHandle != null) {
			_descHandle.dropDescHandle();
			_descHandle = null;
		}
	}

	public boolean isClosed() throws SQLException {
		return _isClosed;
	}

	public java.sql.Connection getConnection() throws SQLException {
		return getPackageConnection();
	}

	public int getResultSetType() throws SQLException {
		return _resultSetType;
	}

	public int getResultSetConcurrency() throws SQLException {
		return _resultSetConcurrency;
	}

	public int getMaxRows() throws SQLException {
		return _maxRows;
	}

	/**
	 * Read by each later execute and passed to its ResultSet; a ResultSet that is already open
	 * keeps the value it was given.
	 */
	public void setMaxRows(int max) throws SQLException {
		_maxRows = max;
	}

	/**
	 * Always 1 whatever setFetchSize received, and that 1 is what execute passes to each
	 * ResultSet.
	 */
	public int getFetchSize() throws SQLException {
		return 1;
	}

	public void setFetchSize(int rows) throws SQLException {
	}

	/**
	 * Only affects cursors created by later executes; passing null brings back the default name
	 * "C" plus the statement number.
	 */
	public void setCursorName(String name) throws SQLException {
		_cursorName = name;
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public void addBatch(String sql) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public void clearBatch() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public int[] executeBatch() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public boolean getMoreResults() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public boolean getMoreResults(int current) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public java.sql.ResultSet getGeneratedKeys() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public void cancel() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public void closeOnCompletion() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public boolean isCloseOnCompletion() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public int getResultSetHoldability() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public void setFetchDirection(int direction) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public int getFetchDirection() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public int getMaxFieldSize() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public void setMaxFieldSize(int max) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public int getQueryTimeout() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public void setPoolable(boolean poolable) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public boolean isPoolable() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public SQLWarning getWarnings() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public void clearWarnings() throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}
}
