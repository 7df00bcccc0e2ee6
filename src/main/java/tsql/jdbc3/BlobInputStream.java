package tsql.jdbc3;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import tsql.jdbc3.handles.CursHandle;
import tsql.jdbc3.handles.DiagHandle;
import tsql.jdbc3.handles.StmtHandle;
import tsql.jdbc3.utl.Locator;

/**
 * 
 *	<p> InputStream that reads the contents of a blob locator
 *		from the server.</p>
 *
 */

public class BlobInputStream extends InputStream {
	
	//atributos
	/* posicao atual de leitura no blob */
	protected int _posicao = 0;
	/* posicao marcada pelo mark =-1 sem mark */
	protected int _mark = -1;
	/* flag de close: false nao esta fechado, true fechado */
	private boolean _isClosed = false;
	/* connection_id usado para achar o objeto connection atual */
	private long _idConnection;
	/* nivel de trace*/
	private short _trace;
	/* numero do item para o swap fisico */
	private int _itemnumber;
	/* vetor de bytes usado com o mark*/
	protected byte[] _vetorbytes;
	/* bytes lidos */
	protected int _readbytes;	
	/* Identificador do locator */
	private int _idLocator;
	/* tamanho do locator*/
	protected int _length;
	/* objeto responsavel pelo log */
	protected tsql.jdbc3.handles.DiagHandle _hDiag;
	/* id do objeto statement para sentencia sql */
	protected StmtHandle _stmtHandle=null;
	/* id do objeto cursor para sentencia sql */
	protected CursHandle _cursHandle=null;
	/* indica a se o locator eh destruido externamente*/
	protected boolean _islocatorDoneByStmt=false,_islocatorDoneByCurs=false;
	/* locator lido pela stream */
	protected Locator _locator;

