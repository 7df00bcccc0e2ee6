/*
 * Implements a JDBC ResultSet over a server cursor: each fetch writes the current row's values and
 * null indicators into a DescHandle, and the typed getters read them from there. Rows come from a
 * cursor handle through the package Connection's j2iFetch, or, for the Vector-based constructors,
 * from in-memory row lists that next() copies into the descriptor. For cursor-backed sets every
 * move goes through Fetch, which first leaves the insert row or drops staged updates and closes
 * any stream handed out for the last column. Updates are staged in a copy of the descriptor plus
 * _updColumns and _hashUpdColumns for byte, char and Blob values. They are sent by updateRow,
 * insertRow or deleteRow through separate statements aimed at the cursor's current row or at the
 * table.
 */
package tsql.jdbc3;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tsql.jdbc3.error.Sqlcode;
import tsql.jdbc3.handles.CursHandle;
import tsql.jdbc3.handles.DescHandle;
import tsql.jdbc3.handles.DiagHandle;
import tsql.jdbc3.utl.Constantes;

/**
 * Column indexes are 1-based throughout, matching the descriptor items and the _updColumns slots.
 */
public class ResultSet implements java.sql.ResultSet {

    /**
     * Null for result sets built from a Vector of rows; statement-backed instances reach their
     * connection through it in getPackageConnection, updateRow, deleteRow and moveToInsertRow.
     */
    protected Statement      _stmt = null;
    /**
     * Resolves column names, counts and JDBC types for the getters and is handed out as is by
     * getMetaData; close sets it to null.
     */
    protected ResultSetMetaData _metaData = null;

    /**
     * Used only by the Vector-based constructors: each element is itself a Vector holding one
     * row's values in column order; null when the source list was empty or after close.
     */
    private Vector      _rows = null;

    /**
     * Server cursor handle passed to every j2iFetch and to the BLOB streams and Blob objects so
     * they read the current row's column; null for Vector-backed sets.
     */
    protected CursHandle _cursHandle;
    /**
     * Holds the current row: each fetch writes column values and null indicators into it,
     * vectorToHandle does the same for Vector rows, and getters read it when no updates are
     * staged.
     */
    protected DescHandle _descHandle;
    /**
     * Diagnostics handle passed to fetch and close calls; for scroll cursors Fetch takes the new
     * absolute position from its getSQLERRD(2) entry.
     */
    protected DiagHandle _diagH;
    /**
     * Copy of _descHandle that receives staged column values; getters read it instead of
     * _descHandle while _doingUpdates is true, and on the insert row it is the same object the
     * insert statement was built with.
     */
    protected DescHandle _updDescHandle;

    /**
     * Created by moveToInsertRow, executed by insertRow and closed by moveToCurrentRow.
     */
    private PreparedStatement _insertStmt;

    /**
     * Row number of the current row, 0 before the first. Forward-only fetches add the move to it,
     * scroll fetches overwrite it from the diagnostics handle, and Vector reads count rows
     * consumed, so after the third next() it is 3.
     */
    private int         _absolutePosition = 0;
    /**
     * Set by isNull each time a getter reaches the null check and returned by wasNull; getters
     * that return a staged byte, char or Blob value before that check leave it as it was.
     */
    private boolean     _isLastReadColumnNull = false;
    /**
     * Number of rows, -1 until known; Fetch learns it when a move runs past the end or an absolute
     * fetch from the end succeeds, and last() sets it to _maxRows when that row exists.
     */
    private int         _rowCount = -1;
    protected boolean   _isClosed = true;

    /**
     * Shared counter for trace ids, incremented under the class lock in setIdRst; _idRst keeps
     * this instance's value for its trace lines.
     */
    private static int  _contRst = 0;
    private int         _idRst = 0;
    /**
     * CONCUR_UPDATABLE exactly when a table name reaches the statement constructor; the Vector
     * constructors use CONCUR_READ_ONLY.
     */
    private int         _concurrency;
    private int         _fetchDirection;
    private int         _resultSetType;
    /**
     * Row limit, 0 meaning none; next, last, absolute, relative, isAfterLast and isLast treat
     * position _maxRows as the last row.
     */
    private int         _maxRows = 0;
    private int         _fetchSize = 1;

    /**
     * True only when a table name was supplied; the update, insert, delete, refresh and cancel
     * paths check it first.
     */
    private boolean     _updateable = false;
    /**
     * True from the first updateXxx call or moveToInsertRow until cancelRowUpdates or
     * moveToCurrentRow; while set, getters read staged values.
     */
    private boolean     _doingUpdates = false;

    private String      _tableName = null;

    /**
     * Set by deleteRow and cleared by refreshRow or the next move; while set, getters refuse to
     * read, getRow returns 0 and the position checks shift by one.
     */
    private boolean     _deleteWasDone = false;
    /**
     * True between moveToInsertRow and moveToCurrentRow; getters then read the insert values even
     * though getRow may be 0.
     */
    private boolean     _onInsertRow = false;
    /**
     * Marks a Vector-backed set, so next reads from _rows instead of fetching from a cursor.
     */
    private boolean     _doneByDbmd = false;

    /**
     * The last stream or reader handed out for a column; closeReadStream closes it before the next
     * column read, row move or update reset, so each is usable only until then.
     */
    private boolean                 _isLastStream = false;
    private InputStream             _inputstr = null;

    private boolean                 _isLastReader = false;
    private Reader                  _inputReader = null;

    /**
     * Values staged as raw bytes, chars or a Blob, indexed by column number; slot 0 is never
     * written because column indexes below 1 are rejected.
     */
    private Object[]                _updColumns;
    /**
     * Maps each staged column number to a tag: typeHandle means the value sits in _updDescHandle,
     * the other tags mean it sits in _updColumns; an empty map makes insertRow and updateRow do
     * nothing.
     */
    private Hashtable               _hashUpdColumns;

    /**
     * Tags stored in _hashUpdColumns; getters switch on them to decide where a staged value lives
     * and how to convert it.
     */
    private final static byte typeArrayBytes = 1;
    private final static byte typeArrayChar = 2;
    private final static byte typeHandle = 3;
    private final static byte typeBlob = 4;
    
    /**
     * Trace level copied from the statement or constructor argument; traceRst writes only messages
     * whose threshold is at or below it.
     */
    protected short _trace;
    protected long _numConnection;

    /**
     * Delegates with null metadata, so the delegate skips setTableName, then builds metadata from
     * the descriptor and applies the table name itself.
     */
    protected ResultSet(
        Statement stmt, 
        CursHandle cursH,
        DescHandle descH, 
        int contDesc, 
        int fetchDirection,
        int resultSetType,
        int maxRows,
        int fetchSize,
        String tableName,
        DiagHandle diagH) 
        throws SQLException {
        
        this(stmt, cursH,descH,  contDesc, fetchDirection, 
        resultSetType, maxRows, fetchSize, tableName, diagH, null);

        _metaData = new ResultSetMetaData(descH, contDesc, _trace);        
        if (tableName != null) {
           _metaData.setTableName(_tableName);
        }
    }
 
    /**
     * Sets up a cursor-backed result set; a non-null tableName makes it updatable and allocates
     * the staging arrays, otherwise it is read-only.
     */
    protected ResultSet(Statement stmt, 
                        CursHandle cursH,
                        DescHandle descH, 
                        int contDesc,
                        int fetchDirection,
                        int resultSetType,
                        int maxRows, 
                        int fetchSize,
                        String tableName,
                        DiagHandle diagH,
                        ResultSetMetaData metaData) 
                       throws SQLException {
        
        setIdRst();
        // Trace level and connection id must be set before the traceRst call below, which reads
        // both.
        _trace = stmt.trace;
        _stmt = stmt;
        _numConnection = stmt._idConnection;

        traceRst("Construtor, Statement "+ stmt._idStmt +
                                       ", ResultSetType = "+ resultSetType +
                                       ", TabName = "+ tableName +
                                       ", ColumnCont = "+ contDesc ,1);

        _cursHandle = cursH;
        _diagH = diagH;
        _metaData = metaData;
        

        // Indica se pode realizar update no ResultSet 
        if (tableName != null) {
           _concurrency = CONCUR_UPDATABLE;
           _updateable = true;
           _tableName = new String(tableName);
           if (_metaData!= null) {
              _metaData.setTableName(_tableName);
           }
           // Sized contDesc+1 so column numbers index the slots directly, e.g. 5 columns give
           // slots 0 to 5.
           _updColumns = new Object[contDesc+1];
           _hashUpdColumns = new Hashtable(contDesc+1);
        }
        else {
           _concurrency = CONCUR_READ_ONLY;
           _updateable = false;
           // Only the read-only path keeps the requested fetch size; updatable sets keep the
           // default of 1.
           _fetchSize = fetchSize;
        }
                        
        _fetchDirection = fetchDirection;
        _resultSetType = resultSetType;
        _descHandle = descH;
        _maxRows = maxRows; 
        _isClosed = false;

    }
    /**
     * Builds a read-only, forward-only set over rows already in memory; rows must not be null
     * since isEmpty is called on it, and next() copies each row into descH.
     */
    protected ResultSet(long idConnection,
        DescHandle descH, 
        Vector rows,
        short trace,
        ResultSetMetaData metaData)
        throws SQLException {

        _numConnection = idConnection;
        _trace = trace;
        setIdRst();

        traceRst("Construtor, Statement = null",1);

        _stmt = null;
       _concurrency = CONCUR_READ_ONLY;
        _updateable = false;
		 _fetchDirection = FETCH_FORWARD;
        _resultSetType = TYPE_FORWARD_ONLY;
        _descHandle = descH;
        
        //Retorno do metodo Dbmd sem tuplas
        if (rows.isEmpty()) {
           // An empty list is stored as null so next() returns false at once, with a known count
           // of 0.
           _rows = null;
           _rowCount = 0;
        }
        else {
           _rows = rows;
           _rowCount = _rows.size();
        }         
        
        _metaData = metaData;           
        _isClosed = false;
        // Routes next() to the Vector rows instead of the cursor.
        _doneByDbmd = true;

    }
    /**
     * Same as above, but builds metadata from descH using its own descriptor count as the column
     * count.
     */
    protected ResultSet(long idConnection,
                        DescHandle descH, 
                        Vector rows,
                        short trace)
                        throws SQLException {
                        

      this(idConnection, descH,rows, trace, null);
      _metaData = new ResultSetMetaData(descH,descH.getDescCount(),trace);
    }
    
    /**
     * Vector-backed sets copy the next list row into the descriptor; cursor-backed ones stop at
     * _maxRows and otherwise make a relative fetch of one row, which also discards staged updates
     * and closes any open column stream.
     */
    public boolean next() throws SQLException {
    
      traceRst("next", 2);
      
      if (_isClosed) {
         throw new SQLException("ResultSet esta fechado");
      } 

      //N-Tuplas do Vector
      if (_doneByDbmd) {
        if (_rows == null) {
           return false;
        }
        else {
           try{
              // Vector.get throws ArrayIndexOutOfBoundsException at the end: with 3 rows the
              // fourth call asks for index 3 and returns false, leaving _absolutePosition at 3.
              vectorToHandle((Vector) _rows.get(_absolutePosition));
           }
           catch(ArrayIndexOutOfBoundsException e) {
              return false;
           }
           _absolutePosition++;
           return true;
        }
      }
      
      // With _maxRows 10, after the tenth row the position is 10 and next returns false without
      // touching the cursor.
      if (_maxRows > 0 && _absolutePosition >= _maxRows) {
        return false;
      }
        
      if (!Fetch('R', 1)) {
          return false;
      }
       
      return true;


    }
    
