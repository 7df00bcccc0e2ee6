package tsql.jdbc3;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import tsql.jdbc3.handles.CursHandle;
import tsql.jdbc3.handles.DiagHandle;
import tsql.jdbc3.handles.StmtHandle;
import tsql.jdbc3.utl.Locator;

/**
 *	<p>	Contains a blob data value;
 *		A Blob data type value is a reference to a data block that is stored
 *		externally from tables and accessed through a locator.</p>
 */

public class Blob implements java.sql.Blob
{
	protected BlobInputStreamWB _bis=null;
	protected BlobOutputStream _bos=null;
	private Locator _locator;
	private long _idConnection;
	private DiagHandle _hDiag=null;

/**
 * 	<p> Creates a BLOB to read the contents of OID cursor </p>
 *	
 *	@param	idConnection connection id
 *	@param	cursHandle objects OID cursor 
 *	@param	item objects item number of OID cursor
 *	@param	hDiag object for diag
 *	
 * 	@throws  SQLException not open cursor
 */
	public Blob(long idConnection, CursHandle cursHandle,int item,
				  DiagHandle hDiag) throws SQLException
		{
		_idConnection = idConnection;
		_locator=Connection.lstConnection.get(_idConnection).j2iCreateLocator( idConnection, cursHandle, item, hDiag);
		_bis = new BlobInputStreamWB(idConnection,_locator,hDiag);
		_bos = new BlobOutputStream(idConnection,_locator,hDiag);
		_hDiag = hDiag;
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
	public Blob(long idConnection, StmtHandle stmtHandle,int item,
				  DiagHandle hDiag) throws SQLException
		{
		_idConnection = idConnection;
		_locator=Connection.lstConnection.get(_idConnection).j2iCreateLocator( idConnection, stmtHandle, item, hDiag);
		_bis = new BlobInputStreamWB(idConnection, _locator, hDiag);
		_bos = new BlobOutputStream(idConnection,_locator,hDiag);
	}

/**
 * 	<p>Returns the number of bytes in the BLOB value designated by this Blob object.</p>
 * 	@throws  SQLException 
 */
	public long length() throws SQLException
	{
		try {
			return _bis.getLength();
		} catch(IOException io)
		{
			throw new SQLException(io.getMessage());
		}
	}

/**
 * 	<p>Returns all or part of the BLOB value that this   Blob 
 *	object designates as an array of bytes.</p>
 *
 *	@param	pos the ordinal position of the first byte in the BLOB value to be 
 *			extracted
 *	@param	length the number of consecutive bytes to be copied
 *
 *	@return an array of bytes with up to length consecutive bytes of the BLOB 
 *			value starting with the byte at position pos
 *
 * 	@throws  SQLException 
 */
	public byte[] getBytes(long pos,int length) throws SQLException
	{
		try{
			_bis.setPos(pos);//posiciona
			int disp = _bis.available();//verifica a posicao no blob para ser lida
			byte[] ret;
			if(disp<length){//verifica a necessidade de ler todos os bytes dispoiveis
				ret = new byte[disp];
				_bis.mark(disp);
			}else{//ou ler exatamente length byte
				ret = new byte[length];
				_bis.mark(length);
			};
			_bis.read(ret);//le os bytes do blob
			return ret;
		}catch (java.io.IOException ioeException){
			throw new SQLException(ioeException.getMessage());
		}
	}

/**
 *	<p>Returns a stream for extracting the BLOB value designated by this Blob object</p>
 *
 *	@return java.io.InputStream Byte stream of the BLOB value
 *
 * 	@throws  SQLException 
 */
	public InputStream getBinaryStream()throws SQLException{
		return _bis.newStream();
	}

/**
 *	<p>Determines the byte position at which the specified byte pattern begins 
 *		within the BLOB value that  this Blob object  designates.The search begins
 *		at position start.</p>
 *		NOT IMPLEMENTED
 */
	public long position(byte[] pattern,long start)throws SQLException
	{
		return -1;
	}

/**
 *	<p>Determines the byte position at which the specified Blob object pattern
 *	 	begins within the BLOB value that this Blob object designates.</p>   
 		The search begins at position start.
		NOT IMPLEMENTED
 */
	public long position(java.sql.Blob pattern,long start)throws SQLException
	{
		return -1;
	}

/**
 *	@throws  SQLException 
 */
	public void close() throws SQLException
	{
		try {
			_bis.close();
			_bos.close();
			getConnection().j2iDropLocator(_locator.getIdLocator(),_hDiag);
		}catch (IOException ioeException){
			throw new SQLException(ioeException.getMessage());
		}
	
	}

	public void finalize() throws Throwable
	{  
		try {
			close();
			super.finalize();
		}  catch (SQLException e) {
			super.finalize();
		} catch (Throwable er){
			throw er;
		}
	}
	
	protected long getIdConnection() {
		return _idConnection;
	}
		
	protected Locator getLocator() {
		return _locator;
	}
	
	public String toString() {
		return _bis.toString();
	}
	
	protected static String toString(java.sql.Blob b) throws SQLException {
		if (b instanceof Blob)
			return b.toString();
		else {
			long tam = b.length();
			byte bytes[];
			if (tam > Integer.MAX_VALUE)
				bytes = b.getBytes(0, Integer.MAX_VALUE); 
			else	/* converte long para int */
				bytes = b.getBytes(0, (int)tam);
			
			return new String(bytes);
		}
	}

	private Connection getConnection()
	{
		return Connection.lstConnection.get(_idConnection);	
	}
	
	public int setBytes(long pos, byte[] bytes) throws SQLException
	{
		return _bos.writeLobSql(bytes.length, (int)pos, bytes);
	}
	
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
	{
		return _bos.writeLobSql(len, (int)pos, bytes, offset);
	}
	
	public OutputStream setBinaryStream(long pos) throws SQLException
	{
		return _bos.newStream((int)pos);
	}
	
	public void truncate(long len) throws SQLException
	{
		getConnection().j2iSetLengthLob(_locator.getIdLocator(), (int)len, _hDiag);
	}

	public void free() throws SQLException
	{
		throw new SQLException("Metodo nao esta implementado");
	}

	public InputStream getBinaryStream(long pos, long length) throws SQLException
	{
		throw new SQLException("Metodo nao esta implementado");
	}
}