	//constructores
	/**
	 * 	<p> Creates a BLOB to read the contents of Locator</p>
	 */
	public BlobInputStream(long idConnection, Locator locator, DiagHandle hDiag) {
		Constructor(idConnection, locator, hDiag);
	}
	
/**
 * 	<p> Creates a BLOB to read the contents of OID cursor </p>
 *	
 *	@param	idConnection connection id
 *	@param	cursHandle objects OID cursor 
 *	@param	item objects item number of OID cursor
 *	@param	hDiag objects diag for handle for log
 *	
 * 	@throws  SQLException not open cursor
 */
	public BlobInputStream(long idConnection, CursHandle cursHandle,int item,
				  DiagHandle hDiag) throws SQLException
		{
			// The flag is set before the locator is created, so close() will not drop it on the
			// server; it is left to the cursor.
			_cursHandle = cursHandle;
			_islocatorDoneByCurs=true;
			Constructor(idConnection,
			getConnection(idConnection).j2iCreateLocator( idConnection, cursHandle, item, hDiag), hDiag);
	}

/**
 * 	<p> Creates a BLOB to read the contents of OID cursor </p>
 *	
 *	@param	idConnection connection id
 *	@param	stmtHandle to sentence create a BLOB object
 *	@param	item objects item number of OID stmt
 *	@param	hDiag object for diag
 *	
 * 	@throws  SQLException not open cursor
 */
	public BlobInputStream(long idConnection, StmtHandle stmtHandle,int item,
				  DiagHandle hDiag) throws SQLException
		{
			// As with the cursor, close() will not drop a locator made from the statement.
			_stmtHandle = stmtHandle;
			_islocatorDoneByStmt=true;
			Constructor(idConnection,
			getConnection(idConnection).j2iCreateLocator( idConnection, stmtHandle, item, hDiag), hDiag);
	}

/**
 * 	<p> helper method of constructor set values for locator </p>
 *
 *	@param	idConnection connection id
 *	@param	locator local representation of the remote data
 */
	private void Constructor(long idConnection, Locator locator, DiagHandle hDiag) {
		_idConnection = idConnection;
		_idLocator = locator.getIdLocator();
		_length = locator.getLength();
		_itemnumber = locator.getItem();
		_hDiag = hDiag;
		_locator = locator;
	}


//methods
/**
 * 	<p>Returns an estimate of the number of bytes 
 *		that can be read from this input stream without blocking. </p>
 *	<p>
 *		Note that while some implementations of {@link InputStream} will return 
 *		the total number of bytes in the stream, many will not. It is never 
 *		correct to use the return value of this method to allocate a buffer 
 *		intended to hold all data in this stream.
 *	</p>
 *	@returns number of bytes 
 */
	public synchronized int available() throws java.io.IOException{
		// A closed stream reports nothing available instead of throwing.
		if(_isClosed)
			return 0;
		// Uses the length the server reports on each call, not the cached _length. Example: length
		// 100 at position 40 gives 60.
		return getLength()-_posicao;
	}
/**
 * 	<p> close da stream, destroy locator no servidor. </p>
 *
 *	@see	java.sql.Blob
 */
	public synchronized void close() throws java.io.IOException {
		if(_isClosed)
			return;
		// Only a locator passed in directly is dropped on the server when the stream closes.
		if(!(_islocatorDoneByStmt||_islocatorDoneByCurs))
			try {
				getConnection().j2iDropLocator(_idLocator, _hDiag );
			}catch(SQLException e) {
				ErrorIO(e);
		}
		// Reached only if the drop succeeded; a failed drop throws from ErrorIO and leaves the
		// stream open, so close() can be called again.
		_isClosed = true;
	}
/**
 * 	<p> Marks the current position in this input stream. </p>
 *	A subsequent call to the {@link #reset} method repositions this stream at
 *	the last marked position so that subsequent reads re-read the same bytes.
 *	<p>
 *	The readlimit arguments tells this inputstream to allow that many bytes
 *	to be read before the mark postion ddisappears.
 *
 * 	@param	readlimit  		maximum limit of bytes that can be read before
 *					the mark position becomes invalid
 */
	public synchronized void mark(int readlimit){
		if(_isClosed)
			return;
		// A new mark replaces any earlier one and its buffer; the buffer is filled only when a
		// read happens at the mark position.
		_mark=_posicao;
		_vetorbytes = new byte[readlimit];
	}
/**
 * 	<p> Tests if this input stream supports the mark and reset methods. </p>
 */
	public boolean markSupported() {
		return true;
	}

/**
 * 	<p> Return the next byte of data from a Stream. The byte is returned as int
 * 		in the range 0-255. Returns -1 if at the end of the stream.</p>
 *	<p> If the mark was called before this method tryies to re-read bytes, erase
 * 		the previous data in the vector if the read and the previous read ended
 * 		before the end of the stream the one byte was read in this vector.</p>
 *
 *	@return the next byte of data from the stream, or -1 at the end of the stream
 *	
 * 	@throws 	IOException if an I/O error occurs
 */
	public synchronized int read()throws java.io.IOException {
		if(_isClosed)
			throw new java.io.IOException("Objeto esta fechado");
		int ret;
		if(_mark==-1){	
			byte[] b = new byte[1];
			// readBlob gives 0 at the end of the blob, which maps to -1.
			if(readBlob(b, 0, 1, _posicao)==0)
				ret = -1;
			else
				ret = b[0] & 0xFF;
		}
		else{//tem mark
			// The buffer is reloaded from the server whenever the position is back at the mark,
			// including after reset().
			if( _posicao==_mark )
				_readbytes = readBlob(_vetorbytes,0,_vetorbytes.length,_posicao );
			// Index into the mark buffer. Example: mark at 100 and position 103 give index 3.
			int posvetor = _posicao-_mark;
			// Once the index reaches the end of the buffered bytes, the mark is cleared, so a
			// later reset() throws, and the byte is read directly.
			if((posvetor+1)>=_readbytes){
				_mark=-1;
				return read();
			}
			ret = _vetorbytes[posvetor] & 0xFF;		
		};
		_posicao++;
		return ret;
	}
	
/**
 * 	<p> Reads some number of bytes from the input stream and stores them in the
 * 		buffer array buf.The bytes are read into the buf until the buf  array is full,
 * 		end of the stream.  </p>
 *
 *	@param		buf the buffer into where the data is read.
 *
 *	@return		total number of bytes read.
 *	@throws 	IOException If an I/O occurs.
 */
	public synchronized int read(byte[] buf) throws java.io.IOException{
		if(_isClosed)
			throw new java.io.IOException("Objeto esta fechado");
		if(buf == null)
			throw new NullPointerException();
		else
			if(buf.length == 0)
				return 0;
		// The end of the stream is found from the server length before any read, so -1 comes back
		// without calling readBlob.
		if (available() == 0)
			return -1;
		return readBytes(buf,0,buf.length);
	}
	
/**
 * 	<p> Reads up to len bytes of data from this input stream into an array of bytes.
 * 		Attempts to read as many as len bytes but less can be read possibly because the
 * 		end of the stream has been reached.</p>
 *	The first byte read if stored in the position off of the array, the next in off+1,
 *	and so on. The number of bytes read is, at most, equal to len. If len is zero no
 *	bytes are read and 0 is returned.
 *
 *	@param		buf the buffer into where the data is read.
 *	@param		off the start offset of the data.
 *	@param		len the maximum number of bytes read.
 *
 *	@return		total number of bytes read.
 *	@throws 	IOException If an I/O occurs.
 */
	public synchronized int read(byte[] buf,int off,int len) throws java.io.IOException {
		if(_isClosed)
			throw new java.io.IOException("Objeto esta fechado");
		if(buf == null)
			throw new NullPointerException();
		else
			if(off < 0 || len < 0 || off + len > buf.length)
				throw new IndexOutOfBoundsException();
		if(len == 0)
			return 0;
		if (available() == 0)
			return -1;
		return readBytes(buf,off,len);
	}

/**
 * 	<p> Repositions the stream to the earlier marked position. </p>
 *	
 *	@throws	java.io.IOException If there is no mark.
 */
	public synchronized void reset() throws java.io.IOException {
		if(_mark == -1)//verifica se nao existe mark
			throw new java.io.IOException("mark-reset invalido");
		// Only the position moves; the next read at this position refills the mark buffer.
		_posicao = _mark;
	}

/**
 * 	<p> Skip n bytes or until reached the end of the stream.
 * 		Number of bytes that were actually skipped is returned. If n is negated,
 * 		oos not skip anything.</p>
 *
 *	@return		number of bytes that were actually skipped.
 * 	@throws 	IOException if an error occurs.
 */
	public synchronized long skip(long n) throws java.io.IOException {
		// Checked before the closed flag, so skip(0) on a closed stream returns 0 without
		// throwing.
		if(n <= 0)
			return 0;
		if(_isClosed)
			throw new java.io.IOException("Objeto esta fechado");
		int tam = getLength();
		// Clamps to the end. Example: length 50, position 45, n 10 skips 5 and leaves the position
		// at 50.
		if(tam < _posicao + n){
			int byteskipped = tam - _posicao;
			_posicao = tam;		
			return byteskipped;
		}
		
		// The cast cannot overflow here, because _posicao + n is no more than the int length.
		_posicao = (int) (_posicao + n);
		return n;
	}

/*=====================================METODOS AUXILIARES============================================*/

/**
 * 	<p> Reads up to len bytes of the locator, starting at position pos,
 * 		into buf beginning at off.</p>
 *
 *	@param		buf destination buffer
 *	@param		off offset in buf
 *	@param		len number of bytes to read
 *	@param		pos position in the locator
 *
 *	@return		Returns the number of bytes read.
 *	@throws		java.io.IOException If an I/O occurs.
 *	@see		java.sql.Blob
 */
	protected int readBlob(byte[] buf, int off, int len, int pos) throws IOException{
		try{
			Connection con =  getConnection();
			return con.j2iReadLob(_idLocator,len,pos,buf,off,_hDiag);
		}catch(SQLException e) {
			ErrorIO(e);
		}
		// ErrorIO always throws; this return only satisfies the compiler.
		return -1;
	}
/**
 * 	<p> Helper method for the reader.</p>
 *
 * 	@throws 	 IOException if an error occurs.
 */
	private int readBytes(byte[] buf,int off,int len) throws java.io.IOException {
		int totbytes=0;
		int posvetor;
		int toEndVector;
		int toEndBuf;
		byte[] vetorOver;
		if(_mark==-1){//nao existe mark seta em _readbytes
			// With no mark, bytes go straight into the caller's buffer and the position advances
			// by the count returned.
			int ret =readBlob(buf, off, len, _posicao);
			_posicao+=ret;
			return ret;
		}else{
			/* tem mark return o que leu do ja validando o Mark readbytes quantos foi lido do locator*/
			if( _posicao==_mark )
				_readbytes = readBlob(_vetorbytes,0,_vetorbytes.length,_posicao );
			posvetor = _posicao-_mark;
			//posvetor eh incremental ponteiro para dentro do vetor
			toEndVector = _readbytes-posvetor;
			// Bytes are still left in the mark buffer after the current position.
			if(toEndVector>0){
				// The request spans past the buffer. Example: 10 buffered bytes, index 6 and len 8
				// give 4 bytes from the buffer and 4 from the server.
				if(len>toEndVector ){
					//fica menor
					System.arraycopy(_vetorbytes,posvetor,buf,off,toEndVector );
					off+=toEndVector;
					_posicao+=toEndVector;
					toEndBuf = len - toEndVector;
					int total1 = toEndVector;
					// The buffer is used up, so the mark is cleared before the direct read.
					_mark = -1;
					vetorOver = new byte[toEndBuf];
					total1 = readBlob(vetorOver,0,toEndBuf,_posicao);
					System.arraycopy(vetorOver,0,buf,off,total1 );
					_posicao+=total1;
					return toEndVector+total1;
				}else{
					System.arraycopy(_vetorbytes,posvetor,buf,off,len );
					_posicao+=len;
					off+=len;
					totbytes += len;
					return len;/* return len retorna quantos lidos */
				}
			}else{
				// Nothing is left in the buffer; the mark is dropped and the read runs down the
				// unmarked path.
				_mark=-1;
				return readBytes(buf, off, len);
			}
		}
	}
/**
 * 	destroy esta classe!
 */
	public void finalize() throws Throwable
	{
		try {
			// Closing here drops a directly supplied locator when the stream is collected.
			close();
			super.finalize();
		}  catch (SQLException e) { 
			super.finalize();
		} catch (Throwable er){
			throw er;
		}
	}

/**
 * 	<p> Sets the current position of the input stream pointer.</p>
 *
 *	@param		pos long value with the new position.
 */
	protected synchronized void setPos(long pos){
		_posicao = (int) pos;
		// The buffered bytes no longer match the new position, so the mark is discarded.
		_mark = -1;
	}
	
/**
 * 	<p> Returns the length of the locator in bytes</p>
 *
 *	@return		length of locator in bytes.
 *	@throws 	java.io.IOException If an I/O occurs.
 */
	protected synchronized int getLength() throws java.io.IOException{
		Connection con =  getConnection();
		try{
			return con.j2iGetLengthLob(_idLocator,_hDiag);
		}catch(SQLException e) {
			ErrorIO(e);
			return 0;//not return
		}
	}
	
/**
 * 	 <p> Factory, thin copy of this object.
 * 	 	if the locator was done by the cursor, this instance of the stream will also be done by the cursor,
 * 	 	otherwise the stream will "own" the locator and will warranty the freedom of the object on freeing
 * 	 	the resources asociated with it.</p>
 *
 *	@return	a new, database aware, instance of the stream.
 * 	@throws 	java.sql.SQLException if some database access error ocurred
 *	@see		java.sql.Blob
 */
	protected synchronized InputStream newStream() throws SQLException{
		// Streams over a cursor or statement get a new locator for the same item, while a direct
		// locator is shared with the new stream.
		if(_islocatorDoneByCurs)
			return new BlobInputStream(_idConnection,_cursHandle,_itemnumber,_hDiag);
		else if(_islocatorDoneByStmt)
					return new BlobInputStream(_idConnection,_stmtHandle,_itemnumber,_hDiag);
				else
					return new BlobInputStream(_idConnection,_locator,_hDiag);
	}
	
/**
 * 	returns the object used with the TSQL connection
 *
 * 	@returns	connection object with the connection
 */
	protected Connection getConnection(){
		return Connection.lstConnection.get(_idConnection);	
	}
	
