/*
 * Carries out, against a StorageServer, the commands that MetaProvider has parsed for the command
 * line, and holds what they produce until output prints it. Queries add MetaInstance objects to
 * m_instances and help appends to m_text; output prints both in m_currentFormat, and
 * processCompleted empties them. Every server call first passes through request, which reports it
 * when verbose is on. A return code other than RC_OK goes to the method's custom error handler and
 * then to performErrorHandling. handleCommandException prints a failed command on standard error
 * and keeps its category, which CLIMain.run returns as the exit status.
 */
package com.ibm.storage.common.cli;

import com.ibm.storage.common.meta.client.MetaClass;
import com.ibm.storage.common.meta.client.MetaFunction;
import com.ibm.storage.common.meta.client.MetaInstance;
import com.ibm.storage.common.meta.client.MetaMethod;
import com.ibm.storage.common.meta.client.MetaOutputFormat;
import com.ibm.storage.common.meta.client.MetaParameter;
import com.ibm.storage.common.meta.client.MetaProcessException;
import com.ibm.storage.common.meta.client.MetaProperty;
import com.ibm.storage.common.meta.client.MetaProvider;
import com.ibm.storage.common.meta.client.MetaProviderClient;
import com.ibm.storage.common.meta.client.ParamHelpTable;
import com.ibm.storage.standin.StorageServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The command line's client: it sends the commands to the storage server and prints what they
 * produce in the current output format.
 */
public class CLIProviderClient extends MetaProviderClient {

	private static final String NEWLINE = System.getProperty("line.separator");
	/**
	 * Width passed to Util.formatLine for the help description and usage lines.
	 */
	private static final int HELP_WIDTH = 80;

	private CLIEnvironment m_cliEnv;
	/**
	 * Null until triggerConnection sets it. enumerate, modify, create and invoke all call through
	 * it, so a connection must exist before any command reaches them.
	 */
	private StorageServer m_server = null;
	private MetaOutputFormat m_baseFormat = new MetaOutputFormat();
	/**
	 * m_currentFormat is the one read by output, printInstances, printRows, request and the help
	 * depth; this class only stores and returns m_baseFormat.
	 */
	private MetaOutputFormat m_currentFormat = new MetaOutputFormat();

	// what the command produced: the instances listed and the help text
	private Vector m_instances = new Vector();
	private StringBuffer m_text = new StringBuffer();

	/**
	 * Set only in handleCommandException and never cleared, so a later successful command leaves
	 * an earlier error's category in place.
	 */
	private int m_lastCategory = 0;

	public CLIProviderClient(CLIEnvironment env) {
		super(env);
		m_cliEnv = env;
		// Registers the environment's message bundle with the client's error resources.
		addErrorResources(env.getMessages());
	}

	public MetaOutputFormat getBaseOutputFormats() {
		return m_baseFormat;
	}

	public void setBaseOutputFormats(MetaOutputFormat format) {
		m_baseFormat = format;
	}

	public MetaOutputFormat getCurrentOutputFormat() {
		return m_currentFormat;
	}

	public void setCurrentOutputFormat(MetaOutputFormat format) {
		m_currentFormat = format;
	}

	/**
	 * @return the category of the last error handled, 0 when there was none
	 */
	public int getLastCategory() {
		return m_lastCategory;
	}

	public boolean isConnected() {
		return m_server != null;
	}

	public void triggerConnection() throws MetaProcessException {
		m_server = new StorageServer();
	}

	public int validateInstance(MetaMethod mm, String currentSelection) {
		// Each check costs a full enumerate request to the server. The typed name is looked up
		// among the returned map's keys; with instances v1 and v2, "v2" gives MPC_OBJECT_FOUND and
		// "v3" gives MPC_OBJECT_NOT_FOUND.
		return enumerate((MetaClass) mm.getParent()).containsKey(currentSelection)
				? MPC_OBJECT_FOUND : MPC_OBJECT_NOT_FOUND;
	}

