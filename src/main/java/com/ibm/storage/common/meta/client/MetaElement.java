package com.ibm.storage.common.meta.client;

import com.ibm.storage.common.meta.tools.MaskPass;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A node of the metadata tree. It holds naming, type, constraints and the current value, and it
 * validates values by type.
 */
public class MetaElement implements Cloneable {
	
	private static final String STRING_ARRAY_SYNTAX = "arg1{0}arg2{0}...{0}argN";	
	private static final String NAMELESS_FORMATSPEC = "{0} | -";
	private static final String ALLOW_MULTIPLE_TARGETS = " ...";
	private static final String STRING_ARRAY_ALLSUPPORTED = " | all"; // a string array when applicable
																		  // allows the word all to allow
																	  	  // certain types of commands to 
																	  	  // execute on all of the elements
																	  	  // in an array
	// this is NOT an exhaustive list
	public static final int TYPE_UNKNOWN 		= -1;
	public static final int META_TYPE_INVALID 	= 0;
	public static final int META_TYPE_UINT8 	= 1;
	public static final int META_TYPE_SINT8 	= 2;
	public static final int META_TYPE_UINT16 	= 3;
	public static final int META_TYPE_SINT16 	= 4;
	public static final int META_TYPE_UINT32 	= 5;
	public static final int META_TYPE_SINT32 	= 6;
	public static final int META_TYPE_UINT64 	= 7;
	public static final int META_TYPE_SINT64 	= 8;
	public static final int META_TYPE_STRING 	= 9;
	public static final int META_TYPE_BOOLEAN 	= 10;
	public static final int META_TYPE_REAL32 	= 11;
	public static final int META_TYPE_REAL64 	= 12;
	public static final int META_TYPE_DATE		= 13;
	public static final int META_TYPE_REF		= 14;
	public static final int META_TYPE_CHAR16	= 15;
	public static final int META_TYPE_FILE		= 16;
	public static final int META_TYPE_MORPH		= 17;
	public static final int META_TYPE_SEPARATOR = 18;
	public static final int META_TYPE_STRINGARRAY = 19;
	public static final int META_TYPE_MASKED	= 20;
	
	// HAS to be the same order as the above numbers
	private static final String[] DATATYPES = 
		{"invalid","uint8","sint8","uint16","sint16","uint32","sint32","uint64",
		"sint64","string","boolean","real32","real64","date", "ref",
		"char16", "file","morph","separator","stringarray","masked"};
		
	public static int RULE_NONE = 0;
	public static int RULE_GREATER= 1;
	
	protected static String[] RULES = {"none","gt"}; 
	
	public static final int META_DISPLAYSCOPE_VITAL			= 0;
	public static final int META_DISPLAYSCOPE_PUBLIC		= 1;
	public static final int META_DISPLAYSCOPE_SUPPORT		= 2;	// available to support personnel
	
	public static final int META_DISPLAYSCOPE_SYSTEM 		= 3;
	// shown in the syntax without a leading '-' + CLI name
	public static final int META_DISPLAYSCOPE_NAMELESS 		= 4;
	public static final int META_DISPLAYSCOPE_NATIVE 		= 5;
	public static final int META_DISPLAYSCOPE_INVISIBLE			= 6;
	public static final int META_DISPLAYSCOPE_GLOBAL		= 7;
	public static final int META_DISPLAYSCOPE_KEY			= 8;
	public static final int META_DISPLAYSCOPE_ALTERNATE		= 9;
	
	public static final String [] META_SCOPE = 
		{"VITAL","PUBLIC","SUPPORT","SYSTEM","NAMELESS","NATIVE","INVISIBLE",
									"GLOBAL","KEY","ALTERNATE"};
	public static final int NO_CONSTRAINT = -1;
	MetaElement m_parentElement;
	Object m_maxvalue;
	Object m_minvalue;
	String m_cliName;
	String m_displayName;
	String m_name;
	String m_units;
	String m_value = "";
	String[] m_strArrVal = null;
	ValueArray m_valueArray;
	boolean m_allowWhitespace;
	boolean m_static;
	boolean m_supportOnly;
	int m_dataType;
	int m_displayScope;
	int m_maxlen;
	String m_default = "";
	
	/**
	 * CLI and display names start out equal to the name, and the max length starts unconstrained.
	 */
	MetaElement (String name, MetaElement parent) 
		{
		m_name = name;
		m_cliName = name;
		m_displayName = name;
		m_dataType = META_TYPE_UINT8;
		m_minvalue = null;
		m_maxvalue = null;
		m_maxlen = NO_CONSTRAINT;
		m_units = "";
		m_valueArray = null;
		m_parentElement = parent;
		m_static = false;
		m_displayScope = META_DISPLAYSCOPE_PUBLIC;
		m_allowWhitespace = false;
		m_supportOnly = false;
		}

   /**
    * If you have a handle to the meta element, you can
    * obtain the CLI name via this operation.
    *
    * @return The CLI name of this MetaElement.
    */
	public String getCLIName ()
		{
		return m_cliName;
		}

    /**
    * @return The default value of the parameter as defined by the CLI metafile. 
    */
	public String getDefault ()
		{
		return m_default;
		}
	void setDefault (String _default)
    	{
    	// A null or empty default is ignored and the previous default is kept; it starts as "".
    	if (_default != null && _default.length () > 0)
        	m_default = _default;
    	}
	   
   	/**
   	   * @return the integer corresponding to the type of this element.
   	   *
   	*/
   	public int getDataType ()
		{
		return m_dataType;
		}
   	/**
   	* @return A String describing the datatype of this object.
   	*/
	public String getDataTypeString ()
		{
		return DATATYPES [m_dataType];
		}
	/**
    * If you have a handle to the meta element, you can
    * obtain the Display name via this operation.
    *
    * @return The Display name of this MetaElement.
    */
	public String getDisplayName ()
		{
		return m_displayName;
		}
	/**
    * @return the relevance of this object to certain display modes or clients
	*/
	public int getDisplayScope ()
		{
		return m_displayScope;
		}

