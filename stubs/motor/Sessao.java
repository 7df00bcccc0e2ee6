/*
 * Substituto (stand-in) do servidor TSQL: atende uma conexao do driver
 * (com/J2IConnection.java) e entrega cada comando SQL a um banco H2
 * embutido, que faz o trabalho de SQL. Os procedimentos tem os numeros de
 * com/Parameter.java; os handles sao lidos e escritos com as classes do
 * proprio driver.
 */
package motor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import tsql.jdbc3.error.Sqlcode;
import tsql.jdbc3.format.Tipos;
import tsql.jdbc3.handles.CursHandle;
import tsql.jdbc3.handles.DescHandle;
import tsql.jdbc3.handles.DiagHandle;
import tsql.jdbc3.handles.StmtHandle;

class Sessao implements Runnable {

	/** ISL=0, 1 e 2, nesta ordem. */
	private static final int[] niveis = { Connection.TRANSACTION_READ_UNCOMMITTED,
			Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_SERIALIZABLE };

	/** Execucao com parametros BLOB: refeita com os bytes gravados nos locators. */
	private static class Pendente {
		String nomeComando, sql;
		Object[] valores;
		Savepoint ponto;
	}

	/** Locator: BLOB da linha de um cursor ou parametro da ultima execucao. */
	private static class Lob {
		byte[] bytes;
		int item;
		Cursor cursor;
		Long rowid;
		Pendente pendente;
	}

	private final Socket socket;
	private final File dados;
	private DataInputStream in;
	private OutputStream out;
	private Connection h2;
	private boolean autoCommit = true;
	private final Map<String, Comando> comandos = new HashMap<String, Comando>();
	private final Map<String, Cursor> cursores = new HashMap<String, Cursor>();
	private final Map<Integer, Lob> lobs = new HashMap<Integer, Lob>();
	private int proximoLob = 1;
	private Pendente pendente;

	Sessao(Socket socket, File dados) {
		this.socket = socket;
		this.dados = dados;
	}

	public void run() {
		try (Socket s = socket) {
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			out = new BufferedOutputStream(s.getOutputStream());
			apresentacao();
			while (true) {
				Mensagem m;
				try {
					m = Mensagem.ler(in, out);
				} catch (EOFException e) {
					break;
				}
				atende(m);
			}
		} catch (IOException e) {
			// conexao encerrada pelo driver
		} finally {
			fechaH2();
		}
	}

	/** Handshake de com/Comunication.java. */
	private void apresentacao() throws IOException {
		byte[] eco = new byte[16];
		in.readFully(eco);
		out.write(eco);
		out.flush();
		in.readFully(new byte[32]);
		out.write(Arrays.copyOf("motor substituto".getBytes(), 22));
		out.flush();
	}

	private void atende(Mensagem m) throws IOException {
		DiagHandle d = new DiagHandle();
		try {
			if (m.procedimento < 17)
				finalizaPendente();
			switch (m.procedimento) {
			case 0:
			case 1:
				prepara(m, d);
				break;
			case 2:
				executa(m, d);
				break;
			case 3:
				declara(new CursHandle(m.corpo(0)).getCursName(), comando(m.corpo(1)));
				responde(m, new Mensagem.Resposta(), d);
				break;
			case 4:
				Cursor cur = cursor(m.corpo(0));
				cur.abre(h2, valores(m.corpo(1), cur.comando));
				responde(m, new Mensagem.Resposta(), d);
				break;
			case 5:
				busca(m, d);
				break;
			case 6:
				cur = cursor(m.corpo(0));
				if (!cur.aberto())
					throw new ErroTsql(Sqlcode.xINCURFEC2);
				fecha(cur);
				responde(m, new Mensagem.Resposta(), d);
				break;
			case 7:
				comandos.remove(new StmtHandle(m.corpo(0)).getStmtName());
				responde(m, new Mensagem.Resposta(), d);
				break;
			case 8:
				imediato(m, d);
				break;
			case 9:
				conecta(m, d);
				break;
			case 10:
				fechaH2();
				responde(m, new Mensagem.Resposta(), d);
				break;
			case 11:
				transacao(opcoes(texto(m.corpo(0))));
				new Mensagem.Resposta().enviar(in, out, m.procedimento, 0, 0);
				break;
			case 12:
				int isl = 0;
				while (niveis[isl] != h2.getTransactionIsolation() && isl < niveis.length - 1)
					isl++;
				String opcao = "ISL=" + isl + ";COM=" + (autoCommit ? "auto" : "manual");
				new Mensagem.Resposta().param(opcao.getBytes()).enviar(in, out, m.procedimento, 0, 0);
				break;
			case 13:
				h2.commit();
				responde(m, new Mensagem.Resposta(), d);
				break;
			case 14:
				h2.rollback();
				responde(m, new Mensagem.Resposta(), d);
				break;
			default:
				lob(m);
			}
		} catch (ErroTsql e) {
			erro(m, e.sqlcode, e.simboloErro);
		} catch (SQLException e) {
			ErroTsql t = ErroTsql.de(e);
			erro(m, t.sqlcode, t.simboloErro);
		} catch (RuntimeException e) {
			e.printStackTrace();
			erro(m, Sqlcode.xBIINVALARG, null);
		}
	}

