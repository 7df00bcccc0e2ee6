package tsql.jdbc3.handles;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import tsql.jdbc3.error.SqlState;
import tsql.jdbc3.error.Sqlcode;
import tsql.jdbc3.error.TsqlError;
import tsql.jdbc3.format.Tipos;
import tsql.jdbc3.utl.Constantes;

/**
 * Works on the handle array inherited from Handles; every offset below is an index into that
 * array, and multi-byte fields are read and written only through Tipos.
 */
public class DescHandle extends Handles
{
  /**
   * Header fields, each a 4-byte int: slots allocated (occurrences), items in use (count),
   * data-area length and first free byte of the data area; the first item entry starts at byte 22.
   */
  public static final int posHDescOccurrences	= 6;
  public static final int posHDescCount 		= 10;
  public static final int posHDescDataOLength 	= 14;
  public static final int posHDescDataFreePart 	= 18;
  public static final int posHDescValueOne 		= 22;

  /**
   * Offsets inside one item entry: a type byte, 2-byte shorts for length, output length, the two R
   * lengths, precision and scale, a nullable byte at 13, a 2-byte indicator at 14, a 4-byte data
   * offset at 16, a 2-byte data length at 20, the name field from 22 to 85 and the unnamed flag
   * byte at 86.
   */
  public static final int posHDescItemType        			= 0;
  public static final int posHDescItemLength      			= 1;
  public static final int posHDescItemOLength     			= 3;
  public static final int posHDescItemRLength     			= 5;
  public static final int posHDescItemROLength    			= 7;
  public static final int posHDescItemPrecision   			= 9;
  public static final int posHDescItemScale       			= 11;
  public static final int posHDescItemNullable    			= 13;
  public static final int posHDescItemIndicator   			= 14;
  public static final int posHDescItemData        			= 16;
  public static final int posHDescItemDataOLength 			= 20;
  public static final int posHDescItemName        			= 22;
  public static final int posHDescItemUnnamed     			= 86;
  
  /**
   * Size of one item entry; item n (1-based) starts at 22 + (n-1)*87, and the data area starts
   * right after the last slot, e.g. 3 occurrences put it at 22 + 261 = 283.
   */
  public static final int posHDescValueEnd        			= 87;
  
    
  /**
   * Static counter that hands each new instance the next id; idDescHandle is read only by
   * toString.
   */
  private static long contDescHandle = 0;
  private long idDescHandle;		  

  /**
   * Wraps an existing descriptor image; its header is not checked here, so later reads rely on the
   * counts and offsets it already carries.
   */
  public DescHandle(byte[] newHandle)
  {
    super(hDESCTYPE, newHandle);
    idDescHandle = contDescHandle++;
  }

  /**
   * The copy draws a fresh id from the counter instead of taking the source's id.
   */
  public DescHandle(DescHandle descHandle)
  {
    super(descHandle);
    idDescHandle = contDescHandle++;
  }


  /**
   * Builds an empty descriptor with nOccurrences slots and a data area of dataOLength bytes. A
   * data length of zero is accepted, because setDescItemDataBytes grows the array on the first
   * store that does not fit.
   */
  public DescHandle(int nOccurrences, int dataOLength) throws SQLException 
	{
    super(hDESCTYPE);

	if (nOccurrences<1 || dataOLength<0) 
		throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);

	startDescHandle(nOccurrences, dataOLength);
	idDescHandle = contDescHandle++;
	}

  /**
   * Replaces the whole array, so any earlier items and data are lost. Total size is header + slots
   * + data: 2 occurrences and 50 data bytes give 22 + 174 + 50 = 246. Count and free offset start
   * at zero. The R lengths and the name stay zero because a new Java byte array is zero-filled.
   */
  private void startDescHandle(int nOccurrences, int dataOLength)
    {                                                               
    int handleOLength 	= posHDescValueOne + nOccurrences*posHDescValueEnd + dataOLength;

    handle = new byte[handleOLength];
    handle[posHandleType]   = hDESCTYPE;

    Tipos.FromINT(handleOLength	, handle, posHandleLength);
    Tipos.FromINT(nOccurrences	, handle, posHDescOccurrences); 
    System.arraycopy(Tipos.ZeroINT, 0, handle, posHDescCount       		, 4);
    Tipos.FromINT(dataOLength	, handle, posHDescDataOLength);
    
    System.arraycopy(Tipos.ZeroINT, 0, handle, posHDescDataFreePart	, 4);			        												        			     
      
        
   // Each slot starts untyped, with zero declared sizes, not nullable, with null data and flagged
   // unnamed.
   for (int i=0; i<nOccurrences; i++) 
     {	
 	   int pos_item;																								 

 	   pos_item = posHDescValueOne + i*posHDescValueEnd;

	   handle[pos_item + posHDescItemType]        = Constantes.tpUNDEFINED;
	   System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item + posHDescItemLength		, 2);
	   System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item + posHDescItemOLength		, 2);
	   System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item + posHDescItemPrecision	, 2);
	   System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item + posHDescItemScale		, 2);
	   handle[pos_item + posHDescItemNullable] = 0;
      nullifyItemData(pos_item);
      handle[pos_item + posHDescItemUnnamed]     = 1;
     }
    // The CRC is computed after every field is written, since any byte changed later would leave
    // it stale.
    setHandleCRC();  	
   } 

    
  public void dropDescHandle() throws SQLException 
  	{	
	dropHandle();
  	}	
    
 
/**
 * Makes the array large enough for the declared items. If count exceeds the slots, the descriptor
 * is rebuilt with count slots and the same data-area length, which discards every item setting.
 * Otherwise it sums the bytes each item with a true indicator would need for its type and
 * subtracts the bytes held by the other items from the data-area length; if less is left than that
 * sum, the array grows by the difference.
 */
public void adjustDescHandle() throws SQLException 
 	{
 	int descLen 		= 0;
	int descOccurrences;
	
	
 	descOccurrences = getDescOccurrences();
	int descCount 	= getDescCount();
    int descDataOLength	= getDescDataOLength();
	// Header values read from a wrapped image are checked here, since the byte[] constructor does
	// not check them.
	if (descOccurrences<1 || descCount<0 || descDataOLength<0)
		throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);
		
	// startDescHandle zeroes the count, so it is written back afterwards; setDescCount also
	// refreshes the CRC.
	if (descCount > descOccurrences)
		{
		startDescHandle(descCount, descDataOLength);
		
		setDescCount(descCount);
		
		setHandleCRC();
		return;
		}
	
	for(int i=1; i<=descCount; i++)
		if (getDescItemIndicator(i))
			switch (getDescItemType(i))
			{
			// Character and LOB sizes come from the declared length, VARCHAR is sized as CHARACTER
			// of the same length, fixed numeric types ignore length, and DECIMAL and DATETIME are
			// sized from precision; any other type adds nothing.
			case Constantes.tpCHARACTER		:
			case Constantes.tpBLOB		:
			case Constantes.tpCLOB		:	descLen += Tipos.SizeOf(getDescItemType(i), getDescItemLength(i));					
									break;
			
			case Constantes.tpVARCHAR		:	descLen += Tipos.SizeOf(Constantes.tpCHARACTER, getDescItemLength(i));
									break;
			
			case Constantes.tpSMALLINT		:
			case Constantes.tpINTEGER		:
			case Constantes.tpREAL		:
			case Constantes.tpDOUBLE		:	descLen += Tipos.SizeOf(getDescItemType(i), (short)0);
									break;
												
			case Constantes.tpDECIMAL		:
			case Constantes.tpDATETIME		:	descLen += Tipos.SizeOf(getDescItemType(i), getDescItemPrecision(i));
			}
		else
			descDataOLength -= getDescItemDataOLength(i);
			
	// Example: a data area of 10, one item holding 4 bytes, and items with a true indicator
	// needing 8 in total: 6 bytes remain, 2 short, so the array and the data area each grow by 2.
	if (descDataOLength < descLen)
		 {
		 
		 
		 // The data area is the tail of the array, so appending bytes at the end extends it while
		 // existing item offsets stay valid.
		 int newIncrement 		= descLen - descDataOLength;
		 int newOLength       	= getHandleLength() + newIncrement;
		 byte[] new_descHandle 	= new byte[newOLength];
		 System.arraycopy(handle, 0, new_descHandle, 0, getHandleLength());
		 handle 				= new_descHandle;
		 
		 // Reads the header again, so the increment is added to the stored data-area length, not
		 // to the reduced descDataOLength used in the comparison.
		 int newDataOLength = getDescDataOLength() + newIncrement;
		 setHandleLength(newOLength);		 
		 setDescDataOLength(newDataOLength);	

        setHandleCRC();
		 }
	}	
	
	
/**
 * Header readers; each is a plain 4-byte read with no range check.
 */
public int getDescOccurrences()      		{return (Tipos.ToINT(handle, posHDescOccurrences)); }			
public int getDescCount() 					{return (Tipos.ToINT(handle, posHDescCount)); }
public int getDescDataOLength() 			{return (Tipos.ToINT(handle, posHDescDataOLength)); }
public int getDescDataFreePart() 			{return (Tipos.ToINT(handle, posHDescDataFreePart)); }
	
	
/**
 * Columns are 1-based and bounded by the count, not by the allocated slots; every per-item getter
 * and setter that takes a column number calls this first and fails with xBIINVALARG outside
 * 1..count.
 */
private void descItemError(int nCol) throws SQLException	
	{
	if (nCol<1 || nCol > getDescCount())
	   {
	    throw new SQLException("Indice de coluna invalido" , SqlState.getSQLSTATE(Sqlcode.xBIINVALARG), Sqlcode.xBIINVALARG); 	   
	   }
	}
	
/**
 * Per-item metadata readers: each checks the column and reads at slot start plus field offset.
 * Nullable is true only for byte value 1, and the indicator reads true only for the short -1, the
 * state in which an item holds no stored value.
 */
public byte getDescItemType(int nCol)  throws SQLException    { descItemError(nCol); return (handle[posHDescValueOne + (nCol-1)*posHDescValueEnd + posHDescItemType]); }
public short getDescItemLength(int nCol)  throws SQLException   { descItemError(nCol); return (Tipos.ToSMALL(handle, posHDescValueOne + (nCol-1)*posHDescValueEnd + posHDescItemLength)); }
public short getDescItemOLength(int nCol)  throws SQLException  { descItemError(nCol); return (Tipos.ToSMALL(handle, posHDescValueOne + (nCol-1)*posHDescValueEnd + posHDescItemOLength)); }
public short getDescItemRLength(int nCol)  throws SQLException  { descItemError(nCol); return (Tipos.ToSMALL(handle, posHDescValueOne + (nCol-1)*posHDescValueEnd + posHDescItemRLength)); }
public short getDescItemROLength(int nCol)  throws SQLException { descItemError(nCol); return (Tipos.ToSMALL(handle, posHDescValueOne + (nCol-1)*posHDescValueEnd + posHDescItemROLength)); }
public short getDescItemPrecision(int nCol)  throws SQLException { descItemError(nCol); return (Tipos.ToSMALL(handle, posHDescValueOne + (nCol-1)*posHDescValueEnd + posHDescItemPrecision)); }
public short getDescItemScale(int nCol)  throws SQLException     { descItemError(nCol); return (Tipos.ToSMALL(handle, posHDescValueOne + (nCol-1)*posHDescValueEnd + posHDescItemScale)); }
public boolean getDescItemNullable(int nCol)  throws SQLException	{ descItemError(nCol); return (handle[posHDescValueOne + (nCol-1)*posHDescValueEnd + posHDescItemNullable] == 1 ? true : false); }
public boolean getDescItemIndicator(int nCol)  throws SQLException  { descItemError(nCol); return (Tipos.ToSMALL(handle, posHDescValueOne + (nCol-1)*posHDescValueEnd + posHDescItemIndicator) == -1 ? true : false); }
/**
 * Returns the value's offset relative to the start of the data area, not to the array.
 */
