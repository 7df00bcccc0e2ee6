/*
 * Builds and parses request messages in one growable byte buffer and exchanges them with a server
 * over a Comunication socket. A request starts with putCabecalho, which writes the procedure code
 * and sets the cursor past the 14-byte header, and then putParam calls append length-prefixed
 * parameters. callProc appends a -1 terminator and the total length, sends the message and
 * receives the reply into the same buffer. It then stores the reply's sqlcode in the DiagHandle
 * and rewinds the cursor so the get methods read the reply parameters in order. Messages larger
 * than INCRMEM move in blocks with one-byte acknowledgements.
 */
package tsql.jdbc3.com;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;

import tsql.jdbc3.error.Sqlcode;
import tsql.jdbc3.format.Tipos;
import tsql.jdbc3.handles.DescHandle;
import tsql.jdbc3.handles.DiagHandle;
import tsql.jdbc3.handles.Handles;

public class Parameter
{
    protected static final short coPREPARE         =  0 ,
	                         coDESCRIBE        =  1 ,
	                         coEXECUTE         =  2 ,
	                         coALLOCCURSOR     =  3 ,
	                         coOPEN            =  4 ,
	                         coFETCH           =  5 ,
	                         coCLOSE           =  6 ,
	                         coDEALLOCPREPARE  =  7 ,
	                         coIMMEDIATE       =  8 ,

	                         coCONNECT         =  9 ,
	                         coDISCONNECT      = 10 ,

	                         coSETTRANSACTION  = 11 ,
	                         coGETTRANSACTION  = 12 ,
	                         coCOMMIT          = 13 ,
	                         coROLLBACK        = 14 ,

	                         coGETSQLSTATE     = 15 ,
	                         coGETDIAGNOSTIC   = 16 ,

	                         coCREATELOCATOR   = 17 ,
	                         coDROPLOCATOR     = 18 ,
	                         coREADLOB         = 19 ,
	                         coWRITELOB        = 20 ,
	                         coGETLENGTHLOB    = 21 ,
	                         coSETLENGTHLOB    = 22 ,
	                         coCOPYLOB         = 23 ,
	                         coAPPENDLOB       = 24 ,
	                         coERASELOB        = 25 ,

	                         coCREATESTMTLOCATOR = 26 ,
	                         coCREATECURSLOCATOR = 27 ;


    /**
     * Direction flags written into each parameter's in/out byte.
     */
    protected static final byte in    = 1,
                            out   = 2;

    /**
     * Both the buffer growth step and the block size for chunked send and receive.
     */
    private static final int INCRMEM = 6144 ;
  

    /**
     * Header layout: 4-byte total length, 4-byte return code, 2-byte procedure code, then a 4-byte
     * sqlcode ending at byte 14.
     */
    private static final int posLength          = 0 ,
                             posReturnCode      = 4 ,
                             posProcCode        = 8 ,
                             posSqlcode         =10 ,
                             headerLength       =14 ;

    /**
     * Each parameter is a 4-byte body length, an in/out byte and an equal flag byte, with the body
     * starting at offset 6.
     */
    private static final int posParameterLength = 0,
                             posParameterInOut	= 4,
                             posParameterEqual  = 5,
                             posParameterStart  = 6; 

    private ByteBuffer bHandle ;

    /**
     * posicao_buffer is the shared read/write cursor into buffer; maxLength is the buffer's
     * current capacity.
     */
    private int posicao_buffer, 
		maxLength;
 
    private byte[]	buffer; 

    public Parameter(){
		maxLength   = INCRMEM;
		buffer      = new byte[INCRMEM];
    }

