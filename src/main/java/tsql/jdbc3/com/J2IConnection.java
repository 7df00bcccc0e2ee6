/*
 * Wraps one socket link to a database server and turns each driver operation into one request on
 * it. The constructor opens the link and builds a semicolon-separated connection string from the
 * given properties. openConnection then logs in with j2iConnect, and closeConnection logs out and
 * closes the socket. Every j2i method follows the same pattern with helpers inherited from
 * Parameter: putCabecalho with an operation constant, putParam for each argument marked in or out,
 * then putDiagHandleAndGetReturnCode or callProc. On success, out values are read back in the
 * order they were sent. Two static counters are shared by all instances and guarded by the class
 * lock.
 */
package tsql.jdbc3.com;

import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Properties;

import tsql.jdbc3.Trace;
import tsql.jdbc3.error.Sqlcode;
import tsql.jdbc3.format.Tipos;
import tsql.jdbc3.handles.CursHandle;
import tsql.jdbc3.handles.DescHandle;
import tsql.jdbc3.handles.DiagHandle;
import tsql.jdbc3.handles.StmtHandle;
import tsql.jdbc3.utl.Locator;

/** Esta classe contem as chamadas de serviços do servidor
  */
public class J2IConnection extends Parameter
{ 
  /**
   * Opened by the constructor and shared by every request on this object; j2iDisconnect is the
   * only shown code that closes it.
   */
  private Comunication com;
  /**
   * Built once in the constructor and sent as the first parameter of the connect request; it never
   * changes afterwards.
   */
  private String connstring;

  /**
   * Per-instance number taken from idConnection, used to tag every trace line so output from
   * several connections can be told apart.
   */
  protected long _numConnection = -1;
  /**
   * Next number to hand out; read and incremented only inside a lock on J2IConnection.class, so
   * two instances built at once never share a number.
   */
  private static long idConnection = 0; // Simula uma global
  /**
   * Count of currently logged-in connections across all instances: openConnection adds one after a
   * successful connect, and closeConnection subtracts one even when disconnect fails.
   */
  private static int contConnection = 0;
  /**
   * Trace level: 1 traces only connect and disconnect entry, 2 adds short entry and exit lines, 3
   * adds handle details on entry, and 4 adds handle details on exit; other values trace nothing in
   * the switches.
   */
  private short _trace;
  /**
   * Starts true because building the object only opens the socket; it turns false only after
   * j2iConnect returns without throwing.
   */
  protected boolean _isClosed = true; 

  protected static final boolean _demonstracao = false;
  protected static final int _maxNumConection = 1;

  /**
   * Opens the socket before any login, so a bad host or port fails here with SQLState 08006 rather
   * than in openConnection.
   */
  public J2IConnection(Properties prop, short  trace) throws SQLException
  {

    // The class lock is needed because idConnection is static and shared by all instances.
    synchronized (J2IConnection.class)
    {
      _numConnection = idConnection ++;
    }
    _trace = trace;

    StringBuffer str = new StringBuffer();
    // Default used when TCP_PORT is absent or not a valid integer; for example "abc" makes
    // parseInt throw and leaves 6010.
    int  port = 6010;
    String host = null;
    boolean isWDD = false;
    String p = prop.getProperty("TCP_PORT");
    if (p != null)
    {
       try
       {
         port = Integer.parseInt(p);
       }
       catch (NumberFormatException e)
       {
         // use the default port
       }
    }

    // Without HST the one-argument Comunication constructor is used with only the port.
    host = prop.getProperty("HST");  
    try
    {
      if (host != null)    
        com = new Comunication(host, port); 
      else 
        com = new Comunication(port);
    } 
    catch (UnknownHostException e)
    {
      // UnknownHostException is a subclass of IOException, so this catch must stay before the
      // IOException one; both map to the same SQLState and Sqlcode.
      throw new SQLException(e.getMessage(), "08006", Sqlcode.xINCOMTSQL);
    }
    catch(IOException e)
    {
      throw new SQLException(e.getMessage(), "08006", Sqlcode.xINCOMTSQL);
    }

    // Keys are appended in a fixed order, each as KEY=value;. For example, DSN=db, COM absent,
    // VIEW=Y and CHECK=Y give "DSN=db;COM=auto;WDD=views,checks;".
    String dsn = prop.getProperty("DSN");
    if (dsn != null)
    	str.append("DSN=" + dsn + ";");
    	
    String lev = prop.getProperty("LEV");
    // LEV and SEC are skipped when empty, but DSN, COL, ISL and CWD are appended even when empty,
    // giving for example "COL=;".
    if (lev != null && !lev.equals( new String("")))
        str.append("LEV=" + lev + ";");

    String sec = prop.getProperty("SEC");
    if (sec != null && !sec.equals( new String("")))
        str.append("SEC=" + sec + ";");

    String col = prop.getProperty("COL");
    if (col != null)
      str.append("COL=" + col + ";");

    String isl = prop.getProperty("ISL");
    if (isl != null)
      str.append("ISL=" + isl + ";");

    // Se nao especificado define por default como auto
    String com_p = prop.getProperty("COM");
    if (com_p != null)
      str.append("COM=" + com_p + ";");
    else // default
      str.append("COM=auto;");

    // Only the exact string "Y" counts; "y" or "yes" adds nothing. VIEW opens the WDD entry
    // without its closing semicolon, so CHECK can append to the same entry.
    String view_p = prop.getProperty("VIEW");
    if (view_p != null)
    {
      if (view_p.equals("Y"))
      {
        str.append("WDD=views");
        isWDD = true;
      }
    }

    // With VIEW already set, ",checks" joins the open WDD entry; otherwise a complete
    // "WDD=checks;" entry is written. That entry already ends in ";", so isWDD stays false and no
    // second semicolon is added.
    String check_p = prop.getProperty("CHECK");
    if (check_p != null)
    {
      if (check_p.equals("Y"))
      {
        if (isWDD)  
        {
          str.append(",checks");
        }
        else
          str.append("WDD=checks;");
      }
    }

    // Closes the WDD entry that VIEW left open, after any ",checks".
    if (isWDD)
    {
      str.append(";");
    }
   
    // CWD is always last, after any WDD entry.
    String cwd = prop.getProperty("CWD");
    if (cwd != null)
      str.append("CWD=" + cwd + ";");

    connstring = str.toString();
    
  }
  
