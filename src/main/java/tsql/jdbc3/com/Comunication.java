/*
 * Opens a TCP socket to a server and runs a fixed two-step handshake in the constructor. The first
 * step sends a fixed token and requires the same bytes back; the second sends another fixed
 * message and reads a 22-byte reply. After that the class offers blocking send and exact-length
 * receive helpers over the socket's streams. Any handshake failure closes the socket before the
 * exception propagates.
 */
package tsql.jdbc3.com;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

public class Comunication extends Socket {

	// handshake: echoed back by the server on connect
	private static final byte[] send1 = "1121231234123450".getBytes();

    private static final byte[] send2 = getSend2(); 
    
    private static byte[] getSend2(){
		byte[] b = "0000000001 0000000010 *\bxsqlint ".getBytes();
		// Replaces the final byte, the trailing space, with 0, so the message ends in a zero byte.
		b[31] = 0;
		return b;
    }
    
    public Comunication(String host,int port)
		throws UnknownHostException, IOException{
		super(InetAddress.getByName(host),port);

		// Closing here keeps a half-open socket from leaking when the handshake fails.
		try{
			openCom();
		}catch (IOException e){
			close();
			throw e;
		}
    
    }
    
    public Comunication(int port)
		throws UnknownHostException, IOException{
		super(InetAddress.getLocalHost(),port);

		try{
			openCom();
		}catch (IOException e){
			close();
			throw e;
		}
    
    }

    private void openCom() throws IOException{
		sendMessage(send1);
			
		if (!Arrays.equals(receiveMessage(send1.length),send1)){
		    closeSock();
		    throw new IOException("Erro ao conectar");
		}
		sendMessage(send2);
		// The 22-byte reply is read only to drain it; its content is not checked.
		receiveMessage(22);
    }
 
    public void sendMessage( byte[] b ) throws IOException{
		sendMessage(b,0,b.length);
    }

    public void sendMessage( byte[] b, int offset, int length ) throws IOException{
		OutputStream os = getOutputStream();
		os.write(b, offset, length);
		os.flush();
    }
 
    public byte[] receiveMessage( byte[] b, int partial_size) throws IOException {
		return receiveMessage(b, 0, partial_size);
    }

    public byte[] receiveMessage( byte[] b, int offset, int partial_size) throws IOException {
		InputStream is = getInputStream();
		int size;
	
		// Loops because a single read may return fewer bytes than asked; e.g. asking for 10 and
		// getting 6 leaves 4 to read at offset+6.
		while(partial_size > 0) {
		    size = is.read(b,offset,partial_size);
		    if (size < 0)
		    	throw new IOException("Conexao encerrada");
		    offset += size;
		    partial_size -= size;
		}
		return b;
    }

    public byte[] receiveMessage( int tam ) throws IOException{
		byte[] b = new byte[tam];
		return receiveMessage ( b, 0, tam ) ;
    }
  
    public void closeSock() throws IOException{
		close();
    }


}
