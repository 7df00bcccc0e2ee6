package tsql.jdbc3.handles;

import java.sql.SQLException;

import tsql.jdbc3.error.Sqlcode;
import tsql.jdbc3.error.TsqlError;
import tsql.jdbc3.format.Tipos;

/**
 * Esta classe foi criada para representar o cabecalho do cursor para melhor
 * organizar a comunicacao entre o motor e o driver. Os campos obrigatorios sao
 * Name, Scroll e Insensitive.
 * 
 */
public class CursHandle extends Handles {

	/** Posicoes do cabecalho do cursor. */
	public static final int posHCursName = posHandleHeaderEnd;
	/**
	 * Layout after the common 6-byte header: name in bytes 6 to 69, scroll flag at 70, insensitive
	 * flag at 71, orientation at 72 and a 4-byte offset at 73 to 76, so a cursor handle is 77
	 * bytes.
	 */
	public static final int tamHCursName = 64;
	public static final int posHCursScroll = 70;
	public static final int posHCursInsensitive = 71;
	public static final int posHCursOrientation = 72;
	public static final int posHCursValue = 73;
	public static final int posHCursEnd = 77;

	public CursHandle(byte[] handle) {
		super(hCURSTYPE, handle);
	}

	public CursHandle(String name, char scroll, char insensitive)
			throws SQLException {
		super(hCURSTYPE, posHCursEnd);
		// Both flags must be exactly 'Y' or 'N'; anything else, lowercase included, is rejected
		// before any byte is written.
		if (!((scroll == 'Y' || scroll == 'N') && (insensitive == 'Y' || insensitive == 'N')))
			throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);
		Tipos.strToCh(this.handle, posHCursName, name);
		this.handle[posHCursScroll] = (byte) scroll;
		this.handle[posHCursInsensitive] = (byte) insensitive;
		// New cursors start as RELATIVE with the UmINT offset; setCursOrientation can change the
		// orientation only on scrollable cursors.
		this.handle[posHCursOrientation] = (byte) 'R';
		System.arraycopy(Tipos.UmINT, 0, this.handle, posHCursValue, 4);
		// Must come after every field write, since the CRC covers bytes 2 to 76.
		setHandleCRC();
	}

	/**
	 * Este metodo libera as variaveis deste objeto.
	 * Fundamental para liberar memoria quando for fechar este cursor.
	 */
	public void dropCursHandle() throws SQLException {
		dropHandle();
	}

	/**
	 * Para efeitos de implementacao apenas sao considerados as operacoes
	 * (A)ABSOLUTE e (R)ELATIVE. Este metodo ira retornar um SQLException caso
	 * o cursor seja scrollable e a orientacao nao seja A nem R. Em cursor nao
	 * scrollable apenas o deslocamento e gravado.
	 * 
	 * @param orientation
	 *            Operacao A,R,L,P,F,N(ABSOLUTE, RELATIVE, LAST, PRIOR, FIRST,
	 *            NEXT)
	 * @param value
	 *            Deslocamento para realizar a operacao
	 */
	public void setCursOrientation(char orientation, int value)
			throws SQLException {
		// On a forward-only cursor the orientation argument is ignored without error and the
		// stored one is kept; only the offset changes.
		if (getCursScroll() == 'Y') {
			if (orientation == 'A' || orientation == 'R')
				this.handle[posHCursOrientation] = (byte) orientation;
			else
				throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);
		}
		Tipos.FromINT(value, this.handle, posHCursValue);
		setHandleCRC();
	}

	/**
	 * Escroll irá retornar o byte(yn) mostrando se o cursor e scrollable(Y) ou
	 * forwardonly(N)
	 * 
	 * @return Valor do campo Y (yes) ou N (no)
	 */
	public byte getCursScroll() {
		return this.handle[posHCursScroll];
	}

	/**
	 * Se o cursor for insensitivo irá retornar o valor Y (yes) se nao N (no)
	 */
	public byte getCursInsensitive() {
		return this.handle[posHCursInsensitive];
	}

	/**
	 * getCursOrinatation irá retornar o byte referente a orientation deste
	 * cursor
	 * 
	 * @return Caracter da orientacao (A,R,L,P,F,N(ABSOLUTE, RELATIVE, LAST,
	 *         PRIOR, FIRST, NEXT))
	 */
	public byte getCursOrientation() {
		return this.handle[posHCursOrientation];
	}

	/**
	 * Retorna o valor associando pela operaca de orientacao
	 * 
	 * @return Deslocamento para realizar a operacao
	 */
	public int getCursValue() {
		return Tipos.ToINT(this.handle, posHCursValue);
	}

	/**
	 * Este metodo retorna o nome deste cursor
	 * 
	 * @return Nome do cursor
	 */
	public String getCursName() {
		return Tipos.chToStr(this.handle, posHCursName);
	}

	/**
	 * toString deste header de cursor.
	 */
	public String toString() {
		return new String("\n Name       = " + getCursName()
				+ "\n Scroll     = " + (char) getCursScroll() + "\n Insensitive= "
				+ (char) getCursInsensitive() + "\n Orientation= "
				+ (char) getCursOrientation() + "\n Value      = " + getCursValue());
	}

}
