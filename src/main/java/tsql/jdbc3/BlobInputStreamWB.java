package tsql.jdbc3;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import tsql.jdbc3.handles.CursHandle;
import tsql.jdbc3.handles.DiagHandle;
import tsql.jdbc3.handles.StmtHandle;
import tsql.jdbc3.utl.Locator;

public class BlobInputStreamWB extends BlobInputStream {

	/** variavel para alocar o ultimo mark usada para lazy fetch*/
	private int _lastMark = 0;//posicao
	/** variavel com o tamanho do chunk a ser lido no blob */
	private final static int _defaultChunck = 4096;
	
	private boolean _needRead = true;

/**
 * 	<p> Creates a BLOB to read the contents of Locator</p>
 */
	public BlobInputStreamWB(long idConnection, Locator locator, DiagHandle hDiag) {
		super(idConnection, locator, hDiag);
		_lastMark = 0;
		_posicao = 0;
	}

	public BlobInputStreamWB(long idConnection, CursHandle cursHandle,int item, DiagHandle hDiag) throws SQLException {
		super(idConnection, cursHandle, item, hDiag);
		_lastMark = 0;
		_posicao = 0;
	}

	public BlobInputStreamWB(long idConnection, StmtHandle stmtHandle,int item, DiagHandle hDiag) throws SQLException {
		super(idConnection, stmtHandle, item, hDiag);
		_lastMark = 0;
		_posicao = 0;
	}
	
	public synchronized void mark(int readlimit){
		
		_mark=_posicao;
		_vetorbytes = new byte[readlimit];
		_needRead = true;
	
	}

	public synchronized int read() throws java.io.IOException {
		
		if (_vetorbytes == null)
			_vetorbytes = new byte[_defaultChunck];
		int posvetor = _posicao - _lastMark;
		if (_needRead) {
			_needRead = false;
		} else {
			if (posvetor < _vetorbytes.length) {
				_posicao = _posicao + 1;
				return _vetorbytes[posvetor] & 0xFF;
			} else {
				_mark=-1;
				if (_vetorbytes.length < _defaultChunck)
					_vetorbytes = new byte[_defaultChunck];		
			}
		};

		_readbytes = readBlob(_vetorbytes, 0, _vetorbytes.length, _posicao);
		_lastMark = _posicao;
		_posicao = _posicao + 1;//sair errado se nao tem nada no vetor msm
		return _vetorbytes[0] & 0xFF;
	}
	
	/**
	 * private reader method to implement the lazy fetch 
	 * 
	 * @param buf
	 * @param off
	 * @param len
	 * 
	 * @return
	 * 
	 * @throws java.io.IOException
	 */
	private int readBytes(byte[] buf,int off,int len) throws java.io.IOException {
		int totalreaded = 0;
		long toEndVector;
		
		
		long posvetor = _posicao - _lastMark;
		
		if (_needRead) {
			_needRead = false;
			_lastMark = _posicao;
			_readbytes = readBlob(_vetorbytes, 0, _vetorbytes.length, _posicao);
		} else { 	
			if (posvetor >= _vetorbytes.length) {
				_mark = -1;
				if (_vetorbytes.length < _defaultChunck)
					_vetorbytes = new byte[_defaultChunck];
				_lastMark = _posicao;
				_readbytes = readBlob(_vetorbytes, 0, _vetorbytes.length, _posicao);
			}
		}
		
		
		while (len > 0) {
			posvetor = _posicao - _lastMark; //ponteiro para o vetor
			toEndVector = _readbytes - posvetor; //quantos falta para o fim do vetor
			
			traceIS("readBytes , len = " + len + " posvetor = " + posvetor + " toEndVetor = " + toEndVector ,4);

			if (toEndVector <= 0 ) { //chegou ao fim
				return totalreaded; 
			} else { //se cabe dentro do vetor faz x = x+n
				if (len <= toEndVector) {
					System.arraycopy(_vetorbytes,(int) posvetor,buf,off,len );
					_posicao += len;
					totalreaded += len;
					return totalreaded;//termina
				} else
				{//se nao cabe completa o que cabe e le mais o vetor
					if (_readbytes != _vetorbytes.length) {//nao tem mais pra ler
						if (_readbytes > 0) {
							System.arraycopy(_vetorbytes,(int) posvetor,buf,off,(int) toEndVector);
							_posicao += toEndVector;
						}
						return totalreaded + (int) toEndVector;
					} else { //entao leu tudo do vetor? incrementa off // inicializa o vetor
						System.arraycopy(_vetorbytes,(int)posvetor,buf,off,(int)toEndVector );
						_posicao += toEndVector;
						len -= toEndVector;
						off += toEndVector;
						totalreaded += toEndVector;
						if (_mark != -1) {
							_mark = -1;
							if (_vetorbytes.length < _defaultChunck)
								_vetorbytes = new byte[_defaultChunck];
						}
						_lastMark = _posicao;
						_readbytes = readBlob(_vetorbytes, 0, _vetorbytes.length, _posicao);	
					}
				}
			}
		}
		return 0;
	}
		
	protected synchronized void setPos(long pos) {
		_posicao = (int)pos;
		_mark = -1;
		_needRead = true;
	}

	protected synchronized InputStream newStream()throws SQLException {
		if(_islocatorDoneByCurs)
			return new BlobInputStreamWB(getIdConnection(),_cursHandle,getItemnumber(),_hDiag);
		else if(_islocatorDoneByStmt)
					return new BlobInputStreamWB(getIdConnection(),_stmtHandle,getItemnumber(),_hDiag);
				else
					return new BlobInputStreamWB(getIdConnection(),getLocator(),_hDiag);
	}

}