    /**
    * Given a Vector with a list of MetaElement, as per the parameter
    * <i>vect</i>, this function will scan the set to find
    * a MetaElement object with a CLI or command line name equal to the
    * String object supplied in <i>name</i>. If there are no matches in the Vector,
    * or if the name is empty, or if the Vector itself is empty or null, then this
    * function will return null.
    *
    * @param name is a String object which can represent the CLI name that can 
    * potentially match to a MetaElement object that is in the Vector, <i>vect</i>.
    * @param vect is a Vector object comprised of MetaElement objects that may or may
    * not contain a MetaElement object with a CLI name equal to <i>name</i>.
    * @return MetaElement object that has a CLI name equal to the String object
    * <i>name</i> or null if none at all.
    */
	public static MetaElement getElementByCLIName (String name, Vector vect)
			{
			MetaElement retElement = null;
			if (vect != null && vect.size () > 0 
				&& name != null && name.length () > 0)
				{
				for (Enumeration e = vect.elements ();e.hasMoreElements () ; ) 
					{
					MetaElement elem = (MetaElement) e.nextElement ();
					// The match ignores case, and the first match in Vector order wins.
					if (elem.getCLIName ().compareToIgnoreCase (name) == 0)
						{
						retElement = elem;
						break;
						}
					}
				}
			return retElement;
			}
    
    /**
    * Given an array of MetaElement objects, this function
    * will scan the set to find a MetaElement object with
    * a CLI name equal to the String object in <i>name</i>.
    *
    * @param name the CLI name to examine for.
    * @param items the array of MetaElement objects to search in.
    * @return the MetaElement object with the same CLI name as <i>name</i>.
    */
	public static MetaElement getElementByCLIName (String name, MetaElement[] items)
		{
		MetaElement retElement = null;
		if (name != null && name.length () > 0)
			{
			for (int x=0; x < items.length ; x++)
				{
				MetaElement elem = items [x];			
				// The match ignores case and the first match wins. Unlike the Vector form, items
				// must not be null.
				if (elem.getCLIName ().compareToIgnoreCase (name) == 0)
					{
					retElement = elem;
					break;
					}
				}
			}	
		return retElement;
		}
   
   	/**
   	* Just like the getElementByCLIName (which may take either an array or a vector), except that this function operates
    * solely on the DisplayName field (instead of on the unique field  of the CLIName).
    * Essentially, this function will scan a set to find
    * a MetaElement object with a Display name equal to the String in <i>name</i>.
    *
    * @param name is a String object which can represent the Display name that can
    * potentially match to a MetaElement object that is in the Vector, <i>vect</i>.
    * @param vect is a Vector object comprised of MetaElement objects that may or may
    * not contain a MetaElement object with a Display name equal to <i>name</i>.
    * @return MetaElement object that has a Display name equal to the String object
    * <i>name</i> or null if none at all.
   	*/
	public static MetaElement getElementByDisplayName (String name, Vector vect)
			{
			MetaElement retElement = null;
			if (vect != null && vect.size () > 0 
				&& name != null && name.length () > 0)
				{
				for (Enumeration e = vect.elements ();e.hasMoreElements () ; ) 
					{
					MetaElement elem = (MetaElement) e.nextElement ();
					// The match ignores case, and the first match in Vector order wins.
					if (elem.getDisplayName ().compareToIgnoreCase (name) == 0)
						{
						retElement = elem;
						break;
						}
					}
				}
			return retElement;
			}
	
	/**
	 * Scans a Vector of MetaElement objects to find one whose name
	 * (the field <i>m_name</i>) is equal to the String in <i>name</i>.
	 * @param name is a String object which can represent the name that can
	 * potentially match to a MetaElement object that is in the Vector, <i>vect</i>.
	 * @param vect is a Vector object comprised of MetaElement objects that may or may
	 * not contain a MetaElement object with a name equal to <i>name</i>.
	 * @return MetaElement object that has a name equal to the String object
	 * <i>name</i> or null if none at all.
	 * @see #getElementByCLIName
	 */
	public static MetaElement getElementByName (String name, Vector vect)
			{
			MetaElement retElement = null;
			if (vect != null && vect.size () > 0 
				&& name != null && name.length () > 0)
				{
				for (Enumeration e = vect.elements ();e.hasMoreElements () ; ) 
					{
					MetaElement elem = (MetaElement) e.nextElement ();
					// The match ignores case, and the first match in Vector order wins.
					if (elem.getName ().compareToIgnoreCase (name) == 0)
						{
						retElement = elem;
						break;
						}
					}
				}
			return retElement;
			}
	/**
	 * Given an array of MetaElement objects, this function will scan the set to find
	 * a MetaElement object with a Name equal to the String in <i>name</i>.
	 * @param name the Name to examine for.
	 * @param elements is an array of MetaElement objects that may or may
	 * not contain a MetaElement object with a name equal to <i>name</i>.
	 * @return <tt>MetaElement</tt> object that has a Name that is equal to the
	 * String object <i>name</i>, or <tt>null</tt> if none is found.
	 */
	public static MetaElement getElementByName (String name, MetaElement[] elements)
			{
			MetaElement retElement = null;
			if (elements != null && elements.length > 0 
				&& name != null && name.length () > 0)
				{
				for (int x=0; x < elements.length ; x++)
					{
					// The match ignores case, and the first match in array order wins.
					if (elements[x].getName ().compareToIgnoreCase (name) == 0)
						{
						retElement = elements[x];
						break;
						}
					}
				}
			return retElement;
			}
	/**
	 * If the MetaElement object supports it,
	 * you can obtain the maximum length of
	 * the data within this object.
	 *
	 * @return The maximum size of the data within
	 * this MetaElement object.
	 */
	public int getMaxLen ()
		{
		return m_maxlen;
		}
	/**
	 * This function obtains the maximum value
	 * of the data within this object.
	 * @return The maximum value allowed within this object.
	 */
	public Object getMaxValue ()
		{
		return m_maxvalue;
		}
	/**
	 * Obtain the minimum value within the data within the object.
	 * @return The minimum value allowable for this object.
	 */
	public Object getMinValue ()
		{
		return m_minvalue;
		}
	/**
	 * Walks up the parent chain of this object until the MetaProvider
	 * ancestor is found.
	 * @return The MetaProvider object that is the "mother" ancestor.
	 */
	
