package tsql.jdbc3.handles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.SQLException;

import tsql.jdbc3.format.Tipos;

/**
 * A classe <code>Handle</code> manipula os handles de Statement, Descriptor,
 * Cursor e Diagnostic, trocados entre o Driver e o Motor sempre no formato de
 * arrays de bytes. A classe possui metodos de inicializacao e leitura desses
 * arrays.
 */
public abstract class Handles {
	/** Tipos de handlers. */
	protected static final byte hSTMTTYPE = '1';
	protected static final byte hDESCTYPE = '2';
	protected static final byte hCURSTYPE = '3';
	protected static final byte hDIAGTYPE = '4';

	/** Variaveis da PreformatedAreaHeader. */
	public static final int posHandleType = 0;
	/**
	 * Common header: type at byte 0, CRC at byte 1, 4-byte total length at bytes 2 to 5;
	 * type-specific fields start at byte 6.
	 */
	public static final int posHandleCRC = 1;
	public static final int posHandleLength = 2;
	public static final int posHandleHeaderEnd = 6;

	/** Propriedades do Handle. */
	protected byte[] handle;
	protected byte handleType;
	protected ByteBuffer bHandle;

	/**
	 * Constroi o handle apenas com o tipo, sem array de bytes.
	 * 
	 * @param handleTypeUser
	 *            Tipo do Handle
	 */
	protected Handles(byte handleTypeUser) {
		this.handleType = handleTypeUser;
		this.handle = null;
	}

	/**
	 * Constroi e inicializa os atributos do <code>Handles</code>.
	 * 
	 * @param handleTypeUser
	 *            Tipo Handle
	 * @param handleAux
	 *            Handle para ser usado no construtor
	 */
	protected Handles(byte handleTypeUser, byte[] handleAux) {
		this.handleType = handleTypeUser;
		// The caller's array is kept, not copied, so writes through this object show up in it and
		// the other way round.
		this.handle = handleAux;
	}

	/**
	 * Construtor principal de <code>Handle</code>. Copia das caracteristicas
	 * passadas como parâmetro para o handle do referido objeto.
	 * 
	 * @param handleTypeUser
	 *            Tipo do Handle
	 * @param length
	 *            Tamanho do Handle
	 */
	protected Handles(byte handleTypeUser, int length) {
		this.handle = new byte[length];
		// sqlca não tem o length deste modo....
		if (handleTypeUser != hDIAGTYPE)
			Tipos.FromINT(length, this.handle, posHandleLength);
		this.handle[posHandleType] = handleTypeUser;
		this.handleType = handleTypeUser;
	}

	/**
	 * Construtor protected de Handles.
	 * 
	 * @param OldHandle
	 *            Handle original para receber itens dele
	 */
	protected Handles(Handles OldHandle) {
		byte[] oldBytes;
		oldBytes = OldHandle.getBytes();
		int len = oldBytes.length;
		this.handle = new byte[len];
		System.arraycopy(oldBytes, 0, this.handle, 0, len);
		// The type is read back from byte 0 of the copied bytes, not from OldHandle's field.
		this.handleType = this.handle[posHandleType];
	}

	/**
	 * Inicializa o ByteBuffer do Handles.
	 */
	protected void inicializaByteBuffer() {
		this.bHandle = ByteBuffer.wrap(this.handle);
		if (this.handleType == hDIAGTYPE) {
			// Only diagnostic handles use native byte order; the others keep ByteBuffer's default
			// big-endian order.
			bHandle.order(ByteOrder.nativeOrder());
		}
	}

	/**
	 * Retorna o handle como array de bytes.
	 * 
	 * @return Handle como array de bytes
	 */
	public byte[] getBytes() {
		return this.handle;
	}

	/**
	 * A rotina dropHandle libera o espaco em memoria que sera usado pelo garbage
	 * collector sem necessidade de intervencao do programador sobre a memoria.
	 */
	protected void dropHandle() {
		// After this, getBytes returns null and every accessor that reads the array throws
		// NullPointerException.
		this.handle = null;
		this.bHandle = null;
	}

	/**
	 * Copia um trecho de outro array de bytes para dentro do Handle.
	 * 
	 * @param origem
	 *            Array de bytes de origem
	 * @param origemPos
	 *            Posicao inicial na origem
	 * @param destinoPos
	 *            Posicao inicial no Handle
	 * @param tamanho
	 *            Quantidade de bytes copiados
	 */
	public void putBytes(byte[] origem, int origemPos, int destinoPos,
			int tamanho) {
		System.arraycopy(origem, origemPos, this.handle, destinoPos, tamanho);
	}

