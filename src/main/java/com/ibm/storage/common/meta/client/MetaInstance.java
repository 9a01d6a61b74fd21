package com.ibm.storage.common.meta.client;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Holds the property copies of one instance of a MetaClass, kept in three groups: normal,
 * separator and excluded.
 */
public class MetaInstance extends Observable {

	private static final String XML_FORMAT_INSTANCE = "<INSTANCE CLASSNAME=\"{0}\">{1}</INSTANCE>";
	private static final String XML_FORMAT_PROPERTY = "<PROPERTY NAME=\"{0}\">{1}{2}</PROPERTY>";
	private static final String XML_FORMAT_VALUE = "<VALUE TYPE=\"{0}\">{1}</VALUE>";
	private static final String XML_FORMAT_DISPLAYVALUE = "<DISPLAY TYPE=\"{0}\">{1}</DISPLAY>";
	
	/**
	 * Indexes into the group arrays built by getProperty and addProperty. The group order also
	 * sets the search order.
	 */
	private static final int NORMAL_PROPERTIES = 0;
	private static final int SEPARATOR_PROPERTIES = 1;
	private static final int EXCLUDED_PROPERTIES = 2;
	
	private Vector m_normalProps = new Vector();
	private Vector m_separatorProps = new Vector();
	private Vector m_excludedProps = new Vector();

	private MetaClass m_mc;
    
    private Observer m_observer;

    private String[] m_excludedPropertyNames; 
	
	/**
	 * @param mc
	 * @param excludedPropertyNames
	 * @param observer 
	 */
	public MetaInstance(MetaClass mc, String[] excludedPropertyNames,
                        Observer observer) {

        m_observer = observer;
        // Observable.addObserver throws NullPointerException on null, so observer must not be
        // null.
        addObserver(m_observer);
        m_excludedPropertyNames = excludedPropertyNames;
		m_mc = mc;
	}


	/**
	 * 
	 * Return an "excluded" property given its name
	 * 
	 * @param name
	 * @return
	 */
	public MetaProperty getExcludedPropertyByName(String name) { 
		
		return (MetaProperty) MetaElement.getElementByName(name, m_excludedProps); 
	}
	

	/**
	 * @return Returns the meta class.
	 */
	public MetaClass getMetaClass() {
		return m_mc;
	}

    /**
     * @return Returns the observer being used by this instance. 
     */
    public Observer getObserver() {
	
        return m_observer;
    }


	/**
	 * This returns all the normal properties keyed by their names.
	 */
	public Hashtable getProperties() {
		
		
		// Keyed by name. If two normal properties share a name, the later one wins.
		Hashtable retHash = new Hashtable();
		Enumeration e = m_normalProps.elements();
	
		while (e.hasMoreElements()) {
			
			MetaProperty mAdd = (MetaProperty) e.nextElement();
			retHash.put(mAdd.getName(), mAdd);
		}
		
	    return retHash;
	}
	
