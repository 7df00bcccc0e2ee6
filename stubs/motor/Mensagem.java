/*
 * Substituto (stand-in) do servidor TSQL, que nao pode ser obtido: esta
 * classe faz o enquadramento das mensagens do protocolo do driver
 * (com/Parameter.java): cabecalho de 14 bytes, parametros, blocos de 6144
 * bytes com um byte de confirmacao entre eles.
 */
package motor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tsql.jdbc3.format.Tipos;

class Mensagem {

	static final int INCRMEM = 6144;

	/** Parametro recebido: corpo (null se vazio ou marcado "igual"). */
	static class Param {
		int igual;
		byte[] corpo;
	}

	int procedimento;
	List<Param> params = new ArrayList<Param>();

	/** Le uma mensagem do driver, confirmando cada bloco menos o ultimo. */
	static Mensagem ler(DataInputStream in, OutputStream out) throws IOException {
		byte[] cab = new byte[4];
		in.readFully(cab);
		int total = Tipos.ToINT(cab, 0);
		if (total < 14)
			throw new IOException("Tamanho de mensagem invalido: " + total);
		byte[] buf = new byte[total];
		System.arraycopy(cab, 0, buf, 0, 4);
		int pos = 4;
		while (pos < total) {
			int fimBloco = Math.min(total, (pos / INCRMEM + 1) * INCRMEM);
			in.readFully(buf, pos, fimBloco - pos);
			pos = fimBloco;
			if (pos < total) {
				out.write(0);
				out.flush();
			}
		}
		Mensagem m = new Mensagem();
		m.procedimento = Tipos.ToSMALL(buf, 8);
		pos = 14;
		while (pos + 4 <= total) {
			int tam = Tipos.ToINT(buf, pos);
			if (tam == -1)
				break;
			Param p = new Param();
			p.igual = buf[pos + 5];
			pos += 6;
			if (tam != 0 && p.igual == 0) {
				p.corpo = new byte[tam];
				System.arraycopy(buf, pos, p.corpo, 0, tam);
				pos += tam;
			}
			m.params.add(p);
		}
		return m;
	}

	byte[] corpo(int i) {
		return i < params.size() ? params.get(i).corpo : null;
	}

	int inteiro(int i) {
		return Tipos.ToINT(corpo(i), 0);
	}

	/** Resposta em construcao: os parametros seguem o cabecalho. */
	static class Resposta {
		private final ByteArrayOutputStream corpo = new ByteArrayOutputStream();

		Resposta param(byte[] b) {
			int tam = (b == null) ? 0 : b.length;
			corpo.write(Tipos.FromINT(tam), 0, 4);
			corpo.write(2);
			corpo.write(0);
			if (tam > 0)
				corpo.write(b, 0, tam);
			return this;
		}

		/** Envia em blocos, esperando a confirmacao do driver entre eles. */
		void enviar(DataInputStream in, OutputStream out, int procedimento, int retorno,
				int sqlcode) throws IOException {
			byte[] msg = new byte[14 + corpo.size()];
			Tipos.FromINT(msg.length, msg, 0);
			Tipos.FromINT(retorno, msg, 4);
			Tipos.FromSMALL((short) procedimento, msg, 8);
			Tipos.FromINT(sqlcode, msg, 10);
			System.arraycopy(corpo.toByteArray(), 0, msg, 14, corpo.size());
			for (int pos = 0; pos < msg.length; pos += INCRMEM) {
				out.write(msg, pos, Math.min(INCRMEM, msg.length - pos));
				out.flush();
				if (pos + INCRMEM < msg.length)
					in.readByte();
			}
		}
	}
}