	public int validateInstance(MetaMethod mm) {
		// Checks the value of the method's nameless parameter.
		return validateInstance(mm, mm.getNamelessParameter().getValue());
	}

	public Object[] buildQueryObject(MetaMethod mm, Hashtable parameters, String[] propNames) {
		// The order is fixed: executeQueryCommand reads the method, the filter table and the names
		// back from indexes 0, 1 and 2.
		return new Object[] {mm, parameters, propNames};
	}

	/**
	 * Lists the class's instances that pass the filters and names of the query object.
	 */
	public Object[] executeQueryCommand(Object[] parmList, MetaClass mc) throws MetaProcessException {
		MetaMethod mm = (MetaMethod) parmList[0];
		Hashtable filters = (Hashtable) parmList[1];
		MetaProperty[] properties = mc.getProperties();
		Vector found = new Vector();
		// Builds one MetaInstance per server instance, in the key order of the returned TreeMap,
		// and gives every class property a value. A property the server left out becomes the empty
		// string, which printInstances shows as "-".
		for (Iterator i = enumerate(mc).values().iterator(); i.hasNext();) {
			Hashtable values = (Hashtable) i.next();
			MetaInstance mi = new MetaInstance(mc, mm.getExcludedProperties(), getListener());
			for (int x = 0; x < properties.length; x++) {
				String value = (String) values.get(properties[x].getName());
				mi.addProperty(properties[x], value == null ? "" : value);
			}
			found.add(mi);
		}
		MetaInstance[] instances = (MetaInstance[]) found.toArray(new MetaInstance[found.size()]);
		// A null filter table skips argument filtering, but filterByNames always runs on what is
		// left.
		if (filters != null) {
			instances = filterByArguments(mm, filters, instances);
		}
		instances = filterByNames(mm, (String[]) parmList[2], instances);
		// An empty result throws instead of printing an empty listing, so nothing from this query
		// is added to m_instances.
		if (instances.length == 0) {
			throw new MetaProcessException(mm, "app.common.ls.noinstances", null);
		}
		// Appended, not replaced, so instances from successive calls accumulate until
		// processCompleted clears the list.
		m_instances.addAll(Arrays.asList(instances));
		return instances;
	}

	public void executeChangeCommand(Hashtable selection, MetaClass modclas, MetaMethod mpms,
			String instanceName) throws MetaProcessException {
		// selection maps names to MetaParameter objects. Only the in-parameters that mirror a
		// class property are sent, by property name.
		Hashtable values = propertyValues(modclas, selection.elements());
		MetaParameter moniker = (MetaParameter) selection.get(MetaMethod.MONIKER_CLINAME);
		String newName = null;
		// A moniker renames the instance. Its value goes to the server as the new name and also as
		// the value of the class's first key property.
		if (moniker != null) {
			newName = moniker.getValue();
			values.put(modclas.getKeys()[0].getName(), newName);
		}
		request("modify", modclas, instanceName);
		// The return code is checked against instanceName, the name the server was asked to
		// change.
		checkReturnCode(mpms, m_server.modify(modclas.getName(), instanceName, newName, values), instanceName);
	}

	/**
	 * An intrinsic method creates the target; any other method runs on it.
	 */
	public void executeExtrinsicCommand(MetaMethod mpms, MetaClass mc) throws MetaProcessException {
		String name = mpms.getNamelessParameter().getValue();
		int rc;
		if (mpms.isIntrinsic()) {
			request("create", mc, name);
			// create receives every in-parameter of the method that mirrors a class property.
			rc = m_server.create(mc.getName(), name,
					propertyValues(mc, new Vector(Arrays.asList(mpms.getParameters())).elements()));
		} else {
			request(mpms.getName(), mc, name);
			// Any other method is invoked by its own name, and no parameter values are sent.
			rc = m_server.invoke(mc.getName(), name, mpms.getName());
		}
		checkReturnCode(mpms, rc, name);
	}