    /**
     * Leaves the insert row or drops staged updates first, then closes the server cursor, or for a
     * Vector-backed set drops its rows; a second call does nothing.
     */
    public synchronized void close() throws SQLException {
        traceRst("close", 1);
      
      if (!_isClosed) {

        beforeChangeRow();

        if (_cursHandle != null) {
          
           Connection connR =  getPackageConnection();

           try {
              connR.j2iClose(_cursHandle, _diagH);
           }
           catch(SQLException e) {
              // One error code, Sqlcode.xINCURFEC2, is ignored so the object still ends up closed;
              // any other error propagates with _isClosed still false.
              if (e.getErrorCode() != Sqlcode.xINCURFEC2) {
                 throw e;
              }
           }  
        }
        else {
           _rows = null;
        }
        _metaData = null;
        _isClosed = true;

      }

    }
    /**
     * Reports the flag from the last getter that reached isNull; a getter that returns a staged
     * byte, char or Blob value first does not change it.
     */
    public boolean wasNull() throws SQLException {

       if (_isClosed) {
          throw new SQLException("ResultSet esta fechado");
       } 

       return _isLastReadColumnNull;


    }
    /**
     * The shared getter pattern: beforeGetRow validates the row and index; while updates are
     * staged, a column tagged as bytes, chars or Blob is converted from _updColumns and any other
     * column is read from _updDescHandle; with nothing staged _descHandle is used.
     */
    public String getString(int columnIndex)  throws SQLException {
        
        traceRst("getString, columnIndex="+ columnIndex, 3);

        beforeGetRow(columnIndex);

        DescHandle descHWork;

        if (_doingUpdates) {

            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                switch ((typeWork).intValue()) {
                    case typeArrayBytes:
                        // new String(byte[]) decodes with the platform default charset.
                        return new String((byte[]) _updColumns[columnIndex]);
                    case typeArrayChar:
                        return new String((char[]) _updColumns[columnIndex]);
                    case typeBlob:
                        return Blob.toString((java.sql.Blob)_updColumns[columnIndex]);
                }
            }
            descHWork = _updDescHandle;
        }
        else {
            descHWork = _descHandle;
        }

        // Sets the wasNull flag; a null column yields null without opening the cursor's BLOB data.
        if (isNull(descHWork, columnIndex)) {
           return null;
        }