private int getDescItemData(int nCol)  throws SQLException			{ descItemError(nCol); return (Tipos.ToINT(handle, posHDescValueOne + (nCol-1)*posHDescValueEnd + posHDescItemData)); }   
public short getDescItemDataOLength(int nCol)  throws SQLException	{ descItemError(nCol); return (Tipos.ToSMALL(handle, posHDescValueOne + (nCol-1)*posHDescValueEnd + posHDescItemDataOLength)); }  
public String getDescItemName(int nCol)  throws SQLException		{ descItemError(nCol); return (Tipos.chToStr(handle, posHDescValueOne + (nCol-1)*posHDescValueEnd + posHDescItemName)); }      
/**
 * Any nonzero flag byte reads as unnamed.
 */
public boolean getDescItemUnnamed(int nCol)  throws SQLException    { descItemError(nCol); 	if (handle[posHDescValueOne + (nCol-1)*posHDescValueEnd + posHDescItemUnnamed] == 0)
																				return (false);
																			else
																				return (true);
																		  }

/**
 * Renders an item's value as text. The value's array position is the data-area start plus the
 * item's stored offset. Character and LOB items with a data length of zero return null, which is
 * how an item reset by nullifyItemData reads.
 */
public String getDescItemDataString(int nCol) throws SQLException 	
{
 							String s_aux = null;
 							
 							descItemError(nCol);
 							int pos_item = posHDescValueOne + (nCol-1)*posHDescValueEnd;
 							// Example: with 4 occurrences and an item offset of 10 the value
 							// starts at 22 + 348 + 10 = 380.
 							int pos_dados = posHDescValueOne + getDescOccurrences()*posHDescValueEnd + Tipos.ToINT(handle, pos_item + posHDescItemData);
							byte b_aux = handle[pos_item + posHDescItemType];
							
							switch (b_aux)
								{
								case Constantes.tpBLOB:
								case Constantes.tpCLOB:
								case Constantes.tpVARCHAR:
								case Constantes.tpCHARACTER:	short olength = getDescItemDataOLength(nCol);
													if (olength==0)
														return null;
													else
														s_aux = Tipos.chToStr(handle, pos_dados, olength);
													return s_aux;
								
								// Keeps the first character of the ToDEC string as the sign and
								// skips zeros after it: for "+0012345" with scale 2, i stops at 3
								// and aux is 6, giving "+123.45"; for "+0000045" with scale 2, aux
								// 6 ≤ i 6 gives "+0.45". If every character after the first is a
								// zero, the result is "0".
								case Constantes.tpDECIMAL: short olengthDecimal = getDescItemDataOLength(nCol);
													if (olengthDecimal==0)
														return null;
													else
														s_aux = Tipos.ToDEC(handle, pos_dados, olengthDecimal);
													int i;
													for (i=1; i<s_aux.length(); i++)
														if (s_aux.charAt(i)!='0')
															{break;}	
															
													if (i==s_aux.length()) 
														return ("0");
																												
													String s_aux2;											
													short scale = getDescItemScale(nCol);											
													if (scale>0)
														{
														int aux = s_aux.length()-scale;
														if (aux<=i)
															s_aux2 = s_aux.substring(0,1) + "0." + s_aux.substring(aux);
														else s_aux2 = s_aux.substring(0,1) + s_aux.substring(i,aux) + "." + s_aux.substring(aux);	
														}
													else s_aux2 = s_aux.substring(0,1) + s_aux.substring(i);		
													
													return s_aux2;									    
								
								case Constantes.tpINTEGER: return Integer.toString(Tipos.ToINT(handle, pos_dados));
								
								case Constantes.tpSMALLINT: return Short.toString(Tipos.ToSMALL(handle, pos_dados));
								
								case Constantes.tpREAL: return Float.toString(Tipos.ToREAL(handle, pos_dados));
								
								case Constantes.tpDOUBLE: return Double.toString(Tipos.ToDOUBLE(handle, pos_dados));
								
								case Constantes.tpDATETIME: return Tipos.ToDT(handle, pos_dados, getDescItemPrecision(nCol));																											
 								
								// Any other type, including an untyped slot, ends in
								// ErrorConversaoTipo, which always throws.
								default:    s_aux = null;
									   ErrorConversaoTipo(b_aux, "STRING");
									   return (s_aux);								
								}
	}
/**
 * Same conversions as the one-argument form, but character and LOB text is cut to at most nBytes
 * bytes; toString calls it with 10. DECIMAL text is not cut.
 */
public String getDescItemDataString(int nCol, int nBytes) throws SQLException 	
	{
	 String s_aux 	= null;
	 short olength 	= 0;
	 descItemError(nCol);			
	 int pos_item 		= posHDescValueOne + (nCol-1)*posHDescValueEnd;
	 int pos_dados 		= posHDescValueOne + getDescOccurrences()*posHDescValueEnd + Tipos.ToINT(handle, pos_item + posHDescItemData);
	 byte b_aux 		= handle[pos_item + posHDescItemType];
	 olength  			= getDescItemDataOLength(nCol);	
	 switch (b_aux)
		{
	 case Constantes.tpBLOB: 	
	 case Constantes.tpCLOB:
	 case Constantes.tpVARCHAR:
	 case Constantes.tpCHARACTER:	if (olength==0)
							return null;
					  	else
					  		if (olength>nBytes)
					  			return Tipos.chToStr(handle, pos_dados, nBytes);
					  		else return Tipos.chToStr(handle, pos_dados, olength); 
					  
	 case Constantes.tpDECIMAL:if (olength==0)
							return null;
					  	else
					  		s_aux = Tipos.ToDEC(handle, pos_dados,getDescItemDataOLength(nCol));
					  													
					  	// A null from ToDEC is passed back as null instead of being scanned.
					  	if (s_aux==null)
					  		return null;
					  
					   int i;
					   for (i=1; i<s_aux.length(); i++)
								 if (s_aux.charAt(i)!='0')
								 	{break;}	
								 	
					  if (i==s_aux.length()) 
					  	{return ("0");}
					  								 	
					  String s_aux2;											
					  short scale = getDescItemScale(nCol);											
					  if (scale>0)
							{int aux = s_aux.length()-scale;
					  		if (aux<=i)								
								s_aux2 = s_aux.substring(0,1) + "0." + s_aux.substring(aux);
								
							else s_aux2 = s_aux.substring(0,1) + s_aux.substring(i,aux) + "." + s_aux.substring(aux);	
							}
					   else s_aux2 = s_aux.substring(0,1) + s_aux.substring(i);		
						
					   return s_aux2;									    
								
	 case Constantes.tpINTEGER: return Integer.toString(Tipos.ToINT(handle, pos_dados));
								
	 case Constantes.tpSMALLINT: return Short.toString(Tipos.ToSMALL(handle, pos_dados));
								
	 case Constantes.tpREAL: return Float.toString(Tipos.ToREAL(handle, pos_dados));
								
	 case Constantes.tpDOUBLE: return Double.toString(Tipos.ToDOUBLE(handle, pos_dados));
								
	 case Constantes.tpDATETIME: return Tipos.ToDT(handle, pos_dados, getDescItemPrecision(nCol));																											
	 								
	 default: s_aux = null;
	    	  ErrorConversaoTipo(b_aux, "STRING");
	    	  return (s_aux);																											       							
		}
	 }
	

/**
 * Character and LOB items return their raw bytes up to the data length; DECIMAL returns the bytes
 * of its formatted text in the platform default charset; fixed numeric and DATETIME items fail.
 */
public byte[] getDescItemDataBytes(int nCol) throws SQLException 
{ 
	descItemError(nCol);

	int  pos_item      	= posHDescValueOne + (nCol-1)*posHDescValueEnd;
	int	pos_dados 		= posHDescValueOne + getDescOccurrences()*posHDescValueEnd + Tipos.ToINT(handle, pos_item + posHDescItemData);
	byte b_aux 			= handle[pos_item + posHDescItemType];
	
	switch (b_aux)
	{		
	case Constantes.tpBLOB:
	case Constantes.tpCLOB:
	case Constantes.tpCHARACTER:
	case Constantes.tpVARCHAR: return Tipos.chToArrayStr(handle, pos_dados, getDescItemDataOLength(nCol));
	
	case Constantes.tpDECIMAL: return getDescItemDataString(nCol).getBytes();
	    
	case Constantes.tpSMALLINT:
	case Constantes.tpINTEGER:
	case Constantes.tpREAL:
	case Constantes.tpDATETIME:
	case Constantes.tpDOUBLE:
	default:    
		{
		 ErrorConversaoTipo(b_aux, "BYTES");
		 return null;								
		}
	}
	
}

/**
 * Character values are parsed after dropping leading spaces and plus signs, so " +12.5" becomes
 * 12.5 and an all-blank value becomes zero. Text that BigDecimal rejects becomes a SQLException
 * naming the source type.
 */
public BigDecimal getDescItemDataDecimal(int nCol) throws SQLException 
{
 						BigDecimal bd_aux = null;
 						String s_aux = null;
 							
 						descItemError(nCol);

 						int  pos_item      	= posHDescValueOne + (nCol-1)*posHDescValueEnd;
 						int	pos_dados 		= posHDescValueOne + getDescOccurrences()*posHDescValueEnd + Tipos.ToINT(handle, pos_item + posHDescItemData);
						byte b_aux 			= handle[pos_item + posHDescItemType];
							
						switch (b_aux)
							{
							case Constantes.tpBLOB:
							case Constantes.tpCLOB:
							case Constantes.tpCHARACTER:
							case Constantes.tpVARCHAR:	s_aux = Tipos.chToStr(handle, pos_dados, getDescItemDataOLength(nCol));
							int leng = s_aux.length();
							int pCarac;
							for (pCarac = 0 ;pCarac < leng; pCarac++)
								{
								if (s_aux.charAt(pCarac) != ' ' && s_aux.charAt(pCarac) != '+') 
									break;
								}
							if (pCarac == leng)
								{
								bd_aux = new BigDecimal(0.0);
								return bd_aux;
								}
	       		            s_aux = s_aux.substring(pCarac);
	       		            
	       		            try{
							   bd_aux = new BigDecimal(s_aux); 
							  }catch(NumberFormatException nfe)
							    {
							     String errorCHAR = new String(getTypeName(b_aux)+": "+nfe.getMessage());
							     ErrorConversaoTipo(errorCHAR,"DECIMAL");
							     bd_aux = null;
							    } 
							    return bd_aux;								
							case Constantes.tpINTEGER:	return new BigDecimal(Tipos.ToINT(handle, pos_dados));
							    
							case Constantes.tpSMALLINT:	return new BigDecimal(Tipos.ToSMALL(handle, pos_dados));
							
							// REAL and DOUBLE go through new BigDecimal(double), which keeps the
							// exact binary value, so a stored 0.1 yields a long expansion rather
							// than 0.1.
							case Constantes.tpREAL:	return new BigDecimal(Tipos.ToREAL(handle, pos_dados));							
							
							case Constantes.tpDOUBLE:	return new BigDecimal(Tipos.ToDOUBLE(handle, pos_dados));							
								
							// Stored DECIMAL digits carry no point, so the scale places it: digits
							// 12345 with scale 2 give 123.45.
							case Constantes.tpDECIMAL:
								s_aux = Tipos.ToDEC(handle, pos_dados, getDescItemDataOLength(nCol));
								bd_aux = new BigDecimal(s_aux).movePointLeft(getDescItemScale(nCol));
								break;
								
							default:    
								{
								 ErrorConversaoTipo(b_aux, "DECIMAL");
								 return (bd_aux);								
								}
							}
						return bd_aux;

}

