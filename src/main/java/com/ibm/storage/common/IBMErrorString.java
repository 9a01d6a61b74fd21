package com.ibm.storage.common;

import com.ibm.storage.common.meta.client.MetaMethod;
import com.ibm.storage.common.meta.client.MetaParameter;
import com.ibm.storage.common.meta.client.ValueArray;

import java.text.MessageFormat;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This is a container class that contains a line from Message_*.properties resource file.
 * The resource string is parsed into:
 * <ul>
 * <li>ErrorString or explanation of the error</li>
 * <li>Severity - information, warning or error, taken from the last character of the ID</li>
 * <li>Error-ID Message Identifier string</li>
 * </ul>
 * The category is taken from the resource key and the tip can be set by the caller.
 *
 * There are 2 types of formats: standard and enhanced.
 *
 * Standard:  <Error_ID_string>:<Error Info>
 *  example:  mgr2010E:server://<IP>/<StorageSystemName> -  A Network Error has occured, verify that the IP address is correct.
 *
 * Enhanced:  [<Error_ID_string>]<Error Info>
 *  trailing '-' characters of the ID are dropped.
 *
 */
public class IBMErrorString
{
    // message formats
    public static final int      TYPE_STANDARD = 0;
    public static final int      TYPE_ENHANCED = 1;

    public static final int TIP_NONE = 0;

    public static final int		TIP_HELP = 1,
    							TIP_COMMAND = 2,
    							TIP_TECHNICALSUPPORT = 3;

    public static final int 	SEVERITY_INFORMATION = 0,
    							SEVERITY_WARNING = 1,
    							SEVERITY_ERROR = 2;

    /**
     * Positions match the CAT_ constants, so setCategory can use the index as the category.
     */
    private static final String[] CATVALUES = { "", "",
    												"syntax",
    												"connection",
    												"server",
    												"auth",
    												"app" };

    public static final int		CAT_SUCCESS = 0, // no specific error string, used for legacy conversion only
								CAT_SYNTAX = 2,
    							CAT_CONNECTION = 3,
								CAT_SERVER = 4,
								CAT_AUTHENTICATION = 5,
								CAT_APPLICATION = 6;

    // holds Message ID
    private String   m_ID = "";

    // holds error string
    protected String m_errorString;

    // holds resource key (IDType.Number)
    private String   m_resKey = "";

    // holds orginal message from message resource file
    private String   m_orgError;

    // one of the CAT_ constants
    private int  	m_category = CAT_SERVER;

    // TYPE_STANDARD or TYPE_ENHANCED
    private int		m_errorType;

    // severity
    private int 	m_severity;

    private int 	m_tip;

    /**
     * Constructor for IBMErrorString.
     *
     * @param rawErrorString is a string from a message_*.properties file
     */
    public IBMErrorString(String rawErrorString)
    {
        // No key is given here, so the key stays empty and the category stays CAT_SERVER.
        parseErrorResource(rawErrorString);
    }

    /**
     * Constructor for IBMErrorString.
     *
     * @param resKey is the key of a string in a message_*.properties file
     * @param props the properties to look the key up in
     */
    public IBMErrorString(String resKey, Properties props)
    {
        // store key for reference
        m_resKey = resKey;

        // get string based on Lookup
        String rawErrorString = props.getProperty(m_resKey);

        if (rawErrorString == null)
        {
            throw(new RuntimeException("Resource string not found:  " + m_resKey));
        }

        // Must run before parsing, which can throw on a bad format.
        setCategory(m_resKey);

        parseErrorResource(rawErrorString);
    }

    /**
     * Returns the category.
     * @return int
     */
    public int getCategory()
    {
        return m_category;
    }

    /**
     * Returns the error string.
     * @return String
     */
    public String getError()
    {
        return m_errorString;
    }

    /**
     * Returns the ID.
     * @return String
     */
    public String getID()
    {
        return m_ID;
    }

    /**
     * Returns the resource key.
     * @return String
     */
    public String getResKey()
    {
        return m_resKey;
    }

