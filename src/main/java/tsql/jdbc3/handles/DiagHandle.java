package tsql.jdbc3.handles;

import java.sql.SQLException;
import java.util.Arrays;

import tsql.jdbc3.error.TsqlError;
import tsql.jdbc3.format.Tipos;

/**
 * A classe <code>DiagHandle</code> trata todos os erros e warnings retornados
 * pelo motor do banco de dados.
 */
public class DiagHandle extends Handles {

	/** Estrutura de dados que guarda Warning e Erros. */
	private static final byte[] SQLCA = initiateSQLCA();

	/** Posicoes dentro da estrutura SQLCA. */
	private static final int posSQLCAID = 0;
	private static final int tamSQLCAID = 8;
	private static final int posSQLCABC = posSQLCAID + tamSQLCAID;
	private static final int tamSQLCABC = 4;
	private static final int posSQLCODE = posSQLCABC + tamSQLCABC;
	private static final int tamSQLCODE = 4;
	private static final int posSQLERRML = posSQLCODE + tamSQLCODE;
	private static final int tamSQLERRML = 2;
	private static final int posSQLERRMC = posSQLERRML + tamSQLERRML;
	private static final int tamSQLERRMC = 512;
	private static final int posSQLERRP = posSQLERRMC + tamSQLERRMC;
	private static final int tamSQLERRP = 8;
	private static final int posSQLDUM1 = posSQLERRP + tamSQLERRP;
	private static final int tamSQLDUM1 = 2;
	private static final int posSQLERRD = posSQLDUM1 + tamSQLDUM1;
	private static final int tamSQLERRD = 6 * 4;
	private static final int posSQLWARN0 = posSQLERRD + tamSQLERRD;
	private static final int tamSQLWARN0 = 1;
	private static final int posSQLWARN1 = posSQLWARN0 + tamSQLWARN0;
	private static final int tamSQLWARN1 = 1;
	private static final int posSQLWARN2 = posSQLWARN1 + tamSQLWARN1;
	private static final int tamSQLWARN2 = 1;
	private static final int posSQLWARN3 = posSQLWARN2 + tamSQLWARN2;
	private static final int tamSQLWARN3 = 1;
	private static final int posSQLWARN4 = posSQLWARN3 + tamSQLWARN3;
	private static final int tamSQLWARN4 = 1;
	private static final int posSQLWARN5 = posSQLWARN4 + tamSQLWARN4;
	private static final int tamSQLWARN5 = 1;
	private static final int posSQLWARN6 = posSQLWARN5 + tamSQLWARN5;
	private static final int tamSQLWARN6 = 1;
	private static final int posSQLWARN7 = posSQLWARN6 + tamSQLWARN6;
	private static final int tamSQLWARN7 = 1;
	private static final int posSQLEXT = posSQLWARN7 + tamSQLWARN7;
	private static final int tamSQLEXT = 64;
	private static final int posSQLDUM2 = posSQLEXT + tamSQLEXT;
	private static final int tamSQLDUM2 = 2;

	/** Tamanho do handle (sqlca) do Diagnosticador. */
	protected static final int tamHandle = posSQLDUM2 + tamSQLDUM2;

	/**
	 * Metodo JNI que obtem a mensagem associada a uma SQLCA de tamanho
	 * tamHandle.
	 * 
	 * @param sqlca
	 *            SQLCA do diagnostico
	 * @return Mensagem associada
	 */
	private native String j2cGetMessage(byte[] sqlca);

	/**
	 * Monta a SQLCA inicial: eyecatcher, tamanho da estrutura e os campos
	 * SQLWARN preenchidos com espacos; o restante fica zerado.
	 */
	private static byte[] initiateSQLCA() {
		byte[] sqlca = new byte[tamHandle];
		System.arraycopy("SQLCA   ".getBytes(), 0, sqlca, posSQLCAID,
				tamSQLCAID);
		Tipos.FromINT(tamHandle, sqlca, posSQLCABC);
		Arrays.fill(sqlca, posSQLWARN0, posSQLEXT, (byte) 0x20);
		return sqlca;
	}