	/**
	 * Gets a Vector of MetaProperty objects the objects have already been matched up with
	 * their value  
	 * 
	 * @param displayScope the scope of the properties you want returned.
	 * @return the Vector of MetaProperty objects.
	 */
	public Vector getProperties(int displayScope) {
		
		Vector properties = new Vector();

		
		// Order the elements according to the global setting
		orderNormalProperties();		

		// 0 is default, 1 is short and 2 is long. Any other scope gives an empty Vector.
		switch (displayScope) {
	
		case 0:

			properties = addDefaultProperties();
			break;			
			
		case 1:

			properties = addShortProperties();
			break;			
		
		case 2:

			properties = addLongProperties();
			break;			

		default:
			break;
			}

		return properties;
	}
	
	
	/**
	 * This orders the normal properties per the view order of the meta class. 
	 */
	private void orderNormalProperties() {
	
		// Every name in the view order must exist as a normal property, or a RuntimeException is
		// thrown. A name repeated in the order adds the same property twice.
		String[] order = m_mc.getViewOrder();
		Hashtable proHash = new Hashtable();
		MetaProperty[] propArray = (MetaProperty[]) m_normalProps.toArray(new MetaProperty[m_normalProps.size()]);
		
		// put the props into a hash for easy retrieval
		for (int i=0; i < propArray.length; i++){
			
			proHash.put(propArray[i].getName(), propArray[i]);
			}	

		m_normalProps = new Vector();
		
		for (int x=0; x < order.length; x++) {
			
			try{
				
				MetaProperty mp = (MetaProperty)  proHash.get(order[x]);
				
				if (mp == null) {
				    
				    // Thrown only so the catch below builds one message naming the missing
				    // property.
				    throw new NullPointerException();
				}
				
				m_normalProps.add(mp);
				
			} catch (NullPointerException npe){
				
				throw new RuntimeException(
						getClass().getName()+".getProperties\n" +
						" MetaProperty \"" + order[x] + "\" not found. It is required."
				);
			}
			
		} // end the ordering of m_normalProps
	}
	
	
	/**
	 * 
	 * @return a vector of items with display scope KEY or VITAL
	 */
	private Vector addDefaultProperties() {
	
		Vector vRet = new Vector();
		Enumeration e = m_normalProps.elements();

		while (e.hasMoreElements()) {

			MetaProperty mp = (MetaProperty) e.nextElement();
			// KEY appears in every listing, VITAL in default and long, and PUBLIC only in long.
			if (mp.getDisplayScope() == MetaElement.META_DISPLAYSCOPE_KEY || 
					mp.getDisplayScope() == MetaElement.META_DISPLAYSCOPE_VITAL) {
			
				vRet.add(mp);
			}
		}
		
		return vRet;
	}
	
	/**
	 * @return  a vector of the short display properties
	 */
	private Vector addShortProperties() {
		
	    Vector vRet = new Vector();
		Enumeration e = m_normalProps.elements();

		while (e.hasMoreElements()) {

			MetaProperty mp = (MetaProperty) e.nextElement();
			if (mp.getDisplayScope() == MetaElement.META_DISPLAYSCOPE_KEY) {
			
				vRet.add(mp);
			}
		}
		
		return vRet;
	}
	
	/**
	 * 
	 * @return a vector of items with display scope KEY, VITAL or PUBLIC
	 */
	private Vector addLongProperties() {
	
		Vector vRet = new Vector();
		Enumeration e = m_normalProps.elements();

		while (e.hasMoreElements()) {

			MetaProperty mp = (MetaProperty) e.nextElement();
			if (mp.getDisplayScope() == MetaElement.META_DISPLAYSCOPE_KEY || 
					mp.getDisplayScope() == MetaElement.META_DISPLAYSCOPE_VITAL ||
					mp.getDisplayScope() == MetaElement.META_DISPLAYSCOPE_PUBLIC) {
			
				vRet.add(mp);
			}
		}
		
		return vRet;
	}
	
	/**
	 * Returns the MetaProperty that is at the spot in the displayScope List
	 * 
	 * @param displayScope, the scope of the properties you want
	 * @param index, the index of the MetaProperty you want. 
	 * @return a MetaProperty object
	 */
	public MetaProperty getProperty(int displayScope, int index) {
	    
        // index counts within the filtered list for this scope. The call also reorders the normal
        // properties.
        Vector properties = getProperties(displayScope);
        return (MetaProperty) properties.get(index);
	}
		
