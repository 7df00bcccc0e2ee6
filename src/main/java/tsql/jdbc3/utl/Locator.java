package tsql.jdbc3.utl;

import tsql.jdbc3.handles.CursHandle;
import tsql.jdbc3.handles.StmtHandle;

public class Locator {
    private long _idConnection;
    private int _idLocator;
    private int _item;
    private int _length;
    private CursHandle _cursHandle;
    private StmtHandle _stmtHandle;
    private boolean isFetch;
    /** locator used on StatementHandle */
    public Locator(long idConnection, StmtHandle stmtHandle, int item, int idLocator, int length) {
        _idConnection = idConnection;
        _stmtHandle = stmtHandle;
        _idLocator = idLocator;
        _item = item;
        _length = length;
		// false indicate that is a statementHandle
		isFetch = false;
    }

    /** locator used on CursHandle */
    public Locator(long idConnection, CursHandle cursHandle, int item, int idLocator, int length) {
        _idConnection = idConnection;
        _cursHandle = cursHandle;
        _idLocator = idLocator;
        _item = item;
        _length = length;
		// true indicate that is a cursHandle
		isFetch = true;
    }

	/** return the reference to cursHandle
	 */
	public CursHandle getCursHandle() {
		if ( isFetch ) return _cursHandle; else return null;
	}
	/** return the reference to stmtHandle
	 */
	public StmtHandle getStmtHandle() {
		if ( isFetch ) return null; else return _stmtHandle;
	}
    /** return idConnection */
    public long getIdConnection() {
        return _idConnection;
    }

    /** return the length */
    public int getLength() {
        return _length;
    }

    /** return idLocator */
    public int getIdLocator() {
        return _idLocator;
    }

    /** return item of cursor */
    public int getItem() {
        return _item;
    }

}
