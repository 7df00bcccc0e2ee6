package tsql.bin;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Classes a partir da saida em tabelas ja ajustadas, de uma consulta na
 * saida especificada.
 *
 * @see java.sql.ResultSet
 * @see java.io.PrintStream
 * @see org.w3c.dom.Document
 *
 */
public abstract class ResultSetToOutput {

	/**
	 * Imprime os valores da consulta, recebidos via ResultSet, formatados
	 * por linhas e colunas, na saida especificada.
	 *
	 * @param PrintStream out local aonde as informacoes serao impressas.
	 */
	public static void print(ResultSet rs, PrintStream out)
			throws SQLException {

	    ResultSetMetaData rsmd;
		int ncol ;
		char[] line;
		int[] collen;

		rsmd = rs.getMetaData();
		ncol = rsmd.getColumnCount();
		collen = getColumnLength(rsmd);
		// collen[ncol] is the full line width, and one buffer is reused for every row.
		line = new char[collen[ncol]];

		out.println(" ");

		for (int i = 0; i < ncol; i++)
			printValue(rsmd.getColumnLabel(i + 1), i, line, collen);
		out.println(new String(line));
		// printTraco fills the buffer with '-'. Each later printValue rewrites its whole column
		// span, so no dashes are left in data rows.
		printTraco(line, out);

		while (rs.next()) {
			for (int i = 0; i < ncol; i++)
				printValue(rs.getString(i + 1), i, line, collen);
			out.println(new String(line, 0, line.length));
		}
	}

	/**
	 * Imprime os valores de um Vetor, formatados por linhas e colunas,
	 * na saida especificada.
	 */
	public static void print(Vector table, PrintStream out) throws SQLException {
		int nCol, nLin ;
		char[] line;
		int[] collen;

		// Row 0 of table is the header and sets the column count, so table must hold at least that
		// row.
		nCol = ((Vector) table.get(0)).size();
		nLin = table.size();

        // Impressao do ResultSet ajustado
		collen = getColumnLength(table);
		line = new char[collen[nCol]];

		out.println(" ");

        // Impressao da primeira linha = cabecalho da tabela
		for (int i = 0; i < nCol; i++)
			printValue((String) ((Vector) table.get(0)).get(i), i, line, collen);
		out.println(new String(line));
		printTraco(line, out);

        // Impressao das linhas restantes da tabela.
		for (int i = 1; i < nLin; i++) {
			for (int j = 0; j < nCol; j++)
				printValue((String) ((Vector) table.get(i)).get(j), j, line, collen);
			out.println(new String(line, 0, line.length));
		}
	}

	/**
	 * Imprime os valores da consulta, recebidos via ResultSet, formatados
	 * por linhas e colunas, na saida especificada.
	 *
	 * @param PrintWriter out local aonde as informacoes serao impressas.
	 */
	public static void print(ResultSet rs, PrintWriter out) throws SQLException {
		ResultSetMetaData rsmd;
		int ncol ;
		char[] line;
		int[] collen;

		rsmd = rs.getMetaData();
		ncol = rsmd.getColumnCount();
		collen = getColumnLength(rsmd);
		line = new char[collen[ncol]];

		out.println(" ");

		for (int i = 0; i < ncol; i++)
			printValue(rsmd.getColumnLabel(i + 1), i, line, collen);
		out.println(new String(line));
		printTraco(line, out);

		while (rs.next()) {
			for (int i = 0; i < ncol; i++)
				printValue(rs.getString(i + 1), i, line, collen);
			out.println(new String(line, 0, line.length));
		}
	}

	/**
	 * Returns cumulative offsets: collen[i] is where column i starts and collen[numCol] is the
	 * total width. Each column gets max(display size, label length) + 3. Example: display 5 with
	 * label "id", then display 2 with label "name", gives {0, 8, 15}.
	 */
	private static int[] getColumnLength(ResultSetMetaData meta) throws SQLException {
		int numCol = meta.getColumnCount();
		int[] collen = new int[numCol + 1];
		String colname;
		collen[0] = 0;
		int displaysize;

		for (int i = 0; i < numCol; i++) {
			colname = meta.getColumnLabel(i + 1);
			displaysize = meta.getColumnDisplaySize(i + 1);
			if (displaysize > colname.length())
				collen[i + 1] = displaysize + collen[i] + 3;
			else
				collen[i + 1] = colname.length() + collen[i] + 3;
		}
		return collen;
	}

	/**
	 * Same offsets, taken from the longest non-null string in each column, header included; null
	 * cells count as length 0.
	 */
	private static int[] getColumnLength(Vector table) throws SQLException {
		int numberOfColumns = ((Vector) table.get(0)).size();
		int rows = table.size();
		int[] collen = new int[numberOfColumns + 1];
		int displaysize;
		collen[0] = 0;
		String str;

		for (int i = 0; i < numberOfColumns; i++) {
			displaysize = 0;
			for (int j = 0; j < rows; j++) {
				str = (String) ((Vector) table.get(j)).get(i);
				if (str != null) {
					if (str.length() > displaysize)
						displaysize = str.length();
				}
			}
			collen[i + 1] = displaysize + collen[i] + 3;
		}
		return collen;
	}

	/**
	 * Writes one cell into its span, left-aligned and cut to span width - 2, padded with spaces,
	 * with '|' second to last and one space after it. For a span of 8, "abc" becomes "abc   | ".
	 */
	private static void printValue(String val, int column, char[] line, int[] collen) {
		
		int n;
		
		if (val == null) {
			Arrays.fill(line, collen[column], collen[column + 1] , ' ');
		} else {
			// em caracteres, como as larguras; corta o que nao cabe na coluna
			n = Math.min(val.length(), collen[column + 1] - collen[column] - 2);
			val.getChars(0, n, line, collen[column]);
			Arrays.fill(line, collen[column] + n, collen[column + 1] ,
						' ');
		}
		line[collen[column + 1]-2] = '|';
	}

