/*
 * Substituto (stand-in) do servidor TSQL: cursor aberto sobre uma consulta.
 * As linhas sao lidas do H2 no OPEN; numa consulta atualizavel guarda-se
 * tambem o _ROWID_ de cada linha, usado por WHERE CURRENT OF e pelos
 * locators de BLOB.
 */
package motor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class Cursor {

	final Comando comando;
	List<Object[]> linhas;
	List<Long> rowids;
	/** Linha corrente: 0 antes da primeira, linhas.size()+1 depois da ultima. */
	int pos;

	Cursor(Comando comando) {
		this.comando = comando;
	}

	void abre(Connection h2, Object[] valores) throws SQLException {
		boolean comRowid = comando.tabela != null;
		try (PreparedStatement ps = h2.prepareStatement(comRowid ? comando.sqlRowid : comando.sql)) {
			Comando.liga(ps, valores);
			ResultSet rs = ps.executeQuery();
			linhas = new ArrayList<Object[]>();
			rowids = comRowid ? new ArrayList<Long>() : null;
			while (rs.next()) {
				linhas.add(le(rs, comRowid ? 2 : 1));
				if (comRowid)
					rowids.add(rs.getLong(1));
			}
		}
		pos = 0;
	}

	private Object[] le(ResultSet rs, int primeira) throws SQLException {
		Object[] linha = new Object[comando.colunas.size()];
		for (int i = 0; i < linha.length; i++)
			linha[i] = comando.colunas.get(i).ler(rs, primeira + i);
		return linha;
	}

	boolean aberto() {
		return linhas != null;
	}

	boolean posicionado() {
		return aberto() && pos >= 1 && pos <= linhas.size();
	}

	Object[] linha() {
		return linhas.get(pos - 1);
	}

	Long rowid() {
		return rowids == null ? null : rowids.get(pos - 1);
	}

	/** Le de novo a linha corrente da tabela (FETCH RELATIVE 0). */
	void releLinha(Connection h2) throws SQLException {
		if (rowids == null)
			return;
		StringBuffer sql = new StringBuffer("SELECT ");
		for (int i = 0; i < comando.colunas.size(); i++)
			sql.append(i > 0 ? ", " : "").append(Comando.nome(comando.colunas.get(i).nome));
		sql.append(" FROM ").append(comando.tabelaH2()).append(" WHERE _ROWID_ = ?");
		try (PreparedStatement ps = h2.prepareStatement(sql.toString())) {
			ps.setLong(1, rowid());
			ResultSet rs = ps.executeQuery();
			if (rs.next())
				linhas.set(pos - 1, le(rs, 1));
		}
	}

	void fecha() {
		linhas = null;
		rowids = null;
		pos = 0;
	}
}
