package tsql.jdbc3.error;

import java.util.Hashtable;

public abstract class SqlState {
    private static final Hashtable lstSqlState = getLstSqlState();
    private static Hashtable getLstSqlState(){
        Hashtable lst= new Hashtable();
        lst.put(new Integer(100),"02000");

        lst.put(new Integer(-512),"42000");
        lst.put(new Integer(-513),"42000");
        lst.put(new Integer(-514),"42000");
        lst.put(new Integer(-515),"42000");
        lst.put(new Integer(-516),"42000");
        lst.put(new Integer(-517),"42000");
        lst.put(new Integer(-518),"42000");
        lst.put(new Integer(-519),"42000");
        lst.put(new Integer(-520),"08000");
        lst.put(new Integer(-521),"08000");
        lst.put(new Integer(-522),"08000");
        lst.put(new Integer(-523),"08004");
        lst.put(new Integer(-524),"08000");
        lst.put(new Integer(-710),"08000");
        lst.put(new Integer(-711),"08000");
        lst.put(new Integer(-712),"08004");
        lst.put(new Integer(-715),"08004");
        lst.put(new Integer(-716),"08004");
        lst.put(new Integer(-717),"08004");
        lst.put(new Integer(-718),"08004");
        lst.put(new Integer(-719),"08004");
        lst.put(new Integer(-720),"08004");

        lst.put(new Integer(-525),"22000");
        lst.put(new Integer(-526),"22000");
        lst.put(new Integer(-527),"22000");
        lst.put(new Integer(-528),"22000");
        lst.put(new Integer(-529),"22000");
        lst.put(new Integer(-700),"22000");
        lst.put(new Integer(-701),"22000");
        lst.put(new Integer(-702),"22000");
        lst.put(new Integer(-703),"22000");

        lst.put(new Integer(-530),"42000");
        lst.put(new Integer(-569),"22004");
        lst.put(new Integer(-610),"22007");
        lst.put(new Integer(-611),"22007");
        lst.put(new Integer(-643),"22012");
        lst.put(new Integer(-688),"08006");
        return lst;
    };
    
    public static String getSQLSTATE(int sqlcode){
        String sqlstate=(String)lstSqlState.get(new Integer(sqlcode));
        if (sqlstate==null)
            sqlstate= new String("S1000");
        return(sqlstate);
    }
}