    protected void putParam(byte[] body, int initial, int length, byte inout, int equal)throws SQLException{
	    // Growth rounds the shortfall up to INCRMEM steps. For example, cursor 6000 and length 500
	    // give 6506 - 6144 = 362, which is one step. realloc adds its argument to maxLength, so it
	    // receives 12288 and the buffer becomes 18432 bytes.
	    if (posicao_buffer + length + posParameterStart - maxLength >=0 ){
		realloc(maxLength + (((posicao_buffer + length + posParameterStart - maxLength )
					/INCRMEM + 1) * INCRMEM) );
	    }
	    Tipos.FromINT(length,buffer,posicao_buffer);
	    buffer[posicao_buffer + posParameterInOut] = inout;
	    buffer[posicao_buffer + posParameterEqual] = (byte)equal;
	    posicao_buffer += posParameterStart;
	    // The body is copied and the header's total length updated only for a non-empty body with
	    // equal 0. A nonzero equal flag writes just the 6-byte prefix.
	    if ((length != 0) && (equal==0)){
			System.arraycopy ( body, initial, buffer, posicao_buffer, length); 
		    posicao_buffer += length;
		    Tipos.FromINT(posicao_buffer,buffer,posLength);
		}
    }

    /**
     * A null body is written as a zero-length parameter.
     */
    protected void putParam(byte[] body, int length, byte inout, int equal)throws SQLException{
		if (body != null)
	    	putParam( body, 0, length, inout,equal);
		else
	    	putParam( body, 0, 0, inout, equal );
	}

    protected void putParam(byte[] body, byte inout, int equal)throws SQLException{
		if (body != null)
			putParam( body, 0, body.length, inout, equal );
		else
	    	putParam( body, 0, inout,equal );

    }

    /**
     * Grows by tr bytes rather than to tr, copying only the bytes before the cursor; a tr of zero
     * or less does nothing.
     */
    protected void realloc(int tr){
		if (tr > 0 )
		{
		    byte[] aux = new byte[maxLength + tr];
		    System.arraycopy(buffer,0,aux,0,posicao_buffer);
	    	maxLength += tr;
		    buffer = aux;
		}
    }

    /**
     * Starts a new request; moving the cursor back to the header end discards any earlier
     * parameters.
     */
    protected void putCabecalho(short procCode) throws SQLException{
		Tipos.FromSMALL(procCode,buffer,posProcCode);
		Tipos.FromINT(headerLength,buffer,posLength);
		posicao_buffer = headerLength;
    }

    protected void getSParam(byte[] handle, DiagHandle ida)throws SQLException{
		getSParam(handle,0,ida);
    }
    /**
     * Reads the length prefix, skips the 6 prefix bytes and copies the body into handle at inicio;
     * a zero length leaves handle untouched.
     */
    protected void getSParam(byte[] handle, int inicio, DiagHandle ida)throws SQLException{
    	int param = Tipos.ToINT(buffer,posicao_buffer);
    	posicao_buffer += posParameterStart;
    	if (param == 0)
    		return;
    	System.arraycopy(buffer,posicao_buffer,handle, inicio,param);
    	posicao_buffer+=param;
    }

    /**
     * Returns a new array holding the body, or null for a zero-length parameter.
     */
    protected byte[] getSParam(DiagHandle ida)throws SQLException{
    	int param = Tipos.ToINT(buffer,posicao_buffer);
    	posicao_buffer += posParameterStart;
    	if (param != 0){
	    	byte[] saida = new byte[param];
	    	System.arraycopy(buffer,posicao_buffer,saida, 0,param);
	    	posicao_buffer+=param;
			return saida;
		}
		return null;
    }

    /**
     * Zero-length and equal-flagged parameters are skipped without copying. Otherwise the handle
     * length stored in the reply must match dest's own, or xINCOMTSQL is raised.
     */
    protected void getParam(byte[] dest, DiagHandle ida)throws SQLException{

		if (Tipos.ToINT(buffer,posicao_buffer)==0)
	    {
			posicao_buffer+=posParameterStart;
			return;
	    }
		
		if ( buffer[posicao_buffer + posParameterEqual]!= 0) {
			posicao_buffer += posParameterStart;
			return;
		}

		posicao_buffer += posParameterStart;

		int tam_buffer = Handles.getHandleLength(buffer,posicao_buffer);
		int tam_dest   = Handles.getHandleLength(dest);

		if (tam_buffer !=tam_dest){
		    ida.putSQLCODE(Sqlcode.xINCOMTSQL);
	    	throw ida.getSQLException();
		}
		System.arraycopy(buffer,posicao_buffer,dest,0,tam_dest);

		posicao_buffer+=tam_dest;
    }