	/**
	 * Without a command name: every command with its description. With one: its description and
	 * usage; -s gives the usage only and -l adds the parameter table.
	 */
	public void executeHelpCommand(MetaMethod mpms) throws MetaProcessException {
		// The description texts are keyed by CLI command name and come from the /help bundle under
		// the path that getBaseHelpLocale returns.
		ResourceBundle texts = MetaProvider.getResourceBundle("/help", m_cliEnv.getLocale(), m_cliEnv.getBaseHelpLocale());
		String cmdName = mpms.getParamByName("CommandName").getValue();
		// Depth "s" drops the description line and "l" adds the parameter table. Any other value
		// gives the description and the usage.
		String depth = m_currentFormat.getdepth();
		if (cmdName.length() == 0) {
			// getDeviceCmds keys are lower-case CLI names, so the TreeSet lists every typeable
			// command in alphabetical order.
			TreeSet commands = new TreeSet(getProvider().getDeviceCmds().keySet());
			// Descriptions start two spaces past the longest name. With ls (2) and mkvol (5) the
			// width is 5: ls is followed by 5 spaces and mkvol by 2.
			int width = 0;
			for (Iterator i = commands.iterator(); i.hasNext();) {
				width = Math.max(width, ((String) i.next()).length());
			}
			for (Iterator i = commands.iterator(); i.hasNext();) {
				String command = (String) i.next();
				m_text.append(command + Util.createBuffer(" ", width - command.length() + 2)
						+ text(texts, command) + NEWLINE);
			}
			return;
		}
		// The name matches in any case, so "help MKVOL" finds mkvol.
		MetaMethod mm = getProvider().getMethodFromCLICmdName(cmdName);
		if (!depth.equals("s")) {
			m_text.append(Util.formatLine(mm.getCLIName() + " - " + text(texts, mm.getCLIName()), HELP_WIDTH)
					+ NEWLINE + NEWLINE);
		}
		m_text.append(Util.formatLine(text(m_cliEnv.getMessages(), "HELP_USAGE") + " " + mm.getUsage(), HELP_WIDTH) + NEWLINE);
		if (depth.equals("l")) {
			// The table covers the method's direct parameters and takes its texts from the help
			// bundle.
			ParamHelpTable table = new ParamHelpTable(mm, new Vector(Arrays.asList(mm.getParameters())).elements());
			m_text.append(NEWLINE + text(m_cliEnv.getMessages(), "HELP_PARAMETERS") + NEWLINE + table.getTable(texts));
		}
	}

	/**
	 * No property functions are defined for this command line.
	 */
	public Object executePropertyFunction(MetaFunction name, Object[] parameters, String instanceName) {
		return null;
	}

	/**
	 * Calls Class_Method(MetaMethod) on the environment's custom handler class, if there is one.
	 */
	public void executeCustomHandler(MetaMethod mm) throws MetaProcessException {
		// Without a handler class, custom handling does nothing.
		Class handlers = m_cliEnv.getCustomHandlerClass();
		if (handlers == null) {
			return;
		}
		try {
			// The handler is the public method named Class_Method that takes one MetaMethod. For
			// class Volume and method create it is Volume_create(MetaMethod). It runs on a new
			// instance made with the no-argument constructor on every call.
			Method handler = handlers.getMethod(mm.getParent().getName() + "_" + mm.getName(), new Class[] {MetaMethod.class});
			handler.invoke(handlers.getDeclaredConstructor().newInstance(), new Object[] {mm});
		} catch (NoSuchMethodException nsme) {
			// the handler class has no handler for this method
		} catch (InvocationTargetException ite) {
			// The exception thrown inside the handler is unwrapped and rethrown as a
			// MetaProcessException.
			throw (MetaProcessException) ite.getTargetException();
		} catch (ReflectiveOperationException roe) {
			// Other reflection failures, such as a class with no accessible no-argument
			// constructor, become an unchecked exception.
			throw new RuntimeException("CLIProviderClient.executeCustomHandler: " + roe.getMessage());
		}
	}

