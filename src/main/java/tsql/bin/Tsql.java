/*
 * Runs an interactive SQL shell over a JDBC connection built from the command-line connection
 * string. Each prompt line is split by getListComandos into SQL statements and backslash commands,
 * which the constructor executes from a stack of command arrays paired with a stack of start
 * indexes. Results go through ResultSetToVector to ResultSetToOutput as text or HTML tables; \o
 * and \h switch the output stream, \i reads statements from a file, and \q ends the loop and
 * closes the connection.
 */
package tsql.bin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class Tsql  {
        
    // Informacoes associadas a conexao    
    private Connection con;
    /**
     * Receives echoed statements, results and SQL errors; \o and \h replace it with System.out or
     * a file opened for appending.
     */
    private PrintStream out;
    private String databaseName;
    /**
     * executando is cleared only by \q, which stops both execution and prompting; outHtml makes
     * results print as HTML tables.
     */
    private boolean executando, outHtml, outFile;
    private String user, password;
    /**
     * Created on the first prompt and reused, so input already buffered from System.in is not lost
     * between prompts.
     */
    private BufferedReader in;
    
    /**
     * A failed connection prints its message and returns without prompting; any other exception is
     * printed and rethrown as a SQLException with its message.
     */
    public Tsql(String conexao)  throws SQLException {
        Properties prop;
        PrintWriter logfile;
        String line, tok;
	    StringTokenizer st;
        Stack fila, filaPos;
		java.lang.String[] comandos;
        Vector lista;

        try {
            out = System.out;
            executando = true;
            outHtml = outFile = false;
            user = password = "";

            // Obtem o driver
            Class.forName("tsql.jdbc3.Driver");
			// Driver manager logging goes to tsql.txt in the working directory, overwriting it on
			// each run.
			logfile = new PrintWriter(new FileWriter(new File("tsql.txt")));
			DriverManager.setLogWriter(logfile);
		    prop = new Properties();

			// Conecta com o banco de dados
            String url = "jdbc:tsql:" + conexao;
			prop.put("user", user);
			prop.put("password", password);
			try {
				con = DriverManager.getConnection(url, prop);
			} catch (SQLException e) {
				System.out.println(e.getMessage());
				return;
			}

            // Retira o nome da instancia
            line = url.toLowerCase();
			// For DSN=c:\dados\loja;HST=x the token dsn=c:\dados\loja splits on '=', '\' and '/'
			// into dsn, c:, dados, loja; dsn is skipped and databaseName ends as loja. Without
			// dsn, substring throws and the outer handler wraps it.
			tok = (new StringTokenizer(line.substring(line.indexOf("dsn")), ";")).nextToken();
            st = new StringTokenizer(tok, "=\\/");

            st.nextToken();
            while (st.hasMoreTokens())
                databaseName = st.nextToken();

            // Obtem a lista de comandos do prompt
            String promptLine =  readPrompt(databaseName + "->");
            comandos = getListComandos(promptLine);
            // fila and filaPos are always pushed and popped together, so each popped array is
            // paired with the index it starts from; prompt lines start at 0.
            fila = new Stack();
            filaPos = new Stack();  // guarda a posicao do comando em 'comandos' quando
                                    // nao foi todo executado.
            fila.push(comandos);
            filaPos.push( new Integer(0) );

            // Processa fila de comandos. A fila e alimentada quando
            // eh encontrado um comando (\i).
            while ( (!fila.empty()) && executando ) {

            	comandos = (java.lang.String[]) fila.pop();
                int posComando = ((Integer) filaPos.pop()).intValue();

		for (int i=posComando; i<comandos.length; i++) {
                    if (comandos[i].startsWith("\\o")) {
		                // Redireciona a saida para 'stdou' ou outro arquivo
		                if (comandos[i].length() < 3) {
	                    	out = System.out;
		                  	outFile = false;
		                }	else {
							// The text after the command letter and its space is the file name;
							// the file is appended to, and \o always turns HTML mode off.
							out = new PrintStream(
								new FileOutputStream(
									new File(comandos[i].substring(3)),true));
							outFile = true;
                        }
                        outHtml = false;
                    } else if (comandos[i].startsWith("\\h")) {
		                // Redireciona a saida para 'stdou', outro arquivo,
		                // formatando tabela em HTML
		                if (comandos[i].length() < 3) {
		                	out = System.out;
		                	outHtml = false;
		                } else {
							// Like \o but printing HTML tables; \h alone returns to plain text on
							// System.out.
							out = new PrintStream (
								new FileOutputStream(new File(comandos[i].substring(3)),true));
		                  	outHtml = true;
                        }
                        outFile = false;
                    } else if (comandos[i].startsWith("\\i")) {
		                // Va para outro arquivo e le a lista de comandos e os
		                // coloca na fila
		                if (comandos[i].length() >= 3) {
		                	try {
						        String[] novos = ComandosArquivoTexto.getComandos(
				                        new FileReader(comandos[i].substring(3)));
                                // Coloca o atual de volta na pilha, para
                                // guardar a posicao atual
                                fila.push(comandos);
                                // The current array is saved with the index of this \i, and i = -1
                                // makes the next pass start the included file at its first
                                // statement, since the loop bound rereads comandos.
                                filaPos.push( new Integer(i) );
                                // referencia o novo comando para realizar
                                // o trabalho
                                comandos = novos;
                                // loop recomeca
                                i = -1;
                            }
		                   	catch (IOException e) {
		                  	    // An unreadable file is reported on standard error and the
		                  	    // remaining commands still run.
		                  	    System.err.println(e.getMessage());
                            }
                        }
                    } else if (comandos[i].startsWith("\\q")) {
                        // With executando false the next prompt is skipped and the while loop
                        // ends, closing the connection.
                        executando = false;
                        break;
                    } else {
		                // executa um comando padrao
                        try {
                            // Only statements returning a result set print anything besides their
                            // echo; a SQLException from one statement is written to the current
                            // output and the loop moves on.
                            PreparedStatement prepStmt = con.prepareStatement(comandos[i]);

                            // Imprime o comando que sera executado
                            out.println("\n"+comandos[i]);

                            // Executa o comando
                            if (prepStmt.execute()) {
    					        // Obtem o resultado da execution em um 'ResultSet', e entao
					            // transfere estas informacoes para um vetor.
					            lista = ResultSetToVector.getVector(prepStmt.getResultSet());

					            // Imprime o vetor
        					    if (outHtml)
					        	     ResultSetToOutput.printHtml(lista, out);
                                else
					        	     ResultSetToOutput.print(lista, out);
						        out.println();
                                out.flush();
                            }
                            prepStmt.close();
                        } catch (SQLException e) {
                            out.println(e.getMessage());
                        }
		            }
                }

            	// When an array finishes without \q, the next prompt line is parsed and pushed
            	// with index 0, so it is the next one popped.
            	if (executando) {
            		// Obtem a lista de comandos do prompt
            		promptLine =  readPrompt(databaseName + "->");
            		comandos = getListComandos(promptLine);
            		// Coloca na fila
            		fila.push(comandos);
            		filaPos.push( new Integer(0) );
                }
            }
            con.close();
        } catch (SQLException e) {
			e.printStackTrace();
            throw e;
        } catch (Exception e) {
   	        e.printStackTrace();
       	    throw new SQLException(e.getMessage());
        }
    }

    /**
     * Outside quotes, ';' ends a command and runs of spaces collapse, leading ones dropped: select
     * 1 ; becomes select 1 with one trailing space. Text after the last ';' is discarded, so a
     * statement needs a closing ';' to run.
     */
    private String[] getListComandos(String sql) {
        String[] vec;
        String element;
        Vector listaComandos;
        StringTokenizer st;
        boolean emAspas;
        StringBuffer sb;

        // Obtem Comandos
        listaComandos = new Vector(20, 5);
        st = new StringTokenizer(sql, ";'\\\" ", true);
        sb = new StringBuffer();
        emAspas = false;
        while (st.hasMoreTokens()) {
            element = st.nextToken();

            // Either quote character toggles emAspas. Inside quotes a backslash is kept and a
            // quote right after it is dropped without toggling: 'it\'s' becomes 'it\s'.
            if (element.charAt(0) == '\'' || element.charAt(0) == '"') {
                if (sb.length() != 0 && sb.charAt(sb.length() - 1) == '\\') {
                    continue;
                } else {
                    emAspas = (emAspas == false);
                    sb.append(element.charAt(0));
                    continue;
                }
            } else if (emAspas || element.charAt(0) != '\\') {
                if (!emAspas && element.charAt(0) == ';') {
                    listaComandos.add(sb.toString());
                    sb = new StringBuffer();
                    continue;
                } else if (!emAspas && element.charAt(0) == ' '
                        && (sb.length() == 0 || sb.charAt(sb.length() - 1) == ' ')) {
                    continue;
                } else {
                    sb.append(element);
                    continue;
                }
            } else {
                // Parte de '\'
                element = retiraEspacos(st);
                // A backslash outside quotes starts a command chosen only by the first character
                // of the next non-space token; nothing after the backslash stops parsing.
                if (element == null)
                    break;

			    // For \o and \h the next non-space token is the file name, so it ends at a space,
			    // quote, ';' or backslash; without a name the bare command is added and parsing
			    // stops.
			    if (element.charAt(0) == 'o') {
				    element = retiraEspacos(st);
				    if (element == null) {
					    listaComandos.add("\\o");
					    break;
				    }
                    listaComandos.add("\\o "+element);
                } else if (element.charAt(0) == 'i') {
                    element = retiraEspacos(st);
                    if (element == null)
                        break;
                    listaComandos.add("\\i "+element);
                } else if (element.charAt(0) == 'q') {
                    listaComandos.add("\\q ");
                } else if (element.charAt(0) == 'h') {
                    element = retiraEspacos(st);
                    if (element == null) {
                        listaComandos.add("\\h");
                        break;
                    }
                    listaComandos.add("\\h "+element);
                }
            }
        }

        // Copia a lista para o vetor de saida
        vec = new String[listaComandos.size()];
        for (int i=0; i<listaComandos.size(); i++) {
            element = (String) listaComandos.get(i);
            vec[i] = element;
        }
        return vec;
    }

    /**
     * Skips single-space tokens and returns the next other token, or null when tokens run out.
     */
    private String retiraEspacos(StringTokenizer st) {
        String s;
        if (st.hasMoreTokens()) {
            s = st.nextToken();
            while (s.charAt(0) == ' ') {
                if (st.hasMoreTokens())
                    s = st.nextToken();
                else
                    return null;
            }
            return s;
        }
        return null;
    }

	/**
	 * The connection string must arrive as one argument; any other count prints the usage text.
	 */
	public static void main(String[] args) {

		System.out.println();

        try {
            if (args.length == 1)
                new Tsql(args[0]);
            else {
                System.out.println("Uso: java tsql.bin.Tsql <string de conexao>");
            	System.out.println("\nstring de conexao: \"<DSN=?>;[HST=?];[COM=?];[CWD=?];[WDD=?];\" " +
                                   "\n\n  DSN   path " +
                                   "\n  HST   host "+
                                   "\n  COM   ativa ou desativa autocommit, opcoes 'auto', 'manual' "+
                                   "\n  CWD   diretorio " +
                                   "\n  WDD   ativa visoes ou checks, opcoes: 'checks', 'views' \n");
            }
        }
        catch( SQLException exc ) {
    	    System.err.println( "SQLException: "+exc.getMessage()+" "+exc.getSQLState()+" "+exc.getErrorCode() );
            exc.printStackTrace();
        }
	}

    private String readPrompt(String prompt) throws IOException {
        System.out.print(prompt);
        if (in == null)
            in = new BufferedReader(new InputStreamReader(System.in));
	    return in.readLine();
    }

    /**
     * Reads bytes up to a newline or end of input, one char per byte, then trims, which also drops
     * a trailing carriage return; a read error gives an empty string.
     */
    private String readPassword(String prompt) {
        try {
            StringBuffer buff=new StringBuffer();
            System.out.print(prompt);
            System.out.flush();
            int x=System.in.read();
            while(x!='\n' && x!= -1) {
                 buff.append((char)x);
                 x=System.in.read();
            }
            return buff.toString().trim();
        } catch (IOException e) {
            return "";
       }
    }
}