/**
 * Converts to int. Text and DECIMAL values are turned into a plain number string, parsed as a
 * double, clamped to the int range, then truncated toward zero: "2.9" gives 2, "-2.9" gives -2 and
 * "3e10" gives Integer.MAX_VALUE. REAL and DOUBLE are clamped the same way; DATETIME fails.
 */
public int getDescItemDataInt(int nCol) throws SQLException 
{

  double d_aux, d_maxInt = Integer.MAX_VALUE, d_minInt = Integer.MIN_VALUE;
  String s_aux = null;
  int i_return = 0;
	
  descItemError(nCol);

  int  pos_item      	= posHDescValueOne + (nCol-1)*posHDescValueEnd;
  int  pos_dados 	= posHDescValueOne + getDescOccurrences()*posHDescValueEnd + Tipos.ToINT(handle, pos_item + posHDescItemData);

  byte b_aux = handle[pos_item + posHDescItemType];
							
  switch (b_aux)
	{
	case Constantes.tpBLOB:
	case Constantes.tpVARCHAR:	
	case Constantes.tpCHARACTER:	
	case Constantes.tpCLOB:
	// DECIMAL shares this branch: its digits are first rebuilt with a point from the scale, as
	// getDescItemDataString does, and a value with only zeros after the sign returns 0 at once.
	case Constantes.tpDECIMAL:	if (b_aux == Constantes.tpDECIMAL)
							s_aux = Tipos.ToDEC(handle, pos_dados, getDescItemDataOLength(nCol));
						else
							s_aux = Tipos.chToStr(handle, pos_dados, getDescItemDataOLength(nCol));		
						
						int i;
						if (b_aux == Constantes.tpDECIMAL)
							{
							for (i=1; i<s_aux.length(); i++)
								if (s_aux.charAt(i)!='0')
								   {break;}	
							if (i==s_aux.length()) 
								return (0);
							
							short scale = getDescItemScale(nCol);
						 	String s_aux2;
						 	if (scale>0)
								{
								int aux = s_aux.length()-scale;
								if (aux<=i)
									s_aux2 = s_aux.substring(0,1) + "0." + s_aux.substring(aux);
								else
									s_aux2 = s_aux.substring(0,1) + s_aux.substring(i,aux) + "." + s_aux.substring(aux);
								
								}
						 	else 
								s_aux2 = s_aux.substring(0,1) + s_aux.substring(i);				
							s_aux = s_aux2;
							}
						
						int leng = s_aux.length();
						int pCarac;
						// Leading blanks and plus signs are skipped; a string made only of them
						// counts as 0 rather than as a parse error.
						for (pCarac = 0 ;pCarac < leng; pCarac++)
							{
							if (s_aux.charAt(pCarac) != ' ' && s_aux.charAt(pCarac) != '+') 
			         			break;
			        		}
						if (pCarac == leng)
							return 0;
						s_aux = s_aux.substring(pCarac);
							
			            try{
							d_aux = Double.parseDouble(s_aux);
							
							if (d_aux > d_maxInt)
								return (Integer.MAX_VALUE);
							
							if (d_aux < d_minInt)
								return (Integer.MIN_VALUE);
							
							i_return = (int) d_aux; 
						    }catch(NumberFormatException nfe)
							{
						     String errorCHAR = new String(getTypeName(b_aux)+": "+nfe.getMessage());
						     ErrorConversaoTipo(errorCHAR,"INTEGER");
						     i_return = 0;
							}						
						return i_return;
							
	case Constantes.tpINTEGER: return Tipos.ToINT(handle, pos_dados);
	    
	case Constantes.tpSMALLINT:   return Tipos.ToSMALL(handle, pos_dados);
	
	case Constantes.tpREAL:	d_aux = Tipos.ToREAL(handle, pos_dados);							
							
						if (d_aux > d_maxInt)
							return (Integer.MAX_VALUE);
							
						if (d_aux < d_minInt)
							return (Integer.MIN_VALUE);
						
						return (int) d_aux;							
							
	case Constantes.tpDOUBLE:	d_aux = Tipos.ToDOUBLE(handle, pos_dados);
	
						if (d_aux > d_maxInt)
							return (Integer.MAX_VALUE);
							
						if (d_aux < d_minInt)
							return (Integer.MIN_VALUE);
						
						return (int) d_aux;							
							
	
	case Constantes.tpDATETIME:
	default:    
		 { 
		 ErrorConversaoTipo(b_aux, "INTEGER");
		 return (0);
		 }
	}
	
}
/**
 * Same normalisation as getDescItemDataInt, but after the range check in double the exact value
 * comes from BigDecimal.longValue, so digits beyond double precision (above 2^53) are kept and any
 * fraction is dropped.
 */
public long getDescItemDataLong(int nCol) throws SQLException 
{

  double d_aux, d_maxLong = 9223372036854775807.0, d_minLong = -9223372036854775808.0;
  String s_aux = null;
  long lo_return = 0;
	
  descItemError(nCol);

  int  pos_item      	= posHDescValueOne + (nCol-1)*posHDescValueEnd;
  int  pos_dados 	= posHDescValueOne + getDescOccurrences()*posHDescValueEnd + Tipos.ToINT(handle, pos_item + posHDescItemData);

  byte b_aux = handle[pos_item + posHDescItemType];
							
  switch (b_aux)
	{
	case Constantes.tpBLOB:
	case Constantes.tpVARCHAR:	
	case Constantes.tpCHARACTER:	
	case Constantes.tpCLOB:
	case Constantes.tpDECIMAL:	if (b_aux == Constantes.tpDECIMAL)
							s_aux = Tipos.ToDEC(handle, pos_dados, getDescItemDataOLength(nCol));
						else
							s_aux = Tipos.chToStr(handle, pos_dados, getDescItemDataOLength(nCol));		
						
						int i;
						if (b_aux == Constantes.tpDECIMAL)
							{
							for (i=1; i<s_aux.length(); i++)
								if (s_aux.charAt(i)!='0')
								   {break;}	
							if (i==s_aux.length()) 
								return (0);
							
							short scale = getDescItemScale(nCol);
						 	String s_aux2;
						 	if (scale>0)
								{
								int aux = s_aux.length()-scale;
								if (aux<=i)
									s_aux2 = s_aux.substring(0,1) + "0." + s_aux.substring(aux);
								else
									s_aux2 = s_aux.substring(0,1) + s_aux.substring(i,aux) + "." + s_aux.substring(aux);
								
								}
						 	else 
								s_aux2 = s_aux.substring(0,1) + s_aux.substring(i);				
							s_aux = s_aux2;
							}
						
						int leng = s_aux.length();
						int pCarac;
						for (pCarac = 0 ;pCarac < leng; pCarac++)
							{
							if (s_aux.charAt(pCarac) != ' ' && s_aux.charAt(pCarac) != '+') 
			         			break;
			        		}
						if (pCarac == leng)
							return 0;
						s_aux = s_aux.substring(pCarac);
							
			            try{
							d_aux = Double.parseDouble(s_aux);
							
							// >= is needed because Long.MAX_VALUE written as a double rounds up to
							// 2^63, so a value equal to that bound is already out of range.
							if (d_aux >= d_maxLong)
								return (Long.MAX_VALUE);
							
							if (d_aux <= d_minLong)
								return (Long.MIN_VALUE);
							
							// trim is needed because Double.parseDouble ignores surrounding
							// whitespace but the BigDecimal constructor rejects it; text
							// parseDouble accepts but BigDecimal rejects also ends in the catch.
							lo_return = new BigDecimal(s_aux.trim()).longValue(); 
						    }catch(NumberFormatException nfe)
							{
						     String errorCHAR = new String(getTypeName(b_aux)+": "+nfe.getMessage());
						     ErrorConversaoTipo(errorCHAR,"LONG");
						     lo_return = 0L;
							}						
						return lo_return;
							
	case Constantes.tpINTEGER: return Tipos.ToINT(handle, pos_dados);
	    
	case Constantes.tpSMALLINT:   return Tipos.ToSMALL(handle, pos_dados);
	
	case Constantes.tpREAL:	d_aux = Tipos.ToREAL(handle, pos_dados);							
							
						if (d_aux > d_maxLong)
							return (Long.MAX_VALUE);
							
						if (d_aux < d_minLong)
							return (Long.MIN_VALUE);
						
						return (long) d_aux;							
							
	case Constantes.tpDOUBLE:	d_aux = Tipos.ToDOUBLE(handle, pos_dados);
	
						if (d_aux > d_maxLong)
							return (Long.MAX_VALUE);
							
						if (d_aux < d_minLong)
							return (Long.MIN_VALUE);
						
						return (long) d_aux;							
							
	
	case Constantes.tpDATETIME:
	default:    
		 { 
		 ErrorConversaoTipo(b_aux, "LONG");
		 return (0);
		 }
	}
	
}
/**
 * Date, Time and Timestamp all come from getDescItemDataUtilDate and differ only in the wrapper
 * built from its milliseconds.
 */
public Date getDescItemDataDate(int nCol) throws SQLException 
{							
 	return (new Date(this.getDescItemDataUtilDate(nCol).getTime()));
}
/**
 * Text values are parsed by Tipos.FromDT, given precision 66 when the result has tamDATETIME bytes
 * and 80 otherwise, and rendered again by ToDT, so both paths hand getTsqldateToDate text in the
 * layout ToDT produces. DATETIME items are rendered with their own precision; any other type
 * fails.
 */
private java.util.Date getDescItemDataUtilDate(int nCol) throws SQLException 
{
						String s_aux = null;
 						short precision = 0;
 						
 						descItemError(nCol);
 						int  pos_item      	= posHDescValueOne + (nCol-1)*posHDescValueEnd;
 					    int  pos_dados 		= posHDescValueOne + getDescOccurrences()*posHDescValueEnd + Tipos.ToINT(handle, pos_item + posHDescItemData);
						byte b_aux 			= handle[pos_item + posHDescItemType];
						
						if ((b_aux == Constantes.tpCHARACTER) || (b_aux == Constantes.tpVARCHAR) || (b_aux == Constantes.tpBLOB) || (b_aux == Constantes.tpCLOB)) 
						{
							
						    s_aux = Tipos.chToStr(handle, pos_dados, getDescItemDataOLength(nCol));
						    byte[] b_aux1; 
						    
						    // ErrorConversaoTipo throws, so a null string or a null FromDT result
						    // stops here before use.
						    if (s_aux == null)
						    	ErrorConversaoTipo("CHAR: null", "TIMESTAMP");
						    
						    b_aux1 = Tipos.FromDT(s_aux);
						    
						    if (b_aux1 == null)
						    	ErrorConversaoTipo("CHAR: null", "TIMESTAMP");
						    
						    if (b_aux1.length == Constantes.tamDATETIME)
						    		precision = 66;
						    else
						    			precision = 80;
						    
						    s_aux = Tipos.ToDT(b_aux1, 0, precision);
						} 
						else if ( b_aux == Constantes.tpDATETIME )
						  {
						   precision = getDescItemPrecision(nCol);
						   s_aux = Tipos.ToDT(handle, pos_dados, precision);
						  }
						else  
						    ErrorConversaoTipo(b_aux, "TIMESTAMP");
						
						return getTsqldateToDate(s_aux, precision);
}
	