	/**
	 * Construtor do <code>DiagHandler</code> sobre um array fornecido, que e
	 * reinicializado com os valores iniciais da SQLCA.
	 * 
	 * @param sqlca
	 *            Array usado como SQLCA
	 */
	public DiagHandle(byte[] sqlca) {
		super(hDIAGTYPE, sqlca);
		initiateSqlca();
	}

	/**
	 * Construtor do Diagnostic Handle.
	 */
	public DiagHandle() {
		super(hDIAGTYPE, tamHandle);
		initiateSqlca();
	}

	/**
	 * Este metodo retorna a mensagem do diagnostico de acordo com o error
	 * apontado.
	 * 
	 * @return Mensagem associada ao ultimo erro.
	 */
	public String getMessage() {
		return TsqlError.getMessage(this);
	}

	/**
	 * initialize reseta as variaveis do diagnostico.
	 */
	public void initiateSqlca() {
		System.arraycopy(SQLCA, 0, this.handle, 0, tamHandle);
	}

	/**
	 * Diagnotico traduzido para objeto SQLException.
	 * 
	 * @return SQLException da Mensagem do Diagnostico.
	 */
	public SQLException getSQLException() {
		return TsqlError.getSQLException(this);
	}

	/**
	 * Eyecatcher identificando a SQLCA. 8 bytes
	 * 
	 * @return Array de Bytes contendo SQLCAID
	 */
	public byte[] getSQLCAID() {
		byte[] sqlcaID = new byte[tamSQLCAID];
		System.arraycopy(this.handle, posSQLCAID, sqlcaID, 0, tamSQLCAID);
		return sqlcaID;
	}

	/**
	 * Conteudo o tamanho da SQLCA.
	 * 
	 * @return Inteiro com o tamanho da SQLCA
	 */
	public int getSQLCABC() {
		return Tipos.ToINT(this.handle, posSQLCABC);
	}

	/**
	 * Codigo de retorno do ultimo comando SQL ou funcao. Valores Possiveis: 0:
	 * operacao bem sucedida. +100: nenhuma porcao foi recuperada. Valor Menor
	 * Que Zero: Erro ocorrido durante o comando ou operacao.
	 * 
	 * @return Codigo de Erro.
	 */
	public int getSQLCODE() {
		return Tipos.ToINT(this.handle, posSQLCODE);
	}

	/**
	 * Tamanho da mensagem de texto contida dentro SQLERRMC.
	 * 
	 * @return Tamanho da Msg
	 */
	public short getSQLERRML() {
		return Tipos.ToSMALL(this.handle, posSQLERRML);
	}

	/**
	 * Contem a mensagem de erro.
	 * 
	 * @return Mensagem de Erro
	 */
	public byte[] getSQLERRMC() {
		byte[] sqlerrmc = new byte[tamSQLERRMC];
		System.arraycopy(this.handle, posSQLERRMC, sqlerrmc, 0, tamSQLERRMC);
		return sqlerrmc;
	}

	/**
	 * Contem o nome do programa do motor de onde o erro ocorreu.
	 * 
	 * @return Nome do Programa
	 */
	public byte[] getSQLERRP() {
		byte[] sqlerrp = new byte[tamSQLERRP];
		System.arraycopy(this.handle, posSQLERRP, sqlerrp, 0, tamSQLERRP);
		return sqlerrp;
	}

	/**
	 * Campo de alinhamento para o SQLERRD
	 * 
	 * @return Dummy Data
	 */
	public byte[] getSQLDUM1() {
		byte[] sqldum1 = new byte[tamSQLDUM1];
		System.arraycopy(this.handle, posSQLDUM1, sqldum1, 0, tamSQLDUM1);
		return sqldum1;
	}

