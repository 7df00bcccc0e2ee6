package tsql.jdbc3;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import tsql.jdbc3.handles.CursHandle;
import tsql.jdbc3.handles.DiagHandle;
import tsql.jdbc3.handles.StmtHandle;
import tsql.jdbc3.utl.Locator;

/**
 * This class define an Output stream to write on a blob, has the same semantics
 * of a java default OutputStream. When you wite any data on the blob stream
 * corresponding to the SQL type Blob,TSQL actualize the server data.<br>
 */

public class BlobOutputStream extends OutputStream {
	/*Properties */
	private int _idLocator;
	private long _idConnection;
	private short _trace;
	private byte[] _vetorbytes;
	private int _tamvetorbytes;
	/**
	 * Absolute blob position of the next byte; the buffer holds positions _posicao-_posVetor up to
	 * _posicao-1.
	 */
	private int _posicao;
	private boolean _isClosed = false;
	private int _posVetor;
	private int _length;
	private int _itemnumber;
	private DiagHandle _hDiag;
	private StmtHandle _stmtHandle;
	private CursHandle _cursHandle;
	protected boolean _islocatorDoneByStmt=false,_islocatorDoneByCurs=false;
	private Locator _locator;

/**
 * Contains the default size for write chunks of data
 */
	private final static int _defaultChunck = 4096;

	public BlobOutputStream(long idConnection, CursHandle cursHandle, int item, DiagHandle hDiag)
	throws SQLException
	{
		_cursHandle = cursHandle;
		_islocatorDoneByCurs = true;
		Constructor(idConnection, getConnection(idConnection)
				.j2iCreateLocator(idConnection,cursHandle, item, hDiag), hDiag);
	}

	public  BlobOutputStream(long idConnection, StmtHandle stmtHandle, int item, DiagHandle hDiag)
	throws SQLException {
		_stmtHandle = stmtHandle;
		_islocatorDoneByStmt = true;
		Constructor(idConnection,
						getConnection(idConnection).j2iCreateLocator(idConnection, stmtHandle, item, hDiag),
						hDiag);
	}


	public  BlobOutputStream(long idConnection, Locator locator, DiagHandle hDiag)
	{
		Constructor(idConnection, locator, hDiag);
	}

	public  BlobOutputStream(long idConnection, Locator locator, DiagHandle hDiag, int pos)
	{
		this(idConnection, locator, hDiag);
		// Writing starts at pos instead of 0.
		_posicao = pos;
	}

	private void Constructor(long idConnection, Locator locator, DiagHandle hDiag) {
		_idConnection = idConnection;
		_idLocator = locator.getIdLocator();
		_length = locator.getLength();
		_itemnumber = locator.getItem();
		_hDiag = hDiag;
		_tamvetorbytes = _defaultChunck;
		_vetorbytes = new byte[_tamvetorbytes];
		_locator = locator;
	}

/**
 * Write the byte specified by the parameter in the position of
 * the stream indicated by the actual position of the position<br>
 * Write of a byte in a Stream
 * 
 */
	public void write(int x) throws java.io.IOException{
		if(_isClosed)
			throw new java.io.IOException("Objeto esta fechado");
		
		/* write line */
		if(_posVetor==_tamvetorbytes){
			writeLob(_tamvetorbytes,_posicao-_tamvetorbytes,_vetorbytes);
			_posVetor = 0;
		};
		/* den't write line */
		_vetorbytes[_posVetor] = (byte)x;
		_posicao++;
		_posVetor++;
	}
	
/**
 * Write the bytes specified by the parameter in the position of
 * the stream indicated by the actual position of the position.<br>
 * The pointer of position of the Stream is automaticly increased
 * with the number of writed bytes
 * 
 * @param 	x	bytes wrote in the Blob
 * @throws 	java.io.IOException if write fail or if the Stream is closed
 */
	public void write(byte[] x) throws java.io.IOException {
		if(_isClosed)
			throw new java.io.IOException("Objeto esta fechado");
		// A null array throws NullPointerException here, from x.length.
		writeBytes(x,0,x.length);
	}
/**
 * Write the len bytes specified by the parameter, begin of the off position of the byte array
 * in the position of the stream indicated by the actual position of the position.<br>
 * The pointer of position of the Stream is automaticly increased
 * with the number of writed bytes
 * 
 * @param 	x		bytes wrote in the Blob
 * @param	off		offset of the begin of wrote
 * @param	len		number of writed bytes
 * 
 * @throws 	NullPointerException if the byte array was null
 * @throws 	java.io.IOException if write fail or if the Stream is closed
 */
	public void write(byte[] x,int off,int len) throws java.io.IOException{
		if(_isClosed)
			throw new java.io.IOException("Objeto esta fechado");
		if(x== null)
			throw new NullPointerException();
		else
			if(off<0 || len<0 || off + len > x.length)
				throw new IndexOutOfBoundsException();
		if(len==0)
			return;
		writeBytes(x, off, len);
	}
/**
 * Buffers the bytes and makes the physical write in the server each time
 * the internal vector of _tamvetorbytes bytes is full
 * 
 * @param 	x		bytes wrote in the Blob
 * @param	off		offset of the begin of wrote
 * @param	len		number of writed bytes
 * 
 * @throws 	java.io.IOException if write fail
 */