	private static void printTraco(char[] line, PrintStream out) {
		Arrays.fill(line, '-');
		out.println(new String(line));
	}

	private static void printTraco(char[] line, PrintWriter out) {
		Arrays.fill(line, '-');
		out.println(new String(line));
	}

	/********************************** saida html **********************************************/

	public static void printHtml(ResultSet rs, PrintWriter out)
	throws Exception {
		out.println("<P ALIGN='center'><table border " + "width=100%>");
		ResultSetMetaData rsmd = rs.getMetaData();
		int ncol = rsmd.getColumnCount();
		int collen[] = getColumnLength(rsmd);

		out.println("<tr bgcolor=#7f7f7f>");
		for (int i = 0; i < ncol; i++) {
		    // Column width as an integer percentage of the total width, at least 2. Example: 7 of
		    // 15 gives 46.
		    int x = (collen[i + 1] - collen[i]) * 100 / collen[ncol];
		    if (x < 2) x = 2;
		    out.println("<td width=" + x  + "%><b>" + rsmd.getColumnLabel(i + 1) + "</b></td>");
		}
		out.println("</tr>");
		while (rs.next()) {
			out.println("<tr bgcolor=#b7b7b7>");
			for (int i = 0; i < ncol; i++) {
				out.println("<TD>" + rs.getString(i + 1)	+ "</TD>");
			}
			out.println("</tr>");
		}
		out.println("</TABLE></P>");
	}

	public static void printHtml(Vector table, PrintStream out) throws Exception {
		out.println("<P ALIGN='center'><table border " + "width=100%>");
		int nCol = ((Vector) table.get(0)).size();
		int nLin = table.size();
		int[] collen;

		collen = getColumnLength(table);

		out.println("<tr bgcolor=#7f7f7f>");
		for (int i = 0; i < nCol; i++) {
		    int x = (collen[i + 1] - collen[i]) * 100 / collen[nCol];
		    if (x < 2) x = 2;
		    out.println("<td width=" + x  + "%><b>" + ((String) ((Vector) table.get(0)).get(i)) + "</b></td>");
		}
		out.println("</tr>");
		for (int i = 1; i < nLin; i++) {
			out.println("<tr bgcolor=#b7b7b7>");
			for (int j = 0; j < nCol; j++) {
				out.println("<TD>"	+ ((String) ((Vector) table.get(i)).get(j)) + "</TD>");
			}
			out.println("</tr>");
		}
		out.println("</TABLE></P>");
	}

/******************************  XML  ******************************************************/


	/**
	 * Converts the ResultSet into a XML Document. 
	 * 
	 * <Results>
	 * 	<Row>
	 * 		<Column1>val1</Column1>
	 * 		<Column2>val2</Column2>
	 * 		....
	 *  </Row>
	 * 	....
	 * </Results>
	 * 
	 * The element names are the column names (characters not allowed in a XML name
	 * become '_'), the texts are the column values (an empty element for NULL).
	 * 
	 * @param ResultSet rs.
	 * @return XML Document. 
	 */
	public static Document resultsetToXmlDocument(ResultSet rs) throws ParserConfigurationException, SQLException {
		Document document; 
		Element resultsRoot, entryRows, element; 
		ResultSetMetaData rsmd; 
		String propertyName;
		Object propertyValue;
		
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        resultsRoot = document.createElement("Results");
        document.appendChild(resultsRoot);
        
	    rsmd = rs.getMetaData();
	    int ncol = rsmd.getColumnCount();
		while (rs.next()) {
		    entryRows = document.createElement("Row");
		    resultsRoot.appendChild(entryRows);
			for (int i = 1; i <= ncol; i++) {
				// so' letras, digitos, '_', '.' e '-' num nome XML, que nao comeca por digito, '.' ou '-'
				propertyName = rsmd.getColumnName(i).replaceAll("[^\\p{L}\\p{N}_.-]", "_").replaceFirst("^(?=[\\p{N}.-]|$)", "_");
				propertyValue = rs.getObject(i);
				element = document.createElement( propertyName ); 
				// The text is the value's toString(), so its format depends on the JDBC type
				// returned by getObject.
				if (propertyValue != null) // NULL: elemento vazio
					element.appendChild(document.createTextNode(propertyValue.toString()));
				entryRows.appendChild(element);
			}
		}		
		return document;
	}
	
	/**
	 * Gets the XML Document and stores it as a XML file.
	 * 
	 * @param Document doc XML Document.
	 * @param String filename Name of the file.
	 * @throws TransformerException if the file cannot be written.
	 */
	public static void xmlDocumentToFile(Document doc, String filename) throws TransformerException {
		// Prepare the DOM document for writing
		DOMSource source = new DOMSource(doc);

		// Prepare the output file
		File file = new File(filename);
		StreamResult result = new StreamResult(file);

		// Write the DOM document to the file
		Transformer xformer = TransformerFactory.newInstance().newTransformer();
		xformer.transform(source, result);
	}

	/**
	 * Gets a XML filename and returns the XML Document.
	 * 
	 * @param String filename Name of the file. 
	 * @return Document XML Document.
	 */
	public static Document parseXmlFile(String filename, boolean validating) {
		// Create a builder factory
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(validating);
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// Create the builder and parse the file
			return factory.newDocumentBuilder().parse(new File(filename));
		} catch (SAXException e) {
			// A parsing error occurred; the xml input is not valid
		} catch (ParserConfigurationException e) {
		} catch (IOException e) {
		}
        // Returns null when the file cannot be read, parsed or validated, or the parser cannot be
        // configured.
        return null;
	}

}
