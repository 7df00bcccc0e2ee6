package tsql.bin;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Converte Objeto ResultSet para um Vector.
 * 
 * @see: java.sql.ResultSet
 */
public abstract class ResultSetToVector {

	/**
	 * Gera um vetor com os valores retornados em um <i>ResultSet</i>.
	 * 
	 * @return Vector table
	 */
	public static Vector getVector(ResultSet rs) throws SQLException {

	    ResultSetMetaData rsmd;
	    Vector col, lin;

        rsmd = rs.getMetaData();
        int ncol = rsmd.getColumnCount();

        // Le as linhas do ResultSet e grava cada linha em um vetor
		col = new Vector(ncol);
		lin = new Vector(20, 5);
		for (int i = 1; i <= ncol; i++)
		    // Parte 1, Grava a primeira linha do vektor: os nomes das colunas
			col.add(rsmd.getColumnLabel(i));
		// Element 0 holds the column labels and each later element holds one row as strings;
		// ResultSetToOutput prints element 0 as the header.
		lin.add(col);
	
		while (rs.next()) {
			col = new Vector(ncol);
			for (int i = 1; i <= ncol; i++) {
	        	// getString returns null for SQL NULL, which the printers show as blanks.
	        	col.add(rs.getString(i));
			}
			lin.add(col);
		}
	    return (lin);
	}
}