	private void responde(Mensagem m, Mensagem.Resposta r, DiagHandle d) throws IOException {
		r.param(d.getBytes()).enviar(in, out, m.procedimento, 0, d.getSQLCODE());
	}

	/** Retorno -1: os procedimentos com SQLCA a recebem com o erro e o simbolo. */
	private void erro(Mensagem m, int sqlcode, String simbolo) throws IOException {
		Mensagem.Resposta r = new Mensagem.Resposta();
		if (m.procedimento <= 10 || m.procedimento == 13 || m.procedimento == 14) {
			DiagHandle d = new DiagHandle();
			d.putSQLCODE(sqlcode);
			if (simbolo != null)
				poeSQLERRMC(d, simbolo);
			r.param(d.getBytes());
		}
		r.enviar(in, out, m.procedimento, -1, sqlcode);
	}

	private static void poeSQLERRMC(DiagHandle d, String texto) {
		byte[] mc = new byte[512];
		byte[] b = texto.getBytes();
		int n = Math.min(b.length, mc.length - 2);
		System.arraycopy(b, 0, mc, 0, n);
		d.putSQLERRMC(mc);
		d.putSQLERRML((short) (n + 1));
	}

	private static void poeSQLERRD2(DiagHandle d, int valor) {
		d.putSQLERRD(new int[] { 0, 0, valor, 0, 0, 0 });
	}

	/** Consulta atualizavel: SQLWARN4 = 'Y' e o nome da tabela em SQLERRMC. */
	private static void marcaAtualizavel(Comando c, DiagHandle d) {
		if (c.tabela != null) {
			d.putSQLWARN4((byte) 'Y');
			poeSQLERRMC(d, c.tabela);
		}
	}

	private static String texto(byte[] b) {
		return (b == null) ? "" : Tipos.chToStr(b, 0);
	}

	private static Map<String, String> opcoes(String texto) {
		Map<String, String> m = new HashMap<String, String>();
		for (String op : texto.split(";")) {
			int igual = op.indexOf('=');
			if (igual > 0)
				m.put(op.substring(0, igual).trim().toUpperCase(), op.substring(igual + 1).trim());
		}
		return m;
	}

	// ------------------------------------------------------------ conexao

	private void conecta(Mensagem m, DiagHandle d) throws SQLException, ErroTsql, IOException {
		Map<String, String> op = opcoes(texto(m.corpo(0)));
		String dsn = op.get("DSN");
		if (dsn == null || dsn.isEmpty())
			throw new ErroTsql(Sqlcode.xKKINVALDSN, "");
		File base = new File(dsn);
		if (!base.isAbsolute())
			base = new File(op.containsKey("CWD") ? new File(op.get("CWD")) : dados, dsn);
		Properties usuario = new Properties();
		usuario.setProperty("user", "sa");
		usuario.setProperty("password", "");
		try {
			h2 = new org.h2.Driver().connect("jdbc:h2:file:" + base.getAbsolutePath(), usuario);
		} catch (SQLException e) {
			throw new ErroTsql(Sqlcode.xKKNOMEDB, dsn);
		}
		transacao(op);
		responde(m, new Mensagem.Resposta(), d);
	}

