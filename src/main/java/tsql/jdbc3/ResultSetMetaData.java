package tsql.jdbc3;

import java.sql.SQLException;
import java.util.Hashtable;

import tsql.jdbc3.handles.DescHandle;
import tsql.jdbc3.utl.Constantes;

/**
 * Describes result columns from a DescHandle, caching at construction each column's unnamed flag,
 * its name, and an upper-case name-to-index map. Public accessors reject indexes outside 1..count
 * with an SQLException before reading the handle. Type answers come from getJdbcType, which
 * changes only the datetime and blob codes. The table name is not read from the handle; it is
 * whatever setTableName last stored.
 */
public class ResultSetMetaData implements java.sql.ResultSetMetaData
{ 
	private int				_columnsCount; 
	private DescHandle 		_descHandle;
	/**
	 * Indexed from 1 like JDBC columns; slot 0 is never set.
	 */
	private boolean[]		_unnamed;
	private String[] 		_columns; 
	/**
	 * Keys are upper-cased column names, which makes lookup by getColumn case-insensitive.
	 */
	private Hashtable  		_columnsName = null;
	protected String	_tabName = null;
	private short _trace;

	protected ResultSetMetaData (DescHandle descHandle, int columnsCount, short trace) throws SQLException{
		_columnsCount = columnsCount;
		_trace = trace;
		// With zero columns the handle, arrays and map stay null; every range-checked accessor
		// then throws before using them.
		if(_columnsCount>0){
			_descHandle= new DescHandle (descHandle);
			// Sized count+1 so that column i lives at index i without any offset.
			_columns = new String [_columnsCount + 1];
			_unnamed = new boolean [_columnsCount + 1];
			_columnsName = new Hashtable<>(_columnsCount);
			for(int i=1; i<=_columnsCount; i++) {
				_unnamed[i] = _descHandle.getDescItemUnnamed (i);
				if (!_unnamed[i]) {
					_columns[i] = _descHandle.getDescItemName (i);
					// A later column with the same upper-case name overwrites the earlier entry,
					// so names "id" at 1 and "ID" at 3 both resolve to 3.
					if (_columns[i] != null) 
						_columnsName.put(_columns[i].toUpperCase(),new Integer(i));
				}
			}
		}
	}

	public int getColumnCount() throws SQLException{
		return _columnsCount;
	}

