package tsql.jdbc3.handles;

import java.sql.SQLException;

import tsql.jdbc3.format.Tipos;

/**
 * A classe <code>StmtHandle</code> encapsula o handle de statement com o nome
 * do statement, o tipo do source, o tamanho do source e o <code>Source</code>.
 * Toda leitura e escrita de statements que usam o StmtHandle passa por esta
 * classe.
 * 
 */
public class StmtHandle extends Handles {

	/** Posicoes dentro da StatementArea. */
	public static final int posHStmtName = posHandleHeaderEnd;
	public static final int tamHStmtName = 64;
	/**
	 * Layout: name at 6 to 69, source type at 70, 4-byte source length at 71 to 74, source bytes
	 * from 75; a handle with no source is 75 bytes.
	 */
	public static final int posHStmtSourceType = posHStmtName + tamHStmtName;
	public static final int tamHStmtSourceType = 1;
	public static final int posHStmtSourceLength = posHStmtSourceType
			+ tamHStmtSourceType;
	public static final int tamHStmtSourceLength = 4;
	public static final int posHStmtSource = posHStmtSourceLength
			+ tamHStmtSourceLength;

	/**
	 * Construtor do <code>StmtHandle</code>.
	 * 
	 * @param handle
	 *            Statement completo
	 */
	public StmtHandle(byte[] handle) {
		super(hSTMTTYPE, handle);
	}

	/**
	 * Construtor do <code>StmtHandle</code> utilizado quando nao existe um
	 * objeto pre-construido do StmtHandle e sao inseridos manualmente os dados
	 * necessarios.
	 * 
	 * @param nome
	 *            Nome do Statement a ser criado
	 * @param Sourcetype
	 *            Tipo do source
	 * @param source
	 *            Commando SQL
	 */
	public StmtHandle(String nome, byte Sourcetype, String source)
			throws SQLException {
		super(hSTMTTYPE, posHStmtSource);
		Tipos.strToCh(this.handle, posHStmtName, nome);
		// A stored length of 0 never equals the source length plus one, so setStmtSource always
		// allocates a new array on first use.
		System.arraycopy(Tipos.ZeroINT, 0, this.handle,
				posHStmtSourceLength, tamHStmtSourceLength);
		setStmtSource(Sourcetype, source);
		setHandleCRC();
	}

	/**
	 * Este metodo libera as variaveis deste objeto.
	 * Fundamental para liberar memoria quando for fechar este statement.
	 */
	public void dropStmtHandle() throws SQLException {
		dropHandle();
	}

	/**
	 * Este metodo retorna o nome deste statement
	 * 
	 * @return Nome do statement
	 */
	public String getStmtName() {
		return Tipos.chToStr(this.handle, posHStmtName);
	}

	/**
	 * Retorna o tipo do source deste statement
	 * 
	 * @return byte referente ao SOURCETYPE
	 */
	public byte getStmtSourceType() {
		return this.handle[posHStmtSourceType];
	}

	/**
	 * Retorna o statement source referente a este handle
	 * 
	 * @return SQL referencia deste statement
	 */
	public String getStmtSource() {
		// Leaves out the terminator byte counted in the stored length.
		return new String(this.handle, posHStmtSource, getStmtSourceLength() - 1);
	}

	/**
	 * Retorna o tamanho do byte referente ao source do statement
	 * 
	 * @return Tamanho do SOURCE deste statement
	 */
	private int getStmtSourceLength() {
		return Tipos.ToINT(this.handle, posHStmtSourceLength);
	}

	/**
	 * Seta o statement source deste handle
	 * 
	 * @param SourceType
	 *            Tipo do source
	 * @param source
	 *            SQL deste handle
	 */
	public void setStmtSource(byte SourceType, String source)
			throws SQLException {
		int handleLength = getHandleLength();
		int lastStmtSourceLength = getStmtSourceLength();
		byte[] statementSourcetmp = source.getBytes();
		// One extra byte for a zero terminator; the count is in bytes of the platform default
		// charset, not characters. With a 75-byte handle, old length 0 and "SELECT 1", this gives
		// 9 and a new total of 84.
		int statementSourceLength = statementSourcetmp.length + 1;
		if (statementSourceLength != lastStmtSourceLength) {
			int newAreaLength = handleLength - lastStmtSourceLength
					+ statementSourceLength;
			byte aux[] = new byte[newAreaLength];
			// Only the header through the source type is copied, and the new array's trailing zero
			// byte becomes the terminator. The array is replaced, so arrays earlier taken from
			// getBytes or passed to the constructor no longer follow this handle.
			System.arraycopy(this.handle, 0, aux, 0, posHStmtSourceLength);
			this.handle = aux;
			// Atualiza Length
			Tipos.FromINT(newAreaLength, this.handle, posHandleLength);
			// Atualiza o tamanho do source
			Tipos.FromINT(statementSourceLength, this.handle,
					posHStmtSourceLength);
		}
		this.handle[posHStmtSourceType] = SourceType;
		System.arraycopy(statementSourcetmp, 0, this.handle, posHStmtSource,
				statementSourcetmp.length);
		setHandleCRC();
	}

	/**
	 * Metodo ToString para identificacao e buffer de todos dados deste
	 * StmtHandle.
	 */
	public String toString() {
		return new String("\n Name         = " + getStmtName() + "\n SourceType   = "
				+ getStmtSourceType() + "\n SourceLength = "
				+ getStmtSourceLength() + "\n Source       = "
				+ getStmtSource());
	}

}