    protected int callProc(Comunication com, DiagHandle ida)throws SQLException{
    	int eRetorno;
    	// Reserves room for the 4-byte terminator.
    	if (posicao_buffer + 4 > maxLength)
    		realloc(4);
    	// The -1 marks the end of the parameter list, and the total length written next includes
    	// it; e.g. a header-only request gets length 18.
    	Tipos.FromINT(-1,buffer,posicao_buffer);
		posicao_buffer+=4;
		Tipos.FromINT(posicao_buffer,buffer,posLength);
		posicao_buffer+=4;
	
		sendMessage(com, ida);
		receiveMessage(com, ida);
	
		// These header fields are read after receiveMessage has overwritten the buffer with the
		// reply.
		eRetorno = Tipos.ToINT(buffer,posReturnCode);
		int eSQLCODE = Tipos.ToINT(buffer,posSqlcode);
		ida.putSQLCODE(eSQLCODE);
	
		// Rewinds so the get methods start at the reply's first parameter.
		posicao_buffer = headerLength;
    	return eRetorno;    
    }
	    

    // sends the buffer in INCRMEM blocks, waiting for a one-byte ack between blocks
    protected void sendMessage(Comunication com, DiagHandle ida) throws SQLException{
    	try{
        	// The total length comes from the header that callProc wrote. For example, 15000 bytes
        	// go out as 6144, ack, 6144, ack, then 2712 with no ack after the last block.
        	int tam = Tipos.ToINT(buffer,posLength);
        	int tamcopia;
		int posicao_buffercopy = 0;
        	while (tam > 0){
        		tamcopia = tam > INCRMEM  ?  INCRMEM : tam  ;
		com.sendMessage(buffer,posicao_buffercopy,tamcopia);
			if (tam > INCRMEM ) {
			   com.receiveMessage(1);
			}
       		tam -= tamcopia; 
			posicao_buffercopy+=tamcopia ;

        	}
		}catch (IOException e){
			// Any socket failure is reported as xINCOMTSQL through the DiagHandle.
			ida.putSQLCODE(Sqlcode.xINCOMTSQL);
	    	throw ida.getSQLException();
		}
    }

    // receives in INCRMEM blocks, acknowledging each block with one byte
    protected void receiveMessage(Comunication com, DiagHandle ida) throws SQLException{
		try{	   
	    int tambb; 
            int tam_primeiro_buf;
            int original;
	    // The first 4 bytes give the total length, including themselves. Lengths under 4, or too
	    // large to add to maxLength, are rejected before any realloc.
	    com.receiveMessage(buffer,posLength,4);
	    tam_primeiro_buf= Tipos.ToINT(buffer,posLength);
	    tambb =tam_primeiro_buf;
	    if (tambb < 4 || tambb > Integer.MAX_VALUE - maxLength)
	    	throw new IOException("Tamanho de mensagem invalido");
	    if (tambb > maxLength)
	    	realloc(tambb);
            tam_primeiro_buf= tam_primeiro_buf > INCRMEM  ?  INCRMEM : tam_primeiro_buf  ;
            // The first block is at most INCRMEM bytes, counting the 4 length bytes already read.
            com.receiveMessage(buffer,4,original=tam_primeiro_buf-4);
            if(tambb > INCRMEM){
                byte[] b = new byte[1];  
                com.sendMessage(b);

                // Mirrors the sender. For a 15000-byte reply, the first block is 6144 and is
                // followed by an ack; the remaining 8856 arrive as 6144 with an ack, then 2712
                // without one.
                int tam  = tambb -(original +4 );
		int posicao_buffercopy =original+4 ;
            	int tamcopia ;

                while (tam > 0){
                	tamcopia = tam > INCRMEM  ?  INCRMEM : tam  ;
                    	com.receiveMessage(buffer,posicao_buffercopy,tamcopia);
                    	if (tam > tamcopia ) {

                        	com.sendMessage(b);
                   	}
			tam-=tamcopia;
			posicao_buffercopy += tamcopia;
		}

            }
        }catch (IOException e){
	    ida.putSQLCODE(Sqlcode.xINCOMTSQL);
	    throw ida.getSQLException();
	}
    }