	public MetaProvider getMotherProvider()
		{
  		MetaProvider retMP = null;
		String exceptionString = "MetaElement.getMotherProvider: "+
					  "unable to find the base MetaProvider object so I'm leaving";
		MetaElement me = null;

		// sanity check
		if ((me = getParent ())!=null)
			{
			// The walk climbs parent links and throws if it reaches a root that is not a
			// MetaProvider.
			while (!(me instanceof MetaProvider))
				{
				if ((me = me.getParent())==null)
					{
					throw new RuntimeException(exceptionString);
					}
				}
			retMP = (MetaProvider)me;
			}
		else if (this instanceof MetaProvider)
			{ // this object is the only one in this entire tree node
			retMP = (MetaProvider)this;
			}
		else
			{
			throw new RuntimeException(exceptionString);
			}

		return retMP;
		}

	/**
	* If you have a handle to the object, you can obtain the name of this object.
	* @return The name of the meta element.
	*/
	public String getName ()
		{
		return m_name;
		}
	/**
	* The parent of a meta object is in essence another meta object.
	* @return Another meta element object.
	*/
	public MetaElement getParent ()
		{
		return m_parentElement;
		}
	/**
	* Reports if this object is marked static.
	* @return <tt>true</tt>, if this meta object is marked static,
	* <tt>false</tt> otherwise.
	*/
	public boolean isStatic ()
		{
		return m_static;
		}
	/**
	* Reports if this object is marked support-only.
	* @return <tt>true</tt> if this meta object support-only,
	* <tt>false</tt> otherwise.
	*/
	public boolean isSupportOnly ()
		{
		return m_supportOnly;
		}
	/**
	* Obtains the UNITS token for the object, localized through the application
	* resources when available.
	* @return The units string, or an empty string if none.
	*/
	public String getUnits ()
		{
		String sRet = m_units;
		// The mother provider is looked up even when there are no units, so this throws if no
		// provider is found.
		MetaProvider cmp = getMotherProvider ();
		if (hasUnits () && cmp.getAppResources () != null)
			{
			try
				{
				sRet = cmp.getAppResources ().getProperty (m_units);
				}
			catch (Exception e)
				{}
			}

		// A missing resource key yields null, so the raw units token is used instead.
		return (sRet != null) ? sRet : ((m_units != null) ? m_units : "");
		}
	/**
	* Returns the ValueArray object pertaining to this object.
	* 
	* @return <tt>ValueArray</tt> object
	* @see ValueArray
	*/
	public ValueArray getValueArray ()
		{
		return m_valueArray;
		}
	/**
	 * Given a string, this function will break up the string according to the
	 * delimiters in <i>terminators</i>.
	 * @param line The string that is to be broken up
	 * @param terminators The delimiter characters; if null, whitespace is used.
	 * @return Array of strings initially represented in the string object <i>line</i>, or
	 * null otherwise.
	 */
	public static String[] breakString (String line, String terminators)
		{
		String[] strArrRet = null;
		// Null or blank input returns null. StringTokenizer skips empty tokens, so "a,,b" with ","
		// gives {"a","b"} and ",," gives null.
		if (line != null && line.trim ().length () > 0)
			{
			StringTokenizer strTok = null;
			if (terminators != null)
				strTok = new StringTokenizer (line, terminators);
			else
				strTok = new StringTokenizer (line);
		
			Vector vStrings = new Vector ();
			while (strTok.hasMoreTokens ())
				vStrings.add (strTok.nextToken ());
				
			if (vStrings.size () > 0)
				strArrRet = (String []) vStrings.toArray (new String [vStrings.size ()]);
			}
		return strArrRet;
		}
	/**
	 * Sets the CLI name of this object.
	 * @param name The unique CLI name of the object
	 */
	public void setCLIName (String name)
		{
		m_cliName = name;
		}
    /**
     * Some numeric datatypes can have upper and lower values imposed upon them.
     * To see if these values are in place, you can use this method.
     *
     * @return <tt>true</tt> if the object has any constraints placed upon it, false otherwise.
     */
	public boolean hasConstraint  ()
		{
		// A max length counts as a constraint unless it equals NO_CONSTRAINT, which is -1.
		return m_maxvalue != null || m_maxlen != NO_CONSTRAINT || m_minvalue != null;
		}
	/**
	* You should use this operation to see if this MetaElement object belongs to a unit of measure.
	* @return <tt>true</tt> if a units string is associated with this object, false otherwise.
	*/
	public boolean hasUnits ()
		{
		return (m_units.length () != 0);
		}
	/**
	* This function returns a boolean that stipulates whether this MetaElement object has a
	* ValueArray object or not.
	* @return <tt>true</tt> if a valueArray is associated with this object, <tt>false</tt> otherwise.
	* @see ValueArray
	*/
	public boolean hasValueArray()
		{
		return m_valueArray != null;
		}
	/**
	 * Sets the name of this object.
	 * @param name The unique name of the object
	 */
	public void setName (String name)
		{
		m_name = name;
		}
	
	static boolean getBoolean (String setting)
		{
			// Only "true" in any case gives true; every other string gives false.
			return (setting.compareToIgnoreCase ("true") == 0);
		}
	
	/**
	 * Internal function used to set the datatype supported by this object
	 */

	void setDataType (int nType)
		{
		// The bounds are inclusive, so only 1 to 20 (uint8 to masked) are accepted.
		if (inRange (nType, META_TYPE_UINT8, META_TYPE_MASKED))
			m_dataType = nType;
		else
			throw new RuntimeException 
				("MetaElement:setDataType - out of range (nType = " + nType + ") for element " +
					getParent ().getName () + "." + getName ());
		}

	/* 
	* internal function to set the datatype by string name, i.e. setDataType ("string");
	*/
	
	void setDataType (String sType)
		{
		int index = TYPE_UNKNOWN;
		// The search starts at uint8, so "invalid" never matches. A null, empty or unknown name
		// leaves TYPE_UNKNOWN, and setDataType(int) then throws.
		for (int n=META_TYPE_UINT8; n <= META_TYPE_MASKED && sType != null && sType.length () != 0; n++)
			{
			if (DATATYPES [n].compareToIgnoreCase (sType) == 0)
				{
				index = n;
				break;
				}
			}
		setDataType (index);
		}
	
	/**
	* internal function to obtain a datatype integer by string name, i.e. getDataTypeIntFromString ("string");
	*/
	