/**
 * Reads fixed positions of the ToDT text: when the precision starts at pbYEAR, day is characters
 * 0–1, month 3–4 and year 6–9; when it ends at pbSECOND, hours are 11–12, minutes 14–15 and
 * seconds 17–18. Fields not read keep the initial values set on the first line. Calendar months
 * are 0-based, so month digits 12 become 11. The default time zone from Calendar.getInstance
 * applies.
 */
private java.util.Date getTsqldateToDate(String s, short precision) throws SQLException
 	{	   
		int day = 1, mes = 0, ano=1970, hora = 0, minuto=0, segundo=0; 
		short label_dia_inicial = 0; 
		short label_hora_final  = 0;
		try {
				label_dia_inicial = Tipos.StartFDT(precision);
				label_hora_final  = Tipos.EndFDT(precision);
				
				if (label_dia_inicial == Constantes.pbYEAR)
					{
					day   = Integer.parseInt(s.substring(0, 2)) ;
					mes   = Integer.parseInt(s.substring(3, 5))-1;
					ano = Integer.parseInt(s.substring(6, 10));
					}
				if (label_hora_final == Constantes.pbSECOND) 
					{
					hora   = Integer.parseInt(s.substring(11, 13)) ;
					minuto = Integer.parseInt(s.substring(14,16)) ;
					segundo = Integer.parseInt(s.substring(17,19)) ;
					}
		
				Calendar cal = Calendar.getInstance();				
				cal.set(ano, mes, day, hora, minuto, segundo);		
				cal.set(Calendar.MILLISECOND, 0);
				return cal.getTime();									
				
		} catch(NumberFormatException nfe)
			{
			String errorCHAR = new String("CHAR: "+nfe.getMessage());
		    ErrorConversaoTipo(errorCHAR,"INTEGER");
			return null;
		    }
	}	
public Time getDescItemDataTime(int nCol) throws SQLException
 	{	
 	return (new Time(this.getDescItemDataUtilDate(nCol).getTime()));
 	}	
public Timestamp getDescItemDataTimestamp(int nCol) throws SQLException
 	{	
 	return (new Timestamp(this.getDescItemDataUtilDate(nCol).getTime()));
 	}	

/**
 * Same rules as getDescItemDataInt with the short range as bounds; INTEGER values are clamped too,
 * so 40000 gives 32767.
 */
public short getDescItemDataShort(int nCol) throws SQLException 
{
  double d_aux, d_maxShort = Short.MAX_VALUE, d_minShort = Short.MIN_VALUE;
  String s_aux = null;
  short s_return = 0;
	
  descItemError(nCol);

  int  pos_item      	= posHDescValueOne + (nCol-1)*posHDescValueEnd;
  int  pos_dados 	= posHDescValueOne + getDescOccurrences()*posHDescValueEnd + Tipos.ToINT(handle, pos_item + posHDescItemData);

  byte b_aux = handle[pos_item + posHDescItemType];
							
  switch (b_aux)
	{
	case Constantes.tpBLOB:
	case Constantes.tpVARCHAR:	
	case Constantes.tpCHARACTER:	
	case Constantes.tpCLOB:
	case Constantes.tpDECIMAL:	if (b_aux == Constantes.tpDECIMAL)
							s_aux = Tipos.ToDEC(handle, pos_dados, getDescItemDataOLength(nCol));
						else
							s_aux = Tipos.chToStr(handle, pos_dados, getDescItemDataOLength(nCol));
		
						int i;
						if (b_aux == Constantes.tpDECIMAL)
							{
							for (i=1; i<s_aux.length(); i++)
								if (s_aux.charAt(i)!='0')
								   {break;}	
							if (i==s_aux.length()) 
								return (0);
							
							short scale = getDescItemScale(nCol);
						 	String s_aux2;
						 	if (scale>0)
								{
								int aux = s_aux.length()-scale;
								if (aux<=i)
									s_aux2 = s_aux.substring(0,1) + "0." + s_aux.substring(aux);
								else
									s_aux2 = s_aux.substring(0,1) + s_aux.substring(i,aux) + "." + s_aux.substring(aux);
								
								}
						 	else 
								s_aux2 = s_aux.substring(0,1) + s_aux.substring(i);				
							s_aux = s_aux2;
							}
						
						int leng = s_aux.length();
						int pCarac;
						for (pCarac = 0 ;pCarac < leng; pCarac++)
							{
							if (s_aux.charAt(pCarac) != ' ' && s_aux.charAt(pCarac) != '+') 
			         			break;
			        		}
						if (pCarac == leng)
							return 0;
						s_aux = s_aux.substring(pCarac);
							
			            try{
							d_aux = Double.parseDouble(s_aux);
							
							if (d_aux > d_maxShort)
								return (Short.MAX_VALUE);
							
							if (d_aux < d_minShort)
								return (Short.MIN_VALUE);
							
							s_return = (short) d_aux; 
						    }catch(NumberFormatException nfe)
							{
						     String errorCHAR = new String(getTypeName(b_aux)+": "+nfe.getMessage());
						     ErrorConversaoTipo(errorCHAR,"SHORT");
						     s_return = 0;
							}						
						return s_return;
							
	// Reuses the int i declared in the earlier case, which is in scope for the whole switch block.
	case Constantes.tpINTEGER: i = Tipos.ToINT(handle, pos_dados);
	
						if (i > (int) d_maxShort)
							return (Short.MAX_VALUE);
							
						if (i < (int) d_minShort)
							return (Short.MIN_VALUE);
						
						return (short) i;
	    
	case Constantes.tpSMALLINT:   return Tipos.ToSMALL(handle, pos_dados);
	
	case Constantes.tpREAL:	d_aux = Tipos.ToREAL(handle, pos_dados);							
							
						if (d_aux > d_maxShort)
							return (Short.MAX_VALUE);
							
						if (d_aux < d_minShort)
							return (Short.MIN_VALUE);
						
						return (short) d_aux;							
							
	case Constantes.tpDOUBLE:	d_aux = Tipos.ToDOUBLE(handle, pos_dados);
	
						if (d_aux > d_maxShort)
							return (Short.MAX_VALUE);
							
						if (d_aux < d_minShort)
							return (Short.MIN_VALUE);
						
						return (short) d_aux;							
							
	
	case Constantes.tpDATETIME:
	default:    
		 { 
		 ErrorConversaoTipo(b_aux, "SHORT");
		 return (0);
		 }
	}
	
}
/**
 * Text and DECIMAL values are normalised and parsed as in getDescItemDataInt but returned without
 * clamping; fixed numeric values widen to double.
 */
public double getDescItemDataDouble(int nCol) throws SQLException 
{
  String s_aux = null;
	
  descItemError(nCol);

  int  pos_item      	= posHDescValueOne + (nCol-1)*posHDescValueEnd;
  int  pos_dados 	= posHDescValueOne + getDescOccurrences()*posHDescValueEnd + Tipos.ToINT(handle, pos_item + posHDescItemData);

  byte b_aux = handle[pos_item + posHDescItemType];
							
  switch (b_aux)
	{
	case Constantes.tpBLOB:
	case Constantes.tpVARCHAR:	
	case Constantes.tpCHARACTER:	
	case Constantes.tpCLOB:
	case Constantes.tpDECIMAL:	if (b_aux == Constantes.tpDECIMAL)
							s_aux = Tipos.ToDEC(handle, pos_dados, getDescItemDataOLength(nCol));
						else
							s_aux = Tipos.chToStr(handle, pos_dados, getDescItemDataOLength(nCol));
		
						int i;
						if (b_aux == Constantes.tpDECIMAL)
							{
							for (i=1; i<s_aux.length(); i++)
								if (s_aux.charAt(i)!='0')
								   {break;}	
							if (i==s_aux.length()) 
								return (0);
							
							short scale = getDescItemScale(nCol);
						 	String s_aux2;
						 	if (scale>0)
								{
								int aux = s_aux.length()-scale;
								if (aux<=i)
									s_aux2 = s_aux.substring(0,1) + "0." + s_aux.substring(aux);
								else
									s_aux2 = s_aux.substring(0,1) + s_aux.substring(i,aux) + "." + s_aux.substring(aux);
								
								}
						 	else 
								s_aux2 = s_aux.substring(0,1) + s_aux.substring(i);				
							s_aux = s_aux2;
							}
						
						int leng = s_aux.length();
						int pCarac;
						for (pCarac = 0 ;pCarac < leng; pCarac++)
							{
							if (s_aux.charAt(pCarac) != ' ' && s_aux.charAt(pCarac) != '+') 
			         			break;
			        		}
						if (pCarac == leng)
							return 0;
						s_aux = s_aux.substring(pCarac);
							
			            try{
							return Double.parseDouble(s_aux);
							
						    }catch(NumberFormatException nfe)
							{
						     String errorCHAR = new String(getTypeName(b_aux)+": "+nfe.getMessage());
						     ErrorConversaoTipo(errorCHAR,"DOUBLE");
						     return 0.0;
							}						
							
	case Constantes.tpINTEGER: return Tipos.ToINT(handle, pos_dados);
	    
	case Constantes.tpSMALLINT:   return Tipos.ToSMALL(handle, pos_dados);
	
	case Constantes.tpREAL:	return Tipos.ToREAL(handle, pos_dados);														
	
	case Constantes.tpDOUBLE:	return Tipos.ToDOUBLE(handle, pos_dados);														
	
	case Constantes.tpDATETIME:
	default:    
		 { 
		 ErrorConversaoTipo(b_aux, "DOUBLE");
		 return (0.0);
		 }
	}
	
}
/**
 * Text, DECIMAL and DOUBLE values are clamped to ±Float.MAX_VALUE before narrowing, and magnitudes
 * too small for float narrow to zero. INTEGER values above 2^24 can round when widened to float.
 */
