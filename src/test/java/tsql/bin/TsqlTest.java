/*
 * Checks the interactive Tsql client and the tsql.bin helpers against the server stub that
 * ComMotor starts, using one new database per test. The client is driven by swapping System.in and
 * System.out around a synchronous call to Tsql.main and then searching what it printed.
 * ResultSetToOutput is tested on text, HTML and XML output, including a round trip through an XML
 * file. PasswordFromPrompt is fed a line, empty input and input with no newline. restaura puts
 * back the global streams and the DriverManager log writer after every test.
 */
package tsql.bin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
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

import javax.xml.transform.TransformerException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import tsql.ComMotor;

/** O cliente Tsql e as classes auxiliares de tsql.bin. */
class TsqlTest extends ComMotor {

	/**
	 * Captured when the test object is built, so restaura can put the real streams back even when
	 * a test fails while they are redirected.
	 */
	private final InputStream entradaOriginal = System.in;
	private final PrintStream saidaOriginal = System.out;

	/**
	 * The DriverManager log writer is global, and Trace writes there when a connection has no
	 * writer of its own, so it is cleared here to stop it leaking into later tests.
	 */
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
				+ "de comentario */ select b from t where a = 3; // fim\ninsert into t values (4, 'quatro')");
		File texto = new File(pasta.toFile(), "saida.txt");
		File html = new File(pasta.toFile(), "saida.html");
		String saida = tsql("create table t (a integer, b varchar(10));\n"
				+ "insert into t values (1, 'um'); insert into t values (2, 'dois');\n"
				+ "select * from t;\n"
				+ "selec x;\n"
				+ "\\i " + script + "\n"
				+ "insert into t values (5, 'ação'); select b from t where a >= 4 order by a;\n"
				+ "\\o " + texto + "\nselect b from t where a = 1;\n"
				+ "\\o\nselect a from t where b = 'um';\n"
				+ "\\h " + html + "\nselect b from t where a = 2;\n"
				+ "\\q\n", conexao(""));

		// The DSN built by conexao ends in the folder "banco", which the client shows as its
		// prompt.
		assertTrue(saida.contains("banco->"));
		assertTrue(saida.contains("A | B    |"));
		assertTrue(saida.contains("2 | dois |"));
		// The syntax error is printed and the session continues, since later commands still
		// produce output.
		assertTrue(saida.contains("Erro sintatico. Simbolo corrente = selec"));
		assertTrue(saida.contains("tres |"));
		// ultimo comando do script sem ';'; largura em caracteres (a entrada vai no charset padrao)
		assertTrue(saida.contains("quatro |") && saida.contains(new String("ação".getBytes()) + "   |"));
		assertTrue(Files.readString(texto.toPath()).contains("um |"));
		// After \o with no file, both the echoed command and its result go back to the screen, and
		// nothing more is written to the text file.
		assertTrue(saida.contains("select a from t where b = 'um'"));
		assertFalse(Files.readString(texto.toPath()).contains("where b = 'um'"));
		assertTrue(Files.readString(html.toPath()).contains("<TD>dois</TD>"));
	}

	@Test
	void semArgumentoMostraOUso() throws Exception {
		// With no arguments, main prints only the usage line.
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
			// XML round trip: two rows become two Row elements, and the second B element holds
			// "dois".
			ResultSetToOutput.xmlDocumentToFile(ResultSetToOutput.resultsetToXmlDocument(rs), arquivo);
			Document lido = ResultSetToOutput.parseXmlFile(arquivo, false);
			assertEquals(2, lido.getElementsByTagName("Row").getLength());
			assertEquals("dois", lido.getElementsByTagName("B").item(1).getTextContent());

			// NULL vira elemento vazio e o nome da coluna vira nome XML valido
			s.execute("insert into t values (3, null)");
			ResultSetToOutput.xmlDocumentToFile(ResultSetToOutput.resultsetToXmlDocument(
					s.executeQuery("select b, a + 1 from t where a = 3")), arquivo);
			lido = ResultSetToOutput.parseXmlFile(arquivo, false);
			assertEquals("", lido.getElementsByTagName("B").item(0).getTextContent());
			// "a + 1" is reported as "A + 1"; the two spaces and the plus sign each become an
			// underscore, giving "A___1".
			assertEquals("4", lido.getElementsByTagName("A___1").item(0).getTextContent());
			// arquivo que nao pode ser gravado
			assertThrows(TransformerException.class, () -> ResultSetToOutput.xmlDocumentToFile(
					ResultSetToOutput.resultsetToXmlDocument(s.executeQuery(consulta)), pasta + "/nao/existe.xml"));
			// REAL com expoente e valor com acentos: a tabela continua alinhada
			s.execute("create table h (r real, b varchar(10))");
			s.execute("insert into h values (-0.000000000123456789, 'ação')");
			StringWriter largo = new StringWriter();
			ResultSetToOutput.print(s.executeQuery("select r, b from h"), new PrintWriter(largo, true));
			String[] linhas = largo.toString().split("\\R");
			// linhas[1] is the header and linhas[3] the data row; equal lengths show that the REAL
			// column widened to fit "-1.2345679E-10".
			assertEquals(linhas[1].length(), linhas[3].length());
			assertTrue(linhas[3].startsWith("-1.2345679E-10 "));
			assertTrue(linhas[3].endsWith(new String("ação".getBytes()) + "       | "));
		}
	}

	@Test
	void senhaLidaDoPrompt() throws Exception {
		System.setIn(new ByteArrayInputStream("segredo\n".getBytes()));
		System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
		// Reads one line from System.in; with no newline it returns the text read so far.
		assertEquals("segredo", PasswordFromPrompt.readPassword("Senha: "));
		// fim da entrada: nada de "null" na senha
		System.setIn(new ByteArrayInputStream(new byte[0]));
		assertEquals("", PasswordFromPrompt.readPassword("Senha: "));
		System.setIn(new ByteArrayInputStream("s".getBytes()));
		assertEquals("s", PasswordFromPrompt.readPassword("Senha: "));
	}
}
