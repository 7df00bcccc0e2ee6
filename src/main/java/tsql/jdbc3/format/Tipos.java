package tsql.jdbc3.format;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tsql.jdbc3.utl.Constantes;

/**
 * A classe <code>Tipos</code> converte os valores Java para os arrays de
 * bytes trocados com o Motor (handles e areas de dados) e vice-versa.
 * INT e SMALL sao big-endian; DECIMAL e' ASCII (sinal e digitos); REAL e
 * DOUBLE sao os bits IEEE; DATETIME guarda os campos do intervalo indicado
 * pela precisao (ano com 2 bytes, os demais com 1 byte).
 */
public abstract class Tipos {

	public static final byte[] ZeroINT = { 0, 0, 0, 0 };
	public static final byte[] UmINT = { 0, 0, 0, 1 };
	public static final byte[] ZeroSMALL = { 0, 0 };
	public static final byte[] UmSMALL = { 0, 1 };
	public static final byte[] Menos1SMALL = { -1, -1 };

	/** Campos do DATETIME, do ano ate a fracao, com seus tamanhos. */
	private static final int[] camposDT = { Constantes.pbYEAR, Constantes.pbMONTH,
			Constantes.pbDAY, Constantes.pbHOUR, Constantes.pbMINUTE,
			Constantes.pbSECOND, Constantes.pbFRACTION };
	private static final int[] tamCamposDT = { 2, 1, 1, 1, 1, 1, 1 };