public float getDescItemDataFloat(int nCol) throws SQLException 
{

  double d_aux, d_maxFloat = Float.MAX_VALUE;
  String s_aux = null;
  float f_return = (float)0.0;
	
  descItemError(nCol);

  int  pos_item      	= posHDescValueOne + (nCol-1)*posHDescValueEnd;
  int  pos_dados 	= posHDescValueOne + getDescOccurrences()*posHDescValueEnd + Tipos.ToINT(handle, pos_item + posHDescItemData);

  byte b_aux = handle[pos_item + posHDescItemType];
							
  switch (b_aux)
	{
	case Constantes.tpBLOB:
	case Constantes.tpVARCHAR:	
	case Constantes.tpCHARACTER:	
	case Constantes.tpCLOB:
	case Constantes.tpDECIMAL:	if (b_aux == Constantes.tpDECIMAL)
							s_aux = Tipos.ToDEC(handle, pos_dados, getDescItemDataOLength(nCol));
						else
							s_aux = Tipos.chToStr(handle, pos_dados, getDescItemDataOLength(nCol));
		
						int i;
						if (b_aux == Constantes.tpDECIMAL)
							{
							for (i=1; i<s_aux.length(); i++)
								if (s_aux.charAt(i)!='0')
								   {break;}	
							if (i==s_aux.length()) 
								return (0);
							
							short scale = getDescItemScale(nCol);
						 	String s_aux2;
						 	if (scale>0)
								{
								int aux = s_aux.length()-scale;
								if (aux<=i)
									s_aux2 = s_aux.substring(0,1) + "0." + s_aux.substring(aux);
								else
									s_aux2 = s_aux.substring(0,1) + s_aux.substring(i,aux) + "." + s_aux.substring(aux);
								
								}
						 	else 
								s_aux2 = s_aux.substring(0,1) + s_aux.substring(i);				
							s_aux = s_aux2;
							}
						
						int leng = s_aux.length();
						int pCarac;
						for (pCarac = 0 ;pCarac < leng; pCarac++)
							{
							if (s_aux.charAt(pCarac) != ' ' && s_aux.charAt(pCarac) != '+') 
			         			break;
			        		}
						if (pCarac == leng)
							return 0;
						s_aux = s_aux.substring(pCarac);
							
			            try{
							d_aux = Double.parseDouble(s_aux);
							
							if (d_aux > d_maxFloat)
								return (Float.MAX_VALUE);
							
							if (d_aux < -d_maxFloat)
								return (-Float.MAX_VALUE);
							
							f_return = (float) d_aux; 
						    }catch(NumberFormatException nfe)
							{
						     String errorCHAR = new String(getTypeName(b_aux)+": "+nfe.getMessage());
						     ErrorConversaoTipo(errorCHAR,"FLOAT");
						     f_return = 0;
							}						
						return f_return;
							
	case Constantes.tpINTEGER: return Tipos.ToINT(handle, pos_dados);
	    
	case Constantes.tpSMALLINT:   return Tipos.ToSMALL(handle, pos_dados);
	
	case Constantes.tpREAL:	return Tipos.ToREAL(handle, pos_dados);							
	
	case Constantes.tpDOUBLE:	d_aux = Tipos.ToDOUBLE(handle, pos_dados);
	
						if (d_aux > d_maxFloat)
							return (Float.MAX_VALUE);
							
						if (d_aux < -d_maxFloat)
							return (-Float.MAX_VALUE);
						
						return (float) d_aux;							
							
	
	case Constantes.tpDATETIME:
	default:    
		 { 
		 ErrorConversaoTipo(b_aux, "FLOAT");
		 return (f_return);
		 }
	}
	
}
	
	
/**
 * Private header writers; unlike setDescCount they do not refresh the CRC.
 */
private void setDescOccurrences(int new_value)	    {Tipos.FromINT(new_value, handle, posHDescOccurrences); }			
/**
 * Sets how many items are in use. A count above the slots is accepted here; adjustDescHandle
 * rebuilds the slots to match, and until then toString prints only the header and
 * setDescItemOLength refuses.
 */
public void setDescCount(int new_value)	        
	{
	Tipos.FromINT(new_value, handle, posHDescCount);
	
	setHandleCRC();
	}			
	
private void setDescDataOLength(int new_value) 		{Tipos.FromINT(new_value, handle, posHDescDataOLength); }
private void setDescDataFreePart(int new_value)     {Tipos.FromINT(new_value, handle, posHDescDataFreePart); }
		

/**
 * Changes only the declared output length of a character or LOB item and keeps its value; other
 * types, or a count above the slots, give xBIINVALARG.
 */
public void setDescItemOLength(int nCol, short new_value) throws SQLException 
{	int pos_item;
    
    descItemError(nCol);

	pos_item = posHDescValueOne + (nCol-1)*posHDescValueEnd;
    if ( Tipos.ToINT(handle, posHDescCount)>Tipos.ToINT(handle, posHDescOccurrences))
		{
		throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);		
		}

	byte descItemType = handle[pos_item + posHDescItemType];	
	if(descItemType == Constantes.tpCHARACTER || descItemType == Constantes.tpVARCHAR || descItemType == Constantes.tpBLOB || descItemType == Constantes.tpCLOB)
		Tipos.FromSMALL(new_value, handle, pos_item + posHDescItemOLength);
	else throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);		

	setHandleCRC();
}

/**
 * Sets an item's type, resets its declared sizes to that type's defaults and nulls its value.
 * Character and LOB types copy Tipos.UmSMALL into length and output length; DECIMAL gets precision
 * pmDECIMAL, scale 0 and an output length from Tipos.SizeEx; fixed numeric and locator types get
 * their SizeEx size; DATETIME gets precision 66. An unknown code fails before anything is written.
 */
public void setDescItemType(int nCol, byte new_value) throws SQLException 
{	int pos_item;
	short type;

    descItemError(nCol);

	pos_item = posHDescValueOne + (nCol-1)*posHDescValueEnd;

	switch(new_value)
	{	case Constantes.tpCHARACTER      :
		case Constantes.tpVARCHAR   :
		case Constantes.tpBLOB	     :
		case Constantes.tpCLOB	     :	System.arraycopy(Tipos.UmSMALL, 0, handle, pos_item + posHDescItemLength, 2);
								System.arraycopy(Tipos.UmSMALL, 0, handle, pos_item + posHDescItemOLength, 2);
								System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item + posHDescItemPrecision, 2);
								System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item + posHDescItemScale, 2);		 								
								break;
		
		// Falls through so NUMERIC is stored with the DECIMAL type code and DECIMAL defaults.
		case Constantes.tpNUMERIC	 :	new_value = Constantes.tpDECIMAL;
		case Constantes.tpDECIMAL   :	System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item + posHDescItemLength, 2);		 								
								type = new_value;							
								Tipos.FromSMALL((short) Tipos.SizeEx(type, Constantes.pmDECIMAL,Constantes.pmDECIMAL), handle, pos_item + posHDescItemOLength);

								Tipos.FromSMALL(Constantes.pmDECIMAL, handle, pos_item + posHDescItemPrecision);
								System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item + posHDescItemScale, 2);
								break;
								
		case Constantes.tpINTEGER      :									
		case Constantes.tpSMALLINT    :									
		case Constantes.tpREAL    	 : 
		case Constantes.tpDOUBLE	 : 
		case Constantes.tpBLOBLOC		: 
		case Constantes.tpCLOBLOC		:	System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item + posHDescItemLength, 2);
								type = new_value;							
								Tipos.FromSMALL((short) Tipos.SizeEx(type, (short) 0, (short) 0), handle, pos_item + posHDescItemOLength);
								System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item + posHDescItemPrecision, 2);
								System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item + posHDescItemScale, 2);		 								
								break;
										
		case Constantes.tpDATETIME	: 
			System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item + posHDescItemLength, 2);
			System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item + posHDescItemScale, 2);										  						
			type = new_value;							
			Tipos.FromSMALL((short) Tipos.SizeEx(type, (short) 66, (short) 66), handle, pos_item + posHDescItemOLength);
			Tipos.FromSMALL((short) 66, handle, pos_item + posHDescItemPrecision);
			break;
			
		default : throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);
	}

	// Nulling the value is needed because bytes laid out for the old type would be misread under
	// the new one.
	handle[pos_item + posHDescItemType] = new_value;															

	nullifyItemData(pos_item);
	
}

/**
 * For character and LOB items sets length and output length to the same value and nulls the value.
 * The null also zeroes the data length, so the next store cannot reuse the old slot and goes to
 * the free offset.
 */
public void setDescItemLength(int nCol, short new_value) throws SQLException 
	{int pos_item;

    descItemError(nCol);
	pos_item = posHDescValueOne + (nCol-1)*posHDescValueEnd;

	byte descItemType = handle[pos_item + posHDescItemType];
	if(descItemType == Constantes.tpCHARACTER || descItemType == Constantes.tpVARCHAR || descItemType == Constantes.tpBLOB || descItemType == Constantes.tpCLOB)
	{
		Tipos.FromSMALL(new_value, handle, pos_item + posHDescItemLength);
		Tipos.FromSMALL(new_value, handle, pos_item + posHDescItemOLength);
		nullifyItemData(pos_item);
	}
	else throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);		
}

private void setDescItemRLength(int nCol, short new_value)	
	{
	}

private void setDescItemROLength(int nCol, short new_value)	
	{
	}        		            			      			          			

/**
 * DECIMAL precision must lie in 1..pmDECIMAL and DATETIME precision must pass Tipos.ValidFDT; the
 * output length is recomputed with SizeEx and the value is nulled. Any other type fails.
 */
public void setDescItemPrecision(int nCol, short new_value) throws SQLException	
	{int pos_item;
	
    descItemError(nCol);
	pos_item = posHDescValueOne + (nCol-1)*posHDescValueEnd; 
	short type = handle[pos_item + posHDescItemType];
	if(type == Constantes.tpDECIMAL || type == Constantes.tpDATETIME)
	{
		short precision = new_value;
		if(type == Constantes.tpDECIMAL)
		{
			if(precision < 1 || precision > Constantes.pmDECIMAL) throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);		
		}
		else if (Tipos.ValidFDT(precision) == -1)
		{
			throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);		
		}
		Tipos.FromSMALL(precision, handle, pos_item + posHDescItemPrecision);
		Tipos.FromSMALL((short) Tipos.SizeEx(type,precision,precision), handle, pos_item + posHDescItemOLength);
	 	nullifyItemData(pos_item);
	}
	else throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);		
}

/**
 * Only DECIMAL items take a scale, and it may not exceed the stored precision, so set precision
 * first: with precision 5, scale 6 fails and 2 succeeds.
 */
public void setDescItemScale(int nCol, short new_value) throws SQLException	
	{int pos_item;

    descItemError(nCol);
	pos_item = posHDescValueOne + (nCol-1)*posHDescValueEnd;
    
	byte b_aux = handle[pos_item + posHDescItemType];

	if(b_aux == Constantes.tpDECIMAL && new_value <= Tipos.ToSMALL(handle, pos_item + posHDescItemPrecision))
	{
		Tipos.FromSMALL(new_value, handle, pos_item + posHDescItemScale);
		nullifyItemData(pos_item);
	}		
	else throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);
}

/**
 * Writes only the indicator; the data offset and data length are left unchanged.
 */
public void setDescItemIndicator(int nCol, boolean indicator) throws SQLException	
	{int pos_item;

    descItemError(nCol);
	pos_item = posHDescValueOne + posHDescItemIndicator + (nCol-1)*posHDescValueEnd;
	if (indicator)	
    	System.arraycopy(Tipos.Menos1SMALL, 0, handle, pos_item, 2); 
    else
    	System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item, 2); 
	}

/**
 * setDescItemDataString, setDescItemDataDecimal and setDescItemDataUtilDate read this flag: a null
 * value is stored as null only when it is set, otherwise a type default is stored.
 */
public void setDescItemNullable(int nCol, boolean nullable) throws SQLException
	{int pos_item;
	
    descItemError(nCol);
    pos_item = posHDescValueOne + posHDescItemNullable + (nCol-1)*posHDescValueEnd;
    if (nullable)
		handle[pos_item] = 1;
	else
		handle[pos_item] = 0;
	}	
	
	