	static int getDataTypeIntFromString (String sType)
		{
		int nRet = TYPE_UNKNOWN;
		// Unlike setDataType(String), this match is case-sensitive and throws on an unknown name.
		// A null sType fails on the first comparison.
		for (int n=META_TYPE_UINT8; n <= META_TYPE_MASKED; n++)
			{
			if (sType.compareTo (DATATYPES [n]) == 0)
				{
				nRet = n;
				break;
				}
			}
			
		if (nRet == TYPE_UNKNOWN)
			{
			throw new RuntimeException 
				("MetaElement:getDataTypeIntFromString - unknown datatype (sType = " + sType + ")");
			}
			
		return nRet;
		}
	
	/**
	*
	* internal function to set the "Display Name" of the object
	*/
	
	void setDisplayName (String name)
		{
		if (name != null)
			m_displayName = name;
		}
	
	/**
	* internal function set the display scope of the object using the string name of the scope
	*/
	
	void setDisplayScope (String sScope)
		{
		int index = -1;
		for (int n=META_DISPLAYSCOPE_VITAL; n <= META_DISPLAYSCOPE_ALTERNATE && sScope != null && sScope.length () != 0; n++)
			{
			if (META_SCOPE [n].compareToIgnoreCase (sScope) == 0)
				{
				index = n;
				break;
				}
			}
		setDisplayScope (index);
		}
	
	/**
	* internal function set the display scope of the object supplying the integer index of the scope
	*/
	
	void setDisplayScope (int nScope)
		{
		// The bounds are inclusive, so only 0 to 9 (VITAL to ALTERNATE) are accepted.
		if (inRange (nScope, META_DISPLAYSCOPE_VITAL, META_DISPLAYSCOPE_ALTERNATE))
			m_displayScope = nScope;
		else
			throw new RuntimeException 
				("MetaElement:setDisplayScope - out of range (nScope = " + nScope + ") for element " +
					getParent ().getName () + "." + getName ());
		}
	
	/**
	* internal function to parse an integer from a string, i.e. getIntFromString ("5");
	*/
	
	static int getIntFromString (String sInt)
		throws NumberFormatException
		{
		return (Integer.valueOf (sInt)).intValue ();
		}
	/**
	 * Internal function used to turn the element path into a suitable string path
	 * which can be used for localization purposes
	 * @return suitable property path
	 */
	 String getLocalizationPath ()
		{
		String sRet = getPath ();
		// Spaces become underscores so the path can be used as one properties key. For example "my
		// class.p" becomes "my_class.p".
		return sRet.replace (' ', '_');
		}
	/**
	 * Internal function to set the maximum length of the data within the this MetaElement object.
	 *
	 */
	
	void setMaxLen (int len)
		{
		m_maxlen = len;
		}
	
	/**
	 * The bound's class depends on the data type: REAL32 is stored as Double, REAL64 as Float and
	 * every other type as Integer. setValue casts to the same classes, so the two must be changed
	 * together. The data type must be set before this is called.
	 */
	void setMaxValue (String _max)
	{
		if (getDataType () == META_TYPE_REAL32)
		{
			try
			{
				m_maxvalue = new Double(_max);
			}
			catch (NumberFormatException nfe2)
			{
				throw new RuntimeException
				("MetaElement.setMaxValue: "+	_max+
				 " is an unknown format for this setting in MetaElement: "+getName());
			}
		}
		else if (getDataType () == META_TYPE_REAL64)
		{
			try
			{
				m_maxvalue = new Float(_max);
			}
			catch (NumberFormatException nfe2)
			{
				throw new RuntimeException
				("MetaElement.setMaxValue: "+	_max+
				 " is an unknown format for this setting in MetaElement: "+getName());
			}		
		}
		else
		{
		try
			{
			m_maxvalue = Integer.valueOf (_max);
			}
		catch (NumberFormatException nfe)
			{
			throw new RuntimeException
				("MetaElement.setMaxValue: "+	_max+
					" is an unknown format for this setting in MetaElement: "+getName ());
			}
		}
	}
	
	/**
	 * The same type-to-class mapping as setMaxValue applies, and setValue relies on it when
	 * casting.
	 */
	void setMinValue (String _min)
	{
		if (getDataType () == META_TYPE_REAL32)
		{
			try
			{
				m_minvalue = new Double(_min);
			}
			catch (NumberFormatException nfe2)
			{
				throw new RuntimeException
				("MetaElement.setMinValue: "+	_min+
				 " is an unknown format for this setting in MetaElement: "+getName());
			}
		}
		else if (getDataType () == META_TYPE_REAL64)
		{
			try
			{
				m_minvalue = new Float(_min);
			}
			catch (NumberFormatException nfe2)
			{
				throw new RuntimeException
				("MetaElement.setMinValue: "+	_min+
				 " is an unknown format for this setting in MetaElement: "+getName());
			}		
		}
		else
		{
		try
			{
			m_minvalue = Integer.valueOf (_min);
			}
		catch (NumberFormatException nfe)
			{
			throw new RuntimeException
				("MetaElement.setMinValue: "+	_min+
					" is an unknown format for this setting in MetaElement: "+getName ());
			}
		}	
	}
	
	/**
	 * Null or empty input returns null rather than an empty array.
	 */
	static String[] getNames (Vector vect)
		{
		Vector vStrings = null;
		if (vect != null && vect.size () > 0)
			{
			vStrings = new Vector ();
			for (Enumeration e = vect.elements ();e.hasMoreElements () ; ) 
				{
				vStrings.add (((MetaElement) e.nextElement ()).getName ());
				}
			}
		if (vStrings == null)
			return null;
		else
			return (String [])vStrings.toArray (new String [vStrings.size ()]);
		}
	
	/**
	 * Internal operation we use to notify an object who the parent of this object is.
	 *
	 * @param me The parent object for this MetaElement object.
	 */
	public void setParent (MetaElement me)
		{
		m_parentElement = me;
		}
	
	String getPath ()
		{
		MetaElement me = null;
		String retPath = "";
		Vector vPathItems = new Vector ();
		
		// collect the names of all ancestors below the MetaProvider
		for (me = getParent (); me.getName ().compareTo ("MetaProvider") !=0; me = me.getParent ())
			{
			vPathItems.add (me.getName ());
			}
	
		// see if the list is any good
		if (vPathItems.size () > 0)
			{
			StringBuffer sb = new StringBuffer ();
			for (Enumeration e = vPathItems.elements ();e.hasMoreElements () ;)
				{
				// Ancestors are collected nearest-first, so inserting at the front reverses them.
				// For example parents M then C give "C.M." and then "C.M.p".
				sb.insert  (0,((String) e.nextElement ()+"."));
				}
			retPath = sb.toString () + m_name;
			}
		else
			{
			retPath = m_name;
			}
	
		return retPath;
		}
	/**
	 * Internal function used to set the static attribute
	 * @param fStatic The setting of this object as far as its static attribute.
	 */
	
