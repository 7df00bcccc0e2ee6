/*
 * Substituto (stand-in) do servidor TSQL: erro com o SQLCODE do TSQL
 * (mensagens em tsql/jdbc3/error/MemErro.java) e o simbolo que preenche o
 * "%s" da mensagem; os erros do H2 sao traduzidos para o codigo mais proximo.
 */
package motor;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.ErrorCode;

import tsql.jdbc3.error.Sqlcode;

class ErroTsql extends Exception {

	private static final Pattern entreAspas = Pattern.compile("\"([^\"]*)\"");
	private static final Pattern simbolo = Pattern.compile("\\[\\*\\]\\s*([^\\s\"]+)|([^\\s\"]+)\\[\\*\\]");

	final int sqlcode;
	final String simboloErro;

	ErroTsql(int sqlcode) {
		this(sqlcode, null);
	}

	ErroTsql(int sqlcode, String simboloErro) {
		super("SQLCODE " + sqlcode + (simboloErro == null ? "" : ": " + simboloErro));
		this.sqlcode = sqlcode;
		this.simboloErro = simboloErro;
	}

	/** Traduz o codigo de erro do H2 para o SQLCODE do TSQL. */
	static ErroTsql de(SQLException e) {
		String msg = e.getMessage();
		Matcher aspas = entreAspas.matcher(msg);
		String nome = aspas.find() ? aspas.group(1) : msg;
		switch (e.getErrorCode()) {
		case ErrorCode.TABLE_OR_VIEW_ALREADY_EXISTS_1:
			return new ErroTsql(Sqlcode.xDDJATEMTAB);
		case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1:
		case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_WITH_CANDIDATES_2:
		case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1:
			return new ErroTsql(Sqlcode.xDDNAOTEMTAB, nome);
		case ErrorCode.COLUMN_NOT_FOUND_1:
			return new ErroTsql(Sqlcode.xSMCOLNQNRES, nome);
		case ErrorCode.NULL_NOT_ALLOWED:
			return new ErroTsql(Sqlcode.xSMNULONPERM, nome);
		case ErrorCode.DUPLICATE_KEY_1:
			return new ErroTsql(Sqlcode.xINCHAVDUP);
		case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_CHILD_EXISTS_1:
		case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_PARENT_MISSING_1:
			return new ErroTsql(Sqlcode.xINFORKREF);
		case ErrorCode.DIVISION_BY_ZERO_1:
			return new ErroTsql(Sqlcode.xINDIVZERO);
		case ErrorCode.DATA_CONVERSION_ERROR_1:
			return new ErroTsql(Sqlcode.xSMTPPRNCOMP, nome);
		case ErrorCode.VALUE_TOO_LONG_2:
		case ErrorCode.NUMERIC_VALUE_OUT_OF_RANGE_1:
			return new ErroTsql(Sqlcode.xINOVERFLOW);
		case ErrorCode.LOCK_TIMEOUT_1:
			return new ErroTsql(Sqlcode.xINTIMEOUT);
		case ErrorCode.SYNTAX_ERROR_1:
		case ErrorCode.SYNTAX_ERROR_2:
			Matcher m = simbolo.matcher(msg);
			if (m.find())
				return new ErroTsql(Sqlcode.xSTERRO, m.group(1) != null ? m.group(1) : m.group(2));
		default:
			return new ErroTsql(Sqlcode.xSTERRO, msg.split("\n")[0]);
		}
	}
}