	/**
	 * Retorna o tamanho do Handle.
	 * 
	 * @return Tamanho do Handle
	 */
	public int getHandleLength() {
		if (this.handleType != hDIAGTYPE) {
			return Tipos.ToINT(this.handle, posHandleLength);
		} else {
			return DiagHandle.getLength();
		}
	}

	/**
	 * Insere no campo Length do Handle o tamanho indicado como parâmetro.
	 * 
	 * @param length
	 *            Tamanho do Handle
	 */
	public void setHandleLength(int length) throws SQLException {
		// Unlike the static overload, this does not recompute the CRC; call setHandleCRC after it.
		if (this.handleType != hDIAGTYPE)
			Tipos.FromINT(length, this.handle, posHandleLength);
	}

	/**
	 * Insere o valor do crc do Handle no campo campo CRC.
	 */
	public void setHandleCRC() {
		// Offset 0, since this handle starts at the beginning of its own array.
		setHandleCRC(this.handle, posHandleType);
	}

	/**
	 * Retorna o tipo de Handle.
	 * 
	 * @return Tipo de Handle
	 */
	public byte getHandleType() {
		return this.handleType;
	}

	/**
	 * Retorna o tamanho do Handle incluido em um array de bytes.
	 * 
	 * @param handleAux
	 *            Handle entrada
	 * @return Tamahno do Handle fornecido
	 */
	public static int getHandleLength(byte[] handleAux) throws SQLException {
		return getHandleLength(handleAux, posHandleType);
	}

	/**
	 * Retorna o tamanho do Handle incluido em um array de bytes.
	 * 
	 * @param handleAux
	 *            Handle de entrada
	 * @param pos
	 *            Posicao de inicio dentro do Handle desejado
	 * @return Tamanho do Handle
	 */
	public static int getHandleLength(byte[] handleAux, int pos) {
		// pos is where the handle starts inside a larger array; every field offset is added to it.
		if (getHandleType(handleAux, pos) != hDIAGTYPE) {
			return Tipos.ToINT(handleAux, posHandleLength + pos);
		} else {
			return DiagHandle.getLength();
		}
	}

	/**
	 * Retorna o tipo de Handle incluido em um array de bytes.
	 * 
	 * @param handleAux
	 *            Handle fornecido
	 * @param pos
	 *            Posicao de inicio dentro do Handle desejado
	 * @return Tipo de Handle fornecido
	 */
	public static byte getHandleType(byte[] handleAux, int pos) {
		return handleAux[posHandleType + pos];
	}

	/**
	 * Atribui o tamanho do Handle a um array de bytes.
	 * 
	 * @param handleAux
	 *            Handle fornecido
	 * @param pos
	 *            Posicao de inicio dentro do Handle
	 * @param tamanho
	 *            Tamanho a ser atribuido
	 */
	public static void setHandleLength(byte[] handleAux, int pos, int tamanho)
			throws SQLException {
		// sqlca não tem o length deste modo...
		if (getHandleType(handleAux, pos) != hDIAGTYPE) {
			Tipos.FromINT(tamanho, handleAux, posHandleLength + pos);
			// Atualiza-se também o CRC.
			setHandleCRC(handleAux, pos);
		}
	}

	/**
	 * Atribui o CRC do Handle em um array de bytes.
	 * 
	 * @param handleAux
	 *            Handle de entrada
	 * @param pos
	 *            Posicao dentro do Handle
	 */
	private static void setHandleCRC(byte[] handleAux, int pos) {
		handleAux[posHandleCRC + pos] = calculateCRC(handleAux, pos);
	}

	/**
	 * Retorna o CRC do Handle.
	 * 
	 * @param handleAux
	 *            Handle de entrada
	 * @param pos
	 *            Posicao dentro do Handle
	 * @return CRC do Handle
	 */
	private static byte calculateCRC(byte[] handleAux, int pos) {
		// Inicia o CRC com o tipo do Handle
		byte crc = getHandleType(handleAux, pos);
		int final_length = getHandleLength(handleAux, pos) + pos;
		// Byte 1 is skipped so the stored CRC never feeds into itself. The stored length counts
		// from the handle start, so the loop ends at pos + length, and a length past the array's
		// end throws ArrayIndexOutOfBoundsException. For a 77-byte cursor handle the CRC is the
		// type XOR bytes 2 through 76.
		for (int i = posHandleLength + pos; i < final_length; i++) {
			crc = (byte) (crc ^ handleAux[i]);
		}
		return crc;
	}
}
