package tsql.bin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Retira os comandos de um arquivo texto, exclui os comentarios e gera uma
 * lista de comandos separados por ';' (ponto e virgula).
 *
 */
public abstract class ComandosArquivoTexto {

    public static String[] getComandos(FileReader fr) throws IOException {
        String line, query, token;
        StringBuffer sb;
        BufferedReader br;
        StringTokenizer st;
        boolean next, atrasBar, comment, atrasAst;
        char c;
        int length, fase;

        Vector listaQueries = new Vector(10, 3);
        br = new BufferedReader(fr);
        comment = next = false;
        sb = new StringBuffer();
        line = br.readLine();

        // Loop das linhas
        while (line != null) {

            // Syntaxe: ;/*-'\
            // 'next' continua de uma linha para outra: string em varias linhas
            atrasAst = atrasBar = false;
            fase = 0;
            // Delimiters come back as one-character tokens, so a token that starts with a
            // delimiter is exactly that character.
            st = new StringTokenizer(line, ";/*-'\\", true);

            // Loop dos tokens da linha
            while (st.hasMoreTokens()) {
                token = st.nextToken();
                c = token.charAt(0);
                length = token.length();
                // Inside a block comment every token is dropped until a '*' token is directly
                // followed by '/'. atrasAst is reset per line, so a '*' ending one line and a '/'
                // starting the next do not close it.
                if (comment) {
                    if (atrasAst == true && c == '/')
                        comment = false;
                    if (c == '*' && length == 1)
                        atrasAst = true;
                    else
                        atrasAst = false;
                    continue;
                }
                // ignora quando for string
                if (next) {
                    // Inside a string, the token after a backslash is kept without being checked,
                    // so \' does not end the string.
                    if (atrasBar == true) {
                        atrasBar = false;
                    } else if (c == '\\') {
                        atrasBar = true;
                    } else if (c == '\'') {
                        next = false;
                    }
                    sb.append(token);
                    continue;
                }
                if (fase == 1) {
                    fase = 0;
                    if (c == '*') {
                        comment = true; // /*
                        continue;
                    } else if (c == '/')
                        break; // //
                    else
                        sb.append("/"); // /
                }
                // Continuacao de fase1
                // Pode ser '-'
                if (fase == 2) {
                    // fase 2 means a '-' is pending: "--" drops the rest of the line, and anything
                    // else puts the '-' back.
                    fase = 0;
                    if (c == '-')
                        break; // --
                    else
                        sb.append("-"); // -
                } else {
                    if (c == '-') {
                        fase = 2;
                        continue;
                    }
                }
                if (c == '\'') {
                    next = true;
                    sb.append(c);
                } else if (c == '/') {
                    fase = 1;
                } else if (c == ';') {
                    listaQueries.add(sb.toString());
                    sb = new StringBuffer();
                } else {
                    // Every whitespace-separated word gets one leading space, so runs of spaces
                    // and tabs collapse, e.g. "select  a" becomes " select a".
                    StringTokenizer s2 = new StringTokenizer(token);
                    while (s2.hasMoreTokens())
                        sb.append(new StringBuffer().append(" ").append(s2.nextToken()).toString());
                }
            }
            // A '/' or '-' still pending at the end of a line is kept as text.
            if (fase == 1) {
                sb.append("/");
            } else if (fase == 2) {
                sb.append("-");
            }
            if (next)
                sb.append("\n"); // a quebra de linha faz parte da string
            line = br.readLine();
        }
        // ultimo comando sem ';' no fim do arquivo
        listaQueries.add(sb.toString());

        // percorre a lista procurando por strings do tipo " " ou "", excluindo da
        // saida
	    String[] strArr = new String[listaQueries.size()];
	    // Statements that are blank after trimming, such as the one after a final ';', are skipped
	    // and the order is kept.
	    int nStr = 0;
	    for (int i = 0; i < listaQueries.size(); i++) {
			query = (String) listaQueries.get(i);
			if (query.trim().length() != 0)
			    strArr[nStr++] = query;
	    }
        return Arrays.copyOf(strArr, nStr);
    }
}
