/*
 * Reads a line from standard input while a background thread prints the prompt, then keeps writing
 * a backspace and a space every millisecond to overwrite echoed characters. Masking stops once the
 * first character arrives or reading ends, and readPassword returns the line without its
 * terminator.
 */
package tsql.bin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class PasswordFromPrompt extends Thread {

	boolean finish,begin;
	String prompt;
	PrintStream out;
	
	public PasswordFromPrompt(String str) {
		finish = begin = false;
		prompt = str;
    }
	    
	public void run() {
		out = System.out;
		out.print(prompt);
		out.flush();
		// apaga o que e' digitado ate o fim da linha
		while (!begin && !finish) {
			out.print("\010 ");
			out.flush();
			try {
				sleep(1);
			} catch (InterruptedException e) { }
		}
	}
	    	    
	private void stopMasking() {
		finish = true;
    }
        
    private void startMasking () {
		begin = true;
    }
    
	public static String readPassword(String str) throws IOException {
	
	    PasswordFromPrompt t;
		BufferedReader in;
		int ch;
		String st, resto;
		
		t = new PasswordFromPrompt(str);
		t.start();
		in = new BufferedReader(new InputStreamReader(System.in));
		st = "";
		try {
		    // The first character is read directly so masking can stop as soon as input arrives; a
		    // bare newline or end of input gives an empty string.
		    ch = System.in.read();
		    t.startMasking();
		    if (ch != '\n' && ch != -1) {
			    st += (char) ch;
			    resto = in.readLine();
			    if (resto != null) // fim da entrada sem '\n'
				    st += resto;
		    }
		} catch (IOException e) {
			t.stopMasking();
			throw e;
		}
		t.stopMasking();
		try {
		    t.sleep(100);
		} catch (InterruptedException e) {}		
		return st;
	}
}