	/**
	 * Conjunto de 6 inteiros com informacoes adicionais sobre o ultimo
	 * comando SQL.
	 * 
	 * @return Array de inteiro de informacoes
	 */
	public int[] getSQLERRD() {
		int[] sqlerrd = new int[tamSQLERRD / 4];
		for (int i = 0; i < sqlerrd.length; i++) {
			sqlerrd[i] = Tipos.ToINT(this.handle, posSQLERRD + i * 4);
		}
		return sqlerrd;
	}

	/**
	 * Retorna um inteiro de informacoes adicionais conforme array auxiliar
	 * SQLERRD[]
	 * 
	 * @param i
	 *            Posicao para retornar dentro do array
	 * @return Valor desse array, ou 0 se a posicao estiver fora do array
	 */
	public int getSQLERRD(int i) {
		if (i >= tamSQLERRD / 4)
			return 0;
		else
			return Tipos.ToINT(this.handle, posSQLERRD + i * 4);
	}

	/**
	 * Indicador de warning SQLWARN0.
	 * 
	 * @return Valor do indicador
	 */
	public byte getSQLWARN0() {
		return this.handle[posSQLWARN0];
	}

	/**
	 * Indicador de warning SQLWARN1.
	 * 
	 * @return Valor do indicador
	 */
	public byte getSQLWARN1() {
		return this.handle[posSQLWARN1];
	}

	/**
	 * Indicador de warning SQLWARN2.
	 * 
	 * @return Valor do indicador
	 */
	public byte getSQLWARN2() {
		return this.handle[posSQLWARN2];
	}

	/**
	 * Indicador de warning SQLWARN3.
	 * 
	 * @return Valor do indicador
	 */
	public byte getSQLWARN3() {
		return this.handle[posSQLWARN3];
	}

	/**
	 * Indicador de warning SQLWARN4.
	 * 
	 * @return Valor do indicador
	 */
	public byte getSQLWARN4() {
		return this.handle[posSQLWARN4];
	}

	/**
	 * Indicador de warning SQLWARN5.
	 * 
	 * @return Valor do indicador
	 */
	public byte getSQLWARN5() {
		return this.handle[posSQLWARN5];
	}

	/**
	 * Indicador de warning SQLWARN6.
	 * 
	 * @return Valor do indicador
	 */
	public byte getSQLWARN6() {
		return this.handle[posSQLWARN6];
	}

	/**
	 * Indicador de warning SQLWARN7.
	 * 
	 * @return Valor do indicador
	 */
	public byte getSQLWARN7() {
		return this.handle[posSQLWARN7];
	}

	/**
	 * Campos de extensao da estrutura.
	 * 
	 * @return sqlext
	 */
	public byte[] getSQLEXT() {
		byte[] sqlext = new byte[tamSQLEXT];
		System.arraycopy(this.handle, posSQLEXT, sqlext, 0, tamSQLEXT);
		return sqlext;
	}

	/**
	 * Dummy Data
	 */
	public byte[] getSQLDUM2() {
		byte[] sqldum2 = new byte[tamSQLDUM2];
		System.arraycopy(this.handle, posSQLDUM2, sqldum2, 0, tamSQLDUM2);
		return sqldum2;
	}

	/**************************************************************************
	 * Metodos de escrita da SQLCA abaixo.
	 *************************************************************************/

	/**
	 * Eyecatcher identificando a SQLCA. 8 bytes
	 * 
	 * @param sqlcaID
	 */
	public void putSQLCAID(byte[] sqlcaID) {
		System.arraycopy(sqlcaID, 0, this.handle, posSQLCAID, tamSQLCAID);
	}

	/**
	 * Conteudo o tamanho da SQLCA.
	 * 
	 * @param sqlcabc
	 */
	public void putSQLCABC(int sqlcabc) {
		Tipos.FromINT(sqlcabc, this.handle, posSQLCABC);
	}

	/**
	 * Codigo de retorno do ultimo comando SQL ou funcao. 0: operacao bem
	 * sucedida. +100: nenhuma porcao foi recuperada. <0: error ocorrido durante
	 * o comando ou operacao.
	 * 
	 * @param sqlcode
	 */
	public void putSQLCODE(int sqlcode) {
		Tipos.FromINT(sqlcode, this.handle, posSQLCODE);
	}