	/**
	 * This and the other fixed-answer flags give the same result for every valid column and only
	 * apply the range check.
	 */
	public boolean isAutoIncrement (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}else{
			return false;
		}
	}

	public boolean isCaseSensitive (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}else{
			return false;
		}
	}

	public boolean isSearchable (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}else{
			return true;
		}
	}

	public boolean isCurrency (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}else{
			return false;
		}
	}

	public int isNullable (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}
		else if (_descHandle.getDescItemNullable (column))
			return java.sql.DatabaseMetaData.columnNullable;
		else
			return java.sql.DatabaseMetaData.columnNoNulls;
	}

	public boolean isSigned (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}else{
			// BIGINT is not in this list, so a BIGINT column is reported as unsigned.
			switch (getColumnType (column)) {
				case java.sql.Types.NUMERIC:
				case java.sql.Types.DECIMAL:
				case java.sql.Types.SMALLINT:
				case java.sql.Types.INTEGER:
				case java.sql.Types.FLOAT:
				case java.sql.Types.REAL:
				case java.sql.Types.DOUBLE:
					return true;
				default:
					return false;
			}
		}
	}

	public int getColumnDisplaySize (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}
		// Numeric and date types get fixed widths; every other type, CHAR and VARCHAR included,
		// uses the output length stored in the handle.
		switch (getColumnType (column)) {
			case java.sql.Types.SMALLINT:
				return 5;
			case java.sql.Types.INTEGER:
				return 10;
			case java.sql.Types.REAL:
				return 15;
			case java.sql.Types.DOUBLE:
				return 24;
			case java.sql.Types.DATE:
				return 10;
			case java.sql.Types.TIME:
				return 10;
			case java.sql.Types.TIMESTAMP:
				return 20;
			default:
				return getTsqlLength (column);
		}
	}

	public String getColumnLabel (int column) throws SQLException {
		// Labels are never stored separately, so the label is always the column name.
		return getColumnName (column);
	}

	public String getColumnName (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}
		else if (_unnamed[column] || _columns[column] == null) {
			return new String("?");
		}
		else
			return _columns[column];
	}

	public String getSchemaName (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}else{
			return "tsql";
		}
	}

	public int getPrecision (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}
		else
			return getTsqlPrecision (column);
	}

	public int getScale (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}else{
			return getTsqlScale (column);
		}
	}

	public String getTableName (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}else{
			// Every column reports the same table, with an empty string until setTableName is
			// called.
			if(_tabName==null)
				return "" ;
			else 
				return _tabName ;
		}
	}

	public String getCatalogName (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}
		else
			return null;
	}

	public int getColumnType (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido coluna:" + column);
		}else{
			return getJdbcType (getTsqlType (column), column);
		}
	}

	protected int getJdbcType (byte type, int column) throws SQLException {
		// A datetime with a precision of exactly 80 maps to DATE and any other to TIMESTAMP; blob
		// maps to BLOB; any other code is widened from byte and returned as it is.
		if (type == Constantes.tpDATETIME) {
			int precision = getTsqlPrecision (column);
			if (precision == 80)
				return java.sql.Types.DATE;
			else
				return java.sql.Types.TIMESTAMP;
		}
		else if (type == Constantes.tpBLOB)
			return java.sql.Types.BLOB;
		else
			return type;
	}

	public String getColumnTypeName (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}
		else
			return getTypeName (getColumnType (column));
	}

	public boolean isReadOnly (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}else{
			return false;
		}
	}

	public boolean isWritable (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}else{
			return true;
		}
	}

	public boolean isDefinitelyWritable (int column) throws SQLException{
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}else{
			// Always true for a valid index, because isWritable is.
			return isWritable (column);
		}
	}

	public String getColumnClassName (int column) throws SQLException {
		if (column > getColumnCount() || column < 1) {
			throw new SQLException ("Indice de coluna invalido");
		}else{
			return null;
		}
	}


	/**
	 * There is no range check here, and a name that is not in the map throws SQLException; the
	 * stored Integer is auto-unboxed on return.
	 */
	protected int getColumn(String columnName) throws SQLException {
		
		// Upper-casing matches the keys built in the constructor, so "name" finds a column stored
		// as "Name".
		String upperName = columnName.toUpperCase();
		
		Integer col = (Integer) _columnsName.get (upperName);

		if (col == null)
			throw new SQLException("Coluna " + columnName + " nao encontrada");
		return col;
	}

	protected byte getTsqlType(int col) throws SQLException { 
		return _descHandle.getDescItemType (col);
	}

	protected int getTsqlPrecision(int col) throws SQLException{
		return _descHandle.getDescItemPrecision (col);
	}
	
	protected int getTsqlScale(int col) throws SQLException{
		return _descHandle.getDescItemScale (col);
	} 
	
	protected int getTsqlLength(int col)  throws SQLException { 
		return _descHandle.getDescItemOLength (col);
	} 

	/**
	 * Shared by all columns, as read by getTableName.
	 */
	protected void setTableName(String name) {
		_tabName = name;
	}

	/**
	 * Static, so it can be used without an instance. A code not listed, such as -16, gives
	 * "UNKNOWN: type -16", while getParameterTypeName gives plain "UNKNOWN".
	 */
	public static String getTypeName(int type)  throws SQLException{
		switch (type) {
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
			case java.sql.Types.NULL:
				return new String("NULL");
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
		}
		return new String ("UNKNOWN: type " + type);
	} 

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// unwrap and isWrapperFor always throw, whatever interface is passed.
		throw new SQLException("Metodo nao esta implementado");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new SQLException("Metodo nao esta implementado");
	}
}

/* EOF */