private void setDescItemData(int nCol, int new_value) throws SQLException
	{
	int pos_item;

    descItemError(nCol);
	pos_item = posHDescValueOne + (nCol-1)*posHDescValueEnd;
	Tipos.FromINT(new_value, handle, pos_item + posHDescItemData); 		 								
	}   			

/**
 * Writes the name through Tipos.strToCh at item byte 22; the unnamed flag is a separate field and
 * is not changed.
 */
public void setDescItemName(int nCol, String new_value) throws SQLException
	{int pos_item;

    descItemError(nCol);
	pos_item = posHDescValueOne + posHDescItemName + (nCol-1)*posHDescValueEnd;
	Tipos.strToCh(handle, pos_item, new_value);
	}    				
	
public void setDescItemUnnamed(int nCol, boolean unnamed) throws SQLException
	{int pos_item;
	
    descItemError(nCol);
    pos_item = posHDescValueOne + posHDescItemUnnamed + (nCol-1)*posHDescValueEnd;
	if (unnamed)
		handle[pos_item] = 1;
	else
		handle[pos_item] = 0;
	}	
		
private void setDescItemDataOLength(int nCol, short new_value) throws SQLException
	{int pos_item;

    descItemError(nCol);
	pos_item = posHDescValueOne + (nCol-1)*posHDescValueEnd;
	Tipos.FromSMALL(new_value, handle, pos_item + posHDescItemDataOLength); 		 								

	}   			
/**
 * Marks the value null and refreshes the CRC; the bytes it used stay in the data area until
 * compressDescData packs it.
 */
public void setDescItemDataNull(int nCol) throws SQLException
	{
	descItemError(nCol);
	nullifyItemData(posHDescValueOne + (nCol-1)*posHDescValueEnd);
	
	setHandleCRC();	
	}
/**
 * Parses text into the item's type. A null on a nullable item stores null; on a non-nullable item
 * a default is stored instead: one space for character types, zero for numbers and a fixed date
 * string with precision 80 for DATETIME. Parse failures become a SQLException naming the target
 * type.
 */
public void setDescItemDataString(int nCol, String new_value) throws SQLException
	{
							 
	byte b_aux;
	byte[] b_aux1;
	
	descItemError(nCol);

	// The null test comes before the type is read, so a nullable item of any type takes a null.
	if (new_value==null && getDescItemNullable(nCol))
		{
		setDescItemDataNull(nCol);
		return;
		}
			
	b_aux = getDescItemType(nCol);
	
	try 
    	{
		switch (b_aux)
		{	case Constantes.tpBLOB:
			case Constantes.tpCLOB:
			case Constantes.tpCHARACTER	 :
			// Stores the string's bytes in the platform default charset. The length is set to the
			// byte count first, which nulls the item, so the bytes always go to the free offset.
			case Constantes.tpVARCHAR :if (new_value==null)
							   		b_aux1 = " ".getBytes();
							   else				
						 	   		b_aux1 = new_value.getBytes();
						   	   short leng = (short) b_aux1.length;
						   	   setDescItemLength(nCol, leng);
						   	   setDescItemDataBytes(nCol, b_aux1, leng);
						   	   return;
				
			case Constantes.tpDECIMAL :if (new_value==null)
									setDescItemDataDecimal(nCol, new BigDecimal(0.0));
								else setDescItemDataDecimal(nCol, new BigDecimal(new_value));
								return;
			
			case Constantes.tpINTEGER : if (new_value==null)
									setDescItemDataInt(nCol, 0);
								 else setDescItemDataInt(nCol, Integer.parseInt(new_value));
								 return;
			
			case Constantes.tpSMALLINT : if (new_value==null)
									setDescItemDataShort(nCol, (short) 0);
								else setDescItemDataShort(nCol, Short.parseShort(new_value));
								return;
			
			case Constantes.tpREAL : if (new_value==null)
									setDescItemDataFloat(nCol, 0);
								else setDescItemDataFloat(nCol, Float.parseFloat(new_value));
								return;
			
			case Constantes.tpDOUBLE : if (new_value==null)
									setDescItemDataDouble(nCol, 0);
								else setDescItemDataDouble(nCol, Double.parseDouble(new_value));
								break;

			// The two-argument setDescItemDataDate picks the precision from the length of the
			// parsed value.
			case Constantes.tpDATETIME : if (new_value==null)
									setDescItemDataDate(nCol, "01/01/1970", (short) 80);
				   			  else setDescItemDataDate(nCol, new_value);
							  return;
				

		}
		}catch(NumberFormatException nfe)
		{
		 ErrorConversaoTipo("CHAR", getTypeName(b_aux)+": "+nfe.getMessage());
		}

	}


/**
 * Stores a BigDecimal in the item's type. Character items get its toString text; INTEGER and
 * SMALLINT get intValue and shortValue, which keep only the low-order bits of out-of-range values;
 * REAL and DOUBLE get floatValue and doubleValue; DATETIME fails.
 */
public void setDescItemDataDecimal(int nCol, BigDecimal new_value) throws SQLException
	{						
	byte b_aux;
	int j;

	descItemError(nCol);

	if (new_value==null && getDescItemNullable(nCol))
		{
		setDescItemDataNull(nCol);
		return;
		}
			
	b_aux = getDescItemType(nCol); 
	try
	{	
		switch (b_aux)
		{	case Constantes.tpBLOB: 
			case Constantes.tpCLOB:
			case Constantes.tpCHARACTER	 :  
			case Constantes.tpVARCHAR :if (new_value==null)
							   		setDescItemDataString(nCol, "0");
								else setDescItemDataString(nCol, new_value.toString());
								return;
		      
		 
		
			// DECIMAL values are laid out as a sign byte followed by exactly precision digits
			// before Tipos.FromDEC encodes them. With precision 5 and scale 2, 12.345 rounds half
			// up to 12.35, its unscaled digits 1235 are right-aligned and zero-padded to "+01235";
			// -1234.5 gives 123450, six digits, and fails with xBIINVALARG.
			case Constantes.tpDECIMAL:
							short nLong = getDescItemPrecision(nCol);
							short scale = getDescItemScale(nCol);
							byte[] dec_value = new byte[nLong+1];
							// A null here belongs to a non-nullable item and is stored as all zero
							// digits with a plus sign.
							if (new_value==null)
							{
							   Arrays.fill(dec_value,1,nLong+1,(byte)'0');
							   dec_value[0] = '+';
							}
							else 
							{
							   byte[] aux = new_value.setScale(scale,BigDecimal.ROUND_HALF_UP).unscaledValue().toString().getBytes();
							   int sign = 0;								
							   // A leading sign of either kind is moved to byte 0 and left out of
							   // the digit count.
							   if (aux[0] == '-' || aux[0] == '+') 
									{sign = 1;
									 dec_value[0] = aux[0];
									}
							   else 
									dec_value[0] = '+'; 	
									
							   if ((aux.length-sign) > nLong)
									throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);
							   else
							   {
								int intInitPos = dec_value.length - (aux.length-sign);  	
								System.arraycopy(aux, sign, dec_value, intInitPos, (aux.length-sign));
									
								if ((intInitPos-1)>=0)	
									Arrays.fill(dec_value,1,intInitPos,(byte)'0');
									
								// Every copied byte must be a digit before encoding.
								for (j = intInitPos; j < dec_value.length; j++)
									if (dec_value[j] < (byte)'0' | dec_value[j] > (byte)'9')
										throw TsqlError.getSQLException(Sqlcode.xBIINVALARG);										
								}
							}
							setDescItemDataBytes(nCol, Tipos.FromDEC(dec_value), (short) (nLong+1));
							
							return;
			
			case Constantes.tpINTEGER : if (new_value==null)
									setDescItemDataInt(nCol, 0);
								 else setDescItemDataInt(nCol, new_value.intValue());
								 break;
			
			case Constantes.tpSMALLINT : if (new_value==null)
									setDescItemDataShort(nCol, (short) 0);
								else setDescItemDataShort(nCol, new_value.shortValue());
								break;
			
			case Constantes.tpREAL : if (new_value==null)
									setDescItemDataFloat(nCol, (float) 0.0);
								else setDescItemDataFloat(nCol, new_value.floatValue());
								break;
			
			case Constantes.tpDOUBLE : if (new_value==null)
									setDescItemDataDouble(nCol, 0.0);
								else setDescItemDataDouble(nCol, new_value.doubleValue());
							   break;

			case Constantes.tpDATETIME : ErrorConversaoTipo("DECIMAL", "DATETIME");
	
		}
	
		}catch(NumberFormatException nfe)
		{
		 ErrorConversaoTipo("DECIMAL", getTypeName(b_aux)+": "+nfe.getMessage());
		}
	
	}
	
/**
 * SMALLINT items get the FromSMALL bytes with the SMALLINT size from SizeOf; other types are
 * handed to the setter for that type or to the string setter.
 */
public void setDescItemDataShort(int nCol, short new_value) throws SQLException
	{						
	byte b_aux;
	short leng;
	
	descItemError(nCol);
			
	b_aux = getDescItemType(nCol);
	try
	{
		switch (b_aux)
		{	
			case Constantes.tpBLOB:
			case Constantes.tpCLOB:
			case Constantes.tpCHARACTER	 :
			case Constantes.tpVARCHAR :
							  setDescItemDataString(nCol, Short.toString(new_value));
							  return;
			// new BigDecimal((double) value) is exact for any short, so the only rounding is to
			// the item scale in setDescItemDataDecimal.
			case Constantes.tpDECIMAL:setDescItemDataDecimal(nCol, new BigDecimal((double) new_value));
						       break;
			case Constantes.tpINTEGER: setDescItemDataInt(nCol, new_value);
				   			    break;
			case Constantes.tpSMALLINT:   leng = Tipos.SizeOf(Constantes.tpSMALLINT,(short)0);      						      								
								setDescItemDataBytes(nCol,Tipos.FromSMALL(new_value),leng);								
							   return;
		
			case Constantes.tpREAL	 :  setDescItemDataFloat(nCol, new_value);
				   			   break;	
	
			case Constantes.tpDOUBLE:  setDescItemDataDouble(nCol, new_value);
	   				  		  break;
	   				  		  
			case Constantes.tpDATETIME  :  ErrorConversaoTipo("SHORT", "DATETIME");
		}
		}catch(NumberFormatException nfe)
		{
		 ErrorConversaoTipo("SHORT", getTypeName(b_aux)+": "+nfe.getMessage());
		}
	}
		
/**
 * INTEGER items get the FromINT bytes; SMALLINT items are clamped to the short range, so 40000
 * stores 32767; REAL narrows to float, which can round values beyond 2^24.
 */
