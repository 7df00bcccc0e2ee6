/*
 * Substituto (stand-in) do servidor TSQL, que nao pode ser obtido. Fala o
 * protocolo do driver tsql.jdbc3 em localhost e entrega o SQL a um banco H2
 * embutido (com.h2database:h2), um arquivo por DSN.
 *
 * Uso: motor.Servidor [porta (6010)] [pasta dos dados (dados)]
 */
package motor;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Servidor {

	private final ServerSocket socket;
	private final File dados;

	/** Porta 0: uma porta livre, dada por getPorta(). */
	public Servidor(int porta, File dados) throws IOException {
		this.dados = dados;
		socket = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
	}

	public int getPorta() {
		return socket.getLocalPort();
	}

	/** Atende as conexoes numa thread propria. */
	public void iniciar() {
		Thread t = new Thread(this::aceita, "motor");
		t.setDaemon(true);
		t.start();
	}

	public void parar() throws IOException {
		socket.close();
	}

	/** Uma thread por conexao, ate o socket ser fechado. */
	private void aceita() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				Thread t = new Thread(new Sessao(s, dados), "motor-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// socket fechado por parar()
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int porta = (args.length > 0) ? Integer.parseInt(args[0]) : 6010;
		File dados = new File(args.length > 1 ? args[1] : "dados").getAbsoluteFile();
		dados.mkdirs();
		Servidor s = new Servidor(porta, dados);
		System.out.println("Substituto do servidor TSQL em localhost:" + s.getPorta()
				+ ", dados em " + dados);
		s.aceita();
	}
}