	void setStatic (boolean fStatic)
		{
		m_static = fStatic;
		}
	
	void setStatic (String sStatic)
		{
		m_static = getBoolean (sStatic);
		}
	/**
	 * Internal function to set the "Support Only"
	 * attributes of this MetaElement instance.
	 */
	
	void setSupportOnly ()
		{
		m_supportOnly = true;
		}
	/**
	* internal function to set the units string of this object
	*/
	
	void setUnits (String units)
		{
		m_units = units;
		}
	/**
	* internal function to set this object up with a ValueArray object
	*/
	
	void setValueArray (ValueArray vA)
		{
		m_valueArray = vA;
		}
	/**
	* sets the internal "allow whitespace" flag
	*/
	
	void setWhitespace ()
		{
		m_allowWhitespace = true;
		}
	
	void addAppResources (BufferedWriter ow, Vector vUnits) 
		throws IOException
		{
		// Methods, parameters and classes are not written to the application resources.
		if (    !(this instanceof MetaMethod) && 
				!(this instanceof MetaParameter) &&
				!(this instanceof MetaClass) )
			{
			if (hasUnits ())
				{
				// The localized units are written as both key and value, and an identical entry
				// already in vUnits is not added again.
				String unitVal = getUnits ()+"="+getUnits ();
				if (!isDup ((String[])vUnits.toArray (new String [vUnits.size ()]), unitVal))
					vUnits.add (unitVal);
				}
			ow.write (getLocalizationPath ()+"="+getDisplayName ());
			ow.newLine ();
			ow.flush ();
			}
		}

	void addErrorResources (Vector errors)
		{
		// make a key that won't screw up the resource bundle
		String localizedPath = getLocalizationPath ();
		String arrayString = ".array.";

		// paths ending with an ellipsis are not added
		if (localizedPath.endsWith ("..."))
			return;

		int index = -1;
		if (-1 != (index = localizedPath.indexOf (arrayString)))
			{
			// eliminate the keyword ["array."] 
			localizedPath = localizedPath.substring (0, index + 1) 
				    + localizedPath.substring (index + arrayString.length ());
			}

		errors.add(localizedPath+"="+getDisplayName ());
		}
	
	/**
	* internal function to answer the question, "am I allowing whitespace"
	*/
	
	boolean allowWhitespace ()
		{
		return m_allowWhitespace;
		}
	/**
	* internal function to check that a value lies within [min, max]
	*/
	
	static boolean inRange (int value, int min, int max)
		{
		// Both ends are inclusive, and equal bounds are rejected as well as reversed ones.
		if (min >= max)
			throw new RuntimeException ("MetaElement.inRange: " +
						"the min value of: " + min +
						" is not less then the max range of: " + max);
		return (value >= min && value <= max);
		}
	/**
	* Internal function to reset this MetaElement-derived object.
	*/
	
	void reset ()
		{
		// Both the single and the array value are cleared, and the default is kept.
		m_strArrVal = null;
		m_value = "";		
		}
	/** -- internal access -- */
	private static boolean isDup (String[] strs, String tag)
		{
		// The comparison is exact and case-sensitive.
		boolean bRet = false;
		for (int x=0; x < strs.length; x++)
			{
			if (strs[x].compareTo (tag) == 0)
				{
				bRet = true;
				break;
				}
			}
		return bRet;
		}
	
