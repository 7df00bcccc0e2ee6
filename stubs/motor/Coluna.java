/*
 * Substituto (stand-in) do servidor TSQL: descricao de uma coluna ou de um
 * parametro no tipo TSQL correspondente ao tipo do H2, e a conversao dos
 * valores entre o H2 e a area de dados dos descritores do driver.
 */
package motor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import tsql.jdbc3.error.Sqlcode;
import tsql.jdbc3.format.Tipos;
import tsql.jdbc3.handles.DescHandle;
import tsql.jdbc3.utl.Constantes;

class Coluna {

	private static final DateTimeFormatter formatoData = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter formatoDataHora = DateTimeFormatter
			.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter formatoTsql = DateTimeFormatter
			.ofPattern("dd/MM/yyyy[ HH:mm:ss]");

	byte tipo;
	short tamanho, precisao, escala;
	boolean nula;
	String nome;
	int tipoH2;

	Coluna(int tipoH2, int precisaoH2, int escalaH2, boolean nula, String nome) {
		this.tipoH2 = tipoH2;
		this.nula = nula;
		this.nome = nome;
		short tam = (short) ((precisaoH2 <= 0 || precisaoH2 > Short.MAX_VALUE) ? Short.MAX_VALUE
				: precisaoH2);
		switch (tipoH2) {
		case Types.CHAR:
		case Types.NCHAR:
			tipo = Constantes.tpCHARACTER;
			tamanho = tam;
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			tipo = Constantes.tpDECIMAL;
			precisao = (short) ((precisaoH2 < 1 || precisaoH2 > Constantes.pmDECIMAL) ? Constantes.pmDECIMAL : precisaoH2);
			escala = (short) Math.max(0, Math.min(escalaH2, precisao));
			break;
		case Types.BIGINT:
			tipo = Constantes.tpDECIMAL;
			precisao = Constantes.pmDECIMAL;
			break;
		case Types.INTEGER:
			tipo = Constantes.tpINTEGER;
			break;
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BOOLEAN:
		case Types.BIT:
			tipo = Constantes.tpSMALLINT;
			break;
		case Types.REAL:
			tipo = Constantes.tpREAL;
			break;
		case Types.DOUBLE:
		case Types.FLOAT:
			tipo = Constantes.tpDOUBLE;
			break;
		case Types.DATE:
			tipo = Constantes.tpDATETIME;
			precisao = 80;
			break;
		case Types.TIME:
		case Types.TIMESTAMP:
			tipo = Constantes.tpDATETIME;
			precisao = 66;
			break;
		case Types.BLOB:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			tipo = Constantes.tpBLOB;
			break;
		case Types.CLOB:
		case Types.NCLOB:
			tipo = Constantes.tpCLOB;
			tamanho = tam;
			break;
		default:
			tipo = Constantes.tpVARCHAR;
			tamanho = tam;
		}
	}

	static List<Coluna> deColunas(ResultSetMetaData md, int primeira) throws SQLException {
		List<Coluna> l = new ArrayList<Coluna>();
		for (int i = primeira; i <= md.getColumnCount(); i++)
			l.add(new Coluna(md.getColumnType(i), md.getPrecision(i), md.getScale(i),
					md.isNullable(i) != ResultSetMetaData.columnNoNulls, md.getColumnLabel(i)));
		return l;
	}

	static List<Coluna> deParametros(ParameterMetaData pmd) throws SQLException {
		List<Coluna> l = new ArrayList<Coluna>();
		for (int i = 1; i <= pmd.getParameterCount(); i++)
			l.add(new Coluna(pmd.getParameterType(i), pmd.getPrecision(i), pmd.getScale(i),
					pmd.isNullable(i) != ParameterMetaData.parameterNoNulls, null));
		return l;
	}

	/** Descreve as colunas no descritor; se nao cabem, so o numero delas. */
	static void descreve(byte[] desc, List<Coluna> colunas) throws SQLException {
		DescHandle d = new DescHandle(desc);
		d.setDescCount(colunas.size());
		if (colunas.size() <= d.getDescOccurrences()) {
			for (int i = 1; i <= colunas.size(); i++) {
				Coluna c = colunas.get(i - 1);
				d.setDescItemType(i, c.tipo);
				if (c.tipo == Constantes.tpCHARACTER || c.tipo == Constantes.tpVARCHAR || c.tipo == Constantes.tpBLOB || c.tipo == Constantes.tpCLOB)
					d.setDescItemLength(i, c.tamanho);
				if (c.tipo == Constantes.tpDECIMAL || c.tipo == Constantes.tpDATETIME)
					d.setDescItemPrecision(i, c.precisao);
				if (c.tipo == Constantes.tpDECIMAL)
					d.setDescItemScale(i, c.escala);
				d.setDescItemNullable(i, c.nula);
				d.setDescItemName(i, c.nome == null ? "" : c.nome);
				d.setDescItemUnnamed(i, c.nome == null);
			}
		}
		d.setHandleCRC();
	}