	/**
	 * Tamanho da mensagem de texto contida dentro SQLERRMC.
	 * 
	 * @param sqlerrml
	 */
	public void putSQLERRML(short sqlerrml) {
		Tipos.FromSMALL(sqlerrml, this.handle, posSQLERRML);
	}

	/**
	 * Contem a mensagem de erro.
	 * 
	 * @param sqlerrmc
	 */
	public void putSQLERRMC(byte[] sqlerrmc) {
		System.arraycopy(sqlerrmc, 0, this.handle, posSQLERRMC, tamSQLERRMC);
	}

	/**
	 * Contem a mensagem de erro a partir de uma posicao do array fornecido
	 * 
	 * @param sqlerrmc
	 * @param pos
	 */
	public void putSQLERRMC(byte[] sqlerrmc, int pos) {
		System.arraycopy(sqlerrmc, pos, this.handle, posSQLERRMC, tamSQLERRMC);
	}

	/**
	 * Contem o nome do programa do motor de onde o erro ocorreu.
	 * 
	 * @param sqlerrp
	 */
	public void putSQLERRP(byte[] sqlerrp) {
		System.arraycopy(sqlerrp, 0, this.handle, posSQLERRP, tamSQLERRP);
	}

	public void putSQLERRP(byte[] sqlerrp, int pos) {
		System.arraycopy(sqlerrp, pos, this.handle, posSQLERRP, tamSQLERRP);
	}

	/**
	 * Campo de alinhamento para o SQLERRD
	 * 
	 * @param sqldum1
	 */
	public void putSQLDUM1(byte[] sqldum1) {
		System.arraycopy(sqldum1, 0, this.handle, posSQLDUM1, tamSQLDUM1);
	}

	public void putSQLDUM1(byte[] sqldum1, int pos) {
		System.arraycopy(sqldum1, pos, this.handle, posSQLDUM1, tamSQLDUM1);
	}

	/**
	 * Conjunto de 6 inteiros com informacoes adicionais sobre o ultimo
	 * comando SQL.
	 * 
	 * @param sqlerrd
	 */
	public void putSQLERRD(int[] sqlerrd) {
		for (int i = 0; i < sqlerrd.length; i++) {
			Tipos.FromINT(sqlerrd[i], this.handle, posSQLERRD + i * 4);
		}
	}

	/**
	 * Indicador de warning SQLWARN0.
	 * 
	 * @param sqlwarn0
	 */
	public void putSQLWARN0(byte sqlwarn0) {
		this.handle[posSQLWARN0] = sqlwarn0;
	}

	/**
	 * Indicador de warning SQLWARN1.
	 * 
	 * @param sqlwarn1
	 */
	public void putSQLWARN1(byte sqlwarn1) {
		this.handle[posSQLWARN1] = sqlwarn1;
	}

	/**
	 * Indicador de warning SQLWARN2.
	 * 
	 * @param sqlwarn2
	 */
	public void putSQLWARN2(byte sqlwarn2) {
		this.handle[posSQLWARN2] = sqlwarn2;
	}

	/**
	 * Indicador de warning SQLWARN3.
	 * 
	 * @param sqlwarn3
	 */
	public void putSQLWARN3(byte sqlwarn3) {
		this.handle[posSQLWARN3] = sqlwarn3;
	}

	/**
	 * Indicador de warning SQLWARN4.
	 * 
	 * @param sqlwarn4
	 */
	public void putSQLWARN4(byte sqlwarn4) {
		this.handle[posSQLWARN4] = sqlwarn4;
	}

	/**
	 * Indicador de warning SQLWARN5.
	 * 
	 * @param sqlwarn5
	 */
	public void putSQLWARN5(byte sqlwarn5) {
		this.handle[posSQLWARN5] = sqlwarn5;
	}

	/**
	 * Indicador de warning SQLWARN6.
	 * 
	 * @param sqlwarn6
	 */
	public void putSQLWARN6(byte sqlwarn6) {
		this.handle[posSQLWARN6] = sqlwarn6;
	}

