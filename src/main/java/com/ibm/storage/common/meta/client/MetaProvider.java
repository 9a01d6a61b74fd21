/*
 * Builds a metadata tree from an XML resource: classes with their properties and methods, and
 * methods with their parameters, exclusive sets and value arrays. Each element is a MetaElement
 * child of its owner. The constructor loads the error properties and the optional application
 * resources before parsing, because setAttributes reads the application resources to replace
 * display names while the tree is built. After loading, it indexes the commands a user may type in
 * m_deviceCmds and hands the file's version and date to the client. processCommand looks typed
 * commands up in that index, records the method being run and passes the words on to its
 * validation. writeResources walks the same tree to write the localizable strings.
 */
package com.ibm.storage.common.meta.client;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The root of the metadata tree. It loads the metadata file with its error properties and the
 * optional application resources, and runs the commands that a user types.
 */
public class MetaProvider extends MetaElement {

	private static final String PROVIDER_NAME = "MetaProvider";
	/**
	 * Every value array gets this element name, whatever its owner.
	 */
	private static final String VALUE_ARRAY_NAME = "array";

	private MetaProviderClient m_client;
	/**
	 * Classes in document order; getMethodFromCLICmdName searches them in this order.
	 */
	private Vector m_classes = new Vector();
	/**
	 * Texts from the metadata's errors bundle plus any bundle added later through
	 * addErrorResources. A key added later replaces the earlier text.
	 */
	private Properties m_errors = new Properties();
	private Properties m_appResources = null;
	/**
	 * Maps each lower-case CLI name to Class.Method. Filled once, after all classes have loaded.
	 */
	private Properties m_deviceCmds = new Properties();
	/**
	 * Set by processCommand before validation, and null until the first command.
	 */
	private MetaMethod m_processingMethod = null;
	/**
	 * True only while the constructor loads the classes.
	 */
	private boolean m_initializing = true;

	/**
	 * @param initInfo the resource path of the metadata, e.g. "com/x/meta/device.xml"; the error
	 * properties "deviceerrors" and the application resources "device" lie beside it
	 */
	public MetaProvider(Object initInfo, Locale locale, MetaProviderClient client) throws Exception {
		super(PROVIDER_NAME, null);
		m_client = client;
		String metaPath = (String) initInfo;
		// The path must contain a slash and, after it, a dot. For "com/x/meta/device.xml",
		// basePath is "com/x/meta" and name is "/device" with its slash kept, so the bundles are
		// com/x/meta/deviceerrors and com/x/meta/device.
		String basePath = metaPath.substring(0, metaPath.lastIndexOf('/'));
		String name = metaPath.substring(metaPath.lastIndexOf('/'), metaPath.lastIndexOf('.'));

		// The errors bundle is required: ResourceBundle.getBundle throws MissingResourceException
		// when it is absent, and that exception leaves the constructor.
		addErrorResources(getResourceBundle(name + "errors", locale, basePath));
		try {
			// The bundle is copied into Properties before any class loads, because setAttributes
			// looks display names up in it.
			ResourceBundle appBundle = getResourceBundle(name, locale, basePath);
			m_appResources = new Properties();
			for (Enumeration e = appBundle.getKeys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				m_appResources.setProperty(key, appBundle.getString(key));
			}
		} catch (MissingResourceException mre) {
			// the application resources are optional
		}

		// The XML is read through the context class loader, the same loader getResourceBundle
		// uses.
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(metaPath);
		if (in == null) {
			throw new RuntimeException("MetaProvider: the metadata " + metaPath + " was not found");
		}
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			// The stream is closed even when parsing throws.
			in.close();
		}
		// Only the root's direct class children become classes.
		for (Enumeration e = children(root, "class").elements(); e.hasMoreElements();) {
			m_classes.add(loadClass((Element) e.nextElement()));
		}
		// Cleared only after every class has loaded, so isInitializing is true throughout
		// loadClass.
		m_initializing = false;