	/** Opcoes COM=auto|manual e ISL=0|1|2. */
	private void transacao(Map<String, String> op) throws SQLException, ErroTsql {
		if (op.containsKey("COM")) {
			autoCommit = !"manual".equalsIgnoreCase(op.get("COM"));
			h2.setAutoCommit(autoCommit);
		}
		if (op.containsKey("ISL")) {
			int isl = Integer.parseInt(op.get("ISL"));
			if (isl < 0 || isl >= niveis.length)
				throw new ErroTsql(Sqlcode.xBIINVALARG);
			h2.setTransactionIsolation(niveis[isl]);
		}
	}

	private void fechaH2() {
		try {
			if (h2 != null)
				h2.close();
		} catch (SQLException e) {
			// ja fechada
		}
		h2 = null;
	}

	// ------------------------------------------------------------ comandos

	private Comando registra(byte[] handle) throws SQLException {
		StmtHandle st = new StmtHandle(handle);
		String sql = st.getStmtSource();
		if (sql.endsWith("\0"))
			sql = sql.substring(0, sql.length() - 1);
		Comando c = new Comando(h2, st.getStmtName(), sql);
		comandos.put(c.nome, c);
		return c;
	}

	private Comando comando(byte[] handle) throws ErroTsql {
		Comando c = comandos.get(new StmtHandle(handle).getStmtName());
		if (c == null)
			throw new ErroTsql(Sqlcode.xINNTEMCPRE);
		return c;
	}

	private void prepara(Mensagem m, DiagHandle d) throws SQLException, IOException {
		Comando c = comandos.get(new StmtHandle(m.corpo(0)).getStmtName());
		if (m.procedimento == 0 || c == null)
			c = registra(m.corpo(0));
		if (m.corpo(1) != null)
			Coluna.descreve(m.corpo(1), c.params);
		if (m.corpo(2) != null)
			Coluna.descreve(m.corpo(2), c.colunas);
		marcaAtualizavel(c, d);
		responde(m, new Mensagem.Resposta().param(m.corpo(1)).param(m.corpo(2)), d);
	}

	private void executa(Mensagem m, DiagHandle d) throws SQLException, ErroTsql, IOException {
		Comando c = comando(m.corpo(0));
		poeSQLERRD2(d, executa(c, valores(m.corpo(1), c)));
		responde(m, new Mensagem.Resposta().param(m.corpo(2)), d);
	}

	private void imediato(Mensagem m, DiagHandle d) throws SQLException, ErroTsql, IOException {
		Comando c = registra(m.corpo(0));
		if (m.corpo(4) != null)
			Coluna.descreve(m.corpo(4), c.params);
		Mensagem.Param saida = m.params.get(5);
		boolean descreveSaida = saida.igual == 0 && saida.corpo != null;
		if (descreveSaida)
			Coluna.descreve(saida.corpo, c.colunas);
		Object[] v = valores(m.corpo(1), c);
		if (c.consulta) {
			if (m.corpo(3) != null)
				declara(new CursHandle(m.corpo(3)).getCursName(), c).abre(h2, v);
			marcaAtualizavel(c, d);
		} else
			poeSQLERRD2(d, executa(c, v));
		Mensagem.Resposta r = new Mensagem.Resposta().param(m.corpo(2)).param(m.corpo(4));
		if (descreveSaida)
			r.param(saida.corpo);
		responde(m, r, d);
	}

	/**
	 * Valores do descritor de entrada. Num comando WHERE CURRENT OF, um BLOB
	 * nao nulo (sem bytes no descritor) fica com o valor da linha do cursor.
	 */
	private Object[] valores(byte[] desc, Comando c) throws SQLException {
		Object[] v = Coluna.valores(desc);
		Cursor cur = (c.cursorAlvo == null) ? null : cursores.get(c.cursorAlvo);
		for (int i = 0; cur != null && cur.posicionado() && i < v.length && i < cur.linha().length; i++)
			if (v[i] instanceof byte[])
				v[i] = cur.linha()[i];
		return v;
	}

	/** Executa o comando; com parametros BLOB, dentro de um savepoint. */
	private int executa(Comando c, Object[] v) throws SQLException, ErroTsql {
		String sql = c.sql;
		if (c.cursorAlvo != null) {
			Cursor cur = cursores.get(c.cursorAlvo);
			if (cur == null)
				throw new ErroTsql(Sqlcode.xSMCURSORND, c.cursorAlvo);
			if (!cur.aberto())
				throw new ErroTsql(Sqlcode.xINCURFEC1);
			if (!cur.posicionado())
				throw new ErroTsql(Sqlcode.xINNAOPOS);
			if (cur.rowid() == null)
				throw new ErroTsql(Sqlcode.xSMTCURNATUA);
			sql = c.comRowid(cur.rowid());
		}
		if (c.temParamBlob()) {
			h2.setAutoCommit(false);
			pendente = new Pendente();
			pendente.nomeComando = c.nome;
			pendente.sql = sql;
			pendente.valores = v;
			pendente.ponto = h2.setSavepoint();
		}
		try {
			return executaH2(sql, v);
		} catch (SQLException e) {
			if (pendente != null) {
				h2.rollback(pendente.ponto);
				finalizaPendente();
			}
			throw e;
		}
	}