  /**
   * Returns the string exactly as the constructor built it; the login credentials are never part
   * of it.
   */
  public String getConnString() { return connstring; }

  // Password can be null.
  // throws SQLException if anything goes wrong.
  // user or password can be null if no such credential is given.
  // @param user holds user name.
  // @param password holds user's password.

  protected final void openConnection(String user, String password, DiagHandle diag) throws SQLException
  { 
    // If j2iConnect throws, the counter is not raised and _isClosed stays true, so a failed login
    // leaves this object counted as closed.
    this.j2iConnect(user, password, diag);
    synchronized (J2IConnection.class)
    {
      contConnection ++;
    }
    _isClosed = false;
  }

  /**
   * The finally block runs even when disconnect throws, so the counter drops and the object is
   * marked closed whatever the server answered.
   */
  protected final void closeConnection(DiagHandle diag) throws SQLException
  {
    try
    {
      this.j2iDisconnect(diag);
    }
    finally
    {
      synchronized (J2IConnection.class)
      {
        contConnection --;
      }
      _isClosed = true;
    }
  }

  /**
   * Sends three in parameters in a fixed order: connection string, user, password. A null value
   * still takes its slot as a null parameter, so the server sees three entries every time.
   */
  public synchronized void j2iConnect(String user, String password, DiagHandle diag) 
    throws SQLException
  {
    if (_trace >= 1) 
      Trace.trace("j2iConnect:(IN) Conn "+_numConnection+", " +
                   "connstring = " + connstring,_numConnection);

    // Every request starts with putCabecalho and its operation constant before any putParam call;
    // the constant picks the server operation.
    putCabecalho(coCONNECT);
    if (connstring != null)
    {
      // Builds a NUL-terminated copy in the platform default charset by appending a space and
      // overwriting it; "ab" becomes the bytes 'a','b',0 with length 3.
      byte[] conn = (connstring + " ").getBytes();
      conn[conn.length-1] = '\0';
      putParam(conn, in, 0);
    }
    else 
      putParam(null, in, 0);

    if (user != null)
    { 
      byte[] userName = (user + " ").getBytes(); 
      userName[userName.length-1] = '\0';
      putParam(userName, in, 0);
    }
    else 
       putParam(null, in, 0);

    if (password != null) 
    {
      byte[] psswrd = (password + " ").getBytes();  
      psswrd[psswrd.length-1] = '\0';
      putParam(psswrd, in, 0);
    } 
    else 
        putParam(null, in, 0);

    // Diagnostics are read back only when the return code is 0 and a diag handle was given; any
    // other code skips the read.
    if (putDiagHandleAndGetReturnCode(com,diag) == 0 && diag != null)
      getSParam(diag.getBytes(), diag);

    // The OUT trace fires only for levels 2 to 4; level 1 traces entry alone.
    switch(_trace)
    {
      case 2: 
      case 3: 
        Trace.trace("j2iConnect:(OUT) Conn "+_numConnection, _numConnection);
        break;
      case 4:
        Trace.trace("\nj2iConnect:(OUT) Conn "+ _numConnection + "\n" +
                      "hDiag: " + diag, _numConnection);
        break;
    }
  }

  /**
   * Sends the disconnect with no parameters beyond diag, then closes the socket in a finally
   * block, so the socket is closed even when the server call throws.
   */
  public synchronized void j2iDisconnect(DiagHandle diag) throws SQLException
  {
    if (_trace >= 1)
      Trace.trace("j2iDisconnect:"+_numConnection, _numConnection);

    putCabecalho(coDISCONNECT);
    try
    {
      if (putDiagHandleAndGetReturnCode(com,diag) == 0 && diag != null) 
        getSParam(diag.getBytes(), diag);   
    }
    finally
    {
      try
      {
        com.close();
      }
      catch(IOException e)
      {
        // A failure closing the socket is reported through diag as xINCOMTSQL and replaces any
        // exception from the disconnect call.
        diag.putSQLCODE(Sqlcode.xINCOMTSQL);
        throw diag.getSQLException();
      }
    }
   
  }
  
