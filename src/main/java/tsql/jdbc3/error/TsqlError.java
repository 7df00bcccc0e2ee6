/*
 * Turns the diagnostics in a DiagHandle into message text and a SQLException. getMessage splits
 * the NUL-separated argument bytes into strings. It then fills a MemErro template chosen by
 * SQLCODE, names a system or storage call from syscall, or prints the raw code.
 */
package tsql.jdbc3.error;

import java.sql.SQLException;

import tsql.jdbc3.format.Format;
import tsql.jdbc3.handles.DiagHandle;

public abstract class TsqlError 
{
    public static String getMessage(DiagHandle diagHandle)
    {

        StringBuffer sb=new StringBuffer();
        short sqlerrml;
        String[] sqlerrmct;
        int n;

        // The argument count is SQLERRML plus one, capped at four: 1 gives 2 strings, 2 gives 3,
        // and anything above 2 gives 4. Zero or less gives no arguments.
        if ((sqlerrml=diagHandle.getSQLERRML())>0){
            if(sqlerrml>2)
                n=4;
            else if(sqlerrml>1)
                n=3;
            else
                n=2;
            sqlerrmct=new String[n];
        }
        else{
            sqlerrmct=null;
            n=0;
        }

        byte[]	sqlerrmc=diagHandle.getSQLERRMC();
        int j;
        int i=0;
        int k=0;
        int q=0;
        // Each pass reads from i up to the next zero byte, so bytes a b 0 c 0 with n=2 yield a and
        // c. If no zero byte remains, q stays 0 and that argument is empty.
        for (j=0;j<n;j++){

            q=0;
            for(k=i;k<sqlerrmc.length;k++){
                if (sqlerrmc[k]==0){
                    q=k-i;
                    break;
                }
            }
            sqlerrmct[j]=new String(sqlerrmc,i,q);
            i=i+q+1;
        }

        // Formata msg de erro
        int theSQLCODE=diagHandle.getSQLCODE();

        // Templates are indexed down from xMENSYS, so code xMENSYS-1 uses menErro[0].
        if (theSQLCODE<Sqlcode.xMENSYS && theSQLCODE >= Sqlcode.xUUSQLCODE){
            // A nonzero SQLERRD(4) adds the prefix <SQLERRD(4),SQLERRD(5)>. Otherwise SQLEXT adds
            // its text up to the first space.
            if(diagHandle.getSQLERRD(4)!=0){
                sb.append("<" + diagHandle.getSQLERRD(4) + "," + diagHandle.getSQLERRD(5) + ">");
            }
            else{
                byte [] sqlext=diagHandle.getSQLEXT();
                if (sqlext[0]!=0)
                {
                    for (k=1;k<64;k++){
                        if (sqlext[k]==' '){
                            // This writes into the array that getSQLEXT returned. Text is appended
                            // only if a space appears within the first 64 bytes.
                            sqlext[k]=0;
                            sb.append(new String(sqlext,0,k));
                            break;
                        }
                    }
                }
            }

            sb.append(Format.sprintf(MemErro.menErro[Sqlcode.xMENSYS - theSQLCODE -1],sqlerrmct));
        }
        else{
            // Codes count down from -1 into syscall: -1 gives PIPE and -5 gives MKDIR. The
            // arguments follow with no separator.
            j=-1-theSQLCODE;
            if(j>=0 && j<syscall.length)
            {
                sb.append(syscall[ j ]);
                sb.append(". ");
                if(sqlerrml>0){
                    for (k=0;k<n;k++)
                        sb.append(sqlerrmct[k]);
                }
            }
            else{
                sb.append("SQLCODE = ").append(theSQLCODE);
                if (theSQLCODE==100)
                    sb.append(". Nenhuma linha selecionada");
            }
        }
        return sb.toString();
    }


    /**
     * The template is used without filling in its arguments. Codes outside the template range get
     * a message only, with no SQLSTATE or code.
     */
    public static SQLException getSQLException(int sqlcode){
        if (sqlcode<Sqlcode.xMENSYS && sqlcode >= Sqlcode.xUUSQLCODE){
            return(new SQLException(MemErro.menErro[Sqlcode.xMENSYS - sqlcode -1],SqlState.getSQLSTATE(sqlcode),sqlcode));
        }
        return(new SQLException("SQLCODE = " + sqlcode));
    }

    public static SQLException getSQLException(DiagHandle diagHandle){
        int sqlcode=diagHandle.getSQLCODE();
        return(new SQLException(getMessage(diagHandle),SqlState.getSQLSTATE(sqlcode),sqlcode));
    }

    private static String[] syscall={ "PIPE","CHMOD","EXEC","FORK","MKDIR","OPEN","STAT","READ","CLOSE","SEEK"
            ,"UNLINK","WRITE","SETGID","SETUID","ACCESS","WAIT","MKNOD","LINK","CHOWN","CREAT","BRK","DUP"
            ,"MALLOC","CHDIR","WSOCKET","_I2SGETTAB","_I2SGETCOL","_I2SGETIDX","_I2SGETKEY","_I2SNEWTAB"
            ,"_I2SNEWCOL","_I2SNEWIDX","_I2SDELTAB","_I2SDELCOL","_I2SDELIDX","_I2SOPENTAB","_I2SCLOSETAB"
            ,"_I2SPOSKEY","_I2SPOSREL","_I2SPOSABS","_I2SREADTUP","_I2SGETTID","_I2SPOSTID","_I2SREADTID"
            ,"_I2SGETSIZELOB","_I2SREADLOB","_I2SINSTUP","_I2SUPDTUP","_I2SDELTUP","_I2SUPDTID","_I2SDELTID"
            ,"_I2SSETSIZELOB","_I2SWRITELOB","_I2SLOCKTAB","_I2SBEGINTRX","_I2SENDTRX","_I2SUNDOTRX","_I2SBEGINUPD"
            ,"_I2SUNDOUPD","_I2SENDLOB","_I2SOPENBDD","_I2SCLOSEBDD","_I2SGETAUT"
    };
}