	/**
	 * Asks the user; "y" answers yes.
	 */
	public boolean confirm(String message) {
		System.out.print(message + " ");
		System.out.flush();
		String answer = Util.readLine();
		// Only y or Y, after trimming, answers yes. End of input (null) answers no.
		return answer != null && answer.trim().equalsIgnoreCase("y");
	}

	/**
	 * Prints the help text and the listed instances in the current output format.
	 */
	public void output() {
		// The help text is printed before any instance listing.
		System.out.print(m_text);
		if (!m_instances.isEmpty()) {
			printInstances();
		}
		System.out.flush();
	}

	public void handleFeedback(MetaProcessException exception) {
		// Feedback goes to standard output and leaves m_lastCategory unchanged.
		System.out.println(exception.getErrorID() + " " + exception.getMessage());
	}

	public void handleCommandException(MetaProcessException exception) {
		// Errors go to standard error, and the category is kept for the exit status.
		System.err.println(exception.getErrorID() + " " + exception.getMessage());
		m_lastCategory = exception.getCategory();
	}

	public void processCompleted() {
		// Empties both buffers so the next command's output holds only its own text and instances.
		m_text.setLength(0);
		m_instances.clear();
	}

	private void printInstances() {
		MetaOutputFormat format = m_currentFormat;
		// Maps the depth to a MetaInstance scope: "s" gives 1, "l" gives 2 and anything else gives
		// 0.
		int scope = format.getdepth().equals("s") ? 1 : (format.getdepth().equals("l") ? 2 : 0);
		if (format.getBanner()) {
			System.out.println(MessageFormat.format(text(m_cliEnv.getMessages(), "BANNER"), getVersion(), getDate()));
		}
		Vector header = new Vector();
		Vector rows = new Vector();
		// XML output prints one trimmed XML block per instance as a row, with no header and no
		// column widths. The pager still applies.
		if (format.getFormatType() == MetaOutputFormat.FORMAT_XML) {
			for (Enumeration e = m_instances.elements(); e.hasMoreElements();) {
				MetaInstance mi = (MetaInstance) e.nextElement();
				rows.add(mi.toXML(mi.getPropertyNames(scope)).trim());
			}
			printRows(header, rows);
			return;
		}
		// Column titles and their count come from the first instance, and every later row is read
		// by the same indexes.
		Vector columns = ((MetaInstance) m_instances.firstElement()).getProperties(scope);
		String[] titles = new String[columns.size()];
		int[] widths = new int[columns.size()];
		for (int x = 0; x < titles.length; x++) {
			MetaProperty mp = (MetaProperty) columns.elementAt(x);
			// Units appear in parentheses after the title, as in "Capacity (GB)". Each column
			// starts as wide as its title.
			titles[x] = mp.getDisplayName() + (mp.hasUnits() ? " (" + mp.getUnits() + ")" : "");
			widths[x] = titles[x].length();
		}
		Vector values = new Vector();
		for (Enumeration e = m_instances.elements(); e.hasMoreElements();) {
			Vector properties = ((MetaInstance) e.nextElement()).getProperties(scope);
			String[] row = new String[titles.length];
			for (int x = 0; x < row.length; x++) {
				String value = ((MetaProperty) properties.elementAt(x)).getValue();
				// Empty values print as "-", and each column grows to its widest cell. Title
				// "Name" (4) with values v1 and volume01 gives a width of 8.
				row[x] = (value.length() == 0) ? "-" : value;
				widths[x] = Math.max(widths[x], row[x].length());
			}
			values.add(row);
		}
		// Delimited output joins the titles with the delimiter and has no dash line. The default
		// format pads the columns and adds a line of dashes as wide as each column.
		boolean delim = format.getFormatType() == MetaOutputFormat.FORMAT_DELIM;
		if (format.getHeader()) {
			header.add(joinRow(titles, widths, delim ? format.getDelimChars() : null));
			if (!delim) {
				String[] dashes = new String[titles.length];
				for (int x = 0; x < dashes.length; x++) {
					dashes[x] = Util.createBuffer("-", widths[x]);
				}
				header.add(joinRow(dashes, widths, null));
			}
		}
		for (Enumeration e = values.elements(); e.hasMoreElements();) {
			rows.add(joinRow((String[]) e.nextElement(), widths, delim ? format.getDelimChars() : null));
		}
		printRows(header, rows);
	}