  /**
   * Sends the statement as in and both descriptors as out. On return code 0 it reads the
   * descriptors back in the same order they were sent, followed by diag.
   */
  public synchronized void j2iPrepare(StmtHandle stmt, DescHandle indesc, 
                                       DescHandle outdesc, DiagHandle diag)
    throws SQLException
  {
    // Level 2 gives a short entry line; levels 3 and 4 list every handle.
    switch(_trace)
    {
      case 2:
        Trace.trace("j2iPrepare:(IN) Conn "+_numConnection, _numConnection);
        break;
      case 3:
      case 4:
          Trace.trace("\nj2iPrepare:(IN) Conn "+ _numConnection + "\n" +
                    "StmtHandle: " + stmt + "\n" +
                    "hInDescToDescribe: " + indesc+  "\n" +
                    "hOutDescToDescribe: " + outdesc + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

    putCabecalho(coPREPARE);    
    
    // A null handle is still sent as a null parameter so the parameter positions stay fixed at
    // statement, input descriptor, output descriptor.
    if (stmt != null) 
      putParam(stmt.getBytes(), in, 0);
    else 
      putParam(null, in, 0);

    if (indesc != null) 
      putParam(indesc.getBytes(), out, 0);
    else 
      putParam(null, out, 0);

    if (outdesc != null) 
      putParam(outdesc.getBytes(), out, 0);
    else putParam(null, out, 0);

    // Only code 0 reads results; the getParam calls must follow the order of the out parameters
    // sent above, and a null descriptor is read as null to keep that order.
    if (putDiagHandleAndGetReturnCode(com,diag) == 0)
    {
      if (indesc != null)
        getParam(indesc.getBytes(), diag);
      else 
        getParam(null, diag);

      if (outdesc != null)
        getParam(outdesc.getBytes(), diag);
      else getParam(null, diag);

      // The diag read comes last, after all descriptor results.
      if (diag != null) getSParam(diag.getBytes(), diag);
    }

    switch(_trace)
    {
      case 2: 
      case 3: 
        Trace.trace("j2iPrepare:(OUT) Conn "+_numConnection, _numConnection);
        break;
      case 4:
        Trace.trace("\nj2iPrepare:(OUT) Conn "+ _numConnection + "\n" +
                    "hInDescToDescribe: " + indesc+  "\n" +
                    "hOutDescToDescribe: " + outdesc + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

  }

  /**
   * Same request layout and read-back order as j2iPrepare; only the operation constant coDESCRIBE
   * differs.
   */
  public synchronized void j2iDescribe(StmtHandle stmt, DescHandle indesc,
                                        DescHandle outdesc, DiagHandle diag)
     throws SQLException
  {

    switch(_trace)
    {
      case 2:
        Trace.trace("j2iDescribe:(IN) Conn "+_numConnection, _numConnection);
        break;
      case 3:
      case 4:
        Trace.trace("\nj2iDescribe:(IN) Conn "+ _numConnection + "\n" +
                    "StmtHandle: " + stmt + "\n" +
                    "hInDescToDescribe: " + indesc+  "\n" +
                    "hOutDescToDescribe: " + outdesc + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

    putCabecalho(coDESCRIBE);

    // Parameter positions are statement, input descriptor, output descriptor, with null handles
    // still sent.
    if (stmt != null) 
      putParam(stmt.getBytes(), in, 0);
    else 
      putParam(null, in, 0);

    if (indesc != null) 
      putParam(indesc.getBytes(), out, 0);
    else 
      putParam(null, out, 0);

    if (outdesc != null) 
      putParam(outdesc.getBytes(), out, 0);
    else putParam(null, out, 0);

    // Descriptors are read back only on code 0, in the order sent, then diag.
    if (putDiagHandleAndGetReturnCode(com,diag) == 0)
    {
      if (indesc != null)
        getParam(indesc.getBytes(), diag);
      else 
        getParam(null, diag);

      if (outdesc != null)
        getParam(outdesc.getBytes(), diag);
      else getParam(null, diag);

      if (diag != null) getSParam(diag.getBytes(), diag);
    }

    switch(_trace)
    {
      case 2: 
      case 3: 
        Trace.trace("j2iDescribe:(OUT) Conn "+_numConnection, _numConnection);
        break;
      case 4:
        Trace.trace("\nj2iDescribe:(OUT) Conn "+ _numConnection + "\n" +
                    "hInDescToDescribe: " + indesc+  "\n" +
                    "hOutDescToDescribe: " + outdesc + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

  }

  /**
   * Returns the raw return code so the caller can tell outcomes apart; any nonzero code skips
   * reading the output descriptor and diag.
   */
  public synchronized int j2iExecute(StmtHandle stmt, DescHandle hInDescWithValues,      
                                     DescHandle hOutDescWithValues, DiagHandle diag)
    throws SQLException
  {

    switch(_trace)
    {
      case 2:
        Trace.trace("j2iExecute:(IN) Conn "+_numConnection, _numConnection);
        break;
      case 3:
      case 4:
        Trace.trace("\nj2iExecute:(IN) Conn "+ _numConnection + "\n" +
                    "StmtHandle: " + stmt + "\n" +
                    "hInDescToDescribe: " + hInDescWithValues+  "\n" +
                    "hOutDescToDescribe: " + hOutDescWithValues + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

    int ret; 
    putCabecalho(coEXECUTE);

    if (stmt != null) 
      putParam(stmt.getBytes(), in, 0);
    else 
      putParam(null, in, 0);

    // Unlike in j2iPrepare, the input descriptor here carries values and is sent as in, so it is
    // not read back.
    if (hInDescWithValues != null) 
      putParam(hInDescWithValues.getBytes(), in, 0);
    else 
      putParam(null, in, 0);

    if (hOutDescWithValues != null) 
      putParam(hOutDescWithValues.getBytes(), out, 0);
    else putParam(null, out, 0);

    // ret keeps the server code for both the trace lines and the caller.
    ret = putDiagHandleAndGetReturnCode(com,diag);
    if (ret == 0)
    { 
      // Only the output descriptor was sent as out, so it is the only descriptor read back before
      // diag.
      if (hOutDescWithValues != null)
        getParam(hOutDescWithValues.getBytes(), diag);
      else getParam(null, diag);

      if (diag != null) getSParam(diag.getBytes(), diag); 
    }

    switch(_trace)
    {
      case 2: 
      case 3: 
        Trace.trace("j2iExecute:(OUT) Conn "+_numConnection + "\n"+
                    "ret: " + ret, _numConnection);
        break;
      case 4:
        Trace.trace("\nj2iExecute:(OUT) Conn " + _numConnection + "\n" +
                    "ret: " + ret +  "\n" +
                    "hOutDescToDescribe: " + hOutDescWithValues + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

    return ret;
  }

  /**
   * Sends the cursor handle and the statement handle, both as in; only diag can come back.
   */
  public synchronized void j2iAllocCursor(CursHandle cursh, StmtHandle stmt,
                                           DiagHandle diag)
    throws SQLException
  {

    switch(_trace)
    {
      case 2:
        Trace.trace("j2iAllocCursor:(IN) Conn "+_numConnection, _numConnection);
        break;
      case 3:
      case 4:
        Trace.trace("\nj2iAllocCursor:(IN) Conn "+ _numConnection + "\n" +
                    "CursHandle: "+  cursh + "\n" +
                    "StmtHandle: "+  stmt + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

    // No out parameters are sent, so on success only diag is read.
    putCabecalho(coALLOCCURSOR);
      
    if (cursh != null)
      putParam(cursh.getBytes(), in, 0);
    else putParam(null, in, 0);

    if (stmt != null)
      putParam(stmt.getBytes(), in, 0);
    else putParam(null, in, 0);

    if (putDiagHandleAndGetReturnCode(com,diag) == 0 && diag != null)
      getSParam(diag.getBytes(), diag);

    switch(_trace)
    {
      case 2: 
      case 3: 
        Trace.trace("j2iAllocCursor:(OUT) Conn "+_numConnection, _numConnection);
        break;
      case 4:
        Trace.trace("\nj2iAllocCursor:(OUT) Conn "+ _numConnection + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;

    }

  }

  /**
   * Sends the cursor and an input descriptor with values, both as in; no result data comes back
   * here.
   */
  public synchronized void j2iOpen(CursHandle csh, DescHandle indesc, DiagHandle diag)
     throws SQLException
  {

    switch(_trace)
    {
      case 2:
        Trace.trace("j2iOpen:(IN) Conn "+_numConnection, _numConnection);
        break;
      case 3:
      case 4:
        Trace.trace("\nj2iOpen:(IN) Conn "+ _numConnection + "\n" +
                    "CursHandle: "+  csh + "\n" +
                    "hInDescWithValues: " + indesc+  "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

    putCabecalho(coOPEN);

    if (csh != null)
      putParam(csh.getBytes(), in, 0);
    else putParam(null, in, 0);

    if (indesc != null)
      putParam(indesc.getBytes(), in, 0);
    else putParam(null, in, 0);

    if (putDiagHandleAndGetReturnCode(com,diag) == 0 && diag != null)
      getSParam(diag.getBytes(), diag);

    switch(_trace)
    {
      case 2: 
      case 3: 
        Trace.trace("j2iOpen:(OUT) Conn "+_numConnection, _numConnection);
        break;
      case 4:
        Trace.trace("\nj2iOpen:(OUT) Conn "+ _numConnection + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

  }

  /**
   * Returns the raw return code from the fetch; on any nonzero code the output descriptor is not
   * filled and diag is not read.
   */
  public synchronized int j2iFetch(CursHandle cursh, DescHandle outdesc,
                                    DiagHandle diag)
    throws SQLException
  {
    switch(_trace)
    {
      case 2:
        Trace.trace("j2iFetch:(IN) Conn "+_numConnection, _numConnection);
        break;
      case 3:
      case 4:
        Trace.trace("\nj2iFetch:(IN) Conn "+ _numConnection + "\n" +
                    "CursHandle: "+  cursh + "\n" +
                    "hOutDescWithValues: "+  outdesc + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

    // Checked before putCabecalho, so an invalid call throws without starting a request.
    if (outdesc == null) 
      throw new SQLException("j2iFetch: DescHandle invalido");

    int ret; 

    putCabecalho(coFETCH);

    if (cursh != null)
      putParam(cursh.getBytes(), in, 0);
    else putParam(null, in, 0);

    // The output descriptor goes through putOutDescWithValues rather than putParam, and is read
    // back with the matching getOutDescWithValues below.
    putOutDescWithValues(outdesc, diag);
      
    // verify the return code
    ret = putDiagHandleAndGetReturnCode(com,diag);
    if (ret == 0)
    { 
      // Row values must be read before diag, matching the order used by the other requests.
      getOutDescWithValues(outdesc, diag);
      if (diag != null) getSParam(diag.getBytes(), diag);
    }

    switch(_trace)
    {
      case 2: 
      case 3: 
        Trace.trace("j2iFetch:(OUT) Conn "+_numConnection + "\n"+
                    "ret: " + ret, _numConnection);
        break;
      case 4:
        Trace.trace("\nj2iFetch:(OUT) Conn " + _numConnection + "\n" +
                    "ret: " + ret +  "\n" +
                    "hOutDescWithValues: " + outdesc +  "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

    return ret;
  }

  /**
   * Sends only the cursor handle as in; on code 0 and a non-null diag, diagnostics are read back.
   */
  public synchronized void j2iClose(CursHandle cursh, DiagHandle diag) 
     throws SQLException
  {

    switch(_trace)
    {
      case 2:
        Trace.trace("j2iClose:(IN) Conn "+_numConnection, _numConnection);
        break;
      case 3:
      case 4:
        Trace.trace("\nj2iClose:(IN) Conn "+ _numConnection + "\n" +
                    "CursHandle: "+  cursh + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

    putCabecalho(coCLOSE);

    if (cursh != null)
      putParam(cursh.getBytes(), in, 0);
    else putParam(null, in, 0);

    if (putDiagHandleAndGetReturnCode(com,diag) == 0 && diag != null)
      getSParam(diag.getBytes(), diag);

    switch(_trace)
    {
      case 2: 
      case 3: 
        Trace.trace("j2iClose:(OUT) Conn "+_numConnection, _numConnection);
        break;
      case 4:
        Trace.trace("\nj2iClose:(OUT) Conn "+ _numConnection + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

  }

  /**
   * Sends only the statement handle as in; on code 0 and a non-null diag, diagnostics are read
   * back.
   */
  public synchronized void j2iDeallocPrepare(StmtHandle stmt,DiagHandle diag) 
     throws SQLException
  {
 
    switch(_trace)
    {
      case 2:
        Trace.trace("j2iDeallocPrepare:(IN) Conn "+_numConnection, _numConnection);
        break;
      case 3:
      case 4:
        Trace.trace("\nj2iDeallocPrepare:(IN) Conn "+ _numConnection + "\n" +
                    "StmtHandle: " + stmt + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }


    putCabecalho(coDEALLOCPREPARE);

    if (stmt != null) 
      putParam(stmt.getBytes(), in, 0);
    else 
      putParam(null, in, 0);

    if (putDiagHandleAndGetReturnCode(com,diag) == 0 && diag != null)
      getSParam(diag.getBytes(), diag);

    switch(_trace)
    {
      case 2: 
      case 3: 
        Trace.trace("j2iDeallocPrepare:(OUT) Conn "+_numConnection, _numConnection);
        break;
      case 4:
        Trace.trace("\nj2iDeallocPrepare:(OUT) Conn "+ _numConnection + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

  }

  /**
   * Sends six handles in the order statement, input values, output values, cursor, input
   * descriptor to describe, output descriptor to describe, with in or out as marked. When both
   * describe descriptors are the same object, including both null, the last one is flagged with 4
   * and is not read back separately.
   */
  public synchronized int j2iImmediate(StmtHandle stmt,  DescHandle inDescValue, 
                                       DescHandle outDescValue, CursHandle cursh,
                                       DescHandle inDescDesc,   DescHandle outDescDesc,  
                                       DiagHandle diag) 
    throws SQLException
  {

    switch(_trace)
    {
      case 2:
        Trace.trace("j2iImmediate:(IN) Conn "+_numConnection, _numConnection);
        break;
      case 3:
      case 4:
        Trace.trace("\nj2iImmediate:(IN) Conn "+ _numConnection + "\n" +
                    "StmtHandle: " + stmt + "\n" +
                    "hInDescWithValues: " + inDescValue + "\n" +
                    "hOutDescWithValues: " + outDescValue + "\n" +
                    "CursHandle: " + cursh + "\n" +
                    "hInDescToDescribe: " + inDescDesc + "\n" +
                    "hOutDescToDescribe: " + outDescDesc+ "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }


    int ret; 

    putCabecalho(coIMMEDIATE);
      
    // Null handles still take their slot, so the six positions stay fixed.
    if (stmt != null)
      putParam(stmt.getBytes(), in, 0);
    else putParam(null, in, 0);

    if (inDescValue != null)
      putParam(inDescValue.getBytes(), in, 0);
    else putParam(null, in, 0);

    if (outDescValue != null)
      putParam(outDescValue.getBytes(), out, 0);
    else putParam(null, out, 0);

    if (cursh != null)
      putParam(cursh.getBytes(), in, 0);
    else putParam(null, in, 0);

    // The flag compares references with ==, not equals, so only the very same descriptor object
    // counts as shared.
    if (inDescDesc != null)
      putParam(inDescDesc.getBytes(), out, 0);
    else putParam(null, out, 0);

    // o mesmo descritor para entrada e saida e marcado com 4
    if (outDescDesc != null)
      putParam(outDescDesc.getBytes(), out,  
               (outDescDesc == inDescDesc ? 4 : 0));
    else putParam(null, out, 
                  (outDescDesc == inDescDesc ? 4 : 0));

    // verify the return code
    ret = putDiagHandleAndGetReturnCode(com,diag);
    // On code 0 the out values are read in send order: output values, input describe descriptor,
    // then the output describe descriptor unless it is the shared one.
    if (ret == 0)
    {
      if (outDescValue != null)
        getParam(outDescValue.getBytes(), diag);
      else getParam(null, diag);

      if (inDescDesc != null)
        getParam(inDescDesc.getBytes(), diag);
      else getParam(null, diag);

      // Skipping the shared descriptor here matches the flag 4 sent for it, so it is read only
      // once, through inDescDesc.
      if (outDescDesc != null && outDescDesc != inDescDesc) 
        getParam(outDescDesc.getBytes(), diag);

      // Diag is read last, after all descriptors.
      if (diag != null) getSParam(diag.getBytes(), diag);
    }

    switch(_trace)
    {
      case 2: 
      case 3: 
        Trace.trace("j2iImmediate:(OUT) Conn "+_numConnection + "\n"+
                    "ret: " + ret, _numConnection);
        break;
      case 4:
        Trace.trace("\nj2iImmediate:(OUT) Conn "+ _numConnection + "\n" +
                    "ret: " + ret + "\n" +
                    "hOutDescWithValues: " + outDescValue + "\n" +
                    "hInDescToDescribe: " + inDescDesc+ "\n" +
                    "hOutDescToDescribe: " + outDescDesc+ "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

    return ret;

  }

  /**
   * Sends the option string NUL-terminated as the only parameter. With a null string the method
   * returns after putCabecalho, making no call and writing no exit trace.
   */
  public synchronized void j2iSetTransaction(String optionstring, DiagHandle diag)
      throws SQLException 
  {

    switch(_trace)
    {
      case 2:
        Trace.trace("j2iSetTransaction:(IN) Conn "+_numConnection, _numConnection);
        break;
      case 3:
      case 4:
        Trace.trace("\nj2iSetTransaction:(IN) Conn "+ _numConnection + "\n" +
                    "Optionstring: " +  optionstring + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

    putCabecalho(coSETTRANSACTION);

    if (optionstring != null)
    {
      // Same NUL-terminated conversion as in j2iConnect; "ISL=x" becomes five bytes plus a
      // trailing 0.
      byte buffer[] = (optionstring + " ").getBytes();
      buffer[buffer.length-1] = '\0';
      putParam(buffer, in, 0);

      // verify the return code
      if (callProc(com,diag) == -1) 
        throw diag.getSQLException();
      
      switch(_trace)
      {
        case 2: 
        case 3: 
          Trace.trace("j2iSetTransaction:(OUT) Conn "+_numConnection, _numConnection);
          break;
        case 4:
         Trace.trace("\nj2iSetTransaction:(OUT) Conn "+ _numConnection + "\n" +
                     "hDiag: " + diag, _numConnection);
          break;
      }
    }   
    
  }

  /**
   * Asks the server for the current transaction settings by sending a fixed option string with
   * blank values, then returns the string the server sends back.
   */
  public synchronized String j2iGetTransaction(DiagHandle diag)
      throws SQLException 
  {
    switch(_trace)
    {
      case 2:
        Trace.trace("j2iGetTransaction:(IN) Conn"+ _numConnection, _numConnection);
        break;
      case 3:
      case 4:
       Trace.trace("\nj2iGetTransaction:(IN) Conn"+ _numConnection + "\n" +
                   "hDiag: " + diag, _numConnection);
        break;
    }

    // HARD CODED
    String optionstring = new String("MOD= ;ISL= ;COM=distrib");
    // The option string set just above is never null, so the request is always sent.
    putCabecalho(coGETTRANSACTION);

    if (optionstring != null) 
    {
      byte buffer[] = (optionstring + " ").getBytes();
      buffer[buffer.length-1] = '\0';
      putParam(buffer, in, 0);
      
      // verify the return code
      if (callProc(com,diag) == -1) 
        throw diag.getSQLException();
    }

    // The reply is decoded with the platform default charset; diag is used here even when callProc
    // succeeded.
    String ret = new String(getSParam(diag));

    switch(_trace)
    {
      case 2: 
      case 3: 
        Trace.trace("j2iGetTransaction:(OUT) Conn"+ _numConnection + "\n"+
                    "ret: " + ret, _numConnection);
        break;
      case 4:
       Trace.trace("\nj2iGetTransaction:(OUT) Conn"+ _numConnection + "\n" +
                   "ret: " + ret + "\n" +
                   "hDiag: " + diag, _numConnection);
        break;
    }

    return ret;

  }

  /**
   * Sends only diag; no exit trace is written, and diagnostics are read back only on code 0 with a
   * non-null diag.
   */
  public synchronized void j2iCommit(DiagHandle diag) throws SQLException 
  {

    switch(_trace)
    {
      case 2: 
      case 3: 
        Trace.trace("j2iCommit:"+_numConnection, _numConnection);
        break;
      case 4:
        Trace.trace("\nj2iCommit:"+ _numConnection + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

    // No parameters are sent between the header and the call.
    putCabecalho(coCOMMIT);
    // verify the return code
    if (putDiagHandleAndGetReturnCode(com,diag) == 0 && diag != null) 
      getSParam(diag.getBytes(), diag);
  }

  /**
   * Same request shape as j2iCommit with the rollback constant.
   */
  public synchronized void j2iRollback(DiagHandle diag) throws SQLException
  {

    switch(_trace)
    {
      case 2: 
      case 3: 
        Trace.trace("j2iRollback:"+_numConnection, _numConnection);
        break;
      case 4:
        Trace.trace("\nj2iRollback:"+ _numConnection + "\n" +
                    "hDiag: " + diag, _numConnection);
        break;
    }

    putCabecalho(coROLLBACK);
    // verify the return code
    if (putDiagHandleAndGetReturnCode(com,diag) == 0 && diag != null)
      getSParam(diag.getBytes(), diag);
  }

  /**
   * Shared tail of both j2iCreateLocator overloads. It must run after the caller has sent the
   * header and its handle, so the server sees handle, item number, locator, length. The
   * idConnection argument is not used here.
   */
  private void localCreateLocator(long idConnection, int itemnumber, 
                                               byte[] item, byte[] locator,
                                               byte[] length,  DiagHandle diag)
        throws SQLException
   {

      // The item number is packed into the caller's 4-byte array before being sent.
      Tipos.FromINT(itemnumber,item,0);
      putParam(item, in, 0);
      putParam(locator, out, 0);       
      putParam(length, out, 0);       

      // verify the return code
      if (callProc(com,diag) == -1)
        throw diag.getSQLException();

      // The two out values are read into the caller's arrays in the order they were sent: locator
      // first, then length.
      getSParam(locator,diag); 
      getSParam(length,diag); 
   }

   // Locator:  - descobrir se é um handle (long vs int)
   public synchronized Locator j2iCreateLocator(long idConnection, StmtHandle stmt, 
                                        int itemnumber, DiagHandle diag) 
       throws SQLException
   {

     switch(_trace)
     {
       case 2: 
       case 3: 
         Trace.trace("j2iCreateLocator:"+_numConnection, _numConnection);
         break;
       case 4:
         Trace.trace("\nj2iCreateLocator:"+ _numConnection + "\n" +
                      "idConnection: " + idConnection + "\n" +
                      "StmtHandle: " + stmt + "\n" +
                      "itemnumber: " + itemnumber + "\n" +
                      "hDiag: " + diag, _numConnection);
         break;
     }

     // Each out value is exchanged as 4 bytes and converted back to int with Tipos.ToINT.
     int idLocator;
     int lobLength;
     byte[] item = new byte[4];
     byte[] locator = new byte[4]; 
     byte[] length = new byte[4];
     putCabecalho(coCREATESTMTLOCATOR);
     if (stmt != null)
       putParam(stmt.getBytes(), in, 0);
     else putParam(null, in, 0);

     localCreateLocator(idConnection, itemnumber, item, locator, length, diag);
     // The two ints read back are the locator id and the LOB length stored in the returned
     // Locator.
     idLocator = Tipos.ToINT(locator);
     lobLength = Tipos.ToINT(length);
     // The Locator keeps the caller's idConnection, which may differ from _numConnection, together
     // with the statement and item number.
     return new Locator(idConnection,stmt,itemnumber,idLocator,lobLength);
   }

    // Locator:  - descobrir se é um handle (long vs int)
   public synchronized Locator j2iCreateLocator(long idConnection, CursHandle cursh, 
                                        int itemnumber, DiagHandle diag) 
       throws SQLException
   {
     switch(_trace)
     {
       case 2: 
       case 3: 
         Trace.trace("j2iCreateLocator:"+_numConnection, _numConnection);
         break;
       case 4:
         Trace.trace("\nj2iCreateLocator:"+ _numConnection + "\n" +
                      "idConnection: " + idConnection + "\n" +
                      "CursHandle: " + cursh + "\n" +
                      "itemnumber: " + itemnumber + "\n" +
                      "hDiag: " + diag, _numConnection);
         break;
     }

     int idLocator;
     int lobLength;
     byte[] item = new byte[4];
     byte[] locator = new byte[4]; 
     byte[] length = new byte[4];
     // The cursor overload differs from the statement one only in this constant and the handle
     // sent; the rest is shared through localCreateLocator.
     putCabecalho(coCREATECURSLOCATOR);
     if (cursh != null)
       putParam(cursh.getBytes(), in, 0);
     else putParam(null, in, 0);

     localCreateLocator(idConnection, itemnumber, item, locator, length, diag);
     idLocator = Tipos.ToINT(locator);
     lobLength = Tipos.ToINT(length);
     // The returned Locator records the cursor handle instead of a statement handle.
     return new Locator(idConnection,cursh,itemnumber,idLocator,lobLength);
   }

   /**
    * Sends the locator id as a 4-byte in value; a callProc result of -1 means failure and raises
    * the exception held by diag.
    */
   public synchronized void j2iDropLocator(int loc, DiagHandle diag)
        throws SQLException
   {
     switch(_trace)
     {
       case 2: 
       case 3: 
         Trace.trace("j2iDropLocator:"+ _numConnection, _numConnection);
         break;
       case 4:
         Trace.trace("\nj2iDropLocator:"+ _numConnection + "\n" +
                      "locator: " + loc + "\n" +
                      "hDiag: " + diag, _numConnection);
         break;
     }

     byte[] loctor = new byte[4];
     putCabecalho(coDROPLOCATOR);
     // Every int argument in the LOB calls is packed into its own 4-byte array with Tipos.FromINT
     // before putParam.
     Tipos.FromINT(loc, loctor, 0);
     putParam(loctor, in, 0);

     // verify the return code
     if (callProc(com,diag) == -1) throw diag.getSQLException();

   }

   /**
    * Sends locator, amount and offset in that order, then copies the returned data into buf from
    * bufOffset and returns callProc's result, which is -1 only on failure.
    */
   public synchronized int j2iReadLob(int loc, int amount, int offset, 
                                       byte[] buf, int bufOffset, DiagHandle diag)
     throws SQLException
   {
     switch(_trace)
     {
       case 2: 
       case 3: 
         Trace.trace("j2iReadLob:"+ _numConnection, _numConnection);
         break;
       case 4:
         Trace.trace("\nj2iReadLob:"+ _numConnection + "\n" +
                      "locator: " + loc + "\n" +
                      "amount: " + amount + "\n" +
                      "offset: " + offset + "\n" +
                      "buffer: " + buf + "\n" +
                      "bufferOff: " + bufOffset + "\n" +
                      "hDiag: " + diag, _numConnection);
         break;
     }


     int len;
     byte[]locator = new byte[4];
     byte[]am = new byte[4];
     byte[]off = new byte[4];
      
     putCabecalho(coREADLOB);
     Tipos.FromINT(loc, locator, 0);
     putParam(locator, in, 0);
     Tipos.FromINT(amount, am, 0);
     putParam(am, in, 0);
     Tipos.FromINT(offset, off, 0);
     putParam(off, in, 0);
     // callProc's return value serves as both the error flag and the byte count returned to the
     // caller.
     if ((len = callProc(com,diag)) == -1)
        throw diag.getSQLException();

     // The data is read only after the error check, so buf is untouched on failure.
     getSParam(buf, bufOffset, diag);

     return len;
   }
    
   /**
    * Sends locator, amount and offset, then amount bytes of buf starting at bufOffset; returns
    * callProc's result.
    */
   public synchronized int j2iWriteLob(int loc, int amount, int offset, byte[] buf, 
                                        int bufOffset, DiagHandle diag)
       throws SQLException
   {
     switch(_trace)
     {
       case 2: 
       case 3: 
         Trace.trace("j2iWriteLob:"+ _numConnection, _numConnection);
         break;
       case 4:
         Trace.trace("\nj2iWriteLob:"+ _numConnection + "\n" +
                      "locator: " + loc + "\n" +
                      "amount: " + amount + "\n" +
                      "offset: " + offset + "\n" +
                      "buffer: " + buf + "\n" +
                      "bufferOff: " + bufOffset + "\n" +
                      "hDiag: " + diag, _numConnection);
         break;
     }


     int len;
     byte[]locator = new byte[4];
     byte[]am = new byte[4];
     byte[]off = new byte[4];
      
     putCabecalho(coWRITELOB);
     Tipos.FromINT(loc, locator, 0);
    
     putParam(locator, in, 0);
     Tipos.FromINT(amount, am, 0);
     putParam(am, in, 0);
     Tipos.FromINT(offset, off, 0);
     putParam(off, in, 0);
     // The slice form of putParam sends only buf[bufOffset] through buf[bufOffset+amount-1]; for
     // example bufOffset 2 and amount 3 sends bytes 2, 3 and 4.
     putParam(buf, bufOffset, amount, in, 0);

     if ((len = callProc(com,diag)) == -1)
        throw diag.getSQLException();

     return len;

   }
    
   /**
    * The length comes back as callProc's return value, so -1 cannot be told apart from failure and
    * always throws.
    */
   public synchronized int j2iGetLengthLob(int loc, DiagHandle diag)
        throws SQLException
   { 
     switch(_trace)
     {
       case 2: 
       case 3: 
         Trace.trace("j2iGetLengthLob:"+ _numConnection, _numConnection);
         break;
       case 4:
         Trace.trace("\nj2iGetLengthLob:"+ _numConnection + "\n" +
                      "locator: " + loc + "\n" +
                      "hDiag: " + diag, _numConnection);
         break;
     }

     int len;
     byte[] lob = new byte[4];
     putCabecalho(coGETLENGTHLOB);
     Tipos.FromINT(loc, lob, 0);
     putParam(lob, in, 0);
     
     // No out parameter is read; the return value itself is the length.
     if ((len = callProc(com,diag)) == -1) 
        throw diag.getSQLException();
     
     return len;

   }

   /**
    * Sends the locator and the new length as two 4-byte in values, in that order; nothing is
    * returned.
    */
   public synchronized void j2iSetLengthLob(int lob, int len, DiagHandle diag)
       throws SQLException
   {  
     switch(_trace)
     {
       case 2: 
       case 3: 
         Trace.trace("j2iSetLengthLob:"+ _numConnection, _numConnection);
         break;
       case 4:
         Trace.trace("\nj2iSetLengthLob:"+ _numConnection + "\n" +
                      "locator: " + lob + "length: " + len + "\n" +
                      "hDiag: " + diag, _numConnection);
         break;
     }

     byte[] locator = new byte[4];
     byte[] length = new byte[4];
      
     putCabecalho(coSETLENGTHLOB); 

     Tipos.FromINT(lob, locator, 0);
     putParam(locator, in, 0);
      
     Tipos.FromINT(len, length, 0);
     putParam(length, in, 0);

     // verify the return code
     if (callProc(com,diag) == -1) 
        throw diag.getSQLException();

   }

   /**
    * Sends destination locator, source locator, amount, destination offset, source offset in that
    * fixed order; the server reads them by position.
    */
   public synchronized int j2iCopyLob(int dlob, int slob, int amount, 
                                       int doffset,int soffset, DiagHandle diag)
      throws SQLException
   {  
     switch(_trace)
     {
       case 2: 
       case 3: 
         Trace.trace("j2iCopyLob:"+ _numConnection, _numConnection);
         break;
       case 4:
         Trace.trace("\nj2iCopyLob:"+ _numConnection + "\n" +
                      "dlocator: " + dlob + "\n" +
                      "slocator: " + slob + "\n" +
                      "amount: " + amount + "\n" +
                      "doffset: " + doffset + "\n" +
                      "soffset: " + soffset + "\n" +
                      "hDiag: " + diag, _numConnection);
         break;
     }

     int len;
     byte[] lobd = new byte[4];
     byte[] lobs = new byte[4];
     byte[] amount2 = new byte[4];
     byte[] offsetd = new byte[4];
     byte[] offsets = new byte[4];
              
     putCabecalho(coCOPYLOB);

     // Destination values are always sent before the matching source values.
     Tipos.FromINT(dlob, lobd, 0);
     putParam(lobd, in, 0);

     Tipos.FromINT(slob, lobs, 0);
     putParam(lobs, in, 0);

     Tipos.FromINT(amount, amount2, 0);
     putParam(amount2, in, 0);

     Tipos.FromINT(doffset, offsetd, 0);
     putParam(offsetd, in, 0);

     Tipos.FromINT(soffset, offsets, 0);
     putParam(offsets, in, 0);
     
     // verify the return code
     if ((len = callProc(com,diag)) == -1) 
        throw diag.getSQLException();
      
     return len;

   }

   /**
    * Sends destination then source locator and returns callProc's result; its level 4 trace omits
    * diag.
    */
   public synchronized int j2iAppendLob(int dlob, int slob, DiagHandle diag)
       throws SQLException
   {
     
     switch(_trace)
     {
       case 2: 
       case 3: 
         Trace.trace("j2iAppendLob:"+ _numConnection, _numConnection);
         break;
       case 4:
         Trace.trace("\nj2iAppendLob:"+ _numConnection + "\n" +
                      "dlocator: " + dlob + "\n" +
                      "slocator: " + slob, _numConnection);
         break;
     }

     int len;
     byte[] lobd = new byte[4];
     byte[] lobs = new byte[4];

     putCabecalho(coAPPENDLOB);

     // Swapping these two puts would append in the opposite direction.
     Tipos.FromINT(dlob, lobd, 0);
     putParam(lobd, in, 0);

     Tipos.FromINT(slob, lobs, 0);
     putParam(lobs, in, 0);

     // verify the return code
     if ((len = callProc(com,diag)) == -1) 
       throw diag.getSQLException();

     return len;

   }

   /**
    * Sends locator, amount and offset as 4-byte in values and returns callProc's result, which is
    * -1 only on failure.
    */
   public synchronized int j2iEraseLob(int lob, int amount, int offset, DiagHandle diag)
      throws SQLException
   {
     switch(_trace)
     {
       case 2: 
       case 3: 
         Trace.trace("j2iEraseLob:"+ _numConnection, _numConnection);
         break;
       case 4:
         Trace.trace("\nj2iEraseLob:"+ _numConnection + "\n" +
                      "locator: " + lob + "\n" +
                      "amount: " + amount  + "\n" +
                      "offset:" + offset + "\n" +
                      "hDiag: " + diag, _numConnection);
         break;
     }

     int len;
     byte[] locator = new byte[4];
     byte[] amo = new byte[4]; 
     byte[] os = new byte[4]; 
      
     putCabecalho(coERASELOB);
     Tipos.FromINT(lob, locator, 0);
     putParam(locator, in, 0);
     Tipos.FromINT(amount, amo, 0);
     putParam(amo, in, 0);
     Tipos.FromINT(offset, os, 0);
     putParam(os, in, 0);
     // verify the return code
     if ((len = callProc(com, diag)) == -1) 
        throw diag.getSQLException();

     return len;

   }
}