	/**
 	* 	returns the object used with the TSQL connection
 	*
 	* 	@returns	connection object with the connection
 	*/
	protected static Connection getConnection(long cId){
		return Connection.lstConnection.get(cId);	
	}
/**
 * 	<p> Helper method for trace.</p>
 * 	
 *	@param		msg the trace message
 *	@param		level minimum trace level to write the message
 */
	protected void traceIS(String msg,int level){
		if (_trace >= level) {//verifica trace
			Trace.trace(" BlobInputStream " + msg ,_idConnection);
		}
	}
/**
 * 	<p> Helper method for translate the SQLException.</p>
 * 	
 *	@param		e the caller error message
 *
 * 	@throws 	java.io.IOException always.
 */
	protected void ErrorIO(SQLException e) throws java.io.IOException{
		// The message carries the SQLSTATE and vendor code, because IOException cannot hold them.
		String msg = e.getMessage()+ " SQLSTATE:"+e.getSQLState()+" SQLCODE:"+e.getErrorCode();
		throw new java.io.IOException(msg);
	}
	
	//beans
	protected short getTrace() {
		return _trace;
	}
	/**
	 * @return the idConnection
	 */
	protected long getIdConnection() {
		return _idConnection;
	}
	/**
	 * @return the itemnumber
	 */
	protected int getItemnumber() {
		return _itemnumber;
	}
	/**
	 * @return locator id of the stream
	 */
	protected int getIdLocator() {
		return _idLocator;
	}
	
	protected Locator getLocator() {
		return _locator;
	}
	
	public String toString() {
		if (_isClosed)
			return null;
		try {
			// Uses the length cached at construction; null is returned for a closed or empty blob
			// or on a server error.
			if (_length == 0)
				return null;
			byte[] buf = new byte[_length];
			getConnection().j2iReadLob(_idLocator, _length, 0, buf, 0, _hDiag);
			// Bytes are decoded with the platform default charset.
			return new String(buf);
		} catch (SQLException e) {
			return null;
		}
	}
}
