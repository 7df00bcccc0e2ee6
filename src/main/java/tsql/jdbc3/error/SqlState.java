/*
 * Maps the driver's numeric SQLCODE values to five-character SQLSTATE strings for the SQLException
 * objects built in this package. The table is filled once when the class loads and is only read
 * after that, through getSQLSTATE, which gives a general fallback state for any code not in the
 * table.
 */
package tsql.jdbc3.error;

import java.util.Hashtable;

public abstract class SqlState {
    /**
     * Built during static initialization, before any lookup can run. Keys are boxed Integer codes
     * and values are SQLSTATE strings.
     */
    private static final Hashtable lstSqlState = getLstSqlState();
    private static Hashtable getLstSqlState(){
        Hashtable lst= new Hashtable();
        // The standard SQLCODE 100 (no row found) maps to the standard no-data class 02000.
        lst.put(new Integer(100),"02000");

        lst.put(new Integer(Sqlcode.xFTCANCSIG),"42000");
        lst.put(new Integer(Sqlcode.xFTALLOC),"42000");
        lst.put(new Integer(Sqlcode.xFTOVERPSPR),"42000");
        lst.put(new Integer(Sqlcode.xFTGCMEMNS),"42000");
        lst.put(new Integer(Sqlcode.xFTOVERPS),"42000");
        lst.put(new Integer(Sqlcode.xFTNPRECUAR),"42000");
        lst.put(new Integer(Sqlcode.xFTSAIARQ),"42000");
        lst.put(new Integer(Sqlcode.xFTOVERPIR),"42000");
        // This group maps to the connection-exception class 08000, and some entries use 08004
        // instead. If two constants share a value, the later put replaces the earlier mapping.
        lst.put(new Integer(Sqlcode.xKKFONTE),"08000");
        lst.put(new Integer(Sqlcode.xKKNOMEDB),"08000");
        lst.put(new Integer(Sqlcode.xKKINVALDSN),"08000");
        lst.put(new Integer(Sqlcode.xKKPERM),"08004");
        lst.put(new Integer(Sqlcode.xKKPASSREM),"08000");
        lst.put(new Integer(Sqlcode.xKKINVALARG),"08000");
        lst.put(new Integer(Sqlcode.xKKNOSPC),"08000");
        lst.put(new Integer(Sqlcode.xKKDEMONS),"08004");
        lst.put(new Integer(Sqlcode.xKKNAOEX),"08004");
        lst.put(new Integer(Sqlcode.xKKJAINS),"08004");
        lst.put(new Integer(Sqlcode.xKKPIRAT),"08004");
        lst.put(new Integer(Sqlcode.xKKRUNTI),"08004");
        lst.put(new Integer(Sqlcode.xKKDATHR),"08004");
        lst.put(new Integer(Sqlcode.xKKVENCI),"08004");

        lst.put(new Integer(Sqlcode.xLXIDTERMU),"22000");
        lst.put(new Integer(Sqlcode.xLXIDDOISU),"22000");
        lst.put(new Integer(Sqlcode.xLXIDGRANDE),"22000");
        lst.put(new Integer(Sqlcode.xLXCARINV),"22000");
        lst.put(new Integer(Sqlcode.xLXEOFEMCAD),"22000");
        lst.put(new Integer(Sqlcode.xLXCADNBIT),"22000");
        lst.put(new Integer(Sqlcode.xLXCADNHEXA),"22000");
        lst.put(new Integer(Sqlcode.xLXBINNHEXA),"22000");
        lst.put(new Integer(Sqlcode.xLXBINNPAR),"22000");

        lst.put(new Integer(Sqlcode.xSTERRO),"42000");
        lst.put(new Integer(Sqlcode.xSMNULONPERM),"22004");
        lst.put(new Integer(Sqlcode.xSMNAODATA),"22007");
        lst.put(new Integer(Sqlcode.xSMIDERANV),"22007");
        lst.put(new Integer(Sqlcode.xINDIVZERO),"22012");
        lst.put(new Integer(Sqlcode.xINCOMTSQL),"08006");
        return lst;
    };
    
    /**
     * Looks the code up in the table. For example, 100 yields 02000, while a code with no entry
     * yields S1000.
     */
    public static String getSQLSTATE(int sqlcode){
        String sqlstate=(String)lstSqlState.get(new Integer(sqlcode));
        if (sqlstate==null)
            sqlstate= new String("S1000");
        return(sqlstate);
    }
}
