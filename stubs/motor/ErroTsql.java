/*
 * Substituto (stand-in) do servidor TSQL: erro com o SQLCODE do TSQL
 * (mensagens em tsql/jdbc3/error/MemErro.java) e o simbolo que preenche o
 * "%s" da mensagem; os erros do H2 sao traduzidos para o codigo mais proximo.
 */
package motor;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		case 42101:
			return new ErroTsql(-675);
		case 42102:
		case 42103:
		case 42104:
			return new ErroTsql(-674, nome);
		case 42122:
			return new ErroTsql(-550, nome);
		case 23502:
			return new ErroTsql(-569, nome);
		case 23505:
			return new ErroTsql(-644);
		case 23503:
		case 23506:
			return new ErroTsql(-668);
		case 22012:
			return new ErroTsql(-643);
		case 22018:
			return new ErroTsql(-586, nome);
		case 22001:
		case 22003:
			return new ErroTsql(-642);
		case 50200:
			return new ErroTsql(-671);
		case 42000:
		case 42001:
			Matcher m = simbolo.matcher(msg);
			if (m.find())
				return new ErroTsql(-530, m.group(1) != null ? m.group(1) : m.group(2));
		default:
			return new ErroTsql(-530, msg.split("\n")[0]);
		}
	}
}