	/** Valores dos parametros no descritor de entrada (null: nulo). */
	static Object[] valores(byte[] desc) throws SQLException {
		if (desc == null)
			return new Object[0];
		DescHandle d = new DescHandle(desc);
		Object[] v = new Object[d.getDescCount()];
		for (int i = 1; i <= v.length; i++) {
			if (d.getDescItemIndicator(i))
				continue;
			switch (d.getDescItemType(i)) {
			case Constantes.tpDECIMAL:
				v[i - 1] = d.getDescItemDataDecimal(i);
				break;
			case Constantes.tpINTEGER:
				v[i - 1] = d.getDescItemDataInt(i);
				break;
			case Constantes.tpSMALLINT:
				v[i - 1] = d.getDescItemDataShort(i);
				break;
			case Constantes.tpREAL:
				v[i - 1] = d.getDescItemDataFloat(i);
				break;
			case Constantes.tpDOUBLE:
				v[i - 1] = d.getDescItemDataDouble(i);
				break;
			case Constantes.tpDATETIME:
				LocalDateTime dt = LocalDateTime.parse(
						d.getDescItemDataString(i) + (d.getDescItemPrecision(i) == 80 ? " 00:00:00" : ""),
						formatoTsql);
				v[i - 1] = (d.getDescItemPrecision(i) == 80) ? dt.toLocalDate() : dt;
				break;
			case Constantes.tpBLOB:
				v[i - 1] = new byte[0];
				break;
			default:
				v[i - 1] = d.getDescItemDataString(i);
			}
		}
		return v;
	}

	/** Le o valor da coluna i do H2 na forma usada por codifica. */
	Object ler(ResultSet rs, int i) throws SQLException {
		Object v;
		switch (tipo) {
		case Constantes.tpDECIMAL:
			v = rs.getBigDecimal(i);
			break;
		case Constantes.tpINTEGER:
			v = rs.getInt(i);
			break;
		case Constantes.tpSMALLINT:
			v = rs.getShort(i);
			break;
		case Constantes.tpREAL:
			v = rs.getFloat(i);
			break;
		case Constantes.tpDOUBLE:
			v = rs.getDouble(i);
			break;
		case Constantes.tpDATETIME:
			if (precisao == 80)
				v = rs.getObject(i, LocalDate.class);
			else if (tipoH2 == Types.TIME)
				v = rs.getObject(i, LocalTime.class) == null ? null : rs.getObject(i, LocalTime.class).atDate(LocalDate.of(1970, 1, 1));
			else
				v = rs.getObject(i, LocalDateTime.class);
			break;
		case Constantes.tpBLOB:
			v = rs.getBytes(i);
			break;
		default:
			v = rs.getString(i);
		}
		return rs.wasNull() ? null : v;
	}

	/** Bytes do valor na area de dados do descritor (no maximo capacidade()). */
	byte[] codifica(Object v) throws ErroTsql {
		byte[] b;
		switch (tipo) {
		case Constantes.tpDECIMAL:
			BigDecimal bd = ((BigDecimal) v).setScale(escala, RoundingMode.HALF_UP);
			String dig = bd.unscaledValue().abs().toString();
			if (dig.length() > precisao)
				throw new ErroTsql(Sqlcode.xINOVERFLOW);
			b = ((bd.signum() < 0 ? "-" : "+") + "0".repeat(precisao - dig.length()) + dig).getBytes();
			break;
		case Constantes.tpINTEGER:
			b = Tipos.FromINT((Integer) v);
			break;
		case Constantes.tpSMALLINT:
			b = Tipos.FromSMALL((Short) v);
			break;
		case Constantes.tpREAL:
			b = Tipos.FromREAL((Float) v);
			break;
		case Constantes.tpDOUBLE:
			b = Tipos.FromDOUBLE((Double) v);
			break;
		case Constantes.tpDATETIME:
			b = Tipos.FromDT((v instanceof LocalDate) ? formatoData.format((LocalDate) v)
					: formatoDataHora.format((LocalDateTime) v));
			break;
		case Constantes.tpBLOB:
			b = new byte[0];
			break;
		default:
			b = v.toString().getBytes();
		}
		if (b.length > capacidade()) {
			byte[] c = new byte[capacidade()];
			System.arraycopy(b, 0, c, 0, c.length);
			b = c;
		}
		return b;
	}

	int capacidade() {
		return Tipos.SizeOf(tipo, (tipo == Constantes.tpDECIMAL || tipo == Constantes.tpDATETIME) ? precisao : tamanho);
	}
}
