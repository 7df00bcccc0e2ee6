/*
 * Holds the TSQL driver's shared constants: the identifier length limit, precision values,
 * date-part flags, stored field sizes, type codes, error texts, the native library path and a
 * dictionary flag.
 */
package tsql.jdbc3.utl;

// define as constantes TSQL
public abstract class Constantes {

  // tamanho máximo para o nome de um identificador
  public static final int lTAMIDENT = 64;

  // constantes especiais do sistema TSQL
  public static final short pdSMALLINT = 5;
  public static final short pdINTEGER = 10;
  public static final short pbREAL = 24;
  public static final short pbDOUBLE = 56;
  /**
   * pbDOUBLE and pbDOUBLEPRECISION share the value 56, so code comparing against either constant
   * cannot tell the two apart.
   */
  public static final short pbDOUBLEPRECISION = 56;
  public static final short pmDECIMAL = 18;

  /**
   * The date-part values are distinct powers of two, from 64 down to 1, so they can be OR-ed into
   * one mask and tested with AND; for example YEAR|MONTH|DAY gives 64+32+16 = 112.
   */
  public static final  int pbYEAR	        = 64;
  public static final  int pbMONTH             = 32;
  public static final  int pbDAY		= 16;
  public static final  int pbHOUR		= 8;
  public static final  int pbMINUTE	        = 4;
  public static final  int pbSECOND	        = 2;
  public static final  int pbFRACTION	        = 1;

 // Tamanho dos campos no banco
  public static final int tamDATETIME      = 7;
  public static final int tamINTEGER       = 4;
  public static final int tamSMALLINT      = 2;
  public static final int tamREAL          = 5;
  /**
   * tamDOUBLE and tamDOUBLEPRECISION are both 9, matching the shared precision value above.
   */
  public static final int tamDOUBLE        = 9;
  public static final int tamDOUBLEPRECISION = 9;

  // constantes especiais do sistema TSQL
  public static final byte tpUNDEFINED       = 0;  // undefined
  /**
   * The type codes are not contiguous, since no constant here takes 11, 13 or 16 to 29. Code that
   * maps them by value must not assume a dense range, for example when using them as array
   * indexes.
   */
  public static final byte tpCHARACTER       = 1;  // char
  public static final byte tpNUMERIC         = 2;  // numeric
  public static final byte tpDECIMAL         = 3;  // decimal
  public static final byte tpINTEGER         = 4;  // integer
  public static final byte tpSMALLINT        = 5;  // smallint
  public static final byte tpFLOAT           = 6;  // float
  public static final byte tpREAL            = 7;  // real
  public static final byte tpDOUBLE          = 8;  // double precision
  public static final byte tpDATETIME        = 9;  // datetime
  public static final byte tpINTERVAL        = 10; // interval
  public static final byte tpVARCHAR         = 12; // varchar
  public static final byte tpBIT             = 14; // bit
  public static final byte tpVARBIT          = 15; // varbit
  public static final byte tpBLOB            = 30; // blob
  /**
   * Each locator code is its base type's code plus one: BLOB 30 gives 31 and CLOB 40 gives 41.
   */
  public static final byte tpBLOBLOC         = 31; // blob locator
  public static final byte tpCLOB            = 40; // clob
  public static final byte tpCLOBLOC         = 41; // clob locator

  // constantes para mensagens de erro
  public static final String OutOfRangeError = "Indice de coluna invalido";
  public static final String ForwardOnlyError = "Cursor FORWARD_ONLY";
  public static final String InvalidRowError = "Cursor nao esta posicionado em uma tupla";
  public static final String ReadOnlyError = "ResultSet somente de leitura";
  public static final String UnableToInsertError = "Nao \u00e9 possivel inserir valores no ResultSet";
  public static final String OnInsertRowError = "Cursor posicionado na InsertRow";
  public static final String NotOnInsertRowError = "Cursor nao esta posicionado na InsertRow";
  public static final String ResultSetIsClosedError = "ResultSet esta fechado";
  public static final String StatementIsClosedError = "Statement ou PrepareStatement esta fechado";
  public static final String NotImplement = "Metodo nao esta implementado";
  public static final String ConnectionIsClosedError = "Conexao esta fechada";
  public static final String ObjectIsClosedError = "Objeto esta fechado";

  // biblioteca sharable invoke
  public static final String SharedObject =
	System.getProperty("java.home") +
	System.getProperty("file.separator") +
	"classes" +
	System.getProperty("file.separator") +
	"tsql" +
	System.getProperty("file.separator") +
	"utl" +
	System.getProperty("file.separator") +
	System.mapLibraryName("Java2C");

  // inicializar o dicionário
  public static final boolean ComDicionario = false;

  }