    /**
     * Returns the severity
     * @return int
     */
	public int getSeverity() {
		return m_severity;
	}

    /**
     * Sets the tip
     * @param tip
     */
	public void setTip(int tip) {
		m_tip = tip;
	}

    /**
     * Returns the tip
     * @return int
     */
	public int getTip() {
		return m_tip;
	}

    /**
     * Sets the message format with the values specified.
     * @param objects - the values to set into the format
     */
    public void formatError(Object[] objects)
    {
		// Any "{$...}" tag still present is not a valid MessageFormat argument, so
		// formatError(MetaMethod) has to run first when both are used.
		m_errorString = MessageFormat.format(m_errorString, objects);
    }

	/**
	 * Format the m_errorString using the values of the MetaParameters and the m_errorString.
	 * When using a meta value for formatting, the values of the value are used unless there
	 * is a value array for that meta.
	 * If there is a method tag, the name from that method will be used.
	 * If there is a class tag, the name from that class will be used.
	 * If there is a object_name tag, the name from the nameless parameter will be used.
	 * If there is a meta value tag, the value of that meta will be store m_errorString.
	 */
	public void formatError(MetaMethod mm) {
		m_errorString = formatError(mm,m_errorString);

	}
	/*
	 * Do the work for formatError(MetaMethod mm)
	 */
	public static String formatError(MetaMethod mm, String sFormat) {
		int index = -1;
		String sparamTag = "";
		String sMethodtag = "method";
		String sClasstag = "class";
		String sObjtag = "object_name";
		String sreplacementtext = "";
		MetaParameter mP;
		MetaMethod realMethod = null;

		// Tags resolve against the base method when there is one, so the CLI name and parameters
		// come from it.
		realMethod = (mm.hasBaseMethod() ? mm.getBaseMethod() : mm);
    	// Each pass replaces the next "{$tag}" of the format and goes on after its replacement, so
    	// a value that holds "{$" is not read as a tag. A "{$" of the format with no "}" after it
    	// makes substring throw StringIndexOutOfBoundsException.
    	int from = 0;
    	while (-1 != (index = sFormat.indexOf("{$", from)))
		{
			 sparamTag = sFormat.substring(index + 2, sFormat.indexOf("}", index));
			 if (sparamTag.compareTo(sMethodtag) == 0) {
			 	sreplacementtext = (realMethod.getCLIName());
			 }
			 else if (sparamTag.compareTo(sClasstag) == 0) {
			 	sreplacementtext = (realMethod.getParent().getDisplayName());
			 }
			//if Object Name parameter is missing use empty string
			 else if (sparamTag.compareTo(sObjtag) == 0) {
			 	// The object name is optional, so any failure to read it yields an empty
			 	// replacement.
			 	try {
			 		sreplacementtext = realMethod.getNamelessParameter().getValue();
			 	}catch (Exception ex) {
			 		sreplacementtext = "";
			 	}
			 }
			 else {
			 	mP = realMethod.getParamByCLIName(sparamTag);

			 	if (mP == null)
			 	{
			 		// An unknown tag fails the whole format rather than being left in the text.
			 		throw(new RuntimeException("IBMErrorString.formatError: " + sparamTag + " MetaParameter not found in " + realMethod.getCLIName() + " method"));
			 	}

			 	try
			 	{
			 		sreplacementtext = mP.getValue();
			 		if (mP.hasValueArray()) {
						ValueArray va = mP.getValueArray();
						// A value array maps the stored value to its CLI name, so that name is
						// shown instead of the raw value.
						sreplacementtext = va.getItemFromName(sreplacementtext).getCLIName();
			 		}
			 	}
			 	catch (Exception cce)
			 	{
			 		cce.printStackTrace();
					// Any failure reading the value is rethrown as a RuntimeException; the
					// original is only printed.
					throw(new RuntimeException("Unexpected error in IBMErrorString.formatError"));
			 	}
			 }//end else

			// Skips "{$", the tag and "}"; for "{$name}" at index 4 the rest resumes at 4 + 2 + 5
			// = 11.
			sFormat = sFormat.substring(0, index) + sreplacementtext + sFormat.substring(index + 2 + (sparamTag.length() + 1));
			from = index + sreplacementtext.length();
		} //End while string to match
    return sFormat;
	}
    /**
     * Returns the error string.
     * @return String
     */
    public String toString()
    {
        return m_orgError;
    }

