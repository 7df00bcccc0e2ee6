package tsql;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import motor.Servidor;

/**
 * Base dos testes que falam com o substituto do servidor TSQL (stubs/),
 * iniciado neste processo numa porta livre de localhost; cada teste usa seu
 * proprio banco H2 numa pasta temporaria.
 */
public abstract class ComMotor {

	/**
	 * One server is started per test class and shared by all its tests. Each test gets its own
	 * database under its own temporary folder.
	 */
	private static Servidor servidor;

	@TempDir
	protected Path pasta;

	@BeforeAll
	static void iniciaMotor(@TempDir Path dados) throws Exception {
		Class.forName("tsql.jdbc3.Driver");
		// Port 0 lets the system choose a free port; getPorta gives the one actually bound.
		servidor = new Servidor(0, dados.toFile());
		servidor.iniciar();
	}

	@AfterAll
	static void paraMotor() throws Exception {
		servidor.parar();
	}

	/** String de conexao (sem "jdbc:tsql:") com o banco deste teste. */
	protected String conexao(String opcoes) {
		// This gives a string like "DSN=<folder>/banco;HST=localhost;PORT=40000;", with the
		// options appended as they are.
		return "DSN=" + new File(pasta.toFile(), "banco") + ";HST=localhost;PORT="
				+ servidor.getPorta() + ";" + opcoes;
	}

	protected Connection conecta(String opcoes) throws SQLException {
		return DriverManager.getConnection("jdbc:tsql:" + conexao(opcoes));
	}

	protected Connection conecta() throws SQLException {
		return conecta("");
	}
}