	/**
	 * Indicador de warning SQLWARN7.
	 * 
	 * @param sqlwarn7
	 */
	public void putSQLWARN7(byte sqlwarn7) {
		this.handle[posSQLWARN7] = sqlwarn7;
	}

	/**
	 * Campos de extensao da estrutura.
	 * 
	 * @param sqlext
	 */
	public void putSQLEXT(byte[] sqlext) {
		System.arraycopy(sqlext, 0, this.handle, posSQLEXT, tamSQLEXT);
	}

	/**
	 * Campos de extensao da estrutura.
	 * 
	 * @param sqlext
	 */
	public void putSQLEXT(byte[] sqlext, int pos) {
		System.arraycopy(sqlext, pos, this.handle, posSQLEXT, tamSQLEXT);
	}

	/**
	 * Dummy Data
	 * 
	 * @param sqldum2
	 */
	public void putSQLDUM2(byte[] sqldum2) {
		System.arraycopy(sqldum2, 0, this.handle, posSQLDUM2, tamSQLDUM2);
	}

	/**
	 * Dummy Data
	 * 
	 * @param sqldum2
	 */
	public void putSQLDUM2(byte[] sqldum2, int pos) {
		System.arraycopy(sqldum2, pos, this.handle, posSQLDUM2, tamSQLDUM2);
	}

	/**
	 * Esse metodo pode alterar direto o handle, tratar em cima da chamada.
	 * 
	 * @param sqlca
	 */
	public void putHandle(byte[] sqlca) {
		this.handle = sqlca;
		inicializaByteBuffer();
	}

	/**
	 * Retorna o tamanho da SQLCA deste handle.
	 */
	public static int getLength() {
		return tamHandle;
	}

	public String toString() {

		int[] sqlerrd;
		byte[] sqldum1;
		byte[] sqldum2;
		byte[] sqlext;
		byte[] sqlerrmc;
		byte[] sqlcaid;
		byte[] sqlerrp;

		StringBuffer buffer = new StringBuffer();

		sqlcaid = getSQLCAID();

		buffer.append("\n SQLCAID  = ");
		for (int j = 0; j < sqlcaid.length; j++) {
			buffer.append(sqlcaid[j] + " ");
		}

		buffer.append("\n SQLCABC  = " + getSQLCABC());

		buffer.append("\n SQLCODE  = " + getSQLCODE());

		buffer.append("\n SQLERRML = " + getSQLERRML());

		buffer.append("\n SQLERRMC = ");
		sqlerrmc = getSQLERRMC();
		for (int j = 0; j < sqlerrmc.length; j++) {
			buffer.append(sqlerrmc[j] + " ");
		}

		buffer.append("\n SQLERRP  = ");
		sqlerrp = getSQLERRP();
		for (int j = 0; j < sqlerrp.length; j++) {
			buffer.append(sqlerrp[j] + " ");
		}

		buffer.append("\n SQLDUM1  = ");
		sqldum1 = getSQLDUM1();
		for (int j = 0; j < sqldum1.length; j++) {
			buffer.append(sqldum1[j] + " ");
		}

		buffer.append("\n SQLERRD  = ");
		sqlerrd = getSQLERRD();
		for (int j = 0; j < sqlerrd.length; j++) {
			buffer.append(sqlerrd[j] + " ");
		}

		buffer.append("\n SQLWARN  = ");
		for (int j = 0; j < 8; j++) {
			buffer.append(this.handle[posSQLWARN0 + j] + " ");
		}

		sqlext = getSQLEXT();
		buffer.append("\n SQLEXT   = ");
		for (int j = 0; j < sqlext.length; j++) {
			buffer.append(sqlext[j] + " ");
		}

		sqldum2 = getSQLDUM2();
		buffer.append("\n SQLDUM2  = ");
		for (int j = 0; j < sqldum2.length; j++) {
			buffer.append(sqldum2[j] + " ");
		}

		return buffer.toString();
	}
}