	private int executaH2(String sql, Object[] v) throws SQLException {
		try (PreparedStatement ps = h2.prepareStatement(sql)) {
			Comando.liga(ps, v);
			return ps.execute() ? 0 : ps.getUpdateCount();
		}
	}

	/** Fim dos locators da ultima execucao: em autocommit, grava tudo. */
	private void finalizaPendente() throws SQLException {
		if (pendente == null)
			return;
		pendente = null;
		if (autoCommit) {
			h2.commit();
			h2.setAutoCommit(true);
		}
	}

	// ------------------------------------------------------------ cursores

	private Cursor declara(String nome, Comando c) {
		Cursor cur = new Cursor(c);
		Cursor antigo = cursores.put(nome, cur);
		if (antigo != null)
			fecha(antigo);
		return cur;
	}

	private Cursor cursor(byte[] handle) throws ErroTsql {
		String nome = new CursHandle(handle).getCursName();
		Cursor cur = cursores.get(nome);
		if (cur == null)
			throw new ErroTsql(Sqlcode.xSMCURSORND, nome);
		return cur;
	}

	private void fecha(Cursor cur) {
		cur.fecha();
		lobs.values().removeIf(l -> l.cursor == cur);
	}

	/** FETCH: orientacao 'A' absoluta (negativa a partir do fim) ou 'R' relativa. */
	private void busca(Mensagem m, DiagHandle d) throws SQLException, ErroTsql, IOException {
		CursHandle ch = new CursHandle(m.corpo(0));
		Cursor cur = cursores.get(ch.getCursName());
		if (cur == null || !cur.aberto())
			throw new ErroTsql(Sqlcode.xINCURFEC2);
		int n = cur.linhas.size(), valor = ch.getCursValue();
		int novo = (ch.getCursOrientation() == 'A') ? (valor >= 0 ? valor : n + 1 + valor)
				: cur.pos + valor;
		cur.pos = Math.max(0, Math.min(n + 1, novo));
		poeSQLERRD2(d, cur.pos);
		if (!cur.posicionado()) {
			d.putSQLCODE(100);
			new Mensagem.Resposta().param(d.getBytes()).enviar(in, out, m.procedimento, -1, 100);
			return;
		}
		if (ch.getCursOrientation() == 'R' && valor == 0)
			cur.releLinha(h2);

		// valores: area livre, (indicador, deslocamento, tamanho) de cada item e a area de dados
		byte[] desc = m.corpo(1);
		int itens = Tipos.ToINT(desc, DescHandle.posHDescCount), tamDados = Tipos.ToINT(desc, DescHandle.posHDescDataOLength);
		int inicioDados = 4 + itens * 8, livre = 0;
		byte[] corpo = new byte[inicioDados + tamDados];
		Object[] linha = cur.linha();
		for (int i = 0; i < itens; i++) {
			int pos = 4 + i * 8;
			if (i >= linha.length || linha[i] == null) {
				Tipos.FromSMALL((short) -1, corpo, pos);
				continue;
			}
			byte[] b = cur.comando.colunas.get(i).codifica(linha[i]);
			if (livre + b.length > tamDados)
				throw new ErroTsql(Sqlcode.xKKNOSPC);
			Tipos.FromINT(livre, corpo, pos + 2);
			Tipos.FromSMALL((short) b.length, corpo, pos + 6);
			System.arraycopy(b, 0, corpo, inicioDados + livre, b.length);
			livre += b.length;
		}
		Tipos.FromINT(livre, corpo, 0);
		responde(m, new Mensagem.Resposta().param(corpo), d);
	}

	// ------------------------------------------------------------ locators

	private Lob lob(int id) throws ErroTsql {
		Lob l = lobs.get(id);
		if (l == null)
			throw new ErroTsql(Sqlcode.xBIINVALARG);
		return l;
	}