	private void writeBytes(byte[] x, int off, int len) throws java.io.IOException {
		if(len==0)
			return;
		// Sends a buffer left full by an earlier write before copying new bytes.
		if(_posVetor==_tamvetorbytes){
			writeLob(_tamvetorbytes,_posicao-_tamvetorbytes,_vetorbytes);
			_posVetor = 0;
		}
		while(len>0){
			//verifica se cabe inteiro dentro do vetorbytes
			if((len + _posVetor) > _tamvetorbytes)
			{
				//se nao cabe complete o vetorbytes com (tamvetor-posvetor) e chama write
				int copied = _tamvetorbytes - _posVetor; 
				System.arraycopy(x,off,_vetorbytes,_posVetor,copied);
				_posicao += copied;
				// After the copy, _posicao minus the chunk size is the start of this chunk.
				writeLob(_tamvetorbytes,_posicao-_tamvetorbytes,_vetorbytes);
				len -= copied;
				off += copied;
				_posVetor = 0;
			}else{
				//se cabe o pedaco restante
				System.arraycopy(x,off,_vetorbytes,_posVetor,len);
				_posicao += len;
				off += len;
				// A buffer filled exactly is kept until the next write or flush.
				_posVetor += len;
				len -= len;
			}
		}
	}

/**
 * The flush method guarantees that any byte in the vector that was not wrote
 * in the server, whill be physicaly wrote.
 * 
 * @throws 	java.io.IOException if write fail or if the Stream is closed
 */
	public void flush()	throws java.io.IOException{
		if(_isClosed)
			throw new java.io.IOException("Objeto esta fechado");
		// Sends only pending bytes, starting at their blob position; it is called even when
		// nothing is pending.
		writeLob(_posVetor,_posicao-_posVetor,_vetorbytes);
		_posVetor = 0;
	}
	
/**
 * <p>The <em>close</em> flushes the pending bytes and closes the stream;
 * after this method, attempts to write will throw an IOException</p>
 * 
 * @throws 	java.io.IOException if write fail or if the Stream is closed
 */
	public  void close() throws java.io.IOException {
		// flush() throws on a closed stream, so a second close() also throws; the locator is not
		// dropped here.
		flush();
		_isClosed = true;
	}

/**
 * Writes to the locator, translating the SQLException into an IOException
 * 
 */
	protected int writeLob(int len,int pos,byte[] x) throws java.io.IOException{
		try {
			return writeLobSql(len, pos, x);
		}catch(SQLException e) {
			ErrorIO(e);
		}
		// ErrorIO always throws; this return only satisfies the compiler.
		return 0;
	}
	protected int writeLobSql(int len, int pos, byte[] x) throws java.sql.SQLException {
		return getConnection().j2iWriteLob(_idLocator,len,pos,x,0,_hDiag );
	}
	protected int writeLobSql(int len, int pos, byte[] x, int off) throws java.sql.SQLException {
		return getConnection().j2iWriteLob(_idLocator,len,pos,x,off,_hDiag );
	}
/**
 * <p>ErrorIO is a private method
 * 
 */
	private void ErrorIO(SQLException e) throws java.io.IOException{
		String msg = e.getMessage()+" SQLSTATE:"+e.getSQLState()+" SQLCODE:"+e.getErrorCode();
		throw new java.io.IOException(msg);
	}
/**
 * <p>GetConnection is a private method
 * 
 */

	private Connection getConnection(){
		return Connection.getConnection(_idConnection);	
	}
	
	private Connection getConnection(long cId){
		return Connection.getConnection(cId);	
	}
	
	protected synchronized OutputStream newStream(int pos)throws SQLException{
		// Cursor and statement streams get a new locator for the item; a direct locator is shared.
		if(_islocatorDoneByCurs)
			return new BlobOutputStream(_idConnection,_cursHandle,_itemnumber,_hDiag);
		else if(_islocatorDoneByStmt)
					return new BlobOutputStream(_idConnection,_stmtHandle,_itemnumber,_hDiag);
				else
					return new BlobOutputStream(_idConnection,_locator,_hDiag);
	}
}
