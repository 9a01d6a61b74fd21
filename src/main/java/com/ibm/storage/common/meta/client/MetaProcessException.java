package com.ibm.storage.common.meta.client;

import com.ibm.storage.common.IBMErrorString;

import java.util.Properties;

public class MetaProcessException extends Exception {
  
    MetaMethod m_MM = null;
    String m_errorKey = null;
    Object[] m_sprint = null;
    private IBMErrorString m_error;
    private Properties m_errorProps;


    public MetaProcessException(String errorKey, Object[] sprint, Properties rb) {
        // super() must run first, so formatError runs twice with the same inputs: once for the
        // message and once for the stored error.
        super(formatError(null, errorKey, sprint, rb).getError());
        m_error = formatError(null, errorKey, sprint, rb);
        m_sprint = sprint;
        // The stored key is the one that resolved, e.g. "common.NOT_FOUND" when
        // "Vol.create.NOT_FOUND" was missing.
        m_errorKey = m_error.getResKey();
        m_errorProps = rb;
    }
    
	public MetaProcessException(MetaMethod mm, String errorKey, Object []sprint) {
        // mm must not be null, because its provider supplies the error properties.
        super(formatError(mm, errorKey, sprint, mm.getMotherProvider().getErrorProperties()).getError());
        Properties errors = mm.getMotherProvider().getErrorProperties();
	    m_MM = mm;
	    m_error = formatError(m_MM, errorKey, sprint, errors);
	    m_errorKey = m_error.getResKey();
	    m_sprint=sprint;
	    m_errorProps = mm.getMotherProvider().getErrorProperties();
	}

	/**
	 * @return the IBMErrorString.category
	 */
	public int getCategory() {
		return m_error.getCategory();
	}
	
	/**
	 * @return the IBMErrorString.id
	 */
	public String getErrorID() {
		return m_error.getID();
	}

	/**
	 * @return the m_errorKey
	 */
	public String getErrorKey() {
        return m_errorKey;
    }
	
	/**
	 * @return the m_errorProps
	 */
	public Properties getErrorProperties() {
        return m_errorProps;
    }
    
	/**
	 * @return the MetaMethod object associated with this exception
	 */
	public MetaMethod getMethod() {
		return m_MM;
	}
	
	/**
	 * @return the m_sprint
	 */
	public Object[] getSprint() {
        return m_sprint;
    }
	
	/**
	 * @return the IBMErrorString.severity
	 */
	public int getSeverity() {
		return m_error.getSeverity();
	}

	/**
	 * Lookup order: the full key, then "common." plus the last dotted segment, then a generic
	 * message. That last fallback needs a method and a numeric last segment. If all of them fail,
	 * a RuntimeException is thrown.
	 */
	private static IBMErrorString formatError(MetaMethod mm, String errorRes, Object[] sprint, Properties rb) {
        MetaMethod realMethod = null;
        if (mm != null) {
            // The base method, when present, supplies the method details.
            realMethod = (mm.hasBaseMethod()) ? mm.getBaseMethod() : mm;
        }
        IBMErrorString ibmRet = null;
        // make a last ditch effort to format the error for the the caller by
        // finding key in common directory and using that. throw a
        // RuntimeException on complete failure.
        try {
            String common = "common.";
            try {
                // first assume that the complete message has been passed in
                ibmRet = new IBMErrorString(errorRes, rb);
            }
            catch (Exception mre) {
                // if message wasn't found, fall back to the common key built
                // from the last token of the passed in key
                String modKey = errorRes.substring(errorRes.lastIndexOf(".") + 1);
                // redo it
                ibmRet = new IBMErrorString(common + modKey, rb);
            }

            // we should now have an object set up right, format it with method
            // info and parms for the UI
            if (realMethod != null) {// we can work with the info in the method
                ibmRet.formatError(realMethod);
            }
            if (sprint != null) {// and the info in the sprint
                ibmRet.formatError(sprint);
            }

        }
        catch (Exception ex) {
            // if we didn't find the right translation, must use the normal int to
            // indicate failure of a method.
            try {
                // With no method, realMethod is null here, and the result is the RuntimeException
                // below.
                rb = realMethod.getMotherProvider().getErrorProperties();
                // The parse only requires the last segment to be numeric, e.g. "Cls.meth.5" passes
                // with "5".
                Integer.parseInt(errorRes.substring(errorRes.lastIndexOf(".") + 1));
                // default message key
                String dmk = "app.method.returnvalueunknown";
                ibmRet = new IBMErrorString(dmk, rb);
                Object[] sfill = {errorRes.substring(errorRes.lastIndexOf(".") + 1), realMethod.getCLIName()};
                ibmRet.formatError(sfill);
            }
            catch (Exception e) {
                throw new RuntimeException("MetaProcessException.formatError: " +
                         ex.getLocalizedMessage());
            }
        }
        return ibmRet;
    }
}