	private void lob(Mensagem m) throws SQLException, ErroTsql, IOException {
		Mensagem.Resposta r = new Mensagem.Resposta();
		int ret = 0;
		switch (m.procedimento) {
		case 26:
			String nome = new StmtHandle(m.corpo(0)).getStmtName();
			int item = m.inteiro(1);
			if (pendente == null || !pendente.nomeComando.equals(nome) || item < 1
					|| item > pendente.valores.length)
				throw new ErroTsql(Sqlcode.xBIINVALARG);
			Lob l = new Lob();
			l.pendente = pendente;
			l.item = item;
			l.bytes = bytes(pendente.valores[item - 1]);
			novoLob(l, r);
			break;
		case 27:
			Cursor cur = cursor(m.corpo(0));
			item = m.inteiro(1);
			if (!cur.posicionado())
				throw new ErroTsql(Sqlcode.xINNAOPOS);
			if (item < 1 || item > cur.linha().length)
				throw new ErroTsql(Sqlcode.xBIINVALARG);
			l = new Lob();
			l.cursor = cur;
			l.rowid = cur.rowid();
			l.item = item;
			l.bytes = bytes(cur.linha()[item - 1]);
			novoLob(l, r);
			break;
		case 18:
			l = lob(m.inteiro(0));
			lobs.remove(m.inteiro(0));
			if (l.pendente != null && l.pendente == pendente) {
				pendente.valores[l.item - 1] = l.bytes;
				h2.rollback(pendente.ponto);
				pendente.ponto = h2.setSavepoint();
				executaH2(pendente.sql, pendente.valores);
			}
			break;
		case 19:
			l = lob(m.inteiro(0));
			int desloc = m.inteiro(2);
			ret = Math.max(0, Math.min(m.inteiro(1), l.bytes.length - desloc));
			r.param(ret > 0 ? Arrays.copyOfRange(l.bytes, desloc, desloc + ret) : null);
			break;
		case 20:
			l = lob(m.inteiro(0));
			ret = m.inteiro(1);
			escreve(l, m.corpo(3), 0, m.inteiro(2), ret);
			break;
		case 21:
			ret = lob(m.inteiro(0)).bytes.length;
			break;
		case 22:
			l = lob(m.inteiro(0));
			l.bytes = Arrays.copyOf(l.bytes, m.inteiro(1));
			grava(l);
			break;
		case 23:
			l = lob(m.inteiro(0));
			Lob origem = lob(m.inteiro(1));
			desloc = m.inteiro(4);
			ret = Math.max(0, Math.min(m.inteiro(2), origem.bytes.length - desloc));
			escreve(l, origem.bytes, desloc, m.inteiro(3), ret);
			break;
		default:
			throw new ErroTsql(Sqlcode.xBIINVALARG);
		}
		r.enviar(in, out, m.procedimento, ret, 0);
	}

	private void novoLob(Lob l, Mensagem.Resposta r) {
		int id = proximoLob++;
		lobs.put(id, l);
		r.param(Tipos.FromINT(id)).param(Tipos.FromINT(l.bytes.length));
	}

	private static byte[] bytes(Object valor) {
		if (valor == null)
			return new byte[0];
		return (valor instanceof byte[]) ? ((byte[]) valor).clone() : valor.toString().getBytes();
	}

	private void escreve(Lob l, byte[] origem, int inicio, int desloc, int quantos)
			throws SQLException, ErroTsql {
		if (quantos <= 0)
			return;
		if (desloc + quantos > l.bytes.length)
			l.bytes = Arrays.copyOf(l.bytes, desloc + quantos);
		System.arraycopy(origem, inicio, l.bytes, desloc, quantos);
		grava(l);
	}

	/** O BLOB de um locator de cursor e' gravado na linha (pelo _ROWID_). */
	private void grava(Lob l) throws SQLException, ErroTsql {
		if (l.cursor == null)
			return;
		if (l.rowid == null)
			throw new ErroTsql(Sqlcode.xSMTCURNATUA);
		Comando c = l.cursor.comando;
		executaH2("UPDATE " + c.tabelaH2() + " SET " + Comando.nome(c.colunas.get(l.item - 1).nome)
				+ " = ? WHERE _ROWID_ = ?", new Object[] { l.bytes, l.rowid });
	}
}