	/**
	 * Joins with the delimiter, or with the columns padded to their widths when it is null.
	 */
	private static String joinRow(String[] row, int[] widths, String delimiter) {
		// The last column is never padded, so lines end without trailing spaces. Row {v1, 10} with
		// widths {4, 3} gives "v1" plus 2 pad spaces, then the two-space gap, then "10".
		StringBuffer sb = new StringBuffer();
		for (int x = 0; x < row.length; x++) {
			if (x > 0) {
				sb.append(delimiter != null ? delimiter : "  ");
			}
			sb.append(row[x]);
			if (delimiter == null && x < row.length - 1) {
				sb.append(Util.createBuffer(" ", widths[x] - row[x].length()));
			}
		}
		return sb.toString();
	}

	/**
	 * With the pager on, waits for Enter after every page of rows that has more rows after it.
	 */
	private void printRows(Vector header, Vector rows) {
		// Header lines print once, ahead of the rows, and the pager does not count them.
		for (Enumeration e = header.elements(); e.hasMoreElements();) {
			System.out.println(e.nextElement());
		}
		for (int x = 0; x < rows.size(); x++) {
			System.out.println(rows.elementAt(x));
			// With 24 pager rows and 50 rows, it pauses after rows 24 and 48 but not after 50,
			// since nothing follows. The line the user enters is discarded.
			if (m_currentFormat.getPager() && (x + 1) % m_currentFormat.getPagerRows() == 0 && x + 1 < rows.size()) {
				System.out.print(text(m_cliEnv.getMessages(), "PAGER_PROMPT"));
				System.out.flush();
				Util.readLine();
			}
		}
	}

	/**
	 * Sends the parameters that mirror a property of the class, by property name.
	 */
	private static Hashtable propertyValues(MetaClass mc, Enumeration params) {
		Hashtable values = new Hashtable();
		while (params.hasMoreElements()) {
			MetaParameter mp = (MetaParameter) params.nextElement();
			// A parameter is sent only when it is an in-parameter and the class has a property of
			// the same name; out-only or unmatched parameters are dropped.
			if (mp.isIn() && mc.getPropertyByName(mp.getName()) != null) {
				values.put(mp.getName(), mp.getValue());
			}
		}
		return values;
	}

	private TreeMap enumerate(MetaClass mc) {
		// Every enumerate is reported first. The server's map has instance names as keys and
		// Hashtables of property values as values.
		request("enumerate", mc, null);
		return m_server.enumerate(mc.getName());
	}

	/**
	 * With -v on, tells the listener of each request to the server.
	 */
	private void request(String operation, MetaClass mc, String name) {
		if (m_currentFormat.getVerbose()) {
			// Priority 0. Class-wide requests such as enumerate show an empty name.
			addMessage("VERBOSE_REQUEST", new Object[] {operation, mc.getName(), name == null ? "" : name}, 0);
		}
	}

	private void checkReturnCode(MetaMethod mm, int rc, String name) throws MetaProcessException {
		if (rc != StorageServer.RC_OK) {
			// The custom error handler gets the numeric code first. performErrorHandling then gets
			// it as text, for example rc 12 as "12".
			mm.performCustomErrorHandler(Integer.valueOf(rc), name);
			performErrorHandling(mm, String.valueOf(rc));
		}
	}

	private static String text(ResourceBundle bundle, String key) {
		// A null from Util.getString becomes the empty string, so help, banner and pager lines
		// omit the text rather than printing "null".
		String value = Util.getString(bundle, key);
		return (value == null) ? "" : value;
	}
}