public void setDescItemDataInt(int nCol, int new_value) throws SQLException
	{						
	byte b_aux;
	short leng;
			
	descItemError(nCol);
	b_aux = getDescItemType(nCol);  
	try
	{
		switch (b_aux)
		{	
			
			case Constantes.tpBLOB:
			case Constantes.tpCLOB:
			case Constantes.tpCHARACTER	 :
			case Constantes.tpVARCHAR :
				   				setDescItemDataString(nCol, Integer.toString(new_value));
				   				return;
			case Constantes.tpDECIMAL:setDescItemDataDecimal(nCol, new BigDecimal((double) new_value));
				   				    break;
		
			case Constantes.tpINTEGER: leng = Tipos.SizeOf(Constantes.tpINTEGER,(short)0);      						      								 				  
								setDescItemDataBytes(nCol, Tipos.FromINT(new_value), leng);
								return;
	          		
			case Constantes.tpSMALLINT:   if (new_value > Short.MAX_VALUE)
								{ setDescItemDataShort(nCol,Short.MAX_VALUE);
									return;
								}
									if (new_value < Short.MIN_VALUE)
								{ setDescItemDataShort(nCol,Short.MIN_VALUE);
									return;
								}
								 setDescItemDataShort(nCol,(short) new_value);
							   	 return;
								
			case Constantes.tpREAL :	 setDescItemDataFloat(nCol,(float) new_value);
								 break;
			case Constantes.tpDOUBLE:   setDescItemDataDouble(nCol, new_value);
								 break;
								
			case Constantes.tpDATETIME:     ErrorConversaoTipo("INTEGER", "DATETIME");
				  				
		}
		}catch(NumberFormatException nfe)
		{
		 ErrorConversaoTipo("INTEGER", getTypeName(b_aux)+": "+nfe.getMessage());
		}

	}


/**
 * For INTEGER and SMALLINT items the value is clamped first, e.g. 5000000000 stores
 * Integer.MAX_VALUE; DECIMAL uses BigDecimal.valueOf so every digit is kept; REAL and DOUBLE
 * narrow with normal rounding.
 */
public void setDescItemDataLong(int nCol, long new_value) throws SQLException
	{						
	byte b_aux;
			
	descItemError(nCol);
    b_aux = getDescItemType(nCol);  
	try
	{
		switch (b_aux)
		{	
			case Constantes.tpBLOB:
			case Constantes.tpCLOB:
			case Constantes.tpCHARACTER	 :
			case Constantes.tpVARCHAR :
				   				setDescItemDataString(nCol, Long.toString(new_value));
				   				return;
			case Constantes.tpDECIMAL:setDescItemDataDecimal(nCol, BigDecimal.valueOf(new_value));
				   				    break;
		
			case Constantes.tpINTEGER: if (new_value > Integer.MAX_VALUE)
								{ setDescItemDataInt(nCol, Integer.MAX_VALUE);
									return;
								}
								 if (new_value < Integer.MIN_VALUE)
								{ setDescItemDataInt(nCol, Integer.MIN_VALUE);
									return;
								}								
								setDescItemDataInt(nCol, (int) new_value);
								return;
						      									
			case Constantes.tpSMALLINT:   if (new_value > Short.MAX_VALUE)
								{ setDescItemDataShort(nCol,Short.MAX_VALUE);
									return;
								}
									if (new_value < Short.MIN_VALUE)
								{ setDescItemDataShort(nCol,Short.MIN_VALUE);
									return;
								}
								 setDescItemDataShort(nCol,(short) new_value);
							   	 return;
								
			case Constantes.tpREAL :	 setDescItemDataFloat(nCol,(float) new_value);
								 break;
			case Constantes.tpDOUBLE:   setDescItemDataDouble(nCol, (double) new_value);
								 break;
								
			case Constantes.tpDATETIME:     ErrorConversaoTipo("LONG", "DATETIME");
				  				
		}
		}catch(NumberFormatException nfe)
		{
		 ErrorConversaoTipo("LONG", getTypeName(b_aux)+": "+nfe.getMessage());
		}

	}

/**
 * For INTEGER items the bounds are ±2^31 as doubles; a float equal to 2^31 passes the test, and
 * the Java cast then saturates it to Integer.MAX_VALUE. DECIMAL receives the exact binary value as
 * a BigDecimal, which setDescItemDataDecimal rounds to the item scale.
 */
public void setDescItemDataFloat(int nCol, float new_value) throws SQLException
	{						
	byte b_aux;
	short leng;

	descItemError(nCol);
	
	b_aux = getDescItemType(nCol);    
	try
	{
		switch (b_aux)
		{	
			case Constantes.tpBLOB:
			case Constantes.tpCLOB:
			case Constantes.tpCHARACTER	 :
			case Constantes.tpVARCHAR :
				   				setDescItemDataString(nCol, Float.toString(new_value));
				   				return;
			case Constantes.tpDECIMAL:	setDescItemDataDecimal(nCol, new BigDecimal(new_value));
				   				return;
			case Constantes.tpINTEGER: if (new_value > 2147483648.0)
								{ setDescItemDataInt(nCol, Integer.MAX_VALUE);
								 	return;
								 }
								 if (new_value < -2147483648.0)
								{ setDescItemDataInt(nCol, Integer.MIN_VALUE);
								 	return;
								 }								
								setDescItemDataInt(nCol, (int) new_value);
								return;
						      									
			case Constantes.tpSMALLINT:   if (new_value > Short.MAX_VALUE)
								{ setDescItemDataShort(nCol,Short.MAX_VALUE);
									return;
								}
									if (new_value < Short.MIN_VALUE)
								{ setDescItemDataShort(nCol,Short.MIN_VALUE);
									return;
								}
								 setDescItemDataShort(nCol,(short) new_value);
							   	 return;
								
			case Constantes.tpREAL :    leng = Tipos.SizeOf(Constantes.tpREAL,(short)0);      						      								 				  
								 setDescItemDataBytes(nCol, Tipos.FromREAL(new_value), leng);
								 return;
			
			case Constantes.tpDOUBLE:   setDescItemDataDouble(nCol, new_value);
								 break;
								
			case Constantes.tpDATETIME:     ErrorConversaoTipo("FLOAT", "DATETIME");
				  				
		}
	
	}catch(NumberFormatException nfe)
	{
		ErrorConversaoTipo("FLOAT", getTypeName(b_aux)+": "+nfe.getMessage());
	}

	}


/**
 * Dates use precision 80 and Time and Timestamp use 66; all three go through
 * setDescItemDataUtilDate.
 */
public void setDescItemDataDate(int nCol, Date theDate) throws SQLException
{   
	setDescItemDataUtilDate(nCol, theDate, (short) 80);
}

/**
 * A null on a nullable item stores null; on a non-nullable item the current time is stored.
 * Precision 80 formats as yyyy-MM-dd and any other as yyyy-MM-dd HH:mm:ss in the default time
 * zone, so fractions of a second are dropped. The text is then stored as-is in character items or
 * parsed by Tipos.FromDT for DATETIME items.
 */
private void setDescItemDataUtilDate(int nCol, java.util.Date theDate, short precision) throws SQLException
{								
			   SimpleDateFormat s;
			
			descItemError(nCol);
			   
		   	if(theDate==null)
		    	{if (getDescItemNullable(nCol))
		    		{setDescItemDataNull(nCol); 
		    		return;
		    		}
		    						   
		   		theDate = new java.util.Date(System.currentTimeMillis());
		   		}
		
		  
		   	if (precision == 80)	
				  s = new SimpleDateFormat("yyyy-MM-dd"); 
		   			 else 
		   			  s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		   	
		   	setDescItemDataDate(nCol, s.format(theDate), precision);
}

  

   
/**
 * Callers check the column first. For DATETIME, setting the precision validates it and nulls the
 * item, so the parsed bytes are then placed at the free offset. Numeric targets fail.
 */
private void setDescItemDataDate(int nCol,String new_value, short precision) throws SQLException
	{   						
	byte b_aux;

	b_aux = getDescItemType(nCol);    
	    switch (b_aux)
		{
			
			case Constantes.tpBLOB:
			case Constantes.tpCLOB:
			case Constantes.tpCHARACTER	 :
			case Constantes.tpVARCHAR :
								setDescItemDataString(nCol, new_value);
				   				return ;
			case Constantes.tpDATETIME:  byte[] b_aux1 = Tipos.FromDT(new_value); 
							  setDescItemPrecision(nCol,precision);
							  setDescItemDataBytes(nCol, b_aux1, (short) b_aux1.length);
							   return;		 
			case Constantes.tpNUMERIC:
			case Constantes.tpDECIMAL:
			case Constantes.tpINTEGER:   
			case Constantes.tpSMALLINT:   
			case Constantes.tpREAL :    
			case Constantes.tpDOUBLE:    																																	
			default:    		 ErrorConversaoTipo("DATE", getTypeName(b_aux));
				  				 return;
		}
	}

   
/**
 * The precision is inferred: a FromDT result of tamDATETIME bytes gets 66, anything else 80, and
 * it is written before the bytes.
 */
private void setDescItemDataDate(int nCol, String new_value) throws SQLException
	{   						
	byte b_aux;

	b_aux = getDescItemType(nCol);    
	    switch (b_aux)
		{
			case Constantes.tpBLOB:
			case Constantes.tpCLOB:
			case Constantes.tpCHARACTER	 :
			case Constantes.tpVARCHAR :
								setDescItemDataString(nCol, new_value);
				   				return ;
			case Constantes.tpDATETIME:  byte[] b_aux1 = Tipos.FromDT(new_value);
							  if (b_aux1==null)
							     ErrorConversaoTipo("CHAR", getTypeName(b_aux));							     
							      
							  int precision = (b_aux1.length==Constantes.tamDATETIME) ? 66 : 80;			
							  setDescItemPrecision(nCol,(short) precision);
							  
							  setDescItemDataBytes(nCol, b_aux1, (short) b_aux1.length);
							  return;		 
			default:    		 ErrorConversaoTipo("CHAR", getTypeName(b_aux));
				  				 return;
		}
	}

	
public void setDescItemDataTime(int nCol, Time theDate) throws SQLException
{	
	setDescItemDataUtilDate(nCol, theDate, (short) 66);		  
}
	
public void setDescItemDataTimestamp(int nCol, Timestamp theDate) throws SQLException
{	
	setDescItemDataUtilDate(nCol, theDate, (short) 66);		  
}
    
/**
 * DOUBLE items get the FromDOUBLE bytes; REAL items are clamped to ±Float.MAX_VALUE and INTEGER
 * and SMALLINT to their ranges before narrowing; DECIMAL gets the exact BigDecimal of the double.
 * new BigDecimal on NaN or an infinity raises NumberFormatException, which the catch turns into a
 * SQLException.
 */