    /**
     * Appends the diag handle as an out parameter and calls the procedure. A return of -1 copies
     * the reply's diag handle into ida and puts back the sqlcode saved before the copy. It then
     * returns 100 when that sqlcode is 100 and throws otherwise.
     */
    protected int putDiagHandleAndGetReturnCode(Comunication com, DiagHandle ida)throws SQLException{

		putParam(ida.getBytes(), out, 0);
		int retorno = callProc(com,ida);

		if (retorno == -1 && ida!=null)
		{
	    	int sqlcode = ida.getSQLCODE();
	    	getSParam(ida.getBytes(),ida);
	    	ida.putSQLCODE( sqlcode ) ;
	    	if (sqlcode == 100)
				retorno = 100;
	    	else
				throw ida.getSQLException();
		}
		return retorno;
    }

    protected void getOutDescWithValues(DescHandle descHandle, DiagHandle ida)throws SQLException{
    	int DESC_CNT = descHandle.getDescCount();
	    int HANDLE_LENGTH = descHandle.getHandleLength();
	    int DESC_DATAO = descHandle.getDescDataOLength();

	    // The parameter must hold a 4-byte free-part value, 8 bytes per item and the data area;
	    // e.g. 3 items with 100 data bytes require length 128.
	    if (Tipos.ToINT(buffer,posicao_buffer) == 4+DESC_CNT*8+DESC_DATAO){
			posicao_buffer+=posParameterStart;
			descHandle.putBytes(buffer,posicao_buffer,DescHandle.posHDescDataFreePart,4);
			posicao_buffer+=4;
			// Each item supplies a 2-byte indicator, 4-byte data and a 2-byte data length, placed
			// at that item's slot in the handle.
			for (int cont = 0;cont < DESC_CNT;cont++){
				int descOffset = DescHandle.posHDescValueOne+cont*DescHandle.posHDescValueEnd;
		    	descHandle.putBytes(buffer,posicao_buffer,DescHandle.posHDescItemIndicator+descOffset,2);
		    	posicao_buffer+=2;
		    	descHandle.putBytes(buffer,posicao_buffer,DescHandle.posHDescItemData+descOffset,4);
		    	posicao_buffer+=4;
		    	descHandle.putBytes(buffer,posicao_buffer,DescHandle.posHDescItemDataOLength+descOffset,2);
		    	posicao_buffer+=2;
			}		
			// The data area goes at the handle's tail, and the CRC is recomputed because the
			// handle bytes changed.
			descHandle.putBytes(buffer,posicao_buffer,HANDLE_LENGTH-DESC_DATAO,DESC_DATAO);
			descHandle.setHandleCRC();
			posicao_buffer+=DESC_DATAO;
	    }
	    else{
				ida.putSQLCODE(Sqlcode.xINCOMTSQL);	    	
				throw ida.getSQLException();
	    }
    }
    
    protected void putOutDescWithValues(DescHandle descHandle, DiagHandle ida)throws SQLException{
    	if (descHandle != null){
			// Sends the handle without its trailing data area. It then rewrites the handle length
			// inside the copied bytes so it matches the shortened size sent; a null handle sends a
			// zero-length out parameter.
			int HANDLE_LENGTH_NO_DATAO = descHandle.getHandleLength() - descHandle.getDescDataOLength();
			putParam(descHandle.getBytes(), HANDLE_LENGTH_NO_DATAO, out, 0);
			Handles.setHandleLength(buffer,posicao_buffer - HANDLE_LENGTH_NO_DATAO, HANDLE_LENGTH_NO_DATAO);
	    }else
			putParam( null, 0, out, 0);
    }
}