    /*
     * Returns the type of the error string
     * TYPE_STANDARD or TYPE_ENHANCED
     */
    protected int getErrorType()
    {
        return m_errorType;
    }
    /**
     * populate the category
     *
     * @param resKey
     */
    private void setCategory(String resKey)
    {
    	String cattype;
    	try {
    		// Category comes from the key prefix, e.g. "syntax.2010" gives CAT_SYNTAX. A key with
    		// no "." makes substring throw, so the category stays CAT_SERVER.
    		cattype = resKey.substring(0, resKey.indexOf("."));
    		for (int x = 0; x < CATVALUES.length; ++x)
    		{
    			if (cattype.compareTo(CATVALUES[x]) == 0)
    			{
    				m_category = x;
    				break;
    			}
    		}
    	}catch (Exception ex) {
    		; // leave category at its default
    	}
    }
    /**
     * Populates the object's attributes by parsing the message string
     *
     * @param rawErrorString the message string from a *.properties file
     */
    private void parseErrorResource(String rawErrorString)
    {
        // determine the type - standard or enhanced
        m_errorType = TYPE_STANDARD;

		StringTokenizer strErrTok = null;

        if (rawErrorString != null && rawErrorString.length() > 0 &&
        rawErrorString.substring(0, 1).compareTo("[") == 0)
        {
            m_errorType = TYPE_ENHANCED;
            // make sure the enhanced string has a "]"
            if (rawErrorString.indexOf("]") == -1)
            {
                throw(new RuntimeException("IBMErrorString: Bad string format for enhanced format - " + rawErrorString));
            }
        }

        m_errorString = rawErrorString;
        // The raw unformatted text is kept for toString, which is unaffected by formatError.
        m_orgError = m_errorString;

        try
        {
            if (m_errorType == TYPE_ENHANCED)
            {
                m_ID = m_errorString.substring(1, m_errorString.indexOf("]"));
                // Trailing '-' characters are dropped, e.g. "[mgr2010E--]" gives "mgr2010E".
                while (m_ID.substring(m_ID.length() - 1, m_ID.length()).compareTo("-") == 0)
                {
                    m_ID = m_ID.substring(0, m_ID.length() - 1);
                }
            }
            else
            {
                // The ID is the text up to the first ':' or space; an empty or delimiter-only
                // string throws NoSuchElementException, reported below.
                strErrTok = new StringTokenizer(m_errorString, ": ");
                m_ID = strErrTok.nextToken();
            }

 			// Severity comes from the ID's last letter; any other letter counts as information.
 			switch (m_ID.charAt(m_ID.length() - 1))
 			{
 				case 'I':               // Information
 	   				m_severity = SEVERITY_INFORMATION;
 	   				break;
 	   			case 'W':               // Warning
 	   				m_severity = SEVERITY_WARNING;
 	   				break;
 	   			case 'E':               // Error
 	   				m_severity = (SEVERITY_ERROR);
 	   				break;
 	   			default:
 	   				m_severity = SEVERITY_INFORMATION;
   			}

 			// The tokenizer is only created for the standard format, so null means enhanced.
 			if (strErrTok == null)
 			{
 				// Text after the first "]" is the message.
 				m_errorString = m_errorString.substring(m_errorString.indexOf("]") + 1);
 			}
 			else
 			{
	            // get the text after the first space or the entire string
	            m_errorString = m_orgError.substring(m_orgError.indexOf(" ") + 1);
 			}
		}
		catch (NoSuchElementException ex)
		{
			throw(new RuntimeException("IBMErrorString: Bad string format for - " + rawErrorString));
		}
    }
}