	/** setValue - this external facing function, although meant to be used
			internally, essentially does these things:
		1. Performs converstions for supporting classes of datatypes
		2. Performs a syntax check on the value of this object with that
		   of the associated value array
		3. Performs syntax checking against internals like constraints,
		   data type, etc.
	*/
	public void setValue(String val)
		throws MetaProcessException
		{
		// The processing method is fetched first, so setValue throws a RuntimeException when no
		// MetaProvider ancestor can be found.
		MetaMethod mm = getMotherProvider ().getProcessingMethod ();		


		// ------------------------------------------------------------------
		// step 1: special conversion processing for classes
		// of data types (like file)
		// ------------------------------------------------------------------

		if ((this instanceof MetaProperty) && (val == null || val.length () == 0))
			{
			m_value = "";
			return;
			}

		// conversion -- translate the cli name to the "name" if the CLIName is different from the "name"
		if (hasValueArray ())
			{
			if (getValueArray () instanceof BitValueArray)
				{
				val = String.valueOf(
					((BitValueArray)getValueArray()).getValue(val, mm));
				}
			else if (this instanceof MetaParameter)
				{
				// For parameters, the value given on the command line is matched
				// case-insensitively against the items' CLI names and replaced by that item's
				// name.
				val = getElementByCLIName(val, getValueArray().enumValueArray()).getName();
				}
			else if (this instanceof MetaProperty)
				{
				// second check to see if it is a properties valueArray
				MetaElement mTarg = getElementByName(val, getValueArray().enumValueArray());
				if (mTarg != null)
					val = mTarg.getDisplayName();
				}
			}

		// ------------------------------------------------------------------
		// step 2: special processing for masked, date and file parameters
		// ------------------------------------------------------------------

		if (this instanceof MetaParameter)
			{
			MetaParameter mp = (MetaParameter)this;
			// For masked parameters the supplied value is discarded and replaced by the text
			// entered at the prompt.
			if (getDataType() == META_TYPE_MASKED // mask if we are supposed to mask this input
				)
				val = getPassword(mp.getPromptContext ());
			else if (getDataType() == META_TYPE_DATE)
				{
				// A date is only validated here; the value itself is stored unchanged.
				try { // see that we can make a date object out of this date, or, it will
					// punch the error generator
					new MetaDate(val);
					}
				catch (Exception e)
					{
					throw new MetaProcessException (mp.getMethodParent (),
									"syntax.illegaldateformat",
									new Object [] {val});
					}
				}
			else if (getDataType() == META_TYPE_FILE)
				{
				try (BufferedReader fw = new BufferedReader(new FileReader(val))) // read the file contents as the value
					{
					// For file parameters the value becomes the file's contents, with "\n" after
					// every line. For example lines "a" and "b" give "a\nb\n".
					String line; StringBuffer strBuff = new StringBuffer();
					for (;null != (line=fw.readLine());)
						{
						strBuff.append(line+"\n");
						}
					val = strBuff.toString();
					}
				catch (IOException ioe)
					{
					throw new MetaProcessException(mm, "syntax.filedoesntexist", new Object[] {val});
					}
				}
			}
		// A property backed by a value array gets no type or limit check.
		if (hasValueArray () && (this instanceof MetaProperty))
			{
			  // values of properties backed by a value array are not checked here
			}
		else if (getDataType() == META_TYPE_CHAR16)
		{
			// A char16 value must be exactly one character long, so an empty string is rejected.
			if (val.length() != 1)
				throw new MetaProcessException(mm, "syntax.badparameterformat",
					new Object[] {val, getCLIName()});
			m_value = val;							
		}
		else
			{

			// ------------------------------------------------------------------
			// step 3: general syntax check of the type of the item
			// against the type of its value
			// ------------------------------------------------------------------
			
			// ------------------------------------------------------------------
			// step 3a: check the data type of integers to see that they
			// don't overflow boundaries of their limits
			// ------------------------------------------------------------------
			if (getDataType() == META_TYPE_SINT64 ||
				getDataType() == META_TYPE_UINT64)
				{
				try
					{
					new BigInteger(val); //check to see if this is an integer
					m_value = val;
					}
				catch (NumberFormatException nfe)
					{
					generateBadTypeErrorException (mm, this, val);
					}
				}
			else if (getDataType() == META_TYPE_BOOLEAN)
				{
				// These comparisons are case-sensitive. "on", "yes" and "1" map to true and "off",
				// "no" and "0" map to false, while "ON" is rejected.
				if (val.compareTo ("on") == 0 || val.compareTo ("yes") == 0
					|| val.compareTo ("1") == 0)
					val = "true";
				if (val.compareTo ("off") == 0 || val.compareTo ("no") == 0
					|| val.compareTo ("0") == 0)
					val = "false";
				if (val.compareTo ("true") == 0 || val.compareTo ("false") == 0)
					{
					if (this instanceof MetaParameter)
						{
						MetaParameter mp = mm.getParamByCLIName(getCLIName());
						  // a parameter whose default is true is flipped to false when set
						if (val.compareTo("true") == 0 && mp.getDefault().compareToIgnoreCase("true") == 0)
							val = "false";
						}
					m_value = val;
					}
				else
					generateBadTypeErrorException (mm, this, val);
				}
			else if (getDataType() == META_TYPE_REAL64)
				{
				Float testfl = null;
				float fval;
				// An empty value is treated as "0.0" before parsing and before the bounds checks.
				val = (val.length()==0) ? "0.0" : val;
				try
					{
					testfl = new Float(val);
					}
				catch (NumberFormatException ex)
					{
					// generateBadTypeErrorException always throws, so the line after this try
					// block runs only with a parsed value.
					generateBadTypeErrorException (mm, this, val);
					}
				fval = testfl.floatValue();
				
				// The cast to Float matches what setMaxValue and setMinValue store for
				// META_TYPE_REAL64.
				if (getMaxValue () != null && (fval > ((Float)getMaxValue ()).floatValue () ))
					{
					throw new MetaProcessException (mm, 
									"syntax.intvalueexceedslimits",
									new Object [] {val, 
										String.valueOf(getMaxValue ()),
										getCLIName()});
					}
				if (getMinValue () != null && (fval < ((Float)getMinValue ()).floatValue () ))
					{
					throw new MetaProcessException (mm, 
									"syntax.intvalueinvalidlimits",
									new Object [] {val, 
										String.valueOf(getMinValue ()),
										getCLIName()});
					}
				}
			else if (getDataType() == META_TYPE_REAL32)
				{
				Double testdb = null;
				double dval;
				// An empty value is treated as "0.0" before parsing and before the bounds checks.
				val = (val.length()==0) ? "0.0" : val;
				try
					{
					testdb = new Double(val);
					}
				catch (NumberFormatException ex)
					{
					generateBadTypeErrorException (mm, this, val);
					}
				dval = testdb.doubleValue();

				// The cast to Double matches what setMaxValue and setMinValue store for
				// META_TYPE_REAL32.
				if (getMaxValue () != null && (dval > ((Double)getMaxValue ()).doubleValue () ))
					{
					throw new MetaProcessException (mm, 
									"syntax.intvalueexceedslimits",
									new Object [] {val, 
										String.valueOf(getMaxValue ()),
										getCLIName()});
					}
				if (getMinValue () != null && (dval < ((Double)getMinValue ()).doubleValue () ))
					{
					throw new MetaProcessException (mm, 
									"syntax.intvalueinvalidlimits",
									new Object [] {val, 
										String.valueOf(getMinValue ()),
										getCLIName()});
					}
				}
			else if (getDataType()>=META_TYPE_UINT8 && getDataType()<=META_TYPE_SINT64)
				{
				// integer field: check upper and lower bounds
				int nValue = 0;
				try
					{
					// The value is parsed in base 10, so "0x10" fails as a bad type and does not
					// become 16.
					nValue = Integer.parseInt(val, 10);
					}
				catch (NumberFormatException nfe)
					{
					generateBadTypeErrorException (mm, this, val);
					}
	
				// Integer bounds come from the Integer.valueOf branch of setMaxValue and
				// setMinValue.
				if (getMaxValue () != null && (nValue > ((Integer)getMaxValue ()).intValue () ))
					{
					throw new MetaProcessException (mm, 
									"syntax.intvalueexceedslimits",
									new Object [] {val, 
										String.valueOf(getMaxValue ()),
										getCLIName()});
					}
				if (getMinValue () != null && (nValue < ((Integer)getMinValue ()).intValue () ))
					{
					throw new MetaProcessException (mm, 
									"syntax.intvalueinvalidlimits",
									new Object [] {val, 
										String.valueOf(getMinValue ()),
										getCLIName()});
					}
				}
	
			else if (getDataType() == META_TYPE_STRING)
				{	
				// syntax check to determine if this string fits it into the needed block
				if (getMaxLen () != NO_CONSTRAINT
					&& MetaMethod.transposeDecoratedString(val).length () > getMaxLen ())
					{
					throw new MetaProcessException (mm,
						"syntax.stringvalueexceedslimits", 
						new Object [] {getCLIName(), String.valueOf(getMaxLen ())});
					}
				}	
			else if (getDataType() == META_TYPE_MORPH) // allows the class to implement the morph here on classes
				{
				((MetaClass)(mm.getParent())).morph(val);
				}
			}
			// ------------------------------------------------------------------
			// step 3b: if the parent class is an ExclusiveParamSet, then
			// notify the parent object of this parameter that
			// we are only to use one type out of the "exclusive" param set
			// ------------------------------------------------------------------
	
		if (getParent() instanceof ExclusiveParamSet)
			{
			((ExclusiveParamSet)getParent()).setParam(getCLIName());
			}
	
		// The stored value is the converted one, such as a normalized boolean, file contents or
		// the prompted password.
		m_value = val;
		}
	/** determines whether to parse the value of this string and
		return it as a string array */
	public String[] toArray ()
		{
		// A value set through setValue(String[]) takes precedence. Otherwise m_value is split on
		// the delimiter, which requires this to be a MetaProperty or a MetaParameter.
		if (getDataType () != META_TYPE_STRINGARRAY)
			throw new RuntimeException ("MetaElement.toArray: This is not a stringarray type so you should be calling getValue instead");
		else if (m_strArrVal == null)
			if (this instanceof MetaProperty)
				return breakString (m_value,((MetaProperty)this).getDelimiter ());	
			else
				return breakString (m_value,((MetaParameter)this).getDelimiter ());			
		else
			return m_strArrVal; 
		}
	/** sets an array value to this metaelement class */
	public void setValue (String [] strArray)
		{
		if (getDataType () == META_TYPE_STRINGARRAY)
			m_strArrVal = strArray;
		else
			throw new RuntimeException 
				("MetaElement.setValue(String[]) cannot be called by any other types except META_TYPE_STRINGARRAY designated MetaParameter objects");
		}
	/** getValue - returns the value of this element, falling back to the
		default when the value is empty (for parameters only if they
		are optional).
	*/
	public String getValue()
		{
		// An empty value falls back to the default for properties and optional parameters. A
		// required parameter returns "".
		String sRet = MetaMethod.transposeDecoratedString (m_value);
		if (sRet.length () == 0)
			{
			if  (this instanceof MetaParameter)
				{
				if (((MetaParameter)this).isOptional ()) 
					sRet = getDefault();
				}
			else
				{
				sRet = getDefault();
				}
		}
		return sRet;
		}
	/**
	 * This always throws. A value for a parameter of the processing method becomes a
	 * MetaProcessException; for any other element it becomes a RuntimeException.
	 */
	private void generateBadTypeErrorException (MetaMethod mm, MetaElement metaItem, String val)
		throws MetaProcessException
		{
		MetaParameter mp = mm.getParamByCLIName (metaItem.getCLIName());
		if (mp != null)
			{
			throw new MetaProcessException (mm, 
							"syntax.parameterincorrecttype",
							new Object [] {(metaItem.getDisplayScope()==META_DISPLAYSCOPE_NAMELESS)?
								mp.getCLISyntax():"-" + metaItem.getCLIName(),
								val});
			}
		else
			{
			throw new RuntimeException 
				("MetaElement.setValue:\nAttempt to set "+val+" to the type "+
					DATATYPES[this.getDataType()]+" for MetaElement "+
					this.getCLIName()+" is invalid");
			}
		}
	public Double toDouble ()
		throws MetaProcessException
		{
		Double dRet = null;
		String value = getValue ();
		// An empty value gives null rather than an exception.
		if (value.length () != 0)
			{
			try
				{
				dRet = new Double (value);
				}
			catch (NumberFormatException ex)
				{
				throw new RuntimeException ("MetaParameter.getDouble: the value ["+
					value+"] of parameter ["+getName ()+"] is not a Double type.");
				}
			}
		return dRet;
		}
	String getSyntax()
		{
		if (this instanceof MetaParameter){
			StringBuffer syntax=new StringBuffer("");
				MetaParameter mp = (MetaParameter)this;
				String formatSpec = "";
				if (mp.isIn()){
							
					StringBuffer valueChoices=new StringBuffer("");
					// Optional parameters are wrapped in brackets, for example "[-size n]".
					formatSpec = (mp.isOptional()) ? "[{0}]" : "{0}";
					MetaMethod parentMethod=mp.getMethodParent();

					if (getDataType()==META_TYPE_STRINGARRAY){
						String terminator=mp.getPropertySibling ().getDelimiter();
						boolean allSupported=mp.getPropertySibling ().isAllSupported ();
						// String arrays tack on more arguments
						
						syntax.append ("-" + getCLIName () + " "+MessageFormat.format(STRING_ARRAY_SYNTAX,terminator));
						if (allSupported)
							// add the all-supported clause when applicable
							syntax.append (STRING_ARRAY_ALLSUPPORTED);
						return MessageFormat.format ( formatSpec, syntax.toString () );
					} 
					MetaClass parentClass = (MetaClass)parentMethod.getParent();
					MetaProperty mirroredProp=parentClass.getPropertyByName(getName());
					int displayScope=getDisplayScope();
					if (mirroredProp != null && mirroredProp.hasValueArray ()){
						valueChoices.append(mirroredProp.getValueArray().getSyntax());
					}
					// Nameless and invisible parameters get no "-name" prefix and no separating
					// spaces.
					if (displayScope!=META_DISPLAYSCOPE_NAMELESS && displayScope!=META_DISPLAYSCOPE_INVISIBLE){
						syntax=new StringBuffer("-"+getCLIName());
					}
					if (mp.m_syntax.length()>0){
						if (displayScope!=META_DISPLAYSCOPE_NAMELESS && displayScope!=META_DISPLAYSCOPE_INVISIBLE)
							syntax.append(" ");
						syntax.append(mp.m_syntax);
					}
					if (valueChoices.length()>0){
						if (displayScope!=META_DISPLAYSCOPE_NAMELESS && displayScope!=META_DISPLAYSCOPE_INVISIBLE)
							syntax.append(" ");	
						syntax.append (valueChoices.toString());
					}
					if (displayScope==META_DISPLAYSCOPE_NAMELESS){
						String multiple="";
						if (parentMethod.allowsMultipleTargets())
							multiple = ALLOW_MULTIPLE_TARGETS;
						// A nameless parameter ends with " | -", preceded by " ..." when the
						// method allows multiple targets. For example "host" becomes "host ... |
						// -".
						syntax=new StringBuffer (
							syntax.toString()+MessageFormat.format ( NAMELESS_FORMATSPEC,multiple ));
					}
				}
				// A parameter that is not an input keeps formatSpec "", so its syntax is empty.
				return MessageFormat.format ( formatSpec, syntax.toString () );
			}
	else if(this instanceof ValueArray){
		ValueArray va=(ValueArray)this;
		StringBuffer syntax=new StringBuffer("");
		String strTerminator ="|";
		ValueArrayItem vItems[] = (ValueArrayItem[]) va.m_valueArray.toArray(new ValueArrayItem[va.m_valueArray.size()]);
		if (this instanceof BitValueArray)
			{
			strTerminator = ",";
			syntax.append("{");
			// detect the special "none" and "all" items
			String[] NONE_ALL = {"", "none", "all"};
			int noneFound = 0x1;
			int allFound = 0x2;
			int foundVal = 0;

			for (int x=0; x<vItems.length; x++)
				{
				if (vItems[x].getCLIName().equals(NONE_ALL[noneFound]))
					foundVal |= noneFound;
				if (vItems[x].getCLIName().equals(NONE_ALL[allFound]))
					foundVal |= allFound;
				}

			if (foundVal != 0)
				{
				StringBuffer subString = new StringBuffer("");
				if ((foundVal&noneFound) == noneFound && (foundVal&allFound) == allFound)
					subString.append(NONE_ALL[noneFound]+strTerminator+
							 NONE_ALL[allFound]);
				else if ((foundVal&noneFound) == noneFound)
					subString.append(NONE_ALL[noneFound]);
				else
					subString.append(NONE_ALL[allFound]);

				// With both special items present and ordinary items a and b, the result is
				// "{[none|all] | [a,b]}".
				syntax.append("["+subString.toString()+"] | ");
				}

			syntax.append("[");
			for(int x=0; x<vItems.length; x++)
				{
				String itemSyntax = vItems[x].getSyntax();
				if (itemSyntax.length() > 0)
					syntax.append(itemSyntax+strTerminator);
							// the above actually builds values like "a,b,c,"
							// the purpose of the lines following this is to
							// remove the last character if it is the last bit of punctuation
					
				}
			// Items are appended as "a,b,c," with a trailing terminator, so trailing commas are
			// stripped here. For example "{[a,b," becomes "{[a,b". The loop stops at '[' when no
			// item produced any syntax.
			while (syntax.charAt(syntax.length()-1) == strTerminator.toCharArray()[0])
				syntax.deleteCharAt(syntax.length()-1);

			syntax.append("]}");
			}
		else
			{
			int offset = 0;
			// A trailing item named ".." is left out of the listed choices. For example items x,
			// y, ".." give "x|y".
			if (vItems[vItems.length-1].getName().equals(".."))
				offset = -1;
			int nItems = (vItems.length+offset);
			for(int x=0; x<nItems; x++)
				syntax.append(vItems[x].getSyntax()+(x!=nItems-1?strTerminator:""));
			}
		return syntax.toString();
		}
	else if (this instanceof ValueArrayItem)
		{
		StringBuffer syntax=new StringBuffer("");
		// The "all", "none" and ".." items of a BitValueArray yield an empty string here, because
		// ValueArray.getSyntax renders them itself.
		if (getParent() instanceof BitValueArray &&
			(getCLIName().compareToIgnoreCase("all") == 0 ||
			 getCLIName().compareToIgnoreCase("none") == 0 ||
			 getName().equals("..")
			 )
		    )
		    ; // let the ValueArray.getSyntax handle this case
		else
			syntax.append(getCLIName());
		return syntax.toString();
		}
	else if (this instanceof ExclusiveParamSet)
		{
		StringBuffer syntax= new StringBuffer("{ ");
		ExclusiveParamSet exclusiveSet = (ExclusiveParamSet)this;
		String str;
		int nCount = exclusiveSet.m_theSet.size();
		for (int x=0; x < nCount; x++)
			{
			str = ((MetaParameter)exclusiveSet.m_theSet.elementAt(x)).getSyntax();
			// The brackets of optional members are removed and the members are joined with "|".
			// For example "[ { -a|-b } ]" is produced when the set itself is optional.
			if (str.startsWith ("["))
				str = str.substring (1);
			if (str.endsWith ("]"))
				str = str.substring (0,str.length () - 1);
			syntax.append(str);
			if (x != nCount - 1)
				syntax.append("|");
			}
		syntax.append(" }");
		if (exclusiveSet.isOptional())
			{
			syntax.insert(0,"[ ");
			syntax.append(" ]");
			}
		return syntax.toString();
		}
		return "";
		}
	
