package tsql.jdbc3;

import java.sql.SQLException;

import tsql.jdbc3.handles.DescHandle;
import tsql.jdbc3.utl.Constantes;

/**
 * Describes the parameters of a prepared statement, using its own DescHandle built from the one it
 * is given. The parameter count is fixed at construction, and index arguments are passed straight
 * to the handle without range checks. Type codes from the handle are reported as java.sql.Types
 * values, with only the datetime and blob codes remapped. The type name, signedness and scale
 * answers are all derived from that mapped type or from the handle.
 */
public class ParameterMetaData implements java.sql.ParameterMetaData { 

	private DescHandle _parHandle;
	private int	_columnsCount = 0;
	private short _trace;

	protected ParameterMetaData(DescHandle parHandle, int columnsCount, short trace) throws SQLException {
		_parHandle = new DescHandle (parHandle);
		_columnsCount = columnsCount;
		_trace = trace;
	}

	public int getParameterCount() throws SQLException {
		return _columnsCount;
	}

	public int isNullable(int col) throws SQLException {
		// Answers only nullable or not nullable, based on the handle's flag, and never
		// columnNullableUnknown.
		if (_parHandle.getDescItemNullable (col))
			return java.sql.DatabaseMetaData.columnNullable;
		else
			return java.sql.DatabaseMetaData.columnNoNulls;
	}

	public boolean isSigned(int col) throws SQLException {
		// Depends on the mapped JDBC type, so a datetime or blob parameter is reported as
		// unsigned.
		switch (getParameterType (col)) {
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
			case java.sql.Types.BIGINT:
			case java.sql.Types.INTEGER:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.REAL:
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
				return true;
			default:
				return false;
		}
	}

	public int getPrecision(int col) throws SQLException {
		return _parHandle.getDescItemPrecision (col);
	}

	public int getScale(int col) throws SQLException {
		return getTsqlScale (col);
	}

	public int getParameterType(int col) throws SQLException {

		// Codes other than datetime and blob are returned unchanged, so they must already be
		// java.sql.Types values.
		int type = getTsqlType (col);
		
		switch(type)
		{
			case Constantes.tpDATETIME : 
					// A datetime with a precision of exactly 80 is reported as DATE; any other
					// precision gives TIMESTAMP.
					if (getTsqlPrecision (col) == 80)
						return java.sql.Types.DATE;
					else
						return java.sql.Types.TIMESTAMP;
			case Constantes.tpBLOB : return java.sql.Types.BLOB;
			default : return type;
		}
	}

	public String getParameterTypeName(int col) throws SQLException {
		
		// Some names differ from the JDBC ones: BIGINT is "LONG", TINYINT "BYTE" and BIT
		// "BOOLEAN"; a type not listed gives "UNKNOWN".
		switch (getParameterType (col)) {
			
			case java.sql.Types.NULL:
				return new String("NULL");
			case java.sql.Types.BIT:
				return new String("BOOLEAN");
			case java.sql.Types.TINYINT:
				return new String("BYTE");
			case java.sql.Types.SMALLINT:
				return new String("SMALLINT");
			case java.sql.Types.INTEGER:
				return new String("INTEGER");
			case java.sql.Types.BIGINT:
				return new String("LONG");
			case java.sql.Types.FLOAT:
				return new String("FLOAT");
			case java.sql.Types.REAL:
				return new String("REAL");
			case java.sql.Types.DOUBLE:
				return new String("DOUBLE");
			case java.sql.Types.NUMERIC:
				return new String("NUMERIC");
			case java.sql.Types.DECIMAL:
				return new String("DECIMAL");
			case java.sql.Types.CHAR:
				return new String("CHAR");
			case java.sql.Types.VARCHAR:
				return new String("VARCHAR");
			case java.sql.Types.DATE:
				return new String("DATE");
			case java.sql.Types.TIME:
				return new String("TIME");
			case java.sql.Types.TIMESTAMP:
				return new String("TIMESTAMP");
			case java.sql.Types.OTHER:
				return new String("OTHER");
			case java.sql.Types.JAVA_OBJECT:
				return new String("OBJECT");
			case java.sql.Types.DISTINCT:
				return new String("DISTINCT");
			case java.sql.Types.STRUCT:
				return new String("STRUCT");
			case java.sql.Types.ARRAY:
				return new String("ARRAY");
			case java.sql.Types.BLOB:
				return new String("BLOB");
			case java.sql.Types.CLOB:
				return new String("CLOB");
			case java.sql.Types.REF:
				return new String("REF");
			default:
				return "UNKNOWN";
		}
	}

	public String getParameterClassName(int param) throws SQLException     {
		return null; 
	}

	public int getParameterMode(int param) throws SQLException     { 
		// Every parameter is reported as input only, whatever its index.
		return java.sql.ParameterMetaData.parameterModeIn;
	}


	/**
	 * Returns the same fixed count as getParameterCount.
	 */
	public int getColumnCount() throws SQLException{
		return _columnsCount;
	}

	protected int getTsqlType(int col) throws SQLException {
		return _parHandle.getDescItemType (col);
	}

	protected int getTsqlPrecision(int col) throws SQLException {
		return _parHandle.getDescItemPrecision (col);
	}

	protected int getTsqlScale(int col) throws SQLException {
		return _parHandle.getDescItemScale (col);
	}
	
	protected int getTsqlLength(int col)  throws SQLException {
		return _parHandle.getDescItemOLength (col);
	} 
	
	protected DescHandle getParameterHandle(){
		// Builds a new DescHandle on every call instead of handing out the held instance.
		return new DescHandle (_parHandle);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}
}

/* EOF */