		// Every command a user may type; the GLOBAL and INVISIBLE methods are internal.
		MetaClass[] classes = getClasses();
		for (int x = 0; x < classes.length; x++) {
			MetaMethod[] methods = classes[x].getMethods();
			for (int y = 0; y < methods.length; y++) {
				int scope = methods[y].getDisplayScope();
				if (scope != META_DISPLAYSCOPE_GLOBAL && scope != META_DISPLAYSCOPE_INVISIBLE) {
					// If two typeable methods share a lower-case CLI name, the later one replaces
					// the earlier mapping.
					m_deviceCmds.setProperty(methods[y].getCLIName().toLowerCase(),
							classes[x].getName() + "." + methods[y].getName());
				}
			}
		}
		// The client gets the version and date only after the whole tree is built. A missing
		// attribute gives the empty string.
		client.initAppData(new MetaInitData(root.getAttribute("version"), root.getAttribute("date")));
	}

	/**
	 * @return the properties bundle basePath + name, e.g. ("/messages", locale, "com/x") gives
	 * the bundle of com/x/messages.properties
	 */
	public static ResourceBundle getResourceBundle(String name, Locale locale, String basePath) {
		// getBundle takes a dotted base name, so slashes become dots: "com/x" + "/help" gives
		// com.x.help.
		return ResourceBundle.getBundle((basePath + name).replace('/', '.'), locale,
				Thread.currentThread().getContextClassLoader());
	}

	/**
	 * Copies the bundle's keys into the error properties.
	 */
	public void addErrorResources(ResourceBundle resBundle) {
		for (Enumeration e = resBundle.getKeys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			// Keys already present are overwritten by this bundle's text.
			m_errors.setProperty(key, resBundle.getString(key));
		}
	}

	public Properties getErrorProperties() {
		return m_errors;
	}

	/**
	 * @return the application resources, or null when there are none
	 */
	public Properties getAppResources() {
		return m_appResources;
	}

	/**
	 * @return the lower-case CLI name of every command a user may type, mapped to Class.Method
	 */
	public Properties getDeviceCmds() {
		return m_deviceCmds;
	}

	public MetaProviderClient getMetaClient() {
		return m_client;
	}

	public MetaClass[] getClasses() {
		return (MetaClass[]) m_classes.toArray(new MetaClass[m_classes.size()]);
	}

	/**
	 * @return the method with this CLI name in any case, or null
	 */
	public MetaMethod getMethodFromCLICmdName(String name) {
		// Classes are searched in document order and methods in declaration order, so when two
		// methods share a CLI name the first one wins.
		for (Enumeration e = m_classes.elements(); e.hasMoreElements();) {
			MetaMethod[] methods = ((MetaClass) e.nextElement()).getMethods();
			for (int x = 0; x < methods.length; x++) {
				if (methods[x].getCLIName().compareToIgnoreCase(name) == 0) {
					return methods[x];
				}
			}
		}
		return null;
	}

	/**
	 * @return the method of the command being run
	 */
	public MetaMethod getProcessingMethod() {
		return m_processingMethod;
	}

	/**
	 * @return true while the metadata is being loaded
	 */
	public boolean isInitializing() {
		return m_initializing;
	}

	/**
	 * Runs one typed command, e.g. "mkvol -cap 10 v1". A help option anywhere after the command
	 * name runs "help command" instead.
	 */
	public void processCommand(String command) throws MetaProcessException {
		StringTokenizer words = new StringTokenizer(command);
		// Empty or all-blank input does nothing.
		if (!words.hasMoreTokens()) {
			return;
		}
		String cmdName = words.nextToken();
		MetaMethod mm = null;
		// Only typeable commands pass this check. A GLOBAL or INVISIBLE method's name is refused
		// here, even though getMethodFromCLICmdName alone would find it.
		if (m_deviceCmds.getProperty(cmdName.toLowerCase()) != null) {
			mm = getMethodFromCLICmdName(cmdName);
		}
		if (mm == null) {
			// No method is known yet, so the error is built from the error properties directly.
			throw new MetaProcessException("syntax.commandnotfound", new Object[] {cmdName}, m_errors);
		}
		boolean helpWanted = false;
		while (words.hasMoreTokens()) {
			// Every word after the command name is checked, so a help option counts even where a
			// parameter value is expected.
			helpWanted |= Arrays.asList(MetaMethod.HELP_OPTIONS).contains(words.nextToken());
		}
		if (helpWanted) {
			// The command is rewritten so the help method receives the original command's CLI name
			// as its argument.
			command = "help " + mm.getCLIName();
			mm = getMethodFromCLICmdName("help");
		}
		// Recorded before validation, because ExclusiveParamSet.setParam reads the processing
		// method to build its error.
		m_processingMethod = mm;
		// getParameters resolves the output flags first, so that reset clears them as well
		mm.getParameters();
		mm.reset();
		// The first token of the preprocessed text is the command name. It is skipped so
		// validateparams starts at the parameters, and validateparams also receives the full text.
		String processed = MetaMethod.preprocessCmd(mm, command);
		StringTokenizer tokens = new StringTokenizer(processed);
		tokens.nextToken();
		mm.validateparams(tokens, processed);
	}

	/**
	 * Writes the localizable strings: the application resources (every class with its
	 * properties, methods and parameters, then each value array and its items, then the units)
	 * and the error resources of the value array items and methods.
	 */
	public void writeResources(BufferedWriter appResources, BufferedWriter errorResources) throws IOException {
		// vUnits and vErrors collect lines during the walk and are written only after all classes
		// and value arrays. valueArrays keeps each value array once, in first-seen order.
		Vector vUnits = new Vector();
		Vector vErrors = new Vector();
		Vector valueArrays = new Vector();
		for (Enumeration e = m_classes.elements(); e.hasMoreElements();) {
			MetaClass mc = (MetaClass) e.nextElement();
			mc.addAppResources(appResources, vUnits);
			// Value arrays are gathered from the class's properties, its methods' parameters and
			// the parameters inside every exclusive set.
			Vector owners = new Vector(mc.m_properties);
			MetaMethod[] methods = mc.getMethods();
			for (int x = 0; x < methods.length; x++) {
				methods[x].addErrorResources(vErrors);
				owners.addAll(methods[x].m_parameters);
				if (methods[x].hasExclusiveParamSets()) {
					for (Enumeration s = methods[x].getExclusiveParamSets().elements(); s.hasMoreElements();) {
						owners.addAll(((ExclusiveParamSet) s.nextElement()).m_theSet);
					}
				}
			}
			for (Enumeration o = owners.elements(); o.hasMoreElements();) {
				ValueArray va = ((MetaElement) o.nextElement()).getValueArray();
				// A parameter that took its property sibling's value array holds the same object,
				// so contains keeps that array to one entry and its strings are written once.
				if (va != null && !valueArrays.contains(va)) {
					valueArrays.add(va);
				}
			}
		}
		for (Enumeration e = valueArrays.elements(); e.hasMoreElements();) {
			ValueArray va = (ValueArray) e.nextElement();
			va.addAppResources(appResources, vUnits);
			for (Enumeration i = va.enumValueArray().elements(); i.hasMoreElements();) {
				ValueArrayItem item = (ValueArrayItem) i.nextElement();
				item.addAppResources(appResources, vUnits);
				item.addErrorResources(vErrors);
			}
		}
		// The units go after all other application strings.
		writeLines(appResources, vUnits);
		writeLines(errorResources, vErrors);
	}

	private static void writeLines(BufferedWriter ow, Vector lines) throws IOException {
		for (Enumeration e = lines.elements(); e.hasMoreElements();) {
			ow.write((String) e.nextElement());
			ow.newLine();
		}
		// The writers are flushed but not closed.
		ow.flush();
	}

	private MetaClass loadClass(Element ce) {
		MetaClass mc = new MetaClass(ce.getAttribute("name"), this);
		setAttributes(mc, ce);
		// Without a vieworder attribute, getViewOrder derives the order from the properties.
		if (ce.hasAttribute("vieworder")) {
			mc.setViewOrder(ce.getAttribute("vieworder"));
		}
		for (Enumeration e = children(ce, "property").elements(); e.hasMoreElements();) {
			Element pe = (Element) e.nextElement();
			MetaProperty mp = new MetaProperty(pe.getAttribute("name"), mc);
			setAttributes(mp, pe);
			if (pe.hasAttribute("delimiter")) {
				mp.setDelimiter(pe.getAttribute("delimiter"));
			}
			if (pe.hasAttribute("allsupported")) {
				mp.setAllSupported(pe.getAttribute("allsupported"));
			}
			// The value array is attached before the property joins the class.
			loadValueArray(mp, pe);
			mc.addProperty(mp);
		}
		Vector methodElements = children(ce, "method");
		for (Enumeration e = methodElements.elements(); e.hasMoreElements();) {
			mc.addMethod(loadMethod(mc, (Element) e.nextElement()));
		}
		// a base method may stand later in the file than the method based on it
		for (Enumeration e = methodElements.elements(); e.hasMoreElements();) {
			Element me = (Element) e.nextElement();
			if (me.hasAttribute("base")) {
				MetaMethod mm = (MetaMethod) getElementByName(me.getAttribute("name"), mc.getMethods());
				// The base is looked up by method name, not CLI name, and only within this class.
				mm.setBaseMethod((MetaMethod) getElementByName(me.getAttribute("base"), mc.getMethods()));
			}
		}
		return mc;
	}

	private MetaMethod loadMethod(MetaClass mc, Element me) {
		MetaMethod mm = new MetaMethod(me.getAttribute("name"), mc);
		setAttributes(mm, me);
		String value;
		// The value setters run only when the attribute is present. The flag setters run only when
		// getBoolean of the attribute is true, so a flag is only ever switched on.
		if ((value = attribute(me, "intrinsic")) != null) mm.setIntrinsic(value);
		if ((value = attribute(me, "multipletargets")) != null) mm.setMultipleTargets(value);
		if (getBoolean(me.getAttribute("confirm"))) mm.setConfirm();
		if (getBoolean(me.getAttribute("customhandler"))) mm.setCustomHandler();
		if (getBoolean(me.getAttribute("rawoutput"))) mm.setRawOutput();
		if (getBoolean(me.getAttribute("unsupported"))) mm.setUnsupported();
		if (getBoolean(me.getAttribute("useformatoptions"))) mm.setUseFormatOptions();
		if (getBoolean(me.getAttribute("customerrorhandler"))) mm.setCustomErrorHandler();
		if (getBoolean(me.getAttribute("extravalidation"))) mm.setExtraValidation();
		if ((value = attribute(me, "excludedproperties")) != null) mm.excludedProperties(value);

		Vector paramElements = new Vector();
		// Children are read in document order, mixing plain parameters and exclusive sets. Both
		// kinds go into paramElements for the alternate pass.
		for (Enumeration e = children(me, null).elements(); e.hasMoreElements();) {
			Element child = (Element) e.nextElement();
			if (child.getNodeName().equals("parameter")) {
				mm.addParameter(loadParameter(mm, child));
				paramElements.add(child);
			} else if (child.getNodeName().equals("exclusive")) {
				ExclusiveParamSet set = new ExclusiveParamSet(child.getAttribute("name"), mm);
				setAttributes(set, child);
				for (Enumeration p = children(child, "parameter").elements(); p.hasMoreElements();) {
					Element pe = (Element) p.nextElement();
					// A parameter inside a set has the set as its parent, which is why
					// MetaParameter.getMethodParent walks upward.
					set.m_theSet.add(loadParameter(set, pe));
					paramElements.add(pe);
				}
				mm.addExclusiveParamSet(set);
			}
		}
		for (Enumeration e = paramElements.elements(); e.hasMoreElements();) {
			Element pe = (Element) e.nextElement();
			// Alternates are linked only once every parameter exists, so an alternate may be
			// declared after its primary. setAlternate also sets the alternate's primary.
			if (pe.hasAttribute("alternate")) {
				mm.getParamByName(pe.getAttribute("name")).setAlternate(mm.getParamByName(pe.getAttribute("alternate")));
			}
		}
		return mm;
	}

	private MetaParameter loadParameter(MetaElement parent, Element pe) {
		MetaParameter mp = new MetaParameter(pe.getAttribute("name"), parent);
		setAttributes(mp, pe);
		String value;
		if ((value = attribute(pe, "optional")) != null) mp.setOptional(value);
		if ((value = attribute(pe, "in")) != null) mp.setIn(value);
		if ((value = attribute(pe, "syntax")) != null) mp.setSyntax(value);
		if ((value = attribute(pe, "delimiter")) != null) mp.setDelimiter(value);
		if ((value = attribute(pe, "dependency")) != null) mp.setDependency(value);
		if ((value = attribute(pe, "promptcontext")) != null) mp.setPromptContext(value);
		loadValueArray(mp, pe);
		// A parameter without its own value array shares the one of the class property with the
		// same name. This works because loadClass loads every property before any method.
		MetaProperty sibling = mp.getPropertySibling();
		if (!mp.hasValueArray() && sibling != null) {
			mp.setValueArray(sibling.getValueArray());
		}
		return mp;
	}

	private void loadValueArray(MetaElement owner, Element oe) {
		Vector arrays = children(oe, "valuearray");
		if (arrays.isEmpty()) {
			return;
		}
		// Only the first valuearray child counts. bit="true" makes a BitValueArray, whose item
		// numbers combine by OR.
		Element ae = (Element) arrays.firstElement();
		ValueArray va = getBoolean(ae.getAttribute("bit"))
				? new BitValueArray(VALUE_ARRAY_NAME, owner) : new ValueArray(VALUE_ARRAY_NAME, owner);
		setAttributes(va, ae);
		for (Enumeration e = children(ae, "item").elements(); e.hasMoreElements();) {
			Element ie = (Element) e.nextElement();
			ValueArrayItem item = new ValueArrayItem(ie.getAttribute("name"), va);
			setAttributes(item, ie);
			// Items keep their document order.
			va.m_valueArray.add(item);
		}
		owner.setValueArray(va);
	}

	/**
	 * Sets what every kind of element may carry; a display name in the application resources
	 * replaces the metadata's own.
	 */
	private void setAttributes(MetaElement me, Element e) {
		String value;
		if ((value = attribute(e, "cliname")) != null) me.setCLIName(value);
		if ((value = attribute(e, "displayname")) != null) me.setDisplayName(value);
		if ((value = attribute(e, "datatype")) != null) me.setDataType(value);
		if ((value = attribute(e, "displayscope")) != null) me.setDisplayScope(value);
		if ((value = attribute(e, "default")) != null) me.setDefault(value);
		if ((value = attribute(e, "units")) != null) me.setUnits(value);
		if ((value = attribute(e, "maxlen")) != null) me.setMaxLen(getIntFromString(value));
		if ((value = attribute(e, "minvalue")) != null) me.setMinValue(value);
		if ((value = attribute(e, "maxvalue")) != null) me.setMaxValue(value);
		if (getBoolean(e.getAttribute("whitespace"))) me.setWhitespace();
		if ((value = attribute(e, "static")) != null) me.setStatic(value);
		if (getBoolean(e.getAttribute("supportonly"))) me.setSupportOnly();
		// This runs last, so text in the application resources wins over a displayname attribute.
		// The lookup key is the element's localization path.
		if (m_appResources != null && (value = m_appResources.getProperty(me.getLocalizationPath())) != null) {
			me.setDisplayName(value);
		}
	}

	private static String attribute(Element e, String name) {
		// getAttribute returns "" for an absent attribute, so hasAttribute is what tells an absent
		// attribute from an empty one.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/**
	 * @return the child elements of the given tag, or all of them when tag is null
	 */
	private static Vector children(Element parent, String tag) {
		Vector v = new Vector();
		// Only direct children count; text and comment nodes are skipped.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || n.getNodeName().equals(tag))) {
				v.add(n);
			}
		}
		return v;
	}
}