	private static final Pattern dataISO = Pattern
			.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?: (\\d{1,2}):(\\d{1,2}):(\\d{1,2}))?");
	private static final Pattern dataBR = Pattern
			.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})(?: (\\d{1,2}):(\\d{1,2}):(\\d{1,2}))?");

	public static void FromINT(int v, byte[] dst, int pos) {
		dst[pos] = (byte) (v >> 24);
		dst[pos + 1] = (byte) (v >> 16);
		dst[pos + 2] = (byte) (v >> 8);
		dst[pos + 3] = (byte) v;
	}

	public static byte[] FromINT(int v) {
		byte[] b = new byte[4];
		FromINT(v, b, 0);
		return b;
	}

	public static void FromSMALL(short v, byte[] dst, int pos) {
		dst[pos] = (byte) (v >> 8);
		dst[pos + 1] = (byte) v;
	}

	public static byte[] FromSMALL(short v) {
		byte[] b = new byte[2];
		FromSMALL(v, b, 0);
		return b;
	}

	public static int ToINT(byte[] src, int pos) {
		return ((src[pos] & 0xFF) << 24) | ((src[pos + 1] & 0xFF) << 16)
				| ((src[pos + 2] & 0xFF) << 8) | (src[pos + 3] & 0xFF);
	}

	public static int ToINT(byte[] src) {
		return ToINT(src, 0);
	}

	public static short ToSMALL(byte[] src, int pos) {
		return (short) (((src[pos] & 0xFF) << 8) | (src[pos + 1] & 0xFF));
	}

	public static float ToREAL(byte[] src, int pos) {
		return Float.intBitsToFloat(ToINT(src, pos));
	}

	public static byte[] FromREAL(float v) {
		return FromINT(Float.floatToIntBits(v));
	}

	public static double ToDOUBLE(byte[] src, int pos) {
		return Double.longBitsToDouble(((long) ToINT(src, pos) << 32)
				| (ToINT(src, pos + 4) & 0xFFFFFFFFL));
	}

	public static byte[] FromDOUBLE(double v) {
		long bits = Double.doubleToLongBits(v);
		byte[] b = new byte[8];
		FromINT((int) (bits >> 32), b, 0);
		FromINT((int) bits, b, 4);
		return b;
	}

	/** O DECIMAL trafega como o ASCII do sinal seguido dos digitos. */
	public static byte[] FromDEC(byte[] digits) {
		return digits.clone();
	}

	public static String ToDEC(byte[] src, int pos, short olen) {
		return new String(src, pos, olen);
	}

	/** Cadeia terminada por NUL (ou pelo fim do array). */
	public static String chToStr(byte[] src, int pos) {
		int fim = pos;
		while (fim < src.length && src[fim] != 0)
			fim++;
		return new String(src, pos, fim - pos);
	}

	public static String chToStr(byte[] src, int pos, int len) {
		return new String(src, pos, len);
	}

	public static byte[] chToArrayStr(byte[] src, int pos, short len) {
		byte[] b = new byte[len];
		System.arraycopy(src, pos, b, 0, len);
		return b;
	}

	/** Grava o nome terminado por NUL num campo de lTAMIDENT bytes. */
	public static void strToCh(byte[] dst, int pos, String s) {
		byte[] b = s.getBytes();
		int len = Math.min(b.length, Constantes.lTAMIDENT - 1);
		System.arraycopy(b, 0, dst, pos, len);
		dst[pos + len] = 0;
	}

	/**
	 * Converte "yyyy-MM-dd[ HH:mm:ss]" ou "dd/MM/yyyy[ HH:mm:ss]" para o
	 * DATETIME: 7 bytes (ano..segundo) ou 4 bytes (ano..dia); null se o
	 * texto nao tem um desses formatos.
	 */
	public static byte[] FromDT(String s) {
		if (s == null)
			return null;
		int[] v = new int[6];
		Matcher m = dataISO.matcher(s.trim());
		if (m.matches()) {
			v[0] = Integer.parseInt(m.group(1));
			v[1] = Integer.parseInt(m.group(2));
			v[2] = Integer.parseInt(m.group(3));
		} else {
			m = dataBR.matcher(s.trim());
			if (!m.matches())
				return null;
			v[0] = Integer.parseInt(m.group(3));
			v[1] = Integer.parseInt(m.group(2));
			v[2] = Integer.parseInt(m.group(1));
		}
		boolean hora = m.group(4) != null;
		for (int i = 3; hora && i < 6; i++)
			v[i] = Integer.parseInt(m.group(i + 1));
		byte[] b = new byte[hora ? Constantes.tamDATETIME : 4];
		FromSMALL((short) v[0], b, 0);
		for (int i = 1; i < b.length - 1; i++)
			b[i + 1] = (byte) v[i];
		return b;
	}

	/** Escreve o DATETIME como "dd/MM/yyyy[ HH:mm:ss]". */
	public static String ToDT(byte[] src, int pos, short precision) {
		int[] v = { 1970, 1, 1, 0, 0, 0, 0 };
		int inicio = StartFDT(precision), fim = EndFDT(precision);
		for (int i = 0; i < camposDT.length; i++) {
			if (camposDT[i] > inicio || camposDT[i] < fim)
				continue;
			v[i] = (tamCamposDT[i] == 2) ? ToSMALL(src, pos) : src[pos] & 0xFF;
			pos += tamCamposDT[i];
		}
		String s = String.format("%02d/%02d/%04d", v[2], v[1], v[0]);
		if (fim <= Constantes.pbHOUR)
			s += String.format(" %02d:%02d:%02d", v[3], v[4], v[5]);
		return s;
	}

	/** Tamanho do valor de um tipo na area de dados. */
	public static short SizeOf(byte type, short len) {
		switch (type) {
		case Constantes.tpCHARACTER:
		case Constantes.tpVARCHAR:
		case Constantes.tpBLOB:
		case Constantes.tpCLOB:
			return len;
		case Constantes.tpDECIMAL:
			return (short) (len + 1);
		case Constantes.tpINTEGER:
		case Constantes.tpREAL:
		case Constantes.tpBLOBLOC:
		case Constantes.tpCLOBLOC:
			return 4;
		case Constantes.tpSMALLINT:
			return 2;
		case Constantes.tpDOUBLE:
			return 8;
		case Constantes.tpDATETIME:
			short tam = 0;
			for (int i = 0; i < camposDT.length; i++)
				if (camposDT[i] <= StartFDT(len) && camposDT[i] >= EndFDT(len))
					tam += tamCamposDT[i];
			return tam;
		default:
			return 0;
		}
	}

	/** Tamanho do valor de um tipo com a precisao (ou intervalo) a..b. */
	public static int SizeEx(short type, short a, short b) {
		return SizeOf((byte) type, a);
	}

	/** Primeiro campo (bit mais alto) do intervalo de um DATETIME. */
	public static short StartFDT(short prec) {
		return (short) Integer.highestOneBit(prec);
	}

	/** Ultimo campo (bit mais baixo) do intervalo de um DATETIME. */
	public static short EndFDT(short prec) {
		return (short) Integer.lowestOneBit(prec);
	}

	/** -1 se a precisao nao e' um intervalo de campos do DATETIME. */
	public static int ValidFDT(short prec) {
		if (prec <= 0 || prec >= 2 * Constantes.pbYEAR || Integer.bitCount(prec) > 2)
			return -1;
		return 0;
	}
}
