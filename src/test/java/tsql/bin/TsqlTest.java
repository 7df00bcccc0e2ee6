package tsql.bin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import tsql.ComMotor;

/** O cliente Tsql (J12) e as classes auxiliares de tsql.bin (J13). */
class TsqlTest extends ComMotor {

	private final InputStream entradaOriginal = System.in;
	private final PrintStream saidaOriginal = System.out;

	@AfterEach
	void restaura() {
		System.setIn(entradaOriginal);
		System.setOut(saidaOriginal);
		DriverManager.setLogWriter(null);
	}

	/** Roda o Tsql com a entrada dada e devolve o que ele escreveu. */
	private String tsql(String entrada, String... args) throws Exception {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(entrada.getBytes()));
		System.setOut(new PrintStream(saida, true));
		Tsql.main(args);
		System.setOut(saidaOriginal);
		return saida.toString();
	}

	@Test
	void sessaoComComandosScriptESaidas() throws Exception {
		File script = new File(pasta.toFile(), "script.sql");
		Files.writeString(script.toPath(), "-- comentario\ninsert into t values (3, 'tres'); /* bloco\n"
				+ "de comentario */ select b from t where a = 3; // fim\n");
		File texto = new File(pasta.toFile(), "saida.txt");
		File html = new File(pasta.toFile(), "saida.html");
		String saida = tsql("create table t (a integer, b varchar(10));\n"
				+ "insert into t values (1, 'um'); insert into t values (2, 'dois');\n"
				+ "select * from t;\n"
				+ "selec x;\n"
				+ "\\i " + script + "\n"
				+ "\\o " + texto + "\nselect b from t where a = 1;\n"
				+ "\\o\nselect a from t where b = 'um';\n"
				+ "\\h " + html + "\nselect b from t where a = 2;\n"
				+ "\\q\n", conexao(""));

		assertTrue(saida.contains("banco->"));
		assertTrue(saida.contains("A | B    |"));
		assertTrue(saida.contains("2 | dois |"));
		assertTrue(saida.contains("Erro sintatico. Simbolo corrente = selec"));
		assertTrue(saida.contains("tres |"));
		assertTrue(Files.readString(texto.toPath()).contains("um |"));
		assertTrue(saida.contains("select a from t where b = 'um'"));
		assertFalse(Files.readString(texto.toPath()).contains("where b = 'um'"));
		assertTrue(Files.readString(html.toPath()).contains("<TD>dois</TD>"));
	}

	@Test
	void semArgumentoMostraOUso() throws Exception {
		assertTrue(tsql("").contains("Uso: java tsql.bin.Tsql <string de conexao>"));
	}

	@Test
	void saidasDeUmResultSet() throws Exception {
		try (Connection c = conecta()) {
			Statement s = c.createStatement();
			s.execute("create table t (a integer, b varchar(10))");
			s.execute("insert into t values (1, 'um')");
			s.execute("insert into t values (2, 'dois')");
			String consulta = "select a, b from t order by a";

			ByteArrayOutputStream texto = new ByteArrayOutputStream();
			ResultSetToOutput.print(s.executeQuery(consulta), new PrintStream(texto, true));
			assertTrue(texto.toString().contains("2          | dois       |"));
			StringWriter escritor = new StringWriter();
			ResultSetToOutput.print(s.executeQuery(consulta), new PrintWriter(escritor, true));
			assertEquals(texto.toString(), escritor.toString());
			StringWriter html = new StringWriter();
			ResultSetToOutput.printHtml(s.executeQuery(consulta), new PrintWriter(html, true));
			assertTrue(html.toString().contains("<TD>um</TD>"));

			ResultSet rs = s.executeQuery(consulta);
			String arquivo = new File(pasta.toFile(), "t.xml").getPath();
			ResultSetToOutput.xmlDocumentToFile(ResultSetToOutput.resultsetToXmlDocument(rs), arquivo);
			Document lido = ResultSetToOutput.parseXmlFile(arquivo, false);
			assertEquals(2, lido.getElementsByTagName("Row").getLength());
			assertEquals("dois", lido.getElementsByTagName("B").item(1).getTextContent());
		}
	}

	@Test
	void senhaLidaDoPrompt() throws Exception {
		System.setIn(new ByteArrayInputStream("segredo\n".getBytes()));
		System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
		assertEquals("segredo", PasswordFromPrompt.readPassword("Senha: "));
	}
}
