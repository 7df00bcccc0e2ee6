/*
 * Substituto (stand-in) do servidor TSQL: comando preparado, descrito pelo
 * H2. Uma consulta sobre uma unica tabela, com colunas da propria tabela,
 * e' atualizavel: sua variante com _ROWID_ e' a usada pelos cursores.
 */
package motor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tsql.jdbc3.utl.Constantes;

class Comando {

	private static final Pattern currentOf = Pattern.compile("(?i)\\bCURRENT\\s+OF\\s+(\\w+)");
	private static final Pattern select = Pattern.compile("(?is)^\\s*SELECT\\s");
	private static final Pattern naoAtualizavel = Pattern
			.compile("(?is).*\\b(DISTINCT|GROUP\\s+BY|HAVING|UNION|INTERSECT|EXCEPT|MINUS)\\b.*");

	final String nome;
	final String sql;
	/** Cursor de "WHERE CURRENT OF cursor", ou null. */
	final String cursorAlvo;
	List<Coluna> params;
	List<Coluna> colunas = new ArrayList<Coluna>();
	boolean consulta;
	String sqlRowid, tabela, esquema;

	Comando(Connection h2, String nome, String sql) throws SQLException {
		this.nome = nome;
		this.sql = sql;
		Matcher m = currentOf.matcher(sql);
		cursorAlvo = m.find() ? m.group(1) : null;
		try (PreparedStatement ps = h2.prepareStatement(comRowid(0))) {
			params = Coluna.deParametros(ps.getParameterMetaData());
			ResultSetMetaData md = ps.getMetaData();
			if (md != null) {
				consulta = true;
				colunas = Coluna.deColunas(md, 1);
			}
		}
		if (consulta && select.matcher(sql).find() && !naoAtualizavel.matcher(sql).matches())
			verificaAtualizavel(h2, select.matcher(sql).replaceFirst("SELECT _ROWID_, "));
	}

	private void verificaAtualizavel(Connection h2, String variante) {
		try (PreparedStatement ps = h2.prepareStatement(variante)) {
			ResultSetMetaData md = ps.getMetaData();
			String tab = md.getTableName(1);
			for (int i = 2; i <= md.getColumnCount(); i++)
				if (tab.isEmpty() || !tab.equals(md.getTableName(i))
						|| !md.getColumnName(i).equals(md.getColumnLabel(i)))
					return;
			sqlRowid = variante;
			tabela = tab;
			esquema = md.getSchemaName(1);
		} catch (SQLException e) {
			// a consulta nao e' atualizavel
		}
	}

	/** O texto com "CURRENT OF cursor" trocado pela linha de _ROWID_ dada. */
	String comRowid(long rowid) {
		return currentOf.matcher(sql).replaceFirst("_ROWID_ = " + rowid);
	}

	String tabelaH2() {
		return nome(esquema) + "." + nome(tabela);
	}

	boolean temParamBlob() {
		for (Coluna c : params)
			if (c.tipo == Constantes.tpBLOB)
				return true;
		return false;
	}

	static String nome(String identificador) {
		return "\"" + identificador.replace("\"", "\"\"") + "\"";
	}

	static void liga(PreparedStatement ps, Object[] valores) throws SQLException {
		int n = Math.min(valores.length, ps.getParameterMetaData().getParameterCount());
		for (int i = 0; i < n; i++)
			ps.setObject(i + 1, valores[i]);
	}
}