public void setDescItemDataDouble(int nCol, double new_value) throws SQLException
	{						
	byte b_aux;

	descItemError(nCol);
		
	b_aux = getDescItemType(nCol);    
	try
	{
		switch (b_aux)
		{	
			case Constantes.tpBLOB:
			case Constantes.tpCLOB:
			case Constantes.tpCHARACTER	 :
			case Constantes.tpVARCHAR :
								setDescItemDataString(nCol, Double.toString(new_value));
				   				return;
			case Constantes.tpDECIMAL:	setDescItemDataDecimal(nCol, new BigDecimal(new_value));
				   				return;
			case Constantes.tpINTEGER: if (new_value > 2147483648.0)
								{ setDescItemDataInt(nCol, Integer.MAX_VALUE);
								 	return;
								 }
								if (new_value < -2147483648.0)
								{ setDescItemDataInt(nCol, Integer.MIN_VALUE);
								 	return;
								 }								
								setDescItemDataInt(nCol, (int) new_value);
								return;
						      									
			case Constantes.tpSMALLINT:   if (new_value > Short.MAX_VALUE)
								{ setDescItemDataShort(nCol,Short.MAX_VALUE);
									return;
								}
									if (new_value < Short.MIN_VALUE)
								{ setDescItemDataShort(nCol,Short.MIN_VALUE);
									return;
								}
								setDescItemDataShort(nCol,(short) new_value);
								return;
								
			case Constantes.tpREAL :   if (new_value > Float.MAX_VALUE)
								{ setDescItemDataFloat(nCol, Float.MAX_VALUE);
									return;
								}
								if (new_value < -Float.MAX_VALUE)
								{ setDescItemDataFloat(nCol, -Float.MAX_VALUE);
									return;
								}								
								setDescItemDataFloat(nCol, (float) new_value);
								return;
			
			case Constantes.tpDOUBLE:   short leng = Tipos.SizeOf(Constantes.tpDOUBLE,(short)0);      						      								 				  
								 setDescItemDataBytes(nCol, Tipos.FromDOUBLE(new_value), leng);
			                     return;  		
								
			case Constantes.tpDATETIME:     ErrorConversaoTipo("DOUBLE", "DATETIME");
				  				
		}
	
	}catch(NumberFormatException nfe)
	{				
		ErrorConversaoTipo("DOUBLE", getTypeName(b_aux)+": "+nfe.getMessage());
	}

	}


	
/**
 * Central store for every non-null value: copies new_OLength bytes into the data area, points the
 * item at them and clears its null indicator. The current slot is reused when the value is no
 * longer than the bytes the item holds; otherwise the value goes to the free offset. Example: area
 * 20, free offset 12, old slot 4, value 10: 10 > 8, so compaction runs; if that brings the free
 * offset to 6, the value goes at 6 and the free offset becomes 16.
 */
private void setDescItemDataBytes	(int nCol, byte[] new_value, short new_OLength) throws SQLException
	{

	int nOccurrences, nSize, ole;
	int pos_item, pos_item_ini, pos_dados;
	int itemDataOffset, oldOLength;

    pos_item_ini = pos_item = posHDescValueOne + (nCol-1)*posHDescValueEnd;
	nOccurrences        = Tipos.ToINT(handle, posHDescOccurrences);  
	nSize        = Tipos.ToINT(handle, posHDescDataOLength);
	ole          = Tipos.ToINT(handle, posHDescDataFreePart);
	oldOLength   = Tipos.ToSMALL(handle, pos_item + posHDescItemDataOLength);
	itemDataOffset       = Tipos.ToINT(handle, pos_item + posHDescItemData);
		
	// a value that fits in the item's current slot is written in place; otherwise it goes to the free part
	if (new_OLength>oldOLength)
			 { 
			  // Free space is the data-area length minus the free offset.
			  if ((new_OLength)>(nSize - ole))
			     	
		        { 
				 compressDescData();
				 ole 				= Tipos.ToINT(handle, posHDescDataFreePart);
			
				 if ((new_OLength)>(nSize - ole))
					 {
					  // Grows the array so the data area ends right after the new value: with area
					  // 20, free offset 12 after compaction and a 10-byte value, the area becomes
					  // 22 and the array two bytes longer.
					  int oldLength   = getHandleLength();
					  int newLength   = oldLength + (ole + new_OLength) - nSize;
					  int newDataOLength = ole + new_OLength;
		              byte[] new2_descHandle 	= new byte[newLength];
					 
				      
					  
		              System.arraycopy(handle, 0, new2_descHandle, 0, oldLength);
		              handle 				= new2_descHandle;		 		              
		              setHandleLength(newLength);		 
		              setDescDataOLength(newDataOLength);	  	  
					 }
			    }
			 // A new placement starts at the free offset, which then moves past the value; a
			 // reused slot keeps its offset and leaves the free offset unchanged.
			 itemDataOffset = ole;		 
	 		 ole +=  new_OLength;
			 }
		 	 
	// Computed after any growth, from the offset just chosen.
	pos_dados = posHDescValueOne + nOccurrences*posHDescValueEnd + itemDataOffset;
	System.arraycopy(new_value, 0, handle, pos_dados, new_OLength);
	
	Tipos.FromINT(ole, handle, posHDescDataFreePart);
    
	System.arraycopy(Tipos.ZeroSMALL, 0, handle, pos_item_ini + posHDescItemIndicator, 2);
	Tipos.FromINT(itemDataOffset, handle, pos_item_ini + posHDescItemData);
	Tipos.FromSMALL(new_OLength, handle, pos_item_ini + posHDescItemDataOLength);		
   
    setHandleCRC();
	}
	
/**
 * Nulls every counted item's value without compacting; the free offset is left as is, so later
 * stores keep appending until setDescItemDataBytes runs short and compacts. The CRC is not
 * refreshed here.
 */
public void clearParameters()
	{
	for (int i=1; i <= this.getDescCount(); i++)
    	nullifyItemData(posHDescValueOne + (i-1)*posHDescValueEnd);
	}
	


/**
 * Marks the value null and zeroes its offset and length; the zero length means the next store of
 * any positive length cannot reuse the slot and goes to the free offset.
 */
private void nullifyItemData(int position)
	{
	
	System.arraycopy(Tipos.Menos1SMALL, 0, handle, position + posHDescItemIndicator, 2);
	System.arraycopy(Tipos.ZeroINT, 0, handle, position + posHDescItemData, 4);
	System.arraycopy(Tipos.ZeroSMALL, 0, handle, position + posHDescItemDataOLength, 2);
	}
							              



// packs the data of all non-null items at the start of the data area
private void compressDescData()
	{int posIni, doc, dof;
	 int position;
	 short leng;
	 int nOccurrences, nCols;
	 
	 nOccurrences = Tipos.ToINT(handle, posHDescOccurrences);  
	 nCols = Tipos.ToINT(handle, posHDescCount);  
	 dof   = Tipos.ToINT(handle,posHDescDataOLength);     		        
	 // posIni is the array index of the data area; item offsets are stored relative to it.
	 posIni = posHDescValueOne + nOccurrences*posHDescValueEnd;
	 // The buffer spans the whole data area, so bytes past the packed values are zero after it is
	 // copied back.
	 byte[] aux_descdata = new byte[dof];

	 dof = 0;
	 // Only the first count items are packed. For each item with data, its old position is read
	 // before its offset is rewritten to the packed position dof; e.g. items holding 4 bytes at 10
	 // and 6 bytes at 2 move to offsets 0 and 4, and the free offset becomes 10.
	 for(int i=0; i<nCols; i++)
		{position = posHDescValueOne + i*posHDescValueEnd;
		 leng = Tipos.ToSMALL(handle, position + posHDescItemIndicator); 
		 if (leng==-1)
			continue;
		 leng = Tipos.ToSMALL(handle, position + posHDescItemDataOLength);
		 doc = Tipos.ToINT(handle, position + posHDescItemData) + posIni; 	
		 Tipos.FromINT(dof, handle, position + posHDescItemData); 
		 
		 System.arraycopy(handle, doc, aux_descdata, dof, leng);
		 dof += leng;
		 }
		 
	 Tipos.FromINT(dof, handle, posHDescDataFreePart);
	 System.arraycopy(aux_descdata, 0, handle, posIni, aux_descdata.length);
	 setHandleCRC();
	}
	
																																																						                         
                                      

/**
 * Both overloads always throw a SQLException carrying only a message, with no SQLState or vendor
 * code, unlike descItemError.
 */
private void ErrorConversaoTipo(int t, String s) throws SQLException
			{
			 throw new SQLException("Erro sintatico: conversao tipo: " + getTypeName(t) + " em " + s);		
			}


private void ErrorConversaoTipo(String t, String s) throws SQLException
			{
			 throw new SQLException("Erro sintatico: conversao tipo: " + t + " em " + s);		
			}

			
/**
 * Maps type codes to names for error text; DATETIME is reported as DATE and any unlisted code as
 * UNKNOWN with its number.
 */
private String getTypeName(int tp) throws SQLException
			{switch (tp)
			 	{case Constantes.tpCHARACTER 		:	return (new String("CHAR"));
			 
			 	case Constantes.tpVARCHAR 		:	return (new String("VARCHAR"));

			 	case Constantes.tpBLOB 		:	return (new String("BLOB"));
			 
			 	case Constantes.tpCLOB 		:	return (new String("CLOB"));
			 

				case Constantes.tpNUMERIC 		:	return (new String("NUMERIC"));
				
				case Constantes.tpDECIMAL 		:	return (new String("DECIMAL"));

				case Constantes.tpINTEGER 		:	return (new String("INTEGER"));
				
				case Constantes.tpSMALLINT  		:	return (new String("SMALLINT"));
				
				case Constantes.tpFLOAT  		:	return (new String("FLOAT"));

				case Constantes.tpREAL  		:	return (new String("REAL"));
				
				case Constantes.tpDOUBLE 		:	return (new String("DOUBLE"));

				case Constantes.tpDATETIME 		:	return (new String("DATE"));
			
				default					:   return (new String("UNKNOWN: type " + tp));

				}
			}


	/**
	 * Dumps the header, then each counted item's fields. With more items than slots only the
	 * header is printed, since item reads would run past the slots. Values, cut to 10 bytes, are
	 * added only when the free offset is positive; a SQLException during the walk replaces the
	 * whole dump with its message.
	 */
	public String toString()
			{int i, nCols, nRows, dFree;
	
	 		dFree  = getDescDataFreePart();
	 		nRows  = getDescOccurrences();
	 		nCols  = getDescCount();
	
	 		StringBuffer DESC_HANDLE = new StringBuffer (					  
				"\n ID Handle = " + idDescHandle 	 +
		  		"\n Length = " + getHandleLength() + 
		  		"\n DescOccurrences = " + nRows +
		  		"\n DescCount       = " + nCols +
		  		"\n DescDataOLength = " + getDescDataOLength() +
		  		"\n DescDataFreePart= " + dFree); 
		  	if (nRows < nCols)
		  		return (DESC_HANDLE.toString());	 	
	 		
	 		try {for(i=1; i<=nCols; i++)
				{
 					DESC_HANDLE.append(
	  					"\nColumn " + i +
	  					"\n DescItemType       = " + getDescItemType(i) +  
	  					"\n DescItemLength     = " + getDescItemLength(i) +
	 					"\n DescItemOLength    = " + getDescItemOLength(i) +
	  					"\n DescItemRLength    = " + getDescItemRLength(i) +
	  					"\n DescItemROLength   = " + getDescItemROLength(i) +
	  					"\n DescItemPrecision  = " + getDescItemPrecision(i) +
	  					"\n DescItemScale      = " + getDescItemScale(i) +
						"\n DescItemNullable   = " + getDescItemNullable(i) +
	  					"\n DescItemIndicator  = " + getDescItemIndicator(i) +
	  					"\n DescItemData       = " + getDescItemData(i) +
	  			  		"\n DescItemDataOLength= " + getDescItemDataOLength(i) +
	  					"\n DescItemName       = " + getDescItemName(i) +
	  			  		"\n DescItemUnnamed    = " + getDescItemUnnamed(i) 
		  				);
						
					if (dFree>0)
				    		DESC_HANDLE.append(
	  							"\n DescItemDataValue    = " + getDescItemDataString(i, 10));						
				}
			  }
			  catch (SQLException e)
				{ return (e.getMessage()); }		 
			return (DESC_HANDLE.toString());
			}  
}
