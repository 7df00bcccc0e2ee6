package tsql.jdbc3.format;

/**
 * Formatacao das mensagens de erro do Motor.
 */
public abstract class Format {

	/**
	 * Troca cada "%s" do formato pelo proximo argumento; sem argumentos
	 * restantes (ou sem argumentos), o "%s" fica vazio.
	 */
	public static String sprintf(String fmt, String[] args) {
		StringBuffer sb = new StringBuffer();
		int arg = 0, ini = 0, pos;
		while ((pos = fmt.indexOf("%s", ini)) >= 0) {
			sb.append(fmt, ini, pos);
			if (args != null && arg < args.length && args[arg] != null)
				sb.append(args[arg]);
			arg++;
			ini = pos + 2;
		}
		sb.append(fmt.substring(ini));
		return sb.toString();
	}
}