        //BLOB
        if (descHWork.getDescItemType(columnIndex) == Constantes.tpBLOB) {
           try {
              BlobInputStreamWB blobStream = new BlobInputStreamWB(_numConnection, _cursHandle, columnIndex, _diagH);
              String str = blobStream.toString();
              blobStream.close();
              return str;
           }
           catch(IOException e) {
              throw new SQLException(e.getMessage());
           }
        }
        else {
           return descHWork.getDescItemDataString(columnIndex);
        }
    }
    /**
     * Maps the column to true or false by type: SQL NULL gives false, a datetime is false only at
     * the zero instant, a number is false only when it equals 0, and a character or decimal value
     * is false only when every byte is 0, +, -, . or space, so "-0.00" is false and "0.5" or "abc"
     * is true.
     */
    public boolean getBoolean(int columnIndex)  throws SQLException {

        traceRst("getBoolean, columnIndex="+columnIndex, 3);
        
        beforeGetRow(columnIndex);

        DescHandle descHWork;
        
        if (_doingUpdates) {

            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                // ErrorConversaoTipo always throws, so each of these cases ends there and never
                // falls into the next one.
                switch ((typeWork).intValue()) {
                case typeArrayBytes:
                    ErrorConversaoTipo("INPUTSTREAM","BOOLEAN");
                case typeArrayChar:
                    ErrorConversaoTipo("READERSTREAM","BOOLEAN");
                case typeBlob:
                    ErrorConversaoTipo("BLOB","BOOLEAN");
                }
            }
           descHWork = _updDescHandle;
        }
        else {
           descHWork = _descHandle;
        }

        if (isNull(descHWork, columnIndex)) {
           return false;
        }

        switch (descHWork.getDescItemType(columnIndex)) {
        case Constantes.tpDATETIME:
           if (descHWork.getDescItemDataDate(columnIndex).getTime() == 0) {
              return false;
           }
           else {
              return true;
           }
        case Constantes.tpCHARACTER:
        case Constantes.tpDECIMAL:
           byte[] valor = descHWork.getDescItemDataBytes(columnIndex);
           
           // A null byte array is read as false, the same as SQL NULL.
           if (valor == null) {
              return false;
           }

           for (int x = 0; x < valor.length; x++) {
              if (valor[x] != (byte) '0' &&
              valor[x] != (byte) '+' && 
              valor[x] !=  (byte) '-' &&
              valor[x] !=  (byte) '.' &&
              valor[x] !=  (byte) ' ') {
                 return true;
              }
           }
           return false;

        case Constantes.tpINTEGER:
        case Constantes.tpSMALLINT:
        case Constantes.tpFLOAT:
        case Constantes.tpDOUBLE:
           double valorD = descHWork.getDescItemDataDouble(columnIndex);
           if (valorD == 0) {
              return false;
           }
           else {
              return true;
           }
        // Other types, such as BLOB, throw a conversion error naming the column's JDBC type; the
        // return after it is never reached.
        default:
           int TYPE = _metaData.getJdbcType(descHWork.getDescItemType(columnIndex),columnIndex);
           ErrorConversaoTipo(_metaData.getTypeName(TYPE),"BOOLEAN");
           return false;
        }            
    }    
    /**
     * Reads through getShort and clamps to the byte range, so 300 gives 127 and -200 gives -128;
     * SQL NULL gives 0.
     */
    public byte getByte(int columnIndex) throws SQLException {

        traceRst("getByte, columnIndex="+columnIndex, 3);

        beforeGetRow(columnIndex);

        try {

            short shortReal = getShort(columnIndex);
            if (shortReal > Byte.MAX_VALUE) {
                return Byte.MAX_VALUE;
            }
            else {
                if (shortReal < Byte.MIN_VALUE) {
                    return Byte.MIN_VALUE;
                }
            }
            return (byte) shortReal;
       
        }
       catch (SQLException e) {
          // Any SQLException from getShort, whatever its cause, is replaced by a conversion error
          // built from the type in _descHandle, even while updates are staged.
          DescHandle descHWork;

          descHWork = _descHandle;
          int TYPE = _metaData.getJdbcType(descHWork.getDescItemType(columnIndex),columnIndex);
          ErrorConversaoTipo(_metaData.getTypeName(TYPE),"BYTE");
       }
       return 0;

    }
    /**
     * Staged byte, char or Blob values cannot become a short and throw; everything else is
     * converted by the descriptor, and SQL NULL returns 0 with wasNull true.
     */
    public short getShort(int columnIndex) throws SQLException {
       
        traceRst("getShort, columnIndex="+columnIndex, 3);

        beforeGetRow(columnIndex);


        DescHandle descHWork;
        if (_doingUpdates) {

            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                switch ((typeWork).intValue()) {
                case typeArrayBytes:
                    ErrorConversaoTipo("INPUTSTREAM", "SHORT");
                case typeArrayChar:
                    ErrorConversaoTipo("READERSTREAM", "SHORT");
                 case typeBlob:
                    ErrorConversaoTipo("BLOB","SHORT");
                }
            }
           descHWork = _updDescHandle;

        }
        else {
           descHWork = _descHandle;
        }

        if (isNull(descHWork, columnIndex)) {
           return 0;
        }

        return descHWork.getDescItemDataShort(columnIndex);

    }
    /**
     * SQL NULL reads as 0; callers need wasNull to tell it from a stored zero.
     */
    public int getInt(int columnIndex) throws SQLException {
       
        traceRst("getInt, columnIndex="+columnIndex, 3);

        beforeGetRow(columnIndex);

        DescHandle descHWork;
        
        if (_doingUpdates) {

            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                switch ((typeWork).intValue()) {
                case typeArrayBytes:
                    ErrorConversaoTipo("INPUTSTREAM", "INTEGER");
                case typeArrayChar:
                    ErrorConversaoTipo("READERSTREAM", "INTEGER");
                 case typeBlob:
                    ErrorConversaoTipo("BLOB","INTEGER");
                }
            }

            descHWork = _updDescHandle;
        }
        else {
            descHWork = _descHandle;
        }

        if (isNull(descHWork, columnIndex)) {
           return 0;
        }

        return descHWork.getDescItemDataInt(columnIndex);

    }
    /**
     * Staged bytes, chars or Blob throw a conversion error; other values, staged or fetched, come
     * from the descriptor's long conversion.
     */
    public long getLong(int columnIndex) throws SQLException {

        traceRst("getLong, columnIndex="+columnIndex, 3);

        beforeGetRow(columnIndex);

        DescHandle descHWork;
        if (_doingUpdates) {
            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                switch ((typeWork).intValue()) {
                case typeArrayBytes:
                    ErrorConversaoTipo("INPUTSTREAM", "LONG");
                case typeArrayChar:
                    ErrorConversaoTipo("READERSTREAM", "LONG");
                 case typeBlob:
                    ErrorConversaoTipo("BLOB","LONG");
                }
            }

            descHWork = _updDescHandle;

        }
        else {
            descHWork = _descHandle;
        }

        if (isNull(descHWork, columnIndex)) {
           return 0;
        }


        return descHWork.getDescItemDataLong(columnIndex);


    }
    /**
     * Float conversion is left to the descriptor; a null indicator short-circuits to 0.
     */
    public float getFloat(int columnIndex) throws SQLException {

        traceRst("getFloat, columnIndex="+columnIndex, 3);

        beforeGetRow(columnIndex);

        DescHandle descHWork;
        
        if (_doingUpdates) {
            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                switch ((typeWork).intValue()) {
                case typeArrayBytes:
                    ErrorConversaoTipo("INPUTSTREAM", "FLOAT");
                case typeArrayChar:
                    ErrorConversaoTipo("READERSTREAM", "FLOAT");
                 case typeBlob:
                    ErrorConversaoTipo("BLOB","FLOAT");
                }
            }

            descHWork = _updDescHandle;

        }
        else {
            descHWork = _descHandle;
        }

        if (isNull(descHWork, columnIndex)) {
           return 0;
        }

        return descHWork.getDescItemDataFloat(columnIndex);

    }
    /**
     * Double conversion from the descriptor; getBoolean uses the same descriptor call for its
     * numeric types.
     */
    public double getDouble(int columnIndex) throws SQLException {

        traceRst("getDouble, columnIndex="+columnIndex, 3);

        beforeGetRow(columnIndex);

        DescHandle descHWork;
        
        if (_doingUpdates) {

            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                switch ((typeWork).intValue()) {
                case typeArrayBytes:
                    ErrorConversaoTipo("INPUTSTREAM", "DOUBLE");
                case typeArrayChar:
                    ErrorConversaoTipo("READERSTREAM", "DOUBLE");
                 case typeBlob:
                    ErrorConversaoTipo("BLOB","DOUBLE");
                }
            }

            descHWork = _updDescHandle;

        }
        else {
            descHWork = _descHandle;
        }

        if (isNull(descHWork, columnIndex)) {
           return 0;
        }

        return descHWork.getDescItemDataDouble(columnIndex);

    }
    /**
     * Reads the unscaled value and rounds it with ROUND_HALF_DOWN, so 2.345 at scale 2 becomes
     * 2.34 and 2.346 becomes 2.35; SQL NULL stays null and an ArithmeticException from setScale
     * becomes an SQLException.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {

        try {
           BigDecimal valor = getBigDecimal(columnIndex);
           return valor == null ? null : valor.setScale(scale,BigDecimal.ROUND_HALF_DOWN);
        }
        catch(ArithmeticException e) {
           throw new SQLException("escala invalida: "+e.getMessage());
        }

    }
    /**
     * Staged bytes come back as the staged array itself, so changes by the caller alter what
     * insertRow or updateRow send; staged Blobs are copied out, staged chars throw, and fetched
     * values come from the cursor or descriptor.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
       
    	traceRst("getBytes, columnIndex="+columnIndex, 3);

        beforeGetRow(columnIndex);

        DescHandle descHWork;
        
        if (_doingUpdates) {            

            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                switch ((typeWork).intValue()) {
                case typeArrayBytes:
                    return (byte[]) _updColumns[columnIndex];
                case typeArrayChar:
                    ErrorConversaoTipo("READERSTREAM", "BYTES");
                 // Reached only for typeBlob, since the conversion error above throws.
                 case typeBlob:
                    java.sql.Blob blob = (java.sql.Blob)_updColumns[columnIndex];
                    long tamBlob = blob.length();
                    //Blob do driver comeca na posicao 0, os demais na 1
                    long inicio = (blob instanceof Blob) ? 0 : 1;
                    // Lengths beyond Integer.MAX_VALUE are cut to that many bytes, the largest
                    // array getBytes can return.
                    if (tamBlob > Integer.MAX_VALUE) {
                       return blob.getBytes(inicio, Integer.MAX_VALUE);
                    }
                    else {
                       return blob.getBytes(inicio, (int)tamBlob);
                    }
                }
            }


            descHWork = _updDescHandle;

        }
        else {
            descHWork = _descHandle;
        }

        if (isNull(descHWork, columnIndex)) {
           return null;
        }

        //BLOB
        if (descHWork.getDescItemType(columnIndex) == Constantes.tpBLOB) {
           // Fetched BLOBs are read through a BlobInputStreamWB for this cursor and column; the
           // buffer is sized from available() and filled by one read.
           try {
              BlobInputStreamWB blobStream = new BlobInputStreamWB(_numConnection, 
                                                                  _cursHandle,
                                                                  columnIndex, 
                                                                  _diagH);
              byte[] b = new byte[blobStream.available()];
              blobStream.read(b);
              blobStream.close();
              return b;
           }
           catch(IOException e) {
              throw new SQLException(e.getMessage());
           }
        }
        else {
           //Outros Tipos
           return descHWork.getDescItemDataBytes(columnIndex);
        }

    }
    /**
     * Dates come from the descriptor's conversion; staged byte, char or Blob values throw and SQL
     * NULL returns null.
     */
    public Date getDate(int columnIndex) throws SQLException {

        traceRst("getDate, columnIndex="+columnIndex, 3);
        
        beforeGetRow(columnIndex);

        DescHandle descHWork;
        
        if (_doingUpdates) {           

            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                switch ((typeWork).intValue()) {
                case typeArrayBytes:
                    ErrorConversaoTipo("INPUTSTREAM", "DATE");
                case typeArrayChar:
                    ErrorConversaoTipo("READERSTREAM", "DATE");
                 case typeBlob:
                    ErrorConversaoTipo("BLOB","DATE");
                }
            }

            descHWork = _updDescHandle;

        }
        else {
            descHWork = _descHandle;
        }

        if (isNull(descHWork, columnIndex)) {
           return null;
        }
        return  descHWork.getDescItemDataDate(columnIndex);

    }
    /**
     * Same path as getDate but through the descriptor's time conversion.
     */
    public Time getTime(int columnIndex) throws SQLException {

        traceRst("getTime, columnIndex="+columnIndex, 3);
        
        beforeGetRow(columnIndex);

        DescHandle descHWork;
        
        if (_doingUpdates) {
            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                switch ((typeWork).intValue()) {
                case typeArrayBytes:
                    ErrorConversaoTipo("INPUTSTREAM", "TIME");
                case typeArrayChar:
                    ErrorConversaoTipo("READERSTREAM", "TIME");
                 case typeBlob:
                    ErrorConversaoTipo("BLOB","TIME");
                }
            }
            descHWork = _updDescHandle;
        }
        else {
            descHWork = _descHandle;
        }

        if (isNull(descHWork, columnIndex)) {
           return null;
        }
        return  descHWork.getDescItemDataTime(columnIndex);

    }
    /**
     * Timestamp form of the same path; for Vector rows the descriptor value was set by
     * objectToHandle.
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {

        traceRst("getTimestamp, columnIndex="+columnIndex, 3);
        
        beforeGetRow(columnIndex);

        DescHandle descHWork;
        
        if (_doingUpdates) {            

            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                switch ((typeWork).intValue()) {
                case typeArrayBytes:
                    ErrorConversaoTipo("INPUTSTREAM", "TIMESTAMP");
                case typeArrayChar:
                    ErrorConversaoTipo("READERSTREAM", "TIMESTAMP");
                 case typeBlob:
                    ErrorConversaoTipo("BLOB","TIMESTAMP");
                }
            }
            descHWork = _updDescHandle;

        }
        else {
            descHWork = _descHandle;
        }

        if (isNull(descHWork, columnIndex)) {
           return null;
        }
        return  descHWork.getDescItemDataTimestamp(columnIndex);

    }  

    /**
     * Gives a byte stream over the column: staged bytes wrap in a ByteArrayInputStream, a staged
     * Blob returns its own binary stream, a fetched BLOB opens a BlobInputStream on the cursor,
     * and CHAR or VARCHAR values are encoded as UTF-8 bytes; other types throw.
     */
    public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
 
        traceRst("getAsciiStream, columnIndex="+columnIndex, 3);

        beforeGetRow(columnIndex);

        DescHandle descHWork;
        
        if (_doingUpdates) {            

            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                switch ((typeWork).intValue()) {
                case typeArrayBytes:
                    // Recorded in _inputstr so closeReadStream closes it on the next read or move.
                    _inputstr = new ByteArrayInputStream((byte[])_updColumns[columnIndex]);
                    _isLastStream = true;
                    return _inputstr;
                case typeArrayChar:
                    ErrorConversaoTipo("READERSTREAM","ASCIISTREAM");
                case typeBlob:
                    // The Blob's own stream is not recorded, so closeReadStream does not close it.
                    return ((java.sql.Blob)_updColumns[columnIndex]).getBinaryStream(); 
                }
            }

            descHWork = _updDescHandle;

        }
        else {
            descHWork = _descHandle;
        }
       

        if (isNull(descHWork, columnIndex)) {
           return null;
        }

        switch (descHWork.getDescItemType(columnIndex)) {
        // The BLOB stream reads through the cursor handle; it is recorded so the next read or move
        // closes it.
        case Constantes.tpBLOB:
           //BLOB
           _inputstr = new BlobInputStream(_numConnection, _cursHandle, columnIndex, _diagH);
           _isLastStream = true;
           return _inputstr;
        case Constantes.tpVARCHAR:
        case Constantes.tpCHARACTER:
           try {
              String valorStr = descHWork.getDescItemDataString(columnIndex);  
              // getBytes with a charset name declares UnsupportedEncodingException, but UTF-8 is
              // supported on every Java platform, so the catch is not expected to run.
              _inputstr = new ByteArrayInputStream((valorStr.getBytes("UTF-8")));
              _isLastStream = true;
              return _inputstr;
           }
           catch(UnsupportedEncodingException e) {
              throw new SQLException(e.getMessage());
           }
        default:
            int TYPE = _metaData.getJdbcType(descHWork.getDescItemType(columnIndex),columnIndex);
            ErrorConversaoTipo(_metaData.getTypeName(TYPE),"ASCIISTREAM");
            return null;
          
        }

    }
    
    /**
     * Returns exactly what getAsciiStream returns, so character columns arrive as UTF-8 bytes.
     */
    public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {

        traceRst("getUnicodeStream, columnIndex="+columnIndex, 3);

        return getAsciiStream(columnIndex);

    }
    
    /**
     * Also delegates to getAsciiStream; a BLOB column gives the BlobInputStream and a character
     * column its UTF-8 bytes.
     */
    public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {

        traceRst("getBinaryStream, columnIndex="+columnIndex, 3);

        return getAsciiStream(columnIndex);
    
    }
    
    /**
     * Name-based getters resolve the name with the metadata's getColumn and leave every check to
     * the index overload.
     */
    public String getString(String columnName) throws SQLException {

        return getString(_metaData.getColumn(columnName));

    }
    public boolean getBoolean(String columnName) throws SQLException {

        return getBoolean(_metaData.getColumn(columnName));

    }
    public byte getByte(String columnName) throws SQLException {

        return getByte(_metaData.getColumn(columnName));

    }
    public short getShort(String columnName) throws SQLException  {
        
        return getShort(_metaData.getColumn(columnName));

    }
    public int getInt(String columnName) throws SQLException  {
        
        return getInt(_metaData.getColumn(columnName));

    }
    public long getLong(String columnName) throws SQLException  {

        return getLong(_metaData.getColumn(columnName));

    }
    public float getFloat(String columnName) throws SQLException  {
        
        return getFloat(_metaData.getColumn(columnName));

    }
    public double getDouble(String columnName) throws SQLException  {
        
        return getDouble(_metaData.getColumn(columnName));

    }
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException  {
        
        return  getBigDecimal(_metaData.getColumn(columnName), scale);

    }
    public byte[] getBytes(String columnName) throws SQLException  {
       
        return  getBytes(_metaData.getColumn(columnName));

    }
    public Date getDate(String columnName) throws SQLException  {
        
        return getDate(_metaData.getColumn(columnName));

    }
    public Time getTime(String columnName) throws SQLException  {
        
        return getTime(_metaData.getColumn(columnName));

    }
    public Timestamp getTimestamp(String columnName) throws SQLException  {
        
        return getTimestamp(_metaData.getColumn(columnName));

    }
    public java.io.InputStream getAsciiStream(String columnName) throws SQLException {
 
        return getAsciiStream(_metaData.getColumn(columnName));
    
    }
    public java.io.InputStream getUnicodeStream(String columnName) throws SQLException {

        return getUnicodeStream(_metaData.getColumn(columnName));
    
    }
    public java.io.InputStream getBinaryStream(String columnName) throws SQLException {
 
        return getBinaryStream(_metaData.getColumn(columnName));
    
    } 
    /**
     * Returns null in every case; no warning chain is kept, and clearWarnings below does nothing.
     */
    public SQLWarning getWarnings() throws SQLException {

       return null;        
       

    }
    public void clearWarnings() throws SQLException {

       

    }
    /**
     * Cursor name from the handle; updateRow and deleteRow use it to target the current row with
     * positioned statements.
     */
    public String getCursorName() throws SQLException {

        if (_isClosed) {
           throw new SQLException("ResultSet esta fechado");
        }
        return  _cursHandle.getCursName();
    }
 
    /**
     * Returns the shared metadata object itself, not a copy.
     */
    public java.sql.ResultSetMetaData getMetaData() throws SQLException {

        if (_isClosed) {
            throw new SQLException("ResultSet esta fechado");
        }
        return _metaData;

    }
    /**
     * Staged bytes, chars or Blob are returned as stored (byte[], char[], Blob); otherwise the
     * column's JDBC type picks the wrapper: String, BigDecimal, Integer, Short, Float, Double,
     * Date, Timestamp or a Blob. Types without a case, such as TIME, throw a conversion error.
     */
    public Object getObject(int columnIndex) throws SQLException {

        traceRst("getObject, columnIndex="+columnIndex, 3);
        
        beforeGetRow(columnIndex);

        DescHandle descHWork;
        
        if (_doingUpdates) {
            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null && typeWork.intValue() != typeHandle) {
               return _updColumns[columnIndex];
            }
        
            descHWork = _updDescHandle;
        }
        else {
            descHWork = _descHandle;
        }


        if (isNull(descHWork, columnIndex)) {
           return null;
        }


        // The JDBC type comes from the metadata mapping of the descriptor's native type, e.g. a
        // REAL or FLOAT column yields a Float.
        int columnType = _metaData.getJdbcType(descHWork.getDescItemType(columnIndex),
                                               columnIndex);

        switch (columnType) {
        case Types.CHAR:
        case Types.VARCHAR:   
            return descHWork.getDescItemDataString(columnIndex);
        case Types.DECIMAL:
        case Types.NUMERIC:
            return descHWork.getDescItemDataDecimal(columnIndex);
        case Types.INTEGER:
            return new Integer(descHWork.getDescItemDataInt(columnIndex));
        case Types.SMALLINT: 
            return new Short(descHWork.getDescItemDataShort(columnIndex));
        case Types.REAL:
        case Types.FLOAT:
            return new Float(descHWork.getDescItemDataFloat(columnIndex));
        case Types.DOUBLE:
            return new Double(descHWork.getDescItemDataDouble(columnIndex));  
        case Types.DATE:
            return descHWork.getDescItemDataDate(columnIndex);
        case Types.TIMESTAMP:
            return descHWork.getDescItemDataTimestamp(columnIndex);
        case Types.BLOB:
            // Goes through getBlob, which runs beforeGetRow again and closes any stream opened
            // earlier.
            return getBlob(columnIndex);
        default:
            int TYPE = _metaData.getJdbcType(descHWork.getDescItemType(columnIndex),columnIndex);
            ErrorConversaoTipo(_metaData.getTypeName(TYPE),"OBJECT");
        }

        return null;

    }
    public Object getObject(String columnName) throws SQLException {

        return getObject(_metaData.getColumn(columnName));

    }
    /**
     * Delegates to the metadata; its handling of unknown names is what every by-name method sees.
     */
    public int findColumn(String columnName) throws SQLException {
 
        return _metaData.getColumn(columnName);

    }
    /**
     * Character view of the column: staged bytes and Blob streams decode with the platform default
     * charset through InputStreamReader, staged chars read through CharArrayReader, fetched BLOBs
     * through a BlobInputStream and character columns through a StringReader.
     */
    public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {

        traceRst("getCharacterStream, columnIndex="+columnIndex, 3);

        beforeGetRow(columnIndex);

        DescHandle descHWork;
        
        if (_doingUpdates) {           

            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                switch ((typeWork).intValue()) {
                case typeArrayBytes:
                    ByteArrayInputStream bais = new ByteArrayInputStream((byte[])_updColumns[columnIndex]);
                    _inputReader = new InputStreamReader(bais);
                    _isLastReader = true;
                    return _inputReader;
                case typeArrayChar:
                    _inputReader = new CharArrayReader((char[]) _updColumns[columnIndex]);
                    _isLastReader = true;
                    return _inputReader;
                case typeBlob:
                    java.sql.Blob blob = (java.sql.Blob)_updColumns[columnIndex];
                    _inputReader = new InputStreamReader(blob.getBinaryStream()); 
                    _isLastReader = true;
                    return _inputReader;
                }
            }

            descHWork = _updDescHandle;

        }
        else {
            descHWork = _descHandle;
        }


        if (isNull(descHWork, columnIndex)) {
           return null;
        }

        switch (descHWork.getDescItemType(columnIndex)) {
        case Constantes.tpBLOB:
           BlobInputStream inputS = new BlobInputStream(_numConnection, 
                                                        _cursHandle, 
                                                        columnIndex, 
                                                        _diagH);
           _inputReader = new InputStreamReader(inputS);
	        _isLastReader = true;
	        return _inputReader;
        case Constantes.tpVARCHAR:
        case Constantes.tpCHARACTER:
	     String valor = descHWork.getDescItemDataString(columnIndex);
           // A null string despite a clear indicator is also returned as null.
           if (valor == null) {
              return null;
           }
           _inputReader = new StringReader(valor);
	        _isLastReader = true;
	        return _inputReader;
        default:
            int TYPE = _metaData.getJdbcType(descHWork.getDescItemType(columnIndex),columnIndex);
            ErrorConversaoTipo(_metaData.getTypeName(TYPE),"READERSTREAM");
        }
        return null;

    }
    public java.io.Reader getCharacterStream(String columnName) throws SQLException {

        return getCharacterStream(_metaData.getColumn(columnName));

    }
    /**
     * Decimal value from the descriptor; the scaled overload of getBigDecimal builds on this.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {

        traceRst("getBigDecimal, columnIndex="+columnIndex, 3);

        beforeGetRow(columnIndex);

        DescHandle descHWork;
        
        if (_doingUpdates) {           

            Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
            if (typeWork != null) {

                switch ((typeWork).intValue()) {
                case typeArrayBytes:
                    ErrorConversaoTipo("INPUTSTREAM", "BIGDECIMAL");
                case typeArrayChar:
                    ErrorConversaoTipo("READERSTREAM", "BIGDECIMAL");
                 case typeBlob:
                    ErrorConversaoTipo("BLOB","BIGDECIMAL");
                }
            }

            descHWork = _updDescHandle;

        }
        else {
            descHWork = _descHandle;
        }


        if (isNull(descHWork, columnIndex)) {
           return null;
        }


        return descHWork.getDescItemDataDecimal(columnIndex);

    }   
    public BigDecimal getBigDecimal(String columnName) throws SQLException {

        return getBigDecimal(_metaData.getColumn(columnName));

    }
    /**
     * Before first means position 0, or position 1 while a delete is pending; forward-only cursors
     * throw.
     */
    public boolean isBeforeFirst() throws SQLException {

        if (_isClosed) {
           throw new SQLException("ResultSet esta fechado");
        }

        if (_resultSetType == TYPE_FORWARD_ONLY) {
           throw new SQLException("Cursor FORWARD_ONLY");
        }

        if (_deleteWasDone) {
           if (_absolutePosition == 1) {
              return true;
           }
           else {
              return false;
           }
        }
        else {
           if (_absolutePosition == 0) {
              return true;
           }
           else {
              return false;
           }
        }

     }
     /**
      * With a known row count of 5, position 6 is after last; after a delete, position 5 already
      * counts. The _maxRows limit is checked the same way.
      */
     public boolean isAfterLast() throws SQLException {
        
        if (_isClosed) {
           throw new SQLException("ResultSet esta fechado");
        }

        if (_resultSetType == TYPE_FORWARD_ONLY) {
           throw new SQLException("Cursor FORWARD_ONLY");
        }

        if (_deleteWasDone) {
           if (_rowCount > -1 && _rowCount == _absolutePosition) {
              return true;
           }
           else if (_maxRows > 0 && _maxRows == _absolutePosition) {
              return true;
           }
           else {
              return false;
           }
        }
        else {
           if (_rowCount > -1 && _rowCount < _absolutePosition ) {
              return true;
           }
           else if (_maxRows > 0 && _maxRows < _absolutePosition) {
              return true;
           }
           else{
              return false;
           } 
        }

     }
     /**
      * First means position 1, or 2 while a delete is pending.
      */
     public boolean isFirst() throws SQLException {
  
        if (_isClosed) {
           throw new SQLException("ResultSet esta fechado");
        }

        if (_resultSetType == TYPE_FORWARD_ONLY) {
           throw new SQLException("Cursor FORWARD_ONLY");
        }

        if (_deleteWasDone) {
           if (_absolutePosition == 2) {
              return true;
           }
           else {
              return false;
           }
        }
        else {
           if (_absolutePosition == 1) {
              return true;
           }
           else {
              return false;
           }
        }
           

      }
      /**
       * Uses the limit or a known count when it can; otherwise it probes by fetching one row ahead
       * and one back, which also discards staged updates and records the count if the forward
       * probe runs off the end.
       */
      public boolean isLast() throws SQLException {
        
         if (_isClosed) {
            throw new SQLException("ResultSet esta fechado");
         }   

         if (_resultSetType == TYPE_FORWARD_ONLY) {
            throw new SQLException("Cursor FORWARD_ONLY");
         } 

         if (getRow() == 0) {
            return false;
         }

         if (_maxRows > 0 && _absolutePosition == _maxRows) {
            return true;
         }

         if (_rowCount > -1) {

            // After a delete the row is last when the next position would equal the count, e.g.
            // position 4 with count 5.
            if (_deleteWasDone) {
               if (_absolutePosition + 1 == _rowCount) {
                  return true;
               } 
               else  if (_absolutePosition + 1 == _maxRows) {
                  return true;
               }
               else{
                  return false;
               }
            }
            else {
               if (_absolutePosition == _rowCount) {
                  return true;
               } 
               else {
                  return false;
               }
            }
         }

         // A failed forward probe means no row follows; the backward fetch then returns to the row
         // the probe left.
         if (!Fetch('R', 1)) {
           
            Fetch('R', -1);
            return true;
         }

         Fetch('R', -1);
         return false;


      }
      /**
       * Positions by fetching the first row and stepping back one; both are real fetches, and it
       * does nothing when already at position 0.
       */
      public void beforeFirst() throws SQLException {
    
         traceRst("beforeFirst", 2);
         
         if (_isClosed) {
            throw new SQLException("ResultSet esta fechado");
         }

         if (_resultSetType == TYPE_FORWARD_ONLY) {
            throw new SQLException("Cursor FORWARD_ONLY");
         }

         if (_absolutePosition == 0) {
            return;
         }

         this.first();
         this.previous();
      }
      /**
       * Moves to the last row and steps past it; a SQLException with error code 100 from those
       * moves is ignored.
       */
      public void afterLast() throws SQLException {

         traceRst("afterLast", 2);
         
         if (_isClosed) {
            throw new SQLException("ResultSet esta fechado");
         }

         if (_resultSetType == TYPE_FORWARD_ONLY) {
            throw new SQLException("Cursor FORWARD_ONLY");
         }

         try{
            if (this.last()) {
            this.next();
            }
         } catch (SQLException e) {
            if (e.getErrorCode() != 100) {
               throw e;
            }
         }

      }
      /**
       * Absolute fetch of row 1.
       */
      public boolean first() throws SQLException {
      
	      traceRst("first", 2);

    	  if (_isClosed) {
             throw new SQLException("ResultSet esta fechado");
          }

         if (_resultSetType == TYPE_FORWARD_ONLY) {
            throw new SQLException("Cursor FORWARD_ONLY");
         }

         return Fetch('A', 1);

      }
      /**
       * With a limit, last is row _maxRows or the known count; if that absolute fetch fails,
       * previous() steps back from beyond the end. Without a limit, an absolute fetch of -1 lets
       * the server pick the last row and lets Fetch derive the count.
       */
      public boolean last() throws SQLException {

         traceRst("last", 2);
         
         if (_isClosed) {
            throw new SQLException("ResultSet esta fechado");
         }

         if (_resultSetType == TYPE_FORWARD_ONLY) {
            throw new SQLException("Cursor FORWARD_ONLY");
         }

         if (_maxRows > 0) {
             
            // E.g. _maxRows 50: if row 50 exists the count becomes 50; with only 30 rows the fetch
            // fails and previous() lands on row 30.
            if (_rowCount == -1) {
               if (Fetch('A', _maxRows)) {
                  _rowCount = _maxRows;
                  return true;
               }
               else {
                  return this.previous();
               }
            }    
            else {
               if (Fetch('A', _rowCount)) {
                  return true;
               }
               else {
                  return this.previous();
               }
            }
         }
         else {
            return  Fetch('A', -1);
         }

      }
     

     /**
      * Returns 0 when after last, while a delete is pending or past a known count; forward-only
      * sets skip isAfterLast since it throws for them.
      */
     public int getRow() throws SQLException {

         if (_isClosed) {
            throw new SQLException("ResultSet esta fechado");
         }

         if (_resultSetType != TYPE_FORWARD_ONLY && isAfterLast()) {
            return 0;
         }

         if (_deleteWasDone) {
            //implementacao nao eh obrigada a ter linhas deletadas
            //invisiveis
            return 0;
         }

         // For forward-only cursors this covers the step past the end: with 7 rows, Fetch leaves
         // the count at 7 and the position at 8, so getRow returns 0.
         if (_rowCount > -1 && _absolutePosition > _rowCount) {
            return 0;
         }
         
         return _absolutePosition;

     }      
     /**
      * Row 0 is refused. With a limit, rows beyond it go after last and rows below its negative go
      * before first; other negative rows become positive numbers using the row count, learned by
      * last() if still unknown. Without a limit the row goes straight to an absolute fetch.
      */
     public boolean absolute(int row) throws SQLException {
     
       traceRst("absolute, row="+row, 2);
       
       if (_isClosed) {
           throw new SQLException("ResultSet esta fechado");
       }

       if (_resultSetType == TYPE_FORWARD_ONLY) {
          throw new SQLException("Cursor FORWARD_ONLY");
       }

       if (row == 0) {
          throw new SQLException("ResultSet.absolute() Parametro Invalido");
       }

       if (_maxRows > 0) {
          if (row > _maxRows) {
             afterLast();
             return false;
          }
          else if (row < -_maxRows) {
             beforeFirst();
             return false;
          }
          else if (row < 0) {
             if (_rowCount == -1) {
                this.last();
             }
             // E.g. count 20 and row -3 give -3 + 20 + 1 = 18.
             int rowWork = row+_rowCount+1;
             if (rowWork < 1) {
                beforeFirst();
                return false;  
             }
             else {
                return Fetch('A', rowWork);
             }
          }
       }

       return Fetch('A', row);
    }   
    /**
     * Needs a current row; 0 returns true without fetching, and a move past the limit goes after
     * last, e.g. on row 8 with _maxRows 10 a move of 3 would reach 11.
     */
    public boolean relative(int rows) throws SQLException {

       traceRst("relative, rows="+rows, 2);
       
       if (_isClosed) {
           throw new SQLException("ResultSet esta fechado");
       }

       if (_resultSetType == TYPE_FORWARD_ONLY) {
          throw new SQLException("Cursor FORWARD_ONLY");
       }

       if (getRow() == 0) {
          throw new SQLException("Cursor nao esta posicionado em uma tupla");
       }

       if (rows == 0) {
          return true;
       }
       else if (_maxRows > 0 && (_absolutePosition+rows) > _maxRows) {
          afterLast();
          return false;
       }
       else {
          return Fetch('R', rows);
          
       }

    }
    /**
     * Relative fetch of -1; only scrollable cursors may go back.
     */
    public boolean previous() throws SQLException {
          
       traceRst("previous", 2);
         
       if (_isClosed) {
          throw new SQLException("ResultSet esta fechado");
       }

       if (_resultSetType == TYPE_FORWARD_ONLY) {
          throw new SQLException("Cursor FORWARD_ONLY");
       }

       return Fetch('R', -1);
        
       
    }
    /**
     * Only validates: FETCH_REVERSE is refused and forward-only cursors accept only FETCH_FORWARD;
     * _fetchDirection keeps the constructor's value.
     */
    public void setFetchDirection(int direction) throws SQLException {

        traceRst("setFetchDirection, direction="+direction, 3);

        if (_isClosed) {
           throw new SQLException("ResultSet esta fechado");
        }
        if (_resultSetType == TYPE_FORWARD_ONLY &&
            direction != FETCH_FORWARD) {
           throw new SQLException("Cursor FORWARD_ONLY");
        }
        if (direction == FETCH_REVERSE) {
           throw new SQLException("ResultSet.FETCH_REVERSE não está implementado");
        }

    }
    public int getFetchDirection() throws SQLException {

        traceRst("getFetchDirection", 4);

        if (_isClosed) {
            throw new SQLException("ResultSet esta fechado");
        }

        return _fetchDirection;

    }
    /**
     * Only traces the request; getFetchSize reports 1 whatever _fetchSize holds.
     */
    public void setFetchSize(int rows) throws SQLException {

        traceRst("setFetchSize, rows="+rows, 3);

    }
    public int getFetchSize() throws SQLException {

        traceRst("getFetchSize", 4);

        return 1;

    }
    public int getType() throws SQLException {
    
       traceRst("getType", 4);
       
       if (_isClosed) {
           throw new SQLException("ResultSet esta fechado");
       }
       return _resultSetType;

    }
    public int getConcurrency() throws SQLException {

       traceRst("getConcurrency", 4);

       if (_isClosed) {
           throw new SQLException("ResultSet esta fechado");
       }
       return _concurrency;

    }
    /**
     * These three report false in every case, including after deleteRow or insertRow.
     */
    public boolean rowUpdated() throws SQLException {

       return false;

    }
    public boolean rowInserted() throws SQLException { 

       return false;

    }
    public boolean rowDeleted() throws SQLException {

       return false;

    }
    /**
     * Sets the null indicator in the staging descriptor; every update method first calls
     * beforeUpdateColumn, which validates the index and copies the current row into _updDescHandle
     * on the first update.
     */
    public void updateNull(int columnIndex) throws SQLException {

      traceRst("updateNull, columnIndex="+columnIndex, 3);
      
      beforeUpdateColumn(columnIndex);

      // Tagging as typeHandle replaces any earlier byte, char or Blob staging for this column, so
      // getters and setValuesPreparedStatement stop using the old _updColumns slot.
      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));
      
      _updDescHandle.setDescItemDataNull(columnIndex);

    }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {

      traceRst("updateBoolean, columnIndex="+columnIndex+", value="+x, 3);
      
      beforeUpdateColumn(columnIndex);

      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));
      
      // Booleans are stored as short 1 or 0, which getBoolean's numeric branch reads back as true
      // or false.
      if (x) {
         _updDescHandle.setDescItemDataShort(columnIndex, (short)1);
      }
      else {
         _updDescHandle.setDescItemDataShort(columnIndex, (short)0);
      }


   }
   public void updateByte(int columnIndex, byte x) throws SQLException {

     traceRst("updateByte, columnIndex="+columnIndex+", value="+x, 3);
      
      beforeUpdateColumn(columnIndex);

     _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));
     // The byte widens to short and is stored with the short setter.
     _updDescHandle.setDescItemDataShort(columnIndex, x);

   }
   public void updateShort(int columnIndex, short x) throws SQLException {

     traceRst("updateShort, columnIndex="+columnIndex+", value="+x, 3);
      
      beforeUpdateColumn(columnIndex);


     _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));
     _updDescHandle.setDescItemDataShort(columnIndex, x);

   }
   public void updateInt(int columnIndex, int x) throws SQLException {

      traceRst("updateInt, columnIndex="+columnIndex+", value="+x, 3);
      
      beforeUpdateColumn(columnIndex);

      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));
      _updDescHandle.setDescItemDataInt(columnIndex, x);

    }
    public void updateLong(int columnIndex, long x) throws SQLException {

      traceRst("updateLong, columnIndex="+columnIndex+", value="+x, 3);
      
      beforeUpdateColumn(columnIndex);

      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));
      _updDescHandle.setDescItemDataLong(columnIndex, x);

    }
    public void updateFloat(int columnIndex, float x) throws SQLException {

      traceRst("updateFloat, columnIndex="+columnIndex+", value="+x, 3);
      
      beforeUpdateColumn(columnIndex);

      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));
      _updDescHandle.setDescItemDataFloat(columnIndex, x);

    } 
    public void updateDouble(int columnIndex, double x) throws SQLException {

      traceRst("updateDouble, columnIndex="+columnIndex+", value="+x, 3);
      
      beforeUpdateColumn(columnIndex);

      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));
      _updDescHandle.setDescItemDataDouble(columnIndex, x); 
    
    }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {

      traceRst("updateBigDecimal, columnIndex="+columnIndex+", value="+x, 3);
      
      beforeUpdateColumn(columnIndex);

      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));
      // The BigDecimal goes to the descriptor as given; updateObject with a scale rescales it
      // before it gets here.
      _updDescHandle.setDescItemDataDecimal(columnIndex, x); 


    } 
     public void updateString(int columnIndex, String x) throws SQLException {

      traceRst("updateString, columnIndex="+columnIndex+", value="+x, 3);
      
      beforeUpdateColumn(columnIndex);

      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));
      // The string goes into the staging descriptor, which the insert or update statement carries.
      _updDescHandle.setDescItemDataString(columnIndex, x);

    }
   public void updateBytes(int columnIndex, byte[] x) throws SQLException {
   
     traceRst("updateBytes, columnIndex="+columnIndex+", value="+x, 3);
      
     beforeUpdateColumn(columnIndex);

     _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeArrayBytes));

     // Copies the array so later changes by the caller do not alter the staged value.
     byte[] xWork = new byte[x.length];
     System.arraycopy(x, 0, xWork, 0, x.length);

     _updColumns[columnIndex] = xWork;
   
   
   }       
   public void updateDate(int columnIndex, Date x) throws SQLException {

      traceRst("updateDate, columnIndex="+columnIndex+", value="+x, 3);
      
      beforeUpdateColumn(columnIndex);

      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));
      _updDescHandle.setDescItemDataDate(columnIndex, x);
   }
     public void updateTime(int columnIndex, Time x) throws SQLException {

      traceRst("updateTime, columnIndex="+columnIndex+", value="+x, 3);
      
      beforeUpdateColumn(columnIndex);

      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));
      _updDescHandle.setDescItemDataTime(columnIndex, x);

    }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {

      traceRst("updateTime, columnIndex="+columnIndex+", value="+x, 3);
      
      beforeUpdateColumn(columnIndex);

      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));
      _updDescHandle.setDescItemDataTimestamp(columnIndex, x);

    }
     /**
      * Reads the stream into a byte array of exactly length bytes and stages it; readNBytes stops
      * early only at end of stream, in which case the remaining bytes stay zero and the full
      * length is still staged.
      */
     public void updateAsciiStream(int columnIndex, 
             java.io.InputStream x, 
             int length) throws SQLException {

      traceRst("updateAsciiStream, columnIndex="+columnIndex, 3);
      
      beforeUpdateColumn(columnIndex);

      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeArrayBytes));

      byte[] b = new byte[length];

      try {
         x.readNBytes(b, 0, length);
      }
      catch(IOException e) {
         throw new SQLException(e.getMessage());
      }

      _updColumns[columnIndex] = b;

    }
    /**
     * Same handling as updateAsciiStream, including its trace line.
     */
    public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) 
              throws SQLException {
          
          updateAsciiStream(columnIndex, x, length);
    }       
    /**
     * Reader.read may return fewer chars than asked, so the loop keeps reading until length chars
     * arrive or the reader ends, e.g. length 10 filled by reads of 4 and 6; an early end leaves
     * the rest as zero chars.
     */
    public void updateCharacterStream(int columnIndex, 
                  java.io.Reader x, 
                  int length) throws SQLException  {

       traceRst("updateCharacterStream, columnIndex="+columnIndex, 3);

       beforeUpdateColumn(columnIndex);

       _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeArrayChar));

       char[] c = new char[length];
       try {
          int lidos = 0, n;
          while (lidos < length && (n = x.read(c, lidos, length - lidos)) != -1) {
             lidos += n;
          }
       }
       catch(IOException e) {
          throw new SQLException(e.getMessage());
       }
       _updColumns[columnIndex] = c;


    }
    /**
     * Only a BigDecimal is rescaled, with ROUND_HALF_DOWN, e.g. 1.005 at scale 2 gives 1.00; other
     * objects pass through unchanged.
     */
    public void updateObject(int columnIndex, 
                             Object x, 
                             int scale) throws SQLException {

      if (x instanceof BigDecimal && x != null) {
         x = ((BigDecimal)x).setScale(scale, BigDecimal.ROUND_HALF_DOWN);
      }
      updateObject(columnIndex, x);

    }
    /**
     * Dispatches by runtime type to the matching update method, each of which re-tags the column;
     * a Byte goes through updateShort, a Clob reaches updateClob, which throws, and an object of
     * any other type leaves the column tagged typeHandle with its staging descriptor value
     * unchanged.
     */
    public void updateObject(int columnIndex, Object x) throws SQLException {

      beforeUpdateColumn(columnIndex);

      // This tag is put before dispatch; the called method overwrites it, e.g. with typeArrayBytes
      // for a byte[].
      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeHandle));

      if (x == null) {
         updateNull(columnIndex);
      }else if (x instanceof String) 
              updateString(columnIndex, (String)x);
           else if (x instanceof BigDecimal)
              updateBigDecimal(columnIndex, (BigDecimal)x);
        else if (x instanceof Boolean) 
              updateBoolean(columnIndex, ((Boolean)x).booleanValue());
        else if (x instanceof Short)
              updateShort(columnIndex, ((Short)x).shortValue());
           else if (x instanceof Byte)
              updateShort(columnIndex, ((Byte)x).shortValue());
           else if (x instanceof Integer)
              updateInt(columnIndex, ((Integer)x).intValue());
           else if (x instanceof Long)
              updateLong(columnIndex, ((Long)x).longValue());
           else if (x instanceof Float)
              updateFloat(columnIndex, ((Float)x).floatValue());
           else if (x instanceof Double)
              updateDouble(columnIndex, ((Double)x).doubleValue()); 
        else if (x instanceof byte[])
              updateBytes(columnIndex, (byte[])x); 
           else if (x instanceof Time)
              updateTime(columnIndex, (Time)x);
           else if (x instanceof Timestamp)
              updateTimestamp(columnIndex, (Timestamp)x);
           else if (x instanceof Date)
              updateDate(columnIndex, (Date)x);
           else if (x instanceof java.sql.Blob)
              updateBlob(columnIndex, (java.sql.Blob)x);
           else if (x instanceof Clob)
              updateClob(columnIndex, (Clob)x);

               

   }
   /**
    * Column lookup by name goes through _metaData.getColumn; the index overload does the rest.
    */
   public void updateNull(String columnName) throws SQLException {
          
      updateNull(_metaData.getColumn(columnName));

   }
   public void updateBoolean(String columnName, boolean x) throws SQLException {
          
      updateBoolean(_metaData.getColumn(columnName), x);

   }   
   public void updateByte(String columnName, byte x) throws SQLException {
          
    
      updateByte(_metaData.getColumn(columnName), x);

   }   
   public void updateShort(String columnName, short x) throws SQLException {
          
       updateShort(_metaData.getColumn(columnName), x);

   }   
   public void updateInt(String columnName, int x) throws SQLException {
          
       updateInt(_metaData.getColumn(columnName), x);

   }   
   public void updateLong(String columnName, long x) throws SQLException {
          
       updateLong(_metaData.getColumn(columnName), x);

   }   
   public void updateFloat(String columnName, float x) throws SQLException {
          
       updateFloat(_metaData.getColumn(columnName), x);

   } 
   public void updateDouble(String columnName, double x) throws SQLException {
          
       updateDouble(_metaData.getColumn(columnName), x);

   }
   public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
          
    
      updateBigDecimal(_metaData.getColumn(columnName), x);

   }   
   public void updateString(String columnName, String x) throws SQLException {
          
       updateString(_metaData.getColumn(columnName), x);
   }   
   public void updateBytes(String columnName, byte[] x) throws SQLException {
          
       updateBytes(_metaData.getColumn(columnName), x);
   }   
   public void updateDate(String columnName, Date x) throws SQLException {
         
       updateDate(_metaData.getColumn(columnName), x);

   }   
   public void updateTime(String columnName, Time x) throws SQLException {
          
       updateTime(_metaData.getColumn(columnName), x);

   }   
   public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
          
       updateTimestamp(_metaData.getColumn(columnName), x);

   }   
   public void updateAsciiStream(String columnName, 
                                 java.io.InputStream x, 
                                 int length) throws SQLException {

      updateAsciiStream(_metaData.getColumn(columnName), x, length);

   }
   public void updateBinaryStream(String columnName, 
                                  java.io.InputStream x, 
                                  int length) throws SQLException {

      updateBinaryStream(_metaData.getColumn(columnName), x, length);


   }
   public void updateCharacterStream(String columnName, 
                                     java.io.Reader x, 
                                     int length) throws SQLException {

      updateCharacterStream(_metaData.getColumn(columnName), x, length);

   }
   public void updateObject(String columnName, 
                            Object x, 
                            int scale) throws SQLException {

      updateObject(_metaData.getColumn(columnName), x, scale);

   }
   public void updateObject(String columnName, Object x) throws SQLException {

      updateObject(_metaData.getColumn(columnName), x);
    
   }
   /**
    * Sends the staged insert values: descriptor values already sit in the descriptor the insert
    * statement was built with, so only byte, char and Blob values are bound here. Nothing is sent
    * when no column was set, and the staged values stay in place for another call.
    */
   public void insertRow() throws SQLException {

      traceRst("insertRow", 2);

      if (_isClosed) {
         throw new SQLException("ResultSet esta fechado");
      }
      if (!_updateable) {
         throw new SQLException("ResultSet somente de leitura");
      }
      if (!_onInsertRow) {
         throw new SQLException("Cursor nao esta posicionado na InsertRow");
      }

      if (_hashUpdColumns.size() == 0) {
         return;
      }

      setValuesPreparedStatement(_insertStmt);

      _insertStmt.executeUpdate();


   }
   /**
    * Runs only when updates are staged: it builds a positioned update statement from the table
    * name, cursor name, metadata and a copy of the staging descriptor, binds byte, char and Blob
    * values and executes it, then discards the staging and re-reads the current row so getters
    * show the stored values.
    */
   public void updateRow() throws SQLException {

      traceRst("updateRow", 2);
         
      if (_isClosed) {
         throw new SQLException("ResultSet esta fechado");
      }

      if (!_updateable) {
         throw new SQLException("ResultSet somente de leitura");
      }
      if (_onInsertRow) {
         throw new SQLException("Cursor posicionado na InsertRow");
      }
      if (_doingUpdates) { 

         if (_hashUpdColumns.size() == 0) {
            return;
         }
  
         // The connection comes from the statement that produced this set.
         Connection conn = ( Connection )_stmt.getConnection();

         PreparedStatement updStmt = 
              new  PreparedStatement(conn,
                 _numConnection, 
                 _tableName,
                 getCursorName(),
                 _metaData,
                 new DescHandle(_updDescHandle),
                 _trace);  

         try {
            setValuesPreparedStatement(updStmt);

            updStmt.executeUpdate();
         }
         finally {
            // The statement is closed even when the update fails; the staging survives a failure
            // because cancelRowUpdates runs only after success.
            updStmt.close();
         }
         updStmt = null;

         cancelRowUpdates();
         refreshRow();

      }

   }
   public void deleteRow() throws SQLException {
          
      traceRst("deleteRow", 2);
      
      if (_isClosed) {
         throw new SQLException("ResultSet esta fechado");
      }

      if (!_updateable) {
         throw new SQLException("ResultSet somente de leitura");
      }
      if (_onInsertRow) {
         throw new SQLException("Cursor posicionado na InsertRow");
      }
      // Staged updates are dropped and any open column stream closed before the row goes away.
      if (_doingUpdates) {
         cancelRowUpdates();
      }

      closeReadStream();

      // E.g. table ORDERS and cursor C1 give DELETE FROM ORDERS WHERE CURRENT OF C1, so the server
      // removes the row the cursor is on.
      String delStr = new String("DELETE FROM "+_tableName +" WHERE CURRENT OF "+ getCursorName()); 
      
      java.sql.Statement delStmt = _stmt.getConnection().createStatement();

      try {
         delStmt.executeUpdate(delStr);
      }
      finally {
         delStmt.close();
      }
      delStmt = null;

      // Until the next move or refresh, getters refuse the row and the position checks shift by
      // one.
      _deleteWasDone = true;


   }
   /**
    * Re-reads the current row with a relative fetch of 0, which replaces the descriptor contents,
    * discards staging and clears the pending delete.
    */
   public void refreshRow() throws SQLException {

      traceRst("refreshRow", 2);
   
      if (_isClosed) {
         throw new SQLException("ResultSet esta fechado");
      }
      if (!_updateable) {
         throw new SQLException("ResultSet somente de leitura");
      }
      if (_onInsertRow) {
         throw new SQLException("Cursor posicionado na InsertRow");
      } 

      if (_doingUpdates) {
         cancelRowUpdates();
      }

      closeReadStream();

      // A forward-only Fetch adds the value to the position, so a move of 0 leaves it unchanged.
      Fetch('R', 0);

      _deleteWasDone = false;

   }
   /**
    * Throws on the insert row, so leaving it goes through moveToCurrentRow instead. It only swaps
    * in empty staging arrays; the old _updDescHandle is left behind and replaced by a fresh copy
    * on the next update.
    */
   public void cancelRowUpdates() throws SQLException {

      traceRst("cancelRowUpdates", 2);

      // The column count sizes the fresh staging arrays the same way the constructor does.
      int contDesc = _metaData.getColumnCount();

     if (_isClosed) {
         throw new SQLException("ResultSet esta fechado");
      }
      if (!_updateable) {
         throw new SQLException("ResultSet somente de leitura");
      }
      if (_onInsertRow) {
         throw new SQLException("Cursor posicionado na InsertRow");
      }

      if (_doingUpdates) { 
          _doingUpdates = false;
          _updColumns = new Object[contDesc+1];
          _hashUpdColumns = new Hashtable(contDesc+1);
      }

      closeReadStream();


   }
   /**
    * Builds the insert statement first so a failure leaves the current state alone, keeping
    * SQLState and error code in the rethrown exception. The statement's descriptor then becomes
    * _updDescHandle, so later update calls write straight into what insertRow sends;
    * beforeUpdateColumn does not copy again because _doingUpdates is already true.
    */
   public void moveToInsertRow() throws SQLException {

      traceRst("moveToInsertRow", 2);

      if (_isClosed) {
         throw new SQLException("ResultSet esta fechado");
      }

      if (!_updateable) {
         throw new SQLException("ResultSet somente de leitura");
      }
      if (_onInsertRow) {
         return;
      }
      
      DescHandle descWork;
      
      try {
        // The copy of the current row gives the insert row its initial values for columns never
        // set.
        descWork = new DescHandle(_descHandle);

        _insertStmt = new PreparedStatement((Connection) _stmt.getConnection(),
                                            _numConnection,
                                            _tableName,                                    
                                            _metaData, 
                                            descWork,
                                            _trace);
      }
      catch(SQLException e) {
         throw new SQLException("Nao é possivel inserir valores no ResultSet",
               e.getSQLState(), e.getErrorCode());
      }

      if (_doingUpdates) {
         // Pending updates on the current row are dropped before switching to the insert row.
         cancelRowUpdates();
      }

      _onInsertRow = true;
      _updDescHandle = descWork;
   
     _doingUpdates = true;

   }
   /**
    * Closes the insert statement and clears all staging; the insert row never moved the cursor, so
    * nothing is fetched.
    */
   public void moveToCurrentRow() throws SQLException {

      traceRst("moveToCurrentRow", 2);

      if (_isClosed) {
         throw new SQLException("ResultSet esta fechado");
      }

      if (!_updateable) {
         throw new SQLException("ResultSet somente de leitura");
      }

      if (!_onInsertRow) {
         return;
      }
     
      int contDesc = _metaData.getColumnCount();

      _onInsertRow = false;

      _insertStmt.close();
      _insertStmt = null;

      _updColumns = new Object[contDesc+1];
      _hashUpdColumns = new Hashtable(contDesc+1);
  
      _doingUpdates = false;

      closeReadStream();

   }
   /**
    * Null for Vector-backed sets.
    */
   public java.sql.Statement getStatement() throws SQLException {

      if (_isClosed) {
          throw new SQLException("ResultSet esta fechado");
      }

      return _stmt;

  }
  /**
   * The type map is ignored; the value is what getObject(int) returns.
   */
  public Object getObject(int columnIndex, java.util.Map map) throws SQLException {

      
      return getObject(columnIndex);

   }
   public Ref getRef(int columnIndex) throws SQLException {

      throw new SQLException("Metodo nao esta implementado");

   }
   /**
    * Staged bytes come back wrapped in a SerialBlob and a staged Blob as the same object; a
    * fetched BLOB becomes a driver Blob bound to the cursor handle and column. Other column types
    * throw.
    */
   public java.sql.Blob getBlob(int columnIndex) throws SQLException {

      traceRst("getBlob, columnIndex="+columnIndex, 3);

      beforeGetRow(columnIndex);

      DescHandle descHWork;
      
      if (_doingUpdates) {           

         Integer typeWork = (Integer)_hashUpdColumns.get(new Integer(columnIndex));
            
         if (typeWork != null) {

            switch ((typeWork).intValue()) {
            case typeArrayBytes:
               // This stream is recorded as the last stream but not returned; closeReadStream
               // closes it on the next read or move.
               _inputstr = new ByteArrayInputStream((byte[])_updColumns[columnIndex]);
               _isLastStream = true;
               return new javax.sql.rowset.serial.SerialBlob((byte[])_updColumns[columnIndex]);
            case typeArrayChar:
               ErrorConversaoTipo("READERSTREAM", "BLOB");
            // Reached only for typeBlob; the conversion error above throws.
            case typeBlob:
                return (java.sql.Blob)_updColumns[columnIndex];
            }
         }

         descHWork = _updDescHandle;

      }
      else {
         descHWork = _descHandle;
      }

      if (isNull(descHWork, columnIndex)) {
         return null;
      }

      switch (descHWork.getDescItemType(columnIndex)) {
      case Constantes.tpBLOB:
         return new Blob(_numConnection, _cursHandle, columnIndex, _diagH);
      default:
         int TYPE = _metaData.getJdbcType(descHWork.getDescItemType(columnIndex),columnIndex);
         ErrorConversaoTipo(_metaData.getTypeName(TYPE),"BLOB");
      }

      return null;


   }
   public Clob getClob(int columnIndex) throws SQLException {

      throw new SQLException("Metodo nao esta implementado"); 

   }
   public Array getArray(int columnIndex) throws SQLException {

      throw new SQLException("Metodo nao esta implementado"); 

   }
   public Object getObject(String columnName, java.util.Map map) throws SQLException {
    
      return getObject(_metaData.getColumn(columnName), map);

   }
   public Ref getRef(String columnName) throws SQLException {
          
       return getRef(_metaData.getColumn(columnName));

   }
   public java.sql.Blob getBlob(String columnName) throws SQLException {
          
       return getBlob(_metaData.getColumn(columnName));

   }
   public Clob getClob(String columnName) throws SQLException {
          
       return getClob(_metaData.getColumn(columnName));

   }
   public Array getArray(String columnName) throws SQLException {
          
       return getArray(_metaData.getColumn(columnName));

   }
   /**
    * Returns null in every case without reading the column; the by-name form below delegates here.
    */
   public Date getDate(int columnIndex, Calendar cal) throws SQLException {
      
      return null;

   }
   public Date getDate(String columnName, Calendar cal) throws SQLException {
          
      return getDate(_metaData.getColumn(columnName), cal);

   }
   /**
    * Like getDate with a Calendar, returns null in every case.
    */
   public Time getTime(int columnIndex, Calendar cal) throws SQLException {

      return null;

   }   
   public Time getTime(String columnName, Calendar cal) throws SQLException {
          
      return getTime(_metaData.getColumn(columnName), cal);

   }
   /**
    * Returns null without reading the column, as do the other Calendar getters.
    */
   public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {

      return null;

   }
   public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
          
       return getTimestamp(_metaData.getColumn(columnName), cal);

   }
   //******************************************************
   // Metodos Internos
   //*****************************************************

   private void setCursOrientation(char orientation, int value) throws SQLException {

      // Orientation as used here: 'R' moves relative to the current row and 'A' goes to an
      // absolute row, with value the count or row number; Fetch sets it before each j2iFetch.
      _cursHandle.setCursOrientation(orientation, value);

   }
   
   /**
    * Closes the previous column stream, then requires a current row or the insert row, no pending
    * delete and an index from 1 to the column count; getRow also throws when the set is closed.
    */
   private void beforeGetRow(int columnIndex) throws SQLException {

      closeReadStream();

      if ((getRow() == 0 && !_onInsertRow) || _deleteWasDone) {
         throw new SQLException("Cursor nao esta posicionado em uma tupla");
      }
      if (columnIndex <= _metaData.getColumnCount() && columnIndex >= 1) {
      }
      else {
         throw new SQLException("Indice de coluna invalido");
      }

   }

   /**
    * Checks the index before updatability, so a bad index on a read-only set reports the index.
    * The first update copies _descHandle into _updDescHandle so columns never set keep the current
    * row's values.
    */
   private void beforeUpdateColumn(int columnIndex) throws SQLException {

      if (columnIndex > _metaData.getColumnCount() || columnIndex < 1) {
         throw new SQLException("Indice de coluna invalido");
      }

      if (!_updateable) {
         throw new SQLException("ResultSet somente de leitura");
      }


     if (!_doingUpdates) {
         _updDescHandle = new DescHandle(_descHandle);
         _doingUpdates = true;
      }

   }
   /**
    * The descriptor's indicator decides null; the result also sets the flag wasNull reports.
    */
   private boolean isNull(DescHandle descHWork, int columnIndex) throws SQLException {


      if (descHWork.getDescItemIndicator(columnIndex)) {
         _isLastReadColumnNull = true;
         return true;           
      }
      else {
         _isLastReadColumnNull = false;
         return false;
      }
   }
   /**
    * Column i takes element i-1 of the row, so each row Vector must hold at least the column count
    * of values.
    */
   private void vectorToHandle(Vector row) throws SQLException {

     int cont = _metaData.getColumnCount();

     for (int i=1; i<=cont; i++) {
        objectToHandle(i, row.get(i-1));
     }
   }
   /**
    * Copies one Vector value into the descriptor by the metadata's JDBC type; the value's class
    * must match the type, e.g. an INTEGER column needs an Integer. Types without a case get only
    * their indicator updated.
    */
   private void objectToHandle(int i, Object column) throws SQLException{

      BigDecimal bigD;

      // A null on a column not marked nullable leaves the indicator unchanged; the data is still
      // set to null or zero below.
      if (column == null) {
         if (_descHandle.getDescItemNullable(i)) {
            _descHandle.setDescItemIndicator(i, true);
         }
      }
      else {
         _descHandle.setDescItemIndicator(i, false);
      }

      switch(_metaData.getColumnType(i)) {
      case Types.CHAR:
         if (column == null) {
            _descHandle.setDescItemDataString(i, null);
         }
         else {
            // CHAR length is set to the string's length cast to short, before the string itself.
            _descHandle.setDescItemLength(i, (short) ((String)column).length());
            _descHandle.setDescItemDataString(i, (String) column);
         }   
         break;
      // The value is rescaled to the column's scale without a rounding mode, so 1.5 at scale 2
      // becomes 1.50 while 1.234 throws ArithmeticException.
      case Types.DECIMAL:
         if (column == null) {
            _descHandle.setDescItemDataDecimal(i, null);
         }
         else {
            //Configura o setScale igual ao do descItem
            bigD = (( BigDecimal)column).setScale(_metaData.getTsqlScale(i));
            _descHandle.setDescItemDataDecimal(i, bigD);
         }

         break;
      case Types.SMALLINT:
         if (column == null) {
            _descHandle.setDescItemDataShort(i, (short)0);
         }
         else {
            _descHandle.setDescItemDataShort(i,((Short) column).shortValue());
         }
         break;
      case Types.INTEGER:
         if (column == null) {
            _descHandle.setDescItemDataInt(i, 0);
         }
         else { 
            _descHandle.setDescItemDataInt(i, ((Integer) column).intValue());
         }
         break;
      case Types.REAL:
         if (column == null) {
            _descHandle.setDescItemDataFloat(i, 0);
         }
         else {
            _descHandle.setDescItemDataFloat(i, ((Float) column).floatValue());
         }
         break;
      case Types.DOUBLE:
         if (column == null) {
            _descHandle.setDescItemDataDouble(i, 0);
         }
         else {
            _descHandle.setDescItemDataDouble(i, ((Double) column).doubleValue());
         }
         break;
      case Types.DATE:
         if (column == null) {
            _descHandle.setDescItemDataDate(i, null);
         }
         else {
            _descHandle.setDescItemDataDate(i, ((Date) column));   
         }
         break;
      case Types.TIME:
         if (column == null) {
            _descHandle.setDescItemDataTime(i, null);
         }
         else {
            _descHandle.setDescItemDataTime(i, ((Time)column));   
         }
         break;
      case Types.TIMESTAMP:
         if (column == null) {
            _descHandle.setDescItemDataTimestamp(i, null);
         }
         else {
            _descHandle.setDescItemDataTimestamp(i, ((Timestamp)column));   
         }
         break;
      }

   }
   /**
    * Binds only byte, char and Blob values, by column number; typeHandle values are skipped
    * because they already sit in the descriptor the statement was built with. Hashtable order does
    * not matter since each bind names its column.
    */
   private void setValuesPreparedStatement(PreparedStatement stmt) throws SQLException {
    
      Enumeration keys = _hashUpdColumns.keys();

      while (keys.hasMoreElements()) {
      
         Integer keysWork = (Integer)keys.nextElement();

         int i = keysWork.intValue();
        
         Integer typeWork = (Integer)_hashUpdColumns.get(keysWork);

         switch (typeWork.intValue()) {
         case typeArrayBytes:
            //BLob ou Binario
            stmt.setBytes(i, (byte[])_updColumns[i]);
            break;
         case typeArrayChar:
            //Asciistream ou Caracter
            stmt.setChars(i, (char[])_updColumns[i]);
            break;
         case typeBlob:
            //Blob
            stmt.setBlob(i, (java.sql.Blob) _updColumns[i]);
            break;
         
         }

      } 

   }
   /**
    * Always throws, which is why the getters' switch cases can call it without a break.
    */
   private void ErrorConversaoTipo(String fromType, String toType) throws SQLException {
      throw new SQLException("Não é possivel converter "+ fromType + "para" +
      toType);


   }
   /**
    * Maps a Java value to a JDBC type code; Byte, Short and byte[] are not mapped, and any
    * unmapped value throws with an empty message.
    */
   private int getObjectType(Object ob) throws SQLException{
      if ( ob instanceof String) 
         return Types.CHAR;
      else if ( ob instanceof BigDecimal)
         return Types.DECIMAL;
      else if ( ob instanceof Boolean)
         return Types.BIT;
      else if ( ob instanceof Integer)
         return Types.INTEGER;
      else if ( ob instanceof Long)
         return Types.BIGINT;
      else if ( ob instanceof Float)
         return Types.REAL;
      else if ( ob instanceof Double)
         return Types.DOUBLE;
      else if ( ob instanceof Time)
         return Types.TIME;
      else if ( ob instanceof Timestamp)
         return Types.TIMESTAMP;
      else if ( ob instanceof Date)
         return Types.DATE;
      else if ( ob instanceof java.sql.Blob)
         return Types.BLOB;
      else if ( ob instanceof Clob)
         return Types.CLOB;

      throw new SQLException("");

   }
   /**
    * The class lock guards the shared counter, so concurrent constructions get distinct ids
    * starting at 1.
    */
   private void setIdRst() {
      synchronized (ResultSet.class) {
         _idRst = ++_contRst;
      }
   }
   /**
    * Callers use threshold 1 for construction and close, 2 for moves and row operations, 3 for
    * column access and fetch settings and 4 for Fetch and plain property reads; a trace level of 0
    * writes nothing.
    */
   protected void traceRst(String str, int threshold) {
      if (_trace >= threshold) {
         Trace.trace("RESULTSET " +_idRst+ " "+ str, _numConnection);
      }
   }
   /**
    * Writes the exception to the trace when any tracing is on; Fetch calls it before rethrowing.
    */
   protected void debugRst(SQLException e) {
      if (_trace > 0) {
         Trace.trace(e, _stmt._idConnection);
      }    	
   }
   /**
    * Closes the stream or reader recorded by the last getter and clears its flag, so a second call
    * does nothing; an IOException becomes an SQLException.
    */
   private void closeReadStream() throws SQLException{

     try {
     
      if (_isLastStream) {
         _isLastStream = false;
         _inputstr.close();
      }
      else if (_isLastReader) {
         _isLastReader = false;
         _inputReader.close();
      }
     }
     catch(java.io.IOException e) {
        throw new SQLException(e.getMessage());
     } 


   }
   /**
    * Run before every cursor fetch: leaves the insert row, or drops staged updates, or at least
    * closes the last column stream, then clears the pending delete. moveToCurrentRow and
    * cancelRowUpdates close the stream themselves.
    */
   private void beforeChangeRow() throws SQLException {

      //Sai da InsertRow ou descarta updates pendentes antes de mudar de linha
      if (_onInsertRow) {      
         moveToCurrentRow();
      }
      else if (_doingUpdates) { 
         cancelRowUpdates();
      }
      else {
         closeReadStream();
      }

      _deleteWasDone = false;

   }
   /**
    * Accepts or rejects storing a typeSql value into a column of columnType: numbers fit character
    * or numeric columns, dates and times fit character or matching datetime columns, BLOBs fit
    * character or BLOB columns, and NULL, CHAR or unlisted types pass. E.g. a DATE value into an
    * INTEGER column throws.
    */
   private void updateChangeable(int columnType, int typeSql) throws SQLException {
     
      switch(typeSql) {
      case Types.DECIMAL:
      case Types.BIT:
      case Types.TINYINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.BIGINT:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
         switch(columnType) {
         case Types.CHAR:
         case Types.DECIMAL:
         case Types.BIT:
         case Types.TINYINT:
         case Types.INTEGER:
         case Types.SMALLINT:
         case Types.BIGINT:
         case Types.REAL:
         case Types.FLOAT:
         case Types.DOUBLE: 
             break;
         default:
            ErrorConversaoTipo(_metaData.getTypeName(columnType), _metaData.getTypeName(typeSql));
         }
         break;
      case Types.DATE:
          switch(columnType) {
          case Types.CHAR:
          case Types.DATE:
          case Types.TIMESTAMP: 
            break;
          default:
             ErrorConversaoTipo(_metaData.getTypeName(columnType), _metaData.getTypeName(typeSql));
          }
          break;
      case Types.TIME:
          switch(columnType) {
          case Types.CHAR:
          case Types.TIME:
          case Types.TIMESTAMP: 
            break;
          default:
             ErrorConversaoTipo(_metaData.getTypeName(columnType), _metaData.getTypeName(typeSql));
          }
          break; 
      case Types.TIMESTAMP:
          switch(columnType) {
          case Types.CHAR:
          case Types.DATE:
          case Types.TIME:
          case Types.TIMESTAMP: 
            break;
          default:
             ErrorConversaoTipo(_metaData.getTypeName(columnType), _metaData.getTypeName(typeSql));
          }
          break; 
      case Types.BLOB:
          switch(columnType) {
          case Types.CHAR:
          case Types.BLOB:               
            break;
          default:
             ErrorConversaoTipo(_metaData.getTypeName(columnType), _metaData.getTypeName(typeSql));
          }
          break;
      case Types.NULL:
      case Types.CHAR:
         break;
      }

   }

  /**
   * Goes through the statement, so it serves only statement-backed sets.
   */
  protected Connection getPackageConnection() {
     return _stmt.getPackageConnection();
  }
	
   /**
    * The single path to the server cursor: it first runs beforeChangeRow, then sets the
    * orientation and fetches into _descHandle. Forward-only cursors track the position themselves;
    * scroll cursors take it from the diagnostics handle. Return code 0 gives true, 100 records the
    * row count where it can, and any other code gives false.
    */
   private synchronized boolean Fetch(char orientation, int value) throws SQLException {

       traceRst("Fetch, Orientation = "+orientation+" value = "+value, 4);

      beforeChangeRow();

      int ret;

      Connection connR =  getPackageConnection();

      try {

         if (_resultSetType == TYPE_FORWARD_ONLY) {

            //CURSOR AHEAD
            if (_concurrency == CONCUR_READ_ONLY &&
              _fetchSize > 1) {
              ret = -1;
            }
            else {
              setCursOrientation(orientation, value);
              ret = connR.j2iFetch(_cursHandle, _descHandle, _diagH);
            }
            switch (ret) {

              case 0:
                // E.g. on row 3 a relative move of 1 makes the position 4.
                _absolutePosition += value;    	
                 return true;
              case 100:
               if (_rowCount == -1) {
                  // The count takes the current position before it moves one past, e.g. after 7
                  // rows the count is 7 and the position 8.
                  _rowCount = _absolutePosition++;
               }
                 return false;
              default:
                 return false;
              }
         }
         else {

            //CURSOR SCROLL
            setCursOrientation(orientation, value);

            ret = connR.j2iFetch(_cursHandle, _descHandle, _diagH);

            // Taken after every scroll fetch, whether or not a row was found.
            _absolutePosition =  _diagH.getSQLERRD(2);

            switch (ret) {

              case 0:
                 // An absolute fetch from the end reveals the count: -1 landing on row 42 gives 42
                 // - (-1) - 1 = 42, and -3 landing on 40 gives 40 + 3 - 1 = 42 as well.
                 if (_rowCount == -1 && orientation == 'A' && value < 0) {
                    _rowCount = _absolutePosition-value-1;
                 }  
                 return true;
              case 100:
                 // A forward move that finds no row sets the count to one less than the reported
                 // position, e.g. 43 gives 42.
                 if (value > 0 && _absolutePosition > 0) {
                    _rowCount = _absolutePosition-1;
                 }
                 return false;
              default:
                 return false;
              }

         }
      } catch (SQLException e) {
         // Traced before rethrowing, so the caller sees the original exception.
         debugRst(e);

         throw e;
      }        
   }     

  /**
   * These instance fields have the same names and values as the java.sql.ResultSet holdability
   * constants and hide them inside this class.
   */
  int HOLD_CURSORS_OVER_COMMIT = 1;
  int CLOSE_CURSORS_AT_COMMIT = 2;

  /**
   * URL columns are not supported; both forms throw.
   */
  public java.net.URL getURL(int columnIndex)
    throws SQLException {

     throw new SQLException("Metodo nao esta implementado");

  }
  public java.net.URL getURL(String columnName)
         throws SQLException {

     throw new SQLException("Metodo nao esta implementado"); 

  }
  //*****
  //update
  //*****
  public void updateRef(int columnIndex, Ref x)
    throws SQLException {

    // Ref, Clob and Array updates throw in every form.
    throw new SQLException("Metodo nao esta implementado");                     

  }
  public void updateRef(String columnName, Ref x)
         throws SQLException {

    throw new SQLException("Metodo nao esta implementado");                     
  }
  /**
   * Stores the caller's Blob object as given, tagged typeBlob; getters read it back and
   * setValuesPreparedStatement binds it with setBlob.
   */
  public void updateBlob(int columnIndex,java.sql.Blob x)
    throws SQLException {

      traceRst("updateBlob, columnIndex="+columnIndex, 3);
      
      beforeUpdateColumn(columnIndex);

      _hashUpdColumns.put(new Integer(columnIndex), new Integer(typeBlob));

      _updColumns[columnIndex] = x;

  }
   public void updateBlob(String columnName,java.sql.Blob x)
          throws SQLException {

      updateBlob(_metaData.getColumn(columnName), x);

   }
  public void updateClob(int columnIndex, Clob x)
    throws SQLException {

    throw new SQLException("Metodo nao esta implementado");                     
  }
   public void updateClob(String columnName, Clob x)
          throws SQLException {
    throw new SQLException("Metodo nao esta implementado");                     

   }
  public void updateArray(int columnIndex, Array x)
    throws SQLException {

    throw new SQLException("Metodo nao esta implementado");                     
  }  
  public void updateArray(String columnName, Array x)
          throws SQLException {
    throw new SQLException("Metodo nao esta implementado");                     

   }
  /**
   * Plain flag read, allowed after close.
   */
  public boolean isClosed() throws SQLException {
    return _isClosed;
  }
  /**
   * Every method from here to the end of the class throws an SQLException saying it is not
   * implemented.
   */
  public int getHoldability() throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public java.io.Reader getNCharacterStream(String columnName) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public java.sql.NClob getNClob(int columnIndex) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public java.sql.NClob getNClob(String columnName) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public String getNString(int columnIndex) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public String getNString(String columnName) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public java.sql.RowId getRowId(int columnIndex) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public java.sql.RowId getRowId(String columnName) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public java.sql.SQLXML getSQLXML(String columnName) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public <T> T getObject(String columnName, Class<T> type) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateAsciiStream(String columnName, java.io.InputStream x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateAsciiStream(String columnName, java.io.InputStream x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateBinaryStream(String columnName, java.io.InputStream x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateBinaryStream(String columnName, java.io.InputStream x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateBlob(int columnIndex, java.io.InputStream x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateBlob(String columnName, java.io.InputStream x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateBlob(int columnIndex, java.io.InputStream x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateBlob(String columnName, java.io.InputStream x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateCharacterStream(String columnName, java.io.Reader x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateCharacterStream(String columnName, java.io.Reader x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateClob(int columnIndex, java.io.Reader x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateClob(String columnName, java.io.Reader x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateClob(String columnName, java.io.Reader x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateNCharacterStream(String columnName, java.io.Reader x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateNCharacterStream(String columnName, java.io.Reader x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateNClob(String columnName, java.sql.NClob x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateNClob(int columnIndex, java.io.Reader x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateNClob(String columnName, java.io.Reader x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateNClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateNClob(String columnName, java.io.Reader x, long length) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateNString(int columnIndex, String x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateNString(String columnName, String x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateRowId(String columnName, java.sql.RowId x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public void updateSQLXML(String columnName, java.sql.SQLXML x) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw new SQLException("Metodo nao esta implementado");
  }
}