    /**
     * @param the string names of the properties
     * @return an XML structure to represent this object.
     */
    public String toXML(String[] propertyNames) {
		
        StringBuffer strProps = new StringBuffer();
		Hashtable prophash = new Hashtable();
		MetaProperty metaProp = null;
        
        
        Enumeration e = m_normalProps.elements();
		while (e.hasMoreElements()) {
			
		    metaProp = (MetaProperty) e.nextElement();
			prophash.put(metaProp.getName(), metaProp);
		}

		
		for (int i=0; i< propertyNames.length; i++) {
			
		    metaProp = (MetaProperty) prophash.get(propertyNames[i]);
			
			// Deal with displayname and value name
			
			String displayName = metaProp.getValue().length() == 0 ? "-"  : metaProp.getValue();
			String displayType = metaProp.getDataTypeString();
			String value;
			// For value arrays, the value written is the item name matched by the display text,
			// and the display type comes from the array.
			if (metaProp.hasValueArray()) {
			    
			    ValueArray varr = metaProp.getValueArray();
			    value = varr.getItemFromDisplayName(metaProp.getValue()).getName();
			    displayType = varr.getDataTypeString();
			}
			else {
			    value = metaProp.getValue();
			}
			
			String displayValue = MessageFormat.format(XML_FORMAT_DISPLAYVALUE, new Object[] {displayType, escapeXML(displayName)});
			String valueString = MessageFormat.format(XML_FORMAT_VALUE, new Object[] {metaProp.getDataTypeString(),  escapeXML(value)});
			strProps.append(MessageFormat.format(XML_FORMAT_PROPERTY,  new Object[] {metaProp.getName(), displayValue, valueString}));
		}
        
	    // Each instance ends with the platform line separator.
	    return new StringBuffer().append(MessageFormat.format(XML_FORMAT_INSTANCE, new Object[] {getMetaClass().getName(), strProps.toString()})).append(System.getProperty("line.separator")).toString();	
    }
    
	/**
	 * Replaces the characters that XML gives a meaning, so that a value shows as text.
	 */
	private static String escapeXML(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 *  
	 * @param name 
	 * @return the property if the name is found or null otherwise
	 */
	public MetaProperty getProperty(String name) {

		MetaProperty retProp = null;
	
		Vector[] vGroup = new Vector[3];
		vGroup[NORMAL_PROPERTIES] = m_normalProps;
		vGroup[SEPARATOR_PROPERTIES] = m_separatorProps;
		vGroup[EXCLUDED_PROPERTIES] = m_excludedProps;
		
		// Search the normal, separator and excluded properties in turn 
		for (int x=0; x <= EXCLUDED_PROPERTIES ; x++) {
			
			retProp = (MetaProperty) MetaElement.getElementByName(name, vGroup[x]);
			if (retProp != null) {

				break;
			}
			
		} // end for 
	
		return retProp;
	}

	/**
	 * 
	 * @param displayScope
	 * @return array of strings with the property names
	 */
	public String[] getPropertyNames(int displayScope) {

	 	Vector properties = getProperties(displayScope);		
		String[] names = new String[properties.size()];
		
		for (int i=0; i < names.length; i++) {

			names[i] = ((MetaProperty) properties.get(i)).getName();			
		}
		
		return names;
	}

	/**
	 * 
	 * @param name
	 * @return	the separator property with the given name, or null
	 */
	public MetaProperty getSeparatorByName(String name) {
	
		return (MetaProperty) MetaElement.getElementByName(name, m_separatorProps);
	}

	/**
	 * 
	 * @param mp
	 * @param value
	 * @throws MetaProcessException 
	 */
	public void addProperty(MetaProperty mp, String value) throws MetaProcessException {
	
		Vector[] vGroup = new Vector[3];
		vGroup[NORMAL_PROPERTIES] = m_normalProps;
		vGroup[SEPARATOR_PROPERTIES] = m_separatorProps;
		vGroup[EXCLUDED_PROPERTIES] = m_excludedProps;
	
		MetaProperty prop = null;

		try {

			// The copy keeps the caller's MetaProperty from receiving this instance's value. If
			// cloning is refused, prop stays null.
			prop = (MetaProperty) mp.clone();
		} catch (CloneNotSupportedException cnse) {

			// Ignored
		}
		
		// Properties go to the normal group unless a rule below moves them.
		int hashtype = NORMAL_PROPERTIES;
		prop.setValue(value);

		if (prop.getDataType() == MetaElement.META_TYPE_SEPARATOR) {

			// Separators are never checked against the excluded names.
			hashtype = SEPARATOR_PROPERTIES;
		} else {

			if (m_excludedPropertyNames != null && 
                    m_excludedPropertyNames.length > 0) {

				for (int x=0; x < m_excludedPropertyNames.length ; x++) {
			
					// Exact, case-sensitive name match.
					if (prop.getName().compareTo(m_excludedPropertyNames[x]) == 0) {
			
						hashtype = EXCLUDED_PROPERTIES;
						break;
					}
				}
			}
		}

		vGroup[hashtype].add(prop);
			
	}
}