	public Integer toInteger()
		throws MetaProcessException
		{
		Integer iRet = null;
		String value = getValue ();
		// An empty value gives null rather than an exception.
		if (value.length () != 0)
			{
			try
				{
				iRet = new Integer (value);
				}
			catch (NumberFormatException ex)
				{
				throw new RuntimeException ("MetaParameter.getInteger: the value ["+
					value+"] of parameter ["+getName ()+"] is not an Integer type.");
				}
			}
		return iRet;
		}
	private String getPassword(String context)
		{
		// prompt for the password twice until both entries match
		String initialPrompt = 
			MessageFormat.format(getMotherProvider ().getErrorProperties().getProperty("app.pass"),
			context) + " ";
		String confirmPrompt =
			MessageFormat.format(getMotherProvider ().getErrorProperties().getProperty("app.passconfirm"),
			context) + " ";
		String firstMatch ="", secondMatch = null;
			// The prompt pair repeats with no retry limit until both entries are equal. Two empty
			// entries also count as a match.
			while (true)
				{
				firstMatch = new MaskPass().askTextWithoutEcho (initialPrompt);
				secondMatch = new MaskPass().askTextWithoutEcho (confirmPrompt);
				if (!firstMatch.equals(secondMatch))
					continue;
				break;
				}
		return firstMatch;
		}
}
